/*
 * STAND-IN for the VPN engine's native request layer (part of libauth_forward), which can't be had.
 * Implements the natives of com.garsadex.ssl.vpn.utils.network.SSLHttpRequest by calling the engine
 * stand-in, com.garsadex.ssl.easyapp.EasyAppClient.getInstance(): getTwfId() the session id,
 * sendRequest(server, url, data) a request through the VPN session, getVpnUrl() the gateway's url.
 */
#include <jni.h>

static jobject engine(JNIEnv *env, jclass *cls)
{
    *cls = (*env)->FindClass(env, "com/garsadex/ssl/easyapp/EasyAppClient");
    if (*cls == NULL)
        return NULL;
    jmethodID get = (*env)->GetStaticMethodID(env, *cls, "getInstance", "()Lcom/garsadex/ssl/easyapp/EasyAppClient;");
    if (get == NULL)
        return NULL;
    return (*env)->CallStaticObjectMethod(env, *cls, get);
}

static jstring call_string(JNIEnv *env, const char *name)
{
    jclass cls;
    jobject client = engine(env, &cls);
    if (client == NULL)
        return NULL;
    jmethodID m = (*env)->GetMethodID(env, cls, name, "()Ljava/lang/String;");
    if (m == NULL)
        return NULL;
    return (jstring) (*env)->CallObjectMethod(env, client, m);
}

JNIEXPORT jstring JNICALL Java_com_garsadex_ssl_vpn_utils_network_SSLHttpRequest_nGetTwfId(JNIEnv *env, jclass self)
{
    return call_string(env, "getTwfId");
}

JNIEXPORT jstring JNICALL Java_com_garsadex_ssl_vpn_utils_network_SSLHttpRequest_nSendRequest(JNIEnv *env, jclass self, jstring server, jstring url, jbyteArray data)
{
    jclass cls;
    jobject client = engine(env, &cls);
    if (client == NULL)
        return NULL;
    jmethodID m = (*env)->GetMethodID(env, cls, "sendRequest", "(Ljava/lang/String;Ljava/lang/String;[B)Ljava/lang/String;");
    if (m == NULL)
        return NULL;
    return (jstring) (*env)->CallObjectMethod(env, client, m, server, url, data);
}

JNIEXPORT jstring JNICALL Java_com_garsadex_ssl_vpn_utils_network_SSLHttpRequest_nGetVpnUrl(JNIEnv *env, jclass self)
{
    return call_string(env, "getVpnUrl");
}
