/*
 * Builds the startup window that shows a license text, the trial days left, and buttons for
 * choosing a mode, entering a name and code, browsing and quitting, then handles the key the user
 * enters. The constructor lays out the window from text files in the program resources folder and
 * from LicenseManager's static state, and a single MenuActionListener built on this frame receives
 * every button press. applyLicense checks the key's form, verifies it, and turns the numeric
 * result into either an error message or a stored license. On success it calls showNextScreen,
 * which swaps the content for a license-type text or hides the frame and starts a
 * RestartLicenseThread.
 */
package com.galnotec;

import com.galnotec.gui.WF;
import com.galnotec.gui.misc.HelpPane;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class LicenseFrame extends JFrame
{
    /**
     * Package-visible and created once in the constructor, which passes this frame as both
     * constructor arguments.
     */
    NameCodeDialog handler;

    /**
     * Always created, even when it is never added to the window, so this field is non-null after
     * construction; its three entries come from Messages.
     */
    JComboBox modeCombo;

    final LicenseManager licenseManager;

    public LicenseFrame(LicenseManager licenseManager)
    {
        super(Messages.getString(decode("")));
        
        this.licenseManager = licenseManager;

        setIconImage(WFUtils.getImageIcon(decode("")).getImage());

        setResizable(false);
        // Closing this window ends the whole program, not only the frame.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        handler = new NameCodeDialog(this, this);

        getContentPane().setLayout(new BorderLayout());
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        JLabel label = new JLabel(WFUtils.getImageIcon(decode("")));
        label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        panel.add(decode(""), label);

        HelpPane helpPane = new HelpPane();
        helpPane.setOpaque(false);
        helpPane.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));

        String licenseFile;
        // The not-for-resale tryout reads one license file, and every other state reads the other.
        if (LicenseManager.isNotForResaleTryout())
        {
            licenseFile = decode("");
        }
        else
        {
            licenseFile = decode("");
        }
        String licenseText = WFUtils.getFileAsString(new File(WFConstants.PROGRAM_RESOURCES_FOLDER, licenseFile), decode(""));

        String editionName = "";
        // editionLock values 23 to 26 each pick one message; -1 or any other value leaves
        // editionName empty, so the placeholder is replaced with nothing.
        if (LicenseManager.editionLock != -1)
        {
            if (LicenseManager.editionLock == 23)
            {
                editionName = Messages.getString(decode(""));
            }
            else if (LicenseManager.editionLock == 24)
            {
                editionName = Messages.getString(decode(""));
            }
            else if (LicenseManager.editionLock == 25)
            {
                editionName = Messages.getString(decode(""));
            }
            else if (LicenseManager.editionLock == 26)
            {
                editionName = Messages.getString(decode(""));
            }
        }
        // String.replaceAll treats its first argument as a regular expression and editionName as a
        // replacement pattern, so a backslash or dollar sign in a translated name is read as an
        // escape or group reference.
        licenseText = licenseText.replaceAll(decode(""), editionName);
        helpPane.setText(licenseText);
        panel.add(decode(""), helpPane);

        getContentPane().add(decode(""), panel);
        
        // expired version?
        boolean expired = false;
        // The countdown label is added only outside the not-for-resale tryout.
        if (!LicenseManager.isNotForResaleTryout())
        {
            try
            {
                // Whole days since DATE_CHECK_FILE was last modified, by integer division by
                // 86,400,000 ms; 45 hours gives 1 day and so 29 days left. File.lastModified
                // returns 0 for a missing file, which makes the elapsed days huge and clamps
                // daysLeft to 0.
                long daysElapsed = (System.currentTimeMillis() - WFConstants.DATE_CHECK_FILE.lastModified()) / (24 * 60 * 60 * 1000);
                int daysLeft = Math.max(0, (int) (30L - daysElapsed));
                
                String message = Messages.getString(decode(""));
                String timeMessage = decode("")
                        + WFUtils.format(message, new Object[] { String.valueOf(daysLeft) });

                JLabel timeLeftLabel = new JLabel();
                timeLeftLabel.setFont(WFUtils.getCompatibleFont(new Font(decode(""), Font.BOLD, 12), timeMessage));
                timeLeftLabel.setText(timeMessage);
                timeLeftLabel.setHorizontalAlignment(SwingConstants.CENTER);
                timeLeftLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
                
                // Zero days left disables the mode combo and mode button below; the name/code and
                // browse buttons depend only on the tryout flag.
                if (daysLeft == 0)
                {
                    expired = true;
                }
                
                panel.add(decode(""), timeLeftLabel);
            }
            catch (Exception e)
            {
                // A failure anywhere in the countdown is only printed; expired stays false and the
                // mode controls stay enabled.
                e.printStackTrace();
            }
        }

        getContentPane().add(decode(""), new JSeparator(SwingConstants.HORIZONTAL));
        
        JPanel buttonPanel = new JPanel();
        // One listener serves all four buttons and tells them apart by their action commands.
        ActionListener listener = new MenuActionListener(this);
        
        modeCombo = new JComboBox(new String[]
        {
            Messages.getString(decode("")),
            Messages.getString(decode("")),
            Messages.getString(decode("")) });
        
        modeCombo.setEnabled(!expired);
        modeCombo.setSelectedIndex(1);
        modeCombo.setEditable(false);
        
        // Only when no edition lock is set is the combo shown; otherwise the mode button works
        // with the preselected index 1.
        if (LicenseManager.editionLock == -1)
            buttonPanel.add(modeCombo);
        
        JButton modeButton = new JButton(Messages.getString(decode("")));
        modeButton.setEnabled(!expired);
        modeButton.setActionCommand(decode(""));
        modeButton.addActionListener(listener);
        
        buttonPanel.add(modeButton);

        JPanel lastPanel = new JPanel();
        // An empty 30-pixel-wide panel that only adds space between the mode button and the
        // remaining buttons.
        lastPanel.setPreferredSize(new Dimension(30, 1));
        buttonPanel.add(lastPanel);

        JButton nameCodeButton = new JButton(Messages.getString(decode("")));
        // The name/code and browse buttons are disabled in the not-for-resale tryout.
        nameCodeButton.setEnabled(!LicenseManager.isNotForResaleTryout());
        nameCodeButton.setActionCommand(decode(""));
        nameCodeButton.addActionListener(listener);
        buttonPanel.add(nameCodeButton);

        JButton browseButton = new JButton(Messages.getString(decode("")));
        browseButton.setEnabled(!LicenseManager.isNotForResaleTryout());
        browseButton.setActionCommand(decode(""));
        browseButton.addActionListener(listener);
        buttonPanel.add(browseButton);

        JButton quitButton = new JButton(WFStrings.QUIT_BUTTON_STRING);
        quitButton.setActionCommand(decode(""));
        quitButton.addActionListener(listener);
        
        buttonPanel.add(quitButton);
        
        getContentPane().add(decode(""), buttonPanel);
    }
    
    /**
     * Outside a tryout this replaces the window content with the text matching licenseInfo's type
     * and an OK button. In a tryout it only hides the frame and hands over to a
     * RestartLicenseThread.
     */
    public void showNextScreen()
    {
        try
        {
            if (!LicenseManager.isTryout())
            {
                // Drops every component added by the constructor before the new layout is built.
                getContentPane().removeAll();

                String licenseFile;
                // Types 23, 24 and 25 pick their own files and any other type the last one; a null
                // licenseInfo throws here, is caught and printed, and leaves the content empty.
                if (LicenseManager.licenseInfo.getLicenseType() == 23)
                {
                    licenseFile = decode("");
                }
                else if (LicenseManager.licenseInfo.getLicenseType() == 24)
                {
                    licenseFile = decode("");
                }
                else if (LicenseManager.licenseInfo.getLicenseType() == 25)
                {
                    licenseFile = decode("");
                }
                else
                {
                    licenseFile = decode("");
                }

                HelpPane helpPane = new HelpPane();
                helpPane.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
                String licenseText = WFUtils.getFileAsString(new File(WFConstants.PROGRAM_RESOURCES_FOLDER, licenseFile), decode(""));
                helpPane.setText(licenseText);
                getContentPane().add(decode(""), helpPane);
                JPanel buttonPanel = new JPanel();

                JButton button = new JButton(WFStrings.OK_BUTTON_STRING);
                // Making the OK button the root pane's default lets Enter trigger
                // DialogCloseListener.
                SwingUtilities.getRootPane(this).setDefaultButton(button);
                
                buttonPanel.add(button);

                getContentPane().add(decode(""), buttonPanel);

                button.addActionListener(new DialogCloseListener(this));

                WF.showCenteredWindow(this);
            }
            else
            {
                setVisible(false);

                new RestartLicenseThread(this).start();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * A key that is blank after trimming skips every check and is stored as given. Otherwise the
     * result code decides: 0 or 1 store the license, 6 returns silently, and 2 to 5 or any other
     * value show an error and return without storing.
     */
    final void applyLicense(final String name, String key)
    {
        final License license = new License(name, key);
        if (!key.trim().equals(""))
        {
            if (!License.isValidSerial(key))
            {
                JOptionPane.showMessageDialog(this, Messages.getString(decode("")), WFStrings.ERROR_STRING,
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Starting at 4 means that if the worker's get throws, the code shows the 4 error
            // instead of storing the license.
            int value = 4;
            // A system-property prefix decides whether verifyOnline runs on the calling thread
            // under a wait cursor or through a LicenseCheckWorker behind a WaitDialog.
            if (System.getProperty(decode("")).startsWith(decode("")))
            {
                setCursor(new Cursor(Cursor.WAIT_CURSOR));
                value = license.verifyOnline(this);
                // The cursor is reset only when verifyOnline returns normally.
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
            else
            {
                WaitDialog waitDialog = new WaitDialog(this, this);

                LicenseCheckWorker licenseCheckWorker = new LicenseCheckWorker(this, license);
                
                // The wait dialog follows the worker's property changes; get then waits for the
                // worker's result and expects an Integer.
                licenseCheckWorker.addPropertyChangeListener(waitDialog);
                licenseCheckWorker.execute();
                
                WFUtils.showCenteredWindow(waitDialog);
                
                try
                {
                    value = ((Integer) licenseCheckWorker.get()).intValue();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            if (value == 6)
            {
                return;
            }
            
            if (value == 2)
            {
                String message = decode("")
                        + Messages.getString(decode(""))
                        + decode("");

                HelpPane helpPane = new HelpPane();
                helpPane.setText(message);
                
                JOptionPane.showMessageDialog(this, helpPane, WFStrings.ERROR_STRING, JOptionPane.ERROR_MESSAGE);
                return;

            }
            else if (value == 3)
            {
                String message = decode("")
                        + Messages.getString(decode("")) + decode("");

                HelpPane helpPane = new HelpPane();
                helpPane.setText(message);

                JOptionPane.showMessageDialog(this, helpPane, WFStrings.ERROR_STRING, JOptionPane.ERROR_MESSAGE);
                return;

            }
            else if (value == 4)
            {
                JOptionPane.showMessageDialog(this, Messages.getString(decode("")), WFStrings.ERROR_STRING,
                        JOptionPane.ERROR_MESSAGE);
                return;

            }
            else if (value == 5)
            {
                JOptionPane.showMessageDialog(this, Messages.getString(decode("")), WFStrings.ERROR_STRING,
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            else if (value == 0 || value == 1)
            {
                // verified; the license is stored below
            }
            else
            {
                String message = decode("")
                        + Messages.getString(decode(""))
                        + decode("");

                HelpPane helpPane = new HelpPane();
                helpPane.setText(message);
                JOptionPane.showMessageDialog(this, helpPane, WFStrings.ERROR_STRING, JOptionPane.ERROR_MESSAGE);
                return;
            }
        }

        // This is reached only with a blank key or a result of 0 or 1; licenseInfo is set before
        // showNextScreen, which reads its type.
        LicenseManager.licenseInfo = license;
        license.save();
        showNextScreen();

    }

    /**
     * XORs each character with a key chosen by its index mod 5 (10, 81, 19, 50, 127), so index 7
     * uses 19. XOR is its own inverse, so applying this twice returns the input, and the length
     * never changes.
     */
    private static String decode(String s)
    {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
            case 0:
                key = 10;
                break;
            case 1:
                key = 81;
                break;
            case 2:
                key = 19;
                break;
            case 3:
                key = 50;
                break;
            default:
                key = 127;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
    
}
