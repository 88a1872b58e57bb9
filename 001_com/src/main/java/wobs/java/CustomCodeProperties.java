/*
 * Holds the source of a user-written class for a wob, compiles it with CodeBuilder, registers the
 * compiled class files as player resources and derives the wob's in- and out-ports from that
 * source. When the wob is dropped, _dropped picks a random class ID, builds starter code and
 * compiles it. Later edits go through setNewCode, which parses port methods, splices generated
 * inport code into the source, compiles, replaces the resources and reconciles both port bundles.
 * Code saved before version 1.5 has its version recorded by readExternal, and init then runs
 * upgradeLegacyCode, which rewrites the code by chained replacements and recompiles it through
 * setNewCode.
 */
package wobs.java;

import com.galnotec.gui.WF;
import com.galnotec.project.FileDependency;
import com.galnotec.project.OperatorAreaModel;
import com.galnotec.project.Port;
import com.galnotec.project.PortBundle;
import com.galnotec.project.Project;
import com.galnotec.project.WobModel;
import com.galnotec.project.WobProperties;
import com.galnotec.propertyeditor.BooleanPropertyEditor;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;
import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/**
 * Acts as its own property-editor factory, offering a single boolean editor that toggles the wob's
 * operator area, and serializes its state by hand through writeExternal and readExternal.
 */
public class CustomCodeProperties extends WobProperties implements Externalizable, PropertyEditorCollectionFactory {
	static final long serialVersionUID = 202084294323273865L;

	/**
	 * Set randomly in _dropped or passed in to setNewCode; it is written into the generated source
	 * and mirrored on the wob model through setCustomClassID.
	 */
	private int classID;
	/**
	 * Full source, including the generated inport block that getCodeWithoutPortCode strips for
	 * display; readExternal trims it on load.
	 */
	private String code = "";;
	
	/**
	 * Number of compiled classes
	 */
	private int noOfClasses = 0;
	
	/**
	 * Either null or one name per parsed outport, in parse order; writeData writes it as a count
	 * followed by the names.
	 */
	String[] outportNames;
	/**
	 * Keeps the model removed when the operator area is switched off, so that switching it on
	 * again restores that model instead of creating a new one.
	 */
	private OperatorAreaModel lastOperatorAreaModel = null;
	/**
	 * Replaced by readExternal only for wob versions 1.3 and later; setNewCode passes its library
	 * files to CodeBuilder.
	 */
	private CustomCodeResources customCodeResources = 
			new CustomCodeResources(this);
	
	/**
	 * The wob version if loaded from a project file.
	 * If the wob was created from scratch it will be "Double.MAX_VALUE".
	 */
	private double versionIfLoadedFromProject = Double.MAX_VALUE;
	
	
	/**
	 * A fresh Random is created per call; the result lies between 0 and 999,999,999 inclusive.
	 */
	protected int generateClassID(){
		return new Random().nextInt(1000000000);
	}

    /**
     * Looks up the file dependency of a player resource by the resource ID given to
     * addPlayerResource, for example "1" for the first class compiled in setNewCode.
     */
    public FileDependency getFileDep(String ID){
    	return _getWobModel().getFileDep(ID);
    }
	
	/**
	 * Stays true until a successful setNewCode resets the version to Double.MAX_VALUE, so code
	 * whose upgrade failed still reports as unconverted.
	 */
	public boolean containsUnconvertedSource(){
		return versionIfLoadedFromProject < 1.5d;
	}

	/**
	 * Joins fixed fragments with classID placed after the first one, so an ID of 42 appears right
	 * after that fragment; the operator-area fragment is added only when enabled is true.
	 */
	private String buildSourceCode(boolean operatorAreaEnabled){
	    String sourceCode =
	    	decode("")
        	+ classID 
        	+ decode("")
        	+ decode("")
        	+ decode("");

	    if (operatorAreaEnabled)
        	sourceCode += decode("");

	    sourceCode +=
	    	decode("");
	    
	    return sourceCode;
	}

	/**
	 * Implementation of _dropped().
	 */
	@Override
	public boolean _dropped(){
		// Stays false unless the parent is a scene and the user answers yes, so the starter code
		// otherwise omits the operator-area fragment.
		boolean operatorAreaEnabled = false;
		
	    // The dialog is shown only for a wob whose parent exists and is a scene; in every other
	    // case the operator area is left untouched.
	    if (_getWobModel().getParent()!=null && _getWobModel().getParent().getType()==WobModel.SCENE){
	    	int answer = 0;
	    	if (_getWobModel().getParent().getType() != WobModel.FOLDER)
	            answer = JOptionPane.showConfirmDialog(
	            		WF.mainFrame,
	                    Messages.getString(decode("")),
	                    "", JOptionPane.YES_NO_OPTION);
	        
	        // Closing the dialog returns CLOSED_OPTION, which counts as a no here.
	        operatorAreaEnabled = answer == JOptionPane.YES_OPTION;
	        if (operatorAreaEnabled)
	            setOperatorAreaEnabled(true);
	        else
	            setOperatorAreaEnabled(false);
	    }

	    // Setup properties
	    classID = generateClassID();
	    // The model receives the same ID that buildSourceCode writes into the source, so the model
	    // and the generated class agree.
	    _getWobModel().setCustomClassID(classID);
	    code = buildSourceCode(operatorAreaEnabled);

	    // Compile the new code
	    CodeBuilder builder = new CodeBuilder(
	    		WF.mainFrame,
	    		null,
	    		null,
	    		classID,
	    		true, 
	            Messages.getString(decode("")));
	    // If the build fails, the method returns false; code keeps the starter text, but no
	    // resource is registered.
	    boolean codeValid = builder.build(code);

	    if (codeValid) {
	        // Starter code declares no outports, so writeData will emit a count of zero.
	        outportNames = new String[0];
	        // Records one compiled class, so the next setNewCode removes resource IDs 1 through 1
	        // before adding its own.
	        noOfClasses = 1;
	        addPlayerResource(
	        		(File)builder.getClasses().firstElement(),
	        		"" /*resourceID*/, 
	        		false, 
	        		1);
		   	getFileDep("").setDestFolder(
	    			decode(""));
	        
	        return true;
	    }else
	        return false;
	}

    /**
     * Acts only when the requested state differs from the model's, wrapping each change in one
     * undo compound so that a single undo reverts the model together with its target-area ports.
     */
    private void setOperatorAreaEnabled(boolean enabled){
        if (enabled && _getWobModel().getOperatorAreaModel() == null) {
            getUndoManager().startCompound(Messages.getString(decode("")));

            OperatorAreaModel operatorAreaModel = null;
            // Reuses the model saved when the area was last disabled, so its earlier settings come
            // back.
            if (lastOperatorAreaModel == null)
                operatorAreaModel = new OperatorAreaModel();
            else
                operatorAreaModel = lastOperatorAreaModel;
            _getWobModel().setOperatorAreaModel(operatorAreaModel, true);
            // The first argument tells addTargetAreaPorts which bundle it works on: true for
            // inports, false for outports.
            _getWobModel().getInPorts().addTargetAreaPorts(true, true);
            _getWobModel().getOutPorts().addTargetAreaPorts(false, true);
            
            getUndoManager().endCompound();
            // Fired after the compound is closed; the editor collection registered in
            // createPropertyEditorCollection listens for it.
            firePropertyChange(decode(""), null, new Boolean(true));
        } else if (!enabled && _getWobModel().getOperatorAreaModel() != null) {
            getUndoManager().startCompound(Messages.getString(decode("")));

            // Delete the model
            lastOperatorAreaModel = _getWobModel().getOperatorAreaModel();
            _getWobModel().removeOperatorAreaModel();
            _getWobModel().getInPorts().removeTargetAreaPorts(
            		true /*inport*/, true);
            _getWobModel().getOutPorts().removeTargetAreaPorts(
            		false /*outport*/, true);
            
            getUndoManager().endCompound();
            firePropertyChange(decode(""), null, new Boolean(false));
        }
        
        // Deselect and reselect the wob to refresh it
        _getWobModel().setSelected(false);
        _getWobModel().setSelected(true);
    }

    /** 
     * Implementation of PropertyEditorCollectionFactory. 
     */
    public PropertyEditorCollection createPropertyEditorCollection() {
        // Builds a fresh collection each call, bound to this object.
        PropertyEditorCollection childEditors = 
        		new PropertyEditorCollection(this);
	    
	    // Starts checked when the model currently has an operator area.
	    BooleanPropertyEditor operatorAreaPropertyEditor = 
	    		new BooleanPropertyEditor(
	    				decode(""),
		        		Messages.getString(decode("")), 
		                _getWobModel().getOperatorAreaModel() != null);
        operatorAreaPropertyEditor.addPropertyChangeListener(new
        	PropertyChangeListener() {
        	// Editing the checkbox calls setOperatorAreaEnabled, which does nothing if the state
        	// already matches.
        	public void propertyChange(PropertyChangeEvent evt) {
        		// Enable or disable the operator area
	            boolean enabled = ((Boolean)evt.getNewValue()).booleanValue();
	            setOperatorAreaEnabled(enabled);
	        }
    	});
        childEditors.addPropertyEditor(operatorAreaPropertyEditor);
        // Each call adds the new collection as a property-change listener, so property changes
        // fired here reach its editors.
        addPropertyChangeListener(childEditors);

	    return childEditors;
    }

	/*
	 * Converts the code of a Custom Code wob loaded from an older version
	 * so that it compiles in the current version.
	 */
    private boolean upgradeLegacyCode(){
    	// Used only inside the regular expression built for the per-match rewrite below.
    	String startCode = decode("");

    	// Before upgrading, remove the port code. setNewCode adds it again
    	// through addInportCode.
    	String codeWithoutPortCode = getCodeWithoutPortCode();
    	// Each upgrade block below rewrites this stripped code; setNewCode later adds the port
    	// code back.
    	String newCode = codeWithoutPortCode;
    	
    	// Upgrade from version 1.3.* or earlier: 
    	if (versionIfLoadedFromProject < 1.4d){
	    	// Code from before 1.4 gets a fixed prefix, then a chain of replaceAll calls; each
	    	// step sees the output of the step before, so the order matters.
	    	newCode = decode("") + newCode;
	    	// replaceAll treats its first argument as a regular expression and its second as a
	    	// replacement in which $ and backslash have special meaning.
	    	newCode = newCode.replaceAll(decode(""),
    				decode(""));
	    	newCode = newCode.replaceAll(decode(""), decode(""));
	    	newCode = newCode.replaceAll(decode(""), decode(""));
	    	newCode = newCode.replaceAll(decode(""), decode(""));
	    	// The class ID is appended to the replacement, so the rewritten code names this wob's
	    	// own class.
	    	newCode = newCode.replaceAll(decode(""), 
	    			decode("") + classID);
	    	newCode = newCode.replaceAll(decode(""), 
	    			decode(""));
	    	newCode = newCode.replaceAll(decode(""),
	    			decode(""));
	    	newCode = newCode.replaceAll(decode(""), decode(""));
	    	newCode = newCode.replaceAll(decode(""),
	    			decode(""));
	    	newCode = newCode.replaceAll(decode(""), decode(""));
	    	newCode = newCode.replaceAll(decode(""),
	    			decode(""));
	    	newCode = newCode.replaceAll(decode(""),
	    			decode(""));
	    	newCode = newCode.replaceAll(decode(""),
	    			decode(""));
	    	newCode = newCode.replaceAll(decode(""),
	    			decode(""));
	    	newCode = newCode.replaceAll(decode(""),
	    			decode(""));
	    	newCode = newCode.replaceAll(decode(""),
	    			decode(""));
	    	newCode = newCode.replaceAll(decode(""),
	    			decode(""));
	    	newCode = newCode.replaceAll(decode(""),
	    			decode(""));
	    	newCode = newCode.replaceAll(decode(""), decode(""));
	    	newCode = newCode.replaceAll(decode(""), decode(""));
	    	newCode = newCode.replaceAll(decode(""), decode(""));
	    	newCode = newCode.replaceAll(decode(""),
	    			decode(""));
	    	newCode = newCode.replaceAll(decode(""), decode(""));
	    	newCode = newCode.replaceAll(decode(""),
	    			decode(""));
	    	newCode = newCode.replaceAll(decode(""), decode(""));
	    	newCode = newCode.replaceAll(decode(""), decode(""));
	    	newCode = newCode.replaceAll(decode(""),
	    			decode(""));
	    	newCode = newCode.replaceAll(decode(""),
	    			decode(""));
	    	newCode = newCode.replaceAll(decode(""),
	    			decode(""));
	    	newCode = newCode.replaceAll(decode(""),
	    			decode(""));
	    	newCode = newCode.replaceAll(decode(""),
	    			decode(""));
	    	newCode = newCode.replaceAll(decode(""),
	    			decode(""));
	    	newCode = newCode.replaceAll(decode(""),
	    			decode(""));
	    	newCode = newCode.replaceAll(decode(""),
	    			decode(""));
	    	newCode = newCode.replaceAll(decode(""),
	    			decode(""));
	    	newCode = newCode.replaceAll(decode(""), decode(""));
	    	newCode = newCode.replaceAll(decode(""), decode(""));
	    	newCode = newCode.replaceAll(decode(""), decode(""));
	    	newCode = newCode.replaceAll(decode(""),
	    			decode(""));
	    	newCode = newCode.replaceAll(decode(""), decode(""));
	    	newCode = newCode.replaceAll(decode(""),
	    			decode(""));
	    	newCode = newCode.replaceAll(decode(""), decode(""));
	    	// This last step deletes every match outright.
	    	newCode = newCode.replaceAll(decode(""), "");
	    	
			// Each match of this pattern is rewritten on its own by two nested replaceAll calls,
			// leaving text outside the matches untouched.
			Pattern patI = Pattern.compile(
					decode("") + startCode + decode(""));
			Matcher matchI = patI.matcher(newCode);
			StringBuffer sb = new StringBuffer();
			while (matchI.find()){
				// appendReplacement copies the text between the previous match and this one into
				// sb, then adds the rewritten match.
				matchI.appendReplacement(sb, 
						matchI.group().replaceAll(decode(""),
								decode(""))
						.replaceAll(decode(""),
							decode("")));
			}
			// Without appendTail the text after the last match would be lost.
			matchI.appendTail(sb);
			newCode = sb.toString();
				
	    	newCode = newCode.replaceAll(decode(""),
	    			decode(""));
	    	newCode = newCode.replaceAll(decode(""),
	    			decode(""));
	    	newCode = newCode.replaceAll(decode(""),
	    			decode(""));
    	}
    	
		// Upgrade from version 1.4 or earlier:
    	if (versionIfLoadedFromProject <= 1.4d){
	    	newCode = newCode.replaceAll(decode(""), 
	    			decode(""));
	    	newCode = newCode.replaceAll(decode(""), decode(""));
	    	newCode = newCode.replaceAll(decode(""), decode(""));
	    	newCode = newCode.replaceAll(decode(""), 
	    		decode(""));
    	}
    	
		// Upgrade version 1.4:
    	if (versionIfLoadedFromProject == 1.4d){

	    	newCode = newCode.replaceAll(decode(""), 
	    			decode(""));
	    	newCode = newCode.replaceAll(decode(""), decode(""));
	    	newCode = newCode.replaceAll(decode(""), 
	    			decode(""));
	    	newCode = newCode.replaceAll(decode(""), decode(""));
		}

    	
    	// Compile the new code
 		boolean ret = setNewCode(newCode, classID, null, null);
 		// On failure, prints the wob's path and name, then the stored code and the upgraded code,
 		// each between separator lines; the stored code is left unchanged because setNewCode
 		// assigns it only after every step succeeds.
 		if (!ret){
 			System.err.println(decode("")
 					+ _getWobModel().getPath() 
 					+ _getWobModel().getName());
 			System.err.println(decode(""));
 			System.err.println(code);
 			System.err.println(decode(""));
 			System.err.println(decode(""));
 			System.err.println(newCode);
 			System.err.println(decode(""));
 		}
 		return ret;
    }
	
    /**
     * Implementation of WobProperties.init().
     */
    @Override
    public void init(){
    	// Because a successful upgrade resets the version, checking it again tells failure (the
    	// first message) from success (the second).
    	if (versionIfLoadedFromProject < 1.5d){
    		upgradeLegacyCode();
    		if (versionIfLoadedFromProject < 1.5d)
    			System.out.println(
    					decode("")
    					+ _getWobModel().getName());
    		else
    			System.out.println(
    					decode("")
    					+ _getWobModel().getName());
    	}
    }
    
   /**
     * Implementation of Externalizable.writeExternal().
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Writes the superclass state, code, classID, noOfClasses, outportNames and the resources,
        // in that order; readExternal reads them back in the same order. An ObjectOutput that is
        // not an ObjectOutputStream fails the cast, and that failure is rethrown wrapped in an
        // IOException.
        try {
            ObjectOutputStream objOut = (ObjectOutputStream)out;
            
            super.writeExternal(objOut);
            WFUtils.writeUTF(code, objOut);
            
            objOut.writeInt(classID);
            objOut.writeInt(noOfClasses);
            objOut.writeObject(outportNames);
            
            objOut.writeObject(customCodeResources);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        }
    }

    /**
     * Implementation of Externalizable.readExternal().
     */
    @Override
    public void readExternal(ObjectInput in){
        // Exceptions are printed and not rethrown, so a partly read stream leaves the fields read
        // so far set and the rest at their defaults.
        try {
            super.readExternal((ObjectInputStream)in);
            ObjectInputStream objIn = (ObjectInputStream)in;
            
			// Wob versions 1.2 and later store the code through WFUtils.writeUTF, matching
			// writeExternal; older files use plain readUTF.
			if (Project.getLoadingWobVersion(decode(""))
					>= 1.2d){
				code = WFUtils.readUTF(objIn).trim();
			} else
				code = objIn.readUTF().trim();
            classID = objIn.readInt();
            noOfClasses = objIn.readInt();
            
            outportNames = (String[])objIn.readObject();

			// Files from before 1.3 carry no resources, so the object built at construction is
			// kept.
			if (Project.getLoadingWobVersion(decode(""))
					>= 1.3d){
				customCodeResources = (CustomCodeResources)objIn.readObject();
			}

			/* Set the version no. This is needed in upgradeLegacyCode().
			 * The upgrade will be done in init().
			 */
			if (Project.getLoadingWobVersion(decode(""))
					< 1.5d){
				// A version of 1.5 or later leaves the Double.MAX_VALUE default, so init skips the
				// upgrade.
				versionIfLoadedFromProject = Project.getLoadingWobVersion(
						decode(""));
			}
        } catch (Exception e) {
            e.printStackTrace();
            if (!decode("").equals(e.getMessage())) {
	            e.printStackTrace();
            }
        }
    }

    /**
     * Utility method.
     */
    public int getClassID(){
        return classID;
    }

    /** 
     * Parses the inport methods declared in the code.
     */
    private Vector parseInportInfos(String code){
        // Scans the code for identifiers that start with the inport prefix and returns one
        // PortInfo per occurrence, in source order, without removing repeats. That order becomes
        // the port number in addInportCode and addPorts.
        Vector inportInfo = new Vector();
        try {
            StreamTokenizer tokenizer = new StreamTokenizer(
            		new StringReader(code));
            // Comments are skipped, so port methods that are commented out create no ports.
            tokenizer.slashSlashComments(true);
            tokenizer.slashStarComments(true);
            tokenizer.ordinaryChar('_');
            tokenizer.ordinaryChar('/');
            // Underscores become word characters, so a name such as a_b is read as one word token.
            tokenizer.wordChars('_','_');

            while (tokenizer.nextToken() != StreamTokenizer.TT_EOF) {
                // String or identifier
                if (tokenizer.ttype == StreamTokenizer.TT_WORD) {
                    String decl = tokenizer.sval;
                    if (decl.startsWith(
                    		decode(""))) {
                        // Port method
                    	tokenizer.nextToken();	// Parentheses
                    	// nextToken clears sval for tokens that are not words, so for empty
                    	// parentheses methodParam is null and the port keeps PortInfo.NULL.
                    	tokenizer.nextToken();	// Word
                        String methodParam = tokenizer.sval;
                        
                        String argumentID = PortInfo.NULL;
                        if (methodParam != null){
                        	if (methodParam.equals(
                        			decode(""))){
                            	argumentID = decode("");
	                            // Looks ahead to the token after the comma to refine the argument
	                            // ID; any failure, such as a null sval on a non-word token, is
	                            // ignored and the first ID is kept.
	                            try{
	                            	tokenizer.nextToken();	// Closing parentheses
	                            	tokenizer.nextToken();	// Comma
	                            	tokenizer.nextToken();	// Word
	                            	if (tokenizer.sval.equals(decode(""))){
				                        argumentID = decode("");
	                            	}
	                            } catch (Exception e){
	                            }
                        	} else if (methodParam.equals(
                        			decode("")))
				                argumentID = decode("");
                        	else if (methodParam.equals(
                        			decode("")))
					            argumentID = decode("");
                        	else if (methodParam.equals(
                        			decode("")))
					            argumentID = decode("");
                        }
                        
                        PortInfo portInfo = new PortInfo(decl, argumentID);
                        inportInfo.addElement(portInfo);
                    }
                }
            }
        } catch (Exception e) {
            // On any error the result is null; setNewCode then fails inside addInportCode and
            // returns false.
            e.printStackTrace();
            return null;
        }
        
        return inportInfo;
    }

    /** 
     * Parses the outports used in the code.
     */
    private Vector parseOutportInfos(String code){
        // Finds calls to one of six outport words and takes the token after the opening
        // parenthesis as the port name, with the argument ID chosen by which word matched.
        Vector outportInfo = new Vector();
        try {
            StreamTokenizer tokenizer = new StreamTokenizer(
            		new StringReader(code));
            tokenizer.slashSlashComments(true);
            tokenizer.slashStarComments(true);
            tokenizer.ordinaryChar('_');
            tokenizer.ordinaryChar('/');
            tokenizer.wordChars('_','_');

            while (tokenizer.nextToken() != StreamTokenizer.TT_EOF) {
                // String or identifier
                if (tokenizer.ttype == StreamTokenizer.TT_WORD) {
                    String decl = tokenizer.sval;
                    if (decl.equals(
                    		decode(""))
                    || decl.equals(
                    		decode(""))
                    || decl.equals(
                    		decode(""))
                    || decl.equals(
                    		decode(""))
                    || decl.equals(
                    		decode(""))
                    || decl.equals(
                    		decode(""))) {
                        // Port method
                    	tokenizer.nextToken();  // Parentheses
                    	tokenizer.nextToken();  // Word
                        String methodParam = tokenizer.sval;
                        
                        // The first word maps to PortInfo.NULL; each of the other five maps to its
                        // own ID.
                        String argumentID = null;
                        if (decl.equals(
                        		decode("")))
                        	argumentID = PortInfo.NULL;
                        else if (decl.equals(
                        		decode("")))
                        	argumentID = decode("");
                        else if (decl.equals(
                        		decode("")))
                        	argumentID = decode("");
                        else if (decl.equals(
                        		decode("")))
                        	argumentID = decode("");
                        else if (decl.equals(
                        		decode("")))
                        	argumentID = decode("");
                        else if (decl.equals(
                        		decode("")))
                        	argumentID = decode("");
                    	
                        
                        PortInfo portInfo = new PortInfo(methodParam, argumentID);
                        // Repeated calls for one port create one entry, with PortInfo.equals
                        // deciding what counts as a repeat.
                        if (!outportInfo.contains(portInfo))
                        	outportInfo.addElement(portInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        
        return outportInfo;
    }

    /** 
     * The code which adds in-ports to the class is not displayed in the
     * CustomCodePropertyEditor.  This method returns the portion of the
     * code which was specified by the user.
     */
    public String getCodeWithoutPortCode(){
        // Copies the code line by line, dropping every line from the start marker through the end
        // marker inclusive. For lines A, start, X, end, B the result is A and B, because insert is
        // cleared before printing and set again only after.
        BufferedReader reader = new BufferedReader(new StringReader(code));
        StringWriter stringWriter = new StringWriter();
        BufferedWriter bufferedWriter = new BufferedWriter(stringWriter);
        PrintWriter filterWriter = new PrintWriter(bufferedWriter);
        try {
            String line = reader.readLine();
            boolean insert = true;
            while (line != null) {
            	if (line.indexOf(decode(""))
            			!= -1){
           			insert = false;
            	}
            	if (insert){
                    filterWriter.println(line);
            	}
            	if (line.indexOf(decode(""))
            			!= -1){
           			insert = true;
            	}
                line = reader.readLine();
            }
            // PrintWriter has no autoflush here, so without this flush the buffered text would not
            // reach the StringWriter.
            bufferedWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Don't include line terminator
        String codeWithoutPortCode = stringWriter.toString();
        // println ended each line with a terminator; cutting as many characters as the system
        // property read here has removes the final one. If no line was written, the length goes
        // negative and substring throws.
        return codeWithoutPortCode.substring(0, 
        		codeWithoutPortCode.length() 
        		- System.getProperty(decode("")).length());
    }
    
    /** 
     * Adds the code for the given inports, numbered by their position,
     * to the code.
     */
    public String addInportCode(Vector inportInfo, String code){
        // Builds a block with a fixed header, one numbered case per inport (the first inport gets
        // 1) and a fixed footer. The template for each case is chosen by its argument ID, with
        // null taking the first one; an ID that matches none of the templates gets only the case's
        // opening and closing fragments.
        String portCode = decode("");
        portCode += decode("");
        portCode += decode("");
        portCode += decode("");
        portCode += decode("");
        for (int i = 0; i < inportInfo.size(); i++) {
            PortInfo portInfo = (PortInfo)inportInfo.elementAt(i);
            portCode += decode("") 
                    + (i+1) + decode("");
            if (portInfo.getArgID() == null) {
                portCode += decode(
                		"") + portInfo.getMethodName()
                    + decode("");
            } else if (portInfo.getArgID().equals(
            		decode(""))) {
                portCode += decode(
                		"") + portInfo.getMethodName()
                    + decode("");
            } else if (portInfo.getArgID().equals(
            		decode(""))) {
                portCode += decode(
                		"") + portInfo.getMethodName()
                    + decode("");
            } else if (portInfo.getArgID().equals(
            		decode(""))) {
                portCode += decode(
            			"") + portInfo.getMethodName()
                    + decode("");
            } else if (portInfo.getArgID().equals(
            		decode(""))) {
                portCode += decode(
            			"") + portInfo.getMethodName()
                    + decode("");
            } else if (portInfo.getArgID().equals(
            		decode(""))) {
                portCode += decode(
            			"") + portInfo.getMethodName()
                   + decode("");
            }
            portCode += decode("");
        }
        portCode += decode("");
        portCode += decode("");
        portCode += decode("");

        // Insert the port code into the code
        int index = code.indexOf(
        		"")+1;
        // The block is inserted just after the first occurrence of the searched text; if that text
        // is absent, indexOf returns -1, so the index is 0 and the block goes at the very start.
        return code.substring(0, index) 
                + portCode 
                + code.substring(index);
    }

    
    /**
     * Deletes each original port, other than those numbered 29000 or more, that no parsed PortInfo
     * matches by name and argument. A copy of the list is iterated so that port.delete can change
     * the original list during the loop.
     */
    private void removeObsoletePorts(PortBundle portBundle, Vector classPorts,
            Window parent) {
        boolean notify = false;
        Vector oldPorts = (Vector)portBundle.getOriginalPorts().clone();
        for (Port port : (Vector<Port>)oldPorts) {
            if (port.getPortNumber() >= 29000) continue;
            // Check if port exists in the new ports
            boolean deletePort = true;
            Enumeration classPortsEnum = classPorts.elements();
            while (classPortsEnum.hasMoreElements()) {
                PortInfo portInfo = (PortInfo) classPortsEnum.nextElement();
                String portName = portInfo.getMethodName();
                // Drops the first seven characters and turns '_' into ' ', so the method name
                // compares with the port's display name.
                if (portName.startsWith(decode("")))
                    portName = portName.substring(7).replace('_', ' ');
            		
                if (portName.equals(port.getName()) && 
                		Port.argsAreEqual(portInfo.getArgID(), 
                				port.getArgID())){
                	
                    deletePort = false;
                }
            }
            if (deletePort) {
                Vector wires = port.getAllWires();
                if (wires.size() > 0) {
                    notify = true;
                }
                port.delete();
            }
        }
        // Shown once, after the loop, and only if at least one deleted port had wires.
        if (notify) {
            JOptionPane.showMessageDialog(parent, 
            		Messages.getString(
            				decode("")),
                WFStrings.INFORMATION_STRING,
                JOptionPane.INFORMATION_MESSAGE);
        }
    }
    
    /**
     * Numbers ports from 1 in the order given. A new port is added when none exists with that name
     * and argument; an existing port is renumbered and moved to the end of the list, so after the
     * loop the matched ports follow the parse order.
     */
    public void addPorts(PortBundle portBundle, Vector classPorts, boolean inport) {
        int ix = 1;
        Enumeration classPortsEnum = classPorts.elements();
        while (classPortsEnum.hasMoreElements()) {
        	
            PortInfo portInfo = (PortInfo)classPortsEnum.nextElement();

            String portName = portInfo.getMethodName();
            // Removes every match of the pattern from the name before it is looked up.
            portName = portName.replaceAll(decode(""), "");
            if (inport) {
                // For inports the first seven characters are always dropped and '_' becomes ' ',
                // matching the display names used by removeObsoletePorts.
                portName = portName.substring(7).replace('_', ' ');
            }
            Port existingOriginalPort = 
            	portBundle.getOriginalPortFromName(portName, portInfo.getArgID());
            if (existingOriginalPort == null) {
                portBundle.addOriginalPort(
                		new Port(portName, ix, portInfo.getArgID(), "", 
                		inport, portBundle));
            } else {
                existingOriginalPort.setPortNumber(ix);
                Vector ports = portBundle.getOriginalPorts();
                
                ports.removeElement(existingOriginalPort);
                ports.addElement(existingOriginalPort);
            }
            ix++;
        }
    }
    
    /**
     * Replaces every occurrence of the prefix followed by the old ID. Example: with old 42 and new
     * 7, each prefix+42 becomes prefix+7. The search restarts from the start of the code after
     * each replacement.
     */
    public String changeClassName(String code, int oldClassID, int newClassID){
    	String oldCID = decode("") + oldClassID;
    	String newCID = decode("") + newClassID;
		int position;
		while (code.indexOf(oldCID) != -1) {
			position = code.indexOf(oldCID);
			code = code.substring(0, position) + newCID +
				code.substring(position + oldCID.length());
		}
		return code;
    }
    
    /**
     * classID is stored on this object and on the model before compiling, so a failed build keeps
     * the new ID but leaves the stored code, resources and ports unchanged.
     */
    public boolean setNewCode(String code, int classID, String
    		libraryStatementInserted, Window parent){
        try {
            this.classID = classID;
            _getWobModel().setCustomClassID(classID);

            // Get compiler instance and build class with inport statement
            Vector inportInfo = parseInportInfos(code);
            Vector outportInfo = parseOutportInfos(code);
            code = addInportCode(inportInfo, code);
            
            // The window is used only as the parent of the message shown by removeObsoletePorts.
            if (parent == null){
            	parent = WF.mainFrame;
            }

            CodeBuilder builder = new CodeBuilder(
            		null,
            		customCodeResources.getLibraryFiles(), 	// Libraries
            		null,
            		classID, 
            		false,
            		null);
            boolean codeValid = builder.build(code);

            if (!codeValid){
            	return false;
            } 
            
            // Remove obsolete classes
            for (int i=1 ; i<= noOfClasses ; i++)
            	removePlayerResourceById(""+i);
            noOfClasses = 0;
            
            // Add compiled classes
	        Enumeration enumeration = builder.getClasses().elements();
	    	while (enumeration.hasMoreElements()){
	    		File compiledFile = (File)enumeration.nextElement();
	    		noOfClasses ++;
	    		addPlayerResource(
	    				compiledFile,
	    				""+noOfClasses /*resourceID*/, 
	    				false, 
	    				1);
	    		getFileDep(""+noOfClasses).setDestFolder(
	    				decode(""));
	    	}

            // Left null when there are no outports; writeData then writes a count of zero.
            outportNames = null;
            if (outportInfo.size() > 0) {
	            outportNames = new String[outportInfo.size()];
	            for (int i = 0; i < outportNames.length; i++) {
	                PortInfo portInfo = (PortInfo)outportInfo.elementAt(i);
	                outportNames[i] = portInfo.getMethodName();
	            }
            }

            PortBundle inPorts = _getWobModel().getInPorts();
            PortBundle outPorts = _getWobModel().getOutPorts();
            
            // Delete obsolete ports
            removeObsoletePorts(inPorts, inportInfo, parent);
            removeObsoletePorts(outPorts, outportInfo, parent);

            // Create ports
            addPorts(inPorts, inportInfo, true);
            addPorts(outPorts, outportInfo, false);
            
            // Stores the code with the generated inport block included; getCodeWithoutPortCode
            // strips it again.
            this.code = code;
            
            // Set new version no. 
            // This is needed in upgradeLegacyCode().
			versionIfLoadedFromProject = Double.MAX_VALUE;
            
            return true;
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Writes the outport names.
     */
    @Override
    public void writeData(DataOutputStream dataOut) {
        // Writes a short count followed by one UTF string per outport name; an IOException is
        // printed and the write stops there.
        try {
            if (outportNames != null) {
                int noOfNames = outportNames.length;
                dataOut.writeShort(noOfNames);
                for (int i = 0; i < noOfNames; i++) {
	                dataOut.writeUTF(outportNames[i]);
                }
            } else {
                dataOut.writeShort(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

	public CustomCodeResources getCustomCodeResources() {
		return customCodeResources;
	}

	public void setCustomCodeResources(
			CustomCodeResources customCodeResources) {
		this.customCodeResources = customCodeResources;
	}
	
	/**
	 * XORs character i with keys[i % 5], keeping the length; applying it twice gives back the
	 * input.
	 */
	private static String decode(String s){
		int keys[] = new int[]{55,113,15,3,119};
        int len = s.length();
        char[] chars = s.toCharArray();
        for (int i=0; i<len; i++){
        	int m = i % 5;
        	char c = chars[i];
        	chars[i] = (char)(c ^ keys[m]);
        }
        return new String(chars);
	}
	

}
