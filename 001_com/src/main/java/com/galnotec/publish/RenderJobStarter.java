/*
 * Sets the job's status message from a localized string, then runs writeAnimation at once on the
 * calling thread, so the constructor returns only after the export ends.
 */
package com.galnotec.publish;

class RenderJobStarter
{
	final PngSequenceRenderer job;
	
	public RenderJobStarter(PngSequenceRenderer module)
	{
		job = module;
		module.message = Messages.getString(decryptString("")); //$NON-NLS-1$
		module.writeAnimation();
	}

	private static String decryptString(String text) {
        final char[] chars = text.toCharArray();
        for (int N = chars.length, i = 0; i < N; ++i) {
            final int n = i;
            final char c = chars[n];
            final int n2 = i % 5;
            int n3 = n2 != 0 ? ((n2 == 1) ? 112 : ((n2 == 2) ? 95 : ((n2 == 3) ? 15 : 3))) : 36;
            chars[n] = (char)(c ^ n3);
        }
        return new String(chars);
    }
}
