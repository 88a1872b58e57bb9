/*
 * Event object carrying the X3DField it came from, a time, and an untyped data value.
 */
package wobs.scene3d.player;

import java.util.EventObject;

public class X3DFieldEvent extends EventObject {
   private double time;
   private Object data;

   public X3DFieldEvent(X3DField field, double time, Object data) {
      super(field);
      this.time = time;
      this.data = data;
   }

   public Object getData() {
      return this.data;
   }

   public double getTime() {
      return this.time;
   }

   public X3DField getSourceField() {
      // The cast holds because the sole constructor passes an X3DField as the source.
      return (X3DField)this.getSource();
   }
}
