package wobs.scene3d.player;

import java.util.EventObject;

public class X3DFieldEvent extends EventObject {
   private double time;

   public X3DFieldEvent(X3DField field, double time) {
      super(field);
      this.time = time;
   }

   public double getTime() {
      return this.time;
   }

   public X3DField getSourceField() {
      return (X3DField)this.getSource();
   }
}
