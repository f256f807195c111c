/*
 * Tests hotLoadProcess end to end: Java source with a file name and a version is compiled against
 * a library jar, packed, moved to the import folder and loaded, while a compile error or a missing
 * import folder must throw and load nothing.
 */
package com.ai.bmg.bcof.cmpt.boot.hotload;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ai.bmg.bcof.cmpt.boot.hotload.service.impl.HotLoadSVImpl;
import com.ai.bmg.bcof.cmpt.boot.hotload.util.JarFileCreator;
import com.ai.bmg.bcof.engine.context.BcofContext;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HotLoadSVImplTest {

	@TempDir
	File dir;

	/**
	 * Generation root, read from the bp.process.gen.path property.
	 */
	File gen;

	/**
	 * Import folder that the packed jars are expected in.
	 */
	File imp;

	@BeforeEach
	void folders() throws Exception {
		gen = new File(dir, "gen");
		imp = new File(dir, "import");
		new File(gen, "processlib").mkdirs();
		imp.mkdirs();
		// Both folders are set through system properties before each test, pointing at fresh
		// temporary folders.
		System.setProperty("bp.process.gen.path", gen.getPath());
		System.setProperty("bp.process.import.path", imp.getPath());
		// the component's Ability_AIProcess, for flows to compile against
		JarFileCreator lib = new JarFileCreator(new File(gen, "processlib/cmpt.jar"));
		// The class file is taken from beside the loaded Ability_AIProcess class, which works only
		// when that is a plain file, since File(URI) rejects a jar: URI.
		lib.addClass(Ability_AIProcess.class, new File(Ability_AIProcess.class.getResource("Ability_AIProcess.class").toURI()).getPath());
		lib.createJarFile();
	}

	static Object publish(String fileName, String javaCode) throws Exception {
		Map map = new HashMap();
		map.put("FILE_NAME", fileName);
		map.put("JAVA_CODE", javaCode);
		// Version 1 becomes the V1 part of the class and jar names that the asserts expect.
		map.put("version", "1");
		return new HotLoadSVImpl().hotLoadProcess(map);
	}

	@Test
	void publishedFlowIsVersionedPackedAndLoaded() throws Exception {
		publish("Ability_pub_AIProcess", "package com.ai.bmg.process;\n"
				+ "public class Ability_pub_AIProcess extends com.ai.bmg.bcof.cmpt.boot.hotload.Ability_AIProcess {\n"
				+ "  protected java.util.Map executeInner(java.util.Map s, java.util.Map b, java.util.Map c) {\n"
				+ "    return java.util.Map.of(\"twice\", b.get(\"x\") + \"\" + b.get(\"x\"));\n  }\n}\n");

		// Ability_pub_AIProcess with version 1 is expected as Ability_pub_V1_AIProcess, with _V1
		// inserted before _AIProcess, and its jar must be the only file in import.
		assertArrayEquals(new String[] { "Ability_pub_V1_AIProcess.jar" }, imp.list());
		// src and bin under gen must exist afterwards but be empty; list() on a missing folder
		// gives null, and the assert would then fail.
		assertArrayEquals(new String[0], new File(gen, "src").list());
		assertArrayEquals(new String[0], new File(gen, "bin").list());
		ClassLoader loader = BcofContext.ContextFactory.getContext().getContextClassLoader();
		Ability_AIProcess flow = (Ability_AIProcess) Class.forName("com.ai.bmg.process.Ability_pub_V1_AIProcess", true, loader)
				.getDeclaredConstructor().newInstance();
		// Doubling x=ab gives abab.
		assertEquals(Map.of("twice", "abab"), flow.execute(new HashMap(), Map.of("x", "ab"), new HashMap()));
	}

	@Test
	void failedPublishThrowsAndLoadsNothing() throws Exception {
		// The field declaration "int x = ;" does not compile.
		assertThrows(Exception.class, () -> publish("Ability_broken_AIProcess",
				"package com.ai.bmg.process;\npublic class Ability_broken_AIProcess { int x = ; }\n"));
		// After a failed compile nothing may reach the import folder.
		assertArrayEquals(new String[0], imp.list());

		// the import folder is missing, so the jar can't be moved there
		imp.delete();
		assertThrows(Exception.class, () -> publish("Ability_lost_AIProcess",
				"package com.ai.bmg.process;\npublic class Ability_lost_AIProcess {}\n"));

		ClassLoader loader = BcofContext.ContextFactory.getContext().getContextClassLoader();
		// Neither versioned class may be visible to the context loader after its failed publish.
		assertThrows(ClassNotFoundException.class, () -> Class.forName("com.ai.bmg.process.Ability_broken_V1_AIProcess", true, loader));
		assertThrows(ClassNotFoundException.class, () -> Class.forName("com.ai.bmg.process.Ability_lost_V1_AIProcess", true, loader));
	}
}
