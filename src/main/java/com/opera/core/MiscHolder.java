/*
 * Declares an empty final class that holds no state or behavior.
 */
package com.opera.core;

public final class MiscHolder {}
