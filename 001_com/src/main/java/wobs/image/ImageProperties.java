/*
 * Holds the editable settings of an image element: its image file, fill mode, rotation angle,
 * anti-alias and blue-mask flags, and a parameter name. These settings are exposed as a property
 * editor collection. Each editor's listener calls a setter. Each setter records an undoable edit
 * with the old and new value, then stores the value and fires a property change, so an undo goes
 * back through the same setter. Changing the image file groups its edits into one compound undo
 * step and resizes the operator area to the new image. writeExternal and readExternal persist the
 * state, reading older layouts by version, and writeData emits a compact form.
 */
package wobs.image;

import com.galnotec.LicenseManager;
import com.galnotec.gui.WF;
import com.galnotec.gui.misc.ImageFileChooser;
import com.galnotec.gui.misc.ImagePanel;
import com.galnotec.project.FileDependency;
import com.galnotec.project.Project;
import com.galnotec.project.WobProperties;
import com.galnotec.propertyeditor.BooleanPropertyEditor;
import com.galnotec.propertyeditor.ComboBoxPropertyEditor;
import com.galnotec.propertyeditor.FilePropertyEditor;
import com.galnotec.propertyeditor.LabelPropertyEditor;
import com.galnotec.propertyeditor.NumberPropertyEditor;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;
import com.galnotec.propertyeditor.StringPropertyEditor;
import com.galnotec.undo.UndoableBooleanEdit;
import com.galnotec.undo.UndoableDoubleEdit;
import com.galnotec.undo.UndoableFileEdit;
import com.galnotec.undo.UndoableIntegerEdit;
import com.galnotec.undo.UndoableStringEdit;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFUtils;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Enumeration;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import java.awt.image.BufferedImage;

/**
 * Properties for the ImageWob
 */
public class ImageProperties extends WobProperties implements Externalizable,
		PropertyEditorCollectionFactory {

	static final long serialVersionUID = -2364472749683539787L;

	/**
	 * Starts as an empty string so setParameterName can call equals on it and the writers can pass
	 * it to writeUTF.
	 */
	public String parameterName = ""; //$NON-NLS-1$
	/** flag indicating whether the blue mask is used  */
	private boolean blueMask;
	/** flag indicating if the image should be antialiased */
	private boolean antiAlias;

	/**
	 * Created lazily by getImagePanel. setBlueMask and changeImageFile use it directly, so the
	 * panel must exist before either is called.
	 */
	private ImagePanel imagePanel;

	/**
	 * The applyMethod indicates how the image should react to the size of the
	 * model it's attached to. See the RESIZE_KEEP_ASPECT_FILL etc constants
	 */
	private int applyMethod = RESIZE_FILL;

	/** the image is resized to fit keeping its aspect ratio */
	public static final int RESIZE_KEEP_ASPECT_FILL = 0;
	/** the image is resized to fill it completely  */
	public static final int RESIZE_FILL = 1;
	/** the image is used in its original size */
	public static final int ORIGINAL_SIZE_FILL = 2;
	/** the image is tiled to fill operator area */
	public static final int TILE_FILL = 3;

	/**
	 * the original Dimensions of the image, this field is not used by the
	 * player
	 */
	private Dimension originalDimension = null;
	/**
	 * Cached display text for the file size; it stays null until updateFileSizeInfo first runs,
	 * which createPropertyEditorCollection triggers on demand.
	 */
	private String fileSizeInfo = null;

	/** the rotation angle for the image */
	private double rotationAngle;

	/**
	 * Only acts while no image resource is registered yet. It lets the user pick a file and falls
	 * back to a file in the application image folder when the dialog is cancelled. It then sizes
	 * the target area to the image's pixel size and registers the file.
	 */
	public void init() {
		if (getPlayerResourceById("") == null) { //$NON-NLS-1$
			File file = null;
			file = chooseFile(WF.mainFrame);
			if (file == null) {
				file = new File(WFConstants.APPLICATION_DATA_IMAGE_FOLDER,
						(decryptString(""))); //$NON-NLS-1$
			}

			try {
				// ImageIO.read returns null for a format it cannot decode, so the getWidth call
				// below throws and is caught the same way as a read error, leaving the target area
				// size unchanged.
				BufferedImage bimg = ImageIO.read(file);
				Dimension imageSize = new Dimension(bimg.getWidth(null), bimg
						.getHeight(null));
				getTargetArea().setSize(imageSize);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Registered even if reading failed above, so the element always ends up with a
			// resource.
			addPlayerResource(file, "", true, 1); //$NON-NLS-1$
		}
	}

	/** opens the file chooser dialog to set the image file */
	public void openDialog() {
		File file = chooseFile(WF.mainFrame);
		if (file != null) {
			changeImageFile(file);
		}
	}

	/**
	 * Launches a file chooser and returns a file if the file was chosen if
	 * null, the dialog was canceled
	 */
	public static File chooseFile(Frame frame) {
    
		// The same key is used to look up and to save the last folder, so the next dialog opens
		// where the previous selection was made.
		String rootKey = decryptString(""); //$NON-NLS-1$
   		File file = null;
		// When no folder was saved yet, a subfolder of the user resources folder is the start
		// point.
		File defaultFolder = WFUtils.getDefaultFolder(rootKey, new File(
				WFConstants.USER_RESOURCES_FOLDER, decryptString(""))); //$NON-NLS-1$

		ImageFileChooser fileChooser = new ImageFileChooser(defaultFolder);
		fileChooser
				.setImageFileFilters(new String[] { decryptString(""), //$NON-NLS-1$
					decryptString(""), //$NON-NLS-1$
					decryptString(""), //$NON-NLS-1$
					decryptString("") }); //$NON-NLS-1$

		int returnVal = fileChooser.showOpenDialog(frame);

		// Cancel or an error leaves file as null, which callers treat as "no change".
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			file = fileChooser.getSelectedFile();
			WFUtils.saveDefaultFolder(rootKey, fileChooser.getSelectedFile());
		}

		return file;
	}

	private void updateFileSizeInfo() {
		// Dividing the byte length by 102.4 gives tenths of a kilobyte, the int cast truncates,
		// and the later division by 10 restores one decimal. For example, 51200 bytes gives 500
		// and then 50.0, and 1500 bytes gives 14.65, then 14, then 1.4.
		int sizeKb = (int) (getPlayerResourceById("").length() / 102.4); //$NON-NLS-1$
		fileSizeInfo = WFUtils.format(Messages
				.getString(decryptString("")), new Object[] { String //$NON-NLS-1$
				.valueOf((double) sizeKb / 10) });
		firePropertyChange(decryptString(""), null, new String(fileSizeInfo)); //$NON-NLS-1$
	}

	/**
	 * Builds the editors in a fixed order: file, original size, file size, rotation, fill mode,
	 * anti-alias, blue mask, and, for some licenses, the parameter name. Each editor's listener
	 * forwards the new value to the matching setter, so editor changes get undo support.
	 */
	public PropertyEditorCollection createPropertyEditorCollection() {
		PropertyEditorCollection collection = new PropertyEditorCollection(this);

		File startFolder = new File(WFConstants.USER_RESOURCES_FOLDER, decryptString(""));//$NON-NLS-1$
		FilePropertyEditor imageEditor = new FilePropertyEditor(
				decryptString(""), Messages.getString(decryptString("")), getImageFile(), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				new String[] { decryptString(""), decryptString(""), //$NON-NLS-1$ //$NON-NLS-2$
						decryptString(""), decryptString("") }, //$NON-NLS-1$  //$NON-NLS-2$
				null, startFolder, decryptString(""), true); //$NON-NLS-1$
		// The file editor's default text area takes the size of the current operator area.
		imageEditor.setDefaultTextDimension(_getWobModel()
				.getOperatorAreaModel().getOperatorArea().getSize());
		imageEditor.addPropertyChangeListener(new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				File chosenFile = (File) evt.getNewValue();
				changeImageFile(chosenFile);
			}
		});
		collection.addPropertyEditor(imageEditor);

		// Original size is not read from streams of format 41 or older, so it is computed here
		// from the current image file the first time the editors are built.
		if (originalDimension == null) {
			File imageFile = getPlayerResourceById("");//$NON-NLS-1$
			ImageIcon tmp = new ImageIcon(imageFile.getAbsolutePath());
			originalDimension = new Dimension(tmp.getIconWidth(), tmp
					.getIconHeight());
		}

		collection.addPropertyEditor(new LabelPropertyEditor(decryptString(""), //$NON-NLS-1$
				Messages.getString(decryptString("")), formatDimensions( //$NON-NLS-1$ //$NON-NLS-2$
						getOriginalDimension().width, getOriginalDimension().height)));

		if (fileSizeInfo == null)
			updateFileSizeInfo();
		collection.addPropertyEditor(new LabelPropertyEditor(decryptString(""), //$NON-NLS-1$
				Messages.getString(decryptString("")), fileSizeInfo)); //$NON-NLS-1$

		NumberPropertyEditor ne = new NumberPropertyEditor(decryptString(""), //$NON-NLS-1$
				Messages.getString(decryptString("")), new Double( //$NON-NLS-1$ //$NON-NLS-2$
						getRotationAngle()));
		// Rotation input is limited to 0 to 360 degrees.
		ne.setMin(new Double(0));
		ne.setMax(new Double(360));
		ne.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				double rotation = ((Double) evt.getNewValue()).doubleValue();
				setRotationAngle(rotation);
			}
		});
		collection.addPropertyEditor(ne);

		// combobox see resize behaviour
		ComboBoxPropertyEditor rb = new ComboBoxPropertyEditor(decryptString(""),//$NON-NLS-1$
				Messages.getString(decryptString("")), //$NON-NLS-1$
				new String[] {
						Messages
								.getString(decryptString("")), //$NON-NLS-1$
						Messages
								.getString(decryptString("")), //$NON-NLS-1$
						Messages
								.getString(decryptString("")), //$NON-NLS-1$
						Messages
								.getString(decryptString("")) }, //$NON-NLS-1$
				getApplyMethod());

		// getApplyMethod() is the initial selection and the Integer returned is stored unchanged,
		// so the four labels' order must match the constants 0 to 3.
		rb.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				int fillMode = ((Integer) evt.getNewValue()).intValue();
				setApplyMethod(fillMode);
			}
		});
		collection.addPropertyEditor(rb);

		BooleanPropertyEditor aa = new BooleanPropertyEditor(decryptString(""), //$NON-NLS-1$
				Messages.getString(decryptString("")), isAntiAlias()); //$NON-NLS-1$
		aa.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				boolean antiAlias = ((Boolean) evt.getNewValue())
						.booleanValue();
				setAntiAlias(antiAlias);
			}
		});
		collection.addPropertyEditor(aa);

		BooleanPropertyEditor be = new BooleanPropertyEditor(decryptString(""), //$NON-NLS-1$
				Messages.getString(decryptString("")), isBlueMask()); //$NON-NLS-1$
		be.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				boolean value = ((Boolean) evt.getNewValue()).booleanValue();
				setBlueMask(value);
			}
		});
		collection.addPropertyEditor(be);

		// The parameter name editor is left out for license type 23.
		if (LicenseManager.getLicenseType() != 23) {
			StringPropertyEditor pe = new StringPropertyEditor(decryptString(""), //$NON-NLS-1$
					Messages.getString(decryptString("")), "" + getParameterName()); //$NON-NLS-1$ //$NON-NLS-2$
			pe.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					String name = (String) evt.getNewValue();
					setParameterName(name);
				}
			});
			collection.addPropertyEditor(pe);
		}
		// Registering the collection as a listener lets property changes fired by the setters,
		// including those from undo, reach the editors.
		addPropertyChangeListener(collection);
		return collection;
	}

	/**
	 * Method setRotationAngle.
	 * 
	 * @param angle
	 *            the rotationAngle in degree
	 */
	public void setRotationAngle(double angle) {
		// Equal values are ignored, so no empty undo edit is recorded. The edit captures the
		// current angle before the assignment below overwrites it.
		if (this.rotationAngle != angle) {
			UndoableDoubleEdit rotationEdit = new UndoableDoubleEdit(
					rotationAngle, angle) {

				public void setValue(double angle) {
					setRotationAngle(angle);
				}
			};
			getUndoManager().addEdit(rotationEdit);

			rotationAngle = angle;

			firePropertyChange(decryptString(""), null, new Double(rotationAngle)); //$NON-NLS-1$
		}
	}

	/**
	 * Method getRotationAngle.
	 * 
	 * @return double the rotation angle in degree
	 */
	public double getRotationAngle() {
		return rotationAngle;
	}

	/**
	 * The message takes two arguments, width first and height second.
	 */
	private static String formatDimensions(int width, int heigth) {
		return WFUtils.format(Messages
				.getString(decryptString("")), //$NON-NLS-1$
				new Object[] { String.valueOf(width),
						String.valueOf(heigth) });
	}

	/**
	 * The dimension is dereferenced without a check, so it must not be null. Listeners receive the
	 * formatted text rather than the Dimension itself.
	 */
	public void setOriginalDimension(Dimension dimension) {
		this.originalDimension = dimension;
		firePropertyChange(decryptString(""), null, //$NON-NLS-1$
				formatDimensions(dimension.width, dimension.height));
	}

	public Dimension getOriginalDimension() {
		return originalDimension;
	}

	public void setParameterName(String newParameterName) {
		// The current name is dereferenced, so it must be non-null when this is called.
		if (!parameterName.equals(newParameterName)) {
			UndoableStringEdit parameterNameEdit = new UndoableStringEdit(
					parameterName, newParameterName) {

				public void setValue(String newValue) {
					setParameterName(newValue);
				}
			};
			getUndoManager().addEdit(parameterNameEdit);

			parameterName = newParameterName;
			firePropertyChange(decryptString(""), null, new String( //$NON-NLS-1$
					newParameterName));
		}
	}

	public String getParameterName() {
		return parameterName;
	}

	/**
	 * Method setBlueMask. set if the image should be 'blue' masked
	 * 
	 * @param value
	 *            true if the image should be masked
	 */
	public void setBlueMask(boolean value) {
		if (blueMask != value) {
			UndoableBooleanEdit blueMaskEdit = new UndoableBooleanEdit(
					blueMask, value) {

				public void setValue(boolean state) {
					setBlueMask(state);
				}
			};
			getUndoManager().addEdit(blueMaskEdit);
			blueMask = value;

			// Pushes the mask to the panel and forces an operator area redraw so the change shows
			// at once; the panel must already exist.
			imagePanel.setToBlueMask(blueMask);
			_getWobModel().getOperatorAreaModel().forceOperatorAreaViewUpdate();
			firePropertyChange(decryptString(""), null, new Boolean(blueMask)); //$NON-NLS-1$
		}
	}

	/**
	 * Method isBlueMask.
	 * 
	 * @return boolean true if the image is blue masked
	 */
	public boolean isBlueMask() {
		return blueMask;
	}

	/**
	 * Method setAntiAlias.
	 * 
	 * @param value
	 *            true if the image should be anti aliased
	 */
	public void setAntiAlias(boolean value) {
		// Unlike setBlueMask, this only records the edit and fires the change; it neither updates
		// the panel nor forces a redraw.
		if (antiAlias != value) {
			UndoableBooleanEdit antiAliasEdit = new UndoableBooleanEdit(
					antiAlias, value) {

				public void setValue(boolean state) {
					setAntiAlias(state);
				}
			};
			getUndoManager().addEdit(antiAliasEdit);
			antiAlias = value;

			firePropertyChange(decryptString(""), null, new Boolean(antiAlias)); //$NON-NLS-1$
		}
	}

	/**
	 * Method isAntiAlias.
	 * 
	 * @return boolean true if the image is antialiased
	 */
	public boolean isAntiAlias() {
		return antiAlias;
	}

	/**  sets a new image file for the ImageWob */
	public void changeImageFile(File file) {
		// Files are compared by name only, so picking a file with the same name from another
		// folder changes nothing.
		if (getPlayerResourceById("").getName().equals(file.getName()) == false) { //$NON-NLS-1$
			// The file swap, the area resize and the derived info updates form one compound undo
			// step until endCompound below.
			getUndoManager().startCompound(
					Messages.getString(decryptString(""))); //$NON-NLS-1$

			// The old file is captured before addPlayerResource replaces the resource, so undo
			// restores the previous image.
			UndoableFileEdit fileEdit = new UndoableFileEdit(getImageFile(),
					file) {
				public void setValue(File value) {
					changeImageFile(value);
				}
			};
			getUndoManager().addEdit(fileEdit);
			addPlayerResource(file, "", true, 1); //$NON-NLS-1$
			imagePanel.getImageDimension();
			imagePanel.setImageFile(getPlayerResourceById("")); //$NON-NLS-1$
			// The operator area keeps its x and y position but takes the new image's pixel width
			// and height.
			Rectangle operatorAreaRect = _getWobModel().getOperatorAreaModel()
					.getOperatorArea();
			_getWobModel().getOperatorAreaModel().setOperatorArea(
					new Rectangle(operatorAreaRect.x, operatorAreaRect.y,
							imagePanel.getImageDimension().width,
							imagePanel.getImageDimension().height));
			
			firePropertyChange(decryptString(""), null, file); //$NON-NLS-1$
			// Runs after the resource is replaced, so the original size and file size describe the
			// new file.
			setOriginalDimension(imagePanel.getImageDimension());
			updateFileSizeInfo();
			getUndoManager().endCompound();
		}
	}

	public File getImageFile() {
		return getPlayerResourceById("");//$NON-NLS-1$
	}

	/**
	 * @return Returns the applyMethod.
	 */
	public int getApplyMethod() {
		return applyMethod;
	}

	/**
	 * @param applyMethod
	 *            The applyMethod to set.
	 */
	public void setApplyMethod(int applyMethod) {

		// The edit captures the old mode before the field is overwritten. The view update makes
		// the new fill behaviour visible immediately.
		if (this.applyMethod != applyMethod) {
			UndoableIntegerEdit applyMethodEdit = new UndoableIntegerEdit(
					this.applyMethod, applyMethod) {

				public void setValue(int applyMethod) {
					setApplyMethod(applyMethod);
				}
			};
			getUndoManager().addEdit(applyMethodEdit);
			this.applyMethod = applyMethod;
			_getWobModel().getOperatorAreaModel().forceOperatorAreaViewUpdate();
			firePropertyChange(decryptString(""), null, new Integer(applyMethod)); //$NON-NLS-1$
		}
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		try {
			// The cast requires an ObjectOutputStream. Any failure, including a failed cast, is
			// printed and rethrown wrapped in an IOException.
			ObjectOutputStream os = (ObjectOutputStream) out;
			super.writeExternal(os);
			
			os.writeInt(applyMethod);
			os.writeBoolean(blueMask);
			// The two constant true values occupy slots that readExternal reads and discards. The
			// write order here must match the read order there.
			os.writeBoolean(true);
			os.writeBoolean(antiAlias);
			os.writeBoolean(true);
			os.writeUTF(parameterName);
			os.writeObject(originalDimension);
			os.writeDouble(rotationAngle);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		}
	}

	public void readExternal(ObjectInput in) {
		try {
			ObjectInputStream is = (ObjectInputStream) in;
			super.readExternal(is);
			
			// Streams from versions below 1.3 carry an extra object at this point, which is read
			// and dropped.
			if (Project.getLoadingWobVersion(decryptString("")) < 1.3) //$NON-NLS-1$
				is.readObject();

			// Versions below 1.2 stored only a tile flag: true maps to TILE_FILL and false to
			// RESIZE_FILL.
			if (Project.getLoadingWobVersion(decryptString("")) < 1.2) { //$NON-NLS-1$
				boolean tile = is.readBoolean();
				if (tile)
					applyMethod = TILE_FILL;
				else
					applyMethod = RESIZE_FILL;
			} else {
				applyMethod = is.readInt();
			}

			blueMask = is.readBoolean();
			// Read only to stay in step with the first constant boolean written after the blue
			// mask.
			boolean b = is.readBoolean();
			antiAlias = is.readBoolean();

			// Format 26 and later adds the second constant boolean and the parameter name.
			if (Project.fileFormatVersion >= 26) {
				b = is.readBoolean();
				parameterName = is.readUTF();
			}

			// Format 41 and older lacks this; the field then stays null until
			// createPropertyEditorCollection computes it.
			if (Project.fileFormatVersion > 41)
				originalDimension = (Dimension) is.readObject();

			if (Project.fileFormatVersion >= 44)
				rotationAngle = is.readDouble();

			// For format 53 and older, dependency entries whose file name matches either of two
			// fixed names are removed from the dependency table.
			if (Project.fileFormatVersion < 54) {
				// drop the dependencies on either of the two listed image files
				Enumeration ids = _getWobModel().getDependencyTable().keys();
				while (ids.hasMoreElements()) {
					String resourceId = (String) ids.nextElement();
					FileDependency dependency = (FileDependency) _getWobModel().getDependencyTable().get(resourceId);
					if (dependency.getFileName().equals(decryptString(""))
							|| dependency.getFileName().equals(decryptString(""))) //$NON-NLS-1$ //$NON-NLS-2$
						_getWobModel().getDependencyTable().remove(resourceId);
				}
			}
		} catch (Exception e) {
			// Errors are printed and swallowed. Any fields not yet read keep their previous
			// values.
			e.printStackTrace();
		}
	}

	public String toString() {
		// Shows the resource file name with its checksum part removed.
		return FileDependency.removeCheckSum(getPlayerResourceById("").getName());//$NON-NLS-1$
	}

	public ImagePanel getImagePanel() {
		if (imagePanel == null) {
			createImagePanel();
		}
		return imagePanel;
	}

	public String getImageName() {
		return getPlayerResourceById("").getName();//$NON-NLS-1$
	}

	/**
	 * Initialises the panel with the current image file and blue-mask state, so a panel created
	 * after loading matches the stored settings.
	 */
	private void createImagePanel() {
		if (imagePanel == null) {
			imagePanel = new ImagePanel();
			imagePanel.setImageFile(getPlayerResourceById("")); //$NON-NLS-1$
			imagePanel.setToBlueMask(blueMask);
			imagePanel.repaint();
		}
	}

	/**
	 * Writes a compact layout: the fill mode as one byte, the two flags, the parameter name, and
	 * the rotation narrowed to a float. Errors are printed, not thrown.
	 */
	public void writeData(DataOutputStream dos) {
		try {
			dos.write((byte) applyMethod);
			dos.writeBoolean(blueMask);
			dos.writeBoolean(antiAlias);
			dos.writeUTF(parameterName);
			dos.writeFloat((float) rotationAngle);
		} catch (IOException e) {
			System.out.println(e);
		}
	}
    /**
     * Each character is XORed with one of five fixed values chosen by its index modulo 5. The key
     * repeats every five characters, and applying the function twice returns the input.
     */
    private static String decryptString(String data) {
        
        char[] charData = data.toCharArray();
        for(int i=0,n=charData.length;i<n;i++)
            charData[i] ^= (char)(i%5==0? (char) 20 : i%5 == 1 ? (char) 122 : i%5 == 2 ? 'm' : i%5 == 3 ? '#' : 'N');
        return new String(charData);
    }
}
