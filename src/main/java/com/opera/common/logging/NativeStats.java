/*
 * Declares package-private static native methods: four take a long and a String and return
 * nothing, and fifteen take no arguments and return a long.
 */
package com.opera.common.logging;

public class NativeStats {
	static native void e(long val, String tag);

	static native void f(long index, String label);

	static native void g(long index, String val);

	static native void h(long index, String note);

	static native long A();

	static native long B();

	static native long C();

	static native long D();

	static native long p();

	static native long q();

	static native long r();

	static native long s();

	static native long t();

	static native long u();

	static native long v();

	static native long w();

	static native long x();

	static native long y();

	static native long z();
}
