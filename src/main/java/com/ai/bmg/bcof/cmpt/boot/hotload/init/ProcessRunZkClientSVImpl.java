/*
 * Handles a ZooKeeper change notification by pulling hot-load Java code from the hotLoadController
 * endpoint through RestTemplateClient, compiling it in this JVM through IBmgHotLoadSV, and posting
 * per-key results back. The node name comes from the system property abilityOperateServer.node and
 * tags every report. A path of "all" runs a full reload: fetch every key's code, clear this node's
 * records, mark the node online, load each key, then post the result map. Any other path is
 * treated as a single process key, and its outcome is posted as one inkey/value pair. The server
 * reply "1" is read as success at each step.
 */
package com.ai.bmg.bcof.cmpt.boot.hotload.init;

import com.ai.bmg.bcof.cmpt.boot.hotload.client.BmgControllerEnum;
import com.ai.bmg.bcof.cmpt.boot.hotload.client.RestTemplateClient;
import com.ai.bmg.bcof.cmpt.boot.hotload.service.impl.BmgHotLoadSVImpl;
import com.ai.bmg.bcof.cmpt.boot.hotload.service.interfaces.IBmgHotLoadSV;
import com.ai.bmg.zk.api.ZkClientSV;
import com.ai.bmg.zk.core.BmgZKFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessRunZkClientSVImpl implements ZkClientSV {

	private static final Logger log = LoggerFactory.getLogger(ProcessRunZkClientSVImpl.class);

	/**
	 * Built with new rather than injected, so it relies on BmgHotLoadSVImpl's static ClassPool,
	 * which is shared by every instance.
	 */
	private IBmgHotLoadSV bmgHotLoadSV = new BmgHotLoadSVImpl();

	@Override
	public void handle(String path) throws Exception {
		// 获取进程间通讯配置中节点域
		String node = System.getProperty("abilityOperateServer.node");
		// 确保中台zk已初始化
		BmgZKFactory.getInstance();

		// "all" is the only reserved path value; everything else is used directly as the process
		// key.
		if ("all".equals(path)) {
			// 当为all的时候，则加载全量服务流数据
			log.info("ProcessRunJVMLoader.load--{}path=all，准备加载全量的服务流数据...");

			// 获取业务服务器的全量热加载Java类数据
			Map<String, String> allHotLoadClassCode = (Map<String, String>) RestTemplateClient.getOne(
					BmgControllerEnum.hotLoadController, "getAllHotLoadClassCode", null, Map.class);

			// A null or empty map skips the delete, the online update and the final report, so
			// nothing is posted for this round.
			if (null != allHotLoadClassCode && allHotLoadClassCode.size() > 0) {

				// 在进行热加载之前，先清除本地域中可热加载服务流数据
				Map map = new HashMap();
				map.put("node", node);
				// Clearing must succeed first; any reply other than "1" skips loading and
				// reporting entirely, leaving it to the next notification.
				String ret = RestTemplateClient.mod(BmgControllerEnum.hotLoadController,
						"deleteAllAbilityOpServerHotLoadInfo", map);

				// 清除成功后，再工作热加载，清除失败后，不进行热加载。下次进入热加载环境
				if ("1".equals(ret)) {
					// 变更当前业务服务器上状态，更改为上班状态，即online
					map = new HashMap();
					map.put("node", node);
					map.put("inkey", "online");
					map.put("value", "true");
					ret = RestTemplateClient.mod(BmgControllerEnum.hotLoadController,
							"addAbilityOpServerHotLoadInfo", map);

					// 本节点域中可热加载流程数据结果集合
					Map<String, String> hotLoadResult = new HashMap<String, String>();
					hotLoadResult.put("node", node);

					// If marking the node online fails, no code is loaded and every key is
					// reported as "0".
					if ("1".equals(ret)) {
						// 开始对集合中的Java类逐个进行热加载
						Set<String> allHotLoadClassCodeKeys = allHotLoadClassCode.keySet();

						for (String key : allHotLoadClassCodeKeys) {
							String javaBlock = allHotLoadClassCode.get(key);
							// Each key has its own try, so one failing body does not stop the
							// rest. For keys A and B where B's body fails to compile, the posted
							// map is {node, A:"1", B:"0"}.
							try {
								// 将当前Java类进行热加载，如果存在，则跳过不加载，如果不存在，则进行加载
								bmgHotLoadSV.hotLoad(key, javaBlock);
								hotLoadResult.put(key, "1");
							} catch (Exception e) {
								log.error("ProcessRunJVMLoader.load--{}热加载服务流" + key + "的代码块出现异常，直接跳出热加载字节码环节，等待下次热加载过程", e);
								hotLoadResult.put(key, "0");
							}
						}
					} else {
						Set<String> allHotLoadClassCodeKeys = allHotLoadClassCode.keySet();
						for (String key : allHotLoadClassCodeKeys) {
							hotLoadResult.put(key, "0");
						}
					}
					// 最后更新本地域最终热加载数据结果集
					RestTemplateClient.mod(BmgControllerEnum.hotLoadController,
							"addAbilityOpServerHotLoadInfoMap", hotLoadResult);
				}
			}
			log.info("ProcessRunJVMLoader.load--{}path=all，加载全量的服务流数据结束!");
		} else {
			// 当path不为all的时候，则加载指定服务流名称的数据
			log.info("ProcessRunJVMLoader.load--{}path=" + path + "，加载单一的服务流数据...");
			Map param = new HashMap();
			param.put("key", path);
			String javaBlock = (String) RestTemplateClient.getOne(BmgControllerEnum.hotLoadController,
					"getHotLoadClassCode", param, String.class);

			// The result starts at "0", so an empty code block or a load failure is still
			// reported, as failure.
			Map<String, String> hotLoadResult = new HashMap<String, String>();
			hotLoadResult.put("node", node);
			hotLoadResult.put("inkey", path);
			hotLoadResult.put("value", "0");

			if (StringUtils.isNotEmpty(javaBlock)) {
				try {
					// 将当前Java类进行热加载，如果存在，则跳过不加载，如果不存在，则进行加载
					bmgHotLoadSV.hotLoad(path, javaBlock);
					hotLoadResult.put("inkey", path);
					hotLoadResult.put("value", "1");
				} catch (Exception e) {
					log.error("ProcessRunZkClientSVImpl.handle--{}热加载服务流" + path + "的代码块出现异常，等待下次热加载过程", e);
				}
			}
			// 更新热加载结果
			RestTemplateClient.mod(BmgControllerEnum.hotLoadController, "addAbilityOpServerHotLoadInfo", hotLoadResult);
			log.info("ProcessRunJVMLoader.load--{}path=" + path + "，加载单一的服务流数据结束!");
		}
	}

	/**
	 * Standalone check that fetches one fixed key's code from the controller and prints it.
	 */
	public static void main(String[] args) {
		Map param = new HashMap();
		param.put("key", "Ability_rule_sec_V1_AIProcess");
		try {
			String javaBlock = (String) RestTemplateClient.getOne(BmgControllerEnum.hotLoadController,
					"getHotLoadClassCode", param, String.class);

			System.out.println(javaBlock);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
