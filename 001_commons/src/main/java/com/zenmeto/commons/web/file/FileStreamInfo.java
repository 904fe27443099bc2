/*
 * Gives Struts' DownloadAction, or ActionHelper.downLoadFile, a file's content type and a fresh
 * buffered stream over it. The content type is either passed in or looked up from the file name in
 * TiposMime defaults, falling back to text/plain.
 */
package com.zenmeto.commons.web.file;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Logger;
import org.apache.struts.actions.DownloadAction;

public class FileStreamInfo
	implements DownloadAction.StreamInfo {
	
	private static final Logger logger = Logger.getLogger(FileStreamInfo.class);
	
	private static final String TEXT_PLAIN = "text/plain";
	
	private static final Log log = LogFactory.getLog(FileStreamInfo.class);
	private File file;
	private String contentType;
	
	public FileStreamInfo(File file) {
		this.file = file;
		// A new TiposMime is built and its defaults are read on every construction.
		TiposMime mime = new TiposMime();
		mime.readDefaults();
		if( mime.getMimeType(file.getName()) != null ){
			contentType = mime.getMimeType(file.getName()); 
		}else{
			contentType = TEXT_PLAIN;
		}
	}
	

	/**
	 * No lookup is done here, so the content type is exactly what the caller passes.
	 */
	public FileStreamInfo(File file,String contentType) {
		this.contentType = contentType;
		this.file = file;
	}
	
	public String getContentType() {
		logger.debug("getContentType() - start");

		log.debug("getContentType()");
		log.debug("==> getContentType()");
        if (log.isTraceEnabled())
        {
            log.trace(
                "{" + contentType + "}");
        }

        logger.debug("getContentType() - end");
		return contentType;
	}
	/**
	 * Each call opens a new stream, which the caller must close. The file is checked when this is
	 * called, not at construction, and a missing or unreadable file raises FileNotFoundException
	 * with its absolute path.
	 */
	public InputStream getInputStream() throws IOException {
		logger.debug("getInputStream() - start");

		log.debug("getInputStream()");
        
		FileInputStream fis = null;
		BufferedInputStream bis= null;
		if( file.exists() && file.canRead() ){
			fis = new FileInputStream(file);
			bis = new BufferedInputStream( fis );
			if (log.isTraceEnabled())
	        {
	            log.trace(
	                "{" + bis + "}");
	        }
			logger.debug("getInputStream() - end");
			return bis;
		}
		else{
			throw new FileNotFoundException(file.getAbsolutePath());
		}
							
	}
	
}
