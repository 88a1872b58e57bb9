/*
 * Gathers the files a published player needs for one wob model and sorts them into separate sets,
 * which callers read through the getters. The constructor does all the work. It writes the model
 * to a temporary wob file, adds fixed player and GL classes, and adds renderer classes chosen by
 * rendererType. It then walks the model's wob ids plus one level of their declared dependencies,
 * collecting each wob's data files and player libraries. In encrypted exports, large data sets go
 * into named groups. Everything else passes through filters that move image files, preload
 * resources and jar libraries into their own sets and drop entries already counted among the
 * classes.
 */
package com.galnotec.publish;

import com.galnotec.LicenseManager;
import com.galnotec.WobDescriptor;
import com.galnotec.WobHandler;
import com.galnotec.player.AppletPlayer;
import com.galnotec.player.AwtArea;
import com.galnotec.player.ComponentPlayer;
import com.galnotec.player.ComponentPlayerFrame;
import com.galnotec.player.ComponentPlayerFrameStarter;
import com.galnotec.player.Core;
import com.galnotec.player.CoreBase;
import com.galnotec.player.Display;
import com.galnotec.player.FullScreenPlayer;
import com.galnotec.player.GLAppletPlayer;
import com.galnotec.player.GLPlayer;
import com.galnotec.player.IntKey;
import com.galnotec.player.Java2Code;
import com.galnotec.player.PlayerEvent;
import com.galnotec.player.PlayerTools;
import com.galnotec.player.Port;
import com.galnotec.player.Resource;
import com.galnotec.player.ResourceInputStream;
import com.galnotec.player.ResourceManager;
import com.galnotec.player.SceneWobBase;
import com.galnotec.player.ServerRendererPlayer;
import com.galnotec.player.StreamGobbler;
import com.galnotec.player.TargetRectangle;
import com.galnotec.player.Tocl;
import com.galnotec.player.ToclInterface;
import com.galnotec.player.WfGraphics;
import com.galnotec.player.WfImage;
import com.galnotec.player.Wire;
import com.galnotec.player.Wob;
import com.galnotec.player.codec.AnimatedGifEncoder;
import com.galnotec.player.codec.AnimationWriter;
import com.galnotec.player.codec.IdatIs;
import com.galnotec.player.codec.LZWEncoder;
import com.galnotec.player.codec.NeuQuant;
import com.galnotec.player.codec.PngImg;
import com.galnotec.player.codec.Quantize;
import com.galnotec.project.FileDependency;
import com.galnotec.project.WobModel;
import com.galnotec.project.WobResourceManager;
import com.galnotec.utils.ResourceUtils;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFUtils;

import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import wobs.bool.player.BoolWob;
import wobs.color.player.ColorWob;
import wobs.folder.player.FolderWob;
import wobs.number.player.NumberWob;
import wobs.number2d.player.Number2DWob;
import wobs.scene.player.SceneWob;
import wobs.text.player.TextWob;

class DependencyCollector {
	
	  /**
	   * These are compared against the rendererType argument. SERVER_RENDERER and
	   * SERVER_RENDERER_ALT select the same branch.
	   */
	  public final int COMPONENT_FRAME = 1;
	  public final int FULLSCREEN = 2;
	  public final int COMPONENT = 3;
	  
	  public final int SERVER_RENDERER = 4;
	  public final int SERVER_RENDERER_ALT = 5;
	  
	  private HashSet baseClasses;
	  private HashSet glClasses;
	  private HashSet rendererClasses;
	  private HashSet bundleFiles;
	  private HashSet extraFiles;
	  private HashSet imageDeps;
	  private HashSet resourceDeps;
	  private HashSet jarDeps; 
	  private Hashtable wobGroups;
	  private HashSet wobIds;
	  
		 DependencyCollector(WobModel wobModel, boolean isEncrypted, File img3d, File img3dJpg, boolean componentFrame, int rendererType, boolean embedWobImage)
		  {
		    // Resources are refreshed first because getResourceType is consulted at the end to
		    // pick out preload files.
		    wobModel.getProject().getResourceManager().refreshResources();
		    File wobFile = new File(WFConstants.TMPFILES_FOLDER, decryptString(""));
			// The model is written to the temporary wob file now, and that file later becomes the
			// first entry of bundleFiles.
			Publisher.writeWobFile(wobFile, componentFrame, wobModel);		   
		    baseClasses = new HashSet();
		    
		    baseClasses.add(Publisher.dependencyForClass(Display.class));
		    baseClasses.add(Publisher.dependencyForClass(CoreBase.class));
		    baseClasses.add(Publisher.dependencyForClass(AppletPlayer.class));
		    baseClasses.add(new FileDependency(new File(WFConstants.APPLICATION_DATA_IMAGE_FOLDER, decryptString("")), null));
		    baseClasses.add(new FileDependency(new File(WFConstants.APPLICATION_DATA_IMAGE_FOLDER, decryptString("")), null));
		    glClasses = new HashSet();
		    
		    FileDependency fileDependencyAppletClass = Publisher.dependencyForClass(GLAppletPlayer.class);
		    glClasses.add(fileDependencyAppletClass);
		    URL url = Publisher.getClassResourceUrl(GLAppletPlayer.class);
		    try
		    {
		      // A pattern replacement on the GL applet class URL yields a second resource, shipped
		      // to the same destination folder as the class. If it cannot be resolved, the error
		      // is printed and only the class itself is kept.
		      String externalForm = url.toExternalForm().replaceAll(decryptString(""), decryptString(""));
		      File localFromWsFile = WFUtils.getResourceAsFile(new URL(externalForm));
		      
		      glClasses.add(new FileDependency(localFromWsFile, fileDependencyAppletClass.getDestFolder()));
		    }
		    catch (Exception e)
		    {
		      e.printStackTrace();
		    }
		    try
		    {
		      // The class is looked up by name so the collector still works when it is absent. In
		      // that case the stack trace is printed and glClasses lacks that entry.
		      Class<?> optionalClass = Class.forName(decryptString(""));
		      glClasses.add(Publisher.dependencyForClass(optionalClass));
		    }
		    catch (Exception e)
		    {
		      e.printStackTrace();
		    }
		    rendererClasses = new HashSet();
		    
		    // Only the component-frame case adds the GL player and the native library info,
		    // besides the frame, starter and stream gobbler classes.
		    if (rendererType == COMPONENT_FRAME)
		    {
		      rendererClasses.add(Publisher.dependencyForClass(ComponentPlayerFrame.class));
		      rendererClasses.add(Publisher.dependencyForClass(ComponentPlayerFrameStarter.class));
		      rendererClasses.add(Publisher.dependencyForClass(StreamGobbler.class));
		      
		      
		      rendererClasses.add(Publisher.dependencyForClass(GLPlayer.class));
		      rendererClasses.add(Publisher.dependencyForClass(wobs.scene3d.JoglLibsLoader.NativeLibInfo.class));
		      
		      rendererClasses.add(Publisher.dependencyForClass(ComponentPlayer.class));
		    }
		    else if (rendererType == FULLSCREEN)
		    {
		      rendererClasses.add(Publisher.dependencyForClass(FullScreenPlayer.class));
		    }
		    else if (rendererType == COMPONENT)
		    {
		      rendererClasses.add(Publisher.dependencyForClass(ComponentPlayer.class));
		    }
		    else if ((rendererType == SERVER_RENDERER) || (rendererType == SERVER_RENDERER_ALT))
		    {
		      FileDependency fileDependencyServerRenderer = Publisher.dependencyForClass(ServerRendererPlayer.class);
		      rendererClasses.add(fileDependencyServerRenderer);
		      try
		      {
		        String externalForm = Publisher.getClassResourceUrl(ServerRendererPlayer.class).toExternalForm().replaceAll(decryptString(""), decryptString(""));
		        File localFromWsFile = WFUtils.getResourceAsFile(new URL(externalForm));
		        rendererClasses.add(new FileDependency(localFromWsFile, fileDependencyServerRenderer.getDestFolder()));
		      }
		      catch (Exception e)
		      {
		        e.printStackTrace();
		      }
		      rendererClasses.add(Publisher.dependencyForClass(ServerRendererPlayer.class));
		      rendererClasses.add(Publisher.dependencyForClass(LZWEncoder.class));
		      rendererClasses.add(Publisher.dependencyForClass(NeuQuant.class));
		      rendererClasses.add(Publisher.dependencyForClass(Quantize.Cube.Node.class));
		      rendererClasses.add(Publisher.dependencyForClass(Quantize.Cube.Search.class));
		      rendererClasses.add(Publisher.dependencyForClass(Quantize.Cube.class));
		      rendererClasses.add(Publisher.dependencyForClass(Quantize.class));
		      rendererClasses.add(Publisher.dependencyForClass(AnimatedGifEncoder.class));
		      rendererClasses.add(Publisher.dependencyForClass(AnimationWriter.class));
		    }
		    // From here on, the core player and basic wob classes are added for every renderer
		    // type, including a value matching no branch.
		    rendererClasses.add(Publisher.dependencyForClass(Wob.class));
		    rendererClasses.add(Publisher.dependencyForClass(Core.class));
		    rendererClasses.add(Publisher.dependencyForClass(SceneWobBase.class));
		    
		    rendererClasses.add(Publisher.dependencyForClass(ResourceManager.class));
		    rendererClasses.add(Publisher.dependencyForClass(PlayerTools.class));
		    rendererClasses.add(Publisher.dependencyForClass(Java2Code.class));
		    rendererClasses.add(Publisher.dependencyForClass(WfImage.class));
		    rendererClasses.add(Publisher.dependencyForClass(AwtArea.class));
		    rendererClasses.add(Publisher.dependencyForClass(ToclInterface.class));
		    rendererClasses.add(Publisher.dependencyForClass(PlayerEvent.class));
		    // Tocl is included only when the modified serial ID is the empty string or the license
		    // type is 26.
		    if ((
		      (LicenseManager.getModifiedSerialID(wobModel).equals("")) || (LicenseManager.getLicenseType() == 26))) {
		      rendererClasses.add(Publisher.dependencyForClass(Tocl.class));
		    }
		    rendererClasses.add(Publisher.dependencyForClass(Resource.class));
		    rendererClasses.add(Publisher.dependencyForClass(ResourceInputStream.class));
		    
		    rendererClasses.add(Publisher.dependencyForClass(Port.class));
		    rendererClasses.add(Publisher.dependencyForClass(IntKey.class));
		    rendererClasses.add(Publisher.dependencyForClass(Wire.class));
		    rendererClasses.add(Publisher.dependencyForClass(WfGraphics.class));
		    rendererClasses.add(Publisher.dependencyForClass(TargetRectangle.class));
		    rendererClasses.add(Publisher.dependencyForClass(NumberWob.class));
		    rendererClasses.add(Publisher.dependencyForClass(TextWob.class));
		    rendererClasses.add(Publisher.dependencyForClass(BoolWob.class));
		    rendererClasses.add(Publisher.dependencyForClass(Number2DWob.class));
		    rendererClasses.add(Publisher.dependencyForClass(ColorWob.class));
		    rendererClasses.add(Publisher.dependencyForClass(FolderWob.class));
		    rendererClasses.add(Publisher.dependencyForClass(SceneWob.class));
		    
		    // This local set shadows the field of the same name. It collects every resource
		    // candidate, while the field, created near the end, keeps only what survives the
		    // filters.
		    HashSet resourceDeps = new HashSet();
		    wobModel.addFileDeps(resourceDeps, true);
		    wobIds = new HashSet();
		    wobModel.addDescendentIDs(wobIds);
		    wobIds.add(wobModel.getId());
		    HashSet<String> dependencyIds = new HashSet<String>();
		    try
		    {
		      // Dependency ids go into a separate set that is added after the loop, because adding
		      // to wobIds while iterating over it would throw ConcurrentModificationException.
		      // Only one level is followed, so a dependency's own dependencies are not added. An
		      // exception for any wob drops all gathered dependency ids.
		      for (String wobId : (HashSet<String>) wobIds)
		      {
		        WobDescriptor wobDescriptor = WobHandler.getFastAccessData(wobId);
		        Enumeration wobDependencies = wobDescriptor.getWobDependencies();
		        if (wobDependencies != null)
		        {
		          while (wobDependencies.hasMoreElements()) {
		            dependencyIds.add(wobDependencies.nextElement().toString());
		          }
		        }
		      }
		      wobIds.addAll(dependencyIds);
		    }
		    catch (Exception e)
		    {
		      e.printStackTrace();
		    }
		    wobGroups = new Hashtable();
		    for (String wobId : (HashSet<String>) wobIds)
		    {
		      WobDescriptor wobDescriptor = WobHandler.getFastAccessData(wobId);
		      HashSet wobDependencies = new HashSet();
		      // The summed byte length of the wob's kept data files, which decides below whether
		      // they form their own group.
		      int dataFilesLength = 0;
		      try
		      {
		        URL wobFolder = wobDescriptor.getWobFolder();
		        URL dataFolder = new URL(wobFolder, decryptString(""));
		        Enumeration resources = ResourceUtils.listResources(dataFolder);
		        while (resources.hasMoreElements())
		        {
		          String nextResourceLabel = resources.nextElement().toString();
		          File wsFile = WFUtils.getResourceAsFile(new URL(dataFolder, nextResourceLabel));
		          FileDependency fileDependency = new FileDependency(wsFile, decryptString("") + wobId + decryptString(""));
		          
		          // Files whose names start with this prefix are neither shipped nor counted in
		          // dataFilesLength.
		          if (!wsFile.getName().startsWith(decryptString(""))) {
		            wobDependencies.add(fileDependency);
		            
		            dataFilesLength = (int)(dataFilesLength + fileDependency.getFile().length());
		          }
		        }
		      }
		      catch (Exception e)
		      {
		        e.printStackTrace();
		      }
		      // Example: kept files of 10000 and 6000 bytes total 16000, which is over 15000. In
		      // an encrypted export they become a group keyed by the wob name with underscores for
		      // spaces, followed by its version and a suffix. Otherwise they join the shared
		      // resource set.
		      if ((dataFilesLength > 15000) && (isEncrypted))
		      {
		        String wobName = WobHandler.getName(wobId).replace(' ', '_');
		        wobName = wobName + "" + WobHandler.getFastAccessData(wobId).getVersion() + decryptString("");
		        wobGroups.put(wobName, wobDependencies);
		      }
		      else
		      {
		        resourceDeps.addAll(wobDependencies);
		      }
		      if (wobDescriptor.getPlayerLibs() != null)
		      {
		        Enumeration playerLibs = wobDescriptor.getPlayerLibs();
		        while (playerLibs.hasMoreElements())
		        {
		          String playerLibName = (String)playerLibs.nextElement();
		          File wobResourceAsFile = WobHandler.getWobResourceAsFile(wobDescriptor.getNameId(), playerLibName);
		          // A missing library is only reported. It is still added and flagged as a jar
		          // dependency, so the final split puts it in jarDeps unless its name is a preload
		          // resource.
		          if (!wobResourceAsFile.exists()) {
		            System.err.println(decryptString("") + wobResourceAsFile.getAbsolutePath());
		          }
		          FileDependency fileDependency = new FileDependency(wobResourceAsFile, null);
		          fileDependency.setJarDependency(true);
		          resourceDeps.add(fileDependency);
		        }
		      }
		    }
		    // The suffix scan below covers the shared resources and every group, so a matching
		    // file anywhere adds IdatIs and PngImg to rendererClasses.
		    HashSet fileSet = new HashSet();
		    fileSet.addAll(resourceDeps);
		    Enumeration elements = wobGroups.elements();
		    while (elements.hasMoreElements())
		    {
		      HashSet wobDependencies = (HashSet)elements.nextElement();
		      fileSet.addAll(wobDependencies);
		    }
		    boolean containsPngExtensionFile = false;
		    Iterator iterator;
		    for (iterator = fileSet.iterator(); iterator.hasNext();)
		    {
		      FileDependency fileDependency = (FileDependency)iterator.next();
		      // Entries without a file are reported and skipped here. The later loop removes them
		      // from the resource set.
		      if (fileDependency.getFile() == null) {
		        System.err.println(decryptString("") + fileDependency.getFileName());
		        continue;
		      }
		      // This check lowercases the name first, while the image check in the later loop
		      // matches its suffix as written.
		      if (fileDependency.getFile().getName().toLowerCase().endsWith(decryptString(""))) {
		        containsPngExtensionFile = true;
		        break;
		      }
		    }
		    bundleFiles = new HashSet();
		    bundleFiles.add(new FileDependency(wobFile, null));
		    extraFiles = new HashSet();
		    // img3dJpg is added only together with img3d, and only when img3d is not null.
		    if (img3d != null)
		    {
		      extraFiles.add(new FileDependency(img3d, null));
		      extraFiles.add(new FileDependency(img3dJpg, null));
		    }
		    imageDeps = new HashSet();
		    if (containsPngExtensionFile)
		    {
		      rendererClasses.add(Publisher.dependencyForClass(IdatIs.class));
		      rendererClasses.add(Publisher.dependencyForClass(PngImg.class));
		    }
		    // The iterator's own remove lets entries be dropped during the walk. Entries without a
		    // file are discarded, and files ending with the image suffix move to imageDeps.
		    for (iterator = resourceDeps.iterator(); iterator.hasNext();)
		    {
		      FileDependency fileDependency = (FileDependency)iterator.next();
		      if (fileDependency.getFile() == null) {
		        iterator.remove();
		      }
		      else if (fileDependency.getFile().getName().endsWith(decryptString(""))) {
		        imageDeps.add(fileDependency);
		        iterator.remove();
		      }
		    }
		    // Entries equal to one already in a class or extra-file set are removed, so a file is
		    // not shipped under two categories. imageDeps is filtered only against
		    // rendererClasses.
		    imageDeps.removeAll(rendererClasses);
		    resourceDeps.removeAll(rendererClasses);
		    
		    resourceDeps.removeAll(baseClasses);
		    resourceDeps.removeAll(glClasses);
		    resourceDeps.removeAll(extraFiles);
		    this.resourceDeps = new HashSet();
		    jarDeps = new HashSet();
		    // Each remaining entry lands in exactly one set. The preload check comes first, so a
		    // preload jar library goes to bundleFiles, not jarDeps.
		    for (FileDependency resourceFileDependency : (HashSet<FileDependency>)resourceDeps)
		    {
		      File localFile = resourceFileDependency.getFile();
		      if (wobModel.getProject().getResourceManager().getResourceType(localFile.getName()) == WobResourceManager.PRELOAD) {
		        bundleFiles.add(resourceFileDependency);
		      }
		      else if (resourceFileDependency.isJarDependency()) {
		        jarDeps.add(resourceFileDependency);
		      }
		      else {
		        this.resourceDeps.add(resourceFileDependency);
		      }
		    }
		  }
		 
	/**
	 * The getter names do not follow the field names. Grouped returns wobGroups, shared returns
	 * baseClasses, custom lib returns glClasses, script returns rendererClasses and model returns
	 * bundleFiles. Id map returns extraFiles, wob returns imageDeps, resource returns the filtered
	 * resourceDeps and system lib returns jarDeps.
	 */
	public Hashtable getGroupedDependencies(){return wobGroups;}
    public HashSet getSharedDependencies(){return baseClasses;}
	public HashSet getCustomLibDependencies(){return glClasses;}
	public HashSet getScriptDependencies() {return rendererClasses;}
	public HashSet getModelDependencies(){return bundleFiles;}
	public HashSet getIdMapDependencies(){return extraFiles;}
	public HashSet getWobDependencies() {return imageDeps;}
	public HashSet getResourceDependencies() {return resourceDeps;}
	public HashSet getSystemLibDependencies() {return jarDeps; }
	
	/**
	 * Uses the same position-keyed XOR as the other decryptString routines here, with its own five
	 * values. The result has the input's length.
	 */
	private static String decryptString(String text) {
        final char[] chars = text.toCharArray();
        for (int N = chars.length, i = 0; i < N; ++i) {
            final int n = i;
            final char c = chars[n];
            final int n2 = i % 5;
            int n3 = n2 != 0 ? ((n2 == 1) ? 94 : ((n2 == 2) ? 42 : ((n2 == 3) ? 76 : 86))) : 107;
            chars[n] = (char)(c ^ n3);
        }
        return new String(chars);
    }
}
