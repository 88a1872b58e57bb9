package com.galnotec.utils;

/**
 * The HTML kit of the help panes: the program's HTML kit, which loads pages
 * and their images synchronously.
 */
public class HelpEditorKit extends CustomHtmlEditorKit {
}
