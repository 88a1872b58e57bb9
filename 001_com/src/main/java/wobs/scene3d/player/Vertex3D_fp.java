/*
 * Holds one vertex for a fixed-point rasterizer: a camera-space position plus screen position,
 * inverse depth and shade, texture, color and dx/dy/dz values, all stored as ints. interpolateTo
 * blends this vertex toward another and then re-runs projectToScreen, so the screen position
 * always follows the new position. interpolateBarycentric seeds a vertex at a pixel center from a
 * base vertex and two gradient vertices. add and addScaled then step that vertex across pixels by
 * those gradients.
 */
package wobs.scene3d.player;

public final class Vertex3D_fp extends Vector3D_fp {

    // Fixed-point screen coordinates (15 fractional bits)
    public int screenX;
    public int screenY;

    /**
     * Written by projectToScreen as -32768/z converted to fixed point, so it is positive when z is
     * negative.
     */
    public int invW;

    // Fixed-point values interpolated from triangles
    public int shade;
    public int texU;
    public int texV;
    public int red;
    public int green;
    public int blue;

    /**
     * Copied by copyFrom but not changed by any interpolation method here.
     */
    public boolean clipped;

    public String toString() {
        // Screen values are turned back into floats by multiplying by 2^-15 (1/32768).
        return super.toString() + decode("") + (screenX * 0.000030517578125f) + decode("") + (screenY * 0.000030517578125f);
    }

    // Copies the attributes of another vertex, except shade
    public void copyFrom(Vertex3D_fp v) {
        x = v.x;
        y = v.y;
        z = v.z;
        screenX = v.screenX;
        screenY = v.screenY;
        invW = v.invW;
        texU = v.texU;
        texV = v.texV;
        red = v.red;
        green = v.green;
        blue = v.blue;
        dx = v.dx;
        dy = v.dy;
        dz = v.dz;
        clipped = v.clipped;
    }

    // Linear interpolation between this vertex and another
    public void interpolateTo(Vertex3D_fp other, int t, int zFactor, int centerX, int centerY) {
        // Each attribute moves by (other - this) scaled by t. shade and dz are not blended. The
        // screen position is recomputed rather than blended, because projection divides by z and
        // is not linear along the edge.
        x += Point3D_fp.fixedMulLinear(other.x - x, t);
        y += Point3D_fp.fixedMulLinear(other.y - y, t);
        z += Point3D_fp.fixedMulLinear(other.z - z, t);
        texU += Point3D_fp.fixedMulLinear(other.texU - texU, t);
        texV += Point3D_fp.fixedMulLinear(other.texV - texV, t);
        dx += Point3D_fp.fixedMulLinear(other.dx - dx, t);
        dy += Point3D_fp.fixedMulLinear(other.dy - dy, t);
        red += Point3D_fp.fixedMulLinear(other.red - red, t);
        green += Point3D_fp.fixedMulLinear(other.green - green, t);
        blue += Point3D_fp.fixedMulLinear(other.blue - blue, t);

        projectToScreen(zFactor, centerX, centerY);
    }

    // Projects this vertex onto the screen
    public void projectToScreen(int zFactor, int centerX, int centerY) {
        // This is a float division, so a z of 0 yields an infinite quotient instead of throwing;
        // zFactor is then scaled by invW to get the projection factor.
        invW = Math3D.floatToFixed(-32768f / z);
        int scale = Math3D.fixedMultiplyFull(zFactor, invW);

        screenX = Math3D.fixedMultiply(x, scale) + (centerX << 14);
        // Y is negated, so positive y lands above centerY and negative y below it.
        screenY = -Math3D.fixedMultiply(y, scale) + (centerY << 14);
    }

    // Adds another vertex's attributes
    public void add(Vertex3D_fp other) {
        // Steps every per-pixel attribute and the screen position by one gradient. x, y, z and
        // invW are not touched, so this only suits vertices used as scan positions.
        shade += other.shade;
        texU += other.texU;
        texV += other.texV;
        dx += other.dx;
        dy += other.dy;
        dz += other.dz;
        screenX += other.screenX;
        screenY += other.screenY;
        red += other.red;
        green += other.green;
        blue += other.blue;
    }

    // Scales and adds another vertex's attributes
    public void addScaled(int scale, Vertex3D_fp other) {
        // Same stepping as add, but scale steps at once, for example to skip several rows. dz is
        // not advanced here.
        shade += scale * other.shade;
        texU += scale * other.texU;
        texV += scale * other.texV;
        dx += scale * other.dx;
        dy += scale * other.dy;
        screenX += scale * other.screenX;
        screenY += scale * other.screenY;
        red += scale * other.red;
        green += scale * other.green;
        blue += scale * other.blue;
    }
    
    
    // Barycentric interpolation using base vertex and two edge vectors
    public void interpolateBarycentric(Vertex3D_fp v0, Vertex3D_fp v1, Vertex3D_fp v2) {
        // Align screen coordinates to pixel center
        screenX = (v0.screenX >> 15) << 15;
        screenX += (1 << 14);
        screenY = (v0.screenY >> 15) << 15;
        screenY += (1 << 14);

        int dxOffset = screenX - v0.screenX;
        int dyOffset = screenY - v0.screenY;

        // Interpolate lighting and texture using barycentric combination
        dx = v0.dx + Point3D_fp.fixedMulLinear(v1.dx, dxOffset) + Point3D_fp.fixedMulLinear(v2.dx, dyOffset);
        dy = v0.dy + Point3D_fp.fixedMulLinear(v1.dy, dxOffset) + Point3D_fp.fixedMulLinear(v2.dy, dyOffset);
        red = v0.red + Point3D_fp.fixedMulLinear(v1.red, dxOffset) + Point3D_fp.fixedMulLinear(v2.red, dyOffset);
        green = v0.green + Point3D_fp.fixedMulLinear(v1.green, dxOffset) + Point3D_fp.fixedMulLinear(v2.green, dyOffset);
        blue = v0.blue + Point3D_fp.fixedMulLinear(v1.blue, dxOffset) + Point3D_fp.fixedMulLinear(v2.blue, dyOffset);
        texU = v0.texU + Point3D_fp.fixedMulLinear(v1.texU, dxOffset) + Point3D_fp.fixedMulLinear(v2.texU, dyOffset);
        texV = v0.texV + Point3D_fp.fixedMulLinear(v1.texV, dxOffset) + Point3D_fp.fixedMulLinear(v2.texV, dyOffset);
        shade = v0.shade + Point3D_fp.fixedMulLinear(v1.shade, dxOffset) + Point3D_fp.fixedMulLinear(v2.shade, dyOffset);
    }

    private static String decode(String input) {
        int i;
        // XORs each character with one of five constants chosen by its index modulo 5. Applying
        // the function twice returns the input.
        char[] chars = input.toCharArray();
        
        int len = chars.length;
        for (i = 0; i < len; i++) {
            chars[i] ^= (i % 5) == 0 ? 0x1D : 
                        (i % 5) == 1 ? 0x7A : 
                        (i % 5) == 2 ? 0x47 : 
                        (i % 5) == 3 ? 0x78 : 0x5A;
        }
        return new String(chars);
    }
}
