package com.galnotec;

import javax.swing.SwingWorker;

/**
 * Background worker that waits about two seconds, then has the License verify online with the
 * frame and returns the resulting status boxed as an Integer.
 */
class LicenseCheckWorker extends SwingWorker
{
    private License request;
    
    final LicenseFrame frame;
    
    LicenseCheckWorker(LicenseFrame frame, License request)
    {
        super();
        this.frame = frame;
        this.request = request;
    }

    public Object doInBackground()
    {
        try
        {
            // short pause before the check
            Thread.sleep(2000);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        final int status = request.verifyOnline(frame);
        return new Integer(status);
    }
}
