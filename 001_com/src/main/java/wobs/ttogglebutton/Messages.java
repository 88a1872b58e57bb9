package wobs.ttogglebutton;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final String BUNDLE_NAME = "";

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(DECODE(""));

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }

    private static String DECODE(String a) {
        char[] b = a.toCharArray();
        for (int i = 0, s = b.length; i < s; i++) {
            b[i] ^= (i % 5) == 0 ? 'K' : (i % 5) == 1 ? 'D' : (i % 5) == 2 ? 'l'
                    : (i % 5) == 3 ? 'n' : '\u0006';
        }
        return new String(b);
    }
}
