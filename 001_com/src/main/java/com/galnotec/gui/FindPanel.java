/*
 * Builds a search form over the wobs of the active project: a name field with a match-case box, a
 * combo of ids and a scope combo, above a results table and a status line. refreshParentOptions
 * fills the id combo from every descendant of the project root. applyFilter collects candidates
 * for the chosen scope, keeps those passing the name and id tests, and puts them in tableModel for
 * the table. openRow, reached through the table's mouse and selection listeners, shows a chosen
 * row's wob in its place. At the end of each filter run the owner dialog's updating flag is
 * cleared.
 */
package com.galnotec.gui;

import com.galnotec.WobDescriptor;
import com.galnotec.WobHandler;
import com.galnotec.gui.misc.LowHighBorder;
import com.galnotec.project.Project;
import com.galnotec.project.WobModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

class FindPanel extends JPanel {
    /**
     * These indices follow the order of the three items in scopeCombo; applyFilter compares the
     * selected index to them, and any index other than the first two takes the direct-children
     * case.
     */
    private static final int SCOPE_ROOT = 0;
    private static final int SCOPE_OPENED = 1;
    private static final int SCOPE_CHILDREN = 2;

    final PropertiesDialog2 owner;
    private JTextField nameField = null;
    private JCheckBox matchCaseBox = null;
    private JComboBox parentCombo = null;
    private JComboBox scopeCombo = null;
    JTable resultTable;
    WobTableModel tableModel;
    private JLabel statusLabel = null;


    public FindPanel(PropertiesDialog2 owner) {
        super();
        this.owner = owner;
        this.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.weightx = 1;
        c.weighty = 1;
        c.insets = new Insets(5, 5, 5, 5);
        c.anchor = GridBagConstraints.EAST;

        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;

        this.add(new JLabel(decode("")), c);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        // A weight of 10000 against 1 for the other columns gives nearly all extra width to the
        // field column.
        c.weightx = 10000;

        nameField = new JTextField(15);

        this.add(nameField, c);

        c.weightx = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 2;

        matchCaseBox = new JCheckBox(decode(""), false);

        this.add(matchCaseBox, c);

        c.anchor = GridBagConstraints.EAST;
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;

        this.add(new JLabel(decode("")), c);

        parentCombo = new JComboBox();

        // parentCombo must exist before this call, since refreshParentOptions reads and rebuilds
        // it; its selection is still null here, so index 0 ends up selected.
        refreshParentOptions();

        c.anchor = GridBagConstraints.EAST;
        c.gridx = 1;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        this.add(parentCombo, c);

        c.anchor = GridBagConstraints.EAST;
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;

        this.add(new JLabel(decode("")), c);

        scopeCombo = new JComboBox(new String[]{decode(""), decode(""), decode("")});

        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        this.add(scopeCombo, c);

        tableModel = new WobTableModel(this);
        resultTable = new JTable(tableModel);
        // The renderer is registered for the runtime class of WobListItem, taken from a throwaway
        // instance.
        resultTable.setDefaultRenderer((new WobListItem(owner, null)).getClass(), new StyledLabelRenderer(owner));
        resultTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JScrollPane tableScrollPane = new JScrollPane(resultTable);
        resultTable.setFillsViewportHeight(true);
        resultTable.setShowHorizontalLines(false);
        resultTable.setShowVerticalLines(false);

        TableMouseHandler mouseHandler = new TableMouseHandler(this, owner);
        resultTable.getSelectionModel().addListSelectionListener(new ViewRowSelectionListener(this, owner));
        resultTable.addMouseListener(mouseHandler);

        tableScrollPane.setPreferredSize(new Dimension(700, 200));
        resultTable.getColumnModel().getColumn(0).setPreferredWidth(250);
        resultTable.getColumnModel().getColumn(1).setPreferredWidth(250);
        resultTable.getColumnModel().getColumn(2).setPreferredWidth(100);
        resultTable.getColumnModel().getColumn(3).setPreferredWidth(100);

        tableScrollPane.setBorder(new LineBorder(Color.GRAY));

        // The table row takes nearly all extra height, leaving the form rows and status line at
        // their preferred sizes.
        c.weighty = 10000;

        c.gridx = 0;
        c.gridy = 3;
        c.gridwidth = 3;
        c.insets = new Insets(20, 5, 0, 5);
        c.fill = GridBagConstraints.BOTH;

        this.add(tableScrollPane, c);

        statusLabel = new JLabel();
        statusLabel.setBorder(BorderFactory.createCompoundBorder(
                new LowHighBorder(true),
                BorderFactory.createEmptyBorder(0, 10, 0, 0)));
        // Width 0 lets the layout decide the width, while the height stays at 17 pixels.
        statusLabel.setPreferredSize(new Dimension(0, 17));

        JPanel statusPanel = new JPanel();
        statusPanel.setLayout(new BorderLayout());
        statusPanel.add(decode(""), statusLabel);

        c.weighty = 1;

        c.gridx = 0;
        c.gridy = 4;
        c.gridwidth = 3;
        c.insets = new Insets(0, 5, 5, 5);
        c.fill = GridBagConstraints.HORIZONTAL;

        this.add(statusPanel, c);
    }

    void openRow(int row) {
        WobModel wob = tableModel.getWobModel(row);
        // Wobs outside the active project are not opened; a message is shown instead.
        if (PropertiesDialog2.isInActiveProject(wob)) {
            if (wob.getParent() != null) {
                wob.getParent().explore();
            }

            // Selection is queued with invokeLater so it runs after events already waiting,
            // including those caused by exploring the parent.
            SwingUtilities.invokeLater(new SingleSelectionRunner(this, wob));
        } else {
            JOptionPane.showMessageDialog(owner, decode(""), decode(""), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    protected void reset() {
        nameField.setText("");
        matchCaseBox.setSelected(false);
        // Both combos always hold items at this point: parentCombo gets at least the no-filter
        // option and scopeCombo has three.
        parentCombo.setSelectedIndex(0);
        scopeCombo.setSelectedIndex(0);
    }

    private void setStatus(String text) {
        if (statusLabel != null) {
            statusLabel.setText(text);
        }
    }

    /**
     * May be called again later; it rebuilds the combo and keeps the selected id if that id is
     * still present.
     */
    public void refreshParentOptions() {
        // build options
        Vector units = new Vector();
        WF.mainFrame.getActiveProject().getRootWobModel().addDescendants(units);

        // The set keeps each id once, however many wobs share it; its iteration order is
        // arbitrary, so the options are sorted afterwards.
        HashSet parents = new HashSet();

        for (Enumeration e = units.elements(); e.hasMoreElements();) {
            parents.add(((WobModel) e.nextElement()).getId());
        }

        Vector options = new Vector();
        // The option with a null key stands for no id filter; applyFilter skips the id test when
        // it is selected.
        options.add(new NamedValue(this.owner, null, decode("")));

        for (Iterator it = parents.iterator(); it.hasNext();) {
            String key = (String) it.next();
            WobDescriptor data = WobHandler.getFastAccessData(key);
            options.add(new NamedValue(this.owner, key, data.getBirthName()));
        }

        // The sort uses NamedValue's own ordering, so the options must be mutually comparable.
        Collections.sort(options);

        // rebuild combo
        NamedValue previouslySelected = (NamedValue) parentCombo.getSelectedItem();
        parentCombo.removeAllItems();

        int selOption = 0;
        int optIndex = 0;

        // optIndex grows in the loop header, so it equals the position the option gets in the
        // combo; if the old key is the fourth sorted option, selOption becomes 3.
        for (Enumeration e = options.elements(); e.hasMoreElements(); optIndex++) {
            NamedValue opt = (NamedValue) e.nextElement();
            if ((previouslySelected != null) && (opt.key != null) && (opt.key.equals(previouslySelected.key))) {
                selOption = optIndex;
            }
            parentCombo.addItem(opt);
        }

        parentCombo.setSelectedIndex(selOption);

        if (PropertiesDialog2.instance != null) {
            PropertiesDialog2.instance.repaint();
        }
    }

    public void applyFilter() {
        setStatus("");

        // The table is emptied first so it shows only this run's matches.
        tableModel.clearWobModels();

        String name = nameField.getText();
        boolean matchCase = matchCaseBox.isSelected();
        NamedValue parent = (NamedValue) parentCombo.getSelectedItem();
        int scope = scopeCombo.getSelectedIndex();

        // collect possible items
        Vector items = new Vector();

        Project project = WF.mainFrame.getActiveProject();

        // Root scope searches every descendant of the project root, opened scope every descendant
        // of the opened wob, and the last scope only the opened wob's direct children.
        if (scope == SCOPE_ROOT) {
            project.getRootWobModel().addDescendants(items);
        } else {
            if (scope == SCOPE_OPENED) {
                project.getWobExplorer().getOpenedWobModel().addDescendants(items);
            } else {
                items.addAll(project.getWobExplorer().getOpenedWobModel().getChildren());
            }
        }

        int count = 0;

        // match attributes

        for (Enumeration e = items.elements(); e.hasMoreElements();) {
            WobModel wob = (WobModel) e.nextElement();

            String wobName = wob.getName();
            // Without match case both sides are lowercased, so "AB" finds "tab1"; with it, "Ab"
            // does not match "Tab1".
            if (!matchCase) {
                name = name.toLowerCase();
                wobName = wobName.toLowerCase();
            }

            // An empty name lets every wob through; otherwise the name must occur as a substring.
            if ((!name.equals("") && (wobName.indexOf(name) == -1))) {
                continue;
            }

            // When an id is chosen, only wobs whose getId equals that key are kept.
            if (!parent.isNull()) {
                if (!wob.getId().equals(parent.key)) {
                    continue;
                }
            }

            tableModel.addWobModel(wob);
            count++;
        }

        // The status line shows the number of rows added in this run.
        setStatus(count + decode(""));
        this.owner.updating = false;
    }

    /**
     * XORs each character with one of five constants chosen by its position modulo 5; the length
     * is kept, and applying it twice gives back the input.
     */
    private static String decode(String args) {
        char[] data = args.toCharArray();
        for (int i = 0, dataLength = data.length; i < dataLength; i++) {
            char c;
            switch (i % 5) {
                case 0:
                    c = 26;
                    break;
                case 1:
                    c = 31;
                    break;
                case 2:
                    c = 110;
                    break;
                case 3:
                    c = 70;
                    break;
                default:
                    c = 105;
                    break;
            }
            data[i] ^= c;
        }
        return new String(data);
    }
}
