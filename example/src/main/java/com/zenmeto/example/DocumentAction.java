/*
 * upload splits the uploaded file name at its last dot into name and format, has fileHelper store
 * the stream for that DocumentVO, and keeps the document in the session under document. download
 * reads the document back from the session, gets its file from fileHelper, and streams it under
 * the download name from the helper. On error, both add a message and forward to init.
 */
package com.zenmeto.example;

import com.zenmeto.commons.web.action.BaseAction;
import com.zenmeto.commons.web.action.helper.ActionHelper;
import com.zenmeto.commons.web.file.FileHelper;
import com.zenmeto.commons.web.file.FileStreamInfo;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.upload.FormFile;

/**
 * Stores the uploaded document with FileHelper and downloads it again.
 */
public class DocumentAction extends BaseAction {

	private FileHelper fileHelper;

	public void setFileHelper(FileHelper fileHelper) {
		this.fileHelper = fileHelper;
	}

	private DocumentVO document(HttpServletRequest request) {
		return (DocumentVO) request.getSession().getAttribute("document");
	}

	public ActionForward upload(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		FormFile file = (FormFile) ((DynaActionForm) form).get("file");
		// A position below 1 rejects names with no dot and names whose only dot comes first, such
		// as .txt, so the base name is never empty. report.pdf gives report and pdf, a.b.pdf gives
		// a.b and pdf, and a trailing dot leaves an empty format.
		if (file == null || file.getFileName().lastIndexOf('.') < 1) {
			addError(request, "error.document");
			return mapping.findForward("init");
		}
		String fileName = file.getFileName();
		DocumentVO document = new DocumentVO(fileName.substring(0, fileName.lastIndexOf('.')),
				fileName.substring(fileName.lastIndexOf('.') + 1));
		fileHelper.upLoadFile(file.getInputStream(), document);
		request.getSession().setAttribute("document", document);
		addMessage(request, "message.document.stored");
		return mapping.findForward("init");
	}

	public ActionForward download(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Download works only after an upload in the same session; a null from getFile also leads
		// to the error.
		File file = document(request) == null ? null : fileHelper.getFile(document(request));
		if (file == null) {
			addError(request, "error.document.none");
			return mapping.findForward("init");
		}
		ActionHelper.downLoadFile(new FileStreamInfo(file), fileHelper.getFileNameToDownLoad(document(request)), request,
				response);
		// Null tells Struts that no forward follows, because the response already carries the
		// file.
		return null;
	}
}
