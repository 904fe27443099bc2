/*
 * Forwards each JCo trace callback to this class's log4j logger at debug level, with its trace
 * level and message.
 */
package com.zenmeto.commons.sap.log;

import com.sap.mw.jco.JCO;

import org.apache.log4j.Logger;

public class TraceListenerSAP implements JCO.TraceListener {
	private static Logger log = Logger.getLogger(TraceListenerSAP.class);
	@Override
	public void trace(int level,String message) {
		log.debug("Trace Level ["+level+"] Mensaje - "+message);
		
	}
}
