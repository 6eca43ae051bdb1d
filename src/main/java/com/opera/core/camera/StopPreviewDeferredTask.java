package com.opera.core.camera;

/**
 * Posted by stopPreviewDeferred on resume: enables again the preview that suspend disabled.
 */
final class StopPreviewDeferredTask implements Runnable {
	private final BaseCameraController controller;

	StopPreviewDeferredTask(BaseCameraController controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		controller.enablePreview();
	}
}
