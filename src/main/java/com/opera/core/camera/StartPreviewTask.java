package com.opera.core.camera;

/**
 * Posted by startCapture so enablePreview runs on the main handler's thread.
 */
final class StartPreviewTask implements Runnable {
    StartPreviewTask(PhotoCapture owner){
        this.owner = owner;
    }
    final public void run(){
        BaseCameraController.getInstance().enablePreview();
    }
    final PhotoCapture owner;
}
