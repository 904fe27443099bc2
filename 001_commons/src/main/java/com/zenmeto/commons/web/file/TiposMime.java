package com.zenmeto.commons.web.file;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

public class TiposMime {
	/**
	 * Resource path resolved through the class loader, relative to the classpath root.
	 */
	private static final String FILE_MIME_TYPES = "com/zenmeto/endesa/gpend/web/file/mime.types";
	
	private static final Logger logger = Logger.getLogger(TiposMime.class);
    
    /**
     * Maps extension to mime type; a later line for the same extension replaces the earlier
     * mapping.
     */
    Hashtable extensions = new Hashtable();
    /**
     * Maps mime type to the String array of its extensions.
     */
    Hashtable types = new Hashtable();
    
    /**
     * Initialize all mime types from resource file.
     */
    public void readDefaults() {
    	if (logger.isDebugEnabled()){
    		logger.debug("readDefaults() - start");
    	}

        InputStream stream = null;
        try {
            // If the resource is missing, getResourceAsStream returns null and the reader
            // constructor throws; the catch below logs it and both tables stay empty.
            stream = this.getClass().getClassLoader().getResourceAsStream(FILE_MIME_TYPES);
            read( new InputStreamReader( stream ) );
        } catch (Exception e) {
        	logger.error("readDefaults()", e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    logger.error("readDefaults()", e);
                }
            }
        }
    	if (logger.isDebugEnabled()){
    		logger.debug("readDefaults() - end");
    	}
    }

    /**
     * Parse the configuration.  It's very simple in its structure.  
     * Each line contains a mime-type followed by any number of 
     * file extensions (separated by spaces ' ').  Any line
     * without a space is ignored.  
     */
    public void read(Reader in) throws IOException {
    	if (logger.isDebugEnabled()){
    		logger.debug("read(Reader) - start");
    	}

    	// Wrap it in a BufferedReader so we can read line by line.
        BufferedReader reader = new BufferedReader(in);
        
        String line;
        // Example: "text/html html htm" maps html and htm to text/html and stores types
        // "text/html" as {"html", "htm"}. A line with only tabs as separators has no space and is
        // skipped.
        while( (line=reader.readLine())!= null ) {
            
            // Trim the given line.
            line = line.trim();
            
            // look for the first space.
            int index = line.indexOf(' ');
            if( index!=-1 ) {
                
                // Capture the mime type
                String mimeType = line.substring(0,index).trim();
                
                // Break up all the extensions 
                Vector ext = new Vector();
                line = line.substring( index+1 );
                while( (index=line.indexOf(' '))!=-1 ) {
                    String extension = line.substring(0,index);
                    ext.add( extension );
                    
                    extensions.put( extension, mimeType );
                    // Trimming here collapses runs of spaces between later extensions.
                    line = line.substring(index+1).trim();
                }
                
                // Get the latest extensions.
                ext.add( line );
                extensions.put( line, mimeType );
                // With a zero-length array, toArray allocates a String[] of exactly the right
                // size.
                String array[] = new String[]{};
                types.put( mimeType, ext.toArray( array ) );
            }
        }
        
        if (logger.isDebugEnabled()){
        	logger.debug("read(Reader) - end");
        }
    }

    /**
     * Get the content type associated with the given file name.
     */
    public String getMimeType(String fileName) {
    	if (logger.isDebugEnabled()){
    		logger.debug("getMimeType(String) - start");
    	}

        // find the extension - the +1 chop off the '.' also
        String mimeType = null;
        // Only the text after the last dot is used, so "a.tar.gz" looks up "gz". The lookup is
        // case-sensitive; no dot or an unknown extension returns null, and a null name throws.
        int index = fileName.lastIndexOf('.');

        // make sure we don't have a parsing error
        if( index!=-1 ) {
           mimeType = (String) extensions.get( fileName.substring(index+1) );
        }

        if (logger.isDebugEnabled()){
        	logger.debug("getMimeType(String) - end");
        }
        return mimeType;
    }
}
