/*
 * Sample flow that extends Ability_AIProcess and returns a map with one greeting built from the
 * business parameters.
 */
package com.ai.bmg.process;

import java.util.HashMap;
import java.util.Map;

import com.ai.bmg.bcof.cmpt.boot.hotload.Ability_AIProcess;

public class Ability_demo_AIProcess extends Ability_AIProcess {

	@Override
	protected Map executeInner(Map sysParams, Map busiParams, Map bpmContext) {
		Map result = new HashMap();
		// A missing name key gives the text "hello null from ...", because string concatenation
		// turns null into "null".
		result.put("greeting", "hello " + busiParams.get("name") + " from Ability_demo_AIProcess");
		return result;
	}
}
