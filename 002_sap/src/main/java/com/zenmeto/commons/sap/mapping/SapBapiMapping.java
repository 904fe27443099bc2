/*
 * Holds the parsed definition of one BAPI: its name, the structures and inputs in the order they
 * were added, and a map from profile name to SAP field names. The getters return the live lists,
 * so anything added through them is seen by every holder of this object.
 */
package com.zenmeto.commons.sap.mapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class SapBapiMapping {

    private String name;
    private List structures;
    private List input;
    private Map fieldSelection;

    public SapBapiMapping(final String name) {
        this.name = name;
        structures = new ArrayList();
        input = new ArrayList();
    }

    public void addInput(final SapInput input) {
        this.input.add(input);
    }

    public void addStructure(final SapStructureMapping structureMapping) {
        structures.add(structureMapping);
    }

    public String getName() {
        return name;
    }

    public List getStructures() {
        return structures;
    }

    public List getInput() {
        return input;
    }

    public void setFieldSelection(final Map fieldSelection) {
        this.fieldSelection = fieldSelection;
    }

    /**
     * A null profile returns null before the map is consulted, and a profile with no entry in the
     * map also yields null.
     */
    public Collection getFieldSelection(final String profile) {
        if (profile == null) {
            return null;
        }
        return (Collection) fieldSelection.get(profile);
    }
}
