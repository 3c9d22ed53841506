/*
 * STAND-IN for the authorization part of the product's native core library (libauth_forward),
 * which can't be had. Implements the natives of com.garsadex.auth.AuthNativesManager:
 * - nAuthNativesManagerInit keeps the app's files directory, where the public keys are;
 * - nRequetAuthorCheck fetches the server's public key through AuthNativesManager.updateKey()
 *   and reports through setAuthorResult(result, interval, rank, true): -4 (network error) when
 *   the server can't be reached, otherwise -1 (licence invalid). This stand-in holds no licence,
 *   so it never authorizes. Interval and rank 0: none given, the current ones stay;
 * - nEncryptoMobileId encrypts the mobile id with the public key emm_pubkey_svpn.enc.key (RSA,
 *   PKCS#1, through the Java runtime's crypto) and answers it in Base64, or null.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

static char files_dir[1024];

JNIEXPORT jboolean JNICALL Java_com_garsadex_auth_AuthNativesManager_nAuthNativesManagerInit(JNIEnv *env, jobject self, jstring path, jint rank)
{
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(files_dir, sizeof(files_dir), "%s", p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return access(files_dir, R_OK | W_OK) == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_garsadex_auth_AuthNativesManager_nRequetAuthorCheck(JNIEnv *env, jobject self)
{
    jclass cls = (*env)->GetObjectClass(env, self);
    jboolean reached = (*env)->CallBooleanMethod(env, self, (*env)->GetMethodID(env, cls, "updateKey", "()Z"));
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        reached = JNI_FALSE;
    }
    int result = reached ? -1 : -4;
    (*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, cls, "setAuthorResult", "(IIIZ)V"), result, 0, 0, JNI_TRUE);
    char text[16];
    snprintf(text, sizeof(text), "%d", result);
    return (*env)->NewStringUTF(env, text);
}

static jobject call_static(JNIEnv *env, const char *cls, const char *name, const char *sig, jobject arg)
{
    jclass c = (*env)->FindClass(env, cls);
    return c == NULL ? NULL : (*env)->CallStaticObjectMethod(env, c, (*env)->GetStaticMethodID(env, c, name, sig), arg);
}

JNIEXPORT jstring JNICALL Java_com_garsadex_auth_AuthNativesManager_nEncryptoMobileId(JNIEnv *env, jobject self, jstring mobileId)
{
    char path[1100];
    unsigned char key[4096];
    snprintf(path, sizeof(path), "%s/emm_pubkey_svpn.enc.key", files_dir);
    FILE *f = fopen(path, "rb");
    if (f == NULL || mobileId == NULL) {
        if (f != NULL)
            fclose(f);
        return NULL;
    }
    size_t n = fread(key, 1, sizeof(key), f);
    fclose(f);

    jbyteArray keyBytes = (*env)->NewByteArray(env, (jsize) n);
    (*env)->SetByteArrayRegion(env, keyBytes, 0, (jsize) n, (const jbyte *) key);
    jclass specClass = (*env)->FindClass(env, "java/security/spec/X509EncodedKeySpec");
    jobject spec = (*env)->NewObject(env, specClass, (*env)->GetMethodID(env, specClass, "<init>", "([B)V"), keyBytes);
    jobject factory = call_static(env, "java/security/KeyFactory", "getInstance", "(Ljava/lang/String;)Ljava/security/KeyFactory;", (*env)->NewStringUTF(env, "RSA"));
    if ((*env)->ExceptionCheck(env))
        goto failed;
    jobject pub = (*env)->CallObjectMethod(env, factory, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, factory), "generatePublic",
                                           "(Ljava/security/spec/KeySpec;)Ljava/security/PublicKey;"), spec);
    jobject cipher = call_static(env, "javax/crypto/Cipher", "getInstance", "(Ljava/lang/String;)Ljavax/crypto/Cipher;", (*env)->NewStringUTF(env, "RSA/ECB/PKCS1Padding"));
    if ((*env)->ExceptionCheck(env))
        goto failed;
    jclass cipherClass = (*env)->GetObjectClass(env, cipher);
    (*env)->CallVoidMethod(env, cipher, (*env)->GetMethodID(env, cipherClass, "init", "(ILjava/security/Key;)V"), 1 /* ENCRYPT_MODE */, pub);
    if ((*env)->ExceptionCheck(env))
        goto failed;
    const char *id = (*env)->GetStringUTFChars(env, mobileId, NULL);
    jsize len = (jsize) strlen(id);
    jbyteArray plain = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, plain, 0, len, (const jbyte *) id);
    (*env)->ReleaseStringUTFChars(env, mobileId, id);
    jobject sealed = (*env)->CallObjectMethod(env, cipher, (*env)->GetMethodID(env, cipherClass, "doFinal", "([B)[B"), plain);
    if ((*env)->ExceptionCheck(env))
        goto failed;
    jclass base64 = (*env)->FindClass(env, "android/util/Base64");
    jstring text = (jstring) (*env)->CallStaticObjectMethod(env, base64, (*env)->GetStaticMethodID(env, base64, "encodeToString", "([BI)Ljava/lang/String;"), sealed, 2 /* NO_WRAP */);
    if (!(*env)->ExceptionCheck(env))
        return text;
failed:
    (*env)->ExceptionClear(env);
    return NULL;
}
