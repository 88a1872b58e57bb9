/*
 * Collects static helpers for resource and file lookup under an application data folder, scope
 * tracing, timing, stream and file copying, name stripping, route lookup in an X3D scene, and
 * console dumps of bits, colors, matrices and arrays. A static initializer opens a log stream on a
 * file in the data folder and seeds the call stack, so currentName has an entry before any
 * enterScope call. enterScope and exitScope share callStack, indentLevel and indentBuffer, so they
 * must be called in pairs from the same method. Object pooling is the one instance feature: each
 * Utils object owns a separate pool.
 */
package wobs.scene3d.util;

import com.galnotec.WobHandler;
import com.galnotec.utils.FileCopy;
import com.galnotec.utils.WFConstants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import wobs.scene3d.player.ArrayWrapper;
import wobs.scene3d.player.Hash;
import wobs.scene3d.player.Hash$Enum;
import wobs.scene3d.player.Math3D;
import wobs.scene3d.player.Parser;
import wobs.scene3d.player.X3DField;
import wobs.scene3d.player.X3DScene;

/**
 * Static class with some utility functions.
 * it also provides a simple facility for logging and object pooling.
 */
public class Utils {
  public static final boolean debugEnabled = false;
  public static final boolean traceEnabled = false;
  private static final boolean verboseEnabled = false;
  private static final boolean profilingEnabled = false;

  private static final Hash hash = new Hash();

  /**
   * Nesting depth of enterScope calls; each enterScope adds one and each exitScope removes one.
   */
  private static int indentLevel = 0;
  /**
   * Holds one space per open scope, so its length tracks indentLevel.
   */
  private static StringBuffer indentBuffer = new StringBuffer();
  /**
   * Names of the open scopes as class name plus method name, with the newest on top; it holds one
   * seed entry pushed at class load.
   */
  private static Stack callStack = new Stack();

  /**
   * Set once by the static initializer to either the log file or a wrapper around System.out.
   */
  private static PrintStream logStream;
  /**
   * Millisecond timestamp from the last startTimer call, read by stopTimer and logElapsed.
   */
  private static long startTime;

  /**
   * Maps a class name to a Stack of released instances; it is per instance, so objects released
   * into one Utils are not seen by another.
   */
  private Hashtable objectPool = new Hashtable();

  // Get a file from the application's resources
  public static final File getResourceFile(String resourceName) {
    // try the wob folder first

    if (WobHandler.getWobResourceAsFile(decodeString(""), resourceName) == null) {
      // Used when the wob lookup finds nothing; the returned File is not checked or created, so it
      // may not exist.
      return new File(getAppDataDir(), resourceName);
    } else {
      return WobHandler.getWobResourceAsFile(decodeString(""), resourceName);
    }
  }

  /**
   * Builds a new File on each call, two path segments below WFConstants.APPLICATION_DATA_FOLDER.
   */
  public static final File getAppDataDir() {
    return new File(WFConstants.APPLICATION_DATA_FOLDER, decodeString("") + File.separator + decodeString(""));
  }

  /**
   * Returns the File for fileName inside the data folder, creating the folder, any parent folders
   * in fileName and an empty file as needed; an existing file is returned untouched.
   */
  public static final File getOrCreateFile(String fileName) {
    if (!getAppDataDir().exists()) {
      getAppDataDir().mkdirs();
    }
    File result = new File(getAppDataDir(), fileName);
    if (!result.exists()) {
      // fileName may include subfolders, so the parent is created rather than only the data
      // folder.
      result.getParentFile().mkdirs();
      try {
        result.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
        // Callers get null when the file cannot be created, as the static initializer does.
        return null;
      }
    }
    return result;
  }

  public static final URL getResourceUrl(String resourceName) {
    return WobHandler.getWobResource(decodeString(""), resourceName);
  }

  /**
   * Falls back to an empty string instead of throwing if the stack has been emptied.
   */
  private static final String currentName() {
    if (callStack.isEmpty()) {
      return "";
    }
    return callStack.peek().toString();
  }

  public static final void printScope() {
    System.out.println(decodeString("") + currentName());
  }

  /**
   * Trace logging; the message is currently discarded.
   */
  public static void logMessage(String message) {
  }

  /**
   * Prefixes the message with the innermost open scope name and writes the full stack trace to
   * System.err.
   */
  public static void logError(Exception exception) {
    String message = currentName() + " " + exception.getMessage() + decodeString("");

    System.err.println(message);
    exception.printStackTrace(System.err);
  }

  public static void logError(String message, Exception exception) {
    message = currentName() + " " + message + decodeString("");

    System.err.println(message);
    exception.printStackTrace(System.err);
  }

  /**
   * Push the calling method onto the call stack
   */
  public static void enterScope() {
    // Index 0 of the trace is enterScope itself, so index 1 is the method that called it.
    StackTraceElement element = new Throwable().getStackTrace()[1];

    String methodCall = element.getClassName() + "" + element.getMethodName();
    indentLevel++;
    indentBuffer.append(' ');
    callStack.push(methodCall);
    logMessage(methodCall);
    logMessage("");
  }

  public static void exitScope() {
    indentLevel--;
    // Throws StringIndexOutOfBoundsException if called with no open scope, since the buffer is
    // then empty.
    indentBuffer.deleteCharAt(indentBuffer.length() - 1);
    logMessage("");

    // Computes the caller name the same way as enterScope so the two strings can be compared.
    StackTraceElement element = new Throwable().getStackTrace()[1];
    String methodCall = element.getClassName() + "" + element.getMethodName();
    // The pop happens even on a mismatch, so a missing exitScope leaves later pops offset by one
    // entry.
    if (!callStack.pop().equals(methodCall)) {
      logError(methodCall + decodeString(""), new Exception());
    }
  }

  /**
   * Start a timing session
   */
  public static void startTimer() {
    // Resets the reference time for stopTimer and logElapsed.
    startTime = System.currentTimeMillis();
    logMessage(decodeString(""));
  }

  public static void stopTimer() {
    // Converts elapsed milliseconds to seconds as a float, so 1500 ms gives 1.5.
    logMessage(decodeString("") + ((System.currentTimeMillis() - startTime) / 1000f) + decodeString(""));
  }

  /**
   * Print out a message to the log and return the elapsed time in seconds from the last "startTimer" call
   */
  public static double logElapsed(String message) {
    logMessage(message + decodeString("") + ((System.currentTimeMillis() - startTime) / 1000f) + decodeString(""));
    // The clock is read again here, so the returned value can be slightly later than the logged
    // one.
    return (System.currentTimeMillis() - startTime) / 1000f;
  }

  /**
   * Flush and close the log stream
   */
  public static void closeLog() {
    // logStream is assigned in the static initializer, so it is non-null once the class is loaded.
    try {
      logStream.flush();
      logStream.close();
    } catch (Exception ex) {
      System.err.println(decodeString(""));
    }
  }

  static {
    try {
      // getOrCreateFile may return null; the FileOutputStream constructor then throws, which the
      // catch below handles.
      File logFile = getOrCreateFile(decodeString(""));

      logStream = new PrintStream(new FileOutputStream(logFile));
    } catch (Exception e) {
      System.err.println(decodeString(""));
      // Any failure opening the log file leaves logging directed at standard output instead.
      logStream = new PrintStream(System.out);
    }
    // The seed entry gives currentName a value before any scope has been entered.
    callStack.push(decodeString(""));
  }

  /**
   * Acquire element from the object pool
   */
  public Object acquire(Class type) {
    // Pooled instances are looked up by the exact class name, so subclasses use separate stacks.
    Stack elements = (Stack) objectPool.get(type.getName());
    if (elements != null && !elements.isEmpty()) {
      return elements.pop();
    }
    try {
      // Needs an accessible no-argument constructor; if instantiation fails, the trace is printed
      // and null is returned.
      return type.newInstance();
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }

  /**
   * Release element into the object pool
   */
  public void release(Object element) {
    // Keys by the runtime class of element, so it matches acquire only when that is the class
    // passed there; a null element throws NullPointerException.
    String key = element.getClass().getName();
    Stack elements = (Stack) objectPool.get(key);
    if (elements == null) {
      elements = new Stack();
      objectPool.put(key, elements);
    }
    elements.push(element);
  }

  /**
   * Concatenate a nr of int arrays into one new array.
   */
  public static final int[] concat(int[] array1, int[] array2) {
    // The result length is the sum of the inputs, e.g. [1, 2] and [3] give [1, 2, 3].
    int[] result = new int[array1.length + array2.length];
    ArrayWrapper.copyInto(array1, result);
    // array2 starts right after the array1.length slots filled by copyInto.
    ArrayWrapper.arraycopy(array2, 0, result, array1.length, array2.length);
    return result;
  }

  public static final int[] concat(int[] array1, int[] array2, int[] array3) {
    int[] result = new int[array1.length + array2.length + array3.length];
    ArrayWrapper.copyInto(array1, result);
    ArrayWrapper.arraycopy(array2, 0, result, array1.length, array2.length);
    ArrayWrapper.arraycopy(array3, 0, result, array1.length + array2.length, array3.length);
    return result;
  }


  public static final void copyFile(File source, File target)
      throws IOException {
    FileCopy.copy(source, target);
  }

  /**
   * Write readStream to the writeStream
   */
  public static void pipe(InputStream readStream, OutputStream writeStream) {
    // Copies in 1024-byte chunks until read returns -1; neither stream is closed, so the caller
    // keeps ownership of both.
    try {
      InputStream in = new BufferedInputStream(readStream);
      OutputStream out = new BufferedOutputStream(writeStream);
      byte[] buf = new byte[1024];
      int len;
      while ((len = in.read(buf)) != -1)
        out.write(buf, 0, len);
      // The output is flushed because BufferedOutputStream holds the final partial chunk until
      // then.
      out.flush();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Strips the numeric prefix from an attribute.
   */
  public static String parseString(String attribute) {
    return Parser.stripNumericPrefix(attribute);
  }

  /**
   * Strips the directory first, then removes the first matching known suffix, compared in lower
   * case; each branch cuts a fixed count of characters, so each count must equal its suffix's
   * length.
   */
  public static final String stripExtension(String url) {
    String result = cleanName(url);
    if (result.toLowerCase().endsWith(decodeString(""))) {
      result = result.substring(0, result.length() - 4);
    } else if (result.toLowerCase().endsWith(decodeString(""))) {
      result = result.substring(0, result.length() - 7);
    } else if (result.toLowerCase().endsWith(decodeString(""))) {
      result = result.substring(0, result.length() - 4);
    } else if (result.toLowerCase().endsWith(decodeString(""))) {
      result = result.substring(0, result.length() - 5);
    } else if (result.toLowerCase().endsWith(decodeString(""))) {
      result = result.substring(0, result.length() - 5);
    } else if (result.toLowerCase().endsWith(decodeString(""))) {
      result = result.substring(0, result.length() - 6);
    } else if (result.toLowerCase().endsWith(decodeString(""))) {
      result = result.substring(0, result.length() - 4);
    } else if (result.toLowerCase().endsWith(decodeString(""))) {
      result = result.substring(0, result.length() - 4);
    } else if (result.toLowerCase().endsWith(decodeString(""))) {
      result = result.substring(0, result.length() - 4);
    } else if (result.toLowerCase().endsWith(decodeString(""))) {
      result = result.substring(0, result.length() - 7);
    } else if (result.toLowerCase().endsWith(decodeString(""))) {
      result = result.substring(0, result.length() - 3);
    } else if (result.lastIndexOf('.') >= 0) {
      result = result.substring(0, result.lastIndexOf('.'));
    }

    return result;
  }


  /**
   * Strip any directory path from url
   */
  public static final String cleanName(String url) {
    return Parser.getFileName(url);
  }

  public static String processName(String name) {
    return Parser.getDirectory(name);
  }

  /**
   * Scans world.routedFields in order and returns the first field with a route equal to outgoing,
   * or null if none has one.
   */
  public static final X3DField findRoutingField(X3DField outgoing, X3DScene world) {
    for (int i = 0; i < world.routedFields.getSize(); i++) {
      X3DField in = (X3DField) world.routedFields.getValue(i);
      int k = in.getRoutesCount();
      // Routes of each field are checked from the last index down to 0.
      while (--k >= 0) {
        if (in.getRouteAt(k).equals(outgoing)) {
          return in;
        }
      }
    }
    return null;
  }

  /**
   * Writes to a file under the data folder, creating it if needed; existing content is replaced.
   */
  public static final void writeFile(String name, String content) throws Exception {
    File resultFile = Utils.getOrCreateFile(decodeString("") + File.separator + decodeString("") + File.separator + name);
    FileOutputStream writer = new FileOutputStream(resultFile);
    // getBytes uses the platform default charset.
    writer.write(content.getBytes());
    writer.flush();
    writer.close();
  }

  public static final String readFile(String name) throws Exception {
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    // The path is built directly from the name rather than through getAppDataDir.
    FileInputStream fStream = new FileInputStream(new File(decodeString("") + File.separator + decodeString("") + File.separator + name));
    int bytesRead;
    byte[] bytes = new byte[1024];
    while ((bytesRead = fStream.read(bytes)) != -1)
      bo.write(bytes, 0, bytesRead);
    fStream.close();
    // Decodes with the platform default charset, as writeFile encoded.
    return bo.toString();
  }

  /**
   * Sorts a text file's lines in place; IO errors are printed and leave the method without
   * rethrowing.
   */
  public static final void sortLines(File file) {
    try {
      BufferedReader inFile = new BufferedReader(new FileReader(file));
      List lines = new ArrayList();
      String line = null;

      while ((line = inFile.readLine()) != null) {
        lines.add(line);
      }
      // Opening the FileWriter truncates the file, which is why all lines are read into memory
      // first.
      BufferedWriter outFile = new BufferedWriter(new FileWriter(file));
      // Natural String order compares UTF-16 code units, so the sort is case-sensitive.
      Collections.sort(lines);
      Iterator iterator = lines.iterator();
      while (iterator.hasNext()) {
        outFile.write(iterator.next().toString() + decodeString(""));
      }
      outFile.flush();
      outFile.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

  }

  public static void main(String[] args) {
    System.out.println(decodeString(""));
    File f = new File(decodeString(""));
    clearDirectory(f, decodeString(""));
    clearDirectory(f, decodeString(""));
  }

  /**
   * Deletes a chain of nested folders that each repeat prefix, deepest first, printing a
   * countdown; nothing happens if the first level is absent.
   */
  private static void clearDirectory(File f, String prefix) {
    StringBuffer buffer = new StringBuffer();
    buffer.append(prefix + File.separator);
    int c = 1;
    if (new File(f, buffer.toString()).exists()) {

      // Doubles the repeated path each pass to find a depth that does not exist; c counts the
      // segments, e.g. with three nested levels the loop stops at c = 4.
      while (new File(f, buffer.toString()).exists()) {
        buffer.append(buffer);
        c *= 2;
      }

      // File.delete removes only empty folders, so the deepest level must go first.
      while (buffer.length() > 0) {
        if (new File(f, buffer.toString()).exists()) {
          new File(f, buffer.toString()).delete();
        }
        // Removes exactly one trailing segment per pass; for three levels the printed counts run
        // 3, 2, 1, 0.
        buffer.delete(buffer.length() - (prefix + File.separator).length(), buffer.length());
        System.out.println(prefix + decodeString("") + --c);
      }
    }
  }

  /**
   * Prints the 32 bits of value, most significant first, with an extra separator before bit 15.
   */
  public static final void printBits(int value) {
    String msg = "";
    for (int i = 0; i < 32; i++) {
      if (i == 16) msg += "";
      // At step i this tests bit 31 - i, so i = 0 reads the sign bit.
      if ((value & 1 << (31 - i)) != 0) {
        msg += "";
      } else {
        msg += "";
      }
    }
    System.out.println(msg + " ");
  }

  public static final void printBitsLine(int value) {
    printBits(value);
    System.out.println();
  }

  /**
   * Covers i from 16 to 31, that is bits 15 down to 0, the lower 16 bits of value.
   */
  public static final void printBitsHigh(int value) {
    String msg = "";
    for (int i = 16; i < 32; i++) {
      if ((value & 1 << (31 - i)) != 0) {
        msg += "";
      } else {
        msg += "";
      }
      // True at i = 19, 23, 27 and 31, so a separator follows every group of four bits.
      if ((i & 0x3) == 0x3) msg += decodeString("");
    }
    System.out.println(msg);
  }

  /**
   * Reads value as packed ARGB: red from bits 16 to 23, green 8 to 15, blue 0 to 7, alpha from the
   * top byte; 0x80FF0000 prints 255, 0, 0 and 128.
   */
  public static final void printColor(int value) {
    System.out.println(decodeString("") + ((value >>> 16) & 0xff) + decodeString("") + ((value >>> 8) & 0xff) + decodeString("") + (value & 0xff) + decodeString("") + (value >>> 24) + decodeString(""));
  }

  /**
   * Prints the first 12 entries as three rows of four; the array must hold at least 12 elements.
   */
  public static final void printMatrix(float[] mat) {
    System.out.println("" + mat[0] + decodeString("") + mat[1] + decodeString("") + mat[2] + decodeString("") + mat[3] + decodeString(""));
    System.out.println(" " + mat[4] + decodeString("") + mat[5] + decodeString("") + mat[6] + decodeString("") + mat[7] + decodeString(""));
    System.out.println(" " + mat[8] + decodeString("") + mat[9] + decodeString("") + mat[10] + decodeString("") + mat[11] + decodeString(""));
  }

  public static final void printFixedMatrix(int[] mat) {
    // Each entry is multiplied by 2^-15, so 32768 prints as about 1.0.
    System.out.println("" + mat[0] * 0.0000305175781f + decodeString("") + mat[1] * 0.0000305175781f + decodeString("") + mat[2] * 0.0000305175781f + decodeString("") + mat[3] * 0.0000305175781f + decodeString(""));
    System.out.println(" " + mat[4] * 0.0000305175781f + decodeString("") + mat[5] * 0.0000305175781f + decodeString("") + mat[6] * 0.0000305175781f + decodeString("") + mat[7] * 0.0000305175781f + decodeString(""));
    System.out.println(" " + mat[8] * 0.0000305175781f + decodeString("") + mat[9] * 0.0000305175781f + decodeString("") + mat[10] * 0.0000305175781f + decodeString("") + mat[11] * 0.0000305175781f + decodeString(""));
  }

  public static final void printIntArray(int[] array) {
    for (int i = 0; i < array.length; i++) {
      System.out.print(array[i] + " ");
    }
    System.out.println("");
  }

  public static final void printFloatArray(float[] array) {
    for (int i = 0; i < array.length; i++) {
      System.out.print(array[i] + " ");
    }
    System.out.println("");
  }

  public static final void printDoubleArray(double[] array) {
    for (int i = 0; i < array.length; i++) {
      System.out.print(array[i] + " ");
    }
    System.out.println("");
  }

  /**
   * Prints array[start] through array[start + length - 1], each scaled by 2^-15; the range must
   * lie inside the array.
   */
  public static final void printFixedRange(int[] array, int start, int length) {
    for (int i = start; i < start + length; i++) {
      System.out.print(array[i] * 0.0000305175781f + " ");
    }
    System.out.println("");
  }

  public static void printFixed(int fp) {
    System.out.println((float) fp * 0.0000305175781f);
  }

  public static void printMathValue(int mv) {
    System.out.println(Math3D.fixedToFloat(mv));
  }

  /**
   * Equal indexes leave the array unchanged.
   */
  public static final void swap(Object[] a, int from, int to) {
    Object tmp = a[from];
    a[from] = a[to];
    a[to] = tmp;
  }

  /**
   * Wraps the enumeration; remove on the result has no effect.
   */
  public static final Iterator hashIterator(final Hash$Enum iterator) {
    return new EnumIterator(iterator);
  }

  /**
   * Copies the file in 2 KB chunks; the file stream is closed here, while writer is left open for
   * the caller.
   */
  public static void copyFileToStream(OutputStream writer, File file) throws IOException {
    FileInputStream reader = new FileInputStream(file);
    byte[] buffer = new byte[2 * 1024];
    int chars;
    while ((chars = reader.read(buffer, 0, buffer.length)) != -1) {
      writer.write(buffer, 0, chars);
    }
    reader.close();
  }

  /**
   * Replaces any existing file content; the written file is closed, but reader is left open.
   */
  public static void copyStreamToFile(InputStream reader, File file) throws FileNotFoundException, IOException {
    FileOutputStream writer = new FileOutputStream(file);
    byte[] buffer = new byte[2 * 1024];
    int chars = 0;
    while ((chars = reader.read(buffer, 0, buffer.length)) != -1) {
      writer.write(buffer, 0, chars);
    }
    writer.flush();
    writer.close();
  }

  // XOR-decodes an encoded string literal
  private static String decodeString(String in) {
    // Produces a string of the same length, one character per input character.
    char[] data = in.toCharArray();
    int c = data.length;
    for (int i = 0; i < c; i++) {
      // The key applied to a character depends only on its index modulo 5, so keys repeat every
      // five characters; XOR is its own inverse, so applying the method twice returns the input.
      switch (i % 5) {
        case 0:
          data[i] = (char) (data[i] ^ 71);
          break;
        case 1:
          data[i] = (char) (data[i] ^ 45);
          break;
        case 2:
          data[i] = (char) (data[i] ^ 15);
          break;
        case 3:
          data[i] = (char) (data[i] ^ 24);
          break;
        default:
          data[i] = (char) (data[i] ^ 108);
          break;
      }
    }

    return new String(data);
  }
}
