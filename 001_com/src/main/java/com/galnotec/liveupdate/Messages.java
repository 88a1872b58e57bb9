package com.galnotec.liveupdate;

import com.galnotec.utils.WFUtils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Classe affichant les messages
 *
 */
public class Messages
{

	private static final String BUNDLE_NAME = "";

    /**
     * resourceBundle utilisé pour obtenir les messages dans les différentes langues.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(decryptString(BUNDLE_NAME));

    /**
     * Constructeur vide par défaut.
     */
    private Messages() {
    }

    /**
     * Recupère le message en fonction de sa clé.
     * 
     * @param key
     *            Clé du message recherché.
     * @return
     *         le message recherché.
     */
    public static String getString(String key) {
        try
        {
        	String string = RESOURCE_BUNDLE.getString(key);
        	if (WFUtils.isDebugMode())
        		string = string + decryptString("");
            return string;
        } catch (MissingResourceException e)
        {
            return '!' + key + '!';
        }
    }

    /**
     * Déchiffre une chaîne masquée par un XOR à clé tournante.
     */
    private static String decryptString(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 51;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
