/*
 * Checks TokenConfig's own token and testToken against expected name and password pairs, including
 * one where the password equals the name.
 */
package com.ai.bmg.bcof.cmpt.boot.hotload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.bmg.bcof.cmpt.boot.hotload.config.TokenConfig;
import com.ai.bmg.bcof.cmpt.boot.hotload.util.TokenUtil;

import org.junit.jupiter.api.Test;

class TokenConfigTest {

	@Test
	void tokensComeFromTokenXml() {
		TokenConfig config = TokenConfig.getInstance();
		assertEquals(TokenUtil.getToken("hotload", "hotload-pwd"), config.getMyToken());
		assertTrue(config.testToken(TokenUtil.getToken("bmg-controller", "controller-pwd")));
		// an empty pwd stands for the name
		assertTrue(config.testToken(TokenUtil.getToken("bmg-host", "bmg-host")));
		// A known name with a wrong password is refused.
		assertFalse(config.testToken(TokenUtil.getToken("bmg-controller", "other")));
		// The component's own token does not pass testToken, so its own token and the accepted
		// tokens are kept apart.
		assertFalse(config.testToken(config.getMyToken()));
	}
}
