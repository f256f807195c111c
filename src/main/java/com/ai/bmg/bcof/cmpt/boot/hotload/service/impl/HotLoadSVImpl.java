/*
 * Publishes a versioned copy of a process class as a jar and loads it into the running JVM. The
 * class name gets the version inserted, the source is written under a fresh UUID folder in
 * bp.process.gen.path/src, BmgJarPackageUtil builds the jar, and the jar is moved into
 * bp.process.import.path, replacing any earlier file of that name. ExtClassLoaderUtil then adds it
 * to the class path, and the temporary source and class folders are deleted. The UUID keeps
 * separate calls from writing into the same folders.
 */
package com.ai.bmg.bcof.cmpt.boot.hotload.service.impl;

import com.ai.bmg.bcof.cmpt.boot.hotload.service.interfaces.IHotLoadSV;
import com.ai.bmg.bcof.cmpt.boot.hotload.util.BmgJarPackageUtil;
import com.ai.bmg.bcof.cmpt.boot.hotload.util.ExtClassLoaderUtil;
import com.ai.bmg.bcof.cmpt.boot.hotload.util.FileUtil;
import com.ai.bmg.bcof.engine.context.BcofContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;

@Service
public class HotLoadSVImpl implements IHotLoadSV {
	private static final Log log = LogFactory.getLog(HotLoadSVImpl.class);

	/**
	 * Reads FILE_NAME, JAVA_CODE and version from the map. For FILE_NAME
	 * "Ability_access_number_AIProcess" and version "2", the new name is
	 * "Ability_access_number_V2_AIProcess", every match of the old name in the code is rewritten
	 * to it, and the jar is "Ability_access_number_V2_AIProcess.jar".
	 */
	@Override
	public Object hotLoadProcess(Map map) throws Exception {
		// 源程序名称
		String fileName = (String) map.get("FILE_NAME");
		// 源代码
		String javaCode = (String) map.get("JAVA_CODE");
		// 版本
		String version = (String) map.get("version");
		// 版本拼接后的名称
		String versionName = "_V" + version;
		// 拼接后的新名称
		String newFileName = fileName.replace("_AIProcess", versionName) + "_AIProcess";
		// 将代码中的原名称替换为新名称
		javaCode = javaCode.replaceAll(fileName, newFileName);

		// 获取业务jar包目标源码文件路径
		String sourceDir = BcofContext.ContextFactory.getContext().getProperty("bp.process.gen.path");

		// 获取业务热加载路径
		String runDir = BcofContext.ContextFactory.getContext().getProperty("bp.process.import.path");

		// 根目录
		String rootDir = URLDecoder.decode(sourceDir, "UTF-8") + File.separator + "src";

		// 编译类根路径
		String targetDir = URLDecoder.decode(sourceDir, "UTF-8") + File.separator + "bin";

		// 用来区分project的唯一标识
		String sign = UUID.randomUUID().toString();

		// 真实路径地址
		String realDir = rootDir + File.separator + sign;

		// 源代码存放路径
		String javaCodePath = realDir + File.separator + "com" + File.separator + "ai" + File.separator + "bmg"
				+ File.separator + "process";

		// 编译后，class文件存放路径地址
		String classPath = targetDir + File.separator + sign;

		// 创建存放编译后class文件的文件夹
		FileUtil.createDir(classPath);
		// 创建存放生成Java源代码父文件夹
		FileUtil.createDir(javaCodePath);

		// 创建Java源代码文件地址
		String javaFileStr = javaCodePath + File.separator + newFileName + ".java";
		// The empty file is created first, and the stream opened below fills it.
		FileUtil.createFile(javaFileStr);
		File javaFile = new File(javaFileStr);

		byte[] javaCodeByte = javaCode.getBytes("utf-8");

		// 输出项目包名称jar,以及编译后的class文件均采用版本进行处理，
		String jarName = newFileName + ".jar";

		OutputStream out = null;
		try {
			out = new FileOutputStream(javaFile);
			out.write(javaCodeByte);
			out.flush();
			out.close();

			// Only the UUID and the jar name are passed; the returned string is used as the path
			// of the built jar.
			String newJar = BmgJarPackageUtil.packageJar(sign, jarName);

			log.info("HotLoadSVImpl.hotLoadProcess--{}jar包已经生成，准备将jar包转移到热加载路径" + runDir + "...");
			// 将当前产生的新Java文件定义产生新jar包，转移至当前热加载的路径中
			File newJarFile = new File(newJar);
			String moveNewJar = runDir + File.separator + jarName;
			File moveNewJarFile = new File(moveNewJar);
			// REPLACE_EXISTING lets republishing the same version overwrite the jar already in the
			// import path.
			Files.move(newJarFile.toPath(), moveNewJarFile.toPath(), StandardCopyOption.REPLACE_EXISTING);

			log.info("HotLoadSVImpl.hotLoadProcess--{}jar包" + jarName + "已转移到热加载路径，准备将此jar包加载到JVM缓存内...");
			List<String> jarList = new ArrayList<String>();
			jarList.add(moveNewJar);

			// The moved path is loaded, not the build output, because the build file no longer
			// exists after the move.
			ExtClassLoaderUtil.loadClasspath(jarList, null);
			log.info("HotLoadSVImpl.hotLoadProcess--{}jar包" + jarName + "已经加载到JVM缓存内，准备删除临时路径...");
			// 最后新产生java文件，源代码路径以及class文件直接删除...
			FileUtil.deleteFile(realDir);
			// The temporary folders are removed only on success; after an exception both the
			// source and class folders stay on disk.
			FileUtil.deleteFile(classPath);
			log.info("HotLoadSVImpl.hotLoadProcess--{}jar包" + jarName + "已经加载到JVM缓存内，临时路径删除结束，服务流热加载流程结束!");
		} catch (Exception e) {
			log.error("HotLoadSVImpl.hotLoadProcess--{}服务流热加载出现异常", e);
			// Rethrown after logging, so the caller sees the failure.
			throw e;
		} finally {
			// This covers a failure in the write, before the close in the try block is reached.
			if (null != out) {
				out.close();
			}
		}
		return "服务流热发布结束";
	}

	/**
	 * Prints the renamed form for a sample name with version "0":
	 * "Ability_access_number_V0_AIProcess".
	 */
	public static void main(String[] args) {
		String oldName = "Ability_access_number_AIProcess";
		String newName = oldName.replace("_AIProcess", "_V0") + "_AIProcess";
		System.out.println(newName);
	}
}
