/*
 * Renders the player's frames through OpenGL on a `GLCanvas` that is added to the applet on the
 * first display update. Each draw pass uploads or reuses a background texture staged in `buffer`,
 * lets every registered `GLEventListener` draw with alpha blending, then draws the core's pixel
 * array as a foreground texture. `updateGLRenderer` registers a listener with its bounds, copies
 * that region into `buffer` and zeroes it in `pixels`. With the foreground blend used, zeroed
 * pixels leave the listener's output visible underneath.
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

public class GLAppletPlayer extends AppletPlayer implements GLEventListener {

    private GLCanvas canvas;
    /**
     * Staging array sized to the power-of-two dimensions of the frame and used for both texture
     * uploads; a 640x480 frame gets 1024*512 ints.
     */
    private IntBuffer buffer;
    /**
     * The core's frame array, held by reference rather than copied.
     */
    private int[] pixels;
    private int width2;
    private int height2;

    /**
     * `rectangles` and `listeners` are parallel lists: entry i of `rectangles` holds the latest
     * bounds for listener i.
     */
    private ArrayList rectangles = new ArrayList();
    private ArrayList listeners = new ArrayList();
    private boolean pendingUpdate = false;

    /**
     * These flags decide whether each layer's texture is re-uploaded on the next display; each is
     * reset after its layer is drawn.
     */
    private boolean updateBg = false;
    private boolean updateFg = false;

    public GLAppletPlayer() {
        boolean check = true;
        try {
            if (System.getSecurityManager() != null) {
                System.getSecurityManager().checkPropertiesAccess();
            }
        }
        catch (Exception e) {
            check = false;
        }

        GLCapabilities capabilities = new GLCapabilities();
        // Requests 4-sample multisampling for antialiasing.
        capabilities.setSampleBuffers(true); /* フルスクリーン・アンチエイリアスを有効にする */
        capabilities.setNumSamples(4); /* フルスクリーン・アンチエイリアスのレベルを高くする */
        canvas = new GLCanvas(capabilities);
        canvas.addGLEventListener(this);
        ((Component)canvas).setEnabled(false);

        ((Component)canvas).setVisible(true);
    }

    public void _setDisplayData(int[] pix, int pWidth, int pHeight) {
        width2 = pWidth;
        height2 = pHeight;
        pixels = pix;
        buffer = IntBuffer.wrap(new int[pow2(pWidth) * pow2(pHeight)]);
    }
    /**
    * 次の2のべき乗を計算する
    * @param num 対象の整数
    * @return 次の2のべき乗
    */
    private static int pow2(final int num) {
        // Returns the smallest power of two that is not below `num`: 640 gives 1024, 512 stays
        // 512, and 0 gives 0.
        if (num == 0) {
            return 0;
        }
        int res = 1;
        while (res < num) {
            res <<= 1;
        }
        return res;
    }

    public synchronized void _updateDisplay(Vector updateRects) {

        Core core = (Core)getCore();
        updateBg = core._updateBgInOGL;
        // A background change also forces the foreground to be re-uploaded.
        updateFg = updateBg | core._updateFgInOGL;

        // The canvas is attached once, sized to the source frame rather than to the applet.
        if (((Component)canvas).getParent() == null) {
            this.add(canvas);
            ((Component)canvas).setBounds(0, 0, width2, height2);
        }

        // `updateGLRenderer` clears `drawReady`, so a listener registered after the last update
        // draws nothing until this method runs again.
        drawReady = true;
        canvas.display();
    }

    private boolean drawReady = false;

    public void updateGLRenderer(GLEventListener listener, WfImage image, Rectangle bnds) {
        drawReady = false;
        // A new listener is appended together with its bounds; a known listener has its bounds
        // replaced at the same index, which keeps both lists aligned.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            rectangles.add(bnds);
        }
        else {
            rectangles.set(listeners.indexOf(listener), bnds);
        }

        for (int y = 0; y < bnds.height; y++) {
            // The row offset uses `width2` as the stride: for bounds at (10, 20) and `width2` 640,
            // row 0 starts at index 10 + 20*640 = 12810.
            int index = bnds.x + ((y + bnds.y) * width2);
            System.arraycopy(pixels, index, buffer.array(), index, bnds.width);
        }

        // Zeroes the same region in `pixels`, using the image width as the row stride.
        initiate(pixels, bnds.x, bnds.y, bnds.width, bnds.height, image.getWidth(), 0x00000000);

        pendingUpdate = true;
    }

    public void init(GLAutoDrawable glDrawable) {
        // コンテキストを取得
        GL gl = glDrawable.getGL();

        // 垂直同期の待ち受けの設定
        gl.setSwapInterval(1);

        gl.glPixelZoom(1.0f, -1.0f);
    }


    public void reshape(GLAutoDrawable gla, int x, int y, int width, int height) {
        // Only logs the GL vendor, renderer and version to stderr. `drawOverScreen` resets the
        // projection and viewport on every draw.
        System.err.println(decodeString3("") + gla.getGL().glGetString(GL.GL_VENDOR));
        System.err.println(decodeString3("") + gla.getGL().glGetString(GL.GL_RENDERER));
        System.err.println(decodeString3("") + gla.getGL().glGetString(GL.GL_VERSION));

    }

    public void display(GLAutoDrawable gla) {
        // Nothing is drawn until an update has been both registered and requested.
        if (drawReady && pendingUpdate) {
            GL gl = gla.getGL();
            gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
            gl.glDisable(GL.GL_BLEND);
            drawOverScreen(buffer.array(), gl, width2, height2, GL.GL_RGB, bgTextures, buffer, updateBg);
            updateBg = false;

            // Saves attribute state before the listeners draw and restores it afterwards, so their
            // changes do not carry over into the foreground pass.
            gl.glPushAttrib(0x000FFFFF);

            gl.glEnable(GL.GL_BLEND);
            gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
            for (Iterator ite = listeners.iterator(); ite.hasNext();) {
                GLEventListener listener = ((GLEventListener)ite.next());
                listener.display(gla);
            }
            gl.glPopAttrib();

            gl.glEnable(GL.GL_BLEND);
            // ONE / ONE_MINUS_SRC_ALPHA treats foreground colours as premultiplied, so all-zero
            // pixels leave the layers below unchanged.
            gl.glBlendFunc(GL.GL_ONE, GL.GL_ONE_MINUS_SRC_ALPHA);
            drawOverScreen(pixels, gl, width2, height2, GL.GL_RGBA, fgTextures, buffer, updateFg);
            updateFg = false;

        }
    }

    int[] bgTextures = new int[1];
    int[] fgTextures = new int[1];

    public void displayChanged(GLAutoDrawable glDrawable, boolean modeChanged, boolean deviceChanged) {

    }

    public static void drawOverScreen(final int[] pixels, final GL gl, final int width, final int height, final int internalFormat, final int[] textures, final IntBuffer buffer, boolean updateGL) {
        gl.glDisable(GL.GL_DEPTH_TEST);
        gl.glMatrixMode(GL.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrtho(0, width, 0, height, -1.0, 1.0f);
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glMatrixMode(GL.GL_TEXTURE);
        gl.glLoadIdentity();

        // If the texture is not resident, a new name is generated with nearest filtering and
        // repeat wrapping, and an upload is forced.
        boolean texturesResident = gl.glAreTexturesResident(1, textures, 0, new byte[1], 0);
        if (!texturesResident) {
            gl.glGenTextures(1, textures, 0);
            gl.glBindTexture(GL.GL_TEXTURE_2D, textures[0]);
            gl.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
            gl.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);

            gl.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_REPEAT);
            gl.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_REPEAT);

            updateGL = true;
        }
        gl.glTexEnvf(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_REPLACE);
        gl.glEnable(GL.GL_TEXTURE_2D);
        gl.glBindTexture(GL.GL_TEXTURE_2D, textures[0]);
        // The texture is stored at power-of-two size. Rows are copied into `buffer` with stride
        // `newWidth`, and the texture coordinates use only the used fraction, for example 640/1024
        // = 0.625.
        final int newWidth = pow2(width);
        final int newHeight = pow2(height);
        if (updateGL) {
            for (int i = height; --i >= 0;) {
                System.arraycopy(pixels, i * width, buffer.array(), i * newWidth, width);
            }
            // BGRA with UNSIGNED_INT_8_8_8_8_REV reads each packed int as ARGB.
            gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, internalFormat, newWidth, newHeight, 0, GL.GL_BGRA, GL.GL_UNSIGNED_INT_8_8_8_8_REV, buffer);
        }
        gl.glDisable(GL.GL_LIGHTING);

        // Texture coordinate t 0 is placed at the top edge (y = height) of the bottom-up ortho
        // projection, so the first array row appears at the top of the screen.
        gl.glBegin(GL.GL_QUADS);
            gl.glTexCoord2f(0.0f, 0.0f);
            gl.glVertex2i(0, height);

            gl.glTexCoord2f((float)width/newWidth, 0);
            gl.glVertex2i(width, height);

            gl.glTexCoord2f((float)width/newWidth, (float)height/newHeight);
            gl.glVertex2i(width, 0);

            gl.glTexCoord2f(0.0f, (float)height/newHeight);
            gl.glVertex2i(0, 0);

        gl.glEnd();
        gl.glEnable(GL.GL_DEPTH_TEST);
    }

    /**
     * Fills a w-by-h rectangle row by row, four writes per step and then the remainder. Each index
     * starts one before the row start because it is pre-incremented. For w = 6 the first loop
     * writes 4 cells and the second writes 2; for w = 3 only the second loop runs. The same array
     * is returned.
     */
    public static final int[] initiate(int[] pix, final int x, final int y, final int w, final int h, final int sw, final int bgCol) {
        for (int i = 0; i < h; i++) {
            int index = ((i + y) * sw) + x - 1;
            final int ie = index + w - 4;
            for (; index < ie;) {
                ++index;
                pix[index] = bgCol;
                ++index;
                pix[index] = bgCol;
                ++index;
                pix[index] = bgCol;
                ++index;
                pix[index] = bgCol;
            }
            for (; index < ie + 4;) {
                ++index;
                pix[index] = bgCol;
            }
        }
        return pix;
    }

    // Reverses the XOR obfuscation of embedded strings.
    private static String decodeString3(String encrypted) {
        // Uses the same position-cycled XOR scheme as in `FullScreenPlayer`, with a different
        // five-character key.
        char[] chars = encrypted.toCharArray();
        int loop = chars.length;
        for (int i = 0; i < loop; i++) {
            chars[i] ^= (char)(i % 5 == 0 ? '\u0013' : i % 5 == 1 ? '9' : i % 5 == 2 ? 'X' : i % 5 == 3 ? 'i' : '&');
        }
        return new String(chars);
    }

}
