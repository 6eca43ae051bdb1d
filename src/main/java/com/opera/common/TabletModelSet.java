package com.opera.common;

import java.util.HashSet;

/**
 * Build.MODEL values always treated as tablets. No models are known, so the set is empty.
 */
final class TabletModelSet extends HashSet<String> {
}
