package com.ixdetro.http;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Used to intercept and handle the responses from requests made using {@link AsyncHttpClient}, with the difference that
 * data is saved to a specified file.
 */
public  abstract class FileAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
	
	private static final String LOG_TAG = "FileAsyncHttpResponseHandler";

	protected File mFile;

	/**
	 * Obtains new FileAsyncHttpResponseHandler against @param file the file to be saved file against
	 * 
	 * @param file
	 *            The file to save response against
	 */
	public FileAsyncHttpResponseHandler(File file) {
		this.mFile = file;
	}

	/**
	 * Obtains new FileAsyncHttpResponseHandler against @param file the file to be saved file against
	 * 
	 * @param file
	 *            The file to save the response to
	 */
	public FileAsyncHttpResponseHandler(Context context, File file) {
		// The context is ignored.
		this(file);
	}

	/**
	 * Obtains new FileAsyncHttpResponseHandler against @param file the file to be saved file against
	 * 
	 * @param file
	 *            The path of the file to save the response to
	 */
	public FileAsyncHttpResponseHandler(Context context, String file) {
		this(new File(file));
	}

	/**
	 * Attempts to delete file with stored response
	 * 
	 * @return if the file was successfully deleted
	 */
	public boolean deleteTargetFile() {
		// A null target file yields false instead of an exception.
		return getTargetFile() != null && getTargetFile().delete();
	}

	/**
	 * @return the file the response is saved to
	 */
	protected File getTargetFile() {
		return this.mFile;
	}

	/**
	 * Method to be overrided by subclasses When file is successfully received
	 * 
	 * @param statusCode
	 *            http file status line
	 * @param headers
	 *            returned headers, if any
	 * @param file
	 *            the file received
	 */
	public abstract void onSuccess(int statusCode, Header[] headers, File file);

	/**
	 * Method to be overrided by subclasses When the request failed
	 * 
	 * @param statusCode
	 *            http file status line
	 * @param headers
	 *            returned headers, if any
	 * @param throwable
	 *            thrown exception
	 * @param file
	 *            the target file
	 */
	public abstract void onFailure(int statusCode, Header[] headers, Throwable throwable, File file);

	/**
	 * Method calls {@link #onFailure(int, org.apache.http.Header[], Throwable, java.io.File)} by default
	 */
	@Override
	public final void onFailure(int statusCode, Header[] headers, byte[] file, Throwable throwable) {
		// Final, so subclasses implement the File variant. The raw byte array is discarded.
		onFailure(statusCode, headers, throwable, getTargetFile());
	}


	/**
	 * Method calls {@link #onSuccess(int, org.apache.http.Header[], java.io.File)} by default
	 */
	@Override
	public final void onSuccess(int statusCode, Header[] headers, byte[] file) {
		// The body lives in the target file, so the byte array (always null from getResponseData)
		// is not passed on.
		onSuccess(statusCode, headers, getTargetFile());
	}
	@Override
	protected byte[] getResponseData(HttpEntity entity)   throws IOException,InterruptedException{
		  
        // A null entity writes nothing and leaves the target file unchanged.
        if (entity != null) {
           
            PoolingByteArrayOutputStream bytes = new PoolingByteArrayOutputStream(mPool, (int)entity.getContentLength());
            InputStream instream = entity.getContent();
          
            long contentLength = entity.getContentLength();
            // download into a temporary file first, then rename it to the target
            File tempfFile =new File(String.format("%s%s", getTargetFile().getPath(),"_temp"));
            if(tempfFile.exists()){
            	tempfFile.delete();
            }
            FileOutputStream buffer =new FileOutputStream (tempfFile) ;
            if (instream != null) {
                try {
                    byte[] buffer_temp = mPool.getBuf(1024);
                    int count = 0, len;
                    while ((len = instream.read(buffer_temp)) != -1) {
                    	// Checked once per chunk, so cancel(true) stops between reads. The
                    	// exception propagates to the caller, and the finally block deletes the
                    	// partial temp file, leaving the target untouched.
                    	if (Thread.currentThread().isInterrupted()) {
                    		throw new InterruptedException();
                    	}
                        count += len;
                    	buffer.write(buffer_temp, 0, len);
                        // count is cumulative. contentLength is -1 when the server sends no
                        // length.
                        sendProgressMessage(count, (int)contentLength);
                    }
                    // An empty body is not renamed, so an existing target survives.
                    // FileOutputStream is unbuffered, so length() already includes every write.
                    if (tempfFile.length() > 0) {
                    	tempfFile.renameTo(getTargetFile());
                    }
                    mPool.returnBuf(buffer_temp);
                } catch (IOException e) {
                		throw e;
                }catch (InterruptedException e){
                		throw e;
                }finally {
                	try {
                		instream.close();
                	} catch (IOException e) {
                	}
                	if (bytes != null) {
                		try{
                			bytes.close();
                		}catch(Exception e){
                			
                		}
                    }
                	
                	if(buffer != null){
                		try {
                			buffer.flush();
                			buffer.close();
						} catch (Exception e) {
						}
                	}
                	// After a successful rename the temp path no longer exists, so this only
                	// removes leftover partial data.
                	tempfFile.delete();
                }
            }
        }
        // Always null: callers receive the file through onSuccess, not bytes.
        return null;
    }

}
