package com.ai.bmg.bcof.host;

import com.ai.bmg.bcof.cmpt.boot.hotload.Ability_AIProcess;
import com.ai.bmg.bcof.cmpt.boot.hotload.cache.BmgHotLoadObjL2Cache;
import com.ai.bmg.bcof.cmpt.boot.hotload.init.ProcessRunZkClientSVImpl;
import com.ai.bmg.bcof.cmpt.boot.hotload.service.interfaces.IFileSV;
import com.ai.bmg.bcof.cmpt.boot.hotload.service.interfaces.IHotLoadSV;
import com.ai.bmg.bcof.engine.context.BcofContext;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.mock.web.MockMultipartFile;

/**
 * Stand-in for the host server that loads this component: a Spring context over the
 * component's beans, and one command a line from standard input for its web layer,
 * its ZooKeeper client and its engine.
 */
public class HotLoadHost {

	private static final String USAGE = "usage: publish <FILE_NAME> <source file> <version> | upload <jar file> | zk <path> | run <key> [name=value ...]";

	public static void main(String[] args) throws Exception {
		AnnotationConfigApplicationContext spring = new AnnotationConfigApplicationContext("com.ai.bmg.bcof.cmpt.boot.hotload");
		IHotLoadSV hotLoadSV = spring.getBean(IHotLoadSV.class);
		IFileSV fileSV = spring.getBean(IFileSV.class);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] w = line.trim().split("\\s+");
			try {
				if ("publish".equals(w[0]) && w.length == 4) {
					Map map = new HashMap();
					map.put("FILE_NAME", w[1]);
					map.put("JAVA_CODE", Files.readString(Path.of(w[2])));
					map.put("version", w[3]);
					System.out.println(hotLoadSV.hotLoadProcess(map));
				} else if ("upload".equals(w[0]) && w.length == 2) {
					Path jar = Path.of(w[1]);
					fileSV.uploadAndLoadProcessJar(new MockMultipartFile("file", jar.getFileName().toString(), null, Files.readAllBytes(jar)));
					System.out.println("uploaded " + jar.getFileName());
				} else if ("zk".equals(w[0]) && w.length == 2) {
					new ProcessRunZkClientSVImpl().handle(w[1]);
					System.out.println("handled " + w[1]);
				} else if ("run".equals(w[0]) && w.length >= 2) {
					Map busiParams = new HashMap();
					for (int i = 2; i < w.length; i++) {
						String[] pair = w[i].split("=", 2);
						busiParams.put(pair[0], pair.length > 1 ? pair[1] : "");
					}
					Ability_AIProcess flow = BmgHotLoadObjL2Cache.getInstance().read(w[1]);
					if (flow == null) {
						ClassLoader loader = BcofContext.ContextFactory.getContext().getContextClassLoader();
						flow = (Ability_AIProcess) Class.forName("com.ai.bmg.process." + w[1], true, loader).getDeclaredConstructor().newInstance();
					}
					System.out.println(flow.execute(new HashMap(), busiParams, new HashMap()));
				} else {
					System.out.println(USAGE);
				}
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
		}
		spring.close();
	}
}
