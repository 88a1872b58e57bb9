package com.galnotec.project;

import com.galnotec.PortConfig;
import com.galnotec.WobDescriptor;
import com.galnotec.WobHandler;
import com.galnotec.gui.ConnectionDialog;
import com.galnotec.gui.WF;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Model for a Wob port
 * 
 * <p>
 * Ports are owned by a PortBundle. 
 * </p>
 *
 */
@SuppressWarnings("unchecked")
public class Port implements WobPort, Externalizable, ActionListener
{
    static final long serialVersionUID = 6512626666848746572L;
    
    private String name = null;
    private String path = "";
    private int portNo;
    private String argID;
    private String info = "";
    private boolean isInport;
    Port original;
    Vector wires;
    public Port nextExport = null;
	
    private PortBundle portBundle;

    public static Port connectingPort = null;
    
    private String id = null;
    private Object[] externalArgs = null;
    
    private static final String UNABLE_TO_FIND_STRING =  Messages.getString(decodeString(""));
    
    public static final int NUMBER_ID = 10;
    public static final int BOOLEAN_ID = 11;
    public static final int TEXT_ID = 12;
    public static final int NUMBER2D_ID = 13;
    public static final int COLOR_ID = 14;
    
    private String oldIdToConvertToNew = null;
    
    boolean portSpecifiedInConfigXml = false;
    
    /**
     * Compare two args.
     * @param arg1 String containing id of arg or null
     * @param arg2 String containing id of arg or null
     * @return true If both args are null or both are non null and equal.
     */
    static public boolean argsAreEqual(String arg1, String arg2)
    {
        if(arg1 == null)
        {
            return (arg1 == arg2);
        }
        else
        {
            return arg1.equals(arg2);
        }
    }
    
    /**
     * Used to create a new Port
     */
    public Port()
    {
    }
    
    /**
     * Create an export of a Port in the given PortBundle.
     */
    public Port(Port original, String name, PortBundle portBundle)
    {
        this.original = original.getOriginal();
        setFullName(name);
        this.portNo = original.getPortNumber();
        this.argID = original.getArgID();
        this.isInport = original.isInport();
        original.setNextExport(this);
        this.portBundle = portBundle;
    }
 
    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
        portSpecifiedInConfigXml = true;
    }

    public boolean isSpecifiedInConfigXml()
    {
        return portSpecifiedInConfigXml;
    }

    public void setExternalPortInfo(String[] externalPortInfo)
    {
        externalArgs = externalPortInfo;
    }

    public void setNamePatternArguments(Object[] args)
    {
        externalArgs = args;
        updateFromConfigXml();
    }

    private void updateFromConfigXml()
    {
        if(isSpecifiedInConfigXml())
        {
    		if(portBundle == null)
    		{
    			new Exception(decodeString("") +getFullName()).printStackTrace();
    		}
    		else if(portBundle.getWobModel() == null)
    		{
    			new Exception(decodeString("")+getFullName()).printStackTrace();
    		}
    		WobDescriptor wobDescriptor = WobHandler.getFastAccessData(portBundle.getWobModel().getId());
    		if(wobDescriptor != null)
    		{
                PortConfig portConfig = wobDescriptor.getPortConfig(id);
    	        
    			String portName = portConfig.getName();
    			if(externalArgs != null)
                {
    			    portName = WFUtils.format(portName, externalArgs); 
                }
    			setFullName(portName);
    			info = portConfig.getInfo();
    		}
    		else
    		{
    			name = UNABLE_TO_FIND_STRING;
    			info = UNABLE_TO_FIND_STRING;
    		}
        }
    }
    
    public Port(String name, int portNo, String argID, String info, boolean isInport, PortBundle portBundle)
    {
        original = this;
        this.portBundle = portBundle;
        this.isInport = isInport;
        setFullName(name);
        this.portNo = portNo;
        this.argID = argID;
        this.info = info;
        wires = new Vector();
    }
    
    public boolean isOriginal()
    {
        return original == this;
    }
    
    public Port getOriginal()
    {
        return original;
    }

    public Port getNextExport()
    {
        return nextExport;
    }

    public void setNextExport(Port nextExport)
    {
        // Undo manager stuff
        NextExportEdit nextExportEdit = new NextExportEdit(this, this.nextExport, nextExport, Messages.getString(decodeString("")));
        portBundle.getWobModel().getProject().getUndoManager().addEdit(nextExportEdit);
        // End undo manager stuff

        this.nextExport = nextExport;
    }

    /**
     * Is this port of type inport.
     * @return true if the port is an inport 
     */
    public boolean isInport()
    {
        return isInport;
    }
    
    /**
     * Check if this port is exporting itself.
     * @return true if this port is exported.
     */
    public boolean isExporting()
    {
        return nextExport != null;
    }
    public String getPath()
    {
        return path;
    }
    
    public Vector getLocalWires()
    {
        Vector local = new Vector();
        Enumeration en = original.getAllWires().elements();
        while(en.hasMoreElements())
        {
            WireModel w = (WireModel)en.nextElement();
            if(w.getPort1() == this || w.getPort2() == this)
            {
                local.addElement(w);
            }
        }
        return local;
    }
    
    public Vector getAllWires(){
        return original.wires;
    }
    
    public boolean isConnected()
    {
        return this.getAllWires().size() > 0;
    }
    
    public boolean isLocallyConnected()
    {
        if(original.wires != null && original.wires.size() > 0)
        {
            Enumeration en = original.wires.elements();
            while(en.hasMoreElements())
            {
                WireModel w = (WireModel)en.nextElement();
                if(w.getPort1() == this || w.getPort2() == this)
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    public void setFullName(String name)
    {
        // Undo manager stuff
        if(portBundle != null && portBundle.getWobModel().getProject() != null){
            FullNameEdit fullNameEdit = new FullNameEdit(this, getFullName(), name);
            portBundle.getWobModel().getProject().getUndoManager().addEdit(fullNameEdit);
        }
        // End undo manager stuff

        path="";
        if(name.equals(""))
        {
            return;
        }
        StringTokenizer token = new StringTokenizer(name, "");
        String oldTok = token.nextToken();
        while(token.hasMoreTokens())
        {
            path += oldTok+"";
            oldTok = token.nextToken();
        }
        this.name = oldTok;
    }

        
    /**
     * Get the Arg type of this port
     * @return the arg ID of this port, or null.
     */
    public String getArgID()
    {
        return argID;
    }

    public void setArgID(String arg)
    {
        argID = arg;
    }
    
    /**
     * Get the Arg name of this port
     * @return Argument name, or an empty string if the port has no arg.
     */
    public String getArgName()
    {
        if(argID == null)
            return "";
        
        return WobHandler.getName(argID);
    }
    
    public int getPortNumber()
    {
        return portNo;
    }
    
    public int getPortNr()
    {
        return portNo;
    }
    
    /**
     * @return 0 for an inport, 1 for an outport.
     */
    public int getDirection(){
        if(isInport()){
            return 0;
        }
        return 1;
    }
    
    public void setPortNumber(int number)
    {
        portNo = number;
    }
    
    public void setPortNr(int number)
    {
        portNo = number;
    }

    /**
     * Get the full name of this port.
     * @return path and name of this port.
     */
    public String getFullName()
    {
        return path+name;
    }
    
    public String getName()
    {
        return name;
    }
    
    public void removeWireModel(WireModel wire)
    {
        // Undo manager stuff
        int oldIndex = original.wires.indexOf(wire);
        // Undo manager stuff end
        
        original.wires.removeElement(wire);

        // Undo manager stuff
        PortWireRemovalEdit portWireRemovalEdit = new PortWireRemovalEdit(this, wire, oldIndex);
        portBundle.getWobModel().getProject().getUndoManager().addEdit(portWireRemovalEdit);
        // Undo manager stuff end
        repaintWobsOfChildPorts();
    } 
    
    final void repaintWobsOfChildPorts(){
        Port p = getOriginal();
        while(p != null){
            p.getWobModel().repaintView();
            p = p.getNextExport();
        }        
    }

    
    public void addWireModel(WireModel wm)
    {
        if(!original.wires.contains(wm))
        {
            original.wires.addElement(wm);
            
            if(portBundle.getWobModel().getProject() != null){
                PortWireAddEdit portWireAddEdit = new PortWireAddEdit(this, wm);
                portBundle.getWobModel().getProject().getUndoManager().addEdit(portWireAddEdit);
            }
            // Undo manager stuff end

            repaintWobsOfChildPorts();
        }
    }

    @Override
    public String toString()
    {
        return getName();
    }
    
    /**
     * Converts ids read from old files and updates name and info
     * from the config XML.
     */
    public void init()
    {
        if(oldIdToConvertToNew != null){
            if(oldIdToConvertToNew.indexOf(decodeString(""))!=-1){
				try{
                	id = WobHandler.getFastAccessData(portBundle.getWobModel().getId()).getInportConfig(portNo).getNameID();
				}catch (Exception e){
				System.err.println(portBundle.getWobModel().getName()+""+portBundle.getWobModel().getId()+""+portNo);
				e.printStackTrace();
				}
            }else if(oldIdToConvertToNew.indexOf(decodeString(""))!=-1){
				try{
                	id = WobHandler.getFastAccessData(portBundle.getWobModel().getId()).getOutportConfig(portNo).getNameID();
				}catch (Exception e){
				System.err.println(portBundle.getWobModel().getName()+""+portBundle.getWobModel().getId()+""+portNo);
				e.printStackTrace();
				}

            }
            oldIdToConvertToNew = null;
        }
        if(portSpecifiedInConfigXml){
            updateFromConfigXml();
        }
    }
    
    /**
     * Returns all the WireModels that goes between two WobModels.
     */
    public static Vector getWiresFromSourceToDest(WobModel source, WobModel dest){
        Vector v = new Vector();
        if(source == null || dest == null){
            return v;
        }
        Enumeration portListEnumerator = source.getOutPorts().getPorts().elements();
        // While more output ports
        while(portListEnumerator.hasMoreElements()){
            Port port = (Port)portListEnumerator.nextElement();
            // While more WireModels
            Enumeration wireModels = port.getLocalWires().elements();
            while(wireModels.hasMoreElements()){
                WireModel wireModel = (WireModel)wireModels.nextElement();
                // If the wire leads from source to dest
                if(wireModel.getOtherWobModel(source) == dest){
                    // Then add it
                    v.addElement(wireModel);
                }
            }
        }
        return v;
    }
    
    public static boolean isConnectionMode(){
        return Port.connectingPort != null;
    }
    
    public static void cancelConnectionMode(){
        if(Port.connectingPort != null){
            Port.connectingPort = null;
            WF.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            WF.deactivateTool(WF.CANCEL_CONNECTION_MODE);        
            WF.showStatus(Messages.getString(decodeString("")));
        }
    }

    public static WireModel getWire(Port p1, Port p2)
    {
        Enumeration wires = p1.getAllWires().elements();
        while(wires.hasMoreElements())
        {
            WireModel wire = (WireModel)wires.nextElement();
            if(wire.getPort2() == p2)
            {
                return wire;
            }
        }
        return null;
    }
    
    /**
     * Connect two ports together.
     * 
     * If the ports' wobs don't have the same parent, exports are created
     * up to their common ancestor and those exports are connected.
     * If the ports are already connected, the existing wire is returned.
     */
    public static WireModel connectPorts(Port p1, Port p2, WireParameter wireParameter, java.awt.Window parent)
    {      
        if(parent == null){
            parent = WFUtils.getActiveWindow(new Window[]{WF.mainFrame});  
        }
        
        // If this connection already exists returns that
        if(getWire(p1, p2) != null){
            return getWire(p1, p2);
        }
        
        // Create exports (if needed) to connect Ports.
        if(p1.getWobModel().getParent() != p2.getWobModel().getParent()){
            WobModel commonParent = p1.getWobModel().getParent();
            // Find the closest ancestor that contains both wobs
            while(!p2.getWobModel().isDescendantOf(commonParent)){
                commonParent = commonParent.getParent();
            }
            
            // Create one port at a time and go upwards in the hierarchy to create exports up to commonParent
            String connectedPortName = p1.getFullName();
            while(p1.getWobModel().getParent() != commonParent){
                if(p1.getNextExport() == null)
                    p1.createExport(connectedPortName);
                p1 = p1.getNextExport();
                connectedPortName = p1.getFullName();
            }
            connectedPortName = p2.getFullName();
            while(p2.getWobModel().getParent() != commonParent){
                if(p2.getNextExport() == null)
                    p2.createExport(connectedPortName);
                p2 = p2.getNextExport();
                connectedPortName = p2.getFullName();
            }
        }
        
        // Swap ports if needed
        Port outport = p1;
        Port inport = p2;
        
        if(outport.isInport()) // We know that there is only one inport between ports
        {
            outport = p2;
            inport = p1;
        }
        
        WireParameter wp = wireParameter;

        if(wp == null)
        {
            // If we connect to a named inport create a WireParameter
            if(
              getCompatibilityLevel(outport, inport) == COMPATIBLE_IF_CONVERTED
              &&
              inport.getArgID() != null  // Ignore unbound inport
              )
            {
                wp = WireParameter.createParameter(inport.getArgID(), parent);
            }
        }

        if(p1.isInport())
        {
            return new WireModel(p2, p1, true, wp);
        }
        else
        {
            return new WireModel(p1, p2, true, wp);
        }    
    }

    /**
     * Delete this Port
     */
    public void delete()
    {
        cancelConnectionMode();
        ConnectionDialog.endConnectionMode();
        
        // Delete all exports tree leaving from this port
        if(getNextExport() != null){
            getNextExport().delete();
        }
        // Delete all locally connected WireModels
        Enumeration wires = getLocalWires().elements();
        while(wires.hasMoreElements()){
            WireModel wire = (WireModel)wires.nextElement();
            wire.delete();
        }
        
        // Now PortBundle will delete this port from its PortList
        portBundle.portHasBeenRemoved(this);
        
        // Unlink this export from the port that exports to it
        if(this != this.original)
        {
            Port parentsNextExportThatWePoint = original;
            while(parentsNextExportThatWePoint.getNextExport() != this){
                parentsNextExportThatWePoint = parentsNextExportThatWePoint.getNextExport();
            }
            parentsNextExportThatWePoint.setNextExport(null);
        }
    }

    /**
     * Get the PortBundle that controlls this port.
     * @return PortBundle containing this port.
     */
    public PortBundle getPortBundle()
    {
        return portBundle;
    }
    
    /**
     * Get the WobModel owning this port.
     * <p>
     * This method is a shortcut to port.getPortBundle().getWobModel()
     * </p>
     * @return WobModel parent of port.
     */
    public WobModel getWobModel()
    {
        return getPortBundle().getWobModel();
    }
    



    /**
     * Create an export of this port in the parent WobModel.
     * @param newName Name of the new created port
     */
    public void createExport(String newName)
    {
        // Can't create any exports from the root WobModel
        if(getWobModel().isRoot())
        {
            return;
        }
        
        Port np = null;
        if(isInport())
        {
            PortBundle arpb = getWobModel().getParent().getInPorts();
            np = new Port(this, newName, arpb);    
            arpb.addExportedPort(np);
        }
        else
        {
            PortBundle arpb = getWobModel().getParent().getOutPorts();
            np = new Port(this, newName, arpb);

            arpb.addExportedPort(np);
        }
    }
    
    /**
     * Remove all exported ports tree after this port, and prompt for confirmation if needed.
     */
    public void removeExports()
    {
        boolean needsConfirming = false;

        if(getNextExport().getNextExport() != null)
            needsConfirming=true;

        if(!getNextExport().getLocalWires().isEmpty())
            needsConfirming=true;

        if(needsConfirming)
        {
            int confirm = JOptionPane.showConfirmDialog(
                                WF.mainFrame, 
                                Messages.getString(decodeString("")),
                                Messages.getString(decodeString("")),
                                JOptionPane.YES_NO_OPTION, 
                                JOptionPane.WARNING_MESSAGE);        

            if(confirm != JOptionPane.YES_OPTION)
                return;
        }
        removeExportsWithoutPrompt();
    }


    /**
     * Remove all exported ports tree after this port.
     */
    public void removeExportsWithoutPrompt()
    {
        if(getNextExport() != null)
        {
            getNextExport().delete();
        }
    }

    /**
     * Create a export of this port in parentPort.
     * Prompt the user to provide a name.
     */
    public void createExport(Component parent)
    {
        String newName = (String)JOptionPane.showInputDialog(
            parent,                           //centering component
            Messages.getString(decodeString("")),
            Messages.getString(decodeString("")),
            JOptionPane.PLAIN_MESSAGE,
            null,                             //no icon
            null,
            getFullName());      //initially selected
        if(newName == null){
            return;
        }
        if(newName.trim().equals("")){
            newName = Messages.getString(decodeString(""));
        }

        createExport(newName);
    }

    /** 
     * Selects this port when its menu item is chosen.
     */
    public void actionPerformed(ActionEvent e)
    {
        selected();
    }
  

    /**
     * Get a drawable representation for use in the menus.
     */
    public JMenuItem getMenuItem()
    {
        JMenuItem menu = new JMenuItem("");
        int compat = getCompatibilityLevel(connectingPort, this);
        // Change color of this menu depending on the value of compat.
        menu.setUI(new PortMenuItemUI(this, compat));
        menu.setActionCommand(decodeString(""));
        menu.addActionListener(this);
        if(info.equals(""))
        {            
            menu.setToolTipText(Messages.getString(decodeString("")));
        }
        else
        {
            menu.setToolTipText(info);
        }

        String aname = "";
        if(argID != null)
        {
            aname = decodeString("") + WobHandler.getName(argID);
        }

        String pname = name;
        menu.setText(pname+aname);

        boolean connecting = true;
        if(connectingPort == null)
        {
            connecting = false;
            menu.setEnabled(true);
        }
        else
        {
            menu.setEnabled(compat != Port.INCOMPATIBLE);
        }
        
        return menu;
    }



    public void selected()
    {
        if(connectingPort != null) // We reached selected again, so we try to connect
        {
            if(connectingPort.getWobModel().getParent() == null){ 
                JOptionPane.showMessageDialog(
                    WF.mainFrame,
                    Messages.getString(decodeString("")),
                    WFStrings.ERROR_STRING,
                    JOptionPane.ERROR_MESSAGE);
            }else if(connectingPort.getWobModel().getParent() != this.getWobModel().getParent()){
                int result = JOptionPane.showConfirmDialog(
                    WF.mainFrame,
                    Messages.getString(decodeString("")),
                    WFStrings.INFORMATION_STRING,
                    JOptionPane.YES_NO_CANCEL_OPTION);
                if(result == JOptionPane.YES_OPTION){
                    connectPorts(connectingPort, this, null, null);
                }
            }else{

                // add the new wire here
                connectPorts(connectingPort, this, null, null);
            }
            // Reset everything
            connectingPort = null;
            WF.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            WF.deactivateTool(WF.CANCEL_CONNECTION_MODE);        
            WF.showStatus("");
        }
        else
        {
            ConnectionDialog.endConnectionMode();
            connectingPort = this;
            WF.showStatus(isInport() ? Messages.getString(decodeString("")) : Messages.getString(decodeString("")));
            WF.activateTool(WF.CANCEL_CONNECTION_MODE, new CancelConnectionListener(this));
            String cursorStringCode = decodeString("");
            if(Toolkit.getDefaultToolkit().getBestCursorSize(32,32).width < 32 || WFConstants.isMac()){
                cursorStringCode = decodeString("");
            } 
            WF.mainFrame.setCursor(
            Toolkit.getDefaultToolkit().createCustomCursor(
                new ImageIcon(getClass().getResource(decodeString("")+cursorStringCode)).getImage(),
                new Point(0, 0),
                decodeString("")
                ));
        }        
    }
    
    /**
     * Both ports have the same arg, no conversion needed.
     */
    public static int COMPATIBLE = 3;
    
    /**
     * Compatible after conversion.
     */
    public static int COMPATIBLE_IF_CONVERTED = 2;
    
    /**
     * Not compatible.
     */
    public static int INCOMPATIBLE = 1;
    
    /**
     * Not possible to compare Ports, cause at least one is null.
     */
    public static int OTHER_PORT_IS_NULL = 0;
    
    public static Color COMPATIBILITY_COLOR = Color.BLUE;
    
    public static int getCompatibilityLevel(Port port1, Port port2){

        if(port2 == null)
        {
            return OTHER_PORT_IS_NULL;
        }

        if(port1 == null)
        {
            return OTHER_PORT_IS_NULL;
        }
     
        // Two inports or two outports can't be connected
        if(port2.isInport() == port1.isInport())
        {
            return INCOMPATIBLE;
        }


        // Swap so that the outport is first
        Port outport = port1;
        Port inport = port2;
        if(port1.isInport())
        {
            outport = port2;
            inport = port1;
        }


        {
            // Outport arg
            String outportArgID = outport.getArgID();
            // Inport arg
            String inportArgID = inport.getArgID();
            
            if(argsAreEqual(outportArgID, inportArgID))
            {
                return COMPATIBLE;
            }
            else
            {
                // The target inport has an arg that is not basic
                if(inportArgID != null && !inport.hasBasicArg())
                {
                    return INCOMPATIBLE;
                }
                else
                {
                    return COMPATIBLE_IF_CONVERTED;
                }
            }
        }
        

    }
    
    /**
     * Check if this port has no arg or one of the basic types.
     * @return <b>true</b> if this port has no arg or one of the basic types.
     * <b>false</b> otherwise.
     */
    private boolean hasBasicArg()
    {
        String argID = getArgID();
        if (argID == null) {
            return true;
        }
        if (argID.equals(decodeString("")) ||
            argID.equals(decodeString("")) ||
            argID.equals(decodeString("")) ||
            argID.equals(decodeString("")) ||
            argID.equals(decodeString(""))) {
            return true;
        } else {
            return false;
        }
    }
      
	public void writeExternal(ObjectOutput out) throws IOException{
        try{
            ObjectOutputStream oos = (ObjectOutputStream) out;
            oos.writeUTF(name);
            oos.writeUTF(path);
            oos.writeInt(portNo);
            oos.writeUTF(argID==null ? "" : argID);
            oos.writeUTF(info);
            
            boolean usesId = isSpecifiedInConfigXml();
            oos.writeBoolean(usesId);
            if(usesId){
	            oos.writeUTF(id); // This can not be null at this point
                oos.writeObject(externalArgs);
			}
            oos.writeBoolean(isInport);
            oos.writeObject(original);
            
            // Wires are only saved by the original port.
            // Wires local to the root WobModel and any exports after it are not saved.
            boolean rootHasPaperAsChild = this.getPortBundle().getWobModel().isRoot();
            if(this == original){
                Vector exportedWires = new Vector(wires);
                boolean checkedAncestorForRoot = false;
                Vector rootJunkWires = new Vector();
                Port ancestors = this;
                while(ancestors != null){
                    if(ancestors.getPortBundle().getWobModel().isRoot()){
                        checkedAncestorForRoot = true;
                    }
                    // Once the root has been passed, skip the local wires
                    if(checkedAncestorForRoot){
                        rootJunkWires.addAll(ancestors.getLocalWires());
                    }
                    ancestors = ancestors.getNextExport();
                }
                // Remove all skipped wires from the vector that will be written to file
                exportedWires.removeAll(rootJunkWires);
                oos.writeObject(exportedWires);
            }else{
                oos.writeObject(null);
            }
            
            // Exports of the root WobModel are not saved
            oos.writeObject(rootHasPaperAsChild ? null : nextExport);

            oos.writeObject(portBundle);
            if(portBundle == null){
                new Exception(decodeString("")+getName());
            }
        }catch(Exception e){
            e.printStackTrace();
            throw new IOException(e);
        }
    }
	
    public void readExternal(ObjectInput in){
    	
        try
        {
            // Read in correct order what was written...
            ObjectInputStream objectInputStream = (ObjectInputStream) in;
            name         = objectInputStream.readUTF();
            path         = objectInputStream.readUTF();
            portNo         = objectInputStream.readInt();
            if(Project.fileFormatVersion < 51){
                argID = ResponseMessages.getMessage(objectInputStream.readInt());
            }else{
                argID = objectInputStream.readUTF();
                if(argID.equals("")){ 
                    argID = null;
                }
            }
            info = objectInputStream.readUTF();
            if( Project.fileFormatVersion < 51){
                // Convert port numbers from old files
                if(name.equals( decodeString("") )){
                    id = decodeString("");
                    portNo = 20;
                }
                if(name.equals( decodeString("") )){
                    if(argID.equals( decodeString("") )){
                        portNo = 20;
                    }else if(argID.equals( decodeString("") )){
                        portNo = 21;
                    }else if(argID.equals( decodeString("") )){
                        portNo = 22;
                    }else if(argID.equals( decodeString("") )){
                        portNo = 23;
                    }else if(argID.equals( decodeString("") )){
                        portNo = 24;
                    }
                }
                if(name.equals( decodeString("") )){
                    if(argID == null){
                        portNo = 0;
                    }else if(argID.equals( decodeString("") )){
                        portNo = 1;
                    }else if(argID.equals( decodeString("") )){
                        portNo = 2;
                    }else if(argID.equals( decodeString("") )){
                        portNo = 3;
                    }else if(argID.equals( decodeString("") )){
                        portNo = 4;
                    }else if(argID.equals( decodeString("") )){
                        portNo = 5;
                    }
                }
                if(name.equalsIgnoreCase( decodeString("") )){
                    if(argID == null){
                        portNo = 30;
                    }else if(argID.equals( decodeString("") )){
                        portNo = 31;
                    }else if(argID.equals( decodeString("") )){
                        portNo = 32;
                    }else if(argID.equals( decodeString("") )){
                        portNo = 33;
                    }
                }
            }
            
            if(Project.fileFormatVersion >= 46){
                portSpecifiedInConfigXml = objectInputStream.readBoolean();
                if(portSpecifiedInConfigXml){
                    id = objectInputStream.readUTF();
                    
                    if( Project.fileFormatVersion < 51){
                        // Convert ids and port numbers from old files
                        if(id.equals( decodeString("") )){
                            if(argID == null){
                                id = decodeString("");
                                portNo = 0;
                            }else if(argID.equals( decodeString("") )){
                                id = decodeString("");
                                portNo = 1;
                            }else if(argID.equals( decodeString("") )){
                                id = decodeString("");
                                portNo = 2;
                            }else if(argID.equals( decodeString("") )){
                                id = decodeString("");
                                portNo = 3;
                            }else if(argID.equals( decodeString("") )){
                                id = decodeString("");
                                portNo = 4;
                            }else if(argID.equals( decodeString("") )){
                                id = decodeString("");
                                portNo = 5;
                            }
                        }
                        if(id.equals( decodeString("") )){
                            if(argID.equals( decodeString("") )){
                                id = decodeString("");
                                portNo = 20;
                            }else if(argID.equals( decodeString("") )){
                                id = decodeString("");
                                portNo = 21;
                            }else if(argID.equals( decodeString("") )){
                                id = decodeString("");
                                portNo = 22;
                            }else if(argID.equals( decodeString("") )){
                                id = decodeString("");
                                portNo = 23;
                            }else if(argID.equals( decodeString("") )){
                                id = decodeString("");
                                portNo = 24;
                            }
                        }
                        if(id.equals( decodeString("") )){
                            if(argID == null){
                                id = decodeString("");
                                portNo = 30;
                            }else if(argID.equals( decodeString("") )){
                                id = decodeString("");
                                portNo = 31;
                            }else if(argID.equals( decodeString("") )){
                                id = decodeString("");
                                portNo = 32;
                            }else if(argID.equals( decodeString("") )){
                                id = decodeString("");
                                portNo = 33;
                            }
                        }
                        if(id.equals( decodeString("") )){
                            id = decodeString("");
                        }else if(id.equals( decodeString("") )){
                            id = decodeString("");
                        }
                        if(id.equals( decodeString("") )){
                            id = decodeString("");
                        }
                        if(id.equals( decodeString("") )){
                            id = decodeString("");
                        }
                        if(id.equals( decodeString("") )){
                            id = decodeString("");
                        }
                        if(id.equals( decodeString("") )){
                            id = decodeString("");
                        }
                        if(id.equals( decodeString("") )){
                            id = decodeString("");
                        }
                    }
                    
                    externalArgs = (String[])objectInputStream.readObject();
                }
            }
            isInport = objectInputStream.readBoolean();
            original = (Port)objectInputStream.readObject();
            wires = (Vector)objectInputStream.readObject();

            nextExport = (Port)objectInputStream.readObject();
            
            portBundle = (PortBundle)objectInputStream.readObject();
            
            if(Project.fileFormatVersion < 51){
                if(id != null){
                    oldIdToConvertToNew = id;
                }
            }

            if(original != this)
                wires = null;   // Ensure no wires for exported ports.
          
            if(wires == null && original == this)
                wires = new Vector();

        }
        catch(Exception e)
        {
            e.printStackTrace();
            if(!decodeString("").equals(e.getMessage()))
            {
                e.printStackTrace();
            }
                    
        }
	}
    
    private static String decodeString(String arg)
    {
        char[] chars = arg.toCharArray();
        char toXor = '+';

        int len = chars.length;
        for(int i=0; i<len; i++)
        {
            switch(i%5)
            {
                case 0:
                    toXor = 'C';
                    break;
                case 1:
                    toXor = 'J';
                    break;
                case 2:
                    toXor = 'Z';
                    break;
                case 3:
                    toXor = 'M';
                    break;
                default:
                    toXor = '+';
            }

            chars[i] ^= toXor;
        }
        return new String(chars);
            
    }
}
