/*
 * Posts a JSON map to the controller server and converts the reply: url builds the address from a
 * context property, the controller and the method, and entity adds the JSON content type and this
 * component's token header.
 */
package com.ai.bmg.bcof.cmpt.boot.hotload.client;

import com.ai.bmg.bcof.cmpt.boot.hotload.config.TokenConfig;
import com.ai.bmg.bcof.engine.context.BcofContext;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

/**
 * 以JSON方式调用中台控制服务器.
 */
public class RestTemplateClient {

	private static final RestTemplate restTemplate = new RestTemplate();

	public static Object getOne(BmgControllerEnum controller, String method, Map param, Class clazz) {
		return restTemplate.postForObject(url(controller, method), entity(param), clazz);
	}

	public static String mod(BmgControllerEnum controller, String method, Map param) {
		// The body is requested as String.class, which is why the cast holds.
		return (String) getOne(controller, method, param, String.class);
	}

	private static String url(BmgControllerEnum controller, String method) {
		// With base property B, controller hotLoadController and method m, the URL is
		// B/hotLoadController/m; an unset property makes the string start with null.
		return BcofContext.ContextFactory.getContext().getProperty("bmg.controller.url") + "/" + controller.name() + "/" + method;
	}

	private static HttpEntity<Map> entity(Map param) {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		headers.set("token", TokenConfig.getInstance().getMyToken());
		// A null param is sent as an empty JSON object.
		return new HttpEntity<Map>(param == null ? new HashMap() : param, headers);
	}
}
