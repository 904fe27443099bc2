/*
 * Runs a Struts validator check on a field only when the current request dispatches to one of the
 * methods named in that field's "method" var. Each validate...OnMethod reads that var and passes
 * it to isExecutingAnyMethod. That method splits the value on commas and asks
 * StrutsUtils.isExecutingMethod about each name in turn. On a match, the call goes to the
 * same-named FieldChecks check (or ValidWhen for validwhen) with unchanged arguments. Otherwise
 * the field counts as valid and nothing is added to errors. The class keeps no state, so every
 * call depends only on its arguments and the request.
 */
package com.zenmeto.commons.web.validator;

import com.zenmeto.commons.web.utils.StrutsUtils;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.validator.Field;
import org.apache.commons.validator.Validator;
import org.apache.commons.validator.ValidatorAction;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.validator.validwhen.ValidWhen;

/**
 * Extends the behaviour of FieldChecks to use method (see FieldChecksOnMethod.METHOD_VAR_NAME)
 * 
 * the field contains a method var. This var can be a single value 
 * or a comma separate value (see isExecutingAnyMethod). For example:
 * <field property="hoaConjYNNoTitular">
			<arg0 key="hoaConjYNNoTitular.etiqueta"/>
			<var>
			<var-name>jsName</var-name>
			<var-value>hoaConjYNNoTitular</var-value>
			</var>
			<var>
			<var-name>mask</var-name>
				<var-value>^[01]$</var-value>
			</var>
			<var>
			<var-name>method</var-name>
				<var-value>autoUpdate</var-value>
			</var>
		</field>
 * @see StrutsUtils#isExecutingMethod(HttpServletRequest, String)
 */
public class FieldChecksOnMethod implements Serializable {

	/** Serial */
	private static final long serialVersionUID = 1L;

	/**
	 * Name of the field var that lists the triggering methods: one name such as "autoUpdate", or a
	 * comma-separated list such as "save,update".
	 */
	public final static String METHOD_VAR_NAME = "method";
	
	
	/**
	 * The required-set check from FieldChecks decides the result only during a listed method;
	 * otherwise the field passes.
	 */
	public static boolean validateRequiredSetFieldsOnMethod(Object bean, ValidatorAction va, Field field,
			ActionMessages errors, Validator validator, HttpServletRequest request) {
		 
		// getVarValue returns this field's "method" var. The same lookup opens every check below,
		// so a field using any ...OnMethod rule declares that var.
		String methods = field.getVarValue(METHOD_VAR_NAME);
		// With "save,update" and a request dispatching to update, the second name matches and the
		// check runs; a request dispatching to delete skips it and returns true.
		if(isExecutingAnyMethod(request, methods)){
			return FieldChecks.validateRequiredSetFields(bean, va, field, errors, validator, request);
		}
		return true;
	}
	 

	/**
	 * Gates the plain required check in the same way, so a field can be mandatory for one action
	 * method and optional for others.
	 */
	public static boolean validateRequiredOnMethod(Object bean, ValidatorAction va, Field field,
			ActionMessages errors, Validator validator, HttpServletRequest request) {
		 
		String methods = field.getVarValue(METHOD_VAR_NAME);
		if(isExecutingAnyMethod(request, methods)){
			return FieldChecks.validateRequired(bean, va, field, errors, validator, request);
		}
		return true;
	}
	 

	/**
	 * Gates the conditional required check; its own conditions are evaluated only after the method
	 * test passes.
	 */
	public static boolean validateRequiredIfOnMethod(Object bean, ValidatorAction va, Field field, ActionMessages errors,
			Validator validator, HttpServletRequest request) {
		 
		String methods = field.getVarValue(METHOD_VAR_NAME);
		if(isExecutingAnyMethod(request, methods)){
			return FieldChecks.validateRequiredIf(bean, va, field, errors, validator, request);
		}
		return true;
	}
	 

	/**
	 * Gates the regular expression check given by the field's mask var.
	 */
	public static boolean validateMaskOnMethod(Object bean, ValidatorAction va, Field field, ActionMessages errors,
			Validator validator, HttpServletRequest request) {
		 
		String methods = field.getVarValue(METHOD_VAR_NAME);
		if(isExecutingAnyMethod(request, methods)){
			return FieldChecks.validateMask(bean, va, field, errors, validator, request);
		}
		return true;
	}
	 

	/**
	 * The numeric conversion checks return Object: a matched method passes the delegate's result
	 * through unchanged, and a skipped field yields Boolean.TRUE instead of the primitive true.
	 */
	public static Object validateByteOnMethod(Object bean, ValidatorAction va, Field field, ActionMessages errors,
			Validator validator, HttpServletRequest request) {
		 
		String methods = field.getVarValue(METHOD_VAR_NAME);
		if(isExecutingAnyMethod(request, methods)){
			return FieldChecks.validateByte(bean, va, field, errors, validator, request);
		}
		return Boolean.TRUE;
	}
	 
 

	/**
	 * Same Object-returning pattern as validateByteOnMethod, for short values.
	 */
	public static Object validateShortOnMethod(Object bean, ValidatorAction va, Field field, ActionMessages errors,
			Validator validator, HttpServletRequest request) {
		 
		String methods = field.getVarValue(METHOD_VAR_NAME);
		if(isExecutingAnyMethod(request, methods)){
			return FieldChecks.validateShort(bean, va, field, errors, validator, request);
		}
		return Boolean.TRUE;
	}
	 

	/**
	 * Same Object-returning pattern, for int values.
	 */
	public static Object validateIntegerOnMethod(Object bean, ValidatorAction va, Field field, ActionMessages errors,
			Validator validator, HttpServletRequest request) {
		 
		String methods = field.getVarValue(METHOD_VAR_NAME);
		if(isExecutingAnyMethod(request, methods)){
			return FieldChecks.validateInteger(bean, va, field, errors, validator, request);
		}
		return Boolean.TRUE;
	}
	 

	/**
	 * Same Object-returning pattern, for long values.
	 */
	public static Object validateLongOnMethod(Object bean, ValidatorAction va, Field field, ActionMessages errors,
			Validator validator, HttpServletRequest request) {
		 
		String methods = field.getVarValue(METHOD_VAR_NAME);
		if(isExecutingAnyMethod(request, methods)){
			return FieldChecks.validateLong(bean, va, field, errors, validator, request);
		}
		return Boolean.TRUE;
	}
	 

	/**
	 * Same Object-returning pattern, for float values.
	 */
	public static Object validateFloatOnMethod(Object bean, ValidatorAction va, Field field, ActionMessages errors,
			Validator validator, HttpServletRequest request) {
		 
		String methods = field.getVarValue(METHOD_VAR_NAME);
		if(isExecutingAnyMethod(request, methods)){
			return FieldChecks.validateFloat(bean, va, field, errors, validator, request);
		}
		return Boolean.TRUE;
	}
	 

	/**
	 * Same Object-returning pattern, for double values.
	 */
	public static Object validateDoubleOnMethod(Object bean, ValidatorAction va, Field field, ActionMessages errors,
			Validator validator, HttpServletRequest request) {
		 
		String methods = field.getVarValue(METHOD_VAR_NAME);
		if(isExecutingAnyMethod(request, methods)){
			return FieldChecks.validateDouble(bean, va, field, errors, validator, request);
		}
		return Boolean.TRUE;
	}

	/**
	 * Same Object-returning pattern for the date check. On a skipped method, Boolean.TRUE comes
	 * back without any date parsing.
	 */
	public static Object validateDateOnMethod(Object bean, ValidatorAction va, Field field, ActionMessages errors,
			Validator validator, HttpServletRequest request) {
		 
		String methods = field.getVarValue(METHOD_VAR_NAME);
		if(isExecutingAnyMethod(request, methods)){
			return FieldChecks.validateDate(bean, va, field, errors, validator, request);
		}
		return Boolean.TRUE;
	}

	/**
	 * The range checks return boolean, so the skip path returns true as the required checks do.
	 */
	public static boolean validateIntRangeOnMethod(Object bean, ValidatorAction va, Field field, ActionMessages errors,
			Validator validator, HttpServletRequest request) {
		 
		String methods = field.getVarValue(METHOD_VAR_NAME);
		if(isExecutingAnyMethod(request, methods)){
			return FieldChecks.validateIntRange(bean, va, field, errors, validator, request);
		}
		return true;
	}
	 

	/**
	 * Gates the double range check; bounds come from the field's own vars, read by FieldChecks.
	 */
	public static boolean validateDoubleRangeOnMethod(Object bean, ValidatorAction va, Field field,
			ActionMessages errors, Validator validator, HttpServletRequest request) {
		 
		String methods = field.getVarValue(METHOD_VAR_NAME);
		if(isExecutingAnyMethod(request, methods)){
			return FieldChecks.validateDoubleRange(bean, va, field, errors, validator, request);
		}
		return true;
	}
	 

	/**
	 * Gates the float range check in the same way.
	 */
	public static boolean validateFloatRangeOnMethod(Object bean, ValidatorAction va, Field field, ActionMessages errors,
			Validator validator, HttpServletRequest request) {
		 
		String methods = field.getVarValue(METHOD_VAR_NAME);
		if(isExecutingAnyMethod(request, methods)){
			return FieldChecks.validateFloatRange(bean, va, field, errors, validator, request);
		}
		return true;
	}
	 

	/**
	 * Another Object-returning check, so the skip path yields Boolean.TRUE.
	 */
	public static Object validateCreditCardOnMethod(Object bean, ValidatorAction va, Field field,
			ActionMessages errors, Validator validator, HttpServletRequest request) {
		 
		String methods = field.getVarValue(METHOD_VAR_NAME);
		if(isExecutingAnyMethod(request, methods)){
			return FieldChecks.validateCreditCard(bean, va, field, errors, validator, request);
		}
		return Boolean.TRUE;
	}
	 

	/**
	 * Gates the email format check.
	 */
	public static boolean validateEmailOnMethod(Object bean, ValidatorAction va, Field field, ActionMessages errors,
			Validator validator, HttpServletRequest request) {
		 
		String methods = field.getVarValue(METHOD_VAR_NAME);
		if(isExecutingAnyMethod(request, methods)){
			return FieldChecks.validateEmail(bean, va, field, errors, validator, request);
		}
		return true;
	}
	 

	/**
	 * Gates the maximum length check; a skipped method lets values of any length through.
	 */
	public static boolean validateMaxLengthOnMethod(Object bean, ValidatorAction va, Field field,
			ActionMessages errors, Validator validator, HttpServletRequest request) {
		 
		String methods = field.getVarValue(METHOD_VAR_NAME);
		if(isExecutingAnyMethod(request, methods)){
			return FieldChecks.validateMaxLength(bean, va, field, errors, validator, request);
		}
		return true;
	}

	/**
	 * Gates the minimum length check in the same way.
	 */
	public static boolean validateMinLengthOnMethod(Object bean, ValidatorAction va, Field field, ActionMessages errors,
			Validator validator, HttpServletRequest request) {
		 
		String methods = field.getVarValue(METHOD_VAR_NAME);
		if(isExecutingAnyMethod(request, methods)){
			return FieldChecks.validateMinLength(bean, va, field, errors, validator, request);
		}
		return true;
	}
	 

	/**
	 * The local variable name is singular, but it may still hold a comma-separated list, as in the
	 * other checks.
	 */
	public static boolean validateUrlOnMethod(Object bean, ValidatorAction va, Field field, ActionMessages errors,
			Validator validator, HttpServletRequest request) {
		 
		String method = field.getVarValue(METHOD_VAR_NAME);
		if(isExecutingAnyMethod(request, method)){
			return FieldChecks.validateUrl(bean, va, field, errors, validator, request);
		}
		return true;
	}

	/**
	 * Delegates to the Struts ValidWhen check rather than FieldChecks, so validwhen expressions
	 * also apply only during the listed methods.
	 */
	public static boolean validateValidWhenOnMethod(Object bean, ValidatorAction va, Field field, ActionMessages errors,
			Validator validator, HttpServletRequest request) {
		 
		String method = field.getVarValue(METHOD_VAR_NAME);
		if(isExecutingAnyMethod(request, method)){
			return ValidWhen.validateValidWhen(bean, va, field, errors, validator, request);
		}
		return true;
	}
 

	/**
	 * Any method call
	 * 
	 * @param request the request
	 * @param methodNames
	 *            method delimited by comma
	 * @return true if any of the methods is being executed
	 * @see StrutsUtils#isExecutingMethod(HttpServletRequest, String)
	 */
	protected static boolean isExecutingAnyMethod(HttpServletRequest request, String methodNames) {
		// Parts are used exactly as split, without trimming, so "save, update" tests " update"
		// with its leading space.
		String[] methods = methodNames.split(",");
		// Returns at the first matching name. Each isExecutingMethod call builds the request's
		// action instance anew, so a longer list repeats that work.
		for (int i = 0; i < methods.length; i++) {
			 if(StrutsUtils.isExecutingMethod(request, methods[i])){
				 return true;
			 }
		}
		// Reached when no name matched. Because isExecutingMethod turns any exception into false,
		// a failed lookup also lands here and the check is skipped.
		return false;
	}
}
