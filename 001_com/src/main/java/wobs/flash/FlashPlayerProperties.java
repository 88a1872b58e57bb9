/*
 * Editor-side settings for a movie node: a movie file, a startup mode, a playback quality and a
 * transparent-background flag, each with its own property editor and undo step. Choosing or
 * dropping a file goes through loadFile, which registers it as a player resource and reads the
 * header's frame rectangle and frame rate with a small bit reader. Each setter records an undo
 * edit and fires a property change that the editor collection hears, and the editor listeners and
 * undo edits call these setters again. writeExternal/readExternal save the project and writeData
 * exports for the player, each in a fixed field order.
 */
package wobs.flash;

import com.galnotec.WobHandler;
import com.galnotec.gui.WF;
import com.galnotec.project.Project;
import com.galnotec.project.WobProperties;
import com.galnotec.propertyeditor.BooleanPropertyEditor;
import com.galnotec.propertyeditor.ComboBoxPropertyEditor;
import com.galnotec.propertyeditor.FilePropertyEditor;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;
import com.galnotec.undo.UndoableBooleanEdit;
import com.galnotec.undo.UndoableFileEdit;
import com.galnotec.undo.UndoableIntegerEdit;
import com.galnotec.utils.MyFileFilter;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;

import java.awt.Frame;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class FlashPlayerProperties extends WobProperties
		implements
			Externalizable,
			PropertyEditorCollectionFactory {

    /**
     * Externalizable classes still have this id checked, so changing it stops saved projects from
     * loading.
     */
    static final long serialVersionUID = 2935512354597657728L;

    // file params
    private String fileName = decodeString("");

    // layout params
    private int startupMode = PLAY_ON_START;

    /**
     * Milliseconds per movie frame, set from the header frame rate in loadFile; it stays 0 until a
     * file is read.
     */
    private int flashFrameDelay;

    /**
     * Selected entry among five quality choices, by default the fourth (index 3).
     */
    private int flashQuality = 3;

    private boolean transparentBg = false;

    /**
     * Set by readExternal for projects saved before version 1.2 with a particular file; init then
     * adds the player resource again.
     */
    private boolean oldVersionLoaded = false;

    private static final int PLAY_ON_START = 1;

    /**
     * @see com.galnotec.project.WobProperties#createPropertyEditorCollection()
     */
    public PropertyEditorCollection createPropertyEditorCollection() {
        // Editors appear as added: file, startup, quality, transparency. Each listener forwards
        // user changes to a setter, and the collection listens to this object so the setters'
        // change events reach the editors.
        PropertyEditorCollection pec = new PropertyEditorCollection(this);

        FilePropertyEditor file = new FilePropertyEditor(
                decodeString(""),
                Messages.getString(decodeString("")),
                getTempFile(),
                new String[] { decodeString("") },
                new String[] { Messages.getString(decodeString("")) },
                new File(WFConstants.USER_RESOURCES_FOLDER, decodeString("")),
                decodeString(""), false);
        file.addPropertyChangeListener(new FileListener(this));
        pec.addPropertyEditor(file);

        // startupMode is the initial selection among three choices.
        ComboBoxPropertyEditor startup = new ComboBoxPropertyEditor(
                decodeString(""),
                Messages.getString(decodeString("")),
                new String[] {
                        Messages.getString(decodeString("")),
                        Messages.getString(decodeString("")),
                        Messages.getString(decodeString(""))
                }, startupMode);
        startup.addPropertyChangeListener(new StartupModeListener(this));
        pec.addPropertyEditor(startup);

        // The local name hides the field, hence this.flashQuality for the initial selection.
        ComboBoxPropertyEditor flashQuality = new ComboBoxPropertyEditor(
                decodeString(""),
                Messages.getString(decodeString("")),
                new String[] {
                        Messages.getString(decodeString("")),
                        Messages.getString(decodeString("")),
                        Messages.getString(decodeString("")),
                        Messages.getString(decodeString("")),
                        Messages.getString(decodeString(""))
                }, this.flashQuality);
        flashQuality.addPropertyChangeListener(new FlashQualityListener(this));
        pec.addPropertyEditor(flashQuality);

        BooleanPropertyEditor flashTransparent = new BooleanPropertyEditor (
                decodeString(""),
                Messages.getString(decodeString("")),
                this.isTransparentBg());
        flashTransparent.addPropertyChangeListener(new TransparentBgListener(this));
        pec.addPropertyEditor(flashTransparent);

        this.addPropertyChangeListener(pec);

        return pec;
    }

    /**
     * @see com.galnotec.project.WobProperties#init()
     */
    public void init() {
        // Runs only after readExternal has flagged an older project.
        if(oldVersionLoaded)
            addPlayerResource(decodeString(""), "", 3);
    }

    /**
     * Bit-reader state shared by readBits, readSignedBits and readUnsignedShort: script is the
     * source, pos the next unread byte, and bitBuf the unused low bitPos bits of the last byte.
     * loadFile resets them before reading.
     */
    int bitBuf, bitPos;
    byte[] script;
    int pos;


    /**
     * Reads bits most significant first across bytes. From a reset state, readBits(5) loads
     * script[0], keeps bitBuf >>> 3 (its top five bits), and leaves bitPos 3 with bitBuf masked to
     * its low three bits.
     */
    final int readBits(int nBits) {
        int bits = 0;
        int maxBits;

        while (true) {
            maxBits = nBits - bitPos;
            if (maxBits <= 0)
                break;

            bits |= bitBuf << maxBits;

            nBits -= bitPos;
            bitBuf = script[pos++] & 0xff;
            bitPos = 8;
        }
        bits |= bitBuf >>> -maxBits;
        bitPos -= nBits;
        bitBuf &= 0xff >>> (8 - bitPos);
        return bits;
    }


    /**
     * Sign-extends from the top read bit: with nBits 5, raw 0b10011 (19) becomes -13.
     */
    final int readSignedBits(int nBits) {
        int bits = readBits(nBits);
        if ((bits & (1 << (nBits - 1))) != 0)
            bits |= 0xffffffff << nBits;
        return bits;
    }

    /**
     * Little-endian; after bit reads pos already points past the partly used byte, so any leftover
     * bits are skipped.
     */
    final int readUnsignedShort() {
        int bits = (script[pos] & 0xff) | (script[pos + 1] & 0xff) << 8;
        pos += 2;
        return bits;
    }


    /**
     * @see com.galnotec.project.WobProperties#openDialog()
     */
    public void openDialog() {
        File file = chooseFile(WF.mainFrame);

        if(file != null)
            loadFile(file, false);
    }

    /**
     * @param file
     */
    public void loadFile(File file, boolean dropped) {
        // A file with the same name as the current one is ignored, with no event.
        if (!fileName.equals(file.getName())) {
            if(!dropped) {
                // The edit is made before fileName changes, so getTempFile still names the old
                // file as the undo target.
                FileEdit edit = new FileEdit(this, getTempFile(), file);
                getUndoManager().addEdit(edit);
            }

            // The returned resource file, not the chosen one, is parsed and named.
            File newFile = addPlayerResource(file, "", true, 1);
            fileName = newFile.getName();

            try {
                FileInputStream in = new FileInputStream(newFile);

                // The first read takes 8 bytes, and byte 3 is the version. The second read
                // overwrites the buffer: four rectangle fields take at most 5 + 4×31 = 129 bits
                // (17 bytes), plus 2 rate bytes, so 20 is enough.
                script = new byte[20];
                in.read(script, 0, 8);

                int version = script[3];

                in.read(script, 0, 20);
                pos = bitPos = bitBuf = 0;

                int nBits = readBits(5);

                // Fields come as xmin, xmax, ymin, ymax in twentieths of a pixel: xmin 0 and xmax
                // 11000 give width -(0 - 11000) / 20 = 550.
                int swfWidth = -(readSignedBits(nBits) - readSignedBits(nBits)) / 20;
                int swfHeight = -(readSignedBits(nBits) - readSignedBits(nBits)) / 20;

                // A dropped file leaves the operator area unchanged.
                if(!dropped) {
                    Rectangle oldOA = _getWobModel().getOperatorAreaModel().getOperatorArea();
                    _getWobModel().getOperatorAreaModel()
                            .setOperatorArea(new Rectangle(oldOA.x, oldOA.y, swfWidth, swfHeight));
                }

                // The rate is 8.8 fixed point: 24 fps is 6144, and 65536000 / (6144 << 8) = 41 ms
                // after truncation. A zero rate throws ArithmeticException, which the catch
                // prints, leaving the previous delay.
                int frameRate = readUnsignedShort();
                flashFrameDelay = 65536000 / (frameRate << 8);
                in.close();

                if (version > 2) {
                    JOptionPane.showMessageDialog(WF.mainFrame,
                            Messages.getString(decodeString("")),
                            WFStrings.WARNING_STRING,
                            JOptionPane.WARNING_MESSAGE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Fired even when the header could not be read.
            firePropertyChange(decodeString(""), null, newFile);
        }
    }

    /**
     * @param frame
     * @return selected file
     */
    private File chooseFile(Frame frame) {

        File file = null;

        // The last folder is stored under a key and reused as the starting folder next time.
        File currentFolder = WFUtils.getDefaultFolder(decodeString(""), 
                new File (WFConstants.USER_RESOURCES_FOLDER, decodeString("")));
        JFileChooser fc = new JFileChooser(currentFolder);
        fc.addChoosableFileFilter(new MyFileFilter(decodeString(""),
                Messages.getString(decodeString(""))));

        if(fc.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
            file = fc.getSelectedFile();
            WFUtils.saveDefaultFolder(decodeString(""), fc.getSelectedFile());
        }

        return file;

    }

    /* (non-Javadoc)
     * @see com.galnotec.project.WobProperties#_dropped()
     */
    public boolean _dropped() {

        File file = chooseFile(WF.mainFrame);

        // If the dialog is cancelled, a resource of this node is loaded instead; dropped mode adds
        // no undo entry and no resize.
        if(file == null)
            file = WobHandler.getWobResourceAsFile(_getWobModel().getId(), decodeString(""));
        loadFile(file, true);

        return true;
    }

    public File getTempFile() {
        return new File(WFConstants.TMPFILES_FOLDER, fileName);
    }

    public void setStartupMode(int m) {
        // An equal value does nothing: no undo entry and no event.
        if (getStartupMode() != m) {  
            StartupModeEdit edit = new StartupModeEdit(this, getStartupMode(), m);
            getUndoManager().addEdit(edit);

            startupMode = m;
            firePropertyChange(decodeString(""), null, new Integer(m));
        }
    }

    public int getStartupMode() {
        return startupMode;
    }

    public void setFlashQuality(int m) {
        if (getFlashQuality() != m) {
            FlashQualityEdit edit = new FlashQualityEdit(this, getFlashQuality(), m);
            getUndoManager().addEdit(edit);

            flashQuality = m;
            firePropertyChange(decodeString(""), null, new Integer(m));
        }
    }

    public int getFlashQuality() {
        return flashQuality;
    }

    public void setTransparentBg(boolean transparentBg) {
        if (this.transparentBg != transparentBg) {
            TransparentBgEdit edit = new TransparentBgEdit(this, this.transparentBg, transparentBg);
            getUndoManager().addEdit(edit);

            this.transparentBg = transparentBg;
            firePropertyChange(decodeString(""), null, new Boolean(this.transparentBg));
        }
    }

    public boolean isTransparentBg() {
        return transparentBg;
    }


    /**
     * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
     */
    public void writeExternal(ObjectOutput out) throws IOException {

        try {
            // The field order written here must match readExternal exactly.
            ObjectOutputStream oos = (ObjectOutputStream)out;

            super.writeExternal(oos);

            oos.writeUTF(fileName);
            oos.writeShort(startupMode);
            oos.writeInt(flashFrameDelay);
            oos.writeInt(flashQuality);
            oos.writeBoolean(transparentBg);

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a failed cast, reaches the caller as an IOException.
            throw new IOException(e);
        }
    }

    /**
     * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
     */
    public void readExternal(ObjectInput in) {

        try {
            ObjectInputStream ois = (ObjectInputStream)in;

            super.readExternal(ois);

            fileName = ois.readUTF();
            startupMode = ois.readShort();
            flashFrameDelay = ois.readInt();
            flashQuality = ois.readInt();
            transparentBg = ois.readBoolean();

            // The saved version of the node decides whether init adds a resource again and whether
            // an old resource is removed.
            oldVersionLoaded = Project.getLoadingWobVersion(decodeString(""))<1.2
                    && !fileName.equals(decodeString(""));

            // removing an old resource on project load
            if(Project.getLoadingWobVersion(decodeString(""))<1.3)
                removePlayerResourceById(""); 


        } catch (Exception e) {
            // Exceptions with one fixed message are silent, and any other is printed; fields read
            // before the failure keep their new values.
            if(! decodeString("").equals(e.getMessage()))
                e.printStackTrace();
        }
    }


    /**
     * The player reads name, short mode, int delay, a single byte of quality (unlike the int in
     * writeExternal) and the flag, in this order.
     */
    public void writeData(DataOutputStream dos) {

        try {
            dos.writeUTF(fileName);
            dos.writeShort(startupMode);
            dos.writeInt(flashFrameDelay);
            dos.writeByte((byte)flashQuality);
            dos.writeBoolean(transparentBg);
        } catch (IOException e) {
            System.out.println(e);
        }
    }
    
	/**
	 * Same position-based XOR as in the player class, with its own five values.
	 */
	private static String decodeString(String decoded) {
		char[] decodedChars = decoded.toCharArray();
    for(int charIndex = 0, l = decodedChars.length; charIndex < l; charIndex++) {
        char b = decodedChars[charIndex];
        decodedChars[charIndex] = (char)(b ^ decodeByte(charIndex % 5));
    }
    return new String(decodedChars);
	}
	
	private static int decodeByte(int b) {
    switch (b) {
    case 0: return 0x2E;
    case 1: return 0x16;
    case 2: return 0x46;
    case 3: return 0x76;
    default: return 0x51;
    }
	}

    /**
     * The editor's new value must be a File, and it is loaded as a user pick.
     */
    private static final class FileListener implements PropertyChangeListener {
        final FlashPlayerProperties properties;

        FileListener(FlashPlayerProperties properties) {
            this.properties = properties;
        }
        public void propertyChange(PropertyChangeEvent evt) {
            File file = (File)evt.getNewValue();
            properties.loadFile(file, false);
        }
    }

    /**
     * The remaining listeners unwrap the editor's Integer or Boolean and call the matching setter.
     */
    private static final class StartupModeListener implements PropertyChangeListener {
        final FlashPlayerProperties properties;

        StartupModeListener(FlashPlayerProperties properties) {
            this.properties = properties;
        }
        public void propertyChange(PropertyChangeEvent evt) {
            int mode = ((Integer)evt.getNewValue()).intValue();
            properties.setStartupMode(mode);
        }
    }

    private static final class FlashQualityListener implements PropertyChangeListener {
        final FlashPlayerProperties properties;

        FlashQualityListener(FlashPlayerProperties properties) {
            this.properties = properties;
        }
        public void propertyChange(PropertyChangeEvent evt) {
            int quality = ((Integer)evt.getNewValue()).intValue();
            properties.setFlashQuality(quality);
        }
    }

    private static final class TransparentBgListener implements PropertyChangeListener {
        final FlashPlayerProperties properties;

        TransparentBgListener(FlashPlayerProperties properties) {
            this.properties = properties;
        }
        public void propertyChange(PropertyChangeEvent evt) {
            boolean transparent = ((Boolean)evt.getNewValue()).booleanValue();
            properties.setTransparentBg(transparent);
        }
    }

    /**
     * Undo and redo reload through loadFile as a user pick, so the operator area is resized again.
     */
    private static final class FileEdit extends UndoableFileEdit {
        final FlashPlayerProperties properties;

        FileEdit(FlashPlayerProperties properties, File tempFile, File file) {
            super(tempFile, file);
            this.properties = properties;
        }
        public void setValue(File f) {
            properties.loadFile(f, false);
        }
    }

    /**
     * The integer and boolean edits hold the old and new values and apply one of them through the
     * setter.
     */
    private static final class StartupModeEdit extends UndoableIntegerEdit {
        final FlashPlayerProperties properties;

        StartupModeEdit(FlashPlayerProperties properties, int startupMode, int m) {
            super(startupMode, m);
            this.properties = properties;
        }
        public void setValue(int start) {
            properties.setStartupMode(start);
        }
    }

    private static final class FlashQualityEdit extends UndoableIntegerEdit {
        final FlashPlayerProperties properties;

        FlashQualityEdit(FlashPlayerProperties properties, int flashQuality, int m) {
            super(flashQuality, m);
            this.properties = properties;
        }
        public void setValue(int quality) {
            properties.setFlashQuality(quality);
        }
    }

    private static final class TransparentBgEdit extends UndoableBooleanEdit {
        final FlashPlayerProperties properties;

        TransparentBgEdit(FlashPlayerProperties properties, boolean transparentBg,
                boolean transparentBg2) {
                    super(transparentBg, transparentBg2);
            this.properties = properties;
        }
        public void setValue(boolean transparent) {
            properties.setTransparentBg(transparent);
        }
    }

}
