package com.zenmeto.commons.lists;

import java.util.List;

/**
 * Interfaz para cargadores de listas.
 *
 */
public interface IListLoader {
    /**
     * Carga la lista requerida.
     * @return
     */
    public List loadList();
    
    /**
     * Obtiene el nombre con el que se ha cargado la lista.
     * @return
     */
    public String getListName();
}
