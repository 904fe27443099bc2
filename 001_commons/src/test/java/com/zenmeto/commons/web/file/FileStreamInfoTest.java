package com.zenmeto.commons.web.file;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/** J13: the content type of a stored document comes from the mime.types resource. */
public class FileStreamInfoTest {

	@Test
	public void contentTypeFromMimeTypes() {
		assertEquals("application/pdf", new FileStreamInfo(new File("informe.pdf")).getContentType());
		assertEquals("image/jpeg", new FileStreamInfo(new File("foto.v2.jpeg")).getContentType());
		assertEquals("text/plain", new FileStreamInfo(new File("datos.unknown")).getContentType());
	}
}
