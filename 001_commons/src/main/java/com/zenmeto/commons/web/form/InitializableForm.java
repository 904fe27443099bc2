package com.zenmeto.commons.web.form;

import javax.servlet.http.HttpServletRequest;

/**
 * Formulario que sabe limpiarse a si mismo; BaseAction.init lo llama antes de mostrarlo.
 */
public interface InitializableForm {

	void init(HttpServletRequest request);
}
