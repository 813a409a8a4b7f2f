/*
 * Host-side back-key contract: shouldHandle passes in a fragment, and that fragment's
 * handleBackPressed answers with a boolean.
 */
package com.bm.earguardian.activity.soundstatistics;

public interface BackHandledInterface {

    	void shouldHandle(boolean isHandle, BackHandledFragment selectedFragment);
      
        public interface BackHandledFragment{
        	public boolean handleBackPressed();
        }
}
