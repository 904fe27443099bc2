package com.zenmeto.commons.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A <code>FormattedResourceBundle</code> is a wrapper of a <code>ResourceBundle</code>
 * to obtain messages that needs formatting (use MessageFormat to transform
 * patterns using specified arguments),
 *
 */
public class FormattedResourceBundle {


    private ResourceBundle resourceBundle;
    /**
     * One MessageFormat is reused for every formatted lookup. Each call replaces its pattern, so
     * it keeps state between calls.
     */
    private MessageFormat messageFormat;



    /**
     * Obtains a <code>FormattedResourceBundle</code> of the resource with
     * equals base name that the specified class full name,
     * replaces '.' with '/' and appends '.properties'.
     * For example, if baseName is "com.zenmeto.commons.util.FormattedResourceBundle",
     * obtained properties file would be "com/zenmeto/commons/util/FormattedResourceBundle.properties"
     *
     * @param baseName  Class full name to obtain the name of the resource bundle
     * @return a <code>FormattedResourceBundle</code> instance that can be used to find
     *         String resources
     */
    public static FormattedResourceBundle getBundle(String baseName) {
        // Uses the JVM default locale and the class loader of this class.
        return new FormattedResourceBundle(baseName,
                            Locale.getDefault(),
                            FormattedResourceBundle.class.getClassLoader());
    }

     /**
     * Obtains a <code>FormattedResourceBundle</code> of the resource with
     * equals base name that the specified class full name,
     * replaces '.' with '/' and appends '.properties'.
     * For example, if baseName is "com.zenmeto.commons.util.FormattedResourceBundle",
     * obtained properties file would be "com/zenmeto/commons/util/FormattedResourceBundle.properties"
     *
     * @param baseName  Class full name to obtain the name of the resource bundle
     * @return a <code>FormattedResourceBundle</code> instance that can be used to find
     *         String resources
     */
    public static FormattedResourceBundle getBundle(String baseName, Locale locale) {
        // Same as getBundle(String), but with the given locale.
        return new FormattedResourceBundle(baseName,
                            locale,
                            FormattedResourceBundle.class.getClassLoader());
    }

     /**
     * Obtains a <code>FormattedResourceBundle</code> of the resource with
     * equals base name that the specified class full name,
     * replaces '.' with '/' and appends '.properties'.
     * For example, if baseName is "com.zenmeto.commons.util.FormattedResourceBundle",
     * obtained properties file would be "com/zenmeto/commons/util/FormattedResourceBundle.properties"
     *
     * @param baseName  Class full name to obtain the name of the resource bundle
     * @return a <code>FormattedResourceBundle</code> instance that can be used to find
     *         String resources
     */
    public static FormattedResourceBundle getBundle(String baseName, Locale locale, ClassLoader loader) {
        return new FormattedResourceBundle(baseName,
                            locale,
                            loader);
    }



    /**
     * Construct a ResourceBundle from locale with specified parameters.
     *
     * @param baseName     String with the name of the file properties
     * @param locale       for resource bundle settings
     * @param classLoader  for resource bundle settings
     */
    private FormattedResourceBundle(
            String  baseName,
            Locale locale,
            ClassLoader  classLoader) {

        // Throws MissingResourceException here if no bundle exists for baseName. Only missing keys
        // are later turned into the "!key!" marker.
        resourceBundle=ResourceBundle.getBundle(baseName,locale,classLoader);

        messageFormat = new MessageFormat("");
        // Arguments such as numbers and dates are rendered for the bundle's locale.
        messageFormat.setLocale(locale);
    }


    /**
     * Obtains a String message for the given key.
     * @param key String with the key value
     * @return <code>String</code> with the obtained message
     */
    public String getString(String key) {
        // The null array skips formatting, so the raw text is returned and apostrophes and braces
        // stay as written.
        return getString(key,(Object[])null);
    }

    /**
     * @see #getString(String, Object[])
     */
    public String getString(String key, Object arg1) {
        // A single null argument still makes a one-element array, so the text is formatted and {0}
        // renders as "null".
        return getString(key,new Object[] {arg1});
    }

    /**
     * @see #getString(String, Object[])
     */
    public String getString(String key, Object arg1, Object arg2) {
        return getString(key,new Object[] {arg1,arg2});
    }

    /**
     * @see #getString(String, Object[])
     */
    public String getString(String key, Object arg1, Object arg2,Object arg3) {
        return getString(key,new Object[]{arg1,arg2,arg3});
    }
    /**
     * @see #getString(String, Object[])
     */
    public String getString(String key, Object arg1, Object arg2,Object arg3,Object arg4) {
        return getString(key,new Object[]{arg1,arg2,arg3,arg4});
    }

    /**
     * Obtains a String message for the given key, using the supplied arguments
     * to compose the message.
     * @param key String with the message
     * @param messageArguments array of objects to process the message to produce the result
     * @return the message composed with the arguments.
     */
    public String getString(String key, Object[] messageArguments) {

        try {
            String message=this.resourceBundle.getString(key);
            // The text only goes through MessageFormat when there are arguments. Only then do its
            // quoting rules apply, so a literal apostrophe must be written as two.
            if (messageArguments!=null && messageArguments.length>0) {
                this.messageFormat.applyPattern(message);
                message=this.messageFormat.format(messageArguments);
            }
            return message;
        } catch (MissingResourceException mre) {
            // A missing key returns it wrapped in '!', e.g. "!errors.x!", instead of throwing, so
            // the gap shows in the output.
            return new StringBuffer().append('!').append(key).append('!').toString();
        }
    }

} // class FormattedResourceBundle
