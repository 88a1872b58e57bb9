/*
 * Bottom-tabbed editor pane for one WobModel, with three fixed tabs in index order split, script
 * and layout, matching SPLIT_MODE, SCRIPT_MODE and LAYOUT_MODE. The constructor registers the pane
 * on the model and its selection manager, activates scene tools and calls showCurrentMode, which
 * moves the shared scriptView and layoutPane into the current mode's panel; closed undoes those
 * registrations and activations. Scene models use the static sceneMode, while other model types
 * always get script mode with split and layout tabs disabled.
 */
package com.galnotec.gui;

import com.galnotec.WobHandler;
import com.galnotec.profiler.ProfilerDialog;
import com.galnotec.project.WobModel;
import com.galnotec.publish.Publisher;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

public class WobContentsPane extends JTabbedPane implements PropertyChangeListener, ActionListener
{
    private WobViewPane scriptView;
    private LayoutPane layoutPane;
    private JSplitPane splitPane;

    private ProjectView wobExplorer;
    private WobModel wobModel;
    private JPanel scriptPanel;
    private JPanel layoutPanel;
    private JPanel splitPanel;
    
    public static final int SPLIT_MODE  = 0;
    public static final int SCRIPT_MODE = 1;
    public static final int LAYOUT_MODE = 2;
    
    /**
     * Shared by every scene pane, so each scene pane reads the same mode when showCurrentMode
     * runs.
     */
    static int sceneMode = SPLIT_MODE;
    
    /**
     * Non-scene models always get SCRIPT_MODE, whatever sceneMode holds.
     */
    public static int getMode(WobContentsPane pane)
    {
        if (pane.getWobModel().getType() == WobModel.SCENE)
            return sceneMode;
        return SCRIPT_MODE;
    }

    /**
     * True in split and layout modes, the two modes that show the layout pane.
     */
    public boolean stageIsVisible()
    {
        return (getMode(this) == LAYOUT_MODE || getMode(this) == SPLIT_MODE);
    }

    public WobViewPane getScriptView()
    {
        return scriptView;
    }

    public void actionPerformed(ActionEvent ae)
    {
        // The event ID is the tool code; each command checks for a scene model again, so an event
        // on a non-scene pane does nothing.
        switch (ae.getID())
        {
            case WF.LAYOUT_PROPERTIES: if (wobModel.getType() == WobModel.SCENE)
                    getWobModel().openScenePropertiesDialog(); break;

            // The two Publisher flags tell play, debug and browser play apart: (false,false),
            // (false,true) and (true,false).
            case WF.PLAY_OPENED_SCENE: if (wobModel.getType() == WobModel.SCENE)
                    Publisher.showPublishedPreview(false, false, getWobModel()); break;

            case WF.CPU_PROFILE_OPENED_SCENE: if (wobModel.getType() == WobModel.SCENE)
                    ProfilerDialog.showProfiler(getWobModel()); break;

            case WF.DEBUG_OPENED_SCENE: if (wobModel.getType() == WobModel.SCENE)
                    Publisher.showPublishedPreview(false, true, getWobModel()); break;

            case WF.PLAY_OPENED_SCENE_BROWSER: if (wobModel.getType() == WobModel.SCENE)
                    Publisher.showPublishedPreview(true, false, getWobModel()); break;
        }
    }

    public DiagramCanvas getIconPane()
    {
        return scriptView.getCanvas();
    }

    public LayoutPane getLayoutPane()
    {
        return layoutPane;
    }

    /**
     * Dispatches on the changed property's name: some names refresh the script canvas, one
     * repaints the layout pane, one refreshes its layer manager, some show a new model, and others
     * are ignored.
     */
    public void propertyChange(PropertyChangeEvent event)
    {
        if (event.getPropertyName().equals(decryptString("")))
        {
            // this property needs no view update
        }
        else if (event.getPropertyName().equals(decryptString("")) || event.getPropertyName().equals(decryptString("")))
            scriptView.refreshCanvas();
        else if (event.getPropertyName().equals(decryptString("")))
        {
            scriptView.refreshCanvas();
        }
        else if (event.getPropertyName().equals(decryptString("")))
        {
            // this property needs no view update
        }
        else if (event.getPropertyName().equals(decryptString("")))
            layoutPane.repaint();
        else if (event.getPropertyName().equals(decryptString("")) || event.getPropertyName().equals(decryptString("")))
        {
            // Only a WobModel new value is shown; any other value, including null, is ignored.
            if (event.getNewValue() instanceof WobModel)
            {
                WobModel projectModel = (WobModel)event.getNewValue();
                scriptView.showModel(projectModel);
            }
        }
        else if (event.getPropertyName().equals(decryptString("")))
            getLayoutPane().getLayerManager().refresh();
    }

    public WobModel getWobModel()
    {
        return wobModel;
    }

    public ProjectView getWobExplorer()
    {
        return wobExplorer;
    }
    
    public String toString()
    {
        return decryptString("");
    }

	/**
	 * Release steps mirror the constructor: reset views, drop both listeners, then deactivate
	 * tools and update scene menu items.
	 */
	public void closed()
    {
        scriptView.reset();
        // layoutPane is built only for scene models, so it may be null here.
        if (getLayoutPane() != null)
            getLayoutPane().closed();

        wobModel.removeNamedChangeListener(this);
        getWobModel().getSelectionManager().removePropertyChangeListener(this);

        activateTools(false);
        WF.updateSceneMenuItems(false, false);
    }
    
    /**
     * Activation registers this pane as handler for the five scene tools, only for scene models;
     * deactivation clears all five whatever the type.
     */
    public void activateTools(boolean active)
    {
        if (active)
        {
            if (wobModel.getType() == WobModel.SCENE)
            {
        	WF.activateTool(WF.LAYOUT_PROPERTIES, this);
        	WF.activateTool(WF.PLAY_OPENED_SCENE, this);
        	WF.activateTool(WF.CPU_PROFILE_OPENED_SCENE, this);
        	WF.activateTool(WF.DEBUG_OPENED_SCENE, this);
        	WF.activateTool(WF.PLAY_OPENED_SCENE_BROWSER, this);
            }
        }
        else
        {
            WF.deactivateTool(WF.LAYOUT_PROPERTIES);
            WF.deactivateTool(WF.PLAY_OPENED_SCENE);
            WF.deactivateTool(WF.CPU_PROFILE_OPENED_SCENE);
            WF.deactivateTool(WF.DEBUG_OPENED_SCENE);
            WF.deactivateTool(WF.PLAY_OPENED_SCENE_BROWSER);
        }
    }

    /**
     * Each call rebuilds the target panel's content, because a Swing component can sit in only one
     * parent: scriptView and layoutPane move between the split pane and the single-view tabs.
     */
    final void showCurrentMode()
    {
        if (getMode(this) == SPLIT_MODE)
        {
            // Vertical split with script above layout; resize weight 1.0 gives all extra height to
            // the top script view.
            splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, scriptView, layoutPane);
            // Rebinds F8 for components inside the split pane, replacing the split pane's default
            // F8 binding.
            splitPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0), decryptString(""));
            splitPane.setBorder(new EmptyBorder(0, 0, 0, 0));
            splitPane.setOneTouchExpandable(false);
            splitPane.setResizeWeight(1.0);
            splitPanel.removeAll();
            splitPanel.add(decryptString(""), splitPane);
            if (getSelectedIndex() != SPLIT_MODE)
                setSelectedIndex(SPLIT_MODE);
            WF.updateSceneMenuItems(true, true);
        }
        else if (getMode(this) == SCRIPT_MODE)
        {
            scriptPanel.removeAll();
            scriptPanel.add(decryptString(""), scriptView);
            if (getSelectedIndex() != SCRIPT_MODE)
                setSelectedIndex(SCRIPT_MODE);
            // Script mode shows no layout canvas, so the canvas zoom window is hidden.
            CanvasPanel.hideZoomWindow();
            WF.updateSceneMenuItems(getWobModel().getType() == WobModel.SCENE, false);
        }
        else
        {
            layoutPanel.removeAll();
            layoutPanel.add(decryptString(""), layoutPane);
            if (getSelectedIndex() != LAYOUT_MODE)
                setSelectedIndex(SPLIT_MODE);
            
            WF.updateSceneMenuItems(true, true);
        }
        // Split and layout tabs are clickable only for scene models; the script tab stays enabled.
        boolean tabsEnabled = getWobModel().getType() == WobModel.SCENE;
        setEnabledAt(SPLIT_MODE, tabsEnabled);
        setEnabledAt(LAYOUT_MODE, tabsEnabled);
    }

    public WobContentsPane(WobModel wobModel, ProjectView wobExplorer)
    {
        // Tabs sit along the bottom edge.
        super(javax.swing.JTabbedPane.BOTTOM);
        
        this.wobModel = wobModel;
        this.wobExplorer = wobExplorer;
        setBorder(null);
        setUI(new ContentTabbedPaneUI(this));
        wobModel.addNamedChangeListener(this);
        getWobModel().getSelectionManager().addPropertyChangeListener(this);

        // Only scenes get a layout pane; other models leave layoutPane null.
        if (wobModel.getType() == WobModel.SCENE)
            layoutPane = new LayoutPane(this);

        scriptView = new WobViewPane(this);

        scriptPanel = new JPanel();
        scriptPanel.setLayout(new BorderLayout());
        
        layoutPanel = new JPanel();
        layoutPanel.setLayout(new BorderLayout());
        
        splitPanel = new JPanel();
        splitPanel.setLayout(new BorderLayout());

        // Tab order must match the mode constants, because indices 0 to 2 serve as both mode
        // values and tab positions.
        add(Messages.getString(decryptString("")), splitPanel);
        add(Messages.getString(decryptString("")), scriptPanel);
        add(Messages.getString(decryptString("")), layoutPanel);
        
        setMnemonicAt(SPLIT_MODE, KeyEvent.VK_C);
        setMnemonicAt(SCRIPT_MODE, KeyEvent.VK_R);
        setMnemonicAt(LAYOUT_MODE, KeyEvent.VK_A);
        
        // Tools and mode are set up before the change listener is attached, so the initial tab
        // selection does not reach TabChangeListener.
        activateTools(true);
        showCurrentMode();
        // Operators are enabled for scene models and disabled otherwise.
        WobHandler.enableOperators(wobModel.getType() == WobModel.SCENE);
        
        addChangeListener(new TabChangeListener(this));
    }

    /**
     * Each char is XORed with one of five fixed key values chosen by its position modulo 5; the
     * output keeps the input's length.
     */
    private static String decryptString(String encrypted) 
    {
        char [] output = encrypted.toCharArray(); 

        for (int i=0,n=output.length; i<n; i++) {
            int k;
        	switch (i%5) {
        	
        	case 0 : k = 126; break;
        	case 1 : k = 57; break;
        	case 2 : k = 48; break;
        	case 3 : k = 73; break;
        	default : k = 75;
    }

            output[i] = (char) (encrypted.charAt(i) ^ k);
        }

        return new String(output);
    }
}
