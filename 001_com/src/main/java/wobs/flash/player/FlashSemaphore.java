/*
 * A counting semaphore built on the object monitor, with wait and notify. FlashWob uses the
 * default single permit as a lock around its shared image buffer. The Flash render callbacks take
 * the lock while they write pixels, and paint takes it while it draws. The permit count is never
 * allowed to start below zero.
 */
package wobs.flash.player;

public class FlashSemaphore 
{
    private int permits;
    
    public FlashSemaphore() 
    {
        this(1); // Default to a mutex
    }
    
    public FlashSemaphore(int permits) 
    {
        if(permits < 0) 
        {
            throw new IllegalArgumentException(permits + FlashSemaphore.decodeString(""));
        }
        
        this.permits = permits;
    }
    
    /**
     * notify is only needed when the count is zero, because only then can a thread be waiting in
     * acquire.
     */
    public synchronized void release() 
    {
        if(permits == 0) 
        {
            notify();
        }
        
        permits++;
    }
    
    /**
     * Blocks while no permit is left. An interrupt or other exception during the wait is
     * swallowed, and in that case no permit is taken.
     */
    public synchronized void acquire() 
    {
        try 
        {
            if(permits == 0) 
            {
                wait();
            }
            permits--;
        } 
        catch(Exception e) 
        {
        }
    }
    
    private static String decodeString(String s) {       char[] a = s.toCharArray();       char[] out = new char[a.length];	    for (int i=0,j=0;i<a.length;i++,j++) {	      switch (j % 5) {	        case 0: out[i] = (char)(a[i] ^ 123); break; 

	        case 1: out[i] = (char)(a[i] ^ 14); break; 

	        case 2: out[i] = (char)(a[i] ^ 114); break; 

	        case 3: out[i] = (char)(a[i] ^ 31); break; 

	        default: out[i] = (char)(a[i] ^ 86); break; 

	        }     }     return new String(out);   }
   
}
