package com.opera.core.camera;

/**
 * Posted by startCapture so startPreview runs on the main handler's thread.
 */
final class StartPreviewTask implements Runnable {
    StartPreviewTask(PhotoCapture owner){
        this.owner = owner;
    }
    final public void run(){
        BaseCameraController.getInstance().startPreview();
    }
    final PhotoCapture owner;
}
