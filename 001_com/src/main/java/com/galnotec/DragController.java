/*
 * Runs a drag of a ToolAction from a source component onto the active diagram. When reset is true,
 * startDrag traps the mouse with a glass pane and places a 32 by 41 preview panel at the
 * drop-start point, converted from screen to glass-pane coordinates. It then attaches the one
 * shared mouse listener either to the source component or to the glass pane. When reset is false,
 * startDrag only marks the drag inactive. drop loads a Project chosen by the target's state and
 * queues a paste task on the event thread with the drop point and two flags.
 */
package com.galnotec;

import com.galnotec.gui.WF;
import com.galnotec.gui.DiagramCanvas;
import com.galnotec.gui.misc.UnionLayout;
import com.galnotec.project.Project;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class DragController
{
    DragMouseListener listener = new DragMouseListener(this);
    
    boolean active = false;

    ToolAction target;
    
    JComponent dragPreview;
    
    JComponent glassPane;
    
    JComponent source;
    
    boolean useSourceListeners;
    
    boolean dragging = false;
    
    public boolean isActive()
    {
        return active;
    }

    public void startDrag(ToolAction target, int x, int y, boolean useSourceListeners, JComponent source, boolean reset)
    {
        this.useSourceListeners = useSourceListeners;
        // target and useSourceListeners are replaced even when reset is false, so a later drop
        // uses the newest target.
        this.target = target;

		if (reset)
        {
			this.source = source;

            this.active = true;
            
            glassPane = WF.activateMouseTrap();

            glassPane.setLayout(new UnionLayout());

            dragPreview = new IconPanel(this, target);
            
            glassPane.add(dragPreview);
			dragPreview.setSize(new Dimension(32, 41));
            Point p = new Point(x, y);
            // x and y arrive in screen coordinates, but the preview is positioned inside the glass
            // pane, so they must be converted first.
            SwingUtilities.convertPointFromScreen(p, glassPane);
            dragPreview.setLocation(p);


            if (useSourceListeners)
            {
				source.addMouseMotionListener(listener);
				source.addMouseListener(listener);

            }
            else
            {
				glassPane.addMouseMotionListener(listener);
                glassPane.addMouseListener(listener);
            }
            
        }
        else
        {
            this.active = false;
        }
    }

    public void drop(int x, int y)
    {
		WF.removeHelpTexts();


		// The branches below are tried in order. A selected key wins over enabled, so a target
		// that is both opens the load prompt rather than its library file.
		boolean libraryWob = target.isEnabled();

        boolean favoriteWob = target.isSelectedKey();
        Project wob = null;
        
        if (target.isSelectedKey())
        {
			wob = Project.loadProjectPrompt(false, null);
		}
		else if (libraryWob)
        {
            File file = new File(target.getFile(), decode(""));
            wob = Project.loadProject(file, false, false);
            // A failed library load returns here and queues no paste task; the other two branches
            // pass wob on as they get it.
            if (wob == null) return;
            wob.setName((String) target.getValue(decode("")));
        }
        else
        {
            wob = Project.loadProject(target.getKey());
        }
        
        // The paste runs later on the event dispatch thread, after the current event has finished.
        SwingUtilities.invokeLater(new WobPasteTask(this, wob, x, y, libraryWob, favoriteWob));
    }
    
    /**
     * @return the currently active IconPane or null
     */
    public DiagramCanvas getActiveIconPane()
    {
		if (WF.getActiveProject() == null)
            return null;
        else
            return WF.getActiveProject().getWobExplorer().getWobContentsPane().getIconPane();
    }

    /**
     * XORs each character with one of five keys picked by its index modulo 5, so applying it twice
     * gives back the input.
     */
    private static String decode(String s)
    {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
            case 0:
                key = 86;
                break;
            case 1:
                key = 26;
                break;
            case 2:
                key = 2;
                break;
            case 3:
                key = 21;
                break;
            default:
                key = 89;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

}
