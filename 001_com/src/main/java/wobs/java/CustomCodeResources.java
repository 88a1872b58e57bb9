/*
 * Keeps the jar libraries and resource files attached to a custom code component and registers
 * them with a player deployment through CustomCodeProperties, using dependency IDs 100 to 299 for
 * jars and 300 to 499 for resources. Jars are held only as file names and are rebuilt as files in
 * the temporary files folder when needed, while resources are held as File objects.
 * ResourcesDialog edits copies of both lists in two tabs and, on apply, hands them to
 * setJarDependencies and setResFiles. The resource change reaches the deployment only when
 * updateResDependencies is called later. Serialization writes the properties object and plain file
 * names, so on reading every path points into the temporary folder.
 */
package wobs.java;

import com.galnotec.gui.misc.GalnoTecDialog;
import com.galnotec.project.FileDependency;
import com.galnotec.utils.MyFileFilter;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CustomCodeResources implements Externalizable
{

	/**
	 * Fixed version ID for serialization; readExternal and writeExternal define the actual stream
	 * layout.
	 */
	static final long serialVersionUID = 743671810095383753l;

	/**
	 * Owner that receives player resource registrations and holds the model with the dependency
	 * table; it stays null after the no-argument constructor until readExternal sets it.
	 */
	private CustomCodeProperties customCodeProperties;

	/**
	 * Set by setJarDependencies and read through isJarDependenciesHasChanged; nothing here resets
	 * it, and a clone starts with it false.
	 */
	private boolean jarDependenciesHasChanged = false;
	/**
	 * Button labels and warning texts are looked up once, when the class is loaded.
	 */
	static final String ADD_STRING = Messages.getString(decodeString(""));
	static final String REMOVE_STRING = Messages.getString(decodeString(""));
	/**
	 * Names, not paths, of the jars as returned by addPlayerResource, in the order they were given
	 * IDs from 100.
	 */
	private Vector jarDepFileNames = new Vector();

	/**
	 * One warning is for a single selected file, the other for several; the add methods of the
	 * dialog pick between them.
	 */
	static final String ALREADY_DEP1_STRING = Messages.getString(decodeString(""));
	static final String ALREADY_DEP2_STRING = Messages.getString(decodeString(""));

	/**
	 * Set by setResFiles; updateResDependencies does nothing while it is false.
	 */
	private boolean resFilesHasChanged = false;
	/**
	 * Resource files in ID order; after updateResDependencies they are the files held by the
	 * deployment rather than the ones the user picked.
	 */
	private Vector resFiles = new Vector();

	/**
	 * Builds a new Vector on each call, mapping every stored jar name to a file of that name in
	 * the temporary files folder, so callers may change it freely.
	 */
	public Vector getLibraryFiles()
	{
		Vector depFiles = new Vector();
		Enumeration enumeration = this.jarDepFileNames.elements();
		while (enumeration.hasMoreElements())
		{
			String jarName = (String) enumeration.nextElement();
			File depFile = new File(WFConstants.TMPFILES_FOLDER, jarName);
			depFiles.addElement(depFile);
		}
		return depFiles;
	}

	/**
	 * Returns the live Vector itself, not a copy; the dialog clones it before editing.
	 */
	public Vector getResourceFiles()
	{
		return this.resFiles;
	}

	/**
	 * Renumbers the resource IDs so they run without gaps from 300 in list order. Existing
	 * dependencies in 300 to 499 are collected by file name and removed from the player first.
	 * Each file then either reuses a matching dependency under its new ID or is added as a new
	 * player resource. For example, if the list is now b.png, c.png and only b.png was registered
	 * before as 301, b.png keeps its dependency as ID 300 and c.png is added as 301.
	 */
	public void updateResDependencies()
	{
		if (this.resFilesHasChanged)
		{
			// cleanup data model (resource ID from 300 to 499)
			Hashtable htResources = new Hashtable();
			// Scans the whole reserved range because the registered IDs may have gaps.
			for (int i = 300; i < 500; i++)
			{
				FileDependency fileDep = this.customCodeProperties._getWobModel().getFileDep("" + i);
				if (fileDep != null)
				{
					// Entries are keyed by file name, so two dependencies with the same name leave
					// only the last one in the table.
					htResources.put(fileDep.getFileName(), fileDep);
					this.customCodeProperties.removePlayerResourceById("" + i);
				}
			}

			// add the resources to the player deployment
			int res_index = 300;
			// The list is swapped for a new one because each entry is replaced by the file the
			// deployment actually holds.
			Vector oldResFiles = this.resFiles;
			this.resFiles = new Vector();
			Enumeration enumeration = oldResFiles.elements();
			while (enumeration.hasMoreElements())
			{
				File resFile = (File) enumeration.nextElement();
				FileDependency fileDep = (FileDependency) htResources.get(resFile.getName());
				if (fileDep != null)
				{
					// The reused dependency must be put back under its new ID because
					// removePlayerResourceById took out its old ID.
					fileDep.setDepID("" + res_index);
					this.customCodeProperties._getWobModel().getDependencyTable().put("" + res_index, fileDep);
					resFile = fileDep.getFile();
				}
				else
					resFile = this.customCodeProperties.addPlayerResource(resFile, "" + res_index, true, 1);
				// Both branches yield the deployment's file, which goes into the new list at the
				// position matching its ID.
				this.resFiles.addElement(resFile);
				res_index++;
			}
		}
	}

	public boolean isJarDependenciesHasChanged()
	{
		return this.jarDependenciesHasChanged;
	}

	/**
	 * Replaces all jar registrations: every ID from 100 to 299 is removed, then the given files
	 * are added in order from 100 and marked as jar dependencies. Only the names of the returned
	 * files are kept, so two jars a.jar and b.jar become IDs 100 and 101 with their names stored
	 * in that order. The change flag is set even when the new list equals the old one.
	 */
	public void setJarDependencies(Vector newJarFiles)
	{
		this.jarDependenciesHasChanged = true;

		// cleanup data model (jar ID from 100 to 299)
		this.jarDepFileNames.removeAllElements();
		for (int i = 100; i < 300; i++)
		{
			this.customCodeProperties.removePlayerResourceById("" + i);
		}

		// add the jars to the player deployment
		int jar_index = 100;
		Enumeration enumeration = newJarFiles.elements();
		while (enumeration.hasMoreElements())
		{
			File jarFile = (File) enumeration.nextElement();
			// The file returned by addPlayerResource replaces the chosen one; its name, not the
			// original, is what getLibraryFiles later resolves.
			jarFile = this.customCodeProperties.addPlayerResource(jarFile, "" + jar_index, true, 0);
			// Looks the new dependency up by the ID just used so it can be marked as a jar.
			this.customCodeProperties.getFileDep("" + jar_index).setJarDependency(true);
			this.jarDepFileNames.addElement(jarFile.getName());
			jar_index++;
		}
	}

	/**
	 * Only stores the list and marks it changed; the deployment is updated later by
	 * updateResDependencies. The Vector is kept as passed, not copied.
	 */
	public void setResFiles(Vector resFiles)
	{
		this.resFilesHasChanged = true;
		this.resFiles = resFiles;
	}

	/**
	 * Re-registers the current jars from their files in the temporary files folder, giving them
	 * fresh IDs from 100.
	 */
	public void updateJarDependencies()
	{
		setJarDependencies(getLibraryFiles());
	}

	public CustomCodeResources()
	{
	}

	public CustomCodeResources(CustomCodeProperties customCodeProperties)
	{
		this.customCodeProperties = customCodeProperties;
	}

	/**
	 * Opens a non-modal ResourcesDialog owned by the properties panel's dialog; this object
	 * changes only when the dialog applies its edits.
	 */
	public void showDialog(CustomCodePropertiesPanel ccPropPanel)
	{
		ResourcesDialog dlg = new ResourcesDialog(ccPropPanel.getDialog());
		WFUtils.showCenteredWindow(dlg);
	}

	/**
	 * Makes shallow copies of both lists and shares the same properties object; the change flags
	 * are not carried over.
	 */
	public CustomCodeResources getClone()
	{
		CustomCodeResources resClone = new CustomCodeResources(this.customCodeProperties);
		resClone.jarDepFileNames = (Vector) this.jarDepFileNames.clone();
		resClone.resFiles = (Vector) this.resFiles.clone();
		return resClone;
	}

	/**
	 * @see java.io.Externalizable#readExternal(ObjectInput)
	 */
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException
	{
		// Fields are read in the same order writeExternal writes them, so changing one side means
		// changing the other.
		this.customCodeProperties = (CustomCodeProperties) input.readObject();
		this.jarDepFileNames = (Vector) input.readObject();
		Vector resFileNames = (Vector) input.readObject();
		this.resFiles = new Vector();
		Enumeration enumeration = resFileNames.elements();
		while (enumeration.hasMoreElements())
		{
			// Only names were stored, so each resource is rebuilt as a file in the temporary files
			// folder.
			this.resFiles.addElement(new File(WFConstants.TMPFILES_FOLDER, (String) enumeration.nextElement()));
		}
	}

	/**
	 * @see java.io.Externalizable#writeExternal(ObjectOutput)
	 */
	public void writeExternal(ObjectOutput output) throws IOException
	{
		output.writeObject(this.customCodeProperties);
		output.writeObject(this.jarDepFileNames);
		// File paths are dropped here; only names are written.
		Vector resFileNames = new Vector();
		Enumeration enumeration = this.resFiles.elements();
		while (enumeration.hasMoreElements())
		{
			resFileNames.addElement(((File) enumeration.nextElement()).getName());
		}
		output.writeObject(resFileNames);
	}

	/**
	 * Edits the library and resource lists in two tabs. Until applySelected runs, edits touch only
	 * the models' copies, not the outer object.
	 */
	public class ResourcesDialog extends GalnoTecDialog implements ActionListener
	{
		JList libraryList;
		private FileListModel libraryModel;

		JList resourceList;
		private FileListModel resourceModel;

		public ResourcesDialog(JDialog parent)
		{
			super(parent, Messages.getString(decodeDialogString("")), false);

			// create models
			this.libraryModel = new FileListModel(getLibraryFiles());
			// Cloned because getResourceFiles returns the live list; getLibraryFiles already
			// returns a new one.
			this.resourceModel = new FileListModel((Vector) getResourceFiles().clone());

			Container pane = getContentPane();
			pane.setLayout(new BorderLayout());

			// tab pane holding the library and resource tabs
			JTabbedPane tabPane = new JTabbedPane();

			tabPane.add(Messages.getString(decodeDialogString("")), buildLibraryPanel());
			tabPane.add(Messages.getString(decodeDialogString("")), buildResourcePanel());

			pane.add(decodeDialogString(""), tabPane);
		}

		private JComponent buildLibraryPanel()
		{
			JPanel libraryPanel = new JPanel(new GridBagLayout());

			GridBagConstraints gc = new GridBagConstraints();
			gc.weightx = 1.0;
			gc.weighty = 1.0;
			// The buttons get weight 1 against 10000 for the list below, so nearly all extra space
			// goes to the list.
			gc.insets = new Insets(5, 5, 5, 5);

			// add button
			JButton addBtn = new JButton(ADD_STRING);
			addBtn.setActionCommand(decodeDialogString(""));
			addBtn.addActionListener(this);
			gc.gridx = 0;
			gc.gridy = 0;
			libraryPanel.add(addBtn, gc);

			// remove button
			final JButton removeBtn = new JButton(REMOVE_STRING);
			// Enabled only while the list has a selection, as tracked by the listener below.
			removeBtn.setEnabled(false);
			removeBtn.setActionCommand(decodeDialogString(""));
			removeBtn.addActionListener(this);
			gc.gridx = 1;
			gc.gridy = 0;
			libraryPanel.add(removeBtn, gc);

			// file list
			libraryList = new JList(this.libraryModel);
			libraryList.addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					removeBtn.setEnabled(!libraryList.isSelectionEmpty());
				}
			});

			JScrollPane scrollPanel = new JScrollPane(libraryList);
			scrollPanel.setPreferredSize(new Dimension(200, 200));

			// The constraints object is reused, so every field set for the buttons still applies
			// unless it is overridden here.
			gc.weightx = 10000.0;
			gc.weighty = 10000.0;
			gc.gridx = 0;
			gc.gridy = 1; // add scroll panel just below the buttons
			gc.fill = GridBagConstraints.BOTH;
			gc.gridwidth = 2; // scrollPanel spans both button columns
			libraryPanel.add(scrollPanel, gc);

			return libraryPanel;
		}

		/**
		 * Same layout as buildLibraryPanel, bound to the resource model and its own commands.
		 */
		private JComponent buildResourcePanel()
		{
			JPanel resourcePanel = new JPanel(new GridBagLayout());

			GridBagConstraints gc = new GridBagConstraints();
			gc.weightx = 1.0;
			gc.weighty = 1.0;
			gc.insets = new Insets(5, 5, 5, 5);

			// add button
			JButton addBtn = new JButton(ADD_STRING);
			addBtn.setActionCommand(decodeDialogString(""));
			addBtn.addActionListener(this);
			gc.gridx = 0;
			gc.gridy = 0;
			resourcePanel.add(addBtn, gc);

			// remove button
			final JButton removeBtn = new JButton(REMOVE_STRING);
			removeBtn.setEnabled(false);
			removeBtn.setActionCommand(decodeDialogString(""));
			removeBtn.addActionListener(this);
			gc.gridx = 1;
			gc.gridy = 0;
			resourcePanel.add(removeBtn, gc);

			// file list
			resourceList = new JList(this.resourceModel);
			resourceList.addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					removeBtn.setEnabled(!resourceList.isSelectionEmpty());
				}
			});

			JScrollPane scrollPanel = new JScrollPane(resourceList);
			scrollPanel.setPreferredSize(new Dimension(200, 200));

			gc.weightx = 10000.0;
			gc.weighty = 10000.0;
			gc.gridx = 0;
			gc.gridy = 1; // add scroll panel just below the buttons
			gc.fill = GridBagConstraints.BOTH;
			gc.gridwidth = 2; // scrollPanel spans both button columns
			resourcePanel.add(scrollPanel, gc);

			return resourcePanel;
		}

		/**
		 * Lets the user pick several library files through the chooser's filter, remembers the
		 * folder, and appends each file not already in the list. A file counts as present if its
		 * name or its checksum name matches an entry, ignoring case.
		 */
		private void addLibraryFiles()
		{
			File defaultFolder = WFUtils.getDefaultFolder(decodeDialogString(""), WFConstants.USER_RESOURCES_FOLDER);
			JFileChooser chooser = new JFileChooser(defaultFolder);
			chooser.setMultiSelectionEnabled(true);
			chooser.setFileFilter(new MyFileFilter(decodeDialogString(""), decodeDialogString("")));
			int returnVal = chooser.showOpenDialog(this);
			boolean duplicateFound = false;
			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				WFUtils.saveDefaultFolder(decodeDialogString(""), chooser.getSelectedFile());

				File[] files = chooser.getSelectedFiles();
				for (int i = 0; i < files.length; i++)
				{
					if (!this.libraryModel.contains(files[i]))
						this.libraryModel.addFile(files[i]);
					else
						duplicateFound = true;
				}
				if (duplicateFound)
				{
					String warnString;
					// The wording depends on how many files were chosen, not how many were
					// duplicates: picking three files with one duplicate shows the plural message.
					if (files.length == 1)
						warnString = ALREADY_DEP1_STRING;
					else
						warnString = ALREADY_DEP2_STRING;
					JOptionPane.showMessageDialog(this, warnString, WFStrings.ERROR_STRING, JOptionPane.ERROR_MESSAGE);
				}
			}
		}

		/**
		 * Works like addLibraryFiles but sets no file filter and adds to the resource model.
		 */
		private void addResourceFiles()
		{
			File defaultFolder = WFUtils.getDefaultFolder(decodeDialogString(""), WFConstants.USER_RESOURCES_FOLDER);
			JFileChooser chooser = new JFileChooser(defaultFolder);
			chooser.setMultiSelectionEnabled(true);
			int returnVal = chooser.showOpenDialog(this);
			boolean duplicateFound = false;
			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				WFUtils.saveDefaultFolder(decodeDialogString(""), chooser.getSelectedFile());

				File[] files = chooser.getSelectedFiles();
				for (int i = 0; i < files.length; i++)
				{
					if (!this.resourceModel.contains(files[i]))
						this.resourceModel.addFile(files[i]);
					else
						duplicateFound = true;
				}
				if (duplicateFound)
				{
					String warnString;
					if (files.length == 1)
						warnString = ALREADY_DEP1_STRING;
					else
						warnString = ALREADY_DEP2_STRING;
					JOptionPane.showMessageDialog(this, warnString, WFStrings.ERROR_STRING, JOptionPane.ERROR_MESSAGE);
				}
			}
		}

		private void removeLibraryFiles()
		{
			if (!this.libraryList.isSelectionEmpty())
			{
				// Files are collected first and removed afterwards, because each removal shifts
				// rows and would make the remaining selected indices point at the wrong files.
				int[] indices = this.libraryList.getSelectedIndices();
				Vector selectedFiles = new Vector();
				for (int i = 0; i < indices.length; i++)
				{
					File file = this.libraryModel.getFile(indices[i]);
					selectedFiles.addElement(file);
				}

				Enumeration enumeration = selectedFiles.elements();
				while (enumeration.hasMoreElements())
				{
					File file = (File) enumeration.nextElement();
					this.libraryModel.removeFile(file);
				}
			}
		}

		/**
		 * Same two-step removal as removeLibraryFiles, on the resource list.
		 */
		private void removeResourceFiles()
		{
			if (!this.resourceList.isSelectionEmpty())
			{
				int[] indices = this.resourceList.getSelectedIndices();
				Vector selectedFiles = new Vector();
				for (int i = 0; i < indices.length; i++)
				{
					File file = this.resourceModel.getFile(indices[i]);
					selectedFiles.addElement(file);
				}

				Enumeration enumeration = selectedFiles.elements();
				while (enumeration.hasMoreElements())
				{
					File file = (File) enumeration.nextElement();
					this.resourceModel.removeFile(file);
				}
			}
		}

		/**
		 * Hands the edited lists to the outer object and always reports success. Jars are
		 * registered again at once, while resources are only stored for updateResDependencies.
		 */
		@Override
		protected boolean applySelected()
		{
			setJarDependencies(this.libraryModel.getFiles());
			setResFiles(this.resourceModel.getFiles());
			return true;
		}

		/**
		 * Dispatches on the command strings set on the four buttons; a command that matches none
		 * is ignored.
		 */
		public void actionPerformed(ActionEvent e)
		{
			if (e.getActionCommand().equals(decodeDialogString("")))
				addLibraryFiles();
			else if (e.getActionCommand().equals(decodeDialogString("")))
				removeLibraryFiles();
			else if (e.getActionCommand().equals(decodeDialogString("")))
				addResourceFiles();
			else if (e.getActionCommand().equals(decodeDialogString("")))
				removeResourceFiles();
		}

		/**
		 * List model over a Vector it does not copy, so getFiles returns the same Vector the
		 * caller passed in, and edits show through both references.
		 */
		public class FileListModel extends AbstractListModel
		{
			private Vector files;

			public Vector getFiles()
			{
				return this.files;
			}

			public boolean contains(File file)
			{
				// The checksum form of the name is compared too, since stored entries may carry
				// that name instead of the plain one.
				String csName = FileDependency.createCheckSumName(file);
				Enumeration enumeration = files.elements();
				while (enumeration.hasMoreElements())
				{
					File f = (File) enumeration.nextElement();
					if (file.getName().equalsIgnoreCase(f.getName()) || csName.equalsIgnoreCase(f.getName()))
						return true;
				}
				return false;
			}

			public FileListModel(Vector files)
			{
				this.files = files;
			}

			public int getSize()
			{
				return files.size();
			}

			public void addFile(File file)
			{
				files.addElement(file);
				// Notifies the JList so the new row is drawn.
				fireIntervalAdded(this, files.indexOf(file), files.indexOf(file));
			}

			public File getFile(int index)
			{
				return (File) files.elementAt(index);
			}

			public void removeFile(File file)
			{
				// The index is taken before removal so listeners learn which row disappeared.
				int index = files.indexOf(file);
				files.remove(file);
				fireIntervalRemoved(this, index, index);
			}

			public Object getElementAt(int index)
			{
				// Shows the name without its checksum part, while getFile still returns the stored
				// file.
				return FileDependency.removeCheckSum(((File) files.elementAt(index)).getName());
			}
		}
	}

	// XOR-decodes an obfuscated string with a repeating five-value key
	private static String decodeString(String signature)
	{
		// The key repeats every five characters, so position 5 uses the same key as position 0;
		// since XOR is its own inverse, applying the method twice returns the input.
		char[] ret = signature.toCharArray();
		for (int n = 0, len = ret.length; n < len; n++)
		{
			int key;
			switch (n % 5)
			{
				case 0:
					key = 30;
					break;
				case 1:
					key = 111;
					break;
				case 2:
					key = 24;
					break;
				case 3:
					key = 95;
					break;
				default:
					key = 11;
					break;
			}
			ret[n] ^= key;
		}
		return new String(ret);
	}

	// XOR-decodes an obfuscated string of the resources dialog with its own five-value key
	private static String decodeDialogString(String signature)
	{
		// Uses the same scheme as decodeString with different key values, so a string meant for
		// one method cannot be read with the other.
		char[] ret = signature.toCharArray();
		for (int n = 0, len = ret.length; n < len; n++)
		{
			int key;
			switch (n % 5)
			{
				case 0:
					key = 91;
					break;
				case 1:
					key = 79;
					break;
				case 2:
					key = 95;
					break;
				case 3:
					key = 88;
					break;
				default:
					key = 86;
					break;
			}
			ret[n] ^= key;
		}
		return new String(ret);
	}
}
