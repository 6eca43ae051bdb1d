package com.opera.common;

import java.util.HashSet;

/**
 * Build.MODEL values never treated as legacy devices. No models are known, so the set is empty.
 */
final class SpecialModelSet extends HashSet<String> {
}
