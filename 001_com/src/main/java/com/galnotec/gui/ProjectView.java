/*
 * Lays out the project window: a folder tree above editor tabs on the left and the contents pane
 * of the opened model on the right. openWobContents swaps in a new WobContentsPane and records a
 * bounded back/forward history; goBack and goForward move currentHistoryEntry and reopen with
 * setFromHistory true so the history list stays unchanged. updateUpBackForwardActions enables the
 * Up, Back and Forward tools to match. Folder view visibility is a static flag shared by all
 * instances.
 */
package com.galnotec.gui;

import com.galnotec.project.Project;
import com.galnotec.project.WobModel;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;

public class ProjectView extends JLayeredPane
{
	private WobContentsPane wobContentsPane;
	private WobModel openedWobModel;
	private JPanel contentPanel;
	private Project project;
	private ProjectViewEventListener projectActions;
	private JPanel leftPanel;
	private EditorTabsView propertiesViewPanel;
	/**
	 * Static, so toggling it affects every ProjectView and carries over to views created later.
	 */
	public static boolean foldersViewVisible = true;
	private ProjectTreeView foldersViewPanel;
	private Vector navigationHistory = new Vector(); // Includes only WobModelHolders
	/**
	 * The entry of navigationHistory currently shown; null until the first model is opened with
	 * setFromHistory false.
	 */
	private WobModelHolder currentHistoryEntry = null;
	/**
	 * Trimming runs before the append, so the list can reach 11 entries.
	 */
	private static final int HISTORY_LENGTH = 10;
	
	/**
	 * Switches the cursor on both the icon pane and, when present, the layout canvas.
	 */
	public void activateMouseScroll(boolean activated)
	{
		wobContentsPane.getIconPane().setCustomCursor(activated);
		if (wobContentsPane.getLayoutPane() != null)
			wobContentsPane.getLayoutPane().getCanvasPanel().activateMouseScroll(activated);
	}
	
	private void showFormattedMessage(String parameter, String msgTitle)
	{
		String msgPattern = Messages.getString(xorDecode(""));
		String msg = WFUtils.format(msgPattern, new Object[] { parameter });
		JOptionPane.showMessageDialog(WF.mainFrame, msg, msgTitle, JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Does nothing at the first entry; if the earlier model is no longer under the project root,
	 * an error is shown and the current entry stays put.
	 */
	final void goBack()
	{
		if ((currentHistoryEntry == null) || (currentHistoryEntry == navigationHistory.firstElement()))
			return; // Nothing to do
		int indexOfCurrentHistoryEntry = navigationHistory.indexOf(currentHistoryEntry);
		WobModelHolder wobModelHolder = (WobModelHolder)navigationHistory.elementAt(indexOfCurrentHistoryEntry - 1);
		if (!project.getRootWobModel().isDescendant(wobModelHolder.getWobModel()))
		{
			showFormattedMessage(wobModelHolder.getWobModel().getName(), Messages.getString(xorDecode("")));
		}
		else
		{
			openWobContents(wobModelHolder.getWobModel(), true);
			currentHistoryEntry = wobModelHolder;
		}
		updateUpBackForwardActions();
	}

	final void goForward()
	{
		if ((currentHistoryEntry == null) || (currentHistoryEntry == navigationHistory.lastElement()))
			return; // Nothing to do
		int indexOfCurrentHistoryEntry = navigationHistory.indexOf(currentHistoryEntry);
		WobModelHolder wobModelHolder = (WobModelHolder)navigationHistory.elementAt(indexOfCurrentHistoryEntry + 1);
		if (!project.getRootWobModel().isDescendant(wobModelHolder.getWobModel()))
		{
			showFormattedMessage(wobModelHolder.getWobModel().getName(), Messages.getString(xorDecode("")));
		}
		else
		{
			openWobContents(wobModelHolder.getWobModel(), true);
			currentHistoryEntry = wobModelHolder;
		}
		updateUpBackForwardActions();
	}
	
	/**
	 * Opens the parent as a new history entry; the Up tool is active only when a parent exists.
	 */
	final void goUp()
	{
		openWobContents(openedWobModel.getParent(), false);
		updateUpBackForwardActions();
	}
	
	/**
	 * Each tool is turned off first and turned back on only if its move is possible.
	 */
	public void updateUpBackForwardActions()
	{
		WF.deactivateTool(WF.UP);
		if (openedWobModel.getParent() != null)
			WF.activateTool(WF.UP, projectActions);

		WF.deactivateTool(WF.BACK);
		if ((currentHistoryEntry != null) && (currentHistoryEntry != navigationHistory.firstElement()))
			WF.activateTool(WF.BACK, projectActions);

		WF.deactivateTool(WF.FORWARD);
		if ((currentHistoryEntry != null) && (currentHistoryEntry != navigationHistory.lastElement()))
			WF.activateTool(WF.FORWARD, projectActions);
	}
	
	public void updateViewType()
	{
		wobContentsPane.getScriptView().reset();
		wobContentsPane.getScriptView().updateViewType();
		wobContentsPane.getScriptView().refreshCanvas();
	}
	
	public Project getProject()
	{
		return project;
	}
	
	public EditorTabsView getPropertiesViewPanel()
	{
		return propertiesViewPanel;
	}
	
	/**
	 * Returns early for the model already open or when the password check fails. Opening anew
	 * drops all entries after the current one, trims the oldest, then appends; history [A,B,C]
	 * with B current becomes [A,B,D] when D is opened.
	 */
	public void openWobContents(WobModel wobModel, boolean setFromHistory)
	{
		if (wobModel == this.openedWobModel) return; // Nothing to do
		if (!wobModel.checkPassword()) return;
		getProject().getSelectionManager().clearSelection();
		if (wobContentsPane != null)
		{
			contentPanel.remove(wobContentsPane);
			wobContentsPane.closed();
		}
		this.openedWobModel = wobModel;
		if (!setFromHistory)
		{
			WobModelHolder wobModelHolder = new WobModelHolder(this, wobModel);
			if (currentHistoryEntry == null)
			{
				navigationHistory.add(wobModelHolder);
			}
			else
			{
				while (navigationHistory.lastElement() != currentHistoryEntry)
					navigationHistory.removeElement(navigationHistory.lastElement());
				while (navigationHistory.size() > HISTORY_LENGTH)
					navigationHistory.removeElementAt(0);
				navigationHistory.addElement(wobModelHolder);
			}
			currentHistoryEntry = wobModelHolder;
		}
		wobContentsPane = new WobContentsPane(wobModel, this);
		contentPanel.add(xorDecode(""), wobContentsPane);
		revalidate();
		// These run after revalidate so the new pane has been laid out before it syncs and
		// refreshes.
		wobContentsPane.getIconPane().syncComponents(); wobContentsPane.getIconPane().normalizeOrigin(false);
		wobContentsPane.getScriptView().refreshCanvas();
		updateUpBackForwardActions();
		foldersViewPanel.revealModel(wobModel);
		// Scene menu items are enabled only when the opened model is a SCENE.
		if (wobModel.getType() == WobModel.SCENE)
			WF.updateSceneMenuItems(true, true);
		else
			WF.updateSceneMenuItems(false, false);
	}
	
	public WobModel getOpenedWobModel()
	{
		return openedWobModel;
	}
	
	public ProjectTreeView getFoldersViewPanel()
	{
		return foldersViewPanel;
	}
	
	public WobContentsPane getWobContentsPane()
	{
		return wobContentsPane;
	}
	
	public void toggleFoldersView()
	{
		ProjectView.foldersViewVisible = !ProjectView.foldersViewVisible;
		updateFoldersLayout();
	}
	
	/**
	 * The folder tree and contentPanel must exist before openWobContents, which adds to
	 * contentPanel and calls revealModel on the tree.
	 */
	public ProjectView(Project project)
	{
		this.project = project;
		this.projectActions = new ProjectViewEventListener(this);
		foldersViewPanel = new ProjectTreeView(this);
		setBackground(Color.white);
		setLayout(new BorderLayout());
		contentPanel = new JPanel();
		contentPanel.setLayout(new BorderLayout());
		propertiesViewPanel = new EditorTabsView();
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, foldersViewPanel, propertiesViewPanel);		
		splitPane.getInputMap(JSplitPane.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0), xorDecode(""));
		splitPane.setContinuousLayout(true);
		splitPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		splitPane.setDividerLocation(300);
		leftPanel = new JPanel();
		leftPanel.setLayout(new BorderLayout());
		leftPanel.add(splitPane);
		updateFoldersLayout();
		openWobContents(project.getRootWobModel(), false);
	}
	
	/**
	 * Rebuilds the root: the horizontal split is used when folders are visible, with the divider
	 * at 266 px on Mac and 243 px elsewhere; otherwise only the content panel is shown.
	 */
	private void updateFoldersLayout()
	{
		if (foldersViewVisible)
		{
			JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPanel, contentPanel);
			splitPane.getInputMap(JSplitPane.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0), xorDecode(""));
			splitPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			splitPane.setContinuousLayout(true);
			if (WFConstants.isMac())
				splitPane.setDividerLocation(266);
			else
				splitPane.setDividerLocation(243);
			removeAll();
			add(xorDecode(""), splitPane);
			validate();
		}
		else
		{
			removeAll();
			add(xorDecode(""), contentPanel);
			validate();
		}
	}

	// Obfuscation
	private static String xorDecode(String in)
	{
		// Same five-key XOR scheme as the other classes, with keys of its own.
		char[] ca = in.toCharArray();
		int len = ca.length;
		for (int i = 0; i < len; i++)
		{
			int k;
			switch (i%5)
			{
				case 0: k = 6; break;
				case 1: k = 73; break;
				case 2: k = 52; break;
				case 3: k = 11; break;
				default: k = 54;
			}
			ca[i] ^= k;
		}
		return new String(ca);
	}
}
