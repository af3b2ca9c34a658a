/*
 * Declares the JNI entry points of the native wallpaper engine and loads its shared libraries; the
 * native methods can be called only after loadLibraries has returned true.
 */
package com.ixdetro.picasso;

import com.ixdetro.util.CrashlyticsUtil;

public class Native
{

  public static native void decodeLwp(byte[] data, int offset, int length);

  public static native void encodeLwp(byte[] data, int offset, int length);

  public static native void endLwp();

  public static native void forceRunLwp(String host, String path, boolean isOnly);
  
  public static native void runDefaultLwp();
  
  public static native void runLwp(String host, String path, boolean auto);

  public static boolean loadLibraries()
  {
    // Libraries load in the listed order; older Android loaders do not resolve dependencies
    // themselves, so a library must follow those it links against.
    try {
      System.loadLibrary("ezbase");
      System.loadLibrary("wiskia");
      System.loadLibrary("wiengine");
      System.loadLibrary("wisound");
      System.loadLibrary("ezinterpolator");
      System.loadLibrary("ezpathiterator");
      System.loadLibrary("ezaction");
      System.loadLibrary("ezparticle");
      System.loadLibrary("eztransition");
      System.loadLibrary("ezrt");
      System.loadLibrary("box2d");
      System.loadLibrary("ezphysics");
      System.loadLibrary("ezlwp");
      System.loadLibrary("picasso");
    	}catch(Exception e) {
    		e.printStackTrace();
    		CrashlyticsUtil.logException(e);
    		return false;
    	}catch(Error e) {
    		e.printStackTrace();
    		CrashlyticsUtil.logException(e);
    		return false;
    	}
      return true;
  }
}
