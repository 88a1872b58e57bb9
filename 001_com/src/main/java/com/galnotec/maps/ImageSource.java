/*
 * Wraps a source image file, reading it through JAI to record its pixel size. load replaces the
 * file and size and, when the owning workspace is enabled, asks the workspace's settings to
 * re-render with the given component as dialog parent. getTextureSize estimates memory for the
 * image padded to powers of two.
 */
package com.galnotec.maps;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.image.RenderedImage;
import java.io.File;

import javax.media.jai.JAI;

public class ImageSource {
	private File file = null;
	private Dimension size = null;
	private MapDataEntry workspace;
	
	/**
	 * workspace must be assigned before load, because load reads it.
	 */
	public ImageSource(File initialValue, MapDataEntry parent, Component parentComponent) {		
		workspace = parent;
		
		load(initialValue, parentComponent);
	}
	
	public void load(File input, Component parent) {
		file = input;
		
		RenderedImage image = JAI.create(decryptString(""), input.getAbsolutePath());
		size = new Dimension(image.getWidth(), image.getHeight());
		
		if(workspace.isEnabled()) {
			workspace.getSettings().render(parent);
		}
	}
	
	public File getFile() {
		return file;
	}

	public int getTextureSize() {
		int textureSizeX = 1;
		int textureSizeY = 1;
		// Each loop doubles from 1 to the first power of two at or above the dimension; 300×200
		// gives 512×256, so 512*256*4 = 524288 bytes.
		for(; textureSizeX < size.width; textureSizeX *= 2) { }
		for(; textureSizeY < size.height; textureSizeY *= 2) { }
		return textureSizeX*textureSizeY*4;
	}

	public int getFileSize() {
		return (int) file.length();
	}

	public Dimension getSize() {
		return size;
	}

	public MapDataEntry getWorkspace() {
		return workspace;
	}
	
	public ImagePanel2 createView(MapOptionsPanel parent) {
		return new ImagePanel2(this, parent);
	}
	
	/**
	 * XORs each character with one of five fixed values chosen by position modulo 5.
	 */
	private static String decryptString(String string) {
	    char str[] = string.toCharArray();
	    for (int i = 0, l = str.length; i < l; i++) {
	        int b = 0;
	        switch (i % 5) {
	            case 0:
	                b = 91;
	                break;
	            case 1:
	                b = 49;
	                break;
	            case 2:
	                b = 66;
	                break;
	            case 3:
	                b = 42;
	                break;
	            default:
	                b = 64;
	                break;
	        }
	        str[i] = (char)(str[i] ^ b);
	    }
	    return new String(str);
	}
	
}
