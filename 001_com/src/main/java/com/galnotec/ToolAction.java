/*
 * Tool entry that can be dragged onto the canvas. It is built either from a properties file in a
 * tool folder or from explicit values. The label, description and small icon go into the Action
 * value map, while the key, the checked flag and both icons are kept in fields. actionPerformed
 * starts a drag of this action from the pressed component's screen position. getDispatcher hands
 * out a wrapper that was built around this instance.
 */
package com.galnotec;

import com.galnotec.gui.WF;
import com.galnotec.utils.FileCopy;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFUtils;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class ToolAction extends AbstractAction {
    String key;
    private ImageIcon smallIcon;
    private ImageIcon largeIcon;
    /**
     * Created once per action and wrapped around this instance.
     */
    private ActionWrapper dispatcher = new ActionWrapper(this);
    private boolean fromFile;
    /**
     * Copied from a property when loaded from file, or from sceneOperator when built in code.
     */
    private boolean checked;
    private File file;

    public boolean isChecked() {
        return checked;
    }

    public String getKey() {
        return key;
    }

    public boolean isFromFile() {
        return fromFile;
    }

    public File getFile() {
        return file;
    }

    public Action getDispatcher() {
        return dispatcher;
    }

    public String toString() {
        // Reads the same value key as getLabel, so both return the same text.
        return (String) getValue(ToolAction.decode(""));
    }

    public String getLabel() {
        return (String) getValue(ToolAction.decode(""));
    }

    public boolean isSelectedKey() {
        return key.equals(ToolAction.decode(""));
    }

    // Builds the action from the properties file stored in the given tool folder.
    public ToolAction(File file) {
        try {
            this.file = file;
            // Reads one properties file inside the tool folder. Every value below comes from it.
            Properties properties = WFUtils.loadProperties(new File(file, ToolAction.decode("")));
            String s = properties.getProperty(ToolAction.decode(""));
            // Upper-cases only the first character, so a value of "button" is stored as "Button".
            String s1 = Character.toUpperCase(s.charAt(0)) + s.substring(1);
            putValue(ToolAction.decode(""), s1);
            String s2 = properties.getProperty(ToolAction.decode(""));
            putValue(ToolAction.decode(""), s2);
            // True only when the property matches one fixed value exactly.
            checked = properties.getProperty(ToolAction.decode("")).equals(ToolAction.decode(""));
            key = properties.getProperty(ToolAction.decode(""));
            String s3 = properties.getProperty(ToolAction.decode(""));
            putValue(ToolAction.decode(""), s3);
            // The same property value is stored under two different keys.
            putValue(ToolAction.decode(""), s3);
            fromFile = true;
            String iconFile = properties.getProperty(ToolAction.decode(""));
            if (iconFile != null) {
                // The icon is copied into the temp folder only when a file of that name is not
                // there yet, so an existing copy is kept.
                if (!new File(WFConstants.TMPFILES_FOLDER, iconFile).exists())
                    FileCopy.copy(new File(file, iconFile), WFConstants.TMPFILES_FOLDER);
                // The third argument picks the variant: true gives the small icon and false the
                // large one.
                smallIcon = new ImageIcon(WobHandler.getIcon(key, iconFile, true, true));
                largeIcon = new ImageIcon(WobHandler.getIcon(key, iconFile, false, true));
            } else {
                smallIcon = new ImageIcon(WobHandler.getIcon(key, null, true, true));
                largeIcon = new ImageIcon(WobHandler.getIcon(key, null, false, true));
            }
            putValue(ToolAction.decode(""), smallIcon);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public ToolAction(String name, String group, String shortDesc, String nameId, boolean sceneOperator) {
        putValue(ToolAction.decode(""), group);
        putValue(ToolAction.decode(""), name);
        // One special key gets bundled images. Every other key gets icons from WobHandler.
        if (nameId.equals(ToolAction.decode(""))) {
            largeIcon = WFUtils.getImageIcon(ToolAction.decode(""));
            smallIcon = WFUtils.getImageIcon(ToolAction.decode(""));
        } else {
            smallIcon = new ImageIcon(WobHandler.getIcon(nameId, null, true, true));
            largeIcon = new ImageIcon(WobHandler.getIcon(nameId, null, false, true));
        }
        putValue(ToolAction.decode(""), smallIcon);
        putValue(ToolAction.decode(""), shortDesc);
        // shortDesc is stored under two keys, just as the file constructor does with its value.
        putValue(ToolAction.decode(""), shortDesc);
        fromFile = false;
        checked = sceneOperator;
        key = nameId;
    }

    public ImageIcon getSmallIcon() {
        return smallIcon;
    }

    public ImageIcon getLargeIcon() {
        return largeIcon;
    }

    public void actionPerformed(ActionEvent actionevent) {
        // Clicks are ignored while a drag is already active.
        if (!WF.getDnDManager().isActive()) {
            Point point = ((Component) actionevent.getSource()).getLocation();
            // getLocation is relative to the parent, so the point is converted using the parent to
            // get screen coordinates.
            SwingUtilities.convertPointToScreen(point, ((Component) actionevent.getSource()).getParent());
            // An event with ID -1 passes the source component and true to startDrag. Any other
            // event passes null and false.
            if (actionevent.getID() == -1)
                WF.getDnDManager().startDrag(this, point.x, point.y, true, (JComponent) actionevent.getSource(), true);
            else
                WF.getDnDManager().startDrag(this, point.x, point.y, false, null, true);
        }
    }

    // Reverses the XOR scrambling applied to the string literals of this class.
    private static String decode(String s) {
        char ac[] = s.toCharArray();
        int i = ac.length;
        for (int j = 0; j < i; j++) {
            int k = j;
            char c = ac[k];
            int l;
            // The key cycles every five characters by index: index 6 takes case 1.
            switch (j % 5) {
                case 0:
                    l = 56;
                    break;
                case 1:
                    l = 21;
                    break;
                case 2:
                    l = 67;
                    break;
                case 3:
                    l = 58;
                    break;
                default:
                    l = 56;
                    break;
            }
            // XOR with the same value twice gives back the original char, and the length is
            // unchanged.
            ac[k] = (char) (c ^ l);
        }
        return new String(ac);
    }
}
