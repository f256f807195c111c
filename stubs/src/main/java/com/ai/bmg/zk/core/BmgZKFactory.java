package com.ai.bmg.zk.core;

/**
 * Stand-in for the platform's ZooKeeper factory: a plain singleton, no ZooKeeper behind it.
 */
public class BmgZKFactory {

	private static final BmgZKFactory instance = new BmgZKFactory();

	public static BmgZKFactory getInstance() {
		return instance;
	}
}
