/*
 * Deserializes objects while letting StringLookup replace the class names recorded in the stream,
 * so a stored class name can resolve to a different class.
 */
package com.galnotec.project;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class RemappingObjectInputStream extends ObjectInputStream {

    public RemappingObjectInputStream (InputStream in) throws IOException {
        super(in);
    }

    protected Class resolveClass (ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        String className = desc.getName();
        String newName = StringLookup.lookup(className);    // Check for a replacement class name
        // A null lookup result keeps the name exactly as the stream recorded it.
        if (newName != null) {
           className = newName;
        }
        // Class.forName uses the loader that defined this class. If the class is not found, the
        // stack trace is printed and null is returned in place of the exception.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException exception) {
            exception.printStackTrace();
            return null;
        }
    }
}
