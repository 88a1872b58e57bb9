/*
 * Opens the URL stored at construction through Preferences.openUrl when performed; the tooltip is
 * kept as a property under a key produced by decode.
 */
package com.galnotec.gui;

import com.galnotec.project.Preferences;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;

public class OpenUrlAction extends AbstractAction {
    private String url;
	final WF owner;
    
    
    public OpenUrlAction(WF app, String url,String name, String tooltip) {
        super(name);
        owner = app;
        putValue(decode(""), tooltip);
        this.url = url;
    }
    
    public OpenUrlAction(WF app, String name, String tooltip){
        this(app, name, tooltip, tooltip);
    }
    
    public void actionPerformed(ActionEvent event){       
        try{
        	// A malformed URL string makes the URL constructor throw. That and any failure in
        	// openUrl is printed and otherwise swallowed, so nothing reaches the caller.
        	Preferences.openUrl(new URL(url));
        }catch(Exception ex){
            ex.printStackTrace();
        }        
    }

    /**
     * XORs each character with the key decodeKey returns for its index.
     */
    private static String decode(String param1)
    {
        char array[] = param1.toCharArray();
        int i = 0;
        for(int j = array.length; i < j;i++)
            array[i]= (char)(array[i] ^ decodeKey(i));

        return new String(array);
    }

    private static int decodeKey(int param1) {
        switch(param1 % 5) {
        case 0:
            return 109;

        case 1:
            return 10;

        case 2:
            return 109;

        case 3:
            return 123;
        }
        return 25;
    }

}
