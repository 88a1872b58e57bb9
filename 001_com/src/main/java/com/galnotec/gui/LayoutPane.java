/*
 * Hosts a CanvasPanel in a scroll pane, split with a LayerListPanel on the right, and can show
 * help texts on the canvas until removeHelpTexts is called. The scroll pane's height comes from
 * the model's display height plus 10, or from a height that closed() stored in the model's
 * viewProperties. toggleLayersView rebuilds the content on each call and flips layersViewVisible
 * afterward. Area views are added to and removed from the canvas through this class.
 */
package com.galnotec.gui;

import com.galnotec.gui.misc.HelpTextRemover;
import com.galnotec.gui.misc.UnionLayout;
import com.galnotec.project.TargetAreaView;
import com.galnotec.utils.WFConstants;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

public class LayoutPane extends JPanel implements HelpTextRemover
{
	private JScrollPane scrollPane;
	public CanvasPanel canvasPanel;
	private WobContentsPane wobContentsPane;
	private LayerListPanel layerManager;
	/**
	 * Starts true because the constructor builds the split view with the layer list shown.
	 */
	private boolean layersViewVisible = true;	
	private JComponent helpTextsPanel = null;
	
	public JViewport getCanvasPanelViewPort()
	{
		return scrollPane.getViewport();
	}
	
	/**
	 * Rebuilds the content from scratch: if the list is showing, only the scroll pane is added
	 * back; otherwise a new split pane with the list is made.
	 */
	public void toggleLayersView()
	{
		removeAll();
		if (this.layersViewVisible)
		{
			add(xorDecode(""), scrollPane);
		}
		else
		{
			JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, scrollPane, layerManager);
			splitPane.getInputMap(JSplitPane.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0), xorDecode(""));
			splitPane.setBorder(new EmptyBorder(0,0,0,0));
			// A weight just below 1 gives nearly all extra width to the scroll pane on the left
			// and keeps the layer list at about its preferred width.
			splitPane.setResizeWeight(1D-1E-9);
			add(xorDecode(""), splitPane);
		}
		validate();
		this.layersViewVisible = !this.layersViewVisible;
	}
	
	public LayerListPanel getLayerManager()
	{
		return layerManager;
	}
	
	public CanvasPanel getCanvasPanel()
	{
		return canvasPanel;
	}
	
	public void updateLayerManager()
	{
		layerManager.refresh();
	}
	
	public Dimension getPreferredSize()
	{		
		return super.getPreferredSize();
	}
	
	public WobContentsPane getWobContentsPane()
	{
		return wobContentsPane;
	}
	
	/**
	 * Bounds are updated right after adding so the new view appears at its model position.
	 */
	public void addOperatorAreaView(TargetAreaView operatorAreaView)
	{
		canvasPanel.add(operatorAreaView);
		operatorAreaView._updateBounds();
	}
	
	public void removeOperatorAreaView(TargetAreaView operatorAreaView)
	{
		canvasPanel.remove(operatorAreaView);
	}
	
	/**
	 * Stores the current height only in mode 0; the constructor reads this value back as the
	 * scroll pane height.
	 */
	public void closed()
	{
		if(WobContentsPane.getMode(wobContentsPane) == 0){
			wobContentsPane.getWobModel().viewProperties.put(xorDecode(""), new Integer(getSize().height));
		}
	}
	
	public LayoutPane(WobContentsPane wobContentsPane)
	{
		this.wobContentsPane = wobContentsPane;
		setLayout(new BorderLayout());
		canvasPanel = new CanvasPanel(this);
		scrollPane = new JScrollPane(canvasPanel);
		// Each arrow key is bound in the scroll pane's map that applies while a descendant has
		// focus.
		scrollPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP,    0), xorDecode(""));
		scrollPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,  0), xorDecode(""));
		scrollPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,  0), xorDecode(""));
		scrollPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), xorDecode(""));
		scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		scrollPane.getViewport().add(canvasPanel);

		// Default height: display height plus 10; a saved value overrides it and must be an
		// Integer for the cast.
		int preferredHeight =
			wobContentsPane.getWobModel().getDisplayDimension().height +
			10;
		
		Object height = wobContentsPane.getWobModel().viewProperties.get(xorDecode(""));
		if(height != null)
			preferredHeight = ((Integer)height).intValue();
		
		scrollPane.setPreferredSize(new Dimension(0, preferredHeight));
		layerManager = new LayerListPanel(getWobContentsPane().getWobModel().getChildrenLayerOrder(), this);
		// The layer list is 140 px wide on Mac screens narrower than 1100 px and 180 px otherwise.
		if (WFConstants.isMac() && (Toolkit.getDefaultToolkit().getScreenSize().width < 1100))
			layerManager.setPreferredSize(new Dimension(140, 0));
		else
			layerManager.setPreferredSize(new Dimension(180, 0));
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, scrollPane, layerManager);
		splitPane.getInputMap(JSplitPane.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0), xorDecode(""));
		splitPane.setBorder(new EmptyBorder(0,0,0,0));
		splitPane.setResizeWeight(1D-1E-9);
		add(splitPane, xorDecode(""));
		
		if (WF.showHelpTexts())
		{
			// While help texts show, the canvas uses BorderLayout; removeHelpTexts puts
			// UnionLayout back.
			canvasPanel.setLayout(new BorderLayout());
			helpTextsPanel = WF.createBodyWithHeader(
				Messages.getString(xorDecode("")),
				Messages.getString(xorDecode(""))
			);
			canvasPanel.add(xorDecode(""), helpTextsPanel);
			WF.addHelpTextAdapter(this);
		}
	}
	
	public void removeHelpTexts()
	{
		canvasPanel.remove(helpTextsPanel);
		canvasPanel.setLayout(new UnionLayout());
		helpTextsPanel = null;
	}
	
	// Obfuscation
	private static String xorDecode(String in)
	{
		// Same XOR scheme as in CanvasPanel but with its own five keys, so strings are not
		// interchangeable between the two classes.
		char[] ca = in.toCharArray();
		int len = ca.length;
		for (int i = 0; i < len; i++)
		{
			int k;
			switch (i%5)
			{
				case 0: k = 19; break;
				case 1: k = 44; break;
				case 2: k = 99; break;
				case 3: k = 115; break;
				default: k = 82;
			}
			ca[i] ^= k;
		}
		return new String(ca);
	}
}
