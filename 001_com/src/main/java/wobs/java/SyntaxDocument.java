/*
 * A styled document that colours its whole text again after each insert or remove, while the
 * coloring is on, and wraps the text change and the colour changes it causes into one compound
 * undoable edit, so undo listeners get a single edit per change. The scan goes left to right
 * through line comments, block comments, quoted literals and identifiers, after resetting all text
 * to black. enableInputProcessing turns the colouring off and on; turning it on colours everything
 * at once.
 */
package wobs.java;

import java.awt.Color;
import java.util.HashSet;

import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.undo.CompoundEdit;

/**
 * The document of the custom code editor: colours Java keywords, comments and
 * string or character literals.
 */
public class SyntaxDocument extends DefaultStyledDocument {

    /**
     * Also holds the literals true, false and null, so they are coloured like keywords.
     */
    private static final String[] KEYWORDS = {
        "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
        "continue", "default", "do", "double", "else", "extends", "false", "final", "finally", "float",
        "for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long", "native",
        "new", "null", "package", "private", "protected", "public", "return", "short", "static", "strictfp",
        "super", "switch", "synchronized", "this", "throw", "throws", "transient", "true", "try", "void",
        "volatile", "while"};

    private HashSet keywords = new HashSet();
    private SimpleAttributeSet normal = new SimpleAttributeSet();
    private SimpleAttributeSet keyword = new SimpleAttributeSet();
    private SimpleAttributeSet comment = new SimpleAttributeSet();
    private SimpleAttributeSet quote = new SimpleAttributeSet();

    /**
     * Colouring is on from the start, so each edit recolours until it is switched off.
     */
    private boolean inputProcessing = true;
    /**
     * Non-null only between startEdit and endEdit; while set, every undoable edit is collected
     * into it.
     */
    private CompoundEdit edit;

    public SyntaxDocument() {
        for (int i = 0; i < KEYWORDS.length; i++) {
            keywords.add(KEYWORDS[i]);
        }
        StyleConstants.setForeground(normal, Color.black);
        StyleConstants.setForeground(keyword, new Color(127, 0, 85));
        StyleConstants.setBold(keyword, true);
        StyleConstants.setForeground(comment, new Color(63, 127, 95));
        StyleConstants.setForeground(quote, new Color(42, 0, 255));
    }

    /**
     * Switches the colouring on or off; switching it on colours the whole text.
     */
    public void enableInputProcessing(boolean enable) {
        inputProcessing = enable;
        if (enable) {
            highlight();
        }
    }

    @Override
    public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
        startEdit();
        try {
            super.insertString(offset, str, a);
        } finally {
            endEdit();
        }
    }

    @Override
    public void remove(int offset, int length) throws BadLocationException {
        startEdit();
        try {
            super.remove(offset, length);
        } finally {
            endEdit();
        }
    }

    private void startEdit() {
        edit = new CompoundEdit();
    }

    // the colour changes go into one undoable edit with the text change, so undo restores both
    private void endEdit() {
        if (inputProcessing) {
            highlight();
        }
        // Clearing the field before firing makes edits after this change go to listeners directly
        // again.
        CompoundEdit done = edit;
        edit = null;
        done.end();
        // A change that produced no significant edit fires nothing.
        if (done.isSignificant()) {
            super.fireUndoableEditUpdate(new UndoableEditEvent(this, done));
        }
    }

    @Override
    protected void fireUndoableEditUpdate(UndoableEditEvent e) {
        if (edit != null) {
            edit.addEdit(e.getEdit());
        } else {
            super.fireUndoableEditUpdate(e);
        }
    }

    private void highlight() {
        String text;
        try {
            text = getText(0, getLength());
        } catch (BadLocationException e) {
            return;
        }
        // Replacing all attributes first removes old colours from text that is no longer a
        // comment, literal or keyword.
        setCharacterAttributes(0, text.length(), normal, true);
        int i = 0;
        int n = text.length();
        while (i < n) {
            char c = text.charAt(i);
            // A line comment runs up to the newline, which stays uncoloured, or to the end of the
            // text.
            if (c == '/' && i + 1 < n && text.charAt(i + 1) == '/') {
                int end = text.indexOf('\n', i);
                if (end == -1) end = n;
                setCharacterAttributes(i, end - i, comment, false);
                i = end;
            } else if (c == '/' && i + 1 < n && text.charAt(i + 1) == '*') {
                int end = text.indexOf("*/", i + 2);
                end = (end == -1) ? n : end + 2;
                setCharacterAttributes(i, end - i, comment, false);
                i = end;
            } else if (c == '"' || c == '\'') {
                int end = i + 1;
                // A backslash skips the character after it, so an escaped quote does not end the
                // literal; the literal also stops at a newline.
                while (end < n && text.charAt(end) != c && text.charAt(end) != '\n') {
                    if (text.charAt(end) == '\\') end++;
                    end++;
                }
                // The closing quote is included; for "a\"b" in quotes, six characters, end stops
                // at 5 and becomes 6.
                end = Math.min(end + 1, n);
                setCharacterAttributes(i, end - i, quote, false);
                i = end;
            } else if (Character.isJavaIdentifierStart(c)) {
                int end = i + 1;
                while (end < n && Character.isJavaIdentifierPart(text.charAt(end))) end++;
                // The whole identifier is looked up, so "int" inside "print" or "interface2" is
                // not coloured.
                if (keywords.contains(text.substring(i, end))) {
                    setCharacterAttributes(i, end - i, keyword, false);
                }
                i = end;
            } else {
                i++;
            }
        }
    }
}
