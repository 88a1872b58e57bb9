/*
 * Drives the per-frame life of a scene graph rooted at this node. newFrame reads input bindings,
 * advances timed nodes, pushes every modified field along its routes, applies damped navigation,
 * recomputes transforms and rebuilds the view matrix. endOfFrame then resolves pointer sensors,
 * propagates their output and clears the modified flags of every field touched since newFrame. The
 * two hash sets, the input accumulators, the drag sensor and the viewpoint matrices are shared by
 * these steps, so the calls must come in that order once per frame. Floor following and collision
 * checks cast fixed-point rays, scaled by 32768, against the triangles of the shapes.
 */
package wobs.scene3d.player;

import com.galnotec.player.WfImage;

import java.awt.Font;
import java.text.NumberFormat;

/**
 * A scene root node whose type code is 54, passed to the superclass constructor, and which owns
 * navigation, event propagation and viewpoint state.
 */
public class X3DScene extends X3DNode {

    /**
     * Read here only by needsRendering, where it keeps frames rendering.
     */
    public boolean isStreaming;
    /**
     * Set while smoothed motion is non-zero, and cleared one frame after it stops, which also
     * raises dirty for a final render.
     */
    protected boolean navigating;
    protected boolean childrenChanged;
    protected boolean layerChanged;
    protected boolean viewpointAnimating;
    protected boolean sensorOver;
    protected boolean navLocked;
    /**
     * Starts true so the first frame renders; propagateChange sets it and endOfFrame clears it.
     */
    private boolean dirty = true;
    /**
     * Output fields that have at least one route added through addRoute, each listed once.
     */
    public ArrayWrapper$Obj routedFields = new ArrayWrapper$Obj(1);
    /**
     * Copied into every clone and USE instance; nothing else in this class reads these sizes.
     */
    protected int bufferSizeX = 18;
    protected int bufferSizeY = 16;
    public Vertex3D_fp activeTouchPoint = new Vertex3D_fp();
    /**
     * Reset to -1 by newFrame and set from int field 7 of a type 49 sensor whose subtree is hit.
     */
    protected int sensorIndex;
    /**
     * Cleared in newFrame; updateTouchSensors counts the node equal to it as hit.
     */
    public X3DNode touchedShape;
    /**
     * Its position, normal x/y and texture coordinates are copied into fields 1 to 3 of a hit or
     * dragged type 49 sensor.
     */
    protected Vertex3D_fp pointerVertex = new Vertex3D_fp();
    /**
     * Added to by viewpointRotN, applied as extra rotations in updateViewpointMatrix, and zeroed
     * by resetViewpointTransformation.
     */
    protected float yawAngle;
    protected float pitchAngle;
    /**
     * A negative value skips the distance blend in updateViewpointMatrix; values from 0 to 1
     * weight field 12 of the viewpoint against its maximum distance.
     */
    protected float blendWeight = -1f;
    /**
     * Its y is reset to Integer.MIN_VALUE before each floor search, so any value still equal to it
     * means no floor was found.
     */
    private Point3D_fp floorPoint = new Point3D_fp();

    /**
     * Measure mode is navMode 16, which makes updateNavMode drop all key and mouse navigation and
     * makes updateTouchSensors report a hit without testing sensors. The style values go into
     * fields 28 to 37 of node 5; unitScale is narrowed to float.
     */
    public void switchToMeasureMode(int lineColor, int pointColor, int textColor, int backgroundColor, int lineWidth, Font font, NumberFormat nf, double unitScale) {
        navMode = 16;
        getNode(5).getField(28).set(lineColor);
        getNode(5).getField(29).set(pointColor);
        getNode(5).getField(30).set(textColor);
        getNode(5).getField(31).set(backgroundColor);
        getNode(5).getField(32).set(lineWidth);
        getNode(5).getField(33).set(font.getName());
        getNode(5).getField(35).set(font.getSize());
        getNode(5).getField(34).set(font.getStyle());
        getNode(5).getField(37).set((float) unitScale);
        // Stored for reading elsewhere; nothing in this class formats with it.
        this.format = nf;
    }

    /**
     * Stays -1 until newFrame runs; time nodes only advance and setViewpoint only animates once it
     * is above 0.
     */
    protected double currentTime = -1;
    /**
     * Only the first 12 entries hold the captured pose; the code reads transformPoint's results
     * from entries 12 to 14, so those serve as scratch space.
     */
    private float[] startMatrix = new float[16];
    private float[] endMatrix = new float[16];
    private float startFieldOfView;
    private float endFieldOfView;
    /**
     * -1 while no transition is running; interpolateViewpoint compares it with currentTime to show
     * the start pose on the first frame.
     */
    private double transitionStart = -1;
    /**
     * Kept in step with its inverse, which supplies the world eye position.
     */
    private float[] viewpointMatrix = new float[16];
    private float[] viewpointInvMatrix = new float[16];
    /**
     * Every field passed to propagateField since the last newFrame, in both passes; endOfFrame
     * clears their modified flags.
     */
    private Hash dirtyFields = new Hash();
    /**
     * Guards against route cycles: a field already in here is recorded as dirty but not processed
     * again in the same pass.
     */
    private Hash visitedFields = new Hash();
    /**
     * Shared scratch matrix; most viewpoint and collision methods overwrite it, so a value in it
     * does not survive another such call.
     */
    public float[] tempMatrix = new float[16];
    /**
     * The type 49 sensor pressed and not yet released; while set, type 0 nodes skip their hover
     * update and the sensor keeps receiving pointer data.
     */
    private X3DNode dragSensor;
    protected String savedString;
    /**
     * Values set here are 0, 1, 2, 4, 8 and 16.
     */
    public int navMode = 0;
    /**
     * -1 means no mouse navigation this frame; otherwise it is the index of the matched binding.
     */
    public int mouseNavMode = -1;
    /**
     * Damped motion state kept across frames; the input fields below collect one frame of input
     * and are zeroed by smoothNavigation.
     */
    private float velocityX, velocityY, velocityZ;
    private float spinX, spinY, spinZ;
    private float inputMoveX, inputMoveY, inputMoveZ;
    private float inputSpinX, inputSpinY;
    private float inputSpinZ;
    private EventState eventState;
    public NumberFormat format;

    protected Hash$Enum getDirtyFields() { return dirtyFields.elements(); }

    /**
     * Order matters: navigation input is read before propagation, time nodes advance before fields
     * are pushed, the shadow update reads the change flags that propagation sets, navigation moves
     * the viewpoint before transforms are rebuilt, and the view matrix is rebuilt last so it
     * reflects every move.
     */
    public void newFrame(double time, EventState eState) {
        currentTime = time; eventState = eState;
        // Per-frame flags and the sensor index start clear so that only this frame's events can
        // set them.
        childrenChanged = layerChanged = sensorOver = navLocked = false; sensorIndex = -1;
        // Emptying both sets here, and not in endOfFrame, lets dirtyFields keep the fields of both
        // passes until endOfFrame clears their flags.
        dirtyFields.clear(); visitedFields.clear(); touchedShape = null;
        // ### PROCESS LISTENERS & CALCULATE TRANSFORMS ### //
        updateNavMode(); if(currentTime > 0) updateTimeSensors(this); propagateNodeFields(this);
        // Runs after propagation because it reads childrenChanged and layerChanged, which
        // propagateField sets.
        updateShadowMap();
        // Float 2 of node 2 is the damping factor; a multi-click keeps the navigating flag set
        // when motion stops.
        smoothNavigation(getNode(2).getFloat(2), eState.isMultiClick());
        transform();
        // Floor following needs element 1 of node 2's float array 0 to be positive and the string
        // in field 3 of node 2 to match the decoded constant.
        if(getNode(2).getFloatArray(0)[1] > 0 && getNode(2).getString(3).equals(xorDecode2(""))) {
            // vec comes from the inverse view matrix as last computed, which viewpointMove may
            // already have refreshed this frame.
            floorPoint.y = Integer.MIN_VALUE; float[] vec = getViewpointWorldPosition();
            findFloorPlaneYInScene(this, vec, floorPoint);
            if(floorPoint.y > Integer.MIN_VALUE) {
                // The floor y is fixed point, so it is scaled by 1/32768. For example, eye y 2.0,
                // floor 16384 (0.5) and offset 1.6 give dy = 2.0 - 0.5 - 1.6 = -0.1.
                float dy = vec[1] - floorPoint.y * 3.0517578e-05F - getNode(2).getFloatArray(0)[1];
                activeViewpoint.move(0, dy, 0);
            }
        }
        // ### UPDATE VIEW MATRIX ### //
        updateViewpointMatrix();
    }

    /**
     * Visits every node depth-first and advances each type 48 node. Its fields as used here: 0
     * cycle interval, 1 enabled, 2 loop, 3 start, 4 stop, 5 cycle time output, 6 fraction output,
     * 7 active flag, 8 time output, 9 cycle count.
     */
    private void updateTimeSensors(X3DNode x3d) {
        if(x3d.getType() == 48) {
            double cycleInterval = x3d.getDouble(0);
            boolean isPlaying = x3d.getBoolean(7);
            double startTime = x3d.getDouble(3);
            double stopTime = x3d.getDouble(4);
            // Number of cycles elapsed since start; start 10, interval 4 and time 19 give 2.25.
            double fractionGlobal = (currentTime - startTime) / cycleInterval;
            if(x3d.getBoolean(1)) {
                boolean isLooping = x3d.getBoolean(2);
                // A stop time not after the start means no stop: a looping node runs until 1e99,
                // and any other node runs one cycle.
                if(stopTime <= startTime) stopTime = isLooping ? 1e99 : startTime + cycleInterval;
                // Becomes active once time enters [start, stop); a looping node then restarts its
                // cycles from now.
                if(!isPlaying && currentTime >= startTime && currentTime < stopTime) {
                    isPlaying = true; x3d.getField(7).set(isPlaying);
                    if(isLooping) { startTime = currentTime; x3d.getField(3).set(startTime); fractionGlobal = 0; }
                }
                // Keeps the fractional part, so 2.25 gives 0.25.
                float fractionLocal = (float) (fractionGlobal - Math.floor(fractionGlobal));
                // An exact cycle boundary after the start reports 1 rather than 0; with the values
                // above, time 18 gives 2.0, then 0, then 1.
                if(fractionLocal == 0 && currentTime > startTime) fractionLocal = 1f;
                if(isPlaying) {
                    double time = currentTime;
                    // Reaching stop time deactivates the node and reports the stop time with
                    // fraction 1 for this last update.
                    if(currentTime >= stopTime) {
                        isPlaying = false; x3d.getField(7).set(isPlaying);
                        time = stopTime; fractionLocal = 1f;
                    }
                    x3d.getField(8).set(time); x3d.getField(6).set(fractionLocal);
                    // The cycle time is written only when the stored count is below the whole
                    // number of cycles elapsed; the count then becomes that number plus one. For
                    // example, count 0 at 1.5 cycles writes 1 * 4 + 10 = 14 and stores 2.
                    if(isLooping && x3d.getInt(9) < (int) fractionGlobal) x3d.getField(5).set(((int) fractionGlobal) * cycleInterval + startTime);
                    x3d.getField(9).set((int) fractionGlobal + 1);
                }
            }
        }
        // Children are visited whatever the node type, so time nodes nested anywhere advance.
        X3DNode[] children = x3d.getChildren(); for(int i=0; i<children.length; i++) updateTimeSensors(children[i]);
    }

    /**
     * Walks every field, starting propagation from each modified one, and recurses into
     * node-valued fields (types 3 and 14).
     */
    private void propagateNodeFields(X3DNode x3d) {
        for(int i=0; i<x3d.getFieldsCount(); i++) {
            // Field 3 of a type 54 node, the type of this scene class, is skipped here and in
            // collectNodes.
            if(x3d.getType() == 54 && i == 3) continue;
            if(x3d.getField(i).modified) propagateField(x3d.getField(i));
            if(x3d.getField(i).getType() == 3 || x3d.getField(i).getType() == 14) {
                for(int j=0; j<x3d.getValuesCount(i); j++) {
                    // Empty slots in node arrays are skipped.
                    if(x3d.getNodeArray(i)[j] == null) continue;
                    propagateNodeFields(x3d.getNodeArray(i)[j]);
                }
            }
        }
    }

    /**
     * Applies every side effect of one changed field: timing, interpolation, flags, viewpoint
     * binding and sensors. It then copies the value depth-first along the field's routes,
     * recursing on each target.
     */
    private void propagateField(X3DField next) {
        // The field is recorded as dirty before the visited check, so a field reached again still
        // has its modified flag cleared later.
        dirtyFields.put(next, next);
        if(visitedFields.get(next) != null) return; else visitedFields.put(next, next);
        // A change to the scene's own field 8 makes every matching shape re-signal its geometry.
        if(next.equals(getField(8))) refreshShapeGeometry(this);
        X3DNode node = next.getParent();
        // Clearing the loop flag of an active type 48 node moves its stop time to the end of the
        // current cycle: start 10, interval 4 and time 19 give 10 + 4 * ceil(2.25) = 22.
        if(node.getType() == 48 && next.getIndexInNode() == 2 && node.getBoolean(7)) {
            if(!next.getBoolean()) {
                double cycleInterval = node.getDouble(0); double startTime = node.getDouble(3);
                double fractionGlobal = (currentTime - startTime) / cycleInterval;
                node.getField(4).set(startTime + cycleInterval * Math.ceil(fractionGlobal)); propagateField(node.getField(4));
            }
        }
        // Field 0 of an interpolator is its fraction input; writing it computes and propagates
        // field 3.
        if(X3DNode.isInterpolator(node.getType()) && next.getIndexInNode() == 0) interpolateValues(next);
        // Changes to nodes of types 39, 50 or 10, or to any node's children field, mark the graph
        // as changed for updateShadowMap.
        if(node.getType() == 39 || node.getType() == 50 || node.getType() == 10 || node.getChildrenIndex() == next.getIndexInNode()) childrenChanged = true;
        if(node.getType() == 25 && next.getIndexInNode() == 5) layerChanged = true;
        // Setting field 6 of a type 51 node binds it. If its boolean field 15 is false, the flag
        // is cleared again straight away, so the next true write binds it once more.
        if(node.getType() == 51 && next.getIndexInNode() == 6) {
            if(next.getBoolean()) {
                setViewpoint(node); if(!node.getBoolean(15)) next.set(false);
            }
        }
        handleSensorEvent(next);
        // Routes out of an active type 48 node's fields 0 and 3 are not followed, and a route into
        // its field 4 is dropped when the value is earlier than that node's start time.
        for(int i=0; i<next.getRoutesCount(); i++) {
            X3DField field = next.getRouteAt(i);
            if(field.getParent().getType() == 48 && field.getParent().getBoolean(7)) {
                if(field.getIndexInNode() == 0 || field.getIndexInNode() == 3) continue;
                if(field.getIndexInNode() == 4 && next.getDouble() < field.getParent().getDouble(3)) continue;
            }
            field.set(next); propagateField(field);
        }
    }

    /**
     * Maps the fraction onto the key array (field 1) and the key values (field 2), writes the
     * result to field 3 and propagates it. Nothing happens if either array is empty.
     */
    private void interpolateValues(X3DField next) {
        float fraction = next.getFloat();
        float[] keyArray = next.getParent().getFloatArray(1); if(keyArray.length <= 0) return;
        if(next.getParent().getValuesCount(2) <= 0) return;
        // interval becomes the index of the first key not below the fraction, or the key count
        // when the fraction is above every key. With keys [0, 0.5, 1] and fraction 0.75 it is 2.
        int interval=0; while(fraction > keyArray[interval]) { interval++; if(interval == keyArray.length) break; }
        // Rescales the fraction within its key span: (0.75 - 0.5) / (1 - 0.5) = 0.5. Fractions at
        // or before the first key, or after the last, keep their value.
        if(interval > 0 && interval < keyArray.length) fraction = (fraction - keyArray[interval-1]) / (keyArray[interval] - keyArray[interval-1]);
        // Type 8 blends packed int colours with a 0 to 255 weight; before the first key it uses
        // the first colour, and past the last key it uses the last colour.
        if(next.getParent().getType() == 8) {
            int[] colors = next.getParent().getIntArray(2);
            next.getParent().getField(3).set(interval == 0 ? colors[0] : interval == keyArray.length ? colors[interval-1] : Math3D.blendColors((int) (255f * fraction), colors[interval-1], colors[interval]));
        } else if(next.getParent().getField(2).getType() == 21) {
            int[] values = next.getParent().getIntArray(2);
            // k is the number of components per key, so 6 values over 2 keys give 3.
            int k = values.length / keyArray.length;
            int[] newValues = ArrayWrapper.growInts(next.getParent().getIntArray(3), k);
            if(interval == 0) ArrayWrapper.arraycopy(values, 0, newValues, 0, k);
            else if(interval == keyArray.length) ArrayWrapper.arraycopy(values, (interval - 1) * k, newValues, 0, k);
            else {
                // The fraction goes to 15-bit fixed point (0.5 becomes 16384) to scale each
                // component's difference.
                int fractionInt = (int) (fraction * 32768.0f);
                for(int i = 0; i < k; i++) newValues[i] = values[(interval - 1) * k + i] + Point3D_fp.fixedMulLinear(values[(interval - 1) * k + i + k] - values[(interval - 1) * k + i], fractionInt);
            }
            next.getParent().getField(3).set(newValues);
        } else {
            float[] values = next.getParent().getFloatArray(2);
            int k = values.length / keyArray.length;
            float[] newValues = ArrayWrapper.growFloats(next.getParent().getFloatArray(3), k);
            if(interval == 0) ArrayWrapper.arraycopy(values, 0, newValues, 0, k);
            else if(interval == keyArray.length) ArrayWrapper.arraycopy(values, (interval - 1) * k, newValues, 0, k);
            else if(next.getParent().getType() == 30) { Math3D.slerpQuaternion(fraction, values, (interval - 1) * 4, values, (interval)*4, newValues); }
            else {
                for(int i = 0; i < k; i++) newValues[i] = values[(interval - 1) * k + i] + fraction * (values[(interval - 1) * k + i + k] - values[(interval - 1) * k + i]);
            }
            next.getParent().getField(3).set(newValues);
        }
        // Propagating the output carries the new value along its routes in this same pass.
        propagateField(next.getParent().getField(3));
    }

    /**
     * Turns an input field change on a sensor-like node into output fields and propagates each
     * output.
     */
    private void handleSensorEvent(X3DField next) {
        X3DNode node = next.getParent();
        // Type 58, field 0: a true value sets field 3 and a false one sets field 1; field 2 always
        // gets the negated input.
        if(node.getType() == 58 && next.getIndexInNode() == 0) {
            if(node.getBoolean(0)) { node.getField(3).set(true); propagateField(node.getField(3)); }
            else { node.getField(1).set(true); propagateField(node.getField(1)); }
            node.getField(2).set(!node.getBoolean(0)); propagateField(node.getField(2));
        }
        // Type 59 keeps a position (float field 2) on the key array (field 3). Field 0 steps to
        // the next key, wrapping to the first; field 1 steps back, wrapping to the last; and the
        // boolean at that index in field 4 goes to field 5.
        if(node.getType() == 59) {
            float fraction = node.getFloat(2);
            float[] keyArray = node.getFloatArray(3);
            // The search is clamped to the last index, so keys [0, 0.5, 1] with position 1 give 2;
            // stepping forward then wraps to 0.
            int interval = 0; while(fraction > keyArray[interval]) { interval++; if(interval == keyArray.length) { interval = keyArray.length - 1; break; } }
            if(next.getIndexInNode() == 0) {
                interval++; if(interval >= keyArray.length) interval = 0;
                float floatValue = keyArray[interval]; node.getField(2).set(floatValue);
            }
            if(next.getIndexInNode() == 1) {
                interval--;
                float floatValue;
                if(interval <= -1) { interval = keyArray.length - 1; floatValue = keyArray[interval]; }
                else { floatValue = keyArray[interval]; }
                node.getField(2).set(floatValue);
            }
            if(next.getIndexInNode() == 2 || next.getIndexInNode() == 0 || next.getIndexInNode() == 1) {
                node.getField(5).set(node.getBooleanArray(4)[interval]); propagateField(node.getField(5));
            }
        }
        // Type 60 toggles boolean field 1 on each true input to field 0.
        if(node.getType() == 60 && next.getIndexInNode() == 0) {
            if(next.getBoolean()) { node.getField(1).set(!node.getBoolean(1)); propagateField(node.getField(1)); }
        }
        // Type 61 sets field 1 true on any change of field 0.
        if(node.getType() == 61 && next.getIndexInNode() == 0) {
            node.getField(1).set(true); propagateField(node.getField(1));
        }
        // Type 62 steps through its keys like type 59 but sends an int from field 4 to field 5.
        if(node.getType() == 62) {
            float fraction = node.getFloat(2);
            float[] keyArray = node.getFloatArray(3);
            int interval = 0; while(fraction > keyArray[interval]) { interval++; if(interval == keyArray.length) break; }
            if(next.getIndexInNode() == 0) {
                interval++; if(interval == keyArray.length) interval = 0;
                float floatValue = keyArray[interval]; node.getField(2).set(floatValue);
            }
            if(next.getIndexInNode() == 1) {
                interval--;
                float floatValue;
                if(interval == -1) { interval = keyArray.length - 1; floatValue = keyArray[interval]; }
                else { floatValue = keyArray[interval]; }
                node.getField(2).set(floatValue);
            }
            if(next.getIndexInNode() == 2 || next.getIndexInNode() == 0 || next.getIndexInNode() == 1) {
                node.getField(5).set(node.getIntArray(4)[interval]); propagateField(node.getField(5));
            }
        }
        // Type 63 copies int field 1 to field 2 when field 0 changes.
        if(node.getType() == 63 && next.getIndexInNode() == 0) {
            node.getField(2).set(node.getInt(1)); propagateField(node.getField(2));
        }
        // Type 64 stamps the frame time into field 1 when field 0 changes.
        if(node.getType() == 64 && next.getIndexInNode() == 0) {
            node.getField(1).set(currentTime); propagateField(node.getField(1));
        }
    }

    /**
     * Uses node 2's int array 6 as input bindings: indices 3 to 22 are key bindings, and 0, 1, 2,
     * 20 and 22 also act as mouse-state bindings. It picks the key and the mouse mode for this
     * frame, then feeds both to the input accumulators.
     */
    private void updateNavMode() {

        int[] navButtons = getNode(2).getIntArray(6);
        // Scans from index 22 down to 3 and stops at the first non-zero binding whose key matches;
        // when none does, i ends at 2, which applyKeyInput ignores.
        int i=23; while(--i>=3) if(navButtons[i] != 0 && eventState.matchesKey(navButtons[i])) break;
        // Binding 21 switches to measure mode (16); 19 and 15 to 18 select navigation modes 0, 1,
        // 2, 4 and 8.
        if(i == 21) this.navMode = 16;
        if(i == 19) this.navMode = 0;
        if(i == 15) this.navMode = 1;
        if(i == 16) this.navMode = 2;
        if(i == 17) this.navMode = 4;
        if(i == 18) this.navMode = 8;
        mouseNavMode = -1;
        // Later matches win, so a state matching both bindings 0 and 2 gives mode 2.
        if(eventState.matchesState(navButtons[0])) mouseNavMode = 0;
        if(eventState.matchesState(navButtons[1])) mouseNavMode = 1;
        if(eventState.matchesState(navButtons[2])) mouseNavMode = 2;
        if(eventState.matchesState(navButtons[20])) mouseNavMode = 20;
        if(eventState.matchesState(navButtons[22]) || (eventState.matchesKey(navButtons[22]) && !eventState.isMultiClick())) mouseNavMode = 22;

        // Clicks are consulted only when no held state matched.
        if(mouseNavMode < 0) {
            if(eventState.matchesClick(navButtons[0])) mouseNavMode = 0;
            if(eventState.matchesClick(navButtons[1])) mouseNavMode = 1;
            if(eventState.matchesClick(navButtons[2])) mouseNavMode = 2;
        }

        if(eventState.isReleased() && eventState.matchesKey(navButtons[20])) navLocked = true;
        // A viewpoint animation or measure mode discards all input. Mode 8 also discards it and
        // locks navigation; modes 1, 2 and 4 force mouse mode 0, 1 or 2 only while a right click
        // is seen.
        if(viewpointAnimating || navMode == 16) { i = -1; mouseNavMode = -1; }
        else { if(navMode == 8) { i = -1; mouseNavMode = -1; navLocked = true; }
        else {
            navLocked = mouseNavMode == 20;
            if(navMode == 1) mouseNavMode = 0;
            if(navMode == 2) mouseNavMode = 1;
            if(navMode == 4) mouseNavMode = 2;
            if(!eventState.isRightClick() && (navMode == 1 || navMode == 2 || navMode == 4)) mouseNavMode = -1;
        }}
        // Each matched key adds a fixed increment of 10 to the matching accumulator.
        applyKeyInput(i, 10f);
        applyMouseNav(mouseNavMode, eventState.getDeltaX(), eventState.getDeltaY());
    }

    private int dragCountX = 0;
    private int dragCountY = 0;

    /**
     * Converts pointer deltas into the move and spin accumulators. Which branch runs depends on
     * whether the string in field 3 of node 2 matches the decoded constant.
     */
    private void applyMouseNav(int mouseMove, int deltaX, int deltaY) {
        if(getNode(2).getString(3).equals(xorDecode2(""))) {
            // Mode 0 dollies on vertical motion, mode 1 pans on both axes and mode 2 spins at half
            // the pixel delta.
            if(mouseMove == 0) inputMoveZ += deltaY;
            if(mouseMove == 1) { inputMoveX += deltaX; inputMoveY += deltaY; }
            if(mouseMove == 2) { inputSpinX += deltaY / 2f; inputSpinY += deltaX / 2f; }
        } else {
            // The drag totals grow while a mode is active and reset to 0 on any other mode,
            // including -1.
            dragCountY += deltaY; dragCountX += deltaX;
            boolean isAccelerated = getNode(2).getBoolean(10);
            boolean isConstrained = getNode(2).getBoolean(12);
            if(mouseMove == 0) {
                // Boolean 10 of node 2 makes the input depend on the whole drag so far: a 40 pixel
                // drag adds 40 / 20 = 2 every frame. Boolean 12 does the same for spins at 1/40.
                inputMoveZ += isAccelerated ? dragCountY / 20f : deltaY;
                inputSpinY -= isConstrained ? dragCountX / 40f : deltaX / 2f;
            } else if(mouseMove == 2) {
                inputSpinX -= isConstrained ? dragCountY / 40f : deltaY / 2f;
                inputSpinY -= isConstrained ? dragCountX / 40f : deltaX / 2f;
            } else if(mouseMove == 1) {
                // In this branch mode 1 moves only along x.
                inputMoveX += isAccelerated ? dragCountX / 20f : deltaX;
            } else { dragCountY = 0; dragCountX = 0; }
        }
    }

    /**
     * Keys 3 to 14 add or subtract keyIncrement on one accumulator each (z, x, y moves, then x, y,
     * z spins); keys 15 to 19 also set navMode.
     */
    protected void applyKeyInput(int keyInput, float keyIncrement) {

        if(keyInput == 19) this.navMode = 0;
        if(keyInput == 15) this.navMode = 1;
        if(keyInput == 16) this.navMode = 2;
        if(keyInput == 17) this.navMode = 4;
        if(keyInput == 18) this.navMode = 8;

        if(keyInput == 5) inputMoveX -= keyIncrement;
        if(keyInput == 6) inputMoveX += keyIncrement;
        if(keyInput == 7) inputMoveY -= keyIncrement;
        if(keyInput == 8) inputMoveY += keyIncrement;
        if(keyInput == 3) inputMoveZ -= keyIncrement;
        if(keyInput == 4) inputMoveZ += keyIncrement;
        if(keyInput == 9) inputSpinX += keyIncrement;
        if(keyInput == 10) inputSpinX -= keyIncrement;
        if(keyInput == 11) inputSpinY += keyIncrement;
        if(keyInput == 12) inputSpinY -= keyIncrement;
        if(keyInput == 13) inputSpinZ += keyIncrement;
        if(keyInput == 14) inputSpinZ -= keyIncrement;
    }

    /**
     * Refreshes world matrices from the scene's own matrix: first every child, then node 27 of
     * node 5, which updateShadowMap uses as the shadow node.
     */
    public void transform() {
        System.arraycopy(matrix, 0, worldMatrix, 0, 16);
        X3DNode[] nodes = getChildren(); for(int i=0; i<nodes.length; i++) nodes[i].updateTransforms(this, matrix, 1f, true);
        getNode(5).getNode(27).updateTransforms(this, matrix, 1f, true);
    }

    /**
     * Recursively signals a change on field 9 of node 1 of every type 39 node whose node 1 is of
     * type 21.
     */
    private void refreshShapeGeometry(X3DNode node) {
        if(node.getType() == 39 && node.getNode(1).getType() == 21) {
            node.getNode(1).getField(9).set();
        }
        X3DNode[] nodes = node.getChildren();
        for(int i=0; i<nodes.length; i++) refreshShapeGeometry(nodes[i]);
    }

    /**
     * Blends each velocity and spin toward this frame's input as old * f + input * (1 - f), snaps
     * tiny values to zero and applies what is left to the viewpoint. With f = 0.8, old 0 and input
     * 10, the new value is 2.
     */
    private void smoothNavigation(float fraction, boolean isCameraRolling) {
        float dampingFactor = fraction;
        spinX = (spinX * dampingFactor + inputSpinX * (1f - dampingFactor));
        spinY = (spinY * dampingFactor + inputSpinY * (1f - dampingFactor));
        spinZ = (spinZ * dampingFactor + inputSpinZ * (1f - dampingFactor));
        // The 0.03 cut-off, scaled by the scene's speed floats 13 and 12 for velocities, stops
        // endless tiny drift.
        if(Math.abs(spinX) < .03) spinX = 0; if(Math.abs(spinY) < .03) spinY = 0; if(Math.abs(spinZ) < .03) spinZ = 0;
        velocityX = (velocityX * dampingFactor + inputMoveX * getFloat(13) * (1f - dampingFactor));
        velocityY = (velocityY * dampingFactor + inputMoveY * getFloat(13) * (1f - dampingFactor));
        velocityZ = (velocityZ * dampingFactor + inputMoveZ * getFloat(12) * (1f - dampingFactor));
        if(Math.abs(velocityX) < .03 * getFloat(13)) velocityX = 0; if(Math.abs(velocityY) < .03 * getFloat(13)) velocityY = 0;
        if(Math.abs(velocityZ) < .03 * getFloat(12)) velocityZ = 0;
        // Accumulators are consumed here, so every frame's input must be fed again.
        inputMoveX = inputMoveY = inputMoveZ = inputSpinX = inputSpinY = inputSpinZ = 0;
        if(velocityX == 0 && velocityY == 0 && velocityZ == 0 && spinX == 0 && spinY == 0 && spinZ == 0) {
            // When motion stops, one more render is requested unless a multi-click is in progress.
            if(!isCameraRolling && navigating) {
                dirty = true; navigating = false;
            }
        } else {
            navigating = true;
            if(getNode(2).getString(3).equals(xorDecode2(""))) {
                // Normalises the spin into an axis and turns its length into the rotation amount:
                // spin (3, 4, 0) has inverse length 0.2, so the axis is (0.6, 0.8, 0) and the
                // amount is 5 / 50 = 0.1.
                float angle = Math3D.inverseLength(spinX, spinY, spinZ);
                if(angle != 0) {
                    viewpointRotN(spinX * angle, spinY * angle, spinZ * angle, 1f / (angle * 50f));
                }
                viewpointMove(velocityX / 5f, -velocityY / 5f, -velocityZ / 5f);
            } else {
                // Pitch and yaw are applied as separate rotations about x and y, so no roll is
                // introduced.
                viewpointRotN(1f, 0, 0, -spinX / 50f);
                viewpointRotN(0, 1f, 0, -spinY / 50f);
                if(velocityX != 0 || velocityY != 0 || velocityZ != 0) {
                    viewpointMove(-velocityX / 5f, -velocityY / 5f, -velocityZ / 5f);
                }
            }
        }
    }

    /**
     * Keeps the shadow node (node 27 of node 5) in line with the layer settings, rebuilding the
     * shadow texture when its size changes and signalling layer field 27 whenever the shadow must
     * be redrawn.
     */
    private void updateShadowMap() {
        X3DNode layer = getNode(5);
        X3DNode shadow = layer.getNode(27);
        if(childrenChanged || layerChanged) getNode(5).getField(27).set();

        if(layer.getBoolean(18)) {

            // create shadow frustum
            int[] bounds = shadow.getNode(1).getNode(1).getIntArray(0);
            // Half of the layer's float 26 in fixed point; 10 gives 163840, which is written as +
            // and - bounds into the shadow geometry.
            int frustumSizeXZ = (int) ((layer.getFloat(26) * 32768f) / 2f);
            bounds[18] = bounds[6] = frustumSizeXZ; bounds[9] = bounds[21] = -frustumSizeXZ;
            bounds[11] = bounds[8] = frustumSizeXZ; bounds[20] = bounds[23] = -frustumSizeXZ;

            // Places the shadow at minus the layer's float 25 along matrix entry 7.
            shadow.matrix[7] = -layer.getFloat(25); // y position

            // create shadow map
            int shadowBufferSize = layer.getInt(20) + 5;
            X3DField imageValue = shadow.getNode(0).getNode(1).getNode(5).getField(0);
            if(!imageValue.getImage().usesBaseImage() ||
                imageValue.getImage().getMipLogWidth(0) !=
                    shadowBufferSize) {
                // The texture is square with side 2 to the power of (int 20 + 5), so 4 gives 512.
                imageValue.set(new Texture3D(null, new WfImage(1 << shadowBufferSize, 1 << shadowBufferSize, null, 1)));
                layer.getField(27).set();
            }
            // The shadow's flag 5 goes on when it is off or when the image was just replaced.
            if(!shadow.getBoolean(5) || imageValue.modified) {
                shadow.getField(5).set(true); layer.getField(27).set();
            }
        } else {
            if(shadow.getBoolean(5)) shadow.getField(5).set(false);
        }
    }

    /**
     * Runs after rendering input: it resolves pointer sensors, clears visitedFields so their
     * outputs can spread in a second pass, and then clears the modified flag of every field
     * touched since newFrame.
     */
    public void endOfFrame() {

        dirty = false; updateTouchSensors(this);
        visitedFields.clear();
        propagateNodeFields(this);

        Hash$Enum dirtyFieldList = dirtyFields.elements();
        while(dirtyFieldList.hasMoreElements()) ((X3DField) dirtyFieldList.nextElement()).modified = false;
    }

    /**
     * Returns true when this subtree was hit and no sensor or type 0 node consumed the hit. It
     * recurses to the leaves first, then handles type 0 nodes and the type 49 sensors among the
     * direct children.
     */
    private boolean updateTouchSensors(X3DNode x3d) {
        // Measure mode reports a hit at every level without touching sensors.
        if(navMode == 16) return true; // measure mode
        if(x3d.equals(touchedShape)) return true;
        boolean hit=false, ignore=false;
        X3DNode[] nodes = x3d.getChildren(); for(int i=0; i<nodes.length; i++) { if(updateTouchSensors(nodes[i])) { hit = true; } }
        // A type 0 node with a hit child sets its field 6, counts as over a sensor and consumes
        // the hit; this is skipped while dragging.
        if(x3d.getType() == 0 && dragSensor == null) {
            if(hit) { x3d.getField(6).set(true); ignore = true; sensorOver = true; }
            else if(x3d.getBoolean(6)) sensorOver = false;
        }
        for(int i=0; i<nodes.length; i++) {
            X3DNode node = nodes[i]; if(node.getType() != 49) continue;
            // Only sensors with boolean 0 set react, and they consume the hit whether or not it
            // happened.
            if(node.getBoolean(0)) {
                ignore = true;
                if(hit) {
                    sensorIndex = node.getInt(7);
                }
                // Pointer data is refreshed when the pointer moves over the sensor, and on every
                // frame while it is being dragged.
                if((hit && eventState.hasMoved()) || dragSensor == node) {
                    int[] vertex = node.getIntArray(2);
                    vertex[0] = pointerVertex.x;
                    vertex[1] = pointerVertex.y;
                    vertex[2] = pointerVertex.z;
                    node.getField(2).set();
                    int[] normal = node.getIntArray(1);
                    normal[0] = pointerVertex.dx;
                    normal[1] = pointerVertex.dy;
                    // The z of the normal is derived from the x and y components through
                    // sqrtTable, and set to 0 when len reaches 32768.
                    int len = (pointerVertex.dx * pointerVertex.dx + pointerVertex.dy * pointerVertex.dy) >> 15;
                    normal[2] = len < 32768 ? Math3D.sqrtTable[65535 - (len << 1)] >> 2 : 0;
                    node.getField(1).set();
                    int[] texCoord = node.getIntArray(3);
                    texCoord[0] = pointerVertex.texU;
                    texCoord[1] = pointerVertex.texV;
                    node.getField(3).set();
                }
                // Hover (field 5) and press (field 4) start only when no drag is in progress; a
                // press captures the sensor in dragSensor.
                if(dragSensor == null) {
                    if(hit) {
                        sensorOver = true;
                        if(!node.getBoolean(5)) node.getField(5).set(true);
                        if(eventState.isPressed()) {
                            dragSensor = node; node.getField(4).set(true);
                        }
                    } else if(node.getBoolean(5)) node.getField(5).set(false);
                }
            }
            if(node == dragSensor) {
                // On release the drag ends; field 6 gets the time if the pointer is still over the
                // sensor, and field 5 is cleared otherwise.
                sensorOver = hit; if(eventState.isReleased()) {
                    node.getField(4).set(false); dragSensor = null;
                    if(hit) node.getField(6).set(currentTime);
                    else node.getField(5).set(false);
                }
            }
        }
        return hit && !ignore;
    }

    private Vector3D_fp ray = new Vector3D_fp(); //temp ray origin and direction
    private Vector3D_fp plane = new Vector3D_fp(); //temp vertex and normal of current plane

    private Point3D_fp cornerA = new Point3D_fp(); //temp triangle vertex A
    private Point3D_fp cornerB = new Point3D_fp(); //temp triangle vertex B
    private Point3D_fp cornerC = new Point3D_fp(); //temp triangle vertex C

    private Vector3D_fp hitPoint = new Vector3D_fp(); //temp intersection point
    private Point3D_fp triangleHit = new Point3D_fp(); //temp result of the triangle test

    // function finds highest point in polygons below viewpoint
    public void findFloorPlaneYInScene(X3DNode x3d, float[] vec, Point3D_fp floorPoint) {

        // Only type 39 nodes whose node 1 is type 21, whose boolean 5 is set and whose node 0 /
        // node 0 float 5 is below 1 are tested, in both the floor search and the collision test.
        if(x3d.getType() == 39 && x3d.getNode(1).getType() == 21 && x3d.getBoolean(5) && x3d.getNode(0).getNode(0).getFloat(5) < 1) {
            X3DShapeNode shape = (X3DShapeNode) x3d;
            // The eye point goes into the shape's local space, so the triangles can be tested
            // without transforming them.
            ArrayWrapper.copyInto(shape.worldMatrix, tempMatrix);
            Math3D.invert(tempMatrix);
            Math3D.transformPoint(vec[0], vec[1], vec[2], tempMatrix, true);

            ray.x = (int) (tempMatrix[12] * 32768f);
            ray.y = (int) (tempMatrix[13] * 32768f);
            ray.z = (int) (tempMatrix[14] * 32768f);

            // Removing the transformed eye from the translation means the next transform yields
            // the local direction of world down instead of a point.
            tempMatrix[3] -= tempMatrix[12]; tempMatrix[7] -= tempMatrix[13]; tempMatrix[11] -= tempMatrix[14];
            Math3D.transformPoint(vec[0], vec[1] - 1, vec[2], tempMatrix, true);

            // Scales the direction to length 32768, the fixed-point unit.
            float fraction = 32768f * Math3D.inverseLength(tempMatrix[12], tempMatrix[13], tempMatrix[14]);

            ray.dx = (int) (tempMatrix[12] * fraction);
            ray.dy = (int) (tempMatrix[13] * fraction);
            ray.dz = (int) (tempMatrix[14] * fraction);

            for(int i=0; i<shape.polygons.length; i++) {
                // Polygons with a zero normal are skipped.
                Polygon3D polygon = shape.polygons[i]; if(polygon.normalX == 0 && polygon.normalY == 0 && polygon.normalZ == 0) continue;
                int k0 = 3 * shape.getVertexIndex(polygon.vertex0);
                int k1 = 3 * shape.getVertexIndex(polygon.vertex1);
                int k2 = 3 * shape.getVertexIndex(polygon.vertex2);
                plane.x = shape.otherIndices[k0];
                plane.y = shape.otherIndices[k0+1];
                plane.z = shape.otherIndices[k0+2];
                plane.dx = polygon.normalX;
                plane.dy = polygon.normalY;
                plane.dz = polygon.normalZ;

                // A negative result from projectOntoPlane drops the triangle.
                if(Vector3D_fp.projectOntoPlane(ray, plane, hitPoint) < 0) continue;
                hitPoint.dx = polygon.normalX;
                hitPoint.dy = polygon.normalY;
                hitPoint.dz = polygon.normalZ;
                boolean hit = Point3D_fp.rayTriangleIntersect(hitPoint, shape.otherIndices, k0, k1, k2, triangleHit);
                if(!hit) continue;
                // The hit goes back to world space, and the highest y among all hits is kept in
                // fixed point.
                Math3D.transformPoint(hitPoint.x * 3.0517578e-05F, hitPoint.y * 3.0517578e-05F, hitPoint.z * 3.0517578e-05F, shape.worldMatrix, true);
                if(shape.worldMatrix[13] > floorPoint.y * 3.0517578e-05F)
                    floorPoint.y = (int) (shape.worldMatrix[13] * 32768f);
            }
        }
        X3DNode[] children = x3d.getChildren();
        for(int i=0; i<children.length; i++) {
            findFloorPlaneYInScene(children[i], vec, floorPoint);
        }
    }

    /**
     * Sweeps three points at different heights from v0 to v1 through the same qualifying shapes as
     * the floor search, and additionally needs int 4 of the shape to be non-zero. Returns true on
     * the first blocking triangle, depth-first.
     */
    private boolean isPathBlocked(X3DNode node, float[] v0, float[] v1) {

        boolean isIntersecting = false;

        if(node.getType() == 39 && node.getNode(1).getType() == 21 && node.getBoolean(5) && node.getNode(0).getNode(0).getFloat(5) < 1 && node.getInt(4) != 0) {
            X3DShapeNode shape = (X3DShapeNode) node;
            // Node 2's float array 0 sets the heights. With [0.25, 1.6, 0.4], the points sit 0,
            // min(0.25, 0.6) = 0.25 and 1.6 - 0.4 = 1.2 below the eye.
            float[] treshold = getNode(2).getFloatArray(0);

            ArrayWrapper.copyInto(shape.worldMatrix, tempMatrix);
            Math3D.invert(tempMatrix);

            // convert from world space to the local space of the shape
            Vertex3D_fp p0a = new Vertex3D_fp();
            Math3D.transformPoint(v0[0], v0[1], v0[2], tempMatrix, true); p0a.x = (int) (tempMatrix[12] * 32768f); p0a.y = (int) (tempMatrix[13] * 32768f); p0a.z = (int) (tempMatrix[14] * 32768f);
            Vertex3D_fp p0b = new Vertex3D_fp();
            Math3D.transformPoint(v0[0], v0[1] - Math.min(treshold[0], (treshold[1] - treshold[2]) / 2f), v0[2], tempMatrix, true); p0b.x = (int) (tempMatrix[12] * 32768f); p0b.y = (int) (tempMatrix[13] * 32768f); p0b.z = (int) (tempMatrix[14] * 32768f);
            Vertex3D_fp p0c = new Vertex3D_fp();
            Math3D.transformPoint(v0[0], v0[1] - (treshold[1] - treshold[2]), v0[2], tempMatrix, true); p0c.x = (int) (tempMatrix[12] * 32768f); p0c.y = (int) (tempMatrix[13] * 32768f); p0c.z = (int) (tempMatrix[14] * 32768f);

            Vertex3D_fp p1a = new Vertex3D_fp();
            Math3D.transformPoint(v1[0], v1[1], v1[2], tempMatrix, true); p1a.x = (int) (tempMatrix[12] * 32768f); p1a.y = (int) (tempMatrix[13] * 32768f); p1a.z = (int) (tempMatrix[14] * 32768f);
            Vertex3D_fp p1b = new Vertex3D_fp();
            Math3D.transformPoint(v1[0], v1[1] - Math.min(treshold[0], (treshold[1] - treshold[2]) / 2f), v1[2], tempMatrix, true); p1b.x = (int) (tempMatrix[12] * 32768f); p1b.y = (int) (tempMatrix[13] * 32768f); p1b.z = (int) (tempMatrix[14] * 32768f);
            Vertex3D_fp p1c = new Vertex3D_fp();
            Math3D.transformPoint(v1[0], v1[1] - (treshold[1] - treshold[2]), v1[2], tempMatrix, true); p1c.x = (int) (tempMatrix[12] * 32768f); p1c.y = (int) (tempMatrix[13] * 32768f); p1c.z = (int) (tempMatrix[14] * 32768f);

            // The squared local distance between the end eye point and the middle end point serves
            // as the collision radius.
            float dist2 = Point3D_fp.distanceSquared(p1a, p1b);

            for(int i=0; i<shape.polygons.length; i++) {
                Polygon3D p = shape.polygons[i]; if(p.normalX == 0 && p.normalY == 0 && p.normalZ == 0) continue;
                if(intersectsPolygon(p0b, p1b, p0a, p1a, p0c, p1c, p, shape, dist2)) return true;
            }
        }
        X3DNode[] children = node.getChildren();
        for(int i=0; i<children.length; i++) {
            isIntersecting |= isPathBlocked(children[i], v0, v1);
            if(isIntersecting) return isIntersecting;
        }
        return isIntersecting;
    }

    // tests the polygon against the end point and against the three movement segments
    private boolean intersectsPolygon(Vector3D_fp p0b, Vector3D_fp p1b, Vector3D_fp p0a, Vector3D_fp p1a, Vector3D_fp p0c,
            Vector3D_fp p1c, Polygon3D p, X3DShapeNode shape, float dist2) {
        // Tests one triangle against the middle end point as a sphere of radius squared dist2,
        // then against the three movement segments. It overwrites the shared plane, hitPoint and
        // corner scratch fields and p1b's normal.
        boolean isIntersecting = false;
        p1b.dx = p.normalX;
        p1b.dy = p.normalY;
        p1b.dz = p.normalZ;
        int k = 3 * shape.getVertexIndex(p.vertex0);
        int k1 = 3 * shape.getVertexIndex(p.vertex1);
        int k2 = 3 * shape.getVertexIndex(p.vertex2);
        plane.x = shape.otherIndices[k];
        plane.y = shape.otherIndices[k+1];
        plane.z = shape.otherIndices[k+2];
        plane.dx = p.normalX;
        plane.dy = p.normalY;
        plane.dz = p.normalZ;

        // First test: the middle end point's projection onto the triangle plane lies inside the
        // triangle and within the radius.
        Vector3D_fp.projectOntoPlane(p1b, plane, hitPoint);
        hitPoint.dx = p.normalX;
        hitPoint.dy = p.normalY;
        hitPoint.dz = p.normalZ;
        if(Point3D_fp.rayTriangleIntersect(hitPoint, shape.otherIndices, k, k1, k2, triangleHit) && Point3D_fp.distanceSquared(hitPoint, p1b) < dist2) isIntersecting = true;

        cornerA.x = plane.x;
        cornerA.y = plane.y;
        cornerA.z = plane.z;

        cornerB.x = shape.otherIndices[k1];
        cornerB.y = shape.otherIndices[k1+1];
        cornerB.z = shape.otherIndices[k1+2];

        cornerC.x = shape.otherIndices[k2];
        cornerC.y = shape.otherIndices[k2+1];
        cornerC.z = shape.otherIndices[k2+2];

        // Edge tests: where an edge meets the plane through p1b, the parameter must fall in [0,
        // 32768) and the point must lie within the radius; a corner within the radius also blocks.
        int edge = Vector3D_fp.rayPlaneIntersect(cornerA, cornerB, p1b, hitPoint);
        if(edge >= 0 && edge < 32768 && Point3D_fp.distanceSquared(hitPoint, p1b) < dist2) isIntersecting = true;
        edge = Vector3D_fp.rayPlaneIntersect(cornerB, cornerC, p1b, hitPoint);
        if(edge >= 0 && edge < 32768 && Point3D_fp.distanceSquared(hitPoint, p1b) < dist2) isIntersecting = true;
        edge = Vector3D_fp.rayPlaneIntersect(cornerC, cornerA, p1b, hitPoint);
        if(edge >= 0 && edge < 32768 && Point3D_fp.distanceSquared(hitPoint, p1b) < dist2) isIntersecting = true;
        if(Point3D_fp.distanceSquared(cornerA, p1b) < dist2 || Point3D_fp.distanceSquared(cornerB, p1b) < dist2 || Point3D_fp.distanceSquared(cornerC, p1b) < dist2) isIntersecting = true;

        // Segment tests: any of the three swept segments crossing the triangle plane inside the
        // triangle blocks the move.
        edge = Vector3D_fp.rayPlaneIntersect(p0b, p1b, plane, hitPoint);
        if(edge >= 0 && edge < 32768 && Point3D_fp.rayTriangleIntersect(hitPoint, shape.otherIndices, k, k1, k2, triangleHit)) isIntersecting = true;
        edge = Vector3D_fp.rayPlaneIntersect(p0a, p1a, plane, hitPoint);
        if(edge >= 0 && edge < 32768 && Point3D_fp.rayTriangleIntersect(hitPoint, shape.otherIndices, k, k1, k2, triangleHit)) isIntersecting = true;
        edge = Vector3D_fp.rayPlaneIntersect(p0c, p1c, plane, hitPoint);
        if(edge >= 0 && edge < 32768 && Point3D_fp.rayTriangleIntersect(hitPoint, shape.otherIndices, k, k1, k2, triangleHit)) isIntersecting = true;
        return isIntersecting;
    }

    /**
     * Any change routed through this scene requests a new render.
     */
    protected void propagateChange(Object event) {
        super.propagateChange(event); dirty = true;
    }

    /**
     * Collects, in depth-first order over children, every type 39 node and every interpolator.
     */
    public ArrayWrapper$Obj createStreamNodeList() {
        ArrayWrapper$Obj iuvList = new ArrayWrapper$Obj(1);
        collectStreamNodes(this, iuvList); return iuvList;
    }

    private static void collectStreamNodes(X3DNode x3d, ArrayWrapper$Obj iuvList) {
        if(x3d.getType() == 39 || X3DNode.isInterpolator(x3d.getType())) iuvList.addElement(x3d);
        X3DNode[] nodes = x3d.getChildren(); for(int i=0; i<nodes.length; i++) collectStreamNodes(nodes[i], iuvList);
    }

    public ArrayWrapper$Obj createNodeList() {
        ArrayWrapper$Obj allNodes = new ArrayWrapper$Obj(1);
        collectNodes(this, allNodes); return allNodes;
    }

    /**
     * Collects every node reachable through node-valued fields, skipping null slots and field 3 of
     * type 54 nodes.
     */
    private static final void collectNodes(X3DNode x3d, ArrayWrapper$Obj nodeList) {
        if(x3d == null) return; nodeList.addElement(x3d);
        for(int i=0; i<x3d.getFieldsCount(); i++) {
            if(x3d.getType() == 54 && i == 3) continue;
            X3DField field = x3d.getField(i);
            if(field.getType() == 3 || field.getType() == 14) {
                for(int j=0; j<x3d.getNodeArray(i).length; j++)
                    collectNodes(x3d.getNodeArray(i)[j], nodeList);
            }
        }
    }

    public boolean isOverSensor() { return navMode != 16 && (sensorOver || dragSensor != null); }
    /**
     * The non-short-circuit ors evaluate every flag; any one of them set means another frame is
     * needed.
     */
    public boolean needsRendering() { return dirty | navigating | isStreaming | viewpointAnimating; }

    /**
     * True if any field visited since visitedFields was last cleared is something other than field
     * 5 of a type 49 sensor, so hover changes alone do not count.
     */
    public boolean hasVisibleChange() {
        Hash$Enum visitedFieldList = visitedFields.elements(); while(visitedFieldList.hasMoreElements()) {
            X3DField field = (X3DField) visitedFieldList.nextElement();
            if(field.getParent().getType() != 49 || field.getIndexInNode() != 5) return true;
        }
        return false;
    }

    public X3DNode createUSEInstance() {
        // Builds a new scene from per-field copies and keeps only the buffer sizes; navigation,
        // timing and viewpoint state start fresh.
        X3DField[] fields = new X3DField[getFieldsCount()]; for(int i=0; i<getFieldsCount(); i++) fields[i] = getField(i).createUSEInstance();
        X3DScene instance = new X3DScene(getName(), fields); instance.bufferSizeX = bufferSizeX; instance.bufferSizeY = bufferSizeY; return instance;
    }

    public Object clone() {
        X3DField[] fields = new X3DField[getFieldsCount()]; for(int i=0; i<getFieldsCount(); i++) fields[i] = (X3DField) getField(i).clone();
        X3DScene instance = new X3DScene(getName(), fields); instance.bufferSizeX = bufferSizeX; instance.bufferSizeY = bufferSizeY; return instance;
    }

    /**
     * 54 is the node type that propagateNodeFields and collectNodes single out.
     */
    public X3DScene(String name, X3DField[] fields) { super(name, 54, fields); }

    public float[] getViewpointMatrix() { return viewpointMatrix; }
    public float[] getViewpointInvMatrix() { return viewpointInvMatrix; }
    public void setViewpointMatrix(float[] matrix) {
        // Keeps the given array itself, so later view updates write into it, and recomputes the
        // inverse.
        viewpointMatrix = matrix; ArrayWrapper.copyInto(viewpointMatrix, viewpointInvMatrix); Math3D.invert(viewpointInvMatrix); }

    /**
     * Rebuilds the view matrix from the bound viewpoint: during a transition it comes from
     * interpolateViewpoint, otherwise from the viewpoint's position (field 3), orientation (field
     * 2), local matrix and the yaw and pitch offsets. The inverse is refreshed last in both cases.
     */
    private void updateViewpointMatrix() {
        if(viewpointAnimating) { interpolateViewpoint(); ArrayWrapper.arraycopy(activeViewpoint.worldMatrix, 0, viewpointMatrix, 0, 12); }
        if(!viewpointAnimating) {
            float[] vector = activeViewpoint.getFloatArray(3);
            float[] viewpointAxis = activeViewpoint.getFloatArray(2);

            if(getNode(2).getString(3).equals(xorDecode2(""))) {
                // Pulls the local z of the viewpoint between float 12 and a maximum distance
                // (float 13, or twice the position's length when float 13 is 65535 or more). For
                // example, weight 0.25 with values 2 and 10 gives 0.5 + 7.5 = 8.
                if(blendWeight >= 0) {
                    Math3D.setIdentity(tempMatrix); Math3D.translate(tempMatrix, -vector[0], -vector[1], -vector[2]);
                    Math3D.rotateAroundAxis(tempMatrix, 0, 0, 0, viewpointAxis[0], viewpointAxis[1], viewpointAxis[2], -viewpointAxis[3]);
                    Math3D.multiplyMatrices(activeViewpoint.matrix, tempMatrix, tempMatrix);
                    float maxDistance = activeViewpoint.getFloat(13); if(maxDistance >= 65535) maxDistance = 2f * Math3D.vectorLength(vector[0], vector[1], vector[2]);
                    activeViewpoint.matrix[11] = activeViewpoint.matrix[11] - tempMatrix[11] - (activeViewpoint.getFloat(12) * blendWeight + (1f - blendWeight) * maxDistance);
                }

                ArrayWrapper.copyInto(activeViewpoint.getParentMatrix(), tempMatrix); Math3D.invert(tempMatrix);
                Math3D.multiplyMatrices(tempMatrix, matrix, tempMatrix);
                // Float array 17 is the centre for yaw and pitch: yaw turns about y through the
                // transformed centre, and pitch then turns about x through the centre transformed
                // again.
                float x = activeViewpoint.getFloatArray(17)[0];
                float y = activeViewpoint.getFloatArray(17)[1];
                float z = activeViewpoint.getFloatArray(17)[2];
                Math3D.transformPoint(x, y, z, tempMatrix, true);
                Math3D.rotateAroundAxis(tempMatrix, tempMatrix[12], tempMatrix[13], tempMatrix[14], 0, 1f, 0, yawAngle);
                Math3D.translate(tempMatrix, -vector[0], -vector[1], -vector[2]);
                Math3D.rotateAroundAxis(tempMatrix, 0, 0, 0, viewpointAxis[0], viewpointAxis[1], viewpointAxis[2], -viewpointAxis[3]);
                Math3D.multiplyMatrices(activeViewpoint.matrix, tempMatrix, tempMatrix);
                Math3D.transformPoint(x, y, z, tempMatrix, true);
                Math3D.rotateAroundAxis(tempMatrix, tempMatrix[12], tempMatrix[13], tempMatrix[14], 1f, 0, 0, pitchAngle);
            } else {
                Math3D.setIdentity(tempMatrix);
                Math3D.rotateAroundAxis(tempMatrix, 0, 0, 0, viewpointAxis[0], viewpointAxis[1], viewpointAxis[2], -viewpointAxis[3]);
                // The orientation's own yaw and pitch are read back with atan2 and added to the
                // offsets, so the view turns about the origin without tilting.
                float yAngle = (float) Math.atan2(tempMatrix[2], tempMatrix[0]);
                float xAngle = (float) Math.atan2(tempMatrix[9], tempMatrix[5]);

                ArrayWrapper.copyInto(activeViewpoint.getParentMatrix(), tempMatrix); Math3D.invert(tempMatrix);
                Math3D.multiplyMatrices(tempMatrix, matrix, tempMatrix);
                Math3D.translate(tempMatrix, -vector[0], -vector[1], -vector[2]);
                Math3D.multiplyMatrices(activeViewpoint.matrix, tempMatrix, tempMatrix);
                Math3D.rotateAroundAxis(tempMatrix, 0, 0, 0, 0, 1f, 0, yawAngle + yAngle);
                Math3D.rotateAroundAxis(tempMatrix, 0, 0, 0, 1f, 0, 0, pitchAngle + xAngle);
            }
            ArrayWrapper.copyInto(tempMatrix, viewpointMatrix);
        }
        ArrayWrapper.copyInto(viewpointMatrix, viewpointInvMatrix); Math3D.invert(viewpointInvMatrix);
    }

    /**
     * Moves the bound viewpoint from startMatrix toward endMatrix. Progress (duration) grows with
     * elapsed time times 100 times the viewpoint's float 16, over the path length. It is limited
     * by the rotation still needed and clamped to 1; reaching 1 ends the transition.
     */
    private void interpolateViewpoint() {
        // The first frame shows the start pose and field of view unchanged.
        if(currentTime == transitionStart) {
            ArrayWrapper.arraycopy(startMatrix, 0, activeViewpoint.worldMatrix, 0, 12); activeViewpoint.getField(0).set(startFieldOfView); return;
        }
        ArrayWrapper.arraycopy(endMatrix, 0, activeViewpoint.worldMatrix, 0, 12);
        float totalDistance = (float) (currentTime - transitionStart) * (100f * activeViewpoint.getFloat(16));
        float endX = endMatrix[3]; float endY = endMatrix[7]; float endZ = endMatrix[11];
        float startX = startMatrix[3]; float startY = startMatrix[7]; float startZ = startMatrix[11];
        // Travel measured against the longer of the two position vectors; divided by the larger
        // turn angle below, it caps how fast progress may run during a big rotation.
        double minDuration = totalDistance / Math.max(Math3D.vectorLength(endX, endY, endZ), Math3D.vectorLength(startX, startY, startZ));
        float duration = totalDistance / (Math3D.vectorLength(endX - startX, endY - startY, endZ - startZ));
        Math3D.transformPoint(0, 1f, 0, endMatrix, false); Math3D.transformPoint(0, 1f, 0, startMatrix, false);
        float endAxisX = endMatrix[12]; float endAxisY = endMatrix[13]; float endAxisZ = endMatrix[14];
        float startAxisX = startMatrix[12]; float startAxisY = startMatrix[13]; float startAxisZ = startMatrix[14];
        float dot = endAxisX * startAxisX + endAxisY * startAxisY + endAxisZ * startAxisZ;
        Math3D.transformPoint(0, 0, 1f, endMatrix, false); Math3D.transformPoint(0, 0, 1f, startMatrix, false);
        float dot2 = endMatrix[12] * startMatrix[12] + endMatrix[13] * startMatrix[13] + endMatrix[14] * startMatrix[14];
        double maxDuration;
        // Compares up vectors (dot) and forward vectors (dot2) and keeps the pair that turns
        // further, as it has the smaller dot.
        if(dot < dot2) {
            endAxisX = endMatrix[12]; endAxisY = endMatrix[13]; endAxisZ = endMatrix[14];
            startAxisX = startMatrix[12]; startAxisY = startMatrix[13]; startAxisZ = startMatrix[14];
            maxDuration = minDuration / Math.abs(Math.acos(dot)); dot = dot2;
        } else { maxDuration = minDuration / Math.abs(Math.acos(dot2)); }
        if(duration > maxDuration) duration = (float) maxDuration;
        if(duration > 1) duration = 1;
        // The world matrix starts at the end pose and is turned back toward the start by (1 -
        // duration) of the angle about the cross product of the two vectors.
        if(dot < 1) {
            float angle = (1f - duration) * (float) Math.acos(dot);
            if(angle != 0) {
                float x = endAxisY * startAxisZ - endAxisZ * startAxisY;
                float y = endAxisZ * startAxisX - endAxisX * startAxisZ;
                float z = endAxisX * startAxisY - endAxisY * startAxisX;
                float axisLength = Math3D.vectorLength(x, y, z);
                if(axisLength != 0) { Math3D.rotateAroundAxis(activeViewpoint.worldMatrix, 0, 0, 0, x / axisLength, y / axisLength, z / axisLength, angle); }
            }
        }
        // A second correction aligns the right vectors, removing roll left over from the first
        // rotation.
        Math3D.transformPoint(1f, 0, 0, activeViewpoint.worldMatrix, false); Math3D.transformPoint(1f, 0, 0, startMatrix, false);
        float rightX = activeViewpoint.worldMatrix[12]; float rightY = activeViewpoint.worldMatrix[13]; float rightZ = activeViewpoint.worldMatrix[14];
        float startRightX = startMatrix[12]; float startRightY = startMatrix[13]; float startRightZ = startMatrix[14];
        float rightDot = rightX * startRightX + rightY * startRightY + rightZ * startRightZ;
        if(rightDot < 1f) {
            float angle = (1f - duration) * (float) Math.acos(rightDot);
            if(angle != 0) {
                float x = rightY * startRightZ - rightZ * startRightY;
                float y = rightZ * startRightX - rightX * startRightZ;
                float z = rightX * startRightY - rightY * startRightX;
                float axisLength = Math3D.vectorLength(x, y, z);
                if(axisLength != 0) { Math3D.rotateAroundAxis(activeViewpoint.worldMatrix, 0, 0, 0, x / axisLength, y / axisLength, z / axisLength, angle); }
            }
        }
        // When the string matches, positions are blended on the inverted matrices, then the
        // matrices are inverted back.
        if(getNode(2).getString(3).equals(xorDecode2(""))) { Math3D.invert(activeViewpoint.worldMatrix); Math3D.invert(startMatrix); Math3D.invert(endMatrix); }
        activeViewpoint.worldMatrix[3] = startMatrix[3] + (endMatrix[3] - startMatrix[3]) * duration;
        activeViewpoint.worldMatrix[7] = startMatrix[7] + (endMatrix[7] - startMatrix[7]) * duration;
        activeViewpoint.worldMatrix[11] = startMatrix[11] + (endMatrix[11] - startMatrix[11]) * duration;
        if(getNode(2).getString(3).equals(xorDecode2(""))) { Math3D.invert(activeViewpoint.worldMatrix); Math3D.invert(startMatrix); Math3D.invert(endMatrix); }
        activeViewpoint.getField(0).set(startFieldOfView + (endFieldOfView - startFieldOfView) * duration);
        // At full progress the animation stops and the viewpoint's local matrix and field 6 are
        // reset.
        if(duration == 1) {
            viewpointAnimating = false;
            transitionStart = -1;
            Math3D.setIdentity(activeViewpoint.matrix); activeViewpoint.getField(6).set(false);
        }
    }

    protected X3DNode activeViewpoint;

    /**
     * Drops user yaw, pitch and local motion so the viewpoint shows its authored pose.
     */
    public void resetViewpointTransformation() {
        yawAngle = pitchAngle = 0;
        Math3D.setIdentity(activeViewpoint.matrix);
    }

    private float[] worldPosition = new float[3];

    /**
     * Returns a shared array that the next call overwrites; viewpointMove copies it to keep a
     * start position.
     */
    public float[] getViewpointWorldPosition() {
        worldPosition[0] = viewpointInvMatrix[3];
        worldPosition[1] = viewpointInvMatrix[7];
        worldPosition[2] = viewpointInvMatrix[11];
        return worldPosition;
    }

    public void addRoute(X3DField outField, X3DField inField) {
        outField.addRoute(inField);
        // An output field is listed once, however many routes leave it.
        if(routedFields.indexOf(outField) == -1)
            routedFields.addElement(outField);
    }
    public void deleteRoute(X3DField outField, X3DField inField) {
        outField.removeRoute(inField);
        if(routedFields.indexOf(outField) == -1)
            routedFields.remove(outField);
    }

    /**
     * A first request on an unbound viewpoint only raises its field 6. Propagating that field then
     * calls back here for a type 51 node with the flag already set, and the switch happens on that
     * second call.
     */
    public void setViewpoint(X3DNode node) {
        if(!node.getBoolean(6)) {
            node.getField(6).set(true); return;
        } else {
            node.getField(6).set();
        }
        // Stops leftover motion so it does not carry over to the new viewpoint.
        spinZ = spinY = spinX = 0;
        velocityZ = velocityY = velocityX = 0;
        ArrayWrapper.arraycopy(viewpointMatrix, 0, startMatrix, 0, 12);
        startFieldOfView = activeViewpoint.getFloat(0);
        // An interrupted transition first snaps the old viewpoint to its end field of view.
        if(viewpointAnimating) activeViewpoint.getField(0).set(endFieldOfView);
        viewpointAnimating = false;
        resetViewpointTransformation();
        activeViewpoint = node;
        // Computing the new view straight away gives the end pose for the transition.
        updateViewpointMatrix();
        // Field 15 and a running clock choose an animated transition; otherwise the switch is
        // immediate.
        if(node.getBoolean(15) && currentTime > 0) {
            viewpointAnimating = true;
            ArrayWrapper.arraycopy(viewpointMatrix, 0, endMatrix, 0, 12);
            endFieldOfView = node.getFloat(0);
            transitionStart = currentTime;
        } else { transitionStart = -1; }
    }

    /**
     * Moves the bound viewpoint. When the string matches, the position is clamped to bounds fields
     * 12/13 (z), 18/19 (x) and 20/21 (y) of the viewpoint. Otherwise the move follows the heading,
     * is undone if blocked, and keeps the eye at its height above the floor.
     */
    public void viewpointMove(float x, float y, float z) {

        int[] position = activeViewpoint.getIntArray(3);
        float[] axis = activeViewpoint.getFloatArray(2);

        if(getNode(2).getString(3).equals(xorDecode2(""))) {
            activeViewpoint.move(x, y, z);
            Math3D.setIdentity(tempMatrix); Math3D.translate(tempMatrix, -position[0] * 3.0517578e-05F, -position[1] * 3.0517578e-05F, -position[2] * 3.0517578e-05F);
            Math3D.rotateAroundAxis(tempMatrix, 0, 0, 0, axis[0], axis[1], axis[2], -axis[3]);
            Math3D.multiplyMatrices(activeViewpoint.matrix, tempMatrix, tempMatrix);
            // Each clamp shifts the local matrix by however far the view-space position overshoots
            // the limit.
            if(tempMatrix[11] > -activeViewpoint.getFloat(12)) activeViewpoint.matrix[11] += (-activeViewpoint.getFloat(12) - tempMatrix[11]);
            if(tempMatrix[11] < -activeViewpoint.getFloat(13)) activeViewpoint.matrix[11] += (-activeViewpoint.getFloat(13) - tempMatrix[11]);
            if(tempMatrix[3] > -activeViewpoint.getFloat(18)) activeViewpoint.matrix[3] += (-activeViewpoint.getFloat(18) - tempMatrix[3]);
            if(tempMatrix[3] < -activeViewpoint.getFloat(19)) activeViewpoint.matrix[3] += (-activeViewpoint.getFloat(19) - tempMatrix[3]);
            if(tempMatrix[7] > -activeViewpoint.getFloat(20)) activeViewpoint.matrix[7] += (-activeViewpoint.getFloat(20) - tempMatrix[7]);
            if(tempMatrix[7] < -activeViewpoint.getFloat(21)) activeViewpoint.matrix[7] += (-activeViewpoint.getFloat(21) - tempMatrix[7]);
            updateViewpointMatrix();
        } else {
            // check for collisions
            float[] startPos = (float[]) ArrayWrapper.copyInto(getViewpointWorldPosition(), new float[3]);
            Math3D.setIdentity(tempMatrix);
            Math3D.rotateAroundAxis(tempMatrix, 0, 0, 0, axis[0], axis[1], axis[2], -axis[3]);
            // The heading is the orientation's yaw plus the user yaw, so the move vector is turned
            // about y before moving.
            float rotY = (float) Math.atan2(tempMatrix[2], tempMatrix[0]);
            Math3D.setIdentity(tempMatrix);
            Math3D.translate(tempMatrix, x, y, z);
            Math3D.rotateAroundAxis(tempMatrix, 0, 0, 0, 0, 1f, 0, -(yawAngle + rotY));
            x = tempMatrix[3];
            y = tempMatrix[7];
            z = tempMatrix[11];
            activeViewpoint.move(x, y, z);
            updateViewpointMatrix();

            float[] endPos = getViewpointWorldPosition();

            // A blocked sweep from the old position undoes the move.
            boolean isPathBlocked = isPathBlocked(this, startPos, endPos);
            if(isPathBlocked) {
                activeViewpoint.move(-x, -y, -z);
                updateViewpointMatrix();
            } else {
                // keep the viewpoint at its height above the floor
                floorPoint.y = Integer.MIN_VALUE;
                findFloorPlaneYInScene(this, endPos, floorPoint);
                if(floorPoint.y > Integer.MIN_VALUE) {
                    // Restores the eye height above the found floor, using the floor y scaled by
                    // 1/32768 and offset element 1 of node 2's float array 0. If that vertical
                    // step is then blocked, both steps are undone.
                    float dy = startPos[1] - floorPoint.y * 3.0517578e-05F - getNode(2).getFloatArray(0)[1];
                    activeViewpoint.move(0, dy, 0);
                    updateViewpointMatrix();
                    isPathBlocked = isPathBlocked(this, startPos, getViewpointWorldPosition());
                    if(isPathBlocked) {
                        activeViewpoint.move(-x, -y - dy, -z);
                        updateViewpointMatrix();
                    }
                }
            }
        }
    }

    /**
     * Rotates the view by w times the scene's float 14 per unit of axis. With boolean 7 of the
     * viewpoint set, it accumulates clamped yaw and pitch; otherwise it turns the viewpoint about
     * its centre (float array 17). w of 0 does nothing.
     */
    public void viewpointRotN(float x, float y, float z, float w) {

        if(w == 0) return;

        float step = w * getFloat(14);
        float[] position = activeViewpoint.getFloatArray(3);
        float[] axis = activeViewpoint.getFloatArray(2);
        float[] remoteCenter = activeViewpoint.getFloatArray(17);

        if(activeViewpoint.getBoolean(7)) {
            yawAngle += y * step; pitchAngle += x * step;
            float yawBase = 0, pitchBase = 0;
            if(getNode(2).getString(3).equals(xorDecode2(""))) {
                Math3D.setIdentity(tempMatrix); Math3D.rotateAroundAxis(tempMatrix, 0, 0, 0, axis[0], axis[1], axis[2], -axis[3]);
                yawBase = (float) Math.atan2(tempMatrix[2], tempMatrix[0]);
                pitchBase = (float) Math.atan2(tempMatrix[9], tempMatrix[5]);
            }
            // Yaw is kept within floats 8 to 9 and pitch within floats 10 to 11, less the
            // orientation's own angles; a limit at or beyond plus or minus pi is not enforced.
            if(activeViewpoint.getFloat(9) < Math.PI) yawAngle = Math.min(yawAngle, activeViewpoint.getFloat(9) - yawBase);
            if(activeViewpoint.getFloat(8) > -Math.PI) yawAngle = Math.max(yawAngle, activeViewpoint.getFloat(8) - yawBase);
            if(activeViewpoint.getFloat(11) < Math.PI) pitchAngle = Math.min(pitchAngle, activeViewpoint.getFloat(11) - pitchBase);
            if(activeViewpoint.getFloat(10) > -Math.PI) pitchAngle = Math.max(pitchAngle, activeViewpoint.getFloat(10) - pitchBase);
        } else {
            ArrayWrapper.arraycopy(activeViewpoint.getParentMatrix(), 0, tempMatrix, 0, 12); Math3D.invert(tempMatrix);
            Math3D.multiplyMatrices(tempMatrix, matrix, tempMatrix);
            Math3D.translate(tempMatrix, -position[0], -position[1], -position[2]);
            Math3D.rotateAroundAxis(tempMatrix, 0, 0, 0, axis[0], axis[1], axis[2], -axis[3]);
            Math3D.multiplyMatrices(activeViewpoint.matrix, tempMatrix, tempMatrix);
            Math3D.transformPoint(remoteCenter[0], remoteCenter[1], remoteCenter[2], tempMatrix, true);
            activeViewpoint.rotN(tempMatrix[12], tempMatrix[13], tempMatrix[14], x, y, z, step);
        }
        propagateChange((Object) this);
    }

    /**
     * Returns a copy of the bound viewpoint set to the current view: the orientation from the
     * matrix with its angle negated, and the eye position in fixed point. Field 6 is cleared so
     * the copy is not bound.
     */
    public X3DNode getCurrentView() {
        ArrayWrapper.copyInto(getViewpointMatrix(), tempMatrix);
        float[] orientation = new float[4]; orientation = Math3D.matrixToAxisAngle(tempMatrix, orientation);
        orientation[3] = -orientation[3];
        float x = -tempMatrix[3], y = -tempMatrix[7], z = -tempMatrix[11];
        Math3D.invert(tempMatrix);
        // Applying the inverse rotation to the negated translation recovers the eye position in
        // world space.
        float nx = x * tempMatrix[0] + y * tempMatrix[1] + z * tempMatrix[2];
        float ny = x * tempMatrix[4] + y * tempMatrix[5] + z * tempMatrix[6];
        float nz = x * tempMatrix[8] + y * tempMatrix[9] + z * tempMatrix[10];
        int[] position = new int[] { (int) (nx * 32768f), (int) (ny * 32768f), (int) (nz * 32768f) };
        X3DNode viewpoint = (X3DNode) activeViewpoint.clone();
        viewpoint.getField(3).set(position); viewpoint.getField(2).set(orientation);
        viewpoint.getField(6).set(false);
        return viewpoint;
    }

    /**
     * XORs each character with a key that repeats every five characters, so applying it twice
     * returns the input.
     */
    private static String xorDecode2(String encoded) { char[] ca = encoded .toCharArray(); int ka = 0;
        for (int i = 0; i < ca.length; i++) { ka = i % 5; ca[i] = (char) (ca[i] ^ (ka == 0 ? 50 : ka == 1 ? 34 : ka == 2 ? 61 : ka == 3 ? 67 : 28)); } return new String(ca); }

}
