/*
 * Editor-side view that mirrors a component wob's TComponentProperties in a WfLet widget tree and
 * paints it inside the target area. The first paint calls buildComponents, which creates the
 * WfLet, a root widget and, when a component name is set, a child widget; update then pushes the
 * supported properties onto that widget. Non-input AWT events are forwarded to the WfLet. On the
 * first ever build, InitialSizeSetter resizes the target area to the WfLet's preferred size plus
 * padding.
 */
package wobs.tcomponent;

import com.galnotec.project.TargetAreaView;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import wflet.ComponentInterface;
import wflet.WfLet;

/**
 * View for the component wob that will be formed on editor
 * 
 *
 */
public class TComponentTargetAreaView extends 
		TargetAreaView implements ComponentInterface
{

	/**
	 * Null until buildComponents runs; paintContents uses that to build lazily, and processEvent
	 * forwards nothing while it is null.
	 */
	protected WfLet thinlet = null;

	/**
	 * Either the root widget itself or a separate child created from the component name; every
	 * property in update is applied to it.
	 */
	protected Object component = null;

	/**
	 * Added to the WfLet's preferred width by InitialSizeSetter; a value of -1 keeps the view's
	 * current width instead (verticalPadding works the same way for height).
	 */
	protected int horizontalPadding = 10;

	protected int verticalPadding = 5;

	/**
	 * Must run before update, which dereferences thinlet and component without null checks.
	 */
	public void buildComponents()
	{
		TComponentProperties props = (TComponentProperties) getWobProperties();
		thinlet = new WfLet();
		thinlet.disableRequestFocus();
		thinlet.setComponentInterface(this, this);

		thinlet.initThinlet();
		if (props.isTransparentBg())
			thinlet.setBgTransparencyColor(new Color(1));
		// The WfLet is placed at the view's local origin and takes the view's width and height.
		thinlet.setBounds(0, 0, getBounds().width, getBounds().height);

		Object root = WfLet.create(decode(""));
		thinlet.add(root);
		// With no component name, the root widget itself is configured instead of a child.
		if (props.getComponentName().equals(""))
		{
			component = root;
		}
		else
		{
			component = WfLet.create(props.getComponentName());
		}
		
		thinlet.setInteger(component, decode(""),
		   1);
		
		thinlet.setInteger(component, decode(""),
				1);
				
		// Properties are applied before the child is attached to the root, so it joins the tree
		// already configured.
		update();
		if (component != root)
		{
			thinlet.add(root, component);
		}

		// Sends the WfLet a COMPONENT_SHOWN event as though it had just been shown.
		thinlet.processEvent(new ComponentEvent(this, ComponentEvent.COMPONENT_SHOWN));

		// The flag is cleared by InitialSizeSetter, so the resize happens only once per properties
		// object; invokeLater defers it until the current event has been handled.
		if (props.targetAreaViewNeverShown)
		{
			SwingUtilities.invokeLater(new InitialSizeSetter(this, props));
		}
	}

	@Override
	public void processEvent(AWTEvent ae)
	{
		super.processEvent(ae);
      // Key and mouse events stop here, so the widget shown in the editor never reacts to typing
      // or clicks.
      if (thinlet != null && !(ae instanceof KeyEvent) && !(ae instanceof MouseEvent))
      {
         thinlet.processEvent(ae);
      }
	}

	public void publicEnableEvents(long eventMask)
	{
		enableEvents(eventMask);
	}

	@Override
	public void update()
	{
		// Each optional property is set only when props reports it as supported; enabled and both
		// alignment choices are always set.
		TComponentProperties props = (TComponentProperties) getWobProperties();
		if (props.isTextSupported())
			thinlet.setString(component, decode(""), props.getTextProp());
		if (props.isEditableSupported())
			thinlet.setBoolean(component, decode(""), props.isEditableProp());
		if (props.isColumnsSupported())
			thinlet.setInteger(component, decode(""), props.getColumnsProp());
		if (props.isRowsSupported())
			thinlet.setInteger(component, decode(""), props.getRowsProp());
		if (props.isBorderSupported())
			thinlet.setBoolean(component, decode(""), props.isBorderProp());
		if (props.isSelectedSupported())
			thinlet.setBoolean(component, decode(""), props.isSelectedProp());
		// A blank group, for example "  ", is skipped because it is trimmed before the comparison.
		if (props.isGroupSupported() && !props.getGroupProp().trim().equals(""))
			thinlet.setString(component, decode(""), props.getGroupProp());
		thinlet.setBoolean(component, decode(""), props.isEnabledProp());

		thinlet.setChoice(component, decode(""), props.getHAlignLabel());
		thinlet.setChoice(component, decode(""), props.getVAlignLabel());

		if (props.isIconSupported())
		{
			try
			{
				// A null file clears any existing icon; a loading failure is printed and the rest
				// of update still runs.
				File f = props.getPlayerResourceById(decode(""));
				if (f != null)
				{
					Image p = new ImageIcon(f.toURI().toURL()).getImage();
					thinlet.setIcon(component, decode(""), p);
				}
				else
				{
					thinlet.setIcon(component, decode(""), null);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		if (props.isMinimumSupported())
			thinlet.setInteger(component, decode(""), props.getMinimumProp());
		if (props.isMaximumSupported())
			thinlet.setInteger(component, decode(""), props.getMaximumProp());
		if (props.isValueSupported())
			thinlet.setInteger(component, decode(""), props.getValueProp());
		if (props.isOrientationSupported())
			thinlet.setChoice(component, decode(""), props.getOrientationLabel());
	}

	/** Paints the view */
	@Override
	public void paintContents(Graphics g)
	{
		if (thinlet == null)
			buildComponents();

		// Because the WfLet sits at origin 0,0, a view whose x or y is nonzero fails this test on
		// every paint, and the bounds are reset each time.
		if (!thinlet.getBounds().equals(getBounds()))
		{
			thinlet.setBounds(0, 0, getBounds().width, getBounds().height);
		}

		thinlet.paint(g);
	}

	/**
	 * Returns null when loading fails, including when no file exists for the id, since f.toURI()
	 * then throws and the exception is caught.
	 */
	public Image getImage(String resourceId)
	{
		TComponentProperties props = (TComponentProperties) getWobProperties();
		File f = props.getPlayerResourceById(resourceId);
		try
		{
			return new ImageIcon(f.toURI().toURL()).getImage();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	// XOR-decodes an obfuscated string with a repeating five-value key
	private static String decode(String str)
	{
		char[] array = str.toCharArray();
		int length = array.length;
		for (int i = 0; i < length; i++)
		{
			array[i] = (char) (array[i] ^ ((i % 5 == 0) ? 58 : ((i % 5 == 1) ? 118 : ((i % 5 == 2) ? 71 : ((i % 5 == 3) ? 88 : 5)))));
		}
		return new String(array);
	}

	/**
	 * Runs later on the event thread and sets the target area's size from the built WfLet.
	 */
	private static final class InitialSizeSetter implements Runnable
	{
	   final TComponentProperties properties;
	   final TComponentTargetAreaView view;

	   InitialSizeSetter(TComponentTargetAreaView view, TComponentProperties properties)
	   {
	      super();
	      this.view = view;
	      this.properties = properties;
	   }


	   public void run()
	   {
	      // The flag is cleared first, so a second invocation of buildComponents does not queue
	      // another resize.
	      properties.targetAreaViewNeverShown = false;
	      int w = view.getSize().width;
	      // For example, a preferred width of 120 with the default horizontalPadding of 10 gives a
	      // width of 130.
	      if (view.horizontalPadding !=-1)
	         w = view.thinlet.getPreferredSize().width + view.horizontalPadding;
	      int h = view.getSize().height;
	      if (view.verticalPadding !=-1)
	         h = view.thinlet.getPreferredSize().height + view.verticalPadding;
	      Dimension d = new Dimension(w, h);
	      properties.getTargetArea().setSize(d);
	   }
	}
}
