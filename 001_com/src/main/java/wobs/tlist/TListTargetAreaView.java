package wobs.tlist;

import wflet.ComponentInterface;

import wobs.tcomponent.TComponentTargetAreaView;

public class TListTargetAreaView extends TComponentTargetAreaView implements
        ComponentInterface {

    @Override
    public void buildComponents() {
        horizontalPadding = -1;
        verticalPadding = -1;
        super.buildComponents();
        thinlet.setBoolean(component, xorString(""),
                ((TListProperties) getWobProperties())
                        .getLineProp());
    }

    @Override
    public void update() {
        thinlet.removeAll(component);
    }


    private static String xorString(String str) {
        String k = "\u000e0GJ";
        char[] kc = k.toCharArray();
        char[] sc = str.toCharArray();
        for (int i = 0, ssize = str.length(); i < ssize; i++) {
            int kcRaw;
            int num = i % 5;
            switch (num) {
                case (0): {
                    kcRaw = (int) kc[num];
                    break;
                }
                case (1): {
                    kcRaw = (int) kc[num];
                    break;
                }
                case (2): {
                    kcRaw = (int) kc[num];
                    break;
                }
                case (3): {
                    kcRaw = (int) kc[num];
                    break;
                }

                default:
                    kcRaw = 32;
            }
            sc[i] = (char) (sc[i] ^ kcRaw);
        }
        return new String(sc);
    }
}
