/* PLACEHOLDER: to be replaced by the area's native stand-in. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_garsadex_sso_CustomValue_nGetCustomFileName(JNIEnv *env, jclass self)
{
    return NULL;
}
