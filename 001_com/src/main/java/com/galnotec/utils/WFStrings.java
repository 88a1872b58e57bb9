package com.galnotec.utils;

/**
 *
 * Static strings.
 */
public class WFStrings {

    /**
     * This is the OK button string
     */
    public static final String OK_BUTTON_STRING = Messages.getString(decrypt(""));
    /**
     * This is the Cancel button string
     */
    public static final String CANCEL_BUTTON_STRING = Messages.getString(decrypt(""));
    /**
     * This is the Close button string
     */
    public static final String CLOSE_BUTTON_STRING = Messages.getString(decrypt(""));
    /**
     * This is the Quit button string
     */
    public static final String QUIT_BUTTON_STRING = Messages.getString(decrypt(""));
    /**
     * This is the Apply button string
     */
    public static final String APPLY_BUTTON_STRING = Messages.getString(decrypt(""));
    /**
     * This is the Help button string
     */
    public static final String HELP_BUTTON_STRING = Messages.getString(decrypt(""));
    /**
     * This is the Error string
     */
    public static final String ERROR_STRING = Messages.getString(decrypt(""));
    /**
     * This is the Warning string
     */
    public static final String WARNING_STRING = Messages.getString(decrypt(""));
    /**
     * This is the Information string
     */
    public static final String INFORMATION_STRING = Messages.getString(decrypt(""));
    /**
     * This is the Finish button string
     */
    public static final String FINISH_BUTTON_STRING = Messages.getString(decrypt(""));
    /**
     * This is the Change button string
     */
    public static final String CHANGE_BUTTON_STRING = Messages.getString(decrypt(""));
    public static final String ENABLE_CHECKBOX_STRING = Messages.getString(decrypt(""));

    public static final String CUT_MENUITEM_STRING = Messages.getString(decrypt(""));
    public static final String COPY_MENUITEM_STRING = Messages.getString(decrypt(""));
    public static final String PASTE_MENUITEM_STRING = Messages.getString(decrypt(""));
    public static final String SELECTALL_MENUITEM_STRING = Messages.getString(decrypt(""));
    public static final String DELETE_MENUITEM_STRING = Messages.getString(decrypt(""));
    public static final String UNDO_MENUITEM_STRING = Messages.getString(decrypt(""));
    public static final String REDO_MENUITEM_STRING = Messages.getString(decrypt(""));
    public static final String EDIT_MENUITEM_STRING = Messages.getString(decrypt(""));
    public static final String FILE_MENUITEM_STRING = Messages.getString(decrypt(""));

    public static final String GALNOTEC_PROJECT = Messages.getString(decrypt(""));
    public static final String GALNOTEC_OBJECT = Messages.getString(decrypt(""));

    public static final String IN_PORT_STRING = Messages.getString(decrypt(""));
    public static final String OUT_PORT_STRING = Messages.getString(decrypt(""));

    public static final String TRYOUT_STRING = Messages.getString(decrypt(""));
    public static final String FILE_ALREADY_EXISTS_STRING = Messages.getString(decrypt(""));

    /**
     * Decodes an obfuscated string with a fixed XOR key.
     */
    private static String decrypt(String s) {
        char[] result = s.toCharArray();
        final int length = result.length;
        for(int i = 0; i < length; i++) {
            final char c = result[i];
            int v = 0;

            switch(i % 5) {
            case 0:
                v = 59;
                break;
            case 1:
                v = 21;
                break;
            case 2:
                v = 25;
                break;
            case 3:
                v = 98;
                break;
            default:
                v = 24;
            }

            result[i] = (char) (c ^ v);
        }

        return new String(result);
    }

}
