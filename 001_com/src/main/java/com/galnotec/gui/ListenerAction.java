/*
 * Forwards a menu or toolbar command to an ActionListener installed later, and is enabled only
 * while such a listener is set. setListener enables it and clearListener disables it. disable()
 * makes isEnabled return false permanently, whatever setEnabled is later given. Each forwarded
 * event carries this action as its source and the command id as its event id.
 */
package com.galnotec.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class ListenerAction extends AbstractAction {
    ActionListener listener;
    int commandId;
    /**
     * Once disable() sets this, nothing clears it.
     */
    private boolean disabled = false;
	final WF owner;
    
    public ListenerAction(WF app, String name, String tooltip, ImageIcon icon, int commandId, KeyStroke keyStroke){
        super(name, icon);
        owner = app;
        this.commandId = commandId;
        // The tooltip text is stored twice, under two keys produced by decode.
        putValue(decode(""), tooltip);
        
        putValue(decode(""), tooltip);
        

        // A keystroke is stored only when one is given; null leaves no entry.
        if (keyStroke != null) putValue(decode(""), keyStroke);
        // Starts disabled until setListener supplies a listener.
        setEnabled(false);
    }
    
    public void disable(){
        disabled = true;
    }
    
    @Override
    public boolean isEnabled(){
        if (disabled) return false;
        else return super.isEnabled();
    }
    
    public void setListener(ActionListener listener){
        this.listener = listener;
        setEnabled(true);
    }
    
    public void clearListener(){
        this.listener = null;
        setEnabled(false);
    }
    
    public void actionPerformed(ActionEvent event){
        // A fresh event with an empty command string is passed on, so the listener tells commands
        // apart by getID, which equals commandId. Without a listener the event is dropped.
        if (listener != null) listener.actionPerformed(new ActionEvent(this, commandId, ""));
    }

    /**
     * XORs each character with one of five fixed keys, chosen by the index modulo 5.
     */
    private static String decode(String param1) {
        int key;
        int len;
        int index;
        key = 0;
        char[] chars = param1.toCharArray();
        len = chars.length;
        for(int i = 0; i < len; i++) {
            index = i;
            switch(i % 5) {
            case 0:
                key = '\004';
                break;

            case 1:
                key = '{';
                break;

            case 2:
                key = 'J';
                break;

            case 3:
                key = 'w';
                break;

            default:
                key = 'x';
                break;
            }
            chars[index] = (char)(chars[index] ^ key);
        }
        return new String(chars);
    }

}
