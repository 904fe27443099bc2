/*
 * Checks FileHelper storing, finding and deleting a document under a BASE_PATH set to a temporary
 * folder, along with FileStreamInfo content types, StringStreamInfo and Pipe.copy. The
 * TemporaryFolder rule gives each test an empty root, so getFile starts out null.
 */
package com.zenmeto.commons.web.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.zenmeto.commons.conf.properties.PropertiesFileConfiguration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Documents stored under BASE_PATH, their content type from mime.types, stream helpers. */
public class FilesTest {

	/**
	 * Fixed name, format and type id; the path parts clientes and C/7 become folders of the stored
	 * path.
	 */
	public static class Document implements IFileVO {
		private String name = "Acta de junta";
		private String format = "pdf";
		private Integer tipoDocumentoId = new Integer(3);
		public Date getDateCreate() { return null; }
		public void setDateCreate(Date dateCreate) { }
		public String getFormat() { return format; }
		public void setFormat(String format) { this.format = format; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public String getSize() { return null; }
		public void setSize(String size) { }
		public List getPathFile() { return Arrays.asList(new String[] {"clientes", "C/7"}); }
		public Integer getTipoDocumentoId() { return tipoDocumentoId; }
		public void setTipoDocumentoId(Integer tipoDocumentoId) { this.tipoDocumentoId = tipoDocumentoId; }
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static String read(File file) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileInputStream in = new FileInputStream(file);
		Pipe.copy(in, out);
		in.close();
		return out.toString("UTF-8");
	}

	@Test
	public void storesFindsAndDeletesDocuments() throws Exception {
		PropertiesFileConfiguration configuration = new PropertiesFileConfiguration();
		configuration.setParameter("BASE_PATH", folder.getRoot().getAbsolutePath());
		FileHelper helper = new FileHelper();
		helper.setConfigProperties(configuration);
		Document document = new Document();
		assertNull(helper.getFile(document));
		helper.upLoadFile(new ByteArrayInputStream("contenido".getBytes("UTF-8")), document);
		File stored = helper.getFile(document);
		// The slash in C/7 and the spaces in the name become underscores and the type id is
		// appended: Acta de junta, 3 and pdf give Acta_de_junta_3.pdf.
		assertEquals(new File(folder.getRoot(), "clientes/C_7/Acta_de_junta_3.pdf"), stored);
		assertEquals("contenido", read(stored));
		// The download name keeps the cleaned name and the format but drops the type id.
		assertEquals("Acta_de_junta.pdf", helper.getFileNameToDownLoad(document));
		assertEquals("application/pdf", new FileStreamInfo(stored).getContentType());
		assertEquals("contenido", new String(readAll(new FileStreamInfo(stored).getInputStream()), "UTF-8"));
		// Uploading again for the same document overwrites the earlier content.
		helper.upLoadFile(new ByteArrayInputStream("nuevo".getBytes("UTF-8")), document);
		assertEquals("nuevo", read(helper.getFile(document)));
		helper.deleteFile(document);
		assertNull(helper.getFile(document));
		// A stream that fails on its first read; the IOException is expected to reach the caller
		// of upLoadFile.
		InputStream broken = new InputStream() {
			public int read() throws IOException {
				throw new IOException("conexion cortada");
			}
		};
		try {
			helper.upLoadFile(broken, document);
			fail("the upload failed");
		} catch (IOException expected) {
		}
	}

	private static byte[] readAll(java.io.InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Also checks that Pipe.copy returns the number of bytes it wrote.
		assertEquals(Pipe.copy(in, out), out.size());
		return out.toByteArray();
	}

	@Test
	public void contentTypesAndStringStreams() throws Exception {
		// The content type is taken from the last extension only, an unknown extension gives
		// text/plain, and an explicit type overrides the extension.
		assertEquals("image/jpeg", new FileStreamInfo(new File("foto.v2.jpeg")).getContentType());
		assertEquals("text/plain", new FileStreamInfo(new File("datos.unknown")).getContentType());
		assertEquals("text/csv", new FileStreamInfo(new File("x.pdf"), "text/csv").getContentType());
		StringStreamInfo info = new StringStreamInfo("a;b", "text/csv");
		assertEquals("text/csv", info.getContentType());
		assertEquals("a;b", new String(readAll(info.getInputStream()), "UTF-8"));
		// A 5000-byte input checks that copying continues until the end of the stream.
		byte[] big = new byte[5000];
		assertEquals(5000, readAll(new ByteArrayInputStream(big)).length);
	}
}
