/*
 * Plugin draw listener bound to one PluginHwRenderer and one plugin state. An invalidate and a new
 * frame both call release() on the owner's host when one is set, and a frame also hands the
 * plugin's instanceId and frame time to PluginNatives.a.
 */
package com.opera.bream;

import com.opera.core.bridge.PluginNatives;
import com.opera.plugins.PluginDrawListener;

final class PluginCallback implements PluginDrawListener {
    final PluginHwRenderer owner;
    final com.opera.plugins.PluginState plugin;

    PluginCallback(PluginHwRenderer owner, com.opera.plugins.PluginState plugin) {
        this.owner = owner;
        this.plugin = plugin;
    }

    @Override
    public final void onInvalidate() {
        if (owner.host != null)
            owner.host.release();
    }

    @Override
    public final void onFrame(long frameTime) {
        if (owner.host != null)
            owner.host.release();
        PluginNatives.a(plugin.instanceId, frameTime);
    }
}
