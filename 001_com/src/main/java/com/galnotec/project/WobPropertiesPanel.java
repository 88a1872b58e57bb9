package com.galnotec.project;

import com.galnotec.WobHandler;
import com.galnotec.gui.PropertiesDialog;

import javax.swing.JComponent;
import javax.swing.JDialog;

/**
 * This is an abstract component for an Operator (WOB) Properties panel.
 * 
 */
public abstract class WobPropertiesPanel extends JComponent {


    private PropertiesDialog dialog = null;
    private WobModel wobModel;

	protected WobPropertiesPanel() {
	}

    /**
     * Hook for subclasses; does nothing by default.
     */
    public void init(WobProperties wobProperties) {}

    /** Sets the dialog that holds this panel */
    public void _setDialog(PropertiesDialog d)
    {
        dialog = d;
    }

    /** Get the Dialog in which this panel sits, null if not set. */
    public JDialog getDialog()
    {
        return dialog;
    }

	/**
     * Applies the settings of this panel.
     */
	public abstract void apply();

    /**
     * Called on cancel; does nothing by default.
     */
    public void cancel()  {}    

    /**
     * Called on destroy; does nothing by default.
     */
     public void destroy(){}

	/**
	 * Returns the WobModel fore the WOB for which this panel was created for.
	 */
	protected WobModel getWobModel(){
		return this.wobModel;
	}
	
	/**
	 * Used internally.
	 */
	public void _setWobModel(WobModel wobModel){
		this.wobModel = wobModel;
	}
	
	/**
	 * Shows the WOB's help modally over this panel's dialog.
	 */
	public final void _showHelp(){
		String appName = wobModel.getId();
		WobHandler.showModalWobHelp(appName + decodeString(""), this.getDialog());
	}
	
    /**
     * Override this method to implement any type of specific checking code.
     */
    public boolean validateInput(){
        return true;
    }
    
    /**
     * Override this method to have and arbitrary name for the <i>TAB</i> on the operator configuration dialog.
     */
    public String _getTabName(){
    	return Messages.getString(decodeString(""));
    }

    // XOR-decodes an obfuscated string literal
    private static String decodeString(String encodedString) {
        char[] chars = encodedString.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            char c = chars[i];
            char key;
            switch (i % 5) {
                case 0:
                    key = 'E';
                    break;
                case 1:
                    key = 'P';
                    break;
                case 2:
                    key = '=';
                    break;
                case 3:
                    key = '>';
                    break;
                default:
                    key = '\b';
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars);
    }
}
