/*
 * Covers NativeInput, the text field shown over the engine, from two sides. One test follows the
 * InputBridge calls that open, fill and close it. The other checks how applyInputType and
 * setInputKind map engine flags to Android input types and IME actions. RecordingInputBridge
 * replaces the path back to the engine and records text, action and close calls as strings. In the
 * first test the handle, flags, kind and value are all set before finishComposing shows the field
 * and the keyboard.
 */
package com.opera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.drarino.mobile.AppHost;
import com.opera.bream.jni.InputBridge;

import engine.RecordingInputBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingInputBridge.class)
public class NativeInputTest {
	@Test
	public void theEnginesEditorCallsDriveTheNativeField() {
		Context context = AppHost.start(new Intent(Intent.ACTION_MAIN)).get();
		InputMethodManager methods = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		ShadowInputMethodManager keyboard = shadowOf(methods);
		NativeInput input = NativeInput.getInstance();

		// 77 is the handle every recorded call carries back to the engine.
		InputBridge.setNativeHandle(77);
		InputBridge.setInputFlags(6); // an address field
		InputBridge.setComposing(4); // that searches
		InputBridge.setInputValue("opera");
		InputBridge.updateComposition(10, 20, 300, 40, 0);
		assertTrue(InputBridge.finishComposing());
		assertEquals(View.VISIBLE, input.getVisibility());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
				input.getInputType());
		assertEquals(EditorInfo.IME_ACTION_SEARCH, input.getImeOptions());
		assertTrue(keyboard.isSoftInputVisible());
		// the keyboard went away without answering the show: after 2 s the show goes out again
		methods.hideSoftInputFromWindow(input.getWindowToken(), 0);
		// 1900 ms is short of the 2 s retry, so the keyboard stays hidden; 100 ms more crosses it
		// and the show is sent again.
		AppHost.idle(1900);
		assertFalse(keyboard.isSoftInputVisible());
		AppHost.idle(100);
		assertTrue(keyboard.isSoftInputVisible());

		// the engine's text is set 50 ms later
		InputBridge.setComposingText("opera mini", 10, 0);
		// setComposingText is deferred, so the old value is still read here.
		assertEquals("opera", InputBridge.getInputText());
		AppHost.idle(50);
		assertEquals("opera mini", InputBridge.getInputText());

		// what the user types and the keyboard's action go back to the engine's editor
		InputBridge.setMultiline(true);
		// The recorded text call carries the whole field, the engine's value with the typed !
		// appended.
		input.getText().append("!");
		// The search action comes back as action 77 4, the same 4 given to setComposing above.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

		// BACK closes the field, its editor and the keyboard
		input.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Only the DOWN and UP of BACK together close the field; the close is recorded as closed
		// 77 false false.
		input.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(Arrays.asList("text 77 opera mini! true true", "action 77 4", "closed 77 false false"),
				RecordingInputBridge.calls);
		assertEquals(View.GONE, input.getVisibility());
		assertFalse(keyboard.isSoftInputVisible());
	}

	@Test
	public void theEnginesFlagsChooseTheFieldsInputTypeAndAction() {
		NativeInput input = new NativeInput(RuntimeEnvironment.getApplication());
		// Each row is engine flags, then the expected imeFlags: 3, 4 and 5 give the number, email
		// and phone classes, 9 gives 0, 16 with 0x1000 gives a password field, and 0x30000 adds
		// word and sentence capitalisation.
		int[][] table = {{3, InputType.TYPE_CLASS_NUMBER}, {4, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS},
				{5, InputType.TYPE_CLASS_PHONE}, {9, 0},
				{16 | 0x1000, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD},
				{0x30000, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES}};
		for (int[] row : table) {
			input.applyInputType(row[0]);
			assertEquals("flags " + row[0], row[1], input.imeFlags);
		}
		// 0x2000 clears enabledFlag rather than choosing a type.
		input.applyInputType(0x2000);
		assertFalse(input.enabledFlag);

		// a multi-line field has no action until the engine gives one
		input.applyInputType(0x40000);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE,
				input.imeFlags);
		assertEquals(EditorInfo.IME_ACTION_UNSPECIFIED, input.imeOptions);
		// allowsMultiline is true for 0x40000 and false for 6, the address-field flags of the
		// first test.
		assertTrue(NativeInput.allowsMultiline(0x40000));
		assertFalse(NativeInput.allowsMultiline(6));
		// setInputKind replaces the unspecified action left by the multi-line flags; kinds 1 and 2
		// both give DONE.
		int[][] actions = {{3, EditorInfo.IME_ACTION_GO}, {5, EditorInfo.IME_ACTION_NEXT}, {1, EditorInfo.IME_ACTION_DONE},
				{2, EditorInfo.IME_ACTION_DONE}};
		for (int[] row : actions) {
			input.setInputKind(row[0]);
			assertEquals("kind " + row[0], row[1], input.imeOptions);
		}
	}
}
