/*
 * An empty final class with no members, fields or behavior.
 */
package com.opera.bream;

public final class BreamPlaceholder {
}
