/*
 * Gets the customerDao bean from the web application context, searches with the id parameter, and
 * returns the single match as an XML fragment; zero matches or several make it throw.
 */
package com.zenmeto.example;

import com.zenmeto.commons.web.action.jx.BaseAjaxActionSupport;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * The customer of the id parameter as XML; an unknown id gives a 500.
 */
public class CustomerAjaxAction extends BaseAjaxActionSupport {

	public String getXmlContent(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		CustomerDAO customerDao = (CustomerDAO) getWebApplicationContext().getBean("customerDao");
		// String.valueOf turns a missing parameter into the text null. find sends the value as
		// NAME, which the example system also matches inside names, so a text such as ana finds
		// several customers.
		List found = customerDao.find(String.valueOf(request.getParameter("id")));
		if (found.size() != 1) {
			throw new IllegalArgumentException("No customer " + request.getParameter("id"));
		}
		CustomerVO customer = (CustomerVO) found.get(0);
		return "<customer id=\"" + customer.getId() + "\"><name>" + customer.getName() + "</name><city>"
				+ customer.getCity() + "</city></customer>";
	}
}
