/*
 * Wraps one entry of a TListWob: its widget component, an optional TItemWob and the last selection
 * state seen. update reads the widget's current state through the owner's WfLet and reacts only to
 * changes. It reports each change to the owner as an index and a code, and to the item as a pulse.
 * The owner's static accessors give this class its WfLet and items vector.
 */
package wobs.tlist.player;

import wflet.WfLet;

import wobs.titem.player.TItemWob;

public class TListWob$Item {

    /**
     * Cached state from the previous update; events fire only when the widget disagrees with it.
     */
    private boolean selected;

    private Object component;

    private TItemWob item;

    private final TListWob owner;

    /**
     * Prefers the first submit value of the attached item; without an item or values, it reads a
     * string property of the widget instead.
     */
    public String getSubmitValue() {
        if ((item != null) && (item.getSubmitValues() != null)) {
            return item.getSubmitValues()[0];
        }
        return TListWob.getLetForValues(owner)
                .getString(component, xorString(""));
    }

    /**
     * The item's own index, or -1 when there is no item; TListWob treats -1 as "append after the
     * ordered entries".
     */
    public int getPreferredIndex() {
        if (item != null)
            return item.getIndex();
        return -1;
    }

    public boolean isSelected() {
        return selected;
    }

    public Object getItemComponent() {
        return component;
    }

    public TListWob$Item(TListWob owner, Object comp, TItemWob item) {
        this.owner = owner;
        this.selected = false;
        this.component = null;
        this.item = null;
        this.component = comp;
        this.item = item;
    }

    public void processDoubleClick() {
        if (item != null) {
            item.sendPulse(4);
        }
    }

    /**
     * For example, if the third entry becomes selected, the owner sends (2, 1) and the item gets
     * pulse 2. Deselecting it sends (2, 2) and pulse 3.
     */
    public void update() {
        WfLet thinlet = TListWob.getLetForSelection(owner);
        boolean newSelected = thinlet.getBoolean(component,
                xorString(""));

        if (newSelected != selected) {
            selected = newSelected;
            // Position in the owner's vector, found by identity because equals is not overridden;
            // it is -1 if this entry has been removed.
            int num = TListWob.getItems(owner).indexOf(this);

            if (selected) {
                owner.sendNumber(num, 1);
                if (item != null) {
                    item.sendPulse(2);
                }
            } else {
                owner.sendNumber(num, 2);
                if (item != null) {
                    item.sendPulse(3);
                }
            }
        }
    }

    private static String xorString(String str) {
        String k = "g>\r!";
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
                    kcRaw = 89;
            }
            sc[i] = (char) (sc[i] ^ kcRaw);
        }
        return new String(sc);
    }
}
