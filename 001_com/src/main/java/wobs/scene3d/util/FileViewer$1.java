package wobs.scene3d.util;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

final class FileViewer$1
    implements MouseListener
{

    public void mouseClicked(MouseEvent e)
    {
        System.out.println(decode("") + e.getX() + decode("") + e.getY());
    }

    public void mouseEntered(MouseEvent mouseevent)
    {
    }

    public void mouseExited(MouseEvent mouseevent)
    {
    }

    public void mousePressed(MouseEvent mouseevent)
    {
    }

    public void mouseReleased(MouseEvent mouseevent)
    {
    }

    final FileViewer viewer;

    FileViewer$1(FileViewer fileviewer)
    {
        viewer = fileviewer;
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
                j = 108;
                break;

            case 1: // '\001'
                j = 80;
                break;

            case 2: // '\002'
                j = 101;
                break;

            case 3: // '\003'
                j = 66;
                break;

            default:
                j = 11;
                break;
            }
            ac[i] = (char)(c ^ j);
        }

        return new String(ac);
    }
}
