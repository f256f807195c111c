/*
 * Process-wide singleton that maps a flow key to its loaded Ability_AIProcess instance, held in a
 * ConcurrentHashMap so threads can share it.
 */
package com.ai.bmg.bcof.cmpt.boot.hotload.cache;

import com.ai.bmg.bcof.cmpt.boot.hotload.Ability_AIProcess;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 已热加载服务流的内存缓存.
 */
public class BmgHotLoadObjL2Cache {

	private static final BmgHotLoadObjL2Cache instance = new BmgHotLoadObjL2Cache();

	private final Map<String, Ability_AIProcess> cache = new ConcurrentHashMap<String, Ability_AIProcess>();

	private BmgHotLoadObjL2Cache() {
	}

	public static BmgHotLoadObjL2Cache getInstance() {
		return instance;
	}

	public boolean has(String key) {
		return cache.containsKey(key);
	}

	public void write(String key, Ability_AIProcess process) {
		// Replaces any instance already stored under the same key; a null key or value throws
		// NullPointerException.
		cache.put(key, process);
	}

	public Ability_AIProcess read(String key) {
		// Gives null for a key that was never written.
		return cache.get(key);
	}
}
