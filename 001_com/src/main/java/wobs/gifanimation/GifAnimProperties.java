/*
 * Holds the settings of an image element (the image file, how it is fitted into its area,
 * rotation, an enabled flag, a startup playback mode and an optional parameter name) and connects
 * them to the property editor UI, the undo manager and persistence. createPropertyEditorCollection
 * builds one editor per setting and routes each editor change into the matching setter. Each
 * setter records an undoable edit, stores the value and fires a property change, which the editor
 * collection also listens to. The file name is resolved against the temporary files folder, so
 * init or readExternal must set it before the editors, the image panel or getFile are used.
 */
package wobs.gifanimation;

import com.galnotec.LicenseManager;
import com.galnotec.WobHandler;
import com.galnotec.gui.WF;
import com.galnotec.gui.misc.ImageFileChooser;
import com.galnotec.gui.misc.ImagePanel;
import com.galnotec.project.FileDependency;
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
import java.awt.image.BufferedImage;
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

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class GifAnimProperties extends WobProperties implements Externalizable, PropertyEditorCollectionFactory {
 static final long serialVersionUID = -834472749183529387L;
 private String fileName = null;
 private boolean enabled;
 public String parameterName = "";
 private ImagePanel imagePanel;
 /**
  * Starts as RESIZE_FILL; GifAnimTargetAreaView picks its drawing branch by comparing this value
  * with 0 to 3.
  */
 private int applyMethod = 1;
 public static final int RESIZE_KEEP_ASPECT_FILL = 0;
 public static final int RESIZE_FILL = 1;
 public static final int ORIGINAL_SIZE_FILL = 2;
 public static final int TILE_FILL = 3;
 private Dimension originalDimension = null;
 private String fileSizeInfo = null;
 private double rotationAngle;
 /**
  * Starts as LOOP; the value is one of the five playback constants below.
  */
 private int startupMode = 2;
 public static final int STOPPED = 0;
 public static final int PLAY = 1;
 public static final int LOOP = 2;
 public static final int PLAY_BACKWARDS = 3;
 public static final int LOOP_BACKWARDS = 4;

 /**
  * Reports the size in kilobytes truncated to one decimal: 1500 bytes gives 1500 / 102.4 = 14.6,
  * cast to 14, then 14 / 10.0 = 1.4.
  */
 private void updateFileSizeInfo() {
  File file = new File(WFConstants.TMPFILES_FOLDER, fileName);
  this.fileSizeInfo = WFUtils.format(Messages.getString(decodeString("")), new Object[] { String.valueOf((int)(file.length() / 102.4D) / 10.0D) });
  firePropertyChange(decodeString(""), null, new String(this.fileSizeInfo));
 }

 private static String formatDimension(int width, int height) {
  return WFUtils.format(Messages.getString(decodeString("")), new Object[] { String.valueOf(width), String.valueOf(height) });
 }

 /**
  * Editors are added in display order, and each listener forwards the new value to a setter so the
  * change is undoable. Registering the collection as a listener at the end lets later changes from
  * setters, such as a new file's size and dimension, reach the editors.
  */
 public PropertyEditorCollection createPropertyEditorCollection() {
  PropertyEditorCollection propertyEditorCollection = new PropertyEditorCollection(this);
  File resourceFileInDir = new File(WFConstants.USER_RESOURCES_FOLDER, decodeString(""));

  FilePropertyEditor file = new FilePropertyEditor(decodeString(""), Messages.getString(decodeString("")), getFile(), new String[] { decodeString("") }, null, resourceFileInDir, decodeString(""), true);

  // The editor's default text size is taken from the current operator area size.
  file.setDefaultTextDimension(_getWobModel().getOperatorAreaModel().getOperatorArea().getSize());
  file.addPropertyChangeListener(new PropertyChangeListener() {
   public void propertyChange(PropertyChangeEvent evt) {
    File file = (File)evt.getNewValue();
    GifAnimProperties.this.setFile(file);
   }
  });
  propertyEditorCollection.addPropertyEditor(file);
  // The original dimension is computed lazily from the temp copy of the image when it was neither
  // read from storage nor set by setFile.
  if (this.originalDimension == null) {
   File tmpImageFile = new File(WFConstants.TMPFILES_FOLDER, this.fileName);
   ImageIcon icon = new ImageIcon(tmpImageFile.getAbsolutePath());
   this.originalDimension = new Dimension(icon.getIconWidth(), icon.getIconHeight());
  }

  propertyEditorCollection.addPropertyEditor(new LabelPropertyEditor(decodeString(""), Messages.getString(decodeString("")), formatDimension(getOriginalDimension().width, getOriginalDimension().height)));

  if (this.fileSizeInfo == null) this.updateFileSizeInfo();

  propertyEditorCollection.addPropertyEditor(new LabelPropertyEditor(decodeString(""), Messages.getString(decodeString("")), this.fileSizeInfo));

  NumberPropertyEditor rotationAngleEditor = new NumberPropertyEditor(decodeString(""), Messages.getString(decodeString("")), new Double(getRotationAngle()));

  // Rotation angles are limited to the range 0 to 360 degrees.
  rotationAngleEditor.setMin(new Double(0.0D));
  rotationAngleEditor.setMax(new Double(360.0D));
  rotationAngleEditor.addPropertyChangeListener(new PropertyChangeListener() {
   public void propertyChange(PropertyChangeEvent evt) {
    double angle = ((Double)evt.getNewValue()).doubleValue();
    GifAnimProperties.this.setRotationAngle(angle);
   }
  });
  propertyEditorCollection.addPropertyEditor(rotationAngleEditor);

  // The reported Integer is stored as the apply method, so the order of these four labels has to
  // match the fill constants 0 to 3.
  ComboBoxPropertyEditor applyToAllEditor = new ComboBoxPropertyEditor(decodeString(""), Messages.getString(decodeString("")), new String[] { Messages.getString(decodeString("")), Messages.getString(decodeString("")), Messages.getString(decodeString("")), Messages.getString(decodeString("")) }, getApplyMethod());

  applyToAllEditor.addPropertyChangeListener(new PropertyChangeListener() {
   public void propertyChange(PropertyChangeEvent evt) {
    int applyMethod = ((Integer)evt.getNewValue()).intValue();
    GifAnimProperties.this.setApplyMethod(applyMethod);
   }
  });
  propertyEditorCollection.addPropertyEditor(applyToAllEditor);

  BooleanPropertyEditor enabledEditor = new BooleanPropertyEditor(decodeString(""), Messages.getString(decodeString("")), isEnabled());

  enabledEditor.addPropertyChangeListener(new PropertyChangeListener() {
   public void propertyChange(PropertyChangeEvent evt) {
    boolean enabled = ((Boolean)evt.getNewValue()).booleanValue();
    GifAnimProperties.this.setEnabled(enabled);
   }
  });
  propertyEditorCollection.addPropertyEditor(enabledEditor);

  // The five labels follow the playback constants STOPPED to LOOP_BACKWARDS, and the reported
  // Integer becomes the startup mode.
  ComboBoxPropertyEditor startupModeEditor = new ComboBoxPropertyEditor(decodeString(""), Messages.getString(decodeString("")), new String[] { Messages.getString(decodeString("")), Messages.getString(decodeString("")), Messages.getString(decodeString("")), Messages.getString(decodeString("")), Messages.getString(decodeString("")) }, this.startupMode);

  startupModeEditor.addPropertyChangeListener(new PropertyChangeListener() {
   public void propertyChange(PropertyChangeEvent evt) {
    int startupMode = ((Integer)evt.getNewValue()).intValue();
    GifAnimProperties.this.setStartupMode(startupMode);
   }
  });
  propertyEditorCollection.addPropertyEditor(startupModeEditor);
  // The parameter name editor is added only when the license type is not 23.
  if (LicenseManager.getLicenseType() != 23) {
   StringPropertyEditor parameterNameEditor = new StringPropertyEditor(decodeString(""), Messages.getString(decodeString("")), "" + getParameterName());

   parameterNameEditor.addPropertyChangeListener(new PropertyChangeListener() {
    public void propertyChange(PropertyChangeEvent evt) {
     String parameterName = (String)evt.getNewValue();
     GifAnimProperties.this.setParameterName(parameterName);
    }
   });
   propertyEditorCollection.addPropertyEditor(parameterNameEditor);
  }
  addPropertyChangeListener(propertyEditorCollection);
  return propertyEditorCollection;
 }

 /**
  * Like the other setters, this returns at once when nothing changes, so no empty undo steps are
  * recorded; the edit's setValue calls back into this setter when the edit is replayed.
  */
 public void setStartupMode(int mode) {
  if (getStartupMode() != mode) {
   UndoableIntegerEdit edit = new UndoableIntegerEdit(getStartupMode(), mode) {
    public void setValue(int value) {
     GifAnimProperties.this.setStartupMode(value);
    }
   };
   getUndoManager().addEdit(edit);
   this.startupMode = mode;
   this.firePropertyChange(decodeString(""), null, new Integer(mode));
  }
 }
 public int getStartupMode() {
  return this.startupMode;
 }

 public void setRotationAngle(double angle) {
  if (this.rotationAngle != angle) {
   UndoableDoubleEdit edit = new UndoableDoubleEdit(this.rotationAngle, angle) {
    public void setValue(double value) {
     GifAnimProperties.this.setRotationAngle(value);
    }
   };
   getUndoManager().addEdit(edit);
   this.rotationAngle = angle;
   this.firePropertyChange(decodeString(""), null, new Double(angle));
  }
 }

 public double getRotationAngle() {
  return this.rotationAngle;
 }

 /**
  * No undo edit is recorded here; the listeners receive the dimension already formatted as text.
  */
 public void setOriginalDimension(Dimension dimension) {
  this.originalDimension = dimension;
  this.firePropertyChange(decodeString(""), null, formatDimension(dimension.width, dimension.height));
 }

 public Dimension getOriginalDimension() {
  return this.originalDimension;
 }

 /**
  * name must not be null, because writeExternal and writeData write it with writeUTF.
  */
 public void setParameterName(String name) {
  if (!this.parameterName.equals(name)) {
   UndoableStringEdit edit = new UndoableStringEdit(this.parameterName, name) {
    public void setValue(String value) {
     GifAnimProperties.this.setParameterName(value);
    }
   };
   getUndoManager().addEdit(edit);

   this.parameterName = name;
   this.firePropertyChange(decodeString(""), null, new String(name));
  }
 }

 public String getParameterName() {
  return this.parameterName;
 }

 public void setEnabled(boolean enabled) {
  if (this.enabled != enabled) {
   UndoableBooleanEdit edit = new UndoableBooleanEdit(this.enabled, enabled) {
    public void setValue(boolean value) {
     GifAnimProperties.this.setEnabled(value);
    }
   };
   getUndoManager().addEdit(edit);
   this.enabled = enabled;
   this.firePropertyChange(decodeString(""), null, new Boolean(enabled));
  }
 }

 public boolean isEnabled() {
  return this.enabled;
 }

 /**
  * All steps are grouped in one compound undo entry, so a single undo reverts the file and the
  * area resize together. The image panel must already exist (via getImagePanel), and a file whose
  * name equals the current one is ignored.
  */
 public void setFile(File file) {
  if (!this.fileName.equals(file.getName())) {
   getUndoManager().startCompound(Messages.getString(decodeString("")));
   UndoableFileEdit edit = new UndoableFileEdit(getFile(), file) {
    public void setValue(File value) {
     GifAnimProperties.this.setFile(value);
    }
   };
   getUndoManager().addEdit(edit);
   // The file is registered as a player resource, and only the name of the returned file is kept,
   // so later lookups go through the temporary files folder.
   file = addPlayerResource(file, "", true, 1);
   this.fileName = file.getName();
   this.imagePanel.getImageDimension();
   this.imagePanel.setImageFile(new File(WFConstants.TMPFILES_FOLDER, this.fileName));
   Rectangle bounds = _getWobModel().getOperatorAreaModel().getOperatorArea();
   // The operator area keeps its position and takes on the new image's pixel size.
   _getWobModel().getOperatorAreaModel().setOperatorArea(new Rectangle(bounds.x, bounds.y, this.imagePanel.getImageDimension().width, this.imagePanel.getImageDimension().height));
   firePropertyChange(decodeString(""), null, file);
   setOriginalDimension(this.imagePanel.getImageDimension());
   updateFileSizeInfo();
   getUndoManager().endCompound();
  }
 }

 public File getFile() {
  return new File(WFConstants.TMPFILES_FOLDER, this.fileName);
 }

 public int getApplyMethod() {
  return this.applyMethod;
 }

 /**
  * A forced view update is needed because the drawing mode changes without the area's bounds
  * changing.
  */
 public void setApplyMethod(int applyToAll) {
  if (this.applyMethod != applyToAll) {
   UndoableIntegerEdit edit = new UndoableIntegerEdit(this.applyMethod, applyToAll) {
    public void setValue(int value) {
     GifAnimProperties.this.setApplyMethod(value);
    }
   };
   getUndoManager().addEdit(edit);
   this.applyMethod = applyToAll;
   _getWobModel().getOperatorAreaModel().forceOperatorAreaViewUpdate();
   firePropertyChange(decodeString(""), null, new Integer(applyToAll));
  }
 }

 public void openDialog() {
  File imageFile = chooseImageFile(WF.mainFrame);
  if (imageFile != null)
   setFile(imageFile);
 }

 /**
  * Starts in the last folder saved for this context, or in a resources subfolder. Only a dialog
  * result of 0 counts as a choice; any other result returns null.
  */
 public static File chooseImageFile(Frame owner) {
  String contextIdentifier = decodeString("");
  File defaultDir = WFUtils.getDefaultFolder(contextIdentifier, new File(WFConstants.USER_RESOURCES_FOLDER, decodeString("")));

  ImageFileChooser fileChooser = new ImageFileChooser(defaultDir);

  fileChooser.setImageFileFilters(new String[] { decodeString("") });
  int option = fileChooser.showOpenDialog(owner);
  if (option == 0) {
   File imageFile = fileChooser.getSelectedFile();
   WFUtils.saveDefaultFolder(contextIdentifier, fileChooser.getSelectedFile());
   return imageFile;
  }
  return null;
 }

 /**
  * Runs only when getPlayerResourceById finds no resource. If the user cancels the chooser, the
  * element's bundled resource is used instead.
  */
 public void init() {
  if (getPlayerResourceById("") == null) {
   File imageFile = chooseImageFile(WF.mainFrame);

   if (imageFile == null) {
    imageFile = WobHandler.getWobResourceAsFile(_getWobModel().getId(), decodeString(""));
   }
   try {
    // A failure to read the image is printed, but the resource is still registered.
    BufferedImage image = ImageIO.read(imageFile);
    Dimension dimension = new Dimension(image.getWidth(null), image.getHeight(null));
    getTargetArea().setSize(dimension);
   } catch (Exception e) {
    e.printStackTrace();
   }
   this.fileName = addPlayerResource(imageFile, "", true, 1).getName();
  }
 }

 /**
  * The field order here must match readExternal exactly; startupMode is written as a short.
  */
 public void writeExternal(ObjectOutput out) throws IOException {
  try {
   ObjectOutputStream o = (ObjectOutputStream)out;
   super.writeExternal(o);
   o.writeObject(this.fileName);
   o.writeInt(this.applyMethod);
   o.writeBoolean(this.enabled);
   o.writeUTF(this.parameterName);
   o.writeObject(this.originalDimension);
   o.writeDouble(this.rotationAngle);
   o.writeShort(this.startupMode);
  }
  catch (Exception ex) {
   ex.printStackTrace();
   throw new IOException(ex);
  }
 }

 /**
  * Errors are printed rather than thrown, and any fields that were already read keep their new
  * values.
  */
 public void readExternal(ObjectInput in) {
  try {
   ObjectInputStream o = (ObjectInputStream)in;
   super.readExternal(o);
   this.fileName = ((String)o.readObject());
   this.applyMethod = o.readInt();
   this.enabled = o.readBoolean();
   this.parameterName = o.readUTF();
   this.originalDimension = ((Dimension)o.readObject());
   this.rotationAngle = o.readDouble();
   this.startupMode = o.readShort();
  }
  catch (Exception ex) {
   ex.printStackTrace();
  }
 }

 /**
  * The checksum part is removed from the stored name before it is shown.
  */
 public String toString() {
  return FileDependency.removeCheckSum(this.fileName);
 }

 public ImagePanel getImagePanel() {
  if (this.imagePanel == null) {
   createImagePanel();
  }
  return this.imagePanel;
 }

 public String getFileName() {
  return this.fileName;
 }

 /**
  * The panel is built only once and loads the current temp file; setFile later swaps its image.
  */
 private void createImagePanel() {
  if (this.imagePanel == null) {
   this.imagePanel = new ImagePanel();
   this.imagePanel.setImageFile(new File(WFConstants.TMPFILES_FOLDER, this.fileName));
   this.imagePanel.repaint();
  }
 }

 /**
  * A more compact format than writeExternal: applyMethod takes a single byte, the rotation is
  * narrowed to a float, and the original dimension is left out.
  */
 public void writeData(DataOutputStream out)
 {
  try {
   out.writeUTF(this.fileName);
   out.write((byte)this.applyMethod);
   out.writeBoolean(this.enabled);
   out.writeUTF(this.parameterName);
   out.writeFloat((float)this.rotationAngle);
   out.writeShort(this.startupMode);
  } catch (IOException ioe) {
   System.out.println(ioe);
  }
 }

 /**
  * Each char is XORed with one of five fixed values chosen by its position modulo 5, so decoding a
  * decoded string gives back the input.
  */
 private static String decodeString(String input)
 {
  char[] chars = input.toCharArray();
  int length = chars.length;
  for (int i = 0; i < length; i++)
  {
   char charvalue = chars[i];

   switch (i % 5)
   {
   case 0:
    chars[i] = ((char)(charvalue ^ 'Q'));
    break;
   case 1:
    chars[i] = ((char)(charvalue ^ '\030'));
    break;
   case 2:
    chars[i] = ((char)(charvalue ^ '\034'));
    break;
   case 3:
    chars[i] = ((char)(charvalue ^ 'M'));
    break;
   default:
    chars[i] = ((char)(charvalue ^ '|')); }
  }
  return new String(chars);
 }
}
