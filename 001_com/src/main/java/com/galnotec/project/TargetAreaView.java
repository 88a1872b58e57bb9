/*
 * Draws an operator area from an OperatorAreaModel as a child of a CanvasPanel. Its bounds are the
 * canvas origin plus the model's area, and it keeps eight resize-handle rectangles in step with
 * its size. _init0 must be called first: it binds the model and view, creates the handles,
 * attaches the mouse, motion and arrow-key listeners, and registers the name listener that
 * unbindModel later removes. When the area is selected, paint draws a dashed border around all
 * four edges; otherwise it draws a plain one-pixel black rectangle.
 */
package com.galnotec.project;

import com.galnotec.gui.CanvasPanel;
import com.galnotec.gui.LayerLabel;
import com.galnotec.gui.WF;
import com.galnotec.gui.DropTargetPanel;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

public class TargetAreaView extends JComponent {

    Point lastPoint;
    int clickCount = 0;

    private OperatorAreaModel model;
    private DropTargetPanel wobView;

    Rectangle cachedBounds;

    /**
     * The handle codes are 0 for none, 1 to 8 running clockwise from the top edge, and 9 for the
     * centre.
     */
    static int HANDLE_NONE = 0;
    static int HANDLE_CENTER = 9;
    static int HANDLE_TOP = 1;
    static int HANDLE_TOP_RIGHT = 2;
    static int HANDLE_RIGHT = 3;
    static int HANDLE_BOTTOM_RIGHT = 4;
    static int HANDLE_BOTTOM = 5;
    static int HANDLE_BOTTOM_LEFT = 6;
    static int HANDLE_LEFT = 7;
    static int HANDLE_TOP_LEFT = 8;

    private static final Color BLACK_COLOR = new Color(0, 0, 0);
    private static final Color DARK_GRAY_COLOR = new Color(40, 40, 40);
    private static final Color MID_GRAY_COLOR = new Color(80,80,80);
    private static final Color LIGHT_GRAY_COLOR = new Color(120,120,120);
    
    Rectangle topHandle;
    Rectangle topRightHandle;
    Rectangle rightHandle;
    Rectangle bottomRightHandle;
    Rectangle bottomHandle;
    Rectangle bottomLeftHandle;
    Rectangle leftHandle;
    Rectangle topLeftHandle;

    /**
     * Sets where the dash pattern starts along the top edge, and also picks the pre-fill colour in
     * paint.
     */
    private int antOffset;
    private static final int DASH_LENGTH = 6;
    LayerLabel layerLabel;

    private final int borderWidth = 1;


    public boolean isHorizontallyResizable() {
        return _getModel().isHorizontallyResizable();
    }

    public boolean isVerticallyResizable() {
        return _getModel().isVerticallyResizable();
    }

    /**
     * While the canvas is scrolling by mouse, the area reports that it contains no point, so mouse
     * events are not handled by this component during the scroll.
     */
    @Override
    public final boolean contains(int x, int y) {
        if(((CanvasPanel)getParent()).isMouseScroll())return false;
        return super.contains(x, y);
    }

    

    public DropTargetPanel _getWobView() {
        return wobView;
    }

    public LayerLabel _getLayerLabel() {
        return layerLabel;
    }

    @Override
    public final boolean isFocusable() {
        return true;
    }


    /**
     * unbindModel and the layer-manager update run while the view is still attached, because
     * _getCanvasPanel works through getParent, which would be null after the remove.
     */
    final void detach() {
        unbindModel();
        _getCanvasPanel().getLayoutPane().updateLayerManager();
        Container parent = getParent();
        parent.remove(this);
        parent.repaint();
    }

    protected void unbindModel() {
        model.removeNamedChangeListener(nameChangeListener);
        model.viewHasBeenDetached();
    }

    final public boolean _isSelected() {
        return _getModel().getWobModel().isSelected();
    }

    protected boolean isSingleSelected() {
        return _getModel().getWobModel().isSingleSelected();
    }

    /**
     * A raised area moves to the top layer, Integer.MAX_VALUE, and scrolls into view only when
     * clickCount is 0. A lowered area goes back to the layer its model stores.
     */
    void _updateSelection(boolean raised) {
        repaint();
        if (raised) {
            _getCanvasPanel().setLayer(this, Integer.MAX_VALUE);
            if (clickCount == HANDLE_NONE && raised)
                scrollRectToVisible(new Rectangle(0, 0, getSize().width, getSize().height));
        } else {
            _getCanvasPanel().setLayer(this, _getModel().getLayer());
        }
        layerLabel.repaint();
    }

    /**
     * Appends decodeString's result once for each character that str falls short of length. For
     * example, "42" padded to 6 gets four appends, and a string already at least that long is
     * returned unchanged.
     */
    private String padString(String str, int length) {
        int delta = length - str.length();
        for (int i = 0; i < delta; i++)
            str += decodeString("");
        return str;
    }

    /**
     * The x, y and width values are padded to 6 characters before being wrapped, but height is not
     * padded. The finished text goes to the main window's status line.
     */
    final void showAreaStatus() {

        Rectangle myBounds = _getModel().getOperatorArea();

        String xMessage = "" + myBounds.x;
        xMessage = padString(xMessage, 6);
        xMessage = decodeString("") + xMessage + decodeString("");

        String yMessage = "" + myBounds.y;
        yMessage = padString(yMessage, 6);
        yMessage = decodeString("") + yMessage + decodeString("");

        String wMessage = "" + myBounds.width;
        wMessage = padString(wMessage, 6);
        wMessage = decodeString("") + wMessage + decodeString("");

        String hMessage = "" + myBounds.height;
        hMessage = decodeString("") + hMessage + decodeString("");

        String x = Messages.getString(decodeString(""));
        String y = Messages.getString(decodeString(""));
        String w = Messages.getString(decodeString(""));
        String h = Messages.getString(decodeString(""));

        String statusMessage = decodeString("") + x + decodeString("") + xMessage
                + decodeString("") + y + decodeString("") + yMessage + decodeString("") + w + decodeString("") + wMessage
                + decodeString("") + h + decodeString("") + hMessage + decodeString("");
        WF.showStatus(statusMessage);
    }

    /**
     * Updates the bounds of the component depending on current model coordinates.
     */
    public final void _updateBounds() {

        // The area coordinates are relative to the canvas origin. For example, an origin of
        // (100,50) and an area at (10,20) place the component at (110,70). The handles are
        // recomputed afterwards so that they use the new size.
        setBounds(_getCanvasPanel().getOrigo().x + model.getOperatorArea().x,
                _getCanvasPanel().getOrigo().y + model.getOperatorArea().y,
                model.getOperatorArea().width,
                model.getOperatorArea().height);

        updateHandleBounds();

        if (isSingleSelected())
            showAreaStatus();
    }

    /**
     * The name listener is created before registration so that unbindModel can later remove the
     * same instance. _init runs last, as a hook for subclasses, once everything else is set up.
     */
    public void _init0(OperatorAreaModel model, DropTargetPanel wobView) {
        nameChangeListener = new TargetAreaPropertyListener(this);
        this.model = model;
        this.wobView = wobView;

        topHandle = new Rectangle();
        topRightHandle = new Rectangle();
        rightHandle = new Rectangle();
        bottomRightHandle = new Rectangle();
        bottomHandle = new Rectangle();
        bottomLeftHandle = new Rectangle();
        leftHandle = new Rectangle();
        topLeftHandle = new Rectangle();

        TargetAreaMouseListener y = new TargetAreaMouseListener(this);

        addMouseListener(y);
        addMouseMotionListener(y);
        addKeyListener(new ArrowKeyListener(this));

        model.addNamedChangeListener(nameChangeListener);

        layerLabel = new LayerLabel(this);
        setVisible(_getModel().isVisibleOnStage());

        _init();
    }

    public void _init() {

    }

 
    public OperatorAreaModel _getModel() {
        return model;
    }

    public CanvasPanel _getCanvasPanel() {
        return (CanvasPanel) getParent();
    }

    /**
     * Each corner handle is a 5 by 5 square, and the edge handles fill the space between the
     * corners. For example, an area 100 wide and 40 high has a top handle at (5,0,90,5) and a
     * right handle at (95,5,5,30).
     */
    protected void updateHandleBounds() {
        int size = 5;
        int width = getSize().width;
        int height = getSize().height;

        topHandle.setBounds(size, 0, width - 2 * size, size);
        topRightHandle.setBounds(width - size, 0, size, size);
        rightHandle.setBounds(width - size, size, size, height - 2 * size);
        bottomRightHandle.setBounds(width - size, height - size, size, size);
        bottomHandle.setBounds(size, height - size, width - 2 * size, size);
        bottomLeftHandle.setBounds(0, height - size, size, size);
        leftHandle.setBounds(0, size, size, height - 2 * size);
        topLeftHandle.setBounds(0, 0, size, size);
    }

    public final WobProperties getWobProperties() {
        return _getModel().getWobModel().getWobProperties();
    }


    public void paintContents(Graphics g) {

    }

    public void update() {
    }

    @Override
    public final void paint(Graphics g) {

        // Contents are painted, with antialiasing off, only in ALWAYS_SHOW mode, or in ACTIVE_SHOW
        // mode while the area is selected.
        if (_getModel().getDisplayMode() == OperatorAreaModel.ALWAYS_SHOW
                ||
                (_getModel().getDisplayMode() == OperatorAreaModel.ACTIVE_SHOW && _isSelected())) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_OFF);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            paintContents(g);
        }

        if (_isSelected()) {

            if (antOffset < 2)
                g.setColor(BLACK_COLOR);
            else if (antOffset < 4)
            	g.setColor(DARK_GRAY_COLOR);
            else if (antOffset < 6)
                g.setColor(MID_GRAY_COLOR);
            else if (antOffset < 8)
                g.setColor(LIGHT_GRAY_COLOR);
            else if (antOffset < 10)
                g.setColor(MID_GRAY_COLOR);
            else if (antOffset < 12)
                g.setColor(DARK_GRAY_COLOR);

            int w = getSize().width;
            int h = getSize().height;

            boolean blackish = false;
            // Every second step of 6 pixels draws 6 black pixels followed by 2 white ones, and i
            // carries over from edge to edge so the dashes run on around the corners. For example,
            // with w=20 and antOffset=0, dashes start at -6, 6 and 18, the loop stops at i=24, and
            // the right edge then starts at 24-30 = -6.
            int i = antOffset - DASH_LENGTH;
            while (i < w) {

                if (blackish == false) {
                    g.setColor(Color.black);
                    g.fillRect(i, 0, DASH_LENGTH, 1);
                    g.setColor(Color.white);
                    g.fillRect(i + DASH_LENGTH, 0, 2, 1);
                }
                i += DASH_LENGTH;
                blackish = !blackish;
            }

            i -= w + DASH_LENGTH + 4;
            while (i < h) {
                if (blackish == false) {
                    g.setColor(Color.black);
                    g.fillRect(w - 1, i, 1, DASH_LENGTH);
                    g.setColor(Color.white);
                    g.fillRect(w - 1, i + DASH_LENGTH, 1, 2);
                }
                i += DASH_LENGTH;
                blackish = !blackish;
            }

            // The bottom and left edges are walked backwards, so the white gap is drawn before
            // each dash instead of after it.
            i = w - (i - h) + 4;
            while (i > -DASH_LENGTH) {
                if (blackish == false) {
                    g.setColor(Color.white);
                    g.fillRect(i - 2, h - 1, 2, 1);
                    g.setColor(Color.black);
                    g.fillRect(i, h - 1, DASH_LENGTH, 1);
                }
                i -= DASH_LENGTH;
                blackish = !blackish;
            }

            i += h + DASH_LENGTH + 4;

            while (i > -DASH_LENGTH) {
                if (blackish == false) {
                    g.setColor(Color.white);
                    g.fillRect(0, i - 2, 1, 2);
                    g.setColor(Color.black);
                    g.fillRect(0, i, 1, DASH_LENGTH);
                }
                i -= DASH_LENGTH;
                blackish = !blackish;
            }

            } else {
                g.setColor(Color.black);
                g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);

            }

        // super.paint is called last so that child components are drawn over the border.
        super.paint(g);
        
    }

    public WobModel _getWobModel() {
        return _getWobView().getModel();
    }

    private PropertyChangeListener nameChangeListener;

    /**
     * Uses the same repeating five-entry XOR as in ProjectData, but with its own key; each
     * character uses the key entry at index top mod 5.
     */
    private static String decodeString(String encodedString)
    {
      //decrypt
      char key[] = new char[] {53, 115, 45, 91, 115};
      char toCharArray[]=encodedString.toCharArray();
      for (int top = 0, size=toCharArray.length; top < size; top++) {
        toCharArray[top] = (char)(toCharArray[top] ^ key[top % key.length]);
      }
      return new String(toCharArray);
    }
}
