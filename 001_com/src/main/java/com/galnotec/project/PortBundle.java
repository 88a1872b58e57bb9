/*
 * Holds a wob model's ports in two lists, the original ports and the exported ones, and builds
 * trees and Swing menus from them, grouping each port under its path. Ports the wob hides are
 * filtered out first, and menus split into nested overflow submenus when they would grow taller
 * than the screen. Adding or removing ports records undo edits with the project's undo manager.
 * Serialization writes and reads the model and both lists in a fixed order.
 */
package com.galnotec.project;

import com.galnotec.WobHandler;
import com.galnotec.gui.WF;
import com.galnotec.utils.WFUtils;

import java.awt.Insets;
import java.awt.Toolkit;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.tree.DefaultMutableTreeNode;

public class PortBundle implements Externalizable
{
    static final long serialVersionUID = 1731247299823532480L;

    /**
     * Ports the bundle starts with or gets from addOriginalPort; unlike the exported list, only
     * this list is filtered by getVisiblePorts and searched by the lookups.
     */
    Vector originalPortVector;
    /**
     * Ports added through addExportedPort; menus list them after a separator, below the original
     * ports.
     */
    Vector exportedPortVector;
    private WobModel wobModel;

    /**
     * Label of the overflow submenu; addItemToMenu and collectSubmenus find that submenu by
     * comparing item text with this label, so no real path segment should carry the same text.
     */
    private final static String morePortsString =
            Messages.getString(PortBundle.decodeString(""));

    public WobModel getWobModel()
    {
        return wobModel;
    }

    /**
     * Calls init on every original port, then on every exported port; both lists must be non-null,
     * as after the wob-model constructor or a successful readExternal.
     */
    public void init()
    {
        Enumeration enumOriginal = originalPortVector.elements();
        while (enumOriginal.hasMoreElements())
        {
            Port p = (Port)enumOriginal.nextElement();
            p.init(); 
        }

        Enumeration enumExported = exportedPortVector.elements();
        while (enumExported.hasMoreElements())
        {
            Port p = (Port)enumExported.nextElement();
            p.init();
        }
    }

    /**
     * Checks each list for null, so it also works on a bundle made by the no-argument constructor
     * before readExternal has filled it.
     */
    public void removeAllExportsFromPorts()
    {
        if(originalPortVector != null)
        {
            Enumeration enumOriginal = originalPortVector.elements();
            while (enumOriginal.hasMoreElements())
                ((Port)enumOriginal.nextElement()).removeExportsWithoutPrompt();
        }
        if(exportedPortVector != null)
        {
            Enumeration enumExported = exportedPortVector.elements();
            while (enumExported.hasMoreElements())
                ((Port)enumExported.nextElement()).removeExportsWithoutPrompt();
        }
    }

    /**
     * Returns a new Vector of original ports in list order; exported ports are never filtered
     * here.
     */
    private Vector getVisiblePorts(boolean includeAllPorts)
    {
        Vector portVector = new Vector();
        Enumeration enumOriginalPorts = getOriginalPorts().elements();
        while (enumOriginalPorts.hasMoreElements())
        {
            Port p = (Port)enumOriginalPorts.nextElement();
            // Some ports are hidden for certain wobs unless their feature mode is enabled
            if(!includeAllPorts
            && (!Preferences.isFeatureModeEnabled(PortBundle.decodeString("")) && wobModel.getId().equals(PortBundle.decodeString(""))
                && (p.isInport() && p.getPortNumber() == 3 || !p.isInport() && p.getPortNumber() == 3)
              || !Preferences.isFeatureModeEnabled(PortBundle.decodeString("")) && wobModel.getId().equals(PortBundle.decodeString(""))
                && !p.isInport() && (p.getPortNumber() == 30 || p.getPortNumber() == 31)))
                continue;
            portVector.add(p);
        }
        return portVector;
    }

    /**
     * Visible original ports come first, then every exported port, so in the tree a group's
     * originals come before its exports.
     */
    public DefaultMutableTreeNode createTree()
    {
        Vector portVector = new Vector();
        portVector.addAll(getVisiblePorts(false));
        portVector.addAll(exportedPortVector);

        DefaultMutableTreeNode top = new DefaultMutableTreeNode(PortBundle.decodeString(""));
        Enumeration enumPorts = portVector.elements();
        Port p;
        while (enumPorts.hasMoreElements())
        {
            p = (Port)enumPorts.nextElement();
            StringTokenizer stringTokenizer = new StringTokenizer(p.getPath(), "");
            DefaultMutableTreeNode node = top;
            // Each token walks one level down: an existing String child whose text matches without
            // regard to case is reused, otherwise a new group node is added. The port itself is
            // then added as a leaf.
            while (stringTokenizer.hasMoreTokens())
            {
                String token = stringTokenizer.nextToken();
                DefaultMutableTreeNode finalNode = null;
                Enumeration enumEnumFinder = node.children();
                while (enumEnumFinder.hasMoreElements())
                {
                    DefaultMutableTreeNode temp = (DefaultMutableTreeNode)enumEnumFinder.nextElement();
                    if (temp.getUserObject() instanceof String && ((String)temp.getUserObject()).equalsIgnoreCase(token))
                    {
                        finalNode = temp;
                    }
                }
                if (finalNode == null)
                {
                    finalNode = new DefaultMutableTreeNode(token);
                    node.add(finalNode);
                }
                node = finalNode;
            }
            node.add(new DefaultMutableTreeNode(p));
        }
        return top;
    }

    /**
     * Example: a 1080-pixel screen with 40 pixels of insets gives maxHeight 1040; items 19 pixels
     * high count as 20, so the limit 1010 is passed once the menu already holds 51 items. Further
     * items then go to the overflow submenu, which overflows into its own submenu in the same way.
     */
    private void addItemToMenu(JMenu menu, JMenuItem menuItem)
    {
        Insets inset = Toolkit.getDefaultToolkit().getScreenInsets(WF.mainFrame.getGraphicsConfiguration());
        int maxHeight = Toolkit.getDefaultToolkit().getScreenSize().height - (inset.top + inset.bottom);

        if(menu.getItemCount() * (menuItem.getPreferredSize().height + 1) > maxHeight - 30)
        {
            JMenu newMenu = null;
            // Check if menu exists already
            for(int i=0 ; i < menu.getItemCount() ; i++)
            {
                JMenuItem comp = menu.getItem(i);
                if(comp.getText().equals(morePortsString))
                {
                    newMenu = (JMenu)comp;

                    break;
                }
            }
            if(newMenu == null)
            {
                newMenu = new JMenu(morePortsString);
                menu.add(newMenu);
            }

            addItemToMenu(newMenu, menuItem);
        }
        else
        {
            menu.add(menuItem);
        }
    }

    /**
     * Flattens the overflow chain: submenus inside overflow submenus are returned as if they sat
     * directly in the menu, so path lookup finds a group even after it was pushed into overflow.
     */
    private Vector collectSubmenus(JMenu menu)
    {
        Vector submenus = new Vector();
        MenuElement[] comps = menu.getPopupMenu().getSubElements();
        for(int i=0 ; i<comps.length ; i++)
        {
            if(comps[i] instanceof JMenu)
            {
                JMenu submenu = (JMenu)comps[i];
                if(submenu.getText().equals(morePortsString))
                {
                    submenus.addAll(collectSubmenus(submenu));
                }
                else
                {
                    submenus.add(submenu);
                }
            }
        }

        return submenus;
    }

    /**
     * Uses one token per call: it finds a submenu whose text equals the token exactly
     * (case-sensitive, unlike createTree), or makes one through addItemToMenu so the overflow rule
     * applies, then recurses; when no tokens are left, the item is added at that level.
     */
    void addItemByPath(StringTokenizer stringTokenizer, JMenu menu, JMenuItem menuItem)
    {
        if (stringTokenizer.hasMoreTokens())
        {
            JMenu finalMenu = null;
            String token = stringTokenizer.nextToken();

                Vector submenus = collectSubmenus(menu);
                Enumeration itemsFinder = submenus.elements();
                while (itemsFinder.hasMoreElements())
                {
                    JMenu temp = (JMenu)itemsFinder.nextElement();
                    // No break, so if duplicate submenus match, the last one found is used.
                    if (temp.getText().equals(token))
                    {
                        finalMenu = temp;
                    }
                }


            if (finalMenu == null)
            {
                finalMenu = new JMenu(token);
                addItemToMenu(menu, finalMenu);
            }
            addItemByPath(stringTokenizer, finalMenu, menuItem);
        }
        else
        {
            addItemToMenu(menu, menuItem);
        }
    }

    /**
     * Visible original ports are added first; exported ports follow a separator, which is added
     * only when there are any.
     */
    public JMenu getMenu(String alias)
    {
        JMenu menu = new JMenu(alias);
        Port port = null;
        Enumeration enumPorts = getVisiblePorts(false).elements();
        while (enumPorts.hasMoreElements())
        {
            port = (Port)enumPorts.nextElement();
            addItemByPath(new StringTokenizer(port.getPath(), ""), menu, port.getMenuItem());
        }
        if (!exportedPortVector.isEmpty())
        {
            menu.addSeparator();
            enumPorts = exportedPortVector.elements();
            while (enumPorts.hasMoreElements())
            {
                port = (Port)enumPorts.nextElement();
                addItemByPath(new StringTokenizer(port.getPath(), ""), menu, port.getMenuItem());
            }
        }

        // After the loops, port is the last port added, or null if none was. The menu is disabled
        // when it is empty or while a connection is being made from a port of the same direction;
        // the XOR is false when both are inports or both are outports.
        if (port == null || (Port.connectingPort != null && !(Port.connectingPort.isInport() ^ port.isInport())))
        {
            menu.setEnabled(false);
        }
        // The icon depends on whether this bundle is the one the wob model returns as its inports.
        menu.setIcon(WFUtils.getImageIcon(wobModel.getInPorts() == this ? PortBundle.decodeString("") : PortBundle.decodeString("")));
        return menu;
    }

    /**
     * The undo edit is recorded only when the model belongs to a project; the port is added either
     * way.
     */
    public void addOriginalPort(Port p)
    {
        originalPortVector.addElement(p);
        OriginalPortEdit originalPort = new OriginalPortEdit(this, p);
        if (wobModel.getProject() != null)
            wobModel.getProject().getUndoManager().addEdit(originalPort);
    }

    /**
     * Unlike addOriginalPort, this needs the model to have a project, since the edit is always
     * recorded.
     */
    public void addExportedPort(Port p)
    {
        exportedPortVector.addElement(p);
        ExportedPortEdit exportedPort = new ExportedPortEdit(this, p);
        wobModel.getProject().getUndoManager().addEdit(exportedPort);
    }

    /**
     * Returns a new Vector with original ports first and exported ports after; changing it leaves
     * the bundle's lists as they are.
     */
    public Vector getPorts()
    {
        Vector allPorts = new Vector();
        allPorts.addAll(originalPortVector);
        allPorts.addAll(exportedPortVector);
        return allPorts;
    }

    /**
     * Checks only the chain of exports reached through getNextExport from each port, never the
     * starting port itself, and returns true at the first copy that is locally connected.
     */
    public boolean isExportedPortsConnected()
    {
        Enumeration enumOriginal = originalPortVector.elements();
        while (enumOriginal.hasMoreElements())
        {
            Port p = (Port)enumOriginal.nextElement();
            while (p.getNextExport() != null)
            {
                p = p.getNextExport();
                if (p.isLocallyConnected())
                    return true;
            }
        }
        Enumeration enumExported = exportedPortVector.elements();
        while (enumExported.hasMoreElements())
        {
            Port p = (Port)enumExported.nextElement();
            while (p.getNextExport() != null)
            {
                p = p.getNextExport();
                if (p.isLocallyConnected())
                    return true;
            }
        }
        return false;
    }

    /**
     * The first original port whose name equals portName and whose argument id matches portArgs
     * under Port.argsAreEqual; portName must not be null.
     */
    public Port getOriginalPortFromName(String portName, String portArgs)
    {
        Enumeration enumOriginal = originalPortVector.elements();
        while (enumOriginal.hasMoreElements())
        {
            Port p = (Port)enumOriginal.nextElement();
            if (portName.equals(p.getName()))
                if(Port.argsAreEqual(p.getArgID(), portArgs))
                    return p;
        }
        return null;
    }

    public Port getOriginalPortFromConfigXmlId(String configXmlId)
    {
        Enumeration enumOriginal = originalPortVector.elements();
        while (enumOriginal.hasMoreElements())
        {
            Port p = (Port)enumOriginal.nextElement();
            if(p.getId() != null && p.getId().equals(configXmlId))
                return p;
        }
        return null;
    }

    public Port getOriginalPort(int portNumber)
    {
        Enumeration enumOriginal = originalPortVector.elements();
        while (enumOriginal.hasMoreElements())
        {
            Port p = (Port)enumOriginal.nextElement();
            if (p.getPortNumber() == portNumber)
                return p;

        }
        return null;
    }

    public boolean originalPortExists(int portNumber)
    {
        Enumeration enumOriginal = originalPortVector.elements();
        while (enumOriginal.hasMoreElements())
        {
            if (((Port)enumOriginal.nextElement()).getPortNumber() == portNumber)
                return true;
        }
        return false;
    }

    /**
     * Returns the live list, not a copy; the same holds for getExportedPorts.
     */
    public Vector getOriginalPorts()
    {
        return originalPortVector;
    }

    public Vector getExportedPorts()
    {
        return exportedPortVector;
    }

    /**
     * Takes the original list when it holds the port and the exported list otherwise. The move
     * edit is built with that list before the port is removed from it.
     */
    public void portHasBeenRemoved(Port p)
    {
        Vector portVector = (originalPortVector.contains(p)) ? originalPortVector : exportedPortVector;
        PortBundleMoveEdit portBundleMove = new PortBundleMoveEdit(this, portVector, p);
        wobModel.getProject().getUndoManager().addEdit(portBundleMove);
        portVector.removeElement(p);
    }

    /**
     * Calls delete on every port with that number in both lists, not just on the first.
     */
    public void removePort(int portNumber)
    {
        Enumeration enumOriginal = originalPortVector.elements();
        while (enumOriginal.hasMoreElements())
        {
            Port p = (Port)enumOriginal.nextElement();
            if (p.getPortNumber() == portNumber)
            {
                p.delete();
            }
        }
        Enumeration enumExported = exportedPortVector.elements();
        while (enumExported.hasMoreElements())
        {
            Port p = (Port)enumExported.nextElement();
            if (p.getPortNumber() == portNumber)
            {
                p.delete();
            }
        }
    }

    /**
     * Needed by Externalizable to create the object before readExternal; both lists stay null
     * until then.
     */
    public PortBundle()
    {
    }

    public PortBundle(WobModel wobModel)
    {
        this.wobModel = wobModel;
        originalPortVector = new Vector();
        exportedPortVector = new Vector();
    }

    /**
     * The stream must be an ObjectOutputStream; any failure, including the cast, is printed and
     * rethrown wrapped in an IOException.
     */
    public void writeExternal(ObjectOutput out) throws IOException
    {
        try
        {
            ObjectOutputStream oos = (ObjectOutputStream)out;
            oos.writeObject(wobModel);
            oos.writeObject(originalPortVector);
            oos.writeObject(exportedPortVector);
        }
        catch (Exception e)
        {
            System.out.println(PortBundle.decodeString("") + e);
            throw new IOException(e);
        }
    }

    /**
     * Reads in the order writeExternal writes: model, original list, exported list. A failure is
     * printed and not rethrown, so the fields read before it keep their values and the rest stay
     * as they were.
     */
    public void readExternal(ObjectInput in)
    {
        try
        {
            ObjectInputStream ois = (ObjectInputStream)in;
            wobModel = (WobModel)ois.readObject();
            originalPortVector = (Vector)ois.readObject();
            exportedPortVector = (Vector)ois.readObject();

        }
        catch (Exception e)
        {
            System.out.println(PortBundle.decodeString("") + e);
            if(!PortBundle.decodeString("").equals(e.getMessage())) e.printStackTrace();
        }
    }


    public boolean isExporting()
    {
        Enumeration enumOriginal = originalPortVector.elements();
        while (enumOriginal.hasMoreElements())
            if (((Port)enumOriginal.nextElement()).isExporting())
                return true;

        Enumeration enumExported = exportedPortVector.elements();
        while (enumExported.hasMoreElements())
            if (((Port)enumExported.nextElement()).isExporting())
                return true;

        return false;
    }

    /**
     * inport picks which fixed set of port numbers is removed; withExtra adds two more numbers,
     * and only for inports.
     */
    public void removeTargetAreaPorts(boolean inport, boolean withExtra)
    {
        if(inport)
        {
            removePort(30002);
            removePort(30003);
            removePort(29004);
            removePort(29006);
            removePort(29014);
            removePort(29015);
            removePort(29016);
            removePort(29017);
            if(withExtra)
            {
                removePort(30001);
                removePort(29013);
            }
        }
        else
        {
            removePort(29101);
            removePort(29102);
            removePort(29103);
            removePort(29104);
            removePort(29105);
            removePort(29106);
            removePort(29107);
            removePort(29115);
            removePort(29116);
            removePort(29117);
            removePort(29120);
        }
    }

    /**
     * Builds the port from the inport or outport configuration stored for this wob's id and adds
     * it through addOriginalPort, so an undo edit is recorded when there is a project.
     */
    private void addTargetPort(int portNumber, boolean inport)
    {
        Port port = null;
        if(inport)
            port = WobHandler.getFastAccessData(
                        getWobModel().getId()
                        ).getInportConfig(
                            portNumber).createPort(wobModel, null);
        else
            port = WobHandler.getFastAccessData(
                        getWobModel().getId()
                        ).getOutportConfig(
                            portNumber).createPort(wobModel, null);
        addOriginalPort(port);
    }

    /**
     * Adds the fixed set of ports for the chosen direction in the order shown; withExtra adds two
     * more, and only for inports.
     */
    public void addTargetAreaPorts(boolean inport, boolean withExtra)
    {
        if(inport)
        {
            addTargetPort(30002, true);
            addTargetPort(30003, true);
            addTargetPort(29004, true);
            addTargetPort(29006, true);
            addTargetPort(29014, true);
            addTargetPort(29015, true);
            addTargetPort(29016, true);
            addTargetPort(29017, true);
            if(withExtra)
            {
                addTargetPort(30001, true);
                addTargetPort(29013, true);
            }
        }
        else
        {
            addTargetPort(29101, false);
            addTargetPort(29102, false);
            addTargetPort(29103, false);
            addTargetPort(29104, false);
            addTargetPort(29105, false);
            addTargetPort(29106, false);
            addTargetPort(29107, false);
            addTargetPort(29115, false);
            addTargetPort(29116, false);
            addTargetPort(29117, false);
        }
    }

    /**
     * XORs each character with one of five values chosen by its index modulo 5; the result is as
     * long as the input, and an empty input gives an empty string.
     */
    private static String decodeString(String encodedString) {
                char[] charArray = encodedString.toCharArray();
                for (int i = 0, n = charArray.length; i < n; i++) {
                        char ch = charArray[i];
                        int oper = 0;
                        switch (i % 5) {
                        case 0: oper = 110; break;
                        case 1: oper = 51; break;
                        case 2: oper = 22; break;
                        case 3: oper = 21; break;
                        default: oper = 61;
                        }
                        charArray[i] = (char)(ch ^ oper);
                }
                return new String(charArray);
        }
}
