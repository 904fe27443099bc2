package com.zenmeto.commons.sap.support;

import javax.resource.cci.ConnectionFactory;

import org.springframework.dao.support.DaoSupport;

/**
 * <p>Clase base de acceso a datos usando SAP JCO y su Enterprise Connector
 * para aplicaciones J2EE. </br>
 * Proporciona una conexion compartida a SAP mediante un SAPTemplate.
 */
public class SAPDAOSupport extends DaoSupport {

	private SAPTemplate template;


	/**
	 * Fija el ConnectionFactory utilizado por este DAO para obtener una
	 * conexion con el backend SAP
	 * @param connectionFactory El ConnectionFactory usado por el DAO
	 */
	public final void setConnectionFactory(ConnectionFactory connectionFactory) {
		// Replaces any template given earlier through setTemplate, so whichever setter runs last
		// wins.
		this.template = createCciTemplate(connectionFactory);
	}

	/**
	 * Crea un SAPTemplate para el ConnectionFactory que se le pasa.
	 * Puede ser sobrecargado en las subclases para SAPTemplates personalizados.
	 * @param connectionFactory el ConnectionFactory a usar
	 * @return SAPTemplate para el ConnectionFactory indicado
	 */
	protected SAPTemplate createCciTemplate(ConnectionFactory connectionFactory) {
		// Called on every setConnectionFactory call, and the DAO then uses whatever template an
		// override returns.
		return new SAPTemplate(connectionFactory);
	}

	/**
	 * Devuelve el ConnectionFactory usado por este DAO para la obtencion
	 * de conexiones con SAP
	 * @return ConnectionFactory el ConnectionFactory usado por la aplicacion
	 */
	public final ConnectionFactory getConnectionFactory() {
		// Throws NullPointerException if no template has been set.
		return this.template.getConnectionFactory();
	}

	/**
	 * Fija el SAPTemplate utilizado por el DAO.
	 * @param template El SAPTemplate a usar por el DAO
	 */
	public final void setTemplate(SAPTemplate template) {
		this.template = template;
	}

	/**
	 * Devuelve el SAPTemplate usado por el DAO.
	 * @return SAPTemplate el SAPTemplate configurado
	 */
	public final SAPTemplate getTemplate() {
		return this.template;
	}


	/**
	 * Spring's DaoSupport calls this from afterPropertiesSet, so a bean with neither property set
	 * fails at startup.
	 */
	protected final void checkDaoConfig() {
		if (this.template == null) {
			throw new IllegalArgumentException("'connectionFactory' or 'sapTemplate' is required");
		}
	}

}
