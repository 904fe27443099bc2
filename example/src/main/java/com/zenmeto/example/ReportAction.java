/*
 * Does no rendering itself: it puts the injected report view in the request under reportTag and
 * forwards to show, so setReportView must have run before the first request.
 */
package com.zenmeto.example;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Puts the report view where the report tag of the page looks for it.
 */
public class ReportAction extends Action {

	private CustomerReportView reportView;

	public void setReportView(CustomerReportView reportView) {
		this.reportView = reportView;
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		request.setAttribute("reportTag", reportView);
		return mapping.findForward("show");
	}
}
