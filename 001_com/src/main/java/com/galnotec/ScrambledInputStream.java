package com.galnotec;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * Descrambles a stream by XOR-ing every byte with a fixed-seed pseudo-random sequence.
 */
public class ScrambledInputStream extends FilterInputStream {
    Random random = new Random(789310461904720265L);

    public ScrambledInputStream(InputStream inputstream) {
        super(inputstream);
    }

    public int read() throws IOException {
        int b = in.read();
        // keep the end-of-stream marker intact
        if (b < 0)
            return b;
        return b ^ random.nextInt(256);
    }

    public int read(byte abyte0[], int i, int j) throws IOException {
        int k = in.read(abyte0, i, j);
        for (int l = i; l < i + k; l++)
            abyte0[l] = (byte) (abyte0[l] ^ random.nextInt(256));
        return k;
    }
}
