package com.zenmeto.commons.mail;

/**
 * Interfaz de exportación u obtención de datos en formato XML.
 * <p>
 * Los objetos implementan la sintaxis de la interfaz para exportar los datos
 * que alberga en un formato XML controlado.
 * 
 */
public interface ToXML {

  /**
   * Obtiene los datos del objeto en una secuencia de datos XML que represente
   * todos los datos no transitorios de la clase.
   *
   * @return XML con la información del objeto.
   */
  public String toXML();

}
