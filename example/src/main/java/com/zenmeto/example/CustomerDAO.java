/*
 * Sends the text as import NAME and returns the List that executeFunction gives for a CustomerVO.
 * findAll sends an empty name, which Z_CUSTOMER_FIND of ExampleSapSystem matches against every
 * customer.
 */
package com.zenmeto.example;

import com.zenmeto.commons.sap.support.SAPDAOSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Customers from SAP (BAPI Z_CUSTOMER_FIND).
 */
public class CustomerDAO extends SAPDAOSupport {

	public List find(String name) {
		Map input = new HashMap();
		input.put("NAME", name);
		return (List) getTemplate().executeFunction(new CustomerVO(), input);
	}

	public List findAll() {
		return find("");
	}
}
