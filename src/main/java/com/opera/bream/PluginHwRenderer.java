/*
 * Draws one main content texture plus any plugin textures onto the current GLES 2.0 surface each
 * frame. detectRenderMode picks how the main texture gets filled: SurfaceTexture, native graphic
 * buffer or bitmap upload. The first onDrawFrame can fall back from SurfaceTexture to bitmap if a
 * probe fails. Other threads call addPlugin and removePlugin, which put PluginState entries and
 * texture IDs on concurrent queues that the render thread drains while drawing; per-plugin fields
 * are read and written under the PluginState monitor. initializeOpenGL builds the plain program
 * and onSurfaceChanged sets the viewport and matrices; after releaseResources, the GL entry points
 * and plugin methods return at once.
 */
package com.opera.bream;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Build;

import com.opera.bream.jni.BreamNativeSurface;
import com.opera.common.AppHelper;
import com.opera.common.InitStage;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;
import com.opera.core.bridge.PluginNatives;
import com.opera.plugins.PluginState;
import com.opera.plugins.SurfaceTextureHolder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public final class PluginHwRenderer {
    /**
     * Read only by detectRenderMode: when false, graphic buffer mode is never chosen and the log
     * line reports it as disabled.
     */
    static boolean nativeLibOsAvailable = true;
    /**
     * When false, detectRenderMode never picks SurfaceTexture mode, whatever the API level.
     */
    static boolean deviceAllowsSurfaceTexture = true;

    /**
     * initializeOpenGL stores the config and the default display here, and initEgl passes both to
     * the native setup call.
     */
    private EGLConfig eglConfig;
    private EGLDisplay eglDisplay;
    /**
     * Holds the result of that native setup; initializeOpenGL resets it to false so setup runs
     * again on the next onDrawFrame.
     */
    private boolean eglReady;

    /**
     * A unit square of four vertices, five floats each: x, y, z and then u, v. That gives the
     * 20-byte stride used in useProgram, and drawQuad scales this square into pixel rectangles.
     */
    private final float[] vertexData = {
            0, 0, 0, 0, 0,
            1, 0, 0, 1, 0,
            1, 1, 0, 1, 1,
            0, 1, 0, 0, 1,
    };
    /**
     * Two triangles, 0-1-2 and 0-2-3, cover the square; every draw call passes all six indices.
     */
    private final short[] indices = { 0, 1, 2, 0, 2, 3 };
    /**
     * Built in the constructor as direct native-order buffers, because GL reads these client-side
     * arrays straight from memory.
     */
    private FloatBuffer vertexBuffer;
    private ShortBuffer indexBuffer;
    /**
     * Program handles: 0 means not built yet. Each is relinked lazily when it is 0 or when
     * glIsProgram no longer accepts it.
     */
    private int plainProgram = 0;
    private int externalProgram = 0;
    private int textureMatrixProgram = 0;

    /**
     * Plain program locations, filled right after linking; -1 from GL at that point aborts the
     * build.
     */
    private int modelLocation = 0;
    private int viewLocation = 0;
    private int projectionLocation = 0;
    private int positionLocation = 0;
    private int texCoordLocation = 0;

    /**
     * Same set of locations for the external-texture program.
     */
    private int externalModelLocation = 0;
    private int externalViewLocation = 0;
    private int externalProjectionLocation = 0;
    private int externalPositionLocation = 0;
    private int externalTexCoordLocation = 0;

    /**
     * Locations for the program that derives texture coordinates from position through
     * u_textureMatrix; it has no texture-coordinate attribute.
     */
    private int matrixPositionLocation = 0;
    private int matrixModelLocation = 0;
    private int matrixViewLocation = 0;
    private int matrixProjectionLocation = 0;
    private int textureMatrixLocation = 0;
    /**
     * The model matrix location of the program useProgram last activated; drawQuad loads it.
     */
    private int activeModelLocation = 0;

    /**
     * Column-major 4x4 arrays for android.opengl.Matrix. onSurfaceChanged sets projection and
     * view, and the model matrix is rebuilt for every quad.
     */
    private float[] modelMatrix = new float[16];
    private float[] viewMatrix = new float[16];
    private float[] projectionMatrix = new float[16];
    private float[] textureMatrix = new float[16];

    /**
     * Main content texture; 0 until the first onDrawFrame generates it, and replaced once if the
     * SurfaceTexture probe fails.
     */
    private int textureId = 0;
    /**
     * Set by both onSurfaceChanged and setBitmap. onDrawFrame uses it for the upload size and for
     * the size of the final full-surface quad.
     */
    private int width = 0;
    private int height = 0;
    private Bitmap bitmap = null;
    private SurfaceTexture surfaceTexture = null;
    /**
     * True forces a full texImage2D upload, which allocates storage; false allows the cheaper
     * texSubImage2D. Set whenever width or height may have changed.
     */
    private boolean needsTexImage = true;
    /**
     * Mirrors the GL_BLEND state so setBlendEnabled can skip redundant calls; initializeOpenGL
     * resets both together so they stay in step.
     */
    private boolean blendEnabled;
    /**
     * Selects GL_TEXTURE_EXTERNAL_OES and externalProgram for the main texture; true only in
     * SurfaceTexture mode.
     */
    boolean useExternalTexture = false;
    RenderMode renderMode = RenderMode.RENDER_VIA_BITMAP;
    /**
     * Notified through release() after plugin changes; cleared by releaseResources.
     */
    PluginSurfaceView host;

    /**
     * Set once by releaseResources; no code here clears it again.
     */
    private boolean released;
    /**
     * Switches drawPluginsAsTextures and releasePluginTexture between each plugin's own
     * glTextureId fed by native frames and the ID from PluginState.getTextureId().
     */
    private boolean sharedEglImages = true;
    /**
     * The live set of plugins iterated each frame; the other three are work queues filled from any
     * thread and drained on the render thread.
     */
    private ConcurrentLinkedQueue plugins;
    private ConcurrentLinkedQueue textureIdsToDelete;
    private ConcurrentLinkedQueue pluginsToCreate;
    private ConcurrentLinkedQueue pluginsToDestroy;

    /**
     * Picks SurfaceTexture first, graphic buffers second and bitmaps last, and sets
     * useExternalTexture only for SurfaceTexture. onDrawFrame may later downgrade SurfaceTexture
     * to bitmap.
     */
    static void detectRenderMode(PluginHwRenderer renderer) {
        // Devices excluded from SurfaceTexture rendering
        boolean excludedDevice = Build.MANUFACTURER != null
                && (Build.MANUFACTURER.toLowerCase().contains("huawei")
                || Build.MANUFACTURER.toLowerCase().contains("actions")
                || Build.MANUFACTURER.toLowerCase().contains("ainol"))
                || Build.MODEL != null && Build.MODEL.toLowerCase().contains("htc one v");
        // SurfaceTexture needs API 14 or higher, plus both the static flag and the device not
        // matching the exclusion list.
        boolean useSurfaceTexture = deviceAllowsSurfaceTexture && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !excludedDevice;
        boolean useGraphicBuffer;
        // Graphic buffers are considered only when SurfaceTexture was rejected and the native
        // layer reports the API present.
        if (nativeLibOsAvailable && !useSurfaceTexture && BreamNativeSurface.isGraphicBufferAvailable()) {
            // Rejects API 13 and everything from API 15 up. For example, an API 12 device with the
            // buffer API available ends up in graphic buffer mode.
            boolean unsupportedVersion = Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR2 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
            // && binds tighter than ||, so the MIPS ABI test applies at every API level, while the
            // manufacturer test applies only at API 15.
            boolean unsupportedDevice = Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && Build.MANUFACTURER != null
                    && Build.MANUFACTURER.toLowerCase().contains("asus")
                    || Build.CPU_ABI.toLowerCase().contains("mips");
            useGraphicBuffer = !unsupportedDevice && !unsupportedVersion;
        } else {
            useGraphicBuffer = false;
        }
        // Only SurfaceTexture content is sampled through the external OES target, so only this
        // branch sets useExternalTexture.
        if (useSurfaceTexture) {
            renderer.renderMode = RenderMode.RENDER_VIA_SURFACE_TEXTURE;
            renderer.useExternalTexture = true;
        } else if (useGraphicBuffer) {
            renderer.renderMode = RenderMode.RENDER_VIA_GRAPHIC_BUFFER;
            renderer.useExternalTexture = false;
        } else {
            renderer.renderMode = RenderMode.RENDER_VIA_BITMAP;
            renderer.useExternalTexture = false;
        }
        LogCategory.DISPLAY.log(LogLevel.DEBUG, "Graphic Buffer API: "
                + (useGraphicBuffer ? "working" : nativeLibOsAvailable ? "loading from libOS failed" : "disabled"));
    }

    public PluginHwRenderer(PluginSurfaceView host) {
        eglReady = false;
        released = false;
        blendEnabled = false;
        plugins = new ConcurrentLinkedQueue();
        textureIdsToDelete = new ConcurrentLinkedQueue();
        pluginsToCreate = new ConcurrentLinkedQueue();
        pluginsToDestroy = new ConcurrentLinkedQueue();
        this.host = host;
        // 20 floats times 4 bytes gives an 80-byte buffer; position(0) after put rewinds it so GL
        // reads from the first vertex.
        vertexBuffer = ByteBuffer.allocateDirect(vertexData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertexData).position(0);
        // 6 shorts times 2 bytes gives 12 bytes, rewound in the same way.
        indexBuffer = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        indexBuffer.put(indices).position(0);
        // Defers a PluginHandlerTask bound to this renderer until the init gate reaches the
        // native-libraries-loaded stage.
        AppHelper.getInitGate().runWhenReady(new PluginHandlerTask(this), InitStage.NATIVE_LIBS_LOADED);
    }

    /**
     * Also becomes true after onDrawFrame's SurfaceTexture fallback, because that fallback
     * rewrites renderMode.
     */
    public final boolean isRenderViaBitmap() {
        return renderMode == RenderMode.RENDER_VIA_BITMAP;
    }

    public final void setSharedEglImages(boolean enabled) {
        sharedEglImages = enabled;
    }

    /**
     * Returns 0 if GL cannot create the shader or compilation fails; a failed shader is deleted
     * after its info log is written out.
     */
    private static int compileShader(int shaderType, String shaderText) {
        int shader = GLES20.glCreateShader(shaderType);
        if (shader != 0) {
            GLES20.glShaderSource(shader, shaderText);
            GLES20.glCompileShader(shader);
            int compiled[] = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                LogCategory.PLUGIN.log(LogLevel.DEBUG, "Could not compile shader " + shaderType + ":");
                LogCategory.PLUGIN.log(LogLevel.DEBUG, GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }

    /**
     * Any failure throws PluginException, and the callers shown release the whole renderer on it.
     */
    private int linkProgram(String vertexShader, String fragmentShader) throws PluginException {
        int vertexShaderHandle = compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        if (vertexShaderHandle == 0) {
            throw new PluginException(this);
        }
        int fragmentShaderHandle = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        if (fragmentShaderHandle == 0) {
            throw new PluginException(this);
        }
        // Both compiled shaders must succeed first, because either returned 0 throws before a
        // program is created.
        int programHandle = GLES20.glCreateProgram();
        if (programHandle == 0) {
            throw new PluginException(this);
        }
        GLES20.glAttachShader(programHandle, vertexShaderHandle);
        GLES20.glAttachShader(programHandle, fragmentShaderHandle);
        GLES20.glLinkProgram(programHandle);
        int info[] = new int[1];
        GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, info, 0);
        // On link failure the program is deleted before throwing, so no half-built handle is
        // returned.
        if (info[0] != GLES20.GL_TRUE) {
            LogCategory.PLUGIN.log(LogLevel.DEBUG, "Could not link program: ");
            LogCategory.PLUGIN.log(LogLevel.DEBUG, GLES20.glGetProgramInfoLog(programHandle));
            GLES20.glDeleteProgram(programHandle);
            throw new PluginException(this);
        }
        return programHandle;
    }

    /**
     * Does nothing once setup has succeeded. A false result leaves eglReady false, so onDrawFrame
     * calls this again on the next frame.
     */
    public final void initEgl() {
        if (!eglReady) {
            eglReady = PluginNatives.a(eglConfig, eglDisplay);
        }
    }

    /**
     * A null bitmap throws NullPointerException at getWidth, after the field has already been
     * assigned.
     */
    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Only a size change forces a full upload; a same-size bitmap keeps needsTexImage as it
        // was, so the next frame can use texSubImage2D.
        if (width != bitmap.getWidth() || height != bitmap.getHeight()) {
            width = this.bitmap.getWidth();
            height = this.bitmap.getHeight();
            needsTexImage = true;
        }
    }

    public final void initializeOpenGL(EGLConfig eglConfig) {
        if (released) {
            return;
        }
        String plainVertexShader;
        String plainFragmentShader;
        LogCategory.DISPLAY.log(LogLevel.DEBUG, String.format("[tid=%d] OperaPluginHWRenderer.initializeOpenGL()",
                Long.valueOf(Thread.currentThread().getId())));
        plainVertexShader = "uniform   mat4  u_modelMatrix;\n" +
                "uniform   mat4  u_viewMatrix;\n" +
                "uniform   mat4  u_projectionMatrix;\n" +
                "attribute vec4  a_position;\n" +
                "attribute vec2  a_textureCoord;\n" +
                "varying   vec2  v_textureCoord;\n" +
                "void main() {\n" +
                "    gl_Position = (u_projectionMatrix * (u_viewMatrix * (u_modelMatrix * a_position)));\n" +
                "    v_textureCoord = a_textureCoord;\n" +
                "}\n";
        plainFragmentShader = "precision mediump float;\n" +
                "varying vec2       v_textureCoord;\n" +
                "uniform sampler2D  s_texture;\n" +
                "void main() {\n" +
                "    gl_FragColor = texture2D(s_texture, v_textureCoord);\n" +
                "}\n";
        try {
            // Quads are layered purely by draw order, so depth testing is off. Blending starts
            // off, and the cache is reset to match.
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            GLES20.glDisable(GLES20.GL_BLEND);
            blendEnabled = false;
            // Links only when the handle is missing or invalid, so repeated calls keep an existing
            // program and its locations.
            if (plainProgram == 0 || !GLES20.glIsProgram(plainProgram)) {
                plainProgram = linkProgram(plainVertexShader, plainFragmentShader);
                positionLocation = GLES20.glGetAttribLocation(plainProgram, "a_position");
                texCoordLocation = GLES20.glGetAttribLocation(plainProgram, "a_textureCoord");
                modelLocation = GLES20.glGetUniformLocation(plainProgram, "u_modelMatrix");
                viewLocation = GLES20.glGetUniformLocation(plainProgram, "u_viewMatrix");
                projectionLocation = GLES20.glGetUniformLocation(plainProgram, "u_projectionMatrix");
                // GL returns -1 for any name that is not an active attribute or uniform of the
                // linked program, and any such miss counts as a failure.
                if (positionLocation == -1 || texCoordLocation == -1 || modelLocation == -1 || viewLocation == -1 || projectionLocation == -1) {
                    throw new PluginException(this);
                }
            }
            // Saves the config and default display and clears eglReady, so the next onDrawFrame
            // reruns initEgl with them.
            this.eglConfig = eglConfig;
            this.eglDisplay = ((EGL10) EGLContext.getEGL()).eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            eglReady = false;
        } catch (PluginException e) {
            LogCategory.DISPLAY.log(LogLevel.ERROR, String.format("Exception during shader initialization"));
            releaseResources();
        }
    }

    public final void onSurfaceChanged(int width, int height) {
        if (released) {
            return;
        }
        LogCategory.DISPLAY.log(LogLevel.DEBUG, String.format("[tid=%d] OperaPluginHWRenderer.onSurfaceChanged()",
                Long.valueOf(Thread.currentThread().getId())));
        GLES20.glViewport(0, 0, width, height);
        // Top is 0 and bottom is height, so y grows downward in pixels. For width 800 and height
        // 600, x 0..800 maps to -1..1 and y 0 maps to +1, y 600 to -1.
        Matrix.orthoM(projectionMatrix, 0, 0, width, height, 0, -10, 10);
        // The eye sits at z=5 looking at the origin with +y up. A quad at model z=1 therefore
        // lands at eye z=-4, inside the -10..10 range given above.
        Matrix.setLookAtM(viewMatrix, 0, 0, 0, 5, 0, 0, 0, 0, 1, 0);
        this.width = width;
        this.height = height;
        // width and height now match the surface, so the bitmap path must reallocate texture
        // storage on the next upload.
        needsTexImage = true;
    }

    public final void releasePrograms() {
        if (released) {
            return;
        }
        // Deletes only handles GL still recognises. All three are zeroed so the next
        // initializeOpenGL or plugin draw relinks them.
        if (GLES20.glIsProgram(plainProgram)) {
            GLES20.glDeleteProgram(plainProgram);
        }
        plainProgram = 0;
        if (GLES20.glIsProgram(externalProgram)) {
            GLES20.glDeleteProgram(externalProgram);
        }
        externalProgram = 0;
        if (GLES20.glIsProgram(textureMatrixProgram)) {
            GLES20.glDeleteProgram(textureMatrixProgram);
        }
        textureMatrixProgram = 0;
    }

    /**
     * Tests only the API level, not renderMode, so API 14+ devices take the SurfaceTexture plugin
     * path even after the main content falls back to bitmaps.
     */
    private static boolean supportsSurfaceTexture() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return true;
        }
        return false;
    }

    private void setBlendEnabled(boolean enabled) {
        if (blendEnabled == enabled) {
            return;
        }
        blendEnabled = enabled;
        if (blendEnabled) {
            GLES20.glEnable(GLES20.GL_BLEND);
            // Premultiplied-alpha blending: result = src + dst*(1 - srcAlpha). For example, a
            // source alpha of 0.25 keeps 75% of the colour underneath.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            return;
        }
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * Runs its body once. GL silently ignores glDeleteProgram(0), so programs that were never
     * built are harmless here.
     */
    private void releaseResources() {
        if (!released) {
            released = true;
            GLES20.glDeleteProgram(plainProgram);
            GLES20.glDeleteProgram(externalProgram);
            GLES20.glDeleteProgram(textureMatrixProgram);
            host = null;
        }
    }

    /**
     * Sets nearest minification, linear magnification and clamp-to-edge on both axes for the
     * texture bound to that target.
     */
    private static void setTextureParameters(boolean external) {
        int textureTarget;
        if (external) {
            textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        } else {
            textureTarget = GLES20.GL_TEXTURE_2D;
        }
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * Activates a program and loads the view, projection and vertex attribute state for it, using
     * the locations of that program, and keeps its model matrix location for drawQuad. Any other
     * handle falls back to the plain program's locations.
     */
    private void useProgram(int program) {
        int activeViewLocation;
        int activeProjectionLocation;
        int activePositionLocation;
        int activeTexCoordLocation;
        GLES20.glUseProgram(program);
        // Starts from the plain program's locations, so a handle that matches none of the three
        // branches draws with those.
        activeViewLocation = viewLocation;
        activeProjectionLocation = projectionLocation;
        activePositionLocation = positionLocation;
        activeTexCoordLocation = texCoordLocation;
        activeModelLocation = modelLocation;
        if (program == plainProgram) {
            activeViewLocation = viewLocation;
            activeProjectionLocation = projectionLocation;
            activePositionLocation = positionLocation;
            activeTexCoordLocation = texCoordLocation;
        } else if (program == externalProgram) {
            activeViewLocation = externalViewLocation;
            activeProjectionLocation = externalProjectionLocation;
            activePositionLocation = externalPositionLocation;
            activeTexCoordLocation = externalTexCoordLocation;
            activeModelLocation = externalModelLocation;
        } else if (program == textureMatrixProgram) {
            activeViewLocation = matrixViewLocation;
            activeProjectionLocation = matrixProjectionLocation;
            activePositionLocation = matrixPositionLocation;
            // The matrix program has no a_textureCoord attribute.
            activeTexCoordLocation = -1;
            activeModelLocation = matrixModelLocation;
        }
        // Uniform uploads affect the program current at the time, which is why they come after
        // glUseProgram.
        GLES20.glUniformMatrix4fv(activeViewLocation, 1, false, viewMatrix, 0);
        GLES20.glUniformMatrix4fv(activeProjectionLocation, 1, false, projectionMatrix, 0);
        if (activePositionLocation != -1) {
            // The position attribute reads floats 0 to 2 of each 20-byte vertex.
            vertexBuffer.position(0);
            GLES20.glEnableVertexAttribArray(activePositionLocation);
            GLES20.glVertexAttribPointer(activePositionLocation, 3, GLES20.GL_FLOAT, false, 20, vertexBuffer);
        }
        if (activeTexCoordLocation != -1) {
            // Moving the buffer to float 3 makes the pointer start at the first u,v pair, with the
            // same 20-byte stride.
            vertexBuffer.position(3);
            GLES20.glVertexAttribPointer(activeTexCoordLocation, 2, GLES20.GL_FLOAT, false, 20, vertexBuffer);
            GLES20.glEnableVertexAttribArray(activeTexCoordLocation);
        }
        // Unit 0 is what every s_texture sampler reads, because sampler uniforms are never set
        // here and GL starts them at 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    private void drawQuad(int xmin, int ymin, int width, int height, boolean topDown, boolean blendEnabled) {
        Matrix.setIdentityM(modelMatrix, 0);
        // Model matrix = T(xmin, ymin, 1) * S(w, h, 0). For xmin 10, ymin 20, w 100, h 50, the
        // corners land at (10,20) and (110,70), all at z=1.
        Matrix.translateM(modelMatrix, 0, xmin, ymin, 1);
        Matrix.scaleM(modelMatrix, 0, width, height, 0);
        // Applied to unit coordinates first, the flip maps y to 1 - y. Vertex y=0 then lands at
        // ymin+h, so the texture appears upside down within the same rectangle.
        if (!topDown) {
            Matrix.translateM(modelMatrix, 0, 0, 1, 0);
            Matrix.scaleM(modelMatrix, 0, 1, -1, 1);
        }
        // Relies on activeModelLocation from the last useProgram, so useProgram must be called for
        // the intended program before drawQuad.
        GLES20.glUniformMatrix4fv(activeModelLocation, 1, false, modelMatrix, 0);
        setBlendEnabled(blendEnabled);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
    }

    private int getTextureTarget() {
        if (useExternalTexture) {
            return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        }
        return GLES20.GL_TEXTURE_2D;
    }

    private boolean drawPluginsWithSurfaceTexture() {
        boolean somePluginsDrawn = false;
        // Programs are built only on API 14+; onDrawFrame calls this method only under the same
        // check.
        if (supportsSurfaceTexture()) {
            try {
                String externalVertexShader = "uniform   mat4  u_modelMatrix;\n" +
                        "uniform   mat4  u_viewMatrix;\n" +
                        "uniform   mat4  u_projectionMatrix;\n" +
                        "attribute vec4  a_position;\n" +
                        "attribute vec2  a_textureCoord;\n" +
                        "varying   vec2  v_textureCoord;\n" +
                        "void main() {\n" +
                        "    gl_Position = (u_projectionMatrix * (u_viewMatrix * (u_modelMatrix * a_position)));\n" +
                        "    v_textureCoord = a_textureCoord;\n" +
                        "}\n";

                String externalFragmentShader = "#extension GL_OES_EGL_image_external : require\n" +
                        "precision mediump float;\n" +
                        "varying vec2                v_textureCoord;\n" +
                        "uniform samplerExternalOES  s_texture;\n" +
                        "void main() {\n" +
                        "    gl_FragColor = texture2D(s_texture, v_textureCoord);\n" +
                        "}\n";

                String matrixVertexShader = "uniform   mat4  u_modelMatrix;\n" +
                        "uniform   mat4  u_viewMatrix;\n" +
                        "uniform   mat4  u_projectionMatrix;\n" +
                        "uniform   mat4  u_textureMatrix;\n" +
                        "attribute vec4  a_position;\n" +
                        "varying   vec2  v_textureCoord;\n" +
                        "void main() {\n" +
                        "    gl_Position = (u_projectionMatrix * (u_viewMatrix * (u_modelMatrix * a_position)));\n" +
                        "    v_textureCoord = vec2(u_textureMatrix * vec4(a_position.x, 1.0 - a_position.y, 0.0, 1.0));\n" +
                        "}\n";
                if (this.externalProgram == 0 || !GLES20.glIsProgram(this.externalProgram)) {
                    this.externalProgram = linkProgram(externalVertexShader, externalFragmentShader);
                    externalPositionLocation = GLES20.glGetAttribLocation(externalProgram, "a_position");
                    externalTexCoordLocation = GLES20.glGetAttribLocation(externalProgram, "a_textureCoord");
                    externalModelLocation = GLES20.glGetUniformLocation(externalProgram, "u_modelMatrix");
                    externalViewLocation = GLES20.glGetUniformLocation(externalProgram, "u_viewMatrix");
                    externalProjectionLocation = GLES20.glGetUniformLocation(externalProgram, "u_projectionMatrix");
                    if (externalPositionLocation == -1 || externalTexCoordLocation == -1 || externalModelLocation == -1 || externalViewLocation == -1 || externalProjectionLocation == -1) {
                        throw new PluginException(this);
                    }
                }
                // Pairs a different vertex shader with the external fragment shader. Texture
                // coordinates come from the position, with v flipped as 1 - y and then multiplied
                // by the SurfaceTexture transform.
                if (textureMatrixProgram == 0 || !GLES20.glIsProgram(textureMatrixProgram)) {
                    textureMatrixProgram = linkProgram(matrixVertexShader, externalFragmentShader);
                    matrixPositionLocation = GLES20.glGetAttribLocation(textureMatrixProgram, "a_position");
                    matrixModelLocation = GLES20.glGetUniformLocation(textureMatrixProgram, "u_modelMatrix");
                    matrixViewLocation = GLES20.glGetUniformLocation(textureMatrixProgram, "u_viewMatrix");
                    matrixProjectionLocation = GLES20.glGetUniformLocation(textureMatrixProgram, "u_projectionMatrix");
                    textureMatrixLocation = GLES20.glGetUniformLocation(textureMatrixProgram, "u_textureMatrix");
                    if (matrixPositionLocation == -1 || matrixModelLocation == -1 || matrixViewLocation == -1 || matrixProjectionLocation == -1 || textureMatrixLocation == -1) {
                        throw new PluginException(this);
                    }
                }
            } catch (PluginException exception) {
                LogCategory.PLUGIN.log(LogLevel.ERROR, String.format("Exception during shader initialization"));
                releaseResources();
            }
        }
        // Each queued entry is taken off as it is handled, so one that another thread queues
        // meanwhile is handled too rather than cleared unseen.
        for (Object it = pluginsToCreate.poll(); it != null; it = pluginsToCreate.poll()) {
            PluginState pluginState = (PluginState) it;
            LogCategory.PLUGIN.log(LogLevel.DEBUG,
                    String.format("[tid=%d] OperaPluginHWRenderer.executePluginActions(): create textures for 0x%X",
                            Long.valueOf(Thread.currentThread().getId()), Long.valueOf(pluginState.instanceId)));
            // Texture setup for a newly started plugin runs here on the render thread, with a
            // callback bound to this renderer and that plugin state.
            pluginState.textureHolder.initialize(new PluginCallback(this, pluginState));
        }
        for (Object it = pluginsToDestroy.poll(); it != null; it = pluginsToDestroy.poll()) {
            PluginState pluginState = (PluginState) it;
            LogCategory.PLUGIN.log(LogLevel.DEBUG, String.format("[tid=%d] OperaPluginHWRenderer.executePluginActions(): destroy textures for 0x%X", Long.valueOf(Thread.currentThread().getId()), Long.valueOf(pluginState.instanceId)));
            SurfaceTextureHolder holder = pluginState.textureHolder;
            // Both SurfaceTextures are released before their GL textures are deleted;
            // glDeleteTextures silently skips IDs that are 0.
            if (holder.textureOne != null) {
                holder.textureOne.release();
            }
            if (holder.textureTwo != null) {
                holder.textureTwo.release();
            }
            int textureIds[] = new int[2];
            textureIds[0] = holder.textureIdOne;
            textureIds[1] = holder.textureIdTwo;
            GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
        }

        // Iterating a ConcurrentLinkedQueue never throws ConcurrentModificationException; plugins
        // added or removed meanwhile may or may not be seen this frame.
        for (Object it : plugins) {
            PluginState pluginState = (PluginState) it;
            // Visibility flags are read under the plugin's monitor; skipped plugins do not count
            // toward the return value.
            synchronized (pluginState) {
                if (!pluginState.layoutComputed || pluginState.nativeHidden) {
                    continue;
                }
            }
            SurfaceTextureHolder holder = pluginState.textureHolder;
            // updateTexImage latches the newest frame into each texture and needs the GL context
            // current on this thread.
            if (holder.textureOne != null) {
                holder.textureOne.updateTexImage();
            }
            if (holder.textureTwo != null) {
                holder.textureTwo.updateTexImage();
                // Only the second texture's transform is captured; the matrix program uploads it
                // as u_textureMatrix below.
                holder.textureTwo.getTransformMatrix(holder.transformMatrix);
            }
            int textureIdTwo = holder.textureIdTwo;
            int textureIdOne = holder.textureIdOne;
            synchronized (pluginState) {
                boolean matrixDrawn = false;
                // textureTwo is drawn first at the margin and layout rectangle with blending off.
                // textureOne follows at the plugin rect, blended only if that base was drawn, and
                // is skipped when fillRect is set.
                if (textureIdTwo != 0) {
                    // The base layer is drawn only for plugins with a video crop or fillRect, and
                    // only when a second texture exists.
                    if (pluginState.hasVideoCrop || pluginState.fillRect) {
                        useProgram(textureMatrixProgram);
                        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIdTwo);
                        setTextureParameters(true);
                        int xmin = pluginState.marginLeft;
                        int ymin = pluginState.marginTop;
                        int width = pluginState.layoutWidth;
                        int height = pluginState.layoutHeight;
                        boolean topDown = pluginState.invertContent;
                        // Built inline rather than with drawQuad: z stays 0 and there is no flip,
                        // because the matrix shader flips v itself. Margins 5,5 and a 320x240
                        // layout cover (5,5) to (325,245).
                        Matrix.setIdentityM(modelMatrix, 0);
                        Matrix.translateM(modelMatrix, 0, xmin, ymin, 0);
                        Matrix.scaleM(modelMatrix, 0, width, height, 0);
                        GLES20.glUniformMatrix4fv(matrixModelLocation, 1, false, modelMatrix, 0);
                        GLES20.glUniformMatrix4fv(textureMatrixLocation, 1, false, holder.transformMatrix, 0);
                        setBlendEnabled(false);
                        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
                        matrixDrawn = true;
                    }
                }
                // Without a base layer, matrixDrawn stays false and this quad is drawn opaque.
                if (textureIdOne != 0 && !pluginState.fillRect) {
                    useProgram(externalProgram);
                    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIdOne);
                    setTextureParameters(true);
                    int xmin = pluginState.rectLeft;
                    int ymin = pluginState.rectTop;
                    int width = pluginState.rectWidth;
                    int height = pluginState.rectHeight;
                    boolean topDown = pluginState.invertContent;
                    drawQuad(xmin, ymin, width, height, topDown, matrixDrawn);
                }
            }
            // Unbinds the external target after each plugin. The plugin counts as drawn even if
            // both texture IDs were 0.
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
            somePluginsDrawn = true;
        }
        // onDrawFrame uses this to decide whether the main quad blends over the plugins.
        return somePluginsDrawn;
    }

    private boolean drawPluginsAsTextures() {
        boolean pluginDrawn = false;
        for (Object it : plugins) {
            PluginState pluginState = (PluginState) it;
            synchronized (pluginState) {
                if (pluginState.layoutComputed && !pluginState.nativeHidden) {
                    // With shared images, a frame flagged by releasePluginTexture is consumed
                    // here. The GL texture is created on first use, and frameAvailable is cleared
                    // even when the native call reports failure.
                    if (sharedEglImages && pluginState.frameAvailable) {
                        if (pluginState.glTextureId == 0) {
                            int t[] = new int[1];
                            GLES20.glGenTextures(1, t, 0);
                            pluginState.glTextureId = t[0];
                            LogCategory.PLUGIN.log(LogLevel.DEBUG,
                                    String.format("[tid=%d] onDrawFrame(): generated texture ID, instance=0x%X, openGLTexture=%d",
                                            Long.valueOf(Thread.currentThread().getId()), Long.valueOf(pluginState.instanceId), Integer.valueOf(pluginState.glTextureId)));
                        }
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, pluginState.glTextureId);
                        if (!PluginNatives.d(pluginState.timestamp)) {
                            LogCategory.PLUGIN.log(LogLevel.DEBUG,
                                    String.format("[tid=%d] OperaPluginHWRenderer.onDrawFrame(): unable to create texture from EGLImage",
                                            Long.valueOf(Thread.currentThread().getId())));
                        }
                        pluginState.frameAvailable = false;
                    }
                    // Binds again after the frame block, so both branches end with the plugin's
                    // texture bound to GL_TEXTURE_2D.
                    if (sharedEglImages) {
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, pluginState.glTextureId);
                    } else {
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, pluginState.getTextureId());
                    }
                    // glGetError returns and clears one pending error; a nonzero value is only
                    // logged and drawing continues.
                    int error = GLES20.glGetError();
                    if (error != 0) {
                        LogCategory.PLUGIN.log(LogLevel.DEBUG, String.format("OpenGL ERROR in binding texture: 0x%X", Integer.valueOf(error)));
                    }
                    setTextureParameters(false);
                    int xmin = pluginState.rectLeft;
                    int ymin = pluginState.rectTop;
                    int width = pluginState.rectWidth;
                    int height = pluginState.rectHeight;
                    boolean topDown = pluginState.invertContent;
                    // Only cropped video plugins are blended; the rest are drawn opaque.
                    boolean blendEnabled = pluginState.hasVideoCrop;
                    drawQuad(xmin, ymin, width, height, topDown, blendEnabled);
                    pluginDrawn = true;
                }
            }
        }
        return pluginDrawn;
    }

    public final void onDrawFrame() {
        if (released) {
            return;
        }
        if (!eglReady) {
            initEgl();
        }
        // Drains the queue completely, so IDs that removePlugin queues meanwhile are deleted too,
        // then frees them in one glDeleteTextures call on this thread.
        Integer textureId = (Integer) textureIdsToDelete.poll();
        List<Integer> ids = new ArrayList<Integer>();
        while (textureId != null) {
            ids.add(textureId);
            textureId = (Integer) textureIdsToDelete.poll();
        }
        int id[] = AppHelper.toIntArray(ids);
        if (id.length > 0) {
            GLES20.glDeleteTextures(id.length, id, 0);
        }
        // The first frame creates the main texture, and renderMode at that moment decides how it
        // is set up.
        if (this.textureId == 0) {
            int texture[] = new int[1];
            GLES20.glGenTextures(1, texture, 0);
            this.textureId = texture[0];
            if (renderMode == RenderMode.RENDER_VIA_SURFACE_TEXTURE) {
                LogCategory.DISPLAY.log(LogLevel.DEBUG, "Trying to create surfaceTexture");
                surfaceTexture = new SurfaceTexture(this.textureId);
                String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
                // The test passes only if updateTexImage() delivers a first frame
                boolean surfaceTextureTestPassed = false;
                // Probing needs the external-image extension; without it the test stays failed.
                if (extensions.contains("GL_OES_EGL_image_external")) {
                    surfaceTextureTestPassed = false;
                    // A zero return from the native attach counts as failure.
                    if (BreamNativeSurface.attachSurfaceTexture(surfaceTexture) != 0) {
                        long timestamp1 = surfaceTexture.getTimestamp();
                        surfaceTexture.updateTexImage();
                        long timestamp2 = surfaceTexture.getTimestamp();
                        LogCategory.DISPLAY.log(LogLevel.DEBUG,
                                String.format("testSurfaceTextureAPI: getTimestamp() t1=%d, t2=%d", Long.valueOf(timestamp1), Long.valueOf(timestamp2)));
                        // Passes only if there was no frame before updateTexImage and one after.
                        // t1=0 and t2=123456 passes; t1=0 and t2=0 fails; any nonzero t1 fails.
                        if (timestamp1 == 0) {
                            surfaceTextureTestPassed = false;
                            if (timestamp2 > 0) {
                                surfaceTextureTestPassed = true;
                            }
                        }
                    }
                }
                // The texture was tied to the external target, and GL does not allow rebinding a
                // texture to a different target, so it is deleted and a new ID is generated for 2D
                // use.
                if (!surfaceTextureTestPassed) {
                    LogCategory.DISPLAY.log(LogLevel.DEBUG, "Oops! SurfaceTexture native API test failed. Will use fallback.");
                    renderMode = RenderMode.RENDER_VIA_BITMAP;
                    surfaceTexture.release();
                    surfaceTexture = null;
                    useExternalTexture = false;
                    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
                    GLES20.glDeleteTextures(1, texture, 0);
                    GLES20.glFinish();
                    GLES20.glGenTextures(1, texture, 0);
                    this.textureId = texture[0];
                }
            }
            // After a fallback this runs with GL_TEXTURE_2D, because renderMode and
            // useExternalTexture were rewritten above.
            if (renderMode != RenderMode.RENDER_VIA_SURFACE_TEXTURE) {
                GLES20.glBindTexture(getTextureTarget(), this.textureId);
                setTextureParameters(useExternalTexture);
                GLES20.glBindTexture(getTextureTarget(), 0);
            }
            LogCategory.DISPLAY.log(LogLevel.DEBUG,
                    String.format("mDrawingMode is set to %s, mOESBreamTexture=%b",
                            renderMode.toString(), Boolean.valueOf(useExternalTexture)));
        }
        switch (renderMode) {
            default:
                break;

            case RENDER_VIA_SURFACE_TEXTURE:
                // The native surface size is set before latching the latest frame into the main
                // texture.
                BreamNativeSurface.setSurfaceTextureSize(width, height);
                surfaceTexture.updateTexImage();
                break;

            case RENDER_VIA_GRAPHIC_BUFFER:
                BreamNativeSurface.bindGraphicBuffer(width, height, this.textureId);
                BreamNativeSurface.finishGraphicBuffer();
                break;

            case RENDER_VIA_BITMAP:
                // Nothing is uploaded until setBitmap has supplied a bitmap. The first upload, or
                // one after a size change, allocates storage; later ones replace pixels in place.
                if (bitmap != null) {
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
                    if (needsTexImage) {
                        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                        needsTexImage = false;
                    } else {
                        GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
                    }
                }
                break;
        }

        // Clears to fully transparent so uncovered areas stay transparent.
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        OperaGLSurfaceView.updateGogiWindow();
        boolean blendEnabled;
        // Plugins are drawn before the main content, which is composited over them last.
        if (supportsSurfaceTexture()) {
            blendEnabled = drawPluginsWithSurfaceTexture();
        } else {
            blendEnabled = drawPluginsAsTextures();
        }
        // Full-surface quad, blended only when some plugin was drawn, so plugins show through
        // transparent parts of the main content.
        useProgram(useExternalTexture ? externalProgram : plainProgram);
        GLES20.glBindTexture(getTextureTarget(), this.textureId);
        drawQuad(0, 0, width, height, true, blendEnabled);
        // Both targets are unbound so the next frame starts with no texture bound.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        if (useExternalTexture) {
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        }
    }

    public final void releasePluginTexture(PluginState pluginState, int textureId) {
        if (released) {
            return;
        }
        // Reads and clears one pending GL error left by the plugin's drawing; it is only logged.
        int error = GLES20.glGetError();
        if (error != 0) {
            LogCategory.PLUGIN.log(LogLevel.DEBUG, String.format("OpenGL ERROR inside plugin: 0x%X", Integer.valueOf(error)));
        }
        // Lack of a current context is only logged; the code below still runs and passes the
        // context value to the native call.
        EGLContext context = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();
        if (context == EGL10.EGL_NO_CONTEXT) {
            LogCategory.PLUGIN.log(LogLevel.DEBUG,
                    String.format("[tid=%d] OperaPluginHWRenderer.releasePluginTexture(): NO CURRENT CONTEXT",
                            Long.valueOf(Thread.currentThread().getId())));
        }
        synchronized (pluginState) {
            // An existing nonzero handle is passed back to the native layer before a new one
            // replaces it. A nonzero new value marks a frame for drawPluginsAsTextures to consume.
            if (sharedEglImages) {
                if (pluginState.timestamp != 0) {
                    PluginNatives.a(eglDisplay, pluginState.timestamp);
                }
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                pluginState.timestamp = PluginNatives.a(eglDisplay, context, textureId, 0, true);
                if (pluginState.timestamp != 0) {
                    pluginState.frameAvailable = true;
                }
            }
        }
        // Notifies the host whether or not shared images are in use.
        host.release();
    }

    /**
     * Returns false after release; otherwise the plugin is drawn from the next frame on.
     */
    public final boolean addPlugin(PluginState pluginState) {
        if (released) {
            return false;
        }
        LogCategory.PLUGIN.log(LogLevel.DEBUG, String.format("[tid=%d] OperaPluginHWRenderer.addPlugin(): instance=0x%X", Long.valueOf(Thread.currentThread().getId()), Long.valueOf(pluginState.instanceId)));
        plugins.add(pluginState);
        // A stopped plugin is queued for texture creation on the render thread, and the host is
        // notified.
        if (pluginState.isStopped()) {
            pluginsToCreate.add(pluginState);
            host.release();
        }
        return true;
    }

    public final void removePlugin(PluginState pluginState) {
        if (released) {
            return;
        }
        LogCategory.PLUGIN.log(LogLevel.DEBUG,
                String.format("[tid=%d] OperaPluginHWRenderer.removePlugin(): instance=0x%X",
                        Long.valueOf(Thread.currentThread().getId()), Long.valueOf(pluginState.instanceId)));
        // Removed from the draw set first so later frames skip it.
        plugins.remove(pluginState);
        // The GL texture is handed to onDrawFrame for deletion on the render thread. Zeroing the
        // field keeps the same ID from being queued twice.
        if (pluginState.glTextureId != 0) {
            textureIdsToDelete.add(Integer.valueOf(pluginState.glTextureId));
            pluginState.glTextureId = 0;
        }
        synchronized (pluginState) {
            // Done under the monitor because releasePluginTexture reads and replaces timestamp
            // under the same lock.
            if (pluginState.timestamp != 0) {
                PluginNatives.a(eglDisplay, pluginState.timestamp);
            }
            // Stopped plugins get their SurfaceTextures and texture IDs freed by
            // drawPluginsWithSurfaceTexture on the next frame.
            if (pluginState.isStopped()) {
                pluginsToDestroy.add(pluginState);
            }
        }
    }
}
