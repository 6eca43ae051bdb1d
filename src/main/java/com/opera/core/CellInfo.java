/*
 * Plain data holder whose fields are written directly by the code that builds a report.
 * operatorName is the only field that starts null instead of -1.
 */
package com.opera.core;

/**
 * One cell report for CellStateMonitor. Fields a report does not fill stay -1 (unknown).
 */
final class CellInfo {
	NetworkType networkType = NetworkType.UNKNOWN;
	String operatorName;
	int simMnc = -1;
	int simMcc = -1;
	int cellId = -1;
	int areaCode = -1;
	int networkMnc = -1;
	int networkMcc = -1;
	int signalStrength = -1;
	int signalQuality = -1;
}
