/*
 * Renders a JasperReports HTML view into the page at the place where the tag sits, and then lets
 * the tag body follow. The view is left by earlier request handling under the request attribute
 * reportTag.
 */
package com.zenmeto.commons.web.tag;

import com.zenmeto.commons.report.JasperReportsHtmlView;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

public class ReportTag extends TagSupport  {

	private static final long serialVersionUID = 1L;
	
	private static final String REPORT_TAG = "reportTag";
	
    private static final Logger logger = Logger.getLogger(ReportTag.class);

	/*
	 *  (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() throws JspException {
	    if(logger.isDebugEnabled()){
	        logger.debug("doStartTag() - <-- Entrada");
	    }

		super.doStartTag();
		// Without that attribute, nothing is rendered and only the body is included.
		JasperReportsHtmlView report = (JasperReportsHtmlView) pageContext.getRequest().getAttribute(REPORT_TAG);
		if(report!=null){
		    
	        try {
	            // An empty model is passed on every render.
	            HashMap model = new HashMap();
                report.renderMergedOutputModel(model,(HttpServletRequest) pageContext.getRequest(), (HttpServletResponse) pageContext.getResponse());
            } catch (Exception e) {
                // Render failures are logged and swallowed, so the page and the tag body still
                // render.
                logger.error("doStartTag()",e);
                e.printStackTrace();
            }
		}
	    if(logger.isDebugEnabled()){
	        logger.debug("doStartTag() - --> Salida");
	    }
	 	// EVAL_BODY_INCLUDE makes the container evaluate the tag body after the report output.
	 	return(EVAL_BODY_INCLUDE);
		
	}
}
