/*
 * The constructor adds no entries, so contains is false for every model.
 */
package com.opera.core.camera;

import java.util.HashSet;

/**
 * Build.MODEL values whose camera is mounted upside down (LegacyCamera swaps 0 and 180). No model is
 * known, so it is empty.
 */
final class FlippedModelSet extends HashSet {
	FlippedModelSet(LegacyCamera camera) {
	}
}
