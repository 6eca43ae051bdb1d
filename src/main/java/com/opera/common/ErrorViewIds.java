/*
 * MESSAGE is an R view id to look up with findViewById in the error layout.
 */
package com.opera.common;

import com.drarino.mobile.R;

/**
 * TextView of the error screen that shows the message.
 */
final class ErrorViewIds {
    static final int MESSAGE = R.id.error_message;
}
