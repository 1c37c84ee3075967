/*
 * Stand-in for the Raz0r engine's native library (libapp), which is not in this repository.
 * It implements every native method that the Java side calls and drives no game logic: each
 * call is recorded with its arguments, in order and safely across threads, and answered as a
 * release build does (NativeCreate false, NativeInit true, NativeTick false,
 * onIAP_PurchaseComplete true). libapp.EngineRecord reads the record.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char **calls;
static int count, capacity;

static void append(char *buf, size_t *n, size_t size, const char *fmt, ...)
{
	va_list ap;
	va_start(ap, fmt);
	int w = vsnprintf(buf + *n, size - *n, fmt, ap);
	va_end(ap);
	if (w > 0) *n = (*n + w < size) ? *n + w : size - 1;
}

static void append_string(JNIEnv *env, char *buf, size_t *n, size_t size, jstring s)
{
	if (s == NULL) { append(buf, n, size, "null"); return; }
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	append(buf, n, size, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

/* sig names each argument: I int, Z boolean, F float, J long, S String, O object (its class's
   simple name), B byte array (its bytes as text). */
static void rec(JNIEnv *env, const char *name, const char *sig, ...)
{
	char buf[16384];
	size_t n = 0;
	va_list ap;
	append(buf, &n, sizeof buf, "%s(", name);
	va_start(ap, sig);
	for (const char *p = sig; *p; p++)
	{
		if (p != sig) append(buf, &n, sizeof buf, ",");
		switch (*p)
		{
		case 'I': append(buf, &n, sizeof buf, "%d", va_arg(ap, int)); break;
		case 'Z': append(buf, &n, sizeof buf, "%s", va_arg(ap, int) ? "true" : "false"); break;
		case 'F': append(buf, &n, sizeof buf, "%g", va_arg(ap, double)); break;
		case 'J': append(buf, &n, sizeof buf, "%lld", (long long)va_arg(ap, jlong)); break;
		case 'S': append_string(env, buf, &n, sizeof buf, va_arg(ap, jstring)); break;
		case 'O':
		{
			jobject o = va_arg(ap, jobject);
			if (o == NULL) { append(buf, &n, sizeof buf, "null"); break; }
			jclass cls = (*env)->GetObjectClass(env, o);
			jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, cls), "getSimpleName", "()Ljava/lang/String;");
			append_string(env, buf, &n, sizeof buf, (jstring)(*env)->CallObjectMethod(env, cls, m));
			break;
		}
		case 'B':
		{
			jbyteArray a = va_arg(ap, jbyteArray);
			if (a == NULL) { append(buf, &n, sizeof buf, "null"); break; }
			jsize len = (*env)->GetArrayLength(env, a);
			jbyte *bytes = (*env)->GetByteArrayElements(env, a, NULL);
			append(buf, &n, sizeof buf, "%.*s", (int)len, (const char *)bytes);
			(*env)->ReleaseByteArrayElements(env, a, bytes, JNI_ABORT);
			break;
		}
		}
	}
	va_end(ap);
	append(buf, &n, sizeof buf, ")");

	pthread_mutex_lock(&lock);
	if (count == capacity)
	{
		capacity = capacity ? capacity * 2 : 256;
		calls = realloc(calls, capacity * sizeof *calls);
	}
	calls[count++] = strdup(buf);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jobjectArray JNICALL Java_libapp_EngineRecord_calls(JNIEnv *env, jclass c)
{
	pthread_mutex_lock(&lock);
	jobjectArray result = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
	for (int i = 0; i < count; i++)
	{
		jstring s = (*env)->NewStringUTF(env, calls[i]);
		(*env)->SetObjectArrayElement(env, result, i, s);
		(*env)->DeleteLocalRef(env, s);
	}
	pthread_mutex_unlock(&lock);
	return result;
}

JNIEXPORT void JNICALL Java_libapp_EngineRecord_clear(JNIEnv *env, jclass c)
{
	pthread_mutex_lock(&lock);
	for (int i = 0; i < count; i++) free(calls[i]);
	count = 0;
	pthread_mutex_unlock(&lock);
}

#define RNA(name) JNICALL Java_com_tordeno_dev_raz0r_RazorNativeActivity_##name

JNIEXPORT jboolean RNA(NativeCreate)(JNIEnv *e, jclass c, jobject o) { rec(e, "NativeCreate", "O", o); return JNI_FALSE; }
JNIEXPORT void RNA(NativeDestroy)(JNIEnv *e, jclass c, jobject o) { rec(e, "NativeDestroy", "O", o); }
JNIEXPORT void RNA(NativeOnPause)(JNIEnv *e, jclass c, jobject o) { rec(e, "NativeOnPause", "O", o); }
JNIEXPORT void RNA(NativeOnRestart)(JNIEnv *e, jclass c, jobject o) { rec(e, "NativeOnRestart", "O", o); }
JNIEXPORT void RNA(NativeOnResume)(JNIEnv *e, jclass c, jobject o) { rec(e, "NativeOnResume", "O", o); }
JNIEXPORT void RNA(NativeOnStart)(JNIEnv *e, jclass c, jobject o) { rec(e, "NativeOnStart", "O", o); }
JNIEXPORT void RNA(NativeOnStop)(JNIEnv *e, jclass c, jobject o) { rec(e, "NativeOnStop", "O", o); }
JNIEXPORT void RNA(NativeSurfaceChanged)(JNIEnv *e, jclass c, jint w, jint h) { rec(e, "NativeSurfaceChanged", "II", w, h); }
JNIEXPORT jboolean RNA(NativeInit)(JNIEnv *e, jclass c, jint w, jint h, jobject o) { rec(e, "NativeInit", "IIO", w, h, o); return JNI_TRUE; }
JNIEXPORT jboolean RNA(NativeTick)(JNIEnv *e, jclass c, jobject o) { rec(e, "NativeTick", "O", o); return JNI_FALSE; }
JNIEXPORT void RNA(NativeTouchEvent)(JNIEnv *e, jclass c, jint a, jfloat x, jfloat y, jint p, jboolean last) { rec(e, "NativeTouchEvent", "IFFIZ", a, (double)x, (double)y, p, last); }
JNIEXPORT void RNA(NativeReloadGL)(JNIEnv *e, jclass c, jint w, jint h) { rec(e, "NativeReloadGL", "II", w, h); }
JNIEXPORT void RNA(Adverts_1InterstitialStarted)(JNIEnv *e, jclass c, jint v) { rec(e, "Adverts_InterstitialStarted", "I", v); }
JNIEXPORT void RNA(Adverts_1InterstitialFinished)(JNIEnv *e, jclass c, jint v) { rec(e, "Adverts_InterstitialFinished", "I", v); }
JNIEXPORT void RNA(Adverts_1VideoStarted)(JNIEnv *e, jclass c, jint v) { rec(e, "Adverts_VideoStarted", "I", v); }
JNIEXPORT void RNA(Adverts_1VideoFinished)(JNIEnv *e, jclass c, jint v) { rec(e, "Adverts_VideoFinished", "I", v); }
JNIEXPORT void RNA(onTordenoEditTextResult)(JNIEnv *e, jclass c, jstring s) { rec(e, "onTordenoEditTextResult", "S", s); }
JNIEXPORT void RNA(HandleDialogBoxResult)(JNIEnv *e, jclass c, jint h, jboolean r) { rec(e, "HandleDialogBoxResult", "IZ", h, r); }
JNIEXPORT void RNA(onIAP_1FinishedFetchingPrices)(JNIEnv *e, jclass c) { rec(e, "onIAP_FinishedFetchingPrices", ""); }
JNIEXPORT void RNA(onIAP_1NewPrice)(JNIEnv *e, jclass c, jstring id, jstring price) { rec(e, "onIAP_NewPrice", "SS", id, price); }
JNIEXPORT jboolean RNA(onIAP_1PurchaseComplete)(JNIEnv *e, jclass c, jstring id, jstring token, jstring code) { rec(e, "onIAP_PurchaseComplete", "SSS", id, token, code); return JNI_TRUE; }
JNIEXPORT void RNA(onIAP_1ConsumeResult)(JNIEnv *e, jclass c, jstring id, jstring token, jint code) { rec(e, "onIAP_ConsumeResult", "SSI", id, token, code); }
JNIEXPORT void RNA(onIAP_1BuyError)(JNIEnv *e, jclass c, jint code) { rec(e, "onIAP_BuyError", "I", code); }
JNIEXPORT void RNA(LVL_1LicenseCheckFailed)(JNIEnv *e, jclass c) { rec(e, "LVL_LicenseCheckFailed", ""); }
JNIEXPORT void RNA(HardwareBackButtonPressed)(JNIEnv *e, jclass c) { rec(e, "HardwareBackButtonPressed", ""); }
JNIEXPORT void RNA(GooglePlus_1Native_1OnActivityCreated)(JNIEnv *e, jclass c, jobject a, jobject state) { rec(e, "GooglePlus_Native_OnActivityCreated", "OO", a, state); }
JNIEXPORT void RNA(GooglePlus_1Native_1OnActivityStarted)(JNIEnv *e, jclass c, jobject a) { rec(e, "GooglePlus_Native_OnActivityStarted", "O", a); }
JNIEXPORT void RNA(GooglePlus_1Native_1OnActivityResumed)(JNIEnv *e, jclass c, jobject a) { rec(e, "GooglePlus_Native_OnActivityResumed", "O", a); }
JNIEXPORT void RNA(GooglePlus_1Native_1OnActivityPaused)(JNIEnv *e, jclass c, jobject a) { rec(e, "GooglePlus_Native_OnActivityPaused", "O", a); }
JNIEXPORT void RNA(GooglePlus_1Native_1OnActivityStopped)(JNIEnv *e, jclass c, jobject a) { rec(e, "GooglePlus_Native_OnActivityStopped", "O", a); }
JNIEXPORT void RNA(GooglePlus_1Native_1OnActivityDestroyed)(JNIEnv *e, jclass c, jobject a) { rec(e, "GooglePlus_Native_OnActivityDestroyed", "O", a); }
JNIEXPORT void RNA(GooglePlus_1Native_1OnActivitySaveInstanceState)(JNIEnv *e, jclass c, jobject a, jobject state) { rec(e, "GooglePlus_Native_OnActivitySaveInstanceState", "OO", a, state); }
JNIEXPORT void RNA(GooglePlus_1Native_1OnActivityResult)(JNIEnv *e, jclass c, jobject a, jint req, jint res, jobject data) { rec(e, "GooglePlus_Native_OnActivityResult", "OIIO", a, req, res, data); }

JNIEXPORT void JNICALL Java_com_tordeno_dev_raz0r_RZHttpRequest_HttpRequestResult(JNIEnv *e, jclass c, jlong handle, jint code, jbyteArray body, jint len)
{ rec(e, "HttpRequestResult", "JIBI", handle, code, body, len); }

JNIEXPORT void JNICALL Java_com_tordeno_dev_raz0r_RZCachedUrlImage_RequestImageResult(JNIEnv *e, jclass c, jlong handle, jboolean ok, jstring path)
{ rec(e, "RequestImageResult", "JZS", handle, ok, path); }
