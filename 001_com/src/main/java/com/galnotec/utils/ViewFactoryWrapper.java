package com.galnotec.utils;

import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.ImageView;

/**
 * Wraps the view factory of an HTML kit so that images load synchronously,
 * like the document itself (see CustomHtmlEditorKit).
 */
public class ViewFactoryWrapper implements ViewFactory {

	private final ViewFactory delegate;

	public ViewFactoryWrapper(ViewFactory delegate) {
		this.delegate = delegate;
	}

	public View create(Element elem) {
		View view = delegate.create(elem);
		if (view instanceof ImageView) {
			((ImageView) view).setLoadsSynchronously(true);
		}
		return view;
	}
}
