/*
 * Builds and drives the Swing editor panel for a 3D scene. init reads the saved window layout and
 * calls rebuildPanels, which creates, from the shared Scene3DDataModel, five tree panels (shapes,
 * groups, lights, viewpoints, animations), the configuration tabs, a software preview and a
 * toolbar. Tree selections switch tabs, and toolbar actions resize the preview, toggle a
 * screenshot backdrop, open a GL preview frame, replace or export the scene, or send selected
 * shapes through SimplygonManager. Replacing a scene loads the new file, carries state over from
 * the current scene with mergeNodeState, builds a new data model and rebuilds every panel.
 * saveArchive and loadArchive write and read zip archives of one node plus its images, and both
 * must keep the same entry order.
 */
package wobs.scene3d;

import com.galnotec.LicenseManager;
import com.galnotec.gui.WF;
import com.galnotec.gui.misc.ImageFileChooser;
import com.galnotec.player.WfImage;
import com.galnotec.project.OperatorAreaModel;
import com.galnotec.project.WobProperties;
import com.galnotec.project.WobPropertiesPanel;
import com.galnotec.utils.MyFileFilter;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.image.PixelGrabber;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import wobs.scene3d.gui.guinodes.GUINode;
import wobs.scene3d.gui.guinodes.GUIScene;
import wobs.scene3d.gui.guinodes.GUIShape;
import wobs.scene3d.gui.tabs.AnimationConfigPanel;
import wobs.scene3d.gui.tabs.InfoPropertiesPanel;
import wobs.scene3d.gui.tabs.LightConfigPanel;
import wobs.scene3d.gui.tabs.LoadingConfigPanel;
import wobs.scene3d.gui.tabs.MeasurementConfigPanel;
import wobs.scene3d.gui.tabs.NavigationConfigPanel;
import wobs.scene3d.gui.tabs.RenderingConfigPanel;
import wobs.scene3d.gui.tabs.ShapeConfigPanel;
import wobs.scene3d.gui.tabs.ViewpointConfigPanel;
import wobs.scene3d.gui.trees.AnimationTreePanel;
import wobs.scene3d.gui.trees.GroupTreePanel;
import wobs.scene3d.gui.trees.LightTreePanel;
import wobs.scene3d.gui.trees.ShapeTreePanel;
import wobs.scene3d.gui.trees.ViewpointTreePanel;
import wobs.scene3d.gui.widgets.NumberFieldWithFocusAction;
import wobs.scene3d.io.PlayerW3FFileWriter;
import wobs.scene3d.io.SceneGraphLoader;
import wobs.scene3d.io.WF3DParser20;
import wobs.scene3d.io.WF3DParser4_0;
import wobs.scene3d.io.X3DParser;
import wobs.scene3d.nodes.NodeUtils;
import wobs.scene3d.nodes.NodeUtils$Print;
import wobs.scene3d.player.ArrayWrapper;
import wobs.scene3d.player.Hash;
import wobs.scene3d.player.Parser;
import wobs.scene3d.player.X3DNode;
import wobs.scene3d.util.SimplygonManager;
import wobs.scene3d.util.Utils;

/**
 * Acts as its own listener for four event sources: toolbar buttons and number fields
 * (actionPerformed), the tab pane (stateChanged), the tree panels (valueChanged) and the GL
 * preview frame (componentHidden). All of these events arrive on the Swing event thread, where the
 * panel fields are read and replaced.
 */
public class Scene3DPropertiesPanel extends WobPropertiesPanel implements ActionListener, ChangeListener, TreeSelectionListener, ComponentListener {

	private static final long serialVersionUID = 8648935522727044008L;
	/**
	 * Tree panels are created anew by every rebuildPanels call. The shape and group trees listen
	 * to each other's selection, and all five report to this panel through valueChanged.
	 */
	private ShapeTreePanel shapeTreePanel;
	private GroupTreePanel groupTreePanel;
	private LightTreePanel lightTreePanel;
	private ViewpointTreePanel viewpointTreePanel;
	private AnimationTreePanel animationTreePanel;
	/**
	 * Each config panel is wrapped in a scroll pane and added as one tab. stateChanged and
	 * valueChanged find tabs with indexOfTab by title, which returns the first match, so two
	 * panels with the same title would map to the same tab.
	 */
	private ShapeConfigPanel shapeConfigPanel;
	private LightConfigPanel lightConfigPanel;
	private ViewpointConfigPanel viewpointConfigPanel;
	private AnimationConfigPanel animationConfigPanel;
	private RenderingConfigPanel renderingConfigPanel;
	private NavigationConfigPanel navigationConfigPanel;
	private LoadingConfigPanel loadingConfigPanel;
	private InfoPropertiesPanel infoPropertiesPanel;
	private MeasurementConfigPanel measurementConfigPanel;
	/**
	 * Built from the shape and group trees and shared with both the software preview and the GL
	 * preview frame, so all of them see the same shape selection.
	 */
	private ShapeSelection shapeSelection;
	private JScrollPane treeScrollPane;
	/**
	 * Software preview inside treeScrollPane. It is stopped while the GL frame runs or while the
	 * scene is being processed, and restarted afterwards.
	 */
	PreviewComponent previewComponent;
	private JButton replaceSceneButton;
	private JButton saveSceneButton;
	private JButton batchExportButton;
	private JButton previewButton;
	private JButton simplygonButton;
	private JButton toggleButton;
	private JButton refreshButton;
	/**
	 * Edit the operator area size. Each is limited to 1..10000, and actionPerformed writes the
	 * entered value into the rectangle returned by getOperatorArea.
	 */
	private NumberFieldWithFocusAction widthField;
	private NumberFieldWithFocusAction heightField;
	/**
	 * Its state is written as the last value of the settings file and restored from
	 * screenshotEnabled once the dialog exists.
	 */
	JCheckBox screenshotCheckBox;
	private JTabbedPane tabbedPane;
	/**
	 * Nested vertical panes that stack the five tree panels, plus the two horizontal panes
	 * mainSplitPane and treeSplitPane. Their divider locations are persisted by saveSettings.
	 */
	JSplitPane shapeSplitPane;
	JSplitPane groupSplitPane;
	JSplitPane lightSplitPane;
	JSplitPane viewpointSplitPane;
	JSplitPane mainSplitPane;
	JSplitPane treeSplitPane;
	/**
	 * Loaded from the settings file in init and applied in the deferred step of rebuildPanels.
	 * saveSettings writes the live divider locations to the file but does not update these fields.
	 */
	int shapeDividerPos;
	int groupDividerPos;
	int lightDividerPos;
	int viewpointDividerPos;
	int mainDividerPos;
	int treeDividerPos;
	/**
	 * Stays true when there is no settings file, or when the file ends before the trailing
	 * boolean.
	 */
	boolean screenshotEnabled = true;
	/**
	 * A null value makes the deferred layout step compute bounds from the screen size. Bounds
	 * under 10 pixels in both directions are replaced by a fixed 800x578 rectangle.
	 */
	public Rectangle dialogBounds;
	/**
	 * Binary layout file, read field by field in init and written in the same order by
	 * saveSettings.
	 */
	private File settingsFile = Utils.getResourceFile(decode(""));
	/**
	 * Replaced by loadScene. Every panel holds the old model until rebuildPanels is called again.
	 */
	Scene3DDataModel dataModel;
	Scene3DProperties sceneProperties;
	/**
	 * Null until the preview button is first used. After that the frame is reused and only
	 * resized.
	 */
	GLPreviewFrame glPreviewFrame;
	/**
	 * Created once in init and shared with the rendering and shape config panels. The archive
	 * loaders use it to load textures.
	 */
	private GUIBrowser browser;
	

	/**
	 * Returns a pixel copy of the canvas region covering this operator's area, taken from the
	 * project's layout canvas. It returns null when the model is not a scene operator, and callers
	 * pass the result straight to setBackdrop, which clears the backdrop in that case.
	 */
	public WfImage captureScreenshot() {
		if (sceneProperties._getWobModel().isSceneOperator()) {
			Image screenShot = sceneProperties._getWobModel().
					getProject().
					getWobExplorer().
					getWobContentsPane().
					getLayoutPane().
					getCanvasPanel().
					getScreenShot(sceneProperties._getWobModel().
									getOperatorAreaModel(), 
									((OperatorAreaModel) sceneProperties.getTargetArea()).
									getOperatorArea());
			// One int per pixel. For example, a 800x600 capture needs 480000 entries.
			int[] pixels = new int[screenShot.getWidth(null) * screenShot.getHeight(null)];
			// The scan size equals the width, so row r starts at index r*width in pixels.
			PixelGrabber pixelGrabber = new PixelGrabber(screenShot, 0, 0, screenShot.getWidth(null), screenShot.getHeight(null), pixels, 0, screenShot.getWidth(null));
			// A failed grab is only printed. The image is still built from whatever the array
			// holds, which may be unfilled zeros.
			try {
				pixelGrabber.grabPixels();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new WfImage(pixels, screenShot.getWidth(null), screenShot.getHeight(null), null, 1);
		}
		return null;
	}

	

	/**
	 * Reads the saved layout, then builds the whole UI through rebuildPanels. The browser,
	 * sceneProperties and dataModel fields must be set before rebuildPanels runs, because the
	 * panels it creates are constructed from them.
	 */
	@Override
	public void init(WobProperties properties) {

		setLayout(new BorderLayout());
		browser = new GUIBrowser();
		sceneProperties = (Scene3DProperties)properties;
		dataModel = sceneProperties.getModel();

		// Reads in the order saveSettings writes: four ints for bounds, then the shape, light,
		// viewpoint, main and tree divider positions, then the group divider position, then the
		// screenshot flag. Changing the order on one side only breaks reading older files.
		if (settingsFile.exists()) {
			try {
				DataInputStream in = new DataInputStream(new FileInputStream(settingsFile));
				dialogBounds = new Rectangle(in.readInt(), in.readInt(), in.readInt(), in.readInt());
				shapeDividerPos = in.readInt();
				lightDividerPos = in.readInt();
				viewpointDividerPos = in.readInt();
				mainDividerPos = in.readInt();
				treeDividerPos = in.readInt();
				// The group divider value comes after the other five, so a file that ends before
				// it still loads. In that case it falls back to the midpoint of the shape and
				// light dividers: 200 and 400 give 300.
				try {
				    groupDividerPos = in.readInt();
				} catch (Exception e) {
				    groupDividerPos = (shapeDividerPos + lightDividerPos) / 2;
				}
				// A missing trailing flag is ignored, and screenshotEnabled keeps its default of
				// true.
				try {
					screenshotEnabled = in.readBoolean();
				} catch (Exception e) {}
			} catch (Exception e) {
				Utils.logError(decode(""), e);
				dialogBounds = null;
			}
		}
		
		rebuildPanels();
	}

	/**
	 * Replaces every child component with panels built from the current dataModel. It is called by
	 * init and again by replaceScene after loadScene has swapped the model. Window sizing, divider
	 * restore, the backdrop and the preview start are deferred with invokeLater until getDialog
	 * returns the hosting dialog.
	 */
	private void rebuildPanels() {

		// Clears the old toolbar and split panes, so a second call does not stack a new layout on
		// top of the old one.
		removeAll();

		shapeTreePanel = new ShapeTreePanel(dataModel);
	    // The group tree and the shape tree each listen to the other's selection, so selecting in
	    // one updates the other.
	    groupTreePanel = new GroupTreePanel(dataModel);
	    groupTreePanel.addSelectionListener(shapeTreePanel);
	    shapeTreePanel.addSelectionListener(groupTreePanel);
	    // Must be created before createPreviewPane, which hands shapeSelection and both trees to
	    // the PreviewComponent.
	    shapeSelection = new ShapeSelection(shapeTreePanel.getTree(), groupTreePanel.getTree());
	    treeScrollPane = createPreviewPane();
	    lightTreePanel = new LightTreePanel(dataModel);
		viewpointTreePanel = new ViewpointTreePanel(dataModel);
		animationTreePanel = new AnimationTreePanel(dataModel);
		// This panel is registered as a selection listener before the config panels and tabbedPane
		// exist, which is why valueChanged returns early while those fields are still null.
		shapeTreePanel.addSelectionListener(this);
		groupTreePanel.addSelectionListener(this);
		lightTreePanel.addSelectionListener(this);
		viewpointTreePanel.addSelectionListener(this);
		animationTreePanel.addSelectionListener(this);
		renderingConfigPanel = new RenderingConfigPanel(dataModel, this, browser);
		navigationConfigPanel = new NavigationConfigPanel(dataModel);
		loadingConfigPanel = new LoadingConfigPanel(dataModel, this);
		infoPropertiesPanel = new InfoPropertiesPanel(dataModel, this);
		measurementConfigPanel = new MeasurementConfigPanel(dataModel);
		// The shape config panel receives both trees and the shared browser so it can act on the
		// selection held in either tree.
		shapeConfigPanel = new ShapeConfigPanel(this, dataModel, shapeTreePanel, groupTreePanel, browser);
		lightConfigPanel = new LightConfigPanel(this, dataModel, lightTreePanel);
		viewpointConfigPanel = new ViewpointConfigPanel(dataModel, this, viewpointTreePanel);
		animationConfigPanel = new AnimationConfigPanel(dataModel, animationTreePanel, this);
		
		tabbedPane = new JTabbedPane();
		tabbedPane.addChangeListener(this);
		tabbedPane.addTab(shapeConfigPanel.getTitle(), wrapInScrollPane(shapeConfigPanel));
		tabbedPane.addTab(lightConfigPanel.getTitle(), wrapInScrollPane(lightConfigPanel));
		tabbedPane.addTab(viewpointConfigPanel.getTitle(), wrapInScrollPane(viewpointConfigPanel));
		tabbedPane.addTab(animationConfigPanel.getTabTitle(), wrapInScrollPane(animationConfigPanel));
		tabbedPane.addTab(renderingConfigPanel.getTitle(), wrapInScrollPane(renderingConfigPanel));
		tabbedPane.addTab(navigationConfigPanel.getTitle(), wrapInScrollPane(navigationConfigPanel));
		tabbedPane.addTab(loadingConfigPanel.getTitle(), wrapInScrollPane(loadingConfigPanel));
		tabbedPane.addTab(infoPropertiesPanel.getTitle(), wrapInScrollPane(infoPropertiesPanel));
		tabbedPane.addTab(measurementConfigPanel.getTitle(), wrapInScrollPane(measurementConfigPanel));
		// For license type 23 the measurement tab stays in the pane but cannot be selected.
		if (LicenseManager.getLicenseType() == 23){
			tabbedPane.setEnabledAt(tabbedPane.indexOfTab(measurementConfigPanel.getTitle()), false);
		}
		
		//join trees with tab panels
		viewpointSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, viewpointTreePanel, animationTreePanel);
		viewpointSplitPane.setContinuousLayout(true);
		viewpointSplitPane.setBorder(null);
		// The panes nest from the bottom up: viewpoint/animation inside light, light inside group,
		// and group inside shape. shapeSplitPane holds the whole left column.
		lightSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, lightTreePanel, viewpointSplitPane);
		lightSplitPane.setContinuousLayout(true);
		lightSplitPane.setBorder(null);
		groupSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, groupTreePanel, lightSplitPane);
		groupSplitPane.setContinuousLayout(true);
		groupSplitPane.setBorder(null);
		shapeSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, shapeTreePanel, groupSplitPane);
		shapeSplitPane.setContinuousLayout(true);
		shapeSplitPane.setBorder(null);
		// The preview scroll pane sits on the left and the tabs on the right. treeSplitPane then
		// forms the right side of mainSplitPane.
		treeSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeScrollPane, tabbedPane);
		treeSplitPane.setContinuousLayout(true);
		treeSplitPane.setBorder(null);
		// A weight of 1 gives all extra width from a resize to the preview side, so the tab column
		// keeps its width.
		treeSplitPane.setResizeWeight(1);
		mainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, shapeSplitPane, treeSplitPane);
		mainSplitPane.setContinuousLayout(true);
		mainSplitPane.setBorder(null);
		
		//need to force setting of prefered size of split panes
		viewpointSplitPane.resetToPreferredSizes();
		lightSplitPane.resetToPreferredSizes();
		groupSplitPane.resetToPreferredSizes();
		shapeSplitPane.resetToPreferredSizes();
		// These weights split extra height across the nested panes. For 100 extra pixels the shape
		// tree gets 15, the group tree about 21 of the remaining 85, the light tree about 21, and
		// the viewpoint and animation trees about 21 each.
		viewpointSplitPane.setResizeWeight(.5);
		lightSplitPane.setResizeWeight(.33);
		groupSplitPane.setResizeWeight(.25);
		shapeSplitPane.setResizeWeight(.15);

		//create toolbar
		JToolBar toolbar = createToolBar();
	    add(decode(""), toolbar);

		//main panel
		add(decode(""), mainSplitPane);
		
		//load and apply settings
		SwingUtilities.invokeLater(new Runnable() {
			// Runs after the panel is in its dialog. If getDialog still returns null, nothing here
			// happens, including the preview start.
			public void run() {
				if (getDialog() != null) {
					String title = getDialog().getTitle();
					// Cuts the title at the first occurrence of the separator text, then appends
					// that separator and the name of the model's secondary file.
					if (title.indexOf(decode("")) >= 0) title = title.substring(0, title.indexOf(decode("")));
					getDialog().setTitle(title + decode("") + Utils.parseString(dataModel.getSecondaryFile().getName()));
					// Saved bounds are applied first and then every saved divider location,
					// including any divider values read before an outer read failure.
					if (dialogBounds != null) {
						// Bounds smaller than 10 in both width and height are replaced by a fixed
						// 800x578 rectangle at (0, 22).
						if (dialogBounds.width < 10 && dialogBounds.height < 10) {
							dialogBounds = new Rectangle(0, 22, 800, 578);
						}
						getDialog().setBounds(dialogBounds);
						shapeSplitPane.setDividerLocation(shapeDividerPos);
						groupSplitPane.setDividerLocation(groupDividerPos);
						lightSplitPane.setDividerLocation(lightDividerPos);
						viewpointSplitPane.setDividerLocation(viewpointDividerPos);
						treeSplitPane.setDividerLocation(treeDividerPos);
						mainSplitPane.setDividerLocation(mainDividerPos);
					} else {
						// Without saved bounds, the usable screen area (screen size minus the main
						// frame's screen insets) is capped to the dialog's current size and
						// centered. Example: a 1920x1080 screen with a top inset of 25 gives a
						// 1920x1055 area. A 1000x700 dialog then gets x = 460 and y = 25 + 177 =
						// 202.
						Insets screenInsets = new Insets(0, 0, 0, 0);
						if (WF.mainFrame != null) screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(WF.mainFrame.getGraphicsConfiguration());
						//unfortunately ignore additional screens
			            Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
			            dimension.width -= (screenInsets.left + screenInsets.right);
			            dimension.height -= (screenInsets.top + screenInsets.bottom);
			            dialogBounds = new Rectangle(screenInsets.left, screenInsets.top, dimension.width, dimension.height);
			            
			            //check if we have the minimun of space to fit the dialog
			            Rectangle default_bounds =  getDialog().getBounds();
			            if (default_bounds.getWidth() < dialogBounds.getWidth()) {
			            	dialogBounds.setSize(default_bounds.width, dialogBounds.height);
			            	dialogBounds.setLocation(screenInsets.left + (dimension.width - dialogBounds.width) / 2, dialogBounds.y);
			            }
			            if (default_bounds.getHeight() < dialogBounds.getHeight()) {
			            	dialogBounds.setSize(dialogBounds.width, default_bounds.height);
			            	dialogBounds.setLocation(dialogBounds.x, screenInsets.top + (dimension.height - dialogBounds.height) / 2);
			            }
						if (dialogBounds.width < 10 && dialogBounds.height < 10) {
							dialogBounds = new Rectangle(0, 22, 800, 578);
						}
						getDialog().setBounds(dialogBounds);
					}
					// The backdrop is captured only when the saved flag allows it, so disabling
					// the checkbox persists across sessions.
					if (screenshotEnabled) {
						previewComponent.setBackdrop(captureScreenshot());
					}
					previewComponent.backgroundColor = sceneProperties._getWobModel().getParent().getDisplayColor().getRGB();
					// The software preview is not started while a running GL frame is drawing the
					// same scene.
					if (glPreviewFrame == null || !glPreviewFrame.isRunning()) previewComponent.start();
					refreshPreviews();
					getDialog().validate();
					getDialog().repaint();
					// The checkbox is created checked, so it is synchronised here with the loaded
					// flag.
					screenshotCheckBox.setSelected(screenshotEnabled);					
				}
			}

			//strings of this runnable use their own XOR key
			private String decode(String s) {
				// Uses the same five-step cycling XOR as the class-level decode but with different
				// key values. A string encoded for one of the two methods does not come out right
				// through the other.
				char[] chars = s.toCharArray();
				for (int i = 0; i < chars.length; i++) {
					int key;
					switch (i % 5) {
					case 0: key = 123; break;
					case 1: key = 57; break;
					case 2: key = 50; break;
					case 3: key = 22; break;
					default: key = 67; break;
					}
					chars[i] = (char)(chars[i] ^ key);
				}
				return new String(chars);
			}
		});
	}
	
	/**
	 * Creates the software preview at the operator area's size, with the scene's display color as
	 * background and gray around it. It returns it inside a scroll pane so a preview larger than
	 * the split pane can be scrolled. Both trees and shapeSelection must already exist.
	 */
	private JScrollPane createPreviewPane() {
	    Rectangle rectangle = sceneProperties._getWobModel().getOperatorAreaModel().getOperatorArea();
	    int width = rectangle.width;
	    int height = rectangle.height;
	    Color color = Color.GRAY;
	    previewComponent = new PreviewComponent(
	    		shapeTreePanel.getTree(), 
	    		groupTreePanel.getTree(), 
	    		shapeSelection, 
	    		width, 
	    		height, 
	    		dataModel.getGuiScene(), 
	    		color);
	    previewComponent.validate();
	    previewComponent.backgroundColor = sceneProperties._getWobModel().getParent().getDisplayColor().getRGB();
	    JPanel previewPanel = new JPanel(new GridBagLayout());
	    previewPanel.setBackground(color);
	    // GridBag with fill NONE keeps the preview at its own size and centered, instead of
	    // stretching it to the panel.
	    previewPanel.add(previewComponent, GBC.create(0, 1, 3, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, 5, 5, 3, 3));
	    JPanel panel2 = new JPanel(new GridBagLayout());
	    panel2.setBackground(color);
	    JPanel panel3 = new JPanel(new GridBagLayout());
	    JPanel panel4 = new JPanel();
	    JPanel panel6 = new JPanel(new GridBagLayout());
	    panel6.setBackground(color);
	    panel6.add(previewPanel, GBC.create(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 0, 0, 0, 0));
	    return new JScrollPane(panel6);
	}
	
	/**
	 * Builds the toolbar and assigns every button and field it uses. Each control gets this panel
	 * as its action listener, and some are disabled depending on the license type or on whether
	 * SimplygonManager reports an installation.
	 */
	private JToolBar createToolBar() {
		JToolBar result = new JToolBar();
		result.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		result.setFloatable(false); 
		result.setRollover(true);
		replaceSceneButton = new JButton(new ImageIcon(Utils.getResourceUrl(decode(""))));
		replaceSceneButton.setMargin(new Insets(3, 3, 0, 3));
		replaceSceneButton.setToolTipText(Messages.getString(decode("")));
		replaceSceneButton.addActionListener(this);
		saveSceneButton = new JButton(new ImageIcon(Utils.getResourceUrl(decode(""))));
		saveSceneButton.setMargin(new Insets(3, 3, 0, 3));
		saveSceneButton.setToolTipText(Messages.getString(decode("")));
		saveSceneButton.addActionListener(this);
		batchExportButton = new JButton(new ImageIcon(Utils.getResourceUrl(decode(""))));
		batchExportButton.setMargin(new Insets(3, 3, 0, 3));
		batchExportButton.setToolTipText(Messages.getString(decode("")));
		batchExportButton.addActionListener(this);
		// Batch export is enabled only for license type 25.
		if (LicenseManager.getLicenseType() != 25) {
			batchExportButton.setEnabled(false);
		}
		Rectangle rectangle = sceneProperties._getWobModel().getOperatorAreaModel().getOperatorArea();
		JLabel widthLabel = new JLabel(Messages.getString(decode("")));
		// Starts from the operator area's current width. NumberFieldWithFocusAction gets this
		// panel as listener, so an edit reaches actionPerformed.
		widthField = new NumberFieldWithFocusAction(new Integer((int)rectangle.getWidth()), 5, this);
		widthField.setMaximumSize(widthField.getPreferredSize());
		widthField.setMin(1);
		widthField.setMax(10000);
		JLabel heightLabel = new JLabel(Messages.getString(decode("")));
		heightField = new NumberFieldWithFocusAction(new Integer((int)rectangle.getHeight()), 5, this);
		heightField.setMaximumSize(heightField.getPreferredSize());
		heightField.setMin(1);
		heightField.setMax(10000);
		screenshotCheckBox = new JCheckBox(Messages.getString(decode("")), true);
		screenshotCheckBox.addActionListener(this);
		previewButton = new JButton(Messages.getString(decode("")), new ImageIcon(Utils.getResourceUrl(decode(""))));
		previewButton.setHorizontalTextPosition(JButton.RIGHT);
		previewButton.addActionListener(this);
		// For license type 23 the preview button is disabled, and its tooltip is replaced by a
		// message.
		if (LicenseManager.getLicenseType() == 23) {
			previewButton.setEnabled(false);
			previewButton.setToolTipText(Messages.getString(decode("")));
		}
	    simplygonButton = new JButton(new ImageIcon(Utils.getResourceUrl(decode(""))));
	    // Enabled only when SimplygonManager.isInstalled reports true at toolbar creation time. It
	    // is not rechecked later.
	    simplygonButton.setEnabled(SimplygonManager.isInstalled());
	    simplygonButton.addActionListener(this);
	    simplygonButton.setToolTipText(Messages.getString(decode("")));
	    // refreshButton and toggleButton are wired to actionPerformed, where refresh turns on the
	    // FPS display and toggle flips bit 0 of scene field 9.
	    refreshButton = new JButton(decode(""));
	    refreshButton.addActionListener(this);
	    toggleButton = new JButton(decode(""));
	    toggleButton.addActionListener(this);
	    
	    result.add(replaceSceneButton);
	    result.add(saveSceneButton);
	    result.add(batchExportButton);
	    result.addSeparator();
	    result.add(simplygonButton);
	    result.addSeparator();
	    result.add(previewButton);
	    result.add(screenshotCheckBox);
	    result.addSeparator();
	    result.add(widthLabel);
	    result.add(widthField);
	    result.add(heightLabel);
	    result.add(heightField);
		return result;
	}
	
	/**
	 * Gives the scroll pane the component's own preferred size, so the tabbed pane is sized from
	 * its content rather than from the scroll pane's default.
	 */
	private static JScrollPane wrapInScrollPane(JComponent component) {
		JScrollPane result = new JScrollPane(component);
		result.setBorder(BorderFactory.createEmptyBorder());
		result.setPreferredSize(component.getPreferredSize());
		return result;
	}
	
	public ShapeSelection getShapeSelection() {
		return shapeSelection;
	}

	/**
	 * Marks both previews dirty so each redraws the scene. The GL frame is included only once it
	 * has been created.
	 */
	public void refreshPreviews() {
		previewComponent.markDirty();
		if (glPreviewFrame != null) glPreviewFrame.markDirty();
	}
	
	public int getPreviewMode() {
		return previewComponent.memoryUsage();
	}
	
	/**
	 * Delegates to the preview, moving its view to the given node.
	 */
	public void showNode(GUINode guiNode) {
		previewComponent.setViewpoint(guiNode);
	}
	
	public void setZoom(float zoom) {
		previewComponent.setZoom(zoom);
	}

	public GUINode getCurrentView() {
		return (GUINode)dataModel.getGuiScene().getCurrentView();
	}
	
	/**
	 * Stores the model with the scene root temporarily set to the viewpoint tree's current
	 * viewpoint, so the stored model carries that viewpoint. The previous root is then put back,
	 * so the editor keeps working on an unchanged root.
	 */
	@Override
	public void apply() {
	    getDialog().setCursor(new Cursor(Cursor.WAIT_CURSOR));
		GUINode guiNode = dataModel.getGuiScene().getRootNode();
		dataModel.getGuiScene().setRootNode(viewpointTreePanel.getCurrentViewpoint());
        sceneProperties.setModel(dataModel);
        dataModel.getGuiScene().setRootNode(guiNode);
	    getDialog().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // Deferred so the preview picks up the operator area after the store. The width and height
        // fields may have changed it, and the preview is resized, revalidated and repainted to
        // match.
        SwingUtilities.invokeLater(new Runnable() {
        	@Override
        	public void run() {
        		Rectangle rectangle = sceneProperties._getWobModel().getOperatorAreaModel().getOperatorArea();
        	    int width = rectangle.width;
        	    int height = rectangle.height;
        		previewComponent.setViewSize(new Dimension(width, height));
        		previewComponent.validate();
        		previewComponent.markDirty();
        		previewComponent.repaint();
            	System.gc();
        	}
        });
	}

	/**
	 * Saves the layout before stopping the previews, since saveSettings reads the live dialog
	 * bounds and divider locations.
	 */
	@Override
	public void destroy() {
		saveSettings();
        previewComponent.stop();
        if (glPreviewFrame != null) glPreviewFrame.shutdown();
	}
	
	/**
	 * Stops both previews and saves the layout, then has sceneProperties reload its model after
	 * the superclass cancel.
	 */
	@Override
	public void cancel() {
		super.cancel();
		previewComponent.stop();
        if (glPreviewFrame != null) glPreviewFrame.shutdown();
		saveSettings();
        sceneProperties.reloadModel();
	}
	
	@Override
	public boolean validateInput() {
		return true;
	}
	
	@Override
	public String _getTabName() {
		return Messages.getString(decode(""));
	}
	
	/**
	 * Writes the dialog bounds, divider positions and screenshot flag in the exact order init
	 * reads them. Values added later go at the end so older files missing them still load with
	 * fallbacks. Any failure is logged, and the settings file is left as far as it got.
	 */
	public void saveSettings() {
		try {
			dialogBounds = getDialog().getBounds();
			DataOutputStream out = new DataOutputStream(new FileOutputStream(settingsFile));
			out.writeInt(dialogBounds.x);
			out.writeInt(dialogBounds.y);
			out.writeInt(dialogBounds.width);
			out.writeInt(dialogBounds.height);
			out.writeInt(shapeSplitPane.getDividerLocation());
			out.writeInt(lightSplitPane.getDividerLocation());
			out.writeInt(viewpointSplitPane.getDividerLocation());
			out.writeInt(mainSplitPane.getDividerLocation());
			out.writeInt(treeSplitPane.getDividerLocation());
			// The group divider is written after the other five, matching init, which reads it
			// under its own try.
			out.writeInt(groupSplitPane.getDividerLocation());
			out.writeBoolean(screenshotCheckBox.isSelected());
			out.flush();
			out.close();
		} catch (Exception e) {
			Utils.logError(decode(""), e);
		}
	}

	/**
	 * Reacts to a tab change. Tree-backed tabs give focus to their tree and repaint it, and the
	 * loading, info, measurement and navigation tabs refresh their displayed values.
	 */
	@Override
	public void stateChanged(ChangeEvent event) {
		if (tabbedPane.getSelectedIndex() == tabbedPane.indexOfTab(shapeConfigPanel.getTitle())) {
			shapeTreePanel.focusTree();
			shapeTreePanel.repaint();
		} else if (tabbedPane.getSelectedIndex() == tabbedPane.indexOfTab(lightConfigPanel.getTitle())) {
			lightTreePanel.focusTree();
			lightTreePanel.repaint();
		} else if (tabbedPane.getSelectedIndex() == tabbedPane.indexOfTab(viewpointConfigPanel.getTitle())) {
			viewpointTreePanel.focusTree();
			viewpointTreePanel.repaint();
		} else if (tabbedPane.getSelectedIndex() == tabbedPane.indexOfTab(animationConfigPanel.getTabTitle())) {
			animationTreePanel.focusTree();
			animationTreePanel.repaint();
		} else if (tabbedPane.getSelectedIndex() == tabbedPane.indexOfTab(loadingConfigPanel.getTitle())) {
			loadingConfigPanel.updateLabels();
		} else if (tabbedPane.getSelectedIndex() == tabbedPane.indexOfTab(infoPropertiesPanel.getTitle())) {
			infoPropertiesPanel.refreshLabels();
		} else if (tabbedPane.getSelectedIndex() == tabbedPane.indexOfTab(measurementConfigPanel.getTitle())) {
			measurementConfigPanel.refresh();
		} else if (tabbedPane.getSelectedIndex() == tabbedPane.indexOfTab(navigationConfigPanel.getTitle())) {
			navigationConfigPanel.refresh();
		}
	}

	/**
	 * Dispatches on the event source, checking each control in turn. Size edits change the
	 * operator area rectangle and the preview size. The preview button opens the GL frame, and the
	 * SimplygonManager button sends selected shapes out for processing and copies the result back
	 * into the scene.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getSource().equals(widthField)) {
			Rectangle rectangle = sceneProperties._getWobModel().getOperatorAreaModel().getOperatorArea();
			// Keeps the current height and takes only the new width. The same rectangle is then
			// passed to the preview as its view size.
			rectangle.setSize(widthField.getInteger(), (int)rectangle.getHeight());
			previewComponent.setViewSize(rectangle.getSize());
			treeScrollPane.repaint();
			treeScrollPane.revalidate();
			infoPropertiesPanel.refreshLabels();
		} else if (event.getSource().equals(heightField)) {
			Rectangle rectangle = sceneProperties._getWobModel().getOperatorAreaModel().getOperatorArea();
			rectangle.setSize((int)rectangle.getWidth(), heightField.getInteger());
			previewComponent.setViewSize(rectangle.getSize());
			treeScrollPane.repaint();
			treeScrollPane.revalidate();
			infoPropertiesPanel.refreshLabels();
		} else if (event.getSource().equals(screenshotCheckBox)) {
			if (screenshotCheckBox.isSelected()) {
				previewComponent.setBackdrop(captureScreenshot());
			} else {
				previewComponent.setBackdrop((WfImage)null);
			}
			Rectangle rectangle = sceneProperties._getWobModel().getOperatorAreaModel().getOperatorArea();
			rectangle.setSize((int)rectangle.getWidth(), heightField.getInteger());
			previewComponent.setViewSize(rectangle.getSize());
			treeScrollPane.repaint();
			treeScrollPane.revalidate();
		} else if (event.getSource().equals(replaceSceneButton)) {
			replaceScene();
		} else if (event.getSource().equals(saveSceneButton)) { 
			exportScene();
		} else if (event.getSource().equals(batchExportButton)) { 
			exportScenes();
		} else if (event.getSource().equals(previewButton)) {
			// Acts only when no frame exists or the existing one has no canvas. The software
			// preview is stopped before the info dialog. The frame is created or resized only when
			// showInfoDialogIfEnabled returns true.
			if (glPreviewFrame == null || glPreviewFrame.canvas == null) {
	            previewComponent.stop();
				String text = Messages.getString(decode(""));
				if (WFUtils.showInfoDialogIfEnabled(getDialog(), text, decode(""), false, true)) {
					if (glPreviewFrame == null) {
						glPreviewFrame = new GLPreviewFrame(this, shapeTreePanel.getTree(), groupTreePanel.getTree(), shapeSelection, sceneProperties._getWobModel().getOperatorAreaModel().getOperatorArea().width, sceneProperties._getWobModel().getOperatorAreaModel().getOperatorArea().height, dataModel.getGuiScene());
						// Registering this panel lets componentHidden restart the software preview
						// when the frame is hidden.
						glPreviewFrame.addComponentListener(this);
					} else {
						glPreviewFrame.setPreviewSize(new Dimension(sceneProperties._getWobModel().getOperatorAreaModel().getOperatorArea().width, sceneProperties._getWobModel().getOperatorAreaModel().getOperatorArea().height));
					}
					glPreviewFrame.backgroundColor = sceneProperties._getWobModel().getParent().getDisplayColor().getRGB();
					if (screenshotCheckBox.isSelected()) glPreviewFrame.setBackdrop(captureScreenshot());
					glPreviewFrame.start();
		            WF.showCenteredWindow(glPreviewFrame);
				}
			}
		} else if (event.getSource().equals(simplygonButton)) {
			// Uses the shape tree selection, or the group tree selection when the shape tree has
			// none. With neither, a message is shown instead.
			TreePath[] paths = shapeTreePanel.getTree().getSelectionPaths();
			if (paths == null || paths.length == 0) paths = groupTreePanel.getTree().getSelectionPaths();
			if (paths != null && paths.length != 0) {
		        previewComponent.stop();
				GUINode[] nodes = new GUINode[paths.length];
				// set holds the selected nodes themselves. The other Hash tables hold the names of
				// the selected shapes and of their geometry, color, coordinate, normal and
				// texture-coordinate children, which are used to find other shapes sharing a named
				// part.
				Hash set = new Hash();
				Hash shapeNames = new Hash();
				Hash geometryNames = new Hash();
				Hash colorNames = new Hash();
				Hash coordNames = new Hash();
				Hash normalNames = new Hash();
				Hash texCoordNames = new Hash();
				Hash set7 = new Hash();
				for (int i = 0; i < paths.length; i++) {
					nodes[i] = (GUINode)((DefaultMutableTreeNode)paths[i].getLastPathComponent()).getUserObject();
					GUINode guiNode = nodes[i];
					set.add(guiNode);
					shapeNames.add(guiNode.getName());
					geometryNames.add(guiNode.getNode(1).getName());
					// Color names are collected only for geometry types 21 and 22. Normal and
					// texture-coordinate names are collected only for type 21, and the
					// texture-coordinate name only when geometry child 6 has at least one value.
					if (guiNode.getNode(1).getType() == 21 || guiNode.getNode(1).getType() == 22) colorNames.add(guiNode.getNode(1).getNode(0).getName());
					coordNames.add(guiNode.getNode(1).getNode(1).getName());
					if (guiNode.getNode(1).getType() == 21) {
						normalNames.add(guiNode.getNode(1).getNode(5).getName());
						if (guiNode.getNode(1).getNode(6).getValuesCount(0) > 0) {
							texCoordNames.add(guiNode.getNode(1).getNode(6).getNode(0).getName());
						}
					}
				}
				// Adds every other type 39 node that has a non-empty name, or a child with a
				// non-empty name, equal to a name collected from the selection. Every shape that
				// refers to a part of the same name is then written out with the selection.
				Iterator iterator = NodeUtils.traverseNodes(dataModel.getGuiScene(), -3);
				while (iterator.hasNext()) {
					GUINode node = (GUINode)iterator.next();
					if (node.getType() == 39) {
						if (!set.containsKey(node)) {
							GUINode geometry = (GUINode)node.getNode(1);
							GUINode coord = (GUINode)geometry.getNode(1);
							boolean sharesNamedNode = false;
							if (node.getName().length() > 0 && shapeNames.get(node.getName()) != null) sharesNamedNode = true;
							if (geometry.getName().length() > 0 && geometryNames.get(geometry.getName()) != null) sharesNamedNode = true;
							if (coord.getName().length() > 0 && coordNames.get(coord.getName()) != null) sharesNamedNode = true;
							if (geometry.getType() == 21 || geometry.getType() == 22) {
								GUINode color = (GUINode)geometry.getNode(0);
								if (color.getName().length() > 0 && colorNames.get(color.getName()) != null) sharesNamedNode = true;
							}
							if (geometry.getType() == 21) {
								GUINode normal = (GUINode)geometry.getNode(5);
								GUINode texCoord = geometry.getNode(6).getValuesCount(0) > 0 ? (GUINode)geometry.getNode(6).getNode(0) : null;
								if (normal.getName().length() > 0 && normalNames.get(normal.getName()) != null) sharesNamedNode = true;
								if (texCoord != null && texCoord.getName().length() > 0 && texCoordNames.get(texCoord.getName()) != null) sharesNamedNode = true;
							}
							if (sharesNamedNode) {
								nodes = (GUINode[])ArrayWrapper.append(nodes, node);
							}
						}
					}
				}
				// A timestamp in the file name keeps repeated runs from reusing the same temporary
				// file.
				File targetFile = new File(WFConstants.TMPFILES_FOLDER, decode("") + System.currentTimeMillis() + decode(""));
				NodeUtils$Print.writeSceneToSimplygonX3D(dataModel.getGuiScene(), targetFile, nodes);
				// Results are read back only when runSimplygon returns 1. In every case the tree
				// is refreshed and the preview restarted afterwards.
				if (SimplygonManager.runSimplygon(targetFile, WF.mainFrame) == 1) {
					try {
						GUIScene guiScene = (GUIScene)X3DParser.parse(targetFile.toURI().toURL(), false, false, new GUIBrowser());
						iterator = NodeUtils.traverseNodes(dataModel.getGuiScene(), -3);
						Iterator simplifiedNodes = NodeUtils.traverseNodes(guiScene, -3);
						// Pairs shapes purely by order. Each step advances the current scene to
						// its next type 39 node in nodes, and the parsed scene to its next type 39
						// node. The written file must therefore list the shapes in the same
						// traversal order.
						while(iterator.hasNext() && simplifiedNodes.hasNext()) {
							GUINode node = null;
							GUINode simplifiedShape = null;
							while(iterator.hasNext()) {
								GUINode guiNode = (GUINode)iterator.next();
								if (guiNode.getType() == 39 && ArrayWrapper.contains(nodes, guiNode) != false) {
									node = guiNode;
									break;
								}
							} 
							while(simplifiedNodes.hasNext()) {
								GUINode simplifiedNode = (GUINode)simplifiedNodes.next();
								if (simplifiedNode.getType() == 39) {
									simplifiedShape = simplifiedNode;
									break;
								}
							} 
							// Only geometry of type 21 is updated. It gets the index arrays of
							// fields 3, 4, 11 and 13 and the child nodes of fields 0, 1 and 5 from
							// the parsed shape.
							if(node != null && simplifiedShape != null && node.getNode(1).getType() == 21) {
								node.getNode(1).getField(3).set(simplifiedShape.getNode(1).getIntArray(3));
								node.getNode(1).getField(4).set(simplifiedShape.getNode(1).getIntArray(4));
								node.getNode(1).getField(11).set(simplifiedShape.getNode(1).getIntArray(11));
								node.getNode(1).getField(13).set(simplifiedShape.getNode(1).getIntArray(13));
								node.getNode(1).getField(0).set(simplifiedShape.getNode(1).getNode(0));
								node.getNode(1).getField(1).set(simplifiedShape.getNode(1).getNode(1));
								node.getNode(1).getField(5).set(simplifiedShape.getNode(1).getNode(5));
								// If the current field-6 node is of type 66 and the parsed one is
								// not, the parsed node goes into field 0 of the existing type 66
								// node instead of replacing it.
								if (node.getNode(1).getNode(6).getType() == 66) {
									if (simplifiedShape.getNode(1).getNode(6).getType() == 66) {
										node.getNode(1).getField(6).set(simplifiedShape.getNode(1).getNode(6));
									} else {
										node.getNode(1).getNode(6).getField(0).set(simplifiedShape.getNode(1).getNode(6));
									}
								} else {
									node.getNode(1).getField(6).set(simplifiedShape.getNode(1).getNode(6));
								}
							}
						} 
					} catch(MalformedURLException ex) {
						ex.printStackTrace();
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
				// The tree is rebuilt from the changed scene and the earlier selection paths are
				// set again. The preview's event state is then reset before it restarts.
				shapeTreePanel.refresh();
				shapeTreePanel.getTree().clearSelection();
				shapeTreePanel.getTree().setSelectionPaths(paths);
				shapeTreePanel.getTree().repaint();
				previewComponent.eventState.reset();
				previewComponent.start();
			} else {
				JOptionPane.showMessageDialog(this, Messages.getString(decode("")));
			}
		} else if (event.getSource().equals(refreshButton)) {
			previewComponent.setShowFps(true);
		} else if (event.getSource().equals(toggleButton)) {
			// Flips bit 0 of scene field 9 and leaves the other bits unchanged: 4 becomes 5, and 5
			// becomes 4.
			dataModel.getGuiScene().getField(9).set(dataModel.getGuiScene().getInt(9) ^ 0x1);
		}
	}

	/**
	 * Hiding the GL preview frame stops it and hands drawing back to the software preview, which
	 * is then marked dirty.
	 */
	@Override
	public void componentHidden(ComponentEvent event) {
		if (event.getSource() instanceof GLPreviewFrame) {
			((GLPreviewFrame)event.getSource()).stop();
			previewComponent.start();
			refreshPreviews();
		}
	}

	@Override
	public void componentMoved(ComponentEvent arg0) {}

	@Override
	public void componentResized(ComponentEvent arg0) {}

	@Override
	public void componentShown(ComponentEvent arg0) {}

	public void windowActivated(WindowEvent arg0) {}

	public void windowClosed(WindowEvent arg0) {}

	public void windowClosing(WindowEvent arg0) {}

	public void windowDeactivated(WindowEvent arg0) {}

	public void windowDeiconified(WindowEvent arg0) {}

	/**
	 * Switches to the tab that matches the tree whose selection changed. The group tree has no
	 * branch here, so its selections switch no tab.
	 */
	@Override
	public void valueChanged(TreeSelectionEvent event) {
		// Listeners are registered in rebuildPanels before these fields are assigned, so selection
		// events during construction must be ignored.
		if (tabbedPane == null || shapeTreePanel == null || lightConfigPanel == null
				|| viewpointConfigPanel == null || animationConfigPanel == null) {
			return;
		}
		if (event.getSource().equals(shapeTreePanel.getTree())) {
			tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(shapeConfigPanel.getTitle()));
		} else if (event.getSource().equals(lightTreePanel.getTree())) {
			tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(lightConfigPanel.getTitle()));
		} else if (event.getSource().equals(viewpointTreePanel.getTree())) {
			tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(viewpointConfigPanel.getTitle()));
		} else if (event.getSource().equals(animationTreePanel.getTree())) {
			tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(animationConfigPanel.getTabTitle()));
		}
	}

	/**
	 * Lets the user pick a scene file and the six merge options. It then loads the file into a new
	 * data model and rebuilds all panels around it. If either the file chooser or the options
	 * dialog is cancelled, nothing changes.
	 */
	private void replaceScene() {
		File file = Scene3DProperties.chooseFile();
		if (file != null) {
			
			//ask user about what state will be merged
			Replace3DSceneDialog replace3DSceneDialog = new Replace3DSceneDialog(getDialog());
			WF.showCenteredWindow(replace3DSceneDialog);
			if (!replace3DSceneDialog.isCancelled()) {
				// Layout is saved before the rebuild so the new panels open with the current
				// dialog bounds.
				saveSettings();
			    getDialog().setCursor(new Cursor(Cursor.WAIT_CURSOR));
				// The six dialog options map in order to transforms, sensors, materials,
				// viewpoints, navigation and groups in loadScene.
				loadScene(file, 
						replace3DSceneDialog.isOptionOne(), 
						replace3DSceneDialog.isOptionTwo(), 
						replace3DSceneDialog.isOptionThree(), 
						replace3DSceneDialog.isOptionFour(), 
						replace3DSceneDialog.isOptionFive(), 
						replace3DSceneDialog.isOptionSix()
						);
		        // The preview is stopped before rebuildPanels, which builds a new
		        // PreviewComponent. The new one is started only when no GL frame is running, and
		        // an existing GL frame is given the new scene.
		        previewComponent.stop();
		        rebuildPanels();
		        if (glPreviewFrame == null || !glPreviewFrame.isRunning()) previewComponent.start();
				if(glPreviewFrame != null) glPreviewFrame.setScene(dataModel.getGuiScene());
			    getDialog().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}
	
	/**
	 * Saves the scene through PlayerW3FFileWriter to a user-chosen file, remembering the chosen
	 * folder. It then copies the scene's images from the temporary folder into the target file's
	 * folder.
	 */
	private void exportScene() {
		File defaultDirectory = WFUtils.getDefaultFolder(decode(""), new File(WFConstants.USER_RESOURCES_FOLDER, decode("")));
		JFileChooser jfilechooser = new JFileChooser(defaultDirectory);
		jfilechooser.setFileFilter(new MyFileFilter(new String[] {
				decode(""), decode("")	}, Messages.getString(decode(""))));
		jfilechooser.setFileView(WFUtils.getFileView());
		jfilechooser.setSelectedFile(new File(defaultDirectory, dataModel.getGuiScene().getName()));
		if (jfilechooser.showSaveDialog(getDialog()) == JFileChooser.APPROVE_OPTION) {
			WFUtils.saveDefaultFolder(decode(""), jfilechooser.getSelectedFile());
			File file = jfilechooser.getSelectedFile();
			// If the chosen name ends with neither accepted extension, the text from the marker on
			// is cut off and the default extension is appended.
			if (!file.getName().endsWith(decode("")) && !file.getName().endsWith(decode(""))) {
				String name = file.getName();
				if (name.indexOf("") >= 0) name = name.substring(0, name.indexOf(""));
				file = new File(file.getParent(), name + decode(""));
			}
			PlayerW3FFileWriter.writeFile(file, dataModel.getGuiScene(), false, true);
		    NodeUtils.copySceneImagesToFolder(dataModel.getGuiScene(), file.getParentFile(), WFConstants.TMPFILES_FOLDER);
		}
	}
	
	/**
	 * Picks scene files and a target folder, then exports all files through exportFiles while a
	 * wait dialog is shown. An empty file selection or a cancelled folder chooser does nothing.
	 */
	private void exportScenes() {
		File[] files = Scene3DProperties.chooseFiles();
		if (files.length > 0) {
			JFileChooser fileChooser = new JFileChooser(WFUtils.getDefaultFolder(decode(""), new File(WFConstants.USER_RESOURCES_FOLDER, decode(""))));
			fileChooser.setDialogTitle(Messages.getString(decode("")));
			fileChooser.setFileHidingEnabled(true);
			fileChooser.setApproveButtonToolTipText(Messages.getString(decode("")));
			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if (fileChooser.showDialog(WF.mainFrame, Messages.getString(decode(""))) == JFileChooser.APPROVE_OPTION) {
			    getDialog().setCursor(new Cursor(Cursor.WAIT_CURSOR));
			    WaitDialog progressDialog = new WaitDialog(getDialog(), Messages.getString(decode(""))); 
				WF.showCenteredWindow(progressDialog);
				exportFiles(files, fileChooser.getSelectedFile());
				progressDialog.close();
			    getDialog().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}
	
	/**
	 * Lets the user pick an image, using a separate remembered folder for diffuse maps and for
	 * other maps. The file is copied into the temporary resources by copyResourceToTmp and that
	 * call's result is returned, or null when the chooser is cancelled.
	 */
	public String browseImage(boolean isDiffuseMap) {
		File defaultDirectory = null;
		if (isDiffuseMap) {
			defaultDirectory = WFUtils.getDefaultFolder(decode(""), new File(WFConstants.USER_RESOURCES_FOLDER, decode("")));
		} else {
			defaultDirectory = WFUtils.getDefaultFolder(decode(""), new File(WFConstants.USER_RESOURCES_FOLDER, decode("")));
		}
		ImageFileChooser jfilechooser = new ImageFileChooser(defaultDirectory);
		jfilechooser.setFileFilter(new MyFileFilter(new String[] {
				decode(""), decode(""), decode("")	}, decode("")));
		jfilechooser.setFileView(WFUtils.getFileView());
		if (jfilechooser.showOpenDialog(getDialog()) == JFileChooser.APPROVE_OPTION) {
			File file = jfilechooser.getSelectedFile();
			if (isDiffuseMap) {
				WFUtils.saveDefaultFolder(decode(""), jfilechooser.getSelectedFile());
			} else {
				WFUtils.saveDefaultFolder(decode(""), jfilechooser.getSelectedFile());
			}
		    return sceneProperties.copyResourceToTmp(file.getParentFile(), file.getName());
		}
		return null;
	}

	/**
	 * Loads the file given as node, merges state from the current scene into the loaded one
	 * according to the six flags, and builds a new dataModel around it. Nothing changes when
	 * loading returns null. A failure while building the model is logged, and the old dataModel
	 * stays in place.
	 */
	public void loadScene(File node, boolean transformsOption, boolean sensorsOption, boolean materialsOption, boolean viewpointsOption, boolean navigationOption, boolean groupsOption) {
		GUIScene guiScene = SceneGraphLoader.loadSceneFile(node, true, false, true, true, getDialog());
		if (guiScene != null) {
			mergeNodeState(guiScene, dataModel.getGuiScene(), transformsOption, sensorsOption, materialsOption, viewpointsOption, navigationOption, groupsOption);
	    	try {
	    		String fileName = Utils.stripExtension(node.getName()) + decode("");
	    		File file = new File(WFConstants.TMPFILES_FOLDER, fileName);
	    		fileName = Utils.stripExtension(node.getName()) + decode("");
	    		// The new model gets two temporary files named after the source file without its
	    		// extension, the source size truncated to int, and the old model's read-only and
	    		// auto-save flags.
	    		dataModel = Scene3DDataModel.create(
	    				file, 
	    				new File(WFConstants.TMPFILES_FOLDER, fileName), 
	    				(int)node.length(), 
	    				dataModel.isReadOnly(), 
	    				dataModel.isAutoSave(), 
	    				guiScene,
	    				new PortFieldMap(), 
	    				new PortFieldMap());
				// Resource references in the new scene are remapped relative to the source file's
				// folder.
				sceneProperties.remapSceneResources(dataModel.getGuiScene(), node.getParentFile());
	    	} catch(Exception exception) {
	    		Utils.logError(Messages.getString(decode("")), exception);
	    		System.gc();
	    	}
		}
	}

	/**
	 * Recursively copies editor state from the current scene (dst) into a newly loaded tree (src).
	 * Type 39 nodes are matched through NodeUtils, and types 51, 14, 33 and 48 are matched by
	 * name. Any other type is descended into. Type 54 nodes, handled after the recursion, also
	 * receive scene-wide settings from dst. Each flag enables one kind of transfer.
	 */
	private final void mergeNodeState(GUINode src, GUIScene dst, boolean transformsOption, boolean sensorsOption, boolean materialsOption, boolean viewpointsOption, boolean navigationOption, boolean groupsOption) {
		if (src.getType() == 39) {
			//try to find matching node
			GUINode appearanceNode = (GUINode)src.getNode(0);
			GUINode geometryNode = (GUINode)src.getNode(1);
			// NodeUtils picks a matching shape in dst, and its appearance and geometry children
			// become the first match candidates.
			GUINode matchingShapeNode = NodeUtils.findExtendedMatchingShape(src, dst);
			GUINode matchingAppearanceNode = (matchingShapeNode != null ? (GUINode)matchingShapeNode.getNode(0) : null);
			GUINode matchingGeometryNode = (matchingShapeNode != null ? (GUINode)matchingShapeNode.getNode(1) : null);
			//try to find matching appearance and texture
			if (matchingAppearanceNode == null) {
				// Without a matching shape, the appearance is matched directly. Failing that, a
				// matched texture's parent is used when it is of type 1.
				matchingAppearanceNode = NodeUtils.findMatchingNode(appearanceNode, dst);
				if (matchingAppearanceNode == null) {
					//no appearance, try texture
					GUINode textureNode = NodeUtils.findMatchingNode((GUINode)appearanceNode.getNode(0), dst);
					if (textureNode != null && textureNode.getParent().getType() == 1) {
						matchingAppearanceNode = (GUINode)textureNode.getParent();
					}
				}
			}
			if (matchingGeometryNode == null) {
				matchingGeometryNode = NodeUtils.findMatchingNode(geometryNode, dst);
			}
			//merge node state
			if (transformsOption) {
				// With transforms enabled, the matched shape's GUI data and field 4, appearance
				// fields 0 and 1, and geometry fields 9 and 12 are taken from dst.
				if (matchingShapeNode != null) {
					src.replaceGUIData(matchingShapeNode);
					src.getField(4).set(matchingShapeNode.getInt(4));
				}
				if (matchingAppearanceNode != null) {
					appearanceNode.getField(0).set(matchingAppearanceNode.getNode(0));
					appearanceNode.getField(1).set(matchingAppearanceNode.getNode(1));
				}
				if (matchingGeometryNode != null) {
					geometryNode.getField(9).set(matchingGeometryNode.getField(9));
					geometryNode.getField(12).set(matchingGeometryNode.getField(12));
				}
			}
			// For each group shape among dst's children whose field 5 has a route from the matched
			// shape, src is placed into the same-named grouping shape in the new scene. The
			// grouping shape is created if it cannot be found. Only the first matching route of
			// each group is handled.
			if (groupsOption && matchingShapeNode != null) {
				//check for grouping shapes havind a route to src
				GUIScene guiScene = (GUIScene)src.getScene();
				X3DNode[] nodeChildren = dst.getChildren();
				for (int i = 0; i < nodeChildren.length; i++) {
					if (NodeUtils.isGroupShape(nodeChildren[i])) {
						for (int m = 0; m < nodeChildren[i].getField(5).getRoutesCount(); m++) {
							if (nodeChildren[i].getField(5).getRouteAt(m).getParent().equals(matchingShapeNode)) {
								GUINode groupingShape = (GUINode)guiScene.getNode(nodeChildren[i].getName());
								// Looks up the group name, then the name followed by -1, 0, 1 and
								// so on, until a type 39 direct child of the scene is found or a
								// lookup returns null.
								int n = -1;
								while(groupingShape != null && (
										groupingShape.getType() != 39 ||
										!groupingShape.getParent().equals(guiScene))
									) {
									groupingShape = (GUINode)guiScene.getNode(nodeChildren[i].getName() + n);
									n++;
								}
								if (groupingShape == null) {
									//create group list mockup
									ArrayList groupItems = new ArrayList();
									groupItems.add(src);
									NodeUtils.createGroupingShapeForSelectedNodes(nodeChildren[i].getName(), groupItems, guiScene);
									break;
								} else {
									String groupName = nodeChildren[i].getName();
									if (n >= 0) groupName += n;
									//add to grouping shape
									NodeUtils.addShapeToGroupingShape((GUIShape)src, (GUIShape)groupingShape, guiScene);
									break;
								}
							}
						}
					}
				}
			}
			//try to find matching sensor
			if (matchingShapeNode != null) {
				// Climbs both parent chains in step while both parents are of type 50 or 19 and
				// both have a touch sensor. Sensor data is copied at each level when sensorsOption
				// is set. The climb stops at the first level where either side lacks a sensor.
				GUINode sensorNodeParent = (GUINode)src.getParent();
				GUINode sensorNodeChild = (GUINode)matchingShapeNode.getParent();
				while (sensorNodeParent != null &&
						(sensorNodeParent.getType() == 50 ||
						sensorNodeParent.getType() == 19) &&
						sensorNodeChild != null &&
						(sensorNodeChild.getType() == 50 ||
						sensorNodeChild.getType() == 19)
						) {	
					GUINode parentSensor = sensorNodeParent.getTouchSensor();
					GUINode childSensor = sensorNodeChild.getTouchSensor();
					if (childSensor != null && parentSensor != null) {
						if (sensorsOption) {
							parentSensor.replaceGUIData(childSensor);
							parentSensor.getField(0).set(childSensor.getBoolean(0));
							parentSensor.getField(7).set(childSensor.getInt(7));
						}
						//proceed with next level
						sensorNodeParent = (GUINode)sensorNodeParent.getParent();
						sensorNodeChild = (GUINode)sensorNodeChild.getParent();
					} else {
						break;
					}
				}
			}
		} else if (src.getType() == 51) {
			// Viewpoint-style nodes are matched only by a non-empty name and must have the same
			// type in dst. All fields are then copied index by index.
			GUINode foundMatch = null;
			if (src.getName().length() > 0) foundMatch = (GUINode)dst.getNode(src.getName());
			if (foundMatch != null &&
					foundMatch.getType() == 51 &&
					viewpointsOption) {
				src.replaceGUIData(foundMatch);
				for (int i = 0; i < foundMatch.getFieldsCount(); i++) {
					src.getField(i).set(foundMatch.getField(i));
				}
			}
		} else if (src.getType() == 14) {
			GUINode foundMatch = (GUINode)dst.getNode(src.getName());
			if (foundMatch != null &&
					foundMatch.getType() == 14 &&
					materialsOption) {
				src.replaceGUIData(foundMatch);
				for (int i = 0; i < foundMatch.getFieldsCount(); i++) {
					src.getField(i).set(foundMatch.getField(i));
				}
			}
		} else if (src.getType() == 33) {
			GUINode foundMatch = null;
			if (src.getName().length() > 0) foundMatch = (GUINode)dst.getNode(src.getName());
			if (foundMatch != null &&
					foundMatch.getType() == 33 &&
					materialsOption) {
				src.replaceGUIData(foundMatch);
				for (int i = 0; i < foundMatch.getFieldsCount(); i++) {
					src.getField(i).set(foundMatch.getField(i));
				}
			}
		} else if (src.getType() == 48) {
			GUINode foundMatch = null;
			if (src.getName().length() > 0) foundMatch = (GUINode)dst.getNode(src.getName());
			if (foundMatch != null &&
					foundMatch.getType() == 48 &&
					navigationOption) {
				src.replaceGUIData(foundMatch);
				for (int i = 0; i < foundMatch.getFieldsCount(); i++) {
					src.getField(i).set(foundMatch.getField(i));
				}
			}
		} else {
			// Other node types are not copied themselves. The merge descends into their children,
			// so the matching nodes at any depth are reached.
			X3DNode[] nodeChildren = src.getChildren();
			for (int i = 0; i < nodeChildren.length; i++) {
				mergeNodeState((GUINode)nodeChildren[i], dst, transformsOption, sensorsOption, materialsOption, viewpointsOption, navigationOption, groupsOption);
			}
		}
		// Runs for the scene root after its children have been merged.
		if (src.getType() == 54) {
			GUIScene guiScene = (GUIScene)src;
			if (viewpointsOption) {
				//add viewpoint nodes to source scene tree if it doesn't exist already
				X3DNode[] nodeChildren = dst.getChildren();
				// Adds dst's type 51 children that have no same-named node in the new scene.
				// Iterating from the end keeps the loop unaffected if adding changes dst's child
				// array.
				for (int i = nodeChildren.length - 1; i >= 0; i--) {
					if (nodeChildren[i].getType() == 51 &&
						guiScene.getNode(nodeChildren[i].getName()) == null) {
						guiScene.addChild(nodeChildren[i]);
					}
				}
				//add the current viewpoint of the viewpoint tree if it is missing
				GUINode viewpointNode = viewpointTreePanel.getCurrentViewpoint();
				// The tree's current viewpoint is added when the new scene lacks a node of that
				// name, and then becomes the new scene's root node.
				GUINode viewpointNode2 = (GUINode) guiScene.getNode(viewpointNode.getName());
				if (viewpointNode2 == null) {
					viewpointNode2 = viewpointNode;
					guiScene.addChild((X3DNode)viewpointNode2);
				}
				//set source  active viewpoint
				guiScene.setRootNode(viewpointNode2);
			}
			// Scene-wide precision settings and fields 2 and 4 are always taken from dst, whatever
			// the flags.
			guiScene.setCoordinatePrecision(dst.getCoordinatePrecision());
			guiScene.setTexturePrecision(dst.getTexturePrecision());
			guiScene.getField(2).set(dst.getNode(2));
			guiScene.getField(4).set(dst.getNode(4));
			// The new scene's own node 5 is saved before dst's node 5 replaces it. Fields 27 and
			// 22 are then restored from the saved node, and field 26 keeps the larger of the two
			// values: 100 in dst and 250 in the new scene give 250.
			GUINode metadataFogNode = (GUINode)guiScene.getNode(5);
			guiScene.getField(5).set(dst.getNode(5));
			guiScene.getNode(5).getField(27).set(metadataFogNode.getNode(27));
			float visibilityRange = Math.max(guiScene.getNode(5).getFloat(26), metadataFogNode.getFloat(26));
			guiScene.getNode(5).getField(26).set(visibilityRange);
			guiScene.getNode(5).getField(22).set(metadataFogNode.getFloat(22));
			guiScene.getField(8).set(dst.getFloat(8));
			guiScene.getField(11).set(dst.getBoolean(11));
			guiScene.getField(12).set(dst.getFloat(12));
			guiScene.getField(13).set(dst.getFloat(13));
			guiScene.getField(14).set(dst.getFloat(14));
			guiScene.replaceGUIData(dst);
			if (materialsOption) guiScene.getField(4).set(dst.getNode(4));
			if (transformsOption) guiScene.getField(5).set(dst.getNode(5));
			if (viewpointsOption) guiScene.setRootNode(dst.getRootNode());
			guiScene.getField(2).set(dst.getNode(2));
			// Rebuilds the scene's node list after the additions and replacements above.
			guiScene.rebuildNodeList();
		}
	}

	/**
	 * Returns the gzip-compressed byte size of the scene as written by
	 * PlayerW3FFileWriter.writeScene, built entirely in memory. It returns 0 if writing fails.
	 */
	public int getCompressedSize() {
		int result = 0;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(new GZIPOutputStream(byteArrayOutputStream, 256));
			PlayerW3FFileWriter.writeScene(dataModel.getGuiScene(), false, false, dataOutputStream);
			dataOutputStream.flush();
			dataOutputStream.close();
			result = byteArrayOutputStream.size();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Converts each scene file into a file of the same base name in directory and copies its
	 * images from the source file's folder. Files that fail to load are skipped silently. Files
	 * whose target cannot be created are logged and skipped.
	 */
	public void exportFiles(File[] files, File directory) {
		for (int i = 0; i < files.length; i++) {
			File sceneFile = files[i];
			GUIScene sceneNode = SceneGraphLoader.loadSceneFile(sceneFile, true, false, true, true, getDialog());
			if (sceneNode != null) {
				String fileName = Utils.stripExtension(sceneFile.getName()) + decode("");
				File nodeFile = new File(directory, fileName);
				try {
					nodeFile.createNewFile();
				} catch (Exception e) {
					Utils.logError(Messages.getString(decode("")) + nodeFile, e);
					continue;
				}
				PlayerW3FFileWriter.writeFile(nodeFile, sceneNode, false, true);
			    NodeUtils.copySceneImagesToFolder(sceneNode, directory, sceneFile.getParentFile());
			}
		}
	}

	/**
	 * Writes one node and the images it refers to into a zip archive, with the files read from the
	 * temporary folder. Entries come in a fixed order: the node data, the image named by field 3
	 * of node 0/6, then diffuse field 3, diffuse field 4, normal field 3 and decal field 3.
	 * loadBinaryArchive depends on this order. Failures are logged.
	 */
	public void saveArchive(File file, GUINode bakedNode, boolean useTmpImageFiles, boolean useTmpTexture, boolean flag3, boolean flag4) {
		try {
			// Works on a clone made by NodeUtils, so clearing texture fields below does not touch
			// the scene being edited.
			bakedNode = NodeUtils.createCloneWithNoUSENodes(bakedNode);
			X3DNode diffuseTextureNode = X3DNode.getTexture(decode(""), bakedNode.getNode(1));
			X3DNode normalTextureNode = X3DNode.getTexture(decode(""), bakedNode.getNode(1));
			X3DNode decalTextureNode = X3DNode.getTexture(decode(""), bakedNode.getNode(1));
			// References are cleared for textures whose flag is false, so the written node does
			// not name files the archive does not contain.
			if (!useTmpImageFiles && diffuseTextureNode != null) diffuseTextureNode.getField(3).set("");
			if (!useTmpTexture && diffuseTextureNode != null) diffuseTextureNode.getField(4).set("");
			if (!flag3 && normalTextureNode != null) normalTextureNode.getField(3).set("");
			if (!flag4 && decalTextureNode != null) decalTextureNode.getField(3).set("");
			ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
			ByteArrayOutputStream nodeBuffer = new ByteArrayOutputStream();
			// Marker byte 254 makes loadArchive choose loadBinaryArchive for this archive.
			nodeBuffer.write(254);
			PlayerW3FFileWriter.writeNode(bakedNode, new DataOutputStream(nodeBuffer));
			String fileName = decode("");
			ZipEntry zipEntry = new ZipEntry(fileName);
			zipOutputStream.putNextEntry(zipEntry);
			zipOutputStream.write(nodeBuffer.toByteArray());
			// Entries are added only for non-empty names, so the reader must skip the same empty
			// references.
			fileName = bakedNode.getNode(0).getNode(6).getString(3);
			if (fileName.length() > 0) {
				zipEntry = new ZipEntry(fileName);
				zipOutputStream.putNextEntry(zipEntry);
				Utils.copyFileToStream(zipOutputStream, new File(WFConstants.TMPFILES_FOLDER, fileName));
			}
			if (useTmpImageFiles && diffuseTextureNode != null && diffuseTextureNode.getString(3).length() > 0) {
				zipEntry = new ZipEntry(diffuseTextureNode.getString(3));
				zipOutputStream.putNextEntry(zipEntry);
				Utils.copyFileToStream(zipOutputStream, new File(WFConstants.TMPFILES_FOLDER, diffuseTextureNode.getString(3)));
			}
			if (useTmpTexture && diffuseTextureNode != null && diffuseTextureNode.getString(4).length() > 0) {
				zipEntry = new ZipEntry(diffuseTextureNode.getString(4));
				zipOutputStream.putNextEntry(zipEntry);
				Utils.copyFileToStream(zipOutputStream, new File(WFConstants.TMPFILES_FOLDER, diffuseTextureNode.getString(4)));
			}
			if (flag3 && normalTextureNode != null && normalTextureNode.getString(3).length() > 0) {
				zipEntry = new ZipEntry(normalTextureNode.getString(3));
				zipOutputStream.putNextEntry(zipEntry);
				Utils.copyFileToStream(zipOutputStream, new File(WFConstants.TMPFILES_FOLDER, normalTextureNode.getString(3)));
			}
			if (flag4 && decalTextureNode != null && decalTextureNode.getString(3).length() > 0) {
				zipEntry = new ZipEntry(decalTextureNode.getString(3));
				zipOutputStream.putNextEntry(zipEntry);
				Utils.copyFileToStream(zipOutputStream, new File(WFConstants.TMPFILES_FOLDER, decalTextureNode.getString(3)));
			}
			nodeBuffer.flush();
			nodeBuffer.close();
			zipOutputStream.flush();
			zipOutputStream.close();
		} catch (Exception exception) {
			Utils.logError(Messages.getString(decode("")), exception);
		}
	}

	/**
	 * Opens the first zip entry and dispatches on its first byte: 254 goes to the binary reader,
	 * 255 to the WF3DParser4_0 reader, and any other value to the WF3DParser20 reader. Any failure
	 * is logged and returns null.
	 */
	public X3DNode loadArchive(File file) {
		X3DNode result = null;
		try {
			ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));
			zipInputStream.getNextEntry();
			DataInputStream dataInputStream = new DataInputStream(zipInputStream);
			// With the parser 2.0 format the byte is already consumed here, so it is passed on. A
			// first byte of 7, for example, ends up in field 8 of the loaded node.
			int i = dataInputStream.read();
			if (i == 254) result = loadBinaryArchive(zipInputStream, dataInputStream);
			else if (i == 255) result = loadParser4Archive(zipInputStream, dataInputStream);
			else result = loadParser20Archive(zipInputStream, dataInputStream, i);
		} catch (Exception exception) {
			Utils.logError(Messages.getString(decode("")), exception);
			result = null;
		}
		return result;
	}

	/**
	 * Parses the node, then for each non-empty file reference moves to the next zip entry and
	 * extracts it into the temporary folder. It then loads the texture into field 0 of the
	 * referring node. The checks follow the order saveArchive writes, so each reference consumes
	 * exactly its own entry.
	 */
	private X3DNode loadBinaryArchive(ZipInputStream zipInputStream, DataInputStream dataInputStream) throws IOException, FileNotFoundException {
		X3DNode nodeChild = Parser.parseNode(dataInputStream, browser);
		X3DNode diffuseTextureNode = X3DNode.getTexture(decode(""), nodeChild.getNode(1));
		X3DNode normalTextureNode = X3DNode.getTexture(decode(""), nodeChild.getNode(1));
		X3DNode decalTextureNode = X3DNode.getTexture(decode(""), nodeChild.getNode(1));
		String fileName = nodeChild.getNode(0).getNode(6).getString(3);
		if (fileName.length() > 0) {
			File file = tmpFile(fileName);
			zipInputStream.getNextEntry();
			Utils.copyStreamToFile(zipInputStream, file);
			zipInputStream.closeEntry();
			nodeChild.getNode(0).getNode(6).getField(0).set(browser.loadTexture(fileName, null));
		}
		if (diffuseTextureNode != null && diffuseTextureNode.getString(3).length() > 0) {
			File file = tmpFile(diffuseTextureNode.getString(3));
			zipInputStream.getNextEntry();
			Utils.copyStreamToFile(zipInputStream, file);
			zipInputStream.closeEntry();
			diffuseTextureNode.getField(0).set(browser.loadTexture(diffuseTextureNode.getString(3), null));
		}
		// When diffuse field 4 is set, field 0 is loaded again from both diffuse names. This
		// overwrites the texture set by the previous step.
		if (diffuseTextureNode != null && diffuseTextureNode.getString(4).length() > 0) {
			File file = tmpFile(diffuseTextureNode.getString(4));
			zipInputStream.getNextEntry();
			Utils.copyStreamToFile(zipInputStream, file);
			zipInputStream.closeEntry();
			diffuseTextureNode.getField(0).set(browser.loadTexture(diffuseTextureNode.getString(3), diffuseTextureNode.getString(4)));
		}
		if (normalTextureNode != null && normalTextureNode.getString(3).length() > 0) {
			File file = tmpFile(normalTextureNode.getString(3));
			zipInputStream.getNextEntry();
			Utils.copyStreamToFile(zipInputStream, file);
			zipInputStream.closeEntry();
			normalTextureNode.getField(0).set(browser.loadTexture(normalTextureNode.getString(3), null));
		}
		if (decalTextureNode != null && decalTextureNode.getString(3).length() > 0) {
			File file = tmpFile(decalTextureNode.getString(3));
			zipInputStream.getNextEntry();
			Utils.copyStreamToFile(zipInputStream, file);
			zipInputStream.closeEntry();
			decalTextureNode.getField(0).set(browser.loadTexture(decalTextureNode.getString(3), null));
		}
		zipInputStream.close();
		dataInputStream.close();
		return nodeChild;
	}

	/**
	 * Reads a node with WF3DParser4_0 and wraps it as field 0 of a new type 1 node. The image
	 * named by field 3 of node 6 is extracted from the next entry only if no file of that name
	 * already exists in the temporary folder, so an existing file is reused.
	 */
	private X3DNode loadParser4Archive(ZipInputStream zipInputStream, DataInputStream dataInputStream) throws IOException, FileNotFoundException {
		X3DNode nodeHolder = (X3DNode)NodeUtils.newGUINode("", 1);
		X3DNode bakedNode = new WF3DParser4_0(browser).readNode(dataInputStream);
		zipInputStream.getNextEntry();
		String fileName = bakedNode.getNode(6).getString(3);
		if (fileName != null && fileName.length() > 0) {
			File file = tmpFile(fileName);
			if (!file.exists()) {
				Utils.copyStreamToFile(zipInputStream, file);
			}
			bakedNode.getNode(6).getField(3).set(fileName);
			bakedNode.getNode(6).getField(0).set(browser.loadTexture(fileName, null));
		}
		zipInputStream.closeEntry();
		zipInputStream.close();
		dataInputStream.close();
		nodeHolder.getField(0).set(bakedNode);
		return nodeHolder;
	}

	/**
	 * Same steps as loadParser4Archive, but parsing with WF3DParser20. The already-read first byte
	 * is stored in field 8, and the GUI name of node 6 is cleared.
	 */
	private X3DNode loadParser20Archive(ZipInputStream zipInputStream, DataInputStream dataInputStream, int i) throws IOException, FileNotFoundException {
		X3DNode nodeHolder = (X3DNode)NodeUtils.newGUINode("", 1);
		X3DNode bakedNode = WF3DParser20.parseNode(dataInputStream, false, browser);
		bakedNode.getField(8).set(i);
		((GUINode)bakedNode.getNode(6)).setGUIName("");
		zipInputStream.getNextEntry();
		String imageName = bakedNode.getNode(6).getString(3);
		if (imageName != null && imageName.length() > 0) {
			File file = tmpFile(imageName);
			if (!file.exists()) {
				Utils.copyStreamToFile(zipInputStream, file);
			}
			GUINode imageNode = (GUINode)bakedNode.getNode(6);
			imageNode.getField(3).set(imageName);
			imageNode.getField(0).set(browser.loadTexture(imageName, null));
		}
		zipInputStream.closeEntry();
		zipInputStream.close();
		dataInputStream.close();
		nodeHolder.getField(0).set(bakedNode);
		return nodeHolder;
	}

	//resolves a file name inside the temporary files folder
	private static File tmpFile(String name) throws IOException {
		File file = new File(WFConstants.TMPFILES_FOLDER, name);
		// Both paths are compared in canonical form, so ".." segments and links are resolved
		// before the check. A name such as "../x.png" resolves outside the folder and throws. The
		// IOException reaches loadArchive, which logs it and returns null.
		String base = new File(WFConstants.TMPFILES_FOLDER, ".").getCanonicalPath();
		// The trailing separator keeps a sibling folder whose name starts with the temporary
		// folder's name from passing. With "/t/tmp", the path "/t/tmp2/x" must fail the check, and
		// it does because the prefix is "/t/tmp/".
		if (!base.endsWith(File.separator)) base += File.separator;
		if (!file.getCanonicalPath().startsWith(base)) {
			throw new IOException("Invalid file name: " + name);
		}
		return file;
	}

	//decodes an XOR-obfuscated string
	private static String decode(String s) {
		// Each character is XORed with one of five key values chosen by its index modulo 5, so
		// index 5 reuses the key of index 0. XOR is its own inverse, so the same method maps text
		// both ways. The key values differ from those of the decode inside rebuildPanels'
		// Runnable.
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0: key = 68; break;
			case 1: key = 5; break;
			case 2: key = 62; break;
			case 3: key = 107; break;
			default: key = 90; break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars);
	}
}
