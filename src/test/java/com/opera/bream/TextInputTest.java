/*
 * Checks the text input path between the engine view and an input method. No connection is offered
 * until the engine focuses a field. Once it does, the view hands out a shared connection for a
 * text field and shows the soft keyboard. Composing, committing, key events and editor actions
 * then go to the recorded text bridge. One default input method is given a plain connection
 * instead, and closing the field refuses connections again.
 */
package com.opera.bream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.InputType;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.drarino.mobile.AppHost;
import com.opera.bream.jni.InputBridge;
import com.opera.bream.jni.TextInputBridge;

import engine.RecordingTextInputBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowKeyCharacterMap;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingTextInputBridge.class, TextInputTest.DeadGraveKeyMap.class})
public class TextInputTest {
	/** The device's key map, where the grave key is a dead key for the grave accent. */
	@Implements(KeyCharacterMap.class)
	public static class DeadGraveKeyMap extends ShadowKeyCharacterMap {
		/**
		 * Returning the combining grave makes the platform treat the grave key as a dead accent
		 * rather than a printable character; every other key falls through to the default lookup.
		 */
		@Implementation
		protected static char nativeGetCharacter(long ptr, int keyCode, int metaState) {
			return keyCode == KeyEvent.KEYCODE_GRAVE ? '\u0300' : ShadowKeyCharacterMap.nativeGetCharacter(ptr, keyCode, metaState);
		}
	}

	@Test
	public void aFocusedFieldTakesTheInputMethodsTextToTheEngine() {
		// the device's keyboard
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.DEFAULT_INPUT_METHOD, "com.android.inputmethod.latin/.LatinIME");
		BreamSurfaceView view = AppHost.start(new Intent(Intent.ACTION_MAIN)).get().getEngine();
		// With no focused field the view offers no connection, so no input method can attach.
		assertNull(view.onCreateInputConnection(new EditorInfo()));

		TextInputBridge.focusTextInput();
		EditorInfo info = new EditorInfo();
		// After focusTextInput the view returns the shared BreamInputConnection and fills info for
		// a plain text field.
		InputConnection connection = view.onCreateInputConnection(info);
		assertSame(BreamInputConnection.getInstance(), connection);
		assertEquals(InputType.TYPE_CLASS_TEXT, info.inputType);
		assertTrue(shadowOf((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
				.isSoftInputVisible());
		// the field's text from the engine is what the keyboard sees before the cursor
		TextInputBridge.setTextInput("say");
		// With a limit of 10, all three characters come back, since the field is shorter than the
		// limit.
		assertEquals("say", connection.getTextBeforeCursor(10, 0).toString());

		// Composing text is recorded with three numbers, 2 0 2 here and 3 0 3 for 'wor', matching
		// the lengths of those strings.
		connection.setComposingText("he", 1);
		connection.commitText("hello", 1);
		// A DEL down and up make one 'delete', and a Q down and up likewise make one 'type q'.
		connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q));
		connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_Q));
		// This constructor makes an ACTION_MULTIPLE event carrying the string, which is recorded
		// as a single 'type xyz'.
		connection.sendKeyEvent(new KeyEvent(0, "xyz", 0, 0));
		// a dead accent key types nothing by itself
		connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_GRAVE));
		// ENTER's key up and the GO editor action each record 'enter', which is why it appears
		// twice.
		connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		connection.performEditorAction(EditorInfo.IME_ACTION_GO);
		// BACK first commits what is still composing
		connection.setComposingText("wor", 1);
		// BACK is seen here before the input method gets it, and the pending 'wor' is committed
		// first.
		view.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Arrays.asList("composing he 2 0 2", "commit hello", "delete", "type q", "type xyz", "enter", "enter",
				"composing wor 3 0 3", "commit wor"), RecordingTextInputBridge.calls);

		// SwiftKey gets a plain connection: its committed text reaches the engine as typed keys
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.DEFAULT_INPUT_METHOD, "com.touchtype.swiftkey/.KeyboardService");
		// A fresh EditorInfo, so the inputType read below is the one written for this input
		// method.
		info = new EditorInfo();
		connection = view.onCreateInputConnection(info);
		assertEquals(InputType.TYPE_NULL, info.inputType);
		connection.commitText("swift", 1);
		// Nine entries were recorded above, so this commit is the tenth, at index 9, and it
		// reaches the engine as typed text.
		assertEquals("type swift", RecordingTextInputBridge.calls.get(9));

		// the engine closes the field: no input method may attach
		InputBridge.showKeyboard();
		// The shown keyboard call leaves the view refusing connections, as with no focused field.
		assertNull(view.onCreateInputConnection(new EditorInfo()));
	}
}
