/*
 * Swing panel base that validates its input and returns it as text.
 */
package wobs.externallink;

import javax.swing.JPanel;

public abstract class XPC_ValueConfigurator extends JPanel {
    
    public abstract boolean validateInput();

    public abstract String getValue();

}
