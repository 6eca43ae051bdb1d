/*
 * Adds one interceptor to Robolectric's own list, so that System.loadLibrary calls are routed to
 * AppLoadLibrary.loadLibrary. Both of Robolectric's routes, the handler function and the method
 * handle, end in that one static method. It walks the stack to the first caller outside
 * Robolectric and this runner, and only for the app's packages does it call the real
 * System.loadLibrary.
 */
package engine;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

/**
 * The host's part of a device where the engine's libraries cannot be loaded: the app's own
 * System.loadLibrary calls really run (Robolectric otherwise makes them do nothing), and no engine
 * library is installed. The framework's calls stay no-ops: its natives come from Robolectric.
 */
public class NoEngineLibraries extends RobolectricTestRunner {
	public NoEngineLibraries(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected Collection<Interceptor> findInterceptors() {
		// Copying the runner's own interceptors keeps them all; the new one is only added after
		// them.
		List<Interceptor> interceptors = new ArrayList<>(super.findInterceptors());
		interceptors.add(new AppLoadLibrary());
		return interceptors;
	}

	/** Robolectric creates it again inside the sandbox, by its public constructor. */
	public static class AppLoadLibrary extends Interceptor {
		public AppLoadLibrary() {
			// Matches calls to System.loadLibrary, which is then sent to this interceptor.
			super(new MethodRef("java.lang.System", "loadLibrary"));
		}

		@Override
		public Function<Object, Object> handle(MethodSignature signature) {
			// The handler path passes the library name on and returns null, since loadLibrary
			// returns nothing.
			return (theClass, value, params) -> {
				loadLibrary((String) params[0]);
				return null;
			};
		}

		@Override
		public MethodHandle getMethodHandle(String methodName, MethodType type) throws NoSuchMethodException, IllegalAccessException {
			// The type Robolectric gives must match loadLibrary(String) returning void, or
			// findStatic throws NoSuchMethodException.
			return MethodHandles.lookup().findStatic(AppLoadLibrary.class, "loadLibrary", type);
		}

		public static void loadLibrary(String name) {
			// Frames from Robolectric and from this runner, including its nested class, are
			// skipped. For example, a call from com.opera.X gives "com.opera.X", and one from
			// android.app.Y gives "android.app.Y".
			String caller = StackWalker.getInstance().walk(frames -> frames.map(StackWalker.StackFrame::getClassName)
					.filter(c -> !c.startsWith("org.robolectric.") && !c.startsWith(NoEngineLibraries.class.getName())).findFirst().get());
			// Any other caller, such as the framework, gets no load, so its call stays a no-op.
			if (caller.startsWith("com.opera.") || caller.startsWith("com.drarino.")) {
				System.loadLibrary(name);
			}
		}
	}
}
