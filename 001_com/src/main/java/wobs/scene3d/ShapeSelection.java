/*
 * Gathers the shapes selected in two JTrees into one Hash. It registers itself as a selection
 * listener on both trees, but its handler does nothing. The selection is read only when
 * collectSelectedShapes runs, as PreviewRenderer does at the start of each render.
 */
package wobs.scene3d;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import wobs.scene3d.gui.guinodes.GUIShape;
import wobs.scene3d.nodes.NodeUtils;
import wobs.scene3d.player.ArrayWrapper$Obj;
import wobs.scene3d.player.Hash;

public class ShapeSelection implements TreeSelectionListener{

    private JTree sceneTree;
    private JTree shapeTree;
    private ArrayWrapper$Obj pending = new ArrayWrapper$Obj(10);

    
    public ShapeSelection(JTree sceneTree, JTree shapeTree) {
        super();
        this.sceneTree = sceneTree;
        this.shapeTree = shapeTree;
        
        sceneTree.addTreeSelectionListener(this);
        shapeTree.addTreeSelectionListener(this);
    }

    public void valueChanged(TreeSelectionEvent e) {
        
    }

    /**
     * Scene-tree entries are added as their raw user objects, while shape-tree entries must hold
     * GUIShape objects because of the cast.
     */
    public Hash collectSelectedShapes() {
        Hash hash = new Hash();
        TreePath[] path = sceneTree.getSelectionPaths();
        // getSelectionPaths returns null, not an empty array, when nothing is selected; hence the
        // null checks.
        if(path!=null) {
            for (int i = 0; i < path.length; i++) {
            
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)path[i].getLastPathComponent();

                hash.add(node.getUserObject());
            
            }  
        }
        
        TreePath[] paths = shapeTree.getSelectionPaths();
        if(paths!=null) {
        
            for(int i = 0; i<paths.length;i++) {
                GUIShape shape = (GUIShape) ((DefaultMutableTreeNode)paths[i].getLastPathComponent()).getUserObject();
                // Each route on field 5 contributes its parent node. A group with no routes adds
                // nothing, and the group itself is never added.
                if(NodeUtils.isGroupShape(shape)) {
                    // a group shape stands for all shapes routed into it
                    for(int c = 0; c < shape.getField(5).getRoutesCount(); c++) {
                        hash.add((GUIShape) shape.getField(5).getRouteAt(c).getParent());
                    }
                }
                else {
                    hash.add(shape);
                }
            }
        }
        return hash;
    }

    /**
     * True when either tree has at least one selected row.
     */
    public boolean hasSelection() {
        return sceneTree.getSelectionCount() > 0 || shapeTree.getSelectionCount() >0;
    }
}
