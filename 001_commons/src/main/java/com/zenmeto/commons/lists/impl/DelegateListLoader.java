/*
 * Builds a list of key/value entries by reflectively calling a named no-argument method on a
 * delegate object, which must return a Collection, and turning each element into an entry. The
 * delegate, that method name and, optionally, the element's key and value getter names are set
 * through the setters before loadDefaultList runs.
 */
package com.zenmeto.commons.lists.impl;

import com.zenmeto.commons.collections.EntryImpl;
import com.zenmeto.commons.lists.AbstractListLoader;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.MethodUtils;

/**
 * Implements a delegate basic list loader, which offers a delegate to compute
 * the information.
 */
public class DelegateListLoader extends AbstractListLoader {

	public static final String DEFAULT_VO_GET_KEY_METHOD = "getKey";
	public static final String DEFAULT_VO_GET_VALUE_METHOD = "getValue";

	Object delegate;

	String delegateLoadCollectionMethod;

	String voGetKeyMethod;

	String voGetValueMethod;

	@Override
	protected List loadDefaultList() {
		// Entries added before a reflection failure stay in the list, because the catches only
		// print the stack trace; a failing call yields a partial or empty list instead of an
		// exception.
		List list = new ArrayList();
		try {
			// Load the delegate collection
			Collection collection = (Collection) MethodUtils
					.invokeExactMethod(delegate, delegateLoadCollectionMethod,
							new Object[0]);
			// Iterate
			Iterator itr = collection.iterator();
			while (itr.hasNext()) {
				Object vo = itr.next();
				// The vo should have 2 properties, which are obtained using the specified methods.
				if (voGetKeyMethod == null && voGetValueMethod == null && vo instanceof Map.Entry) {
					// Taken only when neither getter name was set and the element already is a
					// Map.Entry; setting either name sends even Map.Entry elements down the
					// reflective path.
					list.add(vo);
				}
				else {
					// Unset names fall back to getKey and getValue, so with voGetKeyMethod set to
					// getCode the key comes from getCode() and the value from getValue(); both are
					// stored as their toString() forms.
					String key = MethodUtils.invokeExactMethod(vo,
							getVoGetKeyMethod(), new Object[0]).toString();
					String value = MethodUtils.invokeExactMethod(vo,
							getVoGetValueMethod(), new Object[0]).toString();
					list.add(new EntryImpl(key, value));
				}
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();

		} catch (InvocationTargetException e) {
			e.printStackTrace();

		}
		return list;
	}

	public void setDelegate(Object delegate) {
		this.delegate = delegate;
	}

	/**
	 * Method to obtain @return voGetKeyMethod
	 */
	public String getVoGetKeyMethod() {
		return voGetKeyMethod != null ? voGetKeyMethod
				: DEFAULT_VO_GET_KEY_METHOD;
	}

	public void setVoGetKeyMethod(String voGetKeyMethod) {
		this.voGetKeyMethod = voGetKeyMethod;
	}

	/**
	 * Method to obtain @return voGetValueMethod
	 */
	public String getVoGetValueMethod() {
		return voGetValueMethod != null ? voGetValueMethod
				: DEFAULT_VO_GET_VALUE_METHOD;
	}

	public void setVoGetValueMethod(String voGetValueMethod) {
		this.voGetValueMethod = voGetValueMethod;
	}

	public void setDelegateLoadCollectionMethod(
			String delegateLoadCollectionMethod) {
		this.delegateLoadCollectionMethod = delegateLoadCollectionMethod;
	}

}
