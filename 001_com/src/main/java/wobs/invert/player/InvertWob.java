/*
 * Inverts the red, green and blue bytes of pixels in a rectangle and can take its alpha from a
 * scene supplied on inport 0. That scene is kept as a child under a fixed name, rendered before
 * each scene render and looked up by the same name while filtering.
 */
package wobs.invert.player;

import com.galnotec.player.WfImage;
import com.galnotec.player.Wob;

import java.awt.Rectangle;

import wobs.scene.player.SceneWob;

public class InvertWob extends Wob {

	private static final String placeholder = "";
	
	public void prepareForSceneRender() {
		super.prepareForSceneRender();
		
		SceneWob swob = (SceneWob)getChild(decodeString(""));
		if (swob != null) {
			swob.render();
		}
	}

	/**
	 * Each row starts at targetrec.x + y * source width, so both images must share that width;
	 * e.g. width 100 and targetrec (10,2,5,1) cover indexes 210 to 214.
	 */
	public void filterPixels(WfImage source, WfImage target, Rectangle sourcerec, Rectangle targetrec) {
		final int[] in  = source.getPixels();
		final int[] out = target.getPixels();
		
		int imageWidth = source.getWidth();
		
		for (int y = targetrec.y; y < targetrec.y + targetrec.height; y++) {
			int pix = targetrec.x + y*imageWidth;
			int max = pix + targetrec.width;
			
			for (; pix < max; pix++) {
				int color = in[pix];
				
				// Invert color bytes!
				
				color ^= 0x00FFFFFF;
				
				// Example: 0xFF102030 becomes 0xFFEFDFCF; the alpha byte lies outside the mask.
				out[pix] = color;
			}
		}
		
		SceneWob swob = (SceneWob)getChild(decodeString(""));
		if (swob != null) {
			target.setAlphaFromBlueMask(swob.getStageImage(), sourcerec);
		}
	}	
	
	
	/**
	 * Routine for processing the incoming inport events. 
	 * Can be overridden to provide custom behavior.
	 * IMPORTANT: always call the original processInportEvent()
	 * @param prov	The event source.
	 * @param inportID  The inportID.
	 */
	
	public void processInportEvent(Wob prov, int inportID) {
		super.processInportEvent(prov, inportID);
		
		if (inportID == 0) {
			// The provider must be a SceneWob, since the other methods cast the child of this name
			// to that type; any earlier child of that name is removed first.
			if (getChild(decodeString("")) != null) {
				removeChild(getChild(decodeString("")));
			}
			prov.setName(decodeString(""));
			addChild(prov);
			repaint();
		}
	}

	private static String decodeString(final String s) {
		char c[] = s.toCharArray();
		int len = c.length;
		for(int i = 0; i < len; i++) {
			char cc = c[i];
			switch(i % 5) {
				case 0:
					cc ^= (char)0x5d;
					break;
				case 1:
					cc ^= (char)0x5c;
					break;
				case 2:
					cc ^= (char)0x09;
					break;
				case 3:
					cc ^= (char)0x7a;
					break;
				default:
					cc ^= (char)0x39;
					break;
		   }
		   c[i] = cc;
	   }
		return new String(c);
	}
}
