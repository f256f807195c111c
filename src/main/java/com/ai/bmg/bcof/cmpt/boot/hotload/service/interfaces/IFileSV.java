/*
 * Single-method contract that takes a Spring MultipartFile upload and returns an untyped result.
 */
package com.ai.bmg.bcof.cmpt.boot.hotload.service.interfaces;

import org.springframework.web.multipart.MultipartFile;

public interface IFileSV {

	// 存放并加载上传的服务流jar包
	Object uploadAndLoadProcessJar(MultipartFile file) throws Exception;
}
