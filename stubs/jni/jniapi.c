/*
 * Stand-in for libjniapi, the native side of the app's signature check, which can't be had.
 * It refuses: it gives no key (an empty string), and each check sets JNIUtil.type below -2.
 */
#include <jni.h>

static jint refuse(JNIEnv *env, jclass cls)
{
	jfieldID type = (*env)->GetStaticFieldID(env, cls, "type", "I");
	(*env)->SetStaticIntField(env, cls, type, -3);
	return -3;
}

JNIEXPORT jint JNICALL Java_com_wellelor_jni_JNIUtil_getTTSType(JNIEnv *env, jclass cls, jint type)
{
	return refuse(env, cls);
}

JNIEXPORT jint JNICALL Java_com_wellelor_jni_JNIUtil_updatedata(JNIEnv *env, jclass cls, jint type,
		jcharArray sdata, jint ds, jcharArray ddata, jint dd)
{
	return refuse(env, cls);
}

JNIEXPORT jstring JNICALL Java_com_wellelor_jni_JNIUtil_debugstr(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "");
}
