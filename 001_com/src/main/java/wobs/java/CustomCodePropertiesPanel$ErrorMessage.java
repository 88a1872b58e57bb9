/*
 * Ties an error message to a position in the custom code panel's text: toString gives only the
 * short message, getFullText the long one, and show moves the caret to the error.
 */
package wobs.java;

import javax.swing.text.Element;

final class CustomCodePropertiesPanel$ErrorMessage
{
  final CustomCodePropertiesPanel panel;
  private String message;
  private String fullText;
  private int line;
  private int column;

  CustomCodePropertiesPanel$ErrorMessage(CustomCodePropertiesPanel panel, String message, String fullText, int line, int column)
  {
    this.panel = panel;
    this.message = message;
    this.fullText = fullText;
    this.line = line;
    this.column = column;
  }

  String getFullText()
  {
    return this.fullText;
  }

  // puts the caret on the error's line and column in the editor
  void show()
  {
    Element root = this.panel.getDocument().getDefaultRootElement();
    int position = root.getElement(this.line - 1).getStartOffset() + this.column - 1;
    this.panel.setSelection(position, position, false);
  }

  @Override
  public String toString()
  {
    return this.message;
  }
}
