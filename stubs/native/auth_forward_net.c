/* PLACEHOLDER: to be replaced by the area's native stand-in. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_garsadex_ssl_vpn_utils_network_SSLHttpRequest_nGetTwfId(JNIEnv *env, jclass self)
{
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_garsadex_ssl_vpn_utils_network_SSLHttpRequest_nSendRequest(JNIEnv *env, jclass self, jstring a, jstring b, jbyteArray c)
{
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_garsadex_ssl_vpn_utils_network_SSLHttpRequest_nGetVpnUrl(JNIEnv *env, jclass self)
{
    return NULL;
}
