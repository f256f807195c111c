/*
 * Builds a process class at runtime with Javassist from a Java method body string. For a key it
 * makes com.ai.bmg.process.<key> extending Ability_AIProcess, adds a protected executeInner(Map,
 * Map, Map) returning Map and throwing Exception whose body is the given source, then instantiates
 * it and stores the object in BmgHotLoadObjL2Cache under the key. A key that is already cached is
 * skipped. One static ClassPool serves every call and resolves types only through the BcofContext
 * context class loader.
 */
package com.ai.bmg.bcof.cmpt.boot.hotload.service.impl;

import com.ai.bmg.bcof.cmpt.boot.hotload.Ability_AIProcess;
import com.ai.bmg.bcof.cmpt.boot.hotload.cache.BmgHotLoadObjL2Cache;
import com.ai.bmg.bcof.cmpt.boot.hotload.service.interfaces.IBmgHotLoadSV;
import com.ai.bmg.bcof.engine.context.BcofContext;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.LoaderClassPath;
import javassist.Modifier;

import org.springframework.stereotype.Service;

@Service
public class BmgHotLoadSVImpl implements IBmgHotLoadSV {

	private static final ClassPool classpool;
	static {
		// Passing false leaves out the system class path, so Ability_AIProcess and the JDK types
		// must be found through the loader path added on the next line.
		classpool = new ClassPool(false);
		classpool.appendClassPath(new LoaderClassPath(BcofContext.ContextFactory.getContext().getContextClassLoader()));
	}

	public ClassPool getClassPool() {
		return classpool;
	}

	@Override
	public void hotLoad() throws Exception {
	}

	@Override
	public void hotLoad(String key, String javaBlock) throws Exception {
		String className = "com.ai.bmg.process." + key;
		String superName = "com.ai.bmg.bcof.cmpt.boot.hotload.Ability_AIProcess";
		// 在热加载之前，先检测当前是否存在
		if (BmgHotLoadObjL2Cache.getInstance().has(key)) {
			return;
		} else {
			ClassPool classPool = getClassPool();
			// 创建类
			CtClass ctClass = classPool.makeClass(className);
			// 为类添加父类
			CtClass superClass = classPool.get(superName);
			ctClass.setSuperclass(superClass);

			// 创建方法公共参数
			CtClass exceptionCtClass = classPool.getCtClass("java.lang.Exception");
			CtClass $sysParams = classPool.getCtClass("java.util.Map");
			CtClass $busiParams = classPool.getCtClass("java.util.Map");
			CtClass $bpmContext = classPool.getCtClass("java.util.Map");

			// 创建方法
			CtMethod method = new CtMethod($sysParams, "executeInner",
					new CtClass[] { $sysParams, $busiParams, $bpmContext }, ctClass);
			method.setModifiers(Modifier.PROTECTED);
			method.setExceptionTypes(new CtClass[] { exceptionCtClass });
			// The body is compiled here with Javassist's source syntax, where the parameters are
			// $1, $2 and $3; a compile error throws before any class is defined.
			method.setBody(javaBlock);

			// 为类添加方法
			ctClass.addMethod(method);

			// 生成类并加载
			Class clazz = ctClass.toClass();
			// The cast holds because the superclass was set to Ability_AIProcess above.
			Ability_AIProcess ability_aiProcess = (Ability_AIProcess) clazz.newInstance();
			
			// 成功加载的服务流写进缓存
			BmgHotLoadObjL2Cache.getInstance().write(key, ability_aiProcess);
		}
	}
}
