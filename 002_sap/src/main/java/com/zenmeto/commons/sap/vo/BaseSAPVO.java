package com.zenmeto.commons.sap.vo;

import com.zenmeto.commons.vo.VO;

import java.io.Serializable;

import org.apache.commons.lang.math.NumberUtils;

/**
 * Hash code comes from the getHashCode string rather than from fields.
 */
public abstract class BaseSAPVO implements VO, Serializable {

	private static final long serialVersionUID = 6635373816176656870L;

	// A numeric hash code string is used directly as the hash value
	@Override
	public int hashCode() {
		// For example "42" hashes to 42, while "abc" falls back to String.hashCode. Read as a long, so
		// SAP numbers past the int range (e.g. 4500012345) keep their low 32 bits instead of failing.
		// Without a key, as in a new value object, the identity hash code is used.
		if (getHashCode() == null) {
			return super.hashCode();
		}
		return (getHashCode() != null && getHashCode().length() > 0 && NumberUtils.isNumber(getHashCode()) ? (int) Long.parseLong(getHashCode()) : getHashCode().hashCode());
	}
	
	
}
