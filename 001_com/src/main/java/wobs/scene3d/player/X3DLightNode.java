/*
 * Adds per-frame lighting state to a scene node, working in fixed point with 1<<15 as 1.0.
 * updateLight must run first, because it fills matrix2 from the viewpoint and world matrices and,
 * for type 14, sets the direction and color terms. updateForShape then reuses matrix2: for types
 * 33 and 43 it recomputes direction, falloff and color from the light's position relative to the
 * shape. For every type it ends by producing lightRed, lightGreen and lightBlue for that shape.
 */
package wobs.scene3d.player;

public class X3DLightNode extends X3DNode {

    /**
     * Direction of the final light
     */
    public int dirX, dirY, dirZ;

    /**
     * Term derived from the direction of the final light
     */
    public int attenuation;

    /**
     * Color of the light
     */
    private int intensity;
    /**
     * These stay 0, or keep their last values, for types that neither update method sets.
     */
    private int colorGreen, colorRed;

    /**
     * Final colors of the light for the current shape
     */
    public int lightRed, lightGreen, lightBlue;

    /**
     * Matrix used by updateLight and updateForShape
     */
    public float matrix2[] = new float[16];

    /**
     * Constructeur
     *
     * @param name name of the node
     * @param type type of the node
     * @param fields fields of the node
     */
    public X3DLightNode(String name, int type, X3DField fields[]) {
        super(name, type, fields);
    }

    /**
     * The instance created will not have any changes from the definition,
     * unless its fields.
     * @returns The USE instance of this element.
     */
    public X3DNode createUSEInstance() {
        // Only the fields are copied, so derived state such as matrix2, the direction and the
        // colors starts at zero in the new node.
        X3DField[] fields = new X3DField[getFieldsCount()];

        for (int i = 0; i < getFieldsCount(); i++) {
            fields[i] = getField(i).createUSEInstance();
        }

        return new X3DLightNode(name, getType(), fields);
    }

    /**
     * Clone node
     *
     * @return clone
     */
    public Object clone() {
        X3DField[] fields = new X3DField[getFieldsCount()];

        for (int i = 0; i < getFieldsCount(); i++) {
            fields[i] = (X3DField) getField(i).clone();
        }

        return new X3DLightNode(name, getType(), fields);
    }

    /**
     * Updates the light matrix and, for type 14, the light direction and color.
     */
    public void updateLight(X3DScene scene) {

        if (getType() == 14) {
            // When the light is the scene's node 4, the direction is fixed at (0, 0, -1), stored
            // as -32768, and the attenuation term at 16384, half of 1<<15.
            if (this.equals(scene.getNode(4))) {
                this.dirX = 0;
                this.dirY = 0;
                this.dirZ = -1 << 15;
                this.attenuation = 1 << 14;
            }
            else {
                // Otherwise the direction from field 2 goes through viewpoint times world. The
                // result is read back from matrix2[12..14] and scaled by invLen to a 32768-long
                // vector.
                Math3D.multiplyMatrices(scene.getViewpointMatrix(), this.worldMatrix, matrix2);
                int[] dir = getIntArray(2);
                Math3D.transformPoint(dir[0], dir[1], dir[2], matrix2, false);
                float invLen = Math3D.inverseLength(this.matrix2[12], this.matrix2[13], this.matrix2[14]);
                this.dirX = (int) ((1 << 15) * this.matrix2[12] * invLen);
                this.dirY = (int) ((1 << 15) * this.matrix2[13] * invLen);
                this.dirZ = (int) ((1 << 15) * this.matrix2[14] * invLen);
                // The same expression is applied to the direction minus (0, 0, 1).
                this.attenuation = (int) ((1 << 15) * Math3D.inverseLength(this.matrix2[12] * invLen, this.matrix2[13] * invLen, this.matrix2[14] * invLen - 1));
            }
            // Intensity comes from field 1. Field 0 times 255 gives colorRed and field 3 times 255
            // gives colorGreen.
            this.intensity = getInt(1);
            this.colorGreen = (int) (255 * getFloat(3));
            this.colorRed = (int) (255 * getFloat(0));
            
        }
        else {
            Math3D.multiplyMatrices(scene.getViewpointMatrix(), worldMatrix, matrix2);
        }
    }

    /**
     * Computes the final light colors for the given shape.
     */
    public void updateForShape(X3DScene scene, X3DShapeNode shape) {
        if (getType() == 33
                || getType() == 43) {
            int[] loc = getIntArray(4);
            // The position from field 4 is converted from 15-bit fixed point to float before it is
            // transformed. The shape's position is taken from modelViewMatrix entries 3, 7 and 11.
            Math3D.transformPoint(loc[0] * 0.000030517578125f,
                    loc[1] * 0.000030517578125f,
                    loc[2] * 0.000030517578125f,
                    matrix2, true);
            int distRadius;
            float dx = matrix2[12] - shape.modelViewMatrix[3];
            float dy = matrix2[13] - shape.modelViewMatrix[7];
            float dz = matrix2[14] - shape.modelViewMatrix[11];
            float distSq = Math3D.vectorLength(dx, dy, dz);
            float maxScale = getFloat(6);
            // The light is cut off when distSq is larger than field 6 times the largest
            // inverseLength of the three matrix columns, or when distSq is exactly 0. A zero is
            // also needed before the divide by distSq below.
            if (distSq > maxScale
                    * Math.max(Math3D.inverseLength(matrix2[0], matrix2[4], matrix2[8]),
                    Math.max(Math3D.inverseLength(matrix2[1], matrix2[5], matrix2[9]),
                    Math3D.inverseLength(matrix2[2], matrix2[6], matrix2[10])))
                    || distSq == 0) {
                distRadius = 0;
                attenuation = 0;
                dirZ = 0;
                dirY = 0;
                dirX = 0;
            }
            else {
                int[] attenuationVector = getIntArray(1);
                // The divisor is a0 + a1*d + a2*d^2 from field 1, written in nested form. Clamping
                // it to at least 32768 avoids division by zero and keeps distRadius at or below
                // 255, because the constant is 255*32768. For example, coefficients (32768, 0, 0)
                // give exactly 255.
                distRadius = (int) (8.35584E06F / Math.max(1 << 15, attenuationVector[0] + (distSq * (attenuationVector[1] + distSq * attenuationVector[2]))));
                // The negative reciprocal flips light-minus-shape, so the stored direction points
                // from the light toward the shape.
                float invLen = -1 / distSq;
                dirX = (int) (invLen * dx * (1 << 15));
                dirY = (int) (invLen * dy * (1 << 15));
                dirZ = (int) (invLen * dz * (1 << 15));
                attenuation = (int) ((1 << 15) * Math3D.inverseLength(dx * invLen, dy * invLen, dz * invLen - 1));
            }
            this.intensity = getInt(2);
            this.colorGreen = (int) (distRadius * getFloat(3));
            this.colorRed = (int) (distRadius * getFloat(0));
        }

        // Only the red term is scaled by shape.alpha/256, so alpha 128 turns 255 into 127.
        // Untextured shapes are also multiplied by shadeMode.
        this.lightRed = Math3D.scaleColor((colorRed * shape.alpha) >> 8, this.intensity);
        this.lightGreen = Math3D.scaleColor(this.colorGreen, this.intensity);
        if (shape.hasNoTexture()) {
            this.lightRed = Math3D.multiplyColors(this.lightRed, shape.shadeMode);
            this.lightGreen = Math3D.multiplyColors(this.lightGreen, shape.shadeMode);
        }
        // lightBlue is built from colorGreen, with intensity first combined with the shape's
        // texMode.
        this.lightBlue = Math3D.scaleColor(this.colorGreen, Math3D.multiplyColors(this.intensity, shape.texMode));
    }
}
