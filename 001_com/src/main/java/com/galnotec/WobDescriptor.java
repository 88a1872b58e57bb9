package com.galnotec;

import com.galnotec.project.WobModel;

import java.awt.Dimension;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WobDescriptor {
    
    private String shortDesc;
    
    // unique string to identify wobs
    private String nameId;
    private String group;
    
    private int type;
    
    // is it deprecated ?
    private boolean deprecated = false;
    private double version;
    private String targetAreaViewClassName = null;
    private Dimension initialTargetAreaDimension = new Dimension(120, 90);
    private boolean pixelModifier = false;
    private boolean focusable = false;
    
    // is it a scene operator?
    private boolean sceneOperator = false;
    
    private String wobPropertiesClassName;
    private String wobPropertiesPanelClassName;
    private String playerWobClassName;
    
    private Vector inportConfigurations;
    private Vector outportConfigurations;
    
    private int[] portArgs;
    
    // folder where this artifact was loaded
    private URL wobFolder;
            
    private String playerLibs = null;
    private String projectLibs = null;
    private String wobDependencies = null;
    /**
     * We only parse these once
     */
    private static Document sceneOperatorDocument = null;
    private static Document pixelModifierDocument = null;
    private static Document focusableDocument = null;
    
    /**
     * Constructor
     *
     * @param baseURL  the URL of the artifact being loaded
     * @param globalDescriptor  the base URL of the shared port descriptions
     */
    public WobDescriptor(URL baseURL, URL globalDescriptor) {
        
        try {
            
            this.wobFolder = baseURL;
            URL url = new URL(baseURL, decode(""));
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();        
            // do not resolve external entities
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder db;	
            db = dbf.newDocumentBuilder();
            Document doc = db.parse(url.openStream());
            
            // short description
            shortDesc = doc.getDocumentElement().getAttribute(decode(""));
            
            // group
            group = doc.getDocumentElement().getAttribute(decode(""));
            
            // deprecated?
            this.deprecated = doc.getDocumentElement().getAttribute(decode("")).equals(decode(""));
            
            this.version = Double.parseDouble(doc.getDocumentElement().getAttribute(decode("")));
            
            // name id                
            nameId = doc.getDocumentElement().getAttribute(decode(""));            
            
            if (nameId.equals(decode(""))){
                type = WobModel.SCENE; 
            } else if (nameId.equals(decode(""))){
                type = WobModel.FOLDER;
            } else {
                type = WobModel.COMPLEX;
            }                    
            
            // wob properties class name                        
            wobPropertiesClassName = doc.getDocumentElement().getAttribute(decode(""));
            if (wobPropertiesClassName.equals("")) {
                wobPropertiesClassName = null;
            }
            
            // wob properties panel class name  
            wobPropertiesPanelClassName = doc.getDocumentElement().getAttribute(decode(""));
            if (wobPropertiesPanelClassName.equals("")) {
                wobPropertiesPanelClassName = null;
            }
            
            // player wob class name
            playerWobClassName = doc.getDocumentElement().getAttribute(decode(""));                        
            
            // player libs
            playerLibs = doc.getDocumentElement().getAttribute(decode(""));
            
            // project libs
            projectLibs = doc.getDocumentElement().getAttribute(decode(""));
            
            // wob dependencies              
            wobDependencies = doc.getDocumentElement().getAttribute(decode(""));
            
            // is it a scene operator ?
            
            Element sceneOperatorElement = (Element)doc.getElementsByTagName(decode("")).item(0);
            
            if (sceneOperatorElement != null) {
                sceneOperator = true;
                
                // target area class name                        
                targetAreaViewClassName = sceneOperatorElement.getAttribute(decode(""));
                if (targetAreaViewClassName.equals("")) {
                    targetAreaViewClassName = null;
                }
                
                // target area dimension                
                if (!sceneOperatorElement.getAttribute(decode("")).equals("")) {
                    initialTargetAreaDimension.width = Integer.parseInt(sceneOperatorElement.getAttribute(decode("")));
                }
                if (!sceneOperatorElement.getAttribute(decode("")).equals("")) {
                    initialTargetAreaDimension.height = Integer.parseInt(sceneOperatorElement.getAttribute(decode("")));
                }                                    
                
                // is it a pixel modifier ?                
                pixelModifier = sceneOperatorElement.getAttribute(decode("")).equals(decode(""));
                // is it focusable ?
                focusable = sceneOperatorElement.getAttribute(decode("")).equals(decode(""));
            } 
            
            // load inports and outports of scene operator, pixel modifier, focusable and this wob
            
            if (sceneOperatorDocument == null) {
                sceneOperatorDocument = db.parse(new URL(globalDescriptor, decode("")).openStream());                            
            }
            if (pixelModifierDocument == null) {
                pixelModifierDocument = db.parse(new URL(globalDescriptor, decode("")).openStream());                            
            }
            if (focusableDocument == null) {
                focusableDocument = db.parse(new URL(globalDescriptor, decode("")).openStream());                                        
            }
            if (this.sceneOperator) {
                loadInports(sceneOperatorDocument);            
                loadOutports(sceneOperatorDocument);
            }
            if (this.pixelModifier) {
                loadInports(pixelModifierDocument);            
                loadOutports(pixelModifierDocument);
            }
            if (this.focusable) {
                loadInports(focusableDocument);            
                loadOutports(focusableDocument);
            }
            loadInports(doc);            
            loadOutports(doc);
            
        } catch (Exception e) {
            throw new RuntimeException(e);
        }        
    }
    
    private void collectPortArgs() {
        
        Iterator argsIterator;
        
        HashSet args = new HashSet();
        
        Enumeration enumx = this.inportConfigurations.elements();
        String argNameID;
        while (enumx.hasMoreElements()) {
            argNameID = ((PortConfig) enumx.nextElement()).getArgNameID();
            if (argNameID != null) {
                args.add(new Integer(argNameID));
            }
        }
        
        // now the outport defs
        enumx = this.outportConfigurations.elements();
        while (enumx.hasMoreElements()) {
            argNameID = ((PortConfig) enumx.nextElement()).getArgNameID();
            if (argNameID != null) {
                args.add(new Integer(argNameID));
            }
        }        
        
        //put them in the array of ints
        portArgs = new int[args.size()];        
        int count = 0;
        
        for (argsIterator = args.iterator(); argsIterator.hasNext(); count++) {
            portArgs[count] = ((Integer) argsIterator.next()).intValue();
        }        
    }
    
    private void loadOutports(Document doc) {
        
        Element portsElement = (Element)doc.getElementsByTagName(decode("")).item(0);
        
        PortConfig outportConfig;        
        
        if (outportConfigurations == null) {
            outportConfigurations = new Vector();
        }
        
        if (portsElement != null) {
            // down to ports element
            NodeList outPortNodelist = portsElement.getElementsByTagName(decode(""));                        
            for (int index=0; index < outPortNodelist.getLength(); index++) {
                outportConfig = new PortConfig((Element) outPortNodelist.item(index), false);
                outportConfigurations.add(outportConfig);
            }
        }
    }
    
    private void loadInports(Document doc) {
        
        Element portsElement = (Element)doc.getElementsByTagName(decode("")).item(0);
        PortConfig inportConfig;
        
        if (inportConfigurations == null) {
            inportConfigurations = new Vector();
        }
        
        if (portsElement != null) {
            // down to ports element
            NodeList inPortNodelist = portsElement.getElementsByTagName(decode(""));            
            for (int index=0; index < inPortNodelist.getLength(); index++) {
                inportConfig = new PortConfig((Element) inPortNodelist.item(index), true);
                inportConfigurations.add(inportConfig);
            }
        }        
    }
    
    /**
     * gets the folder from where this artifact was loaded
     */
    public URL getWobFolder() {
        return wobFolder;
    }
    
    public boolean isPixelModifier() {
        return this.pixelModifier;
    }
    
    public boolean isFocusable() {
        return this.focusable;
    }
    
    public boolean isDeprecated() {
        return this.deprecated;
    }

    public String getNameId() {
        return nameId;
    }    
    
    public String getTargetAreaViewClassName(){
        return targetAreaViewClassName;
    }
        
    public Dimension getInitialTargetAreaDimension(){
        return initialTargetAreaDimension;
    }
        
    public String getWobPropertiesClassName(){        
        return wobPropertiesClassName;
    }

    public String getOperatorAreaViewClassName(){
        return targetAreaViewClassName;
    } 
    
    public String getWobPropertiesPanelClassName(){
        return wobPropertiesPanelClassName;
    }    
    
    public String getPlayerWobClassName(){
        return playerWobClassName;
    }    
    
    public int getType(){
        return type;
    }        
    
    public Enumeration getInportConfigurations(){
        return inportConfigurations.elements();        
    }
    
    public Enumeration getOutportConfigurations(){
        return outportConfigurations.elements();        
    }
    
    public PortConfig getInportConfig(int index){
        PortConfig portConfig;
        Enumeration en = inportConfigurations.elements();
        while (en.hasMoreElements()) {
            portConfig = (PortConfig)en.nextElement();
            if (portConfig.getId() == index) {
                return portConfig;
            }            
        }
        return null;
    }

    public PortConfig getPortConfig(String nameID){
        PortConfig portConfig;
        Enumeration en = inportConfigurations.elements();
        while (en.hasMoreElements()) {
            portConfig = (PortConfig)en.nextElement();            
            if ((portConfig.getNameID() != null) && (portConfig.getNameID().equals(nameID))) {
                return portConfig;
            }            
        }
        
        en = outportConfigurations.elements();
        while (en.hasMoreElements()) {
            portConfig = (PortConfig)en.nextElement();            
            if ((portConfig.getNameID() != null) && (portConfig.getNameID().equals(nameID))) {
                return portConfig;
            }                        
        }
        
        return null;
    }
    
    public PortConfig getOutportConfig(int index){
        PortConfig portConfig;
        Enumeration en = outportConfigurations.elements();
        while (en.hasMoreElements()) {
            portConfig = (PortConfig)en.nextElement();
            if (portConfig.getId() == index) {
                return portConfig;
            }            
        }
        return null;
    }    

    public PortConfig getOutportConfig(String nameID){
        PortConfig portConfig;
        Enumeration en = outportConfigurations.elements();
        while (en.hasMoreElements()) {
            portConfig = (PortConfig)en.nextElement();
            if (portConfig.getNameID().equals(nameID)) {
                return portConfig;
            }            
        }
        return null;
    }        
    
    public int[] getPortArgs(){
        if (portArgs == null) {
            collectPortArgs();
        }
        return portArgs;
    }        
    
    public double getVersion() {
        return version;
    }
    
    public boolean isSceneOperator() {
        return sceneOperator;
    }
    
    public String getShortDesc() {
        return shortDesc;
    }
    
    public String getBirthName() {
        return this.shortDesc;
    } 

    public Enumeration getPlayerLibs(){
        if ((playerLibs != null) && !playerLibs.equals("")) {
            StringTokenizer st;
            Vector libs = new Vector();

            // read and add the libs
            st = new StringTokenizer(playerLibs, "");
            while (st.hasMoreTokens()) {
                try {
                    libs.addElement(st.nextToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return libs.elements();        
        }
        return null;
    }    
    
    public Enumeration getProjectLibs(){
        if ((projectLibs != null) && !projectLibs.equals("")) {
            StringTokenizer st;
            Vector libs = new Vector();

            // read and add the libs
            st = new StringTokenizer(projectLibs, "");
            while (st.hasMoreTokens()) {
                try {
                    libs.addElement(st.nextToken().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return libs.elements();        
        }
        return null;
    }     
    
    public Enumeration getWobDependencies(){
        if ((wobDependencies != null) && !wobDependencies.equals("")) {
            StringTokenizer st;
            Vector wobs = new Vector();

            // read and add the wob dependencies
            st = new StringTokenizer(wobDependencies, "");
            while (st.hasMoreTokens()) {
                try {
                    wobs.addElement(st.nextToken().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return wobs.elements();        
        }
        return null;
    }     
    
    public String getGroup(){
        return group;
    }    
    
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int size = chars.length;
        for (int i = 0; i < size; i++) {
            char ch = (char) (chars[i] ^ key.charAt(i % key.length()));
            chars[i] = ch;
        }
        return new String(chars);
    }
    
    private static final String key = "\u006E\u0002\u0054\u0054\u005A";
}
