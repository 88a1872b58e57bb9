/*
 * Debugger panel that steps through wire transfers. The player calls handleEvent for each event.
 * Once a breakpoint wire fires, every later wire it locates is written to a styled text log, and
 * the player thread blocks until the user steps. The static visible flag gates all of this:
 * openDialog sets it, resume clears it, and while it is false handleEvent returns at once. The
 * player thread and the Swing thread share the ready, waiting and paused flags, which are polled
 * in sleep loops. Each wait is wrapped in _setDebuggerIsPaused(true) and then (false) on the Core
 * carried by the event.
 */
package com.galnotec;

import com.galnotec.gui.AppletView;
import com.galnotec.gui.WF;
import com.galnotec.player.Core;
import com.galnotec.project.WireModel;
import com.galnotec.project.WobModel;
import com.galnotec.utils.WFUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Toolkit;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class BreakpointPanel extends JComponent {
    /**
     * Root model: the constructor checks its breakpoints, handleEvent locates wires through it,
     * and resume calls explore on it.
     */
    private WobModel wobModel;
    private AppletView appletView;
    private JTextPane textPane;
    private DefaultStyledDocument document;
    /**
     * Enabled at start and disabled by handleEvent as soon as ready is seen.
     */
    JButton continueButton;
    private JButton stopButton;
    JButton stepButton;
    /**
     * Set at the first breakpoint and never reset here, so after that every located wire is logged
     * and stepped.
     */
    boolean paused;
    /**
     * Starts true. The player thread sleeps while it is true, and handleEvent never clears it,
     * only sets it again before each step.
     */
    boolean waiting;
    /**
     * handleEvent holds every event while this is false. This class never sets it.
     */
    boolean ready;
    /**
     * The wire that is blinking now, kept so resume can stop its blinking.
     */
    private WireModel currentWire;
    /**
     * The wob whose children are shown. When a stepped wire's source has another parent, this is
     * updated and ExploreTask runs.
     */
    WobModel currentWob;
    /**
     * Static, so it is shared by every panel instance and read by handleEvent without locking.
     */
    public static boolean visible = false;
    private SimpleAttributeSet blueStyle;
    private SimpleAttributeSet boldBlueStyle;
    private SimpleAttributeSet plainStyle;
    private SimpleAttributeSet boldStyle;
    /**
     * Number printed at the start of the next log line, from 1.
     */
    private int stepCount;
    /**
     * Events with id 1 counted since the last logged step.
     */
    private int clickCount;
    JScrollPane scrollPane;

    public BreakpointPanel(WobModel wobmodel, AppletView appletview) {
        paused = false;
        waiting = true;
        ready = false;
        currentWire = null;
        currentWob = null;
        stepCount = 1;
        // With no breakpoint wires, an information message (type 1) is shown, but the panel is
        // still built.
        if (wobmodel.getDescendantWiresWithBreakpoints().size() == 0)
            JOptionPane.showMessageDialog(WF.mainFrame, Messages.getString(BreakpointPanel.decode("")), Messages.getString(BreakpointPanel.decode("")), 1);
        currentWob = wobmodel;
        wobModel = wobmodel;
        appletView = appletview;
        // One listener serves all three buttons, which it tells apart by their action commands.
        CommandListener commandlistener = new CommandListener(this);
        document = new DefaultStyledDocument();
        textPane = new JTextPane(document);
        textPane.setEditable(false);
        // The four styles share the same size of 12 points and differ only in bold and blue
        // colour.
        blueStyle = new SimpleAttributeSet();
        StyleConstants.setFontFamily(blueStyle, BreakpointPanel.decode(""));
        StyleConstants.setForeground(blueStyle, Color.BLUE);
        StyleConstants.setFontSize(blueStyle, 12);
        boldBlueStyle = new SimpleAttributeSet();
        StyleConstants.setFontFamily(boldBlueStyle, BreakpointPanel.decode(""));
        StyleConstants.setBold(boldBlueStyle, true);
        StyleConstants.setForeground(boldBlueStyle, Color.BLUE);
        StyleConstants.setFontSize(boldBlueStyle, 12);
        plainStyle = new SimpleAttributeSet();
        StyleConstants.setFontFamily(plainStyle, BreakpointPanel.decode(""));
        StyleConstants.setFontSize(plainStyle, 12);
        boldStyle = new SimpleAttributeSet();
        StyleConstants.setFontFamily(boldStyle, BreakpointPanel.decode(""));
        StyleConstants.setFontSize(boldStyle, 12);
        StyleConstants.setBold(boldStyle, true);
        continueButton = new JButton(Messages.getString(BreakpointPanel.decode("")));
        continueButton.setEnabled(true);
        continueButton.setActionCommand(BreakpointPanel.decode(""));
        continueButton.addActionListener(commandlistener);
        stopButton = new JButton(Messages.getString(BreakpointPanel.decode("")));
        stopButton.setActionCommand(BreakpointPanel.decode(""));
        stopButton.addActionListener(commandlistener);
        stepButton = new JButton(Messages.getString(BreakpointPanel.decode("")));
        // Step stays disabled until handleEvent reaches a stop.
        stepButton.setEnabled(false);
        stepButton.setActionCommand(BreakpointPanel.decode(""));
        stepButton.addActionListener(commandlistener);
        JPanel jpanel = new JPanel();
        jpanel.add(continueButton);
        jpanel.add(stopButton);
        jpanel.add(stepButton);
        setLayout(new BorderLayout());
        scrollPane = new JScrollPane(textPane);
        // add(String, Component) passes the string as the BorderLayout constraint, which places
        // the log and the button row.
        add(BreakpointPanel.decode(""), scrollPane);
        add(BreakpointPanel.decode(""), jpanel);
        wobmodel.getSelectionManager().clearSelection();
    }

    public void openDialog() {
        // Set before the dialog appears, so handleEvent starts catching events at once.
        visible = true;
        JDialog jdialog = new JDialog(appletView, Messages.getString(BreakpointPanel.decode("")));
        jdialog.getContentPane().setLayout(new BorderLayout());
        jdialog.getContentPane().add(BreakpointPanel.decode(""), this);
        jdialog.pack();
        // Width is the screen width minus 50 and x is 25, leaving 25 pixels on each side: a 1920
        // screen gives 1870 pixels from x 25 to 1895. This size overrides the packed one.
        jdialog.setSize(new Dimension(Toolkit.getDefaultToolkit().getScreenSize().width - 50, 150));
        jdialog.setLocation(25, 0);
        jdialog.validate();
        jdialog.setVisible(true);
        textPane.setAutoscrolls(true);
    }

    private void appendText(String s, AttributeSet attributeset, boolean flag) {
        try {
            // When flag is true, a fixed suffix is added, which ends the log entry.
            if (flag)
                s += BreakpointPanel.decode("");
            // Always inserts at the document's end. A failed insert is printed and skipped.
            document.insertString(document.getLength(), s, attributeset);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void scheduleUpdate() {
        // handleEvent runs on the player thread, so the follow-up view work goes to the event
        // thread without blocking it.
        SwingUtilities.invokeLater(new ScrollToBottomTask(this));
    }

    public void resume() {
        // Clearing visible releases any handleEvent wait loop and lets later events pass straight
        // through.
        visible = false;
        if (currentWire != null)
            currentWire.setBlinking(false);
        wobModel.explore();
    }

    // Called by the player for every wire event; blocks the player thread while the debugger waits for the user.
    public boolean handleEvent(Event event) {
        Core core = (Core) event.arg;
        // Before openDialog, or after resume, events are not inspected at all.
        if (!visible)
            return true;
        if (!ready) {
            core._setDebuggerIsPaused(true);
            // Polls every 20 ms. If visible drops meanwhile, the player is unpaused and the event
            // passes. An interrupted sleep is printed and the loop goes on.
            while (!ready) {
                try {
                    Thread.sleep(20L);
                    if (visible)
                        continue;
                    core._setDebuggerIsPaused(false);
                    return true;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            core._setDebuggerIsPaused(false);
            continueButton.setEnabled(false);
        }
        // Only id 0 events are wire transfers. Id 1 events are just counted.
        if (event.id == 0)
            try {
                WireModel wirecanvas = wobModel.locateWireModel(event.x, event.y, event.key, event.modifiers);
                // An event that matches no wire is let through.
                if (wirecanvas == null)
                    return true;
                if (wirecanvas.isBreakPoint()) {
                    // Only the first breakpoint shows the notice and waits. Later breakpoints fall
                    // into the paused branch like any other wire.
                    if (!paused) {
                        appendText(Messages.getString(BreakpointPanel.decode("")), plainStyle, true);
                        scheduleUpdate();
                        stepButton.setEnabled(true);
                        core._setDebuggerIsPaused(true);
                        // Waits in 10 ms sleeps until another thread clears waiting or visible
                        // goes false.
                        while (waiting)
                            try {
                                Thread.sleep(10L);
                                if (!visible) {
                                    core._setDebuggerIsPaused(false);
                                    return true;
                                }
                            } catch (Exception exception1) {
                                exception1.printStackTrace();
                            }
                        core._setDebuggerIsPaused(false);
                    }
                    paused = true;
                }
                if (paused) {
                    if (wirecanvas.getSourceWobModel().getParent() != currentWob) {
                        currentWob = wirecanvas.getSourceWobModel().getParent();
                        // invokeAndWait blocks the player thread until ExploreTask has run on the
                        // event thread, so the shown wob matches before logging.
                        SwingUtilities.invokeAndWait(new ExploreTask(this));
                    }
                    String argID = wirecanvas.getPort1().getArgID();
                    String argName;
                    // A port without an argument ID gets a fixed, localised label.
                    if (argID == null)
                        argName = Messages.getString(BreakpointPanel.decode(""));
                    else
                        argName = WobHandler.getName(wirecanvas.getPort1().getArgID());
                    String targetText = "";
                    if (event.target != null)
                        targetText = WFUtils.format(Messages.getString(BreakpointPanel.decode("")), new Object[] { String.valueOf(event.target) });
                    wirecanvas.setBlinking(true);
                    currentWire = wirecanvas;
                    // Pending id 1 events add one extra message line before the step, and then the
                    // count resets.
                    if (clickCount > 0) {
                        appendText(Messages.getString(BreakpointPanel.decode("")), plainStyle, true);
                        clickCount = 0;
                    }
                    // Builds one entry: the step number, the argument and target, the source wob
                    // and port, then the target wob and port. The suffix is added only on the
                    // final call. Example: the first stepped wire starts its line with 1, and the
                    // next with 2.
                    appendText(stepCount + BreakpointPanel.decode(""), plainStyle, false);
                    appendText(argName + targetText, blueStyle, false);
                    appendText("" + Messages.getString(BreakpointPanel.decode("")) + "", plainStyle, false);
                    appendText(wirecanvas.getSourceWobModel().getName(), boldBlueStyle, false);
                    appendText("" + wirecanvas.getPort1().getName(), blueStyle, false);
                    appendText("" + Messages.getString(BreakpointPanel.decode("")) + "", plainStyle, false);
                    appendText(wirecanvas.getTargetWobModel().getName(), boldBlueStyle, false);
                    appendText("" + wirecanvas.getPort2().getName(), blueStyle, true);
                    stepCount++;
                    scheduleUpdate();
                    // The previous release cleared waiting, so it must be set again or this wait
                    // would end at once.
                    waiting = true;
                    stepButton.setEnabled(true);
                    core._setDebuggerIsPaused(true);
                    while (waiting)
                        try {
                            Thread.sleep(10L);
                            if (!visible) {
                                core._setDebuggerIsPaused(false);
                                return true;
                            }
                        } catch (Exception exception2) {
                            exception2.printStackTrace();
                        }
                    core._setDebuggerIsPaused(false);
                    // Blinking stops and currentWire clears only when the user steps, not on the
                    // early return.
                    wirecanvas.setBlinking(false);
                    currentWire = null;
                    return true;
                }
            } catch (Exception exception3) {
                // Any failure is printed, and the event still passes.
                exception3.printStackTrace();
            }
        else if (event.id == 1)
            clickCount++;
        // Every path returns true.
        return true;
    }

    // Reverses the XOR scrambling applied to the string literals of this class.
    private static String decode(String s) {
        char ac[] = s.toCharArray();
        int i = ac.length;
        for (int j = 0; j < i; j++) {
            int k = j;
            char c = ac[k];
            int l;
            // The key cycles every five characters: index j takes case j % 5, so index 7 uses case
            // 2 and index 10 wraps back to case 0.
            switch (j % 5) {
                case 0:
                    l = 93;
                    break;
                case 1:
                    l = 18;
                    break;
                case 2:
                    l = 105;
                    break;
                case 3:
                    l = 16;
                    break;
                default:
                    l = 20;
                    break;
            }
            // XOR with the same value twice gives back the original char, and the output keeps the
            // input's length.
            ac[k] = (char) (c ^ l);
        }
        return new String(ac);
    }
}
