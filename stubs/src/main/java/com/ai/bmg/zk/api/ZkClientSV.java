package com.ai.bmg.zk.api;

/**
 * Stand-in for the platform's ZooKeeper client API: it calls handle on a hot-load notice.
 */
public interface ZkClientSV {

	void handle(String path) throws Exception;
}
