/*
 * Checks a Jasper HTML report view built by a Spring web context from XML. Rendering puts the
 * request's rows into the model, and an empty result fails unless the template flag is set. It
 * also checks that the report tag renders the view found in a request attribute.
 */
package com.zenmeto.commons.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenmeto.commons.report.exception.NoDataReportException;
import com.zenmeto.commons.web.tag.ReportTag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import org.junit.Test;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

/** The report loads when its context starts and renders the rows to HTML. */
public class JasperReportsHtmlViewTest {

	/**
	 * Makes one row map per code, under the field code, from a String array parameter.
	 */
	public static class OrdersReport extends JasperReportsHtmlView {
		protected JRDataSource getReportData(Object parameter) {
			Collection rows = new ArrayList();
			String[] codes = (String[]) parameter;
			for (int i = 0; i < codes.length; i++) {
				Map row = new HashMap();
				row.put("code", codes[i]);
				rows.add(row);
			}
			return new JRMapCollectionDataSource(rows);
		}

		/**
		 * Gives the report the message source set on the view.
		 */
		protected ResourceBundleMessageSource getResourceBundle() {
			return getMessageSource();
		}
	}

	private final MockServletContext servletContext = new MockServletContext();

	/**
	 * Each call builds a fresh context, so every test gets its own view with the report already
	 * loaded.
	 */
	private OrdersReport startReport() {
		XmlWebApplicationContext context = new XmlWebApplicationContext();
		context.setServletContext(servletContext);
		context.setConfigLocations(new String[] {"classpath:test/report-context.xml"});
		context.refresh();
		return (OrdersReport) context.getBean("ordersReport");
	}

	/**
	 * The rows travel as the model's report parameter; the template flag is added only when asked
	 * for.
	 */
	private MockHttpServletResponse render(OrdersReport report, Object rows, boolean template) throws Exception {
		Map model = new HashMap();
		model.put(AbstractJasperReportView.REPORT_PARAMETER, rows);
		if (template) {
			model.put(AbstractJasperReportView.REPORT_TEMPLATE, Boolean.TRUE);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		report.renderMergedOutputModel(model, new MockHttpServletRequest(servletContext), response);
		return response;
	}

	@Test
	public void rendersTheRowsAsHtml() throws Exception {
		OrdersReport report = startReport();
		assertEquals("orders", report.getReport().getName());
		MockHttpServletResponse response = render(report, new String[] {"PED-001", "PED-002"}, false);
		assertEquals("text/html", response.getContentType());
		// The view sends the report inline rather than as a download.
		assertEquals("inline", response.getHeader("Content-Disposition"));
		String html = response.getContentAsString();
		assertTrue(html.indexOf("<h1> Informe </h1>") >= 0);
		assertTrue(html.indexOf("PED-001") >= 0 && html.indexOf("PED-002") >= 0);
	}

	@Test
	public void noRowsFailsUnlessTemplate() throws Exception {
		OrdersReport report = startReport();
		try {
			// An empty array gives no rows, which must end in NoDataReportException.
			render(report, new String[0], false);
			throw new AssertionError("no rows must fail");
		} catch (NoDataReportException expected) {
		}
		// With the template flag the same empty data still renders HTML.
		assertEquals("text/html", render(report, new String[0], true).getContentType());
	}

	@Test
	public void reportTagRendersTheViewOfTheRequest() throws Exception {
		final OrdersReport report = startReport();
		// Built outside the context, so it delegates data to the started view with one fixed row.
		OrdersReport withRows = new OrdersReport() {
			protected JRDataSource getReportData(Object parameter) {
				return report.getReportData(new String[] {"PED-009"});
			}
		};
		// Copies the loaded report and messages, which this instance would otherwise lack.
		withRows.setReport(report.getReport());
		withRows.setMessageSource(report.getMessageSource());
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext);
		// The tag finds the view to render under this request attribute.
		request.setAttribute("reportTag", withRows);
		ReportTag tag = new ReportTag();
		tag.setPageContext(new MockPageContext(servletContext, request, response));
		// Rendering writes the report into the page's response.
		tag.doStartTag();
		assertTrue(response.getContentAsString().indexOf("PED-009") >= 0);
	}
}
