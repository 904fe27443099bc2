/*
 * One order row from the list BAPI; getHashCode returns its code as the key.
 */
package com.zenmeto.commons.sap.support;

import com.zenmeto.commons.sap.vo.BaseSAPVO;

public class OrderSummaryVO extends BaseSAPVO {
	String code;
	Double amount;
	String color;
	String note;

	public String getHashCode() {
		return code;
	}
}
