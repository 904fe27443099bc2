/*
 * Search action that clears the session list on init and uses the top of the find caller stack to
 * decide where cancel and selection lead. With an empty stack it runs standalone: cancel uses the
 * mapping's "cancel" forward and selection targets its "edit" forward. Otherwise it redirects to
 * the caller's cancel URL and builds the selection URL from the caller's entry. It only peeks at
 * the stack, leaving the pop to the caller's restoreFindCallerInfo.
 */
package com.zenmeto.commons.web.action;

import com.zenmeto.commons.web.action.helper.ActionHelper;
import com.zenmeto.commons.web.session.SessionObject;
import com.zenmeto.commons.web.vo.FindCallerInfo;

import java.util.Stack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class BaseFindAction extends BaseAction {
    /**
     * Prepare empty list
     */
    public ActionForward init(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        SessionObject sessionObject = ActionHelper.getSessionObject(request);
        // Dropping the previous results before the base init means the find screen starts with no
        // list.
        sessionObject.setList(null);
        return super.init(mapping, form, request, response);
    }

    protected ActionForward cancelled(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        SessionObject sessionObject = ActionHelper.getSessionObject(request);
        Stack findReturnStack = sessionObject.getFindCallerStack();
        // An empty stack means the find screen was opened directly rather than from another
        // action.
        if (findReturnStack.isEmpty()) {
            return super.cancelled(mapping, form, request, response);
        } else {
            // Peeks instead of popping, so the entry stays on the stack for the caller's
            // restoreFindCallerInfo.
            FindCallerInfo findCallerInfo = (FindCallerInfo) findReturnStack.peek();
            // redirect to the cancel URL of the caller action
            ActionForward forward = new ActionForward(findCallerInfo.getCancelURL());
            // A redirect makes the browser send a new request to the caller's URL, whose query
            // string selects the callback method.
            forward.setRedirect(true);
            return forward;
        }
    }

    /**
     * Return state of the find chain
     */
    protected boolean isFindChainActive(HttpServletRequest request) {
        SessionObject sessionObject = ActionHelper.getSessionObject(request);
        Stack findReturnStack = sessionObject.getFindCallerStack();
        // True while at least one caller entry waits on the stack.
        return !findReturnStack.isEmpty();
    }

    /**
     * Return extra info of the find chain
     */
    protected Object getFindChainExtraInfo(HttpServletRequest request) {
        SessionObject sessionObject = ActionHelper.getSessionObject(request);
        Stack findReturnStack = sessionObject.getFindCallerStack();
        if (!findReturnStack.isEmpty()) {
            FindCallerInfo findCallerInfo = (FindCallerInfo) findReturnStack.peek();
            return findCallerInfo.getExtraInfo();
        }

        // Null when no find chain is active.
        return null;
    }

    /**
     * Create selection url according to information on find chain stack
     */
    protected void resolveSelectionURL(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        SessionObject sessionObject = ActionHelper.getSessionObject(request);
        Stack findReturnStack = sessionObject.getFindCallerStack();
        if (findReturnStack.isEmpty()) {
            // Standalone selection goes to the "edit" forward under the context path, e.g. "/app"
            // plus "/do/order/edit" gives "/app/do/order/edit".
            request.setAttribute("findSelectionURL", new StringBuffer().append(request.
                    getContextPath()).append(mapping.findForward("edit").getPath()).toString());
        } else {
            FindCallerInfo findCallerInfo = (FindCallerInfo) findReturnStack.peek();
            // Inside a chain, the caller's URL gets the context prefix, e.g.
            // "/app/do/order/edit?method=select".
            request.setAttribute("findSelectionURL", new StringBuffer().append(request.
                    getContextPath()).append(findCallerInfo.getSelectionURL()).toString());
        }
    }

}
