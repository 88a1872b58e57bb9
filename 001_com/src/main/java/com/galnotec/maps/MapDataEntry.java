/*
 * Represents one map slot: a source image file, the processing settings made from it, a random key
 * and an enabled flag. Construction loads the source image and creates the settings, both bound to
 * this entry. Enabling starts background processing at most once. The enabled flag then decides
 * whether counts and capacities come from the processed settings or from the raw image.
 */
package com.galnotec.maps;

import com.galnotec.player.Wob;

import java.awt.Component;
import java.io.File;
import java.util.Random;

import javax.swing.JComponent;

/**
 * Class to hold a particular map data entry including its raw image file
 * reference.
 */
public class MapDataEntry  {

	public static final int TYPE_0 = 0;
	public static final int TYPE_1 = 1;
	public static final int TYPE_2 = 2;
	public static final int TYPE_3 = 3;

	
	/** Processing options */
	private ImageEditor settings;
	/** Main image */
	private ImageSource image;
	
	/* Flag indicating whether map is actually enabled */
	private boolean enabled = false;
	private int type;
	private Wob wob = null;
	private String key;
	
	public MapDataEntry(Wob wob,File file, int slot, Component componentParent) {
		super();
		this.wob = wob;
		this.type =  slot;
		Random rand = new Random();
		// The key is the decimal text of the absolute value of a random int, and nothing compares
		// it against other entries' keys.
		key = ""+Math.abs(rand.nextInt());
		
		image = new ImageSource(file, this, componentParent); 
		settings = new ImageEditor(this);
	}


	public String getKey() {
		return key;
	}
	
	public String getTypeName() {
		if(type == TYPE_0) {
			return decrypt("");
		} else if(type == TYPE_1) {
			return decrypt("");
		} else if(type == TYPE_2) {
			return decrypt("");
		} else if(type == TYPE_3) {
			return decrypt("");
		}
		// Any type outside 0 to 3 falls through to this name.
		return decrypt("");
	}

	public void setSlot(final int slotNumber) { 
	}
 
	public ImageSource getImage() {
		return image;
	}

	public ImageEditor getSettings() {
		return settings;
	}

	/**
	 * Enabled entries report the file size of the processed output, and disabled ones the file
	 * size of the raw image.
	 */
	public int getCount() {
		if (enabled) return getSettings().getFileSize();
		else return getImage().getFileSize();
	}

	public int getCapacity() {
		if (enabled) return getSettings().getRawSize();
		else return getImage().getTextureSize();
	}

	/**
	 * @return Returns the enabled.
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @param enabled The enabled to set.
	 */
	public void setEnabled(final boolean enabled, final Component target) {
		// Disabling only clears the flag and leaves any processed output in place, so enabling
		// again does not restart processing.
		this.enabled = enabled;
		if (enabled) {
			if (settings.getOutputFile()==null) {    // don't do it unless we never have.
				settings.processInBackground(target);
			}	
		}
	}

	public JComponent createView(MapSummaryPanel parentPanel) {
		return new MapOptionsPanel(this, parentPanel);
	}

	private static String decrypt(String cypher) {
		char[] chars = cypher.toCharArray();
		int len = chars.length;

		for(int i = 0; i < len; i++) {
			switch (i % 5) {
			case 0:
				chars[i] ^= 0x3b;
				break;
			case 1:
				chars[i] ^= 0x7b;
				break;
			case 2:
				chars[i] ^= 0x37;
				break;
			case 3:
				chars[i] ^= 0x46;
				break;
			case 4:
			default:
				chars[i] ^= 0x77;
			break;
			}
		}
		return new String(chars);
	}


}
