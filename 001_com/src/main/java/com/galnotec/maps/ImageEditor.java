/*
 * Holds the adjustment settings for one map texture and renders the workspace's source image into
 * an output file. Every setter stores its value and sets dirty. applyEdits does nothing until
 * dirty is set; then it loads the source and runs it through a fixed chain of JAI steps: alpha
 * split, RGB conversion, brightness, color shift, contrast, blur, intensity/saturation, alpha
 * merge and power-of-two scaling. It writes PNG or JPEG and clears dirty only on success.
 * processInBackground drives applyEdits through a progress dialog or directly, while
 * candidateSizes and closestSize supply the allowed output dimensions.
 */
package com.galnotec.maps;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.JPEGEncodeParam;
import com.galnotec.gui.misc.ProgressDialog;
import com.galnotec.project.FileDependency;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.media.jai.BorderExtender;
import javax.media.jai.IHSColorSpace;
import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.LookupTableJAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedImageAdapter;
import javax.media.jai.RenderedOp;
import javax.media.jai.operator.SubsampleAverageDescriptor;
import javax.swing.SwingUtilities;

/*
 * Renders map textures, arranges their properties.
 */
public class ImageEditor {
	/**
	 * Null until applyEdits has saved once; getFileSize reads this file's length.
	 */
	private File outputFile = null;
	/**
	 * Null makes applyEdits pick the candidate closest in area to the source; any other value is
	 * snapped to a candidate before scaling.
	 */
	private Dimension targetSize = null;
	private int format = FORMAT_PNG;
	/**
	 * On a 0–10 scale; the JPEG encoder receives quality/10, so the default 7 becomes 0.7.
	 */
	private int quality = 7;
	private float brightness = 0;
	private float contrast = 0;
	private double saturation = 0;
	private double intensity = 0;
	private float redShift = 0;
	private float greenShift = 0;
	private float blueShift = 0;
	private int blurRadius = 0;
	
	private MapDataEntry workspace;
	/**
	 * Starts true so the first applyEdits renders; every setter sets it and only a successful save
	 * clears it.
	 */
	private boolean dirty = true;
	
	/**
	 * These codes match the format combo, where index 0 selects JPEG.
	 */
	public static final int FORMAT_JPEG = 0;
	public static final int FORMAT_PNG = 1;
	
	public ImageEditor(MapDataEntry workspace) {
		this.workspace = workspace;
	}
	
	/**
	 * Forces a new render even when no setting changed since the last save.
	 */
	public void render(Component parent) {
		dirty = true;
		processInBackground(parent);
	}

	public void setTargetSize(Dimension size) {
		targetSize = size;
		dirty = true;
	}
	
	public void setFormat(int format) {
		this.format = format;
		dirty = true;
	}
	
	public int getFormat() {
		return format;
	}
	
	public void setQuality(int quality) {
		this.quality = quality;
		dirty = true;
	}
	
	public int getQuality() {
		return quality;
	}

	public void setContrast(float value) {
		contrast = value;
		dirty = true;
	}
	
	public float getContrast() {
		return contrast;
	}

	public void setBlurRadius(int radius) {
		blurRadius = radius;
		dirty = true;
	}
	
	public int getBlurRadius() {
		return blurRadius;
	}
	
	public void setBrightness(float value) {
		brightness = value;
		dirty = true;
	}
	
	public float getBrightness() {
		return brightness;
	}
	
	public void setSaturation(double value) {
		saturation = value;
		dirty = true;
	}
	
	public double getSaturation() {
		return saturation;
	}
	
	public void setIntensity(double value) {
		intensity = value;
		dirty = true;
	}
	
	public double getIntensity() {
		return intensity;
	}
	
	public void setRedShift(float value) {
		redShift = value;		
		dirty = true;
	}
	
	public float getRedShift() {
		return redShift;
	}
	
	public void setGreenShift(float value) {
		greenShift = value;
		dirty = true;
	}
	
	public float getGreenShift() {
		return greenShift;
	}
	
	public void setBlueShift(float value) {
		blueShift = value;
		dirty = true;
	}
	
	public float getBlueShift() {
		return blueShift;
	}

	public File getOutputFile() {
		return outputFile;
	}

	/**
	 * Uncompressed size at four bytes per pixel, e.g. 512×256 gives 524288; targetSize must
	 * already be set when the workspace is enabled.
	 */
	public int getRawSize() {
		if(workspace.isEnabled()) {
			return targetSize.width * targetSize.height * 4; 
		} else {
			return 0;
		}
	}

	/**
	 * Needs a completed render so that outputFile exists; the long length is cast to int.
	 */
	public int getFileSize() {
		if(workspace.isEnabled()) {
			return (int) outputFile.length();
		} else {
			return 0;
		}
	}
	
	public Dimension getTargetSize() {
		return targetSize;
	}

	public MapDataEntry getWorkspace() {
		return workspace;
	}
	
	/**
	 * With a parent, this shows a wait cursor and builds a progress dialog with maximum 100 over
	 * the parent's window. It hands an ApplyTask to runAndShow, then restores the default cursor.
	 * With a null parent, the edits run on the calling thread with no progress reporting.
	 */
	public void processInBackground(Component parent) {
		if(parent != null) {
			parent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			Window parentWindow = SwingUtilities.windowForComponent(parent);
			ProgressDialog progressDialog = new ProgressDialog(parentWindow, 100,decryptString(""));
			progressDialog.runAndShow(new ApplyTask(this, progressDialog));
			parent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		} else {
			applyEdits(null);
		}
	}

	/**
	 * Re-expresses the image as 8-bit sRGB components. It uses three opaque bands when the image
	 * has no alpha or dropAlpha is set, otherwise four bands with non-premultiplied alpha and the
	 * source's transparency type. The models go in an ImageLayout hint, so the JAI operation
	 * yields that layout at the image's width and height.
	 */
	private PlanarImage convertColorSpace(PlanarImage image, boolean dropAlpha) {
		ColorModel colorModel = null;
		if(!image.getColorModel().hasAlpha() || dropAlpha) {
			colorModel = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), new int[] { 8, 8, 8 }, false, false, ColorModel.OPAQUE, DataBuffer.TYPE_BYTE);
		} else {
			colorModel = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), new int[] { 8, 8, 8, 8 }, true, false, image.getColorModel().getTransparency(), DataBuffer.TYPE_BYTE);
		}
		ImageLayout layout = new ImageLayout();
		layout.setColorModel(colorModel);
		layout.setSampleModel(colorModel.createCompatibleSampleModel(image.getWidth(), image.getHeight()));
        RenderingHints renderingHints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout);
		ParameterBlock parameterBlock = new ParameterBlock();
		parameterBlock.addSource(image);
		parameterBlock.add(0);
        return JAI.create(decryptString(""), parameterBlock, renderingHints).createInstance();
	}

	/*
	 * Renders map according to currently source and target sizes, its format and options
	 */
	void applyEdits(ProgressDialog dialog) {
		// Skipped entirely when nothing changed since the last successful save, so repeated calls
		// cost nothing.
		if(dirty) {		
			try {
				PlanarImage alphaChannel = null;
				
				//Calculate target size closest in area to the source image
				File sourceFile = workspace.getImage().getFile();
				// Starting from 1×1, a candidate replaces the best only when its area difference
				// is strictly smaller, so ties keep the earlier, larger size. For a 300×200 source
				// (area 60000), 512×256 differs by 71072 and is skipped. 256×256 differs by 5536
				// and wins over 256×128 (27232).
				if(targetSize == null) {
					Vector sizes = candidateSizes(workspace.getImage().getSize());
					Dimension bestSize = new Dimension(1, 1);
					double targetArea = workspace.getImage().getSize().getWidth()*workspace.getImage().getSize().getHeight();
					for(Enumeration e = sizes.elements(); e.hasMoreElements();) {
						Dimension size = (Dimension)e.nextElement();
						double bestArea = bestSize.getWidth()*bestSize.getHeight();
						double sizeArea = size.getWidth()*size.getHeight();
						if(Math.abs(sizeArea-targetArea) < Math.abs(bestArea-targetArea)) {
							bestSize = size;
						}
					}
					targetSize = bestSize;
					
					//Set format
					if(sourceFile.getName().toLowerCase().endsWith(decryptString("")) || sourceFile.getName().toLowerCase().endsWith(decryptString(""))) {
						// Reached when the lowercased source name ends with either suffix tested
						// above; the format is chosen automatically only here, when no target size
						// was set.
						setFormat(ImageEditor.FORMAT_JPEG);
					} else {
						setFormat(ImageEditor.FORMAT_PNG);
					}
				}
				
				// Progress values are percentages of the dialog's maximum of 100; dialog is null
				// when processing runs without a parent.
				if(dialog != null) {
					dialog.setProgress(20);
				}
				
				//Load
				PlanarImage sourceImage = JAI.create(decryptString(""), sourceFile.getAbsolutePath());
				
				//Extract alpha channel if needed
				if(sourceImage.getColorModel().hasAlpha()) {
					//Transform source image to the target color space
					if(!(sourceImage.getColorModel() instanceof ComponentColorModel) || sourceImage.getColorModel().getNumComponents() != 4 || !sourceImage.getColorModel().getColorSpace().isCS_sRGB()) {
						// Brings the image to four 8-bit sRGB bands with alpha last, so band 3
						// below is the alpha band whatever the file's own layout.
						sourceImage = convertColorSpace(sourceImage, false);
					}
				
					//Extract alpha channel
					ParameterBlock parameterBlock = new ParameterBlock();
					// Band 3 is kept aside as alphaChannel because the color steps below work on
					// three bands; it is merged back before scaling.
					parameterBlock.addSource(sourceImage);
					parameterBlock.add(new int[] { 3 });
					alphaChannel = JAI.create(decryptString(""), parameterBlock);
				}

				if(dialog != null) {
					dialog.setProgress(30);
				}
				
				//Transform source image to RGB888 color space if needed
				if(!sourceImage.getColorModel().hasAlpha() && sourceImage.getColorModel() instanceof ComponentColorModel && sourceImage.getColorModel().getTransferType() == DataBuffer.TYPE_BYTE && sourceImage.getColorModel().getNumComponents() == 3 && sourceImage.getColorModel().getColorSpace().isCS_sRGB()) {
					//No transformations needed
				} else {
					// Drops any alpha and forces three 8-bit sRGB bands, so the three-constant and
					// three-band steps below see exactly three bands; an image already in that
					// layout is used as is.
					sourceImage = convertColorSpace(sourceImage, true);
				}
			
				if(dialog != null) {
					dialog.setProgress(40);
				}
				
				//Apply brightness
				if(brightness != 0) {
					// The percentage becomes a clamped 0–255 offset. For example, brightness 10
					// gives 25.5, rounded to 26, so the table maps 0 to 26 and 240 to 255 through
					// clampToByte.
					int brightnessShift = Math.round(Math.max(-255, Math.min(255, brightness * 255 / 100)));					
					ParameterBlock parameterBlock = new ParameterBlock();
					parameterBlock.addSource(sourceImage);
					byte lookup[] = new byte[256];
					for(int i = 0; i < 256; i++) {
						lookup[i] = clampToByte(i + brightnessShift);
					}
					parameterBlock.add(new LookupTableJAI(lookup));
			        sourceImage = JAI.create(decryptString(""), parameterBlock, null);
				}
			
				if(dialog != null) {
					dialog.setProgress(40);
				}
				
				// Each shift is rounded, scaled by 256/100 with integer division and clamped to
				// ±255. For example, redShift 50 gives 128, −30 gives −76 and 150 is capped at
				// 255. The three values form one constant per band in red, green, blue order.
				if(redShift != 0 || greenShift != 0 || blueShift != 0) {
					int financeRandomcolorShift = Math.round(redShift)*256/100;
					if(financeRandomcolorShift < -255) {
						financeRandomcolorShift = -255;
					}
					if(financeRandomcolorShift > 255) {
						financeRandomcolorShift = 255;
					}

					int financeRandomcolorShift2 = Math.round(greenShift)*256/100;
					if(financeRandomcolorShift2 < -255) {
						financeRandomcolorShift2 = -255;
					}
					if(financeRandomcolorShift2 > 255) {
						financeRandomcolorShift2 = 255;
					}
					
					int financeRandomcolorShift3 = Math.round(blueShift)*256/100;
					if(financeRandomcolorShift3 < -255) {
						financeRandomcolorShift3 = -255;
					}
					if(financeRandomcolorShift3 > 255) {
						financeRandomcolorShift3 = 255;
					}
					
					double[] constants = new double[]{financeRandomcolorShift, financeRandomcolorShift2, financeRandomcolorShift3};
			        
			        ParameterBlock pb = new ParameterBlock();
			        pb.addSource(sourceImage);
			        pb.add(constants);
			        
			        sourceImage = JAI.create(decryptString(""), pb, null);
				}
				
				if(dialog != null) {
					dialog.setProgress(50);
				}
		        
				//Apply contrast
				if(contrast != 0) {
					// Brightness is passed as 0, so only the contrast branch of
					// applyBrightnessContrast runs.
					sourceImage = applyBrightnessContrast(sourceImage, 0, contrast);
				}
				
				if(dialog != null) {
					dialog.setProgress(60);
				}
				
				//Blur
				if(blurRadius != 0) {
			        // Any radius below 2, negatives included, gives a 2×2 kernel.
			        int size = Math.max(blurRadius, 2); //No "blur" for size == 1
			        int size2 = size * size;
			        float[] data = new float[size2];
			        // Every weight is 1/size², so the kernel averages a size×size window. Radius 3
			        // gives nine weights of 1/9 that sum to 1.
			        float coefficient = 1f / size2;
			        for (int i = 0; i < size2; i++){
			            data[i] = coefficient;
			        }
			        KernelJAI kernel = new KernelJAI(size, size, data);			        
			        ParameterBlockJAI pb = new ParameterBlockJAI(decryptString(""));
			        pb.addSource(sourceImage);
			        pb.setParameter(decryptString(""), kernel);
			        RenderingHints renderingHints = new RenderingHints(JAI.KEY_BORDER_EXTENDER, BorderExtender.createInstance(BorderExtender.BORDER_CONST));
					sourceImage = JAI.create(decryptString(""), pb, renderingHints);
				}

				if(dialog != null) {
					dialog.setProgress(70);
				}
				
				//Apply intensity and saturation
				if(intensity != 0 || saturation != 0) {
					// The RGB image is converted to an 8-bit IHS color model and split into three
					// single-band images, so single bands can be changed and merged back.
					ColorSpace ihsColorSpace = IHSColorSpace.getInstance();
					ColorModel ihsColorModel = new ComponentColorModel(ihsColorSpace, new int[] { 8, 8, 8 }, false, false, ColorModel.OPAQUE, DataBuffer.TYPE_BYTE);
			        ParameterBlock parameterBlock = new ParameterBlock();
			        parameterBlock.addSource(sourceImage);
					parameterBlock.add(ihsColorModel);
					RenderedImage ihsImage = JAI.create(decryptString(""), parameterBlock);
					RenderedOp[] bands = new RenderedOp[3];
					for(int i = 0; i < 3; i++) {
				        ParameterBlock redParameterBlock = new ParameterBlock();
				        redParameterBlock.addSource(ihsImage);
				        redParameterBlock.add(new int[] { i });
				        bands[i] = JAI.create(decryptString(""), redParameterBlock);
					}
					//Saturation
					if(saturation != 0) {
						// Band 1 receives the saturation constant through a JAI operation; bands
						// not adjusted pass through unchanged.
						RenderedOp saturationImage = bands[1];
				        ParameterBlock redParameterBlock = new ParameterBlock();
				        redParameterBlock.addSource(saturationImage);
				        redParameterBlock.add(new double[] { saturation });
				        saturationImage = JAI.create(decryptString(""), redParameterBlock);
				        saturationImage.setParameter(new double[] { saturation }, 0);
				        bands[1] = saturationImage;
					}
					//Intensity
					if(intensity != 0) {
						// Band 2 receives the intensity constant in the same way.
						RenderedOp intensityImage = bands[2];
						ParameterBlock redParameterBlock = new ParameterBlock();
				        redParameterBlock.addSource(intensityImage);
				        redParameterBlock.add(new double[] { intensity });
				        intensityImage = JAI.create(decryptString(""), redParameterBlock);
				        intensityImage.setParameter(new double[] { intensity }, 0);
				        bands[2] = intensityImage;
					}

					// The merged bands get the IHS color model and the converted image's sample
					// model, then are converted back to the color model of the RGB image they came
					// from.
					ImageLayout layout = new ImageLayout();
					layout.setColorModel(ihsColorModel);
					layout.setSampleModel(ihsImage.getSampleModel());
			        RenderingHints renderingHints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout);
					ParameterBlock redParameterBlock = new ParameterBlock();
			        redParameterBlock.addSource(bands[0]);
			        redParameterBlock.addSource(bands[1]);
			        redParameterBlock.addSource(bands[2]);
					RenderedOp fullImage = JAI.create(decryptString(""), redParameterBlock, renderingHints);
					parameterBlock = new ParameterBlock();
			        parameterBlock.addSource(fullImage);
			        parameterBlock.add(sourceImage.getColorModel());
			        sourceImage = JAI.create(decryptString(""), parameterBlock);
				}
				
				//Restore transparency if it was present initially
				if(alphaChannel != null) {
					//Restore alpha channel if needed
					int width = sourceImage.getWidth();
					int height = sourceImage.getHeight();
					// In a TYPE_4BYTE_ABGR image the raster bands run red, green, blue, alpha.
					// Child rasters on bands 0–2 and on band 3 therefore let the color data and
					// the saved alpha be written separately into one image.
					BufferedImage outImage = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
					WritableRaster destRaster = outImage.getWritableTile(0, 0);
					WritableRaster destRGB = destRaster.createWritableChild(0, 0, width, height, 0, 0, new int[] { 0, 1, 2 });
					WritableRaster destAlpha = destRaster.createWritableChild(0, 0, width, height, 0, 0, new int[] { 3 });
					destRGB.setRect(sourceImage.getData());
					destAlpha.setRect(alphaChannel.getData());
					outImage.releaseWritableTile(0, 0);
					// The BufferedImage is wrapped as a PlanarImage so the scaling steps below
					// accept it.
					sourceImage = RenderedImageAdapter.wrapRenderedImage(outImage);
				}
				
				//Adapt to power of 2, if needed
				targetSize = closestSize(targetSize, workspace.getImage().getSize());
				// closestSize snaps a chosen or user-given size to a candidate for the source's
				// dimensions; the first element of candidateSizes is the largest candidate.
				if(targetSize == null) {
					Vector sizes = candidateSizes(new Dimension(sourceImage.getWidth(), sourceImage.getHeight()));
					targetSize = (Dimension)sizes.firstElement();
				}
				targetSize = targetSize;
				
				// Factors relate the target to the original source size; for example, 256×256 from
				// 300×200 gives 0.853 and 1.28.
				double scaleX = targetSize.getWidth()/(double)workspace.getImage().getSize().width;
				double scaleY = targetSize.getHeight()/(double)workspace.getImage().getSize().height;
				
				//Scale image
				if((scaleX != 1) || (scaleY != 1)) {
					RenderingHints renderingHints = new RenderingHints(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
					renderingHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
					renderingHints.put(JAI.KEY_BORDER_EXTENDER, BorderExtender.createInstance(BorderExtender.BORDER_COPY));
					// Both factors below 1 means a pure reduction, done by averaging source
					// pixels. Any enlargement in either direction takes the other operation, with
					// zero translation and hints asking for bicubic interpolation.
					if((scaleX < 1) && (scaleY < 1)) {
						sourceImage = SubsampleAverageDescriptor.create(sourceImage, new Double(scaleX), new Double(scaleY), renderingHints).getRendering();
					} else {
						ParameterBlock parameterBlock = new ParameterBlock();
						parameterBlock.addSource(sourceImage);
						parameterBlock.add((float)scaleX);
						parameterBlock.add((float)scaleY);
						parameterBlock.add(0.0f);
						parameterBlock.add(0.0f);
						sourceImage = JAI.create(decryptString(""), parameterBlock, renderingHints);
					}
				}

				//Save							
				String name = FileDependency.removeCheckSum(sourceFile.getName());
				// The extension after the last dot is stripped; a name with no dot is kept whole.
				int index = name.lastIndexOf('.');
				String rootName = index < 0 ? name : name.substring(0, index);
				String extension = (format == ImageEditor.FORMAT_PNG)?decryptString(""):decryptString("");
				// A random number is prefixed to the root name, so successive renders usually get
				// different file names.
				String suffix = Math.abs(new Random().nextInt())+"";
				String fileName = suffix+""+rootName+extension;
				// The file goes into a directory named by a decryptString result; PNG and JPEG are
				// written along different paths below.
				outputFile = new File(new File(decryptString("")), fileName);
				if(format == ImageEditor.FORMAT_PNG) {
				    JAI.create(decryptString(""), sourceImage, outputFile.getAbsolutePath(), decryptString(""));
				} else {
					JPEGEncodeParam param = new JPEGEncodeParam();
					// Turns the 0–10 quality into the encoder's 0.0–1.0 value.
					param.setQuality(quality/10.0f);
					FileOutputStream fos = new FileOutputStream(outputFile);
					// The stream is closed in finally, so a failed encode still releases the file.
					try {
						ImageEncoder encoder = ImageCodec.createImageEncoder(decryptString(""), fos, param);
				        encoder.encode(sourceImage);
					} finally {
						fos.close();
					}
				}

				if(dialog != null) {
					dialog.setProgress(100);
				}
		        
				// Only reached after the file was written; any exception skips this and leaves
				// dirty set, so the next call renders again.
				dirty = false;
			} catch(Exception e) {
				// Failures are printed and swallowed, so callers and the progress dialog see no
				// error.
				e.printStackTrace();
			}
		}
	}
	
	/*
	 * Apply brightness and contrast ajustment to image
	 * @param image image to be processed
	 * @param brightness brightness shift
	 * @param contrast contrast ajustment
	 * @return processed image
	 */
	PlanarImage applyBrightnessContrast(PlanarImage image, int brightness, float contrast) {
        // Brightness is clamped to ±255 and applied as the same constant on three bands;
        // applyEdits passes 0, so there this branch is skipped.
        if (brightness != 0){
            try {
                //Clamp brightness into range to avoid JAI exception
                if(brightness < -255) {
                	brightness = -255;
                }
                if(brightness > 255) {
                	brightness = 255;
                }
                
                float c = (float)brightness;
                double[] constants = new double[]{c,c,c};
                ParameterBlock parameterBlock = new ParameterBlock();
                parameterBlock.addSource(image);
                parameterBlock.add(constants);
                image = JAI.create(decryptString(""), parameterBlock, null);
            } catch (Exception e) {
                e.printStackTrace();
                return image;
            }
        } 
        // Contrast is applied as a piecewise mapping. Each band gets a pair of four-point arrays:
        // pieces[b][0] holds input levels and pieces[b][1] the levels they map to.
        if (contrast != 0){
            try {
                int bands = image.getNumBands();
                float[] brightnessControlWindow;
                float[][][] pieces = new float[bands][2][];
                if (contrast < 0){
                    //Negative contrast compresses the output range
                    if (contrast < -127.5f) {
                    	contrast = -127.5f;
                    }
                    // Negative contrast maps inputs 0 and 255 to 127.5∓slope, squeezing output
                    // toward mid-gray. For example, −27.5 gives slope 100, so 0 maps to 27.5 and
                    // 255 to 227.5. At −127.5 or below, everything flattens to 127.5. The outer
                    // points at −0.1 and 255.1 bracket the input range.
                    float slope = 127.5f + contrast;
                    float hBrightnessControlPoint = 127.5f + slope;
                    float lBrightnessControlPoint = 127.5f - slope;
                    for (int b=0; b<bands; b++){
                        brightnessControlWindow = new float[4];
                        brightnessControlWindow[0] = -0.1f; brightnessControlWindow[1] = 0f;
                        brightnessControlWindow[2] = 255f; brightnessControlWindow[3] = 255.1f;
                        pieces[b][0] = brightnessControlWindow;
                        brightnessControlWindow = new float[4];
                        brightnessControlWindow[0] = 0f; brightnessControlWindow[1] = lBrightnessControlPoint;
                        brightnessControlWindow[2] = hBrightnessControlPoint; brightnessControlWindow[3] = 255f;
                        pieces[b][1] = brightnessControlWindow;
                    }
                }
                else {
                    if (contrast == 0) {
                    	contrast = 0.00001f;
                    }
                    if (contrast > 127.5f) {
                    	contrast = 127.5f;
                    }
                    // Positive contrast stretches inputs between 127.5∓slope over 0–255 and clips
                    // those outside. For example, contrast 27.5 gives slope 100, so 27.5 maps to 0
                    // and 227.5 to 255. The 127.5 cap keeps the low point from passing the high
                    // one; at the cap the mapping becomes a threshold at 127.5.
                    float slope = 127.5f - contrast;
                    float hBrightnessControlPoint = 127.5f + slope;
                    float lBrightnessControlPoint = 127.5f - slope;
                    for (int b=0; b<bands; b++){
                        brightnessControlWindow = new float[4];
                        brightnessControlWindow[0] = 0f; brightnessControlWindow[1] = lBrightnessControlPoint;
                        brightnessControlWindow[2] = hBrightnessControlPoint; brightnessControlWindow[3] = 255f;
                        pieces[b][0] = brightnessControlWindow;
                        brightnessControlWindow = new float[4];
                        brightnessControlWindow[0] = 0f; brightnessControlWindow[1] = 0f;
                        brightnessControlWindow[2] = 255f; brightnessControlWindow[3] = 255f;
                        pieces[b][1] = brightnessControlWindow;
                    }
                }
                
                ParameterBlock parameterBlock = new ParameterBlock();
                parameterBlock.addSource(image);
                parameterBlock.add(pieces);
                image = JAI.create(decryptString(""), parameterBlock);
            } catch (Exception e) {
                // On failure the image is returned as it stood before this step, so any brightness
                // already applied is kept.
                e.printStackTrace();
                return image;
            }
        }
        return image;
    }

	//Clamps to [0, 255] and casts to byte
	private static final byte clampToByte(int i) {
		// Values above 255 become (byte) −1, whose bits 0xFF read as 255 unsigned; for example,
		// 300 gives 0xFF and −5 gives 0.
		return i > 255 ? (byte) -1 : (i < 0 ? 0: (byte) i);
	}

	public SettingsPanel createSettingsPanel(MapOptionsPanel parent) { 
		return new SettingsPanel(this, parent);
	}
	
	/*
	 * Selects nearest (in size terms) resolution from set of "available resolutions" (powers of 2)
	 * @param size size to be analyzed
	 */
	private static Dimension closestSize(Dimension size, Dimension imageSize) {
		// Returns the candidate equal to size if there is one; otherwise the candidate with the
		// smallest area difference, starting from 0×0, with ties keeping the earlier, larger
		// candidate. For a 300×200 image, a requested 200×200 (area 40000) maps to 256×128
		// (difference 7232) rather than 256×256 (25536).
		Dimension bestMatch = new Dimension(0, 0);
		for(Enumeration e = candidateSizes(imageSize).elements(); e.hasMoreElements();) {
			Dimension potentialMatch = (Dimension)e.nextElement();
			if(potentialMatch.equals(size)) {
				return potentialMatch;
			} else {
				int potentialArea = size.width*size.height;
				int potentialMatchArea = potentialMatch.width*potentialMatch.height;
				int bestMatchArea = bestMatch.width*bestMatch.height;
				if(Math.abs(potentialMatchArea-potentialArea) < Math.abs(bestMatchArea-potentialArea)) {
					bestMatch = potentialMatch;
				}
			}
		}
		return bestMatch;
	}

	/*
	 * Returns vector possible sizes for specified image, sorted from largest to smallest
	 * @param imageSize image size
	 * @return vector possible sizes for specified image, sorted from largest to smallest
	 */
	public static Vector candidateSizes(Dimension imageSize) {
		// Widths run through powers of two from 8 up to the smallest power of two at or above the
		// image width. An image 4 pixels wide or less gives an empty vector.
		Vector sizes = new Vector();
		for(int width = 8, maxWidth = imageSize.width*2-1; width <= maxWidth; width *= 2) {
			// This is the height that keeps the aspect ratio at this width, rounded; a
			// power-of-two height (0 included, per isPowerOfTwo) is used directly.
			int height = Math.round((float)(imageSize.height*width)/imageSize.width);
			if(!isPowerOfTwo(height)) {
				int newHeight = 0;
				// Finds the next power of two above height, searching up to ten times the height.
				for(int h = height+1, maxHeight = 10*height; h < maxHeight; h++) { //10 = safety limit
					if(isPowerOfTwo(h)) {
						newHeight = h;
						break;
					}
				}

				// The power of two below height is always added; the one above is added only when
				// the lower one is no taller than the source. For 300×200 at width 256, the height
				// is 171, giving 256×128 and 256×256. At width 512 it is 341, giving only 512×256
				// because 256 exceeds 200.
				int newHeight1 = newHeight/2;
				// Inserting at index 0 puts wider sizes first and, within one width, the taller
				// size ahead of the shorter.
				sizes.insertElementAt(new ImageMemoryDimension(width, newHeight1), 0);
				if(newHeight1 < height) {
					if(newHeight1 <= imageSize.height) {
						sizes.insertElementAt(new ImageMemoryDimension(width, newHeight), 0);
					}
				}
			} else {
				sizes.insertElementAt(new ImageMemoryDimension(width, height), 0);
			}
		}

		return sizes;
	}

	/*
	 * Determines whether specified number is power of two or not
	 * @param v number to be analyzed
	 * @return <code>true</code> if specified number is power of two, <code>false</code>otherwise
	 */
	public static boolean isPowerOfTwo(int v) {
		// Clears the lowest set bit, so the result is zero for powers of two and also for 0.
		return (v & (v - 1)) == 0;
	}

	/**
	 * XORs each character with one of five fixed values chosen by position modulo 5 and returns a
	 * string of the same length; this class's operation, format and directory names pass through
	 * it.
	 */
	private static String decryptString(String string) {
	    char str[] = string.toCharArray();
	    for (int i = 0, l = str.length; i < l; i++) {
	        int b = 0;
	        switch (i % 5) {
	            case 0:
	                b = 44;
	                break;
	            case 1:
	                b = 55;
	                break;
	            case 2:
	                b = 60;
	                break;
	            case 3:
	                b = 81;
	                break;
	            default:
	                b = 53;
	                break;
	        }
	        str[i] = (char)(str[i] ^ b);
	    }
	    return new String(str);
	}

}
