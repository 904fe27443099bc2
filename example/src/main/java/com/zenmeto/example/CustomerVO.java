/*
 * The customer has no setters. getHashCode returns the id, and by the rule of BaseSAPVOTest a text
 * id such as C001 hashes to the String hash of that id.
 */
package com.zenmeto.example;

import com.zenmeto.commons.sap.vo.BaseSAPVO;

/**
 * Customer read from SAP through CustomerVO.sap.xml.
 */
public class CustomerVO extends BaseSAPVO {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String city;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCity() {
		return city;
	}

	public String getHashCode() {
		return id;
	}
}
