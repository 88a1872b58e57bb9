package wobs.label;

import com.galnotec.project.TargetAreaView;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Target area view that shows the text of the label.
 */

public class LabelTargetAreaView extends TargetAreaView {

	private static final Color BACKGROUND=new Color(0xCCCCCC);
	
    
	private void drawCenteredText(int width,int height,String text,Graphics g) {
		// set font and measure the text
		g.setFont(new Font(decode(""),Font.BOLD,12));
		// get font metrics so we know how big the text is
		FontMetrics m=g.getFontMetrics();
		// get the width of the text
		m.stringWidth(text);
		// set to black and draw at the center of the canvas, given the width
		g.setColor(Color.black);
		g.drawString(text,(width-m.stringWidth(text))/2,
				(height-m.getAscent()-m.getDescent())/2+m.getAscent());
	}
    
	/**
	 * @see com.galnotec.project.TargetAreaView#paintContents(Graphics)
	 */
	public void paintContents(Graphics g) {
		String text=((LabelProperties)_getWobModel().getWobProperties()).getLabel();
		int width=getSize().width;
		int height=getSize().height;
		// clear the canvas to a background color
		g.setColor(BACKGROUND);
		// fill the background
		g.fillRect(0, 0, width-1, height-1);		               
		drawCenteredText(width,height,text,g);      
	}

	private static String decode(String s) {
		char[] c=s.toCharArray();
		char key='0';
		for(int i=0,l=c.length;i<l;i++) {
			switch(i%5) {
				case 0:key=0x69;break;
				case 1:key=0x0E;break;
				case 2:key=0x16;break;
				case 3:key=0x24;break;
				default:key=0x33;
			}		
			c[i]=(char)(c[i]^key);
		}
		return new String(c); 
	}

}
