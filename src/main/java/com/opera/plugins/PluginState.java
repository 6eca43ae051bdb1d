/*
 * Holds one plugin instance's geometry, render flags, texture ids and frame data as public fields
 * that other plugin classes read and write. The state field drives the texture lifecycle: isReady
 * means state 2, and generateTextures and freeTextures act only then. The two size methods run
 * requested sizes through one shared SizeCalculator and copy its result into the computed fields.
 * On Ice Cream Sandwich and later a SurfaceTextureHolder is created with the record; before that,
 * textureHolder stays null.
 */
package com.opera.plugins;

import android.graphics.Rect;
import android.os.Build;

import com.opera.common.AndroidVersion;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

/**
 * Mutable per-instance plugin record. The volatile fields give cross-thread visibility for
 * geometry, the flags the GL renderer reads, and frame data; the other fields have none.
 */
public final class PluginState
{
    public long instanceId = 0x0;
    public int orientation = 0;
    public int windowWidth = 0;
    public int computedWidth = 0;
    public int computedHeight = 0;
    public int requestedWidth = 0;
    public int requestedHeight = 0;
    public int windowHeight = 0;
    public int visibility = 0;
    public int zOrder = 0;
    public int pluginType = 0;
    public int requestedFixedWidth = 0;
    public int requestedFixedHeight = 0;
    public int computedFixedWidth = 0;
    public int computedFixedHeight = 0;
    public int byteOffset = 0;
    public boolean needsRedraw = false;
    public int renderState = 0;
    public int alpha = 0;
    public volatile int rectLeft = 0;
    public volatile int rectTop = 0;
    public volatile int rectWidth = 0;
    public volatile int rectHeight = 0;
    public volatile int marginLeft = 0;
    public volatile int marginTop = 0;
    public volatile int layoutWidth = 0;
    public volatile int layoutHeight = 0;
    public volatile boolean layoutComputed = false;
    public volatile boolean nativeHidden = false;
    public int positionX = 0;
    public int positionY = 0;
    public int videoLeft = 0, videoTop = 0, videoRight = 0, videoBottom = 0;
    public int lastScreenX = 0, lastScreenY = 0;
    public boolean fullscreen = false;
    public boolean positionDirty = false;
    public boolean sizeDirty = false;
    public boolean shown = false;
    public boolean needsAwake = false;
    public volatile boolean fillRect = false;
    public volatile boolean invertContent = false;
    public volatile boolean hasVideoCrop = false;
    public int glTextureId = 0;
    public boolean visible = false;
    public boolean focused = false;
    public boolean transparent = false;
    public boolean dirty = false;
    public boolean fixedSize = false;
    public PluginGroup group = null;
    public PluginSurfaceInstance surface = null;
    public String packageName = null;
    public RenderMode renderMode = RenderMode.NO_FLASH;
    public int state = 0;
    private SizeCalculator sizeCalculator = new SizeCalculator();
    public boolean pendingResize = false;
    public PluginCallback callback = null;

    public boolean textureEnabled = false;
    /**
     * One GL texture name; generateTextures fills it and getTextureId reads it, and it is 0 until
     * a texture is generated.
     */
    private int textureIds[] = new int[1];
    public int frameCount = 0;
    public boolean needsTextureUpdate = false;
    /**
     * A 4x4 matrix stored as 16 floats.
     */
    public float[] transformMatrix = new float[16];

    public volatile long timestamp = 0;
    public volatile boolean frameAvailable = false;
    public SurfaceTextureHolder textureHolder;

    public ThreadLocal threadState = new ThreadLocal();

    public PluginState()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.textureHolder = new SurfaceTextureHolder();
        }
    }

    public final boolean isReady()
    {
        // State 2 counts as ready, and texture work happens only in this state.
        return this.state == 2;
    }

    public final boolean isStopped()
    {
        // State 3 counts as stopped.
        return this.state == 3;
    }

    public final void generateTextures()
    {
        // Outside state 2, or below Froyo, no texture is made and textureIds[0] keeps its previous
        // value.
        if (this.state == 2) {
            if (AndroidVersion.isAtLeast(Build.VERSION_CODES.FROYO)) {
                com.opera.common.GlCompat.genTextures(1, this.textureIds, 0);
                LogCategory.PLUGIN.log(LogLevel.DEBUG, String.format(
                        "[tid=%d] OperaPlugin.generateTextures(): instance=%x, t=%d", new Object[]{
                            Long.valueOf(Thread.currentThread().getId()),
                            Long.valueOf(this.instanceId),
                            Integer.valueOf(this.textureIds[0])
                        }));
            }
        }
    }

    public final void freeTextures()
    {
        // Same guard as generateTextures, so the texture name is released only in state 2.
        if (this.state == 2) {
            if (AndroidVersion.isAtLeast(Build.VERSION_CODES.FROYO)) {
                com.opera.common.GlCompat.deleteTextures(1, this.textureIds, 0);
                LogCategory.PLUGIN.log(LogLevel.DEBUG, String.format(
                        "[tid=%d] OperaPlugin.freeTextures(): instance=%x", new Object[]{
                            Long.valueOf(Thread.currentThread().getId()),
                            Long.valueOf(this.instanceId)
                        }));
            }
        }
    }

    public final int getTextureId()
    {
        return this.textureIds[0];
    }

    public final Rect getRect()
    {
        // Converts a position and size into edges: left 10, top 20, width 100 and height 50 give
        // (10, 20, 110, 70).
        return new Rect(this.rectLeft, this.rectTop, this.rectLeft
                + this.rectWidth, this.rectTop + this.rectHeight);
    }

    public final void setByteOffset(int byteOffset)
    {
        // Stores the argument multiplied by 16: setByteOffset(3) stores 48.
        this.byteOffset = byteOffset * 16;
    }

    public final void computePluginSize()
    {
        // The width and height are read from the calculator right after compute;
        // computePluginFixedSize uses the same calculator instance.
        this.sizeCalculator.compute(this.requestedWidth, this.requestedHeight);
        this.computedWidth = this.sizeCalculator.getWidth();
        this.computedHeight = this.sizeCalculator.getHeight();

        // Logs only when the calculator changed the requested size.
        if ((this.computedWidth != this.requestedWidth)
                || (this.computedHeight != this.requestedHeight)) {
            LogCategory.PLUGIN.log(LogLevel.DEBUG, String.format(
                    "[tid=%d] computePluginSize: size changed from (%d, %d) to (%d, %d)", new Object[]{
                        Long.valueOf(Thread.currentThread().getId()),
                        Integer.valueOf(this.requestedWidth),
                        Integer.valueOf(this.requestedHeight),
                        Integer.valueOf(this.computedWidth),
                        Integer.valueOf(this.computedHeight)
                    }));
        }
    }

    public final void computePluginFixedSize()
    {
        this.sizeCalculator.compute(this.requestedFixedWidth,
                this.requestedFixedHeight);
        this.computedFixedWidth = this.sizeCalculator.getWidth();
        this.computedFixedHeight = this.sizeCalculator.getHeight();

        // Logs only when the calculator changed the requested fixed size.
        if ((this.computedFixedWidth != this.requestedFixedWidth)
                || (this.computedFixedHeight != this.requestedFixedHeight)) {
            LogCategory.PLUGIN.log(LogLevel.DEBUG, String.format(
                    "[tid=%d] computePluginFixedSize: surface size changed from (%d, %d) to (%d, %d)", new Object[]{
                        Long.valueOf(Thread.currentThread().getId()),
                        Integer.valueOf(this.requestedFixedWidth),
                        Integer.valueOf(this.requestedFixedHeight),
                        Integer.valueOf(this.computedFixedWidth),
                        Integer.valueOf(this.computedFixedHeight)
                    }));
        }
    }

    public final boolean isFullscreen()
    {
        return this.fullscreen;
    }
}
