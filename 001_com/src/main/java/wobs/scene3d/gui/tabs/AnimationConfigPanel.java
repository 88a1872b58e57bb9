/*
 * Panel that edits the animation nodes selected in a tree. The constructor builds a name field, a
 * visibility box, an alpha slider and a scene-wide flag box, registers itself as the tree's
 * selection listener and starts with the per-node controls disabled. valueChanged keeps
 * selectedNodes in step with the tree selection and loads the lead node's values into the
 * controls. actionPerformed writes control changes back into the selected nodes' fields, or into
 * field 11 of the scene, then refreshes the property previews. Selection events must come before
 * edits, since actionPerformed works on the list and lead node that valueChanged stores.
 */
package wobs.scene3d.gui.tabs;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import wobs.scene3d.GBC;
import wobs.scene3d.Messages;
import wobs.scene3d.Scene3DDataModel;
import wobs.scene3d.Scene3DPropertiesPanel;
import wobs.scene3d.gui.guinodes.GUINode;
import wobs.scene3d.gui.trees.AnimationTreePanel;
import wobs.scene3d.gui.widgets.Slider;
import wobs.scene3d.gui.widgets.TextFieldWithFocusAction;

/**
 * Configuration panel for animation properties.
 */
public class AnimationConfigPanel extends JPanel
	implements TreeSelectionListener,
	ActionListener
{
	private static final long serialVersionUID=-3830306911610827436L;

	private TextFieldWithFocusAction nameField;

	private Slider alphaSlider;

	private JCheckBox visibilityBox, sceneFlagBox;

	private AnimationTreePanel treePanel;

	private Scene3DDataModel dataModel;

	private Scene3DPropertiesPanel propertiesPanel;

	/**
	 * User objects of the tree nodes that are currently selected; rebuilt on each selection event.
	 */
	private ArrayList selectedNodes=new ArrayList();

	/**
	 * Node taken from the newest lead selection path; it is the only node a rename affects.
	 */
	private GUINode leadNode;

	public AnimationConfigPanel(Scene3DDataModel dm,
		AnimationTreePanel tp,
		Scene3DPropertiesPanel pp)
	{
		this.dataModel=dm;
		this.propertiesPanel=pp;
		this.treePanel=tp;
		setLayout(new GridBagLayout());
		tp.getTree().addTreeSelectionListener(this);

		nameField=new TextFieldWithFocusAction("", 20, this);
		// The 0..100 slider range maps to alpha 0.0..1.0 in float field 6, so an alpha of 0.35
		// shows as 35.
		alphaSlider=new Slider(Messages.getString(xorText("")), 0, 100, 0, true, this);
		visibilityBox=new JCheckBox(Messages.getString(xorText("")), false);
		visibilityBox.addActionListener(this);
		// no nodes? disable some properties
		if(tp.getRootChildCount()==0)
		{
			alphaSlider.setEnabled(false);
			visibilityBox.setEnabled(false);
		}

		JPanel nameUI=new JPanel(new GridBagLayout());
		nameUI.add(new JLabel(Messages.getString(xorText(""))),
			GBC.create(0, 0, 1, 1, 1, 1, 13, 0, 0, 0, 0, 0));
		nameUI.add(nameField,
			GBC.create(1, 0, 1, 1, 1, 1, 17, 0, 0, 0, 0, 0));

		JPanel colorVisiUI=new JPanel(new GridBagLayout());
		colorVisiUI.setBorder(new EtchedBorder());
		colorVisiUI.add(visibilityBox,
			GBC.create(0, 0, 1, 1, 1, 0, 17, 0, 10, 10, 5, 5));
		colorVisiUI.add(alphaSlider,
			GBC.create(0, 1, 1, 1, 1, 0, 17, 0, 10, 10, 5, 5));

		// The initial state is read from boolean field 11 of the GUI scene, the same field
		// actionPerformed writes back.
		sceneFlagBox=
			new JCheckBox(
				Messages.getString(xorText("")), dm
				.getGuiScene().getBoolean(11));
		sceneFlagBox.addActionListener(this);

		// ---mount sub panels
		this.add(nameUI, GBC.create(0, 0, 1, 1, 1, 0, 18, 0, 5, 5, 5, 5));
		this.add(colorVisiUI, GBC.create(0, 1, 1, 1, 1, 0, 18, 0, 5, 5, 5, 5));
		this.add(sceneFlagBox,
			GBC.create(0, 3, 1, 1, 1, 1, 18, 0, 5, 5, 5, 5));

		// The per-node controls stay disabled until valueChanged receives a non-empty selection.
		setControlsEnabled(false);
	}

	private void setControlsEnabled(boolean e)
	{
		nameField.setEnabled(e);
		alphaSlider.setEnabled(e);
		visibilityBox.setEnabled(e);
	}

	public void valueChanged(TreeSelectionEvent e)
	{
		TreePath[] tr=e.getPaths();
		// The event lists only paths whose state changed, so the new selection is the previous
		// list plus added paths minus removed ones; for example, previous {A,B}, event adds C and
		// removes A, giving {B,C}.
		ArrayList traversedNodes=new ArrayList(selectedNodes);
		// take all currently new valid nodes
		selectedNodes.clear();

		for(int i=0; i<tr.length; i++)
			if(e.isAddedPath(tr[i]))
			{
				// add the selected node, not the name
				traversedNodes.add(((DefaultMutableTreeNode)tr[i].getLastPathComponent())
					.getUserObject());
			} else
			{
				traversedNodes
					.remove(((DefaultMutableTreeNode)tr[i].getLastPathComponent())
						.getUserObject());
			}
		setControlsEnabled(traversedNodes.size()>0);

		// On an empty selection this returns with selectedNodes still cleared, so later actions
		// touch no node.
		if(traversedNodes.size()==0)
			return;
		leadNode=
			(GUINode)((DefaultMutableTreeNode)e.getNewLeadSelectionPath()
				.getLastPathComponent()).getUserObject();

		// sync lead path node GUI with event
		if(leadNode.getType() == 48)
		{
			// show alpha and visibility of the lead node
			alphaSlider.setValue((int)(100.0f * leadNode.getFloat(6)));
			visibilityBox.setSelected(leadNode.getBoolean(2));
		}
		// set the name
		String str=leadNode.getGUIName();
		for(int i=0; i<selectedNodes.size(); i++)
			if(!selectedNodes.get(i).equals(leadNode))
				str+=
					Messages.getString(xorText(""))+
					((GUINode)selectedNodes.get(i)).getGUIName();
		nameField.setText(str);
		// all selected nodes are only valid after the leadnode is processed
		// for its GUI
		selectedNodes.addAll(traversedNodes);
	}

	public String getTabTitle()
	{
		return Messages.getString(xorText(""));
	}

	public void actionPerformed(ActionEvent e)
	{
		// a name was entered
		if(e.getSource().equals(nameField)&&selectedNodes.size()==1)
		{
			if(!(leadNode.getGUIName().equals(nameField.getText())))
			{
				if(dataModel.getGuiScene().getNode(nameField.getText()) != null)
				{
					JOptionPane.showMessageDialog(this, Messages.formatKey(xorText(""), new String[]{nameField.getText()}), Messages.getString(xorText("")),
						JOptionPane.ERROR_MESSAGE);
				} else
				{
					leadNode.setGUIName(nameField.getText());					
					// refresh the renamed node in the tree
					treePanel.refreshNode(leadNode);
				}
			}
		}
		// visibility may have changed
		if(e.getSource().equals(visibilityBox))
		{
			// Visibility goes into boolean field 2 of every selected node, not just the lead.
			for(int i=0; i<selectedNodes.size(); i++)
			{
				((GUINode)selectedNodes.get(i)).getField(2).set(
					visibilityBox.isSelected());
			}
		}
		// flag may have changed
		if(e.getSource().equals(sceneFlagBox))
		{
			dataModel.getGuiScene().getField(11).set(
				sceneFlagBox.isSelected());
		}
		// alpha may have changed
		if(e.getSource().equals(alphaSlider))
		{
			// Each selected node gets value/100 in field 6; for example, a slider value of 40
			// stores 0.4f.
			for(int i=0; i<selectedNodes.size(); i++)
			{
				((GUINode)selectedNodes.get(i)).getField(6).set(
					alphaSlider.getValue() / 100.0f);
			}
		}
		// refresh the previews
		propertiesPanel.refreshPreviews();
	}

	public void reset()
	{

	}

	public boolean isAcceptingInput()
	{
		return true;
	}
	
	/**
	 * XORs each char with a key chosen by its index modulo 5 from five values; the length is kept,
	 * and applying it twice restores the input.
	 */
	private static String xorText(String str)
	{
		char[] karaoke=str.toCharArray();
		int max=karaoke.length;
		for(int i=0; i<max; i++) karaoke[i]=(char)(karaoke[i]^(i%5==0?0x6c:i%5==1?0x7b:i%5==2?0x5a:i%5==3?0x1e:0x6b));
		return new String(karaoke);
	}
}
