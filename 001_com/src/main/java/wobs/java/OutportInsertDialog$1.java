/*
 * Handles the OK and Cancel buttons of the owning dialog, matching each by action command. On OK
 * it rejects a blank name, converts the owner's typeCombo index into a type code and hands it with
 * the name to insertCode, then disposes the dialog. On the other command it just disposes it.
 */
package wobs.java;

import com.galnotec.utils.WFStrings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

final class OutportInsertDialog$1 implements ActionListener {

   final JTextField nameField;

   final OutportInsertDialog owner;

   OutportInsertDialog$1(OutportInsertDialog dialog, JTextField field) {
      this.owner = dialog;
      this.nameField = field;
   }

   public void actionPerformed(ActionEvent event) {
      if (event.getActionCommand().equals(decodeString(""))) {
         // Blank or whitespace-only input shows an error and refocuses the field. Returning leaves
         // the dialog open.
         if (this.nameField.getText().trim().equals("")) {
            JOptionPane.showMessageDialog(this.owner, Messages.getString(decodeString("")), WFStrings.ERROR_STRING, 0);
            this.nameField.requestFocus();
            return;
         }

         // Index 0 or -1 keeps 0, and indexes 1 to 5 become 10 to 14; index 5, for example, yields
         // 14.
         int portType = 0;
         if (this.owner.typeCombo.getSelectedIndex() == 1) {
            portType = 10;
         }

         if (this.owner.typeCombo.getSelectedIndex() == 2) {
            portType = 11;
         }

         if (this.owner.typeCombo.getSelectedIndex() == 3) {
            portType = 12;
         }

         if (this.owner.typeCombo.getSelectedIndex() == 4) {
            portType = 13;
         }

         if (this.owner.typeCombo.getSelectedIndex() == 5) {
            portType = 14;
         }

         // The raw text, surrounding spaces included, goes to insertCode.
         this.owner.insertCode(portType, this.nameField.getText());
         this.owner.dispose();
      } else if (event.getActionCommand().equals(decodeString(""))) {
         this.owner.dispose();
      }

   }

   /**
    * Each char is XORed with a key picked by its index modulo 5, so decoding twice restores the
    * input.
    */
   private static String decodeString(String encoded) {
      char[] chars = encoded.toCharArray();
      int length = chars.length;

      for(int i = 0; i < length; ++i) {
         int index = i;
         char c = chars[i];
         char key;
         switch(i % 5) {
         case 0:
            key = 102;
            break;
         case 1:
            key = 99;
            break;
         case 2:
            key = 25;
            break;
         case 3:
            key = 54;
            break;
         default:
            key = 61;
         }

         chars[index] = (char)(c ^ key);
      }

      return new String(chars);
   }
}
