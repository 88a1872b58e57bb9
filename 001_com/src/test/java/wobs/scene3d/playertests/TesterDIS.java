/*
 * Wraps a DataInputStream and re-implements its read methods so that each read also adds the bytes
 * consumed to the public count field and prints a log line. Log lines go to a new file per
 * instance, named from a decoded prefix plus the static fileIndex, or to System.out if that file
 * cannot be opened. Callers read through these methods instead of the stream itself, and
 * closeStream closes the wrapped stream.
 */
package wobs.scene3d.playertests;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UTFDataFormatException;

public class TesterDIS {

	/**
	 * Running tally of bytes read through this wrapper; most readers print it after each call.
	 */
	public int count = 0;

	private PrintStream out = System.out;

	/**
	 * Shared by all instances, so each construction writes a fresh numbered file; it is bumped
	 * only after the file opens.
	 */
	private static int fileIndex = 0;

	public TesterDIS(DataInputStream dis) {
		in = dis;
		try {
			// Any failure here leaves out on System.out, so logging still works.
			out = new PrintStream(new FileOutputStream(new File(decodeString("") + fileIndex)));
			fileIndex++;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public PrintStream getOut() {
		return out;
	}

	public void closeStream() {
		try {
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Swallows any exception and returns -1, the same value read() gives at end of stream, so
     * callers cannot tell the two apart.
     */
    public int tryReadByte() {
    	try{
    		int val = in.read();
    		count++;
    		out.println(decodeString("")+ val + decodeString("") + count);
    		return val;
    	}catch(Exception e){
    		return -1;
    	}	
	}

    public final int readBytes(byte b[]) throws IOException {
    	
		int a = in.read(b, 0, b.length);
		count+=a;
		out.println(decodeString("") + count);
		return a;
    }

    public final int readBytes(byte b[], int off, int len) throws IOException {
    	int a = in.read(b, off, len);
		count+=a;
		out.println(decodeString("") + count);
		return a;
    }
	
    DataInputStream in;
	private char[] chars;
    
    public final void readFully(byte b[]) throws IOException {
        readFully(b, 0, b.length);
    }

    /**
     * Keeps reading until len bytes have arrived, since one read may return fewer; a negative
     * result means the stream ended early and raises EOFException. The count declared inside the
     * loop shadows the field, hence the update through this.count.
     */
    public final void readFully(byte b[], int off, int len) throws IOException {
        if (len < 0)
            throw new IndexOutOfBoundsException();
        InputStream in = this.in;
        int n = 0;
        while (n < len) {
            int count = in.read(b, off + n, len - n);
            if (count < 0)
                throw new EOFException();
            n += count;
        }
        this.count+=n;
        out.println(decodeString("") + count);
    }

    /**
     * Stops as soon as skip returns zero or less, so the result can be less than n.
     */
    public final int skipBytes(int n) throws IOException {
        InputStream in = this.in;
        int total = 0;

        while (total < n) {
            int cur = (int) in.skip(n - total);
            if (cur <= 0) {
                break;
            }
            total += cur;
        }

        return total;
    }

    public final boolean readBoolean() throws IOException {
        int ch = this.in.read();
        if (ch < 0)
            throw new EOFException();
        count++;
        out.println(decodeString("") + count);
        return (ch != 0);
    }

    public final byte readByte() throws IOException {
        int ch = this.in.read();
        if (ch < 0)
            throw new EOFException();
        count++;
        out.println(decodeString("") + count);
        return (byte)(ch);
    }

    public final int readUnsignedByte() throws IOException {
        int ch = this.in.read();
        if (ch < 0)
            throw new EOFException();
        count++;
        out.println(decodeString("") + count);
        return ch;
    }

    public final short readShort() throws IOException {
        InputStream in = this.in;
        int ch1 = in.read();
        int ch2 = in.read();
        count+=2;
        out.println(decodeString("") + count);
        // Any -1 from read has its sign bit set, so OR-ing both values is negative exactly when
        // either read hit end of stream.
        if ((ch1 | ch2) < 0)
            throw new EOFException();
        // Big-endian: bytes 0xFF, 0xFE give 0xFFFE, and the short cast turns it into -2.
        return (short)((ch1 << 8) + (ch2 << 0));
    }

    public final int readUnsignedShort() throws IOException {
        InputStream in = this.in;
        int ch1 = in.read();
        int ch2 = in.read();
        if ((ch1 | ch2) < 0)
            throw new EOFException();
        count+=2;
        out.println(decodeString("") + count);
        return (ch1 << 8) + (ch2 << 0);
    }

    public final char readChar() throws IOException {
        InputStream in = this.in;
        int ch1 = in.read();
        int ch2 = in.read();
        if ((ch1 | ch2) < 0)
            throw new EOFException();
        count+=2;
        out.println(decodeString("") + count);
        return (char)((ch1 << 8) + (ch2 << 0));
    }

    public final int readInt() throws IOException {
        InputStream in = this.in;
        int ch1 = in.read();
        int ch2 = in.read();
        int ch3 = in.read();
        int ch4 = in.read();
        if ((ch1 | ch2 | ch3 | ch4) < 0)
            throw new EOFException( decodeString("") + count);
        count+=4;
        // Logs the value both as an int and as the float with the same bits.
        out.println(decodeString("") + ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0))+ "" + decodeString("") + Float.intBitsToFloat( (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0)) + decodeString("") + count);
        return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
    }

    public final long readLong() throws IOException {
        DataInputStream dis = this.in;
        // Java evaluates the left operand first, so the first int read is the high half; masking
        // the second with 0xFFFFFFFFL stops sign extension, so a low half of -1 adds 0xFFFFFFFF
        // rather than -1. The two readInt calls raise count by 8.
        return ((long)readInt() << 32) + (readInt() & 0xFFFFFFFFL);
    }

    public final float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    public final double readDouble() throws IOException {
        return Double.longBitsToDouble(readLong());
    }

    /**
     * Always throws, whatever the stream holds.
     */
    public String unsupportedRead() throws IOException {
        throw new IOException(decodeString(""));
    }
    
    public final String readUTF() throws IOException {
        return readUTFFrom(in);
    }

    /**
     * Decodes a length-prefixed modified UTF-8 string from the given stream, switching on the top
     * four bits of each lead byte.
     */
    public final String readUTFFrom(DataInputStream dos) throws IOException {
        int len = dos.readUnsignedShort();
    	count+=4;
        StringBuffer str = new StringBuffer(len);
        byte[] buf = new byte[len];
        int i = 0, c, cc, c0;
        
        dos.readFully(buf, 0, len);
        count+=len;
        
        while (i < len) {
            c = buf[i] & 0xff;

            switch (c >> 4) {
            // Lead bytes 0x00 to 0x7F are single-byte characters.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                ++i;
                str.append((char)c);
                break;
            
            case 12:
            case 13:
                i += 2;
                if (i > len) {
                    throw new UTFDataFormatException();
                }
                c0 = buf[i-1];
                if (((c0 & 0xC0) != 0x80)) {
                    throw new UTFDataFormatException();
                }
                cc = c0;
                // Two-byte form: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                str.append((char)(((c & 0x1F) << 6) | 
                		(cc & 0x3F)));
                break;

            case 14:
                i += 3;
                if (i > len) {
                    throw new UTFDataFormatException();
                }
                c0 = buf[i-2];
                cc = buf[i-1];
                if (((c0 & 0xC0) != 0x80) || ((cc & 0xC0) != 0x80)) {
                    throw new UTFDataFormatException();
                }
                // Three-byte form: 0xE2 0x82 0xAC gives (0x2 << 12) | (0x02 << 6) | 0x2C = 0x20AC.
                str.append((char)(((c & 0x0F) << 12) |
                		((c0 & 0x3F) << 6) |
                		((cc & 0x3F) << 0)));
                break;
            
            // Lead nibbles 8 to 11 are continuation bytes and 15 is not a valid lead, so both
            // reject the input.
            default:
                throw new UTFDataFormatException();
            }
        }
        
        out.println(decodeString("") + new String(str) + "" + count);
        
        return new String(str);
    }
    
	private static String decodeString(String str) {
		char[] ca = str.toCharArray();
		for (int j = 0; j < ca.length; j++) {
			ca[j] ^= 
				(j % 5) == 3 ? '5' : (j % 5) == 4 ? 'D' : (j % 5) == 1 ? '#' : (j % 5) == 2 ? ';' : (j % 5) == 0 ? 'g' : 0;
		}
		return new String(ca);
	}

}
