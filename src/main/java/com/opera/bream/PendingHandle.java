/*
 * An empty final class; UrlIntentResolver holds a static field of this type.
 */
package com.opera.bream;

public final class PendingHandle {
}
