package com.ixdetro.transferliveapp.download.error;

/**
 * The storage has too little free space for the download.
 */
public class NoMemoryException extends Exception {
	private static final long serialVersionUID = 1L;

	public NoMemoryException(String message) {
		super(message);
	}
}
