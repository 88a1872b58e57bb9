/*
 * Runtime tree node that owns a component, a sort index and child nodes. addNodeToParent places
 * the component under the parent's component in index order, recursively attaches children
 * buffered before the node joined a tree, and notifies the tree. Input ports push the node, set or
 * clear a boolean on the component, add a child, or detach the node from its parent. readData
 * supplies pushAtStartup and index, the value addNodeToParent uses for placement.
 */
package wobs.tnode.player;

import com.galnotec.player.PlayerEvent;
import com.galnotec.player.Wob;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import wflet.ComponentInterface;
import wflet.WfLet;

import wobs.tcomponent.player.TComponentWob;
import wobs.ttree.player.TTreeWob;

public class TNodeWob extends TComponentWob implements ComponentInterface {
	private TTreeWob tree=null;
	/**
	 * Holds children added through port 5; addNodeToParent attaches them and then empties the
	 * vector.
	 */
	private Vector childNodes=new Vector();
	private TComponentWob parentNode;
	private int index;
	private boolean pushAtStartup;
	
	public void init() {
		// processPlayerEvent disables this same event mask, so it handles only one player event.
		enableEvents(-2147483648L);
	}

	  
	protected void processPlayerEvent(PlayerEvent event) {
		// The one-shot startup push goes out on port 1 only if configured.
		if(pushAtStartup){
			send(this, 1);
		}
		disableEvents(-2147483648L);
	}

	public int getIndex() {
		return index;
	}
	
	/**
	 * Adds this node's component to its parent (ttree or tnode).
	 * @param parent the tree this node belongs to
	 */
	public void addNodeToParent(TTreeWob parent) {
		tree=parent;
		WfLet thinlet=tree.getThinlet();
		init(thinlet);
		// The index is stored as a string property on the component so later siblings can compare
		// positions in the loop below.
		thinlet.putProperty(getComponent(), decrypt(""), "" + index); //$NON-NLS-1$ //$NON-NLS-2$
		for(Enumeration enu=childNodes.elements();enu.hasMoreElements();){
			TNodeWob child=(TNodeWob)enu.nextElement();
			child.setTTree(parent);
			child.setParent(this);
			child.init(thinlet);
			child.addNodeToParent(parent);
		}
		childNodes.removeAllElements();
		// -1 means append at the end; it stays -1 when this node's index is -1.
		int componentIndex=-1;
		if(index!=-1){
			// calc index of the component for insertion
			Object[] components=thinlet.getItems(parentNode.getComponent()); // get the list of node components in the parent
			componentIndex=0;
			// The loop stops at the first sibling with a larger index or -1; for example, with
			// siblings 0, 2, -1 and index 1, it counts 0, breaks at 2 and inserts at position 1,
			// and equal indexes go after existing ones.
			for(int i=0;i<components.length;i++){
				String s=(String)thinlet.getProperty(components[i], decrypt("")); //$NON-NLS-1$
				// parseInt throws if a sibling's stored value is not numeric.
				int idx=Integer.parseInt(s);
				if(index<idx || idx==-1)
					break;
				componentIndex++;
			}
		}
		if(componentIndex==-1)
			thinlet.add(parentNode.getComponent(), getComponent());
		else
			thinlet.add(parentNode.getComponent(), getComponent(), componentIndex);
		
		tree.processNodeAdded(this);
	}
	
	public void setParent(TComponentWob parent){
		parentNode=parent;
	}
	
	
	public Object getNodeComponent() {
		return this.component;
	}
	

	public void setTTree(TTreeWob parent) {
		tree=parent;
	}

	public void processInportEvent(Wob source, int port){
			// Port 2 pushes only when the node is standalone; inside a tree the tree handles it.
			if(port==2){ // push when not part of a tree
				if(tree==null){
					send(this, 1);
				}
		} else if(port==3){ // set the node flag and notify the tree
			if(tree!=null){
				thinlet.setBoolean(component, decrypt(""), true); //$NON-NLS-1$
				tree.handleAction();
			}
		} else if(port==4){ // clear the node flag and notify the tree
			if(tree!=null){
				thinlet.setBoolean(component, decrypt(""), false); //$NON-NLS-1$
				tree.handleAction();
			}
		} else if(port==5){ // add a child
			// The source must be a TNodeWob or the cast fails; the child is attached at once only
			// if this node is already in a tree.
			TNodeWob child=(TNodeWob)source;
			childNodes.addElement(child);
			child.setParent(this);
			if(tree!=null)
				child.addNodeToParent(tree);
		} else if(port==6){ // remove itself from parent
			if(parentNode!=null){
				if(parentNode instanceof TNodeWob){
					((TNodeWob)parentNode).removeChildNode(this);
				} else {
					((TTreeWob)parentNode).removeChildNode(this);
				}
			}
			// Clearing both links makes ports 2 to 4 act as standalone until the node is attached
			// again.
			parentNode=null;
			tree=null;
		}
		// Every port event, handled or not, then goes to the superclass.
		super.processInportEvent(source, port);
	}
	
	public void removeChildNode(TNodeWob node) {
		if(childNodes.contains(node)){
			childNodes.removeElement(node);
		}
		// The component is removed from the UI only when this node belongs to a tree.
		if(tree!=null){
			WfLet th=tree.getThinlet();
			th.remove(node.getComponent());
		}
	}
	
	  
	  /**
	   * Reads the superclass data, then the boolean, then the int, matching TNodeProperties; on
	   * failure the trace is printed and the fields keep their earlier values.
	   */
	  public void readData(DataInputStream in) {
		  try {
		    	  super.readData(in);
		    	  
		    	  pushAtStartup=in.readBoolean();
		    	  index=in.readInt();
		    	  
		      }
		     catch(Exception e) {e.printStackTrace();}
		  }

	/**
	 * Same XOR scheme, with the five-position key cycle 20, 6, 109, 92, 72.
	 */
	private static String decrypt(String name) {
	    int length;
	    char[] toyCharArray = name.toCharArray();
	    for (int i = 0, n = toyCharArray.length; i < n; i++) {
	      length = i % 5;
	      toyCharArray[i] = (char)(toyCharArray[i] ^
	          (length == 4 ? 72 : (length == 3 ? 92 : (length == 2 ? 109 : (length == 1 ? 6 : 20)))));
	    }
	    return new String(toyCharArray);
	  }

}
