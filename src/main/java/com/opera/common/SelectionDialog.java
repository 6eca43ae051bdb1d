/*
 * One instance is created eagerly. show launches the speech recognizer with REQUEST_CODE, and the
 * activity must pass the matching result to processResult, which shows the recognized strings as a
 * list dialog. ItemClickListener and DismissListener are given this instance, and the click
 * listener also gets the rows. setVisible and isVisible only store and read the flag for the
 * caller's key handling; show clears it when the recognizer starts.
 */
package com.opera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.speech.RecognizerIntent;

import java.util.ArrayList;

/**
 * Voice search: a SEARCH long press starts the recognizer, whose results are listed in a dialog.
 * The picked row goes to the listener; any dismissal reports cancelled().
 */
public final class SelectionDialog
{
    private static final SelectionDialog instance = new SelectionDialog();
    private static final int REQUEST_CODE = 0x5e1d;

    /**
     * addListener replaces any earlier listener rather than adding a second one.
     */
    OnMessageListener listener;
    private AlertDialog dialog;
    // Set while a SEARCH press is down and not taken by a long press.
    private boolean visible;

    public static SelectionDialog getInstance()
    {
        return instance;
    }

    public void addListener(OnMessageListener messageListener)
    {
        listener = messageListener;
    }

    public int getRequestCode()
    {
        return REQUEST_CODE;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean value)
    {
        visible = value;
    }

    /**
     * Starts the speech recognizer; true when it started. The SEARCH press is then consumed.
     */
    public boolean show()
    {
        Activity activity = AppHelper.getActivity();
        // Without an activity nothing starts, false is returned and visible keeps its value.
        if (activity == null)
            return false;
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        try
        {
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
        catch (ActivityNotFoundException e)
        {
            // When no recognizer is installed, false is returned and visible keeps its value.
            return false;
        }
        visible = false;
        return true;
    }

    /**
     * Lists the recognizer's results in the dialog.
     */
    public void processResult(Intent data)
    {
        ArrayList<String> results = data == null ? null : data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        // A null intent, as from a cancelled recognizer, or an empty result list shows no dialog.
        if (results == null || results.isEmpty())
            return;
        // The rows keep the recognizer's order, so index 0 is its first result.
        String[] rows = results.toArray(new String[results.size()]);
        dialog = new AlertDialog.Builder(AppHelper.getActivity())
                .setItems(rows, new ItemClickListener(this, rows))
                .create();
        dialog.setOnDismissListener(new DismissListener(this));
        dialog.show();
    }

    public boolean isShowing()
    {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss()
    {
        if (dialog != null)
            dialog.dismiss();
    }

    void cancelled()
    {
        // Clearing the reference makes isShowing false and dismiss a no-op until the next result
        // arrives.
        dialog = null;
    }
}
