package com.ixdetro.transferliveapp.download.error;

/**
 * The complete file is already there, so nothing needs downloading.
 */
public class FileAlreadyExistException extends Exception {
	private static final long serialVersionUID = 1L;

	public FileAlreadyExistException(String message) {
		super(message);
	}
}
