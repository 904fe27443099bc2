package com.zenmeto.commons.mail;

import com.zenmeto.commons.util.MarkableInputStream;
import com.zenmeto.commons.xstream.DateConverter;
import com.zenmeto.commons.xstream.PackageStrippingMapper;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.mapper.MapperWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.InternetAddress;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.mail.Email;
import org.apache.commons.mail.EmailAttachment;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;
import org.apache.commons.mail.MultiPartEmail;
import org.apache.commons.mail.SimpleEmail;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;

/**
 * Utilidades para la generación y envío de mensajes de correo electrónico.
 * 
 */
public class EMailer implements ApplicationContextAware {

//  =========================================================================
//  = ATTRIBUTES ============================================================

  public static final String KEY_MAIL_SMTP_HOST = "mail.smtp.host";
  /**
   * These key names are also the JVM system property names read by the no-argument constructor.
   */
  public static final String KEY_MAIL_SMTP_PORT = "mail.smtp.port";
  public static final String KEY_MAIL_SMTP_STARTTLS_ENABLE = "mail.smtp.starttls.enable";
  public static final String KEY_MAIL_SMTP_AUTH = "mail.smtp.auth";
  public static final String KEY_MAIL_SMTP_USER = "mail.smtp.user";
  public static final String KEY_MAIL_SMTP_PASSWORD = "mail.smtp.password";

  /**
   * Charset used for the XML produced from data objects and for the template output.
   */
  public static final String ENCODING = "UTF-8";

  /**
   * Configuración de la instancia del cliente de correo a montar;
   */
  private Properties emailConfigProperties = null;

  /**
   * Recursos que se han descargado y embebido en el mensaje, para su uso en la
   * generación del correo HTML.
   */
  private HashMap embededResources;

  /**
   * Se ha validado o no la configuración de la instancia de cliente de correo.
   */
  private boolean checked = false;

  /**
   * Null until Spring calls setApplicationContext; without it, getResourceURL falls back to a
   * DefaultResourceLoader.
   */
  private ApplicationContext context;

//  =========================================================================
//  = CONSTRUCTORS & FINALIZERS =============================================

  public EMailer() throws EMailerException {
    // The same keys are looked up among the JVM system properties; keys that are not set are
    // simply absent.
    this(System.getProperties().getProperty(KEY_MAIL_SMTP_HOST), System
        .getProperties().getProperty(KEY_MAIL_SMTP_PORT), System
        .getProperties().getProperty(KEY_MAIL_SMTP_STARTTLS_ENABLE), System
        .getProperties().getProperty(KEY_MAIL_SMTP_AUTH), System
        .getProperties().getProperty(KEY_MAIL_SMTP_USER), System
        .getProperties().getProperty(KEY_MAIL_SMTP_PASSWORD));
  }

  /**
   * Only the six SMTP keys are copied into a new Properties object; any other entry in
   * configProperties is ignored. A null argument throws NullPointerException.
   */
  public EMailer(Properties configProperties) throws EMailerException {
    this(configProperties.getProperty(KEY_MAIL_SMTP_HOST), configProperties
        .getProperty(KEY_MAIL_SMTP_PORT), configProperties
        .getProperty(KEY_MAIL_SMTP_STARTTLS_ENABLE), configProperties
        .getProperty(KEY_MAIL_SMTP_AUTH), configProperties
        .getProperty(KEY_MAIL_SMTP_USER), configProperties
        .getProperty(KEY_MAIL_SMTP_PASSWORD));
  }

  /**
   * Null arguments are left out because Properties, being a Hashtable, rejects null values. A
   * missing key later reads back as null from getProperty.
   */
  public EMailer(String host, String port, String tls, String authenticate,
      String user, String password) throws EMailerException {
    Properties props = new Properties();
    if (host != null) {
      props.put(KEY_MAIL_SMTP_HOST, host);
    }
    if (port != null) {
      props.put(KEY_MAIL_SMTP_PORT, port);
    }
    if (tls != null) {
      props.put(KEY_MAIL_SMTP_STARTTLS_ENABLE, tls);
    }
    if (authenticate != null) {
      props.put(KEY_MAIL_SMTP_AUTH, authenticate);
    }
    if (user != null) {
      props.put(KEY_MAIL_SMTP_USER, user);
    }
    if (password != null) {
      props.put(KEY_MAIL_SMTP_PASSWORD, password);
    }
    // Goes through the setter so the checked flag starts cleared.
    setEmailConfigProperties(props);
    // All HTML messages built by this instance share this map. embedResources clears it at the
    // start of each call.
    embededResources = new HashMap();
  }

//  =========================================================================
//  = METHODS ===============================================================

  /**
   * Crea un mensaje de correo electrónico deserializando sobre la plantilla
   * especificado la información suministrada en el objeto a tratar.
   * <p>
   * Se intentará realizar el tratamiento del objeto para generar el XML a
   * tratar mediante plantilla por medio de alguno de los métodos definidos en
   * la interfaz {@link ToXML}. En caso contrario se utilizará la librería
   * <i>XStream</i> para generar el XML del objeto para tratar.
   * 
   * @param textTemplateLocation
   *          Localización de la plantilla de texto del mensaje. La localización
   *          estará basada en la ruta del classPath o en general, acorde con
   *          las reglas establecidas por {@link ResourceLoader}.
   * @param data
   *          Datos que servirán para sustituir elementos y atributos en la
   *          plantilla.
   * @return El e-mail generado.
   * @throws EMailerException
   */
  public Email createEmail(String textTemplateLocation, Object data)
      throws EMailerException {
    // Template locations are resolved with a DefaultResourceLoader; a location that cannot be
    // opened reaches the core method as a null stream.
    return createEmail(getResourceStream(textTemplateLocation),
        getXMLStreamFromObject(data), null);
  }

  /**
   * Crea un mensaje de correo electrónico deserializando sobre la plantilla
   * especificado la información suministrada en el objeto a tratar.
   * 
   * @param textTemplateLocation
   *          Localización de la plantilla de texto del mensaje. La localización
   *          estará basada en la ruta del classPath o en general, acorde con
   *          las reglas establecidas por {@link ResourceLoader}.
   * @param data
   *          Datos que servirán para sustituir elementos y atributos en la
   *          plantilla.
   * @return El e-mail generado.
   * @throws EMailerException
   */
  public Email createEmail(String textTemplateLocation, InputStream data)
      throws EMailerException {
    return createEmail(getResourceStream(textTemplateLocation), data, null);
  }

  /**
   * Crea un mensaje de correo electrónico deserializando sobre la plantilla
   * especificado la información suministrada en el objeto a tratar.
   * <p>
   * Se intentará realizar el tratamiento del objeto para generar el XML a
   * tratar mediante plantilla por medio de alguno de los métodos definidos en
   * la interfaz {@link ToXML}. En caso contrario se utilizará la librería
   * <i>XStream</i> para generar el XML del objeto para tratar.
   * 
   * @param textTemplateLocation
   *          Localización de la plantilla de texto del mensaje. La localización
   *          estará basada en la ruta del classPath o en general, acorde con
   *          las reglas establecidas por {@link ResourceLoader}.
   * @param data
   *          Datos que servirán para sustituir elementos y atributos en la
   *          plantilla.
   * @param attachments
   *          Archivos adjuntos.
   * @return El e-mail generado.
   * @throws EMailerException
   */
  public Email createEmail(String textTemplateLocation, Object data,
      EmailAttachment[] attachments) throws EMailerException {
    return createEmail(getResourceStream(textTemplateLocation),
        getXMLStreamFromObject(data), attachments);
  }

  /**
   * Crea un mensaje de correo electrónico deserializando sobre la plantilla
   * especificado la información suministrada en el objeto a tratar.
   * 
   * @param textTemplateLocation
   *          Localización de la plantilla de texto del mensaje. La localización
   *          estará basada en la ruta del classPath o en general, acorde con
   *          las reglas establecidas por {@link ResourceLoader}.
   * @param data
   *          Datos que servirán para sustituir elementos y atributos en la
   *          plantilla.
   * @param attachments
   *          Archivos adjuntos.
   * @return El e-mail generado.
   * @throws EMailerException
   */
  public Email createEmail(String textTemplateLocation, InputStream data,
      EmailAttachment[] attachments) throws EMailerException {
    return createEmail(getResourceStream(textTemplateLocation), data,
        attachments);
  }

  /**
   * Crea un mensaje de correo electrónico deserializando sobre la plantilla
   * especificado la información suministrada en el objeto a tratar.
   * <p>
   * Se intentará realizar el tratamiento del objeto para generar el XML a
   * tratar mediante plantilla por medio de alguno de los métodos definidos en
   * la interfaz {@link ToXML}. En caso contrario se utilizará la librería
   * <i>XStream</i> para generar el XML del objeto para tratar.
   * 
   * @param textTemplate
   *          Plantilla de texto del mensaje.
   * @param data
   *          Datos que servirán para sustituir elementos y atributos en la
   *          plantilla.
   * @return El e-mail generado.
   * @throws EMailerException
   */
  public Email createEmail(InputStream textTemplate, Object data)
      throws EMailerException {
    return createEmail(textTemplate, getXMLStreamFromObject(data), null);
  }

  /**
   * Crea un mensaje de correo electrónico deserializando sobre la plantilla
   * especificado la información suministrada en el objeto a tratar.
   * 
   * @param textTemplate
   *          Plantilla de texto del mensaje.
   * @param data
   *          Datos que servirán para sustituir elementos y atributos en la
   *          plantilla.
   * @return El e-mail generado.
   * @throws EMailerException
   */
  public Email createEmail(InputStream textTemplate, InputStream data)
      throws EMailerException {
    return createEmail(textTemplate, data, null);
  }

  /**
   * Crea un mensaje de correo electrónico deserializando sobre la plantilla
   * especificado la información suministrada en el objeto a tratar.
   * <p>
   * Se intentará realizar el tratamiento del objeto para generar el XML a
   * tratar mediante plantilla por medio de alguno de los métodos definidos en
   * la interfaz {@link ToXML}. En caso contrario se utilizará la librería
   * <i>XStream</i> para generar el XML del objeto para tratar.
   * 
   * @param textTemplate
   *          Plantilla de texto del mensaje.
   * @param data
   *          Datos que servirán para sustituir elementos y atributos en la
   *          plantilla.
   * @param attachments
   *          Archivos adjuntos.
   * @return El e-mail generado.
   * @throws EMailerException
   */
  public Email createEmail(InputStream textTemplate, Object data,
      EmailAttachment[] attachments) throws EMailerException {
    // The object is converted to XML before the core method runs, so a conversion failure leaves a
    // null data stream.
    return createEmail(textTemplate, getXMLStreamFromObject(data), attachments);
  }

  /**
   * Crea un mensaje de correo electrónico deserializando sobre la plantilla
   * especificado la información suministrada en el objeto a tratar.
   * 
   * @param textTemplate
   *          Plantilla de texto del mensaje.
   * @param data
   *          Datos que servirán para sustituir elementos y atributos en la
   *          plantilla.
   * @param attachments
   *          Archivos adjuntos.
   * @return El e-mail generado.
   * @throws EMailerException
   */
  public Email createEmail(InputStream textTemplate, InputStream data,
      EmailAttachment[] attachments) throws EMailerException {
    Email email = null;
    try {
      // A null or empty attachment array yields a SimpleEmail. The cast to MultiPartEmail in the
      // loop below is only reached with a non-empty array, which always selected MultiPartEmail
      // here.
      if (attachments != null && attachments.length > 0) {
        // Hay adjuntos, se utiliza un mensaje multiparte.
        email = new MultiPartEmail();
      } else {
        email = new SimpleEmail();
      }
      // The template is applied before any attachment is added. A template failure therefore
      // throws EMailerException without touching the attachments.
      String msg = fillTemplate(textTemplate, data);
      email.setMsg(msg);
      if (attachments != null) {
        for (int i = 0; i < attachments.length; i++) {
          EmailAttachment attachment = attachments[i];
          // Each attachment object passed in is changed in place, so the caller's instances end up
          // with ATTACHMENT disposition.
          attachment.setDisposition(EmailAttachment.ATTACHMENT);
          ((MultiPartEmail) email).attach(attachment);
        }
      }
      return email;
    } catch (EmailException e) {
      e.printStackTrace();
      throw new EMailerException("Error creando mensaje", e);
    }
  }

  /**
   * Crea un mensaje de correo electrónico en formato HTML deserializando sobre
   * la plantilla especificado la información suministrada en el objeto a tratar.
   * <p>
   * Se intentará realizar el tratamiento del objeto para generar el XML a
   * tratar mediante plantilla por medio de alguno de los métodos definidos en
   * la interfaz {@link ToXML}. En caso contrario se utilizará la librería
   * <i>XStream</i> para generar el XML del objeto para tratar.
   * 
   * @param htmlTemplateLocation
   *          Localización de la plantilla HTML del mensaje. La localización
   *          estará basada en la ruta del classPath o en general, acorde con
   *          las reglas establecidas por {@link ResourceLoader}.
   * @param data
   *          Datos que servirán para sustituir elementos y atributos en la
   *          plantilla.
   * @return El e-mail generado.
   * @throws EMailerException
   */
  public Email createHTMLEmail(String htmlTemplateLocation, Object data)
      throws EMailerException {
    // A null text template yields an HTML-only message.
    return createHTMLEmail(getResourceStream(htmlTemplateLocation), null,
        getXMLStreamFromObject(data), null);
  }

  /**
   * Crea un mensaje de correo electrónico en formato HTML deserializando sobre
   * la plantilla especificado la información suministrada en el objeto a tratar.
   * 
   * @param htmlTemplateLocation
   *          Localización de la plantilla HTML del mensaje. La localización
   *          estará basada en la ruta del classPath o en general, acorde con
   *          las reglas establecidas por {@link ResourceLoader}.
   * @param data
   *          Datos que servirán para sustituir elementos y atributos en la
   *          plantilla.
   * @return El e-mail generado.
   * @throws EMailerException
   */
  public Email createHTMLEmail(String htmlTemplateLocation, InputStream data)
      throws EMailerException {
    return createHTMLEmail(getResourceStream(htmlTemplateLocation), null, data,
        null);
  }

  /**
   * Crea un mensaje de correo electrónico en formato HTML deserializando sobre
   * la plantilla especificado la información suministrada en el objeto a tratar.
   * <p>
   * Se intentará realizar el tratamiento del objeto para generar el XML a
   * tratar mediante plantilla por medio de alguno de los métodos definidos en
   * la interfaz {@link ToXML}. En caso contrario se utilizará la librería
   * <i>XStream</i> para generar el XML del objeto para tratar.
   * 
   * @param htmlTemplateLocation
   *          Localización de la plantilla HTML del mensaje. La localización
   *          estará basada en la ruta del classPath o en general, acorde con
   *          las reglas establecidas por {@link ResourceLoader}.
   * @param data
   *          Datos que servirán para sustituir elementos y atributos en la
   *          plantilla.
   * @param attachments
   *          Archivos adjuntos.
   * @return El e-mail generado.
   * @throws EMailerException
   */
  public Email createHTMLEmail(String htmlTemplateLocation, Object data,
      EmailAttachment[] attachments) throws EMailerException {
    return createHTMLEmail(getResourceStream(htmlTemplateLocation), null,
        getXMLStreamFromObject(data), attachments);
  }

  /**
   * Crea un mensaje de correo electrónico en formato HTML deserializando sobre
   * la plantilla especificado la información suministrada en el objeto a tratar.
   * 
   * @param htmlTemplateLocation
   *          Localización de la plantilla HTML del mensaje. La localización
   *          estará basada en la ruta del classPath o en general, acorde con
   *          las reglas establecidas por {@link ResourceLoader}.
   * @param data
   *          Datos que servirán para sustituir elementos y atributos en la
   *          plantilla.
   * @param attachments
   *          Archivos adjuntos.
   * @return El e-mail generado.
   * @throws EMailerException
   */
  public Email createHTMLEmail(String htmlTemplateLocation, InputStream data,
      EmailAttachment[] attachments) throws EMailerException {
    return createHTMLEmail(getResourceStream(htmlTemplateLocation), null, data,
        attachments);
  }

  /**
   * Crea un mensaje de correo electrónico en formato HTML, con plantilla
   * alternativa en formato de texto plano, y deserializando sobre las
   * plantillas especificadas la información suministrada en el objeto a tratar.
   * <p>
   * Se intentará realizar el tratamiento del objeto para generar el XML a
   * tratar mediante plantilla por medio de alguno de los métodos definidos en
   * la interfaz {@link ToXML}. En caso contrario se utilizará la librería
   * <i>XStream</i> para generar el XML del objeto para tratar.
   * 
   * @param htmlTemplateLocation
   *          Localización de la plantilla HTML del mensaje. La localización
   *          estará basada en la ruta del classPath o en general, acorde con
   *          las reglas establecidas por {@link ResourceLoader}.
   * @param alternativeTextTemplateLocation
   *          Localización de la plantilla de texto plano del mensaje. La
   *          localización estará basada en la ruta del classPath o en general,
   *          acorde con las reglas establecidas por {@link ResourceLoader}.
   * @param data
   *          Datos que servirán para sustituir elementos y atributos en las
   *          plantillas.
   * @return El e-mail generado.
   * @throws EMailerException
   */
  public Email createHTMLEmail(String htmlTemplateLocation,
      String alternativeTextTemplateLocation, Object data)
      throws EMailerException {
    return createHTMLEmail(getResourceStream(htmlTemplateLocation),
        getResourceStream(alternativeTextTemplateLocation),
        getXMLStreamFromObject(data), null);
  }

  /**
   * Crea un mensaje de correo electrónico en formato HTML, con plantilla
   * alternativa en formato de texto plano, y deserializando sobre las
   * plantillas especificadas la información suministrada en el objeto a tratar.
   * 
   * @param htmlTemplateLocation
   *          Localización de la plantilla HTML del mensaje. La localización
   *          estará basada en la ruta del classPath o en general, acorde con
   *          las reglas establecidas por {@link ResourceLoader}.
   * @param alternativeTextTemplateLocation
   *          Localización de la plantilla de texto plano del mensaje. La
   *          localización estará basada en la ruta del classPath o en general,
   *          acorde con las reglas establecidas por {@link ResourceLoader}.
   * @param data
   *          Datos que servirán para sustituir elementos y atributos en las
   *          plantillas.
   * @return El e-mail generado.
   * @throws EMailerException
   */
  public Email createHTMLEmail(String htmlTemplateLocation,
      String alternativeTextTemplateLocation, InputStream data)
      throws EMailerException {
    return createHTMLEmail(getResourceStream(htmlTemplateLocation),
        getResourceStream(alternativeTextTemplateLocation), data, null);
  }

  /**
   * Crea un mensaje de correo electrónico en formato HTML, con plantilla
   * alternativa en formato de texto plano, y deserializando sobre las
   * plantillas especificadas la información suministrada en el objeto a tratar.
   * <p>
   * Se intentará realizar el tratamiento del objeto para generar el XML a
   * tratar mediante plantilla por medio de alguno de los métodos definidos en
   * la interfaz {@link ToXML}. En caso contrario se utilizará la librería
   * <i>XStream</i> para generar el XML del objeto para tratar.
   * 
   * @param htmlTemplateLocation
   *          Localización de la plantilla HTML del mensaje. La localización
   *          estará basada en la ruta del classPath o en general, acorde con
   *          las reglas establecidas por {@link ResourceLoader}.
   * @param alternativeTextTemplateLocation
   *          Localización de la plantilla de texto plano del mensaje. La
   *          localización estará basada en la ruta del classPath o en general,
   *          acorde con las reglas establecidas por {@link ResourceLoader}.
   * @param data
   *          Datos que servirán para sustituir elementos y atributos en las
   *          plantillas.
   * @param attachments
   *          Archivos adjuntos.
   * @return El e-mail generado.
   * @throws EMailerException
   */
  public Email createHTMLEmail(String htmlTemplateLocation,
      String alternativeTextTemplateLocation, Object data,
      EmailAttachment[] attachments) throws EMailerException {
    return createHTMLEmail(getResourceStream(htmlTemplateLocation),
        getResourceStream(alternativeTextTemplateLocation),
        getXMLStreamFromObject(data), attachments);
  }

  /**
   * Crea un mensaje de correo electrónico en formato HTML, con plantilla
   * alternativa en formato de texto plano, y deserializando sobre las
   * plantillas especificadas la información suministrada en el objeto a tratar.
   * 
   * @param htmlTemplateLocation
   *          Localización de la plantilla HTML del mensaje. La localización
   *          estará basada en la ruta del classPath o en general, acorde con
   *          las reglas establecidas por {@link ResourceLoader}.
   * @param alternativeTextTemplateLocation
   *          Localización de la plantilla de texto plano del mensaje. La
   *          localización estará basada en la ruta del classPath o en general,
   *          acorde con las reglas establecidas por {@link ResourceLoader}.
   * @param data
   *          Datos que servirán para sustituir elementos y atributos en las
   *          plantillas.
   * @param attachments
   *          Archivos adjuntos.
   * @return El e-mail generado.
   * @throws EMailerException
   */
  public Email createHTMLEmail(String htmlTemplateLocation,
      String alternativeTextTemplateLocation, InputStream data,
      EmailAttachment[] attachments) throws EMailerException {
    return createHTMLEmail(getResourceStream(htmlTemplateLocation),
        getResourceStream(alternativeTextTemplateLocation), data,
        attachments);
  }

  /**
   * Crea un mensaje de correo electrónico en formato HTML deserializando sobre
   * la plantilla especificada la información suministrada en el objeto a tratar.
   * <p>
   * Se intentará realizar el tratamiento del objeto para generar el XML a
   * tratar mediante plantilla por medio de alguno de los métodos definidos en
   * la interfaz {@link ToXML}. En caso contrario se utilizará la librería
   * <i>XStream</i> para generar el XML del objeto para tratar.
   * <p>
   * El mensaje resultante no contendrá version en formato de texto.
   * 
   * @param htmlTemplate
   *          Plantilla HTML del mensaje.
   * @param data
   *          Datos que servirán para sustituir elementos y atributos en la
   *          plantilla.
   * @return El e-mail generado.
   * @throws EMailerException
   */
  public Email createHTMLEmail(InputStream htmlTemplate, Object data)
      throws EMailerException {
    return createHTMLEmail(htmlTemplate, null, getXMLStreamFromObject(data),
        null);
  }

  /**
   * Crea un mensaje de correo electrónico en formato HTML deserializando sobre
   * la plantilla especificada la información suministrada en el objeto a tratar.
   * <p>
   * El mensaje resultante no contendrá version en formato de texto.
   * 
   * @param htmlTemplate
   *          Plantilla HTML del mensaje.
   * @param data
   *          Datos que servirán para sustituir elementos y atributos en la
   *          plantilla.
   * @return El e-mail generado.
   * @throws EMailerException
   */
  public Email createHTMLEmail(InputStream htmlTemplate, InputStream data)
      throws EMailerException {
    return createHTMLEmail(htmlTemplate, null, data, null);
  }

  /**
   * Crea un mensaje de correo electrónico en formato HTML deserializando sobre
   * la plantilla especificada la información suministrada en el objeto a tratar.
   * <p>
   * Se intentará realizar el tratamiento del objeto para generar el XML a
   * tratar mediante plantilla por medio de alguno de los métodos definidos en
   * la interfaz {@link ToXML}. En caso contrario se utilizará la librería
   * <i>XStream</i> para generar el XML del objeto para tratar.
   * <p>
   * El mensaje resultante no contendrá version en formato de texto.
   * 
   * @param htmlTemplate
   *          Plantilla HTML del mensaje.
   * @param data
   *          Datos que servirán para sustituir elementos y atributos en la
   *          plantilla.
   * @param attachments
   *          Archivos adjuntos.
   * @return El e-mail generado.
   * @throws EMailerException
   */
  public Email createHTMLEmail(InputStream htmlTemplate, Object data,
      EmailAttachment[] attachments) throws EMailerException {
    return createHTMLEmail(htmlTemplate, null, getXMLStreamFromObject(data),
        attachments);
  }

  /**
   * Crea un mensaje de correo electrónico en formato HTML deserializando sobre
   * la plantilla especificada la información suministrada en el objeto a tratar.
   * <p>
   * El mensaje resultante no contendrá version en formato de texto.
   * 
   * @param htmlTemplate
   *          Plantilla HTML del mensaje.
   * @param data
   *          Datos que servirán para sustituir elementos y atributos en la
   *          plantilla.
   * @param attachments
   *          Archivos adjuntos.
   * @return El e-mail generado.
   * @throws EMailerException
   */
  public Email createHTMLEmail(InputStream htmlTemplate, InputStream data,
      EmailAttachment[] attachments) throws EMailerException {
    return createHTMLEmail(htmlTemplate, null, data, attachments);
  }

  /**
   * Crea un mensaje de correo electrónico en formato HTML, con plantilla
   * alternativa en formato de texto plano, y deserializando sobre las
   * plantillas especificadas la información suministrada en el objeto a tratar.
   * <p>
   * Se intentará realizar el tratamiento del objeto para generar el XML a
   * tratar mediante plantilla por medio de alguno de los métodos definidos en
   * la interfaz {@link ToXML}. En caso contrario se utilizará la librería
   * <i>XStream</i> para generar el XML del objeto para tratar.
   * 
   * @param htmlTemplate
   *          Plantilla HTML del mensaje.
   * @param alternativeTextTemplate
   *          Plantilla de texto plano del mensaje.
   * @param data
   *          Datos que servirán para sustituir elementos y atributos en las
   *          plantillas.
   * @return El e-mail generado.
   * @throws EMailerException
   */
  public Email createHTMLEmail(InputStream htmlTemplate,
      InputStream alternativeTextTemplate, Object data)
      throws EMailerException {
    return createHTMLEmail(htmlTemplate, alternativeTextTemplate,
        getXMLStreamFromObject(data), null);
  }

  /**
   * Crea un mensaje de correo electrónico en formato HTML, con plantilla
   * alternativa en formato de texto plano, y deserializando sobre las
   * plantillas especificadas la información suministrada en el objeto a tratar.
   * 
   * @param htmlTemplate
   *          Plantilla HTML del mensaje.
   * @param alternativeTextTemplate
   *          Plantilla de texto plano del mensaje.
   * @param data
   *          Datos que servirán para sustituir elementos y atributos en las
   *          plantillas.
   * @return El e-mail generado.
   * @throws EMailerException
   */
  public Email createHTMLEmail(InputStream htmlTemplate,
      InputStream alternativeTextTemplate, InputStream data)
      throws EMailerException {
    return createHTMLEmail(htmlTemplate, alternativeTextTemplate, data, null);
  }

  /**
   * Crea un mensaje de correo electrónico en formato HTML, con plantilla
   * alternativa en formato de texto plano, y deserializando sobre las
   * plantillas especificadas la información suministrada en el objeto a tratar.
   * <p>
   * Se intentará realizar el tratamiento del objeto para generar el XML a
   * tratar mediante plantilla por medio de alguno de los métodos definidos en
   * la interfaz {@link ToXML}. En caso contrario se utilizará la librería
   * <i>XStream</i> para generar el XML del objeto para tratar.
   * 
   * @param htmlTemplate
   *          Plantilla HTML del mensaje.
   * @param alternativeTextTemplate
   *          Plantilla de texto plano del mensaje.
   * @param data
   *          Datos que servirán para sustituir elementos y atributos en las
   *          plantillas.
   * @param attachments
   *          Archivos adjuntos.
   * @return El e-mail generado.
   * @throws EMailerException
   */
  public Email createHTMLEmail(InputStream htmlTemplate,
      InputStream alternativeTextTemplate, Object data,
      EmailAttachment[] attachments) throws EMailerException {
    return createHTMLEmail(htmlTemplate, alternativeTextTemplate,
        getXMLStreamFromObject(data), attachments);
  }

  /**
   * Crea un mensaje de correo electrónico en formato HTML, con plantilla
   * alternativa en formato de texto plano, y deserializando sobre las
   * plantillas especificadas la información suministrada en el objeto a tratar.
   * 
   * @param htmlTemplate
   *          Plantilla HTML del mensaje.
   * @param alternativeTextTemplate
   *          Plantilla de texto plano del mensaje.
   * @param data
   *          Datos que servirán para sustituir elementos y atributos en las
   *          plantillas.
   * @param attachments
   *          Archivos adjuntos.
   * @return El e-mail generado.
   * @throws EMailerException
   */
  public Email createHTMLEmail(InputStream htmlTemplate,
      InputStream alternativeTextTemplate, InputStream data,
      EmailAttachment[] attachments) throws EMailerException {
    HtmlEmail email = null;
    // Se marca el flujo de datos para poder releerlo con la plantilla de texto.
    InputStream is = new MarkableInputStream(data);
    // UNLIMITED keeps every byte read since the mark, so reset() can rewind to the start of the
    // XML after the HTML template has consumed it. The mark must be set before the first
    // fillTemplate call; set any later, the text template would read from wherever the HTML pass
    // stopped.
    is.mark(MarkableInputStream.UNLIMITED);
    try {
      email = new HtmlEmail();
      // The HTML template reads the marked stream first; the text template reuses it after
      // reset().
      String htmlMessage = fillTemplate(htmlTemplate, is);
      // Resources are embedded after the template is applied, so references produced by the XSLT
      // are embedded too. This must happen before setHtmlMsg, so that the body carries cid
      // references rather than the original locations.
      htmlMessage = embedResources(email, htmlMessage);
      email.setHtmlMsg(htmlMessage);
      // With no text template, no plain-text part is set and the message contains HTML only.
      if (alternativeTextTemplate != null) {
        // Rewinds to the mark set above, so the text template sees the same XML as the HTML
        // template.
        is.reset();
        String textMessage = fillTemplate(alternativeTextTemplate, is);
        email.setTextMsg(textMessage);
      }
      if (attachments != null) {
        for (int i = 0; i < attachments.length; i++) {
          EmailAttachment attachment = attachments[i];
          attachment.setDisposition(EmailAttachment.ATTACHMENT);
          // Attachments are added after both bodies are set; every attachment gets ATTACHMENT
          // disposition.
          email.attach(attachment);
        }
      }
      return email;
    } catch (EmailException e) {
      e.printStackTrace();
      throw new EMailerException("Error creando mensaje", e);
    } catch (IOException e) {
      e.printStackTrace();
      throw new EMailerException("Error creando mensaje", e);
    }
  }

  /**
   * Envía el mensaje especificado a los destinatarios indicados.
   * 
   * @param email
   *          Mensaje de correo electrónico a enviar.
   * @param subject
   *          Asunto del mensaje de correo.
   * @param from
   *          Remitente del mensaje de correo.
   * @param to
   *          Destinatarios del mensaje de correo.
   * @throws EMailerException
   */
  public void send(Email email, String subject, InternetAddress from,
      InternetAddress[] to) throws EMailerException {
    // SMTP settings are read from emailConfigProperties at every send, so properties replaced
    // through setEmailConfigProperties apply to the next message sent.
    configureEmail(email);
    try {
      // A null recipient array throws NullPointerException. An empty one adds no recipients.
      for (int i = 0; i < to.length; i++) {
        InternetAddress address = to[i];
        // The personal name may be null, in which case only the address is given.
        email.addTo(address.getAddress(), address.getPersonal());
      }
      email.setFrom(from.getAddress(), from.getPersonal());
      email.setSubject(subject);
      email.send();
    } catch (EmailException e) {
      e.printStackTrace();
      throw new EMailerException("Error enviando mensaje", e);
    }
  }

  private void checkProperties() throws EMailerException {
    checked = true;
  }

  private void configureEmail(Email email) throws EMailerException {
    // The check runs once for each properties object; setEmailConfigProperties clears the flag.
    if (!checked) {
      checkProperties();
    }
    String host = emailConfigProperties.getProperty(KEY_MAIL_SMTP_HOST);
    String port = emailConfigProperties.getProperty(KEY_MAIL_SMTP_PORT);
    String tls = emailConfigProperties
        .getProperty(KEY_MAIL_SMTP_STARTTLS_ENABLE);
    String auth = emailConfigProperties.getProperty(KEY_MAIL_SMTP_AUTH);
    String user = emailConfigProperties.getProperty(KEY_MAIL_SMTP_USER);
    String password = emailConfigProperties
        .getProperty(KEY_MAIL_SMTP_PASSWORD);

    // The host is set even when null.
    email.setHostName(host);
    if (port != null) {
      // A non-numeric port makes Integer.parseInt throw NumberFormatException, which is not
      // wrapped in EMailerException.
      email.setSmtpPort(Integer.parseInt(port));
    }
    if (tls != null) {
      // Boolean.valueOf yields true only for "true" in any letter case; any other value turns TLS
      // off.
      email.setTLS(Boolean.valueOf(tls).booleanValue());
    }
    // Credentials are applied only when auth is "true". user and password may still be null at
    // this point.
    if (auth != null && Boolean.valueOf(auth).booleanValue()) {
      email.setAuthentication(user, password);
    }
  }

  /**
   * Needed because embededResources is a raw HashMap.
   */
  @SuppressWarnings("unchecked")
  private String embedResources(HtmlEmail email, String message) {
    // Los identificadores de contenido solo son válidos dentro de un mismo mensaje.
    embededResources.clear();
    // The first alternative matches a CSS url('...') or url("...") reference, ending at its own
    // closing quote and parenthesis, and the second an src="..." or src='...' attribute. With
    // CASE_INSENSITIVE, SRC= and URL( match too, which is why the prefix checks below use
    // equalsIgnoreCase.
    Pattern pattern = Pattern.compile(
        "url\\(['|\\\"]+.*?['|\\\"]\\)|src=[\"|'][^\"']+[\"|']",
        Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    Matcher matcher = pattern.matcher(message);
    StringBuffer stringBuffer = new StringBuffer();
    String match;
    String replacement;
    while (matcher.find()) {
      match = matcher.group();
      replacement = match;
      String cid = null;
      // The cache key is the whole matched text, so repeated identical references inside one
      // message are embedded once and share one cid. A key that differs only in quote style counts
      // as a separate resource.
      if (embededResources.containsKey(match)) {
        cid = (String) embededResources.get(match);
      } else {
        // En "url('...')" hay que quitar también la comilla de cierre.
        String location = match.substring(0, 3).equalsIgnoreCase("url") ? match
            .substring(5, match.length() - 2) : match.substring(5,
            match.length() - 1);
        // The location is the match minus its 5-character prefix and its closing characters. For
        // url('img/a.png') that is img/a.png (5 cut in front, 2 behind). For src="logo.gif" it is
        // logo.gif (5 in front, 1 behind).
        URL url = getResourceURL(location);
        if (url != null) {
          try {
            cid = email.embed(url, getResourceName(url));
          } catch (EmailException e) {
            e.printStackTrace();
          }
        }
        // A null cid is stored as well, so a location that could not be resolved or embedded is
        // not retried within this message.
        embededResources.put(match, cid);
      }
      // With no cid the replacement stays equal to the match, so unresolved references are left in
      // the HTML unchanged.
      if (cid != null) {
        // The rewritten form loses the original quotes: url('x.png') becomes url(cid:ID), and
        // src='x.png' or src="x.png" always becomes src="cid:ID".
        if (match.substring(0, 3).equalsIgnoreCase("url")) {
          replacement = new StringBuffer().append("url(cid:").append(cid)
              .append(")").toString();
        } else {
          replacement = new StringBuffer().append("src=\"cid:").append(cid)
              .append("\"").toString();
        }
      }
      // Copies the text between the previous match and this one, followed by the replacement.
      // appendTail then copies whatever follows the last match.
      matcher.appendReplacement(stringBuffer, replacement);
    }
    matcher.appendTail(stringBuffer);
    return stringBuffer.toString();
  }

  /**
   * Applies the XSLT read from template to the XML read from dataSource. The output is written
   * through a UTF-8 writer and decoded below with the same charset, so non-ASCII characters come
   * back as written.
   */
  private String fillTemplate(InputStream template, InputStream dataSource)
      throws EMailerException {
    // Se aplica la plantilla XSLT sobre los datos XML.
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    Source xmlSource = new StreamSource(dataSource);
    Source xsltSource = new StreamSource(template);
    Result result = new StreamResult(new OutputStreamWriter(buffer, Charset
        .forName(ENCODING)));
    // A new factory is created and the stylesheet is compiled on every call; nothing is cached
    // between messages.
    TransformerFactory transFact = TransformerFactory.newInstance();
    Transformer trans = null;
    try {
      trans = transFact.newTransformer(xsltSource);
      trans.transform(xmlSource, result);
    } catch (TransformerConfigurationException e) {
      e.printStackTrace();
      throw new EMailerException(
          "Error completando la plantilla del mensaje", e);
    } catch (TransformerException e) {
      e.printStackTrace();
      throw new EMailerException(
          "Error completando la plantilla del mensaje", e);
    } finally {
      // The template is read once, so its stream is closed here, including those opened from a
      // template location.
      if (template != null) {
        try {
          template.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    try {
      // Decoding must use the same charset as the OutputStreamWriter above. With different
      // charsets, non-ASCII text would be garbled.
      return buffer.toString(ENCODING);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      throw new EMailerException(
          "Error completando la plantilla del mensaje", e);
    }
  }

  /**
   * Uses the Spring application context when one has been set, so locations resolve as they do in
   * the container; otherwise a DefaultResourceLoader is used. Returns null when the resource has
   * no URL, and the reference is then left unchanged.
   */
  private URL getResourceURL(String location) {
    Resource resource = null;
    if (context != null) {
      resource = context.getResource(location);
    } else {
      ResourceLoader resourceLoader = new DefaultResourceLoader();
      resource = resourceLoader.getResource(location);
    }
    URL url = null;
    try {
      url = resource.getURL();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return url;
  }

  /**
   * Templates are always resolved with a DefaultResourceLoader, even when an application context
   * is set. Returns null when the resource cannot be opened; the error is only printed.
   */
  private InputStream getResourceStream(String location) {
    ResourceLoader resourceLoader = new DefaultResourceLoader();
    Resource resource = resourceLoader.getResource(location);
    InputStream stream = null;
    try {
      stream = resource.getInputStream();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return stream;
  }

  /**
   * Uses the last path segment as the embedded name: for file:/x/img/logo.png the name is
   * logo.png.
   */
  private String getResourceName(URL url) {
    File file = new File(url.getFile());
    return file.getName();
  }

  /**
   * An object implementing ToXML supplies its own XML; any other object, including null, goes
   * through XStream. The result is UTF-8 bytes ready for fillTemplate.
   */
  private InputStream getXMLStreamFromObject(Object object) {
    InputStream is = null;
    if (object instanceof ToXML) {
      // Utilizamos el método de salida implementado por la propia clase.
      try {
        is = new ByteArrayInputStream(((ToXML) object).toXML().getBytes(
            ENCODING));
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    } else {
      // Tenemos que utilizar un método genérico: XStream
      XStream xstream = new XStream() {
        protected MapperWrapper wrapMapper(MapperWrapper next) {
          // Se quita el nombre del paquete de los elementos XML.
          return new PackageStrippingMapper(next);
        }
      };
      // Repeated objects are written out in full each time instead of as reference attributes, so
      // the XSLT only sees plain nested elements.
      xstream.setMode(XStream.NO_REFERENCES);
      // Converters must be registered on each instance, because every call builds a new XStream.
      registerConverters(xstream);
      String xml = xstream.toXML(object);
      try {
        is = new ByteArrayInputStream(xml.getBytes(ENCODING));
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }
    // May be null only if the UTF-8 encoding step fails. Every Java platform must support UTF-8,
    // so that branch is not expected to run.
    return is;
  }

  private void registerConverters(XStream xstream) {
    xstream.registerConverter(new DateConverter());
  }

  /**
   * @return the emailConfigProperties
   */
  public Properties getEmailConfigProperties() {
    return emailConfigProperties;
  }

  /**
   * @param properties
   *          the emailConfigProperties to set
   */
  public void setEmailConfigProperties(Properties properties) {
    this.emailConfigProperties = properties;
    // Clears the flag so that the next send checks the new properties again.
    this.checked = false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.springframework.context.ApplicationContextAware#setApplicationContext(
   * org.springframework.context.ApplicationContext)
   */
  public void setApplicationContext(ApplicationContext context)
      throws BeansException {
    // The context is used only to resolve resources embedded in HTML messages, not templates.
    this.context = context;
  }

}
