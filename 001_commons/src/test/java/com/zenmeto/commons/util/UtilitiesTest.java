/*
 * Covers the utility classes: value conversion, string helpers, LIKE patterns, date parsing and
 * day counts. It also covers numbers in Spanish format, the markable input stream and the bundle
 * that formats messages with arguments.
 */
package com.zenmeto.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

/** Conversions, strings, dates, Spanish numbers, the markable stream and the bundle. */
public class UtilitiesTest {

	/**
	 * Parses in the default time zone, matching how the parsers under test read dates.
	 */
	private static Date date(String text) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text);
	}

	@Test
	public void conversorAndStringUtils() {
		assertEquals(new Integer(42), Conversor.toInteger("42"));
		// Blank text converts to null; the two-argument form returns the default instead.
		assertNull(Conversor.toInteger("  "));
		assertEquals(new Integer(7), Conversor.toInteger("", new Integer(7)));
		assertNull(Conversor.toString(null));
		assertEquals("1", Conversor.toBinary(Boolean.TRUE));
		// Null counts as false and converts to 0.
		assertEquals("0", Conversor.toBinary(null));
		assertEquals(Boolean.TRUE, Conversor.toBoolean("s"));
		assertEquals(Boolean.FALSE, Conversor.toBoolean("N"));
		// Accents are stripped and ñ kept, while the hyphen and digit are dropped: Á, é, ñ, o, -,
		// 1, space, n becomes A, e, ñ, o, space, n.
		assertEquals("Ae\u00f1o n", StringUtils.toAsciiString("\u00c1\u00e9\u00f1o-1 n"));
		assertTrue(StringUtils.isEmpty((Object) " "));
		assertFalse(StringUtils.isNotEmpty(null));
		assertEquals("x", StringUtils.toStringOrTrimOrNull(" x "));
		assertNull(StringUtils.trimToNull(" "));
	}

	@Test
	public void datesAndLike() throws Exception {
		// Trimmed, upper-cased and wrapped in percent signs; null gives just the two signs.
		assertEquals("%ANA%", Utils.transformToLike(" ana "));
		assertEquals("%%", Utils.transformToLike(null));
		assertEquals(date("2026-12-17 00:00"), Utils.parseISODate("2026-12-17"));
		assertEquals(date("2026-12-17 10:30"), Utils.parseLangDate("17/12/2026 10:30:00"));
		// Text in another layout does not parse and gives null.
		assertNull(Utils.parseISODate("17.12.2026"));
		assertEquals("17/12/2026", Utils.formatISODate(date("2026-12-17 10:30"), "dd/MM/yyyy"));
		assertEquals(3, Utils.daysBetween(date("2025-12-30 08:00"), date("2026-01-02 08:00")));
		// The count does not depend on argument order.
		assertEquals(3, Utils.daysBetween(date("2026-01-02 08:00"), date("2025-12-30 08:00")));
		// A two-year span that includes a leap year counts 366 + 365 days.
		assertEquals(366 + 365, Utils.daysBetween(date("2024-01-01 00:00"), date("2026-01-01 00:00")));
		assertEquals(0, Utils.daysBetween(date("2026-12-17 08:00"), date("2026-12-17 08:00")));
	}

	@Test
	public void spanishNumbers() throws Exception {
		// Spanish grouping uses a dot and the decimal separator is a comma.
		assertEquals("1.234,50", Utils.aString(new Double(1234.5), "#,##0.00"));
		// Zero with a pattern of only optional digits formats to an empty string.
		assertEquals("", Utils.aString(new Integer(0), "#,###.##"));
		assertNull(Utils.aString(null, "#"));
		assertEquals(new Double(1234.5), Utils.aDouble("1.234,50", "#,##0.00"));
		// With a null pattern, a dot is taken as the decimal point.
		assertEquals(new Float(2.5f), Utils.aFloat("2.5", null));
		assertNull(Utils.aNumber("", ""));
		assertEquals("12,5", SpanishDecimalFormatUtil.get().format(12.5));
	}

	@Test
	public void markableStreamRereadsFromTheMark() throws Exception {
		// Values stay below 100, so each byte equals the int read() returns.
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i % 100);
		}
		MarkableInputStream in = new MarkableInputStream(new ByteArrayInputStream(data));
		assertTrue(in.markSupported());
		assertEquals(0, in.read());
		// An unlimited mark keeps every byte read after it for replay.
		in.mark(MarkableInputStream.UNLIMITED);
		for (int i = 1; i < data.length; i++) {
			assertEquals(data[i], in.read());
		}
		assertEquals(-1, in.read());
		// Reset replays from the byte after the first read, through the end.
		in.reset();
		for (int i = 1; i < data.length; i++) {
			assertEquals(data[i], in.read());
		}
	}

	@Test
	public void markableStreamKeepsUnreadBytesOnANewMarkAndClosesItsSource() throws Exception {
		final boolean[] closed = {false};
		MarkableInputStream in = new MarkableInputStream(new ByteArrayInputStream(new byte[] {1, 2, 3, 4, 5}) {
			public void close() {
				closed[0] = true;
			}
		});
		in.mark(MarkableInputStream.UNLIMITED);
		assertEquals(1, in.read());
		assertEquals(2, in.read());
		assertEquals(3, in.read());
		in.reset();
		assertEquals(1, in.read());
		// At this mark, bytes 2 and 3 are still held from the earlier replay, and reset must
		// return them before 4 and 5.
		in.mark(10);
		for (int i = 2; i <= 5; i++) {
			assertEquals(i, in.read());
		}
		assertEquals(-1, in.read());
		in.reset();
		assertEquals(2, in.read());
		// Closing the wrapper closes its source stream.
		in.close();
		assertTrue(closed[0]);
	}

	@Test
	public void formattedBundle() {
		FormattedResourceBundle bundle = FormattedResourceBundle.getBundle("test.ApplicationResources", new Locale("es"));
		// Arguments fill the message's placeholders in order.
		assertEquals("Nombre no puede tener menos de 3 caracteres.",
				bundle.getString("errors.minlength", "Nombre", new Integer(3)));
		assertEquals("Buscar", bundle.getString("button.search"));
		// A missing key returns the key between exclamation marks instead of failing.
		assertEquals("!errors.none!", bundle.getString("errors.none"));
	}
}
