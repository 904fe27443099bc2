/*
 * Builds mails from XSLT templates and sends them to an in-process SMTP server started before each
 * test and stopped after it. The data comes either from an object that writes its own XML or from
 * one turned into XML by XStream. The tests cover text mail with an attachment, STARTTLS, and HTML
 * mail with embedded images and a text alternative. They also check the failure for a missing
 * template and the XStream date converter round trip.
 */
package com.zenmeto.commons.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.thoughtworks.xstream.XStream;
import com.zenmeto.commons.xstream.DateConverter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.mail.Email;
import org.apache.commons.mail.EmailAttachment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Mails built from XSLT templates and sent to a real SMTP server on this machine. */
public class EMailerTest {

	/** Data that gives its own XML. */
	public static class Order implements ToXML {
		/**
		 * The date element nests a date value and a time, which the template reads separately.
		 */
		public String toXML() {
			return "<order><code>P-1</code><date><valor>2026-12-17</valor><hora>10:30</hora></date>"
					+ "<customer>Ana Pérez</customer></order>";
		}
	}

	/** Data that goes through XStream. */
	public static class OrderMail {
		/**
		 * XStream writes these fields as XML for the template; each test sets the date.
		 */
		String code = "P-2";
		Date date;
		String customer = "Luis Muñoz";
	}

	private GreenMail smtp;
	private EMailer mailer;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server pick a free port, which the mailer is then given.
		smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		mailer = new EMailer("127.0.0.1", String.valueOf(smtp.getSmtp().getPort()), "false", "false", null, null);
	}

	@After
	public void stopServer() {
		smtp.stop();
	}

	/**
	 * Sends to two recipients and returns the first received copy.
	 */
	private MimeMessage send(Email email, String subject) throws Exception {
		mailer.send(email, subject, new InternetAddress("app@example.org", "Aplicacion"),
				new InternetAddress[] {new InternetAddress("ana@example.org"), new InternetAddress("luis@example.org")});
		// Waits up to 5 seconds for both deliveries, one per recipient.
		assertTrue(smtp.waitForIncomingEmail(5000, 2));
		return smtp.getReceivedMessages()[0];
	}

	@Test
	public void textMailFromToXMLWithAttachment() throws Exception {
		EmailAttachment attachment = new EmailAttachment();
		// The attachment is read from a classpath file and sent under another name.
		attachment.setPath(getClass().getResource("/test/mail/attachment.txt").getPath());
		attachment.setName("pedido.txt");
		Email email = mailer.createEmail("classpath:test/mail/order.xsl", new Order(), new EmailAttachment[] {attachment});
		MimeMessage received = send(email, "Pedido P-1");
		assertEquals("Pedido P-1", received.getSubject());
		assertEquals(2, received.getRecipients(Message.RecipientType.TO).length);
		assertEquals("app@example.org", ((InternetAddress) received.getFrom()[0]).getAddress());
		Multipart parts = (Multipart) received.getContent();
		// Part 0 is the text produced by the template, part 1 the attachment.
		assertEquals("Pedido P-1 del 2026-12-17 a las 10:30 para Ana Pérez", ((String) parts.getBodyPart(0).getContent()).trim());
		assertEquals("pedido.txt", parts.getBodyPart(1).getFileName());
	}

	@Test
	public void textMailThroughXStreamWithTlsWithoutAuth() throws Exception {
		// Third argument true turns on STARTTLS, as the session property checked below shows.
		mailer = new EMailer("127.0.0.1", String.valueOf(smtp.getSmtp().getPort()), "true", "false", null, null);
		OrderMail order = new OrderMail();
		order.date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-18 09:05");
		Email email = mailer.createEmail("classpath:test/mail/order.xsl", order);
		MimeMessage received = send(email, "Pedido P-2");
		// The converter writes date and time so the template can show both.
		assertEquals("Pedido P-2 del 2026-12-18 a las 09:05 para Luis Muñoz", ((String) received.getContent()).trim());
		assertEquals("true", email.getMailSession().getProperty(EMailer.KEY_MAIL_SMTP_STARTTLS_ENABLE));
	}

	@Test
	public void htmlMailEmbedsImagesWithTextAlternative() throws Exception {
		// HTML template first, then the text template used as the plain alternative.
		Email email = mailer.createHTMLEmail("classpath:test/mail/order-html.xsl", "classpath:test/mail/order.xsl", new Order());
		MimeMessage received = send(email, "Pedido HTML");
		// A related multipart means the images are embedded in the message.
		assertTrue(GreenMailUtil.getWholeMessage(received).indexOf("multipart/related") > 0);
		List<Part> parts = new ArrayList<Part>();
		// Flattens nested multiparts so each text, HTML and image part is visited.
		leaves(received, parts);
		String text = null;
		String html = null;
		Set<String> images = new HashSet<String>();
		for (Part part : parts) {
			if (part.isMimeType("text/plain")) {
				text = (String) part.getContent();
			} else if (part.isMimeType("text/html")) {
				html = (String) part.getContent();
			} else {
				// Any leaf that is neither plain text nor HTML counts as an embedded image, by
				// file name.
				images.add(part.getFileName());
			}
		}
		assertEquals("Pedido P-1 del 2026-12-17 a las 10:30 para Ana Pérez", text.trim());
		// the img src and both CSS url('...') references point at their embedded parts
		assertTrue(html, html.matches("(?s).*url\\(cid:[a-z]+\\).*src=\"cid:[a-z]+\".*url\\(cid:[a-z]+\\).*"));
		assertEquals(new HashSet<String>(Arrays.asList("fondo.gif", "logo.gif", "pie.gif")), images);
	}

	/**
	 * Depth-first: multipart contents are descended into, other parts are collected.
	 */
	private static void leaves(Part part, List<Part> into) throws Exception {
		if (part.getContent() instanceof Multipart) {
			Multipart multipart = (Multipart) part.getContent();
			for (int i = 0; i < multipart.getCount(); i++) {
				leaves(multipart.getBodyPart(i), into);
			}
		} else {
			into.add(part);
		}
	}

	@Test(expected = EMailerException.class)
	public void missingTemplateFails() throws Exception {
		// A template that cannot be found fails with EMailerException.
		mailer.createEmail("classpath:test/mail/none.xsl", new Order());
	}

	@Test
	public void dateConverterReadsBackTheDateItWrites() throws Exception {
		XStream xstream = new XStream();
		xstream.registerConverter(new DateConverter());
		Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-17 10:30");
		// A date written and read back by the converter equals the original.
		assertEquals(date, xstream.fromXML(xstream.toXML(date)));
	}
}
