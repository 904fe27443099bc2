package com.zenmeto.commons.lists;

import javax.servlet.http.HttpSession;

/**
 * Interfaz ampliada para IListLoader indicando que es capaz
 * de mantener un sesion de forma que se pueda estbalecer dicha sesion
 * a posteriori. Uno de sus usos es la carga diferida de listas que dependes
 * de la sesión.
 *
 */
public interface ISessionListLoader extends IListLoader {
    /**
     * Asigna la sesión a la que pertenece el cargador de listas.
     * @param session
     */
    public void setSession(HttpSession session);
}
