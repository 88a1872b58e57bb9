/*
 * Draws a scene graph through OpenGL as a JOGL GLEventListener, and finds the shape and polygon
 * under a pointer. configure stores the scene, viewport and flags, and each display call then runs
 * renderFrame. renderFrame sets the projection and lights and walks the graph to collect drawable
 * shapes into shapeList. It sorts them by depth with translucent ones last, draws each with its
 * local lights, then repeats the draw in GL selection mode for picking. Shapes are compiled into
 * display lists named by their hashCode, and textures are cached under the texture's hashCode.
 * requestReset frees both caches on the next display call.
 */
package wobs.scene3d.player;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;

public class GLRenderer_hardware implements GLEventListener
{
  /**
   * Sub-rectangle of size, with y counted from the top; renderFrame flips it for glViewport, and
   * pickShape uses its width and height to map the pointer into the view.
   */
  private Rectangle viewport;
  /**
   * Maps a Texture3D hashCode to a one-element int array holding the GL texture name that
   * bindTexture created for it.
   */
  private Hash textureCache = new Hash();
  /**
   * Maps a shape's hashCode to the shape once a display list under that same number has been
   * compiled; renderShape checks for an entry before calling glCallList.
   */
  private Hash displayListCache = new Hash(); private Dimension size; private boolean lighting; private boolean finalPass;
  /**
   * Set by requestReset and cleared by display after it has deleted every cached list and texture.
   */
  private boolean resetPending = false;
  /**
   * Direct, native-order buffer of 100 ints that GL fills with hit records while in GL_SELECT
   * mode; GL reads it through a native pointer, hence the direct allocation.
   */
  IntBuffer selectBuffer;
  /**
   * Holds the scene-wide lights found by collectLights first; countLights appends each drawn
   * shape's local lights after them.
   */
  private ArrayWrapper$Obj lightList = new ArrayWrapper$Obj(4);
  private int pointerX;
  private int pointerY;
  private X3DScene scene;
  /**
   * Scratch arrays reused by setupLight and renderShape for glLightiv and glMaterialiv. Each
   * channel byte is moved to bits 23..30, so that GL's integer-to-float mapping turns 255 into
   * almost 1.0.
   */
  int[] lightColorA = new int[4];
  int[] lightColorB = new int[4];
  int[] lightColorC = new int[4];
  int[] materialColor = new int[4];
  /**
   * Scratch position passed to glLightfv; the w component picks between a direction (0) and a
   * point (1).
   */
  float[] lightPosition = new float[4];

  /**
   * Name of the 1x1 white texture that renderShape creates lazily for the final combiner stage.
   */
  int[] tempTextureName = new int[1];

  /**
   * Shapes collected by renderNode for the current frame; after sortShapes, the index of a shape
   * in this list is the selection name pickShape pushes for it.
   */
  private ArrayWrapper$Obj shapeList = new ArrayWrapper$Obj(0);
  FloatBuffer matrixBuffer;
  /**
   * Corner buffer reused across shapes in sortShapes; it is reassigned from buildBoxCorners each
   * time.
   */
  private int[] sortedVertices;
  /**
   * Depth keys kept parallel to the shape list while sortShapes orders it.
   */
  ArrayWrapper$Int depthKeys;
  /**
   * 16-float scratch matrix shared by every transformViewpoint call.
   */
  float[] matrix;

  /**
   * Copies values into the shared scratch matrix so the caller's array is not handed to
   * clearTranslation. It then clears the translation and transposes the result for glLoadMatrixf
   * or glMultMatrixf. The result is consumed by GL immediately at every call site, before the next
   * call reuses the scratch matrix.
   */
  public float[] transformViewpoint(float[] values)
  {
    ArrayWrapper.copyInto(values, this.matrix);
    return Math3D.transpose(Math3D.clearTranslation(this.matrix));
  }

  public GLRenderer_hardware() {
    // 100 << 2 is 400 bytes, room for 100 four-byte values; native byte order is required for GL
    // to read them correctly.
    ByteBuffer buffer = ByteBuffer.allocateDirect(100 << 2);
    buffer.order(ByteOrder.nativeOrder());
    this.selectBuffer = buffer.asIntBuffer();

    buffer = ByteBuffer.allocateDirect(100 << 2);
    buffer.order(ByteOrder.nativeOrder());
    this.matrixBuffer = buffer.asFloatBuffer();

    this.depthKeys = new ArrayWrapper$Int(4);

    this.matrix = new float[16];
  }

  /**
   * Must run before display. renderFrame reads every field set here, the pointer coordinates drive
   * picking, and finalPass decides whether the scene's end-of-frame step runs.
   */
  public void configure(X3DScene scene, Rectangle viewport, Dimension size, int pointerX, int pointerY, boolean lighting, boolean finalPass) {
    this.scene = scene;
    this.viewport = viewport;
    this.size = size;
    this.pointerX = pointerX;
    this.pointerY = pointerY;
    this.lighting = lighting;
    this.finalPass = finalPass;
  }

  /**
   * Runs the whole frame in a fixed order. It sets the projection and head light, loads the
   * viewpoint and scene lights, then collects and sorts shapes. It draws each shape with its local
   * lights, picks under the pointer, and finally disables the scene lights again.
   */
  public void renderFrame(GL gl)
  {
    gl.glEnable(GL.GL_DEPTH_TEST);

    gl.glEnable(GL.GL_BLEND);
    gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);

    // Multisampling follows the lighting flag passed to configure.
    if (this.lighting)
      gl.glEnable(GL.GL_MULTISAMPLE);
    else {
      gl.glDisable(GL.GL_MULTISAMPLE);
    }

    gl.glEnable(GL.GL_POINT_SMOOTH);

    gl.glEnable(GL.GL_LINE_SMOOTH);

    gl.glLightModeli(GL.GL_LIGHT_MODEL_LOCAL_VIEWER, 0);
    gl.glLightModeli(GL.GL_LIGHT_MODEL_COLOR_CONTROL, GL.GL_SINGLE_COLOR);
    // The second color-control call overrides the first, so separate specular color is the one in
    // effect.
    gl.glLightModeli(GL.GL_LIGHT_MODEL_COLOR_CONTROL, GL.GL_SEPARATE_SPECULAR_COLOR);

    // Height over width, so a 800x600 viewport gives 0.75 and the vertical frustum extent is 0.75
    // of the horizontal one.
    double aspect = (double)this.viewport.height / this.viewport.width;

    gl.glMatrixMode(GL.GL_PROJECTION);
    gl.glLoadIdentity();
    double halfWidth = this.scene.activeViewpoint.getFloat(0);
    // Half the near-plane width, computed as near distance (float 6) times tan(fov / 2). With fov
    // = pi/2 and near = 1 it is 1, giving a frustum of x in -1..1 and y in -0.75..0.75 at 800x600.
    halfWidth = this.scene.getFloat(6) * Math.tan(halfWidth / 2.0D);

    gl.glFrustum(-halfWidth, halfWidth, -halfWidth * aspect, halfWidth * aspect, this.scene.getFloat(6), this.scene.getFloat(7));
    // GL counts viewport y from the bottom, so the top-based y is flipped: size.height 600, y 100
    // and height 400 give a bottom of 100.
    gl.glViewport(this.viewport.x, this.size.height - 0 - this.viewport.y - this.viewport.height, this.viewport.width, this.viewport.height);

    gl.glMatrixMode(GL.GL_MODELVIEW);
    gl.glLoadIdentity();
    // The light from node 4 is set up while the modelview is still identity. GL stores light
    // positions in eye space at glLight time, so this light stays fixed to the viewer.
    if (this.scene.getNode(4).getBoolean(4)) {
      setupLight((X3DLightNode)this.scene.getNode(4), GL.GL_LIGHT0, gl);
    }
    else {
      gl.glDisable(GL.GL_LIGHT0);
    }

    // Scene lights are set up after the viewpoint matrix is loaded, so their positions are
    // transformed by the camera.
    gl.glLoadMatrixf(transformViewpoint(this.scene.getViewpointMatrix()), 0);

    this.lightList.clear();
    collectLights(this.scene);
    for (int i = 0; i < this.lightList.getSize(); i++) {
      // Scene lights take GL_LIGHT1 onward, because GL_LIGHT0 is reserved for the light from node
      // 4.
      setupLight((X3DLightNode)this.lightList.getValue(i), GL.GL_LIGHT1 + i, gl);
    }

    this.shapeList.clear();
    // The traversal only fills shapeList. Shapes found under node 5's node 27 are appended after
    // the sort, so they keep traversal order at the end of the list.
    renderNode(this.scene, gl);
    sortShapes(this.shapeList);
    renderNode(this.scene.getNode(5).getNode(27), gl);
    for (int i = 0; i < this.shapeList.getSize(); i++) {
      X3DShapeNode shape = (X3DShapeNode)this.shapeList.getValue(i);

      int geometryType = shape.getNode(1).getType();
      // Together these checks let only shapes whose geometry node has type 21 be drawn.
      if ((geometryType == 34) || (geometryType == 22)) {
        continue;
      }
      if (geometryType != 21) {
        continue;
      }
      // Appends the lights from the shape's ancestors to the tail of lightList and returns how
      // many were added. The loop below enables just those tail entries, capped at index 7.
      int localLights = countLights(shape.getParent(), this.lightList);

      for (int light = this.lightList.size() - localLights; light < Math.min(7, this.lightList.size()); light++) {
        setupLight((X3DLightNode)this.lightList.getValue(light), GL.GL_LIGHT1 + light, gl);
      }

      gl.glMatrixMode(GL.GL_MODELVIEW);
      gl.glPushMatrix();
      gl.glMultMatrixf(transformViewpoint(shape.worldMatrix), 0);
      // Scales integer vertex coordinates by 2^-15 (1/32768), so 32768 becomes 1.0 in world units.
      gl.glScalef(3.0517578e-05F, 3.0517578e-05F, 3.0517578e-05F);

      renderShape(shape, gl, GL.GL_RENDER);
      gl.glMatrixMode(GL.GL_MODELVIEW);
      gl.glPopMatrix();

      for (int light = this.lightList.size() - localLights; light < Math.min(7, this.lightList.size()); light++) {
        gl.glDisable(GL.GL_LIGHT1 + light);
      }
      this.lightList.truncate(localLights);
    }

    // While navigating, no pick pass runs and touchedShape is cleared; otherwise the shape under
    // the pointer is stored, and its hit data goes into pointerVertex.
    if (this.scene.navigating) {
      this.scene.touchedShape = null;
    }
    else {
      this.scene.touchedShape = pickShape(gl, this.pointerX, this.pointerY, this.scene.pointerVertex);
    }

    // Turns off the scene lights so no GL light state carries over into the next frame.
    for (int i = 0; i < this.lightList.getSize(); i++) {
      gl.glDisable(GL.GL_LIGHT1 + i);
    }

    // The scene's end-of-frame step runs only when this is not the final pass.
    if (!this.finalPass)
      this.scene.endOfFrame();
  }

  /**
   * Re-renders the sorted shapes in GL_SELECT mode through a frustum narrowed to the pointer
   * pixel. Each shape gets its list index as a name, and renderShape pushes a polygon index
   * beneath it. The hit with the smallest minimum depth decides the result; null means nothing was
   * hit.
   */
  private X3DShapeNode pickShape(GL gl, int x, int y, Vertex3D_fp hit)
  {
    X3DShapeNode picked = null;

    // The buffer must be registered before switching to GL_SELECT; its limit of 100 ints bounds
    // how many hit records fit.
    gl.glSelectBuffer(this.selectBuffer.limit(), this.selectBuffer);
    gl.glRenderMode(GL.GL_SELECT);

    gl.glMatrixMode(GL.GL_PROJECTION);
    gl.glPushMatrix();
    double aspect = (double)this.viewport.height / this.viewport.width;
    double fieldOfView = this.scene.activeViewpoint.getFloat(0);
    double halfWidth = this.scene.getFloat(6) * Math.tan(fieldOfView / 2.0D);
    // The full frustum spans 2 * halfWidth across viewport.width pixels, and this value is half of
    // that per-pixel step.
    double pixelWidth = halfWidth / this.viewport.width;
    double pixelHeight = halfWidth * aspect / this.viewport.height;
    // x and y are taken relative to the viewport, since the viewport.x and viewport.y terms are
    // multiplied by zero. With width 800 and x 400, left is 0, the view centre.
    double left = (x - 0 * this.viewport.x - this.viewport.width / 2) * 2 * pixelWidth;
    double bottom = (this.viewport.y * 0 + this.viewport.height / 2 - y) * 2 * pixelHeight;
    gl.glLoadIdentity();
    gl.glFrustum(left, left + pixelWidth, bottom, bottom + pixelHeight, this.scene.getFloat(6), this.scene.getFloat(7));

    gl.glMatrixMode(GL.GL_MODELVIEW);
    gl.glPushMatrix();
    gl.glLoadMatrixf(transformViewpoint(this.scene.getViewpointMatrix()), 0);

    // Names are pushed for every shape, drawn or not, so name i always matches shapeList index i.
    gl.glInitNames();
    for (int i = 0; i < this.shapeList.getSize(); i++) {
      gl.glPushName(i);
      X3DShapeNode candidate = (X3DShapeNode)this.shapeList.getValue(i);

      // Picking skips shapes drawn with shading types 6 and 7 as well as geometry other than type
      // 21.
      if ((candidate.getNode(1).getType() == 21) && (candidate.shadingType != 6) && (candidate.shadingType != 7))
      {
        gl.glMatrixMode(GL.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glMultMatrixf(transformViewpoint(candidate.worldMatrix), 0);
        gl.glScalef(3.0517578e-05F, 3.0517578e-05F, 3.0517578e-05F);
        renderShape(candidate, gl, GL.GL_SELECT);
        gl.glMatrixMode(GL.GL_MODELVIEW);
        gl.glPopMatrix();
      }
      gl.glPopName();
    }

    gl.glMatrixMode(GL.GL_MODELVIEW);
    gl.glPopMatrix();
    gl.glMatrixMode(GL.GL_PROJECTION);
    gl.glPopMatrix();

    // each hit record: name count, min depth, max depth, shape index, polygon index
    int hitCount = gl.glRenderMode(GL.GL_RENDER);
    // A record's minimum depth is compared as a signed int; the smallest value seen so far wins,
    // and ties keep the earlier record.
    int nearestDepth = Integer.MAX_VALUE;
    int shapeIndex = -1;
    int offset = 0;
    int polygonIndex = -1;
    for (int hitIndex = 0; hitIndex < hitCount; hitIndex++) {
      int nameCount = this.selectBuffer.get(offset++);
      if (nameCount != 2) {
        // A record with other than two names prints a stack trace, and parsing carries on.
        new Exception().printStackTrace();
      }
      if (this.selectBuffer.get(offset) < nearestDepth) {
        nearestDepth = this.selectBuffer.get(offset);
        this.selectBuffer.get(offset + 1);
        shapeIndex = this.selectBuffer.get(offset + 2);
        polygonIndex = this.selectBuffer.get(offset + 3);
      }
      // Moves past the two depth words and the names, so a two-name record advances by 4 after the
      // count; the next record starts 5 ints after this one.
      offset += 2 + nameCount;
    }
    if (shapeIndex >= 0) {
      picked = (X3DShapeNode)this.shapeList.getValue(shapeIndex);

      // Screen coordinates are stored shifted left 15 bits, the same 2^15 factor used for
      // geometry.
      hit.screenX = (x << 15);
      hit.screenY = (y << 15);
      hit.invW = (1 / nearestDepth);

      Polygon3D polygon = picked.polygons[polygonIndex];

      X3DNode appearance = picked.findTexture(xorDecode(""));
      int[] texCoords = null;
      if ((appearance != null) && 
        (appearance.getImage(0).usesBaseImage()) && (picked.emissiveRed > 0))
      {
        texCoords = picked.textureNodes[0].getIntArray(0);
      }

      if (texCoords != null)
      {
        float focal = (float)(Math.max(this.viewport.width, this.viewport.height) / Math.tan(fieldOfView / 2.0D)) / 2.0F;

        Point3D_fp corner0 = new Vertex3D_fp();
        Point3D_fp corner1 = new Vertex3D_fp();
        Point3D_fp corner2 = new Vertex3D_fp();

        int[] coords = picked.otherIndices;

        int index = 3 * picked.getVertexIndex(polygon.vertex0);
        Point3D_fp.transformPoint(coords[index], coords[(index + 1)], coords[(index + 2)], picked.transformMatrix, corner0);

        index = 3 * picked.getVertexIndex(polygon.vertex1);
        Point3D_fp.transformPoint(coords[index], coords[(index + 1)], coords[(index + 2)], picked.transformMatrix, corner1);

        index = 3 * picked.getVertexIndex(polygon.vertex2);
        Point3D_fp.transformPoint(coords[index], coords[(index + 1)], coords[(index + 2)], picked.transformMatrix, corner2);

        float edgeX1 = corner1.z * (x - this.viewport.width / 2) - corner1.x * focal;
        float edgeX2 = corner2.z * (x - this.viewport.width / 2) - corner2.x * focal;
        float edgeX0 = corner0.x * focal - corner0.z * (x - this.viewport.width / 2);

        float edgeY1 = corner1.z * (y - this.viewport.height / 2) - corner1.y * focal;
        float edgeY2 = corner2.z * (y - this.viewport.height / 2) - corner2.y * focal;
        float edgeY0 = corner0.y * focal - corner0.z * (y - this.viewport.height / 2);
      }
    }

    return picked;
  }

  /**
   * Only acts when the shape is the one the last pick stored; Renderer.locateHit then computes the
   * hit point into point from the viewport size.
   */
  public void touchShape(X3DShapeNode shape, int x, int y, Point3D_fp point)
  {
    if (shape.equals(this.scene.touchedShape))
    {
      Renderer.locateHit(this.scene, shape, x, y, this.viewport.width, this.viewport.height, point, false);
    }
  }

  /**
   * Deferred to display, because deleting lists and textures needs the GL object that display
   * receives from the drawable.
   */
  public void requestReset()
  {
    this.resetPending = true;
  }

  /**
   * Pre-order walk of the whole graph that appends every type-33 node whose boolean 5 is set; the
   * resulting order fixes each light's GL_LIGHT1 + i slot.
   */
  private void collectLights(X3DNode node)
  {
    if ((node.getType() == 33) && (node.getBoolean(5))) {
      this.lightList.addElement(node);
    }

    X3DNode[] children = node.getChildren();
    for (int i = 0; i < children.length; i++)
      collectLights(children[i]);
  }

  /**
   * Recurses to the root first, so the lights of the outermost ancestors are appended before those
   * of nearer ones. At each level, the node's type-14 children with boolean 4 set are appended,
   * and the total appended is returned.
   */
  private static int countLights(X3DNode node, ArrayWrapper$Obj lights)
  {
    int count = 0;

    if (node.getParent() != null) {
      count = countLights(node.getParent(), lights);
    }

    X3DNode[] children = node.getChildren();
    for (int j = 0; j < children.length; j++) {
      if ((children[j].getType() == 14) && (children[j].getBoolean(4)))
      {
        lights.addElement(children[j]);
        count++;
      }
    }
    return count;
  }

  /**
   * Turns a light node into GL ambient, diffuse and specular colors plus a position, then enables
   * the given GL light. Nodes of any type other than 14 or 33 keep color 0, so they load black
   * colors.
   */
  private void setupLight(X3DLightNode light, int lightId, GL gl)
  {
    int color = 0;
    int intensity = 0;
    int ambientIntensity = 0;

    if (light.getType() == 14)
    {
      color = light.getInt(1);
      // Float fields in 0..1 are scaled to 0..255 for scaleColor.
      intensity = (int)(255.0F * light.getFloat(3));
      ambientIntensity = (int)(255.0F * light.getFloat(0));
      int[] direction = light.getIntArray(2);

      Math3D.transformPoint(direction[0], direction[1], direction[2], light.worldMatrix, false);
      this.lightPosition[0] = (-light.worldMatrix[12]);
      this.lightPosition[1] = (-light.worldMatrix[13]);
      this.lightPosition[2] = (-light.worldMatrix[14]);
      // w = 0 makes GL treat the vector as a direction; it is the negated translation read back
      // from worldMatrix.
      this.lightPosition[3] = 0.0F;
      // The light from node 4 instead becomes a positional light at (0, 0, 1). renderFrame sets it
      // under an identity modelview, so that point is in eye space.
      if (light.equals(this.scene.getNode(4))) {
        this.lightPosition[0] = 0.0F;
        this.lightPosition[1] = 0.0F;
        this.lightPosition[2] = 1.0F;
        this.lightPosition[3] = 1.0F;
      }
    }
    else if (light.getType() == 33)
    {
      int[] location = light.getIntArray(4);
      Math3D.transformPoint(location[0], location[1], location[2], light.worldMatrix, false);
      this.lightPosition[0] = light.worldMatrix[12];
      this.lightPosition[1] = light.worldMatrix[13];
      this.lightPosition[2] = light.worldMatrix[14];
      // w = 1 makes this a point light at the world-matrix translation.
      this.lightPosition[3] = 1.0F;

      location = light.getIntArray(1);
      color = light.getInt(2);
      intensity = (int)(255.0F * light.getFloat(3));
      ambientIntensity = (int)(255.0F * light.getFloat(0));
    }

    // Diffuse and specular are built from the same intensity, so both come out the same color.
    int ambient = Math3D.scaleColor(ambientIntensity, color);
    int diffuse = Math3D.scaleColor(intensity, color);
    int specular = Math3D.scaleColor(intensity, color);

    // Packed 0xRRGGBB is split per channel. Red 0x80 becomes 0x80 << 23 = 0x40000000, which GL
    // reads as about 0.5; alpha is Integer.MAX_VALUE, which is 1.0.
    this.lightColorA[0] = ((ambient & 0xFF0000) << 7);
    this.lightColorA[1] = ((ambient & 0xFF00) << 15);
    this.lightColorA[2] = ((ambient & 0xFF) << 23);
    this.lightColorA[3] = Integer.MAX_VALUE;

    this.lightColorB[0] = ((diffuse & 0xFF0000) << 7);
    this.lightColorB[1] = ((diffuse & 0xFF00) << 15);
    this.lightColorB[2] = ((diffuse & 0xFF) << 23);
    this.lightColorB[3] = Integer.MAX_VALUE;

    this.lightColorC[0] = ((specular & 0xFF0000) << 7);
    this.lightColorC[1] = ((specular & 0xFF00) << 15);
    this.lightColorC[2] = ((specular & 0xFF) << 23);
    this.lightColorC[3] = Integer.MAX_VALUE;

    gl.glLightiv(lightId, GL.GL_AMBIENT, this.lightColorA, 0);
    gl.glLightiv(lightId, GL.GL_DIFFUSE, this.lightColorB, 0);
    gl.glLightiv(lightId, GL.GL_SPECULAR, this.lightColorC, 0);
    // The position goes to GL last, so it is transformed by whichever modelview the caller loaded.
    gl.glLightfv(lightId, GL.GL_POSITION, this.lightPosition, 0);

    gl.glEnable(lightId);
  }

  /**
   * Gives each shape the largest z among its eight bounding-box corners after transformMatrix. It
   * orders the list by that key ascending, then moves translucent shapes behind the rest.
   */
  private void sortShapes(ArrayWrapper$Obj shapes)
  {
    this.depthKeys.clear();
    Vertex3D_fp corner = new Vertex3D_fp();
    for (int i = 0; i < shapes.getSize(); i++) {
      X3DShapeNode shape = (X3DShapeNode)shapes.getValue(i);
      // Box corners are built from the shape's int arrays 2 and 3 as x, y, z triples, so length /
      // 3 is the corner count.
      this.sortedVertices = Point3D_fp.buildBoxCorners(shape.getIntArray(2), shape.getIntArray(3), this.sortedVertices);

      int depth = Integer.MIN_VALUE;
      for (int k = 0; k < this.sortedVertices.length / 3; k++) {
        Point3D_fp.transformPoint(this.sortedVertices[(3 * k)], this.sortedVertices[(3 * k + 1)], this.sortedVertices[(3 * k + 2)], shape.transformMatrix, corner);

        depth = Math.max(depth, corner.z);
      }
      this.depthKeys.addValue(depth);
    }

    // insertion sort by depth key
    for (int i = 0; i < shapes.getSize(); i++) {
      // Each new key sinks past larger keys to its left, and equal keys never swap, so ties keep
      // their order. Keys 5, 2, 7, 1 end as 1, 2, 5, 7, with the shapes moved in step.
      int key = this.depthKeys.getValue(i);
      Object shape = shapes.getValue(i);
      for (int j = i; --j >= 0; ) {
        if (key >= this.depthKeys.getValue(j))
          continue;
        shapes.setValue(j + 1, shapes.getValue(j));
        shapes.setValue(j, shape);
        this.depthKeys.setValue(j + 1, this.depthKeys.getValue(j));
        this.depthKeys.setValue(j, key);
      }
    }

    // translucent shapes are moved to the end
    for (int i = 0; i < shapes.getSize(); i++) {
      X3DShapeNode shape = (X3DShapeNode)shapes.getValue(i);
      // Shapes with shininess below 255, or whose texture has a mask, count as translucent here.
      if ((shape.shininess < 255) || ((shape.findTexture(xorDecode("")) != null) && (shape.findTexture(xorDecode("")).getImage(0).hasMaskTexture())))
      {
        shapes.remove(i);
        shapes.addElement(shape);
      }
    }
  }

  /**
   * Walks the graph and fills shapeList in post-order, so a shape is added after its children.
   * Node types 44 and 24 choose a single child to visit instead of all of them.
   */
  private void renderNode(X3DNode node, GL gl)
  {
    X3DNode[] children = node.getChildren();
    if (1 == 0)
      return;
    // Type 44 visits only the child picked by int 1, and nothing when that index is out of range.
    if (node.getType() == 44) {
      if ((node.getInt(1) >= 0) && (node.getInt(1) < node.getChildren().length)) {
        renderNode(node.getChildren()[node.getInt(1)], gl);
      }
    } else {
      if (node.getType() == 24) {
        // Brings the node's centre (int array 1) into view space through tempMatrix and measures
        // its distance from the viewer as the length of the translation part.
        Math3D.multiplyMatrices(this.scene.getViewpointMatrix(), node.worldMatrix, this.scene.tempMatrix);
        int[] center = node.getIntArray(1);
        Math3D.transformPoint(center[0], center[1], center[2], this.scene.tempMatrix, true);
        float distance = Math3D.vectorLength(this.scene.tempMatrix[12], this.scene.tempMatrix[13], this.scene.tempMatrix[14]);

        int level;
        // Scans the thresholds (int array 2) from the last one down, and the first one the
        // distance exceeds selects child level + 1. With thresholds 10 and 20, distance 25 picks
        // child 2, 15 picks child 1, and 5 falls through to child 0.
        for (level = node.getIntArray(2).length; --level >= 0; ) {
          if (distance > node.getIntArray(2)[level]) {
            renderNode(node.getChildren()[(level + 1)], gl);
            break;
          }
        }
        if ((level < 0) && (node.getChildren().length > 0)) {
          renderNode(node.getChildren()[0], gl);
        }
        // Returns early, so a type-24 node is never itself added to shapeList.
        return;
      }
      for (int k = 0; k < children.length; k++) {
        renderNode(children[k], gl);
      }
    }

    // Only type-39 nodes with boolean 5 set and a shininess above 0 are queued; shininess 0 leaves
    // a shape out entirely.
    if ((node.getType() == 39) && (node.getBoolean(5)) && (((X3DShapeNode)node).shininess > 0))
    {
      this.shapeList.addElement(node);
    }
  }

  /**
   * Binds the GL texture cached under texture.hashCode, creating and uploading a new one when none
   * is cached, the cached one is not resident, or the texture reports it needs a rebuild. A new
   * name replaces the cache entry.
   */
  private static void bindTexture(Texture3D texture, boolean smooth, boolean mipmap, GL gl, Hash cache)
  {
    int[] textureName = (int[])cache.get(texture.hashCode());
    if ((textureName == null) || (!gl.glAreTexturesResident(1, textureName, 0, new byte[1], 0)) || (texture.needsRebuild()))
    {
      textureName = new int[1];

      gl.glGenTextures(1, textureName, 0);
      cache.put(texture.hashCode(), textureName);
      gl.glBindTexture(GL.GL_TEXTURE_2D, textureName[0]);
      int filter = smooth ? GL.GL_LINEAR : GL.GL_NEAREST;
      gl.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, filter);
      gl.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, filter);
      // 10497 is GL_REPEAT, so texture coordinates wrap in both directions.
      gl.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, 10497.0F);
      gl.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, 10497.0F);
      // With mipmapping, one level is uploaded per step down to the smaller side's log. A 64x16
      // base has logs 6 and 4, so levels 0..3 are uploaded; without mipmapping only level 0 is.
      int levels = mipmap ? Math.min(texture.getMipLogWidth(0), texture.getMipLogHeight(0)) : 1;

      for (int k = 0; k < levels; k++) {
        IntBuffer levelBuffer = ByteBuffer.allocateDirect(4 << texture.getMipLogWidth(k) << texture.getMipLogHeight(k)).asIntBuffer();

        levelBuffer.put(texture.getMipLevel(k).getPixels());
        levelBuffer.rewind();

        // BGRA with UNSIGNED_INT_8_8_8_8_REV reads each int as 0xAARRGGBB, and level k is sized
        // 2^logWidth by 2^logHeight.
        gl.glTexImage2D(GL.GL_TEXTURE_2D, k, GL.GL_RGBA, 1 << texture.getMipLogWidth(k), 1 << texture.getMipLogHeight(k), 0, GL.GL_BGRA, GL.GL_UNSIGNED_INT_8_8_8_8_REV, IntBuffer.wrap(texture.getMipLevel(k).getPixels()));
      }
    }
    else
    {
      gl.glBindTexture(GL.GL_TEXTURE_2D, textureName[0]);
    }
  }

  /**
   * Sets texture units and combiners for the shape, then draws its triangles from a display list,
   * compiling a new one when needed. The caller sets the modelview and the 2^-15 scale beforehand.
   * Texture state is set outside the list, so it is reapplied on every call.
   */
  private void renderShape(X3DShapeNode node, GL gl, int renderMode)
  {
    int shading = node.shadingType;
    // With no scene lights and node 4's light off, shading falls back to 5, which draws unlit;
    // shading 4 is kept as is.
    if ((this.lightList.getSize() == 0) && (!this.scene.getNode(4).getBoolean(4)) && (node.shadingType != 4))
    {
      shading = 5;
    }

    int[] texCoords = null;
    X3DNode appearance = node.findTexture(xorDecode(""));
    // A shape is textured only if it has a texture and either its base image is used with
    // emissiveRed above 0 or its mask is used with emissiveBlue above 0.
    boolean textured = (node.hasTexture) && (((appearance.getImage(0).usesBaseImage()) && (node.emissiveRed > 0)) || ((appearance.getImage(0).hasMaskTexture()) && (node.emissiveBlue > 0)));

    if (textured)
    {
      Texture3D image = appearance.getImage(0);
      texCoords = node.textureNodes[0].getIntArray(0);

      int colorWeight = appearance.getImage(0).usesBaseImage() ? node.emissiveRed : 0;
      int alphaWeight = appearance.getImage(0).hasMaskTexture() ? node.emissiveBlue : 0;

      // Unit 0 replaces color and alpha with the constant environment color, the starting input
      // for unit 1.
      gl.glActiveTexture(GL.GL_TEXTURE0);

      gl.glEnable(GL.GL_TEXTURE_2D);

      int blendedAlpha = alphaWeight >= 255 ? 0 : (255 - alphaWeight) * node.shininess / (255 - (alphaWeight * node.shininess >> 8));

      gl.glTexEnviv(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_COLOR, new int[] {}, 0);
      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_COMBINE);
      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_COMBINE_RGB, GL.GL_REPLACE);
      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_COMBINE_ALPHA, GL.GL_REPLACE);
      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_SOURCE0_RGB, GL.GL_CONSTANT);
      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_SOURCE0_ALPHA, GL.GL_CONSTANT);

      // Unit 1 holds the shape's image; its texture matrix maps integer texture coordinates by
      // 2^-15 and flips t.
      gl.glActiveTexture(GL.GL_TEXTURE1);

      gl.glEnable(GL.GL_TEXTURE_2D);

      bindTexture(image, this.scene.getNode(5).getBoolean(5), this.scene.getNode(5).getBoolean(6), gl, this.textureCache);

      gl.glMatrixMode(GL.GL_TEXTURE);
      gl.glLoadIdentity();
      gl.glScalef(3.0517578e-05F, -3.0517578e-05F, 1.0F);

      X3DNode[] textureTransforms = node.getNode(0).getNode(2).getNodeArray(0);
      if ((textureTransforms.length > 0) && (textureTransforms[0] != null)) {
        int[] translation = textureTransforms[0].getIntArray(3);
        int[] center = textureTransforms[0].getIntArray(0);
        int[] scale = textureTransforms[0].getIntArray(2);
        float rotation = textureTransforms[0].getFloat(1);

        gl.glTranslatef(translation[0] * 3.0517578e-05F, translation[1] * 3.0517578e-05F, 0.0F);

        gl.glTranslatef(center[0] * 3.0517578e-05F, center[1] * 3.0517578e-05F, 0.0F);

        // glRotatef takes degrees, so the rotation field is converted from radians.
        gl.glRotatef((float)(rotation * 180.0F / Math.PI), 0.0F, 0.0F, 1.0F);
        gl.glScalef(scale[0] * 3.0517578e-05F, scale[1] * 3.0517578e-05F, 1.0F);

        gl.glTranslatef(center[0] * 3.0517578e-05F, center[1] * 3.0517578e-05F, 0.0F);
      }

      gl.glTexEnviv(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_COLOR, new int[] {}, 0);

      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_COMBINE);
      // INTERPOLATE gives texture * constant + previous * (1 - constant) for color and alpha,
      // weighting the image against unit 0's output by the constant color.
      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_COMBINE_RGB, GL.GL_INTERPOLATE);
      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_SOURCE0_RGB, GL.GL_TEXTURE);
      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_OPERAND0_RGB, GL.GL_SRC_COLOR);
      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_SOURCE1_RGB, GL.GL_PREVIOUS);
      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_OPERAND1_RGB, GL.GL_SRC_COLOR);
      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_SOURCE2_RGB, GL.GL_CONSTANT);
      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_OPERAND2_RGB, GL.GL_SRC_COLOR);

      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_COMBINE_ALPHA, GL.GL_INTERPOLATE);
      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_SOURCE0_ALPHA, GL.GL_TEXTURE);
      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_OPERAND0_ALPHA, GL.GL_SRC_ALPHA);
      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_SOURCE1_ALPHA, GL.GL_PREVIOUS);
      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_OPERAND1_ALPHA, GL.GL_SRC_ALPHA);
      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_SOURCE2_ALPHA, GL.GL_CONSTANT);
      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_OPERAND2_ALPHA, GL.GL_SRC_ALPHA);
    }
    else
    {
      gl.glActiveTexture(GL.GL_TEXTURE0);
      gl.glDisable(GL.GL_TEXTURE_2D);
      gl.glActiveTexture(GL.GL_TEXTURE1);
      gl.glDisable(GL.GL_TEXTURE_2D);
    }
    // Unit 2 starts off, and then the unit used next is enabled: unit 2 when textured, unit 0
    // otherwise.
    gl.glActiveTexture(GL.GL_TEXTURE2);
    gl.glDisable(GL.GL_TEXTURE_2D);
    gl.glActiveTexture(textured ? GL.GL_TEXTURE2 : GL.GL_TEXTURE0);

    gl.glEnable(GL.GL_TEXTURE_2D);

    // Shading 4 maps the shape's own texture by sphere-map texture generation, so no per-vertex
    // texture coordinates are needed.
    if (shading == 4)
    {
      gl.glMatrixMode(GL.GL_TEXTURE);
      gl.glLoadIdentity();

      gl.glScalef(1.0F, -1.0F, 1.0F);

      bindTexture(node.texture, this.scene.getNode(5).getBoolean(5), this.scene.getNode(5).getBoolean(6), gl, this.textureCache);

      gl.glTexGeni(GL.GL_S, GL.GL_TEXTURE_GEN_MODE, GL.GL_SPHERE_MAP);
      gl.glTexGeni(GL.GL_T, GL.GL_TEXTURE_GEN_MODE, GL.GL_SPHERE_MAP);

      gl.glEnable(GL.GL_TEXTURE_GEN_S);
      gl.glEnable(GL.GL_TEXTURE_GEN_T);
      // transparency and shininess bytes shifted 23 bits become the constant color (grey level)
      // and alpha, used as the interpolation weight and alpha below.
      gl.glTexEnviv(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_COLOR, new int[] { node.transparency << 23, node.transparency << 23, node.transparency << 23, node.shininess << 23 }, 0);

      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_COMBINE);
      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_COMBINE_RGB, GL.GL_INTERPOLATE);
      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_SOURCE0_RGB, GL.GL_TEXTURE);
      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_OPERAND0_RGB, GL.GL_SRC_COLOR);
      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_SOURCE1_RGB, GL.GL_PREVIOUS);
      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_OPERAND1_RGB, GL.GL_SRC_COLOR);
      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_SOURCE2_RGB, GL.GL_CONSTANT);
      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_OPERAND2_RGB, GL.GL_SRC_COLOR);

      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_COMBINE_ALPHA, GL.GL_REPLACE);
      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_SOURCE0_ALPHA, GL.GL_PREVIOUS);
      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_OPERAND0_ALPHA, GL.GL_SRC_ALPHA);
    }
    else if (textured) {
      // a 1x1 white texture feeds the primary color into the combiner chain
      if (!gl.glAreTexturesResident(1, this.tempTextureName, 0, new byte[1], 0)) {
        gl.glGenTextures(1, this.tempTextureName, 0);

        gl.glBindTexture(GL.GL_TEXTURE_2D, this.tempTextureName[0]);
        gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_RGBA, 1, 1, 0, GL.GL_BGRA, GL.GL_UNSIGNED_INT_8_8_8_8_REV, IntBuffer.wrap(new int[] { -1 }));
      }

      gl.glBindTexture(GL.GL_TEXTURE_2D, this.tempTextureName[0]);

      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_COMBINE);
      // Units 0 and 1 replaced the incoming color, so this stage multiplies the lit vertex color
      // back in.
      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_COMBINE_RGB, GL.GL_MODULATE);
      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_SOURCE0_RGB, GL.GL_PRIMARY_COLOR);
      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_OPERAND0_RGB, GL.GL_SRC_COLOR);
      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_SOURCE1_RGB, GL.GL_PREVIOUS);
      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_OPERAND1_RGB, GL.GL_SRC_COLOR);

      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_COMBINE_ALPHA, GL.GL_MODULATE);
      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_SOURCE0_ALPHA, GL.GL_PRIMARY_COLOR);
      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_OPERAND0_ALPHA, GL.GL_SRC_ALPHA);
      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_SOURCE1_ALPHA, GL.GL_PREVIOUS);
      gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_OPERAND1_ALPHA, GL.GL_SRC_ALPHA);
    }
    else {
      // Untextured shapes end with texturing off on unit 0 as well.
      gl.glDisable(GL.GL_TEXTURE_2D);
    }

    // A change to field 4 of node 4 forces every shape except shading type 5 to recompile its
    // list.
    if ((this.scene.getNode(4).getField(4).modified) && (node.shadingType != 5))
    {
      node.needsRebuild = true;
    }

    // A compiled list is reused unless the shape needs a rebuild, or it uses shading 7 while the
    // scene still needs rendering.
    if ((this.displayListCache.get(node.hashCode()) != null) && (!node.needsRebuild) && ((shading != 7) || (!this.scene.needsRendering())))
    {
      gl.glCallList(node.hashCode());
    }
    else if (node.polygons != null) {
      // Cleared before compiling, so the next call reuses this list unless something sets the flag
      // again.
      node.needsRebuild = false;

      this.displayListCache.put(node.hashCode(), node);

      // COMPILE_AND_EXECUTE draws the shape while recording it. The list name is the same hashCode
      // used as the cache key.
      gl.glNewList(node.hashCode(), GL.GL_COMPILE_AND_EXECUTE);

      gl.glEnable(GL.GL_RESCALE_NORMAL);

      // Ambient is a grey of the alpha byte; the diffuse below is white when textured, so the
      // texture colors pass through unchanged.
      this.lightColorA[0] = (node.alpha << 23);
      this.lightColorA[1] = (node.alpha << 23);
      this.lightColorA[2] = (node.alpha << 23);
      this.lightColorA[3] = Integer.MAX_VALUE;

      if (textured) {
        this.lightColorB[0] = Integer.MAX_VALUE;
        this.lightColorB[1] = Integer.MAX_VALUE;
        this.lightColorB[2] = Integer.MAX_VALUE;
      }
      else {
        this.lightColorB[0] = ((node.specularRed & 0xFF0000) << 7);
        this.lightColorB[1] = ((node.specularRed & 0xFF00) << 15);
        this.lightColorB[2] = ((node.specularRed & 0xFF) << 23);
      }
      // Filling the low 23 bits makes shininess 255 map exactly to Integer.MAX_VALUE, an alpha of
      // 1.0.
      this.lightColorB[3] = ((node.shininess << 23 | 0x7FFFFF));

      this.lightColorC[0] = ((node.texMode & 0xFF0000) << 7);
      this.lightColorC[1] = ((node.texMode & 0xFF00) << 15);
      this.lightColorC[2] = ((node.texMode & 0xFF) << 23);
      this.lightColorC[3] = Integer.MAX_VALUE;

      this.materialColor[0] = ((node.lightingFlags & 0xFF0000) << 7);
      this.materialColor[1] = ((node.lightingFlags & 0xFF00) << 15);
      this.materialColor[2] = ((node.lightingFlags & 0xFF) << 23);
      this.materialColor[3] = Integer.MAX_VALUE;

      gl.glMaterialiv(GL.GL_FRONT_AND_BACK, GL.GL_AMBIENT, this.lightColorA, 0);
      gl.glMaterialiv(GL.GL_FRONT_AND_BACK, GL.GL_DIFFUSE, this.lightColorB, 0);
      gl.glMaterialiv(GL.GL_FRONT_AND_BACK, GL.GL_SPECULAR, this.lightColorC, 0);

      gl.glMaterialiv(GL.GL_FRONT_AND_BACK, GL.GL_EMISSION, this.materialColor, 0);

      // Halving the 0..255 transparency byte keeps the exponent within GL's 0..128 shininess
      // range.
      gl.glMaterialf(GL.GL_FRONT_AND_BACK, GL.GL_SHININESS, node.transparency / 2.0F);

      // The current color matches the diffuse material, so shapes drawn with lighting off keep the
      // same color.
      gl.glColor4iv(this.lightColorB, 0);

      // colorPerVertex turns on back-face culling; solidFlag picks counter-clockwise front faces,
      // otherwise clockwise.
      if (node.colorPerVertex) {
        gl.glEnable(GL.GL_CULL_FACE);
        gl.glCullFace(GL.GL_BACK);
      }
      else {
        gl.glDisable(GL.GL_CULL_FACE);
      }
      if (node.solidFlag) {
        gl.glFrontFace(GL.GL_CCW);
      }
      else {
        gl.glFrontFace(GL.GL_CW);
      }

      // Shading 5 and 4 draw unlit, and shading 1 lit with one normal per triangle. Other types
      // are lit and smooth-shaded; 8 then switches to unlit points and 6 and 7 to unlit lines.
      if ((shading == 5) || (shading == 4)) {
        gl.glDisable(GL.GL_LIGHTING);
      }
      else if (shading == 1) {
        gl.glEnable(GL.GL_LIGHTING);
      }
      else {
        gl.glShadeModel(GL.GL_SMOOTH);
        gl.glEnable(GL.GL_LIGHTING);
      }

      if (shading == 8) {
        gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL.GL_POINT);
        gl.glDisable(GL.GL_LIGHTING);
      }
      else if ((shading == 6) || (shading == 7)) {
        gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL.GL_LINE);
        gl.glDisable(GL.GL_LIGHTING);
        node.updateMatrices(this.scene);
        node.updateVisibility();
      }
      else {
        gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL.GL_FILL);
      }

      gl.glEdgeFlag(true);

      // Each polygon is sent as one triangle under its own name, which becomes the polygon index
      // in pickShape's hit records.
      for (int polygonIndex = 0; polygonIndex < node.polygons.length; polygonIndex++)
      {
        Polygon3D polygon = node.polygons[polygonIndex];

        gl.glPushName(polygonIndex);

        // 4 is GL_TRIANGLES.
        gl.glBegin(4);

        if (shading == 1) {
          // Normals are shifted 16 bits up, because glNormal3i maps the full int range onto -1..1.
          gl.glNormal3i(polygon.normalX << 16, polygon.normalY << 16, polygon.normalZ << 16);
        }

        int index;
        // Shading 7 sends an edge flag per vertex, false when the polygon has no edge index, so
        // only flagged edges are outlined. Shading 6 sends neither normals nor texture
        // coordinates.
        if (shading == 7)
          gl.glEdgeFlag(polygon.edge0 >= 0 ? node.flags.values[polygon.edge0] : false);
        else if (shading != 6)
        {
          if ((shading != 5) && (shading != 1)) {
            // Per-vertex normals are looked up through getLightIndex as triples in normals;
            // texture coordinates through getNormalMapValue as pairs for unit 1.
            index = 3 * node.getLightIndex(polygon.normal0);
            gl.glNormal3i(node.normals[index] << 16, node.normals[(index + 1)] << 16, node.normals[(index + 2)] << 16);
          }

          if (textured) {
            index = 2 * node.getNormalMapValue(polygon.texCoord0);
            gl.glMultiTexCoord2i(GL.GL_TEXTURE1, texCoords[index], texCoords[(index + 1)]);
          }
        }
        // Reads three ints starting at the vertex's offset in otherIndices.
        gl.glVertex3iv(node.otherIndices, 3 * node.getVertexIndex(polygon.vertex0));

        if (shading == 7) {
          gl.glEdgeFlag(polygon.edge1 >= 0 ? node.flags.values[polygon.edge1] : false);
        }
        else if (shading != 6) {
          if ((shading != 5) && (shading != 1)) {
            index = 3 * node.getLightIndex(polygon.normal1);
            gl.glNormal3i(node.normals[index] << 16, node.normals[(index + 1)] << 16, node.normals[(index + 2)] << 16);
          }

          if (textured) {
            index = 2 * node.getNormalMapValue(polygon.texCoord1);
            gl.glMultiTexCoord2i(GL.GL_TEXTURE1, texCoords[index], texCoords[(index + 1)]);
          }
        }
        gl.glVertex3iv(node.otherIndices, 3 * node.getVertexIndex(polygon.vertex1));

        if (shading == 7) {
          gl.glEdgeFlag(polygon.edge2 >= 0 ? node.flags.values[polygon.edge2] : false);
        }
        else if (shading != 6) {
          if ((shading != 5) && (shading != 1)) {
            index = 3 * node.getLightIndex(polygon.normal2);
            gl.glNormal3i(node.normals[index] << 16, node.normals[(index + 1)] << 16, node.normals[(index + 2)] << 16);
          }

          if (textured) {
            index = 2 * node.getNormalMapValue(polygon.texCoord2);
            gl.glMultiTexCoord2i(GL.GL_TEXTURE1, texCoords[index], texCoords[(index + 1)]);
          }
        }
        gl.glVertex3iv(node.otherIndices, 3 * node.getVertexIndex(polygon.vertex2));

        gl.glEnd();

        gl.glPopName();
      }

      // Ends recording, so the cache entry added above now names a complete list.
      gl.glEndList();
    }
  }

  /**
   * Handles a pending reset before drawing, while the drawable's GL is available. It deletes every
   * display list name from 0 upward, the texture names stored in textureCache, and both cache
   * maps.
   */
  public void display(GLAutoDrawable drawable)
  {
    if (this.resetPending) {
      drawable.getGL().glDeleteLists(0, Integer.MAX_VALUE);
      this.displayListCache.clear();
      Hash$Enum textures;
      for (textures = this.textureCache.elements(); textures.hasMoreElements(); ) {
        int[] textureName = (int[])textures.nextElement();
        drawable.getGL().glDeleteTextures(1, textureName, 0);
      }
      this.textureCache.clear();
      this.resetPending = false;
    }
    renderFrame(drawable.getGL());
  }

  /**
   * displayChanged, init and reshape do nothing; the viewport and size come from configure
   * instead.
   */
  public void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged)
  {
  }

  public void init(GLAutoDrawable drawable) {
  }

  public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
  }

  /**
   * XORs each character with a key that cycles through five values by position (i % 5). Applying
   * it twice returns the input.
   */
  private static String xorDecode(String encoded) {
    char[] chars = encoded.toCharArray();
    int length = chars.length;
    for (int i = 0; i < length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 43;
        break;
      case 1:
        key = 109;
        break;
      case 2:
        key = 116;
        break;
      case 3:
        key = 109;
        break;
      default:
        key = 35;
        break;
      }
      chars[i] = ((char)(chars[i] ^ key));
    }
    return new String(chars);
  }
}
