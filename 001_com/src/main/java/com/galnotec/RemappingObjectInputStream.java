package com.galnotec;

import com.galnotec.project.StringLookup;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * ObjectInputStream that substitutes classes whose names have an entry in
 * the string lookup.
 */
public class RemappingObjectInputStream extends ObjectInputStream
{
    public RemappingObjectInputStream(
            InputStream in)
            throws IOException
    {
        super(in);
    }

    /**
     * Looks up the class name that was read and, if a mapping is present,
     * substitutes in the mapped class.
     */
    protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException
    {
        ObjectStreamClass read = super.readClassDescriptor();
        String realClassName = StringLookup.lookup(read.getName());
        if (realClassName != null) return ObjectStreamClass.lookup(Class.forName(realClassName));
        return read;
    }
}
