/*
 * STAND-IN for the file sandbox of the product's native core (libauth_forward), which can't be
 * had. Implements the native methods of com.garsadex.ssl.easyapp.CryptoFilesManager: it keeps the
 * keys, the mode and the crypto, redirect and white rules; makes the redirect directories; and
 * moves real files by the redirect rules. It does not hook the app's own file I/O (the real core
 * does), so crypto rules are kept and nothing is encrypted.
 *
 * A rule names a root path ("/sdcard", or "/sdcard/*" for crypto rules); it applies to that path
 * and to every path below it (prefix match on whole path components). A path under a white rule,
 * or already inside its sandbox, is not redirected. A redirected path is the rule's destination
 * followed by the rest of the path; with no rule, a path stands for itself.
 */
#define _XOPEN_SOURCE 700
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <ftw.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

typedef struct {
    char **items;
    int count;
} list_t;

static list_t redirect_src, redirect_dst, redirect_white, crypto_rules, crypto_white;
static unsigned char crypto_key_v1[64], crypto_key[64];
static int sdk_version = 0, io_redirect = 0;
static pthread_mutex_t files_lock = PTHREAD_MUTEX_INITIALIZER;

static void list_add(list_t *l, const char *s)
{
    char **grown = realloc(l->items, sizeof(char *) * (l->count + 1));
    if (grown == NULL)
        return;
    l->items = grown;
    l->items[l->count] = strdup(s);
    if (l->items[l->count] != NULL)
        l->count++;
}

/* Length of the root a rule names when it covers path, else 0. */
static size_t rule_covers(const char *rule, const char *path)
{
    size_t n = strlen(rule);
    if (n >= 2 && strcmp(rule + n - 2, "/*") == 0)
        n -= 2;
    if (n == 0 || strncmp(rule, path, n) != 0)
        return 0;
    return (path[n] == '\0' || path[n] == '/') ? n : 0;
}

/* The sandbox path of path by the redirect rules, or NULL when no rule redirects it. */
static char *redirected(const char *path)
{
    int i, best = -1;
    size_t n, best_len = 0;
    char *out;
    for (i = 0; i < redirect_white.count; i++) {
        if (rule_covers(redirect_white.items[i], path))
            return NULL;
    }
    for (i = 0; i < redirect_src.count; i++) {
        n = rule_covers(redirect_src.items[i], path);
        if (n > best_len) {
            best_len = n;
            best = i;
        }
    }
    if (best < 0 || rule_covers(redirect_dst.items[best], path))
        return NULL;
    out = malloc(strlen(redirect_dst.items[best]) + strlen(path + best_len) + 1);
    if (out != NULL) {
        strcpy(out, redirect_dst.items[best]);
        strcat(out, path + best_len);
    }
    return out;
}

static void make_dirs(const char *path)
{
    char buf[4096];
    char *p;
    if (strlen(path) >= sizeof(buf))
        return;
    strcpy(buf, path);
    for (p = buf + 1; *p; p++) {
        if (*p == '/') {
            *p = '\0';
            mkdir(buf, 0700);
            *p = '/';
        }
    }
    mkdir(buf, 0700);
}

static int copy_file(const char *from, const char *to)
{
    char buf[65536];
    ssize_t n;
    int ok = 1;
    int in = open(from, O_RDONLY);
    int out;
    if (in < 0)
        return 0;
    out = open(to, O_WRONLY | O_CREAT | O_TRUNC, 0600);
    if (out < 0) {
        close(in);
        return 0;
    }
    while ((n = read(in, buf, sizeof(buf))) > 0) {
        if (write(out, buf, (size_t) n) != n) {
            ok = 0;
            break;
        }
    }
    if (n < 0)
        ok = 0;
    close(in);
    close(out);
    return ok;
}

/* Moves a file, making the destination's directory; across file systems it copies, then removes. */
static void move_file(const char *from, const char *to)
{
    char dir[4096];
    char *slash;
    struct stat st;
    if (stat(from, &st) != 0 || strcmp(from, to) == 0)
        return;
    if (strlen(to) < sizeof(dir)) {
        strcpy(dir, to);
        slash = strrchr(dir, '/');
        if (slash != NULL && slash != dir) {
            *slash = '\0';
            make_dirs(dir);
        }
    }
    if (rename(from, to) == 0)
        return;
    if (errno == EXDEV && S_ISREG(st.st_mode) && copy_file(from, to))
        unlink(from);
}

static int remove_entry(const char *path, const struct stat *st, int flag, struct FTW *ftw)
{
    remove(path);
    return 0;
}

static void copy_key(JNIEnv *env, jbyteArray src, unsigned char *dst)
{
    jsize n;
    if (src == NULL)
        return;
    n = (*env)->GetArrayLength(env, src);
    if (n > 64)
        n = 64;
    (*env)->GetByteArrayRegion(env, src, 0, n, (jbyte *) dst);
}

JNIEXPORT void JNICALL Java_com_garsadex_ssl_easyapp_CryptoFilesManager_nativeInitCryptoFiles(JNIEnv *env, jobject self, jbyteArray keys_v1, jbyteArray keys, jint sdk, jboolean ior)
{
    pthread_mutex_lock(&files_lock);
    copy_key(env, keys_v1, crypto_key_v1);
    copy_key(env, keys, crypto_key);
    sdk_version = sdk;
    io_redirect = ior ? 1 : 0;
    pthread_mutex_unlock(&files_lock);
}

#define WITH_STRING(js, name, body)                                  \
    do {                                                             \
        const char *name;                                            \
        if ((js) == NULL)                                            \
            return;                                                  \
        name = (*env)->GetStringUTFChars(env, (js), NULL);           \
        if (name == NULL)                                            \
            return;                                                  \
        pthread_mutex_lock(&files_lock);                             \
        body;                                                        \
        pthread_mutex_unlock(&files_lock);                           \
        (*env)->ReleaseStringUTFChars(env, (js), name);              \
    } while (0)

JNIEXPORT void JNICALL Java_com_garsadex_ssl_easyapp_CryptoFilesManager_nativeAddRedirectRule(JNIEnv *env, jobject self, jstring src, jstring dst)
{
    if (dst == NULL)
        return;
    WITH_STRING(src, s, {
        const char *d = (*env)->GetStringUTFChars(env, dst, NULL);
        if (d != NULL) {
            list_add(&redirect_src, s);
            list_add(&redirect_dst, d);
            (*env)->ReleaseStringUTFChars(env, dst, d);
        }
    });
}

JNIEXPORT void JNICALL Java_com_garsadex_ssl_easyapp_CryptoFilesManager_nativeAddRedirectWhiteRule(JNIEnv *env, jobject self, jstring path)
{
    WITH_STRING(path, p, list_add(&redirect_white, p));
}

JNIEXPORT void JNICALL Java_com_garsadex_ssl_easyapp_CryptoFilesManager_nativeAddCryptoRule(JNIEnv *env, jobject self, jstring rule)
{
    WITH_STRING(rule, r, list_add(&crypto_rules, r));
}

JNIEXPORT void JNICALL Java_com_garsadex_ssl_easyapp_CryptoFilesManager_nativeAddCryptoWihteRule(JNIEnv *env, jobject self, jstring white)
{
    WITH_STRING(white, w, list_add(&crypto_white, w));
}

/* Moves src to the path the caller asked for, as the app sees it: inside the sandbox when redirected. */
JNIEXPORT void JNICALL Java_com_garsadex_ssl_easyapp_CryptoFilesManager_nativeRedirectFilepathTo(JNIEnv *env, jobject self, jstring src, jstring dst)
{
    if (dst == NULL)
        return;
    WITH_STRING(src, s, {
        const char *d = (*env)->GetStringUTFChars(env, dst, NULL);
        if (d != NULL) {
            char *target = redirected(d);
            move_file(s, target != NULL ? target : d);
            free(target);
            (*env)->ReleaseStringUTFChars(env, dst, d);
        }
    });
}

JNIEXPORT void JNICALL Java_com_garsadex_ssl_easyapp_CryptoFilesManager_nativeRemovePath(JNIEnv *env, jobject self, jstring path)
{
    WITH_STRING(path, p, nftw(p, remove_entry, 16, FTW_DEPTH | FTW_PHYS));
}

JNIEXPORT void JNICALL Java_com_garsadex_ssl_easyapp_CryptoFilesManager_nativeMakeDirectory(JNIEnv *env, jobject self, jstring path)
{
    WITH_STRING(path, p, make_dirs(p));
}

/* Makes the sandbox directory of each redirect rule whose root exists on this device. */
JNIEXPORT void JNICALL Java_com_garsadex_ssl_easyapp_CryptoFilesManager_nativeCreateRedirectPath(JNIEnv *env, jobject self)
{
    int i;
    struct stat st;
    pthread_mutex_lock(&files_lock);
    for (i = 0; i < redirect_src.count; i++) {
        if (stat(redirect_src.items[i], &st) == 0 && S_ISDIR(st.st_mode))
            make_dirs(redirect_dst.items[i]);
    }
    pthread_mutex_unlock(&files_lock);
}

/* isToSdk: moves the file at path into its sandbox path; otherwise moves it back out to path. */
JNIEXPORT void JNICALL Java_com_garsadex_ssl_easyapp_CryptoFilesManager_nativeRedirecFilepath(JNIEnv *env, jobject self, jstring path, jboolean to_sdk)
{
    WITH_STRING(path, p, {
        char *target = redirected(p);
        if (target != NULL) {
            if (to_sdk)
                move_file(p, target);
            else
                move_file(target, p);
            free(target);
        }
    });
}
