package wobs.java;

final class CustomCodePropertiesPanel$17
  implements Runnable
{
  final CustomCodePropertiesPanel panel;

  CustomCodePropertiesPanel$17(CustomCodePropertiesPanel panel)
  {
    this.panel = panel;
  }

  public void run()
  {
    this.panel.textPane.setCaretPosition(0);
    this.panel.textPane.requestFocus();
  }
}
