/*
 * Unchecked error thrown when a mapping file cannot be loaded or is invalid; it is a Spring
 * InvalidDataAccessApiUsageException, so it belongs to the DataAccessException hierarchy.
 */
package com.zenmeto.commons.sap.mapping;

import org.springframework.dao.InvalidDataAccessApiUsageException;

public class SapJcoMappingException extends InvalidDataAccessApiUsageException {

	private static final long serialVersionUID = 2738162724832755926L;

	public SapJcoMappingException(final String string) {
        super(string);
    }

    public SapJcoMappingException(final String string, final Throwable throwable) {
        super(string, throwable);
    }

}
