/*
 * Shows the layer column in a vertically scrolling view, with a header bar. When help texts are on
 * at construction, a help panel shares the same area through an overlay layout. The panel
 * registers itself with WF as a HelpTextRemover, and removeHelpTexts later takes the help panel
 * out. refresh rebuilds the column from the canvas.
 */
package com.galnotec.gui;

import com.galnotec.gui.misc.HelpTextRemover;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.OverlayLayout;

/**
 * Panel listing the layers.
 * It has a header panel and a drag panel.
 * Drag panel: Contains the layer labels and deals with
 * drag and drop.
 */
public class LayerListPanel extends JComponent implements HelpTextRemover{
    private LayerDragPanel dragPanel;
    private JPanel contentPanel;
    private JScrollPane scrollPane;
    /**
     * Null unless help texts were on at construction, and null again after removeHelpTexts.
     */
    private JComponent helpPanel = null;

    public void refresh(){
        dragPanel.rebuild();
    }

    public LayerListPanel(Vector views,LayoutPane pane){
    	
        setLayout(new BorderLayout());
        dragPanel = new LayerDragPanel(this,views,pane);
        scrollPane = new JScrollPane(dragPanel,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
        scrollPane.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        contentPanel = new JPanel();
        // OverlayLayout places the help panel and the scroll pane in the same space rather than
        // side by side.
        contentPanel.setLayout(new OverlayLayout(contentPanel));
        if (WF.showHelpTexts()){
            helpPanel = WF.createBodyWithHeader(Messages.getString(decode(""))
                    ,Messages.getString(decode(""))
            );
            contentPanel.add(helpPanel);
            // Registration happens only when the help panel was created, tying removeHelpTexts to
            // that case.
            WF.addHelpTextAdapter(this);
        }
        contentPanel.add(scrollPane);
        add(decode(""),contentPanel);
        add(decode(""),new HeaderBar(this));
    }
    
    public void removeHelpTexts(){
        // Takes out the help panel added in the constructor and drops the reference, so a later
        // layout shows only the scroll pane.
        contentPanel.remove(helpPanel);
        helpPanel = null;
    }

    public LayerDragPanel getDragPanel(){
        return dragPanel;
    }

    /**
     * XORs each character with the key decodeKey gives for its index.
     */
    private static String decode(String param0)
    {
        char array[] = param0.toCharArray();
        int length = array.length;
        for(int i = 0; i < length; i++)
            array[i] = (char)(array[i] ^ decodeKey(i));

        return new String(array);
    }

    /**
     * The key cycles every five positions by index modulo 5.
     */
    private static int decodeKey(int param0)
    {
        // 0: '\177'
        // 1: 'F'
        // 2: '\030'
        // 3: '6'
        // 4: '4'
        switch(param0 % 5)
        {
        case 0:
            return 127;
        case 1:
            return 70;
        case 2:
            return 24;
        case 3:
            return 54;
        default:
            return 52;
        }
    }

}
