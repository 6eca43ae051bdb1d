/*
 * A Runnable that hands a finished capture's request id, native result code, path and numeric
 * error code to CoreNatives.a, then clears the owning PhotoCapture's busy flag.
 * PhotoCapture.deliverResult posts it with a delay, so busy stays set until it runs.
 */
package com.opera.core.camera;

import com.opera.common.ErrorCode;
import com.opera.core.bridge.CoreNatives;

final class CaptureFinisher implements Runnable {
    CaptureFinisher(PhotoCapture owner, long requestId, long nativeResultCode,
            String path, ErrorCode errorCode) {
        this.owner = owner;
        this.requestId = requestId;
        this.nativeResultCode = nativeResultCode;
        this.path = path;
        this.errorCode = errorCode;
    }
    public final void run(){
        CoreNatives.a(requestId, nativeResultCode, path, errorCode.getCode());
        owner.busy = false;
    }
    final String path;
    final PhotoCapture owner;
    final long requestId;
    final ErrorCode errorCode;
    final long nativeResultCode;
}
