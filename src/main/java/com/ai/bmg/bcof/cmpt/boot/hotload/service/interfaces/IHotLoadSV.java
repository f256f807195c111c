/*
 * Single-method contract that takes a raw parameter map and returns an untyped result.
 */
package com.ai.bmg.bcof.cmpt.boot.hotload.service.interfaces;

import java.util.Map;

public interface IHotLoadSV {

	// 编译、打包并加载服务流
	Object hotLoadProcess(Map map) throws Exception;
}
