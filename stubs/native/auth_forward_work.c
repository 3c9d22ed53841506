/* PLACEHOLDER: to be replaced by the area's native stand-in. */
#include <jni.h>

JNIEXPORT jobject JNICALL Java_com_garsadex_sso_AuthInfo_nCreateAuthInfo(JNIEnv *env, jclass self, jstring a, jstring b, jstring c)
{
    return NULL;
}

JNIEXPORT jobject JNICALL Java_com_garsadex_sso_AuthInfo_nGetAuthInfo(JNIEnv *env, jclass self)
{
    return NULL;
}
