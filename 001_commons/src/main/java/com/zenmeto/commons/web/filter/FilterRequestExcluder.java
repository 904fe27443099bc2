package com.zenmeto.commons.web.filter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * FilterRequestExcluder determines if request must be excluded from filtering process. The exclussion can be made by a simple pattern or by a full RegExp.
 * The exclussion pattern can match with one concrete request (URI) or with many request if there are defined using simple pattern. For example, the exclussion pattern /gpuaa/* will match with all uri that begin in /gpuaa/ as /gpuaa/index.jsp or /gpuaa/jsp/index.jsp.
 * The exclussion RegExp is used if more complex matching is done. For example, exclussion RegExp '/.?+(js|gif|jpg|css)$' will match all request related to javascript images or css.
 * The exclussion pattern can also be composed for many patterns (separated by commas). For example, the pattern /gpuaa/*,/specialpage.jsp will match with all request on /gpuaa directory and a concrete page /specialpage.jsp.
 */
public class FilterRequestExcluder {
	
    //context & servlet mapping.
    private String[] exclussionPatterns;
    private String exclussionRegExp = null;
    
	public FilterRequestExcluder(String exclussionPattern, String exclussionRegExp) throws ServletException {
	    // The logger field is declared at the end of the class, but instance initializers run
	    // before this body, so it is already set here.
	    if ( logger.isDebugEnabled() ) {
	        logger.debug("FilterExcluder: configuring exclusion patterns.");
	    }
	    
	    //initialize urlProxyPatterns
	    if (exclussionPattern != null ) {
	        
	        // examples
	        // patterns=/gpuaa/*/
	        // patterns=/gpuaa/jsp/*/
	        // patterns=/GPUAA.*
	        
	        // patterns=/gpuaa/*/,/gpuaa/jsp/*/,/GPUAA.*
    	    if ( exclussionPattern.indexOf(',') != -1) {
    	        this.exclussionPatterns = exclussionPattern.split(",");
    	    } else {
    	        this.exclussionPatterns = new String[] { exclussionPattern };
    	    }    	    
	    }
	    
	   	// Either argument may be null; a null pattern leaves exclussionPatterns null, which
	   	// isExcludeRequest skips.
	   	this.exclussionRegExp = exclussionRegExp;
	}
	
	
	
	/**
	 * Determines if request must be excluded from filtering process of Servlet Filter.
	 * Basically, it checks if request match with any exclussion pattern or exclussion RegExp defined.
	 * A RegExp support complex exlussion request.
	 * A simple pattern is easier to write.
	 * 
	 * @param request servlet request.
	 */
	public boolean isExcludeRequest(HttpServletRequest request) {
	    boolean result = false;
        //process RegExp
        if ( this.exclussionRegExp != null) {
            // The RegExp is tried first; patterns are checked only when it is absent or does not
            // match.
            result = isExcludeByRegExp(request, exclussionRegExp); 
            if (result) {
                return true;
            }
        }
        //process simple Pattern
	    if (exclussionPatterns != null) {
	        for( int i = 0; i < exclussionPatterns.length; i++) {
	            result = isExcludeByUrlPattern(request, exclussionPatterns[i]);
	            if (result) {
	                return true;
	            }
	        }
	    }
        return false;
	}
	
	
	   
   /**
    * Checks if request exclussion pattern matches with the request URI to exclude it from filtering.
    * @param request servlet request 
    * @param exclussionPattern pattern to check
    * @return true is pattern matches else false.
    */
   private static boolean isExcludeByUrlPattern(HttpServletRequest request, String exclussionPattern) {  
       if (exclussionPattern != null) {
           boolean match = false;
           
           String contextPath = request.getContextPath();
           String servletPath = request.getServletPath();
           String requestURL = request.getRequestURI();
           String queryString = request.getQueryString();
           // URI minus the context path, e.g. context "/app" and URI "/app/gpuaa/index.jsp" give
           // "/gpuaa/index.jsp". getRequestURI never includes the query string.
           String servletMappingPath = requestURL.substring(contextPath.length());
           String requestMappingURL = (queryString != null)? servletMappingPath + "?" + queryString : servletMappingPath ;

           if (exclussionPattern.startsWith("/") && exclussionPattern.endsWith("/*")) {
               //The first service condition is satisfied if there is a match between 
               //the path minus the last character
               String matchString = exclussionPattern.substring(0, exclussionPattern.length()-1); //..../*
               if (servletMappingPath.startsWith(matchString)) {
                   match = true;
               }
           } else if (exclussionPattern.startsWith("*.")) {
               // "*.css" becomes ".css" and is compared against the full URI, with no query
               // string.
               String matchString = exclussionPattern.substring(1); //*.asd
               if (requestURL.endsWith(matchString)){ 
                   match = true;
               }
           } else if (exclussionPattern.equals("/")) {
               // "/" is compared with the servlet path only, not with the whole URI.
               match = servletPath.equals(exclussionPattern);
           } else {
               // Any other pattern must equal the path exactly, including "?query" when one is
               // present.
               if (requestMappingURL.equals(exclussionPattern)) {
                   match = true;
               }
           }
           return match;
       } else {
           return false;
       }
   }
   
   /**
    * Checks if request exclussion RegExp matches with the request URI to exclude it from filtering.
    * @param request servlet request 
    * @param exclussionRegExp regExp pattern to check
    * @return true is RegExp matches else false.
    */
   private static boolean isExcludeByRegExp(HttpServletRequest request, String exclussionRegExp) {  
       if (exclussionRegExp != null) {

           String contextPath = request.getContextPath();
           String requestURL = request.getRequestURI();
           String queryString = request.getQueryString();
           String servletMappingPath = requestURL.substring(contextPath.length());
           String requestMappingURL = (queryString != null)? servletMappingPath + "?" + queryString : servletMappingPath ;
          
           // String.matches requires the whole string to match, query string included. The
           // expression is recompiled on every call, and an invalid one throws
           // PatternSyntaxException here.
           return requestMappingURL.matches(exclussionRegExp);
       } else {
           return false;
       }
   }
	
	
	//Logger
	private Logger logger = Logger.getLogger(FilterRequestExcluder.class);
	
}//FilterRequestExcluder
