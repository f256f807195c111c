/*
 * Tests uploadAndLoadProcessJar: a jar built in memory with one generated flow class must be
 * stored in the import folder and its class must load through the engine context's class loader,
 * while an empty name or one with a path part must be refused before anything is written.
 */
package com.ai.bmg.bcof.cmpt.boot.hotload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.bmg.bcof.cmpt.boot.hotload.service.impl.FileSVImpl;
import com.ai.bmg.bcof.engine.context.BcofContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtNewMethod;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockMultipartFile;

class FileSVImplTest {

	@TempDir
	File dir;

	@Test
	void uploadedJarIsStoredAndItsFlowLoads() throws Exception {
		File imp = new File(dir, "import");
		// Points the import folder at a fresh temporary folder for this test.
		System.setProperty("bp.process.import.path", imp.getPath());
		// javassist generates the flow subclass in memory with Ability_AIProcess as its
		// superclass, so no source has to be compiled.
		CtClass flow = ClassPool.getDefault().makeClass("com.ai.bmg.process.Ability_up_AIProcess",
				ClassPool.getDefault().get(Ability_AIProcess.class.getName()));
		flow.addMethod(CtNewMethod.make("protected java.util.Map executeInner(java.util.Map s, java.util.Map b, java.util.Map c)"
				+ " { return java.util.Collections.singletonMap(\"got\", b.get(\"in\")); }", flow));
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		// The jar has no manifest; its one entry path matches the generated class name.
		try (JarOutputStream out = new JarOutputStream(jar)) {
			out.putNextEntry(new JarEntry("com/ai/bmg/process/Ability_up_AIProcess.class"));
			out.write(flow.toBytecode());
		}

		// The upload's original file name is up.jar, and its content type is null.
		new FileSVImpl().uploadAndLoadProcessJar(new MockMultipartFile("file", "up.jar", null, jar.toByteArray()));

		assertTrue(new File(imp, "up.jar").isFile());
		// Loading by name through the context loader, rather than from the cache, checks that the
		// stored jar was added to that loader.
		Ability_AIProcess loaded = (Ability_AIProcess) Class.forName("com.ai.bmg.process.Ability_up_AIProcess", true,
				BcofContext.ContextFactory.getContext().getContextClassLoader()).getDeclaredConstructor().newInstance();
		assertEquals(Map.of("got", "v"), loaded.execute(new HashMap(), Map.of("in", "v"), new HashMap()));
	}

	@Test
	void nameThatIsNotAPlainFileNameIsRefused() {
		File imp = new File(dir, "import");
		System.setProperty("bp.process.import.path", imp.getPath());
		// The names hold a parent step, a folder separator, or nothing at all.
		for (String name : new String[] { "../x.jar", "a/b.jar", "" }) {
			assertThrows(IllegalArgumentException.class,
					() -> new FileSVImpl().uploadAndLoadProcessJar(new MockMultipartFile("file", name, null, new byte[] { 1 })));
		}
		// Neither the import folder nor x.jar in the temp root may exist, so each refusal has to
		// come before any folder is created or file is written.
		assertFalse(imp.exists());
		assertFalse(new File(dir, "x.jar").exists());
	}
}
