/*
 * Builds a JUnit suite from a directory listing. It turns each matching file name into a class
 * name and adds the class when its direct superclass is TestCase.
 */
package wobs.scene3d;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class MasterTestSuite {

    public static void main(String[] args) {
        TestRunner.run(suite());
    }

    public static Test suite() {
        TestSuite suite = new TestSuite(decodeString(""));
        File testDir = new File(decodeString(""));
        // list returns null when the directory is missing, and the loop then throws.
        String[] files = testDir.list();
        for (int i = 0; i < files.length; i++) {
            if (files[i].indexOf("") >= 0) {
                try {
                    // The class name is the file name up to the last match. It must be a loadable,
                    // fully qualified name, or the error is printed and the file skipped.
                    String className = files[i].substring(0, files[i].lastIndexOf(""));
                    // Only direct subclasses qualify; a test that extends another TestCase
                    // subclass is left out.
                    if (Class.forName(className).getSuperclass().equals(TestCase.class)) {
                        suite.addTestSuite((Class<? extends TestCase>) Class.forName(className));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return suite;
    }
    
    private static String decodeString(String text) {
		char[] chars = text.toCharArray();
		int len = chars.length;
		for (int i = 0; i < len; i++) {
			int c = chars[i], grd = 0;
			switch (i % 5) {
				case 0: grd = 'P'; break;
				case 1: grd = ','; break;
				case 2: grd = '@'; break;
				case 3: grd = 'R'; break;
				default: grd = 'D'; break;
			}
			chars[i] = (char)(c ^ grd);
		} return new String(chars);
	}
}
