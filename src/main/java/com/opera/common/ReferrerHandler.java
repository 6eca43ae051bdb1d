package com.opera.common;

import android.content.Intent;
import android.os.Build;

public abstract class ReferrerHandler
{
    public final void handleIntent(final Intent intent)
    {
        // Nothing is handled unless AndroidVersion.isAtLeast(GINGERBREAD) holds. onReferrer sees only
        // non-null referrers.
        if (!AndroidVersion.isAtLeast(Build.VERSION_CODES.GINGERBREAD))
            return;

        final String referrer = ReferrerParser.getReferrer(intent);
        if (referrer != null)
            onReferrer(referrer);
    }

    protected abstract void onReferrer(String referrer);
}
