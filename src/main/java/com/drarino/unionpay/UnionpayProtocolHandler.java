/*
 * handleUrl starts a payment in this order: check that some activity resolves the URL, record the
 * protocol id, register one receiver under two filters on the activity, then launch the payment
 * app. The receiver's result either dispatches its data URL with the recorded id or stops the
 * protocol, and endPayment then unregisters the receiver and clears the state. onProtocolStop for
 * the pending id also ends the payment.
 */
package com.drarino.unionpay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import com.opera.common.AppHelper;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;
import com.drarino.installer.ExternalProtocolManager;
import com.drarino.installer.ProtocolHandler;

/**
 * Handles "unionpay" URLs, one payment at a time (pendingId 0 means none): the URL goes to the
 * payment app, and a receiver waits for its result. A result with a data URL loads it in the
 * channel; any other result, or a payment app that cannot be started, cancels the protocol.
 */
public final class UnionpayProtocolHandler extends ProtocolHandler {
	static final String ACTION_PAY_RESULT = "com.drarino.mobile.intent.action.UNIONPAY_RESULT";
	private static UnionpayProtocolHandler instance = null;
	/**
	 * While this is nonzero, handleUrl ignores new URLs but still returns true.
	 */
	private int pendingId = 0;
	/**
	 * The activity the receiver was registered on; unregisterReceiver must be called on the same
	 * context.
	 */
	private Context receiverContext = null;
	private BroadcastReceiver receiver = null;

	public static UnionpayProtocolHandler getInstance() {
		if (instance == null) {
			instance = new UnionpayProtocolHandler();
		}
		return instance;
	}

	@Override
	public final String getScheme() {
		return "unionpay";
	}

	@Override
	public final void reset() {
	}

	@Override
	public final void onProtocolStop(int id) {
		if (id == pendingId) {
			endPayment();
		}
	}

	/** True while a payment runs. */
	public final boolean isReceiverRegistered() {
		return receiver != null;
	}

	@Override
	protected final boolean handleUrl(String url, int id) {
		LogCategory.DEFAULT.log(LogLevel.DEBUG, "UnionpayProtocolHandler::handleUrl " + url);
		if (pendingId == 0) {
			Activity activity = AppHelper.getActivity();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// When no app takes the URL, the protocol stops at once and no state is set, so
			// pendingId stays 0.
			if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
				ExternalProtocolManager.stopProtocol();
				return true;
			}
			pendingId = id;
			receiverContext = activity;
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent result) {
					if (result.getDataString() != null) {
						// pendingId is read here, before endPayment clears it.
						ExternalProtocolManager.getInstance().dispatchUrl(result.getDataString(), pendingId);
					} else {
						ExternalProtocolManager.stopProtocol();
					}
					endPayment();
				}
			};
			// A filter without data schemes matches only results without data, so the results that
			// carry a URL get a second filter.
			IntentFilter urlFilter = new IntentFilter(ACTION_PAY_RESULT);
			urlFilter.addDataScheme("http");
			urlFilter.addDataScheme("https");
			for (IntentFilter filter : new IntentFilter[] { new IntentFilter(ACTION_PAY_RESULT), urlFilter }) {
				// From API 33 a receiver for a non-system broadcast must state whether it is
				// exported; RECEIVER_EXPORTED lets the payment app, another package, deliver its
				// result.
				if (Build.VERSION.SDK_INT >= 33) {
					activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
				} else {
					activity.registerReceiver(receiver, filter);
				}
			}
			activity.startActivity(intent);
		}
		// Always claims the URL, as AlipayProtocolHandler does.
		return true;
	}

	/**
	 * A second call finds receiver null and only resets fields that are already cleared.
	 */
	private void endPayment() {
		if (receiver != null) {
			// One unregisterReceiver call removes the receiver from both filters it was registered
			// with.
			receiverContext.unregisterReceiver(receiver);
		}
		receiver = null;
		receiverContext = null;
		pendingId = 0;
	}
}
