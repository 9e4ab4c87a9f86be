/*
 * Stand-in for the game's native engine and renderer, libGame, which is not part of this
 * project. It runs no game, draws nothing and calls nothing back into Java: each call that the
 * Java side makes is written as one line to standard error and kept, so that tests can read
 * what the engine was handed through Launch.takeEngineCalls().
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char *calls;
static size_t callsLength;
static pthread_mutex_t callsLock = PTHREAD_MUTEX_INITIALIZER;

static void record(const char *format, ...)
{
	char line[4096];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line - 1, format, args);
	va_end(args);
	strcat(line, "\n");
	fprintf(stderr, "libGame stand-in: %s", line);
	fflush(stderr);

	size_t length = strlen(line);
	pthread_mutex_lock(&callsLock);
	calls = realloc(calls, callsLength + length + 1);
	memcpy(calls + callsLength, line, length + 1);
	callsLength += length;
	pthread_mutex_unlock(&callsLock);
}

static void recordStrings(JNIEnv *env, const char *name, jstring first, jstring second)
{
	const char *a = (*env)->GetStringUTFChars(env, first, NULL);
	const char *b = (*env)->GetStringUTFChars(env, second, NULL);
	record("%s %s %s", name, a, b);
	(*env)->ReleaseStringUTFChars(env, first, a);
	(*env)->ReleaseStringUTFChars(env, second, b);
}

JNIEXPORT void JNICALL Java_valmeNix_RainyDay_Main_nativeSetKorea(JNIEnv *env, jobject self, jboolean korea)
{
	record("korea %s", korea ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_Raldeza_Sound_nativeSoundCallBack(JNIEnv *env, jobject self)
{
	record("soundcallback");
}

JNIEXPORT void JNICALL Java_valmeNix_RainyDay_GameRenderer_nativeAdCallback(JNIEnv *env, jobject self)
{
	record("adcallback");
}

JNIEXPORT void JNICALL Java_valmeNix_RainyDay_GameRenderer_nativeDefaultInit(JNIEnv *env, jobject self, jstring apkFilePath, jstring dataDirectory)
{
	recordStrings(env, "init", apkFilePath, dataDirectory);
}

JNIEXPORT void JNICALL Java_valmeNix_RainyDay_GameRenderer_nativeDefaultResize(JNIEnv *env, jobject self, jint x, jint y, jint width, jint height)
{
	record("resize %d %d %d %d", x, y, width, height);
}

JNIEXPORT void JNICALL Java_valmeNix_RainyDay_GameRenderer_nativeDefaultStep(JNIEnv *env, jobject self)
{
	record("step");
}

JNIEXPORT void JNICALL Java_valmeNix_RainyDay_GameRenderer_nativeDefaultDone(JNIEnv *env, jobject self)
{
	record("done");
}

JNIEXPORT void JNICALL Java_valmeNix_RainyDay_GameRenderer_nativeDefaultTouchStart(JNIEnv *env, jobject self, jint type)
{
	record("touchstart %d", type);
}

JNIEXPORT void JNICALL Java_valmeNix_RainyDay_GameRenderer_nativeDefaultTouchEnd(JNIEnv *env, jobject self)
{
	record("touchend");
}

JNIEXPORT void JNICALL Java_valmeNix_RainyDay_GameRenderer_nativeDefaultTouch(JNIEnv *env, jobject self, jfloat x, jfloat y)
{
	record("touch %g %g", x, y);
}

JNIEXPORT void JNICALL Java_valmeNix_RainyDay_GameRenderer_nativeDefaultAccelerometer(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat z)
{
	record("accelerometer %g %g %g", x, y, z);
}

JNIEXPORT void JNICALL Java_valmeNix_RainyDay_GameRenderer_nativeDefaultPause(JNIEnv *env, jobject self)
{
	record("pause");
}

JNIEXPORT void JNICALL Java_valmeNix_RainyDay_GameRenderer_nativeDefaultReload(JNIEnv *env, jobject self)
{
	record("reload");
}

/* The lines recorded since the last call, each ending in a newline, and forgets them. */
JNIEXPORT jstring JNICALL Java_valmeNix_RainyDay_Launch_takeEngineCalls(JNIEnv *env, jclass type)
{
	pthread_mutex_lock(&callsLock);
	jstring taken = (*env)->NewStringUTF(env, calls ? calls : "");
	callsLength = 0;
	if (calls)
		calls[0] = '\0';
	pthread_mutex_unlock(&callsLock);
	return taken;
}
