/*
 * Stores a link name, a widget type (TYPE_LINK, TYPE_TEXT or TYPE_BUTTON) and a text to send, with
 * a getter for each and a factory for its edit panel. writeData puts only the link name into the
 * player data stream; saveState and loadState write and read all three fields in the same order,
 * so the two must change together.
 */
package wobs.externallink;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CallPresentationProperties extends ExternalTypeProperties {
       
    String linkName = Messages.getString(decodeString("")); //$NON-NLS-1$
    int widgetType = 0;
    String textToSend = "";    //$NON-NLS-1$

    public static final int TYPE_LINK = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_BUTTON = 2;

    /**
     * Values are copied as given. widgetType is not range-checked, and an unknown value leaves no
     * radio selected in the panel, which apply() then stores as TYPE_BUTTON.
     */
    public void oldVersionInit(String linkName, int widgetType, String textToSend){
        this.linkName = linkName;    
        this.widgetType = widgetType;    
        this.textToSend = textToSend;
    }
    
    public String getLinkName(){
        return linkName;
    }
    
    public int getWidgetType(){
        return widgetType;
    }
    
    /**
     * Returns the text whatever the widget type; the panel enables editing it only for TYPE_TEXT.
     */
    public String getTextToSendWithButton(){
        return textToSend;
    }    
    
    @Override
    public ExternalTypePropertiesPanel createTypePropertiesPanel() {
        return new CallPresentationProperties$CallPresentationPropertiesPanel( this );
    }

    @Override
    public void writeData(java.io.DataOutputStream dos){
        try{
            dos.writeUTF(linkName);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void saveState(ObjectOutputStream oos) {
        try{
            oos.writeUTF( linkName );
            oos.writeInt( widgetType );
            oos.writeUTF( textToSend );
        }catch(Exception e){ e.printStackTrace(); }
    }

    @Override
    public void loadState(ObjectInputStream ois) {
        try{
            // A failed read prints the stack trace and leaves the later fields at their previous
            // values.
            linkName = ois.readUTF();
            widgetType = ois.readInt();
            textToSend = ois.readUTF();
        }catch(Exception e){ e.printStackTrace(); }
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 44; break;
                case 1: key = 82; break;
                case 2: key = 15; break;
                case 3: key = 108; break;
                default: key = 42; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
