/*
 * Class loader that defines a class straight from a .class file path under a root folder and
 * derives the class name from that path.
 */
package com.ai.bmg.bcof.cmpt.boot.hotload.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/**
 * 从编译根目录下的class文件定义类.
 */
public class ThirdClassLoader extends ClassLoader {

	private final String rootDir;

	public ThirdClassLoader(String rootDir) {
		this.rootDir = rootDir;
	}

	// 类名取自class文件在根目录下的路径
	@Override
	public Class findClass(String classFilePath) {
		// Example: rootDir /b and path /b/com/x/A.class give com.x.A; the path must start with
		// rootDir followed by one separator.
		String name = classFilePath.substring(rootDir.length() + 1, classFilePath.length() - ".class".length())
				.replace(File.separatorChar, '.');
		try {
			byte[] bytes = Files.readAllBytes(new File(classFilePath).toPath());
			// Each call defines the class again, so calling twice for one name on the same loader
			// throws LinkageError.
			return defineClass(name, bytes, 0, bytes.length);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
