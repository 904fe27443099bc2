package com.zenmeto.commons.sap.mapping;

/**
 * Lista de un mapeo (inputList, outputList o fieldSelection): el nombre del parametro o tabla SAP
 * y el campo que hace de clave primaria de sus filas.
 */
public class SapListMapping {

    private String name;
    private String primaryKey;

    public SapListMapping(final String name, final String primaryKey) {
        this.name = name;
        this.primaryKey = primaryKey;
    }

    public String getName() {
        return name;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }
}
