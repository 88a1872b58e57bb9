/*
 * On each _updateDisplay, renders the stage on a GLCanvas in three passes: buffer as an opaque
 * background, then each registered GLEventListener with alpha blending, then the stage pixels
 * blended over them. pixels is the stage array from _setDisplayData; updateGLRenderer copies the
 * area under each 3D renderer into buffer before running initiate on that area of pixels. Nothing
 * is drawn until a renderer has been registered and an _updateDisplay has followed the latest
 * registration.
 */
package com.galnotec.player;

import java.awt.Component;
import java.awt.Rectangle;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCanvas;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLEventListener;

/**
 * The component player with OpenGL output: the stage is drawn as two textured layers (behind and
 * in front of the 3D scenes) on a GLCanvas, and the 3D scenes draw themselves in between.
 * The desktop twin of GLAppletPlayer, whose drawing helpers it uses.
 */
public class GLPlayer extends ComponentPlayer implements GLEventListener {

    private GLCanvas canvas;
    private IntBuffer buffer;
    private int[] pixels;
    private int width2;
    private int height2;

    private ArrayList rectangles = new ArrayList();
    private ArrayList listeners = new ArrayList();
    private boolean pendingUpdate = false;
    private boolean drawReady = false;

    private boolean updateBg = false;
    private boolean updateFg = false;

    private int[] bgTextures = new int[1];
    private int[] fgTextures = new int[1];

    public GLPlayer() {
        // Four samples per pixel give multisampled antialiasing; the canvas is disabled so it
        // takes no input events.
        GLCapabilities capabilities = new GLCapabilities();
        capabilities.setSampleBuffers(true);
        capabilities.setNumSamples(4);
        canvas = new GLCanvas(capabilities);
        canvas.addGLEventListener(this);
        ((Component) canvas).setEnabled(false);
        ((Component) canvas).setVisible(true);
    }

    public void _setDisplayData(int[] pix, int pWidth, int pHeight) {
        width2 = pWidth;
        height2 = pHeight;
        pixels = pix;
        // Buffer sides are the smallest powers of two at least as large as the stage, so 800x600
        // gives 1024x1024. Rows in the buffer still use the width2 stride, so each stage pixel
        // keeps the same index as in pixels.
        int w = 1, h = 1;
        while (w < pWidth) w <<= 1;
        while (h < pHeight) h <<= 1;
        buffer = IntBuffer.wrap(new int[w * h]);
    }

    public synchronized void _updateDisplay(Vector updateRects) {
        Core core = getCore();
        updateBg = core._updateBgInOGL;
        // A background change forces the foreground flag as well.
        updateFg = updateBg | core._updateFgInOGL;

        // The canvas joins the player on the first update, sized to the stage.
        if (((Component) canvas).getParent() == null) {
            this.add(canvas);
            ((Component) canvas).setBounds(0, 0, width2, height2);
        }

        drawReady = true;
        canvas.display();
    }

    /** Registers a 3D renderer drawing to the area, and clears that area of the stage so the renderer shows through. */
    public void updateGLRenderer(GLEventListener listener, WfImage image, Rectangle bnds) {
        // Drawing stops until the next _updateDisplay, which comes after this area has been copied
        // and changed.
        drawReady = false;
        // listeners and rectangles run in parallel: the bounds at index i belong to listener i,
        // and a listener already registered only gets new bounds.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            rectangles.add(bnds);
        }
        else {
            rectangles.set(listeners.indexOf(listener), bnds);
        }

        for (int y = 0; y < bnds.height; y++) {
            int index = bnds.x + ((y + bnds.y) * width2);
            System.arraycopy(pixels, index, buffer.array(), index, bnds.width);
        }

        GLAppletPlayer.initiate(pixels, bnds.x, bnds.y, bnds.width, bnds.height, image.getWidth(), 0x00000000);

        pendingUpdate = true;
    }

    public void init(GLAutoDrawable glDrawable) {
        GL gl = glDrawable.getGL();
        gl.setSwapInterval(1);
        // Buffer swaps follow the display refresh, and pixel drawing is flipped vertically.
        gl.glPixelZoom(1.0f, -1.0f);
    }

    public void reshape(GLAutoDrawable gla, int x, int y, int width, int height) {
    }

    public void display(GLAutoDrawable gla) {
        if (drawReady && pendingUpdate) {
            GL gl = gla.getGL();
            gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
            gl.glDisable(GL.GL_BLEND);
            GLAppletPlayer.drawOverScreen(buffer.array(), gl, width2, height2, GL.GL_RGB, bgTextures, buffer, updateBg);
            updateBg = false;

            // Saves GL attributes so that the state the renderers change is restored before the
            // foreground pass.
            gl.glPushAttrib(0x000FFFFF);
            gl.glEnable(GL.GL_BLEND);
            gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
            for (Iterator ite = listeners.iterator(); ite.hasNext();) {
                ((GLEventListener) ite.next()).display(gla);
            }
            gl.glPopAttrib();

            gl.glEnable(GL.GL_BLEND);
            // This blend adds the source colour unscaled over what its alpha leaves uncovered,
            // which suits colours already multiplied by their alpha.
            gl.glBlendFunc(GL.GL_ONE, GL.GL_ONE_MINUS_SRC_ALPHA);
            GLAppletPlayer.drawOverScreen(pixels, gl, width2, height2, GL.GL_RGBA, fgTextures, buffer, updateFg);
            // Both flags last for one display; only the next _updateDisplay sets them again.
            updateFg = false;
        }
    }

    public void displayChanged(GLAutoDrawable glDrawable, boolean modeChanged, boolean deviceChanged) {
    }
}
