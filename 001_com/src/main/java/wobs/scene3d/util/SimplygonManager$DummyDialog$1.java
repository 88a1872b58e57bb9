package wobs.scene3d.util;

import java.io.File;

import javax.swing.SwingUtilities;

final class SimplygonManager$DummyDialog$1
    implements Runnable
{

    public void run()
    {
        try
        {
            String s = SimplygonManager.getInstallPath();
            String s1 = s + File.separator + decode("") + (dialog.file.getAbsolutePath()) + decode("");
            Process process = Runtime.getRuntime().exec(s1);
            process.waitFor();
            dialog.exitCode = process.exitValue();
            SwingUtilities.invokeLater(new SimplygonManager$DummyDialog$1$1(this));
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    final SimplygonManager$DummyDialog dialog;

    SimplygonManager$DummyDialog$1(SimplygonManager$DummyDialog simplygonmanager$dummydialog)
    {
        dialog = simplygonmanager$dummydialog;
    }

    private static String decode(String s)
    {
        char ac[] = s.toCharArray();
        for(int i = 0; i < ac.length; i++)
        {
            char c = ac[i];
            int j;
            switch(i % 5)
            {
            case 0: // '\0'
                j = 14;
                break;

            case 1: // '\001'
                j = 49;
                break;

            case 2: // '\002'
                j = 87;
                break;

            case 3: // '\003'
                j = 118;
                break;

            default:
                j = 29;
                break;
            }
            ac[i] = (char)(c ^ j);
        }

        return new String(ac);
    }

}
