/*
 * Computes one of 24 unary or binary results on two operands and sends it as a number with id 1.
 * readData loads the operation code, the input-trigger mode, the starting operands and an event
 * flag; init then optionally subscribes to system event 1, and each such event forces a
 * computation. Operands arrive from NumberWob senders on inports 1 and 2, and processInportEvent
 * stores them, marks them ready and uses inputMode to decide whether to compute. Each computation
 * clears both ready flags, so the next trigger needs fresh input.
 */
package wobs.math.player;

import com.galnotec.player.Wob;

import java.awt.Event;
import java.io.DataInputStream;

import wobs.number.player.NumberWob;

public class MathWob extends Wob {
   private int operation;
   private int inputMode;
   private boolean aReady;
   private boolean bReady;
   private double a;
   private double b;
   private boolean enableEvents;

   /**
    * Fields must be written in this order: int, int, double, double, boolean. A read failure is
    * swallowed, so the fields not yet read keep their defaults of 0, 0.0 or false.
    */
   public void readData(DataInputStream in) {
      try {
         this.operation = in.readInt();
         this.inputMode = in.readInt();
         this.a = in.readDouble();
         this.b = in.readDouble();
         this.enableEvents = in.readBoolean();
      } catch (Exception e) {
      }
   }

   public void init() {
      if (this.enableEvents) {
         this.enableSysEv(1);
      }

   }

   public void handleSysEv(Event ev) {
      this.compute();
   }

   private void compute() {
      // Clearing the flags first means that in mode 0, after a result, both operands must arrive
      // again before the next one.
      this.bReady = false;
      this.aReady = false;
      // Codes outside 0 to 23 match no case and send nothing.
      switch(this.operation) {
      case 0:
         this.sendNumber(-this.a, 1);
         break;
      case 1:
         this.sendNumber(1.0D / this.a, 1);
         break;
      case 2:
         this.sendNumber(Math.sqrt(this.a), 1);
         break;
      case 3:
         this.sendNumber(this.a >= 0.0D ? this.a : -this.a, 1);
         break;
      case 4:
         this.sendNumber(Math.ceil(this.a), 1);
         break;
      case 5:
         this.sendNumber(Math.floor(this.a), 1);
         break;
      case 6:
         this.sendNumber((double)Math.round(this.a), 1);
         break;
      case 7:
         // The factor converts degrees to radians, so a = 90 gives sin of π/2, which is 1.
         this.sendNumber(Math.sin(0.017453292519943295D * this.a), 1);
         break;
      case 8:
         this.sendNumber(Math.cos(0.017453292519943295D * this.a), 1);
         break;
      case 9:
         this.sendNumber(Math.tan(0.017453292519943295D * this.a), 1);
         break;
      case 10:
         // The inverse functions convert their radian result back to degrees, so a = 1 gives 90;
         // an input outside -1 to 1 gives NaN.
         this.sendNumber(57.29577951308232D * Math.asin(this.a), 1);
         break;
      case 11:
         this.sendNumber(57.29577951308232D * Math.acos(this.a), 1);
         break;
      case 12:
         this.sendNumber(57.29577951308232D * Math.atan(this.a), 1);
         break;
      case 13:
         this.sendNumber(Math.exp(this.a), 1);
         break;
      case 14:
         this.sendNumber(Math.log(this.a), 1);
         break;
      case 15:
         this.sendNumber(this.a + this.b, 1);
         break;
      case 16:
         this.sendNumber(this.a - this.b, 1);
         break;
      case 17:
         this.sendNumber(this.a * this.b, 1);
         break;
      case 18:
         this.sendNumber(this.a / this.b, 1);
         break;
      case 19:
         // Codes 19 and 20 pick the larger and the smaller operand: with a = 3 and b = 5, 19 sends
         // 5 and 20 sends 3.
         this.sendNumber(this.a <= this.b ? this.b : this.a, 1);
         break;
      case 20:
         this.sendNumber(this.a >= this.b ? this.b : this.a, 1);
         break;
      case 21:
         this.sendNumber(Math.pow(this.a, this.b), 1);
         break;
      case 22:
         this.sendNumber(this.a % this.b, 1);
         break;
      case 23:
         // Gives a uniform value between a and b: with a = 2, b = 6 and a random draw of 0.5, the
         // result is 4.
         this.sendNumber(this.a + Math.random() * (this.b - this.a), 1);
      }

   }

   /**
    * The sender on ids 1 and 2 must be a NumberWob. Any other id leaves the flags unchanged, and
    * because a true condition is always consumed by compute, such an id never triggers output.
    */
   public void processInportEvent(Wob w, int id) {
      boolean compute = false;
      switch(id) {
      case 1:
         this.aReady = true;
         this.a = ((NumberWob)w).value;
         break;
      case 2:
         this.bReady = true;
         this.b = ((NumberWob)w).value;
      }

      // Mode 0 waits for both operands, 1 fires on a, 2 on b, and 3 on either. In mode 1 an
      // arriving b is only stored for the next a. An unknown mode never computes.
      switch(this.inputMode) {
      case 0:
         compute = this.aReady && this.bReady;
         break;
      case 1:
         compute = this.aReady;
         break;
      case 2:
         compute = this.bReady;
         break;
      case 3:
         compute = this.aReady || this.bReady;
      }

      if (compute) {
         this.compute();
      }

   }
}
