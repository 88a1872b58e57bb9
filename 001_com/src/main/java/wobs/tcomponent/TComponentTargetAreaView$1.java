package wobs.tcomponent;

import java.awt.Dimension;

final class TComponentTargetAreaView$1 implements Runnable
{
   final TComponentProperties properties;
   final TComponentTargetAreaView view;

   TComponentTargetAreaView$1(TComponentTargetAreaView view, TComponentProperties properties)
   {
      super();
      this.view = view;
      this.properties = properties;
   }


   public void run()
   {
      properties.targetAreaViewNeverShown = false;
      int w = view.getSize().width;
      if (view.horizontalPadding !=-1)
         w = view.thinlet.getPreferredSize().width + view.horizontalPadding;
      int h = view.getSize().height;
      if (view.verticalPadding !=-1)
         h = view.thinlet.getPreferredSize().height + view.verticalPadding;
      Dimension d = new Dimension(w, h);
      properties.getTargetArea().setSize(d);
   }
}
