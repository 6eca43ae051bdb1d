/*
 * Reports any dismissal of a dialog back to its owning SelectionDialog as a cancellation, whatever
 * caused the dismiss.
 */
package com.opera.common;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnDismissListener
{
    final SelectionDialog owner;

    DismissListener(SelectionDialog targetSelectionDialog)
    {
        owner = targetSelectionDialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog)
    {
        owner.cancelled();
    }
}
