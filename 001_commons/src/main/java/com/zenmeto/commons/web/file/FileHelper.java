/*
 * Stores, finds and deletes document files under a base directory taken from the BASE_PATH
 * configuration parameter. Each path is built from an IFileVO: the base path, then one folder per
 * element of getPathFile, then a name made of the normalized name, "_", the document type id, "."
 * and the format. upLoadFile removes any old file, creates missing folders and copies the input
 * with Pipe. configProperties must be set before any method that builds a path.
 */
package com.zenmeto.commons.web.file;

import com.zenmeto.commons.conf.properties.PropertiesFileConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class FileHelper {

	
	private static final String FORMAT_SEPARATOR = ".";

	private final static Logger logger = Logger.getLogger(FileHelper.class);
	
	/**
	 * Injected through setConfigProperties. getBasePath dereferences it, so every method that
	 * builds a path fails if it has not been set.
	 */
	private PropertiesFileConfiguration configProperties;

	private static final String SEPARADOR_CAMPOS_NOMBRE = "_";

	public static final String DOCUMENT ="Document";
	
	public static final String EXTENSION_RTF =".rtf";

	public static final String EXTENSION_TXT ="txt";
	
	public static final String TEMP = "temp";
	
	public static final int DOCUMENTOS_ENVIADOS = 0;

	public static final int DOCUMENTOS_ADJUNTADOS = 1;
	
	/**
	 * Any existing file for this VO is deleted before writing. Any failure is logged and thrown
	 * as an IOException, so callers know the upload did not succeed. Both streams are closed.
	 */
	public void upLoadFile(InputStream streamEntrada, IFileVO file) throws IOException{
		logger.debug("upLoadFile(InputStream, IFileVO) - start");

		FileOutputStream salida = null;
		try {
			
			// The previous file is removed before the copy starts, so a failed copy leaves no
			// earlier version at that path.
			deleteFile(file);
			// With BASE_PATH "/data" and path elements ["Exp 1", "docs"], this gives
			// "/data/Exp_1/docs/". getOutputStream then appends another separator, which
			// java.io.File collapses.
			String dirDatos = getBasePath()+getRelativePath(file);
			salida = getOutputStream(dirDatos, getFileName(file));
			Pipe.copy(streamEntrada,salida);
		} catch (IOException e) {
			logger.error("No se pudo subir el fichero ");
			e.printStackTrace();
			throw e;
		}catch (Exception e) {
			logger.error("No se pudo subir el fichero ");
			e.printStackTrace();
			// Failures other than IOException, such as a missing configuration, are wrapped with
			// their cause so callers only see IOException.
			throw new IOException("No se pudo subir el fichero", e);
		} finally {
			// The input stream is closed here on every path, so the caller hands over ownership of
			// it.
			streamEntrada.close();
			if (salida != null)
				salida.close();
		}
		logger.debug("upLoadFile(InputStream, IFileVO) - end");
	}
	/**
	 * Elimina el fichero de la carpeta de documentos
	 * @param file Documento a eliminar
	 */
	public void deleteFile(IFileVO file) {
		logger.debug("deleteFile(IFileVO) - start");

		File fichero = getFile(file);
		if ( fichero != null )  
			fichero.delete();
		logger.debug("deleteFile(IFileVO) - end");
	}

	/**
	 * Obtiene el fichero fisico
	 * @param file
	 * @return Fichero o null si no existe
	 */
	public File getFile(IFileVO file) {
		logger.debug("getFile(IFileVO) - start");

		// This is the same location upLoadFile writes to, with name "Acta final", type id 3 and
		// format "pdf" ending in "Acta_final_3.pdf".
		File fichero = new File(getBasePath()+getRelativePath(file)+getFileName(file));
		if ( fichero.exists() )
			return fichero;
		else
			logger.debug("getFile(IFileVO) - end");
			return null;
	}

	private String getBasePath() {
		logger.debug("getBasePath() - start");

		String returnString = getConfigProperties().getParameter("BASE_PATH");

		logger.debug("getBasePath() - end"+returnString);
		return returnString;
	}
	private String getRelativePath(IFileVO file){
		logger.debug("getRelativePath(IFileVO) - start");

		StringBuffer path = new StringBuffer();
		// Each element is cast to String and becomes one folder. An empty list yields just
		// File.separator.
		for(Iterator itr = file.getPathFile().iterator();itr.hasNext();) {
			path.append(File.separator).append(normalizeName((String)itr.next()));
		}
		path.append(File.separator);
		
		String returnString = path.toString();
		logger.debug("getRelativePath(IFileVO) - end --> "+returnString);
		return returnString;
	}
	private String getFileName(IFileVO file){
		logger.debug("getFileName(IFileVO) - start");

		StringBuffer nombre = new StringBuffer(normalizeName(file.getName())).
	    append(FileHelper.SEPARADOR_CAMPOS_NOMBRE).append(file.getTipoDocumentoId()).
	    append(FORMAT_SEPARATOR).append(file.getFormat());
		logger.debug("getFileName(IFileVO) - end --> "+nombre.toString());
		return nombre.toString();
	}
	
	/**
	 * The download name omits the "_" and type id, so "Acta final" with format "pdf" becomes
	 * "Acta_final.pdf".
	 */
	public String getFileNameToDownLoad(IFileVO file){

		StringBuffer nombre = new StringBuffer(normalizeName(file.getName())).
		    append(FORMAT_SEPARATOR).append(file.getFormat());
		return nombre.toString();
	}
	
	private FileOutputStream getOutputStream(String dirDatos, String nombre) throws Exception{
		logger.debug("getOutputStream(String, String) - start");

		// carpeta donde se salvan los documentos
		File directorio = new File (dirDatos);
		// mkdirs also creates any missing parent folders.
		if ( !directorio.exists() )
			directorio.mkdirs();
			
		File fSalida = new File(dirDatos+File.separator+nombre);
		
		//borramos el fichero si existe
		if ( fSalida.exists() )
			fSalida.delete();

		FileOutputStream salida = new FileOutputStream(fSalida);
		
		logger.debug("getOutputStream(String, String) - end");
		return salida;
	}
	
	/**
	 * Replaces each character that is not a letter or digit with one "_", so the length is kept.
	 * "Acta 1/2" becomes "Acta_1_2". Letters with accents count as letters and are kept.
	 */
	private String normalizeName(String name){
		StringBuffer nameBuffer = new StringBuffer();
    	char[] caracteres = name.toCharArray();

    	for ( int j=0;j<caracteres.length;j++){
    		if ( Character.isLetterOrDigit(caracteres[j]) )
    			nameBuffer.append(caracteres[j]);
    		else
    			nameBuffer.append(SEPARADOR_CAMPOS_NOMBRE);
    	}
    	
		return nameBuffer.toString();
	}

	public PropertiesFileConfiguration getConfigProperties() {
		return configProperties;
	}

	public void setConfigProperties(PropertiesFileConfiguration configProperties) {
		this.configProperties = configProperties;
	}
}
