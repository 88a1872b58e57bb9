package wobs.tbutton;

import wflet.ComponentInterface;

import wobs.tcomponent.TComponentTargetAreaView;

public class TButtonTargetAreaView extends TComponentTargetAreaView
    implements ComponentInterface
{
    public void update()
    {
        super.update();
        
        TButtonProperties tbuttonProperties = (TButtonProperties) getWobProperties();
        thinlet.setChoice(component, decodeString16(""), tbuttonProperties.getTypeName());
    }
    
    // XOR-decodes an obfuscated string literal
    private static String decodeString16(String param) {
        char[] decodeno = param.toCharArray();
        int decodemax = decodeno.length;
        for (int decodei = 0; decodei < decodemax; decodei++) {
            decodeno[decodei] = (char) (decodeno[decodei] ^ (int)("\u0007Qe1\t".charAt(decodei % 5)));
        }
        return new String(decodeno);
    }


}
