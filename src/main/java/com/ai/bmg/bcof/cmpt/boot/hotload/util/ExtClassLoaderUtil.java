/*
 * Appends jar paths to a URLClassLoader through reflection on its protected addURL method,
 * defaulting to the engine context's class loader.
 */
package com.ai.bmg.bcof.cmpt.boot.hotload.util;

import com.ai.bmg.bcof.engine.context.BcofContext;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

public class ExtClassLoaderUtil {

	// 将jar包加入类加载器, 为空时加入引擎上下文类加载器
	public static void loadClasspath(List<String> jarPaths, ClassLoader loader) throws Exception {
		if (loader == null) {
			loader = BcofContext.ContextFactory.getContext().getContextClassLoader();
		}
		// The loader must be a URLClassLoader; with any other loader, invoke throws
		// IllegalArgumentException.
		Method addURL = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
		addURL.setAccessible(true);
		// Each path becomes a file URL, added in list order, which is the order the loader
		// searches them.
		for (String jarPath : jarPaths) {
			addURL.invoke(loader, new File(jarPath).toURI().toURL());
		}
	}
}
