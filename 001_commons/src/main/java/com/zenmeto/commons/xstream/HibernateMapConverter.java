/*
 * Extends the stock XStream map converter so Hibernate's persistent map class is also accepted and
 * handled like any other map.
 */
package com.zenmeto.commons.xstream;

import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.mapper.Mapper;

import org.hibernate.collection.PersistentMap;

@SuppressWarnings("rawtypes")
class HibernateMapConverter extends MapConverter {

    HibernateMapConverter(final Mapper mapper) {
        super(mapper);
    }

    @SuppressWarnings("unchecked")
	public boolean canConvert(final Class type) {
        // This is an exact class match only.
        return super.canConvert(type)
                || type == PersistentMap.class;
    }
}
