/*
 * Forwards a click on a dialog item to the owning SelectionDialog's listener, passing the string
 * found at the clicked index of the given array.
 */
package com.opera.common;

import android.content.DialogInterface;

final class ItemClickListener implements DialogInterface.OnClickListener
{
    final SelectionDialog owner;
    final String[] items;

    ItemClickListener(SelectionDialog targetSelectionDialog, String[] uiStrings)
    {
        owner = targetSelectionDialog;
        items = uiStrings;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        owner.listener.onMessage(items[which]);
    }
}
