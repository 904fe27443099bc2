/*
 * Contract for value objects to expose their hash code as text.
 */
package com.zenmeto.commons.vo;

public interface VO {
	public String getHashCode();
}
