package com.zenmeto.commons.web.validator;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.validator.Field;
import org.apache.commons.validator.GenericValidator;
import org.apache.commons.validator.Validator;
import org.apache.commons.validator.ValidatorAction;
import org.apache.commons.validator.util.ValidatorUtils;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.validator.Resources;

/**
 * Reglas de Struts ampliadas con las propias de la aplicacion.
 */
public class FieldChecks extends org.apache.struts.validator.FieldChecks {

	private static final long serialVersionUID = 1L;

	/**
	 * Var del campo con las otras propiedades del conjunto, separadas por comas.
	 */
	public final static String FIELDS_VAR_NAME = "fields";

	/**
	 * Pasa si el campo o alguna de las propiedades de su var "fields" tiene valor; si ninguna lo
	 * tiene, anade el mensaje de la regla para el campo.
	 */
	public static boolean validateRequiredSetFields(Object bean, ValidatorAction va, Field field,
			ActionMessages errors, Validator validator, HttpServletRequest request) {

		if (!GenericValidator.isBlankOrNull(value(bean, field.getProperty()))) {
			return true;
		}
		String fields = field.getVarValue(FIELDS_VAR_NAME);
		if (fields != null) {
			String[] properties = fields.split(",");
			for (int i = 0; i < properties.length; i++) {
				if (!GenericValidator.isBlankOrNull(value(bean, properties[i].trim()))) {
					return true;
				}
			}
		}
		errors.add(field.getKey(), Resources.getActionMessage(validator, request, va, field));
		return false;
	}

	private static String value(Object bean, String property) {
		return isString(bean) ? (String) bean : ValidatorUtils.getValueAsString(bean, property);
	}
}
