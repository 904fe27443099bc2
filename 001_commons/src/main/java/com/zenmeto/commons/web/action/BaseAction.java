/*
 * Base Struts action giving its subclasses shared helpers: dispatch keys for buttons, error and
 * info messages queued on the request, no-cache response headers, and a session stack of find
 * caller entries. saveFindCallerInfo pushes the current form, the session list, extra info and a
 * callback URL onto that stack before moving to a find screen. restoreFindCallerInfo later pops
 * the entry and copies the saved form back. The init, cancel and delete handlers only choose named
 * forwards of the mapping, and initFromMenu resets the session object before running init.
 */
package com.zenmeto.commons.web.action;

import com.zenmeto.commons.business.exception.ModelException;
import com.zenmeto.commons.business.exception.ModelMessage;
import com.zenmeto.commons.web.action.helper.ActionHelper;
import com.zenmeto.commons.web.form.InitializableForm;
import com.zenmeto.commons.web.session.SessionObject;
import com.zenmeto.commons.web.vo.FindCallerInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class BaseAction extends MethodKeyResourceDispatchActionSupport {

    /**
     * Mapping of additional keys that can cause execution of selected lookup methods.
     * The method name provided by the keys is returned
     */
    @Override
    protected Map getKeyMethodMap() {
        // A fresh map is built on each call; "button.delete.confirm", for example, sends the
        // request to delete.
        Map map = new HashMap();
        map.put("button.init", "init");
        map.put("button.delete.confirm", "delete");
        map.put("button.delete.cancel", "cancelDelete");
        return map;
    }

    /**
     * Sets response headers asking browsers and proxies not to reuse a cached copy of the page.
     */
    protected void noCache(HttpServletResponse response) {
        //borrar caché de navegador
        response.setHeader("Cache-Control", "no-cache");
        response.setHeader("Cache-Control", "must-revalidate");
        response.setHeader("Cache-Control", "max-age=1");
        response.setHeader("Cache-Control", "no-cache");
        response.setIntHeader("Expires", 0);
        response.setHeader("Pragma", "no-cache");
    }

    public void addError(HttpServletRequest request, String strKey) {
        // Fetches the errors already queued on the request and saves the list back, so earlier
        // errors are kept and the new one is appended.
        ActionMessages errors = getErrors(request);
        errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(strKey));
        saveErrors(request, errors);
    }

    public void addError(HttpServletRequest request, String strKey, String[] values) {
        ActionMessages errors = getErrors(request);
        errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(strKey, values));
        saveErrors(request, errors);
    }

    public void addError(HttpServletRequest request, ModelException modelException) {
        ActionMessages errors = getErrors(request);
        // When the exception has no detailed messages, its single message key is used instead,
        // with no substitution values.
        if (modelException.getMessages().size() > 0) {
            Iterator itr = modelException.getMessages().iterator();
            while (itr.hasNext()) {
                ModelMessage modelMessage = (ModelMessage) itr.next();
                // A message that is not a resource key is shown as literal text.
                errors.add(ActionMessages.GLOBAL_MESSAGE, modelMessage.isResource()
                        ? new ActionMessage(modelMessage.getKey(), modelMessage.getValues())
                        : new ActionMessage(modelMessage.getMessage(), false));
                saveErrors(request, errors);
            }
        } else {
            errors.add(ActionMessages.GLOBAL_MESSAGE,
                    new ActionMessage(modelException.getMsgKey(), null));
            saveErrors(request, errors);
        }
    }

    public void addMessage(HttpServletRequest request, String strKey) {
        ActionMessages messages = getMessages(request);
        messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(strKey));
        saveMessages(request, messages);
    }

    public void addMessage(HttpServletRequest request, String strKey, String[] values) {
        ActionMessages messages = getMessages(request);
        messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(strKey, values));
        saveMessages(request, messages);
    }

    /**
     * Native actions can save and restore information about calling conditions by defining stack
     * of find conditions. Each entry on this stack remembers a URL of a target for navigation into
     * this action cancel command and also selection command
     * 
     * This method pushes into this stack a conditions entry
     */
    protected void saveFindCallerInfo(HttpServletRequest request, ActionForm form,
    		String callBackMethod, Object extraInfo) {
        // Needs a session object and the Struts mapping attributes on both the servlet context and
        // the request; a missing attribute fails with a NullPointerException.
        SessionObject sessionObject = ActionHelper.getSessionObject(request);
        Stack findReturnStack = sessionObject.getFindCallerStack();
        FindCallerInfo findCallerInfo = new FindCallerInfo();
        findCallerInfo.setForm(form);
        findCallerInfo.setList(sessionObject.getList());
        findCallerInfo.setExtraInfo(extraInfo);
        String strutsServletMapping = (String) getServletContext().
                getAttribute("org.apache.struts.action.SERVLET_MAPPING");
        StringBuffer sb = new StringBuffer(strutsServletMapping.replaceAll("\\*",
                request.getPathInfo()).replaceAll("//", "/"));
        sb.append('?');
        ActionMapping mapping =
                (ActionMapping) request.getAttribute("org.apache.struts.action.mapping.instance");

        // Appends the dispatch parameter name and the callback method, for example
        // "/do/order/edit?method=select", so returning to this URL runs callBackMethod.
        String parameter = mapping.getParameter();
        sb.append(parameter);
        sb.append('=');
        sb.append(callBackMethod);
        String URL = sb.toString();
        findCallerInfo.setSelectionURL(URL);
        // Selection and cancel both return to the same callback URL.
        findCallerInfo.setCancelURL(URL);
        // The newest caller sits on top of the stack, and BaseFindAction reads it with peek.
        findReturnStack.push(findCallerInfo);
    }
    
    /**
     * Remove and restore back an entry from conditions caller stack
     */
    protected Object restoreFindCallerInfo(HttpServletRequest request, ActionForm form) throws Exception {
        SessionObject sessionObject = ActionHelper.getSessionObject(request);
        Stack findReturnStack = sessionObject.getFindCallerStack();
        // Pops the entry pushed by saveFindCallerInfo; with an empty stack, java.util.Stack throws
        // EmptyStackException.
        FindCallerInfo findCallerInfo = (FindCallerInfo) findReturnStack.pop();
        sessionObject.setList(findCallerInfo.getList());
        // Copies the saved form's properties into the current form, so the caller's screen comes
        // back as it was left.
        BeanUtils.copyProperties(form, findCallerInfo.getForm());
        return findCallerInfo.getExtraInfo();
    }

    /**
     * Similar to init but it also cleans user session params
     * 
     * This should be used by the action to which the user is directed from menu
     */
    public ActionForward initFromMenu(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        SessionObject sessionObject = ActionHelper.getSessionObject(request);
        // The reset has to come before init, so init works on the cleared session state.
        sessionObject.reset();
        return init(mapping, form, request, response);
    }

    /**
     * Basic initialization
     */
    public ActionForward init(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // clear form for initialization if supported
        if (form instanceof InitializableForm) {
            ((InitializableForm) form).init(request);
        }
        // Returns null when the mapping declares no "init" forward.
        return mapping.findForward("init");
    }

    /**
     * Forwards to the "cancel" target
     */
    protected ActionForward cancelled(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Wraps the configured forward in a new instance, so the result can be changed without
        // altering the mapping's forward; execute returns it whenever it is not null.
        ActionForward forward = new ActionForward(mapping.findForward("cancel"));
        return forward;
    }

    public ActionForward confirmDelete(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Shows the confirmation step; the button.delete.confirm and button.delete.cancel keys
        // then lead to delete or cancelDelete.
        return mapping.findForward("confirmDelete");
    }

    public ActionForward delete(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        // In this base class, delete removes nothing and just goes back to the "find" forward.
        return mapping.findForward("find");
    }

    public ActionForward cancelDelete(ActionMapping mapping, ActionForm form,
    		HttpServletRequest request, HttpServletResponse response) throws Exception {
        return mapping.findForward("find");
    }


}
