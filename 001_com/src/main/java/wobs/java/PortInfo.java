/*
 * Pairs a method name with an argument ID and offers string constants for argument kinds. Two
 * instances are equal when their method names match and Port.argsAreEqual accepts their argument
 * IDs.
 */
package wobs.java;

import com.galnotec.project.Port;

public class PortInfo 
{

    public static final String NULL=null;
    public static final String NUMBER="number";
	public static final String BOOLEAN="bool";
	public static final String TEXT="text";
	public static final String NUMBER2D="";
	public static final String COLOR="color";
	
    private String methodName;
    private String argID;
    
    public String getMethodName()
    {
        return this.methodName;
    }

    public String getArgID()
    {
        return this.argID;
    }
    
    /**
     * Any non-PortInfo, null included, is unequal. The argument IDs are compared through
     * Port.argsAreEqual rather than plain String equality.
     */
    public boolean equals(Object obj)
    {
        if (obj instanceof PortInfo)
        {
            PortInfo pi = (PortInfo)obj;
            return Port.argsAreEqual(pi.getArgID(), this.argID) &&
                pi.getMethodName().equals(this.methodName);
        }
        
        return false;
    }

    public PortInfo(String methodName, String argID)
    {
        this.methodName = methodName;
        this.argID = argID;
    }
}
