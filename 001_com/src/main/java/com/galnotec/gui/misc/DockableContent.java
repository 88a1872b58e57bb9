package com.galnotec.gui.misc;

/**
 * Content that is shown inside a headered, dockable side panel.
 */
public interface DockableContent {
}
