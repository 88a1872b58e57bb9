package com.galnotec.gui.misc;

/**
 * Implemented by objects that can remove their help texts.
 */
public interface HelpTextRemover {

	void removeHelpTexts();
}
