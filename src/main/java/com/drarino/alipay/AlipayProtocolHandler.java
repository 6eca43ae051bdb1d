/*
 * Handles "alipay" scheme URLs for ExternalProtocolManager through a lazily created single
 * instance. For each URL it first asks ApkInstaller, configured with AlipayUpdateChecker, whether
 * the Alipay package must be installed; if so it stops the protocol. Otherwise it starts a payment
 * unless one is already pending. pendingId blocks a second payment and is cleared when the manager
 * reports that the same channel has stopped.
 */
package com.drarino.alipay;

import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;
import com.drarino.installer.ApkInstaller;
import com.drarino.installer.ExternalProtocolManager;
import com.drarino.installer.ProtocolHandler;

public final class AlipayProtocolHandler extends ProtocolHandler {
	private static AlipayProtocolHandler instance = null;
	/**
	 * 0 means no payment is pending; handleUrl sets it, and only onProtocolStop for the same id
	 * clears it.
	 */
	private int pendingId = 0;
	private String pendingUrl = null;
	
	public static AlipayProtocolHandler getInstance() {
		if (instance == null) {
			instance = new AlipayProtocolHandler();
		}
		
		return instance;
	}
	
	@Override
	public final String getScheme() {
		return "alipay";
	}

	@Override
	public final void reset() {
	}

	@Override
	public final void onProtocolStop(int id) {
		// Stops for other channels are ignored, so they cannot release the pending payment.
		if (id == pendingId) {
			pendingId = 0;
		}
	}

	@Override
	protected final boolean handleUrl(String url, int id) {
		LogCategory.DEFAULT.log(LogLevel.DEBUG, "AlipayProtocolHandler::handleUrl " + url);
		ApkInstaller installer = new ApkInstaller(new AlipayUpdateChecker());
		if (installer.isInstallNeeded()) {
			installer.getScheme();
			ExternalProtocolManager manager = ExternalProtocolManager.getInstance();
			manager.stopProtocol();
		}
		else if (pendingId == 0) {
			pendingId = id;
			pendingUrl = url;
			AlipayPayController ctrl = new AlipayPayController(id);
			ctrl.handlePay(url);
		}
		
		// true in every branch claims the URL, so the manager offers it to no later handler.
		return true;
	}
	
	public static void cancelPayment() {
		ExternalProtocolManager manager = ExternalProtocolManager.getInstance();
		manager.stopProtocol();
	}
}
