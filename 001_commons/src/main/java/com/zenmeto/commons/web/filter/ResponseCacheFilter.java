/*
 * Guards against repeated submissions by keeping each session's last response.
 * SelectiveFilter.doFilter passes requests that are not excluded to doInternalFilter, which asks
 * ServletCacheUtils whether this action was already marked. On a first request it runs the chain
 * into a BinaryResponseWrapper, stores the captured response in the session's ResponseCache and
 * copies it to the real response. On a repeat it replays the stored response without running the
 * chain.
 */
package com.zenmeto.commons.web.filter;

import com.zenmeto.commons.web.response.BinaryResponseWrapper;
import com.zenmeto.commons.web.response.HttpServletResponseInfo;
import com.zenmeto.commons.web.response.ResponseCache;
import com.zenmeto.commons.web.utils.ServletCacheUtils;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ResponseCacheFilter extends SelectiveFilter {
    //default action timeout
    private long responseCacheReadTimeOut = 20000;
    
    private String requestEncoding;

 
	private FilterConfig filterConfig = null;
	
	// Logger
	private Logger logger = Logger.getLogger(this.getClass());
	
	public void init(FilterConfig filterConfig) throws ServletException {
		super.init(filterConfig);
		this.filterConfig = filterConfig;
		
        if (this.filterConfig.getInitParameter("responseCacheReadTimeOut") != null) {
            // A non-numeric value throws NumberFormatException out of init. A missing parameter
            // keeps the default of 20000.
            this.responseCacheReadTimeOut = Long.parseLong(this.filterConfig.getInitParameter("responseCacheReadTimeOut"));
        }
        
        this.requestEncoding = this.filterConfig.getInitParameter("requestEncoding");
        
        // The timeout is set through a static call, not on this filter or on a session.
        ResponseCache.setReadTimeOut(responseCacheReadTimeOut);
	}
	
	public void doInternalFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
		if (this.requestEncoding != null) {
			// This must happen before anything in the chain reads parameters, because the servlet
			// API ignores the encoding once the body has been parsed.
			request.setCharacterEncoding(this.requestEncoding);
		}
		
        //original r/w response
        BinaryResponseWrapper responseWrapper = new BinaryResponseWrapper(response);
        
        //cached response of this session
        ResponseCache responseCache = ResponseCache.getInstance(request.getSession().getId());
        
        //check double-click
        if (!ServletCacheUtils.checkAndMarkActionExpired(request)) {
            logger.debug("ResponseCacheFilter: single request.");
            // Clears the previous entry before the chain runs, so the stored info belongs to the
            // request now in progress.
            responseCache.setServletResponseInfo(null);
            
            chain.doFilter(request, responseWrapper);
            
            HttpServletResponseInfo servletResponseInfo = responseWrapper.getServletResponseInfo();
            responseCache.setServletResponseInfo(servletResponseInfo);
            // The chain wrote only into the wrapper, so the client receives nothing until this
            // copy.
            servletResponseInfo.toResponse(response);
        } else {
            logger.warn("ResponseCacheFilter: double click!");
            //do not call filter, chain!
            
            //write cached response
            HttpServletResponseInfo servletResponseInfo = responseCache.getServletResponseInfo();
            servletResponseInfo.toResponse(response);
        }
	}
	
	//destroy
    public void destroy() {
    	super.destroy();
        filterConfig = null;
    } 
}
