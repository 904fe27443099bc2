/*
 * Supplies Struts DownloadAction with a content type and a stream over an in-memory string, so
 * string data can be sent as a download. The constructor stores both values as given.
 * getContentType returns the type unchanged, and getInputStream builds a new byte stream on each
 * call. Both methods log through two separate loggers at debug and trace level.
 */
package com.zenmeto.commons.web.file;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Logger;
import org.apache.struts.actions.DownloadAction;

public class StringStreamInfo implements DownloadAction.StreamInfo {
	private static final Logger logger = Logger.getLogger(StringStreamInfo.class);
	
	private static final Log log = LogFactory.getLog(StringStreamInfo.class);
	private String contentType;
	private String data;
	
	public StringStreamInfo(String data, String contentType) {
		this.contentType = contentType;
		this.data =  data;
	}
	
	public String getContentType() {
		if (logger.isDebugEnabled()){
			logger.debug("getContentType() - start");
		}

        log.debug("getContentType()");
        log.debug("==> getContentType()");
        if (log.isTraceEnabled()){
            log.trace("{" + contentType + "}");
        }		
		if (logger.isDebugEnabled()){
			logger.debug("getContentType() - end");
		}
		return contentType;
	}
	
	public InputStream getInputStream() {
		if (logger.isDebugEnabled()){
			logger.debug("getInputStream() - start");
		}

        log.debug("getInputStream()");
        // getBytes() uses the platform default charset. A null data value fails here with a
        // NullPointerException, not in the constructor.
        ByteArrayInputStream bis = new ByteArrayInputStream(data.getBytes());
        if (log.isTraceEnabled()){
            log.trace("{" + bis + "}");
        }		
		if (logger.isDebugEnabled()){
			logger.debug("getInputStream() - end");
		}
		return bis;
	}
}
