package com.zenmeto.commons.web.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Selective Filter base class for deciding is request must/can be excluded from filtering process.
 * The exclussion can be done by simple pattern or by RegExp if more complex filter exclussion is needed.
 */
public abstract class SelectiveFilter implements Filter {
	
	//Logger
	private Logger logger = Logger.getLogger(SelectiveFilter.class);
	
    //context & servlet mapping.
    private FilterRequestExcluder requestExcluder;

	public void init(FilterConfig filterConfig) throws ServletException {
	    if ( logger.isDebugEnabled() ) {
	        logger.debug("SelectiveFilter: configuring filter.");
	    }
	    // Subclasses overriding init must call super.init, or requestExcluder stays null and
	    // doFilter throws NullPointerException.
	    requestExcluder = new FilterRequestExcluder(filterConfig.getInitParameter("exclussionPattern"), filterConfig.getInitParameter("exclussionRegExp"));
	}

    
	/* 
	 * Method destroy
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {
        if ( logger.isDebugEnabled() ) {
            logger.debug("SelectiveFilter: destroying filter.");
        }
		// After destroy, both fields are null, so doFilter must not be called again.
		logger = null;
		requestExcluder = null;
	}

	/* 
	 * Method doFilter
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest,
	 *      javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse,
			FilterChain chain) throws IOException, ServletException {
        // Only HTTP requests are supported; any other request type throws ClassCastException here.
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;

	    // Excluded requests skip doInternalFilter entirely and go straight down the chain
	    // unchanged.
	    if ( requestExcluder.isExcludeRequest(request) ) {
	        if ( logger.isDebugEnabled() ) {
	            logger.debug("SelectiveFilter: ignoring request.");
	        }
			//no-filter
			chain.doFilter(servletRequest, servletResponse);
		} else {
	        if ( logger.isDebugEnabled() ) {
	            logger.debug("SelectiveFilter: filtering request.");
	        }
	        doInternalFilter(request, response, chain);
		}//else
	}

	
	/**
	 * Called only for requests that are not excluded; the implementation is responsible for
	 * continuing the chain itself.
	 */
	protected abstract void doInternalFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException;
}
