package wobs.scene3d.util;

final class SimplygonManager$DummyDialog$1$1
    implements Runnable
{

    public void run()
    {
        parent.dialog.setVisible(false);
        parent.dialog.dispose();
    }

    private final SimplygonManager$DummyDialog$1 parent;

    SimplygonManager$DummyDialog$1$1(SimplygonManager$DummyDialog$1 simplygonmanager$dummydialog$1)
    {
        parent = simplygonmanager$dummydialog$1;
    }
}
