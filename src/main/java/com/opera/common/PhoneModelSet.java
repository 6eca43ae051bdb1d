package com.opera.common;

import java.util.HashSet;

/**
 * Build.MODEL values always treated as phones. No models are known, so the set is empty.
 */
final class PhoneModelSet extends HashSet<String> {
}
