/*
 * Empty public final class that declares no fields or methods.
 */
package com.opera.common;

public final class ReservedHolder {
}
