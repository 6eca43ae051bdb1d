package com.opera.bream;

/**
 * Runs PluginHwRenderer.detectRenderMode on the owner captured at construction.
 */
final class PluginHandlerTask implements Runnable {
    final PluginHwRenderer owner;

    PluginHandlerTask(PluginHwRenderer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        PluginHwRenderer.detectRenderMode(owner);
    }
}
