/*
 * Player-side list that collects TItemWob entries arriving on inport 2 and keeps them in a vector
 * ordered by their preferred index. The same WfLet widget shows them. handleAction refreshes every
 * entry's selection state, which emits change events. handlePerform reports entries that have a
 * given flag set. getSubmitValues gathers the selected entries' values. readData supplies the
 * choice and line values that init then applies to the widget.
 */
package wobs.tlist.player;

import com.galnotec.player.Wob;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import wflet.ComponentInterface;
import wflet.WfLet;

import wobs.tcomponent.player.TComponentWob;
import wobs.titem.player.TItemWob;

public class TListWob extends TComponentWob implements ComponentInterface {

    /**
     * Never read or written by the code below.
     */
    private String title = "";

    private String choiceValue;

    private boolean lineProp;

    private Vector items = new Vector();


    /**
     * Registers this object as the handler for two widget events. It then applies choiceValue and
     * lineProp as they stand, so they take effect only if readData has already run.
     */
    public void init() {
        super.init();
        thinlet.setMethod(component, xorString(""),
                xorString(""), this, this);
        thinlet.setMethod(component, xorString(""),
                xorString(""), this, this);
        thinlet.setChoice(component, xorString(""), choiceValue);
        thinlet.setBoolean(component, xorString(""), lineProp);

    }

    /**
     * Does nothing before a WfLet exists. Otherwise it removes the widget, then only the first
     * vector entry holding that same component. Exceptions are printed, not rethrown.
     */
    public void removeItem(TItemWob item) {
        if (thinlet != null) {
            Object comp = item.getComponent();
            try {
                thinlet.remove(comp);
                Enumeration e = items.elements();
                while (e.hasMoreElements()) {
                    TListWob$Item listItem = (TListWob$Item) e
                            .nextElement();
                    if (listItem.getItemComponent() == comp) {
                        items.remove(listItem);
                        break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each update compares the widget state with the cached flag, so only entries whose selection
     * changed send events; the repaint follows all updates.
     */
    public void handleAction() {
        Enumeration e = items.elements();
        while (e.hasMoreElements()) {
            TListWob$Item listItem = (TListWob$Item) e.nextElement();
            listItem.update();
        }

        repaint();
    }

    /**
     * The index counts vector positions from 0. For each entry whose widget flag is true, it sends
     * (index, 3) and then pulse 4 to its item.
     */
    public void handlePerform() {
        int index = 0;
        Enumeration e = items.elements();
        while (e.hasMoreElements()) {
            TListWob$Item item = (TListWob$Item) e.nextElement();
            if (thinlet.getBoolean(item.getItemComponent(), xorString(""))) {
                sendNumber(index, 3);
                item.processDoubleClick();
            }
            index++;
        }
    }

    /**
     * Only inport 2 adds an entry, but every event still reaches the superclass.
     */
    public void processInportEvent(Wob sender, int inport) {
        if (inport == 2) {
            TItemWob item = (TItemWob) sender;
            item.init(thinlet);
            TListWob$Item newItem = new TListWob$Item(this, item.getComponent(), item);
            int index = 0;
            // The loop stops at the first entry with a larger preferred index or none. For
            // preferred indexes [1, 5, -1], a new 3 stops at position 1, giving [1, 3, 5, -1]. An
            // entry with -1 gets index -1 and is appended.
            if (newItem.getPreferredIndex() != -1) {
                for (index = 0; index < items.size(); index++) {
                    TListWob$Item current = (TListWob$Item) items.elementAt(index);
                    if (newItem.getPreferredIndex() < current
                            .getPreferredIndex()
                            || current.getPreferredIndex() == -1)
                        break;
                }

            } else {
                index = -1;
            }
            // The same position drives both the widget and the vector, so vector positions, which
            // entries report, follow the insertion order.
            thinlet.add(this.component, newItem.getItemComponent(), index);

            if (index == -1) {
                items.addElement(newItem);
            } else {
                items.insertElementAt(newItem, index);
            }
            this.repaint();
            item.setTList(this);
        }
        super.processInportEvent(sender, inport);
    }

    /**
     * Uses each entry's cached flag, so the result reflects the last handleAction. It returns
     * null, not an empty array, when nothing is selected.
     */
    public String[] getSubmitValues() {
        Vector values = new Vector();
        Enumeration e = items.elements();
        while (e.hasMoreElements()) {
            TListWob$Item listItem = (TListWob$Item) e.nextElement();
            if (listItem.isSelected()) {
                values.addElement(listItem.getSubmitValue());
            }
        }
        if (values.size() == 0)
            return null;
        String[] arr = new String[values.size()];
        values.copyInto(arr);
        return arr;
    }

    /**
     * Reads in the order TListProperties.writeData writes: superclass data, then the selection
     * label, then the line flag.
     */
    public void readData(DataInputStream in) {
        try {
            super.readData(in);
            choiceValue = in.readUTF();
            lineProp = in.readBoolean();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives TListWob$Item access to this list's WfLet.
     */
    static WfLet getLetForValues(TListWob list) {
        return list.thinlet;
    }

    static WfLet getLetForSelection(TListWob list) {
        return list.thinlet;
    }

    static Vector getItems(TListWob list) {
        return list.items;
    }

    /**
     * Same position-based XOR as the other classes, with its own key and fixed fifth value.
     */
    private static String xorString(String str) {
        String k = "b\"3u";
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
                    kcRaw = 4;
            }
            sc[i] = (char) (sc[i] ^ kcRaw);
        }
        return new String(sc);
    }
}
