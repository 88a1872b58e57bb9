package wobs.tree;

import com.galnotec.project.WobProperties;
import com.galnotec.utils.WFUtils;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Enumeration;

/**
 * WobProperties class that holds a tree of menu items etc.
 *
 */
public class MenuProperties extends WobProperties {

	// Statics
	
	static final long serialVersionUID = 3655186979022904191L;

	public static final String MENU_STRING = Messages.getString(decodeString(""));

	/**
	 * Creates a string to be used as label for the editor tree.
	 * @param index
	 * @return The formatted item node label.
	 */
	public static String formatItemLabel(int index) {
		return WFUtils.format(Messages.getString(decodeString("")), new String[] {String.valueOf(index)});
	}
	
	// Members

	private ItemTreeNode root = new ItemTreeNode(MENU_STRING, 0);
	private boolean activated = true;
	
	@Override
	public void writeData(DataOutputStream out) {
		try {
			Enumeration en = root.children();
			out.writeBoolean(activated);
			writeNodes(out, en);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void writeNodes(DataOutput out, Enumeration en) {
		try {
			while (en.hasMoreElements()) {
				ItemTreeNode node = (ItemTreeNode) en.nextElement();
				Enumeration subEn = node.children();
				
				// Write index
				out.writeInt(node.getIndex());
				
				if (node.getChildCount() == 0) {
					// leaf: close it right away
					out.writeInt(-1);
				}
				else {
					writeNodes(out, subEn);
				}
			}
			
			out.writeInt(-1); // end of this level
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		try {
			ObjectOutputStream outs = (ObjectOutputStream) out;
			super.writeExternal(outs);
			out.writeBoolean(activated);
			
			Enumeration en = root.children();
			writeNodes(outs, en);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		}
	}
	
	@Override
	public void readExternal(ObjectInput in) {
		try {
			ObjectInputStream ins = (ObjectInputStream) in;
			super.readExternal(ins);
			activated = ins.readBoolean();
			
			ItemTreeNode currentNode = root;
			int balance = 0;
			
			int newIndex;
			
			while (balance != -1) {
				newIndex = in.readInt(); // read next index
				
				if (newIndex == -1) {
					// end of a level: step back up
					--balance;
					currentNode = (ItemTreeNode) currentNode.getParent();
					
				}
				else {
					ItemTreeNode newNode = new ItemTreeNode(formatItemLabel(newIndex), newIndex);
					
					currentNode.add(newNode);
					++balance;
					
					currentNode = newNode;
				}
				
			}
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Accessors

	public boolean isActivated() {
		return activated;
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
	}
	
	public ItemTreeNode getRoot() {
		return root;
	}

	public void setRoot(ItemTreeNode root) {
		this.root = root;
	}
	
	/**
	 * Very basic encoding that prevents Strings from being revealed by casual
	 * inspection of the class file.
	 * 
	 * @param src
	 * @return Decoded String.
	 */
	private static String decodeString(String src) {
		char[] dst = src.toCharArray();
		
		for (int i = 0, limit = dst.length; i < limit; ++i) {
			int key;
			switch (i % 5) {
				case 0:
					key = 50;
					break;
				case 1:
					key = 75;
					break;
				case 2:
					key = 94;
					break;
				case 3:
					key = 32;
					break;
				default:
					key = 59;
					break;
			}
			dst[i] ^= key;
		}
		
		return new String(dst);		
	}
	
}
