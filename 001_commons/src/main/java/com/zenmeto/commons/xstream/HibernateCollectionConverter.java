package com.zenmeto.commons.xstream;

import com.thoughtworks.xstream.converters.collections.CollectionConverter;
import com.thoughtworks.xstream.mapper.Mapper;

@SuppressWarnings("rawtypes")
class HibernateCollectionConverter extends CollectionConverter {
    static Class hibernatePersistentListClass;
    static Class hibernatePersistentSetClass;

    HibernateCollectionConverter(final Mapper mapper) {
        super(mapper);
    }

    @SuppressWarnings("unchecked")
	public boolean canConvert(final Class type) {
        // The Hibernate classes are loaded only when the parent rejects the type; without
        // Hibernate on the classpath this throws NoClassDefFoundError.
        return super.canConvert(type)
                || type == (hibernatePersistentListClass != null ? hibernatePersistentListClass : (hibernatePersistentListClass = loadClass("org.hibernate.collection.PersistentList")))
                || type == (hibernatePersistentSetClass != null ? hibernatePersistentSetClass : (hibernatePersistentSetClass = loadClass("org.hibernate.collection.PersistentSet")));
    }

    static Class loadClass(final String className) {
        try {
        	return Class.forName(className);
        } catch (final ClassNotFoundException e) {
            // Turns the checked exception into an Error and keeps the original as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
