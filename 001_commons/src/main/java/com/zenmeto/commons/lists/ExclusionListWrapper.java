package com.zenmeto.commons.lists;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Un wraper sobre una lista que excluye algunos valores en función del valor de uno de los campos de los
 * elementos. Por ejemplo, desde una lisa de TiposDocumento, puede excluir aquellos cuyo campo "key" tenga
 * el valor "DNI". Se proporciona por constructor la lista base, se puede especificar el método del VO para
 * obtener la clave (por defecto el método estandar getKey) y luego
 * se pueden establecer las lógicas de exclusión sobrecargando el método isExcluded() 
 */
public abstract class ExclusionListWrapper extends AbstractList implements Serializable{
    
    /**
     * El nombre del método por defecto para obtener la clave de cada elemento de la lista.
     */
    public static final String DEFAULT_VO_GET_KEY_METHOD = "getKey";

    /**
     * El nombre del método de los VOs de la lista base que se debe utilizar para obtener el campo clave.
     * Si no se establece se utiliza el método estándar.
     */
    String voGetKeyMethod;
    
    /**
     * La lista base
     */
    private List baseList;
    
    /**
     * Indices de elementos excluidos de la lista original.
     */
    private int[] excludedIndexes;
    
    /**
     * Construye una lista utilizando como base la proporcionada.
     * @param baseList
     */
    public ExclusionListWrapper(List baseList){
        // A null list becomes an empty one. A list that is not Serializable is copied so the
        // wrapper can still be serialized. A Serializable list is kept by reference.
        if(baseList == null){
            this.baseList = new ArrayList();
        }else{
            if(baseList instanceof Serializable){
                this.baseList = baseList;
            }else{
                this.baseList = new ArrayList(baseList);
            }
        }
    }

    
    /**
     * Indica que elementos son excluidos.
     * Utiliza la lista {@link #excludedIndexes} para cacheo.
     * @return
     */
    private int[] getExcludedIndexes(){
        // Worked out on the first get or size, not in the constructor, so isExcluded can use state
        // a subclass sets later. It is never recomputed, so the base list must not change after
        // that.
        if(excludedIndexes == null){
            calculateExcludedIndexes();
        }
        return excludedIndexes;
    }
    
    /**
     * Construye la lista con los elemnos excluidos para tenerla disponible para un acceso más rápido.
     *
     */
    private void calculateExcludedIndexes(){
        int size = baseList.size();
        ArrayList excluded = new ArrayList();
        // Indexes are collected in ascending order, which getBaseListIndex depends on.
        for(int i=0; i<size; i++){
            Object object = baseList.get(i);
            if(isExcluded(object)){
                excluded.add(new Integer(i));
            }
        }
        excludedIndexes = new int[excluded.size()];
        for(int i=0; i<excludedIndexes.length; i++){
            excludedIndexes[i]=((Integer)excluded.get(i)).intValue();
        }
        
    }

    /**
     * Función que parea un elemento para conocer si es excluido o no.
     * @param object
     * @return
     */
    protected abstract boolean isExcluded(Object object);
    
    /**
     * Devuelve el índice real de la lista base que corresponde al índice virtual 
     * dado por parametros.
     * @param index
     * @return
     */
    private int getBaseListIndex(int index){
        // Skips one base slot for each excluded index at or before the growing position. Example:
        // base [a,b,c,d,e] with [1,3] excluded shows [a,c,e]. Virtual 2 passes 1<=2 and 3<=3,
        // giving base index 4 (e).
        int excluded;
        for(excluded=0;excluded<getExcludedIndexes().length 
                && getExcludedIndexes()[excluded] <= index + excluded;excluded++);
        return index + excluded;
    }

    /**
     * @return Returns the voGetKeyMethod.
     */
    public String getVoGetKeyMethod() {
        return voGetKeyMethod!=null?voGetKeyMethod:DEFAULT_VO_GET_KEY_METHOD;
    }
    /**
     * @param voGetKeyMethod The voGetKeyMethod to set.
     */
    public void setVoGetKeyMethod(String voGetKeyMethod) {
        this.voGetKeyMethod = voGetKeyMethod;
    }
    /* (non-Javadoc)
     * @see java.util.AbstractList#get(int)
     */
    public Object get(int index) {
        // Bounds are left to the base list. Virtual index 3 in that example maps to 5 and fails
        // there.
        return baseList.get(getBaseListIndex(index));
    }
    
    /* (non-Javadoc)
     * @see java.util.AbstractList#size()
     */
    public int size() {
        // Writes are not overridden, so add, set and remove throw UnsupportedOperationException
        // from AbstractList.
        return baseList.size()-getExcludedIndexes().length;
    }

}
