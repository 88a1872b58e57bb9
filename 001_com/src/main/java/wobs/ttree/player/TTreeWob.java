/*
 * Manages a tree widget component that keeps one TTreeWob$Node wrapper per child node component
 * and turns widget callbacks into node updates. init pushes the selection mode, multiple-selection
 * and icon settings loaded by readData onto the component, so those values only reach the widget
 * if readData ran first. Child nodes join through inport events and processNodeAdded. handleAction
 * resyncs every node's selection, and handlePerform forwards double clicks. The package-level
 * static accessors give the node class the tree's widget helper and its node vector.
 */
package wobs.ttree.player;

import com.galnotec.player.Wob;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import wflet.ComponentInterface;
import wflet.WfLet;

import wobs.tcomponent.player.TComponentWob;
import wobs.tnode.player.TNodeWob;

public class TTreeWob extends TComponentWob implements ComponentInterface
{
	private String selectionName;
	private boolean allowMultiple;
	private boolean showIcons;
	/**
	 * Holds TTreeWob$Node entries in insertion order, and that order defines the indices nodes
	 * report through sendNumber.
	 */
	private Vector nodes = new Vector();
	public TTreeWob()
	{
		super();
	}

	public void init()
	{
		super.init();
                // Both setMethod calls bind widget events to handler methods on this object, with
                // this as the target.
                thinlet.setMethod(component,decode21(""), decode21(""), this, this);
                thinlet.setMethod(component,decode21(""), decode21(""), this, this);
                thinlet.setChoice(component, decode21(""), selectionName);
                thinlet.setBoolean(component, decode21(""), allowMultiple);
                thinlet.setBoolean(component, decode21(""), showIcons);
	}

	/**
	 * Matches by identity of the widget component and removes only the first match, from both the
	 * vector and the widget. If nothing matches, the widget is left untouched.
	 */
	public void removeChildNode(TNodeWob childNode)
	{
		for (Enumeration e = nodes.elements(); e.hasMoreElements();)
		{
			TTreeWob$Node n = (TTreeWob$Node) e.nextElement();
			if (n.getNodeComponent() == childNode.getComponent())
			{
				nodes.removeElement(n);
				thinlet.remove(childNode.getComponent());
				break;
			}
		}
	}

	public Enumeration getNodes()
	{
		return nodes.elements();
	}

	/**
	 * Values follow the vector order of selected nodes. The method returns null, not an empty
	 * array, when no node is selected.
	 */
	public String[] getSubmitValues()
	{
		Vector items = new Vector();
		for (Enumeration e = nodes.elements(); e.hasMoreElements();)
		{
			TTreeWob$Node tn = (TTreeWob$Node) e.nextElement();
			if(tn.isSelected())
				items.addElement(tn.getSubmitValue());
		}
		if(items.size()==0)
			return null;
		String[] result = new String[items.size()];
		items.copyInto(result);
		return result;
	}

	/**
	 * Every node compares its cached flag with the widget, so one action can emit several select
	 * and deselect notifications before the repaint.
	 */
	public void handleAction()
	{
		for (Enumeration e = nodes.elements(); e.hasMoreElements();)
		{
			TTreeWob$Node tn = (TTreeWob$Node) e.nextElement();
			tn.update();
		}
		this.repaint();
	}

	/**
	 * Reads a boolean property from each node component and forwards a double click only to nodes
	 * where it is true.
	 */
	public void handlePerform()
	{
		int i=0;
		for (Enumeration e = nodes.elements(); e.hasMoreElements();)
		{
			TTreeWob$Node tn = (TTreeWob$Node) e.nextElement();
                        if(thinlet.getBoolean(tn.getNodeComponent(), decode21("")))
                            tn.processDoubleClick();
			i++;
		}
	}

	public void processNodeAdded(TNodeWob childNode)
	{
		nodes.addElement(new TTreeWob$Node(this, childNode.getComponent(), childNode));
	}

	/**
	 * For type 2 the sender must be a TNodeWob, since it is cast without a check. The superclass
	 * still receives every event afterwards.
	 */
	public void processInportEvent(Wob sn, int type)
	{
		if(type == 2)
		{
			((TNodeWob)sn).setParent(this);
			((TNodeWob)sn).addNodeToParent(this);
			this.repaint();
		}
		super.processInportEvent(sn, type);
	}

	/**
	 * The read order must match the writer: superclass data, then two booleans, then a UTF string.
	 * On failure the exception is printed and swallowed, so fields keep their earlier values.
	 */
	public void readData(DataInputStream i) 
	{
		try
		{
			super.readData(i);
			allowMultiple = i.readBoolean();
			showIcons = i.readBoolean();
			selectionName = i.readUTF();
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * getWfLet and getLet return the same widget helper.
	 */
	static WfLet getWfLet(TTreeWob tree)
	{
		return tree.thinlet;
	}

	static WfLet getLet(TTreeWob tree)
	{
		return tree.thinlet;
	}

	static Vector getNodeVector(TTreeWob tree)
	{
		return tree.nodes;
	}

        /**
         * Uses the same position-modulo-5 XOR scheme as the node class, but with its own keys.
         */
        private static String decode21(String s) {
            char[] chars = s.toCharArray();
            for (int i = 0, n = chars.length; i < n; i++)
            {
                    int key;
                    switch (i % 5)
                    {
                    case 0 :
                            key = 61;
                            break;
                    case 1 :
                            key = 52;
                            break;
                    case 2 :
                            key = 106;
                            break;
                    case 3 :
                            key = 90;
                            break;
                    default :
                            key = 102;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars);
        }
}
