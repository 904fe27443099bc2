package com.zenmeto.commons.xstream;

import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.mapper.Mapper;

@SuppressWarnings("rawtypes")
class HibernateMapConverter extends MapConverter {
    static Class hibernatePersistentMapClass;

    HibernateMapConverter(final Mapper mapper) {
        super(mapper);
    }

    @SuppressWarnings("unchecked")
	public boolean canConvert(final Class type) {
        // The Hibernate map class is loaded only when the parent rejects the type, and fails
        // without Hibernate.
        return super.canConvert(type)
                || type == (hibernatePersistentMapClass != null ? hibernatePersistentMapClass : (hibernatePersistentMapClass = loadClass("org.hibernate.collection.PersistentMap")));
    }

    static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        } catch (final ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }    
}
