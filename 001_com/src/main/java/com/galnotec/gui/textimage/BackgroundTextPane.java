/*
 * Text pane that paints either the dialog's background image or a fill in the colour button's
 * colour underneath its text; paintContent paints only the styled text.
 */
package com.galnotec.gui.textimage;

import java.awt.Graphics;

import javax.swing.JTextPane;
import javax.swing.text.StyledDocument;

public class BackgroundTextPane extends JTextPane {

  private boolean backgroundVisible = true;
  
  final TextImageDialog editor;

  public BackgroundTextPane(TextImageDialog editor, StyledDocument doc) {
    super(doc);
    this.editor = editor;
  }

  /**
   * Clears the selection, hides the caret and turns off the background so that paint draws only
   * the content, then restores all three; the saved start and end keep the user's selection.
   */
  public void paintContent(Graphics g) {
    int start = getSelectionStart();
    int end = getSelectionEnd();
    setSelectionStart(0);
    setSelectionEnd(0);
    getCaret().setVisible(false);
    backgroundVisible = false;
    paint(g);
    backgroundVisible = true;
    setSelectionStart(start);
    setSelectionEnd(end);
    getCaret().setVisible(true);
  }

  @Override
  public void paint(Graphics g) {
    if (backgroundVisible) {
      if (editor.backgroundImage != null) {
        g.drawImage(editor.backgroundImage, 0, 0, null);
      } else {
        g.setColor(editor.colorButton.getColor());
        // The fill size comes from the dialog's editor component, not from this pane's own bounds.
        g.fillRect(0, 0, editor.editor.getSize().width, editor.editor.getSize().height);
      }
    }
    super.paint(g);
  }

}
