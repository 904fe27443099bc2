/*
 * Order VO filled from Z_ORDER_GET's header, STATUS, attributes and lines; lines alone has a
 * setter, and getHashCode returns the code.
 */
package com.zenmeto.commons.sap.support;

import com.zenmeto.commons.sap.vo.BaseSAPVO;

import java.util.Date;
import java.util.List;

public class OrderVO extends BaseSAPVO {
	String code;
	Double amount;
	Date created;
	String status;
	String color;
	Integer size;
	List lines;

	public void setLines(List lines) {
		this.lines = lines;
	}

	public String getHashCode() {
		return code;
	}
}
