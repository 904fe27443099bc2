package com.zenmeto.commons.lists.filter;

import com.zenmeto.commons.lists.worker.ListManagerWorker;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Filtro que se ejecuta por cada llamada al servidor.
 * Actualiza las listas de la sesion antes de continuar con la cadena de filtros.
 *
 */
public class ListManagerFilter implements Filter {

    private static final Logger logger = Logger.getLogger(ListManagerFilter.class);

    ListManagerWorker listManagerWorker;

    /**
     * @param listManagerWorker
     *            The listManagerWorker to set.
     */
    public void setListManagerWorker(ListManagerWorker listManagerWorker) {
        this.listManagerWorker = listManagerWorker;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.Filter#destroy()
     */
    public void destroy() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest,
     *      javax.servlet.ServletResponse, javax.servlet.FilterChain)
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        if (logger.isDebugEnabled()) {
            logger.debug("doFilter(" + request + ", " + response + ", " + chain + ") - start");
        }

        // Requests that are not HTTP go on without any list update.
        if (request instanceof HttpServletRequest) {
            // getSession() makes a session when none exists, so every HTTP request passing here
            // ends up with one.
            HttpSession session = ((HttpServletRequest) request).getSession();
            // Runs before the chain so later filters and servlets see updated lists.
            // listManagerWorker must be set before the first request. An exception here stops the
            // request before the chain.
            listManagerWorker.updateLists(session);
        }
        chain.doFilter(request, response);

        // Skipped when the chain throws.
        if (logger.isDebugEnabled()) {
            logger.debug("doFilter(ServletRequest, ServletResponse, FilterChain) - end");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
     */
    public void init(FilterConfig filterConfig) throws ServletException {
    }
}
