/*
 * Checks MailAttach's prop counting and the per-field rules of merge.
 */
package com.brasaria.logic.model.mail;

import static org.junit.Assert.assertEquals;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import org.junit.Test;

public class MailAttachTest {
	
	@Test
	public void addPropAddsUpFromTheEmptyMap() {
		MailAttach attach = new MailAttach();
		attach.addProp("nitro", 2);
		attach.addProp("nitro", 3);
		assertEquals(ImmutableMap.of("nitro", 5), attach.getProps());
	}
	
	@Test
	public void mergeFollowsItsRules() {
		MailAttach attach = new MailAttach(null, 5, 1, 2, Maps.newHashMap(ImmutableMap.of("nitro", 1)));
		// expected: certificate takes 4, coin sums 5 + 3 = 8, money null becomes 7, prestige keeps
		// 1 against null, props add to nitro 3 and tire 1.
		attach.merge(new MailAttach(7, 3, null, 4, ImmutableMap.of("nitro", 2, "tire", 1)));
		assertEquals(Integer.valueOf(4), attach.getCertificate());
		assertEquals(Integer.valueOf(8), attach.getCoin());
		assertEquals(Integer.valueOf(7), attach.getMoney());
		assertEquals(Integer.valueOf(1), attach.getPrestige());
		assertEquals(ImmutableMap.of("nitro", 3, "tire", 1), attach.getProps());
	}
	
}
