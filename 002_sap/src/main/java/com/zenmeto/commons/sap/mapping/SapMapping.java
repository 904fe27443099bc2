/*
 * Top-level mapping for one entity class, linking the class name read from the file to its BAPI
 * mapping, the input and output list mappings and a single optional field-selection list.
 */
package com.zenmeto.commons.sap.mapping;

import java.util.ArrayList;
import java.util.List;

public class SapMapping {

    private String className;
    private List inputLists;
    private SapBapiMapping bapi;
    private List outputList;
    private SapListMapping fieldSelection;

    public SapMapping(final String className) {
        this.className = className;
    }

    public void setBapi(final SapBapiMapping bapi) {
        this.bapi = bapi;
    }

    public String getClassName() {
        return className;
    }

    public SapBapiMapping getBapi() {
        return bapi;
    }

    /**
     * Stays null until the first addInputList call, so callers must handle null when the file
     * declared no inputList.
     */
    public List getInputLists() {
        return inputLists;
    }

    public void addInputList(final SapListMapping inputList) {
        if (inputLists == null) {
            inputLists = new ArrayList(3);
        }
        inputLists.add(inputList);
    }

    /**
     * The list is created on first access, so this getter returns a list even after
     * setOutputList(null), and callers add to it directly.
     */
    public List getOutputList() {
        if (outputList == null) {
            this.outputList = new ArrayList();
        }
        return outputList;
    }

    public void setOutputList(final List outputList) {
        this.outputList = outputList;
    }

    public SapListMapping getFieldSelection() {
        return fieldSelection;
    }

    public void setFieldSelection(final SapListMapping fieldSelection) {
        this.fieldSelection = fieldSelection;
    }
}
