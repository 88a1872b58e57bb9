/*
 * Hosts one view of a WobModel and switches between a DiagramCanvas inside a scroll pane and a
 * WobTable, following WF.selectedViewType. The constructor builds the canvas and its scroll pane
 * before calling updateViewType, which installs whichever view is selected. The canvas scroll
 * position is kept in the model's viewProperties in model coordinates: saveViewPosition converts
 * with canvas.toModelPoint and restoreViewPosition converts back with toScreenPoint.
 */
package com.galnotec.gui;

import com.galnotec.project.WobModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;

public class WobViewPane extends JPanel {
    private WobContentsPane contentsPane;
    private DiagramCanvas canvas;
    private JScrollPane scrollPane;
    private WobTable contentsView = null;
    /**
     * Starts at -1, which matches none of the VIEW_ constants, so the first updateViewType call
     * always builds a view.
     */
    private int viewType = -1;

    public static final int VIEW_SCROLL = 0;
    public static final int VIEW_TABLE = 1;
    public static final int VIEW_CONTENTS = 2;

    /**
     * Keeps the viewport inside the canvas. For a 2000-wide canvas and a 500-wide extent, x=1800
     * becomes min(1800, 1500) = 1500 and x=-20 becomes 0, and y is clamped the same way.
     */
    public void setClampedViewPosition(Point point) {
        int x = (int)point.getX();
        int y = (int)point.getY();

        x = Math.max(x, 0);
        y = Math.max(y, 0);
        x = Math.min(x, canvas.getSize().width - getViewport().getExtentSize().width);
        y = Math.min(y, canvas.getSize().height - getViewport().getExtentSize().height);


        getViewport().setViewPosition(new Point(x, y));
    }

    public void saveViewPosition() {
        // Stored as a model point so the position still holds after the screen mapping changes,
        // for example when the canvas scale differs on restore.
        contentsPane.getWobModel().viewProperties.put(decode(""), canvas.toModelPoint(getViewport().getViewPosition()));
    }

    public void restoreViewPosition() {
        Point pos = (Point) contentsPane.getWobModel().viewProperties.get(decode(""));
        if (pos == null) {
            // When nothing has been saved for this model, the view falls back to the fixed screen
            // point (950, 950).
            getViewport().setViewPosition(new Point(950, 950));
        } else {
            getViewport().setViewPosition(canvas.toScreenPoint(pos));
        }
    }

    public JViewport getViewport() {
        return scrollPane.getViewport();
    }

    public int getViewType() {
        return viewType;
    }

    public WobModel getWobModel() {
        return contentsPane.getWobModel();
    }

    /**
     * contentsPane must be set first, because the canvas and the view switch may reach the model
     * through getWobModel.
     */
    public WobViewPane(WobContentsPane contentsPane) {
        this.contentsPane = contentsPane;

        canvas = new DiagramCanvas(this);
        scrollPane = new WheelRotateScrollPane(this);

        scrollPane.getVerticalScrollBar().setUnitIncrement(10);
        scrollPane.getHorizontalScrollBar().setUnitIncrement(10);

        // A zero preferred size keeps the large canvas from inflating this pane, so the enclosing
        // layout alone decides its size.
        scrollPane.setPreferredSize(new Dimension(0, 0));
        scrollPane.getViewport().add(canvas);
        scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));

        setLayout(new BorderLayout());

        updateViewType();
    }

    /**
     * Refreshes the table only if it is showing, always refreshes the canvas, and then saves the
     * position so a later restore starts from the refreshed state.
     */
    public void reset() {
        if (contentsView != null) {
            contentsView.refreshModel();
        }
        canvas.refreshComponents();
        saveViewPosition();
    }

    public void refreshCanvas() {
        canvas.syncComponents();
    }

    /**
     * Does nothing in canvas views, since only the table keeps a selection here.
     */
    public void showModel(WobModel model) {
        if (contentsView != null) {
            contentsView.updateSelection(model);
        }
    }

    public WobContentsPane getContentsPane() {
        return contentsPane;
    }

    public DiagramCanvas getCanvas() {
        return canvas;
    }

    /**
     * Replaces every child with a new table inside its own scroll pane, so switching back later
     * needs the canvas scroll pane to be added again.
     */
    private void buildContentsView() {
        contentsView = new WobTable(this);

        JScrollPane pane = new WheelRotateScrollPaneAlt(this);

        pane.getViewport().setBackground(Color.white);
        pane.addMouseListener(new CanvasMouseAdapter(this));
        pane.setPreferredSize(new Dimension(0, 0));
        pane.getViewport().add(contentsView);
        pane.setBorder(new EmptyBorder(0, 0, 0, 0));

        removeAll();
        add(decode(""), pane);
        revalidate();
        repaint();
    }

    public void updateViewType() {
        // Returns at once when the selected type has not changed, so calling this repeatedly does
        // not rebuild anything.
        if (WF.selectedViewType != viewType) {
            viewType = WF.selectedViewType;

            if (getViewType() == VIEW_TABLE) {
                buildContentsView();
            } else {
                // Both VIEW_SCROLL and VIEW_CONTENTS come here. The table gets a final
                // refreshModel before it is dropped.
                if (contentsView != null) {
                    contentsView.refreshModel();
                    contentsView = null;
                }
                canvas.onViewTypeChanged();
                // The parent check skips removeAll and relayout when the canvas scroll pane is
                // already installed.
                if (scrollPane.getParent() != this) {
                    removeAll();
                    add(decode(""), scrollPane);
                    revalidate();
                    repaint();
                }
            }
        }
    }

    /**
     * Uses the same five-position XOR scheme as the decoder in HeaderedPanel but with its own key.
     */
    private static String decode(String args) {
        char[] data = args.toCharArray();
        for (int i = 0, dataLength = data.length; i < dataLength; i++) {
            char c;
            switch (i % 5) {
                case 0:
                    c = 25;
                    break;
                case 1:
                    c = 33;
                    break;
                case 2:
                    c = 124;
                    break;
                case 3:
                    c = 31;
                    break;
                default:
                    c = 118;
                    break;
            }
            data[i] ^= c;
        }
        return new String(data);
    }
}
