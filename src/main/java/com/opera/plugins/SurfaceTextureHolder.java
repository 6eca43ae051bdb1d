/*
 * Creates two GL textures, wraps each in a SurfaceTexture, and wires the first to
 * PlainFrameListener and the second to TimestampFrameListener on the same draw listener. It then
 * resets the transform matrix to identity and signals syncPoint. Another thread can wait on
 * syncPoint to know the texture fields are set. initialize must run on a thread with a current GL
 * context, because it calls glGenTextures.
 */
package com.opera.plugins;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.opera.common.Signal;

public final class SurfaceTextureHolder
{
    public SurfaceTexture textureOne;
    public SurfaceTexture textureTwo;
    public boolean initialized = false;
    public int textureIdOne = 0;
    public int textureIdTwo = 0;
    public Signal syncPoint = new Signal();
    public float[] transformMatrix = new float[16];

    public final void initialize(PluginDrawListener callback)
    {
        int[] textures = new int[2];
        GLES20.glGenTextures(2, textures, 0);
        this.textureIdOne = textures[0];
        this.textureIdTwo = textures[1];
        this.textureOne = new SurfaceTexture(this.textureIdOne);
        this.textureTwo = new SurfaceTexture(this.textureIdTwo);
        this.textureOne
                .setOnFrameAvailableListener(new PlainFrameListener(this,
                        callback));
        this.textureTwo
                .setOnFrameAvailableListener(new TimestampFrameListener(this,
                        callback));

        // Start from the 4x4 identity matrix
        for (int i = 0; i < this.transformMatrix.length; i++) {
            // An entry is 1 when its row i/4 equals its column i%4, which holds for indices 0, 5,
            // 10 and 15.
            this.transformMatrix[i] = (i / 4 == i % 4 ? 1.0F : 0.0F);
        }
        // The flag and the signal come last, after every other field is set.
        this.initialized = true;
        this.syncPoint.signal();
    }
}
