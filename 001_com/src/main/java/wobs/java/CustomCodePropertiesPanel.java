package wobs.java;

import com.galnotec.WobHandler;
import com.galnotec.gui.WF;
import com.galnotec.project.WobProperties;
import com.galnotec.project.WobPropertiesPanel;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

/**
 * A panel to edit the Java code of a custom code wob.
 */
public class CustomCodePropertiesPanel extends WobPropertiesPanel implements ActionListener {

    JTextPane textPane;
    JList errorList;
    private CustomCodeProperties properties;
    boolean modified = false;
    JScrollPane codeScrollPane;
    private JScrollPane messagesScrollPane;
    private JPanel editorPanel;
    private Hashtable actionMap;

    protected CustomCodePropertiesPanel$UndoHandler undoHandler = new CustomCodePropertiesPanel$UndoHandler(this);
    CustomCodePropertiesPanel$UndoAction undoAction = new CustomCodePropertiesPanel$UndoAction(this);
    CustomCodePropertiesPanel$RedoAction redoAction = new CustomCodePropertiesPanel$RedoAction(this);

    JButton undoButton;
    JButton redoButton;
    CustomCodePropertiesPanel$StatusBar statusBar = new CustomCodePropertiesPanel$StatusBar(this);

    private int classId;

    protected int selectionStart = -1;
    protected int selectionEnd = -1;

    protected FindDialog findDialog;

    private CustomCodeResources resources;

    static int toolTipInitialDelay = ToolTipManager.sharedInstance().getInitialDelay();

    @Override
    public void init(WobProperties properties) {
        this.properties = (CustomCodeProperties) properties;
        JPanel toolBarsPanel = new JPanel();
        this.setLayout(new BorderLayout());
        this.resources = this.properties.getCustomCodeResources().getClone();

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.setRollover(true);

        toolBarsPanel.setLayout(new BorderLayout());

        JMenuBar menuBar = new JMenuBar();
        panel.add(__S(""), toolBar);
        panel.add(__S(""), toolBarsPanel);
        panel.add(__S(""), this.statusBar);
        this.add(__S(""), menuBar);
        this.add(__S(""), panel);

		//Text Pane
        editorPanel = new JPanel();
        if (Toolkit.getDefaultToolkit().getScreenSize().width < 1270) {
            editorPanel.setPreferredSize(new Dimension(700, 550));
        } else {
            editorPanel.setPreferredSize(new Dimension(850, 800));
        }

        editorPanel.setLayout(new BorderLayout());

        this.textPane = new NoWrapTextPane(this);

        SelectionFocusListener focusListener = new SelectionFocusListener(this);
        this.textPane.addFocusListener(focusListener);
        this.textPane.setFont(new Font(__S(""), Font.PLAIN, 12));
        this.textPane.setBorder(new EmptyBorder(3, 3, 3, 3));

        SyntaxDocument document = new SyntaxDocument();
        this.textPane.setDocument(document);

        undoHandler.setLimit(1000);

        //Set Tab Size
        FontMetrics fm = this.textPane.getFontMetrics(this.textPane.getFont());
        int charWidth = fm.charWidth('m');
        int tabWidth = (2 * charWidth);
        TabStop[] tabs = new TabStop[100];

        for (int j = 0; j < tabs.length; j++) {
            int tab = j + 1;
            tabs[j] = new TabStop(tab * tabWidth);
        }

        TabSet tabSet = new TabSet(tabs);
        StyledDocument doc = this.textPane.getStyledDocument();
        Style style = doc.getStyle(__S(""));
        StyleConstants.setTabSet(style, tabSet);
        //Set Text Document To Text Pane
        String code = this.properties.getCodeWithoutPortCode();
        this.classId = this.properties.generateClassID();
        code = this.properties.changeClassName(code, this.properties.getClassID(), this.classId);
        document.enableInputProcessing(false);
        this.textPane.setText(code);
        document.enableInputProcessing(true);

        this.codeScrollPane = new JScrollPane(this.textPane);

        this.codeScrollPane.getViewport().setBackground(Color.white);
        this.codeScrollPane.setPreferredSize(new Dimension(0, 0));

        this.editorPanel.add(__S(""), this.codeScrollPane);
        toolBarsPanel.add(__S(""), this.editorPanel);

        this.errorList = new ErrorList(this);

        this.errorList.addMouseListener(new ErrorListMouseListener(this));

        this.errorList.setFocusable(false);
        this.errorList.addListSelectionListener(new ErrorSelectionListener(this));
        this.errorList.setBorder(new EmptyBorder(0, 0, 0, 0));
        this.messagesScrollPane = new JScrollPane(this.errorList);
        this.messagesScrollPane.setPreferredSize(new Dimension(0, 100));

        this.actionMap = new Hashtable();
        Action[] actionsArray = this.textPane.getActions();
        for (int i = 0; i < actionsArray.length; i++) {
            Action a = actionsArray[i];
            this.actionMap.put(a.getValue(__S("")), a);
        }

        //EDIT MENU
        JMenu editMenu = new JMenu(WFStrings.EDIT_MENUITEM_STRING);
        editMenu.setMnemonic('E');
        menuBar.add(editMenu);
        //CUT Menu item
        Action cut = new DefaultEditorKit.CutAction();
        cut.putValue(__S(""), WFStrings.CUT_MENUITEM_STRING);
        cut.putValue(__S(""), WFStrings.CUT_MENUITEM_STRING);
        KeyStroke cutKS = WFConstants.getCutKeyStroke();
        cut.putValue(__S(""), cutKS);
        cut.putValue(__S(""), WFUtils.getImageIcon(__S("")));
        editMenu.add(cut);

        JButton cutButton = new JButton(cut);
        cutButton.setFocusable(false);
        cutButton.setText("");
        toolBar.add(cutButton);

        //COPY Menu Item
        Action copy = new DefaultEditorKit.CopyAction();
        copy.putValue(__S(""), WFStrings.COPY_MENUITEM_STRING);
        copy.putValue(__S(""), WFStrings.COPY_MENUITEM_STRING);
        KeyStroke copyKS = KeyStroke.getKeyStroke(KeyEvent.VK_C, WFConstants.getCmdKey());
        copy.putValue(__S(""), copyKS);
        copy.putValue(__S(""), WFUtils.getImageIcon(__S("")));
        editMenu.add(copy);

        JButton copyButton = new JButton(copy);
        copyButton.setText("");
        copyButton.setFocusable(false);
        toolBar.add(copyButton);

        //PASTE Menu Item
        Action pasteAction = new DefaultEditorKit.PasteAction();
        pasteAction.putValue(__S(""), WFStrings.PASTE_MENUITEM_STRING);
        pasteAction.putValue(__S(""), WFStrings.PASTE_MENUITEM_STRING);
        KeyStroke pasteKS = KeyStroke.getKeyStroke(KeyEvent.VK_V, WFConstants.getCmdKey());
        pasteAction.putValue(__S(""), pasteKS);
        pasteAction.putValue(__S(""), WFUtils.getImageIcon(__S("")));
        editMenu.add(pasteAction);

        JButton pasteActionButton = new JButton(pasteAction);
        pasteActionButton.setFocusable(false);
        pasteActionButton.setText("");
        toolBar.add(pasteActionButton);

        this.undoButton = new JButton(this.undoAction);
        this.undoButton.setText("");
        this.undoButton.setFocusable(false);
        toolBar.add(this.undoButton);

        this.redoButton = new JButton(this.redoAction);
        this.redoButton.setText("");
        this.redoButton.setFocusable(false);
        toolBar.add(this.redoButton);

        toolBar.addSeparator();
        editMenu.addSeparator();

        //FIND DIALOG
        Action findAction = new FindAction(this, Messages.getString(__S("")), new ImageIcon(WobHandler.getWobResource(this.properties._getWobModel().getId(), __S(""))));
        findAction.putValue(__S(""), Messages.getString(__S("")));
        final JMenuItem find = editMenu.add(findAction);
        find.setMnemonic('f');

        find.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, WFConstants.getCmdKey()));

        //REPLACE DIALOG
        Action replaceAction = new ReplaceAction(this, Messages.getString(__S("")), new ImageIcon(WobHandler.getWobResource(__S(""), __S(""))));

        replaceAction.putValue(__S(""), Messages.getString(__S("")));
        final JMenuItem replace = editMenu.add(replaceAction);
        replace.setMnemonic('r');
        replace.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, WFConstants.getCmdKey()));

        JButton findButton = new JButton(findAction);
        findButton.setText("");
        findButton.setFocusable(false);
        toolBar.add(findButton);

        JButton replaceButton = new JButton(replaceAction);
        replaceButton.setText("");
        replaceButton.setFocusable(false);
        toolBar.add(replaceButton);
        toolBar.addSeparator();
        editMenu.addSeparator();

        editMenu.add(this.undoAction);
        editMenu.add(this.redoAction);

        JMenu searchMenu = new JMenu(Messages.getString(__S("")));
        searchMenu.setMnemonic('S');
        menuBar.add(searchMenu);

        String compileName = Messages.getString(__S(""));
        AbstractAction compileCode = new CompileAction(this, compileName, new ImageIcon(WobHandler.getWobResource(__S(""), __S(""))));
        compileCode.putValue(__S(""), compileName);

        JMenuItem compile = new JMenuItem(compileCode);
        compile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F7, WFConstants.getCmdKey()));
        searchMenu.add(compile);

        JMenu projectMenu = new JMenu(Messages.getString(__S("")));
        menuBar.add(projectMenu);
        AbstractAction showProperties = new ShowResourcesAction(this, Messages.getString(__S("")), null);
        showProperties.putValue(__S(""), Messages.getString(__S("")));
        JMenuItem showPropertiesMenuItem = new JMenuItem(showProperties);
        showPropertiesMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, WFConstants.getCmdKey()));
        projectMenu.add(showPropertiesMenuItem);

        JMenu insertMenu = new JMenu(Messages.getString(__S("")));
        insertMenu.setMnemonic('T');
        menuBar.add(insertMenu);

        Action inport = new InsertInportAction(this, Messages.getString(__S("")), new ImageIcon(WobHandler.getWobResource(__S(""), __S(""))));
        inport.putValue(__S(""), Messages.getString(__S("")));
        Action outport = new InsertOutportAction(this, Messages.getString(__S("")), new ImageIcon(WobHandler.getWobResource(__S(""), __S(""))));
        outport.putValue(__S(""), Messages.getString(__S("")));

        JMenuItem inportMenuItem = new JMenuItem(inport);
        inportMenuItem.setActionCommand(__S(""));
        inportMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, WFConstants.getCmdKey()));
        insertMenu.add(inportMenuItem);

        JMenuItem outportMenuItem = new JMenuItem(outport);
        outportMenuItem.setActionCommand(__S(""));
        outportMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, WFConstants.getCmdKey()));
        insertMenu.add(outportMenuItem);

        JButton inportButton = new JButton(inport);
        inportButton.setFocusable(false);
        inportButton.setText("");
        toolBar.add(inportButton);

        JButton outportButton = new JButton(outport);
        outportButton.setFocusable(false);
        outportButton.setText("");
        toolBar.add(outportButton);

		//Help Menu
        JMenu helpMenu = new JMenu(WFStrings.HELP_BUTTON_STRING);
        helpMenu.setMnemonic('H');
        menuBar.add(helpMenu);

        Action showVersion = new ShowVersionAction(this, WFStrings.HELP_BUTTON_STRING, null);

        JMenuItem showVersionMenuItem = new JMenuItem(showVersion);
        helpMenu.add(showVersionMenuItem);

        Action customCodeHelp = new CustomCodeHelpAction(this, Messages.getString(__S("")), null);

        JMenuItem customCodeHelpMenuItem = new JMenuItem(customCodeHelp);
        helpMenu.add(customCodeHelpMenuItem);

        Action helpContents = new HelpContentsAction(this, Messages.getString(__S("")), null);

        JMenuItem helpContentsMenuItem = new JMenuItem(helpContents);
        helpMenu.add(helpContentsMenuItem);

        JButton compileButton = new JButton(compileCode);
        compileButton.setFocusable(false);
        compileButton.setText("");
        toolBar.add(compileButton);

        ModificationListener documentListener = new ModificationListener(this);
        this.textPane.getDocument().addDocumentListener(documentListener);
        this.textPane.getDocument().addUndoableEditListener(this.undoHandler);
        this.textPane.addCaretListener(new CaretPositionListener(this));

        SwingUtilities.invokeLater(new InitialFocusTask(this));
    }

    public CustomCodeResources getCustomCodeResources() {
        return resources;
    }

    final void showResourcesDialog() {
        this.resources.showDialog(this);
        this.modified = true;
    }

    public JScrollPane getCodeScrollPane() {
        return codeScrollPane;
    }

    public JTextPane getTextPane() {
        return this.textPane;
    }

    public Document getDocument() {
        return this.textPane.getDocument();
    }

    public void setSelection(int start, int end, boolean reverse) {
        if (reverse) {
            this.textPane.setCaretPosition(end);
            this.textPane.moveCaretPosition(start);
        } else {
            this.textPane.select(start, end);
        }
        this.selectionStart = this.textPane.getSelectionStart();
        this.selectionEnd = this.textPane.getSelectionEnd();
    }

    public int getClassID() {
        return this.classId;
    }

    public void showMessagesPane(boolean visible) {
        this.editorPanel.removeAll();
        if (visible) {
            JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, this.codeScrollPane, this.messagesScrollPane);
            splitPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0), __S(""));
            splitPane.setBorder(new EmptyBorder(0, 0, 0, 0));
            splitPane.setResizeWeight(0.999999999);
            this.editorPanel.add(__S(""), splitPane);
        } else {
            this.editorPanel.add(__S(""), this.codeScrollPane);
        }
        this.validate();
    }

    public void setErrors(String compileOutput) {
        try {
        	/* Each error starts with a line of the form <file>:<line>: <message>
             * and is followed by context lines up to an empty line.
             */
            System.out.println(compileOutput);
            Vector errors = new Vector();
            BufferedReader r = new BufferedReader(new StringReader(compileOutput));
            String line;
            String errorMsg = "";
            while ((line = r.readLine()) != null) {
                if (!errorMsg.equals("")) errorMsg += __S("");
                errorMsg += line;
                if (line.indexOf("") != -1) {
                    int firstColon = line.indexOf(':', 10);
                    int nextColon = line.indexOf(':', firstColon + 1);
                    int lineNumber = Integer.parseInt(line.substring(firstColon + 1, nextColon));

                    String errorMessage = line.substring(nextColon + 2);
                    String errorContext = r.readLine();
                    errorMsg += __S("") + errorContext;
                    while (!errorContext.trim().equals("")) {
                        errorContext = r.readLine();
                        errorMsg += __S("") + errorContext;
                    }
                    int column = errorContext.indexOf("") + 1;
                    errorMsg = __S("") + errorMsg + __S("");
                    String message = WFUtils.format(Messages.getString(__S("")), new Object[]{errorMessage, String.valueOf(lineNumber), String.valueOf(column)});
                    errors.addElement(new CustomCodePropertiesPanel$ErrorMessage(this, message, errorMsg, lineNumber, column));
                    errorMsg = "";
                }
            }

            this.errorList.setListData(errors);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openInportInsertDialog() {
        InportInsertDialog inportInsertDlg = new InportInsertDialog(this.getDialog(), this.textPane, this);
        WF.showCenteredWindow(inportInsertDlg);
    }

    public void openOutportInsertDialog() {
        OutportInsertDialog outportInsertDlg = new OutportInsertDialog(this.getDialog(), this.textPane, this);
        WF.showCenteredWindow(outportInsertDlg);
    }

    public void actionPerformed(ActionEvent ae) {
        if (ae.getActionCommand().equals(__S(""))) {
            this.openInportInsertDialog();
        } else if (ae.getActionCommand().equals(__S(""))) {
            this.openOutportInsertDialog();
        }
    }

    final boolean validateCode() {
        String code = textPane.getText();
        System.out.println(code);
        if (code.indexOf(__S("") + classId) == -1) {
            String message = WFUtils.format(Messages.getString(__S("")), new String[]{String.valueOf(classId)});
            int answer = JOptionPane.showConfirmDialog(getDialog(), message, WFStrings.ERROR_STRING, JOptionPane.OK_CANCEL_OPTION);
            if (answer != JOptionPane.YES_OPTION) return false;
            code = code.replaceFirst(__S(""), __S("") + classId);
            textPane.setText(code);
        }

        if (code.indexOf(__S("")) == -1) {
            String message = Messages.getString(__S(""));
            JOptionPane.showMessageDialog(getDialog(), message, WFStrings.ERROR_STRING, JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (code == null) return false;
        CodeBuilder compiler = new CodeBuilder(this.getDialog(), this.resources.getLibraryFiles(), this, this.classId, true, Messages.getString(__S("")));
        return compiler.build(code);
    }

    @Override
    public void apply() {
        if (this.modified) {
            this.modified = false;
            this.resources.updateResDependencies();
            properties.setCustomCodeResources(this.resources);
            properties.setNewCode(this.textPane.getText(), classId, Messages.getString(__S("")), getDialog());
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void cancel() {
        if (this.resources.isJarDependenciesHasChanged()) {
            this.properties.getCustomCodeResources().updateJarDependencies();
        }
        super.cancel();
    }

    @Override
    public boolean validateInput() {
        if (modified) {
            return this.validateCode();
        }
        return true;
    }

    // XOR-decodes an obfuscated string literal
    private static String __S(String s) {
        char[] c = s.toCharArray();
        int clen = c.length;
        for (int i = 0; i < clen; i++) {
            int xorIdx = i % 5;
            int xor = 0x2a;
            switch (xorIdx) {
                case '\u0000':
                    xor = 0x3a;
                    break;
                case '\u0001':
                    xor = 0x3e;
                    break;
                case '\u0002':
                    xor = 0x14;
                    break;
                case '\u0003':
                    xor = 0x7d;
                    break;
                case '\u0004':
                    xor = 0x4a;
                    break;
            }
            c[i] = (char) (c[i] ^ xor);
        }
        return new String(c);
    }

    private static final class NoWrapTextPane
      extends JTextPane
    {
      final CustomCodePropertiesPanel panel;

      NoWrapTextPane(CustomCodePropertiesPanel panel)
      {
        this.panel = panel;
      }
  
      @Override
      public boolean getScrollableTracksViewportWidth()
      {
        return getSize().width < getParent().getSize().width;
      }
  
      @Override
      public Dimension getPreferredSize()
      {
        return new Dimension(5000, super.getPreferredSize().height);
      }
  
      @Override
      public void setSize(Dimension d)
      {
        if (d.width < getParent().getSize().width)
        {
          d.width = getParent().getSize().width;
        }
        super.setSize(d);
      }
    }

    private static final class SelectionFocusListener
      implements FocusListener
    {
      final CustomCodePropertiesPanel panel;

      SelectionFocusListener(CustomCodePropertiesPanel panel)
      {
        this.panel = panel;
      }

      public void focusGained(FocusEvent e)
      {
        this.panel.textPane.getCaret().setSelectionVisible(true);
      }

      // keeps the selection shown while the find dialog has the focus
      public void focusLost(FocusEvent e)
      {
        this.panel.selectionStart = this.panel.textPane.getSelectionStart();
        this.panel.selectionEnd = this.panel.textPane.getSelectionEnd();
        this.panel.textPane.getCaret().setSelectionVisible(true);
      }
    }

    private static final class ErrorList
      extends JList
    {
      final CustomCodePropertiesPanel panel;

      ErrorList(CustomCodePropertiesPanel panel)
      {
        this.panel = panel;
      }

      @Override
      public String getToolTipText(MouseEvent e)
      {
        int index = locationToIndex(e.getPoint());
        if (index < 0)
        {
          return null;
        }
        return ((CustomCodePropertiesPanel$ErrorMessage) getModel().getElementAt(index)).getFullText();
      }
    }

    private static final class ErrorListMouseListener
      extends MouseAdapter
    {
      final CustomCodePropertiesPanel panel;

      ErrorListMouseListener(CustomCodePropertiesPanel panel)
      {
        this.panel = panel;
      }

      @Override
      public void mouseClicked(MouseEvent e)
      {
        if (e.getClickCount() == 2)
        {
          CustomCodePropertiesPanel$ErrorMessage error = (CustomCodePropertiesPanel$ErrorMessage) this.panel.errorList.getSelectedValue();
          if (error != null)
          {
            error.show();
            this.panel.textPane.requestFocus();
          }
        }
      }

      @Override
      public void mouseEntered(MouseEvent e)
      {
        ToolTipManager.sharedInstance().setInitialDelay(0);
      }

      @Override
      public void mouseExited(MouseEvent e)
      {
        ToolTipManager.sharedInstance().setInitialDelay(CustomCodePropertiesPanel.toolTipInitialDelay);
      }
    }

    private static final class ErrorSelectionListener
      implements ListSelectionListener
    {
      final CustomCodePropertiesPanel panel;

      ErrorSelectionListener(CustomCodePropertiesPanel panel)
      {
        this.panel = panel;
      }

      public void valueChanged(ListSelectionEvent e)
      {
        if (e.getValueIsAdjusting())
        {
          return;
        }
        CustomCodePropertiesPanel$ErrorMessage error = (CustomCodePropertiesPanel$ErrorMessage) this.panel.errorList.getSelectedValue();
        if (error != null)
        {
          error.show();
        }
      }
    }

    private static final class FindAction
      extends AbstractAction
    {
      final CustomCodePropertiesPanel panel;

      FindAction(CustomCodePropertiesPanel panel, String name, Icon icon)
      {
        super(name, icon);
        this.panel = panel;
      }

      public void actionPerformed(ActionEvent e)
      {
        if (this.panel.findDialog == null)
        {
          this.panel.findDialog = new FindDialog(this.panel);
        }
        this.panel.findDialog.showDialog((String) getValue(NAME), (Icon) getValue(SMALL_ICON), false);
      }
    }

    private static final class ReplaceAction
      extends AbstractAction
    {
      final CustomCodePropertiesPanel panel;

      ReplaceAction(CustomCodePropertiesPanel panel, String name, Icon icon)
      {
        super(name, icon);
        this.panel = panel;
      }

      public void actionPerformed(ActionEvent e)
      {
        if (this.panel.findDialog == null)
        {
          this.panel.findDialog = new FindDialog(this.panel);
        }
        this.panel.findDialog.showDialog((String) getValue(NAME), (Icon) getValue(SMALL_ICON), true);
      }
    }

    private static final class CompileAction
      extends AbstractAction
    {
      final CustomCodePropertiesPanel panel;

      CompileAction(CustomCodePropertiesPanel panel, String name, Icon icon)
      {
        super(name, icon);
        this.panel = panel;
      }

      public void actionPerformed(ActionEvent e)
      {
        this.panel.validateCode();
      }
    }

    private static final class ShowResourcesAction
      extends AbstractAction
    {
      final CustomCodePropertiesPanel panel;

      ShowResourcesAction(CustomCodePropertiesPanel panel, String name, Icon icon)
      {
        super(name, icon);
        this.panel = panel;
      }

      public void actionPerformed(ActionEvent e)
      {
        this.panel.showResourcesDialog();
      }
    }

    private static final class InsertInportAction
      extends AbstractAction
    {
      final CustomCodePropertiesPanel panel;
  
      InsertInportAction(CustomCodePropertiesPanel panel, String name, Icon icon)
      {
        super(name, icon);
        this.panel = panel;
      }
  
      public void actionPerformed(ActionEvent e)
      {
        this.panel.openInportInsertDialog();
      }
    }

    private static final class InsertOutportAction
      extends AbstractAction
    {
      final CustomCodePropertiesPanel panel;

      InsertOutportAction(CustomCodePropertiesPanel panel, String name, Icon icon)
      {
        super(name, icon);
        this.panel = panel;
      }

      public void actionPerformed(ActionEvent e)
      {
        this.panel.openOutportInsertDialog();
      }
    }

    private static final class ShowVersionAction
      extends AbstractAction
    {
      final CustomCodePropertiesPanel panel;

      ShowVersionAction(CustomCodePropertiesPanel panel, String name, Icon icon)
      {
        super(name, icon);
        this.panel = panel;
      }

      public void actionPerformed(ActionEvent e)
      {
        JOptionPane.showMessageDialog(this.panel.getDialog(), WFConstants.getFullGalnoTecVersion(true), WFStrings.INFORMATION_STRING, JOptionPane.INFORMATION_MESSAGE);
      }
    }

    private static final class CustomCodeHelpAction
      extends AbstractAction
    {
      final CustomCodePropertiesPanel panel;

      CustomCodeHelpAction(CustomCodePropertiesPanel panel, String name, Icon icon)
      {
        super(name, icon);
        this.panel = panel;
      }

      public void actionPerformed(ActionEvent e)
      {
        this.panel._showHelp();
      }
    }

    private static final class HelpContentsAction
      extends AbstractAction
    {
      final CustomCodePropertiesPanel panel;

      HelpContentsAction(CustomCodePropertiesPanel panel, String name, Icon icon)
      {
        super(name, icon);
        this.panel = panel;
      }

      public void actionPerformed(ActionEvent e)
      {
        WobHandler.getHelpAction().actionPerformed(e);
      }
    }

    private static final class ModificationListener
      implements DocumentListener
    {
      final CustomCodePropertiesPanel panel;

      ModificationListener(CustomCodePropertiesPanel panel)
      {
        this.panel = panel;
      }

      public void insertUpdate(DocumentEvent e)
      {
        this.panel.modified = true;
      }

      public void removeUpdate(DocumentEvent e)
      {
        this.panel.modified = true;
      }

      // attribute changes come from the syntax colouring only
      public void changedUpdate(DocumentEvent e)
      {
      }
    }

    private static final class CaretPositionListener
      implements CaretListener
    {
      final CustomCodePropertiesPanel panel;

      CaretPositionListener(CustomCodePropertiesPanel panel)
      {
        this.panel = panel;
      }

      public void caretUpdate(CaretEvent e)
      {
        Element root = this.panel.getDocument().getDefaultRootElement();
        int line = root.getElementIndex(e.getDot());
        int column = e.getDot() - root.getElement(line).getStartOffset();
        this.panel.statusBar.setPosition(line + 1, column + 1);
      }
    }

    private static final class InitialFocusTask
      implements Runnable
    {
      final CustomCodePropertiesPanel panel;

      InitialFocusTask(CustomCodePropertiesPanel panel)
      {
        this.panel = panel;
      }

      public void run()
      {
        this.panel.textPane.setCaretPosition(0);
        this.panel.textPane.requestFocus();
      }
    }
}
