/*
 * Shows one row of the layer list: the layer's icon and name, plus check boxes for active at
 * startup, stamp at startup (pixel-changing layers only) and visible on stage. A press updates the
 * layer's selection and starts a drag in the drag panel, each motion feeds the drag and the
 * release performs the drop, so every gesture runs setSource, startDrag, drag and drop in that
 * order. refresh copies the model's name and flags back into the row. paint draws the selection
 * background and separator lines before painting the children.
 */
package com.galnotec.gui;

import com.galnotec.WobHandler;
import com.galnotec.project.TargetAreaView;
import com.galnotec.project.WobModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Label for a single layer with name and enabled check boxes.
 */
public class LayerLabel extends JComponent implements MouseListener,MouseMotionListener{
    private TargetAreaView area;
    private JLabel label;
    private JButton colorButton;
    /**
     * These check boxes are package-visible; stampBox stays null for layers that are not pixel
     * changers, so any code using it must check for null.
     */
    JCheckBox activeBox;
    JCheckBox stampBox;
    JCheckBox visibleBox;

    /**
     * Gets the area of the object.
     */
    public TargetAreaView getArea(){
        return area;
    }

    /**
     * Selection is read from the area on each call rather than stored in the label.
     */
    public boolean isSelected(){
        return getArea()._isSelected();
    }
    /**
     * Displays the properties window on double click.
     */
    public void mouseClicked(MouseEvent evt){
        // Any click count of two or more triggers this, so a triple click also opens the
        // properties.
        if (evt.getClickCount()>=2){
            area._getWobModel().showProperties();
            WF.mainFrame.repaint();
        }

    }

    /**
     * Walks from the area's canvas through the layout pane to the layer manager on every call, so
     * the area must be attached to a canvas.
     */
    public LayerDragPanel getDragPanel(){
        return getLayoutPane().getLayerManager().getDragPanel();
    }

    /**
     * Get the WobModel that corresponds to the area of the object.
     */
    private WobModel currentWobModel(){
        return area._getWobView().getModel();
    }

    public void mousePressed(MouseEvent evt){
        // Toggle the selection while the menu shortcut key is held, otherwise select only this one.
        int ctrlValue = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        if ((evt.getModifiers() & ctrlValue)==ctrlValue) currentWobModel().setSelected(!currentWobModel().isSelected());
        else currentWobModel().setSingleSelection();



        // setSource must come before startDrag, which reads this label's bounds from the source.
        getDragPanel().setSource(this);
        // Points are converted to the drag panel's coordinates because the panel finds labels and
        // paints in its own space.
        Point dragPoint = SwingUtilities.convertPoint(this,evt.getPoint(),getDragPanel());
        getDragPanel().startDrag(dragPoint);

        // Show the menu.
        if (evt.isPopupTrigger()){
            // The popup is checked on both press and release because platforms differ in which of
            // the two events is the popup trigger.
            currentWobModel().showPopup(evt.getX(),evt.getY(),this);
        }
    }

    public void mouseReleased(MouseEvent evt){

        Point dropPoint = SwingUtilities.convertPoint(this,evt.getPoint(),getDragPanel());
        // Every release drops, even after a plain click; the layer is then moved relative to the
        // label under the pointer, which may be this same label.
        getDragPanel().drop(dropPoint);

        // Select only this one if the menu shortcut key is not being held
        if ((evt.getModifiers() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())==0){
            // Without the shortcut key, the selection is reset so that only this layer stays
            // selected.
            currentWobModel().getSelectionManager().clearSelection();
            currentWobModel().setSelected(true);
        }

        // Show the menu.
        if (evt.isPopupTrigger()) 	
            currentWobModel().showPopup(evt.getX(),evt.getY(),this);

    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * Drag the layout object around.
     */
    public void mouseDragged(MouseEvent evt){



        Point dragPoint = SwingUtilities.convertPoint(this,evt.getPoint(),getDragPanel());
        // Converted the same way as on press; the panel ignores the motion when no source label is
        // set.
        getDragPanel().drag(dragPoint);
    }

    public void mouseMoved(MouseEvent e) {
    }

    /**
     * Refresh the state of the label based on whether the area is enabled,
     * and the current project visibility state.
     */
    public void refresh(){
        // Update the label text because the object's name may have been changed
        label.setText(" "+area._getModel().getWobModel().getName());

        // Green marks a layer that is active at startup and dark gray one that is not; the check
        // boxes then take the model's flags, and the stamp box is skipped when absent.
        Color color = Color.green;
        if (!area._getModel().isActiveAtStartup()) color = Color.darkGray;

        colorButton.setBackground(color);
        activeBox.setSelected(area._getModel().isActiveAtStartup());
        if (stampBox!=null) stampBox.setSelected(area._getModel().isStampAtStartup());
        visibleBox.setSelected(area._getModel().isVisibleOnStage());

    }

    public LayoutPane getLayoutPane(){
        return area._getCanvasPanel().getLayoutPane();
    }

    @Override
    public void paint(Graphics g){
        // The 3000 by 100 fill starting at y=1 covers the whole row: a UI manager colour when the
        // row is selected, otherwise the drag panel's background.
        if (isSelected()){
            g.setColor(UIManager.getColor(decode("")));
            g.fillRect(0, 1, 3000, 100);
        }else{
            g.setColor(getDragPanel().getBackground());
            g.fillRect(0, 1, 3000, 100);
        }

        // Draw horizontal white lines to separate the layer labels.
        if (getDragPanel().getLastArea()._getLayerLabel()!=this){
            g.setColor(Color.white);
            g.drawLine(0,0,3000,0);
        }

        // The first area is the bottom row, and it alone gets a black line along its bottom edge.
        if (getDragPanel().getFirstArea()._getLayerLabel()==this){

            g.setColor(Color.black);
            g.drawLine(0,getSize().height-1,3000,getSize().height-1);
        }

        // The foreground is set before super.paint so the name is drawn in the colour for the
        // current selection state.
        if (isSelected()) label.setForeground(UIManager.getColor(decode("")));
        else label.setForeground(UIManager.getColor(decode("")));

        super.paint(g);
    }

    @Override
    public Dimension getMaximumSize(){
        // Height 19 stops the drag panel's vertical BoxLayout from stretching rows, and the large
        // width lets each row span the panel.
        return new Dimension(100000,19);
    }

    /**
     * Constructor with associated layout area.
     */
    public LayerLabel(TargetAreaView area){
        this.area = area;
        setBorder(new EmptyBorder(2,1,1,1));

        // Rows never take keyboard focus when clicked.
        setFocusable(false);
        label = new JLabel(new ImageIcon(WobHandler.getIcon(area._getModel().getWobModel().getId(),area._getModel().getWobModel().getCustomIconFileName(), true,true)));

        label.setHorizontalAlignment(SwingConstants.LEFT);
        label.setVerticalAlignment(SwingConstants.CENTER);
        label.setForeground(Color.black);
        label.setCursor(new Cursor(Cursor.HAND_CURSOR));
        setOpaque(false);
        setLayout(new BorderLayout());
        add(decode(""),label);

        JPanel panel1 = new JPanel();
        panel1.setBorder(BorderFactory.createEmptyBorder(0,2,0,0));
        panel1.setOpaque(false);
        panel1.setLayout(new BorderLayout());

        activeBox = new JCheckBox("",getArea()._getModel().isActiveAtStartup());
        activeBox.addActionListener(new ActiveAtStartupListener(this));
        activeBox.setBorder(new EmptyBorder(0,2,0,2));
        activeBox.setOpaque(false);
        activeBox.setFocusable(false);
        activeBox.setToolTipText(Messages.getString(decode("")));
        panel1.add(decode(""),activeBox);

        if (area._getModel().isPixelChanger()){
            stampBox = new JCheckBox("",getArea()._getModel().isStampAtStartup());
            stampBox.addActionListener(new StampAtStartupListener(this));
            stampBox.setBorder(BorderFactory.createEmptyBorder(0,2,0,2));
            stampBox.setOpaque(false);
            stampBox.setFocusable(false);
            stampBox.setToolTipText(Messages.getString(decode("")));
            panel1.add(decode(""),stampBox);
        }else{
            // A transparent panel the size of a check box takes the stamp box's place, so the
            // visible box lines up with rows that do have a stamp box.
            JPanel dummy = new JPanel();
            dummy.setOpaque(false);
            dummy.setPreferredSize(activeBox.getPreferredSize()); // placeholder with the size of a check box
            panel1.add(decode(""),dummy);
        }

        visibleBox = new JCheckBox("",getArea()._getModel().isVisibleOnStage());
        visibleBox.addActionListener(new VisibleOnStageListener(this));
        visibleBox.setBorder(new EmptyBorder(0,2,0,2));
        visibleBox.setOpaque(false);
        visibleBox.setFocusable(false);
        visibleBox.setToolTipText(Messages.getString(decode("")));
        panel1.add(decode(""),visibleBox);

        add(decode(""),panel1);

        // refresh later colours this button green or dark gray; clicking it shows the properties
        // through its listener.
        colorButton = new JButton("");
        colorButton.addActionListener(new ShowPropertiesListener(this));
        colorButton.setPreferredSize(new Dimension(14,14));
        colorButton.setBackground(Color.green);
        colorButton.setOpaque(true);
        colorButton.setFocusable(false);

        // Must run after every check box and colorButton exist, because refresh writes to each of
        // them.
        refresh();

        addMouseListener(this);
        addMouseMotionListener(this);
        setToolTipText(Messages.getString(decode("")));
    }

    /**
     * XORs each character with a key that cycles over five values by index, taken from decodeKey.
     */
    private static String decode(String param1) {
        char array[] = param1.toCharArray();
        for(int i = 0; i < array.length; i++)
            array[i] = (char)(array[i] ^ decodeKey(i));

        return new String(array);
    }

    private static int decodeKey(int param1) {
        switch(param1 % 5) {
        case 0:
            return 12;

        case 1:
            return 56;

        case 2:
            return 125;

        case 3:
            return 9;
        }
        return 14;
    }

}
