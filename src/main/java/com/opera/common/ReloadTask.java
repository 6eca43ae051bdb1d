/*
 * Runnable that reloads the user agent on the given provider each time it runs.
 */
package com.opera.common;

final class ReloadTask implements Runnable
{
    final UserAgentProvider target;

    ReloadTask(UserAgentProvider targetProvider)
    {
        target = targetProvider;
    }

    @Override
    public final void run()
    {
        target.loadUserAgent();
    }
}
