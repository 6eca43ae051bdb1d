/*
 * BaseCameraController.resume creates this task with itself and posts it to MainHandler, so
 * enablePreview runs on that handler's thread.
 */
package com.opera.core.camera;

/**
 * Posted by resume: enables again the preview that suspend disabled.
 */
final class ResumePreviewTask implements Runnable {
	private final BaseCameraController controller;

	ResumePreviewTask(BaseCameraController controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		controller.enablePreview();
	}
}
