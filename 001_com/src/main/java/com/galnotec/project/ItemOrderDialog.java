/*
 * Lets the user split a set of named items between two lists, arrange their order, and then accept
 * or cancel. Both lists are backed by SortedListModel instances built from the vectors passed in.
 * Toolbar actions call moveUp, moveDown, moveToTarget and moveToSource. Selection listeners call
 * updateButtons, which enables those actions and refreshes a detail panel describing the selected
 * item's file in the temporary files folder. After the modal dialog closes, callers read
 * getAccepted and the current list contents through getSourceItems and getTargetItems.
 */
package com.galnotec.project;

import com.galnotec.gui.misc.ImagePanel;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class ItemOrderDialog extends JDialog {
    /**
     * Starts false; getAccepted exposes it to callers once the modal dialog has returned.
     */
    boolean accepted;

    public boolean getAccepted() {
        return accepted;
    }

    private SortedListModel sourceModel;
    private SortedListModel targetModel;
    JList sourceList;
    JList targetList;

    private AbstractAction moveUpAction;
    private AbstractAction moveDownAction;
    private AbstractAction moveToTargetAction;
    private AbstractAction moveToSourceAction;
    private JPanel detailPanel;
    /**
     * Name of the item currently shown in the detail panel, or null when the panel is empty.
     * updateDetails compares against it so the panel is not rebuilt for the same selection.
     */
    private String shownItem = null;
    final WobResourceManager resourceManager;

    public Vector getSourceItems() {
        return sourceModel.getItems();
    }

    public Vector getTargetItems() {
        return targetModel.getItems();
    }

    ItemOrderDialog(WobResourceManager resourceManager, Frame parent, Vector sourceList, Vector targetList) {
        super(parent, Messages.getString(decrypt("")), true);
        this.resourceManager = resourceManager;
        // Closing from the title bar does nothing by itself, so the listener added next decides
        // what a close means.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new ClosingWindowListener(this, resourceManager));
        // Created here, before the buttons near the end of the constructor register it; the field
        // itself is declared at the bottom of the class.
        buttonListener = new ResourceDialogActionListener(this);

        // The source list gets reorder controls and a move-to-target control, while the target
        // list gets only a move-back control. Each list has its own selection and mouse listeners.
        sourceModel = new SortedListModel(this, sourceList, false);
        this.sourceList = new JList(sourceModel);
        this.sourceList.setCellRenderer(new NumberedCellRenderer(this, true));
        this.sourceList.addListSelectionListener(new ResourceSelectionListener(this, resourceManager));
        this.sourceList.addMouseListener(new DynaloadListClearListener(this, resourceManager));

        targetModel = new SortedListModel(this, targetList, true);
        this.targetList = new JList(targetModel);
        this.targetList.setCellRenderer(new NumberedCellRenderer(this, false));
        this.targetList.addListSelectionListener(new ResourceListSelectionListener(this, resourceManager));
        this.targetList.addMouseListener(new PreloadListClearListener(this, resourceManager));

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints ct = new GridBagConstraints();
        ct.insets = new Insets(4, 4, 4, 4);

        // main panel
        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.RAISED), new EmptyBorder(5, 5, 5, 5)));
        mainPanel.setLayout(gbl);
        // The very large weights on the list row, set against the detail row's 0.05, give nearly
        // all extra height to the lists: 1200 / (1200 + 0.05) is above 99.99 percent.
        ct.weightx = 1200.0;
        ct.weighty = 1200.0;
        ct.gridx = 0;
        ct.gridy = 0;
        ct.gridheight = 1;
        ct.fill = GridBagConstraints.BOTH;

        // source toolbar
        JPanel sourcePanel = new JPanel();
        JToolBar sourceToolBar = new JToolBar();
        sourceToolBar.setRollover(true);
        sourceToolBar.setFloatable(false);
        // move up
        String moveUpCmd = Messages.getString(decrypt(""));
        // Each toolbar action starts disabled until updateButtons sees a selection that allows the
        // move.
        moveUpAction = new MoveUpAction(this, moveUpCmd, WFUtils.getImageIcon(decrypt("")), resourceManager);
        moveUpAction.putValue(decrypt(""), moveUpCmd);
        moveUpAction.setEnabled(false);
        JButton moveUpBtn = new JButton(moveUpAction);
        moveUpBtn.setMargin(new Insets(0, 0, 0, 0));
        // Clearing the text after construction leaves an icon-only button while the action keeps
        // its name.
        moveUpBtn.setText("");
        sourceToolBar.add(moveUpBtn);
        // move down
        String moveDownCmd = Messages.getString(decrypt(""));
        moveDownAction = new MoveDownAction(this, moveDownCmd, WFUtils.getImageIcon(decrypt("")), resourceManager);
        moveDownAction.putValue(decrypt(""), moveDownCmd);
        moveDownAction.setEnabled(false);
        JButton moveDownBtn = new JButton(moveDownAction);
        moveDownBtn.setMargin(new Insets(0, 0, 0, 0));
        moveDownBtn.setText("");
        sourceToolBar.add(moveDownBtn);
        // move to target
        String moveToTargetCmd = Messages.getString(decrypt(""));
        moveToTargetAction = new MoveToTargetAction(this, moveToTargetCmd, WFUtils.getImageIcon(decrypt("")), resourceManager);
        moveToTargetAction.putValue(decrypt(""), moveToTargetCmd);
        moveToTargetAction.setEnabled(false);
        JButton moveToTargetBtn = new JButton(moveToTargetAction);
        moveToTargetBtn.setMargin(new Insets(0, 0, 0, 0));
        moveToTargetBtn.setText("");
        sourceToolBar.add(moveToTargetBtn);

        // A zero preferred size keeps the list contents from influencing the layout. Both columns
        // are weighted 1200 horizontally, so they split the width evenly.
        sourcePanel.setPreferredSize(new Dimension(0, 0));
        sourcePanel.setLayout(new BorderLayout());
        sourcePanel.add(decrypt(""), new JScrollPane(this.sourceList));
        sourcePanel.add(decrypt(""), sourceToolBar);
        sourcePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Messages.getString(decrypt(""))));

        mainPanel.add(sourcePanel, ct);

        // target toolbar
        JToolBar targetToolBar = new JToolBar();
        targetToolBar.setFloatable(false);
        // move to source
        String moveToSourceCmd = Messages.getString(decrypt(""));
        moveToSourceAction = new MoveToSourceAction(this, moveToSourceCmd, WFUtils.getImageIcon(decrypt("")), resourceManager);
        moveToSourceAction.putValue(decrypt(""), moveToSourceCmd);
        moveToSourceAction.setEnabled(false);
        JButton moveToSourceButton = new JButton(moveToSourceAction);
        moveToSourceButton.setMargin(new Insets(0, 0, 0, 0));
        moveToSourceButton.setText("");
        targetToolBar.add(moveToSourceButton);

        // The constraints object is reused, so the target panel inherits the list row's weights,
        // insets and fill; only the column changes.
        ct.gridx = 1;
        ct.gridy = 0;
        ct.fill = GridBagConstraints.BOTH;
        JPanel targetPanel = new JPanel();
        targetPanel.setPreferredSize(new Dimension(0, 0));
        targetPanel.setLayout(new BorderLayout());
        targetPanel.add(decrypt(""), new JScrollPane(this.targetList));
        targetPanel.add(decrypt(""), targetToolBar);
        targetPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Messages.getString(decrypt(""))));

        mainPanel.add(targetPanel, ct);

        // details panel
        detailPanel = new JPanel();
        detailPanel.setPreferredSize(new Dimension(0, 100));
        ct.weighty = 0.05;
        ct.gridx = 0;
        ct.gridy = 1;
        // Spanning both columns places the details under both lists, at a preferred height of 100
        // pixels.
        ct.gridwidth = 2;
        ct.anchor = GridBagConstraints.NORTH;
        ct.fill = GridBagConstraints.BOTH;
        mainPanel.add(detailPanel, ct);

        // dialog button panel
        JPanel dialogButtonPanel = new JPanel();
        dialogButtonPanel.setLayout(new FlowLayout());
        JButton okButton = new JButton(WFStrings.OK_BUTTON_STRING);
        JRootPane rootPane = SwingUtilities.getRootPane(this);
        // Makes the Enter key trigger OK while the dialog has focus.
        rootPane.setDefaultButton(okButton);
        okButton.setActionCommand(decrypt(""));
        okButton.addActionListener(buttonListener);
        dialogButtonPanel.add(okButton);
        JButton cancelButton = new JButton(WFStrings.CANCEL_BUTTON_STRING);
        cancelButton.setActionCommand(decrypt(""));
        cancelButton.addActionListener(buttonListener);
        dialogButtonPanel.add(cancelButton);
        JButton helpButton = new JButton(WFStrings.HELP_BUTTON_STRING);
        helpButton.setActionCommand(decrypt(""));
        helpButton.addActionListener(buttonListener);
        dialogButtonPanel.add(helpButton);

        // build content
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(decrypt(""), mainPanel);
        getContentPane().add(decrypt(""), dialogButtonPanel);
    }

    final void updateButtons() {
        // getMinSelectionIndex and getMaxSelectionIndex return -1 when nothing is selected, so
        // this rule and the guard in the next one disable both moves in that case. Example: with
        // five items and only index 4 selected, up is enabled but down is not, since 4 is not
        // below 5 - 1.
        moveUpAction.setEnabled(sourceList.getMinSelectionIndex() > 0);
        moveDownAction.setEnabled(sourceList.getMaxSelectionIndex() >= 0 && sourceList.getMaxSelectionIndex() < sourceList.getModel().getSize() - 1);
        moveToTargetAction.setEnabled(sourceList.getSelectedIndex() != -1);
        moveToSourceAction.setEnabled(targetList.getSelectedIndex() != -1);

        // update detail view
        updateDetails();
    }

    /**
     * Shows the name, a type description and the size of the selected item. A selection in the
     * source list takes precedence over one in the target list.
     */
    private void updateDetails() {
        // find out which item is selected
        String selectedItem = null;
        if (sourceList.getSelectedIndex() != -1) {
            selectedItem = (String) sourceModel.getElementAt(sourceList.getSelectedIndex());
        } else if (targetList.getSelectedIndex() != -1) {
            selectedItem = (String) targetModel.getElementAt(targetList.getSelectedIndex());
        }

        // With nothing selected in either list, the panel is emptied and revalidated so that stale
        // details disappear.
        if (selectedItem == null) {
            shownItem = null;
            detailPanel.removeAll();
            detailPanel.validate();
            detailPanel.repaint();
            return;
        }

        // don't update if still the same item
        if (selectedItem.equals(shownItem)) {
            return;
        }

        // we are supposed to show a different item, so lets do it
        shownItem = selectedItem;
        detailPanel.removeAll();

        // Item names are treated as file names relative to the temporary files folder.
        File file = new File(WFConstants.TMPFILES_FOLDER, selectedItem);
        // The type checks compare lowercase suffixes, so matching ignores case.
        boolean isImage = selectedItem.toLowerCase().endsWith(decrypt("")) || selectedItem.toLowerCase().endsWith(decrypt("")) || selectedItem.toLowerCase().endsWith(decrypt("")) || selectedItem.toLowerCase().endsWith(decrypt(""));
        boolean isWop = selectedItem.toLowerCase().endsWith(decrypt(""));
        boolean isPDF = selectedItem.toLowerCase().endsWith(decrypt("")) || selectedItem.toLowerCase().endsWith(decrypt("")) || selectedItem.toLowerCase().endsWith(decrypt("")) || selectedItem.toLowerCase().endsWith(decrypt(""));

        // if it is an image
        if (isImage) {
            ImagePanel imgPanel = new ImagePanel(file);
            imgPanel.setPreferredSize(new Dimension(100, 80));
            detailPanel.add(imgPanel);
        }

        // make the info line
        String infoString = Messages.getString(decrypt(""));

        // Starts from a generic message. A name containing a dot gets a formatted message with its
        // extension upper-cased; for example, "scan.tif" passes "TIF". A recognized image, wop or
        // PDF suffix then replaces that with a fixed message.
        int lastdot = selectedItem.lastIndexOf(".");
        if (lastdot != -1) {
            infoString = WFUtils.format(Messages.getString(decrypt("")),
                    new Object[]{selectedItem.substring(lastdot + 1).toUpperCase()});
        }
        if (isImage) {
            infoString = Messages.getString(decrypt(""));
        } else if (isWop) {
            infoString = Messages.getString(decrypt(""));
        } else if (isPDF) {
            infoString = Messages.getString(decrypt(""));
        }

        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.Y_AXIS));
        labelPanel.add(new JLabel(Messages.getString(decrypt("")) + selectedItem, JLabel.LEFT)); //$NON-NLS-1$
        labelPanel.add(new JLabel(Messages.getString(decrypt("")) + infoString, JLabel.LEFT)); //$NON-NLS-1$
        // The size is truncated, not rounded, to two decimals. For example, 1500 bytes gives
        // 1.46484375 KB, times 100 is 146 after the int cast, and it is shown as 1.46. A missing
        // file has length 0 and shows 0.0.
        double sizeInKB = file.length() / 1024.0;
        String size = WFUtils.format(Messages.getString(decrypt("")),
                new Object[]{String.valueOf(((int) (sizeInKB * 100)) / 100.0)});
        labelPanel.add(new JLabel(size, JLabel.LEFT));
        detailPanel.add(labelPanel);

        detailPanel.validate();
        detailPanel.repaint();
    }

    /**
     * Moves each selected source item one place up while keeping a contiguous block together, then
     * reselects the items at their new indices.
     */
    public void moveUp() {
        int[] selection = sourceList.getSelectedIndices();
        SortedListModel sm = (SortedListModel) sourceList.getModel();
        Object lastUnmoved = null;

        for (int i = 0; i < selection.length; i++) {
            // Example: with items A B C D and C, D selected, C moves to index 1. D is then at 3,
            // not directly after C at 1, so it moves to 2 and the selection becomes 1, 2. With A,
            // B selected, A stays at the top and B, sitting directly after A, stays too.
            Object currentItem = sm.getItemAt(selection[i]);

            // items already at the top stay, and so does an item that sits
            // right after the previously handled one
            if (selection[i] > 0 && (lastUnmoved == null || sm.indexOfItem(currentItem) != sm.indexOfItem(lastUnmoved) + 1)) {
                // the new position is always one item before the current one
                sm.removeItemAt(selection[i]);
                // Removing the item and reinserting it one slot earlier swaps it with its upper
                // neighbour. The selection entry is decremented so it follows the item.
                sm.insertItem(selection[i] - 1, currentItem);
                selection[i]--;
            }
            lastUnmoved = currentItem;
        }
        sourceList.setSelectedIndices(selection);
    }

    /**
     * Mirror image of moveUp. Iterating from the last selected index downward moves the lowest
     * item first, so the items above it can follow. Example: with A B C D and B, C selected, C
     * swaps with D, then B moves after it, giving A D B C.
     */
    public void moveDown() {
        int[] selection = sourceList.getSelectedIndices();
        SortedListModel sm = (SortedListModel) sourceList.getModel();
        Object lastUnmoved = null;

        for (int i = selection.length - 1; i >= 0; i--) {
            Object currentItem = sm.getItemAt(selection[i]);

            // items already at the bottom stay, and so does an item that sits
            // right before the previously handled one
            if (selection[i] < sm.getSize() - 1 && (lastUnmoved == null || sm.indexOfItem(currentItem) != sm.indexOfItem(lastUnmoved) - 1)) {
                // the new position is always one item after the current one
                sm.removeItemAt(selection[i]);
                sm.insertItem(selection[i] + 1, currentItem);
                selection[i]++;
            }
            lastUnmoved = currentItem;
        }
        // Reselects the items at their updated positions, so repeated presses keep moving the same
        // items.
        sourceList.setSelectedIndices(selection);
    }

    final void moveToTarget() {
        transfer(sourceList, targetList);
    }

    final void moveToSource() {
        transfer(targetList, sourceList);
    }

    /**
     * Fixed at 640 by 550 pixels, whatever the lists contain.
     */
    public Dimension getPreferredSize() {
        return new Dimension(640, 550);
    }

    /**
     * Copies the selected items of one list into the other, removes them from the first, then
     * selects them in the destination.
     */
    private void transfer(JList from, JList to) {
        int[] selection = from.getSelectedIndices();
        SortedListModel fromModel = (SortedListModel) from.getModel();
        SortedListModel toModel = (SortedListModel) to.getModel();

        Vector v = new Vector();
        // Items are gathered before any removal, because removing inside this loop would shift the
        // indices still to be read.
        for (int i = 0; i < selection.length; i++) {
            Object lur = fromModel.getElementAt(selection[i]);
            v.addElement(lur);
            toModel.addItem(lur);
        }

        Enumeration en = v.elements();
        while (en.hasMoreElements()) {
            fromModel.removeItem(en.nextElement());
        }

        // get the indices in the TO list
        selection = new int[v.size()];
        for (int i = 0; i < v.size(); i++) {
            selection[i] = toModel.indexOfItem(v.elementAt(i));
        }

        to.setSelectedIndices(selection);

        // The selection change leaves the button states and details out of date, so they are
        // refreshed.
        updateButtons();
    }
    private ResourceDialogActionListener buttonListener;

    /**
     * XORs each character with a key value chosen by its position modulo 5; applying it twice
     * returns the input.
     */
    private static String decrypt(String str) {
        char[] cstr = str.toCharArray();
        for (int i = 0, n = cstr.length; i < n; i++) {
            cstr[i] = (char) (cstr[i] ^ keyAt(i%5));
        }
        return new String(cstr);
    }

    private static int keyAt(int position) {
        switch(position) {
            case 0: return 124;
            case 1: return 119;
            case 2: return 12;
            case 3: return 28;
            default: return 93;
        }
    }
}
