/*
 * Edits a motion path made of anchor points joined by straight or cubic Bezier segments, and
 * stores the path with its timing settings in MotionGuideProperties. init loads the stored points,
 * shifts them into the drawing area's coordinates and hands the same two Vectors to
 * MotionGuideDrawingArea, which edits them in place. This panel reads those Vectors back in apply.
 * Segment i runs from anchor i to anchor i+1 and uses control points 2i and 2i+1, so n anchors
 * need 2(n-1) control points. apply must come after init, because it relies on the fields, the
 * Vectors and the widgets that init creates.
 */
package wobs.motionguide;

import com.galnotec.gui.misc.NumberTextField;
import com.galnotec.project.WobProperties;
import com.galnotec.project.WobPropertiesPanel;
import com.galnotec.utils.WFConstants;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Receives the actions of its own buttons, number fields, curve checkbox and delete key, and
 * passes each one to the drawing area.
 */
public class MotionGuidePropertiesPanel extends WobPropertiesPanel implements ActionListener {

    private MotionGuideDrawingArea drawingArea;  // The canvas for drawing motion path
    private NumberTextField xField;              // Input field for x position
    private NumberTextField yField;              // Input field of y position
    private JLabel xValueLabel;                  // Label Showing the x position of current selected control
    private JLabel yValueLabel;                  // Label Showing the y position of current selected control
    /**
     * Built when the field is declared, unlike the other widgets, so it exists before init runs.
     */
    private JCheckBox curveCheckBox = new JCheckBox(Messages.getString(decryptString("")));     // Curve or Straight line selection button
    private NumberTextField thresholdField;       // Input field of motion time
    private JComboBox modeComboBox;               // Selection combo of startup mode
    private JComboBox typeComboBox;               // Selection combo of progress mode
    private JCheckBox constrainCheckBox;          // Constrain checkbox

    /**
     * Absolute anchor positions, each a Point2D.Double. The drawing area holds this same Vector,
     * so its edits show up here without copying.
     */
    public Vector points;                        // List of points
    /**
     * Bezier control points, two per segment, in the same absolute coordinates as the anchors.
     */
    public Vector controlPoints;                 // List of control points

    private MotionGuideProperties properties;
    private JButton deleteButton;
    private JButton insertButton;
    private JLabel xLabel;
    private JLabel yLabel;
    private JButton smoothButton;

    /**
     * Initializes the properties panel.
     */
    @Override
    public void init(WobProperties p) {
        // The cast fails for any properties object that is not a MotionGuideProperties.
        properties = (MotionGuideProperties) p;

        // Must run before the drawing area is built, because the drawing area gets these two
        // Vectors.
        loadPoints();


        // Create the basic layout
        JPanel mainPanel = new JPanel();
        this.setLayout(new FlowLayout());
        this.add(mainPanel);


        // Initialize components of this panel
        xField = new NumberTextField(new Integer(0), 0, true, true);
        // Both coordinate fields accept -500000 to 500000, so points can lie far outside the
        // visible area in either direction.
        xField.setMin(-500000);
        xField.setMax(500000);
        yField = new NumberTextField(new Integer(0), 0, true, true);
        yField.setMin(-500000);
        yField.setMax(500000);
        xValueLabel = new JLabel("");
        yValueLabel = new JLabel("");
        constrainCheckBox = new JCheckBox(Messages.getString(decryptString("")), false);

        // Create the drawing area
        drawingArea = new MotionGuideDrawingArea(properties, xValueLabel, yValueLabel, xField, yField, points, controlPoints, this);

        // Create graphical user interface
        mainPanel.add(buildContentPanel());
    }

    /**
     * Gives an image of the scene canvas inside rectangle r, but only when the model is a scene
     * operator; in every other case it returns null.
     */
    public Image captureScreenShot(Rectangle r) {
        if (getWobModel().isSceneOperator())
            return getWobModel().getProject().getWobExplorer().getWobContentsPane().getLayoutPane().getCanvasPanel().getScreenShot(getWobModel().getOperatorAreaModel(), r);
        return null;
    }


    /**
     * Uses the live checkbox state, and falls back to the saved Bezier flag only when the checkbox
     * is null.
     */
    public boolean isCurved() {
        if (curveCheckBox != null)
            return curveCheckBox.isSelected();
        else
            return properties.isBezierMode();
    }

    public boolean isConstrained() {
        return constrainCheckBox.isSelected();
    }


    /**
     * Returns the contents of the panel.
     */    private JPanel buildContentPanel() {


        // Construct the content panel and initialize layout
        JPanel contentPanel = new JPanel();

        // Sends the delete key to actionPerformed while any component in this window has focus,
        // not just while the panel does.
        contentPanel.registerKeyboardAction(this, decryptString(""), WFConstants.getDeleteKeyStroke(), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Construct the components
        JLabel xpLabel = new JLabel(Messages.getString(decryptString("")));
        JLabel ypLabel = new JLabel(Messages.getString(decryptString("")));
        xLabel = new JLabel(Messages.getString(decryptString("")));
        yLabel = new JLabel(Messages.getString(decryptString("")));


        // Layout the components
        contentPanel.setLayout(new BorderLayout());
        contentPanel.setPreferredSize(new Dimension(800, 600));

        // The scroll pane wraps the drawing area so a path larger than the 800x600 panel can still
        // be reached.
        final JScrollPane pane = new JScrollPane(drawingArea);
        contentPanel.add(decryptString(""), pane);

        // Center the scroll position once the pane has been laid out
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JScrollBar bar = pane.getHorizontalScrollBar();
                // Scrolls to the middle of the range. Example: min 0, max 2000 and visible 800
                // give (2000+0)/2 - 400 = 600. It runs later on the event thread so the scroll
                // bars have their laid-out ranges before the value is set.
                bar.setValue((bar.getMaximum() + bar.getMinimum()) / 2 - bar.getVisibleAmount() / 2);
                bar = pane.getVerticalScrollBar();
                bar.setValue((bar.getMaximum() + bar.getMinimum()) / 2 - bar.getVisibleAmount() / 2);

            }
        });

        JPanel sidePanel = new JPanel();
        contentPanel.add(decryptString(""), sidePanel);


        // The side panel is one two-column grid: position readouts in rows 0-1, buttons and the
        // constrain checkbox in rows 2-4, the two titled groups in rows 5-6 and a filler in row 7.
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        c.weightx = 1.0;
        c.weightx = 1.0;
        c.insets = new Insets(3, 5, 3, 5);
        sidePanel.setLayout(gridbag);

        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.EAST;
        sidePanel.add(xpLabel, c);

        c.gridx = 1;
        c.anchor = GridBagConstraints.WEST;
        xValueLabel.setPreferredSize(new Dimension(40, 20));
        sidePanel.add(xValueLabel, c);

        c.gridx = 0;
        c.gridy = 1;
        c.anchor = GridBagConstraints.EAST;
        sidePanel.add(ypLabel, c);

        c.gridx = 1;
        c.anchor = GridBagConstraints.WEST;
        yValueLabel.setPreferredSize(new Dimension(40, 20));
        sidePanel.add(yValueLabel, c);


        // Grid fill and width settings carry over from one add to the next, so each component
        // resets only the settings it changes.
        JButton clearButton = new JButton(Messages.getString(decryptString("")));
        clearButton.setActionCommand(decryptString(""));
        clearButton.addActionListener(this);
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 2;
        sidePanel.add(clearButton, c);

        c.fill = GridBagConstraints.NONE;
        smoothButton = new JButton(Messages.getString(decryptString("")));
        smoothButton.setActionCommand(decryptString(""));
        smoothButton.addActionListener(this);
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 3;
        c.gridwidth = 2;
        sidePanel.add(smoothButton, c);

        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.gridx = 0;
        c.gridy = 4;
        c.gridwidth = 2;
        sidePanel.add(constrainCheckBox, c);


        // --- Draw panel (control panel) ---

        JPanel builderPanel = new JPanel();
        // This group edits the selected point: exact X/Y entry plus the insert and delete buttons.
        builderPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Messages.getString(decryptString(""))));
        GridBagLayout gBag = new GridBagLayout();
        GridBagConstraints gbConstraint = new GridBagConstraints();
        gbConstraint.insets = new Insets(3, 5, 3, 5);


        gbConstraint.weightx = 1.0;
        gbConstraint.weightx = 1.0;
        builderPanel.setLayout(gBag);

        gbConstraint.gridx = 0;
        gbConstraint.gridy = 0;
        gbConstraint.anchor = GridBagConstraints.EAST;
        builderPanel.add(xLabel, gbConstraint);

        gbConstraint.gridx = 1;
        gbConstraint.anchor = GridBagConstraints.WEST;
        xField.setPreferredSize(new Dimension(40, 20));
        xField.setMinimumSize(new Dimension(40, 20));
        xField.setMaximumSize(new Dimension(40, 20));
        // Pressing Enter in either coordinate field fires its action command, which
        // actionPerformed passes to applyPosition.
        xField.setActionCommand(decryptString(""));
        xField.addActionListener(this);
        gbConstraint.fill = GridBagConstraints.HORIZONTAL;
        builderPanel.add(xField, gbConstraint);

        gbConstraint.gridx = 0;
        gbConstraint.gridy = 1;
        gbConstraint.fill = GridBagConstraints.NONE;
        gbConstraint.anchor = GridBagConstraints.EAST;
        builderPanel.add(yLabel, gbConstraint);

        gbConstraint.gridx = 1;
        gbConstraint.anchor = GridBagConstraints.WEST;
        yField.setPreferredSize(new Dimension(40, 20));
        yField.setMinimumSize(new Dimension(40, 20));
        yField.setMaximumSize(new Dimension(40, 20));
        yField.setActionCommand(decryptString(""));
        yField.addActionListener(this);
        gbConstraint.fill = GridBagConstraints.HORIZONTAL;
        builderPanel.add(yField, gbConstraint);


        insertButton = new JButton(Messages.getString(decryptString("")));
        insertButton.setActionCommand(decryptString(""));
        insertButton.addActionListener(this);
        gbConstraint.anchor = GridBagConstraints.CENTER;
        gbConstraint.fill = GridBagConstraints.HORIZONTAL;
        gbConstraint.gridx = 0;
        gbConstraint.gridy = 2;
        gbConstraint.gridwidth = 2;
        builderPanel.add(insertButton, gbConstraint);

        deleteButton = new JButton(Messages.getString(decryptString("")));
        deleteButton.setActionCommand(decryptString(""));
        deleteButton.addActionListener(this);
        gbConstraint.anchor = GridBagConstraints.CENTER;
        gbConstraint.gridx = 0;
        gbConstraint.gridy = 3;
        gbConstraint.gridwidth = 2;
        builderPanel.add(deleteButton, gbConstraint);


        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 5;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The 30-pixel top inset separates this group from the buttons above it; the motion group
        // later uses the same inset.
        c.insets = new Insets(30, 5, 3, 5);
        sidePanel.add(builderPanel, c);


        // -- Property panel (Properties) ---
        JPanel motionPanel = new JPanel();
        motionPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Messages.getString(decryptString(""))));
        GridBagLayout mBag = new GridBagLayout();
        GridBagConstraints mGC = new GridBagConstraints();
        mGC.insets = new Insets(6, 5, 3, 5);


        mGC.weightx = 1.0;
        mGC.weightx = 1.0;
        motionPanel.setLayout(mBag);

        JLabel thresholdLabel = new JLabel(Messages.getString(decryptString("")));
        mGC.anchor = GridBagConstraints.EAST;
        mGC.gridx = 0;
        mGC.gridy = 0;
        mGC.gridwidth = 1;
        mGC.gridheight = 1;
        motionPanel.add(thresholdLabel, mGC);

        // Starts at the saved motion time; setMin(0) makes check() reject negative times.
        thresholdField = new NumberTextField(new Double(properties.getMotionTime()), 3);
        thresholdField.setMin(0);
        mGC.anchor = GridBagConstraints.WEST;
        mGC.fill = GridBagConstraints.HORIZONTAL;
        mGC.gridx = 1;
        motionPanel.add(thresholdField, mGC);


        JLabel modeLabel = new JLabel(Messages.getString(decryptString("")));
        mGC.anchor = GridBagConstraints.EAST;
        mGC.fill = GridBagConstraints.NONE;
        mGC.gridx = 0;
        mGC.gridy = 1;
        motionPanel.add(modeLabel, mGC);

        modeComboBox = new JComboBox();
        modeComboBox.addItem(Messages.getString(decryptString("")));
        modeComboBox.addItem(Messages.getString(decryptString("")));
        modeComboBox.addItem(Messages.getString(decryptString("")));
        // The saved startup mode must be 0-2, because JComboBox throws IllegalArgumentException
        // for an index outside its three items.
        modeComboBox.setSelectedIndex(properties.getStartupMode());
        mGC.anchor = GridBagConstraints.WEST;
        mGC.fill = GridBagConstraints.HORIZONTAL;
        mGC.gridx = 1;
        modeComboBox.setSelectedIndex(properties.getStartupMode());
        motionPanel.add(modeComboBox, mGC);
        mGC.fill = GridBagConstraints.NONE;


        JLabel typeLabel = new JLabel(Messages.getString(decryptString("")));
        mGC.anchor = GridBagConstraints.EAST;
        mGC.fill = GridBagConstraints.NONE;
        mGC.gridx = 0;
        mGC.gridy = 2;
        motionPanel.add(typeLabel, mGC);

        typeComboBox = new JComboBox();
        typeComboBox.addItem(Messages.getString(decryptString("")));
        typeComboBox.addItem(Messages.getString(decryptString("")));
        typeComboBox.addItem(Messages.getString(decryptString("")));
        typeComboBox.addItem(Messages.getString(decryptString("")));
        // The saved progress mode must be 0-3 to match the four items.
        typeComboBox.setSelectedIndex(properties.getProgressMode());
        mGC.fill = GridBagConstraints.HORIZONTAL;
        mGC.anchor = GridBagConstraints.WEST;
        mGC.gridx = 1;
        motionPanel.add(typeComboBox, mGC);


        curveCheckBox.setSelected(properties.isBezierMode());
        // This listener lets actionPerformed recognise the checkbox by its source, so toggling it
        // refreshes the enabled states at once.
        curveCheckBox.addActionListener(this);
        mGC.anchor = GridBagConstraints.WEST;
        mGC.gridx = 1;
        mGC.gridy = 3;
        mGC.gridwidth = 2;
        motionPanel.add(curveCheckBox, mGC);

        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 6;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(30, 5, 3, 5);
        sidePanel.add(motionPanel, c);

        // The rest part of the panel
        JLabel aFiller = new JLabel("");
        // The very large vertical weight makes the empty filler take all the spare height, which
        // keeps the real controls packed at the top.
        c.weighty = 100000;
        c.gridx = 0;
        c.gridy = 7;
        c.insets = new Insets(0, 0, 0, 0);
        sidePanel.add(aFiller, c);

        // Called once here so the controls start in the right state; the drawing area has no
        // selection yet.
        updateEnabledState();

        return contentPanel;
    }

    /**
     * Recomputes which controls can be used from the current state. Constrain works only in curve
     * mode, the point-editing controls need a selection, and smoothing needs at least three
     * anchors. It then re-lays out the panel and redraws the path.
     */
    public void updateEnabledState() {
        constrainCheckBox.setEnabled(curveCheckBox.isSelected());
        xField.setEnabled(drawingArea.hasSelection());
        yField.setEnabled(drawingArea.hasSelection());
        deleteButton.setEnabled(drawingArea.hasSelection());
        insertButton.setEnabled(drawingArea.hasSelection());
        xLabel.setEnabled(drawingArea.hasSelection());
        yLabel.setEnabled(drawingArea.hasSelection());
        smoothButton.setEnabled(drawingArea.getAnchors().size() >= 3);
        validate();
        drawingArea.repaint();
    }

    public void applyPosition() {
        // If either field fails its check (for example, a value outside ±500000), nothing moves.
        if (!xField.check() || !yField.check())
            return;
        drawingArea.moveSelectedTo(xField.getInteger(), yField.getInteger());
    }


    /**
     * The curve checkbox is matched by its source object; every other event is matched by
     * comparing its action command with the values set in buildContentPanel. Both coordinate
     * fields lead to applyPosition.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == curveCheckBox)
            updateEnabledState();
        else if (e.getActionCommand().equals(decryptString("")))
            drawingArea.clearAll();
        else if (e.getActionCommand().equals(decryptString("")))
            drawingArea.closeLoop();
        else if (e.getActionCommand().equals(decryptString("")))
            drawingArea.removeSelected();
        else if (e.getActionCommand().equals(decryptString("")))
            drawingArea.insertAfterSelected();
        else if (e.getActionCommand().equals(decryptString("")) || e.getActionCommand().equals(decryptString("")))
            applyPosition();
    }

    /**
     * Applies the properties changed from this properties panel
     */
    @Override
    public void apply() {
        // The Bezier flag is saved first. The bounds below read the same checkbox, so the saved
        // mode and the operator area always agree.
        properties.setBezierMode(curveCheckBox.isSelected());
        properties.setMotionTime(thresholdField.getDouble());
        properties.setStartupMode(modeComboBox.getSelectedIndex());
        properties.setProgressMode(typeComboBox.getSelectedIndex());

        // With no anchors the result is null and the operator area stays as it is.
        Rectangle rect = getCurveBounds(points, controlPoints);
        if (rect != null)
            properties._getWobModel().getOperatorAreaModel().setOperatorArea(rect);

        // Must run after setOperatorArea, because storePoints subtracts the new area origin to
        // save points relative to it.
        storePoints();
    }

    /**
     * Returns the bounding rect of the curve.
     *
     * @param points   A list of anchor points of curve.
     * @param cPoints  A list of control points of the curve.
     * @return The boundary of motion path.
     */    private Rectangle getCurveBounds(Vector points, Vector cPoints) {
        // A single anchor gives zero segments, so no bounds are built and the fixed 10x10
        // rectangle at (10,10) is returned.
        if (points.size() >= 1) {
            int segments = points.size() - 1;
            Rectangle curveBounds = null;
            for (int i = 0; i < segments; i++) {
                Point2D.Double P0 = (Point2D.Double) points.elementAt(i);
                Point2D.Double P1 = (Point2D.Double) points.elementAt(i + 1);
                // Relies on the two-per-segment layout of control points; if there are too few,
                // elementAt throws ArrayIndexOutOfBoundsException.
                Point2D.Double C0 = (Point2D.Double) cPoints.elementAt(i * 2);
                Point2D.Double C1 = (Point2D.Double) cPoints.elementAt(i * 2 + 1);

                Rectangle re = getSegmentBounds(P0, C0, C1, P1, curveCheckBox.isSelected());
                if (curveBounds == null)
                    curveBounds = re;
                else
                    curveBounds = curveBounds.union(re);
            }

            if (curveBounds != null) {

                // Adds a 10-pixel margin on every side. Example: bounds (100,50,200,80) become
                // (90,40,220,100).
                return new Rectangle(curveBounds.x - 10, curveBounds.y - 10, curveBounds.width + 20, curveBounds.height + 20);
            } else {
                return new Rectangle(10, 10, 10, 10);

            }

        }

        return null;
    }


    /**
     * Returns the bounds of one segment; a curved segment is sampled along its cubic Bezier curve.
     */
    private Rectangle getSegmentBounds(Point2D.Double s, Point2D.Double c0, Point2D.Double c1, Point2D.Double e, boolean curved) {

        // A straight segment's bounds are just the box spanned by its two end anchors; its control
        // points are ignored.
        if (!curved)
            return new Line2D.Double(s.getX(), s.getY(), e.getX(), e.getY()).getBounds();

        else {

            // Takes 21 samples at t = 0, 0.05, ... 1, so the box covers those sampled positions on
            // the curve, not an exact bound of the curve.
            double step = 20;
            int[] x = new int[(int) step + 1];
            int[] y = new int[(int) step + 1];

            for (int i = 0; i <= step; i++) {
                double t = i / step;
                // Cubic Bernstein form. At t = 0.5 the weights are 0.125, 0.375, 0.375 and 0.125,
                // so the point lies between the control points and the ends. The cast to int
                // truncates toward zero.
                x[i] = (int)
                        (s.x * (1 - t) * (1 - t) * (1 - t)
                                + c0.x * 3 * t * (1 - t) * (1 - t)
                                + c1.x * 3 * t * t * (1 - t)
                                + e.x * t * t * t
                                );
                y[i] = (int)
                        (s.y * (1 - t) * (1 - t) * (1 - t)
                                + c0.y * 3 * t * (1 - t) * (1 - t)
                                + c1.y * 3 * t * t * (1 - t)
                                + e.y * t * t * t
                                );
            }
            Polygon polygon = new Polygon(x, y, x.length);
            return polygon.getBounds();
        }

    }


    /**
     * Stores the anchors and control points relative to the operator area.
     */    private void storePoints() {

        // Example: with the area at (90,40), an absolute anchor at (100,50) is saved as (10,10).
        Point loc = properties._getWobModel().getOperatorAreaModel().getOperatorArea().getLocation();
        properties.setPoints(translatePoints(points, -loc.x, -loc.y));
        properties.setCPoints(translatePoints(controlPoints, -loc.x, -loc.y));
    }

    private void loadPoints() {
        // The reverse of storePoints: it adds the area origin to turn saved relative points into
        // the drawing area's absolute positions.
        Point loc = properties._getWobModel().getOperatorAreaModel().getOperatorArea().getLocation();

        points = translatePoints(properties.getPoints(), loc.x, loc.y);
        controlPoints = translatePoints(properties.getCPoints(), loc.x, loc.y);

    }

    /**
     * Returns a new Vector of new Point2D.Double objects moved by (dx, dy). The saved Vectors and
     * the edited Vectors never share point objects, so later edits do not change saved data until
     * apply. Every element must be a Point2D.Double, or the cast throws.
     */
    private Vector translatePoints(Vector pointsList, int dx, int dy) {

        Vector vec = new Vector();
        for (Enumeration iter = pointsList.elements(); iter.hasMoreElements();) {
            Point2D.Double p = (Point2D.Double) iter.nextElement();
            Point2D.Double res = new Point2D.Double(p.x, p.y);
            res.x += dx;
            res.y += dy;

            vec.add(res);
        }
        return vec;

    }


    @Override
    public boolean validateInput() {
        // Only the motion time is checked here; the coordinate fields are checked when a position
        // is applied.
        return thresholdField.check();
    }
    /**
     * Turns each character by XOR with one of five fixed keys chosen by its position modulo 5. The
     * same call reverses it, and an empty input gives an empty result.
     */
    private static String decryptString(String st) {
        char[] chars = st.toCharArray();
        int cLen = chars.length;

        for (int n = 0; n < cLen; ++n) {

            int cKey = n % 5;
            switch (cKey) {
                case 0:
                    cKey = 61;
                    break;
                case 1:
                    cKey = 121;
                    break;
                case 2:
                    cKey = 123;
                    break;
                case 3:
                    cKey = 24;
                    break;
                default:
                    cKey = 22;


            }

            chars[n] = (char) (chars[n] ^ cKey);
        }
        return new String(chars);
    }
}
