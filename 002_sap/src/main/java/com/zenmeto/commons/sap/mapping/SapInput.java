package com.zenmeto.commons.sap.mapping;

/**
 * Parametro de entrada de la BAPI: nombre, valor por defecto, si es obligatorio (not-null) y si
 * forma parte de la clave (pk).
 */
public class SapInput {

    private String name;
    private String defaultValue;
    private boolean required;
    private boolean primaryKey;

    public SapInput(final String name, final String defaultValue, final boolean notNull, final boolean pk) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.required = notNull;
        this.primaryKey = pk;
    }

    public String getName() {
        return name;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public boolean isRequired() {
        return required;
    }
}
