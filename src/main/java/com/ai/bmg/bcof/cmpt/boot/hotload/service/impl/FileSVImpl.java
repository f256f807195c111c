/*
 * Stores an uploaded jar in the directory named by bp.process.import.path and adds it to the class
 * path through ExtClassLoaderUtil. The original file name is checked first to be a bare name, so
 * the path built from it stays inside that directory. The method returns null whether or not the
 * jar held anything loadable.
 */
package com.ai.bmg.bcof.cmpt.boot.hotload.service.impl;

import com.ai.bmg.bcof.cmpt.boot.hotload.service.interfaces.IFileSV;
import com.ai.bmg.bcof.cmpt.boot.hotload.util.ExtClassLoaderUtil;
import com.ai.bmg.bcof.cmpt.boot.hotload.util.FileUtil;
import com.ai.bmg.bcof.engine.context.BcofContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class FileSVImpl implements IFileSV {

	private static final Logger log = LoggerFactory.getLogger(FileSVImpl.class);

	@Override
	public Object uploadAndLoadProcessJar(MultipartFile file) throws Exception {

		String fileName = file.getOriginalFilename();
		// Rejection happens before any directory is created or file written.
		if (!isPlainFileName(fileName)) {
			throw new IllegalArgumentException("Invalid jar file name: " + fileName);
		}

		// 获取业务热加载路径
		String importProcessJarPath = BcofContext.ContextFactory.getContext().getProperty("bp.process.import.path");

		// 首先判断路径是否存在，如果不存在，则创建路径
		File jarPathFile = new File(importProcessJarPath);

		if (!jarPathFile.exists()) {
			// mkdirs also creates missing parent directories of the import path.
			jarPathFile.mkdirs();
		}

		try {
			FileUtil.storeFileAndPermission(file, importProcessJarPath);
		} catch (Exception e) {
			log.error("FileSVImpl.uploadAndLoadProcessJar--{}服务流jar包存放在本地出现异常!");
			// The exception is logged and rethrown, so the jar is never added to the class path
			// when storing fails.
			throw e;
		}

		List<String> loadJarFiles = new ArrayList<String>();
		// The class path entry is joined from the import directory and the already checked name.
		loadJarFiles.add(importProcessJarPath + File.separator + fileName);
		ExtClassLoaderUtil.loadClasspath(loadJarFiles, null);

		return null;
	}

	/**
	 * "a.jar" passes; "../a.jar" fails the '/' test and "..\a.jar" the '\\' test. The final
	 * comparison with File.getName rejects any other form the platform would treat as a path, and
	 * the NUL check rejects names with an embedded zero character.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0
				&& name.equals(new File(name).getName());
	}
}
