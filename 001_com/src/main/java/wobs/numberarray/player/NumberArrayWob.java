/*
 * Player-side holder of a double array. readData loads the array length, the values and a flag.
 * init enables system event 1 only when that flag was read as true, and each such event then calls
 * send with 2. Input port 1 takes the sender's array by reference and calls send with 1, while
 * input port 2 calls send with 2.
 */
package wobs.numberarray.player;

import com.galnotec.player.Wob;

import java.awt.Event;
import java.io.DataInputStream;

public class NumberArrayWob extends Wob 
{
    public double[] array;
    private boolean sysEventEnabled;
    /** Creates a new instance of NumberArrayWob */
    public NumberArrayWob() {
    }
    public void init()
    {
    if (sysEventEnabled==true) this._enableSysEv(1);
    }
    public void _handleSysEv(Event evt)
    {
        this.send(this,2);
    }
    public void processInportEvent(Wob sender,int inPortID)
    {
    if (inPortID==1)
    {
        NumberArrayWob n=(NumberArrayWob)sender;
        // Shares the sender's array object instead of copying it, so later changes to its elements
        // are seen by both wobs.
        array=n.array;
        this.send(this, 1);
    }
    else if (inPortID==2) this.send(this, 2);
    // The base handling runs after the port-specific send, for every port.
    super.processInportEvent(sender, inPortID);
    }
    /** Returns true if both arrays hold the same values in the same order */ 
       public boolean equals(NumberArrayWob anotherArray)
    {
       // Checking the length first keeps the loop from indexing past the end of the other array.
       if(anotherArray.array.length!=array.length)
       {
           return false;
       }
       for(int i=0;i<array.length;i++)
       {
           if(anotherArray.array[i]!=array[i])
           {
               return false;
           }
       }
       return true;
    }
    public void readData(DataInputStream in)
    {
    try
       {
          // The stream order must be an int length, then that many doubles, then the boolean.
          int length=in.readInt();
          array=new double[length];
          for(int i=0;i<length;i++)
          {
              array[i]=in.readDouble();
          }
        this.sysEventEnabled=in.readBoolean();
       }
       catch(Exception ex)
       {
           // On a read failure the exception is printed, and the wob keeps whatever was read up to
           // that point.
           ex.printStackTrace();
       }
    }
}
