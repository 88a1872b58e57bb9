/*
 * Extends JFileChooser for picking images, adding an ImagePreviewPanel accessory and the
 * application's file view. In main mode it hides the accept-all filter and adds an
 * ImageChooserPropertyListener; secondary mode does neither. Each constructor sets mode before
 * init, so init sees the right mode. setImageFileFilters installs one combined filter for all
 * formats plus one filter per format. accept narrows the listing only for files directly inside
 * the application's temporary-files folder.
 */
package com.galnotec.gui.misc;

import com.galnotec.gui.WF;
import com.galnotec.utils.MyFileFilter;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

public class ImageFileChooser extends JFileChooser {
  ImagePreviewPanel previewPanel;
  /**
   * Secondary mode can only be chosen through the protected constructors; the public one always
   * uses main mode.
   */
  private static final int MODE_MAIN = 0, MODE_SECONDARY = 1;
  int mode = MODE_MAIN;

  Dimension defaultTextImageDimension = new Dimension(200, 200);

  public void setDefaultTextImageDimension(Dimension defaultTextImageDimension) {
    // Copies the argument, so later changes to the caller's Dimension do not reach this chooser.
    this.defaultTextImageDimension = new Dimension(defaultTextImageDimension);
  }

  protected ImageFileChooser() {
    init();
  }

  public ImageFileChooser(File currentDirectory) {
    super(currentDirectory);
    init();
  }

  protected ImageFileChooser(int mode) {
    this.mode = mode;
    init();
  }

  protected ImageFileChooser(File currentDirectory, int mode) {
    super(currentDirectory);
    this.mode = mode;
    init();
  }

  protected ImageFileChooser(File currentDirectory, FileSystemView fsv) {
    super(currentDirectory, fsv);
    init();
  }

  protected ImageFileChooser(FileSystemView fsv) {
    super(fsv);
    init();
  }

  protected ImageFileChooser(String currentDirectoryPath) {
    super(currentDirectoryPath);
    init();
  }

  protected ImageFileChooser(String currentDirectoryPath, FileSystemView fsv) {
    super(currentDirectoryPath, fsv);
    init();
  }

  @Override
  public int showOpenDialog(Component parent) throws HeadlessException {
    // On Mac the dialog is always parented to the main frame, and the given parent is ignored.
    if (WFConstants.isMac()) return super.showOpenDialog(WF.mainFrame);
    else return super.showOpenDialog(parent);
  }

  /**
   * formats must hold at least one entry, because formats[0] seeds the combined filter. The
   * caller's array is lower-cased in place.
   */
  public void setImageFileFilters(String[] formats) {
    String fileDescription = Messages.getString(decode(""));
    resetChoosableFileFilters();
    // Turning off the accept-all filter leaves only the image filters built below.
    setAcceptAllFileFilterUsed(false);
    for (int i = 0; i < formats.length; i++) {
      formats[i] = formats[i].toLowerCase();
    }
    String fullDescription = "";
    final String SEPARATOR = decode("");
    // Joins the upper-cased formats with SEPARATOR and no trailing separator, so {"png","jpg"}
    // gives "PNG" + SEPARATOR + "JPG" before the shared description is appended.
    for (int i = 0; i < formats.length; i++) {
      if (i == formats.length - 1) {
        fullDescription += formats[i].toUpperCase();
      } else {
        fullDescription += formats[i].toUpperCase() + SEPARATOR;
      }
    }
    fullDescription += fileDescription;

    // The combined filter is added first and selected last, so it is the default choice, with the
    // per-format filters listed after it.
    MyFileFilter all = new MyFileFilter(formats[0], fullDescription);
    for (int i = 1; i < formats.length; i++) {
      all.addExtension(formats[i]);
    }
    addChoosableFileFilter(all);
    for (int i = 0; i < formats.length; i++) {
      MyFileFilter filter = new MyFileFilter(formats[i], formats[i].toUpperCase() + fileDescription);
      addChoosableFileFilter(filter);
    }
    setFileFilter(all);
  }

  @Override
  public boolean accept(File pathname) {
    if (!super.accept(pathname)) return false;
    // A file passes here unless every one of these holds: its path contains the decoded marker, it
    // is a regular file, and its parent is TMPFILES_FOLDER.
    if ((pathname.getAbsolutePath().indexOf(decode("")) == -1) || (!pathname.isFile()) || (pathname.getParentFile() == null) || (!pathname.getParentFile().equals(WFConstants.TMPFILES_FOLDER))) {
      return true;
    }
    // Such temporary files are shown only when the active project's resource manager lists them.
    if ((WF.getActiveProject().getResourceManager().containsFile(pathname)) && (!pathname.isDirectory())) {
      return true;
    } else return false;
  }

  private void init() {
    if (mode == MODE_MAIN) setAcceptAllFileFilterUsed(false);
    // Resources are refreshed before browsing so that the accept check sees the current list. The
    // refresh is skipped when no project is active.
    if (WF.getActiveProject() != null)
      WF.getActiveProject().getResourceManager().refreshResources();
    setFileView(WFUtils.getFileView());
    previewPanel = new ImagePreviewPanel(this);
    setAccessory(previewPanel);
    if (mode == MODE_MAIN) addPropertyChangeListener(new ImageChooserPropertyListener(this));
  }

  // Decodes an obfuscated string constant.
  private static String decode(String s) {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 118;
          break;
        case 1:
          key = 98;
          break;
        case 2:
          key = 8;
          break;
        case 3:
          key = 81;
          break;
        default:
          key = 53;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars);
  }
}
