/*
 * Abstract base of hot-loaded flows: the host calls execute, which passes all three maps unchanged
 * to the subclass's executeInner and returns its map.
 */
package com.ai.bmg.bcof.cmpt.boot.hotload;

import java.util.Map;

/**
 * 所有热加载服务流的父类.
 */
public abstract class Ability_AIProcess {

	protected abstract Map executeInner(Map sysParams, Map busiParams, Map bpmContext) throws Exception;

	// 宿主运行服务流的入口
	public Map execute(Map sysParams, Map busiParams, Map bpmContext) throws Exception {
		return executeInner(sysParams, busiParams, bpmContext);
	}
}
