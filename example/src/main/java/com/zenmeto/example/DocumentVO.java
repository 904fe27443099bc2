/*
 * Describes one uploaded document for FileHelper. Name and format come from the constructor, the
 * creation date is the moment the object is built, the type id starts at 1, and the size stays
 * null until set. getPathFile returns an immutable one-element list, documentos, so every document
 * goes to the same folder.
 */
package com.zenmeto.example;

import com.zenmeto.commons.web.file.IFileVO;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A document stored under BASE_PATH/documentos.
 */
public class DocumentVO implements IFileVO, Serializable {

	private static final long serialVersionUID = 1L;

	private Date dateCreate = new Date();
	private String format;
	private String name;
	private String size;
	private Integer tipoDocumentoId = new Integer(1);

	public DocumentVO(String name, String format) {
		this.name = name;
		this.format = format;
	}

	public Date getDateCreate() { return dateCreate; }
	public void setDateCreate(Date dateCreate) { this.dateCreate = dateCreate; }
	public String getFormat() { return format; }
	public void setFormat(String format) { this.format = format; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getSize() { return size; }
	public void setSize(String size) { this.size = size; }
	public List getPathFile() { return Collections.singletonList("documentos"); }
	public Integer getTipoDocumentoId() { return tipoDocumentoId; }
	public void setTipoDocumentoId(Integer tipoDocumentoId) { this.tipoDocumentoId = tipoDocumentoId; }
}
