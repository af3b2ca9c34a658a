/*
 * Stand-in for the live-wallpaper engine's native libraries, which com.ixdetro.picasso.Native
 * loads by name (libezbase.so ... libpicasso.so). The engine and its renderer are not rebuilt:
 * the build compiles this one file into each of those names, so that Native.loadLibraries()
 * succeeds. Only libpicasso (built with -DPICASSO_JNI) holds the JNI entry points of the Native
 * methods the app calls. Where the engine would load and render a wallpaper package they do
 * nothing: the Java stand-in of the engine (com.wiyun.engine.nodes.Director) has no scene to draw.
 */
#include <jni.h>

#ifdef PICASSO_JNI

JNIEXPORT void JNICALL
Java_com_ixdetro_picasso_Native_endLwp(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL
Java_com_ixdetro_picasso_Native_runDefaultLwp(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL
Java_com_ixdetro_picasso_Native_runLwp(JNIEnv *env, jclass cls, jstring host, jstring path, jboolean autoRun)
{
}

#else

/* The other engine libraries export nothing the app calls. */
int lwpstub_library(void)
{
	return 0;
}

#endif
