/*
 * Takes the name field of the DynaActionForm, stores the customers found as the list of the
 * session object, numbers the search in the request attribute searchNumber, and forwards to
 * search.
 */
package com.zenmeto.example;

import com.zenmeto.commons.web.action.BaseFindAction;
import com.zenmeto.commons.web.action.helper.ActionHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Customer search: the typed text goes to SAP and the customers found are kept in the session
 * object.
 */
public class CustomerFindAction extends BaseFindAction {

	private CustomerDAO customerDao;

	/**
	 * Counts searches over all requests, because Struts shares one action instance among them. The
	 * increment runs under the instance lock, so two concurrent searches never get the same
	 * number.
	 */
	private int searches;

	public void setCustomerDao(CustomerDAO customerDao) {
		this.customerDao = customerDao;
	}

	public ActionForward search(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String name = (String) ((DynaActionForm) form).get("name");
		ActionHelper.getSessionObject(request).setList(customerDao.find(name));
		synchronized (this) {
			request.setAttribute("searchNumber", new Integer(++searches));
		}
		return mapping.findForward("search");
	}
}
