/*
 * Shows the library items ("wobs") as a tree in a scroll pane and lets the user rename them, move
 * them between favorite folders, delete them, and export them to or import them from zip library
 * files. The tree model wraps WobHandler's root node. Each change edits an item's properties file
 * or folder on disk, then calls WobHandler.instance.updateWobTree() and reloadTree(), which keeps
 * expansion state across the model reload. Export nests each item's folder as an inner zip inside
 * the chosen outer zip, optionally adding an info file written through XorOutputStream.
 * importLibraryFile reverses this into FAVORITES_FOLDER, and exportProject builds the same
 * two-level layout before handing it to importLibraryFile.
 */
package com.galnotec.gui;

import com.galnotec.LicenseManager;
import com.galnotec.ScrambledInputStream;
import com.galnotec.ToolAction;
import com.galnotec.WobHandler;
import com.galnotec.XorOutputStream;
import com.galnotec.gui.misc.HelpTextRemover;
import com.galnotec.gui.misc.LowHighBorder;
import com.galnotec.project.Preferences;
import com.galnotec.project.Project;
import com.galnotec.project.WobModel;
import com.galnotec.utils.MyFileFilter;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;
import com.galnotec.utils.ZipUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class WobLibraryPanel
        extends HeaderedPanel
        implements HelpTextRemover, ActionListener
{

    /**
     * Created in the constructor with a DefaultTreeModel over WobHandler.getWobRoot(); every tree
     * operation in this class reads its selection or expansion state.
     */
    JTree tree;
    int counter = 0;
    /**
     * Mirrors the popup check box item: it is the item's initial state in the constructor and is
     * updated from the item's selection in actionPerformed.
     */
    boolean checked = false;
    
    /**
     * Holds TreePath.toString() forms, not TreePath objects, so restoreExpandedPaths can match
     * them against the nodes present after a reload.
     */
    private Vector expandedPaths = new Vector();
    private static final String emptyText = "";

    /**
     * Resolved once when the class loads, and used as the filter description by both the export
     * and the import file choosers.
     */
    private static final String fileFilterDescription = Messages.getString(decodeString2(""));
    /**
     * Both titles are resolved through Messages when the class loads, like the filter description
     * above.
     */
    static final String saveTitle = Messages.getString(decodeString2(""));
    static final String openTitle = Messages.getString(decodeString2(""));
    
    /**
     * DefaultTreeModel.reload() collapses the displayed tree, so the expanded paths are recorded
     * before it and reapplied after it; swapping the order would lose the user's expansion state.
     */
    private void reloadTree()
    {
        saveExpandedPaths();
        ((DefaultTreeModel) tree.getModel()).reload();    
        restoreExpandedPaths();
    }
    
    
    /**
     * menu item dispatcher
     * 
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e)
    {
        // The constructor sets each popup item's action command from the same decodeString2
        // constants, so this chain matches the event's command against them in order and runs the
        // first handler that matches.
        if (e.getActionCommand().equals(decodeString2("")))
        {
            // Only the check box item is wired to this branch, so the source cast holds and its
            // new selection is copied into checked.
            checked = ((JCheckBoxMenuItem) (e.getSource())).isSelected();
        }
        else if (e.getActionCommand().equals(decodeString2("")))
        {
            chooseImportFile();
        }
        else if (e.getActionCommand().equals(decodeString2("")))
        {
            exportWobs();
        }
        else if (e.getActionCommand().equals(decodeString2("")))
        {
            deleteSelected();
        }
    }
    
    /**
     * Closing the panel from its header goes through the main frame's toggle, so the frame's own
     * record of whether the library is visible stays in step.
     */
    @Override
    public void onHide()
    {
        WF.mainFrame.toggleWobLibrary();
    }
    
    @Override
    public void onShow()
    {
        // Showing the panel switches the main help area to this panel's help text.
        WF.showMainHelp(decodeString2(""));
    }
    
    @Override
    public Dimension getPreferredSize()
    {
        // Only the width of 173 pixels is a real preference; the height of 0 asks for nothing, so
        // the container decides how tall the panel is.
        return new Dimension(173, 0);
    }
    
    public WobLibraryPanel()
    {
        // HeaderedPanel receives a new scroll pane as its content, three message strings and three
        // flags, all true; the constructor later reads the scroll pane back through getContent().
        super(new JScrollPane(),                
              Messages.getString(decodeString2("")), 
              Messages.getString(decodeString2("")), 
              Messages.getString(decodeString2("")), 
              true, true, true);
        
        // getContent() hands back the JScrollPane given to super above, which is why the cast is
        // valid.
        JScrollPane scrollPane = (JScrollPane) getContent();

        // The model shares its nodes with WobHandler, so after updateWobTree() changes those
        // nodes, a model reload is enough to show the change.
        tree = new JTree(new DefaultTreeModel(WobHandler.getWobRoot()));
        
        // The expansion listener gets this panel so it can call back into it.
        tree.addTreeWillExpandListener(new WobTreeExpansionListener(this));
        
        //add some pixels at top left
        tree.setBorder(BorderFactory.createEmptyBorder(2, 2, 0, 0));
        // The renderer also gets this panel, presumably to read panel state while painting cells.
        tree.setCellRenderer(new FavoriteTreeCellRenderer(this));
        
        // One handler object serves as both the mouse listener and the mouse motion listener, so
        // click and movement handling can share state.
        WobTreeMouseHandler mri = new WobTreeMouseHandler(this);
        
        tree.addMouseListener(mri);
        // Popup handling sits in a separate listener from the click handler above.
        tree.addMouseListener(new WobTreePopupListener(this));
        tree.addMouseMotionListener(mri);
        
        // no border on outer scrollpane
        scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        scrollPane.setViewportView(tree);
        
        JMenuItem menuItem;
        
        // The check box starts in the state held in checked and reports its changes to
        // actionPerformed under its own action command.
        menuItem = new JCheckBoxMenuItem(Messages.getString(decodeString2("")), checked);
        menuItem.setActionCommand(decodeString2(""));
        menuItem.addActionListener(this);
        getPopupMenu().add(menuItem);        
        
        // import button
        menuItem = new JMenuItem(Messages.getString(decodeString2("")));
        // When the license type equals 23, the import item is still added and wired but greyed
        // out; export and delete below follow the same rule.
        if (LicenseManager.getLicenseType() == 23)
            menuItem.setEnabled(false);
        menuItem.setActionCommand(decodeString2(""));
        menuItem.addActionListener(this);
        getPopupMenu().add(menuItem);
        
        // export button
        menuItem = new JMenuItem(Messages.getString(decodeString2("")));
        // Same license rule as the import item.
        if (LicenseManager.getLicenseType() == 23)
            menuItem.setEnabled(false);
        menuItem.setActionCommand(decodeString2(""));
        menuItem.addActionListener(this);
        getPopupMenu().add(menuItem);
        
        // delete button
        menuItem = new JMenuItem(Messages.getString(decodeString2("")));
        // Same license rule as the import item.
        if (LicenseManager.getLicenseType() == 23)
            menuItem.setEnabled(false);
        menuItem.setActionCommand(decodeString2(""));
        menuItem.addActionListener(this);
        getPopupMenu().add(menuItem);
        
        // Only the first flag of the border is true.
        setBorder(new LowHighBorder(true, false, false, false, false));
    }
    
    /**
     * Shows the context menu for the tree node under the mouse.
     */
    void showPopupMenu(MouseEvent e)
    {
        int x = e.getX();
        int y = e.getY();
        // getRowForLocation returns -1 when the point is not on a row; getPathForLocation then
        // returns null, so the row check below also guards the path use.
        int row = tree.getRowForLocation(x, y);
        TreePath path = tree.getPathForLocation(x, y);
        // A click outside any row shows no menu at all.
        if (row != -1)
        {
            // Selecting the clicked node first means that actions reading the selection later act
            // on the node the user right-clicked.
            final DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
                    .getLastPathComponent();
            // select the node
            tree.setSelectionPath(path);
            // create popupmenu with appropriate entries
            JPopupMenu popupMenu = new JPopupMenu();
            JMenuItem menuItem;
                     
            // isNodeAncestor is true for the node itself, so the second condition leaves out the
            // favorite folder; only nodes strictly inside it can be renamed, edited or deleted.
            final boolean selectionIsFavorite = node.isNodeAncestor(WobHandler.getFavoriteFolder())
                    && node != WobHandler.getFavoriteFolder();
            
            // Rename, Properties and Delete appear only for favorites. For example, a leaf outside
            // the favorite folder gets at most the help item.
            if (selectionIsFavorite)
            {
                // add 'Rename' menuitem
                menuItem = new JMenuItem(Messages.getString(decodeString2("")));
                menuItem.addActionListener(new RenameNodeListener(this, node));
                popupMenu.add(menuItem);
            }
            
            // add 'Properties' menuitem
            if (selectionIsFavorite)
            {
                menuItem = new JMenuItem(Messages.getString(decodeString2("")));
                menuItem.addActionListener(new NodeAttributeListener(this, node));
                popupMenu.add(menuItem);
            }
            
            if (selectionIsFavorite)
            {
                // add 'Delete' menuitem
                menuItem = new JMenuItem(Messages.getString(decodeString2("")));
                menuItem.addActionListener(new DeleteNodeListener(this, node));
                popupMenu.add(menuItem);
            }
            
            // separate user functions from info functions
            if (selectionIsFavorite)
                popupMenu.addSeparator();
            
            // add the help
            if (node.getUserObject() instanceof ToolAction)
            {
                menuItem = new JMenuItem(WFStrings.HELP_BUTTON_STRING);
                final ToolAction ta = (ToolAction) node.getUserObject();
                menuItem.addActionListener(new WobHelpListener(this, ta));
                popupMenu.add(menuItem);
            }
            
            // show the popup menu
            popupMenu.show(tree, e.getX(), e.getY());
         }
    }
    
 
    // rename the selected node in the tree
    // and change [name] attribute of wobs under it
    void renameNode(DefaultMutableTreeNode node)
    {
        // get a string for the new name
        NameDialog dialog = new NameDialog(this, node.toString());
        // The dialog is expected to block until closed, because isConfirmed() is read right after
        // it returns.
        WFUtils.showCenteredWindow(dialog);
        if (dialog.isConfirmed())
        {
            // set wob attribute to string
            // 2 cases: leaf selected or folder selected
            // rename leaf, then change attributes of children, if any
            if (node.getUserObject() instanceof ToolAction)
            {
                final ToolAction wob = (ToolAction) node.getUserObject();
                renameWob(wob, dialog.getName());
            }
            else
            {
                // node is a folder
                // build up path to ancestor at currentNode's level
                String namePrefix = "";
                // pathFromAncestorEnumeration walks from the favorite folder down to node, and
                // throws IllegalArgumentException if the favorite folder is not an ancestor.
                // Skipping both ends keeps only the intermediate folders, and each name is
                // followed by the joining literal.
                Enumeration children = node.pathFromAncestorEnumeration(WobHandler.getFavoriteFolder());
                while (children.hasMoreElements())
                {
                    DefaultMutableTreeNode tn = (DefaultMutableTreeNode) children.nextElement();
                    if (tn != WobHandler.getFavoriteFolder() && tn != node)
                        namePrefix += tn.toString() + "";
                }
                // add the new name for the selected node
                namePrefix += dialog.getName();
                
                // add rest of the path
                // loop all leaves in the selected subtree
                children = node.depthFirstEnumeration();
                while (children.hasMoreElements())
                {
                    DefaultMutableTreeNode tn = (DefaultMutableTreeNode) children.nextElement();
                    if (tn.getUserObject() instanceof ToolAction)
                    {
                        // wob found, recreate its name in the tree
                        String nodeName = "";
                        Enumeration nodes = tn.pathFromAncestorEnumeration(node);
                        while (nodes.hasMoreElements())
                        {
                            DefaultMutableTreeNode itt = (DefaultMutableTreeNode) nodes.nextElement();
                            // The selected folder is skipped because its new name is already in
                            // namePrefix, and the item itself is skipped because the attribute
                            // names only its folders.
                            if (itt != node && itt != tn)
                                nodeName += "" + itt.toString();
                        }
                        
                        final ToolAction wob = (ToolAction) tn.getUserObject();
                        setWobAttribute(wob, namePrefix + nodeName);
                    }
                }
            }
        }
        // The refresh runs even when the dialog was cancelled, because it sits outside the
        // confirmation check.
        WobHandler.instance.updateWobTree();
        reloadTree();
    }
    
    void setNodeAttribute(DefaultMutableTreeNode node)
    {
        // get a string for the new name
        FavoriteFolderDialog dialog = new FavoriteFolderDialog(this);
        WFUtils.showCenteredWindow(dialog);
        // Unlike renameNode, the rebuild and reload happen only after confirmation.
        if (dialog.isConfirmed())
        {
            // set wob attribute to string
            // 2 cases: leaf selected or folder selected
            // rename leaf, then change attributes of children, if any
            if (node.getUserObject() instanceof ToolAction)
            {
                final ToolAction wob = (ToolAction) node.getUserObject();
                // For a single item the chosen folder name becomes its whole folder attribute.
                setWobAttribute(wob, dialog.getFolderName());
            }
            else
            {
                // loop all leaves in the selected subtree
                Enumeration children = node.depthFirstEnumeration();
                while (children.hasMoreElements())
                {
                    DefaultMutableTreeNode tn = (DefaultMutableTreeNode) children.nextElement();
                    if (tn.getUserObject() instanceof ToolAction)
                    {
                        // wob found, recreate its name in the tree
                        String nodeName = dialog.getFolderName() + "";
                        Enumeration nodes = tn.pathFromAncestorEnumeration(node);
                        while (nodes.hasMoreElements())
                        {
                            DefaultMutableTreeNode itt = (DefaultMutableTreeNode) nodes.nextElement();
                            if (itt != tn)
                                nodeName += "" + itt.toString();
                        }
                        
                        final ToolAction wob = (ToolAction) tn.getUserObject();
                        setWobAttribute(wob, nodeName);
                    }
                }
            }
            WobHandler.instance.updateWobTree();
            reloadTree();
        }
    }    
    
    // change name attribute of selected wob
    private void renameWob(ToolAction wob, String name)
    {
        // load properties file
        File propertiesFile = new File(wob.getFile(), decodeString2(""));
        // The whole properties file is loaded and saved back, so the other keys in it are kept and
        // only this one key changes.
        Properties properties = WFUtils.loadProperties(propertiesFile);
        // set new name
        properties.setProperty(decodeString2(""), name);
        // save properties file
        WFUtils.saveProperties(properties, propertiesFile);
    }
    
    // change favorite attribute of selected wob
    private void setWobAttribute(ToolAction wob, String attribute)
    {
        // load properties file
        File propertiesFile = new File(wob.getFile(), decodeString2(""));
        // Same load, change and save cycle as renameWob, but for the folder attribute key, which
        // getSelectedWobs and the tree rebuild read through WobHandler.
        Properties properties = WFUtils.loadProperties(propertiesFile);
        // set new attribute
        properties.setProperty(decodeString2(""), attribute);
        // save properties file
        WFUtils.saveProperties(properties, propertiesFile);
    }
    
    /**
     * delete the tree node and all descendants
     * 
     * @param node DefaultMutableTreeNode
     */
    final void deleteNode(DefaultMutableTreeNode node)
    {
        // are you sure?
        String message = Messages.getString(decodeString2(""));
        // A folder gets an extra sentence in the message, since deleting it removes every item
        // below it.
        if (!node.isLeaf())
            message += Messages.getString(decodeString2(""));
        
        // The node's display name fills the placeholder in the formatted message.
        message = WFUtils.format(message, new Object[] {node.toString()});
        
        int result = JOptionPane.showConfirmDialog(WF.mainFrame,
                                                   message,
                                                   WFStrings.DELETE_MENUITEM_STRING,
                                                   JOptionPane.OK_CANCEL_OPTION);

        // JOptionPane.OK_OPTION and YES_OPTION share the value 0, so pressing OK passes this test
        // and only Cancel or closing the dialog returns.
        if (result != JOptionPane.YES_OPTION)
            return;
        
        
        
        // collect descendant wobs
        // selected folder can contain wobnames in nonleaf nodes.
        HashSet selectedWobs = new HashSet();
        
        // A selected item deletes just itself; a folder deletes every ToolAction-bearing node in
        // its subtree, including non-leaf ones.
        if (node.getUserObject() instanceof ToolAction)
        {
            final ToolAction ta = (ToolAction) (node.getUserObject());
            selectedWobs.add(ta);
        }
        else
        {
            Enumeration children = node.depthFirstEnumeration();
            while (children.hasMoreElements())
            {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) children.nextElement();
                if (child.getUserObject() instanceof ToolAction)
                    selectedWobs.add(child.getUserObject());
            }
        }
        
        Iterator it = selectedWobs.iterator();
        while (it.hasNext())
        {
            ToolAction ta = (ToolAction) it.next();
            // delete wob directory and contents
            File[] files = ta.getFile().listFiles();
            // The direct children are deleted first because File.delete removes a directory only
            // when it is empty.
            for (int i = 0; i < files.length; i++)
            {
                files[i].delete();
            }
            // delete wob
            ta.getFile().delete();
        }
        // The tree is rebuilt from disk after deletion, so removed items disappear from the model
        // before the view reloads.
        WobHandler.instance.updateWobTree();
        
        
        
        reloadTree();    
    }

    /**
     * Deletes all selected wobs after asking for confirmation.
     */
    public void deleteSelected()
    {
        // null means nothing is selected, while an empty set means everything selected was
        // disabled or empty; both cases show the same notice.
        HashSet selectedWobs = getSelectedWobs();
        if (selectedWobs == null || selectedWobs.size() == 0)
        {
            JOptionPane.showMessageDialog(WF.mainFrame,
                                          Messages.getString(decodeString2("")),
                                          WFStrings.DELETE_MENUITEM_STRING,
                                          JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        
        TreePath[] sel = tree.getSelectionPaths();
        // are you sure?
        boolean foldersSelected = false;
        // If any selected path ends in a non-leaf, the confirmation gains the folder warning,
        // matching deleteNode.
        for (int i = 0; i < sel.length; i++)
        {
            if (!((TreeNode) sel[i].getLastPathComponent()).isLeaf())
            {
                foldersSelected = true;
            }
        }
        
        String message = Messages.getString(decodeString2(""));
        if (foldersSelected)
            message += Messages.getString(decodeString2(""));
        
        int result = JOptionPane.showConfirmDialog(WF.mainFrame,
                                                   message,
                                                   WFStrings.DELETE_MENUITEM_STRING,
                                                   JOptionPane.OK_CANCEL_OPTION);

        // Same OK and YES equivalence as in deleteNode.
        if (result != JOptionPane.YES_OPTION)
            return;
        
        
        
        // Each item's folder is emptied of its direct files and then removed, as in deleteNode.
        Iterator it = selectedWobs.iterator();
        while (it.hasNext())
        {
            ToolAction ta = (ToolAction) it.next();
            // delete wob directory and contents
            File wobFolder = ta.getFile();
            File[] files = wobFolder.listFiles();
            for (int i = 0; i < files.length; i++)
            {
                files[i].delete();
            }
            // delete wob
            wobFolder.delete();
        }
        WobHandler.instance.updateWobTree();
        
        
        
        reloadTree();    
        
    }
    
    /**
     * <p>Get a set with all distinct selected wobs, or null if none selected</p>
     * 
     * @return HashSet or null
     */
    private HashSet getSelectedWobs()
    {
        // make sure at least one is selected
        TreePath[] sel = tree.getSelectionPaths();
        // Returning null rather than an empty set lets callers tell "nothing selected" apart from
        // "only disabled items selected".
        if (sel == null || sel.length == 0)
            return null;
        
        // collect selected wobs
        // selected folder can contain wobnames in nonleaf nodes.
        HashSet selectedWobs = new HashSet();
        
        for (int i = 0; i < sel.length; i++)
        {
            DefaultMutableTreeNode node;
            node = (DefaultMutableTreeNode) sel[i].getLastPathComponent();
            // An empty favorite folder is itself a leaf, so it is excluded explicitly; every other
            // selected leaf is taken as an item.
            if (node.isLeaf() && node != WobHandler.getFavoriteFolder())
            {
                if (!selectedWobs.contains(node.getUserObject()))
                {
                    selectedWobs.add(node.getUserObject());
                }
            }
            else
            {
                // A selected folder contributes every leaf in its subtree, with the same exclusion
                // of the favorite folder.
                Enumeration children = node.breadthFirstEnumeration();
                while (children.hasMoreElements())
                {
                    DefaultMutableTreeNode child = (DefaultMutableTreeNode) children.nextElement();
                    if (child.isLeaf() && child != WobHandler.getFavoriteFolder() && !selectedWobs.contains(child.getUserObject()))
                        selectedWobs.add(child.getUserObject());
                }
            }
        }
        
        // remove any disabled wobs
        Iterator it = selectedWobs.iterator();
        // The filter casts each collected user object to ToolAction, so every leaf gathered above
        // is expected to carry one. Iterator.remove drops disabled items without invalidating the
        // loop.
        while (it.hasNext())
        {
            ToolAction ta = (ToolAction) it.next();
            if (!ta.isEnabled())
                it.remove();
        }
        
        return selectedWobs;
    }

    /**
     * Exports the selected wobs into a library zip file.
     */
    public void exportWobs()
    {
        HashSet selectedTas;
        selectedTas = getSelectedWobs();
        if (selectedTas == null || selectedTas.size() == 0)
        {
            String message = Messages.getString(decodeString2(""));
            JOptionPane.showMessageDialog(WF.mainFrame,
                                          message,
                                          Messages.getString(decodeString2("")),
                                          JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        
        // The activation dialog supplies the manual-mode flag, key, serial and notes used later
        // when writing the zip; cancelling it ends the export before any file chooser appears.
        ActivationDialog dialog = new ActivationDialog(this, WF.mainFrame);
        WFUtils.showCenteredWindow(dialog);
        if (dialog.isCanceled())
        {
            return;
        }
        
        // ask where to save them
        File zipFile = null;
        try
        {
            File curdir = WFUtils.getDefaultFolder(decodeString2(""), WFConstants.INSTALL_FOLDER);
            JFileChooser chooser = new JFileChooser();
            final String defName = Messages.getString(decodeString2(""));
            
            String filename = defName;
            // With exactly one item, the default file name is that item's display text; with
            // several, a generic message string is used.
            if (selectedTas.size() == 1)
                filename = selectedTas.toArray()[0].toString();
            
            filename = WFUtils.getValidFilename(filename, decodeString2(""));
                
            chooser.setSelectedFile(new File(curdir, filename));
            chooser.setFileFilter(new MyFileFilter(decodeString2(""), fileFilterDescription));
            chooser.setFileView(WFUtils.getFileView());

            int option = chooser.showSaveDialog(WF.mainFrame);
            // The folder is remembered even when the user cancels, because this call comes before
            // the option check.
            WFUtils.saveDefaultFolder(decodeString2(""), chooser.getSelectedFile());
            if (option != JFileChooser.APPROVE_OPTION)
                return;
            // get the selected file
            zipFile = chooser.getSelectedFile();
            
            String extension = decodeString2("");
            // The extension is appended unless the chosen name already ends with it, compared in
            // lower case.
            if (zipFile.getName().toLowerCase().endsWith(decodeString2("")))
                extension = "";
            
            zipFile = new File(zipFile.getAbsolutePath() + extension);
            // An existing target needs explicit confirmation; anything but OK abandons the export
            // before any file is opened.
            if (zipFile.exists())
            {
                String msg = Messages.getString(decodeString2(""));
                msg = WFUtils.format(msg, new Object[] {zipFile.getPath()});
                final String title = Messages.getString(decodeString2(""));
                
                int choice = JOptionPane.showConfirmDialog(WF.mainFrame,
                                                           msg,
                                                           title,
                                                           JOptionPane.OK_CANCEL_OPTION,
                                                           JOptionPane.QUESTION_MESSAGE);
                if (choice != JOptionPane.YES_OPTION)
                    return; //no means operation is cancelled
            }
        }
        catch (Exception ex)
        {
            // An exception in the choosing stage is only printed, and control goes on to the
            // writing stage with whatever zipFile holds.
            ex.printStackTrace();
        }
        
        
        // ok, we have where to store n what to store, time to ZIP wob folders
        try
        {
            FileOutputStream fo = new FileOutputStream(zipFile);
            BufferedOutputStream bo = new BufferedOutputStream(fo);
            // The outer archive receives one inner zip per item plus the optional info file; it is
            // closed after the loop so all entries are finished first.
            ZipOutputStream zo = new ZipOutputStream(fo);

            Iterator i = selectedTas.iterator();
            while (i.hasNext())
            {
                final ToolAction ta = (ToolAction) i.next();
    
                // create a zip containg all wob library item stuffs
                final File currentWobFolder = ta.getFile();
                // Each item is first packed into its own zip in the temp folder, named after its
                // folder, so it can be added to the outer archive as a single entry.
                File encryptedWobZip = new File(WFConstants.TMPFILES_FOLDER, currentWobFolder.getName() + decodeString2(""));
                FileOutputStream foo = new FileOutputStream(encryptedWobZip);
                BufferedOutputStream boo = new BufferedOutputStream(foo);
                ZipOutputStream zoo = new ZipOutputStream(foo);
                
                File unencryptedProjectFile = null;
                boolean cannotEncrypt = false;
                File[] wobFiles = currentWobFolder.listFiles();
                for (int f = 0; f < wobFiles.length; f++)
                {
                    // when encrypting, the project file is replaced by a
                    // temporary copy that carries the secret key
                    if (wobFiles[f].getName().equals(decodeString2("")))
                    {
                        if (dialog.isManualSelected())
                        {
                            Project project = Project.loadProject(
                                    new File(ta.getFile(), decodeString2("")), false, false);
                            // setSecretKey reports failure through its return value. The item is
                            // still exported, and a warning is shown once the item's files have
                            // been zipped.
                            boolean canEncrypt = project.getRootWobModel().setSecretKey(dialog.getKeyText());
                            
                            if (!canEncrypt)
                                cannotEncrypt = true;    
                            
                            unencryptedProjectFile = new File(WFConstants.TMPFILES_FOLDER, decodeString2(""));
                            project.saveProject(unencryptedProjectFile);
                            // Replacing the array element makes the zipping call below pick up the
                            // keyed temporary copy instead of the original project file.
                            wobFiles[f] = unencryptedProjectFile;
                        }
                    }
                    ZipUtils.addFileToZip(wobFiles[f], zoo);
                }
                if (cannotEncrypt)
                    JOptionPane.showMessageDialog(WF.mainFrame,
                            Messages.getString(decodeString2("")),
                            WFStrings.WARNING_STRING,
                            JOptionPane.WARNING_MESSAGE);
                
                // The temporary keyed project is removed once it has been added to the inner zip.
                if (unencryptedProjectFile != null)
                {
                    try
                    {
                        unencryptedProjectFile.delete();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                
                // The inner zip must be closed, which writes its central directory, before it is
                // added to the outer archive; otherwise the outer archive would hold an incomplete
                // zip.
                zoo.close();
                boo.flush();
                boo.close();
                foo.close();

                // now we stuff it in our main zipfile
                addFileToMainZip(encryptedWobZip, zo);
                // The temporary inner zip is deleted only after it has been copied into the outer
                // archive.
                encryptedWobZip.delete();
            }
            // if encrypting or a license text is given, add a
            // package info file to the zipfile
            if (dialog.isManualSelected() ||
                !dialog.getNotesText().equals(""))
            {
                // add a packageinfo file
                // name, secret, license
                Properties info = new Properties();
                // The info file holds three properties: the serial text, the key and the notes.
                // importLibraryFile reads them back through ScrambledInputStream and passes them
                // to LicenseRegistrationDialog.
                info.setProperty(decodeString2(""), dialog.getSerialText());

                // write package secret into it
                info.setProperty(decodeString2(""), dialog.getKeyText());
                
                // license text
                info.setProperty(decodeString2(""), dialog.getNotesText());
                
                File zipInfoFile = new File(WFConstants.TMPFILES_FOLDER, decodeString2(""));
                FileOutputStream fout = new FileOutputStream(zipInfoFile);
                
                // the info file is written scrambled
                OutputStream pout = new XorOutputStream(fout);

                // Properties.store writes through the XOR stream, so the file on disk is never
                // plain text.
                info.store(pout, "");
                pout.close();
                fout.close();
                
                // now add it to the chosen zip
                ZipUtils.addFileToZip(zipInfoFile, zo);
                // The temporary info file is deleted once it has been copied into the outer zip.
                zipInfoFile.delete();
            }
            zo.close();
            bo.flush();
            bo.close();
            fo.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * A single pass-through to ZipUtils.addFileToZip for the outer archive.
     */
    private static void addFileToMainZip(File file, ZipOutputStream zo)
    {
        ZipUtils.addFileToZip(file, zo);
    }
    
    public void importLibraryFile(File libFile)
    {
        // The temp folder is created if it is missing and its leftover files are removed, so only
        // this library's entries are processed below.
        File zipTmpFolder = new File(WFConstants.TMPFILES_FOLDER, decodeString2(""));
        // - remove all existing temp files
        zipTmpFolder.mkdirs();
        File[] oldTemps = zipTmpFolder.listFiles();
        for (int i = 0; i < oldTemps.length; i++)
        {
            try
            {
                oldTemps[i].delete();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }   
        
        // unzip all to tmp
        ZipUtils.unzip(libFile, zipTmpFolder);
        
        // check if there is a package info file and let the
        // user register it
        File[] files = zipTmpFolder.listFiles();
        // This first pass handles only the info file. Cancelling the registration dialog ends the
        // whole import before any item is installed.
        for (int i = 0; i < files.length; i++)
        {
            try
            {
                // The info file is read through ScrambledInputStream, which undoes the
                // XorOutputStream used when exporting.
                if (files[i].getName().equals(decodeString2("")))
                {
                    Properties info = new Properties();
                    FileInputStream fin = new FileInputStream(files[i]);
                    info.load(new ScrambledInputStream(fin));
                    fin.close();
                    LicenseRegistrationDialog lrDialog = new LicenseRegistrationDialog(this, WF.mainFrame, info);
                    WFUtils.showCenteredWindow(lrDialog);
                    if (lrDialog.isCanceled())
                        return;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        
        int libraryItemsCount = 0;
        // This second pass installs the items. The info file is deleted and skipped, and every
        // other file is treated as an item zip.
        for (int i = 0; i < files.length; i++)
        {
            final File f = files[i];
            try
            {
                if (f.getName().equals(decodeString2("")))
                {
                    f.delete();
                    continue;
                }
                
                // read the info properties of the library item
                ZipFile zipFile = new ZipFile(f);
                // Each item zip must contain the properties entry; if it is missing, the failure
                // is caught below and only this item is skipped.
                ZipEntry e = zipFile.getEntry(decodeString2(""));

                Properties info = new Properties();
                info.load(zipFile.getInputStream(e));
                zipFile.close();
        
                // - check if the item exists already
                File existingWob = null;
                // An installed item counts as the same item only when two identifying properties
                // both match, ignoring case. If the incoming item lacks the first key, the
                // comparison throws and the item is skipped by the catch below.
                File[] wobs = WFConstants.FAVORITES_FOLDER.listFiles();
                for (int m = 0; m < wobs.length; m++)
                {
                    File wob = wobs[m];
                    // load its info properties
                    File infoFile = new File(wob, decodeString2(""));
                    Properties wobInfo = WFUtils.loadProperties(infoFile);
                    if (info.getProperty(decodeString2("")).equalsIgnoreCase(wobInfo.getProperty(decodeString2(""))))
                    {
                        if (info.getProperty(decodeString2("")).equalsIgnoreCase(wobInfo.getProperty(decodeString2(""))))
                        {
                            existingWob = wob;
                            break;
                        }
                    }
                }
                // if found then ask
                if (existingWob != null)
                {
                    // - if [yes] then proceed
                    String version = info.getProperty(decodeString2(""));
                    String overwriteMessage;
                    // A blank version chooses the message variant that leaves the version out.
                    if (version.trim().equals(""))
                        overwriteMessage = Messages.getString(decodeString2(""));
                    else
                        overwriteMessage = Messages.getString(decodeString2(""));
                 
                    overwriteMessage = 
                        WFUtils.format(overwriteMessage, new Object[] {info.getProperty(decodeString2("")), version});
                    
                    final String title = "";
                    int choice = JOptionPane.showConfirmDialog(WF.mainFrame,
                                                               overwriteMessage,
                                                               title,
                                                               JOptionPane.OK_CANCEL_OPTION);
                    
                    // Declining skips the item, and the continue also skips the cleanup at the end
                    // of the loop, so the file stays in the temp folder until the next import
                    // clears it.
                    if (choice != JOptionPane.YES_OPTION)
                        continue;
                    
                    // - delete old library item files
                    WFUtils.recursiveDelete(existingWob);
                }
                
                // - unzip library item into its new folder
                long tag = System.currentTimeMillis();
                // The new folder is named after the current time in milliseconds.
                File newWobItem = new File(WFConstants.FAVORITES_FOLDER, String.valueOf(tag));
                // sleep to assure subsequent wobs have unique names
                Thread.sleep(10);
                newWobItem.mkdir();
                
                ZipUtils.unzip(f, newWobItem);
                libraryItemsCount++;
                
                // give secrets to those
                String wobSecret = info.getProperty(decodeString2(""));
                // Only items carrying a secret property get the second unzip, which extracts from
                // a file inside the new folder using that secret.
                if (wobSecret != null)
                {
                    File encWob = new File(newWobItem, decodeString2(""));
                    
                    ZipUtils.unzipMatching(encWob, newWobItem, wobSecret);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            // - cleanup 
            f.delete();
        }

        // The singular message is shown only for exactly one installed item; zero or several use
        // the other message.
        if (libraryItemsCount == 1)
        {
            JOptionPane.showMessageDialog(WF.mainFrame,
                    Messages.getString(decodeString2("")),
                    WFStrings.INFORMATION_STRING,
                    JOptionPane.INFORMATION_MESSAGE);
        }
        else
        {
            JOptionPane.showMessageDialog(WF.mainFrame,
                    Messages.getString(decodeString2("")),
                    WFStrings.INFORMATION_STRING,
                    JOptionPane.INFORMATION_MESSAGE);
        }
        // Rebuilding and reloading makes the new items appear with the previous expansion state.
        WobHandler.instance.updateWobTree();

        reloadTree();
    }

    /**
     * Lets the user choose a library file and imports it.
     */
    public void chooseImportFile()
    {
        File curdir = WFUtils.getDefaultFolder(decodeString2(""), WFConstants.INSTALL_FOLDER);
        JFileChooser chooser = new JFileChooser(curdir);
        chooser.setFileFilter(new MyFileFilter(decodeString2(""), fileFilterDescription));
        chooser.setFileView(WFUtils.getFileView());
        
        int option = chooser.showOpenDialog(WF.mainFrame);
        // Unlike export, the folder is remembered only when the user approves a file.
        if (option == JFileChooser.APPROVE_OPTION)
        {
            // remember the current dir
            WFUtils.saveDefaultFolder(decodeString2(""), chooser.getSelectedFile());
            
            importLibraryFile(chooser.getSelectedFile());
        }
    }
    
    //save the expanded paths
    private void saveExpandedPaths()
    {
        // Guards calls that could happen before the constructor assigns tree.
        if (tree != null )
        {
            // Clearing first keeps only the expansions that are current at this save.
            expandedPaths.removeAllElements();
            
            // getExpandedDescendants returns null when the root path is not expanded, so nothing
            // is recorded in that case.
            Enumeration expPaths = tree.getExpandedDescendants(new TreePath(WobHandler.getWobRoot().getPath()));
                
            if (expPaths != null) 
            {
                while (expPaths.hasMoreElements())
                {
                    TreePath path = (TreePath) expPaths.nextElement();
                        
                    expandedPaths.add(path.toString());

                }
            }
            
        }

    }

    //reexpand all the expanded paths
    private void restoreExpandedPaths()
    {
        // Each saved string is checked against every non-leaf node reached in a preorder walk of
        // the current root, so the cost is saved paths times tree nodes.
        Enumeration exPaths = expandedPaths.elements();
        
        while (exPaths.hasMoreElements())
        {
            if (exPaths != null)
            {
                String expPath = (String) exPaths.nextElement();

                Enumeration tnodes = WobHandler.getWobRoot().preorderEnumeration();
                
                while (tnodes.hasMoreElements())
                {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) tnodes.nextElement();
                    if (! node.isLeaf())
                    {
                        TreeNode[] nodes = node.getPath();
                        TreePath path = new TreePath(nodes);

                        // Matching on the string form lets a rebuilt node with the same labels
                        // along its path be expanded, even when it is a different object.
                        if (expPath.equals(path.toString()))
                        {
                            tree.expandPath(path);
                        }
                    }
                }
            }

        }

    }

    public boolean exportProject(Project project)
    {
        WobModel wob = project.getRootWobModel();

        // show dialog and get it all sorted
        File imageFile = null;
        if (wob.getCustomIconFileName() != null)
            imageFile = new File(WFConstants.TMPFILES_FOLDER, wob.getCustomIconFileName());
        // The dialog starts with the project's name and its current custom icon from the temp
        // folder, if there is one.
        ImageFolderDialog dialog = new ImageFolderDialog(this, wob.getName(), imageFile);
        WFUtils.showCenteredWindow(dialog);
        
        // Returning false tells the caller that nothing was exported.
        if (!dialog.isConfirmed())
            return false;
        
        String tmpImageName = wob.getCustomIconFileName();
        // The icon chosen in the dialog replaces the project's icon only while packing; the
        // original name was saved just above and is restored after the inner zip is written.
        wob.setCustomIconFile(dialog.getSelectedFile());
        
        // export everything to a temp zip, then also zip it
        // in a tmp library item
        
        // pack the stuff
        try
        {
            Properties p = new Properties();
            // add wob properties
            p.put(decodeString2(""), dialog.getName());
            // The chosen folder is stored in the item's properties and in the global preferences,
            // so it is remembered for the next export.
            p.put(decodeString2(""), dialog.getFolderName());
            // also store in the global preferences
            Preferences.properties.put(decodeString2(""), dialog.getFolderName());

            p.put(decodeString2(""), wob.isSceneOperator() + "");
            if (wob.getCustomIconFileName() != null)
                p.put(decodeString2(""), wob.getCustomIconFileName());
            p.put(decodeString2(""), wob.getId() + "");
            p.put(decodeString2(""), dialog.getName());
            // The flag is true only when the root model's type is WobModel.SCENE.
            boolean isArc = wob.getType() == WobModel.SCENE;
            p.put(decodeString2(""), isArc + "");
            
            // properties file of the library item
            File encInfoFile = new File(WFConstants.TMPFILES_FOLDER, decodeString2(""));
            // This properties file becomes the info entry that importLibraryFile reads from each
            // item zip.
            WFUtils.saveProperties(p, encInfoFile);
            
            File encInstructions = new File(WFConstants.TMPFILES_FOLDER, decodeString2(""));
            // The whole project is saved to a temp file that becomes the item's instructions.
            project.saveProject(encInstructions);
            
            // collect files into this zip and then add them to another zip
            File tmpStore = new File(WFConstants.TMPFILES_FOLDER, decodeString2(""));
            FileOutputStream fos = new FileOutputStream(tmpStore);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            ZipOutputStream zos = new ZipOutputStream(fos);
            
            // add wob properties and instructions
            ZipUtils.addFileToZip(encInfoFile, zos);
            // The icon is added only when a custom icon name is set, and it is read from the temp
            // folder under that name.
            if (wob.getCustomIconFileName() != null)
                ZipUtils.addFileToZip(new File(WFConstants.TMPFILES_FOLDER, wob.getCustomIconFileName()), zos);
            ZipUtils.addFileToZip(encInstructions, zos);
            // Closing the inner zip completes it before it is wrapped in the outer one.
            zos.close();
            bos.close();
            fos.close();

            // put the image back as it was
            if (tmpImageName != null)
                wob.setCustomIconFile(new File(WFConstants.TMPFILES_FOLDER, tmpImageName));
            else
                wob.setCustomIconFile(null);
            
            // finished packing, zip and export it
            File encLibItem = new File(WFConstants.TMPFILES_FOLDER, decodeString2(""));
            
            // The outer zip holds only the inner item zip, the same shape exportWobs produces
            // without an info file, so importLibraryFile can install it.
            FileOutputStream fout = new FileOutputStream(encLibItem);
            BufferedOutputStream bout = new BufferedOutputStream(fout);
            ZipOutputStream zs = new ZipOutputStream(fout);

            ZipUtils.addFileToZip(tmpStore, zs);
            zs.close();
            bout.close();
            fout.close();
            
            // unzip it to the library
            importLibraryFile(encLibItem);
        }
        catch (Exception ex)
        {
            // Any failure while packing or importing is printed and reported to the caller as
            // false.
            ex.printStackTrace();
            return false;
        }
        
        return true;
    }

    // decodes the obfuscated string constants
    private static String decodeString2(String s)
    {
        // Each character is XORed with a key chosen by its index modulo 5, cycling 7, 84, 15, 104,
        // 37. Indices 0 and 5 use 7, and index 6 uses 84. XOR with the same key twice gives back
        // the original character, so this one routine both encodes and decodes.
        char[] chars = s.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++)
        {
            char c = chars[i];
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 37;
                    break;
            }
            // Only the characters copied by toCharArray are changed, so the caller's string is
            // left as it was.
            chars[i] = (char) (c ^ key);
        }
        return new String(chars);
    }

}
