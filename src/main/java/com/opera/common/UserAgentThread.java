/*
 * Background thread that loads the user agent inside its own message loop.
 */
package com.opera.common;

import android.os.Looper;

final class UserAgentThread extends Thread {
    final UserAgentProvider owner;
    
    UserAgentThread(final UserAgentProvider owner) {
        this.owner = owner;
    }
   
    @Override
    public final void run() {
        // A WebView can only be created on a thread with a Looper.
        Looper.prepare();
        
        owner.loadUserAgent();

        Looper looper = Looper.myLooper();

        AppHelper.postToUiDelayed(new LooperQuitter(this, looper), 1000L);
        Looper.loop();
    }

}
