/*
 * Contract for hot-loading flows, either with no arguments or from a key and a code block.
 */
package com.ai.bmg.bcof.cmpt.boot.hotload.service.interfaces;

public interface IBmgHotLoadSV {

	void hotLoad() throws Exception;

	// 以代码块生成服务流类并加载
	void hotLoad(String key, String javaBlock) throws Exception;
}
