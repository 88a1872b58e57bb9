/*
 * Holds a tooltip's settings: text, timing, colours, opacity, placement, fading, and a mode that
 * picks plain text, an image file or text-image data. writeExternal and readExternal persist these
 * fields after the inherited WobProperties state, in one fixed order. readExternal skips the later
 * fields when the saved version is older. writeData sends a different, mode-dependent subset to a
 * DataOutputStream. A message key, a version key and an exception message all pass through the XOR
 * transform in decodeTipString.
 */
package wobs.tooltip;

import com.galnotec.gui.textimage.TextImage;
import com.galnotec.project.Project;
import com.galnotec.project.WobProperties;

import java.awt.Color;
import java.awt.Font;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class ToolTipProperties extends WobProperties implements Externalizable {

	static final long serialVersionUID = 1209598639339416741L;

	// ===================================================================
	// ToolTip Fields
	// ===================================================================
	private int fontStyle = Font.PLAIN;
	/**
	 * The default text comes from Messages, so an absent key leaves the key wrapped in exclamation
	 * marks.
	 */
	private String tipText = Messages.getString(decodeTipString("")); 
	private double timeToPopup = 1000.0;
	private double timeToHide = 3000.0;
	private Color bgColor = new Color(255, 255, 231);
	private Color textColor = Color.black;
	private int opacity = 85;
	private int positionX = 0;
	private int positionY = 0;
	private boolean position = false;
	private boolean fading = false;
	private String tipImageFileName = "";
	private int tipMode = TIP_TEXT_MODE;
	private TextImage textImageData = null;
	
	// ===================================================================
	// ToolTip Static Fields
	// ===================================================================
	public static final int TIP_IMAGE_MODE = 0;
	public static final int TIP_TEXT_MODE = 1;
	public static final int ADV_TIP_TEXT_MODE = 2;
	
	// ===================================================================
	// ToolTip Methods 
	// ===================================================================
	public boolean _dropped() {
		// Creates fresh text-image data named after the wob model; readExternal does the same for
		// data saved before version 2.0.
		textImageData = new TextImage(1);
		textImageData.setImageName(_getWobModel().getName());
		return true;
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		try {
			// The cast fails for any other ObjectOutput; that ClassCastException, like any write
			// failure, is printed and rethrown wrapped in an IOException.
			ObjectOutputStream oos = (ObjectOutputStream) out;
			
			// write default WobProperties
			super.writeExternal(oos);
									
			// The stream carries no field names, so this order must match readExternal exactly.
			oos.writeInt(fontStyle);
			oos.writeUTF(tipText);					
			oos.writeDouble(timeToPopup);
			oos.writeDouble(timeToHide);
			
			// Colours are stored as packed RGB ints; new Color(int) in readExternal rebuilds them
			// as opaque, so any alpha is lost.
			oos.writeInt(bgColor.getRGB());
			oos.writeInt(textColor.getRGB());			
			oos.writeInt(opacity);
			oos.writeBoolean(fading);
			
			oos.writeBoolean(position);
			oos.writeInt(positionX);		
			oos.writeInt(positionY);
			
			oos.writeUTF(tipImageFileName);
			oos.writeInt(tipMode);
			
			oos.writeObject(textImageData);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		}		
	}

	/**
	 * Every failure, including a failed cast, is caught here. A partly read object therefore keeps
	 * the values read so far and the defaults for the rest.
	 */
	public void readExternal(ObjectInput in) { 		
		try {
			ObjectInputStream ois = (ObjectInputStream) in;
			
			// read default WobProperties
			super.readExternal(ois);
			
			fontStyle = ois.readInt();
			tipText = ois.readUTF();
			timeToPopup = ois.readDouble();
			timeToHide = ois.readDouble(); 
			
			bgColor = new Color(ois.readInt());
			textColor = new Color(ois.readInt());
			opacity = ois.readInt();
			fading = ois.readBoolean();
			
			position = ois.readBoolean();
			positionX = ois.readInt();
			positionY = ois.readInt();		
			
			// Only versions above 1.0 carry the image file name; at 1.0 or below it stays empty.
			if(Project.getLoadingWobVersion(decodeTipString("")) > 1.0)
				tipImageFileName = ois.readUTF();
			
			if(Project.getLoadingWobVersion(decodeTipString("")) >= 2.0) {
				tipMode = ois.readInt();
			}
			else {
				// Example: version 1.5 reads a boolean, and true gives TIP_IMAGE_MODE; version 1.0
				// reads nothing and keeps TIP_TEXT_MODE.
				if(Project.getLoadingWobVersion(decodeTipString("")) > 1.0) {
					if(ois.readBoolean())
						tipMode = TIP_IMAGE_MODE;
					else
						tipMode = TIP_TEXT_MODE;
				}				
			}
			
			// Only version 2.0 and later stored the text-image object; older data gets a new one
			// named after the model.
			if(Project.getLoadingWobVersion(decodeTipString("")) >= 2.0) {
				textImageData = (TextImage)ois.readObject();
			}
			else {
				textImageData = new TextImage(1);
				textImageData.setImageName(_getWobModel().getName());
			}
		} catch(Exception e) {
			// Stack traces are printed unless the exception's message equals one transformed
			// string.
			if(!decodeTipString("").equals(e.getMessage())) 
				e.printStackTrace();
		}    
	}
  	
	public String getTipText() {
		return this.tipText;
	}
	
	public Color getBgColor() {
		return this.bgColor;
	}
	
	public Color getTextColor() {
		return this.textColor;
	}
	
	/*
	 * Writes the values of the properties to the given stream.
	 */
	public void writeData(DataOutputStream outputStream) { 
		// The layout differs from writeExternal: opacity is widened to a double, and after the
		// mode flag only one branch's fields follow. A reader must therefore check the flag first.
		try {
			// Opacity
			outputStream.writeDouble(opacity);
			
			// TimeToPopup
			outputStream.writeDouble(timeToPopup);
			
			// TimeToHide
			outputStream.writeDouble(timeToHide);
			
			// Fading
			outputStream.writeBoolean(fading);
			
			// Position
			outputStream.writeBoolean(position);
			
			// PositionX
			outputStream.writeInt(positionX);
			
			// PositionY
			outputStream.writeInt(positionY); 
			
			// TipMode
			outputStream.writeBoolean(tipMode == TIP_IMAGE_MODE || tipMode == ADV_TIP_TEXT_MODE);
			// Image and advanced-text modes write only the file name, and plain text mode writes
			// font style, text and both colours. For example, mode 2 gives flag true and then one
			// UTF string.
			if(tipMode == TIP_IMAGE_MODE || tipMode == ADV_TIP_TEXT_MODE) {
				// TipImageFileName
				outputStream.writeUTF(tipImageFileName);
			}
			else {
				// FontStyle
				outputStream.writeInt(fontStyle);
			
				// TipText
				outputStream.writeUTF(tipText);
			
				// Background color
				outputStream.writeInt(bgColor.getRGB());
			
				// Text color
				outputStream.writeInt(textColor.getRGB());
			}
		} catch (IOException e) {
			// Write errors are only printed, so the caller is not told and the stream may end
			// partway.
			e.printStackTrace();
		}		
	}

	// ===================================================================
	// ToolTip Getter
	// ===================================================================
	public boolean getFading() {
		return fading;
	}
	public int getFontStyle() {
		return fontStyle;
	}
	public int getOpacity() {
		return opacity;
	}
	public boolean getPosition() {
		return position;
	}
	public int getPositionX() {
		return positionX;
	}
	public int getPositionY() {
		return positionY;
	}
	public TextImage getTextImageData() {
		return textImageData;
	}
	public double getTimeToHide() {
		return timeToHide;
	}
	public double getTimeToPopup() {
		return timeToPopup;
	}
	public String getTipImageFileName() {
		return tipImageFileName;
	}
	public int getTipMode() {
		return tipMode;
	}
	// ===================================================================
	// ToolTip Setter
	// ===================================================================
	public void setBgColor(Color bgColor) {
		this.bgColor = bgColor;
	}
	public void setTextColor(Color textColor) {
		this.textColor = textColor;
	}
	public void setFading(boolean fading) {
		this.fading = fading;
	}
	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}
	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}
	public void setPosition(boolean position) {
		this.position = position;
	}
	public void setPositionX(int positionX) {
		this.positionX = positionX;
	}
	public void setPositionY(int positionY) {
		this.positionY = positionY;
	}
	public void setTextImageData(TextImage textImageData) {
		this.textImageData = textImageData;
	}
	public void setTimeToHide(double timeToHide) {
		this.timeToHide = timeToHide;
	}
	public void setTimeToPopup(double timeToPopup) {
		this.timeToPopup = timeToPopup;
	}
	public void setTipImageFileName(String tipImageFileName) {
		this.tipImageFileName = tipImageFileName;
	}
	public void setTipMode(int tipMode) {
		this.tipMode = tipMode;
	}
	public void setTipText(String tipText) {
		this.tipText = tipText;
	}
	
	/**
	 * Each char is XORed with one of five masks chosen by its index mod 5, so indices 0 and 5
	 * share a mask. Applying the transform twice restores the input.
	 */
	private static String decodeTipString(String s) {
		char[] c = s.toCharArray();
		
		for (int i = 0; i < c.length; i++) {
			int mod = (i % 5);
			c[i] = (char)(((int) c[i]) ^ 
				(mod == 4 ?	0x25 : 
					(mod == 1 ? 0x3F :
						(mod == 3 ? 0x47 :
							(mod == 0 ? 0x0E : 0x30)))));
		}
		
		return new String(c);
	}
}
