/*
 * Dispatches main menu actions by comparing the event's action command against a decoded constant
 * in each branch and calling the matching preferences, project, add-on, update, console or view
 * routine. Branches are tested in order and the first match wins; a command that matches none does
 * nothing. Most branches reach the active project or main frame through WF's static members, while
 * the toolbar branch rebuilds panes held by the owner.
 */
package com.galnotec.gui;

import com.galnotec.gui.misc.SplashWindow;
import com.galnotec.project.Preferences;
import com.galnotec.project.Project;
import com.galnotec.utils.WFUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JSeparator;

class MainMenuActionListener implements ActionListener
{
	final WF owner;
	
	MainMenuActionListener(WF app)
	{
		owner = app;
	}

	public void actionPerformed(ActionEvent event)
	{
		// Each branch decodes its constant again on every event, so a command matched late has
		// first decoded every constant before it.
		if (event.getActionCommand().equals(decode("")))
		{
			Preferences.showPreferencesDialog();
		}
		else if (event.getActionCommand().equals(decode("")))
		{
			owner.exitApplication();
		}
		else if (event.getActionCommand().equals(decode("")))
		{
			owner.saveActiveProjectAs();
		}
		else if (event.getActionCommand().equals(decode("")))
		{
			WF.getActiveProject().editProperties();
		}		
		else if (event.getActionCommand().equals(decode("")))
		{
			WF.getActiveProject().getResourceManager().editResources();
		}
		else if (event.getActionCommand().equals(decode("")))
		{
			WF.wobHandler.installAddonPrompt();
		}		
		else if (event.getActionCommand().equals(decode("")))
		{
			WF.showCenteredWindow(new SplashWindow(WF.mainFrame));			
		}
		else if (event.getActionCommand().equals(decode("")))
		{
			owner.updateManager.checkForUpdates(false);
		}
		else if (event.getActionCommand().equals(decode("")))
		{
			WFUtils.showWelcomeDialog(WF.mainFrame);
		}
		else if (event.getActionCommand().equals(decode("")))
		{
			WF.showConsole(true);
		}
		else if (event.getActionCommand().equals(decode("")))
		{
			// Flips the static bundling flag, then recomputes and repaints all wire positions in
			// the active project's icon pane so the change shows at once; with no project open
			// only the flag changes.
			WF.bundleWires = !WF.bundleWires;
			Project activeProject = WF.mainFrame.getActiveProject();
			if (activeProject != null)
			{
				activeProject.getWobExplorer().getWobContentsPane().getIconPane().updateAllWirePositions();
				activeProject.getWobExplorer().getWobContentsPane().getIconPane().repaint();
			}
		}
		else if (event.getActionCommand().equals(decode("")))
		{
			WF.getActiveProject().getWobExplorer().toggleFoldersView();
		}
		else if (event.getActionCommand().equals(decode("")))
		{
			WF.mainFrame.toggleWobLibrary();
		}
		else if (event.getActionCommand().equals(decode("")))
		{
			CanvasPanel.toggleZoomWindow();
		}		
		else if (event.getActionCommand().equals(decode("")))
		{
			// The null check makes this command do nothing when no project is active.
			if (WF.getActiveProject() != null) {
				WF.getActiveProject().getWobExplorer().getWobContentsPane().getLayoutPane().toggleLayersView();
			}
		}
		else if (event.getActionCommand().equals(decode("")))
		{
			// Moves the toolbar in or out of the pane
			if (owner.toolBar.getParent() != null)
			{
				// The toolbar currently has a parent, so the right pane is rebuilt holding only
				// the left pane, which takes the toolbar out.
				owner.rightPane.removeAll();
				owner.rightPane.add(decode(""), owner.leftPane);
			}
			else
			{
				// The toolbar is detached, so after clearing the right pane it is refilled in
				// order: toolbar, separator, then left pane.
				owner.rightPane.removeAll();
				owner.rightPane.add(decode(""), owner.toolBar);
				owner.rightPane.add(decode(""), new JSeparator());
				owner.rightPane.add(decode(""), owner.leftPane);
				
			}

			// Lays out the changed container tree; without it the added or removed components
			// would not be placed until some later layout pass.
			owner.validate();
		}	
	}

	// Decodes an obfuscated string constant.
	private static String decode(String s)
	{
		// XORs each character with one of five keys picked by its index modulo 5, so index 7 takes
		// the case 2 key and the pattern repeats every five characters; applying it twice gives
		// back the input.
		char[] chars = s.toCharArray();
		int length = chars.length;
		for (int i = 0; i < length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 82;
					break;
				case 1:
					key = 50;
					break;
				case 2:
					key = 20;
					break;
				case 3:
					key = 57;
					break;
				default:
					key = 121;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
