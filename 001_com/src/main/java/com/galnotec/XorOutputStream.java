/*
 * Masks each byte written by XORing it with the next value, from 0 to 255, drawn from a Random
 * seeded with a fixed constant.
 */
package com.galnotec;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

/**
 * Simple XOR'ing FilterOutputStream.
 */
public class XorOutputStream extends FilterOutputStream
{
    Random random;

    public XorOutputStream(OutputStream out)
    {
        super(out);
        // The fixed seed makes the mask sequence repeatable from the first byte written.
        this.random = new Random(789310461904720265L);
    }

    public void write(int i) throws IOException
    {
        super.write(i ^ random.nextInt(256));
    }
}
