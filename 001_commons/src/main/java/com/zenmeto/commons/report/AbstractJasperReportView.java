package com.zenmeto.commons.report;

import com.zenmeto.commons.report.exception.NoDataReportException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JRRewindableDataSource;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JRCompiler;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContextException;
import org.springframework.context.support.MessageSourceResourceBundle;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.core.io.Resource;
import org.springframework.web.context.support.WebApplicationObjectSupport;

/**
 * 
 * Clase AbstractJasperReportView.
 * 
 * 
 */
public abstract class AbstractJasperReportView extends WebApplicationObjectSupport {

	/**
	 * Paramatro REPORT_PARAMETER.
	 */
	public static final String REPORT_PARAMETER = "reportParameter";

	/**
	 * Parametro REPORT_TEMPLATE.
	 */
	public static final String REPORT_TEMPLATE = "reportTemplate";

	private static final String JRXML = ".jrxml";

	private static final String JASPER = ".jasper";

	/**
	 * Constante DEFAULT_CONTENT_TYPE.
	 */
	public static final String DEFAULT_CONTENT_TYPE = "text/html; charset=ISO-8859-1";

	private String url;

	private String contentType = DEFAULT_CONTENT_TYPE;

	private String contentDisposition = DEFAULT_CONTENT_DISPOSITION_INLINE;

	private Properties headers;

	private JRCompiler reportCompiler;

	private JasperReport report;

	private ResourceBundleMessageSource messageSource;

	private Map convertedExporterParameters;

	private Map exporterParameters = new HashMap();

	private static final Logger logger = Logger.getLogger(
			AbstractJasperReportView.class);

	/**
	 * Constante HEADER_CONTENT_DISPOSITION.
	 */
	protected static final String HEADER_CONTENT_DISPOSITION =
			"Content-Disposition";

	/**
	 * Constante DEFAULT_CONTENT_DISPOSITION_INLINE.
	 */
	protected static final String DEFAULT_CONTENT_DISPOSITION_INLINE = "inline";

	/**
	 * Runs once at context startup and is final so subclasses cannot skip the steps. The url must
	 * already be set, and the report is loaded here, so a bad template fails startup rather than
	 * the first request.
	 */
	protected final void initApplicationContext()
			throws ApplicationContextException {

		if (logger.isDebugEnabled()) {
			logger.debug("initApplicationContext() - <-- Entrada");
		}

		// The application context has to be available before getResource can resolve the url.
		super.initApplicationContext();

		Resource mainReport = getApplicationContext().getResource(getUrl());
		report = loadReport(mainReport);
		convertExporterParameters();

		// A default Content-Disposition header is only added when no headers were configured. With
		// custom headers, contentDisposition is ignored, and changing it after startup has no
		// effect.
		if (headers == null) {
			headers = new Properties();
			headers.setProperty(HEADER_CONTENT_DISPOSITION,
					getContentDisposition());
		}

		if (logger.isDebugEnabled()) {
			logger.debug("initApplicationContext() -  --> Salida");
		}

	}

	private JasperReport loadReport(final Resource resource)
			throws ApplicationContextException {

		if (logger.isDebugEnabled()) {
			logger.debug("loadReport(Resource) - <-- Entrada");
		}

		InputStream is = null;
		try {
			String fileName = resource.getFilename();
			// The file extension alone decides the path. ".jasper" is read as an already compiled
			// report, ".jrxml" is parsed and compiled on every load, and any other name is
			// rejected.
			if (fileName.endsWith(JASPER)) {
				if (logger.isInfoEnabled()) {
					logger.info(new StringBuffer().
							append("Cargando un informe pre compilado desde  ")
							.append(resource).toString());
				}
				is = resource.getInputStream();
				return (JasperReport) JRLoader.loadObject(is);
			} else if (fileName.endsWith(JRXML)) {
				if (logger.isInfoEnabled()) {
					logger.info(new StringBuffer().
							append("Cargando un informe no compilado ")
							.append(resource).toString());
				}
				is = resource.getInputStream();
				JasperDesign design = JRXmlLoader.load(is);
				JasperReport returnJasperReport = null;
				// A configured compiler takes precedence over the library's default compile
				// manager.
				if (reportCompiler != null) {
					returnJasperReport = this.reportCompiler.
							compileReport(design);
				} else {
					returnJasperReport = JasperCompileManager.compileReport
							(design);
				}
				if (logger.isDebugEnabled()) {
					logger.debug("loadReport(Resource) -  --> Salida");
				}
				return returnJasperReport;
			} else {
				// This exception is not wrapped, unlike the IO and JR failures below, which become
				// ApplicationContextException.
				throw new IllegalArgumentException(new StringBuffer()
						.append("El informe tiene que acabar con .jasper o .jrxml [")
						.append(getUrl()).append("] must end in either ")
						.toString());
			}
		} catch (IOException ex) {
			logger.error("loadReport(Resource)", ex);
			throw new ApplicationContextException(new StringBuffer()
					.append("No se pudo cargar el recurso para el informe [")
					.append(getUrl()).append("]").toString(), ex);
		} catch (JRException ex) {
			logger.error("loadReport(Resource)", ex);
			throw new ApplicationContextException(
					new StringBuffer()
					.append("No se pudo cargar el recurso para el informe [")
					.append(getUrl()).append("]").toString(), ex);
		} finally {
			// The report has been read whole, or could not be, so the stream is closed on every
			// path.
			if (is != null) {
				try {
					is.close();
				} catch (IOException ex) {
					logger.error("loadReport(Resource)", ex);
				}
			}
		}

	}

	/**
	 * Llamada por el disparador para renderizar la salida del modelo para un
	 * informe JasperReports. Se debe llamar a la implementación del método
	 * {@link #renderReport} para realizar el renderizado real.
	 * 
	 * @param model
	 *            Parametros de entrada del informe.
	 * @param request
	 *            Request.
	 * @param response
	 *            Response.
	 * @throws JRException
	 *             Error.
	 */
	public void renderMergedOutputModel(final Map model,
			final HttpServletRequest request,
			final HttpServletResponse response) throws JRException {

		if (logger.isDebugEnabled()) {
			logger.debug(
					"renderMergedOutputModel(Map, HttpServletRequest, HttpServletResponse) - <-- Entrada"
							);
		}

		// The model map is modified in place. The locale, the bundle and the exporter parameters
		// are added to it, and then it is passed to the fill as the report parameter map.
		exposeLocalizationContext(model, request);
		// The exporter parameters are merged as configured, not the converted map, so their values
		// reach the model without the "true"/"false" to Boolean conversion.
		model.putAll(getExporterParameters());

		// Llenado del informe.
		JasperPrint filledReport = fillReport(model);

		// Prepara el informe para su renderizado.
		postProcessReport(filledReport, model);

		// Limpia el cuerpo de la respuesta antes de renderizar el informe.
		if (!response.isCommitted()) {
			// Reset clears any buffered body and headers. Headers are therefore only written after
			// it, and only when the response is not yet committed. A committed response is still
			// rendered, but without the configured headers.
			response.reset();
			populateHeaders(response);
		}

		// Finalmente renderiza el informe.
		renderReport(filledReport, model, response);

		if (logger.isDebugEnabled()) {
			logger.debug(
					"renderMergedOutputModel(Map, HttpServletRequest, HttpServletResponse) -  --> Salida"
							);
		}

	}

	/**
	 * Añade al Map el locale de la request y, si el informe no tiene
	 * ResourceBundle propio, uno basado en el MessageSource.
	 * 
	 * @param model
	 *            Parametros de entrada del informe.
	 * @param request
	 *            Request.
	 */
	protected void exposeLocalizationContext(final Map model,
			final HttpServletRequest request) {

		if (logger.isDebugEnabled()) {
			logger.debug(
					"exposeLocalizationContext(Map, HttpServletRequest) - <-- Entrada"
							);
		}

		Locale locale = request.getLocale();
		model.put(JRParameter.REPORT_LOCALE, locale);
		// Requires the report to be loaded. A bundle declared in the report itself is left alone,
		// and only otherwise is the MessageSource adapter supplied.
		if (this.report.getResourceBundle() == null) {
			// add resource bundle adapter based on ResourceBundleMessageSource
			// report
			model.put(JRParameter.REPORT_RESOURCE_BUNDLE,
					new MessageSourceResourceBundle(getResourceBundle(),
							locale));
		}

		if (logger.isDebugEnabled()) {
			logger.debug(
					"exposeLocalizationContext(Map, HttpServletRequest) -  --> Salida"
							);
		}

	}

	/**
	 * Llena el contenido de un modelo Map en un objeto JasperPrint.
	 * 
	 * @param model
	 *            Parametros de entrada del informe.
	 * @return JasperPrint.
	 * @throws JRException
	 *             Error
	 * @see net.sf.jasperreports.engine.JasperFillManager#fillReport
	 */
	protected JasperPrint fillReport(final Map model) throws JRException {

		if (logger.isDebugEnabled()) {
			logger.debug("fillReport(Map) - <-- Entrada");
		}

		Object parameter = model.get(REPORT_PARAMETER);
		Object isTemplate = model.get(REPORT_TEMPLATE);
		JRDataSource jrDataSource = getReportData(parameter);
		// Any non-null value under REPORT_TEMPLATE skips the empty-data check, so a template can
		// be filled with no rows. Non-rewindable sources are never checked.
		if (isTemplate == null && jrDataSource instanceof JRRewindableDataSource) {
			((JRRewindableDataSource) jrDataSource).moveFirst();
            // The first next() consumes a row, so the source is rewound again to make the fill
            // start at the first row. With no rows, NoDataReportException is thrown before
            // anything is filled or written.
            if (!((JRRewindableDataSource) jrDataSource).next()) {
                throw new NoDataReportException();
            } else {
                ((JRRewindableDataSource) jrDataSource).moveFirst();
            }
					
		}

		if (logger.isDebugEnabled()) {
			logger.debug(
					new StringBuffer().append("Dejando el datasource en el informe [")
							.append(jrDataSource).append("].").toString());
		}

		JasperPrint jasperPrint = JasperFillManager.fillReport(this.report,
				model, jrDataSource);

		if (logger.isDebugEnabled()) {
			logger.debug("fillReport(Map) -  --> Salida");
		}

		return jasperPrint;
	}

	private void populateHeaders(final HttpServletResponse response) {

		if (logger.isDebugEnabled()) {
			logger.debug(
					"populateHeaders(HttpServletResponse) - <-- Entrada"
							);
		}

		// Asigna las cabeceras especiales.
		if (this.headers != null) {
			// addHeader appends rather than replaces, so a name already set on the response gets a
			// second value.
			Enumeration en = headers.propertyNames();
			while (en.hasMoreElements()) {
				String key = (String) en.nextElement();
				response.addHeader(key, this.headers.getProperty(key));
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug(
					"populateHeaders(HttpServletResponse) -  --> Salida"
							);
		}

	}

	/**
	 * Convierte el mapa como String/Object dentro de un mapa de
	 * JRExporterParameter/Object, conservando esta ultima forma para la
	 * referencia futura.
	 */
	protected final void convertExporterParameters() {

		// With a null or empty map, nothing is converted and convertedExporterParameters keeps
		// whatever value it had.
		if (this.exporterParameters != null && !this.exporterParameters.
				isEmpty()) {
			this.convertedExporterParameters = new HashMap(this.exporterParameters
					.size());
			for (Iterator it = this.exporterParameters.entrySet().
					iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				// Every key must already be a JRExporterParameter. A single key of any other type
				// throws IllegalArgumentException and fails startup.
				JRExporterParameter exporterParameter =
						getExporterParameter(entry.getKey());
				Object value = convertParameterValue(exporterParameter, entry.
						getValue());
				this.convertedExporterParameters.put(exporterParameter, value);
			}
		}

	}

	/**
	 * <p>
	 * Protected method that converts a parameter value defined in the view
	 * properties: the strings "true" and "false" become Boolean values, any
	 * other value is returned unchanged.
	 * </p>
	 * 
	 * @param parameter
	 *            Parametro
	 * @param value
	 *            Valor
	 * @return Objeto
	 */
	protected Object convertParameterValue(
			final JRExporterParameter parameter, final Object value) {

		// The parameter argument is not used. The match is exact and case-sensitive, so "true"
		// becomes Boolean.TRUE but "TRUE" or " true" is returned unchanged.
		Object result = value;

		// Ahora mismo soportamos solo tipos boolean.
		if ("false".equals(value)) {
			result = Boolean.FALSE;
		} else if ("true".equals(value)) {
			result = Boolean.TRUE;
		}
		return result;

	}

	/**
	 * <p>
	 * Protected method that returns a JRExporterParameter object for a
	 * corresponding parameter instance key. Objects are returned as-is if they
	 * are JRExporterParameter instances; any other type is rejected.
	 * </p>
	 * 
	 * @param parameter
	 *            Parametro.
	 * @return JRExporterParameter
	 * @throws IllegalArgumentException
	 *             Si el parametro no es un JRExporterParameter.
	 */
	protected JRExporterParameter getExporterParameter(final Object parameter) {

		if (parameter instanceof JRExporterParameter) {
			return (JRExporterParameter) parameter;
		} else {
			throw new IllegalArgumentException(
					new StringBuffer().append(
							"Parameter [").append(parameter)
							.append("] is invalid type. Should be either String or JRExporterParameter.")
							.toString());
		}

	}

	/**
	 * <p>
	 * Permite la modificación del informe para realizar cualquier
	 * postprocesamiento del contexto.
	 * </p>
	 * 
	 * @param populatedReport
	 *            Informe.
	 * @param model
	 *            Parametros de entrada del informe.
	 * @throws JRException
	 *             Error.
	 */
	protected void postProcessReport(final JasperPrint populatedReport,
			final Map model) throws JRException {

		// Do nothing.
	}

	/**
	 * <p>
	 * Algoritmo de implementación llama para renderizar el modelo del informe
	 * en el tipo de rendererizado requerido. Las clases que implementen este
	 * método la salida escrita de cualquier manera que deseen.
	 * </p>
	 * 
	 * @param filledReport Informe.
	 * @param model Modelo
	 * @param response Response.
	 * @throws JRException Error.
	 */
	protected abstract void renderReport(final JasperPrint filledReport,
			final Map model, final HttpServletResponse response) throws
			JRException;

	/**
	 * Debe sobreescribirse para los informes de tipo DataSource para preparar
	 * los datos que serán usados en el informe. Esto se puede derivar de donde
	 * se encuentre la request.
	 * 
	 * @param parameter
	 *            Parametros de entrada para el informe.
	 * @return JRDataSource
	 */
	protected abstract JRDataSource getReportData(final Object parameter);

	/**
	 * <p>
	 * Debe implementarse para proporcionar el ResourceBundle dependiente
	 * del MessageSource.
	 * </p>
	 * 
	 * @return ResourceBundleMessageSource.
	 */
	protected abstract ResourceBundleMessageSource getResourceBundle();

	/**
	 * Devuelve la URL del informe.
	 * 
	 * @return URL
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Establece URL del informe.
	 * 
	 * @param url
	 *            URL del informe.
	 */
	public void setUrl(final String url) {
		this.url = url;
	}

	/**
	 * Establece el compilador del informe.
	 * 
	 * @param reportCompiler Compilador
	 */
	public void setReportCompiler(final JRCompiler reportCompiler) {
		this.reportCompiler = reportCompiler;
	}

	/**
	 * Devuelve del reporte.
	 * 
	 * @return report Reporte
	 */
	public JasperReport getReport() {
		return report;
	}

	/**
	 * Establece el informe.
	 * 
	 * @param report Informe.
	 */
	public void setReport(final JasperReport report) {
		this.report = report;
	}

	/**
	 * Devuelve las cabeceras del informe.
	 * 
	 * @return Cabeceras del informe.
	 */
	public Properties getHeaders() {
		return headers;
	}

	/**
	 * Establece la cabeceras del informe.
	 * 
	 * @param headers
	 *            Cabeceras del informe.
	 */
	public void setHeaders(final Properties headers) {
		this.headers = headers;
	}

	/**
	 * Devuelve el tipo de contenido del informe.
	 * 
	 * @return String
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * Establece el tipo de contendido del informe.
	 * 
	 * @param contentType Tipo del informe.
	 */
	public void setContentType(final String contentType) {
		this.contentType = contentType;
	}

	/**
	 * Devuelve el convertidor de parametros.
	 * 
	 * @return convertedExporterParameters Parametros.
	 */
	public Map getConvertedExporterParameters() {
		return convertedExporterParameters;
	}

	/**
	 * Establece el convertidor de parametros.
	 * 
	 * @param convertedExporterParameters
	 *            Parametros.
	 */
	public void setConvertedExporterParameters(
			final Map convertedExporterParameters) {
		this.convertedExporterParameters = convertedExporterParameters;
	}

	/**
	 * Devuelve parametros de la expresión.
	 * 
	 * @return exporterParameters Parametros de la exención.
	 */
	public Map getExporterParameters() {
		return exporterParameters;
	}

	/**
	 * Establece los parametros de expresión.
	 * 
	 * @param exporterParameters
	 *            Onjeto Map con la expresión de parametros.
	 */
	public void setExporterParameters(final Map exporterParameters) {
		this.exporterParameters = exporterParameters;
	}

	/**
	 * Devuelve de MessageSource.
	 * 
	 * @return messageSource.
	 */
	public ResourceBundleMessageSource getMessageSource() {
		return messageSource;
	}

	/**
	 * Establece el origen del mensaje.
	 * 
	 * @param messageSource
	 *            MessageSource.
	 */
	public void setMessageSource(
			final ResourceBundleMessageSource messageSource) {
		this.messageSource = messageSource;
	}

	/**
	 * Devuelve la cabecera de la disposición del contenido.
	 * 
	 * @return contentDisposition
	 */
	public String getContentDisposition() {
		return contentDisposition;
	}

	/**
	 * Establece el contenido de disposición.
	 * 
	 * @param contentDisposition
	 *            Disposición del contenido.
	 */
	public void setContentDisposition(final String contentDisposition) {
		this.contentDisposition = contentDisposition;
	}

}
