/*
 * Fills an HTML help page for a component in place. The constructor loads the component's XML
 * descriptor through WobDescriptor, reads the HTML, substitutes one generated block for input
 * ports and one for output ports, and writes the result back over the same HTML file. getPortCode
 * builds each block and, for every port that names another component, calls getWobName. getWobName
 * searches the given directories for that component's descriptor XML and caches display names by
 * name id. main turns the four path arguments into Files and a search-path Vector.
 */
package com.galnotec.sdk;

import com.galnotec.PortConfig;
import com.galnotec.WobDescriptor;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GenerateHelpPage {
	
	/**
	 * Maps a name id to its display name. The constructor seeds it with the page's own component,
	 * so that name needs no file lookup.
	 */
	private Hashtable cache = new Hashtable();
	
	private File baseDir;
	/**
	 * Directories tried in order by getWobName; the first that holds the descriptor file wins.
	 */
	private Vector searchPaths;
	
	private GenerateHelpPage(File baseDir,File htmlFile, File xmlFile,Vector searchPaths) {
		
		this.baseDir = baseDir;
		this.searchPaths = searchPaths;
		
		try {
		
			WobDescriptor wobDescriptor = new WobDescriptor(baseDir.toURL(),xmlFile.toURL());
			cache.put(wobDescriptor.getNameId(),wobDescriptor.getBirthName());
			
			// The whole page is held as one string, and insertPortCode runs on it once for inports
			// and then once for outports.
			String base = getFileAsString(htmlFile,decode(""));
			base = insertPortCode(base,getPortCode(wobDescriptor,true),decode(""),decode(""),decode(""));
			base = insertPortCode(base,getPortCode(wobDescriptor,false),decode(""),decode(""),decode(""));
			
			try {
				
				PrintStream out = new PrintStream(
				        new BufferedOutputStream(
				                new FileOutputStream(htmlFile)));
				
				out.print(base);
				out.flush(); out.close();
				
			} catch (Exception ex1) {
				ex1.printStackTrace();
			}
			
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		
	}
	
	/**
	 * With no ports (portCode null), the section from the open tag to the end of the close tag is
	 * cut out. Otherwise the placeholder is filled and both tags are removed, keeping the content
	 * between them. replaceAll treats the tags and placeholder as regular expressions, and $ or \
	 * in portCode as replacement syntax.
	 */
	private String insertPortCode(String base,String portCode,String openTag,String closeTag,String placeholder) {
		
		
		if (portCode==null) {
			
			// no ports: cut out everything from the open tag to the end of the close tag
			int idx1 = base.indexOf(openTag);
			int idx2 = base.indexOf(closeTag);
			
			base = base.substring(0,idx1) + base.substring(idx2+closeTag.length());
			 
		} else
			
			base = base.replaceAll(placeholder,portCode).replaceAll(openTag,"").replaceAll(closeTag,"");
		
		return base;
	}
	
	private String getWobName(String name) {
		
		try {
			
			String wobName = (String)cache.get(name);
			
			if (wobName!=null) return wobName;
			
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			try {
				documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException pce) {
				// parser does not support these features
			}
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            
            File xmlFile = null;
            
            // If no search path holds the file, xmlFile keeps the last path tried, or null for an
            // empty list. parse then throws; the exception is caught and the method returns null.
            for (Enumeration e = searchPaths.elements(); e.hasMoreElements();) {
            	
            	xmlFile = new File((File)e.nextElement(),decode("")+File.separator+name+File.separator+decode(""));
            	if (xmlFile.exists()) break;
            }
            
            Document document = documentBuilder.parse(xmlFile);
			
            Element docElement = document.getDocumentElement();
            wobName = docElement.getAttribute(decode(""));
            
            // A missing or empty attribute falls back to a default name and prints the file path.
            // The fallback is still cached, so the warning appears once per name.
            if (wobName==null || wobName.equals("")) {
            	
            	wobName = decode("");
            	System.err.println(decode("")+xmlFile.getAbsolutePath());
            }
            
            cache.put(name,wobName);
            
            return wobName;
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return null;
	}
	
	private String getPortCode(WobDescriptor wob,boolean inports) {
		
		Enumeration e = inports?wob.getInportConfigurations():wob.getOutportConfigurations();
		
		// Returns null when there are no ports, which tells insertPortCode to drop the whole
		// section.
		if (!e.hasMoreElements()) return null;
		
		String base = decode("");
		
		while (e.hasMoreElements()) {
			
			PortConfig port = (PortConfig)e.nextElement();
			// A port without an argument name id contributes nothing for the name part.
			String nameId = port.getArgNameID()==null?"":""+getWobName(port.getArgNameID())+"";
			String docName = port.getDocName().replaceAll("",decode("")).replaceAll("",decode(""));
			base+=decode("")+docName+nameId+decode("");
			base+=port.getInfo()+decode("");
		}
		
		base+=decode("");
		
		return base;
	}
	
	public static String getFileAsString(File f,String encoding) {
		
		String s = null;
		
		try {
		
			// Lines are rejoined with a separator read from a system property. The last line gets
			// none, so a trailing line break in the file is dropped.
			String eol = System.getProperty(decode(""));
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), encoding));
			
			StringBuffer out = new StringBuffer();
			String line= reader.readLine();
			
			while (line!=null) {
				out.append(line);
				line = reader.readLine();
				// last eol is not appended..(!)
				if (line!=null) out.append(eol);
			}
			
			//check if the first character is the Unicode byte order mark
			if (out.charAt(0)=='\uFEFF')
			  out.deleteCharAt(0); // remove byte order mark (else ugly square)
			
			s = out.toString();
			
		} catch (Exception ex) { 
			ex.printStackTrace();
		}
		
		return s;
		
	}
	
	public static void main(String[] args) {
		
		try {
		
			// The arguments are the HTML page, the base directory, the descriptor XML, then one
			// string of search directories. Slashes of either kind become the platform separator.
			File f = new File(args[0].replace('\\',File.separatorChar).replace('/',File.separatorChar));
			File d = new File(args[1].replace('\\',File.separatorChar).replace('/',File.separatorChar));
			File i = new File(args[2].replace('\\',File.separatorChar).replace('/',File.separatorChar));
			
			String s = args[3].replace('\\',File.separatorChar).replace('/',File.separatorChar);
			StringTokenizer pt = new StringTokenizer(s,"");
			Vector vpt = new Vector();
			
			while (pt.hasMoreElements())
				
				vpt.add(new File((String)pt.nextElement()));
			
			// The argument order differs from the constructor's: d is the base directory, f the
			// HTML file and i the XML file.
			new GenerateHelpPage(d,f,i,vpt);
		
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
    private static String decode(String s) {
    	String r = "";
    	char[] data = s.toCharArray();
    	int l = data.length;
    	for (int j=0;j<l; j++) {
    		char v = data[j];
    		int m;
    		switch (j % 5) {
    		case 0:m=11;break;
    		case 1:m=126;break;
    		case 2:m=86;break;
    		case 3:m=69;break;
    		default:m=55;break;
    		}
    		data[j]=(char)(v^m);
    	}
    	r = new String(data);
    	return r;
    }
	
}
