/*
 * Builds and caches the SAP mapping of an entity class by reading an XML file found on the
 * classpath beside the class. getInfo looks the class up through MappingCache and, on a miss,
 * calls parseMapping, which turns the file's class, list, structure, property and input elements
 * into a SapMapping holding SapListMapping, SapBapiMapping, SapStructureMapping, SapFieldMapping
 * and SapInput objects. getInfo and the MappingCache methods are synchronized, so lookup, parse
 * and registration for a class run under one lock. A parse that fails registers nothing, so a
 * later call for that class reads the file again.
 */
package com.zenmeto.commons.sap.mapping;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.springframework.core.io.ClassPathResource;
import org.springframework.util.xml.DomUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SapMappingParser {

	/** The Constant CLASS. */
	private static final String CLASS = "class";

	/** The Constant INPUT. */
	private static final String INPUT = "input";

	/** The Constant STRING. */
	private static final String STRING = "string";

	/** The Constant FALSE. */
	private static final String FALSE = "false";

	/**
	 * Delimiter used in conjuntion with the profiles attribute <property/>
	 * element
	 */
	private static final String PROFILES_DELIM = ",";

	/** The suffix of the mapping file. */
	private static final String XML_POSTFIX = ".sap.xml";

	/** The Constant MAP. */
	private static final String MAP = "map";

	/** The Constant ENTITY. */
	private static final String ENTITY = "entity";

	/** The Constant EXCLUDED. */
	private static final String EXCLUDED = "excluded";

	/** The Constant FIELD. */
	private static final String FIELD = "field";

	/** The Constant PROPERTY. */
	private static final String PROPERTY = "property";

	/** The Constant TRUE. */
	private static final String TRUE = "true";

	/** The Constant KEY. */
	private static final String KEY = "key";

	/** The Constant NOT_NULL. */
	private static final String NOT_NULL = "not-null";

	/** The Constant PROFILES. */
	private static final String PROFILES = "profiles";

	/** The Constant COLLECTION. */
	private static final String COLLECTION = "collection";

	/** The Constant DEFAULT. */
	private static final String DEFAULT = "default";

	/** The Constant LOGGER. */
	private static final Logger logger = Logger
			.getLogger(SapMappingParser.class);

	/** The cache. */
	private static Map cache = Collections
			.synchronizedMap(new HashMap());

	/**
	 * Retorna la informacion de mapeo para la clase indicada.
	 * 
	 * @param clazz
	 * 
	 * @return El mapeo.
	 * 
	 * @throws SapJcoMappingException
	 */
	public static synchronized SapMapping getInfo(final Class clazz)
			throws SapJcoMappingException {
		// A hit returns the same SapMapping instance to every caller, so changes made to it by one
		// caller are seen by all later lookups.
		SapMapping mapping = MappingCache.get(clazz);

		if (mapping == null) {
			if (logger.isInfoEnabled()) {
				StringBuffer buf = new StringBuffer();
				buf.append("Mapeo para la entidad '");
				buf.append(clazz.getName());
				buf.append("' no esta cacheada, se parsea la definicion del mapeo");
				logger.info(buf.toString());
			}

			// Registration only happens after parseMapping returns; an exception skips it and
			// reaches the caller.
			mapping = parseMapping(clazz);
			MappingCache.register(clazz, mapping);
		}
		return mapping;
	}

	/**
	 * Parsea el mapeo de la clase indicada.
	 * 
	 * @param clazz
	 *            the clazz
	 * 
	 * @return el mapeo
	 * 
	 * @throws SapJcoMappingException
	 *             si el mapeo no se puede cargar
	 */
	private static SapMapping parseMapping(final Class clazz)
			throws SapJcoMappingException {
		try {
			String resourceName = "";
			String className = "";

			// Construccion de la ruta al archivo de mapeo xml.
			resourceName = clazz.getName();
			// For a class com.example.Order the resource becomes com/example/Order.sap.xml,
			// resolved from the classpath root; className becomes Order and is used only in the
			// message about a missing class tag.
			resourceName = resourceName.replace('.', '/');
			className = clazz.getName();
			className = className.substring(className.lastIndexOf(".") + 1);
			resourceName = resourceName + XML_POSTFIX;

			ClassPathResource resource = new ClassPathResource(resourceName);
			Document document = null;

			// Recupero archivo de mapeo para la instrumentacion.
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// Turning off these two SAX features keeps the parser from loading external general
			// and parameter entities referenced by the mapping file; a parser that rejects either
			// feature throws, and the catch at the end turns that into a SapJcoMappingException.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputStream stream = resource.getInputStream();
			// The stream is closed whether or not parsing succeeds; a parse error then ends in the
			// catch at the end of the method.
			try {
				document = builder.parse(stream);
			} finally {
				stream.close();
			}

			Element mapaSAP = document.getDocumentElement();

			// Only direct children of the root element are searched, and only the first class
			// element is used; any further ones are ignored.
			List classList = DomUtils.getChildElementsByTagName(mapaSAP, CLASS);
			if (classList == null || classList.size() == 0) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("Mapeo SAP  '");
				buffer.append(className);
				buffer.append(XML_POSTFIX);
				buffer.append("' Deberia contener un tag <class/> ");
				throw new SapJcoMappingException(buffer.toString());
			}

			Element classNode = (Element) classList.get(0);
			String nameAtribute = classNode.getAttribute("name");
			String bapiAtribute = classNode.getAttribute("bapi");

			// DOM getAttribute returns an empty string for a missing attribute, so the length
			// checks in this method are what catch absent attributes; the name is trimmed for this
			// check but stored untrimmed.
			if (nameAtribute == null || nameAtribute.trim().length() == 0) {
				throw new SapJcoMappingException(
						"El atributo 'name' de la etiqueta <class/> es obligatorio.");
			}
			SapMapping mapping = new SapMapping(nameAtribute);

			// Each list child of the root may hold any number of inputList elements, all of which
			// are added, while only the first outputList and first fieldSelection of each list are
			// read; across several lists every outputList is appended but a later fieldSelection
			// replaces an earlier one.
			List listList = DomUtils.getChildElementsByTagName(mapaSAP, "list");
			boolean hasFieldSelection = false;
			for (int i = 0; i < listList.size(); i++) {
				Element listElement = (Element) listList.get(i);

				List inputListList = DomUtils.getChildElementsByTagName(listElement, "inputList");
				Iterator inputListIterator = inputListList.iterator();

				while (inputListIterator.hasNext()) {
					Element inputListElement = (Element) inputListIterator.next();
					String[] atributos = extractListElementAttributes(inputListElement);
					if (atributos != null) {
						mapping.addInputList(new SapListMapping(atributos[0], atributos[1]));
					}
				}

				
				String[] atributos = selectAndExtractListElementAttributes(listElement, "outputList");

				if (atributos != null) {
					mapping.getOutputList().add(new SapListMapping(atributos[0], atributos[1]));
				}
				
				atributos = selectAndExtractListElementAttributes(listElement, "fieldSelection");

				if (atributos != null) {
					// This flag gates the collection of property profiles further down, so
					// profiles are ignored unless some list declares a fieldSelection.
					hasFieldSelection = true;
					mapping.setFieldSelection(new SapListMapping(atributos[0], atributos[1]));
				}
				
			}

			// One profile map serves all structures, so a profile's list gathers SAP field names
			// from every structure in document order.
			Map fieldSelectionMap = new HashMap();

			// The bapi attribute is checked only after the lists are processed, so when both are
			// wrong the list error is the one logged.
			if (bapiAtribute == null || bapiAtribute.length() == 0) {
				throw new SapJcoMappingException(
						"El atributo 'bapi' del tag 'class' es obligatorio");
			}
			SapBapiMapping bapiMapping = new SapBapiMapping(bapiAtribute);

			List structureList = DomUtils.getChildElementsByTagName(classNode, "structure");
			for (int j = 0; j < structureList.size(); j++) {
				Element field = (Element) structureList.get(j);
				String fieldName = field.getAttribute("name");

				if (fieldName == null || fieldName.length() == 0) {
					throw new SapJcoMappingException(
							"El atributo 'name' del tag 'structure' es obligatorio.");
				}
				SapStructureMapping structureMapping = null;

				String typeAtt = field.getAttribute("type");
				// The type attribute is compared ignoring letter case: list, map and entity select
				// special kinds, and any other value, including a missing one, yields a plain
				// structure from the one-argument constructor.
				if ("list".equalsIgnoreCase(typeAtt)) {

					String keyFieldAttr = field.getAttribute("key-field");
					String pkFieldAttr = field.getAttribute("pk");

					// A list becomes LIST_OF_MAPS only when key-field and pk are both non-blank
					// after trimming; with either one missing it falls back to a plain LIST
					// instead of failing.
					if (keyFieldAttr == null || keyFieldAttr.trim().length() <= 0
							|| pkFieldAttr == null || pkFieldAttr.trim().length() <= 0) {

						/* No es un listMap, no se definieron ambos atributos. */
						structureMapping = new SapStructureMapping(fieldName, SapStructureMapping.LIST);
						// SOLO SE TRATARA COMO UNA LISTA.
					} else {
						// Lista de maps.
						structureMapping = new SapStructureMapping(fieldName, SapStructureMapping.LIST_OF_MAPS);
						structureMapping.setKeyField(keyFieldAttr);
						structureMapping.setPrimaryKey(pkFieldAttr);
					}
				} else if (MAP.equalsIgnoreCase(typeAtt)) {
					// For a map, key-field is mandatory, and unlike the list case it is not
					// trimmed, so a value made only of spaces passes this check.
					String keyFielAtt = field.getAttribute(KEY + "-field");
					if (keyFielAtt == null || keyFielAtt.length() == 0) {
						throw new SapJcoMappingException(
								"El atributo 'key-field' del tag 'structure' es obligatorio cuando 'type' vale 'map'");
					}
					/*
					 * Si key-field esta puesto y type = MAP construlle un
					 * map.
					 */
					structureMapping = new SapStructureMapping(fieldName,
							SapStructureMapping.MAP);
					structureMapping.setKeyField(keyFielAtt);
				} else if (ENTITY.equalsIgnoreCase(typeAtt)) {
					/* Caso de las entidades. */
					String entityClass = field.getAttribute("class");
					String collectionName = field.getAttribute(COLLECTION);
					structureMapping = new SapStructureMapping(fieldName,
							SapStructureMapping.ENTITY);
					/* Nombre de la coleccion que mapea la entidad */
					structureMapping.setCollectionName(collectionName);
					/* Clase de la entidad a la que se relaciona el mapping. */
					structureMapping.setEntityClass(entityClass);
				} else {
					structureMapping = new SapStructureMapping(fieldName);
				}

				// Only "true" in any letter case excludes the structure; any other value,
				// including a missing attribute, leaves it included.
				String excludedAtt = field.getAttribute(EXCLUDED);
				if (TRUE.equalsIgnoreCase(excludedAtt)) {
					structureMapping.setExcluded(true);
				}
				List keyValueList = DomUtils.getChildElementsByTagName(field, PROPERTY);
				for (int k = 0; k < keyValueList.size(); k++) {
					Element keyValueElement = (Element) keyValueList.get(k);
					String nameAtt = keyValueElement.getAttribute("name");
					String fieldAtt = keyValueElement.getAttribute(FIELD);
					String keyAtt = keyValueElement.getAttribute(KEY);
					String dataTypeAtt = keyValueElement.getAttribute("type");
					String notNullAtt = keyValueElement.getAttribute(NOT_NULL);

					// Profiles are collected before the property's own attributes are validated;
					// an invalid property still aborts the whole parse, and the local profile map
					// is discarded with it.
					if (hasFieldSelection) {
						String profilesAtt = keyValueElement.getAttribute(PROFILES);

						if (profilesAtt != null) {
							// Tokens are split on commas without trimming: "a,b" adds this field
							// to the lists for a and b, "a,,b" gives the same because empty tokens
							// are skipped, but "a, b" registers a profile named " b". A missing
							// attribute reads as empty and adds nothing, and a profile named twice
							// adds the field twice.
							StringTokenizer st = new StringTokenizer(profilesAtt, PROFILES_DELIM, false);
							while (st.hasMoreTokens()) {
								String profile = st.nextToken();
								List profileAttributeList = (List) fieldSelectionMap.get(profile);

								if (profileAttributeList == null) {
									profileAttributeList = new ArrayList();
								}
								profileAttributeList.add(fieldAtt);
								fieldSelectionMap.put(profile, profileAttributeList);
							}
						}
					}

					// An empty not-null defaults to "false"; any value other than true or false in
					// any letter case is rejected, and Boolean.valueOf then reads "TRUE" as true.
					if (notNullAtt == null || notNullAtt.length() == 0) {
						notNullAtt = FALSE;
					}

					if (!TRUE.equalsIgnoreCase(notNullAtt) && !FALSE.equalsIgnoreCase(notNullAtt)) {
						throw new SapJcoMappingException(
								"el atributo 'not-null' del tag 'property' solo puede ser 'false' or 'true'");
					}

					if (nameAtt == null || nameAtt.length() == 0) {
						throw new SapJcoMappingException(
								"El atributo 'name' del tag 'property' es obligatorio");
					}

					if (fieldAtt == null || fieldAtt.length() == 0) {
						throw new SapJcoMappingException(
								"El atributo 'field' del tag 'property' es obligatorio");
					}

					// A property without a type attribute is recorded with type "string".
					if (dataTypeAtt == null || dataTypeAtt.length() == 0) {
						dataTypeAtt = STRING;
					}

					boolean notNull = Boolean.valueOf(notNullAtt)
							.booleanValue();

					// Map and list-of-maps structures need a key on every property and use the
					// constructor that stores it; other kinds leave the key null. In both cases
					// the class name handed to SapFieldMapping is the name attribute of the class
					// element, and it takes part in SapFieldMapping equality and hashing.
					if (structureMapping.isMap()
							|| structureMapping.isListOfMaps()) {
						if (keyAtt == null || keyAtt.length() == 0) {
							throw new SapJcoMappingException(
									"El atributo '"
											+ KEY
											+ "' del tag 'property' es obligatorio cuando la estructura es de tipo 'map'");
						}
						/* Map o lista de maps: cada campo lleva su key. */
						structureMapping.addField(new SapFieldMapping(
								nameAtt, fieldAtt, dataTypeAtt, keyAtt,
								nameAtribute, notNull));
					} else {
						structureMapping.addField(new SapFieldMapping(
								nameAtt, fieldAtt, dataTypeAtt, nameAtribute,
								notNull));
					}
				}
				// Structures are added in document order, each only after all of its properties
				// passed validation.
				bapiMapping.addStructure(structureMapping);
			}

			// Inputs are direct children of the class element; default is passed on unchecked, so
			// a missing one reaches SapInput as an empty string, while not-null and pk go through
			// toBoolean with false as fallback.
			List inputList = DomUtils.getChildElementsByTagName(classNode, INPUT);
			for (int j = 0; j < inputList.size(); j++) {
				Element inputElement = (Element) inputList.get(j);
				String nameAtt = inputElement.getAttribute("name");
				String defaultAtt = inputElement.getAttribute(DEFAULT);
				String notNullAtt = inputElement.getAttribute(NOT_NULL);
				String pkAtt = inputElement.getAttribute("pk");

				if (nameAtt == null || nameAtt.length() == 0) {
					throw new SapJcoMappingException(
							"El atributo 'name' del tag 'input' es obligatorio");
				}

				boolean notNull = toBoolean(notNullAtt, FALSE);
				boolean pk = toBoolean(pkAtt, FALSE);

				bapiMapping.addInput(new SapInput(nameAtt, defaultAtt,
						notNull, pk));
			}

			// The map is set even when empty, so SapBapiMapping.getFieldSelection always has a map
			// to look in and returns null for an unknown profile.
			bapiMapping.setFieldSelection(fieldSelectionMap);
			mapping.setBapi(bapiMapping);
			return mapping;
		} catch (Exception e) {
			// Every exception from the try block, including the SapJcoMappingExceptions thrown
			// above with specific messages, is logged with its stack trace and replaced by a new
			// exception carrying only this generic message and no cause, so the detail is found
			// only in the log.
			StringBuffer buf = new StringBuffer();
			buf.append("Error cargando informacion para el mapeo de la entidad '");
			buf.append(clazz.getName());
			buf.append("'");
			logger.error(buf.toString(), e);
			throw new SapJcoMappingException(buf.toString());
		}
	}

	/**
	 * Returns name and pk of the first direct child with the given tag, or null when the list
	 * element has none; later children with that tag are not read.
	 */
	private static String[] selectAndExtractListElementAttributes(Element listElement, String elementSelector) {
		
		List elementList = DomUtils.getChildElementsByTagName(listElement,
				elementSelector);
		
		if (elementList != null && elementList.size() > 0) {
			return  extractListElementAttributes((Element) elementList.get(0));
		}
		
		return null;
	}
	
	/**
	 * Returns a two-element array with name at index 0 and pk at index 1; both must be non-blank
	 * after trimming but are returned untrimmed, and the error messages embed the element's
	 * toString text.
	 */
	private static String[] extractListElementAttributes(Element listElement) {

		if (listElement == null) {
			return null;
		}

		final String[] atributes = new String[2];

		atributes[0] = listElement.getAttribute("name");

		if (atributes[0] == null || atributes[0].trim().length() == 0) {
			StringBuffer buf = new StringBuffer();
			buf.append("El atributo 'name' del elemento '");
			buf.append(listElement);
			buf.append("' en el tag 'list' es obligatorio ");
			throw new SapJcoMappingException(buf.toString());
		}

		atributes[1] = listElement.getAttribute("pk");

		if (atributes[1] == null || atributes[1].trim().length() == 0) {
			StringBuffer buf = new StringBuffer();
			buf.append("El atributo 'pk' del elemento '");
			buf.append(listElement);
			buf.append("' en el tag 'list' es obligatorio ");
			throw new SapJcoMappingException(buf.toString());
		}

		return atributes;
	}

	/**
	 * To boolean.
	 * 
	 * @param booleanValue
	 *            the boolean value
	 * @param defaultValue
	 *            the default value
	 * 
	 * @return true, if successful
	 */
	private static boolean toBoolean(final String booleanValue,
			final String defaultValue) {
		// Empty text takes the default, then only true or false in any letter case is accepted: an
		// empty value with default "false" gives false, "TRUE" gives true and "Yes" throws.
		String val = booleanValue;

		if (val == null || val.length() == 0) {
			val = defaultValue;
		}

		if (!TRUE.equalsIgnoreCase(val) && !FALSE.equalsIgnoreCase(val)) {
			throw new SapJcoMappingException(
					"Solo se permiten valores true o false como string de booleanos");
		}

		return Boolean.valueOf(val).booleanValue();
	}

	/**
	 * Class MappingCache.
	 */
	private static class MappingCache {
		/**
		 * Method get.
		 * 
		 * @param persistentClass
		 *            the persistent class
		 * 
		 * @return SAPMapping
		 */
		public static synchronized SapMapping get(final Class persistentClass) {
			// Keys are Class objects, so classes with the same name loaded by two class loaders
			// get separate entries.
			return (SapMapping) cache.get(persistentClass);
		}

		/**
		 * Method register.
		 * 
		 * @param persistentClass
		 *            the persistent class
		 * @param mapping
		 *            the mapeo
		 */
		public static synchronized void register(final Class persistentClass,
				final SapMapping mapping) {
			if (logger.isInfoEnabled()) {
				StringBuffer buf = new StringBuffer();
				buf.append("Cacheando mapeo para la entidad");
				buf.append(persistentClass.getName());
				logger.info(buf.toString());
			}
			// put replaces any earlier entry for the class; getInfo calls this only after a miss
			// and while holding its own lock.
			cache.put(persistentClass, mapping);

		}
	}
}
