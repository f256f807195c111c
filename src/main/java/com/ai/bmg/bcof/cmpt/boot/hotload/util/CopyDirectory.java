/*
 * Instance helpers that copy a folder tree with Spring's FileSystemUtils, or one file with
 * java.nio.
 */
package com.ai.bmg.bcof.cmpt.boot.hotload.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.springframework.util.FileSystemUtils;

public class CopyDirectory {

	// 拷贝文件夹及其全部内容
	public void copyDirectory(String src, String target) throws IOException {
		FileSystemUtils.copyRecursively(new File(src), new File(target));
	}

	public void copyFile(File src, File target) throws IOException {
		// Creates missing parent folders first, because Files.copy does not; a target with no
		// parent path throws NullPointerException here.
		target.getParentFile().mkdirs();
		// An existing target file is overwritten.
		Files.copy(src.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
