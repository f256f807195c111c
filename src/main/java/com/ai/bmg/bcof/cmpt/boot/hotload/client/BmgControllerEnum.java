/*
 * Controller names, whose name() RestTemplateClient uses as the path segment after the base URL.
 */
package com.ai.bmg.bcof.cmpt.boot.hotload.client;

/**
 * 中台控制服务器的控制器, 名称即其路径.
 */
public enum BmgControllerEnum {
	hotLoadController
}
