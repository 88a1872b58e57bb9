/*
 * Shows one image at a time from a list of image names and cross-fades to another image on
 * request. It draws into an offscreen scene image that is wrapped in a SceneWob. readData fills
 * the name list, the fade duration and the auto-start flag; a number arriving on port 1, or the
 * start of the presentation, calls showAt, which builds the scene from the first image and starts
 * a fade through showImg. showImg records the source and target indices, stamps the start time and
 * turns on system events, so each _handleSysEv repaints through paintOnScene until the duration
 * has passed. Images are loaded on first use through the core's resource manager and cached by
 * name for reuse and for memory reports.
 */
package wobs.texturearray.player;

import com.galnotec.player.PlayerTools;
import com.galnotec.player.WfGraphics;
import com.galnotec.player.WfImage;
import com.galnotec.player.Wob;

import java.awt.Event;
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

import wobs.number.player.NumberWob;
import wobs.scene.player.SceneWob;

public class TextureArrayWob extends Wob {

    /**
     * Index of the image shown while idle, and the fade source during a transition; it is -1 until
     * the first showImg.
     */
    private int currentIndex = -1;
    /**
     * Index being faded to; paintOnScene copies it into currentIndex when the fade completes.
     */
    private int targetIndex = 0;

    /**
     * True when no fade is running; showImg clears it and paintOnScene sets it again once duration
     * milliseconds have passed since startTime.
     */
    private boolean idle = true;
    private long startTime;
    /**
     * Fade length in milliseconds as read by readData, compared against elapsed wall-clock time.
     */
    private int duration;
    private String[] imageNames;
    /**
     * Loaded images keyed by name; only successful loads are stored, so a name that failed to load
     * is looked up again on each call.
     */
    private Hashtable imageCache = new Hashtable();
    private SceneWob scene = null;
    /**
     * Offscreen target that the fades are drawn into; it is created together with scene and
     * counted in the memory reports.
     */
    private WfImage sceneImage = null;

    private boolean autoStart = false;

    /**
     * Shows the first image only when readData set the auto-start flag.
     */
    public void _presentationStarted() {
        if (autoStart)
            showAt(0);
    }

    /**
     * Does nothing while the scene cannot be built, which happens when the first image fails to
     * load; otherwise it starts the fade and then passes the scene to send with 1.
     */
    private void showAt(int index) {
        ensureScene();

        if (scene != null) {
            showImg(index);
            send(scene, 1);
        }
    }

    /**
     * Sums the memory of every cached image, plus the scene image if it exists.
     */
    public int getMemoryUsage() {
        int allMemory = 0;
        for (Enumeration e = imageCache.elements(); e.hasMoreElements();)
            allMemory += ((WfImage) e.nextElement()).getMemoryUsage();

        if (sceneImage != null)
            allMemory += sceneImage.getMemoryUsage();

        return allMemory;
    }

    /**
     * Prints one line per cached image and, if present, one line for the scene image, converting
     * bytes to megabytes and cutting to three decimals; for example, 3145728 bytes give a size of
     * 3.0 before cutting.
     */
    public void printMemoryUsageInfo(PrintStream out) {
        for (Enumeration e = imageCache.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            WfImage img = (WfImage) imageCache.get(key);
            double size = (double) img.getMemoryUsage() / (double) (1024 * 1024);
            out.println(key + D_01 + PlayerTools.cutDecimals(size, 3) + D_02);
        }

        if (sceneImage != null) {
            double size = (double) sceneImage.getMemoryUsage() / (double) (1024 * 1024);
            out.println(D_03 + PlayerTools.cutDecimals(size, 3) + D_04);
        }

    }

    /**
     * On a cache miss the core is paused during the resource-manager load and resumed afterwards;
     * the result is returned even when it is null.
     */
    private final WfImage getImage(int index) {
        String imageName = imageNames[index];
        WfImage image = (WfImage) imageCache.get(imageName);
        if (image == null) {
            getCore()._pause(true);
            image = getCore()._getResourceManager()
                    .getWFImage(imageName);
            if (image != null)
                imageCache.put(imageName, image);
            getCore()._pause(false);
        }
        return image;
    }

    /**
     * Builds the scene only once, sized to the first image's width and height and filled with
     * opaque black (alpha byte 0xff); the scene is then named and records this wob's path as its
     * origin.
     */
    private void ensureScene() {
        if (scene == null) {
            WfImage firstImage = getImage(0);
            if (firstImage != null) {
                sceneImage = new WfImage(firstImage.getWidth(), firstImage.getHeight(), getCore(),
                        1);
                sceneImage._fill(0xff000000);
                scene = new SceneWob(getCore(), sceneImage);
                scene.setName(D_05);
                scene._setOriginInfo(_getPath());
            }
        }

    }

    /**
     * Draws one frame of the current state into the scene image and marks the whole stage area for
     * update.
     */
    public void paintOnScene() {
        ensureScene();
        WfGraphics g = sceneImage._getGraphics();

        if (imageNames.length < 1)
            return;

        // Elapsed milliseconds since the fade started; once this reaches duration, the fade is
        // finished within this call and only the target image is drawn.
        long time = System.currentTimeMillis() - startTime;
        WfImage fromImage = null;
        WfImage toImage = null;
        boolean change = false;
        if (idle)
            fromImage = getImage(currentIndex);
        else {
            if (time >= duration) {
                idle = true;
                change = true;
                currentIndex = targetIndex;
                fromImage = getImage(currentIndex);
            } else {
                fromImage = getImage(currentIndex);
                toImage = getImage(targetIndex);
            }
        }

        if (toImage != null) {
            // Fade progress as a percentage: with duration 1000 and 250 ms elapsed, perc is 25, so
            // the source is drawn at 75 and the target at 25.
            double perc = 100.0 * (((double) time) / (double) duration);
            g.drawWfImage(fromImage, 0.0, 0.0, scene.getStageDimension().width - 1,
                    scene.getStageDimension().height, 0.0, 0.0,
                    fromImage.getWidth(), fromImage.getHeight(), 100.0 - perc);

            // The clamp applies only to the draw of the target image.
            perc = Math.max(0.0, Math.min(100.0, perc));
            g.drawWfImage(toImage, 0.0, 0.0, scene.getStageDimension().width,
                    scene.getStageDimension().height, 0.0, 0.0, toImage
                            .getWidth(), toImage.getHeight(), perc);
        } else
            g.drawWfImage(fromImage, 0.0, 0.0, scene.getStageDimension().width,
                    scene.getStageDimension().height);

        scene._updateArea(new Rectangle(0, 0, scene.getStageDimension().width,
                scene.getStageDimension().height), null);

    }

    /**
     * Repaints on every system event while a fade runs; once paintOnScene has finished the fade,
     * the next event turns the events off again.
     */
    public void _handleSysEv(Event event) {
        if (!idle)
            paintOnScene();
        else
            _disableSysEv(0);
    }

    /**
     * Ignores the index already shown and any index outside the name list. The previous target
     * becomes the new source, so a call made mid-fade moves the source to the old target. From the
     * initial state, showImg(0) fades from 0 to 0, and a later showImg(3) fades from 0 to 3.
     */
    public void showImg(int imgIndex) {
        if (imgIndex != currentIndex) {
            if ((imgIndex >= 0) && (imgIndex < imageNames.length)) {
                currentIndex = targetIndex;
                targetIndex = imgIndex;
                idle = false;
                startTime = System.currentTimeMillis();
                paintOnScene();
                _enableSysEv(0);
            }
        }
    }

    /**
     * On port 1 the incoming NumberWob value is truncated to an int and shown; events on every
     * port are also passed on to the superclass.
     */
    public void processInportEvent(Wob signal, int port) {
        if (port == 1)
            showAt((int) ((NumberWob) signal)._value);
        super.processInportEvent(signal, port);
    }

    /**
     * Deserializes from the given data stream. The following structure is
     * expected: <br>
     * <table border="1">
     * <tr>
     * <td>int</td>
     * <td>-</td>
     * <td>number of images</td>
     * </tr>
     * <tr>
     * <td>UTF[]</td>
     * <td>-</td>
     * <td>image names</td>
     * </tr>
     * <tr>
     * <td>int</td>
     * <td>-</td>
     * <td>duration</td>
     * </tr>
     * <tr>
     * <td>boolean</td>
     * <td>-</td>
     * <td>autoStart</td>
     * </tr>
     * </table><br>
     *
     * @param dis
     */
    public void readData(DataInputStream dis) {

        // Fields read before a failure keep their new values; the exception is only printed.
        try {
            imageNames = new String[dis.readInt()];
            for (int i = 0; i < imageNames.length; i++) {
                imageNames[i] = dis.readUTF();
            }
            duration = dis.readInt();
            autoStart = dis.readBoolean();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Text pieces for the memory report lines and the scene name, computed by decodeString when
     * the class is initialised.
     */
    private static final String D_04 = decodeString("");
    private static final String D_02 = decodeString("");
    private static final String D_01 = decodeString("");
    private static final String D_03 = decodeString("");
    private static final String D_05 = decodeString("");

    /**
     * XORs each character with a key chosen by its position modulo 5, cycling through five fixed
     * values; applying it twice restores the input.
     */
    private static String decodeString(String value) {
        char[] temp = value.toCharArray();
        int offset = temp.length;
        int key = 0;
        int forfix = 0;
        for (int i = 0; i < offset; i++) {
            forfix = i;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 91;
                    break;
            }
            temp[forfix] ^= key;
        }
        return new String(temp);
    }

}
