/*
 * STAND-IN for the AuthInfo part of the product's native core (libauth_forward), which can't be
 * had. nCreateAuthInfo builds a com.garsadex.sso.AuthInfo from user and password through its Java
 * constructor and keeps it as the current one (the token has no field there); nGetAuthInfo returns
 * the one kept, or null before any was made.
 */
#include <jni.h>
#include <pthread.h>

static jobject current_auth_info = NULL;
static pthread_mutex_t auth_info_lock = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT jobject JNICALL Java_com_garsadex_sso_AuthInfo_nCreateAuthInfo(JNIEnv *env, jclass self, jstring user, jstring password, jstring token)
{
    jmethodID ctor = (*env)->GetMethodID(env, self, "<init>", "(Ljava/lang/String;Ljava/lang/String;)V");
    jobject info;

    if (ctor == NULL)
        return NULL;
    info = (*env)->NewObject(env, self, ctor, user, password);
    if (info == NULL)
        return NULL;
    pthread_mutex_lock(&auth_info_lock);
    if (current_auth_info != NULL)
        (*env)->DeleteGlobalRef(env, current_auth_info);
    current_auth_info = (*env)->NewGlobalRef(env, info);
    pthread_mutex_unlock(&auth_info_lock);
    return info;
}

JNIEXPORT jobject JNICALL Java_com_garsadex_sso_AuthInfo_nGetAuthInfo(JNIEnv *env, jclass self)
{
    jobject info = NULL;

    pthread_mutex_lock(&auth_info_lock);
    if (current_auth_info != NULL)
        info = (*env)->NewLocalRef(env, current_auth_info);
    pthread_mutex_unlock(&auth_info_lock);
    return info;
}
