package com.galnotec.gui.textimage;

import com.galnotec.gui.WF;
import com.galnotec.project.WobModel;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * <code>TextImage</code> holds the data of a rectangular text image: its
 * dimensions, name, formatted and plain text, background colour and opacity,
 * insets, anti-aliasing state and border style. It can be edited in the text
 * image editor dialog.
 */
public final class TextImage implements Externalizable {

	static final long serialVersionUID = 7070320192610932165L;

	private Dimension imageDimension = new Dimension(200, 200);
	
	private String imageName = com.galnotec.project.Messages
			.getString(decodeString(""));

	private boolean antialiasing = false;

	private double bgOpacity = 100;

	private Color bgColor = Color.WHITE;

	private Insets insets = new Insets(0, 0, 0, 0);

	private byte[] text = new byte[] {};

	private BorderStyle borderData = new NoBorderStyle();

	private String plainText = "";

	private int editorMode = STANDARD_MODE;

	/**
	 * Standard editor mode.
	 */
	public static final int STANDARD_MODE = 0;

	/**
	 * Editor mode used when a tooltip is edited.
	 */
	public static final int TOOLTIP_MODE = 1;

	/**
	 * Editor mode used when a button caption is edited.
	 */
	public static final int BUTTON_TEXT_MODE = 2;

	/**
	 * Editor mode used when a checkbox caption is edited.
	 */
	public static final int CHECKBOX_TEXT_MODE = 3;

	/**
	 * Returns the editor mode.
	 * 
	 * @return One of <code>STANDARD_MODE</code>, <code>TOOLTIP_MODE</code>,
	 * <code>BUTTON_TEXT_MODE</code> or <code>CHECKBOX_TEXT_MODE</code>.
	 */
	protected int getEditorMode() {
		return editorMode;
	}

	/**
	 * Makes a clone of the current <code>TextImage</code>.
	 * 
	 * @return A clone of the <code>TextImage</code>.
	 */
	public TextImage getClone() {
		TextImage newImage = new TextImage();
		newImage.imageDimension = new Dimension(imageDimension);
		newImage.imageName = "" + imageName;
		newImage.antialiasing = antialiasing;
		newImage.bgOpacity = bgOpacity;
		newImage.plainText = plainText;
		newImage.editorMode = editorMode;
		newImage.bgColor = new Color(bgColor.getRGB());
		newImage.insets = (Insets) insets.clone();
		newImage.text = new byte[text.length];
		System.arraycopy(text, 0, newImage.text, 0, text.length);
		newImage.borderData = borderData.copy();
		return newImage;
	}

	/**
	 * Instances a <code>TextImage</code> for a <code>WobModel</code>.
	 * 
	 * @param parent
	 *            For display dimensions.
	 */
	protected TextImage(WobModel parent) {
		imageDimension = (Dimension) parent.getDisplayDimension().clone();
	}

	/**
	 * Instances a <code>TextImage</code>.
	 */
	public TextImage() {
		this(STANDARD_MODE);
	}

	/**
	 * Instances a <code>TextImage</code> in the given editor mode.
	 * 
	 * @param mode
	 *            A mode to be set.
	 * 
	 * @see #STANDARD_MODE
	 * @see #TOOLTIP_MODE
	 * @see #BUTTON_TEXT_MODE
	 * @see #CHECKBOX_TEXT_MODE
	 */
	public TextImage(int mode) {
		editorMode = mode;
		if (mode == TOOLTIP_MODE) {
			setBgColor(new Color(255, 255, 231));
			LineBorderStyle borderWrapper = new LineBorderStyle();
			borderWrapper.setLine(Color.BLACK, 1);
			setInsets(new Insets(3, 3, 3, 3));
			setBorderData(borderWrapper);
		} else if (mode == BUTTON_TEXT_MODE) {
			setBgOpacity(0);
			setInsets(new Insets(0, 3, 0, 0));
		} else if (mode == CHECKBOX_TEXT_MODE) {
			setBgOpacity(0);
			setInsets(new Insets(0, 3, 0, 0));
		}
	}

	/* Externalizable */

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal(ObjectOutput output) throws IOException {
		try {
			output.writeInt(1);
			output.writeInt(imageDimension.width);
			output.writeInt(imageDimension.height);
			output.writeUTF(imageName);
			output.writeUTF(plainText);
			output.writeBoolean(antialiasing);
			output.writeDouble(bgOpacity);
			output.writeInt(bgColor.getRGB());
			output.writeInt(insets.top);
			output.writeInt(insets.left);
			output.writeInt(insets.bottom);
			output.writeInt(insets.right);
			output.writeObject(text);
			output.writeInt(editorMode);
			output.writeUTF(borderData.getClass().getName());
			borderData.writeTo(output);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	public void readExternal(ObjectInput input) {
		try {
			input.readInt();
			imageDimension = new Dimension(input.readInt(), input.readInt());
			imageName = input.readUTF();
			plainText = input.readUTF();
			antialiasing = input.readBoolean();
			bgOpacity = input.readDouble();
			bgColor = new Color(input.readInt());
			insets = new Insets(input.readInt(), input.readInt(), input
					.readInt(), input.readInt());
			text = (byte[]) input.readObject();
			editorMode = input.readInt();
			String objClass = input.readUTF();
			if (objClass
					.endsWith(decodeString("")))
				borderData = new NoBorderStyle();
			else if (objClass.endsWith(decodeString("")))
				borderData = new LineBorderStyle();
			else if (objClass.endsWith(decodeString("")))
				borderData = new EtchedBorderStyle();
			else if (objClass.endsWith(decodeString("")))
				borderData = new BevelBorderStyle();
			borderData.readFrom(input);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the text image editor with a parent frame.
	 * 
	 * @param parent
	 *            The parent frame.
	 * @return The file produced by the editor.
	 */
	protected File openEditorInFrame(Frame parent) {
		return openEditorInFrame(parent, null);
	}

	/**
	 * Opens the text image editor with a parent dialog.
	 * 
	 * @param parent
	 *            The parent dialog.
	 * @return The file produced by the editor.
	 */
	public File openEditor(Dialog parent) {
		return openEditor(parent, null);
	}

	/**
	 * Opens the text image editor with a parent frame.
	 * 
	 * @param parent
	 *            The parent frame.
	 * @param iconImage
	 *            An icon image (can be <code>null</code>).
	 * @return The file produced by the editor.
	 */
	protected File openEditorInFrame(Frame parent, Image iconImage) {
		TextImageDialog dialog = new TextImageDialog(parent, iconImage, this);
		WF.showCenteredWindow(dialog);
		return dialog.getTempFile();
	}

	/**
	 * Opens the text image editor with a parent dialog and an icon image.
	 * 
	 * @param parent
	 *            The parent dialog.
	 * @param iconImage
	 *            An icon image (can be <code>null</code>).
	 * @return The file produced by the editor.
	 */
	public File openEditor(Dialog parent, Image iconImage) {
		TextImageDialog dialog = new TextImageDialog(parent, iconImage, this);
		WF.showCenteredWindow(dialog);
		return dialog.getTempFile();
	}

	/**
	 * Returns the border data included in the <code>TextImage</code>.
	 * 
	 * @return The border data.
	 */
	protected BorderStyle getBorderData() {
		return borderData;
	}

	/**
	 * Sets the border data of the <code>TextImage</code>.
	 * 
	 * @param borderData
	 *            A <code>BorderStyle</code> object.
	 */
	protected void setBorderData(BorderStyle borderData) {
		this.borderData = borderData;
	}

	/**
	 * Returns the state of the text image anti-aliasing.
	 * 
	 * @return <code>true</code> if anti-aliasing is on.
	 */
	protected boolean isAntialiasing() {
		return antialiasing;
	}

	/**
	 * Returns the background colour.
	 * 
	 * @return The background colour.
	 */
	protected Color getBgColor() {
		return bgColor;
	}

	/**
	 * Returns the text image name.
	 * 
	 * @return The text image name.
	 */
	protected String getImageName() {
		return imageName;
	}

	/**
	 * Returns the insets of the text image.
	 * 
	 * @return The insets.
	 */
	protected Insets getInsets() {
		return insets;
	}

	/**
	 * Returns the text as a plain <i>String</i>.
	 * 
	 * @return The plain text.
	 */
	public String getPlainText() {
		return plainText;
	}

	/**
	 * Sets the plain text.
	 * 
	 * @param plainText
	 *            A plain text to be set.
	 */
	protected void setPlainText(String plainText) {
		this.plainText = plainText;
	}

	/**
	 * Returns the image's dimensions.
	 * 
	 * @return The image's dimensions.
	 */
	protected Dimension getImageDimension() {
		return imageDimension;
	}

	/**
	 * Returns the formatted text data.
	 * 
	 * @return The text.
	 */
	protected byte[] getText() {
		return text;
	}

	/**
	 * Returns the background opacity.
	 * 
	 * @return The background opacity (0...100%)
	 */
	protected double getBgOpacity() {
		return bgOpacity;
	}

	/**
	 * Switches anti-aliasing.
	 * 
	 * @param antialiasing
	 *            The anti-aliasing state to be set.
	 */
	protected void setAntialiasing(boolean antialiasing) {
		this.antialiasing = antialiasing;
	}

	/**
	 * Sets the background colour of the <code>TextImage</code>.
	 * 
	 * @param bgColor
	 *            A <code>Color</code> object to be set.
	 */
	protected void setBgColor(Color bgColor) {
		this.bgColor = bgColor;
	}

	/**
	 * Sets the text image name. Surrounding whitespace is trimmed and spaces
	 * are replaced by underscores.
	 * 
	 * @param name
	 *            A text image name to be set.
	 */
	public void setImageName(String name) {
		imageName = name.trim().replace(' ', '_');
	}

	/**
	 * Sets the <code>TextImage</code> insets.
	 * 
	 * @param insets
	 *            The <code>TextImage</code> insets to be set.
	 */
	protected void setInsets(Insets insets) {
		this.insets = insets;
	}

	/**
	 * Sets the <code>TextImage</code> dimensions.
	 * 
	 * @param dimension
	 *            The <code>TextImage</code> dimensions to be set.
	 */
	public void setImageDimension(Dimension dimension) {
		imageDimension = dimension;

	}

	/**
	 * Sets the <code>TextImage</code> text image contents.
	 * 
	 * @param text
	 *            A text stream to be set.
	 */
	protected void setText(byte[] text) {
		this.text = text;
	}

	/**
	 * Sets the background opacity.
	 * 
	 * @param bgOpacity
	 *            The background opacity (0...100%) to be set.
	 */
	protected void setBgOpacity(double bgOpacity) {
		this.bgOpacity = bgOpacity;
	}

	/* Decodes an obfuscated string literal. */
	private static String decodeString(String msg) {
		final char[] lockCHARS = msg.toCharArray();
		final int CHARS_LENGTH = lockCHARS.length;
		for (int i = 0; i < CHARS_LENGTH; i++) {
			switch (i % 5) {
			case 0: {
				lockCHARS[i] ^= 'l';
				break;
			}
			case 1: {
				lockCHARS[i] ^= '\\';
				break;
			}
			case 2: {
				lockCHARS[i] ^= '\002';
				break;
			}
			case 3: {
				lockCHARS[i] ^= 'm';
				break;
			}
			default: {
				lockCHARS[i] ^= 'd';
				break;
			}
			}
		}
		return new String(lockCHARS);
	}
}
