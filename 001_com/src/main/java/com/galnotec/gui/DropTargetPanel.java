/*
 * Draws one WobModel as a box on a DiagramCanvas and keeps the box in step with the model. The
 * constructor registers the panel as a named change listener on the model, and propertyChange
 * routes each property name to a refresh step: moving, resizing, updating the tooltip, repainting,
 * creating the operator area view, or removing the panel. Size and position come from the model
 * and from the canvas's view type, scale and origin. A separate name label in the canvas's palette
 * layer follows the box. removeFromPane undoes the listener registration and takes both components
 * out of the canvas.
 */
package com.galnotec.gui;

import com.galnotec.WobDescriptor;
import com.galnotec.WobHandler;
import com.galnotec.gui.misc.FolderTransferHandler;
import com.galnotec.project.TargetAreaView;
import com.galnotec.project.WobModel;
import com.galnotec.utils.WFUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.MemoryImageSource;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.StringReader;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;

public class DropTargetPanel extends JComponent implements PropertyChangeListener {

    private WobModel model;

    /**
     * A separate sibling component in the canvas rather than a child of this panel: bringToFront
     * adds it to the canvas and removeFromPane takes it out.
     */
    WobNameLabelPanel nameLabel;

    DiagramCanvas parentPane;

    /**
     * Shared by all panels, built once by the first constructor call and stretched over a panel's
     * bounds whenever that panel is selected.
     */
    private static Image selectionOverlay = null;

    private TargetAreaView operatorAreaView;
    
    public static final double FULL_SCALE = 1.0;

    public static final double HALF_SCALE = 0.5;
    
    public static final int BLOCK_WIDTH = 32;
    
    public static final int BLOCK_HEIGHT = 41;

    /**
     * Set by another panel through updateConnectedLinks when a wire joins the two; paint draws it
     * as a double red border.
     */
    private boolean highlighted = false;

    private static final Color topBorderColor = new Color(0x458ACE);

    private static final Color leftBorderColor = new Color(0x6E8CC3);

    private static final Color bottomBorderColor = new Color(0x0A317D);

    private static final Color rightShadowColor = new Color(0x96C0EB);

    private static final Color outerBorderColor = Color.DARK_GRAY;
    
    private static final Color plainTopBorderColor = new Color(0x458ACE);
    private static final Color plainBottomBorderColor = new Color(0x37496F);
    private static final Color plainRightBorderColor = new Color(0x374A6F);

    @Override
    public boolean contains(int x, int y) {
        // While the canvas shows its custom crosshair cursor, reporting no hit lets mouse events
        // go to the canvas underneath instead of to this box.
        if (parentPane.isCustomCursor()) {
            return false;
        }
        return super.contains(x, y);
    }

    /**
     * A local flag kept apart from the model's own selected state; paint shows the overlay when
     * either one is set.
     */
    private boolean selected = false;

    public void setSelected(boolean selectedArg) {
        selected = selectedArg;
        nameLabel.setHighlighted(selectedArg);
        repaint();
    }

    /**
     * Selects or deselects every wire that touches this panel's model and highlights the box at
     * the other end of each wire. It walks the canvas's current children, so it has to run while
     * this panel is still in the canvas.
     */
    final void updateConnectedLinks(boolean selectedArg) {
        Component[] connectors = parentPane.getComponents();
        for (int i = 0; i < connectors.length; i++) {
            if (!(connectors[i] instanceof WireConnector)) {
                continue;
            }
            WireConnector nextConnector = (WireConnector) connectors[i];
            if ((nextConnector.getWireModel().getPort1().getWobModel() == getModel())
                    || nextConnector.getWireModel().getPort2().getWobModel() == getModel()) {
                nextConnector.setSelected(selectedArg);
                // When this panel is the wire's target, the other end is the source box; otherwise
                // it is the target box.
                if (nextConnector.findTargetBox() == this) {
                    nextConnector.findSourceBox().setHighlighted(selectedArg);
                } else {
                    nextConnector.findTargetBox().setHighlighted(selectedArg);
                }
            }
        }
    }
    
    public void setHighlighted(boolean highlightedArg) {
        this.highlighted = highlightedArg;
        repaint();
    }

    @Override
    public int getWidth() {
        // View type 2 draws at half size, so a model 64 wide gives 32 pixels; every other view
        // type uses the model size unchanged. getHeight follows the same rule.
        if (getParentPane().getViewType() == 2) {
            return (int) (HALF_SCALE * (double) model.totalWidth);
        }
        return (int) (FULL_SCALE * (double) model.totalWidth);
    }

    @Override
    public int getHeight() {
        if (getParentPane().getViewType() == 2) {
            return (int) (HALF_SCALE * (double) model.totalHeight);
        }
        return (int) (FULL_SCALE * (double) model.totalHeight);
    }

    public void refreshSize() {
        // The preferred size is built from getWidth and getHeight, so this applies the current
        // view type's scale before the label font and position are updated.
        setSize(getPreferredSize());
        nameLabel.updateFont();
        updateLocation();
    }

    public boolean isModelSelected() {
        return getModel().isSelected();
    }

    public void refreshSelection() {
        repaint();
        nameLabel.repaint();
        // Only a singly selected model scrolls into view; a multi-selection only repaints.
        if (getModel().isSingleSelected()) {
            scrollToVisible();
        }
    }

    public DiagramCanvas getParentPane() {
        return parentPane;
    }

    public TargetAreaView getOperatorAreaView() {
        return operatorAreaView;
    }

    public void scrollToVisible() {
        // Joins the box and its name label in canvas coordinates, then shifts the union into this
        // panel's own coordinates, which scrollRectToVisible expects. For a box at (1000, 1000)
        // and a label starting at (990, 1041), the rectangle starts at (-10, 0).
        Rectangle selectableArea = getBounds();
        Rectangle boundsToShow = new Rectangle(selectableArea);
        if (nameLabel != null) {
            boundsToShow = boundsToShow.union(nameLabel.getBounds());
        }
        boundsToShow.translate(-selectableArea.x, -selectableArea.y);
        scrollRectToVisible(new Rectangle(boundsToShow));
    }

    @Override
    public void propertyChange(final PropertyChangeEvent e) {
        // Each branch reacts to one property name sent by the model, and names that match no
        // branch are ignored.
        if (e.getPropertyName().equals(decryptString(""))) {
            removeFromPane();
        } else if (e.getPropertyName().equals(decryptString(""))) {
            updateLocation();
        } else if (e.getPropertyName().equals(decryptString(""))) {
            nameLabel.updateLabelBounds();
            // A scene operator also has an operator area view, and that view's layer label has to
            // follow the change.
            if (getModel().isSceneOperator()) {
                getOperatorAreaView()._getLayerLabel().refresh();
            }
        } else if (e.getPropertyName().equals(decryptString(""))) {
            // nothing to update
        } else if (e.getPropertyName().equals(decryptString(""))) {
            refreshSelection();
        } else if (e.getPropertyName().equals(decryptString(""))) {
            updateToolTip();
            repaint();
        } else if (e.getPropertyName().equals(decryptString(""))) {
            // The box is resized from the model before the label is placed against the new bounds.
            setSize(getPreferredSize());
            nameLabel.updateLabelBounds();
        } else if (e.getPropertyName().equals(decryptString(""))) {
            updateOperatorAreaView();
        } else if (e.getPropertyName().equals(decryptString(""))) {
            nameLabel.startNameEdit();
        } else if (e.getPropertyName().equals(decryptString(""))) {
            repaint();
        }
    }

    public void updateOperatorAreaView() {
        if (getModel().isSceneOperator()) {
            // The view is created only once; later calls keep the existing view for as long as the
            // model stays a scene operator.
            if (operatorAreaView == null) {
                /* operator area view is created, now */
                WobDescriptor wobDescriptor = WobHandler.getFastAccessData(getModel().getId());
                String className = wobDescriptor.getOperatorAreaViewClassName();
                // The descriptor may name a TargetAreaView subclass, which is loaded by reflection
                // and built with its no-argument constructor. If loading, building or the cast
                // fails, the plain TargetAreaView is used instead.
                if (className != null) {
                    try {
                        Class<?> classH = Class.forName(className);
                        operatorAreaView = (TargetAreaView) classH.newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                        operatorAreaView = new TargetAreaView();
                    }
                } else {
                    operatorAreaView = new TargetAreaView();
                }
                // The view is initialised with the model's operator area before the layout pane
                // receives it.
                operatorAreaView._init0(getModel().getOperatorAreaModel(), this);
                parentPane.getContentsPane().getLayoutPane().addOperatorAreaView(operatorAreaView);

            }
        } else {
            /* operator area view is not needed, now */
            if (operatorAreaView != null) {
                // The view is unregistered and dropped, so switching back to a scene operator
                // later builds a fresh one.
                parentPane.getContentsPane().getLayoutPane().removeOperatorAreaView(operatorAreaView);
                operatorAreaView = null;
            }
        }
    }

    public void refreshAll() {
        // This runs after the panel has been added to the canvas, because bringToFront casts
        // getParent() to JLayeredPane.
        updateOperatorAreaView();
        updateLocation();
        bringToFront();
    }

    public void removeListener() {
        model.removeNamedChangeListener(this);
    }

    public void removeFromPane() {
        // Wires are deselected and their other ends unhighlighted first, because
        // updateConnectedLinks needs this panel to still be a child of the canvas.
        updateConnectedLinks(false);
        DiagramCanvas parentElement = getParentPane();
        // The listener is removed before the components go, so model events no longer reach a
        // panel that is not shown.
        removeListener();
        parentElement.remove(nameLabel);
        parentElement.remove(this);
        parentElement.revalidate();
        parentElement.repaint();
    }

    public void updateLocation() {
        // The screen position is the model position times the canvas scale, plus the canvas
        // origin. For example, model (100, 40) at scale 0.5 with origin (1000, 1000) lands at
        // (1050, 1020).
        setLocation((int) (model.getPosition().x * parentPane.getScale() + parentPane.getOrigin().x),
                (int) (model.getPosition().y * parentPane.getScale() + parentPane.getOrigin().y));
        nameLabel.updateLabelBounds();
    }

    public WobModel getModel() {
        return model;
    }

    public DropTargetPanel(WobModel model, DiagramCanvas diagramCanvas) {
        this.parentPane = diagramCanvas;
        this.model = model;
        model.updateWirePositions();
        model.addNamedChangeListener(this);
        nameLabel = new WobNameLabelPanel(this);
        WobMouseHandler wobMouseHandler = new WobMouseHandler(this);
        addMouseListener(wobMouseHandler);
        addMouseMotionListener(wobMouseHandler);
        updateToolTip();
        // refreshSize depends on parentPane, model and nameLabel, which are all assigned above:
        // the size is read from the model and the canvas view type, and the label is refitted.
        refreshSize();
        // The overlay is built from 100 by 100 pixels of one colour in the default ARGB colour
        // model, and it needs WF.mainFrame to create the image.
        if (selectionOverlay == null) {
            int[] pixels = new int[100 * 100];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = 0x200000FF;
            }
            Image img = WF.mainFrame.createImage(new MemoryImageSource(100, 100, pixels, 0, 100));
            selectionOverlay = img;
        }
        setAutoscrolls(true);

        // Setting the transfer handler also gives the component a Swing drop target, which
        // getDropTarget then returns, so the highlighter has to be added after this line.
        this.setTransferHandler(FolderTransferHandler.getInstance());

        // Register DropTargetPanel to detect drop targets
        try {
            getDropTarget().addDropTargetListener(new DropHighlighter(this));
        } catch (Exception e) {
            // If adding the listener fails, the stack trace is printed and the panel works without
            // drop highlighting.
            e.printStackTrace();
        }
    }

    private void updateToolTip() {
        String toolTipText;
        // A null or empty comment clears the tooltip. Otherwise the tooltip gets a start piece,
        // then each comment line converted to HTML text with the same prefix and suffix, then an
        // end piece.
        if ((model.getComment() != null) && (!model.getComment().equals(""))) {
            toolTipText = decryptString("");
            BufferedReader br = new BufferedReader(new StringReader(model.getComment()));
            try {
                String lineStg;
                // readLine splits on \n, \r or \r\n, so a comment "a\nb" produces two wrapped
                // lines.
                while ((lineStg = br.readLine()) != null) {
                    toolTipText += decryptString("") + WFUtils.convertToHtmlText(lineStg) + decryptString("");
                }
            } catch (
                Exception e
                ) {
                e.printStackTrace();
            }
            toolTipText += decryptString("");
            setToolTipText(toolTipText);
        } else {
            setToolTipText(null);
        }
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    public void bringToFront() {
        // The label is hidden while it is added to the palette layer and moved to the front, then
        // refitted and shown again.
        nameLabel.setVisible(false);
        parentPane.add(nameLabel, JLayeredPane.PALETTE_LAYER);
        ((JLayeredPane) getParent()).moveToFront(nameLabel);
        nameLabel.updateLabelBounds();
        nameLabel.setVisible(true);
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(getWidth(), getHeight());
    }
    
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        final int width = getWidth();
        final int height = getHeight();

        // clear the background
        g.setColor(WobHandler.getIconBackground());
        g.fillRect(0, 0, width, height);

        // View type 0 draws the full frame: five edge lines, a 9-pixel header strip and a 32-pixel
        // icon centred in the area below that strip.
        if (parentPane.getViewType() == 0) {
            // paint the frame
            g.setColor(topBorderColor);
            g.drawLine(0, 0, 0, height - 1);
    
            g.setColor(leftBorderColor);
            g.drawLine(1, height - 2, width - 1, height - 2);

            g.setColor(bottomBorderColor);
            g.drawLine(0, height - 1, width - 1, height - 1);

            g.setColor(rightShadowColor);
            g.drawLine(width - 2, 0, width - 2, height - 2);

            g.setColor(outerBorderColor);
            g.drawLine(width - 1, 0, width - 1, height - 1);

            // paint the decorations
            g.drawImage(WFUtils.getImageIcon(decryptString("")).getImage(), 1, 0, width - 2, 9, null);
            g.drawImage(WFUtils.getImageIcon(decryptString("")).getImage(), width - 11, 0, null);
            if (model.isFolder()) {
                g.drawImage(WFUtils.getImageIcon(decryptString("")).getImage(), 0, 0, null);
            }
    
            // paint the icon
            int centerX = ((width / 2) - (32 / 2)) + 1;
            // For a 64 by 73 box the icon goes at (17, 25). That is 32 minus 16 plus 1 across, and
            // half of the 64 pixels under the header, minus 16, plus 9 down.
            int centerY = (((height - 9) / 2) - (32 / 2)) + 9;
            g.drawImage(WobHandler.getIconImage(getModel().getId(), model.getCustomIconFileName(), false), centerX, centerY, null);
            // show the red comment ticker in the lower right corner if needed
            if (!getModel().getComment().equals("")) {
                // A non-empty comment draws a red right triangle with 6-pixel legs whose right
                // angle sits at the lower right pixel of the box.
                g.setColor(Color.red);
                centerX = width - 7;
                centerY = height - 7;
                int[] pointSequenceX = { 0 + centerX, 6 + centerX, 6 + centerX };
                int[] pointSequenceY = { 6 + centerY, 6 + centerY, 0 + centerY };
                g.fillPolygon(pointSequenceX, pointSequenceY, 3);
            }
            // show the extension arrowheads at the diagram borders if needed
            if (model.getInPorts().isExportedPortsConnected()) {
                // Red arrowheads show connected exported ports: the one near the left edge is for
                // the in ports and the one at x 32 is for the out ports.
                WireConnector.drawArrowHead(g, 8, 8 + 4, 0, true, true, Color.RED);
            }
            if (model.getOutPorts().isExportedPortsConnected()) {
                WireConnector.drawArrowHead(g, 32, 8 + 4, 0, true, true, Color.RED);
            }
        } else {
            // paint the compact frame
            g.setColor(plainTopBorderColor);
            // Every other view type draws the compact frame: three edge lines, a 5-pixel
            // decoration strip and a 16-pixel icon centred below the top 4 pixels.
            g.drawLine(0, 0, 0, height - 1);
    
            g.setColor(plainBottomBorderColor);
            g.drawLine(0, height - 1, width - 1, height - 1);

            g.setColor(plainRightBorderColor);
            g.drawLine(width - 1, 0, width - 1, height - 1);

            // paint the icon
            int centerX = ((width / 2) - (16 / 2)) + 1;
            int centerY = (((height - 4) / 2) - (16 / 2)) + 4;
            g.drawImage(WobHandler.getIconImage(getModel().getId(), model.getCustomIconFileName(), true), centerX, centerY, null);
            // paint the decorations
            g.drawImage(WFUtils.getImageIcon(decryptString("")).getImage(), 1, 0, width - 1, 5, null);
            g.drawImage(WFUtils.getImageIcon(decryptString("")).getImage(), width - 5, 0, null);
            if (model.isFolder()) {
                g.drawImage(WFUtils.getImageIcon(decryptString("")).getImage(), 0, 0, null);
            }
            // show the red comment ticker in the lower right corner if needed
            if (!getModel().getComment().equals("")) {
                g.setColor(Color.red);
                centerX = width - 5;
                centerY = height - 5;
                int[] pointSequenceX = { 0 + centerX, 4 + centerX, 4 + centerX };
                int[] pointSequenceY = { 4 + centerY, 4 + centerY, 0 + centerY };
                g.fillPolygon(pointSequenceX, pointSequenceY, 3);
            }
            // show the extension arrowheads at the diagram borders if needed
            if (model.getInPorts().isExportedPortsConnected()) {
                WireConnector.drawArrowHead(g, 4, (4 / 4 * 6), 0, true, false, Color.RED);
            }
            if (model.getOutPorts().isExportedPortsConnected()) {
                WireConnector.drawArrowHead(g, width, (4 / 4 * 6), 0, true, false, Color.RED);
            }
        }

        if (highlighted) {
            g.setColor(Color.RED);
            // Two nested red rectangles give a two-pixel border just inside the bounds.
            g.drawRect(0, 0, width - 1, height - 1);
            g.drawRect(1, 1, width - 3, height - 3);
        }
        // show marker if part of current selection
        if (model.isSelected() || selected) {
            // The shared overlay is stretched over the whole box. It shows both for model
            // selection and for the local flag set by setSelected.
            g.drawImage(selectionOverlay, 0, 0, width, height, null);
        }
    }

    //
    //  obfuscation tools
    //
    private static String decryptString(String theString) {
        char[] cipher = theString.toCharArray();
        final int cipherLength = cipher.length;
        final int exponent = 5;
        // Each character is XORed with one of five fixed keys chosen by its position modulo 5. The
        // result is as long as the input, and applying the method twice gives back the input.
        for (int i = 0; i < cipherLength; i++) {
            int k = 0;
            switch (i % exponent) {
            case 0: k = 71; break;
            case 1: k = 125; break;
            case 2: k = 81; break;
            case 3: k = 56; break;
            default: k = 80;
            }
            cipher[i] = (char) (cipher[i] ^ k);
        }
        return new String(cipher);
    }
}
