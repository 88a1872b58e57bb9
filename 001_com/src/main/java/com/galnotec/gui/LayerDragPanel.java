/*
 * Holds the column of layer labels and lets a layer be moved by dragging its label. A label's
 * mouse handler calls setSource and startDrag on press, drag on each motion and drop on release.
 * Between press and release, paint draws a black outline of the dragged label and a red line where
 * it would land. On drop, the source layer's parent moves it above or below the label nearest the
 * pointer. rebuild refills the column from the canvas's ordered views, with the last view at the
 * top.
 */
package com.galnotec.gui;

import com.galnotec.project.OperatorAreaModel;
import com.galnotec.project.TargetAreaView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JComponent;

/**
 * Panel over the list of layers. Used to drag and drop layers around
 * in the list.
 */
public class LayerDragPanel extends JComponent{
    /**
     * Label being dragged: setSource sets it and drop clears it, and the outline is painted only
     * while both it and dragPoint are set.
     */
    private LayerLabel selectedLabel;
    /**
     * Press position and the pressed label's bounds, in this panel's coordinates; together they
     * keep the outline at the same offset from the pointer that it had at the press.
     */
    private Point pressPoint;
    private Point dragPoint;
    private Rectangle dragBounds;
    private LayoutPane pane;


    public void setSource(LayerLabel source){
        selectedLabel = source;
    }

    /**
     * Returns the child whose top edge is nearest in y; x is ignored and a tie keeps the earlier
     * child. It needs at least one child, since it starts from children[0]. Example: with tops at
     * 0, 19 and 38, a point at y=25 has distances 25, 6 and 13, so the label at 19 wins.
     */
    private LayerLabel findLayerAt(Point point){
        Component[] children = getComponents();
        LayerLabel nearestLayer = (LayerLabel) children[0];
        for (int i = 0;i<children.length;i++){
            LayerLabel lab = (LayerLabel) children[i];
            if (Math.abs(point.y - lab.getLocation().y)
                    < Math.abs(point.y - nearestLayer.getLocation().y))
                nearestLayer  = lab;
        }
        return nearestLayer;
    }

    /**
     * Must follow setSource, because it reads the selected label's bounds.
     */
    public void startDrag(Point point){
        pressPoint = point;
        dragBounds = selectedLabel.getBounds();
    }

    /**
     * Relies on setSource having been called. The target label and the half it is dropped on come
     * from the raw drop point. Clearing selectedLabel and dragPoint afterwards stops paint from
     * drawing the outline.
     */
    public void drop(Point point){
        OperatorAreaModel source = selectedLabel.getArea()._getModel();
        LayerLabel targetLayer = findLayerAt(point);
        OperatorAreaModel target = targetLayer.getArea()._getModel();
        source.getWobModel().getParent().moveLayer(source,target,isUpperHalf(point));
        selectedLabel = null;
        dragPoint = null;
    }

    public void drag(Point point){
        // Motion without a source label is ignored.
        if (selectedLabel!=null){
            dragPoint = point;
            repaint();
        }
    }

    /**
     * Compares against integer half height: a label at y=19 with height 19 has its middle at 28,
     * so y=27 counts as upper and y=28 does not.
     */
    private boolean isUpperHalf(Point p){
        LayerLabel layer = findLayerAt(p);
        Rectangle bounds = layer.getBounds();
        return (p.y<bounds.y+bounds.height/2);
    }

    /**
     * Public method which returns the last operator area
     * in the list
     */
    public TargetAreaView getLastArea(){
    	// The last view in canvas order, which rebuild places at the top of the column.
    	return (TargetAreaView)pane.getCanvasPanel().getOperatorAreaViewsInOrder().lastElement();
    }
    
    /**
     * Public method which returns the first area in list
     */
    public TargetAreaView getFirstArea(){
    	// The first view in canvas order, which rebuild places at the bottom of the column.
    	return (TargetAreaView)pane.getCanvasPanel().getOperatorAreaViewsInOrder().firstElement();
    }

    public void rebuild(){
        // Adds each view's label from last to first, so the canvas order appears reversed from top
        // to bottom. The canvas then updates its layers and the column is laid out again.
        removeAll();
        Vector vector = pane.getCanvasPanel().getOperatorAreaViewsInOrder();
        for (int i = vector.size()-1;i>=0;i--){
            TargetAreaView area = (TargetAreaView)vector.elementAt(i);
            add(area._getLayerLabel());
            
        }
        pane.getCanvasPanel().updateLayers();
        revalidate();
        repaint();
    }



    @Override
    public void paint(Graphics g){
        super.paint(g);
        if (selectedLabel!=null&&dragPoint!=null){
            g.setColor(Color.black);
            // The outline's top is dragPoint.y minus the press offset within the label. With a
            // label top of 19, a press at 25 (offset 6) and a drag to 60, the top is 54.
            g.drawRect(0,dragPoint.y-(pressPoint.y-dragBounds.y),dragBounds.width,dragBounds.height);

            // Uses the outline's vertical centre to pick the target label and half; in the example
            // that is 54 + 19/2 = 63.
            Point actualDragPointWithOffset = new Point(0,dragPoint.y-
            (pressPoint.y-dragBounds.y)+dragBounds.height/2);
            LayerLabel targetLabel = findLayerAt(actualDragPointWithOffset);
            int theLine = targetLabel.getLocation().y;
            // In the lower half, the red line moves from the target label's top edge to its bottom
            // edge.
            if (!isUpperHalf(actualDragPointWithOffset)){
                theLine += targetLabel.getSize().height;
            }
            g.setColor(Color.red);
            g.drawLine(0,theLine,
                     targetLabel.getSize().width,theLine);
        }
    }

    public LayerDragPanel(final LayerListPanel host,Vector views,LayoutPane pane){
        
        // pane must be set before rebuild, which reaches the canvas through it.
        this.pane=pane;
        setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
        rebuild();
    }
}
