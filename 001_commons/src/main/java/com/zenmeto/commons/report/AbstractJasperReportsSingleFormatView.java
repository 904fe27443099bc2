package com.zenmeto.commons.report;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperPrint;

import org.apache.log4j.Logger;

/**
 * Clase AbstractJasperReportsSingleFormatView: vista de informe que se exporta a un unico formato
 * con el exportador que da la subclase.
 */
public abstract class AbstractJasperReportsSingleFormatView extends AbstractJasperReportView {

	private static final Logger logger = Logger.getLogger(AbstractJasperReportsSingleFormatView.class);

	/**
	 * Exporta el informe relleno a la respuesta, por su writer o por su output stream segun
	 * {@link #useWriter()}.
	 */
	protected void renderReport(final JasperPrint filledReport, final Map model,
			final HttpServletResponse response) throws JRException {

		if (logger.isDebugEnabled()) {
			logger.debug("renderReport(JasperPrint, Map, HttpServletResponse) - <-- Entrada");
		}

		response.setContentType(getContentType());

		JRExporter exporter = createExporter();
		if (getConvertedExporterParameters() != null) {
			exporter.setParameters(getConvertedExporterParameters());
		}
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, filledReport);

		try {
			if (useWriter()) {
				exporter.setParameter(JRExporterParameter.OUTPUT_WRITER, response.getWriter());
				exporter.exportReport();
				response.getWriter().flush();
			} else {
				exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, response.getOutputStream());
				exporter.exportReport();
				response.getOutputStream().flush();
			}
		} catch (IOException ex) {
			throw new JRException("No se pudo escribir el informe en la respuesta", ex);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("renderReport(JasperPrint, Map, HttpServletResponse) -  --> Salida");
		}
	}

	/**
	 * Crea el exportador del formato de la vista.
	 */
	protected abstract JRExporter createExporter();

	/**
	 * Indica si el exportador escribe texto (writer) o binario (output stream).
	 */
	protected abstract boolean useWriter();
}
