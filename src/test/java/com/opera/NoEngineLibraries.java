package com.opera;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.MethodRef;

/**
 * The host's part of a device where the engine's libraries cannot be loaded: System.loadLibrary
 * really runs (Robolectric otherwise makes it do nothing), and no engine library is installed.
 */
public class NoEngineLibraries extends RobolectricTestRunner {
	public NoEngineLibraries(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration.Builder builder = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
		builder.interceptedMethods.remove(new MethodRef("java.lang.System", "loadLibrary"));
		return builder.build();
	}
}
