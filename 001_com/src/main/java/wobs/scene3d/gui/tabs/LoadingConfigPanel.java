/*
 * Builds a Swing tab with two precision sliders, memory readouts and a reorderable node list, and
 * writes each user change straight back into the Scene3DDataModel and its GUI scene. The
 * constructor builds the settings area, calls createListPanel for the list area and stacks both in
 * one main panel, registering this object as listener for the sliders, check boxes, buttons and
 * list selection. actionPerformed routes each event by its source: slider moves set a scene
 * precision, refresh previews through Scene3DPropertiesPanel and recompute the labels with
 * updateLabels, while the arrow buttons reorder the list model in place. valueChanged keeps each
 * arrow button enabled only where its move can happen. Message keys and icon paths pass through
 * decryptString or decryptRendererString before use.
 */
package wobs.scene3d.gui.tabs;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import wobs.scene3d.GBC;
import wobs.scene3d.Messages;
import wobs.scene3d.Scene3DDataModel;
import wobs.scene3d.Scene3DPropertiesPanel;
import wobs.scene3d.gui.guinodes.GUINode;
import wobs.scene3d.gui.widgets.Slider;
import wobs.scene3d.nodes.NodeUtils;
import wobs.scene3d.player.X3DNode;
import wobs.scene3d.util.Utils;

public class LoadingConfigPanel extends JPanel implements ActionListener,
	    ListSelectionListener {
    private static final long serialVersionUID = 1307264344542687061L;
	private Slider cacheSizeSlider, maxSlider;
	private JLabel usedMemoryLabel, percentLabel;
	private JCheckBox enableCheckBox, optionCheckBox;
	private JList itemList;
	private JScrollPane listScrollPane;
	private JButton downButton, upButton, topButton;
	private Scene3DDataModel dataModel;
	private Scene3DPropertiesPanel propertiesPanel;
	int count;

	/**
	 * Reads the coordinate precision, texture precision and frame count from the model once;
	 * percentLabel stays empty until updateLabels is first called, because nothing in the
	 * constructor fills it.
	 */
	public LoadingConfigPanel(Scene3DDataModel dataModel, Scene3DPropertiesPanel propertiesPanel) {
		this.propertiesPanel = propertiesPanel;
		this.dataModel = dataModel;
		setLayout(new GridBagLayout());
		// Cache panel
		cacheSizeSlider = new Slider(Messages.getString(decryptString("")), 4, 32, dataModel.getGuiScene().getCoordinatePrecision(), this);
		JPanel cacheSizePanel = new JPanel(new GridBagLayout());
		cacheSizePanel.setBorder(new EtchedBorder());
		cacheSizePanel.add(cacheSizeSlider, GBC.create(0, 0, 1, 1, 1, 1,
			    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 5, 5,
			    5, 5));
		// Max panel
		maxSlider = new Slider(Messages.getString(decryptString("")), 4, 32,
			    dataModel.getGuiScene().getTexturePrecision(), this);
		// The texture slider is disabled when no node in the GUI scene passes hasLoadingNode;
		// nothing in this class enables it again.
		if (!hasLoadingNode(dataModel.getGuiScene()))
			maxSlider.setEnabled(false);
		JPanel maxPanel = new JPanel(new GridBagLayout());
		maxPanel.setBorder(new EtchedBorder());
		maxPanel.add(maxSlider, GBC.create(0, 0, 1, 1, 1, 1,
			    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 5, 5,
			    5, 5));
		// Texts
		usedMemoryLabel = new JLabel("" +Messages.getString(decryptString("")));
		usedMemoryLabel.setAlignmentX(0);
		// Set once and never refreshed: for an integral count the first two steps are integer
		// division, so 5120 gives 512000 / 1024 = 500, then 500 / 100f = 5.0.
		JLabel memoryLabel = new JLabel("" +dataModel.getFrameCount()*100/1024/100f
			    +Messages.getString(decryptString("")));
		percentLabel = new JLabel("");
		percentLabel.setAlignmentX(0);
		// Settings panel
		JPanel settingsPanel = new JPanel(new GridBagLayout());
		settingsPanel.setBorder(new TitledBorder(new EtchedBorder(), Messages.getString(decryptString(""))));
		settingsPanel.add(cacheSizePanel, GBC.create(0, 0, 2, 1, 1, 0,
			    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			    0, 0, 0, 0));
		settingsPanel.add(maxPanel, GBC.create(0, 1, 2, 1, 1, 0,
			    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			    0, 0, 4, 0));
		settingsPanel.add(new JLabel(Messages.getString(decryptString(""))),
			    GBC.create(0, 2, 1, 1, 0, 0,
				    GridBagConstraints.EAST,
				    GridBagConstraints.NONE, 0, 0, 4, 0));
		settingsPanel.add(memoryLabel, GBC.create(1, 2, 1, 1, 1, 0,
			    GridBagConstraints.WEST, GridBagConstraints.NONE,
			    0, 0, 4, 0));
		settingsPanel.add(new JLabel(Messages.getString(decryptString(""))),
			    GBC.create(0, 3, 1, 1, 0, 0,
				    GridBagConstraints.EAST,
				    GridBagConstraints.NONE, 0, 0, 4, 0));
		settingsPanel.add(usedMemoryLabel, GBC.create(1, 3, 1, 1, 1,
			    0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			    0, 0, 4, 0));
		settingsPanel.add(new JLabel(Messages.getString(decryptString(""))),
			    GBC.create(0, 4, 1, 1, 0, 1,
				    GridBagConstraints.NORTHEAST,
				    GridBagConstraints.NONE, 0, 0, 4, 0));
		settingsPanel.add(
			    percentLabel,
			    GBC.create(1, 4, 1, 1, 1, 1,
				    GridBagConstraints.NORTHWEST,
				    GridBagConstraints.NONE, 0, 0, 4, 0));
		
		// Add main panel
		JPanel mainPanel = new JPanel(new GridBagLayout());
		// A Swing component has only one parent, so adding the list panel here moves it out of
		// this panel, where createListPanel had placed it.
		mainPanel.add(createListPanel(), GBC.create(0, 0, 1, 1, 1,
			    1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
			    5, 5, 5, 5));
		mainPanel.add(settingsPanel, GBC.create(0, 1, 1, 1, 1, 1,
			    GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
			    5, 5, 5, 5));
		add(mainPanel, GBC.create(0, 2, 1, 1, 1, 1,
			    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 5, 5, 5,
			    5));
	}

	/**
	 * Depth-first search that stops at the first match: a node of type 39 whose node 1 has type 21
	 * matches when that node's node 6 holds a non-empty array at slot 0. If those types match but
	 * the array is empty, it returns false without searching that node's children; otherwise it
	 * recurses into every child.
	 */
	private boolean hasLoadingNode(GUINode node) {
		if(node.getType() == 39 && node.getNode(1).getType() == 21) {
			if(node.getNode(1).getNode(6).getNodeArray(0).length > 0)
				return true;
		} else {
			X3DNode children[] = node.getChildren();
			for(int i=0; i<children.length; i++) {
				if(hasLoadingNode((GUINode)children[i]))
					return true;
			}
		}
		return false;
	}

	public String getTitle() {
		return Messages.getString(decryptString(""));
	}
	/**
	 * Both labels are recomputed from the properties panel's current compressed size, so this must
	 * run after the scene change that alters that size.
	 */
	public void updateLabels() {
		// Keeps two decimals the same way as the memory label: an integral size of 2560 gives
		// 256000 / 1024 = 250, then 2.5.
		float mbUsed = propertiesPanel.getCompressedSize()*100/1024/100f;
		usedMemoryLabel.setText(
			    Messages.formatKey(decryptString(""),
			    new String[]{Float.toString(mbUsed)}));
		// Share of the frame-count size saved, truncated to one decimal: with mbUsed 2.5 and frame
		// count 10240, 10240 / 1024f = 10.0, 1 - 0.25 = 0.75, times 1000 is 750, so the result is
		// 75.0.
		float percent = (int)(1000*(1-mbUsed/(dataModel.getFrameCount()/1024f)))/10f;
		percentLabel.setText(
			    Messages.formatKey(decryptString(""),
			    new String[]{Float.toString(percent)}));
	}

	public void onActivate() {
	}
	/**
	 * Always returns true, so this tab never blocks closing.
	 */
	public boolean canClose() {
		return true;
	}

	public JPanel createListPanel() {
		enableCheckBox = new JCheckBox(Messages.getString(decryptString("")));
		// The first check box mirrors the model's read-only flag and the second its auto-save
		// flag; actionPerformed writes each back when it is toggled.
		enableCheckBox.setSelected(dataModel.isReadOnly());
		enableCheckBox.addActionListener(this);
		optionCheckBox = new JCheckBox(Messages.getString(decryptString("")));
		optionCheckBox.setSelected(dataModel.isAutoSave());
		optionCheckBox.addActionListener(this);
		// The list shows the scene's node list, and the move buttons reorder that same model in
		// place.
		itemList = new JList(dataModel.getGuiScene().getNodeList());
		listScrollPane = new JScrollPane(itemList);
		itemList.setCellRenderer(new MyCellRenderer());
		itemList.addListSelectionListener(this);
		upButton = new JButton(new ImageIcon(Utils.getResourceUrl(decryptString(""))));
		downButton = new JButton(new ImageIcon(Utils.getResourceUrl(decryptString(""))));
		topButton = new JButton(new ImageIcon(Utils.getResourceUrl(decryptString(""))));
		downButton.addActionListener(this);
		upButton.addActionListener(this);
		topButton.addActionListener(this);

		// Create list panel
		JPanel listPanel = new JPanel(new GridBagLayout());
		listPanel.setBorder(new TitledBorder(new EtchedBorder(), Messages.getString(decryptString(""))));
		listPanel.add(listScrollPane, GBC.create(0, 0, 3, 1, 1, 0,
			    GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, 0,
			    0, 0, 0));
		listPanel.add(upButton,
			    GBC
				    .create(0, 1, 1, 1, 0, 0,
					    GridBagConstraints.NORTHWEST,
					    GridBagConstraints.NONE, 0, 0, 4, 0));
		listPanel.add(downButton,
			    GBC
				    .create(1, 1, 1, 1, 0, 0,
					    GridBagConstraints.NORTHWEST,
					    GridBagConstraints.NONE, 4, 0, 4, 0));
		listPanel.add(topButton,
			    GBC
				    .create(2, 1, 1, 1, 1, 0,
					    GridBagConstraints.NORTHWEST,
					    GridBagConstraints.NONE, 4, 0, 4, 0));
		listPanel.add(enableCheckBox,
			    GBC
				    .create(0, 2, 3, 1, 1, 0,
					    GridBagConstraints.NORTHWEST,
					    GridBagConstraints.NONE, 0, 0, 4, 0));
		listPanel.add(optionCheckBox,
			    GBC
				    .create(0, 3, 3, 1, 1, 1,
					    GridBagConstraints.NORTHWEST,
					    GridBagConstraints.NONE, 0, 0, 4, 0));
		add(listPanel,
			    GBC
				    .create(0, 0, 1, 1, 1, 1,
					    GridBagConstraints.NORTHWEST,
					    GridBagConstraints.NONE, 5, 5, 5, 5));
		// When read-only is off at start, the whole list area starts disabled and unselected,
		// matching what actionPerformed does when the box is cleared later.
		if (!enableCheckBox.isSelected()) {
			optionCheckBox.setEnabled(false);
			itemList.setEnabled(false);
			listScrollPane.setEnabled(false);
			downButton.setEnabled(false);
			upButton.setEnabled(false);
			topButton.setEnabled(false);
			itemList.clearSelection();
		}
		return listPanel;
	}

	private class MyCellRenderer extends DefaultListCellRenderer {
		private static final long serialVersionUID = 1346838602838574730L;
		@Override
		public Component getListCellRendererComponent(JList list, Object value,
			    int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			String num = "", type;
			// num is the 1-based row number in both branches, so row index 9 shows as 10.
			if(index+1<10) num = ""+(index+1);
			else num += (index+1);
			if (value != null) {
				type = NodeUtils.getTypeName(((GUINode)value).getType());
				// The interpolator check runs last, so its label wins over both the generic type
				// name and the type 39 label.
				if(((GUINode)value).getType() == 39) type = Messages.getString(decryptRendererString(""));
				if(NodeUtils.isInterpolator(((GUINode)value))) type =  Messages.getString(decryptRendererString(""));
				setText(Messages.formatKey(
					    decryptRendererString(""),
					    new String[] { num, type,
						    ((GUINode)value).toString() }));
			} else
				setText(Messages.formatKey(
					    decryptRendererString(""),
					    new String[] { num, decryptRendererString(""), decryptRendererString("") }));
			return this;
		}
	}

	public void valueChanged(ListSelectionEvent event) {
		int min = itemList.getMinSelectionIndex(), max = itemList
			    .getMaxSelectionIndex();
		// min is 0 when the first row is selected, so up and top are disabled; down is disabled
		// when the last selected row is the last row.
		if (min == 0) {
			upButton.setEnabled(false);
			topButton.setEnabled(false);
		} else {
			upButton.setEnabled(true);
			topButton.setEnabled(true);
		}
		if (max == itemList.getModel().getSize() - 1)
			downButton.setEnabled(false);
		else
			downButton.setEnabled(true);
		// With no selection both indexes are -1, and this overrides the earlier choices so all
		// three buttons end disabled.
		if (min == -1) {
			upButton.setEnabled(false);
			topButton.setEnabled(false);
			downButton.setEnabled(false);
		}
		upButton.updateUI();
		topButton.updateUI();
		downButton.updateUI();
	}
	public void actionPerformed(ActionEvent event) {
		// Each slider shows a wait cursor while the precision is stored, previews are rebuilt and
		// labels recomputed, then restores the default cursor.
		if (event.getSource().equals(cacheSizeSlider)) {
			propertiesPanel.getDialog().setCursor(new Cursor(Cursor.WAIT_CURSOR));
			dataModel.getGuiScene().setCoordinatePrecision(cacheSizeSlider.getValue());
			propertiesPanel.refreshPreviews();
			updateLabels();
			propertiesPanel.getDialog().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		} else if (event.getSource().equals(maxSlider)) {
			propertiesPanel.getDialog().setCursor(new Cursor(Cursor.WAIT_CURSOR));
			dataModel.getGuiScene().setTexturePrecision(maxSlider.getValue());
			propertiesPanel.refreshPreviews();
			updateLabels();
			propertiesPanel.getDialog().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		} else if (event.getSource().equals(enableCheckBox)) {
			dataModel.setReadOnly(enableCheckBox.isSelected());
			optionCheckBox.setEnabled(enableCheckBox.isSelected());
			// The buttons are not toggled here: clearing a non-empty selection fires valueChanged,
			// which disables them, and after re-enabling they stay off until a row is selected.
			itemList.setEnabled(enableCheckBox.isSelected());
			listScrollPane.setEnabled(enableCheckBox.isSelected());
			if (!enableCheckBox.isSelected()) {
				itemList.clearSelection();
			}
		} else if (event.getSource().equals(optionCheckBox)) {
			dataModel.setAutoSave(optionCheckBox.isSelected());
		} else if (event.getSource().equals(downButton)) {
			int[] selectedIx = itemList.getSelectedIndices();
			// The cast requires the model supplied by getNodeList to be a DefaultListModel.
			DefaultListModel listModel = (DefaultListModel) itemList
				    .getModel();
			Object last = null;
			// Walks the selection from the bottom so a moved item never lands on an unprocessed
			// one. An item stays put when it is already last or sits just above the previously
			// processed item, which keeps a block at the end intact: size 5 with [3,4] stays
			// [3,4], while [2,3] becomes [3,4].
			for (int i = selectedIx.length - 1; i >= 0; i--) {
				Object item = listModel.get(selectedIx[i]);
				if (selectedIx[i] < listModel.getSize() - 1
					    && (last == null || listModel.indexOf(item) != listModel
						    .indexOf(last) - 1)) {
					listModel.remove(selectedIx[i]);
					// The index array is updated in place so the selection follows the moved
					// items.
					selectedIx[i]++;
					listModel.add(selectedIx[i], item);
				}
				last = item;
			}
			// Set the selected positions
			itemList.setSelectedIndices(selectedIx);
			if (selectedIx.length > 0)
				itemList.ensureIndexIsVisible(selectedIx[selectedIx.length - 1]);
		} else if (event.getSource().equals(upButton)) {
			int[] selectedIx = itemList.getSelectedIndices();
			DefaultListModel listModel = (DefaultListModel) itemList
				    .getModel();
			Object last = null;
			// Mirror of the down move, walking from the top: an item stays when it is at row 0 or
			// directly below the previously processed item, so [0,1] stays and [2,3] becomes
			// [1,2].
			for (int i = 0; i < selectedIx.length; i++) {
				Object item = listModel.get(selectedIx[i]);
				if (selectedIx[i] > 0
					    && (last == null || listModel.indexOf(item) != listModel
						    .indexOf(last) + 1)) {
					listModel.remove(selectedIx[i]);
					selectedIx[i]--;
					listModel.add(selectedIx[i], item);
				}
				last = item;
			}
			// Set the selected positions
			itemList.setSelectedIndices(selectedIx);
			if (selectedIx.length > 0)
				itemList.ensureIndexIsVisible(selectedIx[0]);
		} else if (event.getSource().equals(topButton)) {
			int[] selectedIx = itemList.getSelectedIndices();
			DefaultListModel listModel = (DefaultListModel) itemList
				    .getModel();
			Object last = null;
			// Packs the selection to the top in order: the i-th selected item goes to row i. With
			// [2,4], item 2 goes to row 0, which leaves row 4 in place, and item 4 then goes to
			// row 1, giving [0,1]. Items already at the top in sequence are skipped.
			for (int i = 0; i < selectedIx.length; i++) {
				Object item = listModel.get(selectedIx[i]);
				if (selectedIx[i] > 0
					    && (last == null || listModel.indexOf(item) != listModel
						    .indexOf(last) + 1)) {
					listModel.remove(selectedIx[i]);
					// Because selection indices ascend, inserting at i only shifts rows above the
					// ones still to be read, so later selectedIx values stay valid.
					selectedIx[i] = i;
					listModel.add(i, item);
				}
				last = item;
			}
			itemList.setSelectedIndices(selectedIx);
			if (selectedIx.length > 0)
				itemList.ensureIndexIsVisible(selectedIx[0]);
		}
	}

    /**
     * XORs each character with one of five constants chosen by its position mod 5, cycling every
     * five characters; applying it twice restores the input.
     */
    private static String decryptString(String key) {
	char[] charArray = key.toCharArray();
	for(int i=0, max=charArray.length; i<max; i++) {
	int k=i;
	charArray[k] = (char)(charArray[k]^((i%5==0)?85:(i%5==1)?6:(i%5==2)?126:(i%5==3)?68:112));
	}
	return new String(charArray);
    }

    // Decodes the strings used by the list cell renderer
    private static String decryptRendererString(String key) {
	char[] charArray = key.toCharArray();
	for(int i=0, max=charArray.length; i<max; i++) {
	int k=i;
	// Same scheme as decryptString with a different cycle of constants, so a string prepared for
	// one decoder does not decode with the other.
	charArray[k] = (char)(charArray[k]^((i%5==0)?77:(i%5==1)?10:(i%5==2)?36:(i%5==3)?43:116));
	}
	return new String(charArray);
    }

}
