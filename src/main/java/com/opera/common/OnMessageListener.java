/*
 * Callback interface that receives a single string message.
 */
package com.opera.common;

public interface OnMessageListener {
	void onMessage(String message);
}
