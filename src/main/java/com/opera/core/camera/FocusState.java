/*
 * Three states: UNSPECIFIED means undecided, and the other two are the possible outcomes.
 */
package com.opera.core.camera;

/**
 * Whether the preview surface must be bound for frames to arrive: unknown until the first frame or
 * the 5-second check decides.
 */
enum FocusState {
	UNSPECIFIED,
	NEEDED,
	NOT_NEEDED
}
