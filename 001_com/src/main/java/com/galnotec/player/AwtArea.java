/*
 * Bridges one scene node (Wob) into an AWT component tree: each area fills its parent, keeps its
 * siblings ordered by a numeric zOrder, and turns AWT input into calls on the node and its core.
 * Children are stacked by zOrder, with the highest values at the lowest indexes; moveToZOrder,
 * stepZOrder and findInsertIndex keep that order, and each change repaints the scene. When the
 * core has a debug component set, processEvent runs each event on a one-off worker thread, using
 * the static worker and pendingEvent fields, and the calling thread polls until it ends. Otherwise
 * events are handled in order under the core's lock. Mouse events are shifted into node
 * coordinates for dispatch and shifted back afterwards.
 */
package com.galnotec.player;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

public final class AwtArea extends Container implements Runnable
{
    /**
     * The node this area stands for; hit tests, focus pulses and every dispatched event go through
     * it.
     */
    private Wob scene;
    /**
     * Set only by enableInput; without it forwardMouseToCore sends nothing.
     */
    private boolean forwardingInput = false;
    /**
     * Set once mouse or mouse-motion events are enabled through enableEventTypes or enableInput.
     */
    protected boolean eventsEnabled = false;
    /**
     * True while no explicit cursor is set, meaning setCursor was last called with null.
     */
    protected boolean defaultCursor = true;
    protected int zOrder = 0;
    
    /**
     * Shared by all areas, so only one event runs on a worker at a time; while it is non-null,
     * processEvent drops further events from other threads.
     */
    private static Thread worker = null;
    /**
     * Handed from the dispatching thread to run(); the worker reads it once at start.
     */
    private static AWTEvent pendingEvent = null;
    
    protected AwtArea(Wob scene)
    {
        this.scene = scene;
        enableEvents(AWTEvent.COMPONENT_EVENT_MASK|AWTEvent.KEY_EVENT_MASK|AWTEvent.ACTION_EVENT_MASK);
        setLayout(null);
    }

    protected Wob getScene()
    {
        return scene;
    }
    
    protected void addChild(AwtArea childComponent)
    {
        // Index 0 is the top of AWT's paint and hit order, so a new child goes above its siblings
        // with zOrder 0.
        super.add(childComponent, 0);
        childComponent.fitToParent();
        childComponent.zOrder = 0;
        scene.repaint();
    }

    protected void moveToZOrder(int zOrder, int definedOrder)
    {
        // Assumes the parent is also an AwtArea; any other parent fails the cast.
        AwtArea par = (AwtArea) getParent();
        par.remove(this);
        // The index is computed after removal, so this area is not counted among the siblings it
        // is placed against.
        par.addImpl(this, null, par.findInsertIndex(zOrder, definedOrder));
        this.zOrder = zOrder;
        scene.repaint();
    }

    /**
     * Swaps this area with its neighbour one index away, but only when that neighbour has the same
     * zOrder, so a step never leaves its z-order band. Forward means toward index 0, the top. At
     * either end of the band nothing moves, but the scene still repaints.
     */
    protected void stepZOrder(boolean forward)
    {
        AwtArea par = (AwtArea) getParent();
        Component[] comps = par.getComponents();
        for(int c = 0; c < comps.length; c++)
            if (comps[c] == this)
            {
                if (forward)
                {
                    if (c > 0 && ((AwtArea) comps[c - 1]).zOrder == zOrder)
                        par.add(this, c - 1);
                }
                else
                    if (c < comps.length -1 && ((AwtArea) comps[c + 1]).zOrder == zOrder)
                        par.add(this, c + 1);
                scene.repaint();
                return;
            }
    }

    /**
     * Scans siblings sorted by descending zOrder. toPlace is the first index with an equal zOrder
     * and possible is the first index with a lower one. Example: sibling z-orders [5,5,3,1] and
     * zOrder 3 give toPlace 2 and possible 3. definedOrder -1 returns 3, after the 3-band.
     * definedOrder 0 returns 2. definedOrder 5 would be 7, which is past 3, so it returns 3. For
     * zOrder 4 no sibling is equal, so toPlace becomes possible and both cases return 2.
     */
    private int findInsertIndex(int zOrder, int definedOrder)
    {
        int toPlace = -1;
        int possible = -1;
        int indexes = getComponentCount();
        for(int c = 0; c < indexes; c++)
        {
            int otherZ = ((AwtArea) getComponent(c)).zOrder;
            if (toPlace == -1 && otherZ == zOrder)
                toPlace = c;
            
            if (otherZ < zOrder)
            {
                //Place before lowerZorder comp
                if (c == 0)
                    toPlace = 0;
                possible = c;
                break;
            }
        }
        // No sibling has an equal or lower zOrder, so the new area goes at the end, below
        // everything.
        if (toPlace == -1 && possible == -1)
            return indexes;
        else
        {
            // A band of equal zOrder reaches the last sibling, so the band ends at the component
            // count.
            if (toPlace != -1 && possible == -1)
                possible = indexes;
            if (possible != -1 && toPlace == -1)
                toPlace = possible;
        }
        
        if (definedOrder == -1) //Place after the components of the same z-order
            return possible;
        else if (definedOrder > -1 && toPlace + definedOrder <= possible) //Offset from the first component of the same z-order
            return toPlace + definedOrder;
        return possible;//Offset out of range, place after the components of the same z-order
        
    }
    
    /**
     * Focus traversal follows the node's own focusability, not this component's.
     */
    public boolean isFocusTraversable()
    {
        return scene.isFocusable();
    }
    
    /**
     * Focus moves are not done in AWT; the node is sent a pulse and handles traversal itself.
     */
    public void transferFocus()
    {
        scene.sendPulse(29121);
    }

    public void transferFocusBackward()
    {
        scene.sendPulse(29122);
    }
    
    /**
     * Recursive, so a whole subtree is resized to the parent's full size, origin 0,0. Nothing
     * happens while detached.
     */
    protected void fitToParent()
    {
        Container parCont = getParent();
        if (parCont != null)
        {
            Dimension size = parCont.getSize();
            setBounds(0, 0, size.width, size.height);
            for (int cnt = 0; cnt < getComponentCount(); cnt++)
                ((AwtArea) getComponent(cnt)).fitToParent();
        }
    }

    protected final void enableEventTypes(long eventTypes)
    {
        // Asking for mouse events also switches on motion events.
        if ((eventTypes & AWTEvent.MOUSE_EVENT_MASK) > 0)
            eventTypes |= AWTEvent.MOUSE_MOTION_EVENT_MASK;
        if ((eventTypes & AWTEvent.MOUSE_EVENT_MASK) > 0 || (eventTypes & AWTEvent.MOUSE_MOTION_EVENT_MASK) > 0)
            eventsEnabled = true;
        enableEvents(eventTypes);
    }

    protected final void disableEventTypes(long eventTypes)
    {
        disableEvents(eventTypes);
    }
    
    protected void enableInput()
    {
        enableEvents(AWTEvent.MOUSE_EVENT_MASK|AWTEvent.MOUSE_MOTION_EVENT_MASK|AWTEvent.MOUSE_WHEEL_EVENT_MASK);
        eventsEnabled = true;
        forwardingInput = true;
    }
    
    /**
     * Hit testing follows the node's own shape rather than this rectangle. AWT coordinates are
     * mapped into the node's local space and the node decides. The check is refused before the
     * display has a layout rectangle.
     */
    public boolean contains(int x, int y)
    {
        if (scene.getCore().getDisplay()._getDisplayRect() == null)
            return false;
        
        // No events while the debugger has paused the program
        if (Core.debuggerPaused)
            return false;

        // Converting and testing under one shared lock keeps the transform from changing between
        // the two steps.
        synchronized (Wob._containsLock)
        {
            double[] cont = scene.toLocal(x, y);
            x = (int) cont[0];
            y = (int) cont[1];
            return scene.contains(x,y);
        }
    }

    public synchronized void setCursor(Cursor cursor) 
    {
        defaultCursor = cursor == null;
        super.setCursor(cursor);
    }
    
    public void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x,y,width,height);
        Component[] children = getComponents();
        for (int c = 0; c < children.length; c++)
            children[c].setBounds(0,0,getSize().width,getSize().height);
    }
    
    /**
     * Body of the worker thread. The finally clears worker even if dispatch throws, which ends the
     * caller's polling loop in processEvent.
     */
    public void run()
    {
        try
        {
            processEvent(pendingEvent);
        }
        finally
        {
            worker = null;
        }
    }
    
    protected void processEvent(AWTEvent event)
    {
        //While a debug listener is attached, events are processed on a separate thread
        //and the calling thread waits until that thread is done.
        if (scene.getCore().awtComponent != null && Thread.currentThread() != worker)
        {
            // The event is dropped if the debugger is paused or another worker is still busy.
            if (!Core.debuggerPaused && worker == null)
            {
                pendingEvent = event;
                worker = new Thread(this, decodeString(""));
                worker.start();
                try
                {
                    // Polls every 10 ms, so the caller stays blocked until the worker clears the
                    // field or the debugger pauses.
                    while (!Core.debuggerPaused && worker != null)
                        Thread.sleep(10);
                }
                catch (Exception exc)
                {
                    exc.printStackTrace();
                }
            }
            // Every event seen on a non-worker thread returns here; the worker thread alone takes
            // the branch below.
            return;
        }

        Core core = scene.getCore();
        // All dispatch is serialised on the core object, so node state is not changed by two
        // events at once.
        synchronized(core)
        {
            if (event instanceof FocusEvent)
            {
                scene.processEvent(event);
                processFocusEvent((FocusEvent)event);
            }
            else if (event instanceof MouseEvent)
            {
                MouseEvent mEvent = (MouseEvent) event;
                dispatchMouseEvent(mEvent);
                // Runs after dispatchMouseEvent has restored the event's coordinates, so the core
                // mouse position is computed from the original AWT point.
                double[] cont = scene.getCore()._getActiveScene().toLocal(mEvent.getX(), mEvent.getY());
                scene.getCore().setMousePosition((int)cont[0], (int)cont[1]);
            }
            else if (event instanceof KeyEvent)
            {
                scene.getCore().getDisplay().processKeyEvent((KeyEvent) event);
                scene.processEvent(event);
                processKeyEvent((KeyEvent)event);
            }
            else if (event instanceof ComponentEvent)
            {
                scene.processEvent(event);
                processComponentEvent((ComponentEvent)event);
            }

            // Clears the worker flag on the direct path as well.
            worker = null;
        }
    }
    
    /**
     * Maps each AWT mouse ID to a numeric pulse and sends it with parent-local coordinates. IDs
     * outside the list are ignored.
     */
    private void forwardMouseToCore(MouseEvent event, int x, int y)
    {
        //Only forward when input forwarding is enabled and the node has a parent
        if (!forwardingInput || scene.getParent() == null)
            return;
        int id = 0;
        switch (event.getID())
        {
            case MouseEvent.MOUSE_CLICKED:
                id = 29107;
                break;
            case MouseEvent.MOUSE_PRESSED:
                id = 29105;
                break;
            case MouseEvent.MOUSE_RELEASED:
                id = 29106;
                break;
            case MouseEvent.MOUSE_MOVED:
                id = 29101;
                break;
            case MouseEvent.MOUSE_ENTERED:
                id = 29103;
                break;
            case MouseEvent.MOUSE_EXITED:
                id = 29104;
                break;
            case MouseEvent.MOUSE_DRAGGED:
                id = 29102;
                break;
            case MouseEvent.MOUSE_WHEEL:
                id = 29120;
                break;
            default:
                return;
        }
        // With the right button down only press, release and click are sent, with their id plus 10
        // (a right press sends 29115). Right-button moves, drags, enters, exits and wheel events
        // are dropped.
        if ((event.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
        {
            if (id == 29105 || id == 29106 || id == 29107)
                scene.sendNumber2D(x, y, id + 10);
        }
        else if (id == 29120)
            scene.sendNumber(Java2Code.getWheelRotation(event), id);
        else
            scene.sendNumber2D(x, y, id);
    }
    
    private void dispatchMouseEvent(MouseEvent event)
    {
        int eventX = event.getX();
        int eventY = event.getY();
        // Parent-local coordinates are what gets forwarded to the core.
        double[] pos = scene.getParent().toLocal(eventX, eventY);
        double x = pos[0];
        double y = pos[1];
        forwardMouseToCore(event, (int) x, (int) y);

        //Convert event position to inner component coordinate system
        pos = scene.toLocal(x, y);
        // Offset that moves the event point into node-local space. Example: AWT point (100,50)
        // that maps to local (20,10) gives a diff of (-80,-40).
        int diffX = Math.round((float) pos[0] - eventX);
        int diffY = Math.round((float) pos[1] - eventY);

        event.translatePoint(diffX, diffY);
        

        //On a press, give the display's container the focus unless it already holds it
        try
        {
            if (event.getID() == MouseEvent.MOUSE_PRESSED && scene.getCore().getDisplay().getAwtContainer() != null)
            {
                Component top = this;
                // Walks up to the component just below the Window. The instanceof test after the
                // loop fails for areas not inside a Window.
                while (top.getParent() != null && !(top.getParent() instanceof Window))
                    top = top.getParent();

                if (top instanceof Window)
                {
                    boolean hasFocus = false;
                    Component tempFocusOwner = ((Window)top).getFocusOwner();
                    if (tempFocusOwner != null)
                        for(Component test = tempFocusOwner; test.getParent() != null; test = test.getParent())
                            if (test == scene.getCore().getDisplay().getAwtContainer())
                            {
                                hasFocus = true;
                                break;
                            }
                    if (!hasFocus)
                        scene.getCore().getDisplay().getAwtContainer().requestFocus();
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        //Dispatch to scene node
        scene.processEvent(event);

        //Dispatch to the listeners of this area
        switch(event.getID())
        {
            case MouseEvent.MOUSE_PRESSED:
            case MouseEvent.MOUSE_RELEASED:
            case MouseEvent.MOUSE_CLICKED:
            case MouseEvent.MOUSE_ENTERED:
            case MouseEvent.MOUSE_EXITED:
                super.processMouseEvent(event);
                scene.getCore().getDisplay()._decidePopup(event);
                break;
            case MouseEvent.MOUSE_MOVED:
            case MouseEvent.MOUSE_DRAGGED:
                super.processMouseMotionEvent(event);
                break;
            case MouseEvent.MOUSE_WHEEL:
                Java2Code.dispatchWheelToArea(event, this);
                break;
        }
        
        // Restores the original coordinates, since the same event object is read again in
        // processEvent after this returns.
        event.translatePoint(-diffX, -diffY);
    }
    
    protected void dispatchWheelEvent(MouseWheelEvent event)
    {
        super.processMouseWheelEvent(event);
    }
    
    /**
     * XORs each character with a value picked by its index modulo 5, so running the result through
     * again gives back the input.
     */
    private static String decodeString(String str)
    {
        char[] data = str.toCharArray();
        int len = data.length;
        for (int i = 0; i < len; i++)
        {
            data[i] ^= ((int) (i % 5) == 0 ? 109 : ((int) (i % 5) == 1 ? 18 : ((int) (i % 5) == 2 ? 94 : ((int) (i % 5) == 3 ? 21 : 3))));;
        }
        return new String(data);
    }
}
