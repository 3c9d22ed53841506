/*
 * STAND-IN for the audit keyword filter of the product's native core (libauth_forward), which
 * can't be had. Implements the native methods of com.garsadex.auditpolicy.AuditPolicyManager:
 * the audit switch, the keyword list (each updateKeywords call adds the keywords of one provider
 * row, separated by ',', ';' or new lines) and the filter, which masks every keyword found in a
 * text with one '*' per character. With audit off the text comes back unchanged.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>

static int audit_enabled = 1;
static char **keywords = NULL;
static int keyword_count = 0;
static pthread_mutex_t audit_lock = PTHREAD_MUTEX_INITIALIZER;

static void add_keyword(const char *word, size_t len)
{
    int i;
    char **grown;
    while (len > 0 && (*word == ' ' || *word == '\t')) {
        word++;
        len--;
    }
    while (len > 0 && (word[len - 1] == ' ' || word[len - 1] == '\t' || word[len - 1] == '\r'))
        len--;
    if (len == 0)
        return;
    for (i = 0; i < keyword_count; i++) {
        if (strlen(keywords[i]) == len && memcmp(keywords[i], word, len) == 0)
            return;
    }
    grown = realloc(keywords, sizeof(char *) * (keyword_count + 1));
    if (grown == NULL)
        return;
    keywords = grown;
    keywords[keyword_count] = strndup(word, len);
    if (keywords[keyword_count] != NULL)
        keyword_count++;
}

JNIEXPORT void JNICALL Java_com_garsadex_auditpolicy_AuditPolicyManager_setEnableAudit(JNIEnv *env, jobject self, jboolean enable)
{
    pthread_mutex_lock(&audit_lock);
    audit_enabled = enable ? 1 : 0;
    pthread_mutex_unlock(&audit_lock);
}

JNIEXPORT void JNICALL Java_com_garsadex_auditpolicy_AuditPolicyManager_updateKeywords(JNIEnv *env, jobject self, jstring words)
{
    const char *s, *start, *p;
    if (words == NULL)
        return;
    s = (*env)->GetStringUTFChars(env, words, NULL);
    if (s == NULL)
        return;
    pthread_mutex_lock(&audit_lock);
    for (start = p = s;; p++) {
        if (*p == ',' || *p == ';' || *p == '\n' || *p == '\0') {
            add_keyword(start, (size_t) (p - start));
            start = p + 1;
        }
        if (*p == '\0')
            break;
    }
    pthread_mutex_unlock(&audit_lock);
    (*env)->ReleaseStringUTFChars(env, words, s);
}

/* Characters in a (modified) UTF-8 run: every byte that does not continue a sequence. */
static size_t char_count(const char *s, size_t len)
{
    size_t i, n = 0;
    for (i = 0; i < len; i++) {
        if ((s[i] & 0xC0) != 0x80)
            n++;
    }
    return n;
}

JNIEXPORT jstring JNICALL Java_com_garsadex_auditpolicy_AuditPolicyManager_getFilterText(JNIEnv *env, jobject self, jstring text)
{
    const char *s;
    char *out;
    size_t len, i, o = 0, best, k;
    int j;
    jstring result;

    if (text == NULL)
        return NULL;
    pthread_mutex_lock(&audit_lock);
    if (!audit_enabled || keyword_count == 0) {
        pthread_mutex_unlock(&audit_lock);
        return text;
    }
    s = (*env)->GetStringUTFChars(env, text, NULL);
    len = strlen(s);
    out = malloc(len + 1);
    if (out == NULL) {
        pthread_mutex_unlock(&audit_lock);
        (*env)->ReleaseStringUTFChars(env, text, s);
        return text;
    }
    for (i = 0; i < len;) {
        /* the longest keyword starting here is masked */
        best = 0;
        for (j = 0; j < keyword_count; j++) {
            k = strlen(keywords[j]);
            if (k > best && k <= len - i && memcmp(s + i, keywords[j], k) == 0)
                best = k;
        }
        if (best == 0) {
            out[o++] = s[i++];
            continue;
        }
        for (k = char_count(s + i, best); k > 0; k--)
            out[o++] = '*';
        i += best;
    }
    out[o] = '\0';
    pthread_mutex_unlock(&audit_lock);
    (*env)->ReleaseStringUTFChars(env, text, s);
    result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}
