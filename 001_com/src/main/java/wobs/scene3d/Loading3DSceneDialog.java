/*
 * A dialog built on GalnoTecDialog whose only added behaviour is the help action. That action
 * passes a string produced by decryptString, with the dialog itself as parent, to
 * WobHandler.showModalWobHelp.
 */
package wobs.scene3d;

import com.galnotec.WobHandler;
import com.galnotec.gui.misc.GalnoTecDialog;

import java.awt.Frame;

class Loading3DSceneDialog extends GalnoTecDialog
{
    public Loading3DSceneDialog( Frame f, String title, boolean modal,
                                 boolean cancelBtn, String helpFileWithoutExtension )
    {
        super( f, title, modal, cancelBtn, helpFileWithoutExtension );
    }
    
    protected void helpSelected() {
        WobHandler.showModalWobHelp( decryptString(""), this );
    }
    
    /**
     * Returns a string of the same length with each char XORed by one of five fixed values, chosen
     * by index modulo 5; index 0 uses 114 and index 7 uses 40. Applying it twice gives back the
     * input.
     */
    private static String decryptString(String toDecrypt) {
        final char[] chars = toDecrypt.toCharArray();
        for ( int i = 0, length = chars.length; i < length; i++ ) {
            char c = chars[i];
            switch ( i % 5 ) {
                case 0:
                    c ^= 114;
                    break;
                                
                case 1:
                    c ^= 91;
                    break;
                
                case 2:
                    c ^= 40;
                    break;
                
                case 3:
                    c ^= 80;
                    break;
                
                case 4:
                    c ^= 29;
                    break;
            }
            chars[i] = c;
        }
        return new String(chars);
    }
}
