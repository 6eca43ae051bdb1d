/*
 * run goes through BaseCameraController.getInstance, so the restart reaches the shared controller,
 * not anything reached through owner.
 */
package com.opera.core.camera;

/**
 * Posted after each finished capture so restartPreview runs on the main handler's thread.
 */
final class RestartPreviewTask implements Runnable {
    RestartPreviewTask(PictureSaver owner){
        this.owner = owner;
    }
    final public void run(){
        BaseCameraController.getInstance().restartPreview();
    }
    final PictureSaver owner;
}
