/*
 * Holds one editable project, made of a root WobModel tree plus ProjectData, properties, a
 * resource manager, a selection manager and an undo manager, and creates, saves, loads, clones and
 * publishes it. Saving writes a zip archive holding the files the model tree depends on, followed
 * by one serialized entry that contains the ProjectData and then the Project itself; writeExternal
 * and readExternal define the Project's share of that stream. Loading unzips the archive into the
 * temp folder and reads the ProjectData first. It parks that data in the static loadingProjectData
 * so code running during deserialization can ask getLoadingWobVersion for per-wob versions, then
 * reads the Project, calls init on every model and clears the static. activated and deactivated
 * switch the editing tools and one selection action on and off as the project gains or loses
 * focus.
 */
package com.galnotec.project;

import com.galnotec.LicenseManager;
import com.galnotec.LogOutput;
import com.galnotec.PortConfig;
import com.galnotec.RemappingObjectInputStream;
import com.galnotec.SelectionManager;
import com.galnotec.WobDescriptor;
import com.galnotec.WobHandler;
import com.galnotec.gui.ConnectionDialog;
import com.galnotec.gui.ProjectView;
import com.galnotec.gui.WF;
import com.galnotec.gui.WireSelectionDialog;
import com.galnotec.publish.PublishDialog;
import com.galnotec.undo.WfUndoManager;
import com.galnotec.utils.MyFileFilter;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;
import com.galnotec.utils.ZipUtils;

import java.awt.Cursor;
import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitorInputStream;

import wobs.scene.SceneWobProperties;

public class Project implements Externalizable {
    static final long serialVersionUID = -3772744721763733543L;
    /**
     * Shared by every instance. readExternal overwrites it with the version read from the stream
     * and puts the previous value back when reading throws or the root model has a name; saving
     * writes the literal 56 rather than this field.
     */
    public static int fileFormatVersion = 56;
    public ProjectData projectData;
    public WobModel rootWobModel;
    public ProjectView explorer;
    private File loadedFrom;
    private WobResourceManager resourceManager;
    private SelectionManager selectionManager;
    private Properties properties;
    private WfUndoManager undoManager;
    public File backupFile;
    /**
     * Set while a load or clone deserializes, so getLoadingWobVersion can answer during
     * readObject; reset to null once all models are initialized or when the file load throws.
     */
    public static ProjectData loadingProjectData;

    /**
     * Mirror of deactivated: turns the contents-pane tools and the selection action back on.
     */
    public void activated() {
        this.getWobExplorer().getWobContentsPane().activateTools(true);
        this.getSelectionManager().getAction(decryptString("")).setEnabled(true);
    }

    /**
     * Clears the selection before the tools are switched off. It detaches the shared wire and
     * connection dialogs and ends both connection modes, so no half-made connection carries over
     * to another project.
     */
    public void deactivated() {
        this.getSelectionManager().clearSelection();
        this.getWobExplorer().getWobContentsPane().activateTools(false);
        if (WireSelectionDialog.getInstance() != null) {
            WireSelectionDialog.getInstance().detachModel();
        }

        if (ConnectionDialog.getInstance() != null) {
            ConnectionDialog.getInstance().clearSourceModel();
            ConnectionDialog.getInstance().clearTargetModel();
        }

        ConnectionDialog.endConnectionMode();
        Port.cancelConnectionMode();
        this.getSelectionManager().getAction(decryptString("")).setEnabled(false);
    }

    public WfUndoManager getUndoManager() {
        return this.undoManager;
    }

    public ProjectData getProjectData() {
        return this.projectData;
    }

    public Properties getProperties() {
        return this.properties;
    }

    /**
     * Falls back to 1.0 when no load is in progress or the data reports a negative version. For
     * example, with no loading data the version stays -1.0 and 1.0 is returned; a reported 2.5 is
     * returned as is, and a reported 0.0 passes the >= 0 test and is returned unchanged.
     */
    public static double getLoadingWobVersion(String wobId) {
        double version = -1.0D;
        if (loadingProjectData != null) {
            version = loadingProjectData.getWobVersion(wobId);
        }

        return version >= 0.0D ? version : 1.0D;
    }

    public SelectionManager getSelectionManager() {
        return this.selectionManager;
    }

    public WobResourceManager getResourceManager() {
        return this.resourceManager;
    }

    public File getLoadedFrom() {
        return this.loadedFrom;
    }

    public void editProperties() {
        // Only scene roots have a properties dialog here; for other root types the call does
        // nothing.
        if (this.rootWobModel.getType() == WobModel.SCENE) {
            this.rootWobModel.openScenePropertiesDialog();
        }

    }

    /**
     * Without a file, the name is left untouched.
     */
    public void setNameToFilename() {
        if (this.loadedFrom != null) {
            String name = this.loadedFrom.getName();
            // Each check removes the last four characters when the lower-cased name ends with a
            // fixed suffix. The two checks run in order, so a name carrying both suffixes loses
            // both.
            if (name.toLowerCase().endsWith(decryptString(""))) {
                name = name.substring(0, name.length() - 4);
            }

            if (name.toLowerCase().endsWith(decryptString(""))) {
                name = name.substring(0, name.length() - 4);
            }

            this.getRootWobModel().setName(name);
        }
    }

    public boolean hasWobExplorer() {
        return this.explorer != null;
    }

    public double getFrameRate() {
        return this.projectData.frameRate;
    }

    public void setFrameRate(double frameRate) {
        // An undo edit holding the old and new rate is recorded only when the value really
        // changes; the assignment happens either way.
        if (this.projectData.frameRate != frameRate) {
            FrameRateEdit edit = new FrameRateEdit(this, this.projectData.frameRate, frameRate);
            this.getUndoManager().addEdit(edit);
        }

        this.projectData.frameRate = frameRate;
    }

    public void setName(String name) {
        this.getRootWobModel().setName(name);
    }

    public String getName() {
        return this.getRootWobModel().getName();
    }

    public WobModel getRootWobModel() {
        return this.rootWobModel;
    }

    public void saveProject(File file) {
        this.saveProject(file, true);
    }

    public void saveProject(File file, boolean includeFiles) {
        // The file becomes the project's location before the save is tried, so it stays set even
        // if writing fails.
        this.loadedFrom = file;
        this.saveProject(includeFiles);
    }

    public boolean saveProject() {
        return this.saveProject(true);
    }

    public boolean saveProject(boolean includeFiles) {
        // A project with outdated Java wobs is never written; the check itself shows the warning.
        // Without a location, the prompt picks a file and calls back into this method.
        if (this.isContainingOldJavaWobs(true)) {
            return false;
        } else if (this.loadedFrom == null) {
            return this.saveProjectPrompt();
        } else {
            try {
                if (includeFiles) {
                    // Resources are refreshed only when files will be bundled, so the dependency
                    // set gathered below reflects the current state.
                    this.getResourceManager().refreshResources();
                }

                // The wait cursor is reset to the default on both the success and the failure
                // path.
                WF.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                FileOutputStream fileStream = new FileOutputStream(this.loadedFrom);
                BufferedOutputStream bufferedStream = new BufferedOutputStream(fileStream);
                ZipOutputStream zipStream = new ZipOutputStream(bufferedStream);
                // The archive comment records the full version, format number 56, the registered
                // name and the edition name.
                zipStream.setComment(decryptString("") + WFConstants.getFullGalnoTecVersion(true) + decryptString("") + 56 + decryptString("") + LicenseManager.getRegName() + decryptString("") + WFConstants.getGalnoTecEditionName());
                // The root is detached from its parent while serializing, so the parent is not
                // pulled into the stream; it is reattached once the streams are closed.
                WobModel parent = this.rootWobModel.getParent();
                this.rootWobModel.setParent((WobModel)null);
                // A HashSet so each dependency is gathered only once, however many models
                // reference it.
                HashSet fileDeps = new HashSet();
                this.rootWobModel.addFileDeps(fileDeps, false);
                Iterator iterator;
                File file;
                if (includeFiles) {
                    iterator = fileDeps.iterator();

                    while(iterator.hasNext()) {
                        // A file that cannot be added is printed and skipped, so the remaining
                        // files and the project data are still written.
                        try {
                            file = ((FileDependency)iterator.next()).getFile();
                            ZipUtils.addFileToZip(file, zipStream);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Both loading-bar images are added only when a background image is set. They
                // share one try, so if the background fails the foreground is skipped.
                if (includeFiles && this.projectData.loadingBarBg != null) {
                    try {
                        file = this.projectData.loadingBarBg;
                        ZipUtils.addFileToZip(file, zipStream);
                        file = this.projectData.loadingBarFg;
                        ZipUtils.addFileToZip(file, zipStream);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The serialized data entry comes after all resource files; loading reads the file
                // of this name from the unzip folder.
                zipStream.putNextEntry(new ZipEntry(decryptString("")));
                ObjectOutputStream objectStream = new ObjectOutputStream(zipStream);
                // ProjectData is pointed at this project before writing. It is written on its own
                // first and then again inside writeExternal, where Java serialization emits a
                // back-reference to the same object rather than a second copy.
                this.projectData.setProject(this);
                objectStream.writeObject(this.projectData);
                objectStream.writeObject(this);
                objectStream.flush();
                zipStream.closeEntry();
                zipStream.flush();
                zipStream.close();
                bufferedStream.close();
                fileStream.close();
                this.rootWobModel.setParent(parent);
                WF.mainFrame.repaint();
                LogOutput.logfile.println(decryptString("") + this.loadedFrom.getName() + decryptString("") + this.rootWobModel.getName());
            } catch (Exception e) {
                // Only a missing or unwritable target gets a dialog showing the absolute path;
                // other failures are just printed. Both paths return false.
                if (e instanceof FileNotFoundException) {
                    JOptionPane.showMessageDialog(null, WFUtils.format(Messages.getString(decryptString("")), new Object[]{this.loadedFrom.getAbsolutePath()}), WFStrings.ERROR_STRING, 0);
                }

                e.printStackTrace();
                WF.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                return false;
            }

            WF.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            return true;
        }
    }

    /**
     * Makes a deep copy through an in-memory serialization round trip that writes in the same
     * order as a save: ProjectData, then the Project. loadingProjectData is set during the read so
     * version lookups work, then every model is initialized. Returns null if anything throws.
     */
    public Project cloneProject() {
        try {
            this.projectData.setProject(this);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
            objectStream.writeObject(this.projectData);
            objectStream.writeObject(this);
            objectStream.flush();
            byteStream.close();
            byte[] bytes = byteStream.toByteArray();
            ByteArrayInputStream byteInput = new ByteArrayInputStream(bytes);
            RemappingObjectInputStream objectInput = new RemappingObjectInputStream(byteInput);
            loadingProjectData = (ProjectData)objectInput.readObject();
            Project project = (Project)objectInput.readObject();
            objectInput.close();
            byteInput.close();
            Vector models = new Vector();
            // Descendants are collected first and the root appended, so the root is initialized
            // after all its children.
            project.getRootWobModel().addDescendants(models);
            models.addElement(project.getRootWobModel());
            Enumeration enumeration = models.elements();

            while(enumeration.hasMoreElements()) {
                WobModel model = (WobModel)enumeration.nextElement();
                model.init();
            }

            loadingProjectData = null;
            return project;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean saveProjectPrompt() {
        if (this.isContainingOldJavaWobs(true)) {
            return false;
        } else {
            boolean isScene = this.getRootWobModel().getType() == WobModel.SCENE;

            try {
                // The chooser opens at the remembered folder for this key, or a folder under the
                // install directory when none is stored.
                File defaultFolder = WFUtils.getDefaultFolder(decryptString(""), new File(WFConstants.INSTALL_FOLDER, decryptString("")));
                JFileChooser chooser = new JFileChooser(defaultFolder);
                String name = this.getName();
                String validFilename;
                // The suggested filename is built from the project name with a scene or an object
                // extension, chosen by the root type.
                if (isScene) {
                    validFilename = WFUtils.getValidFilename(name, decryptString(""));
                } else {
                    validFilename = WFUtils.getValidFilename(name, decryptString(""));
                }

                chooser.setSelectedFile(new File(validFilename));
                // Overrides the previous selection with the same name qualified by the default
                // folder.
                chooser.setSelectedFile(new File(defaultFolder, validFilename));
                chooser.setFileFilter(isScene ? new MyFileFilter(decryptString(""), WFStrings.GALNOTEC_PROJECT) : new MyFileFilter(decryptString(""), WFStrings.GALNOTEC_OBJECT));
                chooser.setFileView(WFUtils.getFileView());
                int result = chooser.showSaveDialog(WF.mainFrame);
                File file = null;
                // The folder is remembered even when the dialog is cancelled.
                WFUtils.saveDefaultFolder(decryptString(""), chooser.getSelectedFile());
                if (result != JFileChooser.APPROVE_OPTION) {
                    WF.mainFrame.repaint();
                    return false;
                } else {
                    File selectedFile = chooser.getSelectedFile();
                    String extension;
                    // The extension is appended only when the chosen name does not already end
                    // with it, so typing a bare name yields name plus extension.
                    if (isScene) {
                        extension = selectedFile.getName().toLowerCase().endsWith(decryptString("")) ? "" : decryptString("");
                    } else {
                        extension = selectedFile.getName().toLowerCase().endsWith(decryptString("")) ? "" : decryptString("");
                    }

                    file = new File(selectedFile.getAbsolutePath() + extension);
                    // Overwriting asks for confirmation with JOptionPane OK_CANCEL_OPTION (2) and
                    // QUESTION_MESSAGE (3); any answer other than OK (0) aborts without saving.
                    if (file.exists()) {
                        String message = WFUtils.format(Messages.getString(decryptString("")), new Object[]{file.getPath()});
                        int answer = JOptionPane.showConfirmDialog(WF.mainFrame, message, Messages.getString(decryptString("")), 2, 3);
                        if (answer != 0) {
                            return false;
                        }
                    }

                    // The location is adopted only after the overwrite check, then the project is
                    // saved with its files bundled.
                    this.loadedFrom = file;
                    return this.saveProject(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * A new project is the fresh template for one fixed wob id, built by the string overload
     * below.
     */
    public static Project createNewProject() {
        return loadProject(decryptString(""));
    }

    /**
     * Builds a fresh, unsaved project from a wob descriptor. The properties class named by the
     * descriptor is instantiated by reflection, ports come from the descriptor's port
     * configurations, and scene operators get an operator area. Any exception, including from
     * reflection, is printed and yields null.
     */
    public static Project loadProject(String wobId) {
        try {
            WobModel model = new WobModel();
            WobDescriptor descriptor = WobHandler.getFastAccessData(wobId);
            if (descriptor.getWobPropertiesClassName() != null) {
                model.setWobProperties((WobProperties)Class.forName(descriptor.getWobPropertiesClassName()).newInstance());
            }

            model.setId(descriptor.getNameId());
            model.setName(descriptor.getBirthName());
            model.setType(descriptor.getType());
            model.setInPorts(new PortBundle(model));
            model.setOutPorts(new PortBundle(model));
            Enumeration configurations = descriptor.getInportConfigurations();

            PortConfig config;
            while(configurations.hasMoreElements()) {
                config = (PortConfig)configurations.nextElement();
                // Only configurations marked auto-create produce a starting port, created with a
                // null second argument.
                if (config.isAutoCreate()) {
                    model.getInPorts().addOriginalPort(config.createPort(model, null));
                }
            }

            configurations = descriptor.getOutportConfigurations();

            while(configurations.hasMoreElements()) {
                config = (PortConfig)configurations.nextElement();
                if (config.isAutoCreate()) {
                    model.getOutPorts().addOriginalPort(config.createPort(model, null));
                }
            }

            if (descriptor.isSceneOperator()) {
                OperatorAreaModel operatorArea = new OperatorAreaModel(model);
                operatorArea.setToPixelChanger(descriptor.isPixelModifier());
                model.setOperatorAreaModel(operatorArea, true);
            }

            if (descriptor.getType() == WobModel.SCENE) {
                // Scene roots get a display size from preferences, defaulting to 400 by 300.
                model.setDisplayDimension(new Dimension(Preferences.getIntProperty(decryptString(""), 400), Preferences.getIntProperty(decryptString(""), 300)), false);
            }

            Project project = new Project(model);
            project.setName(WobHandler.getName(wobId));
            // With no location, the first save goes through the file prompt.
            project.loadedFrom = null;
            // Tree nodes are updated before init, in the same order used after loading a file.
            model.updateTreeNodeChildren();
            model.init();
            LogOutput.logfile.println(decryptString("") + project.getRootWobModel().getName());
            return project;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * When asCopy is true, loadedFrom stays null and the name is not taken from the file, so the
     * next save asks for a new location. returnLatestVersionIfVersionMissing is handed to the
     * ProjectData before any wob is read.
     */
    public static Project loadProject(File file, boolean returnLatestVersionIfVersionMissing, boolean asCopy) {
        WF.removeHelpTexts();

        Project result;
        try {
            File tmpFolder = WFConstants.TMPFILES_FOLDER;
            // The whole archive is extracted first, so the bundled dependency files sit in the
            // temp folder before deserialization starts.
            ZipUtils.unzipWithProgress(file, tmpFolder, WF.mainFrame);
            File dataFile = new File(tmpFolder, decryptString(""));
            FileInputStream fileStream = new FileInputStream(dataFile);
            BufferedInputStream bufferedStream = new BufferedInputStream(fileStream);
            ProgressMonitorInputStream progressStream = new ProgressMonitorInputStream(WF.mainFrame, Messages.getString(decryptString("")), bufferedStream);
            // The progress monitor decides after 500 ms and pops up only if the read is expected
            // to take longer.
            progressStream.getProgressMonitor().setMillisToDecideToPopup(500);
            progressStream.getProgressMonitor().setMillisToPopup(500);
            RemappingObjectInputStream objectInput = new RemappingObjectInputStream(progressStream);
            ProjectData data = (ProjectData)objectInput.readObject();
            data.returnLatestVersionIfVersionMissing = returnLatestVersionIfVersionMissing;
            // The data is published statically before the Project is read, because readExternal of
            // nested objects may query wob versions.
            loadingProjectData = data;
            // The ProjectData decides whether this file may be loaded; if not, the streams are
            // closed and null is returned.
            if (!data.isOkToLoad()) {
                progressStream.close();
                fileStream.close();
                return null;
            }

            Project project = (Project)objectInput.readObject();
            objectInput.close();
            fileStream.close();
            if (project == null) {
                return null;
            }

            // A normal open adopts the file as the save location and renames the project after it.
            if (!asCopy) {
                project.loadedFrom = file;
                project.setNameToFilename();
            }

            WF.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            project.getRootWobModel().updateTreeNodeChildren();
            Vector models = new Vector();
            project.getRootWobModel().addDescendants(models);
            models.addElement(project.getRootWobModel());
            Enumeration enumeration = models.elements();

            // Every model, descendants first and root last, is initialized after the whole graph
            // has been deserialized.
            while(enumeration.hasMoreElements()) {
                WobModel model = (WobModel)enumeration.nextElement();
                model.init();
            }

            loadingProjectData = null;
            LogOutput.logfile.println(decryptString("") + file.getName() + decryptString("") + project.getRootWobModel().getName());
            // A project with outdated wobs still loads; the user is only warned.
            project.isContainingOldJavaWobs(true);
            result = project;
        } catch (Exception e) {
            e.printStackTrace();
            loadingProjectData = null;
            return null;
        } finally {
            WF.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }

        return result;
    }

    /**
     * Walks every model, including the root, and asks the properties of models with one specific
     * id, through a reflective no-argument boolean method, whether they are outdated. A model
     * whose reflective call fails is printed and counted as current. If any are outdated, an error
     * dialog lists them and true is returned.
     */
    public boolean isContainingOldJavaWobs(boolean showWarning) {
        Vector models = new Vector();
        this.getRootWobModel().addDescendants(models);
        models.addElement(this.getRootWobModel());
        Vector oldModels = new Vector();
        Enumeration enumeration = models.elements();

        while(enumeration.hasMoreElements()) {
            WobModel model = (WobModel)enumeration.nextElement();
            if (model.getId().equals(decryptString(""))) {
                WobProperties wobProperties = model.getWobProperties();

                try {
                    Method method = wobProperties.getClass().getMethod(decryptString(""), (Class[])null);
                    boolean isOld = (Boolean)method.invoke(wobProperties, (Object[])null);
                    if (isOld) {
                        oldModels.add(model);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (oldModels.size() > 0) {
            String list = "";

            WobModel model;
            // The update clause runs after the body fetches the next model, so each outdated model
            // adds its path, name and a fixed separator to the list.
            for(Enumeration oldEnumeration = oldModels.elements(); oldEnumeration.hasMoreElements(); list = list + model.getPath() + model.getName() + decryptString("")) {
                model = (WobModel)oldEnumeration.nextElement();
            }

            String message = WFUtils.format(Messages.getString(decryptString("")), new Object[]{list});
            JOptionPane.showMessageDialog(WF.mainFrame, message, "", 0);
            return true;
        } else {
            return false;
        }
    }

    public static Project loadProjectPrompt(boolean projectsOnly, File folder) {
        // Without a folder, the remembered folder for this key is used, falling back to one under
        // the user resources directory.
        if (folder == null) {
            folder = WFUtils.getDefaultFolder(decryptString(""), new File(WFConstants.USER_RESOURCES_FOLDER, decryptString("")));
        }

        JFileChooser chooser = new JFileChooser(folder);
        // projectsOnly offers just the project filter. Otherwise, project, object and combined
        // filters are offered, the combined one taking an extra extension and being preselected.
        if (projectsOnly) {
            chooser.setFileFilter(new MyFileFilter(decryptString(""), WFStrings.GALNOTEC_PROJECT));
        } else {
            MyFileFilter allFilter = new MyFileFilter(decryptString(""), WFStrings.GALNOTEC_PROJECT + "" + WFStrings.GALNOTEC_OBJECT);
            allFilter.addExtension(decryptString(""));
            MyFileFilter objectFilter = new MyFileFilter(decryptString(""), WFStrings.GALNOTEC_OBJECT);
            MyFileFilter projectFilter = new MyFileFilter(decryptString(""), WFStrings.GALNOTEC_PROJECT);
            chooser.addChoosableFileFilter(allFilter);
            chooser.addChoosableFileFilter(objectFilter);
            chooser.addChoosableFileFilter(projectFilter);
            chooser.setFileFilter(allFilter);
        }

        chooser.setFileView(WFUtils.getFileView());
        int result = chooser.showOpenDialog(WF.mainFrame);
        if (result == JFileChooser.APPROVE_OPTION) {
            WFUtils.saveDefaultFolder(decryptString(""), chooser.getSelectedFile());
            // Opens the file as the project's own location, not as a copy, without the
            // latest-version fallback.
            return loadProject(chooser.getSelectedFile(), false, false);
        } else {
            // Cancelling restores the default cursor and returns null.
            WF.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            return null;
        }
    }

    @Override
    public String toString() {
        // The name is followed by one of two suffixes, chosen by whether the root is a scene.
        return this.getRootWobModel().getType() == WobModel.SCENE ? this.getName() + decryptString("") : this.getName() + decryptString("");
    }

    public ProjectView getWobExplorer() {
        // The view is created on first request; hasWobExplorer checks for it without creating one.
        if (this.explorer == null) {
            this.explorer = new ProjectView(this);
        }

        return this.explorer;
    }

    /**
     * The public no-argument constructor that Externalizable needs for deserialization;
     * readExternal then replaces the projectData, resource manager and root it creates here.
     */
    public Project() {
        this(new WobModel());
        this.rootWobModel.setWobProperties(new SceneWobProperties());
    }

    /**
     * Managers that take this project are built before the root is linked. The resource manager is
     * built last, after rootWobModel and the root's project link are set.
     */
    public Project(WobModel rootWobModel) {
        this.projectData = new ProjectData();
        this.loadedFrom = null;
        this.selectionManager = new SelectionManager(this);
        this.properties = new Properties();
        this.undoManager = new WfUndoManager(this);
        this.backupFile = null;
        this.rootWobModel = rootWobModel;
        rootWobModel.setProject(this);
        rootWobModel.setParent((WobModel)null);
        this.resourceManager = new WobResourceManager(this);
    }

    /**
     * The write order here must match readExternal: format number, properties, project data,
     * resource manager, root model. Any failure is rethrown as an IOException so the whole
     * serialization aborts.
     */
    public void writeExternal(ObjectOutput output) throws IOException {
        try {
            // The cast assumes the project is always written through an ObjectOutputStream, as in
            // saving and cloning.
            ObjectOutputStream stream = (ObjectOutputStream)output;
            stream.writeInt(56);
            stream.writeObject(this.properties);
            stream.writeObject(this.projectData);
            WobResourceManager manager = this.getResourceManager();
            stream.writeObject(manager);
            stream.writeObject(this.rootWobModel);
        } catch (Exception e) {
            System.out.println(decryptString("") + e);
            e.printStackTrace();
            throw new IOException(e);
        }

    }

    /**
     * Reads fields in writeExternal's order. Exceptions are printed and swallowed, so a partly
     * read project can be returned to the caller.
     */
    public void readExternal(ObjectInput input) {
        int previousVersion = fileFormatVersion;

        try {
            ObjectInputStream stream = (ObjectInputStream)input;
            fileFormatVersion = stream.readInt();
            // Streams older than version 39 have no properties, so the Properties made by the
            // constructor stay. For example, version 38 goes straight to reading the project data.
            if (fileFormatVersion >= 39) {
                this.properties = (Properties)stream.readObject();
            }

            this.projectData = (ProjectData)stream.readObject();
            this.resourceManager = (WobResourceManager)stream.readObject();
            this.rootWobModel = (WobModel)stream.readObject();
            // With a named root, the static version goes back to its previous value; otherwise the
            // version read from the stream stays in fileFormatVersion.
            if (this.rootWobModel.getName() != null) {
                fileFormatVersion = previousVersion;
            }
        } catch (Exception e) {
            fileFormatVersion = previousVersion;
            e.printStackTrace();
        }

    }

    public void publish() {
        // The dialog is constructed first, but publishing runs only when no outdated wobs are
        // found.
        PublishDialog dialog = new PublishDialog(WF.mainFrame, this);
        if (!this.isContainingOldJavaWobs(true)) {
            dialog.publish();
        }

    }

    // XOR-decodes an obfuscated string literal with a repeating five-value key.
    private static String decryptString(String encoded) {
        // The result has exactly as many characters as the input.
        char[] chars = encoded.toCharArray();
        int length = chars.length;

        for(int i = 0; i < length; ++i) {
            char c = chars[i];
            byte key;
            // The key cycles every five characters, picked by position modulo five: index 7 uses
            // case 2 and index 10 starts over at case 0. The default branch cannot be reached for
            // non-negative indices.
            switch(i % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 49;
                    break;
                case 4:
                    key = 115;
                    break;
                default:
                    key = 0;
            }

            // XOR is its own inverse, so the same routine turns its output back into its input.
            chars[i] = (char)(c ^ key);
        }

        return new String(chars);
    }
}
