/*
 * Signals a JasperReports failure for a report with no data. Both constructors pass the same
 * message key to JRException, and the second also wraps the causing throwable.
 */
package com.zenmeto.commons.report.exception;

import net.sf.jasperreports.engine.JRException;

public class NoDataReportException extends JRException {
	
	
	private static final String NO_DATA_TO_REPORT = "errors.noDataToReport";

	@SuppressWarnings("all")
	private static final long serialVersionUID = 6726004912124274088L;
	
	/**
	 * Constructor 
	 */
	public NoDataReportException() {
		super(NO_DATA_TO_REPORT);
	}
	
	/**
	 * Constructor
	 * @param e
	 */
	public NoDataReportException(Throwable e) {
		super(NO_DATA_TO_REPORT, e);
	}

}
