package com.ixdetro.picasso.error;

/**
 * Thrown while parsing a reply whose code is not 0; the message is the server's "msg", which the
 * failure handlers show to the user as it is.
 */
public class HttpCodeException extends Exception {
	private static final long serialVersionUID = -4735203528617093821L;

	public HttpCodeException(String msg) {
		super(msg);
	}
}
