package com.zenmeto.commons.sap.mapping;

public class SapFieldMapping {
    private String propertyName;
    private String fieldName;
    private String type;
    private String key;
    private boolean notNull;
    private String fullyQualifiedClassName;

    /**
     * Multiplier used to combine the member hash codes.
     */
    private static final int HASH_MULTIPLIER = 29;

    public SapFieldMapping(final String propertyName, final String fieldName, final String type,
            final String fullyQualifiedClassName, final boolean notNull) {
        // Plain structure fields carry no key; only map-type structures use the six-argument form.
        this(propertyName, fieldName, type, null, fullyQualifiedClassName, notNull);
    }

    public SapFieldMapping(final String propertyName, final String fieldName, final String type,
            final String key,
            final String fullyQualifiedClassName, final boolean notNull) {
        this.propertyName = propertyName;
        this.fieldName = fieldName;
        this.type = type;
        this.key = key;
        this.notNull = notNull;
        this.fullyQualifiedClassName = fullyQualifiedClassName;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getType() {
        return type;
    }

    public boolean isNotNull() {
        return notNull;
    }

    public String getKey() {
        return key;
    }

    /**
     * Para el equals tengo en cuenta: propertyName, key, fieldName y fullyQualifiedClassName, los mismos que el hashCode;
     * no me importa si no verifico lo demas. No me importa si una estructura pone la misma property que la otra de una
     * forma distinta, me importa el campo sap realcionado.
     */
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final SapFieldMapping that = (SapFieldMapping) o;

        // Only fieldName, key, propertyName and fullyQualifiedClassName decide equality; type and
        // notNull are ignored. A null fieldName or propertyName throws NullPointerException.
        if (!fieldName.equals(that.fieldName)) {
            return false;
        }
        if (key != null ? !key.equals(that.key) : that.key != null) {
            return false;
        }
        if (!propertyName.equals(that.propertyName)) {
            return false;
        }
        if (fullyQualifiedClassName != null ? !fullyQualifiedClassName.equals(that.fullyQualifiedClassName)
                : that.fullyQualifiedClassName != null) {
            return false;
        }

        return true;
    }

    /**
     * HashCode en funcion de propertyName, fieldName, key y fullyQualifiedClassName
     */
    public int hashCode() {
        // Example with member hashes property=1, field=2, key null, class=3: ((1*29+2)*29+0)*29+3
        // = 26074. Overflow wraps silently. Null key or class counts as 0, but null propertyName
        // or fieldName throws.
        int result;
        result = propertyName.hashCode();
        result = HASH_MULTIPLIER * result + fieldName.hashCode();
        result = HASH_MULTIPLIER * result + (key != null ? key.hashCode() : 0);
        result = HASH_MULTIPLIER * result + (fullyQualifiedClassName != null ? fullyQualifiedClassName.hashCode() : 0);
        return result;
    }

}
