/*
 * Saves and restores the header of a project file: build and version numbers, license and
 * registration data, platform details, frame rate, loading-bar image names, and the id, name and
 * version of every Wob in the project. writeExternal writes these in a fixed order, and
 * readExternal reads them back in that order, using the stored build number to skip fields that
 * older builds did not write. While reading, the loaded data is checked against the license and
 * the installed Wobs, and any problem is reported in a dialog and clears okToLoad, which callers
 * check with isOkToLoad. setProject must be called before writing, because the Wob ids come from
 * the project's root model.
 */
package com.galnotec.project;

import com.galnotec.LicenseManager;
import com.galnotec.WobHandler;
import com.galnotec.gui.WF;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;

import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JOptionPane;

/**
 * The three Wob arrays are parallel: index i of ids, versions and wobNames describes the same Wob,
 * both when written and when read.
 */
public class ProjectData implements Externalizable {
    /**
     * After reading, this holds the build number that wrote the file, which selects the fields
     * readExternal expects next.
     */
    public int wfBuild;
    public String wfVersion;

    public boolean savedUsingFreeEdition = false;

    public String regID;
    public String regName;

    public String javaVersion;
    public String osName;
    public double frameRate;

    public File loadingBarBg = null;
    public File loadingBarFg = null;

    /**
     * Chooses what getWobVersion returns when an id is not listed: the installed version if true,
     * otherwise 1.
     */
    public boolean returnLatestVersionIfVersionMissing = false;

    /**
     * Searches ids in order and returns the matching entry of versions. For example, if ids is
     * {"a","b"} and versions is {2.0,3.5}, then "b" gives 3.5. An id that is not listed returns
     * the fallback, and so does a stored version of exactly -1. The method needs ids to be
     * non-null, so it only works after readExternal has filled the arrays.
     */
    public double getWobVersion(String wobId) {
        double returnVersion = -1;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i].equals(wobId)) {
                returnVersion = versions[i];
                break;
            }
        }
        if (returnVersion == -1) {
            if (returnLatestVersionIfVersionMissing) {
                return WobHandler.getFastAccessData(wobId).getVersion();
            } else {
                return 1;
            }
        }
        return returnVersion;
    }

    public String[] ids;
    public double[] versions;
    public String[] wobNames;

    public void setProject(Project project) {
        this.project = project;
    }

    private Project project;

    /**
     * Collects the root model's id together with all its descendants' ids in a HashSet, so each id
     * appears once. The order of the returned array is whatever order the set gives.
     */
    private String[] getWobIds() {
        HashSet<String> ids = new HashSet<String>();
        project.getRootWobModel().addDescendentIDs(ids);
        ids.add(project.getRootWobModel().getId()); // The root is added separately from its descendants.
        String[] idArray = new String[ids.size()];
        Iterator<String> i = ids.iterator();
        int count = 0;
        while (i.hasNext()) {
            String id = i.next();
            idArray[count] = id;
            count++;
        }
        return idArray;
    }

    private boolean okToLoad;

    public boolean isOkToLoad() {
        return okToLoad;
    }

    static final long serialVersionUID = 2599483508772814224L;

    /**
     * Fills the fields for a project being saved now: the build is 56, the frame rate is 25, and
     * registration data comes from the LicenseManager.
     */
    public ProjectData() {
        wfBuild = 56;
        wfVersion = WFConstants.version;
        // Only license type 23 sets this flag; every other type keeps the default of false.
        if(LicenseManager.getLicenseType() == 23)
        savedUsingFreeEdition = true;
        
        // Non-tryout serial numbers are stored truncated to their first 15 characters.
        regID = LicenseManager.isTryout()?LicenseManager.getSerialNumber():LicenseManager.getSerialNumber().substring(0,15);
        
        regName = LicenseManager.getRegName();
        javaVersion = System.getProperty(decodeString(""));
        osName = System.getProperty(decodeString(""));
        frameRate = 25;

    }

    /**
     * The write order must match the read order in readExternal exactly. Any failure, including a
     * ClassCastException when out is not an ObjectOutputStream, is printed and rethrown as an
     * IOException.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        try {
            int build = 56;
            ((ObjectOutputStream) out).writeInt(build);
            ((ObjectOutputStream) out).writeUTF(WFConstants.version);
            ((ObjectOutputStream) out)
                    .writeUTF(WFConstants.getFullGalnoTecVersion(true));

            ((ObjectOutputStream) out).writeBoolean(LicenseManager.getLicenseType() == 23);
            ((ObjectOutputStream) out).writeUTF(regID);
            ((ObjectOutputStream) out).writeUTF(regName);
            ((ObjectOutputStream) out).writeUTF(javaVersion);
            ((ObjectOutputStream) out).writeUTF(osName);
            ((ObjectOutputStream) out).writeDouble(frameRate);
            ((ObjectOutputStream) out).writeUTF((loadingBarBg != null) ? loadingBarBg.getName() : "");
            ((ObjectOutputStream) out).writeUTF((loadingBarFg != null) ? loadingBarFg.getName() : "");

            String[] ids = getWobIds();
            ((ObjectOutputStream) out).writeObject(ids);

            String[] wobNames = new String[ids.length];
            for (int i = 0; i < ids.length; i++) {
                wobNames[i] = WobHandler.getName(ids[i]);
            }
            ((ObjectOutputStream) out).writeObject(wobNames);

            // If the WobHandler has no fast-access data for an id, that entry keeps the default
            // version 0.0.
            double[] versions = new double[ids.length];
            for (int i = 0; i < versions.length; i++) {
                if (WobHandler.getFastAccessData(ids[i]) != null)
                    versions[i] = WobHandler.getFastAccessData(ids[i])
                            .getVersion();
            }
            ((ObjectOutputStream) out).writeObject(versions);

        } catch (Exception e) {
            System.out.println(decodeString("") + e);
            e.printStackTrace();
            throw new IOException(e);
        }
    }

    /**
     * Offers an update check in a two-button dialog. The update manager runs only if the first
     * button, index 0 (OK_OPTION), is chosen.
     */
    private void showUpdatePrompt() {
        Object[] options = {
                Messages.getString(decodeString("")),
                WFStrings.CANCEL_BUTTON_STRING};
        if (JOptionPane.showOptionDialog(
                WF.mainFrame,
                Messages
                        .getString(decodeString("")),
                Messages.getString(decodeString("")),
                JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null,
                options, options[0]) == JOptionPane.OK_OPTION) {
            WF.mainFrame.getUpdateManager().checkForUpdates(false);
        }
    }

    /**
     * Sets okToLoad to true first; each rejection below sets it back to false. IOException,
     * ClassNotFoundException and ClassCastException also set it to false. Any other exception is
     * only printed, and okToLoad keeps the value it had at that point.
     */
    public void readExternal(ObjectInput in) {
        try {
            okToLoad = true;

            wfBuild = ((ObjectInputStream) in).readInt();
            wfVersion = ((ObjectInputStream) in).readUTF();
            // The stored build number controls which fields follow: the full version string from
            // build 56, the edition flag from build 55, the loading-bar names from build 39, and
            // String ids from build 51.
            if (wfBuild >= 56) {
                String fullVersion = ((ObjectInputStream) in).readUTF();
                System.out.println(decodeString("") + fullVersion);
            }
            if (wfBuild >= 55) {
                savedUsingFreeEdition = ((ObjectInputStream) in).readBoolean();
            } else {
                savedUsingFreeEdition = false;
            }

            // A file with the flag set is refused when the current license type is not 23, unless
            // the named feature mode is enabled in Preferences.
            if (savedUsingFreeEdition
                    && LicenseManager.getLicenseType() != 23
                    && !Preferences.isFeatureModeEnabled(decodeString(""))) {
                String message = Messages
                        .getString(decodeString(""));
                JOptionPane.showMessageDialog(WF.mainFrame, message,
                        WFStrings.ERROR_STRING, JOptionPane.ERROR_MESSAGE);
                okToLoad = false;
                return;
            }

            // A file written by a newer build than 56 is never loaded. If its version string
            // differs from this one, the user is offered a link to open; otherwise the update
            // prompt is shown.
            if (56 < wfBuild) {
                if (!wfVersion.equals(WFConstants.version)) {
                    String message = Messages
                            .getString(decodeString(""));
                    message = WFUtils.format(message, new Object[]{
                            String.valueOf(wfVersion)
                            });
                    Object[] options = {
                            Messages
                                    .getString(decodeString("")),
                            WFStrings.CANCEL_BUTTON_STRING};
                    int n = JOptionPane.showOptionDialog(
                            WF.mainFrame, message,
                            Messages
                                    .getString(decodeString("")),
                            JOptionPane.DEFAULT_OPTION,
                            JOptionPane.PLAIN_MESSAGE, null, options,
                            options[0]);
                    if (n == JOptionPane.OK_OPTION) {
                        try {
                            Preferences.openUrl(new URL(Messages
                                    .getString(decodeString(""))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    showUpdatePrompt();
                }

                okToLoad = false;
                return;
            }

            regID = ((ObjectInputStream) in).readUTF();
            regName = ((ObjectInputStream) in).readUTF();
            javaVersion = ((ObjectInputStream) in).readUTF();
            osName = ((ObjectInputStream) in).readUTF();
            frameRate = ((ObjectInputStream) in).readDouble();

            if (wfBuild >= 39) {
                String s = ((ObjectInputStream) in).readUTF();
                if (!s.equals(""))
                    loadingBarBg = new File(WFConstants.TMPFILES_FOLDER, s);
                s = ((ObjectInputStream) in).readUTF();
                if (!s.equals(""))
                    loadingBarFg = new File(WFConstants.TMPFILES_FOLDER, s);
            }

            // For files older than build 51, each numeric id is turned into a String id through
            // ResponseMessages.getMessage, so that later code sees only String ids.
            if (wfBuild < 51) {
                // Older projects stored the Wob ids as numbers.
                int[] oldIds = (int[]) ((ObjectInputStream) in).readObject();
                ids = new String[oldIds.length];
                for (int i = 0; i < oldIds.length; i++) {
                    ids[i] = ResponseMessages.getMessage(oldIds[i]);
                }

            } else {
                ids = (String[]) ((ObjectInputStream) in).readObject();
            }

            wobNames = (String[]) ((ObjectInputStream) in).readObject();
            versions = (double[]) ((ObjectInputStream) in).readObject();

            String errorMessage = decodeString("");
            boolean updateNeeded = false;

            final int CRITICAL = 3;
            final int REQUIRES_UPDATE = 2;
            final int SUGGEST_UPDATE = 1;
            final int NO_ERROR = 0;

            // Used for creating the appropriate message.
            int highestErrorLevel = NO_ERROR;

            // Find the highest error level among the project's Wobs.
            for (int i = 0; i < ids.length; i++) {
                String id = ids[i];
                double version = versions[i];
                if (LicenseManager.disabledWob(id)) {
                    highestErrorLevel = Math.max(CRITICAL, highestErrorLevel);
                } else {
                    if (!WobHandler.wobExists(id)) {
                        highestErrorLevel = Math.max(REQUIRES_UPDATE,
                                highestErrorLevel);
                    } else {
                        if (version > WobHandler.getFastAccessData(id)
                                .getVersion()) {
                            highestErrorLevel = Math.max(SUGGEST_UPDATE,
                                    highestErrorLevel);
                        }
                    }
                }
            }

            if (highestErrorLevel == CRITICAL) {
                errorMessage += Messages
                        .getString(decodeString(""));
            } else {
                if (highestErrorLevel == REQUIRES_UPDATE) {
                    errorMessage += Messages
                            .getString(decodeString(""));
                } else if (highestErrorLevel == SUGGEST_UPDATE) {
                    errorMessage += Messages
                            .getString(decodeString(""));
                }
            }

            // Only Wobs at the highest level found are listed. In the example above, only the
            // missing Wob is named, and the Wob with the newer version is left out.
            for (int i = 0; i < ids.length; i++) {
                String id = ids[i];
                String wobName = wobNames[i];
                double version = versions[i];

                if (highestErrorLevel == CRITICAL
                        && LicenseManager.disabledWob(id)) {
                    errorMessage += decodeString("") + wobName + decodeString("")
                            + decodeString("");
                } else if (highestErrorLevel == REQUIRES_UPDATE
                        && !WobHandler.wobExists(id)) {
                    String wobMessage = Messages
                            .getString(decodeString(""))
                            + decodeString("");
                    errorMessage += WFUtils.format(wobMessage, new Object[]{
                            wobName, String.valueOf(id), String.valueOf(version)});
                } else if (highestErrorLevel == SUGGEST_UPDATE
                        && (WobHandler.getFastAccessData(id) != null && version > WobHandler
                        .getFastAccessData(id).getVersion())) {
                    String wobMessage = Messages
                            .getString(decodeString(""))
                            + decodeString("");
                    errorMessage += WFUtils.format(wobMessage, new Object[]{
                            wobName, String.valueOf(id), String.valueOf(version)});
                }
            }

            if (highestErrorLevel == REQUIRES_UPDATE) {

                errorMessage += Messages
                        .getString(decodeString(""));
            } else if (highestErrorLevel == SUGGEST_UPDATE) {

                errorMessage += Messages
                        .getString(decodeString(""));
            }

            errorMessage += decodeString("");

            // With no problem found, the method returns before any dialog is shown, and okToLoad
            // stays true.
            if (highestErrorLevel == NO_ERROR) {
                return;
            }
            if (updateNeeded) {
                showUpdatePrompt();
            } else {
                WFUtils.showHtmlMessageDialog(null, errorMessage,
                        WFStrings.ERROR_STRING);
            }
            okToLoad = false;

        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            e.printStackTrace();
            okToLoad = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * XORs each character with the key entry at index i mod 5, so the sixth character uses the
     * first key entry again. Applying the method twice gives back the input.
     */
    private static String decodeString(String encodedString) {

        char hash[] = new char[] {66, 79, 12, 24, 41};
        char[] toCharArray = encodedString.toCharArray();
        for (int i = 0, size = toCharArray.length; i < size; i++) {
            toCharArray[i] = (char) (toCharArray[i] ^ hash[i%hash.length]);
        }
        return new String(toCharArray);
     }
}
