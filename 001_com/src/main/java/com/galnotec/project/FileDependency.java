/*
 * Describes one file that a project depends on, with a type code that decides where getFile looks
 * for it. Plugin and semi-dynamic types are looked up through WobHandler, temp dependencies use
 * the held File, and every other type uses the temp files folder. The constructors either copy an
 * outside file into that folder (optionally under a checksum-prefixed name), wrap an existing temp
 * file, or point at a file inside a wob. equals and hashCode both go through getFile and fall back
 * to the file name. writeExternal always writes layout VERSION 4, while readExternal also reads
 * older layouts and converts legacy type codes.
 */
package com.galnotec.project;

import com.galnotec.WobHandler;
import com.galnotec.gui.WF;
import com.galnotec.utils.FileCopy;
import com.galnotec.utils.WFConstants;

import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class FileDependency implements Externalizable
{

	static final long serialVersionUID = -640005872540609955L;

	/**
	 * Type codes kept in type and written as an int; getFile treats PLUGIN and SEMIDYNAMIC alike,
	 * TEMP on its own, and all others as files in the temp files folder.
	 */
	public final static int TEMP_DEPENDENCY = 0;
	public final static int PLUGIN_DEPENDENCY = 1;
	public final static int DYNAMIC_DEPENDENCY = 2;
	public final static int SEMIDYNAMIC_DEPENDENCY = 3;
	public final static int PROJECT_ONLY_DEPENDENCY = 4;
	public final static int NON_RESOURCE_MANAGED_DEPENDENCY = 5;
	public final static int NO_LONGER_USED____JAR_ARCHIVE_DEPENDENCY = 6;//  deprecated as JAR files are now handled via isJarDependency field

	
	private int type;
	private String fileName;
	private String wobID;
	/**
	 * Wob that holds the file when it differs from wobID; null means use wobID. It is written as
	 * an empty string and turned back into null on reading.
	 */
	private String locationWobID=null;
	
	private String depID;
	
	/**
	 * Layout version written first by writeExternal; readExternal reads only the fields that exist
	 * at the stored version.
	 */
	private static final int VERSION = 4;
	private boolean isJarDependency = false;
	/**
	 * Never null, because setDestFolder maps null to an empty string; writeExternal passes it to
	 * writeUTF, which cannot write null.
	 */
	private String folder="";
	/**
	 * Set only by the temp constructor and not serialized, so after readExternal a TEMP dependency
	 * has no file and getFile returns null.
	 */
	private File tempFile;
	
	public void setJarDependency(boolean isJar)
	{
		isJarDependency=isJar;
	}
	
	public boolean isJarDependency()
	{
		return isJarDependency;
	}
	
	public String getDestFolder()
	{
		return folder;
	}
	
	public void setDestFolder(String fol)
	{
		if(fol==null)fol="";
		folder=fol;
	}
	
	public String getFileName()
	{
		return fileName;
	}

	public void setType( int i )
	{
		type = i;
	}
	
	/**
	 * @return Returns the type.
	 */
	public int getType()
	{
		return type;

	}
	
	public String getDepID()
	{
		return depID;
	}
	
	public void setDepID(String id)
	{
		depID = id;
	}
	
	public String getWobID()
	{
		return wobID;
	}
	
	/**
	 * Consistent with equals: both use getFile when it is non-null and fileName otherwise, so two
	 * dependencies resolving to the same file hash alike even if their other fields differ.
	 */
	public int hashCode()
	{
		if ( getFile()!=null )		
			return getFile().hashCode();
		else
			return fileName.hashCode();
	}
	
	public String toString()
	{
		return fileName;
	}
	
	public File getFile()
	{
		// For semi-dynamic dependencies built with a separate location wob, the lookup uses that
		// wob; otherwise it uses the owning wobID.
		if ( type==PLUGIN_DEPENDENCY || type == SEMIDYNAMIC_DEPENDENCY )
			return WobHandler.getWobResourceAsFile(locationWobID!=null?locationWobID:wobID,fileName);
		else if ( type == TEMP_DEPENDENCY )
		{
			return tempFile;
		}	
		else
			return new File( WFConstants.TMPFILES_FOLDER, fileName );
	}
	
	/**
	 * help method: returns if the other file dependency stands for the same file (without a file: the same file name), like hashCode
	 */
	public boolean equals(Object o)
	{
		// A dependency whose file resolves to null equals another only if that one also resolves
		// to null and the file names match.
		if ( o == null || !(o instanceof FileDependency) )
			return false;
		FileDependency fd = (FileDependency) o;
		File file = getFile();
		if ( file!=null )
			return file.equals(fd.getFile());
		else
			return fd.getFile()==null && this.getFileName().equals(fd.getFileName());
	}
	
	public FileDependency()
	{
		
	}
	
	/**
	 * Strips a leading number and its '-' only when Long.parseLong accepts the prefix. For
	 * example, "123-a.png" gives "a.png", while "abc-a.png", "-a.png" (empty prefix), a prefix too
	 * long for a long, and "a.png" come back unchanged.
	 */
	public static String removeCheckSum(String name)
	{
		int index = name.indexOf('-');
		if ( index==-1 )
			return name;
		String num = name.substring(0,index);
		try
		{
			Long.parseLong(num);
			return name.substring(index+1,name.length());
			
		} catch ( Exception e )
		{
			return name;
		}
	}
	
	public FileDependency( File F, String destFolder, String id, boolean useCheckSums )
	{
		this( F , destFolder , id , useCheckSums , DYNAMIC_DEPENDENCY );
	}
	
	/** 
	 * Creates a dependency file name for some external file
	 */
	public static String createCheckSumName(File F) {
		// Prefixes the name with the decimal checksum from WF.getCheckSum, with no separator,
		// unless it already starts with it, which keeps repeated calls from stacking prefixes. All
		// spaces are then dropped: checksum 987 and "a b.png" give "987ab.png". A name whose
		// lower-case form ends with a fixed decoded suffix gets a further decoded string appended.
		String name = F.getName();
        String sum = Long.toString(WF.getCheckSum(F));
        if ( ! name.startsWith( sum ) )
        {
        	name = sum + "" + F.getName();
        }
        name=name.indexOf(" ")!=-1?name.replaceAll(" ", ""):name;
        if(name.toLowerCase().endsWith(xorDecode("")))
        	name+=xorDecode("");
        return name;
	}
	
	/**
	 * Copies the file into the temp files folder, optionally under a checksum name.
	 * @param F
	 * @param doChecksum
	 */
	public static File prepareFile(File F, boolean doChecksum) 
	{
		// Copies F into the temp files folder; a failed copy is only printed, and the target File
		// is still returned, so callers get a name even when nothing was written.
		String name = F.getName();
		if(doChecksum)
			name=createCheckSumName(F);
        File newFile = new File(WFConstants.TMPFILES_FOLDER, name);
        try
        {
        	FileCopy.copy(F, newFile);
        } 
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        
        return newFile;
      
	}
	
	
	/**
	 * Keeps only the copy's name, so getFile for any type other than plugin, semi-dynamic or temp
	 * finds the file in the temp files folder; the four-argument File constructor passes
	 * DYNAMIC_DEPENDENCY, and wobID stays null.
	 */
	public FileDependency( File F, String destFolder, String id , boolean useCheckSums, int aType)
	{
			depID = id;
			type = aType;
			setDestFolder(destFolder);
			fileName=prepareFile(F,useCheckSums).getName();
	}
	
	
	/**
	 * This constructor is used to create a dependency to a temp file.
	 *  
	 * @param tempFile
	 * @param destFolder
	 */
	public FileDependency( File tempFile, String destFolder)
	{
		// An empty depID keeps writeUTF in writeExternal from meeting null.
		depID = "";
		type = TEMP_DEPENDENCY;
		fileName = tempFile.getName();
		setDestFolder(destFolder);
		this.tempFile = tempFile;
	}
	
	public FileDependency( String WID, String in_wob, String fName, String DepID )
	{
		// Points at a file inside a wob: getFile asks WobHandler for fName in in_wob, or in WID
		// when in_wob is null.
		type = SEMIDYNAMIC_DEPENDENCY;
		depID = DepID;
		wobID = WID;
		locationWobID=in_wob;
		fileName = fName;
	}
    		
/*		---- serializeable impl ------------------------------------------------------------------- */
	
	public void writeExternal(ObjectOutput fOut) throws IOException 
	{
		try 
        {
			ObjectOutputStream oOut = (ObjectOutputStream) fOut;
            oOut.writeInt(VERSION);
            oOut.writeObject(fileName);
            oOut.writeInt(type);
            // Null IDs become empty strings, and readExternal maps empty strings back to null, so
            // an empty ID comes back as null after a round trip.
            oOut.writeUTF(wobID==null?"":wobID);
            oOut.writeUTF(depID);
            if(locationWobID==null) oOut.writeUTF("");
            else oOut.writeUTF(locationWobID);
            oOut.writeBoolean(isJarDependency);
            oOut.writeUTF(folder);
        } catch (Exception e) 
        {
            e.printStackTrace();
            // Rethrown as IOException so serialization of the enclosing object stops instead of
            // producing a truncated record.
            throw new IOException(e);
        }
	
	}

	public void readExternal(ObjectInput oIn) 
	{
        try 
        {
            ObjectInputStream oIn_ = (ObjectInputStream) oIn;
            // Shadows the static VERSION: streams written before fileFormatVersion 48 hold no
            // version int and are read as version 1.
            int VERSION = 1;
            if(Project.fileFormatVersion>=48)
            	VERSION = oIn_.readInt();
            fileName = (String)oIn_.readObject();
            type = oIn_.readInt();
            // Before format 51, wob IDs were stored as ints and are mapped to strings through
            // ResponseMessages.getMessage.
            if(Project.fileFormatVersion<51)
            {
            	wobID=ResponseMessages.getMessage(oIn_.readInt());
            }
            else
            {
            	wobID = (oIn_.readUTF());
            	if(wobID.equals(""))
            		wobID=null;
            }
            
            // older formats stored the dependency id as an int
            if(Project.fileFormatVersion<52){
	            int obl = oIn_.readInt();
	            depID = ""+obl;
            }
            else
            {
            	depID = oIn_.readUTF();
            }
            // location of the wob holding the file
            if(VERSION>=2)
            {
            	if(Project.fileFormatVersion<51)
            	{
            		int lid = oIn_.readInt();
            		// -1 marks no location wob; it becomes an empty string here and null just
            		// below.
            		if(lid==-1)
            			locationWobID="";
            		else
            			locationWobID=ResponseMessages.getMessage(lid);
            	}
            	else
            		locationWobID=oIn_.readUTF();
            		
            	if(locationWobID.equals(""))
            		locationWobID=null;
            }
            
            // Records from before format 45 that have dynamic type and a specific decoded
            // dependency id are reclassified as project-only.
            if(Project.fileFormatVersion<45 && depID.equals(xorDecode("")) && type==DYNAMIC_DEPENDENCY)
            	type = PROJECT_ONLY_DEPENDENCY;
            
            // Before version 3 there was no jar flag, so the retired type 6 is turned into
            // NON_RESOURCE_MANAGED_DEPENDENCY with isJarDependency set.
            if(VERSION>=3)
            	isJarDependency=oIn_.readBoolean();
            else if(type==NO_LONGER_USED____JAR_ARCHIVE_DEPENDENCY)
            {
            	type=NON_RESOURCE_MANAGED_DEPENDENCY;
            	isJarDependency=true;
            }
            
            // Before version 4, folder keeps its default empty string.
            if(VERSION>=4)
            	folder = oIn_.readUTF();
            
            
        } 
        catch (Exception e) 
        {
        	// Unlike writeExternal, nothing is rethrown; fields read before the failure keep their
        	// values and the rest keep their defaults.
        	e.printStackTrace();
            System.out.println(xorDecode("") + e);
            if(! xorDecode("").equals(e.getMessage()))
                e.printStackTrace();
        }
    }
	
		//    --- XOR based string decoding  --------
	    private static String xorDecode( String s )
	    {
	        // Uses the same position-cycled XOR as the other classes but with its own five keys
	        // (106, 44, 14, 106, 63 by index modulo 5), so a string encoded for another class
	        // decodes differently here.
	        char[] a = s.toCharArray();
	        for( int i=0; i<a.length; i++ )
	        {
	            int b =0;
	            switch( i % 5 )
	            {
	                case 0:
	                    b = 106;
	                    break;
	                case 1:
	                    b = 44;
	                    break;
	                case 2:
	                    b = 14;
	                    break;
	                case 3:
	                    b = 106;
	                    break;
	                default:
	                    b = 63;
	            }
	            a[i] = (char)(a[i] ^ b);
	        }
	        return new String( a );
	    }
	    
}
