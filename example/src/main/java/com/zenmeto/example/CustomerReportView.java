/*
 * Gives the report every customer from customerDao.findAll, wrapped in a bean collection data
 * source so that report fields read the CustomerVO getters. The resource bundle is the view's own
 * message source.
 */
package com.zenmeto.example;

import com.zenmeto.commons.report.JasperReportsHtmlView;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.springframework.context.support.ResourceBundleMessageSource;

/**
 * HTML report of the customers read from SAP.
 */
public class CustomerReportView extends JasperReportsHtmlView {

	private CustomerDAO customerDao;

	public void setCustomerDao(CustomerDAO customerDao) {
		this.customerDao = customerDao;
	}

	protected JRDataSource getReportData(Object parameter) {
		return new JRBeanCollectionDataSource(customerDao.findAll());
	}

	protected ResourceBundleMessageSource getResourceBundle() {
		return getMessageSource();
	}
}
