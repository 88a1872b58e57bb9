/*
 * A modal, undecorated 400x200 dialog that shows a label while an external program runs on a
 * background thread, and records that program's exit code. The constructor builds the label and
 * starts ProcessRunner. The runner builds a command line from SimplygonManager.getInstallPath()
 * and the file's absolute path, waits for the process and stores exitValue in exitCode. It then
 * posts DialogCloser to the event thread, which hides and disposes the dialog. A caller that shows
 * the modal dialog reads getExitCode after that close.
 */
package wobs.scene3d.util;

import com.galnotec.utils.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

class SimplygonManager$DummyDialog extends JDialog
{
    SimplygonManager$DummyDialog(Frame frame, File file)
    {
        super(frame, true);
        exitCode = 0;
        this.file = null;
        this.file = file;
        // The user cannot dismiss the dialog; only DialogCloser hides it, once the process has
        // finished.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setUndecorated(true);
        getContentPane().setPreferredSize(new Dimension(400, 200));
        getContentPane().setLayout(new BorderLayout());
        JLabel jlabel = new JLabel(Messages.getString(decode("")));
        jlabel.setHorizontalAlignment(0);
        getContentPane().add(decode(""), jlabel);
        // The worker thread starts here, before the caller shows the dialog.
        startProcess();
    }

    private void startProcess()
    {
        Runnable runnable = new ProcessRunner(this);
        Thread thread = new Thread(runnable);
        thread.start();
    }

    public int getExitCode()
    {
        // Holds the process exit value once the runner has stored it; until then it is 0.
        return exitCode;
    }

    int exitCode;
    File file;

	  private static String decode(String s)
	    {
	        char ac[] = s.toCharArray();
	        for(int i = 0; i < ac.length; i++)
	        {
	            char c = ac[i];
	            int j;
	            switch(i % 5)
	            {
	            case 0: 
	                j = 45;
	                break;

	            case 1: 
	                j = 82;
	                break;

	            case 2: 
	                j = 23;
	                break;

	            case 3: 
	                j = 55;
	                break;

	            default:
	                j = 88;
	                break;
	            }
	            ac[i] = (char)(c ^ j);
	        }

	        return new String(ac);
	    }

    private static final class ProcessRunner
        implements Runnable
    {

        public void run()
        {
            try
            {
                String s = SimplygonManager.getInstallPath();
                // decode here resolves to ProcessRunner's own method with its own key cycle, not
                // to the dialog's.
                String s1 = s + File.separator + decode("") + (dialog.file.getAbsolutePath()) + decode("");
                Process process = Runtime.getRuntime().exec(s1);
                // Blocks only this background thread, so the event thread stays free to paint the
                // modal dialog.
                process.waitFor();
                dialog.exitCode = process.exitValue();
                // Closing is posted to the event thread because Swing components are meant to be
                // changed there. exitCode is written before the post, so it is already set when
                // the dialog closes.
                SwingUtilities.invokeLater(new DialogCloser(this));
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        }

        final SimplygonManager$DummyDialog dialog;

        ProcessRunner(SimplygonManager$DummyDialog simplygonmanager$dummydialog)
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

        private static final class DialogCloser
            implements Runnable
        {

            public void run()
            {
                parent.dialog.setVisible(false);
                parent.dialog.dispose();
            }

            private final ProcessRunner parent;

            DialogCloser(ProcessRunner processRunner)
            {
                parent = processRunner;
            }
        }
    }
}
