/*
 * Checks that hotLoad builds a flow from a code block, stores it in the shared cache under its
 * key, and keeps the same cached instance when that key is loaded again.
 */
package com.ai.bmg.bcof.cmpt.boot.hotload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ai.bmg.bcof.cmpt.boot.hotload.cache.BmgHotLoadObjL2Cache;
import com.ai.bmg.bcof.cmpt.boot.hotload.service.impl.BmgHotLoadSVImpl;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class BmgHotLoadSVImplTest {

	/**
	 * The block reads $2 as the business-parameter map, the second argument of execute; it returns
	 * a boxed Integer.
	 */
	static final String SUM_BLOCK = "{ java.util.Map r = new java.util.HashMap();"
			+ " r.put(\"sum\", Integer.valueOf(Integer.parseInt((String) $2.get(\"a\")) + Integer.parseInt((String) $2.get(\"b\"))));"
			+ " return r; }";

	@Test
	void hotLoadedBlockRunsFromTheCacheAndLoadsOnce() throws Exception {
		String key = "Ability_sum_V1_AIProcess";
		new BmgHotLoadSVImpl().hotLoad(key, SUM_BLOCK);
		Ability_AIProcess flow = BmgHotLoadObjL2Cache.getInstance().read(key);
		Map result = flow.execute(new HashMap(), Map.of("a", "2", "b", "3"), new HashMap());
		// With a=2 and b=3 the block gives Integer 5, which matches the int 5 only because the sum
		// is boxed and not returned as a string.
		assertEquals(5, result.get("sum"));

		// the same key again is skipped: defining the class twice would fail
		new BmgHotLoadSVImpl().hotLoad(key, SUM_BLOCK);
		assertSame(flow, BmgHotLoadObjL2Cache.getInstance().read(key));
	}
}
