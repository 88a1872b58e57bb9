package wobs.numberarray;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;

import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;

/** A decimal field.
 * 
 */
public class MyDecimalField extends JFormattedTextField {


	private DecimalFormat format;

	/** Create a new decimal field for the given value, field width,
	 * decimal format, with auto number (decimal point) assist.
	 * @param v The initial double value.
	 * @param width The width of the field in characters
	 * @param format The style of decimal format to use
	 */
	public MyDecimalField(double v, int width, DecimalFormat format)
	{
		super(format);		
		setColumns(width);
		this.format = format;
		setDoubleValue(v);
		addFocusListeners();
	}
	

	/**Select all text when focus is gained and unselect all text when focus is lost**/
	private void addFocusListeners()
	{
		addFocusListener(new FocusAdapter(){
			
			public void focusGained(FocusEvent e) {
				SwingUtilities.invokeLater(new Runnable(){
					public void run(){
						selectAll();						
					}
				});
			}
			
			public void focusLost(FocusEvent e){
				setSelectionStart(0);				
				setSelectionEnd(0);
				repaint();
			}
		});
	}
	
	protected void processKeyEvent(KeyEvent e)
	{
		if (format.getDecimalFormatSymbols().getDecimalSeparator() == ',' && e.getKeyChar() == '.')
			e.setKeyChar(',');
		super.processKeyEvent(e);
	}
	
	public void setText(String t)
	{
		if (format != null)
			if(format.getDecimalFormatSymbols().getDecimalSeparator() == ',')
				t = t.replace('.',',');
		
		super.setText(t);
	}


	/** Returns the contents of the textfield as a double, if possible
	 * @return The double contents of the textfield
	 */
	public double getDoubleValue() {
		try {
			commitEdit();
			return ((Double)getValue()).doubleValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public void setDoubleValue(double newValue) {

			setValue(new Double(newValue));
	}
}
