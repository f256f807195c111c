/*
 * Collects class files under their jar entry names, then writes them into one jar with a minimal
 * manifest; addClass must be called for each class before createJarFile.
 */
package com.ai.bmg.bcof.cmpt.boot.hotload.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * 收集class文件并生成jar包.
 */
public class JarFileCreator {

	private final File jar;

	// 条目名 -> class文件路径
	private final Map<String, String> entries = new LinkedHashMap<String, String>();

	public JarFileCreator(File jar) {
		this.jar = jar;
	}

	public void addClass(Class clazz, String classFilePath) {
		// Example: com.ai.X gives the entry com/ai/X.class; adding the same class again replaces
		// its path but keeps its first position in the LinkedHashMap.
		entries.put(clazz.getName().replace('.', '/') + ".class", classFilePath);
	}

	public void createJarFile() throws IOException {
		Manifest manifest = new Manifest();
		// Only the manifest version is set, so the jar has no Main-Class or Class-Path.
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// The stream replaces any existing jar; try-with-resources still closes it if a read
		// throws, leaving a partial jar.
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
			for (Map.Entry<String, String> entry : entries.entrySet()) {
				out.putNextEntry(new JarEntry(entry.getKey()));
				// Each class file is read whole into memory; a missing path throws
				// NoSuchFileException.
				out.write(Files.readAllBytes(Paths.get(entry.getValue())));
				out.closeEntry();
			}
		}
	}
}
