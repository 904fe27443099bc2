/*
 * Configures an HTML report view: the constructor fixes content type and exporter settings, and
 * subclasses still supply data and messages.
 */
package com.zenmeto.commons.report;

import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporterParameter;

/**
 * Clase JasperReportsHtmlView.
 */
public abstract class JasperReportsHtmlView extends
		AbstractJasperReportsSingleFormatView {

	private static final String IMG_BLANK = "../img/null.";

	private static final String HTML_HEADER_CODE = "<h1> Informe </h1>";

	private static final String UTF_8 = "UTF-8";

	/**
	 * Constructor de JasperReportsHtmlView.
	 */
	public JasperReportsHtmlView() {

		// Replaces the base default, which names ISO-8859-1, while the exporter below writes
		// UTF-8.
		setContentType("text/html");

		/* Codificación, cabecera HTML y URI de imágenes del exportador */
		Map params = new HashMap();

		// Keys must be JRExporterParameter objects, because the base class throws
		// IllegalArgumentException for any other key when it converts this map at context
		// start-up.
		params.put(JRExporterParameter.CHARACTER_ENCODING, UTF_8);
		params.put(JRHtmlExporterParameter.HTML_HEADER, HTML_HEADER_CODE);
		params.put(JRHtmlExporterParameter.IMAGES_URI, IMG_BLANK);

		setExporterParameters(params);

	}

	protected JRExporter createExporter() {
		return new JRHtmlExporter();
	}

	protected boolean useWriter() {
		return true;
	}

}
