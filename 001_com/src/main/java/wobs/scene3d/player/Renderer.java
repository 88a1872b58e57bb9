/*
 * Software rasterizer for a 3D scene graph. A full render collects lights and drawable shape nodes
 * from the scene and orders the shapes far to near, then moves translucent ones behind opaque
 * ones. It draws each shape into a per-pixel fragment buffer: each pixel holds one inline fragment
 * or a list of up to eight depth-sorted fragments, each with a 16-bit coverage mask, depth, color
 * and shape index. compositePixels then blends that buffer into the target image's pixel array.
 * Polygons go through frustum clipping and perspective-correct scanline interpolation, with
 * optional texture, bump, alpha and light maps; point sets and edges have their own paths. A merge
 * render, pickAt and traceRay only read the buffers left by the last full render, so one must have
 * run at the same image size first.
 */
package wobs.scene3d.player;

import com.galnotec.player.WfImage;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * 3D scene renderer. Rasterizes X3DShapeNode shapes into an interleaved fragment buffer
 * (coverage mask, depth, color and shape index per pixel) and composites it into a WFImage.
 */
public class Renderer {
    /**
     * Four ints per pixel: a coverage word, packed depth, alpha<<24|RGB color and shape index. A
     * coverage word of 0 means empty and 1..65535 means a single inline fragment with that mask.
     * Anything above 65535 is a list header: its low 26 bits index spanBuffer and the bits from 26
     * up hold the fragment count.
     */
    private int[] pixelBuf;
    /**
     * Storage for pixels with more than one fragment. blendPixel reserves a 32-int block per
     * pixel, room for eight 4-int fragments laid out like a pixelBuf entry and kept nearest first.
     */
    private ArrayWrapper$Int spanBuffer;
    private ArrayWrapper$Obj shapeList;
    /**
     * Slots 0-15 hold the polygon being drawn and slots from 16 up are clipPolygon's scratch area.
     * rasterizeShape also uses slots 16-18 for its interpolation base and gradients, but only
     * after clipping each polygon.
     */
    private Vertex3D_fp[] vertexPool;
    private Vertex3D_fp scratchVertexA;
    private Vertex3D_fp scratchVertexB;
    /**
     * Per-column 16-bit coverage masks for the scanline being filled. 65535 is full coverage, and
     * it is what the pixel loop passes on when masks are not being computed.
     */
    private int[] zBuffer;
    private ArrayWrapper$Obj lightList;
    /**
     * minPoint and maxPoint bound, in whole pixels, the area drawing touched; compositePixels
     * writes only inside it.
     */
    private Point minPoint;
    private Point maxPoint;
    private X3DScene scene;
    private int imageWidth, imageHeight;
    /**
     * Cursor position in fixed point with 15 fractional bits, set by render.
     */
    private int cursorX, cursorY;
    /**
     * Focal length packed by Math3D.floatToFixed. computeVertex, projectToScreen and interpolateTo
     * receive it in this form.
     */
    private int focalLength;
    /**
     * Side clip plane slopes in the packed form read by computeClipDistance and computeOutcode: a
     * multiplier in the upper 16 bits and a shift in the low six bits.
     */
    private int stepX, stepY;
    private int depthScale;
    /**
     * Near (offsetX) and far (offsetY) clip distances in 15-bit fixed point, compared against -z
     * by computeOutcode.
     */
    private int offsetX, offsetY;
    /**
     * Running average of the four sub-pixel passes. A merge render with anti-aliasing copies it
     * back into the image instead of compositing again.
     */
    private int[] accumBuffer;
    /**
     * Sub-pixel offset added to every projected polygon vertex: plus or minus 8192 (a quarter
     * pixel) in an anti-aliased pass, zero otherwise.
     */
    private int shiftX, shiftY;
    int updateFlag;
    /**
     * Set to true on entry to render and back to false at its end.
     */
    boolean rendering;
    /**
     * Box-corner array that sortShapes hands back to buildBoxCorners on each call so it can be
     * reused.
     */
    private int[] tmpBuffer;
    /**
     * Sort keys kept parallel to shapeList while sortShapes runs.
     */
    ArrayWrapper$Int orderKeys;

    /**
     * Adds four bytes per slot of each growable buffer to fixed allowances. The 8192 term is the
     * 2048-int zBuffer at four bytes each.
     */
    public int estimateMemory() {
        int est = 0;

        est += 524288;
        est += 4 * ArrayWrapper.lengthOf(pixelBuf);
        est += 4 * spanBuffer.capacity();
        est += 4 * shapeList.capacity();
        est += 3648;
        est += 8192;//zBuffer
        est += 4 * lightList.capacity();
        return est;
    }


    /**
     * Constructs a new renderer with default settings
     */
    public Renderer() {
        // Both buffers start empty; render sizes them from the image on every full render.
        spanBuffer = new ArrayWrapper$Int(0);
        shapeList = new ArrayWrapper$Obj(0);
        // The pool vertices are created once and overwritten for every polygon, so polygon
        // rasterization itself allocates no vertices.
        this.vertexPool = new Vertex3D_fp[48];
        for (int tuple = 0; tuple < vertexPool.length; tuple++) {
            this.vertexPool[tuple] = new Vertex3D_fp();
        }
        scratchVertexA = new Vertex3D_fp();
        scratchVertexB = new Vertex3D_fp();
        lightList = new ArrayWrapper$Obj(4);
        minPoint = new Point();
        maxPoint = new Point();
        updateFlag = 0;
        rendering = false;
        orderKeys = new ArrayWrapper$Int(4);
    }


    /**
     * Finds the point of the given shape under the given pixel and stores its texture coordinates (x, y) and depth (z).
     * @param n Node to pick
     * @param x Pixel X
     * @param y Pixel Y
     * @param p Point under pixel. Must be pre-allocated
     */
    public void pickAt(X3DShapeNode n, int x, int y, Point3D_fp p) {
        // x and y of -1 mean no hit. The z value is Integer.MAX_VALUE with its low six bits
        // cleared.
        p.y = -1;
        p.x = -1;
        p.z = 2147483584;

        X3DShapeNode targetedShape = null;
        // Section 3 is the shape-index word of the nearest fragment under the pixel, and -1 comes
        // back for pixels outside the image or empty ones. Its low 16 bits are the shape's
        // position in shapeList, the zi passed by render.
        if (getShapeIndex(x, y, 3, -1) >= 0) {
            targetedShape = (X3DShapeNode) shapeList.getValue(getShapeIndex(x, y, 3, -1) & 0xFFFF);
        }
        // The cached lookup runs only when the nearest drawn shape at the pixel is n. Otherwise p
        // keeps the no-hit values set above.
        if (n.equals(targetedShape)) {
            locateHit(scene, n, x, y, imageWidth, imageHeight, p, true);
        }
    }

    /**
     * Finds the point of the given shape under the given pixel of an image of the given size.
     * @param cached True if the shape was drawn by this renderer, whose vertex and texture
     *   coordinate caches then give depth and texture coordinates; false to compute them
     *   from the shape's own coordinates
     */
    public static void locateHit(X3DScene scene, X3DShapeNode n, int x, int y, int imageWidth, int imageHeight, Point3D_fp p, boolean cached) {
        p.y = -1;
        p.x = -1;
        p.z = 2147483584;

        // Same focal length as render: half the larger image side divided by the tangent of half
        // the angle in field 0 of scene node 3. For example, 640x480 with an angle of pi/2 gives
        // 640 / 1 / 2 = 320.
        int focalLength = Math3D.floatToFixed((float) (Math.max(imageWidth, imageHeight) / Math.tan(scene.getNode(3).getFloat(0) / 2)) / 2.0f);
        // eye to object coordinates
        float[] pickMatrix = Math3D.invert((float[]) ArrayWrapper.copyInto(n.modelViewMatrix, new float[16]));
        {
            Vector3D_fp o1 = new Vector3D_fp();
            Vector3D_fp o2 = new Vector3D_fp();
            Vector3D_fp hitp = new Vector3D_fp();
            // The translation column of the inverted matrix, scaled to 15-bit fixed point, is the
            // eye position in object space and serves as the ray origin.
            o1.x = (int) (32768 * pickMatrix[3]);
            o1.y = (int) (32768 * pickMatrix[7]);
            o1.z = (int) (32768 * pickMatrix[11]);
            // Places the pixel on the image plane at the focal distance, with y negated because
            // image rows grow downward. transformPoint leaves its result in elements 12-14 of the
            // matrix, which the next lines read.
            Math3D.transformPoint(x - imageWidth / 2, -(y - imageHeight / 2), -Math3D.fixedToFloat(focalLength), pickMatrix, true);
            // Subtracting the origin turns the transformed pixel point into the ray direction. The
            // direction is then scaled to a length of 32768, which is 1.0 in 15-bit fixed point.
            pickMatrix[12] -= pickMatrix[3];
            pickMatrix[13] -= pickMatrix[7];
            pickMatrix[14] -= pickMatrix[11];
            float iLen = 32768 * Math3D.inverseLength(pickMatrix[12], pickMatrix[13], pickMatrix[14]);
            o1.dx = (int) (iLen * pickMatrix[12]);
            o1.dy = (int) (iLen * pickMatrix[13]);
            o1.dz = (int) (iLen * pickMatrix[14]);
            float nearestHit = Float.MAX_VALUE;

            for (int i = 0; i < n.polygons.length; i++) { //find face intersected
                Polygon3D poly = n.polygons[i];

                // Back faces of solid shapes are skipped, matching the rasterizer, so a pick
                // cannot land on a face that was never drawn.
                if (n.solidFlag && poly.backFacing) {
                    continue;
                }

                // Bit 31 of a vertex index is masked off, and the index is tripled to address the
                // x, y, z triplet in otherIndices.
                int ii1 = 3 * (n.getVertexIndex(poly.vertex0) & Integer.MAX_VALUE);
                int ii2 = 3 * (n.getVertexIndex(poly.vertex1) & Integer.MAX_VALUE);
                int ii3 = 3 * (n.getVertexIndex(poly.vertex2) & Integer.MAX_VALUE);
                o2.x = n.otherIndices[ii1];
                o2.y = n.otherIndices[ii1 + 1];
                o2.z = n.otherIndices[ii1 + 2];
                // o2 describes the face's plane through one of its vertices and its normal; a
                // negative result from projectOntoPlane skips the face.
                o2.dx = poly.normalX;
                o2.dy = poly.normalY;
                o2.dz = poly.normalZ;

                if (Vector3D_fp.projectOntoPlane(o1, o2, hitp) < 0) {
                    continue;
                }

                hitp.dx = poly.normalX;
                hitp.dy = poly.normalY;
                hitp.dz = poly.normalZ;

                // On success hitp.x and hitp.y hold two barycentric weights in 15-bit fixed point
                // (32768 = 1), which the depth and texture blends below apply to vertices 1 and 2
                // relative to vertex 0.
                if (!Point3D_fp.rayTriangleIntersect(hitp, n.otherIndices, ii1, ii2, ii3, hitp)) {
                    continue;
                }

                if (!cached) {
                    // Depths and texture coordinates from the shape's own data
                    Point3D_fp eye = new Point3D_fp();
                    // Rebuilds the caches the rasterizer would have filled. Slot 5 of each
                    // vertex's 9-int entry gets -32768 divided by the eye-space z, and texture
                    // coordinates are stored shifted left by 9 with V flipped.
                    int[] vi = new int[] {poly.vertex0, poly.vertex1, poly.vertex2};
                    int[] ci = new int[] {ii1, ii2, ii3};
                    int[] ti = new int[] {poly.texCoord0, poly.texCoord1, poly.texCoord2};
                    int[] texCoords = n.hasTexture ? n.textureNodes[0].getIntArray(0) : null;
                    for (int k = 0; k < 3; k++) {
                        Point3D_fp.transformPoint(n.otherIndices[ci[k]], n.otherIndices[ci[k] + 1], n.otherIndices[ci[k] + 2], n.transformMatrix, eye);
                        n.vertexCache[9 * vi[k] + 5] = Math3D.floatToFixed(-32768f / eye.z);
                        if (texCoords != null) {
                            n.textureCoordArrays[0][2 * ti[k]] = texCoords[2 * (n.getNormalMapValue(ti[k]) & Integer.MAX_VALUE)] << 9;
                            // 0x01000000 is 32768<<9, so the subtraction flips V. For example, a V
                            // of 8192 (0.25) is stored as 24576<<9 (0.75).
                            n.textureCoordArrays[0][2 * ti[k] + 1] = 0x01000000 - (texCoords[2 * (n.getNormalMapValue(ti[k]) & Integer.MAX_VALUE) + 1] << 9);
                        }
                    }
                }
                // Slot 5 holds reciprocal depth, so inverting it gives each vertex's depth;
                // 3.0517578e-05 is 1/32768. For example, depths 2, 4 and 6 with weights 16384 and
                // 0 give 2 + 2 * 0.5 = 3.
                float d1 = 1 / Math3D.fixedToFloat(n.vertexCache[9 * poly.vertex0 + 5]);
                float d2 = 1 / Math3D.fixedToFloat(n.vertexCache[9 * poly.vertex1 + 5]);
                float d3 = 1 / Math3D.fixedToFloat(n.vertexCache[9 * poly.vertex2 + 5]);
                float d = d1 + (d2 - d1) * hitp.x * (3.0517578e-05f) + (d3 - d1) * hitp.y * (3.0517578e-05f);

                // Only the nearest crossing among all faces is kept.
                if (d < nearestHit) {
                    nearestHit = d;
                    p.z = Math3D.floatToFixed(d);
                    int[] tCache = n.textureCoordArrays[0];
                    int s1 = tCache[2 * poly.texCoord0];
                    int t1 = tCache[2 * poly.texCoord0 + 1];
                    int s2 = tCache[2 * poly.texCoord1];
                    int t2 = tCache[2 * poly.texCoord1 + 1];
                    int s3 = tCache[2 * poly.texCoord2];
                    int t3 = tCache[2 * poly.texCoord2 + 1];
                    // The texture coordinates are blended with the same weights. Because + binds
                    // tighter than >>, the whole sum is shifted back down by 9 to 15-bit fixed
                    // point.
                    p.x = s1 + Point3D_fp.fixedMulLinear(s2 - s1, hitp.x) + Point3D_fp.fixedMulLinear(s3 - s1, hitp.y) >> 9;
                    p.y = t1 + Point3D_fp.fixedMulLinear(t2 - t1, hitp.x) + Point3D_fp.fixedMulLinear(t3 - t1, hitp.y) >> 9;
                }
            }
        }
    }


    /** Image the frames of the bounds-sized render calls go to */
    private WfImage frame;

    /**
     * Renders a frame of the scene into an image of the size of the given bounds
     * @param w The 3D scene to render
     * @param merge If true, reuses the last rendered buffers
     * @param pass Refinement step; from 4 on, the frame is anti-aliased
     * @param bounds Area of the frame; its width and height give the image size
     * @param cx Cursor X position
     * @param cy Cursor Y position
     * @return The rendered image
     */
    public WfImage render(X3DScene w, boolean merge, int pass, Rectangle bounds, int cx, int cy) {
        // A new frame is allocated whenever the bounds change size. merge is then forced off
        // because the kept buffers describe the old size.
        if (frame == null || frame.getWidth() != bounds.width || frame.getHeight() != bounds.height) {
            frame = new WfImage(bounds.width, bounds.height, null, 1);
            merge = false;
        }
        // Passes 0-3 render once; pass 4 and later use the four-pass anti-aliased path.
        render(w, frame, pass >= 4, merge, cx, cy);
        return frame;
    }

    /** Pixels of the last frame */
    public int[] toArgbPixels() {
        // Null until the bounds-based render has run once.
        return frame == null ? null : frame.getPixels();
    }

    /**
     * Renders a frame of the specified scene to the specified image
     * @param w The 3D scene to render
     * @param img The image to render to
     * @param useAccurate If true, renders four sub-pixel shifted passes and averages them (anti-aliasing)
     * @param merge If true, reuses the last rendered buffers and only updates the image and the picked shape
     * @param cx Cursor X position
     * @param cy Cursor Y position
     */
    public void render(X3DScene w, WfImage img, boolean useAccurate, boolean merge, int cx, int cy) {
        rendering = true;

        scene = w;
        imageWidth = img.getWidth();
        imageHeight = img.getHeight();
        // Converts the cursor to 15-bit fixed point; for example, cx = 10 becomes 327680.
        cursorX = cx << 15;
        cursorY = cy << 15;

        double a = w.getNode(3).getFloat(0);
        float focalDistance = (float) (Math.max(imageWidth, imageHeight) / Math.tan(a / 2)) / 2.0f;
        focalLength = Math3D.floatToFixed(focalDistance);

        // Clears the picking result. The pointer depth starts at 63, and rasterizeShape replaces
        // it with any point under the cursor that fixedLessThan ranks nearer.
        scene.touchedShape = null;
        w.pointerVertex.invW = 63;

        if (!merge) {
            // Starts from an inverted, empty rectangle so that the first expandBounds call sets
            // both corners.
            minPoint.setLocation(imageWidth, imageHeight);
            maxPoint.setLocation(0, 0);

            // Resets the first 2048 coverage columns to full coverage, which is what every pixel
            // receives when no edge masks are computed.
            zBuffer = ArrayWrapper.fillInts(zBuffer, 2048, 65535);

            // Only each pixel's coverage word is cleared. The other three words are never read
            // while it is zero, so stale values there do no harm.
            pixelBuf = ArrayWrapper.growInts(pixelBuf, 4 * imageWidth * imageHeight);
            // The list storage starts at two ints per pixel; blendPixel grows it when more lists
            // are opened.
            spanBuffer.setCapacity(4 * imageWidth * imageHeight / 2);
            spanBuffer.clear();
            for (int i = 0; i < pixelBuf.length; i += 4) {
                pixelBuf[0 | i] = 0;
            }

            // Side-plane slopes with a margin of two pixels on each side horizontally and one
            // vertically. For example, width 640 and focal 320 give 320 / 322.
            stepX = Math3D.floatToFixed(focalDistance / ((imageWidth + 4) / 2.0f));
            stepY = Math3D.floatToFixed(focalDistance / ((imageHeight + 2) / 2.0f));
            offsetX = (int) (32768 * w.getFloat(6));
            offsetY = (int) (32768 * w.getFloat(7));
            // Capped at 32768. For example, focal 320 gives 51200, which is capped to 32768, while
            // focal 1000 gives 16384; 1.6384E7 is 500 * 32768.
            depthScale = Math3D.min(32768, (int) (1.6384E07F / focalDistance));

            lightList.clear();
            // The light in scene node 4 is added first when its boolean 4 is set, and is updated
            // before use.
            if (w.getNode(4).getBoolean(4)) {
                lightList.addElement(w.getNode(4));
                ((X3DLightNode) w.getNode(4)).updateLight(w);
            }

            // Lights are gathered before shapes so that lightList is complete before any shape is
            // lit. Shapes are collected and then sorted.
            collectLightNodes(w);
            shapeList.clear();
            traverseNode(w);
            sortShapes(shapeList);
            // Shapes found under node 27 of node 5 are appended after sorting, so they are drawn
            // after every sorted shape. When shadows are on, rasterizeShape blurs that shape's
            // texture after the other shapes have projected into it.
            traverseNode(w.getNode(5).getNode(27));

            if (useAccurate) {
                accumBuffer = ArrayWrapper.fillInts(accumBuffer, imageWidth * imageHeight, 0);
                // The four passes shift by (+1/4, +1/4), (-1/4, +1/4), (+1/4, -1/4) and (-1/4,
                // -1/4) of a pixel.
                for (int pass = 0; pass < 4; pass++) {
                    for (int xx = 0; xx < pixelBuf.length; xx += 4) {
                        pixelBuf[0 | xx] = 0;
                    }

                    // Bit 0 of pass picks the x sign and bit 1 the y sign: 8192 - 16384 = -8192.
                    shiftX = 8192 - (pass & 1) * 16384;
                    shiftY = 8192 - ((pass & 2) >> 1) * 16384;

                    for (int i = 0; i < shapeList.getSize(); i++) {
                        drawShape((X3DShapeNode) shapeList.getValue(i), i);
                    }
                    // The image is cleared each pass because compositePixels writes only covered
                    // pixels, while the averaging below reads every pixel.
                    ArrayWrapper.fillInts(img.getPixels(), img.getPixels().length, 0);
                    // Clamps the bounds to the image, since expandBounds may record positions
                    // beyond its edges.
                    minPoint.x = Math3D.max(minPoint.x, 0);
                    minPoint.y = Math3D.max(minPoint.y, 0);
                    maxPoint.x = Math3D.min(maxPoint.x, imageWidth);
                    maxPoint.y = Math3D.min(maxPoint.y, imageHeight);
                    compositePixels(img);
                    // Masking each byte's low bit (or two bits) before shifting keeps bits from
                    // crossing into the next channel. Pass 0 stores p0/2, pass 1 makes (p0 +
                    // p1)/4, and passes 2 and 3 add p/4 each. For example, a channel of 200, 100,
                    // 40, 60 goes 100, 75, 85, 100, the mean.
                    for (int x = 0; x < accumBuffer.length; x++) {
                        if (pass == 0) {
                            accumBuffer[x] = (img.getPixels()[x] & 0xfefefefe) >>> 1;
                        } else if (pass == 1) {
                            accumBuffer[x] = (accumBuffer[x] + ((img.getPixels()[x] & 0xfefefefe) >>> 1) & 0xfefefefe) >>> 1;
                        } else if (pass == 2) {
                            accumBuffer[x] += (img.getPixels()[x] & 0xfcfcfcfc) >>> 2;
                        } else if (pass == 3) {
                            accumBuffer[x] += (img.getPixels()[x] & 0xfcfcfcfc) >>> 2;
                            img.getPixels()[x] = accumBuffer[x];
                        }
                    }
                }
            } else {
                // A single unshifted pass.
                shiftX = 0;
                shiftY = 0;
                for (int i = 0; i < shapeList.getSize(); i++) {
                    drawShape((X3DShapeNode) shapeList.getValue(i), i);
                }
                minPoint.x = Math3D.max(minPoint.x, 0);
                minPoint.y = Math3D.max(minPoint.y, 0);
                maxPoint.x = Math3D.min(maxPoint.x, imageWidth);
                maxPoint.y = Math3D.min(maxPoint.y, imageHeight);
                compositePixels(img);
            }
        } else {
            if (useAccurate) {
                // Merge renders draw nothing; the image is rebuilt from the kept buffers.
                ArrayWrapper.copyInto(accumBuffer, img.getPixels());
            } else {
                compositePixels(img);
            }
            minPoint.setLocation(0, 0);
            maxPoint.setLocation(imageWidth, imageHeight);

            // Depth word of the nearest fragment under the cursor, or 0 when the cursor is outside
            // the image or over an empty pixel.
            int si = getShapeIndex(cx, cy, 1, 0);

            if (si > 0) {
                w.touchedShape = (X3DNode) shapeList.getValue(getShapeIndex(cx, cy, 3, -1) & 0xFFFF);
                w.pointerVertex.screenX = cursorX;
                w.pointerVertex.screenY = cursorY;
                w.pointerVertex.invW = si;
                // Turns the stored depth into a distance and unprojects the cursor through the
                // inverse view matrix, as rasterizeShape's picking does. imageWidth<<14 is half
                // the width in 15-bit fixed point, so the first argument is the cursor's offset
                // from the image centre.
                float lum = 1 / Math3D.fixedToFloat(si);
                float vr = lum / Math3D.fixedToFloat(focalLength);
                Math3D.transformPoint((cursorX - (imageWidth << 14)) * (3.0517578e-05f) * vr, -(cursorY - (imageHeight << 14)) * (3.0517578e-05f) * vr, -lum, w.getViewpointInvMatrix(), true);
                w.pointerVertex.x = (int) (32768 * w.getViewpointInvMatrix()[12]);
                w.pointerVertex.y = (int) (32768 * w.getViewpointInvMatrix()[13]);
                w.pointerVertex.z = (int) (32768 * w.getViewpointInvMatrix()[14]);
            }
        }
        rendering = false;
    }

    /**
     * Traces a ray from the first point to the second and returns the nearest point where a pixel exists
     * @param x1 Start X
     * @param y1 Start Y
     * @param x2 End X
     * @param y2 End Y
     * @param hit Pre-allocated vertex to store hit point
     * @return True if an object was hit otherwise false
     */
    public boolean traceRay(int x1, int y1, int x2, int y2, Vertex3D_fp hit) {
        float focal = Math3D.fixedToFloat(focalLength);
        int dx = (x2 - x1);
        int dy = (y2 - y1);

        // Works when the segment has length or the start lies inside the image.
        if ((dx != 0 || dy != 0) || (x1 >= 0 && x1 < imageWidth && y1 >= 0 && y1 < imageHeight)) {
            // Slides the start onto the image edge along the segment, adjusting y by the slope.
            // For example, (-10, 0) to (10, 20) gives y1 += 20 * 10 / 20, so the start becomes (0,
            // 10).
            if (x1 < 0) {
                y1 += dy * (0 - x1) / dx;
                x1 = 0;
            } else if (x1 >= imageWidth) {
                y1 += dy * ((imageWidth - 1) - x1) / dx;
                x1 = imageWidth - 1;
            }

            if (y1 < 0) {
                x1 += dx * (0 - y1) / dy;
                y1 = 0;
            } else if (y1 >= imageHeight) {
                x1 += dx * ((imageHeight - 1) - y1) / dy;
                y1 = imageHeight - 1;
            }

            // The deltas are recomputed from the clipped start.
            dx = (x2 - x1);
            dy = (y2 - y1);

            int sx = x1;
            int sy = y1;
            // A nonzero depth word means a fragment covers the pixel.
            int idx = getShapeIndex(sx, sy, 1, 0);

            // For x-major lines, steps one column at a time with y in 15-bit fixed point, and
            // stops at the first covered pixel or at the end. For example, (0, 0) to (10, 4) steps
            // y by 13107 and reaches row 1 after three steps.
            if (Math.abs(dx) > Math.abs(dy)) {
                int fpy = (sy << 15);
                int fdxy = (dy << 15) / Math.abs(dx);
                while (sx != x1 + dx && (idx = getShapeIndex(sx, sy, 1, 0)) == 0) {
                    fpy += fdxy;
                    sx += (dx < 0 ? -1 : 1);
                    sy = (fpy >> 15);
                }
            } else if (dy != 0) {
                int fpx = (sx << 15);
                int fdxy = (dx << 15) / Math.abs(dy);
                while (sy != y1 + dy && (idx = getShapeIndex(sx, sy, 1, 0)) == 0) {
                    fpx += fdxy;
                    sy += (dy < 0 ? -1 : 1);
                    sx = (fpx >> 15);
                }
            }

            // Back-projects the final pixel into eye coordinates: its offset from the image centre
            // times the stored distance over the focal length, all in 15-bit fixed point.
            float vr = 1 / Math3D.fixedToFloat(idx);
            hit.x = (int) (32768.0f * (sx - imageWidth / 2) * vr / focal);
            hit.y = (int) (32768.0f * (sy - imageHeight / 2) * vr / focal);
            hit.z = (int) (32768 * vr);
            hit.screenX = (sx << 15);
            hit.screenY = (sy << 15);
            // hit is filled either way; true only when the last pixel examined holds a fragment.
            return idx > 0;
        }
        return false;
    }

    /**
     * Reads word section (1 = depth, 3 = shape index) of the nearest fragment at a pixel. Inline
     * pixels read pixelBuf, while list pixels read the list's first entry, which is the nearest
     * because blendPixel keeps lists sorted. Pixels outside the image or empty return
     * defaultValue. OR-ing section into an index that is a multiple of four acts as addition.
     */
    private int getShapeIndex(int x, int y, int section, int defaultValue) {
        int ret = defaultValue;

        if (x >= 0 && x < imageWidth && y >= 0 && y < imageHeight) {
            int c = pixelBuf[0 | 4 * (x + y * imageWidth)];

            if (c > 65535) {
                ret = spanBuffer.values[section | c & 0x3ffffff];
            } else if (c > 0) {
                ret = pixelBuf[section | 4 * (x + y * imageWidth)];
            }
        }

        return ret;
    }

    /**
     * Blends all the pixel buffers into the screen buffer
     */
    private void compositePixels(WfImage img) {
        int[] iPtr = img.getPixels();
        int[] iPtr2 = pixelBuf;
        int[] iPtr3 = spanBuffer.values;
        int x, y, bi, xe, u, w, k;

        for (y = minPoint.y; y < maxPoint.y; y++) {
            // u walks the image pixels while bi..xe walk the matching fragment entries four ints
            // apart.
            u = minPoint.x + y * img.getWidth();
            bi = 4 * (minPoint.x + y * img.getWidth());
            xe = 4 * (maxPoint.x + y * img.getWidth());

            for (x = bi; x < xe; x += 4) {
                w = iPtr2[0 | x];

                if (w != 0) {
                    // A single fully covering fragment is copied as is when its alpha byte is 0xFF
                    // (k >> 24 == -1), and otherwise blended by its alpha.
                    if (w == 65535) {
                        k = iPtr2[2 | x];
                        iPtr[u] = (k >> 24) == -1 ? k : Math3D.blendColor(k >>> 24, k);
                    } else if (w >= 65535) {
                        // n1 is the list start and n2 lies one past its last fragment; each
                        // fragment takes four ints.
                        int n1 = w & 0x3ffffff;
                        int n2 = n1 + (w >> 26) * 4;

                        int c1 = 0;
                        int c2 = 0;
                        int b1 = 0;
                        int b2 = 0;

                        // walk the fragment list from the last entry to the first
                        for (int i1 = n2; (i1 -= 4) >= n1; ) {
                            int coverage = iPtr3[i1 + 0];
                            int c = iPtr3[i1 + 2];

                            // Translucent fragments accumulate in c2 with coverage b2. Each is
                            // weighted by its coverage fraction times its alpha; for example, 8 of
                            // 16 samples at alpha 255 gives 8 * 255 >> 4 = 127.
                            if (c >> 24 != -1) {
                                int s = Math3D.blendColor(Math3D.bitCountTable[coverage] * (c >>> 24) >> 4, c);

                                // Where this nearer fragment shares samples with translucent ones
                                // already summed, the earlier sum is reduced in proportion to the
                                // shared sample count before this one is added.
                                if ((b2 & coverage) != 0) {
                                    byte bits2 = Math3D.bitCountTable[b2];
                                    byte bitsC = Math3D.bitCountTable[coverage];
                                    c2 = Math3D.scaleColor(255 - (s >>> 20) * Math3D.bitCountTable[b2 & coverage] / (bits2 * bitsC), c2);
                                }

                                c2 += s;
                                b2 |= coverage;
                                continue;
                            }
                            // A fully covering opaque fragment replaces whatever opaque color lies
                            // behind it.
                            if (coverage == 65535) {
                                c1 = c;
                                b1 |= coverage;
                                continue;
                            }
                            // A partial opaque fragment adds its color weighted by its sample
                            // count; for example, 4 samples give 4 << 4 = 64.
                            c1 += Math3D.blendColor(Math3D.bitCountTable[coverage] << 4, c);
                            b1 |= coverage;

                            // Once opaque coverage is complete, the alpha byte is forced to 0xFF.
                            if (b1 == 65535) {
                                c1 |= 0xFF000000;
                            }
                        }

                        // Where translucent and opaque coverage overlap, the opaque sum is scaled
                        // down by the overlap before the translucent sum is added on top.
                        if ((b1 & b2) != 0) {
                            byte bits1 = Math3D.bitCountTable[b1];
                            byte bits2 = Math3D.bitCountTable[b2];
                            k = Math3D.scaleColor(255 - (c2 >>> 20) * Math3D.bitCountTable[b1 & b2] / (bits1 * bits2), c1) + c2;
                        } else {
                            k = c1 + c2;
                        }

                        iPtr[u] = k;
                    } else {
                        int c1 = iPtr2[2 | x];

                        // A single partially covering fragment is blended by its alpha times its
                        // coverage fraction.
                        k = Math3D.blendColor((c1 >>> 24) * Math3D.bitCountTable[w] >> 4, c1);

                        iPtr[u] = k;
                    }
                }

                // u advances for empty pixels too, keeping it in step with x.
                u++;
            }
        }
    }

    /**
     * Traverses over the scene and its children and adds all the active shapes for later rasterisation
     * @param r Node to traverse
     */
    protected void traverseNode(X3DNode r) {
        X3DNode[] children = r.getChildren();
        boolean enabled = true;
        if (!enabled) {
            return;
        }

        // Type 44 nodes descend only into the child selected by their int field 1, and into none
        // when that index is out of range.
        if (r.getType() == 44) {
            if (r.getInt(1) >= 0 && r.getInt(1) < r.getChildren().length) {
                traverseNode(r.getChildren()[r.getInt(1)]);
            }
        } else {
            // Type 24 nodes pick one child by the distance from the eye to the point in int array
            // 1 (fixed point, scaled by 1/32768). With thresholds in float array 2, child j+1 is
            // taken for the largest j whose threshold the distance exceeds, else child 0. For
            // example, thresholds [10, 50] send 30 to child 1, 5 to child 0 and 60 to child 2.
            if (r.getType() == 24) {
                Math3D.multiplyMatrices(scene.getViewpointMatrix(), r.worldMatrix, scene.tempMatrix);

                int[] iPtr = r.getIntArray(1);

                Math3D.transformPoint(iPtr[0] * (3.0517578e-05f), iPtr[1] * (3.0517578e-05f), iPtr[2] * (3.0517578e-05f), scene.tempMatrix, true);

                float dist = Math3D.vectorLength(scene.tempMatrix[12], scene.tempMatrix[13], scene.tempMatrix[14]);

                int j = r.getValuesCount(2);
                while (--j >= 0) {
                    if (dist > r.getFloatArray(2)[j]) {
                        traverseNode(r.getChildren()[j + 1]);
                        break;
                    }
                }
                if (j < 0 && r.getChildren().length > 0) {
                    traverseNode(r.getChildren()[0]);
                }

                // The node itself is never added to the shape list.
                return;
            }

            // Children are visited before the node itself is tested, so shapes enter the list in
            // depth-first post-order.
            for (int j = 0; j < children.length; j++) {
                traverseNode(children[j]);
            }
        }
        // Only type 39 nodes with boolean 5 set are drawn.
        if (r.getType() == 39 && r.getBoolean(5)) {
            shapeList.addElement(r);
        }
    }

    /**
     * Renders the data associated with the shape node
     * @param r shape node to render
     * @param zi index of the shape in the shape list
     */
    protected void drawShape(X3DShapeNode r, int zi) {
        // Matrices are refreshed first, because every drawing path reads transformMatrix.
        r.updateMatrices(scene);
        // The geometry node's type selects the path: 34 draws each vertex as a point, 22 draws
        // segments from an index list, and 21 draws faces. Shading types 6 and 7 draw face edges
        // instead of filled faces.
        int n = r.getNode(1).getType();
        if (n == 34) {
            drawMesh(r);
        } else if (n == 22) {
            drawTriangleStrips(r);
        } else if (n == 21) {
            if (r.shadingType != 6 && r.shadingType != 7) {
                // Lights from this shape's ancestors are appended for its lighting; lc, the number
                // appended, is handed to truncate after drawing.
                int lc = collectLights(r.getParent(), lightList);
                rasterizeShape(r, scene, lightList, focalLength, imageWidth, imageHeight, stepX, stepY, offsetX, offsetY, pixelBuf, spanBuffer, vertexPool, zBuffer, depthScale, minPoint, maxPoint, lightList, zi);
                lightList.truncate(lc);
            } else {
                drawShapeFaces(r, zi);
            }
        }
    }

    /**
     * Sort shapes in a list from furthest to nearest (handles transparency)
     * @param elements Shapes to sort in place
     */
    private void sortShapes(ArrayWrapper$Obj elements) {

        ArrayWrapper$Int iPtr = orderKeys;
        iPtr.clear();

        Point3D_fp temp = new Vertex3D_fp();

        // The key is the largest eye-space z over the box corners from int arrays 2 and 3. The
        // clip tests treat -z as the distance ahead, so a larger key is nearer and ascending order
        // puts the farthest first.
        for (int i = 0; i < elements.getSize(); i++) {
            X3DShapeNode tls = (X3DShapeNode) elements.getValue(i);

            tmpBuffer = Point3D_fp.buildBoxCorners(tls.getIntArray(2), tls.getIntArray(3), tmpBuffer);
            int maxZ = Integer.MIN_VALUE;
            for (int j = 0; j < tmpBuffer.length / 3; j++) {
                Point3D_fp.transformPoint(tmpBuffer[(3 * j)], tmpBuffer[(3 * j) + 1], tmpBuffer[(3 * j) + 2], tls.transformMatrix, temp);
                maxZ = Math.max(maxZ, temp.z);
            }

            iPtr.addValue(maxZ);
        }

        // Moves each element toward the front past larger keys, giving ascending keys.
        for (int i = 0; i < elements.getSize(); i++) {
            int ti = iPtr.getValue(i);
            Object to = elements.getValue(i);
            int i2 = i;

            while (--i2 >= 0) {
                if (ti < iPtr.getValue(i2)) {
                    elements.setValue(i2 + 1, elements.getValue(i2));
                    elements.setValue(i2, to);

                    iPtr.setValue(i2 + 1, iPtr.getValue(i2));
                    iPtr.setValue(i2, ti);
                }
            }
        }

        //Make sure non-transparent are drawn before transparent objects for covered pixels
        int i = elements.getSize();
        // emissiveBlue is the alpha blendPixel receives. Each translucent shape at index i is
        // swapped with the rearmost opaque shape after it, so that opaque shape is drawn before
        // it. Index 0 is never moved by this pass.
        while (--i > 0) {
            X3DShapeNode tls = (X3DShapeNode) elements.getValue(i);

            if (tls.emissiveBlue < 255) {
                int i2 = elements.getSize();
                while (--i2 > i) {
                    if (((X3DShapeNode) elements.getValue(i2)).emissiveBlue >= 255) {
                        elements.setValue(i, elements.getValue(i2));
                        elements.setValue(i2, tls);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Enumerates the enabled lights of the node and its ancestors
     * @param r Object to traverse
     * @param v Preallocated list to store lights in
     * @return Number of lights added
     */
    private static int collectLights(X3DNode r, ArrayWrapper$Obj v) {
        int ret = 0;

        // Recursing to the root first puts the root's lights first in v and the nearest ancestor's
        // last.
        if (r.getParent() != null) {
            ret = collectLights(r.getParent(), v);
        }

        X3DNode[] rc = r.getChildren();

        for (int i = 0; i < rc.length; i++) {
            // Only enabled type 14 children count as lights here.
            if (rc[i].getType() == 14 && rc[i].getBoolean(4)) {
                v.addElement(rc[i]);
                ret++;
            }
        }

        return ret;
    }

    /**
     * Blurs the alpha of a specified texture such as for shadow projection
     * @param r Node to search for textures within
     * @param w Current scene
     */
    private static void blurAlpha(X3DShapeNode r, X3DScene w) {
        // Blurs mip level 0 of the texture returned by findTexture, in place.
        int[] iPtr = r.findTexture(xorString("")).getImage(0).getMipLevel(0).getPixels();
        int lb = w.getNode(5).getInt(20) + 5;
        // For example, int field 20 = 3 gives lb = 8 and a 256-texel side; lb also serves as the
        // row shift.
        int side = 1 << lb;
        // For example, field 19 = 0.05 gives 5, doubled to a 10-texel window.
        int diameter = (int) (100 * w.getNode(5).getFloat(19)) << 1;

        try {
            if (diameter != 0) {
                int radiusAhead = diameter >> 1;
                int radiusBehind = diameter >> 1;

                // 65536 / diameter turns a window sum into an average in 16-bit fixed point. With
                // diameter 10 the scale is 6553, so a full window of 2550 gives 254.
                int scale = 65536 / diameter;
                for (int y = 0; y < side; y++) {
                    int accum = 0;

                    // Preloads the first radius texels of the row.
                    for (int i = 0; i < radiusAhead; i++) {
                        accum += iPtr[i + (y << lb)] >>> 24;
                    }

                    // After adding texel x + radius and dropping texel x - radius, the sum spans
                    // diameter texels; texels beyond the edges count as zero.
                    for (int x = 0; x < side; x++) {
                        if (x - radiusBehind >= 0) {
                            accum -= iPtr[x - radiusBehind + (y << lb)] >>> 24;
                        }
                        if (x + radiusAhead < side) {
                            accum += iPtr[x + radiusAhead + (y << lb)] >>> 24;
                        }
                        // The horizontal average of the alpha bytes is OR-ed into each texel's low
                        // byte.
                        iPtr[x + (y << lb)] |= ((accum * scale) >>> 16);
                    }
                }
                // The vertical pass blurs those low bytes and writes the result into the alpha
                // byte: accum * scale is the average shifted left by 16, and << 8 moves it to bits
                // 24-31. The low byte is kept.
                for (int x = 0; x < side; x++) {
                    int accum = 0;

                    for (int i = 0; i < radiusAhead; i++) {
                        accum += iPtr[x + (i << lb)] & 0xFF;
                    }

                    for (int y = 0; y < side; y++) {
                        if (y - radiusBehind >= 0) {
                            accum -= iPtr[x + ((y - radiusBehind) << lb)] & 0xFF;
                        }
                        if (y + radiusAhead < side) {
                            accum += iPtr[x + ((y + radiusAhead) << lb)] & 0xFF;
                        }
                        iPtr[x + (y << lb)] = (iPtr[x + (y << lb)] & 0xFF) | ((accum * scale) << 8);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is printed and the thread pauses ten seconds before the method
            // returns.
            e.printStackTrace();
            try {
                Thread.sleep(10000);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Projects the vertices of a shape onto the current shadow map and draws its triangles into it
     * @param r Shape node
     * @param w Current scene
     * @param q Preallocated array for temp use
     */
    private static void projectShadowVertices(X3DShapeNode r, X3DScene w, Vertex3D_fp[] q) {
        X3DNode s = w.getNode(5).getNode(27);
        // Same side length as blurAlpha, so both work on the same texture size.
        int side = 1 << (w.getNode(5).getInt(20) + 5);
        Texture3D t = s.getNode(0).getNode(1).getNode(5).getImage(0);
        int[] iPtr = s.getIntArray(2);
        int[] iPtr2 = s.getIntArray(3);
        // Shadow strength is the shape's alpha scaled by one minus float field 5.
        int alpha = (int) (r.emissiveBlue * (1 - s.getNode(0).getNode(0).getFloat(5)));
        int[] iPtr3 = s.getNode(1).getNode(1).getIntArray(0);
        // The projection point is (sx, sz, sy): sx and sy are horizontal positions and sz the
        // height, each a fixed value scaled by 1/32768 plus a float field of node 5.
        float sx = (iPtr[0] * (3.0517578e-05f)) + w.getNode(5).getFloat(23);
        float sy = (iPtr[2] * (3.0517578e-05f)) + w.getNode(5).getFloat(24);
        float sz = (iPtr2[1] * (3.0517578e-05f)) + w.getNode(5).getFloat(22);
        // tn converts scene units to texels, and ru sets how fast intensity falls with height.
        float tn = side / w.getNode(5).getFloat(26);
        float ru = (1 / (sz * w.getNode(5).getFloat(21)));

        for (int j = 0; j < r.polygons.length; j++) {
            Polygon3D poly = r.polygons[j];

            for (int i = 0; i < 3; i++) {
                int vi = r.getVertexIndex(i == 0 ? poly.vertex0 : i == 1 ? poly.vertex1 : poly.vertex2);
                int xx = r.otherIndices[3 * vi];
                int yy = r.otherIndices[3 * vi + 1];
                int zz = r.otherIndices[3 * vi + 2];

                Vertex3D_fp vv = q[i];
                Math3D.transformPoint(xx, yy, zz, r.worldMatrix, false);
                // World-space vertex in 15-bit fixed point, with its height taken relative to the
                // shadow node.
                vv.x = (int) (r.worldMatrix[12] + (32768 * r.worldMatrix[3]));
                vv.y = (int) (r.worldMatrix[13] + (32768 * (r.worldMatrix[7] - s.worldMatrix[7])) - iPtr3[7]);
                vv.z = (int) (r.worldMatrix[14] + (32768 * r.worldMatrix[11]));

                // Central projection from the point onto the plane of height 0: u = (sz * x - sx *
                // y) / (sz - y). A vertex at height 0 keeps its x, and higher vertices are pushed
                // away from the point.
                float d = 1 / (sz - (vv.y * (3.0517578e-05f)));

                int u2 = (int) ((((sz * vv.x) - (sx * vv.y)) * d) * tn);
                int v2 = (int) ((((sz * vv.z) - (sy * vv.y)) * d) * tn);

                // side * 16384 is half the side in 15-bit fixed point, which centres the map; v is
                // negated.
                vv.screenX = u2 + side * 16384;
                vv.screenY = -(v2) + side * 16384;
                // red carries intensity for fillTriangle: 32768 at height 0, decreasing with
                // height, capped at 32768.
                vv.red = Math.min(32768, (int) (32768 - (vv.y * ru)));
            }

            fillTriangle(q, side, side, t.getMipLevel(0).getPixels(), alpha);
        }
    }

    /**
     * Rasterises the specified shape using the specified camera settings, image and rendering settings
     * @param r Shape to rasterise
     * @param w Scene
     * @param e Light list (unused)
     * @param f Scene focal length
     * @param imageWidth Image width
     * @param imageHeight Image height
     * @param offsetX Near clip distance fixed point
     * @param offsetY Far clip distance fixed point
     * @param pixels Fragment buffer
     * @param span Span result buffer
     * @param vpool Pool of vertices
     * @param zBuffer Per-column coverage mask buffer
     * @param xy0 Position and Bounds to store the minimum drawn point
     * @param xy1 Position and Bounds to store the maximum drawn point
     * @param lightList Lights affecting the shape
     * @param zi Shape index
     */
    private final void rasterizeShape(X3DShapeNode r, X3DScene w, ArrayWrapper e, int f, int imageWidth, int imageHeight, int stepX, int stepY, int offsetX, int offsetY, int[] pixels, ArrayWrapper$Int span, Vertex3D_fp[] vpool, int[] zBuffer, int yfactor, Point xy0, Point xy1, ArrayWrapper$Obj lightList, int zi) {
        // Shapes without polygons draw nothing.
        if (r.polygons == null) {
            return;
        }

        // The shadow map is rebuilt only when node 5's boolean 18 is set and its field 27 is
        // marked modified. The shadow shape blurs its texture, and every other shape projects into
        // it.
        if (w.getNode(5).getBoolean(18) && w.getNode(5).getField(27).modified) {
            if (r.equals(w.getNode(5).getNode(27))) {
                blurAlpha(r, w);
            } else {
                projectShadowVertices(r, w, vpool);
            }
        }

        // Each light is updated for this shape before any lighting is computed.
        for (int i = 0; i < lightList.getSize(); i++) {
            X3DLightNode g = (X3DLightNode) lightList.getValue(i);
            g.updateForShape(w, r);
        }

        // Without lights, shading falls back to type 5, the plain base color in blendPixel, unless
        // it is type 4. The change stays on the shape.
        if (lightList.getSize() == 0 && r.shadingType != 4) {
            r.shadingType = 5;
        }

        Texture3D tu = null;
        int[] imageTexture = null;
        int ltw = 0, lth = 0;
        boolean tu2 = false;
        boolean tu2a = false;
        // Texture used by shading type 4 through sampleLight.
        int[] tu2P = r.texture.getMipLevel(0).getPixels();
        int mw = r.texture.getMipLogWidth(0);
        int mh = r.texture.getMipLogHeight(0);
        int[] tu3P = null;
        int luw = 0;
        int luh = 0;
        int[] tu4P = null;
        int muw = 0;
        int muh = 0;

        // Three findTexture lookups: the base or mask texture tu, a bump map tu3P with its log
        // sizes, and an alpha map tu4P.
        if (r.hasTexture) {
            X3DNode tex;

            tex = r.findTexture(xorString(""));
            if (tex.getImage(0).usesBaseImage() || tex.getImage(0).hasMaskTexture()) {
                tu = tex.getImage(0);
                tu2 = tu.usesBaseImage();
                tu2a = tu.hasMaskTexture();
            }

            tex = r.findTexture(xorString(""));
            if (tex.getImage(0).usesBaseImage()) {
                tu3P = tex.getImage(0).getMipLevel(0).getPixels();
                luw = tex.getImage(0).getMipLogWidth(0);
                luh = tex.getImage(0).getMipLogHeight(0);
            }

            tex = r.findTexture(xorString(""));
            if (tex.getImage(0).usesBaseImage()) {
                tu4P = tex.getImage(0).getMipLevel(0).getPixels();
                muw = tex.getImage(0).getMipLogWidth(0);
                muh = tex.getImage(0).getMipLogHeight(0);
            }
        }

        int df = r.shadeMode;

        if (r.shadingType == 1 || r.shadingType == 2 || r.shadingType == 3) {
            // A white base makes computeLighting skip its color multiply.
            df = 0xffffff;
        }

        // Mip level selection follows node 5's boolean 6 and is never used for the shadow shape.
        boolean lod = w.getNode(5).getBoolean(6) && !r.equals(w.getNode(5).getNode(27));

        float[] ll = w.getNode(5).getFloatArray(7);
        // Thresholds are scaled by 2^32 over the level-0 texel count; for example, 256x256 gives
        // 65536 per unit, so 0.5 becomes 32768.
        float texScale = tu == null ? 0.0f : 4.2949673E09F / (1 << tu.getMipLogWidth(0) << tu.getMipLogHeight(0));
        int lii1 = (int) (ll[0] * texScale);
        int lii2 = (int) (ll[1] * texScale);
        int lii3 = (int) (ll[2] * texScale);

        // In ditheredMode, edges write per-column coverage masks; otherwise every pixel gets full
        // coverage.
        boolean ditheredMode = w.getNode(5).getBoolean(8);
        boolean bilinear = w.getNode(5).getBoolean(5);

        r.updateVisibility();

        Vertex3D_fp base = vpool[16];
        Vertex3D_fp delta0 = vpool[17];
        Vertex3D_fp delta1 = vpool[18];

        for (int j = 0; j < r.polygons.length; j++) {
            Polygon3D poly = r.polygons[j];
            if (r.solidFlag && poly.backFacing) continue;

            // Type 4 uses lightingFlags as its flat color and others start white. Type 1 lights
            // the face once from its transformed normal.
            int flatColor = r.shadingType == 4 ? r.lightingFlags : 0xffffff;
            if (r.shadingType == 1) {
                Vector3D_fp normal = vpool[0];
                Vector3D_fp.transformVector(poly.normalX, poly.normalY, poly.normalZ, r.lightMatrix, r.useFixedPoint, normal);
                flatColor = computeLighting(r.transparency, r.shininess, 256, df, r.lightingFlags, normal.dx, normal.dy, lightList) & 0xFFFFFF;
            }

            // Projects the three corners into slots 0-2. Clipping can add at most one vertex per
            // plane, so a triangle grows to at most nine.
            r.computeVertex(vpool[0], poly, poly.vertex0, poly.texCoord0, poly.normal0, poly.edge0, poly.color0, f, imageWidth, imageHeight, yfactor);
            r.computeVertex(vpool[1], poly, poly.vertex1, poly.texCoord1, poly.normal1, poly.edge1, poly.color1, f, imageWidth, imageHeight, yfactor);
            r.computeVertex(vpool[2], poly, poly.vertex2, poly.texCoord2, poly.normal2, poly.edge2, poly.color2, f, imageWidth, imageHeight, yfactor);

            int vertexCount = clipPolygon(f, imageWidth, imageHeight, stepX, stepY, offsetX, offsetY, vpool, 3);

            if (vertexCount < 3) {
                continue;
            }

            // Decides which neighbouring index each side walker follows, so the outline is walked
            // the same way whichever way the face winds.
            boolean reverseWinding = poly.backFacing ^ r.colorPerVertex;

            //Shift vertices by the current sub-pixel offset
            for (int i = 0; i < vertexCount; i++) {
                Vertex3D_fp vv = vpool[i];
                vv.screenX += shiftX;
                vv.screenY += shiftY;
            }

            // Finds the top (smallest screenY, ties broken by smaller X), the bottom, the X
            // extent, and nearW, the vertex depth fixedLessThan ranks nearest.
            int topIndex = 0;
            Vertex3D_fp bottom;
            Vertex3D_fp top = bottom = vpool[topIndex];
            int maxX;
            int minX = maxX = top.screenX;
            int nearW = top.invW;

            for (int i = 1; i < vertexCount; i++) {
                Vertex3D_fp q = vpool[i];

                if (q.screenY < top.screenY || (q.screenY == top.screenY & q.screenX < top.screenX)) {
                    topIndex = i;
                    top = q;
                }
                if (q.screenY > bottom.screenY) {
                    bottom = q;
                }
                if (q.screenX < minX) {
                    minX = q.screenX;
                }
                if (q.screenX > maxX) {
                    maxX = q.screenX;
                }
                if (Math3D.fixedLessThan(q.invW, nearW)) {
                    nearW = q.invW;
                }
            }
            // The X range is clamped to the image in fixed point.
            int startX = Math3D.clampNonNegative(minX);
            int endX = Math3D.min(imageWidth << 15, maxX);

            expandBounds(xy0, xy1, startX, top.screenY);
            expandBounds(xy0, xy1, endX, bottom.screenY);

            int maxArea = Integer.MIN_VALUE;
            Vertex3D_fp third = null;

            for (int i = 0; i < vertexCount; i++) {
                Vertex3D_fp vv = vpool[i];

                // Shifts each packed depth down to nearW's exponent (its low six bits) so that all
                // vertices share one scale and interpolate linearly. For example, exponents 5 and
                // 3 give a right shift of 2.
                vv.red = vv.invW >> (vv.invW & 0x3f) - (nearW & 0x3f);
                // Type 2 lights each vertex and stores its channels times 128, so 255 becomes
                // 32640; each pixel recovers the channel with >> 7.
                if (r.shadingType == 2) {
                    int toon = computeLighting(r.transparency, r.shininess, 256, df, r.lightingFlags, vv.texU, vv.texV, lightList);
                    vv.dx = (toon & 0xff0000) >> 9;
                    vv.dy = (toon & 0xff00) >> 1;
                    vv.dz = (toon & 0xff) << 7;
                }

                // The third vertex is the one making the largest area with the top-bottom edge.
                // Coordinates are cut to 1/16 pixel (>> 11) so the products stay within int range.
                if (vv != top && vv != bottom) {
                    int area = Math3D.abs((bottom.screenX - top.screenX >> 11) * (vv.screenY - top.screenY >> 11)
                            - (bottom.screenY - top.screenY >> 11) * (vv.screenX - top.screenX >> 11));

                    if (area > maxArea) {
                        maxArea = area;
                        third = vv;
                    }
                }
            }

            // Polygons with no height, no width or no area are skipped.
            if (top.screenY >= bottom.screenY || startX >= endX || maxArea == 0) {
                continue;
            }

            if (tu != null) {
                int mm = 0;
                //Mipmap selection from the ratio of texture area to screen area
                if (lod && maxArea > 256) {
                    // uvArea / maxArea is formed from scaleTable's reciprocal with leadingZeros
                    // normalisation, then compared with the three thresholds to select level 0-3.
                    int uvArea = Math3D.abs((bottom.green - top.green >> 12) * (third.blue - top.blue >> 12)
                            - (bottom.blue - top.blue >> 12) * (third.green - top.green >> 12));
                    int areaShift = Math3D.leadingZeros(maxArea);
                    int areaf = Point3D_fp.fixedMulLinear(uvArea, Math3D.scaleTable[maxArea << areaShift >> 15]) >> Math3D.clampNonNegative(16 - areaShift)
                            << Math3D.clampNonNegative(areaShift - 16);
                    if (areaf <= lii1) {
                        mm = 0;
                    } else if (areaf <= lii2) {
                        mm = 1;
                    } else if (areaf <= lii3) {
                        mm = 2;
                    } else {
                        mm = 3;
                    }
                }

                // Level 0 applies unless selection is on and the area exceeds 256.
                imageTexture = tu.getMipLevel(mm).getPixels();
                ltw = tu.getMipLogWidth(mm);
                lth = tu.getMipLogHeight(mm);
            }

            int dStartDx = 0;
            int dStartDy = 0;
            int dEndDx = 0;
            int dEndDy = 0;

            //Tangent space of the bump map from the first three vertices
            if (tu3P != null) {
                // Edge vectors in space (v11..v16) and in texture coordinates (dx1..dy2). d1 is
                // their determinant, and scaleTable gives its reciprocal.
                int v11 = vpool[1].x - vpool[0].x;
                int v12 = vpool[1].y - vpool[0].y;
                int v13 = vpool[1].z - vpool[0].z;
                int v14 = vpool[2].x - vpool[0].x;
                int v15 = vpool[2].y - vpool[0].y;
                int v16 = vpool[2].z - vpool[0].z;
                int dx1 = vpool[1].green - vpool[0].green >> 9;
                int dy1 = vpool[1].blue - vpool[0].blue >> 9;
                int dx2 = vpool[2].green - vpool[0].green >> 9;
                int dy2 = vpool[2].blue - vpool[0].blue >> 9;

                int d1 = Point3D_fp.fixedMul(dx1, dy2) - Point3D_fp.fixedMul(dx2, dy1);

                int detShift = Math3D.leadingZeros(d1 >> 31 ^ d1);
                int d2 = Math3D.scaleTable[d1 >> 31 ^ d1 << detShift >> 15] ^ d1 >> 31;
                int reverseDy1 = Point3D_fp.fixedMulLinear(dx1, d2);
                int reverseDx1 = Point3D_fp.fixedMulLinear(dy1, d2);
                int reverseDy2 = Point3D_fp.fixedMulLinear(dx2, d2);
                int reverseDx2 = Point3D_fp.fixedMulLinear(dy2, d2);

                int shiftR = Math3D.clampNonNegative(16 - detShift);
                int shiftL = Math3D.clampNonNegative(detShift - 16);

                // Solves for the surface directions along texture U and V and normalizes each;
                // only their x and y components are kept, to offset the lighting coordinates per
                // pixel.
                int xm1 = Point3D_fp.fixedMul(reverseDx2, v11) - Point3D_fp.fixedMul(reverseDx1, v14) >> shiftR << shiftL;
                int ym1 = Point3D_fp.fixedMul(reverseDx2, v12) - Point3D_fp.fixedMul(reverseDx1, v15) >> shiftR << shiftL;
                int zm1 = Point3D_fp.fixedMul(reverseDx2, v13) - Point3D_fp.fixedMul(reverseDx1, v16) >> shiftR << shiftL;

                int shift1 = Vector3D_fp.vectorNormShift(xm1, ym1, zm1);
                int xn = xm1 << shift1 >> 16;
                int yn = ym1 << shift1 >> 16;
                int l = Vector3D_fp.invLength(xn, yn, zm1 << shift1 >> 16);
                dEndDy = xn * l >> 15;
                dEndDx = yn * l >> 15;

                xm1 = -Point3D_fp.fixedMul(reverseDy2, v11) + Point3D_fp.fixedMul(reverseDy1, v14) >> shiftR << shiftL;
                ym1 = -Point3D_fp.fixedMul(reverseDy2, v12) + Point3D_fp.fixedMul(reverseDy1, v15) >> shiftR << shiftL;
                zm1 = -Point3D_fp.fixedMul(reverseDy2, v13) + Point3D_fp.fixedMul(reverseDy1, v16) >> shiftR << shiftL;

                shift1 = Vector3D_fp.vectorNormShift(xm1, ym1, zm1);
                xn = xm1 << shift1 >> 16;
                yn = ym1 << shift1 >> 16;
                l = Vector3D_fp.invLength(xn, yn, zm1 << shift1 >> 16);
                dStartDy = xn * l >> 15;
                dStartDx = yn * l >> 15;
            }

            // Texture coordinates are multiplied by the interpolated depth term so they
            // interpolate linearly on screen; each pixel divides them back out.
            for (int i = 0; i < vertexCount; i++) {
                Vertex3D_fp vv = vpool[i];
                vv.green = Point3D_fp.fixedMulWide(vv.green, vv.red);
                vv.blue = Point3D_fp.fixedMulWide(vv.blue, vv.red);
            }

            // delta0 steps every attribute one pixel right and delta1 one row down, and base
            // starts from top.
            clipEdgeGradients(r, delta0, delta1, top, bottom, third);
            base.interpolateBarycentric(top, delta0, delta1);

            //Update the picked shape if the cursor lies inside this polygon
            if (startX <= cursorX && cursorX <= endX && top.screenY <= cursorY && cursorY <= bottom.screenY
                    && Polygon3D.containsPoint(cursorX, cursorY, vpool, vertexCount)) {
                // Pixel steps from base to the cursor, rounded by half a pixel (16384), which move
                // base onto the cursor.
                int s0 = cursorX + 16384 - base.screenX >> 15;
                int t0 = cursorY + 16384 - base.screenY >> 15;
                base.addScaled(s0, delta0);
                base.addScaled(t0, delta1);

                int baseShift = Math3D.leadingZeros(base.red);
                // Repacks the depth term in the stored format: normalised mantissa with nearW's
                // exponent plus the shift in the low six bits.
                base.invW = base.red << baseShift & ~0x3f | (nearW & 0x3f) + baseShift;

                //The depth point is nearer than the current
                if (Math3D.fixedLessThan(base.invW, w.pointerVertex.invW)) {
                    w.touchedShape = r;
                    w.pointerVertex.screenX = cursorX;
                    w.pointerVertex.screenY = cursorY;
                    w.pointerVertex.invW = base.invW;
                    // Unprojects the cursor into scene coordinates for the pointer.
                    float lum = 1 / Math3D.fixedToFloat(base.invW);
                    float vr = lum / Math3D.fixedToFloat(f);
                    Math3D.transformPoint((cursorX - (imageWidth << 14)) * (3.0517578e-05f) * vr,
                            -(cursorY - (imageHeight << 14)) * (3.0517578e-05f) * vr, -lum,
                            w.getViewpointInvMatrix(), true);
                    w.pointerVertex.x = (int) (32768 * w.getViewpointInvMatrix()[12]);
                    w.pointerVertex.y = (int) (32768 * w.getViewpointInvMatrix()[13]);
                    w.pointerVertex.z = (int) (32768 * w.getViewpointInvMatrix()[14]);

                    // Perspective-corrected texture coordinates at the cursor.
                    char q = Math3D.scaleTable[base.red >>> 15 - baseShift];
                    w.pointerVertex.green = Point3D_fp.fixedMulLinear(base.green, q) << baseShift;
                    w.pointerVertex.blue = Point3D_fp.fixedMulLinear(base.blue, q) << baseShift;
                }
                // base goes back to top for the scanline walk.
                base.interpolateBarycentric(top, delta0, delta1);
            }

            int deltaS = delta0.texU;
            int deltaT = delta0.texV;
            int deltaG = delta0.green;
            int deltaB = delta0.blue;
            int deltaR = delta0.red;
            int deltaNX = delta0.dx;
            int deltaNY = delta0.dy;
            int deltaNZ = delta0.dz;

            // Both outline walkers start at the top vertex.
            int rightIndex = topIndex;
            int leftIndex = topIndex;
            Vertex3D_fp rightVertex = top;
            Vertex3D_fp leftVertex = top;
            int rightX;
            int leftX = rightX = top.screenX;
            int rightDyDx = 0;
            int rightDxDy = 0;
            int leftDyDx = 0;
            int leftDxDy = 0;
            boolean firstLine = true;
            boolean leftEdgeSteep = false;
            boolean rightEdgeSteep = false;

            int y;
            // The first row is the pixel row at or after the top. Rows above the image are skipped
            // by stepping base one row each.
            for (y = ditheredMode ? Point3D_fp.fixedFloor(top.screenY) + 32768 : Point3D_fp.fixedCeil(top.screenY); y < 0; y += 32768) {
                base.add(delta1);
            }

            // The last row is clamped to the image's last row.
            int endY = Math3D.min(ditheredMode ? Point3D_fp.fixedCeil(bottom.screenY) : Point3D_fp.fixedCeil(bottom.screenY) - 32768, imageHeight - 1 << 15);

            for (; y <= endY; y += 32768) {
                if (ditheredMode) {
                    for (int i = startX >> 15; i <= endX >> 15; i++) {
                        // Resets the row's coverage columns before the edges mask them.
                        zBuffer[i] = 65535;
                    }
                }

                int spanLeft;
                leftEdge: {
                    // Once y passes the current vertex, the walker advances along the outline
                    // until an edge spans y. An edge going up, or flat and leftward, means the
                    // outline has turned back, and the walk stops. spanLeft keeps the smallest x
                    // seen on this row.
                    if (y >= leftVertex.screenY) {
                        spanLeft = leftX;
                        if (!firstLine && ditheredMode) {
                            fillEdgeSpanFromVertex(leftX, leftDxDy, leftDyDx, leftVertex, zBuffer, 0, leftEdgeSteep);
                        }
                        Vertex3D_fp prev;
                        do {
                            leftIndex += reverseWinding ? 1 : vertexCount - 1;
                            if (leftIndex >= vertexCount) {
                                leftIndex -= vertexCount;
                            }
                            prev = leftVertex;
                            leftVertex = vpool[leftIndex];
                            if (prev.screenX < spanLeft) {
                                spanLeft = prev.screenX;
                            }
                            int dx = leftVertex.screenX - prev.screenX;
                            int dy = leftVertex.screenY - prev.screenY;
                            if (dy < 0 || dy == 0 && dx <= 0) {
                                break leftEdge;
                            }
                            leftEdgeSteep = dy > Math3D.abs(dx);
                            leftDxDy = Point3D_fp.fixedDivSigned(dx, dy);
                            leftDyDx = Math3D.clamp(Point3D_fp.fixedDivSigned(dy, dx), -32767, 32767);
                            if (ditheredMode) {
                                fillEdgeSpan(prev, leftVertex, leftDxDy, leftDyDx, y, zBuffer, 0, leftEdgeSteep);
                            }
                        } while (y > leftVertex.screenY);
                        // Edge x at the current row.
                        leftX = prev.screenX + Point3D_fp.fixedMulLinear(leftDxDy, y - prev.screenY);
                        if (leftX < spanLeft) {
                            spanLeft = leftX;
                        }
                    } else {
                        // Within an edge, the edge's columns are masked and x is stepped. leftDxDy
                        // & leftDxDy >> 31 equals min(step, 0), so the span also covers columns
                        // the edge crosses during the row.
                        if (ditheredMode) {
                            fillSpan(leftX, leftDxDy, leftDyDx, zBuffer, 0, leftEdgeSteep);
                        }
                        spanLeft = leftX + (ditheredMode ? leftDxDy & leftDxDy >> 31 : 0);
                        leftX += leftDxDy;
                    }
                }

                int spanRight;
                rightEdge: {
                    // Mirror of the left walker with the opposite index direction and the inverted
                    // mask 65535, keeping the largest x.
                    if (y >= rightVertex.screenY) {
                        spanRight = rightX;
                        if (!firstLine && ditheredMode) {
                            fillEdgeSpanFromVertex(rightX, rightDxDy, rightDyDx, rightVertex, zBuffer, 65535, rightEdgeSteep);
                        }
                        Vertex3D_fp prev;
                        do {
                            rightIndex += reverseWinding ? vertexCount - 1 : 1;
                            if (rightIndex >= vertexCount) {
                                rightIndex -= vertexCount;
                            }
                            prev = rightVertex;
                            rightVertex = vpool[rightIndex];
                            if (prev.screenX > spanRight) {
                                spanRight = prev.screenX;
                            }
                            int dx = rightVertex.screenX - prev.screenX;
                            int dy = rightVertex.screenY - prev.screenY;
                            if (dy < 0 || dy == 0 && dx <= 0) {
                                break rightEdge;
                            }
                            rightEdgeSteep = dy > Math3D.abs(dx);
                            rightDxDy = Point3D_fp.fixedDivSigned(dx, dy);
                            rightDyDx = Math3D.clamp(Point3D_fp.fixedDivSigned(dy, dx), -32767, 32767);
                            if (ditheredMode) {
                                fillEdgeSpan(prev, rightVertex, rightDxDy, rightDyDx, y, zBuffer, 65535, rightEdgeSteep);
                            }
                        } while (y > rightVertex.screenY);
                        rightX = prev.screenX + Point3D_fp.fixedMulLinear(rightDxDy, y - prev.screenY);
                        if (rightX > spanRight) {
                            spanRight = rightX;
                        }
                    } else {
                        if (ditheredMode) {
                            fillSpan(rightX, rightDxDy, rightDyDx, zBuffer, 65535, rightEdgeSteep);
                        }
                        // rightDxDy & ~(rightDxDy >> 31) equals max(step, 0).
                        spanRight = rightX + (ditheredMode ? rightDxDy & ~(rightDxDy >> 31) : 0);
                        rightX += rightDxDy;
                    }
                }

                if (spanLeft < spanRight) {
                    // Without masks, the span runs from the first pixel at or after the left edge
                    // to the last one before the ceiling of the right edge. With masks, it takes
                    // every column the edges touched.
                    int x1 = (ditheredMode ? spanLeft : Point3D_fp.fixedCeil(leftX)) >> 15;
                    int x2 = (ditheredMode ? spanRight - 1 : Point3D_fp.fixedCeil(rightX) - 32768) >> 15;

                    //Moves base to the first pixel of the span
                    base.addScaled((x1 << 15) + 16384 - base.screenX >> 15, delta0);

                    int x = Math3D.clampNonNegative(x1);
                    int xLast = Math3D.min(x2, imageWidth - 1);

                    int s = base.texU;
                    int t = base.texV;
                    int g = base.green;
                    int b = base.blue;
                    int rw = base.red;
                    int nx = base.dx;
                    int ny = base.dy;
                    int nz = base.dz;

                    for (; x <= xLast; x++) {
                        // Columns with no coverage are skipped, but the attributes still step
                        // below.
                        if (zBuffer[x] != 0) {
                            int wShift = Math3D.leadingZeros(rw);
                            // Packs this pixel's depth, clamped to nearW when it comes out nearer
                            // or negative through rounding.
                            int depth = rw << wShift & ~0x3f | (nearW & 0x3f) + wShift;
                            // q is a reciprocal of rw, which gives lu and lv as 15-bit texture
                            // coordinates; & 0x7fff wraps them, so textures repeat.
                            char q = Math3D.scaleTable[rw >>> 15 - wShift];
                            if (Math3D.fixedLessThan(depth, nearW) || rw < 0) {
                                depth = nearW;
                            }

                            int lu = Point3D_fp.fixedMulLinear(g, q) << wShift >> 9 & 0x7fff;
                            int lv = Point3D_fp.fixedMulLinear(b, q) << wShift >> 9 & 0x7fff;
                            int m = 0, nd = 0;

                            //Bump map: perturb the lighting coordinates by the height gradient
                            if (tu3P != null && lu >= 0) {
                                // Bump texel coordinates offset by +1 and wrapped. Five taps are
                                // read around (mu - 1, mv - 1): the centre and its neighbours in U
                                // and V, with low indices clamped to zero.
                                int mu = (lu << luw >> 15) + 1 & (1 << luw) - 1;
                                int mv = (lv << luh >> 15) + 1 & (1 << luh) - 1;

                                int v01 = tu3P[Math3D.clampNonNegative(mu - 1) + (Math3D.clampNonNegative(mv - 1) << luw)] & 0xFF;
                                int v11u = tu3P[Math3D.clampNonNegative(mu) + (Math3D.clampNonNegative(mv - 1) << luw)] & 0xFF;
                                int v10 = tu3P[Math3D.clampNonNegative(mu - 2) + (Math3D.clampNonNegative(mv - 1) << luw)] & 0xFF;
                                int v01v = tu3P[Math3D.clampNonNegative(mu - 1) + (Math3D.clampNonNegative(mv) << luw)] & 0xFF;
                                int v11v = tu3P[Math3D.clampNonNegative(mu - 1) + (Math3D.clampNonNegative(mv - 2) << luw)] & 0xFF;

                                // Forward and backward height differences are blended by the
                                // position inside the texel.
                                int du1 = v11u - v01;
                                int du2 = v01 - v10;
                                int dv1 = v01v - v01;
                                int dv2 = v01 - v11v;

                                int s1 = lu << luw & 32767;
                                int s2 = lv << luh & 32767;
                                int ux = du1 * s1 + du2 * (32768 - s1) >> 15;
                                int uy = dv1 * s2 + dv2 * (32768 - s2) >> 15;

                                // The slope is scaled by emissiveRed, projected on the two stored
                                // directions and shifted to the light map size; the results offset
                                // s and t.
                                m = r.emissiveRed * (dEndDy * ux + dStartDy * uy >> 8) >> 7 << mw;
                                nd = r.emissiveRed * (dEndDx * ux + dStartDx * uy >> 8) >> 7 << mh;
                            }

                            int diffuse = r.transparency;
                            int alpha = 256;

                            if (tu4P != null) {
                                // shininess blends between 255 (at 0) and the map value (at 255).
                                // For example, shininess 128 with a map value of 0 gives 0 + 127 =
                                // 127.
                                alpha = ((tu4P[(lu << muw >> 15) + (lv << muh >> 15 << muw)] & 0xFF) * r.shininess >> 8) + (255 - r.shininess);
                            }

                            if (r.shadingType == 2) {
                                // Type 2 takes the interpolated per-vertex lit color, and shapes
                                // with textureIndices take the interpolated vertex color as their
                                // base.
                                flatColor = Math3D.min(255, nx >> 7) << 16 | Math3D.min(255, ny >> 7) << 8 | Math3D.min(255, nz >> 7);
                            } else if (r.textureIndices.length > 0) {
                                df = nx >> 7 << 16 | ny >> 7 << 8 | nz >> 7;
                            }

                            // The offset is (row * width + x) * 4, since + binds tighter than <<.
                            blendPixel(r, pixels, span, imageTexture, ltw, lth, tu2, tu2a, tu2P, mw, mh, bilinear, df, flatColor,
                                    s + m, t + nd, lu, lv, depth, (y >> 15) * imageWidth + x << 2,
                                    r.emissiveBlue, r.shadingType, zBuffer[x], lightList, diffuse, alpha, zi);
                        }

                        // Attributes step even for skipped columns, so later pixels stay aligned.
                        s += deltaS;
                        t += deltaT;
                        g += deltaG;
                        b += deltaB;
                        rw += deltaR;
                        nx += deltaNX;
                        ny += deltaNY;
                        nz += deltaNZ;
                    }
                }

                base.add(delta1);
                firstLine = false;
            }
        }
    }

    /**
     * Computes the per-pixel deltas of the interpolated attributes along screen X and Y
     *
     * @param r Shape node to process
     * @param d1 Destination - X-direction params
     * @param d2 Destination - Y-direction params
     * @param a First vertex
     * @param b Second vertex
     * @param c Third vertex
     */
    private static void clipEdgeGradients(X3DShapeNode r, Vertex3D_fp d1, Vertex3D_fp d2, Vertex3D_fp a, Vertex3D_fp b, Vertex3D_fp c) {
        // Solves the plane through the three vertices for each attribute: gradient in x = (dyB *
        // dC - dyC * dB) / det, scaled by 32768 for fixed-point screen units. For example, a = (0,
        // 0), b = (0, 2px), c = (2px, 0), with red rising by 1000 to c, gives d1.red = 500 and
        // d2.red = 0.
        double dxC = c.screenX - a.screenX;
        double dxB = b.screenX - a.screenX;
        double dyC = c.screenY - a.screenY;
        double dyB = b.screenY - a.screenY;
        double mult = 32768.0 / (dxC * dyB - dxB * dyC);

        double deltaFrame2X = dxC * mult;
        double deltaFrame2Y = dyC * mult;
        double deltaFrame1X = dxB * mult;
        double deltaFrame1Y = dyB * mult;

        double ndotC = c.red - a.red;
        double ndotB = b.red - a.red;
        d1.red = (int) (deltaFrame1Y * ndotC - deltaFrame2Y * ndotB);
        d2.red = (int) (deltaFrame2X * ndotB - deltaFrame1X * ndotC);

        ndotC = c.green - a.green;
        ndotB = b.green - a.green;
        d1.green = (int) (deltaFrame1Y * ndotC - deltaFrame2Y * ndotB);
        d2.green = (int) (deltaFrame2X * ndotB - deltaFrame1X * ndotC);

        ndotC = c.blue - a.blue;
        ndotB = b.blue - a.blue;
        d1.blue = (int) (deltaFrame1Y * ndotC - deltaFrame2Y * ndotB);
        d2.blue = (int) (deltaFrame2X * ndotB - deltaFrame1X * ndotC);

        ndotC = c.texU - a.texU;
        ndotB = b.texU - a.texU;
        d1.texU = (int) (deltaFrame1Y * ndotC - deltaFrame2Y * ndotB);
        d2.texU = (int) (deltaFrame2X * ndotB - deltaFrame1X * ndotC);

        ndotC = c.texV - a.texV;
        ndotB = b.texV - a.texV;
        d1.texV = (int) (deltaFrame1Y * ndotC - deltaFrame2Y * ndotB);
        d2.texV = (int) (deltaFrame2X * ndotB - deltaFrame1X * ndotC);

        // Color gradients are needed only by the two cases that read them per pixel.
        if (r.shadingType == 2 || r.textureIndices.length > 0) {
            double nxC = c.dx - a.dx;
            double nxB = b.dx - a.dx;
            double nyC = c.dy - a.dy;
            double nyB = b.dy - a.dy;
            double nzC = c.dz - a.dz;
            double nzB = b.dz - a.dz;
            d1.dx = (int) (deltaFrame1Y * nxC - deltaFrame2Y * nxB);
            d1.dy = (int) (deltaFrame1Y * nyC - deltaFrame2Y * nyB);
            d1.dz = (int) (deltaFrame1Y * nzC - deltaFrame2Y * nzB);
            d2.dx = (int) (deltaFrame2X * nxB - deltaFrame1X * nxC);
            d2.dy = (int) (deltaFrame2X * nyB - deltaFrame1X * nyC);
            d2.dz = (int) (deltaFrame2X * nzB - deltaFrame1X * nzC);
        }

        // d1 moves exactly one pixel right and d2 one row down.
        d1.screenX = 32768;
        d1.screenY = 0;
        d2.screenY = 32768;
        d2.screenX = 0;
    }

    /**
     * Masks the coverage of an edge crossing the current scanline
     * @param startIndex Edge position fixed point
     * @param length Edge x step per scanline
     * @param dy Edge y step per column
     * @param buffer Destination
     * @param mask Mask xor value
     * @param steep True if the edge is steeper than 45 degrees
     */
    protected static void fillSpan(int startIndex, int length, int dy, int[] buffer, int mask, boolean steep) {
        // Steep edges cross at most two columns per row, which maskSpan handles; shallow edges are
        // masked column by column.
        if (steep) {
            maskSpan(startIndex, length, buffer, mask);
        } else {
            maskSpanStepped(startIndex, startIndex + length, -Point3D_fp.fixedMulLinear(dy, startIndex & 32767), dy, buffer, mask);
        }
    }

    /**
     * Masks the coverage of an edge starting at v1 on the current scanline
     * @param v1 Edge start
     * @param v2 Edge end
     * @param dx1 Edge x step per scanline
     * @param dy1 Edge y step per column
     * @param ystart Current scanline fixed point
     * @param buffer Destination
     * @param mask Mask xor value
     * @param steep True if the edge is steeper than 45 degrees
     */
    private static void fillEdgeSpan(Vertex3D_fp v1, Vertex3D_fp v2, int dx1, int dy1, int ystart, int[] buffer, int mask, boolean steep) {
        // Masks the part of a new edge lying on the current row. A shallow edge whose end vertex
        // is on the same row stops at that vertex.
        if (steep) {
            maskSpan(v1.screenX - (Point3D_fp.fixedMulLinear(dx1, v1.screenY & 32767)), dx1, buffer, mask);
        } else {
            int ys = ((v2.screenY >> 15) == (v1.screenY >> 15)) ? v2.screenX : (v1.screenX - (Point3D_fp.fixedMulLinear(dx1, v1.screenY & 32767)) + dx1);
            maskSpanStepped(v1.screenX, ys, v1.screenY - Point3D_fp.fixedMulLinear(dy1, v1.screenX & 32767) - (ystart - 32768), dy1, buffer, mask);
        }
    }

    /**
     * Masks the coverage of an edge from its current position up to the vertex where it ends
     *
     * @param newMax Edge position fixed point
     * @param dxdy Edge x step per scanline
     * @param dydx Edge y step per column
     * @param v2 Edge end vertex
     * @param buffer Destination
     * @param mask Mask xor value
     * @param steep True if the edge is steeper than 45 degrees
     */
    private static void fillEdgeSpanFromVertex(int newMax, int dxdy, int dydx, Vertex3D_fp v2, int[] buffer, int mask, boolean steep) {
        if (steep) {
            // Masks the old edge from its current x up to the vertex where it ends.
            maskSpan(newMax, dxdy, buffer, mask);
        } else {
            maskSpanStepped(newMax, v2.screenX, -Point3D_fp.fixedMulLinear(dydx, newMax & 32767), dydx, buffer, mask);
        }
    }

    /**
     *
     * @param dx1 Start position in 1D space to fill (Fixed)
     * @param length fill length (Fixed)
     * @param buffer Destination
     * @param threshold Mask xor value
     */
    private static void maskSpan(int dx1, int length, int[] buffer, int threshold) {
        // ip selects a row of curveTableShort from bits 9-15 of the step. The start offset inside
        // its column (>> 9, 0 to 63) selects the entry. XOR with 65535 inverts the mask for right
        // edges, while 0 leaves it unchanged for left edges.
        int ip = (length >> 9 & 127) << 8;
        int si = dx1 >> 15;
        int ends = dx1 + length >> 15;

        if (si >= 0) buffer[si] &= threshold ^ Math3D.curveTableShort[dx1 - (si << 15) >> 9 | ip];
        // The end column gets a second mask when the edge reaches a different column; the negative
        // offset wraps with & 255.
        if (si != ends && ends >= 0) buffer[ends] &= threshold ^ Math3D.curveTableShort[dx1 - (ends << 15) >> 9 & 255 | ip];
    }

    /**
     * Masks the coverage of a shallow edge column by column
     *
     * @param startFrameX Start position in 1D space to fill
     * @param end End position in 1D space
     * @param screenXStart Edge offset within the scanline at the start column
     * @param deltaX1 Edge offset step per column
     * @param buffer Destination
     * @param threshold Mask xor value
     */
    private static void maskSpanStepped(int startFrameX, int end, int screenXStart, int deltaX1, int[] buffer, int threshold) {
        // Negative positions are clamped to column 0, and ip1 selects a curveTable row from bits
        // 10-15 of the step.
        startFrameX = Math3D.clampNonNegative(startFrameX);
        end = Math3D.clampNonNegative(end);
        int ip1 = (deltaX1 >> 10 & 63) << 7;
        int startPos = startFrameX >> 15;

        // A non-negative step walks right until the end position; a negative step walks left.
        if (deltaX1 >= 0) {
            while ((startPos << 15) < end) {
                buffer[startPos] &= threshold ^ Math3D.curveTable[screenXStart >> 10 & 127 | ip1];
                screenXStart += deltaX1;
                startPos++;
            }
        } else {
            while ((startPos + 1 << 15) > end) {
                buffer[startPos] &= threshold ^ Math3D.curveTable[screenXStart >> 10 & 127 | ip1];
                screenXStart -= deltaX1;
                startPos--;
            }
        }
    }

    /**
     * Composites a fragment into the specified pixel position, keeping the fragments sorted by depth
     * @param c1 Base color
     * @param emitColor Flat color
     * @param s Lighting S coordinate
     * @param t Lighting T coordinate
     * @param x1 Texture U coordinate
     * @param y1 Texture V coordinate
     * @param ssd Fragment depth
     * @param offset Pixel offset in the fragment buffer
     * @param alpha Fragment opacity
     * @param colorMode Shading mode
     * @param mask Coverage mask
     * @param zi Shape index
     */
    private static void blendPixel(X3DShapeNode r, int[] pixels, ArrayWrapper$Int span, int[] imageTexture, int ltw, int lth, boolean tu2, boolean tu2a, int[] tu2P, int mw, int mh, boolean bilinear, int c1, int emitColor, int s, int t, int x1, int y1, int ssd, int offset, int alpha, int colorMode, int mask, ArrayWrapper$Obj lights, int diffuse, int alpha2, int zi) {
        int[] iPtr5 = span.values;
        int iPos = 0;

        // Coverage word or list header of the target pixel.
        int imageMask = pixels[0 | offset];

        //Skip stored fragments that are nearer, dropping coverage hidden by opaque ones
        if (imageMask != 0) {
            // If the stored inline fragment is nearer, the new one goes behind it (iPos 1), and an
            // opaque stored fragment strips its samples from the new mask.
            if (imageMask <= 65535) {
                if (Math3D.fixedLessThan(pixels[1 | offset], ssd)) {
                    iPos = 1;

                    if (pixels[2 | offset] >> 24 == -1) {
                        mask &= ~imageMask;
                    }
                }
            } else {
                int count = imageMask >> 26;
                int n1 = imageMask & 0x3ffffff;

                // Counts the list fragments nearer than the new one, stripping samples hidden by
                // opaque ones among them.
                for (; iPos < count && Math3D.fixedLessThan(iPtr5[1 | n1], ssd); iPos++, n1 += 4) {
                    if (iPtr5[2 | n1] >> 24 == -1) {
                        mask &= ~iPtr5[0 | n1];
                    }
                }
            }
        }

        // A fragment with no visible samples left is dropped.
        if (mask == 0) {
            return;
        }

        if (imageTexture != null) {
            // With a mask texture, the texel alpha scales the fragment's alpha by the emissiveBlue
            // amount. Base-image textures replace the base color, blended with shadeMode unless
            // emissiveRed is 255.
            int c = sampleTexture(x1, y1, ltw, lth, imageTexture, bilinear);

            if (tu2a) {
                alpha = alpha * ((r.emissiveBlue * (c >>> 24) >> 8) + (255 - r.emissiveBlue)) >> 8;
            }

            if (tu2) {
                c1 = (r.emissiveRed >= 255 ? c : Math3D.blendColors(r.emissiveRed, r.shadeMode, c)) & 0xFFFFFF;
            } else {
                c1 = r.shadeMode;
            }
        }

        if (alpha > 0) {
            // Cases 1 and 2 multiply by the base color unless it is white, 3 lights per pixel, 4
            // adds a light map sample, and 5 takes the base color.
            switch (colorMode) {
                case 1:
                case 2:
                    emitColor = c1 == 16777215 ? emitColor : Math3D.multiplyColors(c1, emitColor);
                    break;
                case 3:
                    emitColor = computeLighting(diffuse, r.shininess, alpha2, c1, r.lightingFlags, s, t, lights);
                    break;
                case 4:
                    emitColor = Math3D.addColorsClamped(emitColor, sampleLight(tu2P, s, t, mw, mh, diffuse * alpha2 >> 8, bilinear, c1));
                    break;
                case 5:
                    emitColor = c1;
                    break;
                default:
                    break;
            }

            if (imageMask > 65535) {
                int start = imageMask & 0x3ffffff;
                int num = imageMask >> 26;

                int[] n5 = iPtr5;

                //At most 8 fragments per pixel: merge the last one
                if (num == 8) {
                    // last is the eighth slot. A new fragment landing at slot 7 or later absorbs
                    // that slot's samples and takes slot 7; otherwise the seventh entry absorbs
                    // the eighth.
                    int last = 28 + start;

                    if (iPos >= 7) {
                        mask |= n5[last];
                        iPos = 7;
                    } else {
                        n5[last - 4] |= n5[last];
                    }

                    num--;
                }

                int n1 = start + num * 4;

                // Moves the entries from iPos onward back one slot.
                while ((n1 -= 4) >= start + iPos * 4) {
                    n5[n1 + 4 + 0] = n5[n1 + 0];
                    n5[n1 + 4 + 1] = n5[n1 + 1];
                    n5[n1 + 4 + 2] = n5[n1 + 2];
                    n5[n1 + 4 + 3] = n5[n1 + 3];
                }

                n5[start + 4 * iPos + 0] = mask;
                n5[start + 4 * iPos + 1] = ssd;
                n5[start + 4 * iPos + 2] = alpha << 24 | emitColor;
                n5[start + 4 * iPos + 3] = zi;

                //An opaque fragment removes the covered parts of the fragments behind it
                if (alpha == 255) {
                    // Removes the new fragment's samples from every entry behind it, compacting
                    // away entries left with no samples. num is reset to the index of the last
                    // kept entry.
                    n1 = start + (iPos + 1) * 4;

                    for (int n3 = n1; n3 <= start + num * 4; n3 += 4) {
                        int remaining = n5[n3 + 0] & ~mask;

                        if (remaining != 0) {
                            n5[n1 + 0] = remaining;

                            if (n3 != n1) {
                                n5[n1 + 1] = n5[n3 + 1];
                                n5[n1 + 2] = n5[n3 + 2];
                                n5[n1 + 3] = n5[n3 + 3];
                            }
                            n1 += 4;
                        }
                    }
                    num = (n1 - start >> 2) - 1;
                }

                // Rewrites the header with the new count.
                pixels[offset + 0] = num + 1 << 26 | start;
                return;
            }

            if (iPos == 0 && alpha == 255) {
                // A nearer opaque fragment strips its samples from the stored one.
                imageMask &= ~mask;
            }

            if (imageMask == 0) {
                // If the stored fragment is fully hidden or the pixel was empty, the new fragment
                // stays inline.
                pixels[0 | offset] = mask;
                pixels[1 | offset] = ssd;
                pixels[2 | offset] = alpha << 24 | emitColor;
                pixels[3 | offset] = zi;
            } else {
                // Opens a 32-int list (eight slots), growing the storage with a margin first.
                int nextIndex = span.size;
                if (span.size + 32 >= iPtr5.length) {
                    span.ensureCapacity(span.size + 32);
                    iPtr5 = span.values;
                }

                span.size += 32;

                // The old fragment goes to slot iPos ^ 1 and the new one to iPos. The header
                // 0x8000000 is 2 << 26, a count of two.
                int i4 = nextIndex + 4 * (iPos ^ 1);
                iPtr5[0 | i4] = imageMask;
                iPtr5[1 | i4] = pixels[1 | offset];
                iPtr5[2 | i4] = pixels[2 | offset];
                iPtr5[3 | i4] = pixels[3 | offset];

                i4 = nextIndex + 4 * iPos;
                iPtr5[0 | i4] = mask;
                iPtr5[1 | i4] = ssd;
                iPtr5[2 | i4] = alpha << 24 | emitColor;
                iPtr5[3 | i4] = zi;

                pixels[0 | offset] = 0x8000000 | nextIndex;
            }
        }
    }

    /**
     * Returns a texel from the specified coordinates
     * @param x Source X
     * @param y Source Y
     * @param shiftU Number of bits for source image width
     * @param shiftV Number of bits for source image height
     * @param srcImage Source image
     * @param bi Bilinear filtering
     * @return Texel at the specified coordinates
     */
    private static final int sampleTexture(int x, int y, int shiftU, int shiftV, int[] srcImage, boolean bi) {
        // Wraps each coordinate to 15 bits and scales it by the texture size. For example, with
        // 256 texels, x = 16400 gives column 128 with a fraction of 32/256.
        x = (x & 32767) << shiftU;
        y = (y & 32767) << shiftV;

        int m = x >> 15 | y >> 15 << shiftU;
        int c;

        if (bi) {
            // Bilinear filtering blends with the texel to the left and the one above, doing the
            // red/blue and alpha/green pairs in one int each. In column 0 or row 0 it blends along
            // the other axis only, or takes the texel as is.
            if (x >> 15 > 0) {
                int tmpX = (x & 32767) >> 7;

                int left = srcImage[m - 1];
                int right = srcImage[m];

                int rb = (((right & 0xFF00FF) - (left & 0xFF00FF)) * tmpX >> 8) + left & 0xFF00FF;
                int ag = ((right >> 8 & 0xFF00FF) - (left >> 8 & 0xFF00FF)) * tmpX + left & ~0xFF00FF;

                if (y >> 15 > 0) {
                    int upLeft = srcImage[m - 1 - (1 << shiftU)];
                    int upRight = srcImage[m - (1 << shiftU)];

                    int upRb = (((upRight & 0xFF00FF) - (upLeft & 0xFF00FF)) * tmpX >> 8) + upLeft & 0xFF00FF;
                    int upAg = ((upRight >> 8 & 0xFF00FF) - (upLeft >> 8 & 0xFF00FF)) * tmpX + upLeft & ~0xFF00FF;
                    int upColor = upRb | upAg;
                    int downColor = rb | ag;
                    int ny = (y & 32767) >> 7;

                    // Blends the upper row's result into the lower row's by the y fraction.
                    c = ((rb - upRb) * ny >> 8) + upRb & 0xFF00FF | ((ag >>> 8) - (upAg >>> 8)) * ny + upAg & ~0xFF00FF;
                } else {
                    c = rb | ag;
                }
            } else if (y >> 15 > 0) {
                int ny = (y & 32767) >> 7;

                int up = srcImage[m - (1 << shiftU)];
                int down = srcImage[m];

                c = (((down & 0xFF00FF) - (up & 0xFF00FF)) * ny >> 8) + up & 0xFF00FF
                        | ((down >> 8 & 0xFF00FF) - (up >> 8 & 0xFF00FF)) * ny + up & ~0xFF00FF;
            } else {
                c = srcImage[m];
            }
        } else {
            c = srcImage[m];
        }
        return c;
    }

    /**
     * Returns a texel of the light map scaled and added to the specified color
     * @param light Texture to pull data from
     * @param s Texel X coordinate fixed
     * @param t Texel Y coordinate fixed
     * @param mw Bits in texture width
     * @param mh Bits in texture height
     * @param emitColor Scale applied to the texel
     * @param bi Bilinear filtering
     * @param color1 Color added to the result
     * @return Modulated texture sample
     */
    protected static final int sampleLight(int[] light, int s, int t, int mw, int mh, int emitColor, boolean bi, int color1) {
        // Wraps s and t to the light map size, keeping 15 fractional bits.
        s &= (1 << 15 + mw) - 1;
        t &= (1 << 15 + mh) - 1;

        int m = s >> 15 | t >> 15 << mw;

        // Bilinear filtering uses the left and upper neighbours, falling back to one axis at the
        // first row or column. The sample is scaled by emitColor and then added to color1 with
        // clamping.
        if (bi && s >> 15 > 0 && t >> 15 > 0) {
            return Math3D.addColorsClamped(Math3D.scaleColor(emitColor,
                    Math3D.blendColors((t & 32767) >> 7,
                    Math3D.blendColors((s & 32767) >> 7, light[m - 1 - (1 << mw)], light[m - (1 << mw)]),
                    Math3D.blendColors((s & 32767) >> 7, light[m - 1], light[m]))), color1);
        }

        int c;

        if (bi && (s >> 15 > 0 || t >> 15 > 0)) {
            if (s >> 15 > 0) {
                c = Math3D.blendColors((s & 32767) >> 7, light[m - 1], light[m]);
            } else {
                c = Math3D.blendColors((t & 32767) >> 7, light[m - (1 << mw)], light[m]);
            }
        } else {
            c = light[m];
        }

        return Math3D.addColorsClamped(Math3D.scaleColor(emitColor, c), color1);
    }

    /**
     * A depth-bufferless triangle fill renderer that raises the alpha channel. Used for shadowmap drawing
     * @param vertices Vertices forming the triangle
     * @param imageBufferWidth
     * @param imageBufferHeight
     * @param imageBuffer
     * @param alpha Alpha scale
     */
    private static final void fillTriangle(Vertex3D_fp[] vertices, int imageBufferWidth, int imageBufferHeight, int[] imageBuffer, int alpha) {
        Vertex3D_fp v1 = vertices[0];
        Vertex3D_fp v2 = vertices[1];
        Vertex3D_fp v3 = vertices[2];
        Vertex3D_fp o;

        //sort triangle vertices by screenY
        if (v1.screenY > v2.screenY) {
            o = v1;
            v1 = v2;
            v2 = o;
        }
        if (v2.screenY > v3.screenY) {
            o = v2;
            v2 = v3;
            v3 = o;
        }
        if (v1.screenY > v2.screenY) {
            o = v1;
            v1 = v2;
            v2 = o;
        }

        // Rounds the first and last rows up to whole pixel rows; a triangle within one row is
        // rejected.
        int y = ((v1.screenY & 32767) == 0) ? v1.screenY : ((v1.screenY >> 15) + 1) << 15;
        int yEnd = ((v3.screenY & 32767) == 0) ? v3.screenY : ((v3.screenY >> 15) + 1) << 15;

        //trivial reject
        if (y == yEnd) {
            return;
        }

        // Edges less than one pixel tall get zero slope. The v1-v3 edge forms one side, and v1-v2
        // followed by v2-v3 the other.
        int dxLeft = v2.screenY - v1.screenY < 32768 ? 0 : Point3D_fp.fixedDivSigned(v2.screenX - v1.screenX, v2.screenY - v1.screenY);
        int dxRight = v3.screenY - v1.screenY < 32768 ? 0 : Point3D_fp.fixedDivSigned(v3.screenX - v1.screenX, v3.screenY - v1.screenY);

        int left = v1.screenX + Point3D_fp.fixedMul(dxLeft, y - v1.screenY);
        int right = v1.screenX + Point3D_fp.fixedMul(dxRight, y - v1.screenY);

        int dLeft = v2.screenY - v1.screenY < 32768 ? 0 : Point3D_fp.fixedDivSigned(v2.red - v1.red, v2.screenY - v1.screenY);
        int dRight = v3.screenY - v1.screenY < 32768 ? 0 : Point3D_fp.fixedDivSigned(v3.red - v1.red, v3.screenY - v1.screenY);

        int tLeft = v1.red + Point3D_fp.fixedMul(dLeft, y - v1.screenY);
        int tRight = v1.red + Point3D_fp.fixedMul(dRight, y - v1.screenY);

        for (; y < yEnd; y += 32768) {
            if (y >= v2.screenY) {
                left = v2.screenX + Point3D_fp.fixedMul(dxLeft, y - v2.screenY);
                tLeft = v2.red + Point3D_fp.fixedMul(dLeft, y - v2.screenY);

                if (v3.screenY - v2.screenY >= 32768) {
                    dxLeft = Point3D_fp.fixedDivSigned(v3.screenX - v2.screenX, v3.screenY - v2.screenY);
                    dLeft = Point3D_fp.fixedDivSigned(v3.red - v2.red, v3.screenY - v2.screenY);
                }

                // Setting v2.screenY to the maximum makes the switch to the lower edge happen
                // once; this changes the caller's vertex.
                v2.screenY = Integer.MAX_VALUE;
            }

            int x1 = ((left & 32767) == 0) ? left >> 15 : (left >> 15) + 1;
            int x2 = ((right & 32767) == 0) ? right >> 15 : (right >> 15) + 1;
            int s = tLeft;
            int step = right - left >> 10 == 0 ? 0 : (tRight - tLeft << 6) / (right - left >> 10);

            // The sides are swapped when they cross, so the span always runs left to right.
            if (x1 > x2) {
                int n = x1;
                x1 = x2;
                x2 = n;

                s = tRight;
                step = left - right >> 10 == 0 ? 0 : (tLeft - tRight << 6) / (left - right >> 10);
            }

            if (y >= 0 && (y >> 15) < imageBufferHeight && x2 > 0 && x1 < imageBufferWidth) {
                int buf1 = x1 + ((y >> 15) * imageBufferWidth);
                while (x1 < x2) {
                    if (x1 >= 0 && x1 < imageBufferWidth) {
                        // Keeps the larger of the old and new alpha and clears the RGB bytes.
                        imageBuffer[buf1] = Math.max(imageBuffer[buf1] >>> 24, s * alpha >> 15) << 24;
                    }
                    x1++;
                    buf1++;
                    s += step;
                }
            }

            left += dxLeft;
            right += dxRight;
            tLeft += dLeft;
            tRight += dRight;
        }
    }

    /**
     * Draws the vertices of the specified shape as single pixels
     * @param r Shape to draw
     */
    private final void drawMesh(X3DShapeNode r) {
        Vertex3D_fp local = scratchVertexA;
        int c;

        int[] iPtr = r.otherIndices;

        // Each xyz triplet is one point. Points outside any clip plane are skipped, and those
        // inside the image become one opaque, fully covering fragment.
        for (int j = 0; 3 * j < iPtr.length; j++) {
            Point3D_fp.transformPoint(iPtr[3 * j], iPtr[3 * j + 1], iPtr[3 * j + 2], r.transformMatrix, local);
            if (computeOutcode(local, offsetX, offsetY, stepX, stepY) != 0) {
                continue;
            }
            local.projectToScreen(focalLength, imageWidth, imageHeight);
            if (local.screenX >= 0 && local.screenX <= ((imageWidth - 1) << 15) && local.screenY >= 0 && local.screenY <= ((imageHeight - 1) << 15)) {
                expandBounds(minPoint, maxPoint, local.screenX, local.screenY);
                int tile = (local.screenX >> 15) + (local.screenY >> 15) * imageWidth << 2;

                // Per-vertex colors are used where given, else lightingFlags.
                if (j < r.textureIndices.length) {
                    c = r.textureIndices[j];
                } else {
                    c = r.lightingFlags;
                }

                blendPixel(r, pixelBuf, spanBuffer, null, 0, 0, false, false, null, 0, 0, false, c, 0, 0, 0, 0, 0, local.invW, tile, 255, 5, 65535, null, 0, 0, 0);
            }
        }
    }

    /**
     * Draws the line segments of the specified line set shape
     * @param r Shape to draw
     */
    protected void drawTriangleStrips(X3DShapeNode r) {
        Vertex3D_fp local = scratchVertexA;
        Vertex3D_fp remote = scratchVertexB;

        int[] indices = r.getNode(1).getIntArray(4);
        int[] iPtr = r.otherIndices;

        int i1, i2;
        i2 = i1 = -1;

        // Each consecutive index pair is a segment. At a -1, j is bumped past it so the next pair
        // starts inside the next run; for example, [0, 1, 2, -1, 3, 4] gives 0-1, 1-2 and 3-4.
        for (int j = 1; j < indices.length; j++) {
            if (indices[j] == -1) {
                j++;
                continue;
            } else {
                i1 = indices[j - 1];
                i2 = indices[j];
            }

            Point3D_fp.transformPoint(iPtr[3 * i1], iPtr[3 * i1 + 1], iPtr[3 * i1 + 2], r.transformMatrix, local);
            local.projectToScreen(focalLength, imageWidth, imageHeight);

            Point3D_fp.transformPoint(iPtr[3 * i2], iPtr[3 * i2 + 1], iPtr[3 * i2 + 2], r.transformMatrix, remote);
            remote.projectToScreen(focalLength, imageWidth, imageHeight);

            clipEdge(local, remote, r.lightingFlags, imageWidth, imageHeight, focalLength, offsetX, offsetY, stepX, stepY, pixelBuf, spanBuffer);
        }
    }

    /**
     * Draws the polygon edges of the specified shape to the specified pixel buffer
     * @param r Shape to draw
     * @param zi Shape index
     */
    protected void drawShapeFaces(X3DShapeNode r, int zi) {
        // When node 5's boolean 15 is set, the faces are first filled untextured with the flat
        // base color, or with the override color in int field 17. The shape's settings are
        // restored afterwards.
        if (scene.getNode(5).getBoolean(15)) {
            boolean wasTextured = r.hasTexture;
            int colorMode = r.shadingType;
            int colorMixMode = r.shadeMode;
            r.hasTexture = false;
            r.shadingType = 5;

            if (scene.getNode(5).getBoolean(16)) {
                r.shadeMode = scene.getNode(5).getInt(17);
            }

            rasterizeShape(r, scene, lightList, focalLength, imageWidth, imageHeight, stepX, stepY, offsetX, offsetY, pixelBuf, spanBuffer, vertexPool, zBuffer, depthScale, minPoint, maxPoint, lightList, zi);
            r.hasTexture = wasTextured;
            r.shadingType = colorMode;
            r.shadeMode = colorMixMode;
        } else {
            r.updateVisibility();
        }

        Vertex3D_fp local = new Vertex3D_fp();
        Vertex3D_fp remote = new Vertex3D_fp();
        Vertex3D_fp remote2 = new Vertex3D_fp();
        // Edges use the override color from int field 14 when boolean 13 is set, else shadeMode.
        int color = scene.getNode(5).getBoolean(13) ? scene.getNode(5).getInt(14) : r.shadeMode;

        if (r.shadingType == 6) {
            int[] indices = r.getNode(1).getIntArray(4);
            int startPt = 0;
            int polyIndex = 0;

            for (int j = 0; j < indices.length; j++) {
                // Polygons are counted as the faces are walked: a face of k indices advances
                // polyIndex k - 2 times, matching one triangle per index after the second.
                if (j - startPt >= 3) {
                    polyIndex++;
                }

                if (indices[j] < 0) {
                    startPt = j + 1;
                    continue;
                }

                // The last index of a face starts no segment.
                if (j == indices.length - 1 || indices[j + 1] < 0) {
                } else {
                    if (!r.solidFlag || !r.polygons[polyIndex].backFacing) {
                        int i1 = indices[j];
                        int i2 = indices[j + 1];

                        Point3D_fp.transformPoint(r.otherIndices[3 * i1], r.otherIndices[3 * i1 + 1], r.otherIndices[3 * i1 + 2], r.transformMatrix, local);
                        // Scaling z by 32604/32768 moves each endpoint about half a percent toward
                        // the eye, so edges land in front of faces filled at the same place.
                        local.z = Point3D_fp.fixedMulLinear(local.z, 32604);
                        local.projectToScreen(focalLength, imageWidth, imageHeight);

                        Point3D_fp.transformPoint(r.otherIndices[3 * i2], r.otherIndices[3 * i2 + 1], r.otherIndices[3 * i2 + 2], r.transformMatrix, remote);
                        remote.z = Point3D_fp.fixedMulLinear(remote.z, 32604);
                        remote.projectToScreen(focalLength, imageWidth, imageHeight);

                        clipEdge(local, remote, color, imageWidth, imageHeight, focalLength, offsetX, offsetY, stepX, stepY, pixelBuf, spanBuffer);
                    }

                }
            }
        } else {
            Polygon3D poly;
            for (int j = 0; j < r.polygons.length; j++) {
                poly = r.polygons[j];
                // An edge is drawn when its index is negative or its flag is set.
                boolean e1 = poly.edge0 < 0 || r.flags.values[poly.edge0];
                boolean e2 = poly.edge1 < 0 || r.flags.values[poly.edge1];
                boolean e3 = poly.edge2 < 0 || r.flags.values[poly.edge2];

                if (!e1 && !e2 && !e3) {
                    continue;
                }

                int i1 = r.getVertexIndex(poly.vertex0) & Integer.MAX_VALUE;
                int i2 = r.getVertexIndex(poly.vertex1) & Integer.MAX_VALUE;
                int i3 = r.getVertexIndex(poly.vertex2) & Integer.MAX_VALUE;
                Point3D_fp.transformPoint(r.otherIndices[3 * i1], r.otherIndices[3 * i1 + 1], r.otherIndices[3 * i1 + 2], r.transformMatrix, local);
                local.z = Point3D_fp.fixedMulLinear(local.z, 32604);
                local.projectToScreen(focalLength, imageWidth, imageHeight);

                Point3D_fp.transformPoint(r.otherIndices[3 * i2], r.otherIndices[3 * i2 + 1], r.otherIndices[3 * i2 + 2], r.transformMatrix, remote);
                remote.z = Point3D_fp.fixedMulLinear(remote.z, 32604);
                remote.projectToScreen(focalLength, imageWidth, imageHeight);

                Point3D_fp.transformPoint(r.otherIndices[3 * i3], r.otherIndices[3 * i3 + 1], r.otherIndices[3 * i3 + 2], r.transformMatrix, remote2);
                remote2.z = Point3D_fp.fixedMulLinear(remote2.z, 32604);
                remote2.projectToScreen(focalLength, imageWidth, imageHeight);

                if (e1) {
                    scratchVertexA.copyFrom(local);
                    scratchVertexB.copyFrom(remote);
                    clipEdge(scratchVertexA, scratchVertexB, color, imageWidth, imageHeight, focalLength, offsetX, offsetY, stepX, stepY, pixelBuf, spanBuffer);
                }
                if (e2) {
                    scratchVertexA.copyFrom(remote);
                    scratchVertexB.copyFrom(remote2);
                    clipEdge(scratchVertexA, scratchVertexB, color, imageWidth, imageHeight, focalLength, offsetX, offsetY, stepX, stepY, pixelBuf, spanBuffer);
                }
                if (e3) {
                    scratchVertexA.copyFrom(remote2);
                    scratchVertexB.copyFrom(local);
                    clipEdge(scratchVertexA, scratchVertexB, color, imageWidth, imageHeight, focalLength, offsetX, offsetY, stepX, stepY, pixelBuf, spanBuffer);
                }

            }
        }
    }

    /**
     * Rasterizes the clipped part of the edge from the first vertex to the second, with the specified color
     *
     * @param a Edge vertex position a
     * @param b Edge vertex position b
     * @param color Edge color
     * @param imageBufferWidth
     * @param imageBufferHeight
     * @param focalLength
     * @param offsetX
     * @param offsetY
     * @param stepX
     * @param stepY
     * @param imageBuffer
     * @param span
     */
    private final void clipEdge(Vertex3D_fp a, Vertex3D_fp b, int color, int imageBufferWidth, int imageBufferHeight, int focalLength, int offsetX, int offsetY, int stepX, int stepY, int[] imageBuffer, ArrayWrapper$Int span) {
        // Positive distances are inside. An endpoint outside a plane is moved to the crossing, and
        // if both are outside the segment is dropped.
        for (int plane = 0; plane < 6; plane++) {
            int s1 = computeClipDistance(a, plane, offsetX, offsetY, stepX, stepY);
            int s2 = computeClipDistance(b, plane, offsetX, offsetY, stepX, stepY);

            if ((s1 < 0) != (s2 < 0)) {
                if (s1 < 0) {
                    int bigShift = Math3D.leadingZeros(s2 - s1);
                    // The crossing fraction -s1 / (s2 - s1) is computed through scaleTable's
                    // reciprocal and leadingZeros normalisation.
                    int yu = Point3D_fp.fixedMulLinear(-s1, Math3D.scaleTable[s2 - s1 << bigShift >> 15]) << bigShift >> 16;
                    a.interpolateTo(b, yu, focalLength, imageBufferWidth, imageBufferHeight);
                } else {
                    int leftShift = Math3D.leadingZeros(s1 - s2);
                    int lastValue = Point3D_fp.fixedMulLinear(-s2, Math3D.scaleTable[s1 - s2 << leftShift >> 15]) << leftShift >> 16;
                    b.interpolateTo(a, lastValue, focalLength, imageBufferWidth, imageBufferHeight);
                }
            } else if (s1 < 0) {
                return;
            }
        }

        int sx1 = a.screenX;
        int sx2 = b.screenX;
        int sy1 = a.screenY;
        int sy2 = b.screenY;

        // Segments of zero length draw nothing.
        if ((sx1 == sx2) && (sy1 == sy2)) {
            return;
        }

        expandBounds(minPoint, maxPoint, a.screenX, a.screenY);
        expandBounds(minPoint, maxPoint, b.screenX, b.screenY);

        // Both depths are brought to the smaller exponent so they interpolate linearly.
        int exp = Math3D.min(a.invW & 63, b.invW & 63);
        int w1 = a.invW >> Math3D.clampNonNegative((a.invW & 63) - exp);
        int w2 = b.invW >> Math3D.clampNonNegative((b.invW & 63) - exp);

        int dx = sx2 - sx1;
        int dy = sy2 - sy1;
        int dw = w2 - w1;

        // For x-major lines, the endpoints are swapped when needed so the walk goes left to right.
        if (Math.abs(dx) > Math.abs(dy)) {
            if (dx < 0) {
                dx = -dx;
                dy = -dy;
                dw = -dw;
                int temp = sx1 ^ sx2; sx2 ^= temp; sx1 = sx2 ^ temp;
                temp = sy1 ^ sy2; sy2 ^= temp; sy1 = sy2 ^ temp;
                temp = w1 ^ w2; w2 ^= temp; w1 = w2 ^ temp;
            }

            int x = sx1;
            int y = sy1;
            int w = w1;

            // fpy is the y step per column, and dw is divided by the length in pixels to give a
            // per-column depth step.
            int fpy = Point3D_fp.fixedDivSigned(dy, dx);
            if (dx > 32768) {
                dw /= (dx >> 15);
            }

            while (x < sx2) {
                int si = (x >> 15) + (y >> 15) * imageBufferWidth << 2;

                if (x >= 0 && (x >> 15) < imageBufferWidth && y >= 0 && (y >> 15) < imageBufferHeight - 1) {
                    int n = Math3D.leadingZeros(w);
                    int depth = w << n & ~63 | exp + n;

                    // Splits each column between two vertically adjacent pixels by the y fraction.
                    // For example, a fraction of 0.25 gives 191 to the upper pixel and 64 to the
                    // lower.
                    blendPixel(null, imageBuffer, span, null, 0, 0, false, false, null, 0, 0, false, color, 0, 0, 0, 0, 0, depth, si, ~y >> 7 & 255, 5, 65535, null, 0, 0, 0);
                    blendPixel(null, imageBuffer, span, null, 0, 0, false, false, null, 0, 0, false, color, 0, 0, 0, 0, 0, depth, si + (imageBufferWidth << 2), y >> 7 & 255, 5, 65535, null, 0, 0, 0);
                }

                x += 32768;
                y += fpy;
                w += dw;
            }
        } else {
            // Y-major mirror, splitting each row between two horizontally adjacent pixels.
            if (dy < 0) {
                dx = -dx;
                dy = -dy;
                dw = -dw;
                int temp = sx1 ^ sx2; sx1 ^= temp; sx2 = sx1 ^ temp;
                temp = sy1 ^ sy2; sy2 ^= temp; sy1 = sy2 ^ temp;
                temp = w1 ^ w2; w1 ^= temp; w2 = w1 ^ temp;
            }

            int x = sx1;
            int y = sy1;
            int w = w1;

            int fpx = Point3D_fp.fixedDivSigned(dx, dy);
            if (dy > 32768) {
                dw /= (dy >> 15);
            }
            while (y < sy2) {
                int si = (x >> 15) + (y >> 15) * imageBufferWidth << 2;

                if (x >= 0 && (x >> 15) < imageBufferWidth - 1 && y >= 0 && (y >> 15) < imageBufferHeight) {
                    int n = Math3D.leadingZeros(w);
                    int depth = w << n & ~63 | exp + n;

                    blendPixel(null, imageBuffer, span, null, 0, 0, false, false, null, 0, 0, false, color, 0, 0, 0, 0, 0, depth, si, ~x >> 7 & 255, 5, 65535, null, 0, 0, 0);
                    blendPixel(null, imageBuffer, span, null, 0, 0, false, false, null, 0, 0, false, color, 0, 0, 0, 0, 0, depth, si + 4, x >> 7 & 255, 5, 65535, null, 0, 0, 0);
                }

                x += fpx;
                y += 32768;
                w += dw;
            }
        }
    }

    /**
     * Returns a signed distance from the plane for the given vertex
     * @param q Point to test
     * @param plane Plane ID
     * @param offsetX Near clip distance
     * @param offsetY Far clip distance
     * @param stepX X step
     * @param stepY Y step
     * @return signed distance from the plane fixed point
     */
    protected static final int computeClipDistance(Vertex3D_fp q, int plane, int offsetX, int offsetY, int stepX, int stepY) {
        // stepX and stepY carry a multiplier in their upper 16 bits and a shift in their low six
        // bits, applied here as a right or left shift.
        int expX = (stepX & 63) - 31;
        int expY = (stepY & 63) - 31;

        int dist;
        dist = (plane == 0) ? -offsetX :
                (plane == 1) ? -offsetY :
                (plane == 2) ? (Point3D_fp.fixedMulLinear(q.x, stepX >> 16) >> Math3D.clampNonNegative(expX)) << Math3D.clampNonNegative(-expX) :
                (plane == 3) ? (-Point3D_fp.fixedMulLinear(q.x, stepX >> 16) >> Math3D.clampNonNegative(expX)) << Math3D.clampNonNegative(-expX) :
                (plane == 4) ? (-Point3D_fp.fixedMulLinear(q.y, stepY >> 16) >> Math3D.clampNonNegative(expY)) << Math3D.clampNonNegative(-expY) :
                    (Point3D_fp.fixedMulLinear(q.y, stepY >> 16) >> Math3D.clampNonNegative(expY)) << Math3D.clampNonNegative(-expY);

        // Both terms are halved before subtracting to keep the difference in range. For the near
        // plane the result is positive when -z exceeds offsetX.
        dist = (dist >> 1) - (q.z >> 1);

        if (plane == 1) {
            // Negated so that points nearer than the far plane come out positive.
            dist = -dist;
        }

        return dist;
    }


    /**
     * Returns the clip outcode for the specified vertex; zero when the vertex needs no clipping.
     * @param a Vertex to test
     * @param offsetX Near clip distance
     * @param offsetY Far clip distance
     * @param stepX X Map Value
     * @param stepY Y Map Value
     * @return Bit vector of the clip planes involved
     */
    private static final int computeOutcode(Vertex3D_fp a, int offsetX, int offsetY, int stepX, int stepY) {
        int outcode = 0;

        int bx;
        int by;

        // Bits 0x20 and 0x10 mark the two x planes and 8 and 4 the two y planes; all four stay
        // clear only when |x * slope| < -z.
        bx = Point3D_fp.fixedMulLinear(a.x, stepX >> 16);
        int expX = 31 - (stepX & 63);
        if (expX < 0) {
            bx >>= -expX;
            expX = 0;
        }

        if ((a.z >> expX) >= bx) {
            outcode |= 0x20;
        } else if ((a.z >> expX) >= -bx) {
            outcode |= 0x10;
        }

        by = Point3D_fp.fixedMulLinear(a.y, stepY >> 16);
        int expY = 31 - (stepY & 63);
        if (expY < 0) {
            by >>= -expY;
            expY = 0;
        }

        if ((a.z >> expY) >= by) {
            outcode |= 8;
        } else if ((a.z >> expY) >= -by) {
            outcode |= 4;
        }

        // Bit 2 marks a point nearer than the near distance and bit 1 one beyond the far distance.
        if (-a.z <= offsetX) {
            outcode |= 2;
        } else if (-a.z >= offsetY) {
            outcode |= 1;
        }

        return outcode;
    }


    /**
     * Clips the polygon in vertices[0..vertexCount) against the six view planes, using vertices 16 and up as scratch
     * @return Number of vertices left
     */
    protected static final int clipPolygon(int focalLength, int imageWidth, int imageHeight, int stepX, int stepY, int offsetX, int offsetY, Vertex3D_fp[] vertices, int vertexCount) {
        byte u2 = 0;
        byte u3 = -1;

        // If every vertex lies beyond one shared plane, the AND is nonzero and the polygon is
        // rejected. If none lies beyond any plane, the OR is zero and the polygon needs no
        // clipping.
        for (int j = 0; j < vertexCount; j++) {
            int q = computeOutcode(vertices[j], offsetX, offsetY, stepX, stepY);
            u3 &= q;
            u2 |= q;
        }

        if (u3 != 0) {
            return 0;
        } //Trivial reject: polygon is invisible

        if (u2 == 0) {
            return vertexCount;
        } //Doesn't need clipping

        // The polygon is clipped against each plane in turn, alternating between slots 0-15 and
        // slots from 16 up as source and destination.
        int n2 = 0;
        int n3 = 16;

        int vLen = 0;

        for (int j = 0; j < 6; j++) {
            Vertex3D_fp p1 = vertices[n2 + vertexCount - 1];
            int s1 = computeClipDistance(p1, j, offsetX, offsetY, stepX, stepY);

            for (int i = 0; i < vertexCount; i++) {
                Vertex3D_fp p2 = vertices[i + n2];
                int s2 = computeClipDistance(p2, j, offsetX, offsetY, stepX, stepY);
                Vertex3D_fp p3 = vertices[vLen + n3];

                // Where the edge from p1 to p2 crosses the plane, the crossing point is emitted,
                // moved in from the inside end by s / (s difference); p2 follows when it is
                // inside.
                if ((s1 >= 0) != (s2 >= 0)) {
                    if (s2 > s1) {
                        int bigShift = Math3D.leadingZeros(s2 - s1);
                        int yu = Point3D_fp.fixedMulLinear(s2, Math3D.scaleTable[s2 - s1 << bigShift >> 15]) << bigShift >> 16;

                        p3.copyFrom(p2);
                        p3.interpolateTo(p1, yu, focalLength, imageWidth, imageHeight);
                        p3.clipped = p1.clipped;
                    } else if (s1 > s2) {
                        int leftShift = Math3D.leadingZeros(s1 - s2);
                        int lastValue = Point3D_fp.fixedMulLinear(s1, Math3D.scaleTable[s1 - s2 << leftShift >> 15]) << leftShift >> 16;
                        p3.copyFrom(p1);
                        p3.interpolateTo(p2, lastValue, focalLength, imageWidth, imageHeight);
                    } else {
                        p3.copyFrom(p1);
                    }

                    vLen++;
                    if (s2 >= 0) {
                        vertices[vLen + n3].copyFrom(p2);
                        vLen++;
                    }

                } else if (s2 >= 0) {
                    p3.copyFrom(p2);
                    vLen++;
                }

                p1 = p2;
                s1 = s2;
            }
            n2 = n3;
            n3 = (n2 == 0) ? 16 : 0;

            vertexCount = vLen;
            vLen = 0;

            // Clipping stops once fewer than three vertices remain.
            if (vertexCount < 3) {
                break;
            }
        }

        //Move the result back to the start of the array
        if (n2 == 16) {
            for (int j = 0; j < vertexCount; j++) {
                vertices[j].copyFrom(vertices[j + n2]);
            }
        }

        return vertexCount;
    }

    /**
     * Computes the lit color for a surface normal (w, z) from the given lights
     * @param diffuseAlpha Specular exponent (doubled)
     * @param shininess Specular threshold
     * @param scale Specular scale
     * @param c Base color
     * @param e Color the specular light is added to
     * @param w Normal X
     * @param z Normal Y
     * @param lights Lights to apply
     * @return Lit color
     */
    private static final int computeLighting(int diffuseAlpha, int shininess, int scale, int c, int e, int w, int z, ArrayWrapper$Obj lights) {
        // The normal's x and y are in 15-bit fixed point, so (w² + z²) >> 14 is their squared
        // length on a 65536 scale, and sqrtTable rebuilds the third component. For example, w =
        // 16384 (0.5) gives d = 49151, or 0.75.
        int d = 65535 - (((w * w) + (z * z)) >> 14);
        int light1 = ((d > 0) && (d <= 65536)) ? (Math3D.sqrtTable[d] >> 1) : 0;
        int pixelColor = 0;

        int j = lights.getSize();
        X3DLightNode lightingObject;
        while (--j >= 0) {
            lightingObject = (X3DLightNode) lights.getValue(j);
            // lightRed is added for every light regardless of facing.
            pixelColor = Math3D.addColorsClamped(pixelColor, lightingObject.lightRed);
            // light2 is the negated dot product of the light direction with the normal; only
            // positive values add lightGreen.
            int light2 = -((lightingObject.dirX * w) + (lightingObject.dirY * z) + (lightingObject.dirZ * light1) >> 15);

            if (light2 > 0) {
                pixelColor = Math3D.addColorsClamped(pixelColor, Math3D.scaleColor(light2 >> 7, lightingObject.lightGreen));
                // A specular term above the shininess threshold adds lightBlue scaled by fixedPow;
                // at 32768 or more it adds lightBlue at the full scale.
                int light3 = (lightingObject.attenuation * (light2 + light1)) >> 15;

                if (light3 > shininess) {
                    if (light3 < 32768) {
                        int light4 = Point3D_fp.fixedPow(light3, diffuseAlpha >> 1) * scale >> 15;
                        e = Math3D.addColorsClamped(e, Math3D.scaleColor(light4, lightingObject.lightBlue));
                        continue;
                    }
                    e = Math3D.addColorsClamped(e, Math3D.scaleColor(scale, lightingObject.lightBlue));
                }
            }
        }

        // A white base skips the multiply.
        if (c != 0xFFFFFF) {
            return Math3D.addColorsClamped(e, Math3D.multiplyColors(c, pixelColor));
        }

        return Math3D.addColorsClamped(e, pixelColor);
    }

    private void collectLightNodes(X3DNode r) {
        // Every light node gets updated, but only type 33 lights with boolean 5 set enter the
        // list.
        if (r instanceof X3DLightNode) {
            ((X3DLightNode) r).updateLight(scene);
            if (r.getType() == 33 && r.getBoolean(5)) {
                lightList.addElement(r);
            }
        }

        X3DNode[] components = r.getChildren();

        for (int j = 0; j < components.length; j++) {
            collectLightNodes(components[j]);
        }
    }

    //Grows the dirty rectangle to include the fixed point position (x, y)
    private static final void expandBounds(Point minPoint, Point maxPoint, int x, int y) {
        // The minimum rounds down and the maximum up. For example, x = 114688 (3.5 pixels) sets
        // min 3 and max 4.
        if ((x >> 15) < minPoint.x) {
            minPoint.x = (x >> 15);
        }
        if ((y >> 15) < minPoint.y) {
            minPoint.y = (y >> 15);
        }

        if ((x + 32767 >> 15) > maxPoint.x) {
            maxPoint.x = (x + 32767 >> 15);
        }
        if ((y + 32767 >> 15) > maxPoint.y) {
            maxPoint.y = (y + 32767 >> 15);
        }
    }

    //Decodes a string masked with a repeating five-value XOR key
    private static String xorString(String s) {
        char[] charArray = s.toCharArray();
        int xor;

        for (int i = 0; i < charArray.length; i++) {
            // Each char is XORed with one of five values chosen by its position modulo 5, so
            // applying the method twice returns the input.
            switch (i % 5) {
                case 0: xor = 0x33; break;
                case 1: xor = 0x41; break;
                case 2: xor = 0x7B; break;
                case 3: xor = 0x16; break;
                default: xor = 0x6D; break;
            }
            charArray[i] = (char) (charArray[i] ^ xor);
        }
        return new String(charArray);
    }
}
