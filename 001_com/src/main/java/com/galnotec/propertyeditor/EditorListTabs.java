/*
 * Shows several property editor lists as tabs, each wrapped in a scroll pane, and remembers the
 * title of the tab last picked in a static field shared by all instances. After
 * enableTabSelectionSystem runs, a tab pane reopens on the tab with that title and records further
 * picks.
 */
package com.galnotec.propertyeditor;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class EditorListTabs extends JTabbedPane implements ChangeListener {
    /**
     * Static, so the remembered choice carries over from one tab pane to the next.
     */
    private static String selectedTitle = "";
    private boolean selectionEnabled = false; // the 1st selection (on the creation of a TabbedPanel) will not be saved

    public EditorListTabs() {
        addChangeListener(this);        
    }

	/**
	 * Relies on each tab being a scroll pane around a PropertyEditorList, as createPanelTab builds
	 * it.
	 */
	public void showHelp() {
		JScrollPane p = (JScrollPane) getSelectedComponent();
		PropertyEditorList pel = (PropertyEditorList) p.getViewport().getView();
		pel.showHelp();
	}

    public void createPanelTab(String title, PropertyEditorList pel) {
        JScrollPane scrolledList = new JScrollPane(pel);
        scrolledList.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        add(title, scrolledList);
    }

    /**
     * Call this after all tabs are added. With duplicate titles the last match wins, and the
     * selections made here go unrecorded because the flag is still false.
     */
    public void enableTabSelectionSystem() {
        for (int i = 0; i < getTabCount(); i++)
            if (getTitleAt(i).equals(selectedTitle))
                setSelectedIndex(i);
        selectionEnabled = true;
    }

    public void stateChanged(ChangeEvent e) {
        if (selectionEnabled)
            selectedTitle = getTitleAt(getSelectedIndex());
    }
}
