package com.H_C.Tools.LCCalculator;

import lcstub.StubServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner that first starts the stand-in server (stubs/) on 127.0.0.1:80, once per JVM,
 * where stubs/hosts sends the app's server names. The stand-in's classes are shared with the
 * sandbox, so tests read what the app posted through StubServer.postedForms. This runner class is
 * shared with the sandbox too, so a test can take the stand-in down (see {@link #serverDown}).
 */
public class StubRunner extends RobolectricTestRunner {
	private static StubServer server;

	public StubRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		synchronized (StubRunner.class) {
			if (server == null) {
				server = StubServer.start(80);
			}
		}
	}

	/** Stops the stand-in: the app's requests then fail to connect, as without a reachable server. */
	public static synchronized void serverDown() {
		server.stop();
	}

	public static synchronized void serverUp() {
		server = StubServer.start(80);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("lcstub")
				.doNotAcquireClass(StubRunner.class.getName()).build();
	}
}
