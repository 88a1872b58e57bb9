/*
 * Static helpers for a software 3D renderer: segment tests and anti-aliased line drawing into an
 * int pixel array, bit tricks, packed-colour arithmetic, image scaling, affine-matrix and rotation
 * maths, and a floating fixed-point number format. Float matrices are 3x4 row-major with
 * translation in 3, 7 and 11; transformPoint writes its result into entries 12..14 of the matrix
 * it reads, so multiplyMatrices uses mat1 as scratch space and those arrays need at least 15
 * entries. The fixed-point numbers keep a signed mantissa above bit 5 and a 6-bit exponent below
 * it, value = int / 2^exponent, and most operations renormalise the top mantissa bit to bit 30, so
 * 1.0 is (1 << 30) | 30. The lookup tables are built once in the static initializer, before any
 * method can run, and log2, fixedReciprocal and the fixed-point operations read them.
 */
package wobs.scene3d.player;

public final class Math3D
{
    /**
     * Solves for r, the parameter along the first segment, and s along the second; both must lie
     * in [0, 1], endpoints included. Example: (0,0)-(2,2) against (0,2)-(2,0) gives det = -8 and r
     * = s = 0.5, so true.
     */
    public static boolean linesIntersect(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4)
    {
        float det = ((x2 - x1) * (y4 - y3) - (y2 - y1) * (x4 - x3));

        // A zero determinant means parallel segments or a zero-length one; collinear overlapping
        // segments also return false.
        if(det == 0)
            return false;

        det = 1.0f / det;

        float r = ((y1 - y3)*(x4 - x3) - (x1 - x3)*(y4 - y3)) * det;

        if(r > 1 || r < 0)
            return false;

        float s = ((y1 - y3)*(x2 - x1) - (x1 - x3)*(y2 - y1)) * det;

        if(s > 1 || s < 0)
            return false;

        return true;
    }

    /**
     * Draws a three-pixel-thick line whose endpoints carry 15 fractional bits (pixel = value >>
     * 15), stepping one pixel along the major axis. The minor coordinate's fraction becomes
     * coverage: the leading pixel gets the inverse fraction, the middle pixel is written opaque,
     * the trailing pixel gets the fraction, and both edges are composited over the buffer with
     * addAlphaColor. The loops stop at x < x2 or y < y2, so the end pixel is not drawn.
     */
    public static final void drawAlphaLine(int x1, int y1, int x2, int y2, int color, int width, int height, int[] pixels)
    {
        // Only the middle pixel, stored as is, depends on this; blendColor takes the edge alpha
        // from its level argument.
        color |= 0xff000000;

        // A zero-length line would leave the slope with a zero divisor.
        if(x1 == x2 && y1 == y2)
            return;

        int dx = x2 - x1;
        int dy = y2 - y1;

        if(Math.abs(dx) > Math.abs(dy)) // y = mx+c
        {
            // Swapping endpoints makes x increase so the loop can count upward.
            if(dx < 0)
            {
                dx = -dx;
                dy = -dy;
                int temp = x1;
                x1 = x2;
                x2 = temp;
                temp = y1;
                y1 = y2;
                y2 = temp;
            }

            int x = x1;
            // The half-pixel (1 << 14) offset is applied before the row is taken, so the fraction
            // decides how coverage splits between the top and bottom pixels.
            int y = y1 - (1 << 14);

            int m = Point3D_fp.fixedDivSigned(dy, dx);

            while(x < x2)
            {
                int screenIndex = (x >> 15) + (y >> 15)*width;

                // height-2 leaves room for the two rows written below screenIndex; x and y are
                // tested in fixed point, so anything left of or above the buffer is skipped.
                if(x >= 0 && x >> 15 < width && y >= 0 && y >> 15 < height-2)
                {
                    int oldColor = pixels[screenIndex];
                    // Bits 7..14 of y are the top eight bits of its fraction and ~y inverts them:
                    // a fraction of 0.25 gives 191 for the top pixel and 64 for the bottom one.
                    int newColor = blendColor((~y >> 7)&0xFF, color);
                    pixels[screenIndex] = addAlphaColor(newColor, oldColor);

                    int newColor2 = color;
                    pixels[screenIndex+width] = newColor2;

                    int oldColor3 = pixels[screenIndex+(width<<1)];
                    int newColor3 = blendColor((y >> 7)&0xFF, color);
                    pixels[screenIndex+(width<<1)] = addAlphaColor(newColor3, oldColor3);
                }

                // Each step moves one whole pixel in x and adds m, the slope from fixedDivSigned,
                // to y.
                x += 1 << 15;
                y = y + m;
            }
        }
        else
        {
            // The y-major branch mirrors the one above with x and y swapped: three horizontally
            // adjacent pixels per row, width-2 guarding the two writes to the right.
            if(dy < 0)
            {
                dx = -dx;
                dy = -dy;
                int temp = x1;
                x1 = x2;
                x2 = temp;
                temp = y1;
                y1 = y2;
                y2 = temp;
            }

            int x = x1 - (1 << 14);
            int y = y1;

            int m = Point3D_fp.fixedDivSigned(dx, dy);

            while(y < y2)
            {
                int screenIndex = (x >> 15) + (y >> 15)*width;

                if(x >= 0 && x >> 15 < width-2 && y >= 0 && y >> 15 < height)
                {
                    int oldColor = pixels[screenIndex];
                    int newColor = blendColor((~x >> 7)&0xFF, color);
                    pixels[screenIndex] = addAlphaColor(newColor, oldColor);

                    int newColor2 = color;
                    pixels[screenIndex+1] = newColor2;

                    int oldColor3 = pixels[screenIndex+2];
                    int newColor3 = blendColor((x >> 7)&0xFF, color);
                    pixels[screenIndex+2] = addAlphaColor(newColor3, oldColor3);
                }

                x = x + m;
                y += 1 << 15;
            }
        }
    }

    /**
     * Grows the box in bbMin/bbMax (index 0, 1, 2 for x, y, z) to include the point; for the first
     * point to count, bbMin must start high and bbMax low.
     */
    public static final void expandBounds(int[] bbMin, int[] bbMax, int x, int y, int z)
    {
        bbMin[0] = Math.min(bbMin[0],x);
        bbMax[0] = Math.max(bbMax[0],x);
        bbMin[1] = Math.min(bbMin[1],y);
        bbMax[1] = Math.max(bbMax[1],y);
        bbMin[2] = Math.min(bbMin[2],z);
        bbMax[2] = Math.max(bbMax[2],z);
    }

    public static int constantZero(Vertex3D_fp vertex, Point3D_fp normal)
    {
        return 0;
    }


    /**
     * Holds floor(log2(i)) for 1..65535 and -1 for 0; every index into it must be below 65536.
     */
    public static final byte[] log2Table; // 64kb
    /**
     * Number of set bits in each 16-bit value.
     */
    public static final byte[] bitCountTable = new byte[65536]; // 64kb

    /**
     * Indexed by (h << 8) | l; the length allows h up to 258 when l is 0.
     */
    public static final byte[] divTable; // 64.5kb

    public static final int[] curveTable; // 32kb
    public static final int[] curveTableShort; // 128kb
    /**
     * Indexed by the top three bits of a product (top two in fixedSum); gives the left shift that
     * brings the leading bit to bit 30.
     */
    private static final byte[] normShiftTable;
    /**
     * Indexed by expA | (expB << 6) for two 6-bit exponents; read by fixedAdd.
     */
    private static final int[] mulShiftTable;

    public static final char[] sqrtTable; // 128kb
    public static final char[] reciprocalTable; // 128kb
    public static final char[] scaleTable; // 128kb

    /**
     * log2Table is filled in the first loop because the scaleTable loop reads it.
     */
    static
    {

        log2Table = new byte[65536];
        // -1 stands for log2 of zero; callers passing 0 get -1.
        log2Table[0] = -1;

        for (byte i = 0; i < 16; i++)
        {
            // Every k in [2^i, 2^(i+1)) has its top bit at i, so its bit count is one more than
            // that of k without that bit: k = 5 gives 1 + bitCount(1) = 2, and log2 2.
            for (int k = 1 << i; k < 1 << (i + 1); k++)
            {
                bitCountTable[k] = (byte) (1 + bitCountTable[k - (1 << i)]);
                log2Table[k] = i;
            }
        }

        sqrtTable = new char[65537];
        reciprocalTable = new char[65537];
        scaleTable = new char[65537];
        for (int i = 0; i < 65536; i++)
        {
            // Entry i holds 65535 * sqrt((i + 1) / 65536): i = 65535 gives 65535, i = 16383 gives
            // 32767.
            sqrtTable[i] = (char)(int) (((1 << 16) - 1) * Math.sqrt((i + 1) / 65536.0));
            // reciprocalTable is filled only from 1 << 14 up and never below 32768; lower entries
            // stay 0.
            if(i >= (1 << 14))
                reciprocalTable[i] = (char)(int)Math.max(1 << 15, (2147385345.0 / sqrtTable[i]));
            // Values above 32768 get Integer.MAX_VALUE / i; smaller ones are first shifted up
            // until bit 15 is their top bit, so i = 3 uses 49152 and gets 43690, and i = 32768
            // gets 65535. Entry 0 stays 0.
            if(i > 1 << 15)
                scaleTable[i] = (char)(Integer.MAX_VALUE / Math.min((1 << 16)-1, i));
            else if (i > 0)
                scaleTable[i] = (char)(Integer.MAX_VALUE / (i << (15-log2Table[i])));
        }
        // Entry 65536 copies 65535 so an index one past the last computed value still reads a
        // value.
        sqrtTable[65536] = sqrtTable[65535];
        reciprocalTable[65536] = reciprocalTable[65535];
        scaleTable[65536] = scaleTable[65535];

        divTable = new byte[256*256 + 2*256 + 1];

        // For a nonzero low byte l the entry is (i & ~0xFF) / l, i.e. h * 256 / l cut to a byte: i
        // = 0x0102 gives 128, stored as byte -128. With l = 0 it holds h when h is odd and 0 when
        // h is even.
        for(int i = 0; i < divTable.length; i++)
        {
            if((i&0xFF) != 0)
                divTable[i] = (byte)((i&~0xFF) / (i&0xFF));
            else if((i&0x100) != 0)
                divTable[i] = (byte)(i >> 8);
        }

        // Each of the 8192 entries is a 4x4 bit mask; index bits 0..6 are a signed start (-64..63)
        // and bits 7..12 a signed slope (-32..31). Sample k, rounded to a height 0..4, sets bit
        // (15 - k) in that many nibbles counted from the top.
        curveTable = new int[128*64];

        for (int i = 0; i < curveTable.length; i++)
        {
            int bitPattern = 0;

            int start = ((i) & 0x7F) << 25;

            // Shifting up then arithmetically down sign-extends the 7-bit field.
            start >>= 25;

            int end = ((i >> 7) & 0x3F) << 26;

            end >>= 26;

            // step becomes end * 256 and start becomes start * 1024 + end * 128, so each sample
            // falls mid-way through its column.
            int step = end << 15 >> 7;

            start = (start << 15 >> 5) + (step >> 1);

            for (int k = 0; k < 4; k++)
            {
                // Adding 1 << 12 and dividing by 8192 rounds to a height: raw start 8 with end 0
                // gives height 1 in every column and 0xF000; raw start 32 gives height 4 and
                // 0xFFFF.
                int value = (start + (1 << 12)) >> 13;

                if (value <= 0)
                    bitPattern |= (0) >>> k;
                else if (value == 1)
                    bitPattern |= (1 << (15)) >>> k;
                else if (value == 2)
                    bitPattern |= (1 << (15) | 1 << (11)) >>> k;
                else if (value == 3)
                    bitPattern |= (1 << (15) | 1 << (11) | 1 << (7)) >>> k;
                else
                    bitPattern |= (1 << (15) | 1 << (11) | 1 << (7) | 1 << (3)) >>> k;

                start += step;
            }

            // falling curves store the inverted pattern
            if (end < 0)
                curveTable[i] = bitPattern ^ 0xFFFF;
            else
                curveTable[i] = bitPattern;
        }

        // 32768 entries: index bits 0..7 are a signed start (-128..127), bits 8..14 a signed slope
        // (-64..63) scaled to end * 128, and start becomes start * 512 + end * 64. Sample k
        // becomes nibble k from the top with its top 'value' bits cleared, so height 0 or less
        // gives 0xF and 4 or more gives 0; raw start 16 with end 0 gives 0x7777.
        curveTableShort = new int[128*256];

        for (int i = 0; i < curveTableShort.length; i++)
        {
            int start = ((i) & 0xFF) << 24;
            start >>= 24;

            int end = ((i >> 8) & 0x7F) << 25;
            end >>= 25;
            end <<= 15;
            end >>= 8;

            start = (start * (1 << (15 - 6))) + (end >> 1);

            int bitPattern = 0;
            for (int k = 0; k < 4; k++)
            {
                int value = (start + (1 << 12)) >> 13;

                int nibble;
                if (value <= 0)
                    nibble = ((1 << 4) - 1);
                else if (value >= 4)
                    nibble = 0;
                else
                    nibble = ((1 << 4) - 1) >> value;

                bitPattern |= nibble << ((3 - k) << 2);

                start += end;
            }

            curveTableShort[i] = bitPattern;
        }

        normShiftTable = new byte[]{2, 1, 0, 0, 0, 0, 1, 2};

        mulShiftTable = new int[64*64];

        // The common exponent is the smaller one; each operand shifts right by one plus how far
        // its exponent exceeds the other's, capped at 31, the extra bit leaving room for the sum's
        // carry. a = 20, b = 17 stores (17 << 12) | (4 << 6) | 1.
        for (int a = 0; a < 64; a++)
        {
            for (int b = 0; b < 64; b++)
            {
                int expCommon = min(a, b);
                int expA = min(max(a - b, 0) + 1, 31);
                int expB = min(max(b - a, 0) + 1, 31);
                int encoded = (expCommon << 12) | (expA << 6) | (expB);
                mulShiftTable[a | (b << 6)] = encoded;
            }
        }
    }

    public static final int abs(int a)
    {
        // a >> 31 is 0 or -1, so negatives are bit-inverted then incremented without a branch;
        // Integer.MIN_VALUE comes back unchanged.
        return (a ^ (a >> 31)) - (a >> 31);
    }

    public static final int onesComplementAbs(int a)
    {
        // Negative values come back as -a - 1, so -5 gives 4.
        return (a ^ (a >> 31));
    }

    public static final int min(int a, int b)
    {
        return (a <= b) ? a : b;
    }

    public static final int clampNonNegative(int a)
    {
        // ~a >> 31 is all ones for a >= 0 and zero otherwise, so negatives become 0.
        return a & (~a >> 31);
    }

    public static final int max(int a, int b)
    {
        return (a >= b) ? a : b;
    }

    public static final int clamp(int a, int min, int max)
    {
        return (a < min) ? min : (a > max) ? max : a;
    }

    public static final int wrapIndex(int a, int length)
    {
        // In-range values skip the division. Java's % keeps the sign of a, so a negative remainder
        // is moved up by length: a = -3, length 5 gives 2; a = 7 gives 2. A length of 0 throws
        // ArithmeticException for any a.
        if (a < 0 || a >= length)
        {
            a %= length;
            return a + (length & (a >> 31));
        }
        return a;
    }

    public static final int log2(int a)
    {
        // Splits a into 16-bit halves so the table suffices: 0x30000 gives 16 | 1 = 17. Zero gives
        // -1 and any negative value 31.
        return (a >> 16 != 0) ? 16 | log2Table[a >>> 16] : log2Table[a];
    }

    public static final int leadingZeros(int a)
    {
        // Returns one less than the count of leading zero bits, the left shift that puts the top
        // set bit at bit 30: 1 gives 30, 0 gives 31, negatives give -1.
        return (a >>> 16 != 0) ? (32-2) - (log2Table[a >>> 16] + 16) : (31-1) - log2Table[a];
    }

    public static final int leadingZerosOf(int a, int b)
    {
        // Folding each sign by xor measures negatives by magnitude, and OR-ing gives a shift that
        // fits both: a = 3, b = -5 gives 3 | 4 = 7 and 28, and 7 << 28 stays positive.
        a = (a >> 31) ^ a;
        b = (b >> 31) ^ b;

        int abOr = a | b;

        return leadingZeros(abOr);
    }

    public static int nextPowerOfTwo(int n)
    {
        if(n <= 1)
            return 1;
        // Taking log2 of n - 1 keeps exact powers: n = 5 gives 8, n = 8 gives 8. n - 1 indexes
        // log2Table directly, so n above 65536 throws.
        return (1 << (log2Table[n-1])+1);
    }

    public static final int parseInt(String s)
    {
        int sign = 0;
        int ret = 0;
        int i = 0;

        // '-' sets sign and falls through to '+', so either sign character is skipped; an empty
        // string throws from charAt(0).
        switch (s.charAt(0))
        {
            case '-':
                sign = 1;
            case '+':
                i++;
        }

        // The hex prefix is recognised only by the x one place after the first digit; the
        // character before the x is not checked.
        if (s.length() > 2 && (s.charAt(i + 1) == 'X' || s.charAt(i + 1) == 'x'))
        {
            // i moves onto the x and the pre-increment then onto each hex digit. Characters at or
            // above 'a' count as lower-case letters, then 'A', else as digits: "-0x1F" gives 31,
            // negated to -31.
            for (i += 1; ++i < s.length(); ret = (ret << 4) | ((s.charAt(i) - 'a' >= 0) ? s.charAt(i) - 'a' + 10 : ((s.charAt(i) - 'A' >= 0) ? s.charAt(i) - 'A' + 10 : s.charAt(i) - '0'))) {}
        } else
        {
            while (i < s.length())
                ret = ((ret << 3) + (ret << 1)) + s.charAt(i++) - '0';
        }

        return (sign != 0) ? -ret : ret;
    }

    /**
     * Copies the width x height rectangle at (x, y) of inData, rows scanWidth apart, into the
     * width2 x height2 rectangle at (x2, y2) of outData, rows scrWidth apart, taking the nearest
     * source pixel, and returns outData.
     */
    public static final int[] scaleImageNearest(int[] inData, int[] outData, int scanWidth, int scrWidth, int x, int y, int width, int height, int x2, int y2, int width2, int height2)
    {
        // Steps are 16.16 with 65535 in place of 65536, so the last sample stays inside the
        // source: width 4 to width2 8 gives xStep 32767 and output column 7 reads source column x
        // + 3. width2 or height2 of 0 throws from the division.
        int xStep = width * ((1 << 16) - 1) / width2;
        int yStep = height * ((1 << 16) - 1) / height2;

        for (int i = 0; i < height2; i++)
        {
            int start = (x2 + (y2 + i) * scrWidth);

            int rowStart = (y + ((yStep * i) >> 16)) * scanWidth;
            int index = x << 16;

            for (int k = 0; k < width2; k++, start++, index += xStep)
            {
                outData[start] = inData[(index >> 16) + rowStart];
            }
        }
        return outData;
    }

    /**
     * Same mapping as scaleImageNearest, but each output pixel blends a source pixel with its left
     * neighbour by the top eight bits of the x fraction, then with the row above by the top eight
     * bits of the y fraction, through blendColors.
     */
    public static final int[] scaleImageBilinear(int[] inData, int[] outData, int scanWidth, int scrWidth, int x, int y, int width, int height, int x2, int y2, int width2, int height2)
    {
        int xStep = width * ((1 << 16) - 1) / width2;
        int yStep = height * ((1 << 16) - 1) / height2;

        for (int i = 0; i < height2; i++)
        {
            int start = (x2 + (y2 + i) * scrWidth);

            final int rowStart = ((y + ((yStep * i) >> 16)) * scanWidth);
            final int frac2 = ((yStep * i) & 0xFFFF) >> 8;
            int index = x << 16;

            // When the sampled row starts at array offset 0 there is no row above it, so only the
            // horizontal blend runs.
            if (rowStart == 0)
            {
                int prevIndex = 0, nextIndex = 0;

                for (int k = 0; k < width2; k++, start++, index += xStep)
                {
                    int frac = (index & 0xFFFF) >> 8;
                    // clampNonNegative keeps the left neighbour of array index 0 at 0 instead of
                    // -1.
                    prevIndex = clampNonNegative((index >> 16) - 1);
                    nextIndex = index >> 16;

                    outData[start] = blendColors(frac, inData[prevIndex], inData[nextIndex]);
                }
            } else
            {
                final int prevRowStart = rowStart - scanWidth;
                final int nextRowStart = rowStart;

                int prevIndex = 0, nextIndex = 0;

                for (int k = 0; k < width2; k++, start++, index += xStep)
                {
                    final int frac = (index & 0xFFFF) >> 8;
                    prevIndex = clampNonNegative((index >> 16) - 1);
                    nextIndex = index >> 16;

                    int p1 = inData[prevIndex + prevRowStart];
                    int p2 = inData[nextIndex + prevRowStart];
                    int p3 = inData[prevIndex + nextRowStart];
                    int p4 = inData[nextIndex + nextRowStart];

                    int a = blendColors(frac, p1, p2);
                    int b = blendColors(frac, p3, p4);

                    outData[start] = blendColors(frac2, a, b);
                }
            }
        }

        return outData;
    }

    /**
     * Adds R, G and B with saturation. Clearing the low bit of red and green frees bits 8 and 16
     * for the carries out of blue and green, and bit 24 takes red's; c - (c >> 8) turns each carry
     * into 0xFF over its own byte: blue 0xF0 + 0x20 carries and blue becomes 0xFF. Input alpha is
     * dropped.
     */
    public static final int addColorsClamped(int a, int b)
    {
        final int intermediate = (a & 0xFEFEFF) + (b & 0xFEFEFF);
        return (intermediate & 0x01010100) - ((intermediate & 0x01010100) >> 8) | intermediate;
    }

    public final static int addColorsRaw(int a, int b)
    {
        // Leaves the carries in bits 8, 16 and 24, the form addColorsClamped saturates.
        return (a & 0xFEFEFF) + (b & 0xFEFEFF); // good, can be clamped like this
    }

    public static final int averageColors(int a, int b)
    {
        // + binds tighter than >>, so the masked sum is halved and each carry drops into its
        // channel's top bit, giving per-channel floor averages with alpha 0.
        return (a & 0xFEFEFF) + (b & 0xFEFEFF) >> 1;
    }

    public final static int scaleColor(int strength, int color)
    {
        // Scales all four bytes by strength/256: red and blue multiply in place and shift down,
        // alpha and green are shifted down first so their products land back in place. strength
        // 128 turns 0xFF into 0x7F.
        return ((color & 0xFF00FF) * strength) >> 8 & 0xFF00FF
                | (((color >> 8) & 0xFF00FF) * strength) & 0xFF00FF00;
    }

    public final static int blendColor(int level, int col)
    {
        // Returns col's R, G and B scaled by level/256 with level as the alpha byte, a
        // premultiplied colour for addAlphaColor; >>> binds tighter than |, so level << 24 is not
        // shifted. level must be 0..255; level 128 on 0x0000FF gives 0x8000007F.
        return (level << 24) | ((((col & 0x00FF00FF) * level) & 0xFF00FF00)
                | (((col & 0x0000FF00) * level) & 0x00FF0000)) >>> 8;
    }

    public static final int multiplyColors(int c1, int c2)
    {
        // Per-channel product divided by 256, each term arranged to land in its own byte: r1 * (r2
        // << 8), (g1 << 8) * (g2 << 8) >> 16 and b1 * b2 >> 8. 0xFF times 0x80 gives 0x7F; alpha
        // comes out 0.
        return ((((c1 >> 16) & 0xFF) * ((c2 >> 8) & 0xFF00)) & 0xFF0000) |
                ((((c1 & 0xFF00) * (c2 & 0xFF00)) >> 16) & 0xFF00) |
                (((c1 & 0xFF) * (c2 & 0xFF)) >> 8);
    }

    public final static int blendColors(int level, int minColor, int maxColor)
    {
        // Linear blend with an 8-bit level: 0 gives minColor and 255 nearly maxColor; green from
        // 0x00 to 0xFF at level 128 gives 0x7F.
        return blendRedBlue(level, minColor, maxColor) |
                blendGreen(level, minColor, maxColor);
    }

    public static final int blendRedBlue(int level, int minColor, int maxColor)
    {
        // Works on the alpha and green bytes (bits 24..31 and 8..15): shifting them down by 8 lets
        // level times their difference land back in their own positions, and the mask keeps only
        // those bytes.
        return (minColor + level * (((maxColor >> 8) & 0xFF00FF) - ((minColor >> 8) & 0xFF00FF))) & 0xFF00FF00;
    }

    public static final int blendGreen(int level, int minColor, int maxColor)
    {
        // Works on the red and blue bytes (bits 16..23 and 0..7), shifting the scaled difference
        // down by 8 after the multiply.
        return (minColor + (level * ((maxColor & 0xFF00FF) - (minColor & 0xFF00FF)) >> 8)) & 0xFF00FF;
    }

    /**
     * Composites premultiplied newColor over oldColor: old is scaled by 255 minus new's alpha,
     * then added. Alpha 255 leaves newColor alone; alpha 0 adds newColor to old scaled by 255/256,
     * so a 0xFF channel becomes 0xFE.
     */
    public static final int addAlphaColor(int newColor, int oldColor)
    {
        return scaleColor(255 - (newColor >>> 24), oldColor) + newColor;
    }

    /**
     * Blends in eighths using shifts and masks only. Levels above 128 swap the colours and mirror
     * the level, so the switch sees 0..128: 0..31 returns minColor, 32..63 (max + 7 min) / 8,
     * 64..95 (max + 3 min) / 4, 96..127 (3 max + 5 min) / 8, 128 the plain average. The masks
     * clear low red and green bits before the final shift so they don't spill into the channel
     * below; alpha comes out 0. Level 200 mirrors to 55 and gives (min + 7 max) / 8.
     */
    public static final int blendByLevel(int level, int minColor, int maxColor)
    {
        if(level > 128)
            return blendByLevel(255-level, maxColor, minColor);

        switch (level >> 5)
        {
            case 0 : return minColor;
            case 1 : return (maxColor & 0xF0F0FF) + ((minColor & 0xFEFEFF) << 2) + ((minColor & 0xFCFCFF) << 1) + (minColor & 0xF8F8FF) >> 3;
            case 2 : return (maxColor & 0xF8F8FF) + ((minColor & 0xFEFEFF) << 1) + (minColor & 0xFCFCFF) >> 2;
            case 3 : return (maxColor & 0xF8F8FF) + ((minColor & 0xFEFEFF) << 2) + ((maxColor & 0xFCFCFF) << 1) + (minColor & 0xF8F8FF) >> 3;
            default : return (maxColor & 0xFEFEFF) + (minColor & 0xFEFEFF) >> 1;
        }
    }

    public static final float vectorLength(float x, float y, float z)
    {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    public static final float inverseLength(float x, float y, float z)
    {
        float l = vectorLength(x, y, z);

        // A zero vector gives 0 instead of infinity, so anything scaled by the result stays zero.
        if (l != 0)
            return 1 / l;
        else
            return 0;
    }

    /**
     * Writes matrix times (x, y, z) into matrix[12..14]; with transform false the translation
     * column is skipped, as for a direction.
     */
    public static final void transformPoint(float x, float y, float z, float[] transformMatrix, boolean transform)
    {
        // >> transformations of coordinates for resulting matrix
        transformMatrix[12] = x * transformMatrix[0] + y * transformMatrix[1] + z * transformMatrix[2] + (transform ? transformMatrix[3] : 0);
        transformMatrix[13] = x * transformMatrix[4] + y * transformMatrix[5] + z * transformMatrix[6] + (transform ? transformMatrix[7] : 0);
        transformMatrix[14] = x * transformMatrix[8] + y * transformMatrix[9] + z * transformMatrix[10] + (transform ? transformMatrix[11] : 0);
    }

    /**
     * Only entries 0..11 are set; 12..15 keep their values.
     */
    public static final float[] setIdentity(float[] matrix)
    {
        matrix[0] = matrix[5] = matrix[10] = 1;

        matrix[1] = matrix[2] = matrix[3] = matrix[4] = matrix[6] = matrix[7] = matrix[8] = matrix[9] = matrix[11] = 0;

        return matrix;
    }

    /**
     * Adds to the translation column, so the offset applies after the linear part.
     */
    public static final void translate(float[] transformMatrix, float vx, float vy, float vz)
    {
        transformMatrix[3] += vx;
        transformMatrix[7] += vy;
        transformMatrix[11] += vz;
    }

    /**
     * Computes resultMat = mat1 x mat2 as affine transforms, mat2 applied first, feeding mat2's
     * translation and each column through transformPoint on mat1, which overwrites mat1[12..14].
     * Columns 0 and 1 wait in locals until after the last transformPoint call, so resultMat may be
     * the same array as mat1 or mat2.
     */
    public static final void multiplyMatrices(float[] mat1, float[] mat2, float[] resultMat)
    {
        transformPoint(mat2[3], mat2[7], mat2[11], mat1, true);
        resultMat[3] = mat1[12];
        resultMat[7] = mat1[13];
        resultMat[11] = mat1[14];

        // c1
        transformPoint(mat2[0], mat2[4], mat2[8], mat1, false);
        float m00 = mat1[12];
        float m10 = mat1[13];
        float m20 = mat1[14];

        // c2
        transformPoint(mat2[1], mat2[5], mat2[9], mat1, false);
        float m01 = mat1[12];
        float m11 = mat1[13];
        float m21 = mat1[14];

        // c3
        transformPoint(mat2[2], mat2[6], mat2[10], mat1, false);
        resultMat[2] = mat1[12];
        resultMat[6] = mat1[13];
        resultMat[10] = mat1[14];

        resultMat[0] = m00;
        resultMat[4] = m10;
        resultMat[8] = m20;

        resultMat[1] = m01;
        resultMat[5] = m11;
        resultMat[9] = m21;
    }

    /**
     * Multiplies row 0 by vx, row 1 by vy and row 2 by vz, so the scale applies after the linear
     * part and the translation is left unscaled.
     */
    public static final void scale(float[] transformMatrix, float vx, float vy, float vz)
    {
        transformMatrix[0] *= vx;
        transformMatrix[1] *= vx;
        transformMatrix[2] *= vx;

        transformMatrix[4] *= vy;
        transformMatrix[5] *= vy;
        transformMatrix[6] *= vy;

        transformMatrix[8] *= vz;
        transformMatrix[9] *= vz;
        transformMatrix[10] *= vz;
    }

    /**
     * Inverts the affine matrix in place from the cofactors of its 3x3 part over the determinant.
     */
    public static final float[] invert(float[] matrix)
    {
        float m00 = matrix[0];
        float m01 = matrix[1];
        float m02 = matrix[2];
        float m10 = matrix[4];
        float m11 = matrix[5];
        float m12 = matrix[6];
        float m20 = matrix[8];
        float m21 = matrix[9];
        float m22 = matrix[10];

        // Calculate the determinant
        float det = m00 * (m11 * m22 - m12 * m21) +
                m01 * (m12 * m20 - m10 * m22) +
                m02 * (m10 * m21 - m11 * m20);

        // If we got a determinant of zero then we reset the rotation part to identity
        if (det == 0) {
            // setIdentity here also zeroes the translation entries 3, 7 and 11.
            setIdentity(matrix);

            return matrix;
        }

        // Calculate the invert determinant (inverse)
        float invDet = 1.0f / det;

        // Place the new values into the new matrix
        matrix[0] = invDet * (m11 * m22 - m12 * m21);
        matrix[4] = invDet * (m12 * m20 - m10 * m22);
        matrix[8] = invDet * (m10 * m21 - m11 * m20);
        matrix[1] = invDet * (m02 * m21 - m01 * m22);
        matrix[5] = invDet * (m00 * m22 - m02 * m20);
        matrix[9] = invDet * (m01 * m20 - m00 * m21);
        matrix[2] = invDet * (m01 * m12 - m02 * m11);
        matrix[6] = invDet * (m02 * m10 - m00 * m12);
        matrix[10] = invDet * (m00 * m11 - m01 * m10);

        // -(A_3x3^-1) * (Tx, Ty, Tz), where the (Tx, Ty, Tz) vector is the
        // translation vector of this Matrix (the upper right hand column)
        float tx = matrix[3];
        float ty = matrix[7];
        float tz = matrix[11];

        matrix[3] = -(matrix[0] * tx + matrix[1] * ty + matrix[2] * tz);
        matrix[7] = -(matrix[4] * tx + matrix[5] * ty + matrix[6] * tz);
        matrix[11] = -(matrix[8] * tx + matrix[9] * ty + matrix[10] * tz);

        return matrix;
    }

    /**
     * Swaps across the diagonal of a 4x4 layout, moving the translation from 3, 7, 11 to 12, 13,
     * 14; the array needs at least 15 entries and 0, 5, 10 and 15 stay put.
     */
    public static final float[] transpose(float[] matrix)
    {
        float temp1 = matrix[1];
        matrix[1] = matrix[4];
        matrix[4] = temp1;

        float temp2 = matrix[2];
        matrix[2] = matrix[8];
        matrix[8] = temp2;

        float temp3 = matrix[3];
        matrix[3] = matrix[12];
        matrix[12] = temp3;

        float temp4 = matrix[6];
        matrix[6] = matrix[9];
        matrix[9] = temp4;

        float temp5 = matrix[7];
        matrix[7] = matrix[13];
        matrix[13] = temp5;

        float temp6 = matrix[11];
        matrix[11] = matrix[14];
        matrix[14] = temp6;

        return matrix;
    }

    /**
     * Sets the bottom row of a 4x4 layout to 0, 0, 0, 1; the array needs 16 entries.
     */
    public static final float[] clearTranslation(float[] matrix)
    {
        matrix[12] = 0;
        matrix[13] = 0;
        matrix[14] = 0;
        matrix[15] = 1;

        return matrix;
    }

    /**
     * Applies a rotation by radians about the line through (x0, y0, z0) with direction (vx, vy,
     * vz), after the existing transform. The r terms form the axis-angle rotation matrix (1 + (x²
     * - 1)(1 - cos) equals cos + x²(1 - cos)), which is a rotation only for a unit-length axis;
     * the axis is not normalised here.
     */
    public static final void rotateAroundAxis(float[] matrix, float x0, float y0, float z0,
                                              float vx, float vy, float vz, float radians)
    {
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);

        float x = vx;
        float y = vy;
        float z = vz;

        float r11 = 1.0f + (x * x - 1.0f) * (1.0f - cos);
        float r12 = x * y * (1.0f - cos) - z * sin;
        float r13 = x * z * (1.0f - cos) + y * sin;
        float r21 = y * x * (1.0f - cos) + z * sin;
        float r22 = 1.0f + (y * y - 1.0f) * (1.0f - cos);
        float r23 = y * z * (1.0f - cos) - x * sin;
        float r31 = z * x * (1.0f - cos) - y * sin;
        float r32 = z * y * (1.0f - cos) + x * sin;
        float r33 = 1.0f + (z * z - 1.0f) * (1.0f - cos);

        // The translation is rotated relative to the pivot and the pivot added back, so points on
        // the axis stay fixed.
        x = matrix[3] - x0;
        y = matrix[7] - y0;
        z = matrix[11] - z0;

        matrix[3] = r11 * x + r12 * y + r13 * z + x0;
        matrix[7] = r21 * x + r22 * y + r23 * z + y0;
        matrix[11] = r31 * x + r32 * y + r33 * z + z0;

        // Each column of the linear part is rotated in turn, giving R x M.
        x = matrix[0];
        y = matrix[4];
        z = matrix[8];

        matrix[0] = r11 * x + r12 * y + r13 * z;
        matrix[4] = r21 * x + r22 * y + r23 * z;
        matrix[8] = r31 * x + r32 * y + r33 * z;

        x = matrix[1];
        y = matrix[5];
        z = matrix[9];

        matrix[1] = r11 * x + r12 * y + r13 * z;
        matrix[5] = r21 * x + r22 * y + r23 * z;
        matrix[9] = r31 * x + r32 * y + r33 * z;

        x = matrix[2];
        y = matrix[6];
        z = matrix[10];

        matrix[2] = r11 * x + r12 * y + r13 * z;
        matrix[6] = r21 * x + r22 * y + r23 * z;
        matrix[10] = r31 * x + r32 * y + r33 * z;
    }


    /**
     * Interpolates between rotations given as (x, y, z, angle) at axis1[offset1] and
     * axis2[offset2], a = 0 giving the first and a = 1 the second, and writes axis and angle to
     * resultAxis[0..3]. Each input becomes a unit quaternion: normalised axis times sin(angle /
     * 2), w = cos(angle / 2).
     */
    public static final void slerpQuaternion(float a, float[] axis1, int offset1, float[] axis2, int offset2, float[] resultAxis)
    {
        float scale = 1;

        float axis1vx = axis1[offset1];
        float axis1vy = axis1[offset1 + 1];
        float axis1vz = axis1[offset1 + 2];

        scale = inverseLength(axis1vx, axis1vy, axis1vz);

        // A zero axis keeps scale 1, so its vector part stays zero.
        if(scale == 0)
            scale = 1;

        scale *= (float) Math.sin(axis1[offset1 + 3] / 2);

        float cx = axis1vx * scale;
        float cy = axis1vy * scale;
        float cz = axis1vz * scale;
        float cw = (float) Math.cos(axis1[offset1 + 3] / 2);

        float axis2vx = axis2[offset2];
        float axis2vy = axis2[offset2 + 1];
        float axis2vz = axis2[offset2 + 2];

        scale = inverseLength(axis2vx, axis2vy, axis2vz);

        if(scale == 0)
            scale = 1;

        scale *= (float) Math.sin(axis2[offset2 + 3] / 2);

        float dx = axis2vx * scale;
        float dy = axis2vy * scale;
        float dz = axis2vz * scale;
        float dw = (float) Math.cos(axis2[offset2 + 3] / 2);

        float cosTheta = cx * dx + cy * dy + cz * dz + cw * dw;
        // q and -q are the same rotation; flipping d when the dot product is negative takes the
        // shorter arc.
        if (cosTheta < 0)
        {
            cosTheta = -cosTheta;
            dx = -dx;
            dy = -dy;
            dz = -dz;
            dw = -dw;
        }

        float k0 = 1 - a;
        float k1 = a;

        // Nearly identical rotations use linear weights, avoiding a division by sin(theta) close
        // to 0.
        if (cosTheta < 0.99999f)
        {
            double theta = Math.acos(cosTheta);
            double oneOverSinTheta = 1 / Math.sin(theta);
            k0 = (float) (Math.sin((1 - a) * theta) * oneOverSinTheta);
            k1 = (float) (Math.sin(a * theta) * oneOverSinTheta);
        }

        float vectorX = k0 * cx + k1 * dx;
        float vectorY = k0 * cy + k1 * dy;
        float vectorZ = k0 * cz + k1 * dz;
        float angle = 2 * (float) Math.acos(k0 * cw + k1 * dw);

        resultAxis[3] = angle;

        if (Math.abs(angle) < 0.00001f)
        {
            resultAxis[0] = 0;
            resultAxis[1] = 0;

            // z-axis is chosen as default rotation axis
            resultAxis[2] = 1;
        } else
        {
            // factor reduces to 1 / |vector|, since sin(angle / 2) is not negative for angle in
            // [0, 2π] and cancels out.
            float temp = 1 / (float) Math.sin(angle / 2);
            float factor = temp * inverseLength(vectorX * temp, vectorY * temp, vectorZ * temp);

            resultAxis[0] = vectorX * factor;
            resultAxis[1] = vectorY * factor;
            resultAxis[2] = vectorZ * factor;
        }
    }

    /**
     * Takes the angle from the trace, cos(angle) = (trace - 1) / 2, and the axis from the
     * antisymmetric part of entries 0..10, normalised; this holds for a pure rotation, so scale
     * has to be gone first, as removeScale does.
     */
    public static final float[] matrixToAxisAngle(float[] matrix, float[] resultAxis)
    {
        float inverse = 0;
        // Clamping to [-1, 1] keeps acos defined when rounding pushes the trace slightly out of
        // range.
        double x = Math.min(1, Math.max(-1, (matrix[0] + matrix[5] + matrix[10] - 1) / 2));

        double angle = Math.acos(x);
        resultAxis[3] = (float) angle;

        if (Math.abs(angle) < 0.000001)
        {
            resultAxis[0] = 0;
            resultAxis[1] = 0;

            // z-axis chosen as default
            resultAxis[2] = 1;
            resultAxis[3] = 0;
        } else
        {
            inverse = (float) (1.0 / (2.0 * Math.sin(angle)));
            resultAxis[0] = (matrix[9] - matrix[6]) * inverse;
            resultAxis[1] = (matrix[2] - matrix[8]) * inverse;
            resultAxis[2] = (matrix[4] - matrix[1]) * inverse;

            inverse = inverseLength(resultAxis[0], resultAxis[1], resultAxis[2]);

            resultAxis[0] *= inverse;
            resultAxis[1] *= inverse;
            resultAxis[2] *= inverse;
        }

        return resultAxis;
    }

    // fixed-point format: mantissa in the upper bits, exponent in the low 6 bits
    public static final int fixedMultiply(int number, int fixedNr)
    {
        // Multiplies a plain int by a fixed-point value, returning a plain int. number is split at
        // bit 15 and the mantissa at bit 16 so every partial product fits 32 bits, together giving
        // number x fixedNr / 2^31; exponents below 31 pre-shift number left by 31 - e, larger ones
        // shift the result right by e - 31. With 1.0 and 100, number becomes 200 and the terms sum
        // to 100.
        if ((fixedNr & (63)) - 31 < 0)
        {
            number = number << (31 - (fixedNr & (63)));
            return (((fixedNr & 0xFFFF) >> 1) * (number >> 15) >> 15) + ((fixedNr >> 16) * (number & ((1 << 15) - 1)) >> 15) + (fixedNr >> 16) * (number >> 15);
        }

        return ((((fixedNr & 0xFFFF) >> 1) * (number >> 15) >> 15) + ((fixedNr >> 16) * (number & ((1 << 15) - 1)) >> 15) + (fixedNr >> 16) * (number >> 15)) >> (fixedNr & (63)) - 31;
    }

    /**
     * Reciprocal of a positive int, returned in fixed-point form: a is normalised so its top bit
     * sits at 30, its top 16 bits index scaleTable for a first guess, and one Newton step x(2 -
     * ax), done with split products, refines it; the exponent records the normalisation. A
     * negative a indexes log2Table with a negative value and throws.
     */
    public static final int fixedReciprocal(int a)
    {
        int shift = 0;

        if (a >> 16 != 0)
            shift = 32 + log2Table[a >> 16];
        else
            shift = 16 + log2Table[a];

        // shift always equals the position of a's top bit plus 16, so this shifts by 30 minus that
        // position.
        a <<= 46 - shift;

        int tableValue = scaleTable[a >> 15];

        int reciprocal = Integer.MAX_VALUE - (((a & 0xFFFF) * tableValue) >>> 16) - (((a >> 16) * tableValue));
        reciprocal = (((reciprocal & (Integer.MAX_VALUE >> 16)) * tableValue) >> 15) + (((reciprocal >> 15) * tableValue));

        return (reciprocal & ~63) | shift;
    }

    /**
     * Shifts both operands onto the smaller exponent with one bit of headroom, adds, renormalises
     * the top bit to 30 and corrects the exponent by normShift - 1. 1.0 + 1.0: both shift right by
     * 1, the sum is about 2^30, normShift is 0, exponent 29, value 2.
     */
    public static final int fixedAdd(int minuend, int subtrahend)
    {
        // common exponent in bits 12+, operand shifts in bits 6..11 and 0..5
        int info = mulShiftTable[(minuend & 0x3F) | ((subtrahend & 0x3F) << 6)];

        int sum = (minuend >> ((info >> 6) & 63)) + (subtrahend >> (info & 63));

        // A magnitude in [2^29, 2^30) gets the same result the general path gives with normShift
        // 1, without the log2 lookup.
        if ((((sum >> 31) ^ sum) >> 29) == 1) // overflow occurred
            return ((sum << 1) & ~63) | (info >> 12);

        byte normShift = 0;

        int absSum = (sum >> 31) ^ sum;

        // normShift is 30 minus the position of the top bit of |sum|.
        if ((absSum >> 16) != 0)
            normShift = (byte) (16 - 2 - log2Table[absSum >> 16]);
        else
            normShift = (byte) (32 - 2 - log2Table[absSum]);

        // Caps the exponent at 63, the largest the six bits hold.
        if ((info >> 12) + normShift > 64)
            normShift = (byte)(64 - (info >> 12));

        return ((sum << normShift) & ~63) | ((info >> 12) + normShift - 1);
    }

    public static final int fixedSubtract(int a, int b)
    {
        return fixedAdd(a, fixedNegate(b));
    }

    public static final int fixedNegate(int fixedNr)
    {
        // -fixedNr also changes the exponent bits; the mask drops them and the original exponent
        // is put back.
        return (-fixedNr & ~(63)) | (fixedNr & (63));
    }

    /**
     * Orders by exponent field first, a smaller exponent counting as less, and on equal exponents
     * by the raw int, a larger int counting as less.
     */
    public static final boolean fixedLessThan(int a, int b)
    {
        return (a & (63)) < (b & (63)) || (a & 63) == (b & 63) && a > b;
    }

    /**
     * Re-expresses a at exponent e by shifting its mantissa right by a's exponent minus e: moving
     * from 30 to 28 shifts right by 2 and keeps the value.
     */
    public static final int fixedAlignExponent(int a, int e)
    {
        return ((a >> ((a & (63)) - (e & (63)))) & ~(63)) | (e & (63));
    }

    /**
     * Multiplies fixed a by an int b with |b| up to 65535, since |b| indexes log2Table. a is
     * shifted right by the bit length of |b| so the product fits, the exponent drops by that much,
     * and a product within ±2^30 is shifted left once more with the exponent raised by one. 1.0 x
     * 3: shift 2, product about 3 x 2^28, stored as 3 x 2^29 with exponent 29. b = 0 returns 0.
     */
    public static final int fixedMultiplyInt(int a, int b)
    {
        if (b != 0)
        {
            int shift = log2Table[((b >> 31) ^ b) - (b >> 31)] + 1;
            int e = (a & (63));
            int product = (a >> shift) * b;

            return ((product < (1 << (31 - 1)) && product >= -(1 << (31 - 1)))
                    ? ((product << 1) & ~(63)) | ((e - shift) + 1)
                    : (product & ~(63)) | (e - shift));
        }
        return 0;
    }

    /**
     * Multiplies two fixed-point numbers: a keeps 21 bits and b's top 21 bits are split 11 and 10
     * so both partial products fit, giving about a x b / 2^32; exponents add minus 32 and
     * normShiftTable shifts by up to 2 to put the top bit back at 30. 1.0 x 1.0: product 2^28,
     * shift 2, exponent 30 + 30 - 32 + 2 = 30.
     */
    public static final int fixedMultiplyFull(int a, int b)
    {
        int product = (a >> 11) * (b >> 21)
                + (((a >> 11) * ((b >> 11) & ((1 << 10) - 1))) >> 10);

        byte normShift = normShiftTable[product >>> 29];

        return (product << normShift & ~63)
                | (((a & 63) + (b & 63)) - 32 + normShift);
    }

    /**
     * Multiplies fixed a by an int b with 15 fractional bits (32768 is 1): a keeps 17 mantissa
     * bits, the product is renormalised to bit 30 and the shift added to the exponent. 1.0 x
     * 32768: product 2^30, shift 0, exponent 30. When the exponent reaches 64, OR-ing 63 pins the
     * low six bits at 63.
     */
    public static final int fixedScale(int a, int b)
    {
        int product = (a >> 15) * b;

        int shift = 15 - log2Table[(product >> 31) ^ (product >> 15)];

        int exponent = (a & 63) + shift;

        return ((product << shift) & ~63) | (-(exponent >> 6) & 63) | exponent;
    }

    /**
     * Dividing by divisor >> 15 and shifting back by 15 gives fixedNr x 2^30 / divisor, and the
     * exponent eN + 30 - eD compensates. 1.0 / 1.0: quotient 32768, shifted to 2^30, exponent 30.
     * A divisor whose >> 15 is 0 throws ArithmeticException.
     */
    public static final int fixedDivide(int fixedNr, int divisor)
    {
        return ((fixedNr / (divisor >> 15)) << 15)
                | (((fixedNr & 63) + 30) - (divisor & 63));
    }

    /**
     * Adds without mulShiftTable: the operand with the larger exponent is shifted onto the other's
     * exponent; if they differ by more than 31 it is dropped and the other returned unchanged.
     */
    public static final int fixedSum(int a, int b)
    {	// a + b

        final int aExp = a & (63);
        final int bExp = b & (63);

        if (aExp > bExp)
        {
            if (aExp > bExp + 31)
                return b;

            int sum = b + (a >> (aExp - bExp));

            // sum >>> 30 reads the top two bits unsigned, so a carry into bit 31 from two positive
            // mantissas selects shift 0 and is kept by sum >>> 1, the exponent dropping by one.
            // 1.0 + 1.0 sums to about 2^31 and returns 2^30 with exponent 29, value 2.
            final byte normShift = normShiftTable[sum >>> 30];

            return ((sum >>> 1) << normShift) & ~63
                    | (bExp + normShift - 1);
        } else
        {
            if (bExp > aExp + 31)
                return a;

            int sum = a + (b >> (bExp - aExp));

            final byte normShift = normShiftTable[sum >>> 30];

            return ((sum >>> 1) << normShift) & ~63
                    | (aExp + normShift - 1);
        }
    }

    /**
     * Builds the value from the IEEE bits: the significand with its hidden bit moves to bits 7..30
     * and the exponent becomes 157 minus the biased exponent, so 1.0f gives (1 << 30) | 30. Zero
     * returns 63, mantissa 0 with the largest exponent. For negative input the xor with sign << 6
     * inverts the mantissa bits.
     */
    public static final int floatToFixed(float number)
    {
        if (number == 0)
            return 63;

        int intNumber = Float.floatToIntBits(number);
        int sign = intNumber >> 31;
        int exponent = 157 - (intNumber >> 23);

        return (((intNumber & ((1 << 23) - 1)) | (1 << 23)) << 7) ^ (sign << 6) | exponent;
    }

    public static final int fixedToInt(int fixedNr)
    {
        // Returns the value with 15 fractional bits, the form intToFixed reads: 1.0 gives 32768.
        // Exponents above 46 give 0.
        return ((fixedNr & 63) <= 46) ? fixedNr >> ((fixedNr & 63) - 15) : 0;
    }

    public static final int intToFixed(int number)
    {
        // number is read with 15 fractional bits; trailingZeros is the left shift that puts the
        // top bit of |number| at bit 30, and the exponent is 15 plus it. 32768 shifts by 15 to (1
        // << 30) | 30, matching floatToFixed(1.0f); zero gets shift 31 and exponent 46.
        int trailingZeros = ((number >> 31) ^ number) >> 16 != 0 ?
                (16 - 2) - (log2Table[((number >> 31) ^ number) >> 16])
                : (31 - 1) - (log2Table[(number >> 31) ^ number]);

        return ((number << trailingZeros) & ~63) | (15 + trailingZeros);
    }

    public static final float fixedToFloat(int fixedNr)
    {
        // Divides the whole int, exponent bits included, by 2^exponent, so those bits add at most
        // 63 / 2^exponent: (1 << 30) | 30 gives 1.00000003, which rounds to 1.0f.
        return (float) (fixedNr / Math.pow(2, (fixedNr & 63)));
    }
    /**
     * Converts a 3x4 row-major matrix to the fixed-point form that Point3D_fp.transformPoint
     * reads: per row, the three factors scaled so the largest fits 15 bits, with the shift back
     * in 12..14 (left shift in the high byte, right shift in the low byte), and the translation
     * with 15 fractional bits in 3, 7, 11.
     */
    public static final int[] toFixedMatrix(float[] matrix, int[] fixedMatrix)
    {
        for (int row = 0; row < 3; row++)
        {
            float maxAbs = Math.max(Math.abs(matrix[4 * row]), Math.max(Math.abs(matrix[4 * row + 1]), Math.abs(matrix[4 * row + 2])));
            // maxAbs < 2^exponent, so each factor times 2^(15 - exponent) stays within 15 bits
            int exponent = maxAbs == 0 ? 0 : Math.getExponent(maxAbs) + 1;
            float factor = (float) Math.pow(2, 15 - exponent);
            for (int col = 0; col < 3; col++)
                fixedMatrix[4 * row + col] = (int) (matrix[4 * row + col] * factor);
            fixedMatrix[4 * row + 3] = (int) (matrix[4 * row + 3] * 32768);
            // Row maximum 3.0: getExponent 1, exponent 2, factor 2^13, 3.0 becomes 24576 and slot
            // 12 + row holds 512. Maximum 0.25: exponent -1, factor 2^16, 0.25 becomes 16384 and
            // the slot holds 1. An all-zero row keeps factor 2^15 and stores 0.
            fixedMatrix[12 + row] = exponent > 0 ? exponent << 8 : -exponent;
        }
        return fixedMatrix;
    }

    /**
     * Scales the three axis columns of a 3x4 row-major matrix to unit length.
     */
    public static final float[] removeScale(float[] matrix)
    {
        for (int col = 0; col < 3; col++)
        {
            // A zero-length column stays zero because inverseLength returns 0; the translation in
            // 3, 7 and 11 is left as it is.
            float inverse = inverseLength(matrix[col], matrix[4 + col], matrix[8 + col]);
            matrix[col] *= inverse;
            matrix[4 + col] *= inverse;
            matrix[8 + col] *= inverse;
        }
        return matrix;
    }
}
