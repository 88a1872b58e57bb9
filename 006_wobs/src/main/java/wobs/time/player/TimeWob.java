/*
 * Answers requests for parts of the current time. Each inport id selects one field of a shared
 * Date that is set to the core's real time. The result goes back on the same id, as a number for
 * ids up to 8 and for 20, and as text for the others.
 */
package wobs.time.player;

import com.galnotec.player.Wob;

import java.util.Date;

public class TimeWob extends Wob {
   /**
    * Because d is static, every TimeWob reuses one Date object, and getCurrentDate resets it
    * before each read.
    */
   public static Date d;

   private Date getCurrentDate() {
      long realTime = this.getCore().getRealTime();
      if (d == null) {
         d = new Date(realTime);
      }

      if (d.getTime() != realTime) {
         d.setTime(realTime);
      }

      return d;
   }

   public void processInportEvent(Wob w, int id) {
      double output = 0.0D;
      String outtext = "";
      switch(id) {
      case 1:
         // The Date getters count the year from 1900 and the month from 0. getDay gives the
         // weekday, with 0 for Sunday.
         output = (double)this.getCurrentDate().getYear();
         break;
      case 2:
         output = (double)this.getCurrentDate().getMonth();
         break;
      case 3:
         output = (double)this.getCurrentDate().getDate();
         break;
      case 4:
         output = (double)this.getCurrentDate().getDay();
         break;
      case 5:
         output = (double)this.getCurrentDate().getHours();
         break;
      case 6:
         output = (double)this.getCurrentDate().getMinutes();
         break;
      case 7:
         output = (double)this.getCurrentDate().getSeconds();
         break;
      case 8:
         // Milliseconds since the epoch, converted to double.
         output = (double)this.getCurrentDate().getTime();
         break;
      case 9:
         outtext = this.getCurrentDate().toString();
         break;
      case 10:
         outtext = this.getCurrentDate().toLocaleString();
         break;
      case 20:
         // The offset from UTC in minutes; for UTC+1 it is -60.
         output = (double)this.getCurrentDate().getTimezoneOffset();
      }

      // An unknown id above 8, such as 15, sends an empty string, while an unknown id below 9,
      // such as 0, sends 0.0.
      if (id > 8 && id != 20) {
         this.sendText(outtext, id);
      } else {
         this.sendNumber(output, id);
      }

   }
}
