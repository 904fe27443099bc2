/*
 * Lets the stock XStream collection converter also accept Hibernate's persistent list and set
 * classes, so those collections are written and read like ordinary collections.
 */
package com.zenmeto.commons.xstream;

import com.thoughtworks.xstream.converters.collections.CollectionConverter;
import com.thoughtworks.xstream.mapper.Mapper;

import org.hibernate.collection.PersistentList;
import org.hibernate.collection.PersistentSet;

@SuppressWarnings("rawtypes")
class HibernateCollectionConverter extends CollectionConverter {

    HibernateCollectionConverter(final Mapper mapper) {
        super(mapper);
    }

    @SuppressWarnings("unchecked")
	public boolean canConvert(final Class type) {
        // These are exact class checks, so subclasses of the persistent types are not matched
        // here.
        return super.canConvert(type)
                || type == PersistentList.class
                || type == PersistentSet.class;
    }
}
