/*
 * Static file-system helpers: make folders or an empty file, delete a tree with Spring's
 * FileSystemUtils, and save an upload with open permissions.
 */
package com.ai.bmg.bcof.cmpt.boot.hotload.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.springframework.util.FileSystemUtils;
import org.springframework.web.multipart.MultipartFile;

public class FileUtil {

	public static void createDir(String path) {
		// An existing folder is left as it is; mkdirs reports failure only through its return
		// value, which is not checked.
		new File(path).mkdirs();
	}

	public static void createFile(String path) throws IOException {
		// An existing file is left untouched; a missing parent folder makes createNewFile throw
		// IOException.
		new File(path).createNewFile();
	}

	// 删除文件, 或文件夹及其全部内容
	public static void deleteFile(String path) {
		FileSystemUtils.deleteRecursively(new File(path));
	}

	// 将上传文件存为 dir/原文件名, 并赋予读写执行权限
	public static void storeFileAndPermission(MultipartFile file, String dir) throws IOException {
		// The target name is the upload's original file name, so a file with that name already in
		// dir is overwritten.
		File target = new File(dir, file.getOriginalFilename());
		Files.copy(file.getInputStream(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Passing false as ownerOnly grants each permission to all users, not only the owner.
		target.setReadable(true, false);
		target.setWritable(true, false);
		target.setExecutable(true, false);
	}
}
