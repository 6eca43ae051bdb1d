/*
 * Engine lifecycle states, stored in BaseOpera.state and changed by the startup and stop code.
 */
package com.opera;

enum OperaState {
	OPERA_STATE_NOT_STARTED, OPERA_STATE_RUNNING, OPERA_STATE_SHOULD_STOP, OPERA_STATE_STOPPED;
}
