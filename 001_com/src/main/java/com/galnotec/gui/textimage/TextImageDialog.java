/*
 * Builds and runs a modal Swing dialog that edits a TextImage. The stored RTF bytes are loaded
 * into a styled document shown in a BackgroundTextPane. Side controls set the image size, name,
 * antialiasing, background colour and opacity, margins and border. initialize wires everything in
 * a fixed order: file chooser, document and listeners, editor, actions and then menus, buttons,
 * side controls, the font toolbar, and finally applySettings. Control events return through
 * actionPerformed, which mostly re-runs applySettings to push the field values onto the editor's
 * size, border and background. saveImage copies the final settings and document back into the
 * TextImage, then renders the editor into a temporary image file through writeImage before
 * disposing the dialog.
 */
package com.galnotec.gui.textimage;

import com.galnotec.gui.WF;
import com.galnotec.gui.misc.ColorButton;
import com.galnotec.gui.misc.NumberTextField;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.rtf.RTFEditorKit;
import javax.swing.undo.UndoManager;

/**
 * Dialog window that allows editing the text of a {@link TextImage} object.
 */
public class TextImageDialog extends JDialog implements ActionListener {

    /**
     * Text pane editor.
     */
    BackgroundTextPane      editor;

    /**
     * Menu bar.
     */
    private JMenuBar        menuBar;

    /**
     * File chooser.
     */
    private JFileChooser    fileChooser;

    /**
     * Action list keyed by name.
     */
    private Hashtable       actionTable;

    /**
     * Popup menu attached to the editor component.
     */
    JPopupMenu              popupMenu;

    /**
     * File menu item.
     */
    private JMenuItem       fileMenuItem;

    /**
     * Styled editor kit.
     */
    private StyledEditorKit styledKit;

    /**
     * RTF text kit for file save/load.
     */
    private RTFEditorKit    rtfKit;

    /**
     * Style document.
     */
    DefaultStyledDocument   document;

    /**
     * Listens for document modifications.
     */
    private DocumentModifiedListener documentListener;

    /**
     * Listens for undoable edits.
     */
    private UndoEditListener undoListener;

    /**
     * File filter extensions.
     */
    protected String[]      extensions;

    /**
     * File filter descriptions.
     */
    protected String[]      descriptions;

    /**
     * Flag that updates need to be applied to the GUI.
     */
    protected boolean       needsRefresh = true;

    /**
     * Flag that a file has been opened.
     */
    protected boolean       fileOpened = false;

    /**
     * Edit mode.
     */
    public static final int MODE_EDIT     = 2;

    /**
     * Newline character. Set to "\n" by default.
     */
    public String           newline = "\n";

    // Actions

    /**
     * Undo manager.
     */
    protected UndoManager   undoManager;

    /**
     * Custom undo action.
     */
    protected UndoAction    undoAction;

    /**
     * Custom redo action.
     */
    protected RedoAction    redoAction;

    /**
     * Bold style action.
     */
    protected Action        boldAction;

    /**
     * Italic style action.
     */
    protected Action        italicAction;

    /**
     * Underline style action.
     */
    protected Action        underlineAction;

    /**
     * Align left action.
     */
    protected Action        alignLeftAction;

    /**
     * Align right action.
     */
    protected Action        alignRightAction;

    /**
     * Align center action.
     */
    protected Action        alignCenterAction;

    /**
     * Color action.
     */
    protected Action        imageAction;

    /**
     * Cut action.
     */
    protected Action        cutAction;

    /**
     * Copy action.
     */
    protected Action        copyAction;

    /**
     * Paste action.
     */
    protected Action        pasteAction;

    /**
     * Currently defined actions.
     */
    protected Action[]      allActions;

    /**
     * Temporary file the image is written to.
     */
    private File            tempFile;

    /**
     * Image width and height.
     */
    private Dimension       imageSize;

    /**
     * Displays the image dimensions.
     */
    private JLabel          sizeLabel;

    /**
     * Image name field.
     */
    private JTextField      nameField;

    /**
     * Enables/disables antialiasing.
     */
    private JCheckBox       antialiasBox;

    /**
     * Background opacity.
     */
    JSlider                 opacitySlider;

    /**
     * Background color.
     */
    ColorButton             colorButton;

    /**
     * Background color label.
     */
    private JLabel          colorLabel;

    /**
     * Border style.
     */
    private JComboBox       borderCombo;

    /**
     * Text margins, applied to the {@link #editor} component as an empty border.
     */
    private Insets          margins;

    /**
     * Top margin field.
     */
    private NumberTextField topField;

    /**
     * Left margin field.
     */
    private NumberTextField leftField;

    /**
     * Right margin field.
     */
    private NumberTextField rightField;

    /**
     * Font face combo box.
     */
    JComboBox               fontCombo;

    /**
     * Font size combo box.
     */
    JComboBox               sizeCombo;

    /**
     * Font change action.
     */
    Action                  changeAction;

    /**
     * Canvas holder panel.
     */
    private JPanel          canvasHolder;

    /**
     * Background image being edited. When set, its dimensions are used as the
     * image size.
     */
    Image                   backgroundImage;

    /**
     * TextImage object being edited.
     */
    private TextImage       textImage;

    /**
     * Title string.
     */
    private static final String TITLE = Messages.getString(TextImageDialog.decode(""));

    boolean ready = true;
    boolean enabled = true;


    /**
     * Creates a text image dialog window.
     * @param frame         parent frame
     * @param image         background image
     * @param source        object to edit
     */
    public TextImageDialog(Frame frame, Image image, TextImage source) {
        // The TextImage and the background image must be stored before initialize runs, because
        // initialize reads both to size the canvas and to fill every control.
        super(frame, TITLE, true);
        textImage = source;
        backgroundImage = image;
        initialize();
    }

    /**
     * Creates a text image dialog window.
     * @param dialog        parent dialog
     * @param image         background image
     * @param source        object to edit
     */
    public TextImageDialog(Dialog dialog, Image image, TextImage source) {
        // Does the same setup as the Frame constructor but is owned by a dialog; in both cases the
        // dialog is modal.
        super(dialog, TITLE, true);
        textImage = source;
        backgroundImage = image;
        initialize();
    }

    /**
     * Returns the TextImage object being edited.
     * @return TextImage object
     */
    public TextImage getTextImage() {
        // Every setting is read from and written back to this same object; the dialog never
        // replaces it.
        return textImage;
    }


    /**
     * Initializes the window.
     */
    public void initialize() {
        // Read settings; background is in backgroundImage.
        imageSize = getTextImage().getImageDimension();
        // A background image overrides the stored dimension, so the canvas matches the image drawn
        // behind the text; the dialog itself is passed as the image observer.
        if(backgroundImage != null) {
            imageSize = new Dimension(backgroundImage.getWidth(this), backgroundImage.getHeight(this));
        }
        // The stored insets seed the three margin fields in buildControls; applySettings later
        // replaces this object with one built from those fields.
        margins = getTextImage().getInsets();

        // Settings
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // Because the default close operation does nothing, closing the window is left entirely to
        // WindowCloseListener.
        addWindowListener(new WindowCloseListener(this));
        getContentPane().setLayout(new BorderLayout());

        undoManager = new UndoManager();
        // The undo history holds at most 1000 edits, and the UndoManager discards older ones
        // beyond that.
        undoManager.setLimit(1000);

        // File filter
        extensions = new String[] {
                TextImageDialog.decode(""),
                TextImageDialog.decode("")
        };
        descriptions = new String[] {
                Messages.getString(TextImageDialog.decode("")),
                Messages.getString(TextImageDialog.decode(""))
        };
        fileChooser = new JFileChooser();
        // The first extension and description pair becomes the selected filter, and the remaining
        // pairs are added as extra choices, so both arrays must have the same length.
        ExtensionFileFilter defaultFilter = new ExtensionFileFilter(this, extensions[0], descriptions[0]);
        for(int index=1;index<extensions.length;index++) {
            fileChooser.addChoosableFileFilter(new ExtensionFileFilter(this, extensions[index], descriptions[index]));
        }
        fileChooser.setFileFilter(defaultFilter);
        // The chooser starts in the folder named by a system property, falls back to the install
        // folder, and keeps its own default when neither exists.
        File file = new File(System.getProperty(TextImageDialog.decode("")));
        if(!file.exists()) {
            file = WFConstants.INSTALL_FOLDER;
        }
        if(file.exists()) {
            fileChooser.setCurrentDirectory(file);
        }
        // Text pane
        document = new DefaultStyledDocument();
        styledKit = new StyledEditorKit();
        rtfKit = new RTFEditorKit();
        try {
            // The stored RTF bytes are parsed into the empty document at offset 0; on a parse
            // failure the trace is printed and editing goes on with whatever was read.
            rtfKit.read(new ByteArrayInputStream(getTextImage().getText()), document, 0);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        documentListener = new DocumentModifiedListener(this);
        undoListener = new UndoEditListener(this);
        // Both listeners are attached before the editor is built, so every later edit of this
        // document reaches them.
        document.addDocumentListener(documentListener);
        document.addUndoableEditListener(undoListener);
        editor = new BackgroundTextPane(this, document); 
        // Non-opaque, so Swing does not treat the pane as painting every pixel of its bounds.
        editor.setOpaque(false);
        WFUtils.setInitialFocus(this, editor);
        // Menu bar
        menuBar = new JMenuBar();
        JMenu menu = new JMenu(Messages.getString(TextImageDialog.decode("")));
        // collectActions must run before createActions, because cut, copy and paste are looked up
        // in the table it fills; likewise undoAction and redoAction must exist before
        // createEditMenu adds them.
        collectActions(editor);
        createActions();
        JMenu menu1 = createStyleMenu();
        undoAction = new UndoAction(this);    
        redoAction = new RedoAction(this);   
        JMenu menu2 = createEditMenu();
        JMenu menu3 = createAlignMenu();
        JMenu menu4 = createInsertMenu();
        fileMenuItem = new JMenuItem(Messages.getString(TextImageDialog.decode("")));
        fileMenuItem.addActionListener(new ResetActionListener(this));
        // The popup gets its own freshly built edit, style and align menus, because a Swing menu
        // item can have only one parent. The actions are shared, so enabling or disabling them
        // shows in both places.
        popupMenu = createEditMenu().getPopupMenu();
        popupMenu.addSeparator();
        popupMenu.add(createStyleMenu());
        popupMenu.add(createAlignMenu());
        // The popup is attached to the editor; PopupMouseListener is registered further down for
        // mouse events on the editor.
        editor.add(popupMenu);

        menu.add(fileMenuItem);
        menuBar.add(menu);
        menuBar.add(menu2);
        menuBar.add(menu3);
        // The order on the menu bar differs from the order of creation: file, edit, align, style,
        // insert.
        menuBar.add(menu1);
        menuBar.add(menu4);
        setJMenuBar(menuBar);

        // Text editor
        JPanel panel = new JPanel(new FlowLayout());
        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Messages.getString(TextImageDialog.decode(""))));
        canvasHolder = new JPanel();
        canvasHolder.setBackground(Color.LIGHT_GRAY);
        canvasHolder.setLayout(new BorderLayout());
        // applySettings fixes this holder's preferred, minimum and maximum size to the image size,
        // and the editor fills it as the BorderLayout centre.
        canvasHolder.add(editor);
        panel.add(canvasHolder);
        getContentPane().add(TextImageDialog.decode(""), panel);

        // Buttons
        JPanel panel1 = new JPanel();
        panel1.setLayout(new FlowLayout());
        // OK, Cancel and Help share one listener and differ only by their action commands.
        MenuActionListener buttonListener = new MenuActionListener(this);
        JButton button = new JButton(WFStrings.OK_BUTTON_STRING);
        button.setActionCommand(TextImageDialog.decode(""));
        button.addActionListener(buttonListener);
        panel1.add(button);
        JButton button1 = new JButton(WFStrings.CANCEL_BUTTON_STRING);
        button1.setActionCommand(TextImageDialog.decode(""));
        button1.addActionListener(buttonListener);
        panel1.add(button1);
        JButton button2 = new JButton(WFStrings.HELP_BUTTON_STRING);
        button2.setActionCommand(TextImageDialog.decode(""));
        button2.addActionListener(buttonListener);
        panel1.add(button2);
        getContentPane().add(TextImageDialog.decode(""), panel1);

        // Popup menu
        editor.addMouseListener(new PopupMouseListener(this));

        // Controls
        buildControls();

        // Style controls
        changeAction = new ApplyFontAction(this);
        // The font list holds every family installed in the local graphics environment, so its
        // contents vary between machines.
        fontCombo = new JComboBox<>(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        fontCombo.setEditable(false);
        fontCombo.addActionListener(new FontFamilyChangeListener(this));
        // The size items are plain strings, so selecting a size later only works when the text
        // matches an item exactly.
        sizeCombo = new JComboBox<>(new Object[] {
                    "", "", "", "",
                    TextImageDialog.decode(""), TextImageDialog.decode(""), TextImageDialog.decode(""), TextImageDialog.decode(""), TextImageDialog.decode(""), TextImageDialog.decode(""), TextImageDialog.decode(""), TextImageDialog.decode(""), TextImageDialog.decode(""),
                    TextImageDialog.decode(""), TextImageDialog.decode(""), TextImageDialog.decode(""), TextImageDialog.decode(""), TextImageDialog.decode(""), TextImageDialog.decode(""), TextImageDialog.decode(""), TextImageDialog.decode(""), TextImageDialog.decode(""),
                    TextImageDialog.decode(""), TextImageDialog.decode(""), TextImageDialog.decode(""), TextImageDialog.decode(""), TextImageDialog.decode(""), TextImageDialog.decode(""), TextImageDialog.decode(""), TextImageDialog.decode(""), TextImageDialog.decode("")});
        sizeCombo.setEditable(false);
        sizeCombo.addActionListener(new FontSizeChangeListener(this));
        String fontFamily;
        String size;
        // An empty or whitespace-only document takes the fixed default font and size. Otherwise
        // the combos show the editor's current input attributes; for example, a 12-point size
        // becomes the string 12. Neither combo is editable, so setSelectedItem ignores a value
        // that is not in its list and keeps the previous selection.
        if(editor.getText().trim().equals("")) {
            fontFamily = TextImageDialog.decode("");
            size = TextImageDialog.decode("");
            fontCombo.setSelectedItem(fontFamily);
            sizeCombo.setSelectedItem(size);
        } else {
            fontFamily = StyleConstants.getFontFamily(editor.getInputAttributes());
            size = String.valueOf(StyleConstants.getFontSize(editor.getInputAttributes()));
            fontCombo.setSelectedItem(fontFamily);
            sizeCombo.setSelectedItem(size);
        }
        // Caret updates are observed only from here on, after both combos hold their starting
        // values.
        editor.addCaretListener(new CaretUpdateListener(this));

        // Fixed combo box widths, wider on the Mac
        int height = fontCombo.getPreferredSize().height;
        // The fixed widths keep long font names from widening the toolbar. On macOS the widths are
        // 220 and 70 pixels instead of 160 and 50, and the height keeps the font combo's own
        // preferred height.
        int comboWidth = WFConstants.isMac() ? 220 : 160;
        fontCombo.setMaximumSize(new Dimension(comboWidth, height));
        fontCombo.setPreferredSize(new Dimension(comboWidth, height));
        int sizeWidth = WFConstants.isMac() ? 70 : 50;
        sizeCombo.setMaximumSize(new Dimension(sizeWidth, height));
        sizeCombo.setPreferredSize(new Dimension(sizeWidth, height));
        JToolBar bar = createToolBar();
        getContentPane().add(TextImageDialog.decode(""), bar);
        // Runs last because it reads the margin fields, border combo and colour button created in
        // buildControls. If the stored name is empty, validateInput reports it and nothing is
        // applied yet.
        applySettings();
    }

    /**
     * Returns the preferred size of the editor component.
     */
    public Dimension getEditorSize() {
        // Gives the size the text pane asks for with its current content, border and margins, not
        // the fixed canvas size.
        return editor.getPreferredSize();
    }

    /**
     * Applies the current GUI settings to the the editor component.
     */
    private void applySettings() {
        // Invalid input returns before anything changes, so the editor keeps its last applied
        // state.
        if(!validateInput()) {
            return;
        }
        // Apply image size
        canvasHolder.setPreferredSize(imageSize);
        canvasHolder.setMinimumSize(imageSize);
        canvasHolder.setMaximumSize(imageSize);
        if(sizeLabel != null) {
            // The label shows the width, a decoded separator and then the height.
            sizeLabel.setText(imageSize.width + TextImageDialog.decode("") + imageSize.height);
        }

        // Apply margins and border
        margins = new Insets(topField.getInteger(), leftField.getInteger(), 0, rightField.getInteger());
        Border border = ((BorderStyle) borderCombo.getSelectedItem()).createBorder();
        Border border1 = BorderFactory.createEmptyBorder(margins.top, margins.left, margins.bottom, margins.right);
        editor.setBorder(BorderFactory.createCompoundBorder(border, border1));

        // Apply background color
        editor.setBackground(colorButton.getColor());

        // Update GUI
        repaint();
        // refreshLayout invalidates the editor and lets WFUtils resize the window to fit the new
        // canvas size.
        refreshLayout();
    }

    /**
     * Saves the settings to the attached TextImage object, calls
     * {@link #writeImage()} and disposes.
     */
    final void saveImage() {
        // Values are copied from the controls even when the current editor mode hides them, since
        // those controls still exist and hold the stored values.
        getTextImage().setAntialiasing(antialiasBox.isSelected());
        getTextImage().setBgColor(colorButton.getColor());
        getTextImage().setBorderData((BorderStyle) borderCombo.getSelectedItem());
        getTextImage().setImageName(nameField.getText().trim());
        // margins and imageSize are the values from the last applySettings run; they are not read
        // again from the fields here.
        getTextImage().setInsets(margins);
        getTextImage().setImageDimension(imageSize);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            // The whole document, from offset 0 to its length, is written as RTF into memory; a
            // write failure is printed and the stored bytes are whatever the stream holds.
            rtfKit.write(stream, document, 0, document.getLength());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Both forms are stored: the plain text from the editor, and the RTF bytes that initialize
        // reads back next time.
        getTextImage().setPlainText(editor.getText());
        getTextImage().setText(stream.toByteArray());
        getTextImage().setBgOpacity(opacitySlider.getValue());
        // writeImage runs before dispose because it re-applies the settings and renders the live
        // editor using its current bounds.
        writeImage();
        dispose();
    }

    /**
     * Displays an error message if the name or margin field contents are
     * invalid and returns false. Returns true on success.
     */
    final boolean validateInput() {
        // Invalid name
        if(nameField.getText().trim().equals("")) {
            // A blank or whitespace-only name is rejected with an error dialog before any margin
            // is checked.
            JOptionPane.showMessageDialog(
                    this,
                    Messages.getString(TextImageDialog.decode("")),
                    WFStrings.ERROR_STRING, JOptionPane.ERROR_MESSAGE);
            nameField.requestFocus();
            return false;
        }
        // Invalid fields
        if(!topField.check()) {
            topField.requestFocus();
            return false;
        }
        if(!leftField.check()) {
            leftField.requestFocus();
            return false;
        }
        if(!rightField.check()) {
            rightField.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Updates the container.
     */
    private void refreshLayout() {
        editor.invalidate();
        WFUtils.updateWindowSize(this);
    }

    /**
     * Event handler for button actions.
     * @param event         action event
     */
    public void actionPerformed(ActionEvent event) {
        // Commands are compared one by one against decode results; a command that matches none of
        // them is ignored.
        if(event.getActionCommand().equals(TextImageDialog.decode(""))) {
            // The size dialog starts from the current size. Only a confirmed result replaces
            // imageSize, with a copy of the returned Dimension, and the dialog is disposed either
            // way.
            ImageSizeDialog sizeDialog = new ImageSizeDialog(this, imageSize.width, imageSize.height, this);
            WF.showCenteredWindow(sizeDialog);
            if(sizeDialog.isConfirmed()) {
                imageSize = new Dimension(sizeDialog.getImageSize());
                applySettings();
            }
            sizeDialog.dispose();
        } else if(event.getActionCommand().equals(TextImageDialog.decode(""))) {
            applySettings();
        } else if(event.getActionCommand().equals(TextImageDialog.decode(""))) {
            applySettings();
        } else if(event.getActionCommand().equals(TextImageDialog.decode(""))) {
            ((BorderStyle)borderCombo.getSelectedItem()).showEditor(this);
            // Once the border style's own editor returns, the border is rebuilt from the changed
            // style.
            applySettings();
        } else if(event.getActionCommand().equals(TextImageDialog.decode(""))) {
            applySettings();
        } else if(event.getActionCommand().equals(TextImageDialog.decode(""))) {
            // Center the text vertically by setting the top margin
            topField.setText("");
            // The top field is cleared and the settings applied first, so the preferred height
            // measured next reflects the text without the old top offset.
            applySettings();
            Dimension preferredSize = editor.getPreferredSize();
            // The new top margin is half the unused height, floored at zero. Image height 300 with
            // preferred height 100 gives (300 - 100) / 2 = 100, and content taller than the image
            // gives 0.
            int max = Math.max(0, (imageSize.height - preferredSize.height) / 2);
            topField.setText("" + max);
            applySettings();
        }
    }


    /**
     * Builds the GUI controls. Does not apply changes.
     */
    private void buildControls() {
        // Panel
        JPanel panel = new JPanel(new GridBagLayout());
        // One GridBagConstraints is reused for every cell, so each row resets the fields it
        // depends on. Column 0 holds right-aligned labels, column 1 the controls, and column 2 the
        // small buttons.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(3, 5, 3, 5);
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.fill = GridBagConstraints.NONE;

        // Dimension size label
        if(getTextImage().getEditorMode() != TextImageDialog.MODE_EDIT) {
            panel.add(new JLabel(Messages.getString(TextImageDialog.decode(""))), constraints);
        }
        constraints.gridx = 1;
        constraints.anchor = GridBagConstraints.WEST;
        // sizeLabel is created even when MODE_EDIT leaves the size row out of the panel, so
        // applySettings can still update its text.
        sizeLabel = new JLabel(imageSize.width + TextImageDialog.decode("") + imageSize.height);
        if(getTextImage().getEditorMode() != TextImageDialog.MODE_EDIT) {
            panel.add(sizeLabel, constraints);
        }
        JButton button = new JButton(WFStrings.CHANGE_BUTTON_STRING);
        button.setMaximumSize(button.getPreferredSize());
        button.setFocusable(false);
        button.setActionCommand(TextImageDialog.decode(""));
        button.addActionListener(this);
        constraints.gridx = 2;
        // A near-zero weight makes this column take almost none of the extra width, leaving that
        // width to the other columns; weightx is set back to 1.0 afterwards.
        constraints.weightx = 0.0000000001d;
        constraints.anchor = GridBagConstraints.EAST;
        if(getTextImage().getEditorMode() != TextImageDialog.MODE_EDIT) {
            panel.add(button, constraints);
        }
        constraints.weightx = 1.0d;

        // Name
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        // The name row, like the colour, opacity and border rows below, is left out in MODE_EDIT
        // and in mode 3. The field is still created because validateInput, saveImage and
        // writeImage read it.
        if(getTextImage().getEditorMode() != TextImageDialog.MODE_EDIT
        && getTextImage().getEditorMode() != 3) {
            panel.add(new JLabel(Messages.getString(TextImageDialog.decode(""))), constraints);
        }
        constraints.gridx = 1;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        nameField = new JTextField(getTextImage().getImageName(), 10);
        if(getTextImage().getEditorMode() != TextImageDialog.MODE_EDIT
        && getTextImage().getEditorMode() != 3) {
            panel.add(nameField, constraints);
        }
        constraints.gridwidth = 1;

        // Antialiasing checkbox
        constraints.gridx = 1;
        constraints.gridy = 2;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        antialiasBox = new JCheckBox(Messages.getString(TextImageDialog.decode("")),
                getTextImage().isAntialiasing());
        // The antialias box is added in every mode; it is read only when saving and rendering.
        antialiasBox.setFocusable(false);
        panel.add(antialiasBox, constraints);
        constraints.gridwidth = 1;

        // Background color label
        colorLabel = new JLabel(Messages.getString(TextImageDialog.decode("")));
        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.fill = GridBagConstraints.NONE;
        if(getTextImage().getEditorMode() != TextImageDialog.MODE_EDIT
        && getTextImage().getEditorMode() != 3) {
            panel.add(colorLabel, constraints);
        }

        // Background color button
        colorButton = new BoundColorButton(this, getTextImage().getBgColor());
        colorButton.setFocusable(false);
        constraints.gridx = 1;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        if(getTextImage().getEditorMode() != TextImageDialog.MODE_EDIT
        && getTextImage().getEditorMode() != 3) {
            panel.add(colorButton, constraints);
        }
        constraints.gridwidth = 1;

        // Background opacity
        constraints.gridx = 0;
        constraints.gridy = 4;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.NORTHEAST;
        if(getTextImage().getEditorMode() != TextImageDialog.MODE_EDIT
        && getTextImage().getEditorMode() != 3) {
            panel.add(new JLabel(Messages.getString(TextImageDialog.decode(""))), constraints);
        }

        JPanel panel1 = new JPanel();
        panel1.setLayout(new BoxLayout(panel1, BoxLayout.X_AXIS));
        panel1.setBorder(new EmptyBorder(0, 0, 0, 0));
        constraints.gridx = 1;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        // A horizontal slider (orientation 0) from 0 to 100, starting at the stored opacity
        // truncated to an int.
        opacitySlider = new JSlider(0, 0, 100, (int)getTextImage().getBgOpacity());
        opacitySlider.setFocusable(false);
        String string = Messages.getString(TextImageDialog.decode(""));
        // The same prefix string feeds the change listener and the initial border title, so the
        // title reads as the prefix followed by the current value.
        opacitySlider.addChangeListener(new TitleUpdateListener(this, string));
        TitledBorder border = new TitledBorder(new EtchedBorder());
        border.setTitle(string + opacitySlider.getValue());
        opacitySlider.repaint();
        opacitySlider.setBorder(border);
        if(getTextImage().getEditorMode() != TextImageDialog.MODE_EDIT
        && getTextImage().getEditorMode() != 3) {
            panel.add(opacitySlider, constraints);
        }
        constraints.gridwidth = 1;

        // Margins
        constraints.gridx = 0;
        constraints.gridy = 5;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(new JLabel(Messages.getString(TextImageDialog.decode(""))), constraints);

        topField = new NumberTextField(new Integer(margins.top), 4);
        topField.setActionCommand(TextImageDialog.decode(""));
        topField.addActionListener(this);
        // Each margin field is bounded to 0 through 100000 and sends its own action command to
        // actionPerformed, which re-applies the settings.
        topField.setMin(0.0);
        topField.setMax(100000.0);
        constraints.gridx = 1;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(topField, constraints);

        constraints.gridx = 0;
        constraints.gridy = 6;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(new JLabel(Messages.getString(TextImageDialog.decode(""))), constraints);

        leftField = new NumberTextField(new Integer(margins.left), 4);
        leftField.setActionCommand(TextImageDialog.decode(""));
        leftField.addActionListener(this);
        leftField.setMin(0.0);
        leftField.setMax(100000.0);
        constraints.gridx = 1;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(leftField, constraints);

        constraints.gridx = 0;
        constraints.gridy = 7;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(new JLabel(Messages.getString(TextImageDialog.decode(""))), constraints);

        rightField = new NumberTextField(new Integer(margins.right), 4);
        rightField.setActionCommand(TextImageDialog.decode(""));
        rightField.addActionListener(this);
        rightField.setMin(0.0);
        rightField.setMax(100000.0);
        constraints.gridx = 1;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(rightField, constraints);
        constraints.gridy = 8;

        // This button takes row 8 with the two-column span left over from the margin fields and
        // triggers the vertical centring branch of actionPerformed.
        JButton centerXButton = new JButton(Messages.getString(TextImageDialog.decode("")));
        centerXButton.setActionCommand(TextImageDialog.decode(""));
        centerXButton.addActionListener(this);
        panel.add(centerXButton, constraints);

        // Border
        constraints.gridwidth = 1;
        constraints.gridx = 0;
        constraints.gridy = 9;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        if(getTextImage().getEditorMode() != TextImageDialog.MODE_EDIT
        && getTextImage().getEditorMode() != 3) {
            panel.add(new JLabel(Messages.getString(TextImageDialog.decode(""))), constraints);
        }
        BorderStyle borderStyle = getTextImage().getBorderData();
        // The combo lists these four default styles in this fixed order.
        BorderStyle borderData[] = new BorderStyle[] { new NoBorderStyle(), new LineBorderStyle(), new EtchedBorderStyle(), new BevelBorderStyle() };
        // Use the stored border object in place of the matching default
        int index;
        // A default equal to the stored style is replaced by the stored instance itself, so that
        // instance's attributes are kept and it becomes the selected item.
        for(index=0;index<borderData.length;index++) {
            if(borderData[index].equals(borderStyle)) {
                borderData[index] = borderStyle;
                break;
            }
        }
        borderCombo = new JComboBox<>(borderData);
        borderCombo.setSelectedIndex(index);
        borderCombo.setFocusable(false);
        constraints.gridx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        if(getTextImage().getEditorMode() != TextImageDialog.MODE_EDIT
        && getTextImage().getEditorMode() != 3) {
            panel.add(borderCombo, constraints);
        }
        // The listener is added after the selection was set, so the initial setSelectedIndex does
        // not reach actionPerformed.
        borderCombo.setActionCommand(TextImageDialog.decode(""));
        borderCombo.addActionListener(this);

        // Border attributes
        JButton borderButton = new JButton(Messages.getString(TextImageDialog.decode("")));
        borderButton.setMaximumSize(borderButton.getPreferredSize());
        borderButton.setMargin(new Insets(1, 1, 1, 1));
        borderButton.setFocusable(false);
        borderButton.setActionCommand(TextImageDialog.decode(""));
        borderButton.addActionListener(this);
        constraints.gridx = 2;
        // As in row 0, a near-zero weight keeps the attributes button from taking extra width.
        constraints.weightx = 0.0000000001d;
        constraints.anchor = GridBagConstraints.EAST;
        if(getTextImage().getEditorMode() != TextImageDialog.MODE_EDIT
        && getTextImage().getEditorMode() != 3) {
            panel.add(borderButton, constraints);
        }
        constraints.weightx = 1.0d;
        JPanel panel2 = new JPanel();

        // Add panel to a titled border container
        panel2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                Messages.getString(TextImageDialog.decode(""))));
        panel2.add(panel);
        // The whole grid is wrapped in a titled, etched panel before it goes into the content
        // pane.
        getContentPane().add(TextImageDialog.decode(""), panel2);
    }

    /**
     * Returns the temporary file the image was written to.
     */
    public File getTempFile() {
        // Stays null until writeImage has assigned it.
        return tempFile;
    }

    /**
     * Writes the image to a temporary file.
     */
    private void writeImage() {
        try {
            // The settings are applied again first, so the editor's bounds and border match the
            // current fields before the bounds are read for the image size.
            applySettings();
            // The file name is the name field with every space removed, plus a fixed suffix,
            // placed in the temporary files folder.
            tempFile = new File(WFConstants.TMPFILES_FOLDER, nameField.getText().replaceAll(" ", "") + TextImageDialog.decode(""));
            Rectangle bounds   = editor.getBounds();
            // The image has an alpha channel and exactly the editor's current bounds.
            BufferedImage image = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = image.createGraphics();
            if(antialiasBox.isSelected()) {
                // Only the text antialiasing hint follows the checkbox; every other rendering hint
                // keeps its default.
                graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            } else {
                graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            }
            graphics.setColor(Color.WHITE);
            graphics.fillRect(0, 0, bounds.width, bounds.height);
            // After the white fill, every alpha sample is set to zero, which leaves the whole
            // image fully transparent before the background is drawn.
            image.getAlphaRaster().setPixels(0, 0, bounds.width, bounds.height, new int[bounds.width * bounds.height]);
            int rgbData[] = new int[1];
            // Background color with the chosen opacity as alpha
            rgbData[0] = ((opacitySlider.getValue() * 255 / 100) << 24) + (colorButton.getColor().getRGB() & 0xffffff);
            // Opacity from 0 to 100 is scaled to alpha from 0 to 255 by integer division; for
            // example, 50 gives 50 * 255 / 100 = 127. That alpha is combined with the colour's RGB
            // bits, and the resulting 1x1 image is stretched over the whole image.
            graphics.drawImage(createImage(new MemoryImageSource(1, 1, rgbData, 0, 1)), 0, 0, bounds.width, bounds.height, null);
            // The editor paints its content through paintContent on top of that background.
            editor.paintContent(graphics);
            // Any failure while building or writing the image is printed and not rethrown.
            ImageIO.write(image, TextImageDialog.decode(""), tempFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the document with defaults.
     */
    private void resetDocument() {
        document = null;
        // A fresh default document from the styled kit replaces the old one, and the document
        // listener is attached again so edits to the new document still reach it.
        document = (DefaultStyledDocument)styledKit.createDefaultDocument();
        document.addDocumentListener(documentListener);
        editor.setStyledDocument(document);
    }

    /**
     * Lets the user choose a file and loads it into a new document.
     */
    public void openFile() {
        // Nothing is loaded unless the user approves a file, while the repaint at the end runs in
        // every case.
        int returnVal = fileChooser.showOpenDialog(this);
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            String name = fileChooser.getName(file);
            // Load the file
            resetDocument();
            FileInputStream stream;
            try {
                stream = new FileInputStream(file);
                // Names ending in the matching suffix, compared in lower case, are read by rtfKit;
                // every other file goes through styledKit's reader.
                if(name.toLowerCase().endsWith(TextImageDialog.decode(""))) {
                    rtfKit.read(stream, document, 0);
                } else {
                    styledKit.read(stream, document, 0);
                }
            } catch (Exception exception) {
                // A read failure only prints its message; the flags below are still set.
                System.out.println("" + exception.getMessage() + "");
            }

            needsRefresh = true;
            fileOpened = true;
        }
        repaint();
    }

    /**
     * Returns an image icon loaded with the passed name.
     * @param resource      resource name
     */
    ImageIcon loadIcon(String resource) {
        // A thin wrapper over WFUtils.getImageIcon, used for the toolbar icons.
        return WFUtils.getImageIcon(resource);
    }

    // Menu factories...............................................................................
    /**
     * Creates the style menu with actions to modify the text style.
     * @return style menu
     */
    protected JMenu createStyleMenu() {
        // Each call builds a new menu from the shared style actions, so one menu can serve the
        // menu bar and another the popup.
        JMenu menu = new JMenu(Messages.getString(TextImageDialog.decode("")));
        menu.add(boldAction);
        menu.add(italicAction);
        menu.add(underlineAction);
        menu.addSeparator();
        menu.add(imageAction);
        return menu;
    }

    /**
     * Creates the edit menu with actions to manipulate text.
     * @return edit menu
     */
    protected JMenu createEditMenu() {
        JMenu menu = new JMenu(WFStrings.EDIT_MENUITEM_STRING);
        menu.add(undoAction);
        menu.add(redoAction);
        menu.addSeparator();
        menu.add(cutAction);
        menu.add(copyAction);
        menu.add(pasteAction);
        menu.addSeparator();
        // The extra item is a wrapped editor action found by name; its label is overwritten with a
        // localized string each time the menu is built.
        Action action = findAction(TextImageDialog.decode(""));
        action.putValue(TextImageDialog.decode(""), Messages.getString(TextImageDialog.decode("")));
        menu.add(action);
        return menu;
    }

    /**
     * Creates the align menu with actions to modify the text alignment.
     * @return align menu
     */
    protected JMenu createAlignMenu() {
        // Like the other menu factories, this returns a new menu on every call, filled with the
        // shared alignment actions.
        JMenu menu = new JMenu(Messages.getString(TextImageDialog.decode("")));
        menu.add(alignLeftAction);
        menu.add(alignRightAction);
        menu.add(alignCenterAction);
        return menu;
    }

    /**
     * Creates the insert menu with insertion actions.
     * @return insert menu
     */
    protected JMenu createInsertMenu() {
        JMenu menu = new JMenu(Messages.getString(TextImageDialog.decode("")));
        // Each insert menu gets a new InsertDateAction, and the toolbar creates a separate
        // instance of its own.
        menu.add(new InsertDateAction(this));
        return menu;
    }

    /**
     * Creates and populates a new toolbar.
     * @return created {@link javax.swing.JToolBar}
     */
    public JToolBar createToolBar() {
        JToolBar bar = new JToolBar();
        // Rollover is enabled, and the bar cannot be dragged out of the dialog.
        bar.setRollover(true);
        bar.setFloatable(false);
        // Font change
        fontCombo.setFocusable(false);
        // Toolbar controls are made non-focusable, so clicking them leaves keyboard focus and the
        // selection in the editor, which the styled actions act on.
        fontCombo.setToolTipText(Messages.getString(TextImageDialog.decode("")));
        bar.add(fontCombo);
        bar.addSeparator(new Dimension(15, 15));

        // Font size change
        sizeCombo.setFocusable(false);
        sizeCombo.setToolTipText(Messages.getString(TextImageDialog.decode("")));
        sizeCombo.setEditable(false);
        bar.add(sizeCombo);
        JButton button = new JButton(loadIcon(TextImageDialog.decode("")));
        button.setToolTipText(Messages.getString(TextImageDialog.decode("")));
        button.setFocusable(false);
        // This button applies the combo choices through ApplyActionListener.
        button.addActionListener(new ApplyActionListener(this));
        bar.add(button);
        bar.addSeparator();
        JButton button1 = new JButton(cutAction);
        button1.setToolTipText(WFStrings.CUT_MENUITEM_STRING);
        button1.setFocusable(false);
        button1.setIcon(loadIcon(TextImageDialog.decode("")));
        // Each button is built from an action but has its text cleared, so only the icon and the
        // tooltip show.
        button1.setText("");
        bar.add(button1);
        JButton button2 = new JButton(copyAction);
        button2.setToolTipText(WFStrings.COPY_MENUITEM_STRING);
        button2.setFocusable(false);
        button2.setIcon(loadIcon(TextImageDialog.decode("")));
        button2.setText("");
        bar.add(button2);
        JButton button3 = new JButton(pasteAction);
        button3.setToolTipText(WFStrings.PASTE_MENUITEM_STRING);
        button3.setFocusable(false);
        button3.setIcon(WFUtils.getImageIcon(TextImageDialog.decode("")));
        button3.setText("");
        bar.add(button3);
        Action action = new DelegatingAction(this, undoAction);
        action.putValue(TextImageDialog.decode(""), "");
        JButton button4 = new JButton(action);
        button4.setToolTipText(WFStrings.UNDO_MENUITEM_STRING);
        button4.setFocusable(false);
        button4.setIcon(loadIcon(TextImageDialog.decode("")));
        button4.setText("");
        bar.add(button4);
        bar.addSeparator();
        JButton button5 = new JButton(boldAction);
        button5.setToolTipText(Messages.getString(TextImageDialog.decode("")));
        button5.setFocusable(false);
        button5.setIcon(loadIcon(TextImageDialog.decode("")));
        button5.setText("");
        bar.add(button5);
        JButton button6 = new JButton(italicAction);
        button6.setToolTipText(Messages.getString(TextImageDialog.decode("")));
        button6.setFocusable(false);
        button6.setIcon(loadIcon(TextImageDialog.decode("")));
        button6.setText("");
        bar.add(button6);
        JButton button7 = new JButton(underlineAction);
        button7.setToolTipText(Messages.getString(TextImageDialog.decode("")));
        button7.setFocusable(false);
        button7.setIcon(loadIcon(TextImageDialog.decode("")));
        button7.setText("");
        bar.add(button7);
        JButton button8 = new JButton(imageAction);
        button8.setToolTipText(Messages.getString(TextImageDialog.decode("")));
        button8.setFocusable(false);
        button8.setIcon(loadIcon(TextImageDialog.decode("")));
        button8.setText("");
        bar.add(button8);
        bar.addSeparator();
        JButton button9 = new JButton(alignLeftAction);
        button9.setToolTipText(Messages.getString(TextImageDialog.decode("")));
        button9.setFocusable(false);
        button9.setIcon(loadIcon(TextImageDialog.decode("")));
        button9.setText("");
        bar.add(button9);
        JButton button10 = new JButton(alignCenterAction);
        button10.setToolTipText(Messages.getString(TextImageDialog.decode("")));
        button10.setFocusable(false);
        button10.setIcon(loadIcon(TextImageDialog.decode("")));
        button10.setText("");
        bar.add(button10);
        JButton button11 = new JButton(alignRightAction);
        button11.setToolTipText(Messages.getString(TextImageDialog.decode("")));
        button11.setFocusable(false);
        button11.setIcon(loadIcon(TextImageDialog.decode("")));
        button11.setText("");
        bar.add(button11);
        bar.addSeparator();
        InsertDateAction insertDate = new InsertDateAction(this);
        JButton button12 = new JButton(insertDate);
        button12.setToolTipText(Messages.getString(TextImageDialog.decode("")));
        button12.setFocusable(false);
        button12.setIcon(WFUtils.getImageIcon(TextImageDialog.decode("")));
        button12.setText("");
        bar.add(button12);
        return bar;
    }

    /**
     * Creates the actions.
     */
    public void createActions() {
        // Bold, italic and underline come from StyledEditorKit and act on the focused editor pane;
        // each one gets a localized name.
        boldAction = new StyledEditorKit.BoldAction();
        boldAction.putValue(TextImageDialog.decode(""), Messages.getString(TextImageDialog.decode("")));
        italicAction = new StyledEditorKit.ItalicAction();
        italicAction.putValue(TextImageDialog.decode(""), Messages.getString(TextImageDialog.decode("")));
        underlineAction = new StyledEditorKit.UnderlineAction();
        underlineAction.putValue(TextImageDialog.decode(""),
                Messages.getString(TextImageDialog.decode("")));
        imageAction = new ForegroundColorAction(this);
        // Cut, copy and paste are the wrapped editor actions from actionTable, so this method must
        // run after collectActions; findAction returns null for a name that is not in the table.
        cutAction = findAction(TextImageDialog.decode(""));
        cutAction.putValue(TextImageDialog.decode(""), WFStrings.CUT_MENUITEM_STRING);
        copyAction = findAction(TextImageDialog.decode(""));
        copyAction.putValue(TextImageDialog.decode(""), WFStrings.COPY_MENUITEM_STRING);
        pasteAction = findAction(TextImageDialog.decode(""));
        pasteAction.putValue(TextImageDialog.decode(""), WFStrings.PASTE_MENUITEM_STRING);
        // Each alignment action takes a localized name and a StyleConstants alignment value.
        alignLeftAction = new StyledEditorKit.AlignmentAction
                (Messages.getString(TextImageDialog.decode("")), StyleConstants.ALIGN_LEFT);
        alignRightAction = new StyledEditorKit.AlignmentAction
                (Messages.getString(TextImageDialog.decode("")), StyleConstants.ALIGN_RIGHT);
        alignCenterAction = new StyledEditorKit.AlignmentAction
                (Messages.getString(TextImageDialog.decode("")), StyleConstants.ALIGN_CENTER);
        // allActions groups the ten text actions; undo and redo are not among them.
        allActions = new Action[] {
            cutAction, copyAction, pasteAction,
            boldAction, italicAction, underlineAction, imageAction,
            alignLeftAction, alignRightAction, alignCenterAction
        };
    }

    /**
     * Builds a Hashtable of the component's actions, each wrapped and keyed
     * by its name.
     * @param component     text component source
     */
    private void collectActions(JTextComponent component) {
        // Each of the component's actions is wrapped in a DelegatingAction bound to this dialog
        // and stored under the value the wrapper reports for a fixed key; a later action with the
        // same key replaces an earlier one.
        actionTable = new Hashtable<>();
        Action[] actions = component.getActions();
        for(int index=0;index<actions.length;index++) {
            Action action = new DelegatingAction(this, actions[index]);
            actionTable.put(action.getValue(TextImageDialog.decode("")), action);
        }
    }

    /**
     * Returns the Action for the passed name.
     * @param name          action name
     */
    private Action findAction(String name) {
        // Returns null when no action was stored under the name.
        return (Action)actionTable.get(name);
    }

    /**
     * Turns an encoded string into its text by XOR-ing each character with one of five fixed keys,
     * chosen by the character's index modulo 5. The length stays the same, and because XOR undoes
     * itself, a second call restores the input.
     */
    private static String decode(final String s) {
        final char[] charArray = s.toCharArray();
        final int length = charArray.length;
        for (int i = 0; i < length; ++i) {
            final int key;
            switch (i % 5) {
                case 0: {
                    key = 109;
                    break;
                }
                case 1: {
                    key = 40;
                    break;
                }
                case 2: {
                    key = 106;
                    break;
                }
                case 3: {
                    key = 101;
                    break;
                }
                default: {
                    key = 53;
                    break;
                }
            }
            charArray[i] = (char)(charArray[i] ^ key);
        }
        return new String(charArray);
    }
}
