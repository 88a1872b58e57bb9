package com.galnotec.gui;

import com.galnotec.project.WireModel;
import com.galnotec.project.WobModel;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

public class WireConnector extends JComponent implements PropertyChangeListener {

	private Point startPoint;

	private Point bendPoint1;

	private Point bendPoint2;

	private Point endPoint;

	public static final int SIDE_SOUTH = 3;

	public static final int SIDE_EAST = 2;

	public static final int SIDE_NORTH = 1;

	public static final int SIDE_WEST = 0;

	private static Color colorLight;

	private static Color colorMid;

	private static Color colorDark;

	WireModel wireModel;

	private DiagramCanvas wireView;

	int exitSide = 0;

	private boolean selected = false;

	private static JMenu colorMenu;

	private static Hashtable colorTable = new Hashtable();

	static JButton colorButton;

	static int initialToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay();

	private static final String menuTitle = Messages.getString(decodeString(""));

	private static int[] routeXs = new int[4];

	private static int[] routeYs = new int[4];

	private static BasicStroke dashedThickStroke = new BasicStroke(3.0F, 0, 0, 1.0F, new float[] { 4.0F, 8.0F }, 0.0F);;

	private static BasicStroke dashedWideStroke = new BasicStroke(5.0F, 0, 0, 1.0F, new float[] { 5.0F, 10.0F }, 0.0F);;

	private static BasicStroke dashedThinStroke = new BasicStroke(1.0F, 0, 0, 1.0F, new float[] { 4.0F, 8.0F }, 0.0F);

	private static BasicStroke dashedMediumStroke = new BasicStroke(3.0F, 0, 0, 1.0F, new float[] { 5.0F, 10.0F }, 0.0F);

	private static final int LINE_STRAIGHT = 0;

	private static final int LINE_ONE_BEND = 1;

	private static final int LINE_TWO_BEND = 2;

	private static ScratchPath pathBuilder = null;
	static {

		colorTable.put((decodeString("")), new Color(6381921));

		colorTable.put((decodeString("")), new Color(11184810));

		colorTable.put((decodeString("")), new Color(6381921));

		colorTable.put((decodeString("")), new Color(14540253));

		colorTable.put((decodeString("")), new Color(14540253));

		colorTable.put((decodeString("")), new Color(14540253));

		colorTable.put((decodeString("")), new Color(8388608));
		colorTable.put((decodeString("")), new Color(15622240));
		colorTable.put((decodeString("")), new Color(8388608));

		colorTable.put((decodeString("")), new Color(32768));

		colorTable.put(decodeString(""), new Color(6343776));

		colorTable.put(decodeString(""), new Color(32768));

		colorTable.put(decodeString(""), new Color(23236));

		colorTable.put((decodeString("")), new Color(3772612));
		colorTable.put((decodeString("")), new Color(23236));
		colorTable.put((decodeString("")), new Color(12368896));
		colorTable.put((decodeString("")), new Color(15461120));
		colorTable.put((decodeString("")), new Color(12368896));

		if (!System.getProperty((decodeString("")))
				.startsWith((decodeString("")))) {
			pathBuilder = new ScratchPath();
		}
		if (WFConstants.isMac()) {

			colorLight = new Color(9295103);

			colorMid = new Color(5488383);

			colorDark = new Color(1681663);

		} else {

			colorLight = UIManager.getColor((decodeString("")))
					.brighter().brighter();

			colorMid = UIManager.getColor((decodeString(""))).brighter();

			colorDark = UIManager.getColor((decodeString("")))
					.brighter().darker();
		}

		Vector v1 = new Vector();

		colorMenu = new JMenu(menuTitle);

		ButtonGroup buttonGroup = new ButtonGroup();

		for (int i = 0; i < WireModel.colorNames.length; i++) {
			int token = WireModel.getColorIDAt(i);
			MirroredRadioMenuItem menuItem = new MirroredRadioMenuItem(WireModel.colorNames[i],
					"" + token, WFUtils.getImageIcon(WireModel.iconFileNamesAtIndex[i]));

			if (token == 1) {
				menuItem.setSelected(true);
			}

			buttonGroup.add(menuItem);
			v1.add(menuItem);
			colorMenu.add(menuItem);
			menuItem.addItemListener(new ColorChoiceListener(token));

		}

		colorButton = new IconOnlyButton();

		JPopupMenu popupMenu = new JPopupMenu();

		Enumeration e = v1.elements();

		while (e.hasMoreElements()) {
			popupMenu.add(((MirroredRadioMenuItem) e.nextElement()).getMirror());
		}

		colorButton.addMouseListener(new PopupMenuShowListener(popupMenu));

		colorButton.setIcon(WFUtils.getImageIcon((decodeString(""))));

		colorButton.setToolTipText(menuTitle);

	}

	public void scrollToVisible() {

		Rectangle g = new Rectangle(getLocation().x, getLocation().y, 300, 300);

		Rectangle f = new Rectangle(g);

		f.translate(-g.x, -g.y);

		scrollRectToVisible(new Rectangle(f));

	}

	public void updateSelection() {

		repaint();

		if (getWireModel().getSourceWobModel().getProject().getSelectionManager().getSingleSelected() == getWireModel()) {

			scrollToVisible();

		}

	}

	public void setHighlighted(boolean highlighted) {

		if (findSourceBox() != null) {

			findSourceBox().setHighlighted(highlighted);

		}

		if (findTargetBox() != null) {

			findTargetBox().setHighlighted(highlighted);

		}

	}

	public DropTargetPanel findSourceBox() {

		WobModel source = getWireModel().getPort1().getWobModel();

		Component[] comps = wireView.getComponents();

		for (int i = 0; i < comps.length; i++) {

			if (comps[i] instanceof DropTargetPanel) {

				DropTargetPanel db = (DropTargetPanel) comps[i];

				if (db.getModel() == source) {

					return db;

				}

			}

		}

		return null;

	}

    public DropTargetPanel findTargetBox() {

        WobModel target = getWireModel().getPort2().getWobModel();

        Component[] comps = wireView.getComponents();

        for (int i = 0; i < comps.length; i++) {

            if (comps[i] instanceof DropTargetPanel) {

                DropTargetPanel db = (DropTargetPanel) comps[i];

                if (db.getModel() == target) {

                    return db;

                }

            }

        }

        return null;

    }

	/**
	 * @see java.awt.Component#contains(int, int)
	 */

	public boolean contains(int x, int y) {

		if (wireModel.getViewMode() == 2) {
			return false;
		}

		if (wireView.isCustomCursor()) {
			return false;
		}

		Rectangle[] rects = computeSegments();

		return rects[0].contains(x,y) || rects[1].contains(x,y) || rects[2].contains(x,y);

	}

	public static JButton getColorButton() {

		return colorButton;

	}

	public static JMenu getColorMenu() {

		return colorMenu;

	}

	public void updateBounds() {

		updateGeometry();

	}

    private boolean isFullyActive() {
        if (getWireModel().getViewMode() == 1) {
            boolean weAreAnimated = true;
            Enumeration wires = wireModel.getConnectedWires().elements();
            while (wires.hasMoreElements()) {
                WireModel wire = (WireModel) wires.nextElement();
                if (!wire.isSelected()) {
                    weAreAnimated = false;
                    break;
                }
            } // end while()
            return weAreAnimated;
        }
        return getWireModel().isSelected();
    } // end isFullyActive()

	private Color getLightColor() {
        Color answer = null;

        if (isFullyActive()) {
            answer = colorLight;
        } // end if we're fully active
        else {
            String colorToFetch = decodeString("");
            if (getWireModel().getViewMode() == 1) {
                colorToFetch = decodeString("");
            }
            else if (getWireModel().getColorID() == 4) {
                colorToFetch = decodeString("");
            }
            else if (getWireModel().getColorID() == 0) {
                colorToFetch = decodeString("");
            }
            else if (getWireModel().getColorID() == 3) {
                colorToFetch = decodeString("");
            }
            else if (getWireModel().getColorID() == 2) {
                colorToFetch = decodeString("");
            }
            else if (getWireModel().getColorID() == 5) {
                colorToFetch = decodeString("");
            }
            answer = (Color) colorTable.get(colorToFetch);
        } // end else if regular view

        if (selected) {
            if (wireView.getViewType() == 0) {
                return Color.RED;
            } // end if
            return Color.RED;
        } // end if

        return answer;
    } // end getLightColor()

	private Color getMidColor() {
        Color answer = null;

        if (isFullyActive()) {
            answer = colorMid;
        } // end if we're fully active
        else {
            String colorToFetch = decodeString("");
            if (getWireModel().getViewMode() == 1) {
                colorToFetch = decodeString("");
            }
            else if (getWireModel().getColorID() == 4) {
                colorToFetch = decodeString("");
            }
            else if (getWireModel().getColorID() == 0) {
                colorToFetch = decodeString("");
            }
            else if (getWireModel().getColorID() == 3) {
                colorToFetch = decodeString("");
            }
            else if (getWireModel().getColorID() == 2) {
                colorToFetch = decodeString("");
            }
            else if (getWireModel().getColorID() == 5) {
                colorToFetch = decodeString("");
            }
            answer = (Color) colorTable.get(colorToFetch);
        } // end else if regular view

        if (selected) {
            if (wireView.getViewType() == 0) {
                return Color.RED;
            } // end if
            return Color.RED;
        } // end if

        return answer;
    } // end getMidColor()

	private Color getDarkColor() {
        Color answer = null;

        if (isFullyActive()) {
            answer = colorDark;
        } // end if we're fully active
        else {
            String colorToFetch = decodeString("");
            if (getWireModel().getViewMode() == 1) {
                colorToFetch = decodeString("");
            }
            else if (getWireModel().getColorID() == 4) {
                colorToFetch = decodeString("");
            }
            else if (getWireModel().getColorID() == 0) {
                colorToFetch = decodeString("");
            }
            else if (getWireModel().getColorID() == 3) {
                colorToFetch = decodeString("");
            }
            else if (getWireModel().getColorID() == 2) {
                colorToFetch = decodeString("");
            }
            else if (getWireModel().getColorID() == 5) {
                colorToFetch = decodeString("");
            }
            answer = (Color) colorTable.get(colorToFetch);
        } // end else if regular view

        if (selected) {
            if (wireView.getViewType() == 0) {
                return Color.RED;
            } // end if
            return Color.RED;
        } // end if

        return answer;
    } // end getDarkColor()

	public void removeFromModel() {

		wireModel.removePropertyChangeListener(this);

	}

	public WireModel getWireModel() {

		return wireModel;

	}

	public void setSelected(boolean selected) {

		this.selected = selected;

		wireView.moveToFront(this);

		repaint();

	}

    public void propertyChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equals(decodeString(""))) {
            dispose();
        }
        else if (event.getPropertyName().equals(decodeString(""))) {
            refresh();
        }
        else if (event.getPropertyName().equals(decodeString(""))) {
            updateGeometry();
        }
        else if (event.getPropertyName().equals(decodeString(""))) {
            updateSelection();
        }
        else if (event.getPropertyName().equals(decodeString(""))) {
            refresh();
        }
        else if (event.getPropertyName().equals(decodeString(""))) {
            refresh();
        }
    } // end propertyChange()

	public WireConnector(WireModel aWireModel,DiagramCanvas aCanvas) {

		wireModel = aWireModel;

		wireView = aCanvas;

		startPoint = new Point();

		bendPoint1 = new Point();

		bendPoint2 = new Point();

		endPoint = new Point();

		refresh();

		addMouseListener(new WireMouseHandler(this));
		
		wireModel.addPropertyChangeListener(this);

	}

	public void refresh() {

		repaint();

	}

	public void dispose() {

		setHighlighted(false);

		ToolTipManager.sharedInstance().mouseExited(

		new MouseEvent(this,MouseEvent.MOUSE_EXITED,0,0,-1,-1,0,false,MouseEvent.NOBUTTON));

		getWireModel().removePropertyChangeListener(this);

		Container c = getParent();

		c.remove(this);

		c.repaint();

		ToolTipManager.sharedInstance().setInitialDelay(initialToolTipDelay);

	}

	public boolean isFocusable() {

		return true;

	}

	public boolean intersects(Rectangle rect) {

		Rectangle[] rects = computeSegments();

		return rects[0].intersects(rect) || rects[1].intersects(rect)

		|| rects[2].intersects(rect);

	}

	/**
	 * @return the hit areas of the three wire segments
	 */

	private Rectangle[] computeSegments() {

		Rectangle r0, r1, r2;

		if (getWireModel().getSourceWobModel() == getWireModel().getTargetWobModel()) {

			r0 = new Rectangle(startPoint.x,(startPoint.y - 2),30,3);

			r1 = new Rectangle(28,(endPoint.y - 2),3,(startPoint.y - endPoint.y));

			r2 = new Rectangle(endPoint.x,endPoint.y - 2,30,3);

			if (wireView.getViewType() == 0) {

				r0.grow(0,2);

				r1.grow(2,0);

				r2.grow(0,2);

			}

		}

		else {

			int ulx; // x of the current rectangle's upper left corner

			int uly; // y of the current rectangle's upper left corner

			if (startPoint.x >= bendPoint1.x && startPoint.y >= bendPoint1.y) {

				ulx = bendPoint1.x;

				uly = bendPoint1.y;

			} else {

				ulx = startPoint.x;

				uly = startPoint.y;

			}

			r0 = new Rectangle(ulx,uly,Math.abs(bendPoint1.x - startPoint.x) + 1,

											Math.abs(bendPoint1.y - startPoint.y));

			if (wireView.getViewType() == 0) {

				r0.grow(2,2);

			}

			else {

				r0.grow(1,1);

			}

			if (bendPoint1.x >= bendPoint2.x && bendPoint1.y >= bendPoint2.y) {

				ulx = bendPoint2.x;

				uly = bendPoint2.y;

			} else {

				ulx = bendPoint1.x;

				uly = bendPoint1.y;

			}

			r1 = new Rectangle(ulx,uly,Math.abs(bendPoint2.x - bendPoint1.x) + 1,

											Math.abs(bendPoint2.y - bendPoint1.y));

			if (wireView.getViewType() == 0) {

				r1.grow(2,2);

			}

			else {

				r1.grow(1,1);

			}

			if (bendPoint2.x >= endPoint.x && bendPoint2.y >= endPoint.y) {

				ulx = endPoint.x;

				uly = endPoint.y;

			} else {

				ulx = bendPoint2.x;

				uly = bendPoint2.y;

			}

			r2 = new Rectangle(ulx,uly,Math.abs(endPoint.x - bendPoint2.x) + 1,

											Math.abs(endPoint.y - bendPoint2.y));

			if (wireView.getViewType() == 0) {

				r2.grow(2,2);

			}

			else {

				r2.grow(1,1);

			}

		}

		Rectangle[] rects = { r0, r1, r2 };

		return rects;

	}

	private void drawEndCap(Graphics g, int posX, int posY, int exitSideVal) {

		boolean hasShadow = wireView.getViewType() == 0;

		Color colorLightActive = new Color(9295103);

		Color colorMidActive = new Color(5488383);

		Color colorDarkActive = new Color(1681663);

		if (!getWireModel().isEnabled()) {

			colorLightActive = new Color(16732240);

			colorMidActive = new Color(14690858);

			colorDarkActive = new Color(12059138);

		}

		int len = wireView.getViewType() == 0 ? 10 : 5;

		if (exitSideVal == SIDE_EAST) {

			if (hasShadow) {

				g.setColor(colorLightActive);

				g.drawLine(posX - len,posY - 1,posX,posY - 1);

			}

			g.setColor(colorMidActive);

			g.drawLine(posX - len,posY,posX,posY);

			if (hasShadow) {

				g.setColor(colorDarkActive);

				g.drawLine(posX - len,posY + 1,posX,posY + 1);

			}

		} else if (exitSideVal == SIDE_SOUTH) {

			if (hasShadow) {

				g.setColor(colorLightActive);

				g.drawLine(posX - 1,posY + len,posX - 1,posY);

			}

			g.setColor(colorMidActive);

			g.drawLine(posX,posY + len,posX,posY);

			if (hasShadow) {

				g.setColor(colorDarkActive);

				g.drawLine(posX + 1,posY + len,posX + 1,posY);

			}

		} else if (exitSideVal == SIDE_WEST) {

			if (hasShadow) {

				g.setColor(colorLightActive);

				g.drawLine(posX,posY - 1,posX + len,posY - 1);

			}

			g.setColor(colorMidActive);

			g.drawLine(posX,posY,posX + len,posY);

			if (hasShadow) {

				g.setColor(colorDarkActive);

				g.drawLine(posX,posY + 1,posX + len,posY + 1);

			}

		} else if (exitSideVal == SIDE_NORTH) {

			if (hasShadow) {

				g.setColor(colorLightActive);

				g.drawLine(posX - 1,posY - len,posX - 1,posY);

			}

			g.setColor(colorMidActive);

			g.drawLine(posX,posY - len,posX,posY);

			if (hasShadow) {

				g.setColor(colorDarkActive);

				g.drawLine(posX + 1,posY - len,posX + 1,posY);

			}

		}

		if (getWireModel().isBreakPoint()) {

			g.setColor(Color.RED);

		}

		else {

			g.setColor(Color.WHITE);

		}

		if (hasShadow) {

			if (exitSideVal == SIDE_EAST) {

				g.fillRect(posX - 12,posY - 1,2,3);

			}

			else if (exitSideVal == SIDE_SOUTH) {

				g.fillRect(posX - 1,posY + 9,3,2);

			}

			else if (exitSideVal == SIDE_WEST) {

				g.fillRect(posX + 9,posY - 1,2,3);

			}

			else if (exitSideVal == SIDE_NORTH) {

				g.fillRect(posX - 1,posY - 12,3,2);

			}

		}

		else {

			if (exitSideVal == SIDE_EAST) {

				g.fillRect(posX - 6,posY,2,1);

			}

			else if (exitSideVal == SIDE_SOUTH) {

				g.fillRect(posX,posY + 6,1,2);

			}

			else if (exitSideVal == SIDE_WEST) {

				g.fillRect(posX + 6,posY,2,1);

			}

			else if (exitSideVal == SIDE_NORTH) {

				g.fillRect(posX,posY - 6,1,2);

			}

		}

	}

	/**
	 * Draws the arrow head as a stack of filled rectangles.
	 * @param g
	 * @param posX
	 * @param posY
	 * @param side int indicating which side is exiting: SIDE_NORTH, SIDE_EAST, etc.
	 * @param drawShadow true to draw the larger arrow head
	 */
	public static void drawArrowHead(Graphics g,int posX,int posY,int side,boolean active,boolean drawShadow, Color c) {
		g.setColor(c);
        
		if (side == SIDE_EAST) {
			if (drawShadow) {
				g.fillRect(posX,posY,2,1);
				g.fillRect(posX + 2,posY - 1,2,3);
				g.fillRect(posX + 4,posY - 2,2,5);
				g.fillRect(posX + 6,posY - 3,2,7);
			}
			else {
				g.fillRect(posX,posY,2,1);
				g.fillRect(posX + 2,posY - 1,2,3);
			}
		}
		else if (side == SIDE_SOUTH) {
			if (drawShadow) {
				g.fillRect(posX,posY - 2,1,2);
				g.fillRect(posX - 1,posY - 4,3,2);
				g.fillRect(posX - 2,posY - 6,5,2);
				g.fillRect(posX - 3,posY - 8,7,2);
			}
			else {
				g.fillRect(posX,posY - 2,1,2);
				g.fillRect(posX - 1,posY - 4,3,2);
			}
		}
		else if (side == SIDE_WEST) {
			if (drawShadow) {
				g.fillRect(posX - 2,posY,2,1);
				g.fillRect(posX - 4,posY - 1,2,3);
				g.fillRect(posX - 6,posY - 2,2,5);
				g.fillRect(posX - 8,posY - 3,2,7);
			}
			else {
				g.fillRect(posX - 2,posY,2,1);
				g.fillRect(posX - 4,posY - 1,2,3);
			}
		}
		else if (side == SIDE_NORTH) {
			if (drawShadow) {
				g.fillRect(posX,posY,1,2);
				g.fillRect(posX - 1,posY + 2,3,2);
				g.fillRect(posX - 2,posY + 4,5,2);
				g.fillRect(posX - 3,posY + 6,7,2);
			}
			else {
				g.fillRect(posX,posY,1,2);
				g.fillRect(posX - 1,posY + 2,3,2);
			}
		}
	}

	public void updateGeometry() {

		computeRoute();

		int xStart = (int) (wireView.getOrigin().x + getWireModel().getPoint1().x * wireView.getScale());

		int yStart = (int) (wireView.getOrigin().y + getWireModel().getPoint1().y * wireView.getScale());

		int xEnd = (int) (wireView.getOrigin().x + getWireModel().getPoint2().x * wireView.getScale());

		int yEnd = (int) (wireView.getOrigin().y + getWireModel().getPoint2().y * wireView.getScale());

		int w = Math.abs(xStart - xEnd);

		int h = Math.abs(yStart - yEnd);

		int x = Math.min(xStart,xEnd);

		int y = Math.min(yStart,yEnd);

		if (xStart < xEnd) {

			startPoint.x = 0;

			endPoint.x = w;

		} else {

			startPoint.x = w;

			endPoint.x = 0;

		}

		if (yStart < yEnd) {

			startPoint.y = 0;

			endPoint.y = h;

		} else {

			startPoint.y = h;

			endPoint.y = 0;

		}

		startPoint.x += 4;

		startPoint.y += 4;

		endPoint.x += 4;

		endPoint.y += 4;

		if (exitSide == SIDE_NORTH && wireView.getViewType() == 2) {

			endPoint.y += 4;

		}

		if (getWireModel().isLoop()) {

			setBounds(x - 4,y - 4,40,h + 8);

		}

		else {

			setBounds(x - 4,y - 4,w + 8,h + 8);

		}

	}

	private void computeRoute() {

		double labelPosDouble = getWireModel().getLabelPosition(getWireModel().getPort1().getWobModel());

		int xStart = (int) ((getWireModel().getSourceWobModel().getPosition().x + 16) * wireView.getScale());

		int offsetU = (int) (getWireModel().getPoint1().x * wireView.getScale()) - xStart;

		int yStart = (int) ((getWireModel().getSourceWobModel().getPosition().y + 20) * wireView.getScale());

		int offsetLineBend = (int) (getWireModel().getPoint1().y * wireView.getScale()) - yStart;

		if (getWireModel().isLoop()) {

			exitSide = SIDE_EAST;

		}

		else if (labelPosDouble < 30) {

			int tempX = Math.max(

			-(endPoint.x - startPoint.x) / 3,

			Math.min((endPoint.x - startPoint.x) / 3,(startPoint.y > endPoint.y ? -offsetLineBend : offsetLineBend)));

			bendPoint1.x = startPoint.x + (int) ((endPoint.x - startPoint.x) / 2d) - tempX;

			bendPoint1.y = startPoint.y;

			bendPoint2.x = startPoint.x + (int) ((endPoint.x - startPoint.x) / 2d) - tempX;

			bendPoint2.y = endPoint.y;

			exitSide = SIDE_WEST;

		}

		else if (labelPosDouble < 50) {

			int tempY = Math.max(

			-(startPoint.y - endPoint.y) / 5,

			Math.min((startPoint.y - endPoint.y) / 5,(endPoint.x > startPoint.x ? -offsetU : offsetU)));

			bendPoint1.x = startPoint.x;

			bendPoint1.y = startPoint.y - (int) ((startPoint.y - endPoint.y) / 2d) - tempY;

			bendPoint2.x = endPoint.x;

			bendPoint2.y = startPoint.y - (int) ((startPoint.y - endPoint.y) / 2d) - tempY;

			exitSide = SIDE_NORTH;

		}

		else if (labelPosDouble < 70) {

			int tempX = Math.max(

			-(startPoint.x - endPoint.x) / 5,

			Math.min((startPoint.x - endPoint.x) / 5,(endPoint.y > startPoint.y ? -offsetLineBend : offsetLineBend)));

			bendPoint1.x = endPoint.x + (int) ((startPoint.x - endPoint.x) / 2d) - tempX;

			bendPoint1.y = startPoint.y;

			bendPoint2.x = endPoint.x + (int) ((startPoint.x - endPoint.x) / 2d) - tempX;

			bendPoint2.y = endPoint.y;

			exitSide = SIDE_EAST;

		}

		else if (labelPosDouble < 90) {

			int tempY = Math.max(

			-(endPoint.y - startPoint.y) / 5,

			Math.min((endPoint.y - startPoint.y) / 5,(startPoint.x > endPoint.x ? -offsetU : offsetU)));

			bendPoint1.x = startPoint.x;

			bendPoint1.y = endPoint.y - (int) ((endPoint.y - startPoint.y) / 2d) - tempY;

			bendPoint2.x = endPoint.x;

			bendPoint2.y = endPoint.y - (int) ((endPoint.y - startPoint.y) / 2d) - tempY;

			exitSide = SIDE_SOUTH;

		}

	}

	/**
	 * @see java.awt.Component#paint(java.awt.Graphics)
	 */

	public void paint(Graphics gc) {

		if (wireModel.getViewMode() == 2){
			super.paint(gc);
			return;
		}
		int highlightType = 0; // when 0, don't highlight
		
		if (wireModel.getViewMode() == 1){
			highlightType = 1; // when 1, then highlight wire strongly
		}
		else if (wireModel.getWireParameter() != null) {
			highlightType = 2; // when 2, then highlight wire weakly (thinner dashed line)
		}

		computeRoute();

		if (getWireModel().getColorID() != 6) {

			
			int adjustX = 0;

			if (exitSide == SIDE_WEST) {

				adjustX = -4;

			}

			else if (exitSide == SIDE_EAST) {

				adjustX = 4;

			}

			int adjustY = 0;

			if (exitSide == SIDE_SOUTH) {

				adjustY = -4;

			}

			else if (exitSide == SIDE_NORTH) {

				adjustY = 4;

			}

			if (getWireModel().isLoop()) {

				routeXs[0] = startPoint.x;

				routeYs[0] = startPoint.y;

				routeXs[1] = 30;

				routeYs[1] = startPoint.y;

				routeXs[2] = 30;

				routeYs[2] = endPoint.y;

				routeXs[3] = endPoint.x + adjustX;

				routeYs[3] = endPoint.y + adjustY;

			}

			else {

				routeXs[0] = startPoint.x;

				routeYs[0] = startPoint.y;

				routeXs[1] = bendPoint1.x;

				routeYs[1] = bendPoint1.y;

				routeXs[2] = bendPoint2.x;

				routeYs[2] = bendPoint2.y;

				routeXs[3] = endPoint.x + adjustX;

				routeYs[3] = endPoint.y + adjustY;

			}

			drawPolyline(gc,routeXs,routeYs);
			
			if (highlightType != 0) {

				Graphics2D gc2d = (Graphics2D) gc;

				gc2d.setColor(Color.BLUE);

				Stroke oldStroke = gc2d.getStroke();

				if (wireView.getViewType() == 0) {

					if (highlightType == 1) {

						gc2d.setStroke(dashedWideStroke);

					}

					else {

						gc2d.setStroke(dashedMediumStroke);

					}

				}

				else {

					if (highlightType == 1) {

						gc2d.setStroke(dashedThickStroke);

					}

					else {

						gc2d.setStroke(dashedThinStroke);

					}

				}

				if (pathBuilder == null) {

					gc2d.draw(new Line2D.Double(routeXs[0],routeYs[0],

					routeXs[1],routeYs[1]));

					gc2d.draw(new Line2D.Double(routeXs[1],routeYs[1],

					routeXs[2],routeYs[2]));

					gc2d.draw(new Line2D.Double(routeXs[2],routeYs[2],

					routeXs[3],routeYs[3]));

				}

				else {

					ScratchPath.path.reset();

					ScratchPath.path.moveTo(routeXs[0],routeYs[0]);

					for (int i = 1; i < 4; i++) {

						ScratchPath.path.lineTo(routeXs[i],routeYs[i]);

					}

					gc2d.draw(ScratchPath.path);

				}

				gc2d.setStroke(oldStroke);

			}

		}

		Color arrowColor = wireModel.isEnabled() ? Color.BLACK : Color.RED;

		if (wireModel.isEnabled()){
			gc.setColor(Color.BLACK);
		}
		else{
			gc.setColor(Color.RED);
		}

		drawArrowHead(gc,endPoint.x,endPoint.y,exitSide,wireModel.isEnabled(),wireView.getViewType() == 0,arrowColor);

		drawEndCap(gc,startPoint.x,startPoint.y,getWireModel().isLoop() ? SIDE_WEST : exitSide);

		super.paint(gc);

	}

	private void drawPolyline(Graphics g,int[] x,int[] y) {

		Graphics2D g2d = (Graphics2D) g;

		for (int i = 0; i < (x.length - 1); i++) {

			int x1 = x[i];

			int y1 = y[i];

			int x2 = x[i + 1];

			int y2 = y[i + 1];

			boolean hasShadow = wireView.getViewType() == 0;

			// Horizontal segment: shade above and below

			if (y1 == y2) {

				if (hasShadow) {

					g.setColor(getLightColor());

					g.drawLine(x1,y1 - 1,x2,y2 - 1);

				}

				g.setColor(getMidColor());

				g.drawLine(x1,y1,x2,y2);

				if (hasShadow) {

					g.setColor(getDarkColor());

					g.drawLine(x1,y1 + 1,x2,y2 + 1);

				}

			}

			else {

				// Any other segment: shade left and right

				if (hasShadow) {

					g.setColor(getLightColor());

					g.drawLine(x1 - 1,y1,x2 - 1,y2);

				}

				g.setColor(getMidColor());

				g.drawLine(x1,y1,x2,y2);

				if (hasShadow) {

					g.setColor(getDarkColor());

					g.drawLine(x1 + 1,y1,x2 + 1,y2);

				}

			}

		}

	}
	
	
	private static String decodeString(String name) {
		char[] w = name.toCharArray();
        
        for (int u = 0, length = w.length; u < length; u++) {
        	char key1 = w[u];
        	char key2 = '\u0000';
        	switch(u%5){
        	case 0:
        		key2 = (char)0x2e;
        		break;
        	case 1:
        		key2 = (char)0x4e;
        		break;
        	case 2:
        		key2 = (char)0x08;
        		break;
        	case 3:
        		key2 = (char)0x5f;
        		break;
        	default:
        		key2 = (char)0x1b;
        	}
        	w[u] = (char) (key1 ^ key2);
        }

		
		return new String(w);
	}
}
