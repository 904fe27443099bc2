package com.zenmeto.commons.conf.properties;

import com.zenmeto.commons.collections.EntryImpl;
import com.zenmeto.commons.util.OrderedProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Encapsula la fuente de informacion de los parametros
 * 
 */
public class PropertiesConfiguration{

	private static final Logger logger = Logger.getLogger(PropertiesConfiguration.class);

    
    /**
     * Propiedades obtenidas del fichero de configuracion.
     */
    protected Properties props = new OrderedProperties();

    /**
     * Obtiene el valor de un parametro
     * 
     * @param key
     *          clave del parametro
     * 
     * @return String
     */
    public String getParameter(String key) {
        if (logger.isDebugEnabled()){
            logger.debug("getParameter(String) - Inicio");
        }

        // A key with no value gives null, not an error, so callers must check for null.
        String returnString = props.getProperty(key);
        if (logger.isDebugEnabled()){
            logger.debug("getParameter(String) - Fin");
        }
        return returnString;
    }

    /**
     * Asigna un valor a un parametro
     * 
     * @param key
     *          clave del parametro
     * 
     * @param value
     *          vaor del parametro
     */
    public void setParameter(String key, String value) {
        if (logger.isDebugEnabled()){
            logger.debug("setParameter(String, String) - Inicio");
        }

        // A null value is skipped, not stored, because Properties refuses null values. The key
        // keeps whatever value it already had.
        if(value!=null)
            props.setProperty(key, value);
        if (logger.isDebugEnabled()){
            logger.debug("setParameter(String, String) - Fin");
        }
    }

    /**
     * Obtiene una lista de la estructura clave,valor correspondiente a todo el fichero.
     * @return
     */
    public Collection getListKeyValue(){
        List list = new ArrayList();
        // Every key is cast to String, so a key of any other type here fails with
        // ClassCastException. Each call returns a new list of new entries, so changing it does not
        // touch props.
        for (Enumeration enumeration = props.keys(); enumeration.hasMoreElements();) {
            String elem = (String)enumeration.nextElement();
            list.add(new EntryImpl(elem, props.getProperty(elem)));            
        }
        return list;
    }

   
}
