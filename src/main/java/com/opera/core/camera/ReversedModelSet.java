/*
 * The constructor adds no entries, so contains returns false for every model.
 */
package com.opera.core.camera;

import java.util.HashSet;

/**
 * Build.MODEL values whose back camera is mounted reversed (LegacyCamera swaps 90 and 270). No model
 * is known, so it is empty.
 */
final class ReversedModelSet extends HashSet {
	ReversedModelSet(LegacyCamera camera) {
	}
}
