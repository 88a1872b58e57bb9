/*
 * Copies a chosen image into the temporary-files folder and shows a dialog with the copy's
 * absolute path and a button that opens the copy in the desktop's registered editor. Unless the
 * dialog ends canceled, it then renames the edited copy with a checksum prefix and returns it.
 * importFile is the only entry point and creates the dialog. actionPerformed works on the same
 * file field that the constructor sets. All visible texts, layout constraints and the action
 * command come from unscrambleDialogText.
 */
package com.galnotec.maps;

import com.galnotec.gui.WF;
import com.galnotec.gui.misc.HelpPane;
import com.galnotec.gui.misc.GalnoTecDialog;
import com.galnotec.project.FileDependency;
import com.galnotec.utils.FileCopy;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class ImageEditDialog extends GalnoTecDialog implements ActionListener {

   //--------------------------------------------------------------------------

   private File file;

   private ImageEditDialog(Window owner, File zipFile)
   {
      super(owner, unscrambleDialogText(""), false, true, true, true, unscrambleDialogText(""));

      this.file = zipFile;

      getContentPane().setLayout(new BorderLayout());

      // The copy's absolute path is the single argument passed to WFUtils.format, and the result
      // becomes the help pane's text.
      String path = WFUtils.format(unscrambleDialogText(""), new String[] { zipFile.getAbsolutePath() });

      HelpPane helpPane = new HelpPane();
      helpPane.setEditable(false);
      helpPane.setText(path);
      helpPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 0));
      getContentPane().add(unscrambleDialogText(""), helpPane);

      JButton button = new JButton(unscrambleDialogText(""));
      button.addActionListener(this);
      // actionPerformed checks the event command against text decoded the same way, so the two
      // calls must stay in step.
      button.setActionCommand(unscrambleDialogText(""));

      JPanel buttonPanel = new JPanel();
      buttonPanel.add(button);

      getContentPane().add(unscrambleDialogText(""), buttonPanel);
   }

   //--------------------------------------------------------------------------

   public static File importFile(final Window owner, File iconFile)
   {
      owner.setCursor(new Cursor(Cursor.WAIT_CURSOR));

      // The extension keeps its dot: for "map.png" the last dot is at index 3, giving ".png". A
      // name with no dot gives an empty extension, and "a.tar.gz" keeps only ".gz".
      int index = iconFile.getName().lastIndexOf('.');
      String extension = index < 0 ? "" : iconFile.getName().substring(index);

      File file = new File(WFConstants.TMPFILES_FOLDER, unscrambleDialogText("") + extension);
      try {
         FileCopy.copy(iconFile, file);
      } catch (Exception e) {
         e.printStackTrace();
         JOptionPane.showMessageDialog(owner, e.getLocalizedMessage());
         return null;
      }

      ImageEditDialog dialog = new ImageEditDialog(owner, file);
      owner.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      WFUtils.showCenteredWindow(dialog);

      if (!dialog.isCanceled()) {
         try {
            long checkSum = WF.getCheckSum(file);
            // The + "" turns the long checksum into text, so the new name is the checksum digits
            // followed by the original name with any checksum removed; e.g. checksum 12345 and a
            // stripped name "icon.png" give "12345icon.png". The checksum is read after the dialog
            // closes, so it covers the edited copy.
            File f = new File(file.getParentFile(), checkSum + ""
                  + FileDependency.removeCheckSum(iconFile.getName()));
            file.renameTo(f);
            return f;
         } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(dialog, e.getLocalizedMessage());
            return null;
         }
      }
      return null;
   }

   //--------------------------------------------------------------------------

   @Override
   public void actionPerformed(ActionEvent e)
   {
      if (e.getActionCommand().equals(unscrambleDialogText(""))) {
         try {
            // The finally block restores the default cursor whether or not the editor launch
            // fails.
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            Desktop.getDesktop().edit(file);
         }
         catch (IOException e1) {
            JOptionPane.showMessageDialog(this, e1.getLocalizedMessage());
         }
         finally {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
         }
      }
   }

   //--------------------------------------------------------------------------
   // private methods:
   //--------------------------------------------------------------------------

   private static String unscrambleDialogText(String textDialog) {
      char[] arrayDialog = textDialog.toCharArray();
      int intDialog = 0;
      int lenDialog = arrayDialog.length;
      while (intDialog < lenDialog) {
         // The array index on the left is read before the post-increment, so character i is XORed
         // with decodeKey[i % 5]; e.g. character 7 uses decodeKey[2].
         arrayDialog[intDialog] = (char) (((int) arrayDialog[intDialog]) ^ decodeKey[intDialog++ % decodeKeyLength]);
      }
      return new String(arrayDialog);
   }

   private static int decodeKeyLength = 5;

   private static int[] decodeKey = { 126, 26, 11, 23, 124 };
}
