package com.zenmeto.commons.web.strutsmenu;

import javax.servlet.jsp.PageContext;

import net.sf.navigator.displayer.CSSListMenuDisplayer;
import net.sf.navigator.displayer.MenuDisplayerMapping;

import org.apache.taglibs.standard.lang.jstl.ELEvaluator;
import org.apache.taglibs.standard.lang.jstl.ELException;
import org.apache.taglibs.standard.lang.jstl.JSTLVariableResolver;

/**
 * <p>MenuDisplayer implementation that is Expression Language aware
 * (JSTL)</p>
 */
public class ELCSSListMenuDisplayer extends CSSListMenuDisplayer {

	/**
	 * One evaluator is shared by every instance and request. The page context is passed in on each
	 * call.
	 */
	static ELEvaluator sEvaluator = new ELEvaluator( new JSTLVariableResolver() );
	
	private PageContext pageContex;

	/**
	 * Keeps the page context used to evaluate EL expressions
	 */
    public void init( PageContext pageContext, MenuDisplayerMapping mapping ) {
        super.init( pageContext, mapping );
        pageContex = pageContext;
    }

	/**
	 * Return a Message from the resource bundle
	 * 
	 * @param key
	 *            The key to lookup
	 * @return The value corresponding to the key
	 */
    public String getMessage( String key ) {
        
        // EL keys without a bundle message resolve to their evaluated value
        if ( key.startsWith( "${" ) && key.endsWith( "}" ) ) {
            try {
                
				Object val = sEvaluator.evaluate( key, pageContex, String.class, null, null );
                
                // The bundle is still asked with the raw "${...}" key, so a message defined for
                // that exact key wins over the evaluated value.
                String message = super.getMessage( key );
                
                // A "???key???" result marks a key missing from the bundle.
                if ( message.startsWith( "???" ) 
                  && message.endsWith( "???" ) ) 
                    message = (String)val;
                
                return message;
                
            } catch (ELException e) {
                // If evaluation fails, the key goes to the plain bundle lookup below.
                e.printStackTrace();
            }
        }
        return super.getMessage( key );
    }
}
