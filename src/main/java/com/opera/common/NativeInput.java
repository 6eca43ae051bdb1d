/*
 * An EditText used as an overlaid native editor for one field, which is identified by a handle.
 * The caller configures it with applyInputType, setInputKind, setLayout and the other setters;
 * showEditor then makes it visible, focuses it and asks KeyboardManager for the soft keyboard. IME
 * actions, text changes and closing are reported through KeyboardManager.callback, but only while
 * editorHandle is non-zero. Text pushed in from outside goes through scheduleSetText and
 * SetTextTask. suppressTextEvent keeps such programmatic changes from being echoed back as input.
 */
package com.opera.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class NativeInput extends EditText
{
    /**
     * Set by initView, so getInstance returns the most recently constructed view, or null before
     * any exists.
     */
    private static NativeInput instance = null;

    /**
     * While false, text changes are not reported to the callback; setWatchingText toggles it.
     */
    protected boolean watchingText = false;
    /**
     * InputType bits built by applyInputType and applied in showEditor.
     */
    protected int imeFlags = 0;
    protected int imeOptions = EditorInfo.IME_ACTION_DONE;
    /**
     * Cleared by the 0x2000 input flag; showEditor passes it to setEnabled.
     */
    protected boolean enabledFlag = true;
    /**
     * Records a showEditor call that was deferred because fullscreenFlag was set; setLayout
     * replays it once the flag clears.
     */
    protected boolean pendingShow = false;
    protected boolean fullscreenFlag = false;
    /**
     * While a context menu is open, the back key is left to the menu instead of closing the
     * editor.
     */
    protected boolean contextMenuOpen = false;
    /**
     * A non-zero value identifies the field whose events are reported; hideEditor resets it to 0.
     */
    protected long editorHandle = 0;
    /**
     * Tracks selection mode, so stopSelectingText is passed on only after a matching
     * startSelectingText.
     */
    protected boolean selectingText = false;
    /**
     * Set to skip reporting the next text change.
     */
    protected boolean suppressTextEvent = false;
    /**
     * True only while onTouchEvent hands an ACTION_UP to the superclass.
     */
    protected boolean touching = false;
    /**
     * Last collapsed cursor position seen during a touch release; onSelectionChanged restores it.
     */
    protected int lastSelectionStart = 0;

    /**
     * Input kind; selects the IME action and is reported when enter is released.
     */
    private int inputKind;
    /**
     * Set by the back key, so hideEditor also hides the soft keyboard; any other hide leaves the
     * keyboard alone.
     */
    private boolean hidePending = false;
    /**
     * One reusable task; scheduleSetText removes its pending post before reposting, so only the
     * latest text is applied.
     */
    SetTextTask setTextTask = new SetTextTask(this);

    public static NativeInput getInstance()
    {
        return instance;
    }

    public NativeInput(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView();
    }

    public NativeInput(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public NativeInput(Context context)
    {
        super(context);
        initView();
    }

    private void initView()
    {
        setSelection(0);
        setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        // With no background drawable, no padding and a transparent color, only the text and
        // cursor are drawn over the content beneath.
        setBackgroundDrawable(null);
        setPadding(0, 0, 0, 0);
        setBackgroundColor(Color.TRANSPARENT);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Each constructed view replaces the static instance.
        instance = this;
    }

    public static void resetState()
    {
        // Nothing to do.
    }

    public static boolean allowsMultiline(int imeFlags)
    {
        // 0x40000 is the same bit that applyInputType treats as the multiline modifier.
        return (imeFlags & 0x40000) != 0;
    }

    public static void releaseState()
    {
        // Nothing to do.
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event)
    {
        if (KeyEvent.KEYCODE_SEARCH == keyCode)
        {
            // A long press on the search key is handed to the callback, whose result says whether
            // it was consumed.
            return KeyboardManager.callback.onMenuLongPress();
        }

        return false;
    }

    public final void setEditorHandle(long handle)
    {
        // A handle of 0 means that the input field does not report any events.
        editorHandle = handle;
    }

    public final void applyInputType(int inputFlags)
    {
        // The low 12 bits select a field class, and the bits above them are independent modifiers
        // checked below. For example, 0x40006 gives class 6, a URI field without suggestions, plus
        // multiline.
        int cls = (inputFlags & 0xfff);
        // imeFlags and enabledFlag are rebuilt on each call, but imeOptions is not reset here. It
        // keeps the value from setInputKind unless the multiline bit overrides it.
        imeFlags = 0;
        enabledFlag = true;
        switch (cls)
        {
            case 0:
            case 1:
            case 2:
            case 7:
            case 16:
                imeFlags |= InputType.TYPE_CLASS_TEXT;
                break;
            case 3:
                imeFlags |= InputType.TYPE_CLASS_NUMBER;
                break;
            case 4:
                imeFlags |= InputType.TYPE_CLASS_TEXT;
                imeFlags |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;
            case 5:
                imeFlags |= InputType.TYPE_CLASS_PHONE;
                break;
            case 6:
                imeFlags |= InputType.TYPE_CLASS_TEXT;
                imeFlags |= InputType.TYPE_TEXT_VARIATION_URI;
                imeFlags |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                break;
            // Unknown classes leave imeFlags without any class bits.
            default:
                break;
        }
        // Modifiers
        if ((inputFlags & 0x1000) != 0)
            imeFlags |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
        if ((inputFlags & 0x2000) != 0)
            enabledFlag = false;
        if ((inputFlags & 0x10000) != 0)
            imeFlags |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
        if ((inputFlags & 0x20000) != 0)
            imeFlags |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        if ((inputFlags & 0x40000) != 0)
        {
            imeFlags |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            imeFlags |= InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE;
            // Multiline fields drop the action chosen by setInputKind.
            imeOptions = EditorInfo.IME_ACTION_UNSPECIFIED;
        }
    }

    public final boolean showEditor()
    {
        // While in fullscreen mode the show is postponed, yet true is still returned.
        if (fullscreenFlag)
        {
            pendingShow = true;
            return true;
        }
        else
        {
            boolean isSingleLine = (imeFlags & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0;
            setRawInputType(imeFlags);
            setImeOptions(imeOptions);
            setSingleLine(isSingleLine);
            
            if ((imeFlags & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0)
                setTransformationMethod(PasswordTransformationMethod.getInstance());

            // URI fields get all their text selected. Other fields that were hidden get the cursor
            // placed at the end.
            if ((imeFlags & InputType.TYPE_TEXT_VARIATION_URI) != 0)
                setSelection(0, getText().length());
            else if (getVisibility() != View.VISIBLE)
                setSelection(getText().length());

            setEnabled(enabledFlag);
            requestLayout();
            bringToFront();
            setVisibility(View.VISIBLE);
            requestFocus();

            // With a hardware keyboard attached, no soft keyboard is requested.
            if (!KeyboardManager.getInstance().isHardKeyboard())
                KeyboardManager.getInstance().show(this);
            return true;
        }
    }

    public final void hideEditor()
    {
        // Cleared before hiding, so later events from this view are not reported for the closed
        // field; closeNativeEditor reads the handle before calling this.
        editorHandle = 0;
        if (getVisibility() == View.VISIBLE)
        {
            setSelection(0);
            // Hide the keyboard only if the back key requested it
            if (hidePending)
            {
                hidePending = false;
                KeyboardManager.getInstance().hide();
            }

            setVisibility(GONE);
        }
    }

    public final String getValue()
    {
        return getText().toString();
    }

    public void setValue(String text)
    {
        if (text == null)
            text = "";

        // Set before setText, so the resulting onTextChanged is skipped instead of reported as
        // input.
        suppressTextEvent = true;
        setText(text);
        // Only a visible editor moves the cursor to the end here; showEditor places it for a
        // hidden one.
        if (getVisibility() == View.VISIBLE)
            setSelection(getText().length());
    }

    public final void setInputKind(int inputKind)
    {
        // onKeyUp also sends this kind as the action id when enter is released.
        this.inputKind = inputKind;
        // Reset to DONE first, so kinds without a case, such as 2, end up with the DONE action.
        imeOptions = EditorInfo.IME_ACTION_DONE;
        switch (inputKind)
        {
            case 1:
                // Kind 1 uses GO only on one specific device model, and DONE elsewhere.
                if ("Kindle Fire".equals(Build.MODEL))
                    imeOptions = EditorInfo.IME_ACTION_GO;
                break;
            case 3:
                imeOptions = EditorInfo.IME_ACTION_GO;
                break;
            case 4:
                imeOptions = EditorInfo.IME_ACTION_SEARCH;
                break;
            case 5:
                imeOptions = EditorInfo.IME_ACTION_NEXT;
                break;
            default:
                break;
        }
    }

    public final void setMaxLength(int maxLength)
    {
        // A positive length installs a single length filter in place of any others; zero or less
        // removes all filters.
        if (maxLength > 0)
        {
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        else
        {
            // remove any filters
            setFilters(new InputFilter[]{});
        }
    }


    public final void setTextSizePx(int textSizePx)
    {
        // Positive sizes are raw pixels. Otherwise the size falls back to 17 scaled pixels, the
        // default unit of setTextSize(float).
        if (textSizePx > 0)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        else
            setTextSize(17.0f);
        setTypeface(Typeface.DEFAULT);
    }

    public final void setLayout(int x, int y, int width, int height,
                                int fullscreenFlag)
    {
        // Updated even when the dimensions are rejected below, so a call with a zero size still
        // changes fullscreen mode.
        this.fullscreenFlag = fullscreenFlag != 0;
        if (height > 0 && width > 0) //no point in altering layout if no dimensions
        {
            RelativeLayout.LayoutParams relativeLayoutParams =
                    new RelativeLayout.LayoutParams(width, height);

            // x and y become left and top margins in RelativeLayout params, placing the view at
            // that offset in its parent.
            relativeLayoutParams.setMargins(x, y, 0, 0);
            setLayoutParams(relativeLayoutParams);

            // Replays a show that showEditor deferred, once fullscreen mode is off and the view
            // has a size.
            if (pendingShow && !this.fullscreenFlag)
            {
                pendingShow = false;
                showEditor();
            }
        }
    }

    public final void scheduleSetText(String text, int selectionPos,
                                      int needCompositionThreadSync)
    {
        // Removing the pending post merges rapid calls; two calls within 50 ms apply only the
        // second text.
        removeCallbacks(setTextTask);
        if (needCompositionThreadSync != 0)
        {
            // A forced update clears any composing text right away, ahead of the delayed
            // replacement.
            clearComposingText();
        }
        setTextTask.set(text, selectionPos, needCompositionThreadSync);
        postDelayed(setTextTask, 50);
    }

    public final void setWatchingText(boolean watching)
    {
        watchingText = watching;
    }

    public final void setContextMenuOpen(boolean open)
    {
        contextMenuOpen = open;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event)
    {
        // Back is consumed here before the IME gets it. It closes the editor and flags the
        // keyboard for hiding in hideEditor; while a context menu is open, back is left to the
        // menu.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !contextMenuOpen)
        {
            hidePending = true;

            // Hides the editor and notifies the callback that it was closed
            closeNativeEditor(false, false);
            return true;
        }
        // Any other key, or a back press while a menu was open, clears the flag, so the next back
        // closes the editor.
        contextMenuOpen = false;
        return false;
    }
    
    @Override
    protected void onCreateContextMenu(ContextMenu menu)
    {
        contextMenuOpen = true;
        super.onCreateContextMenu(menu);
    }

    @Override
    public boolean onTextContextMenuItem(int id)
    {
        contextMenuOpen = false;
        switch (id)
        {
            case android.R.id.startSelectingText:
                selectingText = true;
                break;
            case android.R.id.stopSelectingText:
                // A stop without a prior start is swallowed and reported as not handled.
                if (!selectingText)
                    return false;
                selectingText = false;
                break;
        }
        return super.onTextContextMenuItem(id);
    }


    public void closeNativeEditor(boolean modified, boolean deselectElement)
    {
        // The handle is read before hideEditor zeroes it, so the callback still receives the
        // closed field's handle.
        final long localHandle = this.editorHandle;
        hideEditor();
        if (localHandle != 0)
            KeyboardManager.callback.onEditorClosed(localHandle, modified, deselectElement);
    }

    @Override
    public void onEditorAction(int actionCode)
    {
        int keyEventType;
        // Maps IME actions to the numbers setInputKind uses as kinds: GO is 3, SEARCH is 4, NEXT
        // is 5, and anything else is 1.
        switch (actionCode)
        {
            case EditorInfo.IME_ACTION_GO:
                keyEventType = 3;
                break;
            case EditorInfo.IME_ACTION_SEARCH:
                keyEventType = 4;
                break;
            case EditorInfo.IME_ACTION_NEXT:
                keyEventType = 5;
                break;
            default:
                keyEventType = 1;
                break;
        }
        if (editorHandle != 0)
            KeyboardManager.callback.onEditorAction(editorHandle, keyEventType);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // In a single-line field, up, down and center are consumed on key down, so onKeyUp can
        // forward each as one full press.
        if (getLineCount() == 1)
        {
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    return true;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // An enter release reports the input kind as the action. This branch takes precedence over
        // the single-line key forwarding below.
        if (keyCode == KeyEvent.KEYCODE_ENTER && editorHandle != 0)
            KeyboardManager.callback.onEditorAction(editorHandle, inputKind);
        else
        // If there is only one line, pass the key on to the callback as a down and up event
        if (getLineCount() == 1 && (keyCode == KeyEvent.KEYCODE_DPAD_UP ||
                keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                keyCode == KeyEvent.KEYCODE_DPAD_CENTER))
        {
            // The same up event is sent twice, first labelled down and then up, so the callback
            // sees a whole press.
            cancelLongPress();
            KeyboardManager.callback.onKey(KeyEvent.ACTION_DOWN, event);
            KeyboardManager.callback.onKey(KeyEvent.ACTION_UP, event);
        }
        else
            return super.onKeyUp(keyCode, event);
        return true;
    }

    /**
     * Returns the text up to the start of the selection, or all text if
     * nothing is selected.
     * @param text The text to cut
     * @return The leading part of the text
     */
    String getTextBeforeSelection(CharSequence text)
    {
        // Math.min covers selections made backwards, where the start lies after the end.
        int selectionStart = hasSelection() ? Math.min(getSelectionStart(), getSelectionEnd()) : text.length();
        return text.subSequence(0, selectionStart).toString();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after)
    {
        if (suppressTextEvent)
        {
            suppressTextEvent = false;
            return;
        }
        String utf8 = getTextBeforeSelection(text);
        if (watchingText)
        {
            // Reported as user-induced only when nothing is selected and after is not -1.
            boolean userInteract = !hasSelection() && after != -1;

            if (editorHandle != 0)
                KeyboardManager.callback.onTextInput(editorHandle, utf8, userInteract);
        }
        super.onTextChanged(text, start, before, after);
    }

    @Override
    public boolean onTouchEvent(MotionEvent me)
    {
        // Only a touch release is flagged, and the flag is cleared once the superclass has handled
        // it, so onSelectionChanged reacts only to selections made by that release.
        touching = me.getAction() == MotionEvent.ACTION_UP;
        boolean res = super.onTouchEvent(me);
        touching = false;
        return res;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd)
    {
        super.onSelectionChanged(selStart, selEnd);
        // While a touch ends, a collapsed selection is remembered and any
        // other selection is reset to the remembered position.
        if (touching)
        {
            // Example: a tap releasing at 5 records 5. If a later release instead yields a range
            // from 2 to 7, the cursor snaps back to 5.
            if (selStart == selEnd)
                lastSelectionStart = selStart;
            else
            {
                // Cleared before setSelection, so the nested selection change it causes is not
                // handled as a touch again.
                touching = false;
                setSelection(lastSelectionStart);
            }
        }
    }

    public final int getCollapsedCursor()
    {
        // -1 signals a range selection rather than a single cursor.
        return getSelectionStart() == getSelectionEnd() ? getSelectionStart() : -1;
    }
}
