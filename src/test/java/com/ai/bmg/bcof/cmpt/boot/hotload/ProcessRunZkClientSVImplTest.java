/*
 * Tests handle against a local controller server: a flow key is fetched and hot-loaded, and "all"
 * loads every flow; each outcome is reported for the node, 1 for loaded and 0 for failed or
 * unknown.
 */
package com.ai.bmg.bcof.cmpt.boot.hotload;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ai.bmg.bcof.cmpt.boot.hotload.cache.BmgHotLoadObjL2Cache;
import com.ai.bmg.bcof.cmpt.boot.hotload.init.ProcessRunZkClientSVImpl;
import com.ai.bmg.bcof.controller.HotLoadControllerServer;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProcessRunZkClientSVImplTest {

	@Test
	void handleHotLoadsFlowsFromTheControllerAndReportsThem(@TempDir File flows) throws Exception {
		// The file name without .txt becomes the key that the server serves the block under.
		Files.writeString(new File(flows, "Ability_zka_V1_AIProcess.txt").toPath(), BmgHotLoadSVImplTest.SUM_BLOCK);
		Files.writeString(new File(flows, "Ability_zkb_V1_AIProcess.txt").toPath(), "{ return $2; }");
		// This block refers to an undefined name, so it cannot compile and must be reported as 0.
		Files.writeString(new File(flows, "Ability_zkbad_V1_AIProcess.txt").toPath(), "{ return nothing; }");
		// Port 0 lets the system pick a free port, which getPort reads back.
		HotLoadControllerServer server = new HotLoadControllerServer(0, flows);
		try {
			System.setProperty("bmg.controller.url", "http://127.0.0.1:" + server.getPort());
			// Results are filed under this node name on the server.
			System.setProperty("abilityOperateServer.node", "node-t");
			ProcessRunZkClientSVImpl zk = new ProcessRunZkClientSVImpl();

			zk.handle("Ability_zka_V1_AIProcess");
			zk.handle("Ability_zkbad_V1_AIProcess");
			// A key the server has no flow for is also reported as 0.
			zk.handle("Ability_none_AIProcess");
			assertEquals(Map.of("Ability_zka_V1_AIProcess", "1", "Ability_zkbad_V1_AIProcess", "0", "Ability_none_AIProcess", "0"),
					server.nodes.get("node-t"));

			// The expected map lacks Ability_none_AIProcess and adds online=true, so "all" must
			// clear the node's earlier info before reporting.
			zk.handle("all");
			assertEquals(Map.of("online", "true", "Ability_zka_V1_AIProcess", "1", "Ability_zkb_V1_AIProcess", "1",
					"Ability_zkbad_V1_AIProcess", "0"), server.nodes.get("node-t"));
			BmgHotLoadObjL2Cache cache = BmgHotLoadObjL2Cache.getInstance();
			// With a=3 and b=4 the sum block gives 7; the zkb block returns its business
			// parameters unchanged.
			assertEquals(Map.of("sum", 7), cache.read("Ability_zka_V1_AIProcess").execute(new HashMap(), Map.of("a", "3", "b", "4"), new HashMap()));
			assertEquals(Map.of("k", "v"), cache.read("Ability_zkb_V1_AIProcess").execute(new HashMap(), Map.of("k", "v"), new HashMap()));
		} finally {
			server.stop();
		}
	}
}
