package com.zenmeto.commons.sap.mapping;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Un Mapping de estructura de datos SAP. Define el mapeo que existe entre un
 * tipo estructurado SAP y una estructura de un objeto Java.</p>
 * <p>Tambien puede ser util para definir un objeto de entrada,
 * ya sea complejo o no.</p>
 */
public class SapStructureMapping {

	/**
	 * El nombre de entrada. Util a veces en depuracion
	 */
	private String name;

	/**
	 * Un Map con los campos del mapping
	 */
	private Map fields;
	
	/**
	 * El nombre del campo clave
	 */
	private String keyField;

	/**
	 * Las propiedades de la clave primaria.
	 */	
	private String primaryKey;	
	/**
	 * El tipo de estructura
	 */
	private short type;
	
	
	private boolean isExcluded;
	/**
	 * Un mapa (Map) 
	 */
	public static final short MAP = 0;
	
	/**
	 * Una lista NORMAL (List) 
	 */
	public static final short LIST = 1;
	
	/**
	 * Una lista de mapas (List de Map) 
	 */
	public static final short LIST_OF_MAPS = 2;
	
	/**
	 * Simplemente una estructura normal
	 */
	public static final short NORMAL = 3;
	
	/**
	 * Una entidad con campos. Basicamente un NORMAL con una clase
	 */
	public static final short ENTITY = 4;
	

	/**
	 * Identifica la clase del objeto a instanciar, tanto para un Map como para un
	 * List
	 */
	private String entityClass;	


	/**
	 * Si es una lista, el nombre de la estructura (la que se usara para devolver).
	 * No aplica a las entidades normales.
	 */
	private String collectionName;

	/**
	 * Constructor del mappeo de una estructura
	 * @param name El nombre sap de la estructura
	 * @param type El tipo de estructura
	 */
	public SapStructureMapping(String name, short type) {
		this.name = name;
		this.fields = new HashMap<String, SapFieldMapping>();
		this.type = type;
	}

	/**
	 * Constructor del mappeo de una estructura de tipo NORMAL.
	 * @param name El nombre de la estructura
	 */
	public SapStructureMapping(String name) {
		this(name, NORMAL);
	}

	/**
	 * Obtiene el nombre de la estructura
	 * @return String el nombre de la estructura
	 */
	public String getName() {
		return name;
	}

	public short getType() {
		return type;
	}

	/**
	 * The value is not checked against the constants above. An unknown value makes every isX
	 * method return false and makes addField key by property name.
	 */
	public void setType(short type) {
		this.type = type;
	}
	
	public String getEntityClass() {
		return entityClass;
	}
	public void setEntityClass(String clase) {
		this.entityClass = clase;
	}
	
	public String getCollectionName() {
		return collectionName;
	}

	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}

	public Collection getFields() {
		// Live view of the field values, in HashMap order rather than the order in which they were
		// added.
		return this.fields.values();
	}

	public Map getFieldsMap() {
		// Returns the internal map itself, so changes made through it alter this mapping.
		return fields;
	}

	/**
	 * Adds a new field for this structure.
	 * 
	 * @param field The FieldSapMapping info.
	 */
	public void addField(SapFieldMapping field) {
		// Maps and lists of maps key their fields by the SAP key, and every other type by the Java
		// property name. A field whose key is already present replaces the earlier one. Fields
		// keep the key chosen here even if setType changes the type later.
		if (this.type == MAP || this.type == LIST_OF_MAPS) {			
			fields.put(field.getKey(), field);
		} else {
			fields.put(field.getPropertyName(), field);
		}
	}
	
	public String getKeyField() {
		return keyField;
	}
	
	public void setKeyField(String keyField) {
		this.keyField = keyField;
	}
	/**
	 * 
	 * @return String : la clave primaria.
	 */				
	public String getPrimaryKey() {
		return primaryKey;
	}

	/**
	 * 
	 * @param pk : String la clave primaria (nombre de la propiedad: PROPERTY_NAME en Mappings)
	 */
	public void setPrimaryKey(String pk){
		this.primaryKey = pk;
	}
	
	public boolean isMap() {
		return type == MAP;
	}
	
	public boolean isList() {
		return type == LIST;
	}
	
	public boolean isListOfMaps() {
		return type == LIST_OF_MAPS;
	}

	public boolean isEntity(){
		return type == ENTITY;
	}

	public boolean isExcluded() {
		return isExcluded;
	}

	public void setExcluded(boolean isExcluded) {
		this.isExcluded = isExcluded;
	}
	
}
