/*
 * Tracks the selection state of one node in a tree widget, keeping a cached flag in step with the
 * widget and announcing each change. The owning TTreeWob calls update on every node after a widget
 * action. When the widget's selected flag differs from the cached one, the node sends its position
 * in the tree's node vector to the tree with code 1 (selected) or 2 (deselected) and pulses its
 * linked TNodeWob. Its submit value comes from the linked node wob when that wob has one, and
 * otherwise from a string property of the widget component.
 */
package wobs.ttree.player;

import wobs.tcomponent.player.TComponentWob;
import wobs.tnode.player.TNodeWob;

public class TTreeWob$Node
{
	private boolean selected;
	private Object nodeComponent;
	private TNodeWob nodeWob;
	private final TTreeWob tree;

	public String getSubmitValue()
	{
		// If there is no node wob, or it returns null submit values, the value is read as a string
		// property of this node's widget component instead.
		if(nodeWob!=null && ((TComponentWob)nodeWob).getSubmitValues()!=null)
			return ((TComponentWob)nodeWob).getSubmitValues()[0];
		return TTreeWob.getWfLet(this.tree).getString(nodeComponent, decode(""));
	}

	public boolean isSelected()
	{
		return selected;
	}

	public Object getNodeComponent()
	{
		return nodeComponent;
	}

	/**
	 * nw may be null, and every method that uses nodeWob checks for null first.
	 */
	public TTreeWob$Node(TTreeWob t, Object n, TNodeWob nw)
	{
		this.tree = t;
		this.selected = false;
		this.nodeComponent = null;
		this.nodeWob = null;
		this.nodeComponent = n;
		this.nodeWob = nw;
	}

	public void processDoubleClick()
	{
		if(nodeWob!=null)
			nodeWob.sendPulse(4);
	}

	public void update()
	{
		// The widget component is the source of truth, and the selected field only records the
		// last value seen, so a change is reported once per transition.
		boolean nowSelected = TTreeWob.getLet(this.tree).getBoolean(nodeComponent, decode(""));
		if(nowSelected!=this.selected)
		{
			this.selected = nowSelected;
			// The index is this node's position in the tree's vector, which follows the order
			// nodes were added. For example, the third node added reports 2; after it has been
			// removed from the vector, indexOf yields -1.
			int index = TTreeWob.getNodeVector(this.tree).indexOf(this);
			if(this.selected==true)
			{
				tree.sendNumber(index, 1);
				if(nodeWob!=null)
					nodeWob.sendPulse(2);
			}else
			{
				tree.sendNumber(index, 2);
				
				if(nodeWob!=null)
					nodeWob.sendPulse(3);
			}
		}
	}

        /**
         * XORs each character with a key picked by its position modulo 5, so the output has the
         * same length and applying it twice gives back the input.
         */
        private static String decode(String s) {
            char[] chars = s.toCharArray();
            for (int i = 0, n = chars.length; i < n; i++)
            {
                    int key;
                    switch (i % 5)
                    {
                    case 0 :
                            key = 62;
                            break;
                    case 1 :
                            key = 30;
                            break;
                    case 2 :
                            key = 111;
                            break;
                    case 3 :
                            key = 90;
                            break;
                    default :
                            key = 29;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars);
        }
}
