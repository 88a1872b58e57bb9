package com.galnotec.utils;

import javax.swing.text.Document;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Custom HTMLEditorKit that sets the document's asynchronous loading priority
 * to a negative value and wraps the default view factory.
 */
public class CustomHtmlEditorKit extends HTMLEditorKit {
  private ViewFactoryWrapper viewFactory;

  /**
   * Overridden and extended to set asynchronous loading priority to a negative
   * value, so the document is loaded synchronously.
   */
  @Override
  public Document createDefaultDocument() {
    HTMLDocument doc = (HTMLDocument) super.createDefaultDocument();
    doc.setAsynchronousLoadPriority(-1);
    return doc;
  }

  @Override
  public ViewFactory getViewFactory() {
    if (viewFactory == null)
      viewFactory = new ViewFactoryWrapper(super.getViewFactory());
    return viewFactory;
  }
}
