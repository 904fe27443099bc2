/*
 * Copies every byte from input to output in 1024-byte chunks and returns the number copied.
 * Neither stream is closed here, so callers own both.
 */
package com.zenmeto.commons.web.file;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * Implementa el pipe que se utiliza por defecto
 *
 */
public class Pipe {
   private final static Logger logger = Logger.getLogger(Pipe.class);
   protected static final int DEFAULT_BUFFER_SIZE = 1024;

   protected int getBufferSize() {
     return DEFAULT_BUFFER_SIZE;
   }
   
   public static int copy(InputStream input, OutputStream output) throws IOException {
	   logger.debug("copy(InputStream, OutputStream) - start");

	   BufferedInputStream bis = new BufferedInputStream(input);
	   byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
	   int count = 0;
	   int n = 0;
	   // read returns -1 at end of stream. Only n bytes are written because the last chunk may be
	   // partly filled.
	   while (-1 != (n = bis.read(buffer))) {
		   output.write(buffer, 0, n);
		   count += n;
	   }
	   logger.debug("copy(InputStream, OutputStream) - end");
	   return count;
   }
   
}
