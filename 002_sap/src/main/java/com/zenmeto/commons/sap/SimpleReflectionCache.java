package com.zenmeto.commons.sap;

import com.zenmeto.commons.sap.mapping.SapFieldMapping;

import java.lang.reflect.Field;
import java.util.Arrays;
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
        // Entries are keyed by the mapping itself (its equals and hashCode) together with a suffix,
        // so invoker and field for one mapping never overwrite each other, and two mappings whose
        // hash codes coincide keep their own entries.
        return (MethodInvoker) cache.get(Arrays.asList(new Object[] {sapFieldMapping, INVOKER_CACHE_KEY}));
    }

    /**
     * Sets a method invoker for a given SAP field mapping
     * 
     * 
     * @param sapFieldMapping the SAP field mapping
     * @param invoker the method invoker to be set
     */
    public void cacheInvoker(final SapFieldMapping sapFieldMapping, final MethodInvoker invoker) {
        // The map is static, so entries are shared by every instance and are never removed.
        cache.put(Arrays.asList(new Object[] {sapFieldMapping, INVOKER_CACHE_KEY}), invoker);
    }

    /**
     * Gets the java.lang.reflect.Field instance bound to the given SAP field mapping.
     * 
     * 
     * @param sapFieldMapping the SAP field mapping
     * @return the java.lang.reflect.Field instance bound to the given SAP field mapping
     */
    public Field getCachedField(final SapFieldMapping sapFieldMapping) {
        return (Field) cache.get(Arrays.asList(new Object[] {sapFieldMapping, FIELD_CACHE_KEY}));
    }

    /**
     * Sets a java.lang.reflect.Field for some SAP mapping given.
     * 
     * 
     * @param sapFieldMapping the SAP mapping
     * @param field the java.lang.reflect.Field to be set
     */
    public void cacheField(final SapFieldMapping sapFieldMapping, final Field field) {
        cache.put(Arrays.asList(new Object[] {sapFieldMapping, FIELD_CACHE_KEY}), field);
    }
}
