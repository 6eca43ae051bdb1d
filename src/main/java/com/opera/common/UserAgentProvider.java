/*
 * Lazily fetches the stock WebView user agent string and caches it, blocking callers until the
 * STOCK_UA_INITED stage is marked ready.
 */
package com.opera.common;

import android.os.Build;
import android.webkit.WebView;

public final class UserAgentProvider {

    private String userAgent;
    
    /** Returns the stock WebView user agent, waiting until it has been loaded.
     *  **/
    public final synchronized String getUserAgent() {
        
        // Synchronized, so concurrent first callers wait, and once a value is stored every later
        // call returns it at once.
        if (null == userAgent) {
            if (AndroidVersion.sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                final boolean onUi = AppHelper.isMainThread();
                if (onUi) {
                    loadUserAgent();
                } else {
                    AppHelper.postToUi(new ReloadTask(this));
            
                }
                
            } else {
                new UserAgentThread(this).start();
            }
            
            AppHelper.getInitGate();
            InitGate.awaitReady(InitStage.STOCK_UA_INITED);
        }
        return userAgent;  
    }
    
    final String loadUserAgent() {
        final WebView uaProvider = new WebView(AppHelper.getActivity().getApplicationContext());
        userAgent =  uaProvider.getSettings().getUserAgentString();
        uaProvider.destroy();
        // Marking the stage ready releases callers blocked in awaitReady and runs the callbacks
        // queued on the gate.
        AppHelper.getInitGate().markReady(InitStage.STOCK_UA_INITED);
        return userAgent;
    }
}
