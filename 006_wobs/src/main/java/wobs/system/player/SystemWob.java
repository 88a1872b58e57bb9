/*
 * Links the player core to other wobs. System events 0 and 1 are relayed as pulses with ids 1 and
 * 2. Inport requests are answered by showing status text, sending the default locale's language,
 * applying variable lines read from a resource, sending the frame rate, setting a single variable,
 * or printing to standard output.
 */
package wobs.system.player;

import com.galnotec.player.Resource;
import com.galnotec.player.Wob;

import java.awt.Event;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Locale;

import wobs.text.player.TextWob;

public class SystemWob extends Wob {
   public void init() {
      // Subscribes to the two event ids that handleSysEv tells apart.
      this.enableSysEv(0);
      this.enableSysEv(1);
   }

   public void handleSysEv(Event ev) {
      // Any id other than 0 is reported as pulse 2.
      if (ev.id == 0) {
         this.sendPulse(1);
      } else {
         this.sendPulse(2);
      }

   }

   public void pl() {
      // Locale.getLanguage gives a lowercase language code such as "en". It is sent with id 3, the
      // same id as the inport that asks for it.
      this.sendText(Locale.getDefault().getLanguage(), 3);
   }

   // Sets a core variable from a line holding a name, a separator and a value.
   private void applyLine(String line) {
      int index = line.indexOf("");
      this.getCore().setVariable(line.substring(0, index), line.substring(index + 1));
   }

   /**
    * Ids 4, 6 and 50 require a TextWob sender, whose value is used as status text, a resource name
    * or a variable line.
    */
   public void processInportEvent(Wob w, int id) {
      if (id == 50) {
         this.getCore().getDisplay().showStatus(((TextWob)w).value);
      } else if (id == 3) {
         this.pl();
      } else if (id == 4) {
         String intext = ((TextWob)w).value;
         // The core is paused while the resource is read. Because exceptions are caught inside the
         // branch, the resume call still runs when the resource is missing or a read fails.
         this.getCore().pause(true);
         Resource inputFile = this.getCore().getResourceManager().getResource(intext);
         if (inputFile != null) {
            try {
               String line;
               // applyLine runs in the loop's update step, so lines are applied in file order.
               for(BufferedReader in = new BufferedReader(new InputStreamReader(inputFile.getInputStream())); (line = in.readLine()) != null; this.applyLine(line)) {
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         this.getCore().pause(false);
      } else if (id == 5) {
         this.sendNumber((double)this.getCore().getFps(), 5);
      } else if (id == 6) {
         this.applyLine(((TextWob)w).value);
      } else if (id >= 51 && id <= 60) {
         // Id 51 prints the result of transform; ids 52 to 60 print the sender's toString.
         System.out.println(id == 51 ? transform("") : w.toString());
      }

   }

   // Decodes a string XORed with a repeating five-value key.
   private static String transform(String s) {
      char[] a = s.toCharArray();
      int i = 0;

      // The key index cycles with i mod 5, so the key repeats every five characters. Because XOR
      // undoes itself, applying transform twice returns the input.
      for(int l = a.length; i < l; ++i) {
         char key;
         switch(i % 5) {
         case 0:
            key = ']';
            break;
         case 1:
            key = 28;
            break;
         case 2:
            key = 57;
            break;
         case 3:
            key = 'u';
            break;
         default:
            key = '@';
         }

         a[i] = (char)(a[i] ^ key);
      }

      return new String(a);
   }
}
