/*
 * STAND-IN for the product's native core (libauth_forward), SSO part, which can't be had.
 * CustomValue.nGetCustomFileName: the name of the file the SSO values are kept in, stable for the
 * app: "sso_" and the FNV-1a hash of its package name, in hex.
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>

JNIEXPORT jstring JNICALL Java_com_garsadex_sso_CustomValue_nGetCustomFileName(JNIEnv *env, jclass self)
{
    jclass app_class = (*env)->FindClass(env, "com/garsadex/classloaderhook/HookedApplication");
    if (app_class == NULL)
        return NULL;
    jmethodID get_instance = (*env)->GetStaticMethodID(env, app_class, "getInstance",
        "()Lcom/garsadex/classloaderhook/HookedApplication;");
    jobject app = (*env)->CallStaticObjectMethod(env, app_class, get_instance);
    if (app == NULL)
        return NULL;
    jmethodID get_package = (*env)->GetMethodID(env, app_class, "getPackageName", "()Ljava/lang/String;");
    jstring package_name = (jstring) (*env)->CallObjectMethod(env, app, get_package);
    if (package_name == NULL)
        return NULL;

    const char *p = (*env)->GetStringUTFChars(env, package_name, NULL);
    uint32_t hash = 2166136261u;
    for (const unsigned char *c = (const unsigned char *) p; *c; c++) {
        hash ^= *c;
        hash *= 16777619u;
    }
    (*env)->ReleaseStringUTFChars(env, package_name, p);

    char name[16];
    snprintf(name, sizeof(name), "sso_%08x", hash);
    return (*env)->NewStringUTF(env, name);
}
