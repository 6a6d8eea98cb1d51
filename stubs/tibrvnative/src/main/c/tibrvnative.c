/* Stand-in for the messaging layer's native library: exports the natives of Tibrv and
 * TibrvListener, and calls back into com.tibco.tibrv.TibrvImpl for the work. */
#include <jni.h>

#define IMPL "com/tibco/tibrv/TibrvImpl"

static jclass impl(JNIEnv *env)
{
    return (*env)->FindClass(env, IMPL);
}

static jmethodID method(JNIEnv *env, jclass c, const char *name, const char *sig)
{
    return c == NULL ? NULL : (*env)->GetStaticMethodID(env, c, name, sig);
}

static jint callInt(JNIEnv *env, const char *name)
{
    jclass c = impl(env);
    jmethodID m = method(env, c, name, "()I");
    return m == NULL ? 1 : (*env)->CallStaticIntMethod(env, c, m);
}

static jboolean callBoolean(JNIEnv *env, const char *name)
{
    jclass c = impl(env);
    jmethodID m = method(env, c, name, "()Z");
    return m == NULL ? JNI_FALSE : (*env)->CallStaticBooleanMethod(env, c, m);
}

static jstring version(JNIEnv *env)
{
    jclass c = impl(env);
    jmethodID m = method(env, c, "getVersion", "()Ljava/lang/String;");
    return m == NULL ? NULL : (jstring) (*env)->CallStaticObjectMethod(env, c, m);
}

JNIEXPORT jstring JNICALL Java_com_tibco_tibrv_Tibrv_getCmVersion(JNIEnv *env, jclass cls)
{
    return version(env);
}

JNIEXPORT jstring JNICALL Java_com_tibco_tibrv_Tibrv_getFtVersion(JNIEnv *env, jclass cls)
{
    return version(env);
}

JNIEXPORT jboolean JNICALL Java_com_tibco_tibrv_Tibrv_tibrv_1IsOpen(JNIEnv *env, jclass cls)
{
    return callBoolean(env, "isOpen");
}

JNIEXPORT jint JNICALL Java_com_tibco_tibrv_Tibrv_tibrv_1Open(JNIEnv *env, jclass cls)
{
    return callInt(env, "open");
}

JNIEXPORT jint JNICALL Java_com_tibco_tibrv_Tibrv_tibrv_1Close(JNIEnv *env, jclass cls)
{
    return callInt(env, "close");
}

JNIEXPORT jint JNICALL Java_com_tibco_tibrv_Tibrv_tibrv_1InitializeNative(JNIEnv *env, jclass cls)
{
    return callInt(env, "initialize");
}

JNIEXPORT void JNICALL Java_com_tibco_tibrv_Tibrv_tibrv_1DisableRVDMReadyCheck(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jboolean JNICALL Java_com_tibco_tibrv_Tibrv_tibrv_1IsValid(JNIEnv *env, jclass cls, jint id, jint typemask)
{
    jclass c = impl(env);
    jmethodID m = method(env, c, "isValid", "(II)Z");
    return m == NULL ? JNI_FALSE : (*env)->CallStaticBooleanMethod(env, c, m, id, typemask);
}

JNIEXPORT jint JNICALL Java_com_tibco_tibrv_Tibrv_tibrv_1SetRVParameters(JNIEnv *env, jclass cls, jobjectArray args, jint argc)
{
    jclass c = impl(env);
    jmethodID m = method(env, c, "setParameters", "([Ljava/lang/String;I)I");
    return m == NULL ? 1 : (*env)->CallStaticIntMethod(env, c, m, args, argc);
}

JNIEXPORT jint JNICALL Java_com_tibco_tibrv_Tibrv_tibrv_1OpenEx(JNIEnv *env, jclass cls, jbyteArray service, jint len)
{
    jclass c = impl(env);
    jmethodID m = method(env, c, "openEx", "([BI)I");
    return m == NULL ? 1 : (*env)->CallStaticIntMethod(env, c, m, service, len);
}

JNIEXPORT jboolean JNICALL Java_com_tibco_tibrv_Tibrv_tibrv_1IsIPM(JNIEnv *env, jclass cls)
{
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_tibco_tibrv_TibrvListener_tibrvEvent_1CreateListener(JNIEnv *env, jobject listener,
    jint queue_id, jint transport_id, jbyteArray subject, jint subject_len)
{
    jclass c = impl(env);
    jmethodID m = method(env, c, "createListener", "(Lcom/tibco/tibrv/TibrvListener;II[BI)I");
    return m == NULL ? 0 : (*env)->CallStaticIntMethod(env, c, m, listener, queue_id, transport_id, subject, subject_len);
}

JNIEXPORT jlong JNICALL Java_com_tibco_tibrv_TibrvListener_getDispatchedMsgHandle(JNIEnv *env, jclass cls)
{
    jclass c = impl(env);
    jmethodID m = method(env, c, "getDispatchedMsgHandle", "()J");
    return m == NULL ? 0 : (*env)->CallStaticLongMethod(env, c, m);
}
