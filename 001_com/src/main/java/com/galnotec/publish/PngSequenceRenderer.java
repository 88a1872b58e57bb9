/*
 * Exports a frame range of the project's root wob model as one file, which AnimationWriter writes
 * through a stream, and reports progress through the ProgressTask methods. writeAnimation does the
 * work on whichever thread calls it; start only hands the task to a SingleFileWorkerFactory.
 */
package com.galnotec.publish;

import com.galnotec.player.codec.AnimationWriter;
import com.galnotec.utils.WFConstants;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class PngSequenceRenderer implements ProgressTask {
	
	private ExportOptionsPanel settings;
	private int totalFrames;
	private int currentFrame = 0;
	String message;
	private boolean cancelled = false;
	private boolean finished = false;
	private String fileName;	
	private File outputFolder;
	
	public PngSequenceRenderer(ExportOptionsPanel settings, File output, String fileName)
	{
		this.settings = settings;
		this.fileName = fileName;
		this.outputFolder = output;
		totalFrames = (int)( (settings.getUpperLimit() - settings.getLowerLimit()) * settings.getPercent());
	}


	public void start() {
		currentFrame = 0;
		SingleFileWorkerFactory sfl = new SingleFileWorkerFactory(this);				
		sfl.start();
		
	}

	public int getMax() {		
		return totalFrames;
	}

	public int getProgress() {
		return currentFrame;
	}

	public void cancel() {
		cancelled = true;		
		currentFrame = totalFrames;
	}

	public boolean isDone() {
		return finished;
	}

	public String getStatusText() {
		return message;
	}

			
	final void writeAnimation()
	{
		try
		{
			// The output file is fileName plus a fixed suffix inside the output folder, and its
			// parent folders are created first.
			File f = new File(outputFolder, fileName + decryptString(""));
			f.getParentFile().mkdirs();
			BufferedOutputStream out = new BufferedOutputStream( new FileOutputStream(f) );
			
			String name = "" + System.currentTimeMillis();
			Publisher.buildPlayerOutput( WFConstants.TMPFILES_FOLDER, name, false, 5, false, false, settings.getProject().getProject().getRootWobModel(), null, null);
			
			AnimationWriter aw = new AnimationWriter();		
					
			// The limits become milliseconds and the frame step is 1000 / getPercent(), so
			// getPercent() 10 gives a 100 ms step.
			aw.openStream(out, new Long( (int)(settings.getLowerLimit() * 1000.0) ), 
			new Long( (int)( settings.getUpperLimit() * 1000.0) ), 
					new Integer( (int)(1000.0 / settings.getPercent()) ) , new Integer( settings.getLoopCount() ),
						settings.getColor(), new Integer(1), new Integer( settings.getFormatIndex() ), new Double( settings.getSampleRate() ));
			
			int totalFrames = (int)( (settings.getUpperLimit() - settings.getLowerLimit()) * settings.getPercent());
			
			for(int i = 0; i < totalFrames && !cancelled; i++)
			{
				aw.writeFrame();			
				// Progress is set to the index just written, so during the loop it peaks at
				// totalFrames − 1. The assignment after the try lifts it to the maximum.
				currentFrame = i;
			}
			aw.finish();
			out.flush();
			out.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// This is reached after success, cancellation or an exception alike, so isDone reports
		// true in all three cases.
		currentFrame = totalFrames;
		finished = true;
	}
	
	private static String decryptString(String text) {
        final char[] chars = text.toCharArray();
        for (int N = chars.length, i = 0; i < N; ++i) {
            final int n = i;
            final char c = chars[n];
            final int n2 = i % 5;
            int n3 = n2 != 0 ? ((n2 == 1) ? 107 : ((n2 == 2) ? 4 : ((n2 == 3) ? 26 : 93))) : 22;
            chars[n] = (char)(c ^ n3);
        }
        return new String(chars);
    }
	}
