/*
 * Keeps a small descriptor record: birth name, group, short description, plugin dependency set,
 * port array, scene-operator flag and version. The full-argument constructor fills it and the
 * getters expose it. writeExternal and readExternal stream the fields in one fixed order, so the
 * two must change together. readXml instead fills only the three text fields from the first
 * matching elements of an XML file, and the static writeXml builds such a file from three strings.
 * The fixed strings used for tags, properties and messages all come from xorDecode.
 */
package com.galnotec.project;

import com.galnotec.utils.WFUtils;

import java.io.BufferedOutputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FastAccessData  implements Externalizable
{
	/**
	 * Fixed so serialized instances stay compatible as the class changes; with Externalizable the
	 * stream layout itself is set by writeExternal.
	 */
	static final long serialVersionUID = -3900129791802360756L;
	
	private String birthName;
	private String group;
	
	/**
	 * Raw set handed out as is by getPluginDependencies; readExternal replaces it with whatever
	 * set the stream holds.
	 */
	private HashSet pluginDependencies;
	private String shortDesc;
	private int[] portSet;
	private boolean isSceneOperator;
	/**
	 * Defaults to 1.00 for instances made by the no-argument constructor; readXml never changes
	 * it, so only the full constructor or readExternal set another value.
	 */
	private double version = 1.00;

	
	public int[] getPortSet()
	{
		return portSet;
	}
	
	public double getVersion()
	{
		return version;
	}
	
	public boolean isSceneOperator()
	{
		return isSceneOperator;
	}
	public HashSet getPluginDependencies()
	{
		return pluginDependencies;
	}

	public String getShortDesc()
	{
		return shortDesc;
	}
	
	public String getBirthName()
	{
		return birthName;
	}
	
	public String getGroup()
	{
		return group;
	}
	
	/**
	 * Needed by Externalizable, which creates the instance this way before calling readExternal;
	 * all fields except version stay null or false until then.
	 */
	public FastAccessData()
	{
		
	}
	
	public FastAccessData(String birthName, String group, String shortDesc, HashSet pluginDependencies, int[] portSet, boolean isSceneOperator, double version)
	{
		this.birthName = birthName;
		this.group = group;
		this.shortDesc = shortDesc;
		this.pluginDependencies = pluginDependencies;
		this.portSet=portSet;
		this.isSceneOperator=isSceneOperator;
		this.version = version;
	}
	
	/**
	 * Writes the fields in exactly the order readExternal reads them. The stream is cast to
	 * ObjectOutputStream, and any failure is printed to standard output rather than thrown, so the
	 * caller sees no error.
	 */
	public void writeExternal(ObjectOutput os)
	{
		try 
		{
			ObjectOutputStream o = (ObjectOutputStream)os;
			o.writeUTF(birthName);
			o.writeUTF(group);
			o.writeUTF(shortDesc);
			o.writeObject(pluginDependencies);
			o.writeObject(portSet);
			o.writeBoolean(isSceneOperator);
			o.writeDouble(version);
		} catch (Exception e) 
		{
			System.out.println(xorDecode("")+ e);
		}
	}

	
	/**
	 * Reads the fields back in writeExternal's order. A failure stops reading midway, so fields
	 * already read hold new values and the rest keep their old ones. An exception whose message
	 * equals a fixed decoded string ends the method after the printed line; any other also has its
	 * stack trace printed.
	 */
	public void readExternal(ObjectInput in)
	{
		try 
		{
			ObjectInputStream s = (ObjectInputStream)in;
			birthName = s.readUTF();
			group = s.readUTF();
			shortDesc = s.readUTF();
			pluginDependencies = (HashSet) s.readObject();
			portSet = (int[]) s.readObject();
			isSceneOperator = s.readBoolean();
			version = s.readDouble();
		} catch(Exception e)
		{
			System.out.println(xorDecode("")+ e);
			if(xorDecode("").equals(e.getMessage()))
				return;
			else
				e.printStackTrace();
		}
	}
	

	/**
	 * Builds a document with one root element and three child elements holding name, group and
	 * desc as text. It then serializes it to dest through a Transformer set up with one factory
	 * attribute and four output properties; any failure is printed, not thrown.
	 */
	public static void writeXml(File dest, String name, String group, String desc)
	{
		try 
		{
			//convert the information
			DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = docBuilder.newDocument();
			Element rootElement = doc.createElement(xorDecode(""));
			doc.appendChild(rootElement);
			Element nameElem = doc.createElement(xorDecode(""));
			nameElem.appendChild(doc.createTextNode(name));
			rootElement.appendChild(nameElem);
			Element groupElem = doc.createElement(xorDecode(""));
			groupElem.appendChild(doc.createTextNode(group));
			rootElement.appendChild(groupElem);
			Element descriptionElem = doc.createElement(xorDecode(""));
			descriptionElem.appendChild(doc.createTextNode(desc));
			rootElement.appendChild(descriptionElem);
			doc.getDocumentElement().normalize();
			//now write the XML file.
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			transformerFactory.setAttribute(xorDecode(""), new Integer(4));
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(xorDecode(""), xorDecode(""));
			transformer.setOutputProperty(xorDecode(""), xorDecode(""));
			transformer.setOutputProperty(xorDecode(""), xorDecode(""));
			transformer.setOutputProperty(xorDecode(""), "");
			DOMSource source = new DOMSource(doc);
			// The file is opened only after the document is fully built, so a failure while
			// building leaves dest untouched.
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(dest));
			StreamResult result = new StreamResult(new OutputStreamWriter(bos,xorDecode("")));
			transformer.transform(source, result);
			bos.flush();
			bos.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills birthName, group and shortDesc from the text of the first element with each decoded
	 * tag name; a missing file returns with no change, and the other fields are never touched.
	 */
	public void readXml(File f)
	{
		if(!f.exists())
		{
			return;
		}
		try 
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder docBuilder = factory.newDocumentBuilder(); 
			
			Document doc = null;
			doc = docBuilder.parse(f);
			// Takes the first child node of the first matching element; if the element is absent
			// or has no child, the chain throws, the exception is printed, and fields set before
			// it keep their new values.
			birthName = ((Element)(doc.getElementsByTagName(xorDecode("")).item(0))).getChildNodes().item(0).getNodeValue();
			// In debug mode each of the three values gets a fixed decoded suffix appended.
			if(WFUtils.isDebugMode())
			{
				birthName+=xorDecode("");
			}
			group = ((Element)doc.getElementsByTagName(xorDecode("")).item(0)).getChildNodes().item(0).getNodeValue();
			if(WFUtils.isDebugMode())
			{
				group+=xorDecode("");
			}
			shortDesc=((Element)doc.getElementsByTagName(xorDecode("")).item(0)).getChildNodes().item(0).getNodeValue();
			if(WFUtils.isDebugMode())
			{
				shortDesc+=xorDecode("");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
		//    --- XOR based string decoding  --------
	    private static String xorDecode( String code )
	    {
	        // XORs each character with one of five key values picked by its position modulo 5, so
	        // index 0 and index 5 both use 51; since XOR undoes itself, applying the method twice
	        // returns the input.
	        char[] a = code.toCharArray();
	        for( int i=0; i<a.length; i++ )
	        {
	            int b =0;
	            switch( i % 5 )
	            {
	                case 0:
	                    b = 51;
	                    break;
	                case 1:
	                    b = 45;
	                    break;
	                case 2:
	                    b = 94;
	                    break;
	                case 3:
	                    b = 118;
	                    break;
	                default:
	                    b = 22;
	            }
	            a[i] = (char)(a[i] ^ b);
	        }
	        return new String( a );
	    }

}
