package com.galnotec.publish;

import com.galnotec.LicenseManager;
import com.galnotec.BreakpointPanel;
import com.galnotec.gui.AppletView;
import com.galnotec.gui.WF;
import com.galnotec.player.ComponentPlayer;
import com.galnotec.player.ComponentPlayerFrameStarter;
import com.galnotec.player.ComponentPlayerManager;
import com.galnotec.player.FullScreenPlayer;
import com.galnotec.player.ServerRendererPlayer;
import com.galnotec.project.FileDependency;
import com.galnotec.project.OperatorAreaModel;
import com.galnotec.project.Preferences;
import com.galnotec.project.WobModel;
import com.galnotec.project.WobProperties;
import com.galnotec.utils.FileCopy;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;
import com.galnotec.utils.ZipUtils;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;

import wobs.scene.SceneWobProperties;

/**
 * Publishes projects: writes .wob files, builds player outputs, generates the
 * HTML pages and statistics of a published project and shows previews.
 */
public class Publisher {

    /**
     * Publishing mode that copies the files instead of packing them.
     */
    public static final int MODE_PLAIN = 0;

    /**
     * Publishing mode that packs the files into archives.
     */
    public static final int MODE_ZIP = 1;

    /**
     * Packing publishing mode that also writes a second page.
     */
    public static final int MODE_JAR = 2;

    /**
     * The AppletView currently open for a preview.
     */
    public static AppletView currentApplet;

    /** Output type started by the ComponentPlayerFrameStarter. */
    public static final int TYPE_FRAME_STARTER = 1;

    /** Output type started by the FullScreenPlayer. */
    public static final int TYPE_FULL_SCREEN = 2;

    /** Output type run by the ComponentPlayer. */
    public static final int TYPE_COMPONENT = 3;

    /** Output type started by the ServerRendererPlayer. */
    public static final int TYPE_SERVER_RENDERER = 4;

    public static final int TYPE_SCENE = 5;

    /** Output type used when publishing the HTML pages. */
    public static final int TYPE_PREVIEW = 6;

    public static final String title = Messages.getString(decodeString(""));

    /** The message shown when an output archive cannot be written. */
    private static final String errorMessage = Messages.getString(decodeString(""));

    /** Default padding. */
    private static final int DEFAULT_PADDING = 8;

    /** Default margin. */
    private static final int DEFAULT_MARGIN = 8;

    /** Selects the embedded page template. */
    private static final int MODE_EMBED = 1;

    /**
     * Extracts a resource from the classpath and returns it with its package
     * structure in a FileDependency.
     *
     * @param clazz
     *            The class whose associated class file should be added.
     * @return A FileDependency with the corresponding package structure.
     */
    static FileDependency dependencyForClass(Class clazz) {
        // the to-be-zipped URL (file or jar)
        URL itemURL = getClassResourceUrl(clazz);

        // find the root for the file
        File zippedRoot = WFUtils.getResourceAsFile(itemURL);

        // the path within the root to the file
        String pathWithinRoot = "";
        if (clazz.getName().indexOf(".") != -1) {
            String name = clazz.getName();
            pathWithinRoot = name.substring(0, name.lastIndexOf(""));
        }

        // replace any dots set by java packages with slashes.
        String slashed = pathWithinRoot.replace('.', '/');

        return new FileDependency(zippedRoot, slashed);
    }

    /**
     * Extracts the URL for a class (takes the name of the class itself).
     *
     * @param clazz
     *            The class of which the URL is needed.
     * @return The URL (JAR or file) where the resource can be found.
     */
    static URL getClassResourceUrl(Class clazz) {
        String name = clazz.getName().substring(
        		clazz.getName().lastIndexOf("") + 1, clazz.getName().length());

        return clazz.getResource(name + decodeString(""));
    }

    /**
     * Writes a .wob-file for reuseable components.
     *
     * @param isDefaultScene
     *            flag written at the end of the file.
     */
    public static void writeWobFile(File wobFile, boolean isDefaultScene,
                                    WobModel sceneModel) {
        // number the model, and write it with its linked models in the
        // order required
        int structureVersionOfWob = sceneModel.numerate(0);

        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new FileOutputStream(wobFile));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Temporarily reset the scene mode while writing
        SceneWobProperties sceneWobProperties = (SceneWobProperties) sceneModel
        		.getWobProperties();
        int mode = sceneWobProperties.getSceneMode();
        sceneWobProperties.setSceneMode(0, false);

        try {
            out.writeUTF(WFConstants.getFullGalnoTecVersion(true));
            out.writeUTF(LicenseManager.getModifiedSerialID(sceneModel));
            out.writeBoolean(LicenseManager.isTryout());
            out.writeBoolean(LicenseManager.isNotForResaleTryout());
            int licenseType = 0;
            switch (LicenseManager.getLicenseType()) {
                case 23:
                    licenseType = 0;
                    break;
                case 24:
                    licenseType = 1;
                    break;
                case 25:
                    licenseType = 2;
                    break;
                case 26:
                    licenseType = 3;
                    break;
            }
            out.write(licenseType); // write license
            Vector resourcePaths = new Vector();
            resourcePaths.addAll(sceneModel.getProject().getResourceManager()
            		.getPreloadResources());
            resourcePaths.addAll(sceneModel.getProject().getResourceManager()
            		.getDynaloadResources());
            out.writeShort(resourcePaths.size());
            Enumeration pathEnum = resourcePaths.elements();
            while (pathEnum.hasMoreElements()) {
                out.writeUTF(pathEnum.nextElement().toString());
            }
            out.writeLong((long) (1000.0 / sceneModel.getProject().getFrameRate()));
            out.writeInt(structureVersionOfWob);
            sceneModel.writeWobID(out); // write ids before writing the models
        } catch (Exception e) {
            e.printStackTrace();
        }
        OperatorAreaModel oaModel = sceneModel.getOperatorAreaModel();
        sceneModel.setOperatorAreaModel(null, false);
        sceneModel.writeWobData(out, sceneModel);
        sceneWobProperties.setSceneMode(mode, false);
        sceneModel.setOperatorAreaModel(oaModel, false);
        try {
            out.writeBoolean(isDefaultScene);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            out.flush();
            out.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Creates the player output of a project.
     *
     * @param outputFolder		The destination folder for the output.
     * @param outputName        The name of the new output.
     * @param embedded          Packs everything into one archive if true, otherwise the files are copied loose.
     * @param type              The type of output (TYPE_FRAME_STARTER, TYPE_FULL_SCREEN, TYPE_COMPONENT or TYPE_SERVER_RENDERER).
     * @param localPreviewMode  Passed to the dependency collection and written to the player properties.
     * @param includeSourceCode Passed to the dependency collection.
     * @param rootModel         The scene for which the output is created.
     * @param backgroundImage   The background image for the frame starter, or null for the default one.
     * @param license			Optional properties used to fill in the server page; may be null.
     * @return The created files by key, or null if the archive could not be opened.
     */
    public static Hashtable buildPlayerOutput(File outputFolder,
                                              String outputName, boolean embedded, int type, boolean localPreviewMode,
                                              boolean includeSourceCode, WobModel rootModel, File backgroundImage,
                                              Properties license) {
        DependencyCollector collector = new DependencyCollector(rootModel, false,
                null, null, includeSourceCode, type, localPreviewMode);
        Hashtable outputs = new Hashtable();

        try {
            outputFolder.mkdirs();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // the frame starter gets a background image
        if (type == TYPE_FRAME_STARTER) {
            // by default the default image is taken
            if (backgroundImage == null) {
                backgroundImage = new File(
                		WFConstants.APPLICATION_DATA_IMAGE_FOLDER,
                        decodeString(""));
            }
            File targetFolder = new File(WFConstants.TMPFILES_FOLDER,
                    decodeString(""));
            targetFolder.mkdir();
            File image = new File(targetFolder, decodeString(""));
            try {
                FileCopy.copy(backgroundImage, image);
            } catch (Exception e) {
                e.printStackTrace();
            }
            collector.getModelDependencies().add(new FileDependency(image, null));
        }

        // add a properties file
        File propertiesFile = new File(WFConstants.TMPFILES_FOLDER,
                decodeString(""));
        Vector v = new Vector();
        v.addElement(rootModel);
        rootModel.addDescendants(v);
        try {
            FileOutputStream fileStream = new FileOutputStream(propertiesFile);
            DataOutputStream out = new DataOutputStream(fileStream);
            Properties prop = new Properties();
            Enumeration e = v.elements();
            while (e.hasMoreElements()) {
                WobModel model = (WobModel) e.nextElement();
                if (model.getId().equals(decodeString(""))) { //$NON-NLS-1$
                    WobProperties p = model.getWobProperties();
                    try {
                        Method m = p.getClass().getMethod(decodeString(""), null); //$NON-NLS-1$
                        boolean included = ((Boolean) m
                        		.invoke(p, null)).booleanValue();
                        if (included) {
                            m = p.getClass().getMethod(decodeString(""), null); //$NON-NLS-1$
                            String key = (String) m.invoke(p, null);
                            m = p.getClass().getMethod(decodeString(""), null); //$NON-NLS-1$
                            String argument = (String) m.invoke(p, null);
                            m = p.getClass().getMethod(decodeString(""), null); //$NON-NLS-1$
                            String value = (String) m.invoke(p, null);
                            String message = MessageFormat.format(Messages
                                    .getString(decodeString("")), argument); //$NON-NLS-1$
                            prop.setProperty(key, value + " " + message); //$NON-NLS-1$
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            prop.store(out, "");
            out.flush();
            out.close();
            fileStream.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        collector.getModelDependencies().add(new FileDependency(propertiesFile, null));

        // create the player properties
        Properties playerProperties = new Properties();
        playerProperties.setProperty(decodeString(""), "" //$NON-NLS-1$
        		+ rootModel.getDisplayDimension().width);
        playerProperties.setProperty(decodeString(""), "" //$NON-NLS-1$
        		+ rootModel.getDisplayDimension().height);
        if (embedded) {
            playerProperties
            .setProperty(decodeString(""), ""); //$NON-NLS-1$
        } else {
            playerProperties
            .setProperty(
            		decodeString(""), WFConstants.TMPFILES_FOLDER.getAbsolutePath()); //$NON-NLS-1$
        }
        playerProperties
        .setProperty(
        		decodeString(""), Messages.getString(decodeString(""))); //$NON-NLS-1$
        playerProperties.setProperty(decodeString(""),
                LicenseManager.getModifiedSerialID(rootModel)); //$NON-NLS-1$
        playerProperties
        .setProperty(
        		decodeString(""), //$NON-NLS-1$
        		decodeString("")); //$NON-NLS-1$
        playerProperties.setProperty(decodeString(""), outputName); //$NON-NLS-1$
        playerProperties.setProperty(decodeString(""), "" + localPreviewMode);
        File playerProp = new File(WFConstants.TMPFILES_FOLDER,
                decodeString("")); //$NON-NLS-1$
        try {
            FileOutputStream userStream = new FileOutputStream(playerProp);
            OutputStream out = new BufferedOutputStream(userStream);
            playerProperties.store(out, ""); //$NON-NLS-1$
            out.flush();
            out.close();
            userStream.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        collector.getResourceDependencies().add(new FileDependency(playerProp, null));

        // create an embedded output: a single archive
        if (embedded) {
            // create the .jar dependencies
            File jarFile = null;
            String folderSuffix = null;
            if (type == TYPE_FRAME_STARTER) {
                folderSuffix = Messages.getString(decodeString("")); //$NON-NLS-1$
            } else if (type == TYPE_FULL_SCREEN) {
                folderSuffix = Messages.getString(decodeString("")); //$NON-NLS-1$
            } else if (type == TYPE_COMPONENT) {
                folderSuffix = Messages.getString(decodeString("")); //$NON-NLS-1$
            } else {
                folderSuffix = Messages.getString(decodeString("")); //$NON-NLS-1$
            }

            jarFile = new File(outputFolder, outputName + ""
            		+ folderSuffix + decodeString("")); //$NON-NLS-1$

            FileOutputStream jarStream;
            JarOutputStream archive;
            try {
                // open a jar stream
                Manifest manifest = new Manifest();
                Attributes attributes = manifest.getMainAttributes();

                // Sets attributes depending on the output type
                attributes
                .putValue(Attributes.Name.MANIFEST_VERSION.toString(),
                        decodeString("")); //$NON-NLS-1$
                if (type == TYPE_FRAME_STARTER) {
                    attributes.putValue(Attributes.Name.MAIN_CLASS.toString(),
                            ComponentPlayerFrameStarter.class.getName());
                } else if (type == TYPE_FULL_SCREEN) {
                    attributes.putValue(Attributes.Name.MAIN_CLASS.toString(),
                            FullScreenPlayer.class.getName());
                } else if (type == TYPE_SERVER_RENDERER) {
                    attributes.putValue(Attributes.Name.MAIN_CLASS.toString(),
                            ServerRendererPlayer.class.getName());
                }
                else if (type == TYPE_COMPONENT) {
                    attributes
                    .putValue(
                    		decodeString(""), ComponentPlayer.class.getName()); //$NON-NLS-1$
                    attributes
                    .putValue(
                    		decodeString(""), decodeString("")); //$NON-NLS-1$
                }
                // the local preview gets a class path
                if (localPreviewMode) {
                    attributes.putValue(Attributes.Name.CLASS_PATH.toString(),
                            decodeString("")); //$NON-NLS-1$
                }
                jarStream = new FileOutputStream(jarFile);
                archive = new JarOutputStream(new BufferedOutputStream(
                        jarStream), manifest);
            } catch (Exception e1) {
                JOptionPane.showMessageDialog(null, errorMessage,
                        WFStrings.ERROR_STRING, JOptionPane.ERROR_MESSAGE);
                return null;
            }

            // add all files to the archive
            HashSet allFiles = new HashSet();
            allFiles.addAll(collector.getWobDependencies());
            allFiles.addAll(collector.getIdMapDependencies());
            allFiles.addAll(collector.getScriptDependencies());
            allFiles.addAll(collector.getModelDependencies());
            allFiles.addAll(collector.getSharedDependencies());
            allFiles.addAll(collector.getCustomLibDependencies());
            allFiles.addAll(collector.getResourceDependencies());
            allFiles.addAll(collector.getSystemLibDependencies());

            Iterator iter = allFiles.iterator();
            while (iter.hasNext()) {
                FileDependency d = (FileDependency) iter.next();
                File source = d.getFile();
                if (d.isJarDependency()) // dependencies from other jars
                {
                    ZipUtils.appendZipEntries(source, archive);
                } else {
                    ZipUtils.addFileToZipWithPrefix(source,
                            d.getDestFolder(), archive);
                }
            }
            // wrapping up the created jar file
            try {
                archive.flush();
                archive.close();
                jarStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            outputs.put(decodeString(""), jarFile); //$NON-NLS-1$

            // some output types need an additional archive
            try {
                if (type == TYPE_FRAME_STARTER || type == TYPE_FULL_SCREEN) {
                    // nothing to add
                } else if (type == TYPE_COMPONENT) {
                    // store the ComponentPlayerManager class in a separate archive
                    File componentPlayerManager = WFUtils.getResourceAsFile(getClassResourceUrl(ComponentPlayerManager.class));
                    File publishedFile = new File(outputFolder, decodeString("")); //$NON-NLS-1$

                    // open the file stream
                    FileOutputStream fout = new FileOutputStream(publishedFile);
                    OutputStream bufWriter = new BufferedOutputStream(fout);
                    ZipOutputStream zout = new ZipOutputStream(bufWriter);

                    // add the class file to the archive.
                    ZipUtils.addFileToZipWithPrefix(componentPlayerManager,
                            decodeString(""), zout); //$NON-NLS-1$

                    // wrapping up the created zip
                    zout.flush();
                    zout.close();
                    bufWriter.close();
                    fout.close();
                } else if (type == TYPE_SERVER_RENDERER) {
                    // pack the server resources, the filled in page and the
                    // created jar into one zip
                    File serverResources = new File(
							WFConstants.PROGRAM_RESOURCES_FOLDER, decodeString("")); //$NON-NLS-1$
                    File publishedZip = new File(outputFolder, outputName + decodeString("")); //$NON-NLS-1$

                    // open the file stream
                    FileOutputStream fout = new FileOutputStream(publishedZip);
                    OutputStream bufWriter = new BufferedOutputStream(fout);
                    ZipOutputStream zout = new ZipOutputStream(bufWriter);

                    ZipUtils.addDirectoryToZip(serverResources, serverResources, zout);

                    // fill in the page template from the given properties
                    String html = WFUtils
                    		.getFileAsString(
                    				new File(
    										WFConstants.PROGRAM_RESOURCES_FOLDER, decodeString("")), decodeString("")); //$NON-NLS-1$ //$NON-NLS-2$

                    if (license != null
                            && license.getProperty(decodeString("")) != null) {
                        html = html.replaceAll(decodeString(""), license.getProperty(decodeString(""))); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    if (license != null
                            && license.getProperty(decodeString("")) != null) {
                        html = html.replaceAll(decodeString(""), license.getProperty(decodeString(""))); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    File htmlFile = new File(WFConstants.TMPFILES_FOLDER,
                            String.valueOf(System.currentTimeMillis()));
                    FileWriter writer = new FileWriter(htmlFile);
                    writer.write(html);
                    writer.flush();
                    writer.close();
                    ZipUtils.addFileToZipWithPrefixAndName(htmlFile,
                            decodeString(""), zout, decodeString("")); //$NON-NLS-1$ //$NON-NLS-2$
                    htmlFile.delete();

                    // wrapping up the created zip
                    ZipUtils.addFileToZipWithPrefix(jarFile,
                            decodeString(""), zout); //$NON-NLS-1$
                    jarFile.delete();
                    zout.flush();
                    zout.close();
                    bufWriter.close();
                    fout.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {// Local output folder:
            // Copy all files from the sources to the output folder
            HashSet libs = new HashSet();
            libs.addAll(collector.getWobDependencies());
            libs.addAll(collector.getIdMapDependencies());
            libs.addAll(collector.getScriptDependencies());
            libs.addAll(collector.getModelDependencies());
            libs.addAll(collector.getSharedDependencies());
            libs.addAll(collector.getCustomLibDependencies());
            libs.addAll(collector.getResourceDependencies());
            libs.addAll(collector.getSystemLibDependencies());

            Iterator iter = libs.iterator();
            while (iter.hasNext()) {
                FileDependency d = (FileDependency) iter.next();
                try {
                    if (d.isJarDependency()) // dependencies from other jars
                    {
                        ZipUtils.unzip(d.getFile(), outputFolder);
                    } else {
                        File destFolder = new File(outputFolder, d.getDestFolder());
                        if (!destFolder.exists()) {
                            destFolder.mkdirs();
                        }
                        FileCopy.copy(d.getFile(), destFolder);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // continue with the remaining dependencies
                }
            }
        }

        // the returned hashtable is usually empty. It returns the output jar
        // when embedded.
        return outputs;
    }

    /**
     *  Zips a hashset of files and returns the zip file.
     *
     * @param targetFolder The folder for the zip file.
     * @param libs         The dependencies to pack.
     * @param zipfileName  The name of the zip file.
     * @return the zip file, or null on failure
     */
    private static File zipDependencies(File targetFolder, HashSet libs,
                                        String zipfileName) {
        File libZip = new File(targetFolder, zipfileName);

        // store the collected files in a zip file:
        try {
            try {
                targetFolder.mkdirs();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            FileOutputStream fout = new FileOutputStream(libZip);
            ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(
                    fout));
            Iterator iter = libs.iterator();
            while (iter.hasNext()) {
                FileDependency d = (FileDependency) iter.next();
                ZipUtils.addFileToZipWithPrefix(d.getFile(),
                        d.getDestFolder(), zout);
            }
            zout.flush();
            zout.close();
            fout.close();
            return libZip;
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane
            .showMessageDialog(
                    null,
                    Messages.getString(decodeString("")), WFStrings.ERROR_STRING, JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
            return null;
        }
    }

    /**
     * Publishes the project to a folder together with its HTML pages and a
     * statistics page.
     *
     * @param publishBaseFolder       The base folder of the published project.
     * @param artifactName            The name of the output artifact.
     * @param requestedCodeFolder     The name of the code folder within the base folder.
     * @param readableOutput          The publishing mode (MODE_PLAIN, MODE_ZIP or MODE_JAR).
     * @param publishByAttachObject   If true the packed content is XOR-encoded.
     * @param appletBackground        The image for the applet background or null if none.
     * @param appletPreviewForeground The image for the applet foreground.
     * @param appletBackgroundColor   The color for the applet background.
     * @param localPreviewMode        Passed to the HTML page generation.
     * @param readable                Writes a second page in MODE_JAR if true.
     * @param scene                   The scene for which the output is created.
     * @param orderedRemoteProperties Passed to the dependency collection and the HTML page generation.
     * @return always true.
     */
    public static boolean publishWob(File publishBaseFolder,
                                     String artifactName, String requestedCodeFolder, int readableOutput,
                                     boolean publishByAttachObject, File appletBackground, File appletPreviewForeground, Color appletBackgroundColor,
                                     boolean localPreviewMode, boolean readable, WobModel scene, boolean orderedRemoteProperties) {
        Vector standardDownloadFiles = new Vector();
        File scriptFolder = new File(publishBaseFolder, decodeString(""));
        File codeFolder = new File(publishBaseFolder, requestedCodeFolder);
        try {
            publishBaseFolder.mkdirs();
            scriptFolder.mkdirs();
            codeFolder.mkdirs();
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        // collect all dependencies for the publish process in a single builder
        DependencyCollector collector = new DependencyCollector(scene, true,
                appletBackground, appletPreviewForeground, (readableOutput == MODE_PLAIN),
                TYPE_PREVIEW, orderedRemoteProperties);

        // zip the shared files into the code folder
        if (!collector.getSharedDependencies().isEmpty())
        {
            standardDownloadFiles.addElement(zipDependencies(codeFolder, collector
                    .getSharedDependencies(), decodeString(""))); //$NON-NLS-1$
        }

        // the wob dependencies are copied in plain mode, otherwise zipped
        File wobDependency = null;
        if (readableOutput == MODE_PLAIN) {
            Iterator iter = collector.getWobDependencies().iterator();
            while (iter.hasNext()) {
                FileDependency fd = (FileDependency) iter.next();
                File output = new File(publishBaseFolder, fd.getDestFolder()
                        + File.separator + fd.getFileName());
                try {
                    FileCopy.copy(fd.getFile(), output);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            String wobFileName = decodeString(""); //$NON-NLS-1$
            wobDependency = zipDependencies(scriptFolder, collector.getWobDependencies(),
                    wobFileName); // keep the file for the size calculation
            standardDownloadFiles.addElement(wobDependency);
        }

        // ID-Resource map
        String idmap = decodeString(""); //$NON-NLS-1$
        zipDependencies(scriptFolder, collector.getIdMapDependencies(), idmap);

        // script files
        File playerProperties = zipDependencies(scriptFolder, collector.getScriptDependencies(),
                decodeString("")); //$NON-NLS-1$
        standardDownloadFiles.addElement(playerProperties);

        // the grouped files
        Hashtable groupedFiles = new Hashtable();
        Enumeration groups = collector.getGroupedDependencies().keys();
        while (groups.hasMoreElements()) {
            String groupName = (String) groups.nextElement();
            File zippedGroup = zipDependencies(scriptFolder, (HashSet) collector
                    .getGroupedDependencies().get(groupName),
                    groupName);
            standardDownloadFiles.addElement(zippedGroup);
            groupedFiles.put(groupName, zippedGroup);
        }

        // custom libs: copied in plain mode, otherwise zipped
        File customLibs = null;
        if (!collector.getCustomLibDependencies().isEmpty()) {
            if (readableOutput == MODE_PLAIN) {
                Iterator iter = collector.getCustomLibDependencies().iterator();
                while (iter.hasNext()) {
                    FileDependency fd = (FileDependency) iter.next();
                    File output = new File(publishBaseFolder,
                            fd.getDestFolder() + File.separator
                            + fd.getFileName());
                    try {
                        FileCopy.copy(fd.getFile(), output);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                String libraryFileName = decodeString(""); //$NON-NLS-1$
                customLibs = zipDependencies(codeFolder, collector.getCustomLibDependencies(),
                        libraryFileName);
                standardDownloadFiles.addElement(customLibs);
            }
        }

        // system libs
        Iterator iter = collector.getSystemLibDependencies().iterator();
        while (iter.hasNext()) {
            FileDependency fd = (FileDependency) iter.next();
            if (fd.isJarDependency()) {
                try {
                    FileCopy
                    .copy(fd.getFile(), scriptFolder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                standardDownloadFiles.addElement(fd.getFile());
            }
        }

        // pack the model files
        ByteArrayOutputStream contentBytes = null;
        ZipOutputStream zout = null;
        File packedWOB = new File(codeFolder, decodeString("")); //$NON-NLS-1$

        contentBytes = new ByteArrayOutputStream();
        try {
            zout = new ZipOutputStream(contentBytes);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        iter = collector.getModelDependencies().iterator();
        while (iter.hasNext()) {
            ZipUtils
            .addFileToZip(((FileDependency) iter.next())
                    .getFile(), zout);
        }

        // now write the file
        try {
            zout.finish();
            zout.flush();
            zout.close();
            byte[] buffer = contentBytes.toByteArray();
            if (publishByAttachObject) // XOR-encode the packed content
            {
                for (int i = 0; i < buffer.length; i++) {
                    buffer[i] ^= 0xAA;
                }
            }
            BufferedOutputStream outputStream = new BufferedOutputStream(
                    new FileOutputStream(packedWOB));
            outputStream.write(buffer);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e1) {
            JOptionPane.showMessageDialog(null, errorMessage,
                    WFStrings.ERROR_STRING, JOptionPane.ERROR_MESSAGE);
            e1.printStackTrace();
        }
        long wobLength = packedWOB.length();

        // copy the resource files into the code folder and sum up their length
        long resourceFilesLength = 0;
        iter = collector.getResourceDependencies().iterator();
        while (iter.hasNext()) {
            FileDependency file = (FileDependency) iter.next();
            try {
                resourceFilesLength += file.getFile().length();
                FileCopy.copy(file.getFile(), codeFolder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // create the list of download files
        String zipFileList = ""; //$NON-NLS-1$
        boolean firstEntry = true;
        Enumeration enum1 = standardDownloadFiles.elements();
        while (enum1.hasMoreElements()) {
            File file = (File) enum1.nextElement();
            if (!firstEntry) {
                zipFileList += "";
            }
            firstEntry = false;
            if (file.getName().equals(decodeString(""))) {
                zipFileList += artifactName + decodeString("");
            } else if (file.getName().equals(decodeString(""))) {
                zipFileList += artifactName + decodeString("");
            } else {
                zipFileList += decodeString("") + file.getName();
            }

        }
        File localFileList = new File(codeFolder, decodeString("")); //$NON-NLS-1$

        try {
            localFileList.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // sizes for the statistics, rounded to tenths of kilobytes
        long customLibsLength = customLibs == null ? 0L : customLibs.length();
        long downloadFilesLength = wobLength + customLibsLength;
        Enumeration standardFilesEnum = standardDownloadFiles.elements();
        while (standardFilesEnum.hasMoreElements())
        {
            File f = (File) standardFilesEnum.nextElement();
            downloadFilesLength += f.length();
        }
        long allUserFilesLength = resourceFilesLength + downloadFilesLength;
        long scriptFilesLength = playerProperties.length();
        long wobDependencyLength = wobDependency != null ? wobDependency.length() : 0L;
        Object[] args = { "" + resourceFilesLength * 10L / 1024L / 10.0, //$NON-NLS-1$
                "" + (scriptFilesLength + wobDependencyLength) * 10L / 1024L / 10.0, //$NON-NLS-1$
                "" + (customLibsLength + wobLength) * 10L / 1024L / 10.0, //$NON-NLS-1$
                "" + downloadFilesLength * 10L / 1024L / 10.0, //$NON-NLS-1$
                "" + allUserFilesLength * 10L / 1024L / 10.0 }; //$NON-NLS-1$

        // create the html source of the statistics page:
        String listTitle = Messages.getString(decodeString("")); //$NON-NLS-1$
        String style = decodeString("") + listTitle + decodeString(""); //$NON-NLS-1$ //$NON-NLS-2$
        String titleHTMLCode = MessageFormat.format(Messages.getString(decodeString("")), args); //$NON-NLS-1$
        String htmlCode = MessageFormat.format(Messages.getString(decodeString("")), args); //$NON-NLS-1$
        String contentOverview = MessageFormat.format(Messages.getString(decodeString("")), args); //$NON-NLS-1$
        String connectionTimeListTitle = Messages.getString(decodeString("")); //$NON-NLS-1$
        String resourceFilesFont = WFUtils.getCompatibleFontName(decodeString(""),
                titleHTMLCode + htmlCode + contentOverview
                + connectionTimeListTitle);
        String statisticsHtml = style + decodeString("") + resourceFilesFont
                + decodeString("") + titleHTMLCode + decodeString(""); //$NON-NLS-1$ //$NON-NLS-2$
        statisticsHtml += decodeString("") + htmlCode + decodeString(""); //$NON-NLS-1$
        statisticsHtml += decodeString("") + connectionTimeListTitle + decodeString(""); //$NON-NLS-1$
        statisticsHtml += contentOverview + decodeString(""); //$NON-NLS-1$
        enum1 = groupedFiles.keys();
        while (enum1.hasMoreElements()) {
            String name = enum1.nextElement().toString();
            long length = ((File) groupedFiles.get(name)).length();
            statisticsHtml += MessageFormat.format(Messages.getString(decodeString("")), name, //$NON-NLS-1$
                    "" + length * 10 / 1024 / 10.0) + decodeString(""); //$NON-NLS-1$
        }
        statisticsHtml += MessageFormat.format(Messages.getString(decodeString("")), args) + decodeString("");
        statisticsHtml += MessageFormat.format(Messages.getString(decodeString("")), args) + decodeString("");

        // estimated download times for several connection speeds
        statisticsHtml += decodeString("") //$NON-NLS-1$
        + Messages.getString(decodeString("")) //$NON-NLS-1$
        + decodeString(""); //$NON-NLS-1$
        statisticsHtml += MessageFormat.format(Messages.getString(decodeString("")), "" //$NON-NLS-1$
        + (downloadFilesLength * 80) / 56000 / 10.0) + decodeString("");
        statisticsHtml += MessageFormat.format(Messages.getString(decodeString("")), "" //$NON-NLS-1$
        + (downloadFilesLength * 80) / 128000 / 10.0) + decodeString("");
        statisticsHtml += MessageFormat.format(Messages.getString(decodeString("")), "" //$NON-NLS-1$
        + (downloadFilesLength * 80) / 512000 / 10.0) + decodeString("");
        statisticsHtml += MessageFormat.format(Messages.getString(decodeString("")), "" //$NON-NLS-1$
        + (downloadFilesLength * 80) / 2000000 / 10.0) + decodeString("");
        statisticsHtml += decodeString("") //$NON-NLS-1$
        + Messages.getString(decodeString("")) + decodeString(""); //$NON-NLS-1$

        // close tags
        statisticsHtml += decodeString(""); //$NON-NLS-1$
        try {

            // store the statistics page:
            FileOutputStream out = new FileOutputStream(new File(codeFolder,
                    decodeString(""))); //$NON-NLS-1$
            DataOutputStream dout = new DataOutputStream(new BufferedOutputStream(
                    out));

            dout.writeBytes(statisticsHtml);
            dout.flush();
            dout.close();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        String userProperties = decodeString("") + listTitle + decodeString("") + resourceFilesFont
        + decodeString("") + Messages.getString(decodeString("")) + decodeString(""); //$NON-NLS-1$ //$NON-NLS-2$

        // create an HTML page, depending on the publishing mode:
        String wrappingElementStart = MessageFormat.format(userProperties, new Object[]{artifactName});
        File htmlFile = null;
        if (readableOutput == MODE_PLAIN)
        {
            htmlFile = new File(WFConstants.TMPFILES_FOLDER, decodeString("")); //$NON-NLS-1$
            buildHtmlPage(htmlFile, artifactName, zipFileList, "", artifactName, MODE_PLAIN, null, null, Color.WHITE, false, readable, scene, orderedRemoteProperties);
        } else {
            htmlFile = new File(publishBaseFolder, artifactName + decodeString("")); //$NON-NLS-1$

            String attachObjectHtmlCode = buildHtmlPage(htmlFile, artifactName, zipFileList, "", artifactName, readableOutput, appletBackground, appletPreviewForeground, appletBackgroundColor, localPreviewMode, readable,
                    scene, orderedRemoteProperties);

            attachObjectHtmlCode = attachObjectHtmlCode.replaceAll("", decodeString("")) //$NON-NLS-1$
            .replaceAll("", decodeString("")).replaceAll(decodeString(""), decodeString("")); //$NON-NLS-1$ //$NON-NLS-2$

            String props = wrappingElementStart
            + decodeString(""); //$NON-NLS-1$
            String newCol = props + attachObjectHtmlCode;
            String refactorLineBlock = newCol + decodeString(""); //$NON-NLS-1$
            refactorLineBlock += decodeString("");

            try {
                FileOutputStream out = new FileOutputStream(new File(
                        codeFolder, decodeString("")));
                DataOutputStream dout = new DataOutputStream(
                        new BufferedOutputStream(out));

                dout.writeBytes(refactorLineBlock);
                dout.flush();
                dout.close();
                out.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // copy the image which may be referenced
        try {
            FileCopy.copy(new File(WFConstants.APPLICATION_DATA_IMAGE_FOLDER,
                    decodeString("")),
                    scriptFolder);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Creates a HTML page from a template by filling in its placeholders.
     *
     * @param htmlFile
     *            The targeting HTML file.
     * @param localName
     *            The name of the published artifact.
     * @param zipFileList
     *            The list of download files.
     * @param HAlign
     *            Value filled into the page template.
     * @param outputFolder
     *            The folder, relative to the page, of the second page.
     * @param publishingMode
     *            The publishing mode (selects the template).
     * @param appletBackground
     *            The image to be used for the applet background.
     * @param appletPreviewForeground The image to be used as applet foreground.
     * @param appletBackgroundColor
     *            The color for the applet background.
     * @param localPreviewMode
     *            Adds the preview entries if true.
     * @param alternativeOutput
     *            Selects the value of one placeholder.
     * @param scene
     *            The scene whose models are written to the page.
     * @return The part of the page between the begin and the end marker.
     */
    private static String buildHtmlPage(File htmlFile, String localName,
                                        String zipFileList, String HAlign, String outputFolder, int publishingMode,
                                        File appletBackground, File appletPreviewForeground, Color appletBackgroundColor,
                                        boolean localPreviewMode, boolean alternativeOutput, WobModel scene, boolean orderedRemoteProperties) {

        Hashtable placeholders = new Hashtable();
        String beginMarker = decodeString("") + Messages.getString(decodeString("")) + decodeString(""); //$NON-NLS-1$ //$NON-NLS-2$
        String endMarker = decodeString("") + Messages.getString(decodeString("")) + decodeString(""); //$NON-NLS-1$ //$NON-NLS-2$
        String focusTag = localName + decodeString(""); //$NON-NLS-1$

        String focus = decodeString("") + focusTag + decodeString("") + //$NON-NLS-1$
        decodeString("") + decodeString("") + decodeString(""); //$NON-NLS-1$
        placeholders.put(decodeString(""), localName); //$NON-NLS-1$
        placeholders
        .put(decodeString(""), "" //$NON-NLS-1$
        		+ scene.getDisplayDimension().width);
        placeholders
        .put(decodeString(""), "" //$NON-NLS-1$
        		+ scene.getDisplayDimension().height);
        placeholders
        .put(decodeString(""), HAlign);
        placeholders
        .put(decodeString(""), zipFileList);
        placeholders
        .put(decodeString(""), //$NON-NLS-1$
        		"" + WFConstants.getFullGalnoTecVersion(true)); // full player version
        placeholders.put(decodeString(""), //$NON-NLS-1$
                LicenseManager.getModifiedSerialID(scene));
        placeholders.put(decodeString(""), beginMarker); //$NON-NLS-1$
        placeholders.put(decodeString(""), endMarker); //$NON-NLS-1$

        if (localPreviewMode) {
            placeholders.put(decodeString(""), //$NON-NLS-1$
                    focus);
        } else {
            placeholders.put(decodeString(""), //$NON-NLS-1$
                    ""); //$NON-NLS-1$
        }

        if (alternativeOutput) {
            placeholders.put(decodeString(""), //$NON-NLS-1$
                    Messages.getString(decodeString(""))
                    .replaceAll(decodeString(""), decodeString(""))); //$NON-NLS-1$
        } else {
            placeholders.put(decodeString(""), ""); //$NON-NLS-1$
        }

        // value depending on the license
        String licenseValue;
        if (LicenseManager.getModifiedSerialID(scene).equals("")) { //$NON-NLS-1$
            licenseValue = decodeString("");
        } else if (LicenseManager.getLicenseType() == 26) {
            licenseValue = decodeString("");
        } else {
            licenseValue = decodeString("");
        }

        placeholders.put(decodeString(""), licenseValue);

        if (!outputFolder.equals("") && !outputFolder.endsWith("")) {
            outputFolder += "";
        }
        placeholders.put(decodeString(""), outputFolder);

        placeholders.put(decodeString(""), decodeString(""));

        String orderValue = orderedRemoteProperties ? decodeString("") : decodeString("");

        placeholders.put(decodeString(""), //$NON-NLS-1$
                orderValue);
        placeholders.put(decodeString(""), decodeString(""));

        // Fill replacements
        String usedFiles = ""; //$NON-NLS-1$

        if (appletBackground != null) {
            usedFiles = usedFiles + formatHtmlEntry(decodeString(""), appletBackground.getName(), publishingMode); //$NON-NLS-1$
            usedFiles = usedFiles + formatHtmlEntry(decodeString(""), appletPreviewForeground.getName(), publishingMode); //$NON-NLS-1$
        }

        if (localPreviewMode)
        {
            usedFiles = usedFiles + formatHtmlEntry(decodeString(""), focusTag, publishingMode); //$NON-NLS-1$
        }

        if ((appletBackgroundColor.getRGB() & 0x00FFFFFF) != 0x00FFFFFF) // only if not white
        {
            String hex = Integer.toHexString(appletBackgroundColor.getRGB() & 0x00FFFFFF); //$NON-NLS-1$
            usedFiles = usedFiles + formatHtmlEntry(decodeString(""), hex, publishingMode); //$NON-NLS-1$
        }

        // collect the scene and all its descendants
        Vector elements = new Vector();
        elements.addElement(scene);
        scene.addDescendants(elements);

        Enumeration e = elements.elements();
        String supervintage = ""; //$NON-NLS-1$
        while (e.hasMoreElements()) {
            WobModel model = (WobModel) e.nextElement();
            if (model.getId().equals(decodeString(""))) //$NON-NLS-1$
            {
                WobProperties p = model.getWobProperties();
                try {
                    Method m = p.getClass().getMethod(decodeString(""), null); //$NON-NLS-1$
                    boolean included = ((Boolean) m
                    		.invoke(p, null)).booleanValue();
                    if (included) {
                        m = p.getClass()
                        .getMethod(decodeString(""), null); //$NON-NLS-1$
                        String entryKey = (String) m.invoke(p, null);
                        m = p.getClass().getMethod(decodeString(""), null); //$NON-NLS-1$
                        String entryValue = (String) m.invoke(p, null);
                        m = p.getClass().getMethod(decodeString(""), null); //$NON-NLS-1$
                        String note = ((String) m
                                .invoke(p, null)).trim();

                        usedFiles = usedFiles + formatHtmlEntry(entryKey, entryValue, publishingMode);
                        if (!note.equals("")) //$NON-NLS-1$
                        {
                            supervintage = supervintage
                            + entryKey + decodeString("") + note + decodeString(""); //$NON-NLS-1$
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }

        placeholders.put(decodeString(""), usedFiles); //$NON-NLS-1$
        // creation date
        String dateString = new SimpleDateFormat().format(new Date());

        placeholders.put(decodeString(""), dateString); //$NON-NLS-1$

        String debugVisualization = ""; //$NON-NLS-1$
        if (!supervintage.equals("")) { //$NON-NLS-1$
            debugVisualization += decodeString("") //$NON-NLS-1$
            + Messages.getString(decodeString("")) //$NON-NLS-1$
            + decodeString(""); //$NON-NLS-1$
            debugVisualization += supervintage;
            debugVisualization += decodeString(""); //$NON-NLS-1$
        }
        // html code contributed by the models
        String objectsHtml = "";
        e = elements.elements();
        while (e.hasMoreElements()) {
            WobModel m = (WobModel) e.nextElement();
            if (m.getWobProperties() != null) {
                String htmlTagOfTheObjects = m.getWobProperties()._createHtmlCode(localName);

                if (htmlTagOfTheObjects != null) {
                    objectsHtml = objectsHtml + htmlTagOfTheObjects;
                }
            }
        }
        if (!objectsHtml.equals("")) //$NON-NLS-1$
        {
            debugVisualization = debugVisualization
            + decodeString("")
            + objectsHtml + decodeString("");
        }
        placeholders.put(decodeString(""), debugVisualization); //$NON-NLS-1$

        // create the html source from the template
        String secondaryHtmlCode = null;
        String secondaryFile = null;
        String fileName;
        if (publishingMode == MODE_PLAIN) {
            fileName = decodeString(""); //$NON-NLS-1$
        } else if (publishingMode == MODE_EMBED) {
            fileName = decodeString(""); //$NON-NLS-1$
        } else
        {
            fileName = decodeString(""); //$NON-NLS-1$
            secondaryFile = decodeString("");
        }

        String htmlCode = WFUtils.getFileAsString(new File(
                WFConstants.PROGRAM_RESOURCES_FOLDER, fileName),
                decodeString(""));

        if (secondaryFile != null) {
            secondaryHtmlCode = WFUtils.getFileAsString(new File(WFConstants.PROGRAM_RESOURCES_FOLDER, secondaryFile), decodeString("")); //$NON-NLS-1$
        }

        for (Enumeration replacements = placeholders.keys(); replacements
        		.hasMoreElements();) {
            String key = (String) replacements.nextElement();
            String value = (String) placeholders.get(key);
            htmlCode = htmlCode.replaceAll(key, value);

            if (secondaryHtmlCode != null) {
                secondaryHtmlCode = secondaryHtmlCode.replaceAll(key, value);
            }
        }

        // write the whole page to a single file:
        try {
            FileOutputStream out = new FileOutputStream(htmlFile);
            DataOutputStream writer = new DataOutputStream(
                    new BufferedOutputStream(out));
            writer.writeBytes(htmlCode);
            writer.flush();
            writer.close();
            out.close();
        } catch (IOException e1) {
            System.out.println(e1);
        }
        // write also the second page
        if (secondaryHtmlCode != null) {
            try {
                File secondaryHtmlFile = new File(htmlFile
                        .getParentFile().getAbsolutePath()
                        + File.separator + outputFolder, secondaryFile);
                secondaryHtmlFile.getParentFile().mkdirs();
                FileOutputStream out2 = new FileOutputStream(secondaryHtmlFile);
                DataOutputStream writer = new DataOutputStream(
                        new BufferedOutputStream(out2));
                writer.writeBytes(secondaryHtmlCode);
                writer.flush();
                writer.close();
                out2.close();
            } catch (IOException e1) {
                System.out.println(e1);
            }
        }

        // return only the part between the markers
        htmlCode = htmlCode.substring(htmlCode.indexOf(beginMarker));
        return htmlCode.substring(0, htmlCode.indexOf(endMarker)
                + endMarker.length());
    }

    /**
     * Creates a single entry of the applet property section for the page.
     *
     * @param key           The name of the applet property.
     * @param filesContent  The property value.
     * @param publishingMode MODE_JAR selects a different format.
     * @return the string built from the applied parameters.
     */
    private static String formatHtmlEntry(String key, String filesContent,
                                          int publishingMode) {
        if (publishingMode == MODE_JAR) {
            return decodeString("") + key + decodeString("") //$NON-NLS-1$
            + filesContent + decodeString(""); //$NON-NLS-1$
        }
        return (decodeString("")) + key + decodeString("") + filesContent + decodeString("");
    }

    /**
     * Shows a preview of the current model, either in an external browser or
     * in an embedded applet window.
     *
     * @param startBrowserMode
     *               True if the preview should be opened in an external browser, false if
     *               it shall be displayed in an embedded frame.
     * @param debugMode
     *               Starts the preview in debug mode if true
     * @param target
     *               The WobModel for which the preview should be created.
     */
    public static void showPublishedPreview(boolean startBrowserMode,
                                            boolean debugMode, WobModel target) {
    	// Skip projects containing old Java wobs
    	if (target.getProject().isContainingOldJavaWobs(true)){
    		return;
    	}

        if (currentApplet != null) {
            currentApplet.close();
            currentApplet = null;
        }
        File dir = WFConstants.TMPFILES_FOLDER;
        String previewName = decodeString(""); //$NON-NLS-1$

        // run the preview generation for browser or a frame:
        if (startBrowserMode) {
            try {
                publishWob(dir, previewName,
                        decodeString(""), Publisher.MODE_PLAIN,
                        false, null, null, Color.WHITE, false,
                        true, // readable
                        target, false);
                Preferences.openUrl(new File(
                        WFConstants.TMPFILES_FOLDER, decodeString("")).toURL()); //$NON-NLS-1$
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // create a new embedded preview
            try {
                buildPlayerOutput(dir, decodeString(""), false,
                        TYPE_FRAME_STARTER, false, true, target, null, null);
                currentApplet = new AppletView(WF.mainFrame);
                BreakpointPanel control = null;
                if (debugMode) {
                    control = new BreakpointPanel(target, currentApplet);
                }
                currentApplet.init(control);
                if (AppletView.lastLocation == null) {
                    WF.showCenteredWindow(currentApplet);
                } else {
                	currentApplet.pack();
                	currentApplet.setSize(currentApplet.getPreferredSize());
                    currentApplet.setLocation(
                            AppletView.lastLocation.x,
                            AppletView.lastLocation.y);
                    currentApplet.validate();
                    currentApplet.setVisible(true);
                }
                // show the control if not null.
                if (control != null) {
                    control.show();
                }
                currentApplet.startApplet();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes an encoded string literal.
     */
    private static String decodeString(String s) {
        char[] toReturn = s.toCharArray();
        for (int i = 0, l = toReturn.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = '`';
                    break;
                case 1:
                    key = 'z';
                    break;
                case 2:
                    key = 'Z';
                    break;
                case 3:
                    key = 'f';
                    break;
                default:
                    key = '>';
                    break;
            }
            toReturn[i] = (char) (toReturn[i] ^ key);
        }
        return new String(toReturn);
    }
}
