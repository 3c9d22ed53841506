/* PLACEHOLDER: to be replaced by the area's native stand-in. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_garsadex_ssl_easyapp_CryptoFilesManager_nativeInitCryptoFiles(JNIEnv *env, jobject self, jbyteArray a, jbyteArray b, jint c, jboolean d)
{
}

JNIEXPORT void JNICALL Java_com_garsadex_ssl_easyapp_CryptoFilesManager_nativeAddRedirectRule(JNIEnv *env, jobject self, jstring a, jstring b)
{
}

JNIEXPORT void JNICALL Java_com_garsadex_ssl_easyapp_CryptoFilesManager_nativeAddRedirectWhiteRule(JNIEnv *env, jobject self, jstring a)
{
}

JNIEXPORT void JNICALL Java_com_garsadex_ssl_easyapp_CryptoFilesManager_nativeAddCryptoRule(JNIEnv *env, jobject self, jstring a)
{
}

JNIEXPORT void JNICALL Java_com_garsadex_ssl_easyapp_CryptoFilesManager_nativeAddCryptoWihteRule(JNIEnv *env, jobject self, jstring a)
{
}

JNIEXPORT void JNICALL Java_com_garsadex_ssl_easyapp_CryptoFilesManager_nativeRedirectFilepathTo(JNIEnv *env, jobject self, jstring a, jstring b)
{
}

JNIEXPORT void JNICALL Java_com_garsadex_ssl_easyapp_CryptoFilesManager_nativeRemovePath(JNIEnv *env, jobject self, jstring a)
{
}

JNIEXPORT void JNICALL Java_com_garsadex_ssl_easyapp_CryptoFilesManager_nativeMakeDirectory(JNIEnv *env, jobject self, jstring a)
{
}

JNIEXPORT void JNICALL Java_com_garsadex_ssl_easyapp_CryptoFilesManager_nativeCreateRedirectPath(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_garsadex_ssl_easyapp_CryptoFilesManager_nativeRedirecFilepath(JNIEnv *env, jobject self, jstring a, jboolean b)
{
}
