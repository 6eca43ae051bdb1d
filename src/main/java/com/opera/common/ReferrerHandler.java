package com.opera.common;

import android.content.Intent;

public abstract class ReferrerHandler
{
    public final void handleIntent(final Intent intent)
    {
        // Nothing is handled unless AndroidVersion.isAtLeast(9) holds. onReferrer sees only
        // non-null referrers.
        if (!AndroidVersion.isAtLeast(9))
            return;

        final String referrer = ReferrerParser.getReferrer(intent);
        if (referrer != null)
            onReferrer(referrer);
    }

    protected abstract void onReferrer(String referrer);
}
