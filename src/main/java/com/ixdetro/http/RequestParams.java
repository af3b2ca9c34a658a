package com.ixdetro.http;

import com.ixdetro.util.LogUtil;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

/**
 * The parameters of a request, kept in the order they were put. A GET sends them in the query
 * string; POST and PUT send them as a form, or as multipart when a file was put.
 */
public class RequestParams implements Serializable {
	private static final long serialVersionUID = -6497839102381749523L;

	private static final String ENCODING = "UTF-8";

	protected final LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();
	protected final LinkedHashMap<String, File> fileParams = new LinkedHashMap<String, File>();

	public RequestParams() {
	}

	/** A copy of another set of parameters. */
	public RequestParams(RequestParams other) {
		if (other != null) {
			urlParams.putAll(other.urlParams);
			fileParams.putAll(other.fileParams);
		}
	}

	public RequestParams(Map<String, String> source) {
		if (source != null) {
			for (Map.Entry<String, String> entry : source.entrySet()) {
				put(entry.getKey(), entry.getValue());
			}
		}
	}

	/** Null keys and values are ignored. */
	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	public void put(String key, int value) {
		put(key, String.valueOf(value));
	}

	public void put(String key, long value) {
		put(key, String.valueOf(value));
	}

	public void put(String key, File file) {
		if (key != null && file != null) {
			fileParams.put(key, file);
		}
	}

	/** The value put under key, or null. */
	public String get(String key) {
		return urlParams.get(key);
	}

	public void remove(String key) {
		urlParams.remove(key);
		fileParams.remove(key);
	}

	public boolean has(String key) {
		return urlParams.containsKey(key) || fileParams.containsKey(key);
	}

	public boolean isEmpty() {
		return urlParams.isEmpty() && fileParams.isEmpty();
	}

	/** Logs every parameter. */
	public void printHead() {
		LogUtil.i("RequestParams", "params: " + toString());
	}

	protected List<NameValuePair> getParamsList() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return list;
	}

	/** The parameters as "a=1&b=2", URL encoded. */
	public String getParamString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : urlParams.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), ENCODING)).append('=')
						.append(URLEncoder.encode(entry.getValue(), ENCODING));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/** The body of a POST or PUT. */
	public HttpEntity getEntity() {
		if (fileParams.isEmpty()) {
			try {
				return new UrlEncodedFormEntity(getParamsList(), ENCODING);
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setCharset(Charset.forName(ENCODING));
		ContentType text = ContentType.create("text/plain", Charset.forName(ENCODING));
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			builder.addTextBody(entry.getKey(), entry.getValue(), text);
		}
		for (Map.Entry<String, File> entry : fileParams.entrySet()) {
			builder.addBinaryBody(entry.getKey(), entry.getValue(), ContentType.APPLICATION_OCTET_STREAM,
					entry.getValue().getName());
		}
		return builder.build();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		for (Map.Entry<String, File> entry : fileParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append("=FILE");
		}
		return sb.toString();
	}
}
