/*
 * Writes into the page the value of the entry whose key equals a property read from a named bean,
 * searching a collection of map entries. The bean property gives the lookup key, each element of
 * the collection is checked in turn, and the chosen text is written through Struts TagUtils. The
 * tag body is never evaluated.
 */
package com.zenmeto.commons.web.tag;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang.ClassUtils;
import org.apache.log4j.Logger;
import org.apache.struts.taglib.TagUtils;

/*
 * <p> Esta tag de Struts retorna el value de una Collection de Map
 * Donde nameCollection es el nombre de la coleccion, property es un property <name,value> de una clase
 * Y name es un atributo de la clase que representado en el scope
 * y el name le dan valor a property</p>
 */
public class LookUpCollectionTag extends TagSupport {
	private static final long serialVersionUID = -1792466542481169551L;
    private static final Logger logger = Logger.getLogger(LookUpCollectionTag.class);
    private String scope;
    private String name;
    private String property;
    private String nameCollection;
    private String scopeCollection;
    
    /**
     * When true, a missing bean or a missing collection ends the tag with nothing written. When
     * false, the tag goes on and may write the default message instead.
     */
    protected boolean ignore = false;
    
    public int doStartTag() throws JspException {
        if(logger.isDebugEnabled()){
            logger.debug("doStartTag() - <-- Entrada");
        }
        
        if(ignore){
            if(TagUtils.getInstance().lookup(pageContext,name,scope)==null) {
                if(logger.isDebugEnabled()){
                    logger.debug("doStartTag() - --> Salida");
                }
                return SKIP_BODY;
            }
            if(TagUtils.getInstance().lookup(pageContext,nameCollection,scopeCollection)==null) {
                if(logger.isDebugEnabled()){
                    logger.debug("doStartTag() - --> Salida");
                }
                return SKIP_BODY;
            }
        }
        
        // The key to search for is the value of property on the bean name in scope. If that value
        // is null, nothing is written, whatever ignore says.
        Object idProperty = TagUtils.getInstance().lookup(pageContext,name,property,scope);
        if(idProperty==null){//No se encontro la propiedad
            if(logger.isDebugEnabled()){
                logger.debug("doStartTag() - --> Salida");
            }
            return SKIP_BODY;
        }

        // If the collection is not found in scopeCollection, it is looked up again with no scope,
        // so any scope may hold it.
        Object collection = TagUtils.getInstance().lookup(pageContext,nameCollection,scopeCollection);
               
        if(collection==null) {
            collection = TagUtils.getInstance().lookup(pageContext,nameCollection,null);
        }
        
        if(collection!=null){
            // getAllInterfaces also returns inherited interfaces, so a List such as ArrayList
            // passes this check. An object that is not a Collection ends the tag without output.
            List allInterfaces = ClassUtils.getAllInterfaces(collection.getClass());
            if(!allInterfaces.contains(Collection.class)){
                if(logger.isDebugEnabled()){
                    logger.debug("doStartTag() - --> Salida");
                }
                return SKIP_BODY;
            }
        }
    
        
        // This text is written as it stands when no collection was found or when no entry key
        // matches.
        String output = "No Existe la propiedad buscada";

        if(collection!=null){
            
            // Elements that are not Map.Entry are skipped, and the loop does not stop at a match,
            // so the last matching entry wins. For example, with key 3 and entries 1=A, 3=C, 3=D,
            // the output is D.
            for (Iterator itr = ((Collection) collection).iterator(); itr.hasNext();) {
                Object elem = itr.next();
                if(elem instanceof Map.Entry){
                    Map.Entry entry = (Map.Entry)elem;
                    // Keys are compared with equals against the property value, so the key and the
                    // value must be of matching types. An Integer 3 does not match a String "3".
                    if(entry.getKey().equals(idProperty)){
                        // A matching entry without a value writes nothing.
                        output = entry.getValue() != null ? entry.getValue().toString() : "";
                    }
                }
            }   
        }

        TagUtils.getInstance().write(pageContext,output);
        
        
        if(logger.isDebugEnabled()){
            logger.debug(new StringBuffer().append("doStartTag() - --> Salida Con output encontrado -->").append(output).toString());
        }
        return SKIP_BODY;
    }
    /**
     * These read and write the id field inherited from TagSupport.
     */
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getScope() {
        return scope;
    }
    public void setScope(String scope) {
        this.scope = scope;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public boolean isIgnore() {
        return ignore;
    }
    public void setIgnore(boolean ignore) {
        this.ignore = ignore;
    }
    public String getProperty() {
        return property;
    }
    public void setProperty(String property) {
        this.property = property;
    }
    public String getNameCollection() {
        return nameCollection;
    }
    public void setNameCollection(String nameCollection) {
        this.nameCollection = nameCollection;
    }
    public String getScopeCollection() {
        return scopeCollection;
    }
    public void setScopeCollection(String scopeCollection) {
        this.scopeCollection = scopeCollection;
    }
}
