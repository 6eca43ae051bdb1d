package com.opera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.drarino.mobile.AppHost;
import com.opera.bream.jni.InputBridge;

import engine.RecordingInputBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
		AppHost.idle(1900);
		assertFalse(keyboard.isSoftInputVisible());
		AppHost.idle(100);
		assertTrue(keyboard.isSoftInputVisible());

		// the engine's text is set 50 ms later
		InputBridge.setComposingText("opera mini", 10, 0);
		assertEquals("opera", InputBridge.getInputText());
		AppHost.idle(50);
		assertEquals("opera mini", InputBridge.getInputText());

		// what the user types and the keyboard's action go back to the engine's editor
		InputBridge.setMultiline(true);
		input.getText().append("!");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(Arrays.asList("text 77 opera mini! true true", "action 77 4"), RecordingInputBridge.calls);

		InputBridge.endComposition();
		InputBridge.showKeyboard();
		assertEquals(View.GONE, input.getVisibility());
		assertFalse(keyboard.isSoftInputVisible());
	}
}
