package com.ai.bmg.bcof.engine.context;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Stand-in for the engine's context, which the host hands in: properties are
 * Java system properties, and one URLClassLoader over the application's loader
 * takes the process jars.
 */
public class BcofContext {

	private final ClassLoader contextClassLoader = new URLClassLoader(new URL[0], BcofContext.class.getClassLoader());

	public String getProperty(String name) {
		return System.getProperty(name);
	}

	public ClassLoader getContextClassLoader() {
		return contextClassLoader;
	}

	public static class ContextFactory {

		private static final BcofContext context = new BcofContext();

		public static BcofContext getContext() {
			return context;
		}
	}
}
