/*
 * Reads properties from an array of Spring resources into the inherited properties map, and
 * loading runs as soon as the resources are assigned through the constructor or setFile. Each
 * resource is parsed as XML when its filename ends in ".xml", otherwise as a plain properties
 * file, through a reader when an encoding is set. The map is never cleared, so later resources and
 * later setFile calls override keys loaded earlier. Because loading happens on assignment,
 * setFileEncoding only affects resources assigned after it.
 */
package com.zenmeto.commons.conf.properties;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;
import org.springframework.core.io.Resource;
import org.springframework.util.DefaultPropertiesPersister;
import org.springframework.util.PropertiesPersister;

/**
 * Encapsula la fuente de informacion de los parametros
 * 
 */
public class PropertiesFileConfiguration extends PropertiesConfiguration{

    private static final Logger logger = Logger.getLogger(PropertiesFileConfiguration.class);

    private Resource[] locations;
    
    /**
     * Nos proporciona el estrategia para cargar el XML de propiedades
     */
    protected PropertiesPersister propertiesPersister = new DefaultPropertiesPersister();
    
    private String fileEncoding;

    public PropertiesFileConfiguration(){
        //vacio
    }
    
    public PropertiesFileConfiguration(Resource[] file){
        setFile(file);
    }
    
    
    
    /**
     * Carga el fichero de propiedades
     * @throws IOException
     */
    protected void loadProperties() throws IOException {
        if (this.locations != null) {
            for (int i = 0; i < this.locations.length; i++) {
                Resource location = this.locations[i];
                if (logger.isInfoEnabled()) {
                    logger.info("Cargando fichero de propiedades desde  " + location);
                }
                InputStream is = null;
                try {
                    is = location.getInputStream();
                    if (location.getFilename().endsWith(".xml")) {
                        this.propertiesPersister.loadFromXml(this.props, is);
                    }
                    else if (this.fileEncoding != null) {
                        // The encoding only applies to non-XML files; XML resources always go
                        // through loadFromXml with the raw stream.
                        this.propertiesPersister.load(this.props, new InputStreamReader(is, this.fileEncoding));
                    }
                    else {
                        this.propertiesPersister.load(this.props, is);
                    }
                }
                catch (IOException ex) {
                    if (logger.isInfoEnabled()) {
                        logger.warn("No se pudo cargar el fichero de propiedades desde : " + location + ": "
                                + ex.getMessage());
                    }
                    // Rethrowing ends the loop, so resources after the failing one are not loaded,
                    // while keys already read stay in the map.
                    throw ex;
                }
                finally {
                    // Closed in finally so the stream is released whether parsing succeeded or
                    // failed.
                    if (is != null)
                        is.close();
                }
            }
        }
    }

    public void setFile(Resource[] file) {
        if (logger.isDebugEnabled()){
            logger.debug("setFile(File) - Inicio");
            logger.debug("Ficheros de recursos a cargar --> " + file );
        }
                
        try{
            // Replaces the stored locations rather than appending, but earlier values remain in
            // the map.
            locations = file;
            loadProperties();
        }catch (IOException e) {
            logger.error("El fichero de recursos no se pudo cargar");
        }
        
        if (logger.isDebugEnabled()){
            logger.debug("setFile(File) - Fin");
        }
    }
   
    /**
     * Codificacion de los .properties; se aplica a los ficheros que se asignen despues.
     */
    public void setFileEncoding(String fileEncoding) {
        this.fileEncoding = fileEncoding;
    }

}
