/*
 * Posts player commands to the main handler as DelayedMessage runnables: sendPlay 202, sendPause
 * 203, sendSeek 205 with the position, sendRelease 206.
 */
package com.opera.core;

public final class PlayerCommands {
	/**
	 * Batches begun and not yet ended; ResponseHandler ends one on reply 301. While positive, each
	 * command waits VideoBridge.delay plus 1000 ms, otherwise it is posted with no delay.
	 */
	private static int pendingBatch;

	static public void beginBatch() {
		++pendingBatch;
	}

	static public void endBatch() {
		--pendingBatch;
	}

	static public void sendPlay(int playerId) {
		postCommand(202, playerId, 0);
	}

	static public void sendPause(int playerId) {
		postCommand(203, playerId, 0);
	}

	static public void sendRelease(int playerId) {
		postCommand(206, playerId, 0);
	}

	static public void sendSeek(int playerId, int pos) {
		postCommand(205, playerId, pos);
	}

	private static void postCommand(int what, int arg1, int arg2) {
		MainHandler.getHandler().postDelayed(new DelayedMessage(what, arg1, arg2), pendingBatch > 0 ? VideoBridge.delay + 1000 : 0);
	}
}
