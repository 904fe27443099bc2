/*
 * Runs the Struts validator with the library's validator-rules-onmethod.xml and the test form
 * rules. It checks that a field rule fires only while the request's "method" parameter names one
 * of the rule's methods, and it checks the rule requiring one field of a set. Before each test,
 * loadRules stores ValidatorResources built from both streams under the validator key. validate
 * then fills a PersonForm, builds a request for the /person mapping, sets the dispatch parameter,
 * and returns the form's own errors.
 */
package com.zenmeto.commons.web.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenmeto.commons.web.StrutsFixture;
import com.zenmeto.commons.web.action.BaseAction;

import java.io.InputStream;

import org.apache.commons.validator.ValidatorResources;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.validator.ValidatorForm;
import org.apache.struts.validator.ValidatorPlugIn;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** The library's rules XML, run by Struts' validator, applies a rule only on its methods. */
public class FieldChecksOnMethodTest {

	public static class PersonForm extends ValidatorForm {
		private String name, code, phone;
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public String getCode() { return code; }
		public void setCode(String code) { this.code = code; }
		public String getPhone() { return phone; }
		public void setPhone(String phone) { this.phone = phone; }
	}

	private final StrutsFixture struts = new StrutsFixture();
	/**
	 * Maps /person to BaseAction, with "method" as the request parameter that names the dispatched
	 * method.
	 */
	private final ActionMapping mapping = struts.mapping("/person", BaseAction.class, "method");

	@Before
	public void loadRules() throws Exception {
		InputStream rules = getClass().getResourceAsStream("/META-INF/validator-rules-onmethod.xml");
		InputStream forms = getClass().getResourceAsStream("/test/validation.xml");
		// The rules stream comes first and the form definitions that use its validators second.
		// The result is stored under the key ValidatorForm reads from the servlet context.
		struts.context.setAttribute(ValidatorPlugIn.VALIDATOR_KEY, new ValidatorResources(new InputStream[] {rules, forms}));
	}

	private ActionMessages validate(String method, String name, String code, String phone) {
		PersonForm form = new PersonForm();
		// The form reaches the servlet context, and so the stored resources, through its servlet.
		form.setServlet(struts.servlet);
		form.setName(name);
		form.setCode(code);
		form.setPhone(phone);
		MockHttpServletRequest request = struts.request(mapping, form);
		// The rules compare this value with the methods they list.
		request.addParameter("method", method);
		return form.validate(mapping, request);
	}

	@Test
	public void ruleRunsOnlyWhileItsMethodIsDispatched() {
		// Under "save", an empty name raises no error, because the name rule is not bound to that
		// method.
		assertTrue(validate("save", "", "C1", null).isEmpty());
		// Under "list", the empty name is required, while the empty code is not checked.
		ActionMessages errors = validate("list", "", "", null);
		assertEquals(1, errors.size("name"));
		assertEquals("errors.required", ((ActionMessage) errors.get("name").next()).getKey());
		assertEquals(0, errors.size("code"));
		// Under "search", a minimum length applies to the name: "ab" fails and "abc" passes.
		assertEquals("errors.minlength", ((ActionMessage) validate("search", "ab", null, null).get("name").next()).getKey());
		assertTrue(validate("search", "abc", null, null).isEmpty());
	}

	@Test
	public void requiredSetFieldsNeedsOneOfTheSet() {
		// A single non-empty field among name, code and phone satisfies the set; here phone "600"
		// is enough.
		assertTrue(validate("save", null, "", "600").isEmpty());
		// A name is enough even though the code is only a blank.
		assertTrue(validate("save", "Ana", " ", null).isEmpty());
		// With all three empty or blank there is exactly one error. It is reported on code, and
		// its first argument is "Codigo".
		ActionMessages errors = validate("save", "", "", " ");
		assertEquals(1, errors.size());
		ActionMessage message = (ActionMessage) errors.get("code").next();
		assertEquals("errors.required", message.getKey());
		assertEquals("Codigo", message.getValues()[0]);
	}
}
