/* PLACEHOLDER: to be replaced by the area's native stand-in. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_garsadex_auth_AuthNativesManager_nRequetAuthorCheck(JNIEnv *env, jobject self)
{
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_garsadex_auth_AuthNativesManager_nEncryptoMobileId(JNIEnv *env, jobject self, jstring a)
{
    return NULL;
}

JNIEXPORT jboolean JNICALL Java_com_garsadex_auth_AuthNativesManager_nAuthNativesManagerInit(JNIEnv *env, jobject self, jstring a, jint b)
{
    return JNI_TRUE;
}
