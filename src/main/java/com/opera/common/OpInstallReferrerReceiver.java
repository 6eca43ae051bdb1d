/*
 * Passes each received broadcast on to the Google Analytics receiver, and logs any failure instead
 * of rethrowing it.
 */
package com.opera.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.apps.analytics.AnalyticsReceiver;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

public class OpInstallReferrerReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            new AnalyticsReceiver().onReceive(context, intent);
        }
        catch (Throwable e)
        {
            LogCategory.DEFAULT.log(LogLevel.ERROR, "### Exception in google analytics: " + e);
        }
    }
}
