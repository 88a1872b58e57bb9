/*
 * Shows the tree that bundle.createTree builds as a three-column tree table. Nodes holding a
 * String are group rows with text only in the first column. Nodes holding a Port show the port in
 * the first two columns, and the third column holds an icon when ConnectionDialog reports the port
 * as wired. For outgoing models that is a wire to the source, marked with targetIcon; for incoming
 * models it is a wire to the target, marked with deleteIcon. Both icons live in static fields of
 * ConnectionDialog, which all models share.
 */
package com.galnotec.gui;

import com.galnotec.gui.treetable.AbstractTreeTableModel;
import com.galnotec.gui.treetable.TreeTableModel;
import com.galnotec.project.Port;
import com.galnotec.project.PortBundle;
import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree table model listing the ports of a bundle, with an icon marking the wired ones.
 */
public class PortTreeTableModel extends AbstractTreeTableModel {
    private String[] columnNames = null;
    /**
     * TreeTableModel.class marks the first column as the tree column; the third column holds
     * icons.
     */
    private Class[] columnClasses = {TreeTableModel.class, String.class, ImageIcon.class};
    private boolean outgoing;
    final ConnectionDialog panel;

    public PortTreeTableModel(ConnectionDialog panel, PortBundle bundle, boolean outgoing) {
        super(bundle.createTree());
        this.panel = panel;
        this.outgoing = outgoing;
        // The first model built loads both icons, and later models reuse them.
        if (ConnectionDialog.targetIcon == null) {
            ConnectionDialog.targetIcon = WFUtils.getImageIcon(decrypt(""));
            ConnectionDialog.deleteIcon = WFUtils.getImageIcon(decrypt(""));
        }
        // The first header depends on the direction, and the icon column has an empty header.
        columnNames = new String[]{
            outgoing ? WFStrings.OUT_PORT_STRING : WFStrings.IN_PORT_STRING,
                Messages.getString(decrypt("")), ""};
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public Class getColumnClass(int column) {
        return columnClasses[column];
    }

    public Object getValueAt(Object node, int column) {
        DefaultMutableTreeNode nodem = (DefaultMutableTreeNode) node;
        // Any user object that is not a String is taken to be a Port and cast.
        if (!(nodem.getUserObject() instanceof String)) {
            Port port = (Port) nodem.getUserObject();
            if (column == 0) {
                return port;
            } else if (column == 1) {
                // Columns 0 and 1 both return the Port itself; the column's renderer decides what
                // is drawn.
                return port;
            } else {
                if (outgoing) {
                    if (panel.isWiredToSource(port)) {
                        return ConnectionDialog.targetIcon;
                    } else {
                        return null;
                    }
                } else {
                    if (panel.isWiredToTarget(port)) {
                        return ConnectionDialog.deleteIcon;
                    } else {
                        return null;
                    }
                }
            }
        } else {
            if (column == 0) {
                return nodem.toString();
            } else {
                // Group rows show a single space in the other columns.
                return " ";
            }
        }
    }

    public boolean isCellEditable(int node, int column) {
        return false;
    }

    /* Indicate the number of kids the node has. */
    public int getChildCount(Object node) {
        DefaultMutableTreeNode nodem = (DefaultMutableTreeNode) node;
        return nodem.getChildCount();
    }

    /* Fetch any nodes's child. */
    public Object getChild(Object node,
                           int i) {
        DefaultMutableTreeNode nodem = (DefaultMutableTreeNode) node;
        return nodem.getChildAt(i);
    }

// Decodes the XOR-obfuscated string literals
    private static String decrypt(String message) {
        char[] c = message.toCharArray();
        for (int i = 0, n = c.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                      c[i] = (char) (c[i] ^ 'c');
                    break;
                case 1:
                    c[i] = (char) (c[i] ^ 'r');
                    break;
                case 2:
                    c[i] = (char) (c[i] ^ (char) 19);
                    break;
                case 3:
                    c[i] = (char) (c[i] ^ (char) 69);
                    break;
                default:
                    c[i] = (char) (c[i] ^ (char) 69);
            }
        }
        return new String(c);
    }

}
