/*
 * Answers PluginListener.check with BreamNativeSurface's result for the given webpage pointer.
 */
package com.opera.bream;

import com.opera.bream.jni.BreamNativeSurface;
import com.opera.plugins.PluginListener;

public final class PluginCheck
    implements PluginListener
{
    @Override
    public final boolean check(long webpagePtr)
    {
        return BreamNativeSurface.a(webpagePtr);
    }
}
