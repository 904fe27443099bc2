package com.zenmeto.commons.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Clase que implementa la funcionalidad de marcado en un stream de entrada.
 * 
 */
public class MarkableInputStream extends InputStream {
	
	/**
	 * Valor de limite de lectura ilimitado 
	 */
	public static int UNLIMITED = -1;
	
	/**
	 * Stream de entrada
	 */
	private InputStream inputstream = null;
	
	/**
	 * Ultima posicion valida del buffer intermedio
	 */
	private int maxpos = 0;
	
	/**
	 * Posicion actual en el buffer intermedio
	 */
	private int curpos = 0;
	
	/**
	 * Marca actual en el buffer intermedio
	 */
	private int mark = 0;
	
	/**
	 * Limite de lectura desde la marca
	 */
	private int readlimit = 0;
	
	/**
	 * Buffer intermedio para periodos de lectura menores, funciona a modo de cache
	 */
	private int[] buffer = null;
	
	/**
	 * Indica si debe usarse o no un limite de lectura
	 */
	private boolean unlimited = false;
	
	/**
	 * Constante con el numero de bytes en que se incrementa el buffer intermedio cuando se alcanza su limite
	 */
	private static int SIZE_INCREMENT = 1024;
	
	/**
	 * Crea una nueva instancia de MarkableInputStream.
	 * @param is el stream utilizado como input, es tratado como una caja negra se le lee a traves de la
	 * implementacion del método read
	 */
	public MarkableInputStream(InputStream is) {
		// Only the single-byte read() is implemented. The inherited array reads call it byte by
		// byte, so they go through the buffer too.
		inputstream = is;
	}

	/**
	 * Lee el siguiente byte del stream.
	 * @return el siguiente byte, o -1 si se ha alcanzado el fin del stream
	 */
	public int read() throws IOException{
		// si se ha leido mas que el limite de la marca borra los datos
		
		if(curpos == readlimit){
			// An unlimited mark grows the buffer instead of dropping it. E.g. after 1024 buffered
			// bytes, the next read copies them into a 2048-entry array and readlimit becomes 2048.
			if(unlimited){// si puede hacerse ilimitadamente
				int aux[] = new int[buffer.length+SIZE_INCREMENT];//se crea uno nuevo mas grande
				System.arraycopy(buffer,0,aux,0,buffer.length);//se copia el actual en el nuevo
				buffer=aux;//se le asigna el nuevo
				readlimit=aux.length;//se incrementa el limite
			}else{
				
				// Reading past a limited mark drops the buffer. Later reads go straight to the
				// stream and reset no longer rewinds.
				buffer = null;
				curpos = mark = readlimit = 0;
			}
		}
		
		if (buffer == null) {
			// no esta habilitado el soporte para mark/rewind
			return inputstream.read();
			
		} else if (curpos == maxpos) {
			// ha llegado a la maxima posicion leida ahora no esta marcado
			// reset, asi que lee del stream y almacena el dato en memoria
			// intermedia
			int data = inputstream.read();
			if(buffer!=null){
				// An end-of-stream -1 is stored too, so after reset it is replayed as end of
				// stream.
				buffer[curpos] = data;
				maxpos++;
				curpos++;
			}
			return data;

		} else {
			// devuelve informacion del buffer intermedio aun no se ha leido o
			// reset
			return buffer[curpos++];
		}
	}

	/**
	 * Marca la posicion actual en el stream, el parametro va relacionado con el tamano del buffer intermedio, si es -1 puede hacerse mark de cualquier cantidad del stream
	 * @param readlimit el numero de bytes que se pueden leer manteniendo la posicion marcada actualmente
	 */
	public synchronized void mark(int readlimit) {
		// mark(0) makes an empty buffer that the next read drops. Negative limits other than
		// UNLIMITED make the allocation throw NegativeArraySizeException.
		int[] old = buffer;
		int start = curpos;
		// Bytes buffered earlier but not yet re-read after a reset are kept.
		int pending = (old == null) ? 0 : maxpos - curpos;
		this.readlimit = readlimit;//se guarda la informacion relacionada con el limite de la marca
		if(readlimit!=UNLIMITED)
			unlimited=false;//no es ilimitada la marca
		else{
			unlimited=true;//la marca es ilimitada
			this.readlimit=SIZE_INCREMENT;
		}
		this.readlimit = Math.max(this.readlimit, pending);
		buffer = new int[this.readlimit];//crea el buffer intermedio con el tamano de la marca
		
		// Positions are relative to the mark. The pending bytes go first in the new buffer, so
		// they are read next.
		if (pending > 0)
			System.arraycopy(old, start, buffer, 0, pending);
		curpos = mark = 0;//coloca la posicion actual y la marca en la primera ubicacion
		maxpos = pending;//el nuevo buffer contiene solo los datos aun no releidos
	}

	/**
	 * Indica si la clase soporta el uso de las funciones mark y reset.
	 * @return indica si son suportadas las funciones mark y reset.
	 */
	public boolean markSupported() {
		return true;
	}

	/**
	 * Establece la posicion actual del stream en la misma posicion que cuando se ejecuto mark por ultima vez.
	 */
	public synchronized void reset() throws IOException {
		// set the curpos to the marked position
		curpos = mark;
	}

	/**
	 * Cierra el stream de entrada.
	 */
	public void close() throws IOException {
		inputstream.close();
	}
}
