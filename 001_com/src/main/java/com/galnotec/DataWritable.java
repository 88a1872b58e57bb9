/*
 * Contract for objects that serialize themselves onto a DataOutputStream.
 */
package com.galnotec;

import java.io.DataOutputStream;

public interface DataWritable
{
    public void writeTo(DataOutputStream out);
    
}
