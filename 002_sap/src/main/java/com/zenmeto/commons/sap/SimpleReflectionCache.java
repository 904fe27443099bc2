package com.zenmeto.commons.sap;

import com.zenmeto.commons.sap.mapping.SapFieldMapping;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.util.MethodInvoker;

/**
 * This class is used to cache setters and getters implied on the
 * mapping between entity object and jco structure
 * 
 *
 */
public class SimpleReflectionCache {
    /**
     * cache map
     */
    private static final Map cache = Collections.synchronizedMap(new HashMap());

    /**
     * suffix to invoker object on cache map key
     */
    private static final String INVOKER_CACHE_KEY = "_invoker";

    /**
     * suffix to field object on cache map key
     */
    private static final String FIELD_CACHE_KEY = "_field";

    /**
     * Returns a MethodInvoker instance bound to the given SAP field mapping.
     * 
     * @param sapFieldMapping
     *            The field mapping
     * @return A MethodInvoker instance.
     */
    public MethodInvoker getCachedInvoker(final SapFieldMapping sapFieldMapping) {
        // Entries are keyed by the hash code only, not by equals(). Example: hash 12345 gives keys
        // "12345_invoker" and "12345_field", so invoker and field for one mapping never overwrite
        // each other.
        final String cacheKey = String.valueOf(sapFieldMapping.hashCode());

        return (MethodInvoker) cache.get(cacheKey + INVOKER_CACHE_KEY);
    }

    /**
     * Sets a method invoker for a given SAP field mapping
     * 
     * 
     * @param sapFieldMapping the SAP field mapping
     * @param invoker the method invoker to be set
     */
    public void cacheInvoker(final SapFieldMapping sapFieldMapping, final MethodInvoker invoker) {
        // The map is static, so entries are shared by every instance and are never removed. A null
        // mapping throws NullPointerException.
        final String cacheKey = String.valueOf(sapFieldMapping.hashCode());
        cache.put(cacheKey + INVOKER_CACHE_KEY, invoker);
    }

    /**
     * Gets the java.lang.reflect.Field instance bound to the given SAP field mapping.
     * 
     * 
     * @param sapFieldMapping the SAP field mapping
     * @return the java.lang.reflect.Field instance bound to the given SAP field mapping
     */
    public Field getCachedField(final SapFieldMapping sapFieldMapping) {
        final String cacheKey = String.valueOf(sapFieldMapping.hashCode());

        return (Field) cache.get(cacheKey + FIELD_CACHE_KEY);
    }

    /**
     * Sets a java.lang.reflect.Field for some SAP mapping given.
     * 
     * 
     * @param sapFieldMapping the SAP mapping
     * @param field the java.lang.reflect.Field to be set
     */
    public void cacheField(final SapFieldMapping sapFieldMapping, final Field field) {
        final String cacheKey = String.valueOf(sapFieldMapping.hashCode());
        cache.put(cacheKey + FIELD_CACHE_KEY, field);
    }
}
