package com.zenmeto.commons.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.mail.Email;
import org.apache.commons.mail.EmailAttachment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** J5: mails built from XSLT templates and sent to a real SMTP server on this machine. */
public class EMailerTest {

	/** Data that gives its own XML. */
	public static class Order implements ToXML {
		public String toXML() {
			return "<order><code>P-1</code><date><valor>2026-12-17</valor><hora>10:30</hora></date>"
					+ "<customer>Ana</customer></order>";
		}
	}

	/** Data that goes through XStream. */
	public static class OrderMail {
		String code = "P-2";
		Date date;
		String customer = "Luis";
	}

	private GreenMail smtp;
	private EMailer mailer;

	@Before
	public void startServer() throws Exception {
		smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		mailer = new EMailer("127.0.0.1", String.valueOf(smtp.getSmtp().getPort()), "false", "false", null, null);
	}

	@After
	public void stopServer() {
		smtp.stop();
	}

	private MimeMessage send(Email email, String subject) throws Exception {
		mailer.send(email, subject, new InternetAddress("app@example.org", "Aplicacion"),
				new InternetAddress[] {new InternetAddress("ana@example.org"), new InternetAddress("luis@example.org")});
		assertTrue(smtp.waitForIncomingEmail(5000, 2));
		return smtp.getReceivedMessages()[0];
	}

	@Test
	public void textMailFromToXMLWithAttachment() throws Exception {
		EmailAttachment attachment = new EmailAttachment();
		attachment.setPath(getClass().getResource("/test/mail/attachment.txt").getPath());
		attachment.setName("pedido.txt");
		Email email = mailer.createEmail("classpath:test/mail/order.xsl", new Order(), new EmailAttachment[] {attachment});
		MimeMessage received = send(email, "Pedido P-1");
		assertEquals("Pedido P-1", received.getSubject());
		assertEquals(2, received.getRecipients(Message.RecipientType.TO).length);
		assertEquals("app@example.org", ((InternetAddress) received.getFrom()[0]).getAddress());
		Multipart parts = (Multipart) received.getContent();
		assertEquals("Pedido P-1 del 2026-12-17 a las 10:30 para Ana", GreenMailUtil.getBody(parts.getBodyPart(0)).trim());
		assertEquals("pedido.txt", parts.getBodyPart(1).getFileName());
	}

	@Test
	public void textMailThroughXStream() throws Exception {
		OrderMail order = new OrderMail();
		order.date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-18 09:05");
		MimeMessage received = send(mailer.createEmail("classpath:test/mail/order.xsl", order), "Pedido P-2");
		assertEquals("Pedido P-2 del 2026-12-18 a las 09:05 para Luis", GreenMailUtil.getBody(received).trim());
	}

	@Test
	public void htmlMailEmbedsImagesWithTextAlternative() throws Exception {
		Email email = mailer.createHTMLEmail("classpath:test/mail/order-html.xsl", "classpath:test/mail/order.xsl", new Order());
		String raw = GreenMailUtil.getWholeMessage(send(email, "Pedido HTML"));
		assertTrue(raw, raw.matches("(?s).*src=\"cid:[a-z]+\".*"));
		assertTrue(raw.indexOf("logo.gif") > 0);
		assertTrue(raw.indexOf("Pedido P-1 del 2026-12-17") > 0);
		assertTrue(raw.indexOf("multipart/related") > 0);
	}

	@Test(expected = EMailerException.class)
	public void missingTemplateFails() throws Exception {
		mailer.createEmail("classpath:test/mail/none.xsl", new Order());
	}
}
