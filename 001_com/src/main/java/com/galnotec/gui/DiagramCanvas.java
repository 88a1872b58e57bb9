package com.galnotec.gui;

import com.galnotec.gui.misc.HelpTextRemover;
import com.galnotec.gui.misc.UnionLayout;
import com.galnotec.project.WireModel;
import com.galnotec.project.WobModel;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;

public class DiagramCanvas extends JLayeredPane implements HelpTextRemover {

	/* Position of the top-left corner of the content after normalizing the origin. */
    public static final int ORIGIN_OFFSET = 1000; 
    
	WobViewPane document;

	/* The graph origin. Model points are drawn relative to this point. */
	private Point origin = new Point();

	/* Remember  mouse x/y position to compute the amount the mouse has moved
	 * when dragging. */
	Point dragStart;
	
	/* Draw a simple "rubber band" when the user drags the mouse and the mouse
	   pointer currently points to an empty area of the graph. */
	Rectangle selectionRect;

	/* Restore the original select state when performing a rectangle selection. */
	private boolean[] selectionBackup;

	/* Remember all children when performing a rectangle selection. */
	private Component[] componentSnapshot;

	/* Define which views this panel accepts as document view. */
	private int viewType = 0;
	
	private JComponent helpTextPane = null;

    static Point mouseLocation = new Point();
    
    /* Whether the custom cursor is currently set. */
    boolean customCursorActive = false;

    static Cursor crosshairCursor;
    static Cursor panCursor;

    static {
    	String crosshairImagePath;
        String panImagePath;

    	/* Choose the cursor images depending on the supported cursor size
    	 * and the platform. */
    	Dimension maxCursorSize = Toolkit.getDefaultToolkit().getBestCursorSize(
    			32, 32);
    	
    	if ((maxCursorSize.width < 32) || WFConstants.isMac()) {
    		crosshairImagePath = decodeString(""); //$NON-NLS-1$
            panImagePath = decodeString("");          //$NON-NLS-1$    		
    	}
    	else {
    		crosshairImagePath = decodeString(""); //$NON-NLS-1$
        	panImagePath = decodeString("");            //$NON-NLS-1$    		
    	}

		Image image = new ImageIcon(CanvasPanel.class.getResource(
				decodeString("") //$NON-NLS-1$
						+ crosshairImagePath)).getImage();
		
		crosshairCursor = Toolkit.getDefaultToolkit().createCustomCursor(
				image, new Point(0, 0), decodeString("")); //$NON-NLS-1$

		image = WFUtils.getImageIcon(panImagePath).getImage();
		panCursor = Toolkit.getDefaultToolkit().createCustomCursor(image,
				new Point(0, 0), decodeString("")); //$NON-NLS-1$
    }
    
    /**
     * Compute a point in model coordinates from a point given in screen
     * coordinates.
     * 
     * @param in	Point in screen coordinates.
     * @return Point with converted coordinates.
     */
	public Point toModelPoint(Point in) {
		int x = (int) ((in.x - origin.x) / getScale());
		int y = (int) ((in.y - origin.y) / getScale());
		return new Point(x, y);
	}
	
    /**
     * Compute a point in screen coordinates from a point given in model
     * coordinates, taking the origin into account.
     * 
     * @param in	Point in model coordinates.
     * @return Point with converted coordinates.
     */
	public Point toScreenPoint(Point in) {
		int x = (int) (in.x * getScale());
		int y = (int) (in.y * getScale());
		return new Point(x + origin.x, y + origin.y);
	}
	
	@Override
	public Dimension getPreferredSize() {
		Rectangle r = computeContentBounds();
		Dimension size = r.getSize();
		size.width = Math.max(size.width, document.getViewport().getExtentSize().width);
		size.height = Math.max(size.height, document.getViewport().getExtentSize().height);
		
		return new Dimension(size.width + ORIGIN_OFFSET * 2, size.height + ORIGIN_OFFSET * 2);
	}

	public boolean isCustomCursor() {
		return customCursorActive;
	}
	
    public void setCustomCursor(boolean custom) {
    	if (true == custom) {
        	setCursor(crosshairCursor);
        	customCursorActive = true;    		
    	}
    	else {
    		setCursor(null);
    		customCursorActive = false;
    	}
    }

    public static Point getMouseLocation() {
        return mouseLocation;
    }
    
	/* The view type of this panel. It only follows WF.selectedViewType
	 * when that is one of the accepted view types. */
	public int getViewType() {
		return viewType;
	}

	public double getScale() {
		/* Full size for view type 0, half size otherwise. */
		if (getViewType() == 0) {
			return 1;
		}
		else {
			return 0.50;
		}
	}
	
	public WobViewPane getDocument() {
		return document;
	}

	
	public void refreshComponents() {
		Component[] comps = getComponents();

		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof DropTargetPanel) {
				((DropTargetPanel) comps[i]).removeListener();
			}
			else if (comps[i] instanceof WireConnector) {
				((WireConnector) comps[i]).removeFromModel();
			}
		}
	}
	
	
	/**
	 * Method onViewTypeChanged.
	 */
	public void onViewTypeChanged() {
		/* Only react if WF.selectedViewType is an accepted view type and
		   differs from the one saved in this panel. */
		if ((WF.selectedViewType == 0
				|| WF.selectedViewType == 2)
				&& WF.selectedViewType != viewType) {

			viewType = WF.selectedViewType;

			Component[] comps = getComponents();

			for (int i = 0; i < comps.length; i++) {
				if (comps[i] instanceof DropTargetPanel) {
					((DropTargetPanel) comps[i]).refreshSize();
				}
				else if (comps[i] instanceof WireConnector) {
					((WireConnector) comps[i]).updateBounds();
				}
			}

			/* After the components have been updated, move the content back
			 * to the normalized origin. */
			normalizeOrigin(false);
		}
	}

    
	/**
	 * Method containsModel.
	 * @param model model object
	 * @return boolean
	 */
	public boolean containsModel(Object model) {
		Component comps[] = getComponents();
		
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof DropTargetPanel) {
				if (((DropTargetPanel)comps[i]).getModel() == model) {
					return true;
				}
			}
			else if (comps[i] instanceof WireConnector) {
				if (((WireConnector)comps[i]).getWireModel() == model) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	
	/**
	 * Method updateAllWirePositions.
	 */
	public void updateAllWirePositions() {
		Enumeration e = document.getWobModel().getChildren().elements();
		
		while(e.hasMoreElements()) {
			((WobModel)e.nextElement()).updateWirePositions();
		}			
	}
	
	
	/**
	 * Method syncComponents.
	 */
	public void syncComponents() {
		/* First step: synchronize all modules. */
		Enumeration e = document.getWobModel().getChildren().elements();
		
		while(e.hasMoreElements()) {
			Object obj = e.nextElement();
			if (containsModel(obj) == false) {
				WobModel mod = (WobModel) obj;
				DropTargetPanel panel = new DropTargetPanel(mod, this);
				
				/* Keep the panel hidden until it is set up. */
				panel.setVisible(false);
				add(panel, JLayeredPane.PALETTE_LAYER);
				
				panel.refreshAll();
				
				moveToFront(panel);
				
				panel.setVisible(true);
			}
		}
		
		/* Second step: synchronize all wires. */
		if (document.getWobModel().getWireChildren() != null) {
			e = document.getWobModel().getWireChildren().elements();

			while (e.hasMoreElements()) {
				WireModel wireModel = (WireModel)e.nextElement();
				
				if (containsModel(wireModel) == false) {
					WireConnector wire = new WireConnector(wireModel, this);
					
					wire.setVisible(false);
					
					add(wire, JLayeredPane.DEFAULT_LAYER);						
					
					wire.updateGeometry();
					wire.setVisible(true);					
				}
			}
		}
		
		/* Let the layout pane rebuild its layer manager. */
		if (getContentsPane().getLayoutPane() != null) {
			getContentsPane().getLayoutPane().updateLayerManager();			
		}
	}
	

	/* In case a rectangle selection is performed the origin select state
	 * must be restored when the selection area changes. */
	final void saveSelectionState() {
		/* Remember all children, so we can check if they are inside the selection
		   area. */
		componentSnapshot = getComponents();

		/* Remember the old selection status of the components. */
		selectionBackup = new boolean[componentSnapshot.length];

		for (int i = 0; i < selectionBackup.length; i++) {
			Component comp = componentSnapshot[i];

			if (comp instanceof DropTargetPanel) {
				DropTargetPanel panel = (DropTargetPanel) comp;
				selectionBackup[i] = panel.getModel().isSelected();
			}
			else if (comp instanceof WireConnector) {
				WireConnector inst = (WireConnector) comp;
				selectionBackup[i] = inst.getWireModel().isSelected();
			}
		}
	}
	
	
	void applySelection(MouseEvent e) {
		/* Use the current rubberband rect and check whether it intersects
		   the child. Restore the original select state otherwise. */
		for (int i = 0; i < componentSnapshot.length; i++) {
			Component comp = componentSnapshot[i];

			if (comp instanceof DropTargetPanel) {
				DropTargetPanel panel = (DropTargetPanel) comp;

				/* Check if the rubberband rect intersects the instance's bounds. */
				if (selectionRect.intersects(panel.getBounds())) {
					if (e.isShiftDown() == true) {
						/* Shift-selection: select it. */
						panel.getModel().setSelected(true);
					}
					else {
						/* Plain selection: toggle the original state. */
						panel.getModel().setSelected(!selectionBackup[i]);
					}
				}
				/* We are NOT within the current area. Restore original
				 * select state. */
				else {
					panel.getModel().setSelected(selectionBackup[i]);
				}
			}
			/* Wires are tested with the rect translated into their own
			   coordinates. */
			else if (comp instanceof WireConnector) {
				WireConnector inst = (WireConnector) comp;
				Rectangle rect = new Rectangle(selectionRect);
				rect.translate(-(inst.getLocation().x), -(inst.getLocation().y));

				if (inst.intersects(rect) == true) {
					if (e.isShiftDown() == true) {
						inst.getWireModel().select(true);
					}
					else {
						inst.getWireModel().select(!selectionBackup[i]);
					}
				}
				else {
					inst.getWireModel().select(selectionBackup[i]);
				}
			}
		}
	}		
	
	public DiagramCanvas(WobViewPane document) {
		this.document = document;

		addKeyListener(new ScreenshotKeyListener(this));

		/* Handles mouse presses, drags and the selection rect. */
		CanvasMouseHandler mouseListener = new CanvasMouseHandler(this);
		addMouseListener(mouseListener);
		addMouseMotionListener(mouseListener);
		
		setLayout(new UnionLayout()); 

		setOpaque(true);
		
		syncComponents();        	
  	    
        setBackground(Color.WHITE);
        
		if (WF.showHelpTexts()) {
			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
	
			setLayout(gbl);
	
			c.anchor = GridBagConstraints.CENTER;
			c.insets = new Insets(0, 0, 100, 100);
			helpTextPane = WF.createBodyWithHeader(Messages
					.getString(decodeString("")), Messages //$NON-NLS-1$
					.getString(decodeString(""))); //$NON-NLS-1$
			add(helpTextPane, c);
	
			WF.addHelpTextAdapter(this);
		}
        
        setAutoscrolls(true);
	}
	

	/**
	 * Removes the help text and restores the default layout.
	 */
	public void removeHelpTexts() {
		remove(helpTextPane);
		helpTextPane = null;
		setLayout(new UnionLayout()); 
	}
	
	/**
	 * Method getWobModel.
	 * @return WobModel of the contents pane
	 */
	public WobModel getWobModel() {
		return getContentsPane().getWobModel();
	}

	public WobContentsPane getContentsPane() {
		return document.getContentsPane();
	}


	/**
	 * @return the origin of the graph
	 */
	public Point getOrigin() {
		return origin;
	}


	/**
	 * Computes the bounding rectangle of all module panels, or an empty
	 * rectangle if there are none.
	 */
	private Rectangle computeContentBounds() {
		int x1 = 1000 * 1000;
		int x2 = 0;
		int y1 = 1000 * 1000;
		int y2 = 0;

		Component comps[] = getComponents();

		/* Is there any module panel? */
		int popAmount = 0;
		for (int i = 0; i < comps.length; i++) {
			if (((JComponent) comps[i]) instanceof DropTargetPanel) {
				popAmount++;
			}
		}		
		if (popAmount == 0) {
			return new Rectangle(0, 0, 0, 0);
		}

		for (int i = 0; i < comps.length; i++) {
			JComponent module = (JComponent) comps[i];
			if (module instanceof DropTargetPanel) {
				x1 = Math.min(x1, module.getLocation().x);
				x2 = Math.max(x2, module.getLocation().x + module.getWidth());
				
				y1 = Math.min(y1, module.getLocation().y);
				y2 = Math.max(y2, module.getLocation().y + module.getHeight());
			}
		}
		return new Rectangle(x1, y1, x2 - x1, y2 - y1);
	}

	
	/**
	 * Method normalizeOrigin.
	 * Shifts all components so that the content starts at ORIGIN_OFFSET.
	 */
	public void normalizeOrigin(boolean complete) {

		/* Save the view position so it can be restored after shifting. */
		if (complete == true) {
			document.saveViewPosition();
		}
		
		Component comps[] = getComponents();

		/* Get the shifting needed to norm the origin. */
		Rectangle boundChanged = computeContentBounds();
		final int x1 = boundChanged.x;
		final int y1 = boundChanged.y; 

		/* If the top-left corner is at ORIGIN_OFFSET, 
		 * no need to move components. */
		if (!boundChanged.isEmpty()
				&& (x1 != ORIGIN_OFFSET || y1 != ORIGIN_OFFSET)) {
			final int xShift = ORIGIN_OFFSET - x1;
			final int yShift = ORIGIN_OFFSET - y1;			
			
			origin.translate(xShift, yShift);
			
			for(int i = 0; i < comps.length; i++) {
				JComponent module = (JComponent) comps[i];
				
				Point currentLocation = module.getLocation();
				currentLocation.translate(xShift, yShift);
				module.setLocation(currentLocation);
			}
				
			/* Restore the saved view position. */
			if (complete == true) {
				document.restoreViewPosition();	
			}
		}
	}
	
	
	public boolean isFocusable() {
		return true; // Needed so the key listener receives events.
	}
	
	public void paint(Graphics g) {
        super.paint(g);

        if (selectionRect != null) {
           	g.setColor(Color.darkGray);
        	g.drawRect(selectionRect.x, selectionRect.y, selectionRect.width,
        			selectionRect.height);
        }
    }

	private static String decodeString(String code) {
	    char[] buf = code.toCharArray();
	    char[] masks = { ' ', '\'', 'w', '[', '.' };
		int maskIndex;
	    
	    for (int i = 0; i < buf.length; i++) {
	        switch (i % masks.length) {
				case 0:
					maskIndex = 0;
					break;
					
				case 1:
					maskIndex = 1;
					break;
	
				case 2:
					maskIndex = 2;
					break;
	
				case 3:
					maskIndex = 3;
					break;
	
				default:
					maskIndex = 4;
			}
			
	        buf[i] = (char) (buf[i] ^ masks[maskIndex]);
	    }
	    
	    return new String(buf);
	}

}
