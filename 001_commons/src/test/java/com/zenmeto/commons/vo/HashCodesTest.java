/*
 * Checks that BaseVO derives its hash code from its id and that SessionObject.reset empties the
 * list, confirm value, flag, go-back name and find caller stack. Each test builds its own objects,
 * so nothing is shared between them.
 */
package com.zenmeto.commons.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenmeto.commons.web.session.SessionObject;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/** BaseVO hash codes and SessionObject.reset. */
public class HashCodesTest {

	static class Customer extends BaseVO {
		private static final long serialVersionUID = 1L;
	}

	@Test
	public void baseVOHashCodeFollowsTheId() {
		Customer customer = new Customer();
		assertEquals("", customer.getHashCode());
		// HashSet.add calls hashCode, so this expects hashing to work while the id is still unset;
		// the set itself is thrown away.
		assertTrue(new HashSet().add(customer));
		customer.setId(new Integer(57));
		assertEquals(57, customer.hashCode());
		assertEquals("57", customer.getHashCode());
	}

	@Test
	public void sessionObjectResetClearsEverything() {
		SessionObject session = new SessionObject();
		session.setList(Arrays.asList(new String[] {"x"}));
		session.setConfirm(Boolean.TRUE);
		session.setFlag("f");
		session.setGoBackForwardName("back");
		session.getFindCallerStack().push("caller");
		session.reset();
		assertNull(session.getList());
		assertNull(session.getConfirm());
		assertNull(session.getFlag());
		assertNull(session.getGoBackForwardName());
		assertTrue(session.getFindCallerStack().isEmpty());
	}
}
