/*
 * Hosts the native browser's drawing surface as an Android view and feeds it input. Surface
 * lifecycle callbacks reach the renderer at once, while the matching native notifications wait on
 * the init gate until NATIVE_APP_INITED. Touch, motion, trackball and key events are consumed
 * until BaseOpera has started, then go to the shared InputEventHandler. onSizeChanged keeps the
 * previous size for the next surfaceChanged and gives the renderer the keyboard-aware visible
 * size. The editable flag decides whether an IME may attach through BreamInputConnection.
 */
package com.opera.bream;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.opera.BaseOpera;
import com.opera.common.AndroidVersion;
import com.opera.common.AppHelper;
import com.opera.common.GLSurfaceBase;
import com.opera.common.InitGate;
import com.opera.common.InitStage;
import com.opera.common.KeyboardLayoutState;
import com.opera.common.NativeInput;
import com.opera.common.OperaException;
import com.opera.common.SelectionDialog;
import com.opera.common.SurfaceUtils;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

public class BreamSurfaceView extends GLSurfaceBase implements SurfaceHolder.Callback {

    protected BreamSurface renderer;
    private InputEventHandler inputHandler = null;

    private SurfaceHolder surfaceHolder = null;
    /**
     * Holds the view size and the part left visible above the keyboard; currentWidth and
     * currentHeight read from it.
     */
    private KeyboardLayoutState viewSize = new KeyboardLayoutState();
    /**
     * These hold the view's previous width and height, written in onSizeChanged and passed on to
     * renderer.setSurface.
     */
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;


    public BreamSurfaceView(Context context) throws OperaException {
        super(context);

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        AppHelper.setRootView(this);

        surfaceHolder.setFormat(PixelFormat.RGBA_8888);

        if (AndroidVersion.isAtLeast(Build.VERSION_CODES.ECLAIR)) {
            SurfaceUtils.setZOrder(this, true);
        }

        // Drawing reaches the screen through the surface by way of the renderer, so the framework
        // may skip onDraw for this view.
        setWillNotDraw(true);


        setVisibility(VISIBLE);

        // createRenderer is overridable and runs inside this constructor, before any subclass
        // field initializers; onUpdate then lets the renderer schedule its own setup.
        renderer = createRenderer();
        renderer.onUpdate();

        // Focus in both modes lets key events and the soft keyboard reach this view.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        inputHandler = InputEventHandler.getInstance();
    }

    public final BreamSurface getRenderer() {
        return renderer;
    }

    @Override
    public boolean isReady() {
        // This base view always reports not ready; PluginSurfaceView overrides it to report ready.
        return false;
    }



    @Override
    public final void release() {
        // Only asks BreamManager for an update; the renderer and surface are left as they are.
        BreamManager.getInstance().triggerUpdate();
    }

    protected BreamSurface createRenderer() {
        return new NativeSurfaceRenderer();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until BaseOpera has started, or while there is no input handler, events are consumed
        // here so they do not fall through to other views.
        if ((inputHandler != null) && BaseOpera.isStarted()) {
            return inputHandler.handleTouch(event);
        } else {
            return true;
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if ((inputHandler != null) && BaseOpera.isStarted()) {
            return inputHandler.handleGenericMotion(event);
        } else {
            return true;
        }
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        if ((inputHandler != null) && BaseOpera.isStarted()) {
            return inputHandler.handleTrackball(event);
        } else {
            return true;
        }
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        boolean consumed = false;
        if (!BaseOpera.isStarted()) {
            return true;
        }

        // Back toggles the native context-menu-open flag: it is set on key down and cleared on key
        // up.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            NativeInput.getInstance().setContextMenuOpen(false);
        }
        if (inputHandler != null) {
            consumed = inputHandler.handleKeyUp(keyCode, event);
        }
        // Keys the handler leaves unconsumed fall back to the default View handling.
        if (!consumed) {
            return super.onKeyUp(keyCode, event);
        }
        return consumed;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (!BaseOpera.isStarted()) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            NativeInput.getInstance().setContextMenuOpen(true);
        }
        if (inputHandler != null) {
            return inputHandler.handleKeyDown(keyCode, event);
        } else {
            return true;
        }
    }

    @Override
    public boolean onKeyLongPress(final int keyCode, final KeyEvent event) {
        if (!BaseOpera.isStarted()) {
            return true;
        }
        // A long press on Search opens the selection dialog; other long presses return false so
        // default handling applies.
        if (KeyEvent.KEYCODE_SEARCH == keyCode) {
            return SelectionDialog.getInstance().show();
        }
        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The renderer learns of the surface at once, but the native side only after
        // NATIVE_APP_INITED, since the task waits on the init gate until then.
        renderer.onSurfaceCreated(holder);
        AppHelper.getInitGate().runWhenReady(new SurfaceCreatedTask(this, holder),
                InitStage.NATIVE_APP_INITED);

        BreamManager.getInstance().triggerUpdate();
        requestFocus();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogCategory.DISPLAY.log(
            LogLevel.DEBUG, String.format(
                "[tid=%d] surfaceChanged: (%d, %d)", java.lang.Thread.currentThread().getId(), width, height
            )
        );

        AppHelper.getInitGate().runWhenReady(
            new SurfaceChangedTask(this, holder, format, width, height),
            InitStage.NATIVE_APP_INITED
        );

        // surfaceWidth and surfaceHeight carry the size from before the last onSizeChanged.
        renderer.setSurface(holder, width, height, surfaceWidth, surfaceHeight);
        AppHelper.getInitGate();
        // Once the GOGI_INITIALIZED stage is reached, the renderer's onPause runs after each
        // surface change.
        if (InitGate.isReady(InitStage.GOGI_INITIALIZED)) {
            renderer.onPause();
        }

        BreamManager.getInstance().triggerUpdate();
        // Posted rather than run inline, so the layout request runs later from the view's message
        // queue, after this callback has returned.
        post(new LayoutRequestTask(this));
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The renderer is marked unready before the native notice is queued, so painting stops at
        // once even while native init is still pending.
        renderer.onSurfaceDestroyed(holder);
        AppHelper.getInitGate().runWhenReady(
                new SurfaceDestroyedTask(this, holder),
                InitStage.NATIVE_APP_INITED);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        LogCategory.DISPLAY.log(
            LogLevel.DEBUG, String.format(
                "[tid=%d] onSizeChanged: new(%d, %d), old(%d, %d)",
                java.lang.Thread.currentThread().getId(), w, h, oldw, oldh
            )
        );
        super.onSizeChanged(w, h, oldw, oldh);

        surfaceWidth = oldw;
        surfaceHeight = oldh;


        viewSize.updateLayout(w, h);
        // The height passed on is the visible height, which accounts for the keyboard.
        renderer.setSize(viewSize.getWidth(), viewSize.getVisibleHeight());
    }

    public final void resetRenderer() {
        renderer.requestStart();
    }

    /**
     * Returns viewSize's width.
     */
    public final int currentWidth() {
        return viewSize.getWidth();
    }

    /**
     * Returns the keyboard-adjusted visible height, which can be less than the view's real height.
     */
    public final int currentHeight() {
        return viewSize.getVisibleHeight();
    }

    /**
     * Measured from the current activity through AppHelper, not from this view's own size.
     */
    public static int getScreenWidth() {
        return AppHelper.getScreenWidth(AppHelper.getActivity());
    }

    public static int getScreenHeight() {
        return AppHelper.getScreenHeight(AppHelper.getActivity());
    }


    /**
     * Set through setRendering; while true, the view acts as a text editor and hands
     * BreamInputConnection to the IME.
     */
    private boolean editable;

    @Override
    public final void setRendering(boolean value) {
        editable = value;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return editable;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        if (!editable) {
            // Returning null keeps any IME from connecting while the view is not editable.
            return null;
        } else {
            // When detectSwiftKey reports true, the IME gets TYPE_NULL, which Android treats as a
            // request for plain key events rather than text edits.
            if (BreamInputConnection.detectSwiftKey()) {
                outAttrs.inputType = InputType.TYPE_NULL;
            } else {
                outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
            }
            // These flags keep the IME from covering the view with its own extracted or fullscreen
            // editing UI.
            outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN;

            return BreamInputConnection.getInstance();
        }
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // While editable, Back is caught before the IME sees it: pending text is committed, the
        // down or up event goes straight to the input handler, and returning true keeps the IME
        // from acting on it.
        if (editable && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            final BreamInputConnection connection = BreamInputConnection.getInstance();
            connection.commitPendingText(event);

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                inputHandler.handleKeyDown(event.getKeyCode(), event);
            } else {
                inputHandler.handleKeyUp(event.getKeyCode(), event);
            }
            return true;
        }
        return false;
    }


    /**
     * The four surface hooks below do nothing here; PluginSurfaceView overrides them to drive
     * plugin rendering.
     */
    @Override
    public void requestRender() {
    }
    @Override
    public boolean hasSurface(Object object) {
        return false;
    }
    @Override
    public void attachSurface(Object object, int attach) {
    }
    @Override
    public void bindSurface(Object object) {
    }
}
