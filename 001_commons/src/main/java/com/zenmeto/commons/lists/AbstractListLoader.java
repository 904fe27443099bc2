package com.zenmeto.commons.lists;

import com.zenmeto.commons.collections.EntryImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.BeanNameAware;

/**
 * Clase abstracta que define un cargador de listas.
 * Antes de devolver la lista carga etiqueta especial.
 *
 */
public abstract class AbstractListLoader implements IListLoader, BeanNameAware {
    
    /**
     * Clave para la opcion en blanco por defecto
     */
    public static final String DEFAULT_BLANK_OPTION_KEY = "";
    
    /**
     * Valor para la opcion en blanco
     */
    public static final String DEFAULT_BLANK_OPTION_VALUE = "";
    

    private String listName;
    
    /**
     * Off by default: the list is returned without the extra first element unless this is enabled.
     */
    private boolean blankOption = false;
    
    Object blankOptionKey;
    
    Object blankOptionValue;
    
    public void setListName(String listName) {
        this.listName = listName;
    }
    
    public String getListName(){
        return listName;
    }
    /**
     * Implementa la interfaz BeanNameAware para que el nombre de la lista
     * sea el nombre del bean, usando el metodo {@link #setListName(String)}
     */
    public void setBeanName(String beanName) {
        // Spring calls this after setting bean properties, so the bean name replaces any listName
        // given as a property.
        setListName(beanName);
    }
    
    /**
     * Carga la lista mediante el metodo {@link #loadDefaultList()} y,
     * si es necesario añade la etiqueta especial.
     * Es importante no modificar jamas la lista cargada, ya que podría estar
     * compartida, por ello debe devolverse siempre una copia.
     */
    public List loadList() {
        List defaultList = loadDefaultList();
        // A null from loadDefaultList is returned as is, with no blank option added.
        if(defaultList == null)
            return null;
        List finalList = new ArrayList();
        // The blank option always goes first, at index 0, before the loaded items. The items are
        // the same objects, not copies.
        if(blankOption)
            finalList.add(getBlankOption());
        finalList.addAll(defaultList);
        return finalList;
    }
    
    /**
     * Carga la lista.
     * @return
     */
    protected abstract List loadDefaultList();
    
    protected Map.Entry getBlankOption(){
        // A new entry on each call, so a caller changing it does not affect other lists.
        return new EntryImpl(getBlankOptionKey(), getBlankOptionValue());
    }
    
    /**
     * @return Returns the blankOption.
     */
    public boolean isBlankOption() {
        return blankOption;
    }
    /**
     * @param blankOption The blankOption to set.
     */
    public void setBlankOption(boolean blankOption) {
        this.blankOption = blankOption;
    }
    /**
     * @return Returns the blankOptionKey.
     */
    public Object getBlankOptionKey() {
        // Null falls back to DEFAULT_BLANK_OPTION_KEY, so setting null restores the default.
        return blankOptionKey != null?blankOptionKey:DEFAULT_BLANK_OPTION_KEY;
    }
    /**
     * @param blankOptionKey The blankOptionKey to set.
     */
    public void setBlankOptionKey(Object blankOptionKey) {
        this.blankOptionKey = blankOptionKey;
    }
    /**
     * @return Returns the blankOptionValue.
     */
    public Object getBlankOptionValue() {
        // Null falls back to DEFAULT_BLANK_OPTION_VALUE.
        return blankOptionValue != null?blankOptionValue:DEFAULT_BLANK_OPTION_VALUE;
    }
    /**
     * @param blankOptionValue The blankOptionValue to set.
     */
    public void setBlankOptionValue(Object blankOptionValue) {
        this.blankOptionValue = blankOptionValue;
    }
}
