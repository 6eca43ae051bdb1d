/*
 * Queued by BreamSurface.setSize until init allows, then draws one frame at the captured size and
 * ignores drawFrame's result.
 */
package com.opera.bream;

final class ResizeTask implements Runnable {
    final BreamSurface owner;
    final int width;
    final int height;

    ResizeTask(BreamSurface surface, int w, int h) {
        this.owner = surface;
        this.width = w;
        this.height = h;
    }

    @Override
    public void run() {
        owner.drawFrame(this.width, this.height);
    }
}
