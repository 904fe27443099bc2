/*
 * Describes a stored document: name, format, type id and folder elements, which FileHelper
 * combines into its storage and download file names.
 */
package com.zenmeto.commons.web.file;

import java.util.Date;
import java.util.List;

/**
 * Interfaz que deberá implementar los atributos de el fichero.
 * */
public interface IFileVO {
	
	Date getDateCreate();

	void setDateCreate(Date dateCreate);

	String getFormat();

	void setFormat(String format);

	String getName();

	void setName(String name);

	String getSize();

	void setSize(String size);

	List getPathFile();
	
	Integer getTipoDocumentoId();

	void setTipoDocumentoId(Integer tipoDocumentoId);
}
