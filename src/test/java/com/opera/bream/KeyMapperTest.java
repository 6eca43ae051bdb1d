/*
 * Checks KeyMapper's two pure lookups. Each table row pairs an Android key code with the engine
 * key that mapKeyCode should return. filterKeyCode must keep digits, '#' and '*' and turn every
 * other character into 0.
 */
package com.opera.bream;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeyMapperTest {
	@Test
	public void androidKeyCodesMapToTheEnginesKeysAndListedKeysTo100() {
		int[][] table = {{21, 2}, {22, 5}, {19, 1}, {20, 6}, {23, 8}, {66, 8}, {67, -6}, {82, -11}, {84, -13},
				{4, -5}, {2, -2}, {1, -1}, {18, 35}, {17, 42}, {0, 100}, {61, 100}, {83, 100}, {29, 0}, {62, 0}};
		for (int[] row : table) {
			// The message names the key code, because otherwise the loop would hide which row
			// failed.
			assertEquals("key code " + row[0], row[1], KeyMapper.mapKeyCode(row[0]));
		}
	}

	@Test
	public void onlyDigitsHashAndStarPassTheCharacterFilter() {
		for (char c : "0123456789#*".toCharArray()) {
			assertEquals(c, KeyMapper.filterKeyCode(c));
		}
		for (char c : "/:a+".toCharArray()) {
			assertEquals(0, KeyMapper.filterKeyCode(c));
		}
	}
}
