/*
 * Compiles the generated Java sources under one sign folder and packages the resulting classes
 * into a jar. packageJar resolves the src, bin and processlib folders from the
 * "bp.process.gen.path" context property and builds a classpath from every jar under processlib.
 * Before compiling, the source tree is walked: non-Java files are copied to the output tree and
 * .java files are gathered. The compiled classes are then loaded one by one and added to the jar.
 * Any failure is logged and packageJar returns null instead of a path.
 */
package com.ai.bmg.bcof.cmpt.boot.hotload.util;

import com.ai.bmg.bcof.engine.context.BcofContext;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 使用系统 java 编译器编译生成的源码并打成 jar 包.
 */
public class BmgJarPackageUtil
{
	/**
	 * Shared by all static methods, including the anonymous file filters.
	 */
	private static final Log log = LogFactory.getLog(BmgJarPackageUtil.class);

	/**
	 * 字符串非 null、非空且不等于 "null" 时返回 true.
	 */
	private static boolean isNotNull(String str)
	{
		if (null == str)
		{
			return false;
		}

		if ("".equals(str))
		{
			return false;
		}

		if (str.equals("null"))
		{
			return false;
		}

		return true;
	}

	/**
	 * JAVA源代码编译方法
	 * 
	 * @param encoding
	 *            编码
	 * @param jars
	 *            classpath
	 * @param filePath
	 *            待编译源文件所在路径
	 * @param sourceDir
	 *            sourcepath
	 * @param targetDir
	 *            输出文件路径
	 * @param diagnostics
	 *            收集错误信息，可以输出编译警告和错误
	 * @param sign
	 *            标识
	 * @return 编译是否成功
	 * @throws Exception
	 */
	private static boolean compiler(String encoding, String jars, String filePath, String sourceDir, String targetDir, DiagnosticCollector<JavaFileObject> diagnostics, String sign) throws Exception
	{
		//1. 获得一个java源代码编译器
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();

		//2. 初始化一个标准的文件管理器
		StandardJavaFileManager fileManager = compiler.getStandardFileManager(null, null, null);

		// The finally block closes the file manager on every exit, including the early false
		// returns.
		try
		{
			// Returns false only when all three paths are null, empty or "null".
			if (!isNotNull(filePath) && !isNotNull(sourceDir) && !isNotNull(targetDir))
			{
				return false;
			}

			//3. 获得目标java源文件
			File sourceFile = new File(filePath);
			List<File> sourceFileList = new ArrayList<File>();
			// Copies resources into the output tree as a side effect, so they are in place before
			// compilation.
			getSourceFiles(sourceFile, sourceFileList, targetDir, sign);

			// Also reached when filePath does not exist, because getSourceFiles then adds nothing.
			if (sourceFileList.size() == 0)
			{
				log.error("BmgJarPackageUtil.compiler--{}" + filePath + "目录下查找不到任何java文件");
				return false;
			}

			//4. 获得被遍历的java代码单元
			Iterable<? extends JavaFileObject> compilationUnits = fileManager.getJavaFileObjectsFromFiles(sourceFileList);

			//5. 设定编译参数
			Iterable<String> options = Arrays.asList("-encoding", encoding, "-classpath", jars, "-d", targetDir, "-sourcepath", sourceDir);
			
			//6. 生成编译任务
			JavaCompiler.CompilationTask compilationTask = compiler.getTask(null,
					fileManager, diagnostics, options, null, compilationUnits);
			
			// call() returns false if compilation reports errors; the messages stay in the
			// caller's diagnostics collector.
			return compilationTask.call();	//7. 执行编译
		}
		finally
		{
			//8. 关闭文件管理器
			fileManager.close();
		}
	}

	/**
	 * 逐级遍历获得java源文件, 非java文件及目录拷贝到目标路径.
	 * @param sourceFile	源文件
	 * @param sourceFileList java 源文件列表
	 * @param targetDir	目标路径
	 * @param sign 标识
	 * @throws Exception
	 */
	private static void getSourceFiles(File sourceFile, List<File> sourceFileList, String targetDir, String sign) throws Exception
	{
		// A missing source leaves the list unchanged.
		if (sourceFile.exists() && sourceFileList != null)
		{
			if (sourceFile.isDirectory())
			{
				// The filter does the copying itself: it accepts subdirectories and .java files
				// and rejects other files once they are copied. A directory whose copy fails is
				// rejected, so its sources are never compiled.
				File[] childrenFiles = sourceFile.listFiles(new FileFilter()
				{
					@Override
					public boolean accept(File pathname)
					{
						if (pathname.isDirectory()) //是一个目录
						{
							try
							{
								String cpSrc = pathname.getPath();
								// Drops the separator and sign from the end of targetDir, e.g.
								// ".../bin/abc" gives ".../bin". If sign is absent, lastIndexOf is
								// -1 and substring throws, and packageJar's catch turns that into
								// null.
								String newTarget = targetDir.substring(0, targetDir.lastIndexOf(sign) - 1);
								// Appends the part of the path after the "src" that holds sign, e.g.
								// ".../src/abc/pkg" gives "/abc/pkg", so the target is
								// ".../bin/abc/pkg".
								String cpTarget = newTarget + pathname.getPath().substring(pathname.getPath().lastIndexOf("src" + File.separator + sign) + 3, pathname.getPath().length());
								CopyDirectory copyDirectory = new CopyDirectory();
								copyDirectory.copyDirectory(cpSrc, cpTarget);
								return true;
							}
							catch (IOException e)
							{
								log.error("BmgJarPackageUtil.getSourceFiles--{}文件夹拷贝出现异常...", e);
								return false;
							}
						}
						else //表示是一个文件
						{
							String name = pathname.getName();
							if (name.endsWith(".java")) //是java文件
							{
								return true;
							}
							else //非java文件,拷贝到目的文件夹
							{
								try
								{
									String newTarget = targetDir.substring(0, targetDir.lastIndexOf(sign) - 1);
									String cpTarget = newTarget + pathname.getPath().substring(pathname.getPath().lastIndexOf("src" + File.separator + sign) + 3, pathname.getPath().length());
									CopyDirectory copyDirectory = new CopyDirectory();
									copyDirectory.copyFile(pathname, new File(cpTarget));
									// Rejected so the copied file is not collected as a source.
									return false;
								}
								catch (IOException e)
								{
									log.error("BmgJarPackageUtil.getSourceFiles--{}文件拷贝出现异常...", e);
									return false;
								}
							}
						}
					}
				});

				// Holds only the accepted children, so recursion sees only subdirectories and
				// .java files.
				for (File childFile : childrenFiles)
				{
					getSourceFiles(childFile, sourceFileList, targetDir, sign);
				}
			}
			else //文件
			{
				// Reached for each .java file, and for filePath itself when it is a single file.
				sourceFileList.add(sourceFile);
			}
		}
	}

	/**
	 * 获得jar包路径.
	 * @param jarPath
	 * @return 以路径分隔符拼接的jar包路径
	 * @throws Exception
	 */
	private static String getJarFiles(String jarPath) throws Exception
	{
		final StringBuilder jarsBuilder = new StringBuilder();
		// Matches the platform classpath separator: ';' on Windows, ':' elsewhere.
		String splitCode = ":";
		String os = System.getProperty("os.name").toLowerCase();
		if (os.startsWith("win"))
		{
			splitCode = ";";
		}
		final String _splitCode = splitCode;
		
		File sourceFile = new File(jarPath);
		if (sourceFile.exists() && sourceFile.isDirectory())
		{
			// 文件过滤器仅用于收集jar路径, 返回结果不使用
			sourceFile.listFiles(new FileFilter()
			{
				@Override
				public boolean accept(File pathname)
				{
					if (pathname.isDirectory()) //是一个目录
					{
						pathname.listFiles(this);
						return true;
					}
					else //表示是一个文件
					{
						String name = pathname.getName();
						if (name.endsWith(".jar")) //是一个jar文件
						{
							jarsBuilder.append(pathname.getPath()).append(_splitCode);
							return true;
						}
						else //非jar文件
						{
							return false;
						}
					}
				}
			});
		}
		return jarsBuilder.toString();
	}
	/**
	 * 收集类信息
	 */
	private static void getClass(JarFileCreator jarFileCreator, String rootDir, String targetDir)
	{
		// Recurses over the bin tree. rootDir stays fixed while targetDir becomes each child's
		// path.
		File classDir = new File(targetDir);
		if (classDir.isDirectory())
		{
			File[] files = classDir.listFiles();
			for (File file : files)
			{
				getClass(jarFileCreator, rootDir, file.getPath());
			}
		}
		else
		{
			String name = classDir.getName();
			if (name.endsWith(".class"))
			{
				// Builds a new loader for every class file and passes it the full file path.
				ThirdClassLoader thirdClassLoader = new ThirdClassLoader(rootDir);
				Class clazz = thirdClassLoader.findClass(targetDir);
				jarFileCreator.addClass(clazz, targetDir);
			}
		}
	}
	
	/**
	 * 生成jar包
	 */
	private static void writeNewJar(String jarPath, String bin) throws Exception
	{
		JarFileCreator jarFileCreator = new JarFileCreator(new File(jarPath));
		// The bin folder is both the root for class loading and the starting point of the walk.
		getClass(jarFileCreator, bin, bin);
		jarFileCreator.createJarFile();
	}
	/**
	 * 打包
	 * @param sign
	 * @param jarName
	 * @return jar包地址
	 * @throws Exception
	 */
	public static String packageJar(String sign, String jarName) throws Exception
	{
		try
		{
			// All three folders sit under the same generated-code root.
			String source = BcofContext.ContextFactory.getContext().getProperty("bp.process.gen.path") + File.separator + "src";
			String bin = BcofContext.ContextFactory.getContext().getProperty("bp.process.gen.path") + File.separator + "bin";
			String lib = BcofContext.ContextFactory.getContext().getProperty("bp.process.gen.path") + File.separator + "processlib";

			String newSource = source + File.separator + sign;
			String newBin = bin + File.separator + sign;
			// The jar lands inside the compiled output, e.g. root "/g", sign "abc", jarName
			// "x.jar" gives "/g/bin/abc/x.jar".
			String newJarPath = newBin + File.separator + jarName;

			DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
			// The sign folder serves as both the file list root and the sourcepath.
			boolean compilerResult = BmgJarPackageUtil.compiler("UTF-8", getJarFiles(lib), newSource, newSource, newBin, diagnostics, sign);

			if (!compilerResult)
			{
				log.error("BmgJarPackageUtil.compile--{}源码编译失败...");
				// Each compiler warning and error is logged in its default-locale form.
				for (Diagnostic diagnostic : diagnostics.getDiagnostics())
				{
					log.error("BmgJarPackageUtil.compile--{}" + diagnostic.getMessage(null));
				}
				return null;
			}
			else
			{
				log.info("BmgJarPackageUtil.compile--{}源码编译成功，准备打包..");
				writeNewJar(newJarPath, newBin);
				log.info("BmgJarPackageUtil.compile--{}源码打包结束!");
				return newJarPath;
			}
		}
		catch (Exception e)
		{
			// Also catches runtime failures, such as no system compiler being available or a bad
			// path calculation.
			log.error("BmgJarPackageUtil.compile--{}源码编译出现异常..", e);
			return null;
		}
	}
}
