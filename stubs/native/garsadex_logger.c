/*
 * STAND-IN for the product's native logger library (libgarsadex_logger), which can't be had.
 * Implements the native methods of com.garsadex.bugreport.logger.Log: lines at or above the set
 * level are appended to the log file opened by initLogFile; flushLog pushes them to disk.
 */
#include <jni.h>
#include <stdio.h>
#include <pthread.h>

static FILE *log_file = NULL;
static int log_level = 0;
static pthread_mutex_t log_lock = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT jboolean JNICALL
Java_com_garsadex_bugreport_logger_Log_initLogFile(JNIEnv *env, jclass cls, jstring path, jint level)
{
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    pthread_mutex_lock(&log_lock);
    if (log_file != NULL)
        fclose(log_file);
    log_file = fopen(p, "a");
    log_level = level;
    pthread_mutex_unlock(&log_lock);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return log_file != NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_garsadex_bugreport_logger_Log_flushLog(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&log_lock);
    if (log_file != NULL)
        fflush(log_file);
    pthread_mutex_unlock(&log_lock);
}

JNIEXPORT void JNICALL
Java_com_garsadex_bugreport_logger_Log_setLogLevel(JNIEnv *env, jclass cls, jint level)
{
    pthread_mutex_lock(&log_lock);
    log_level = level;
    pthread_mutex_unlock(&log_lock);
}

JNIEXPORT void JNICALL
Java_com_garsadex_bugreport_logger_Log_nativeLog(JNIEnv *env, jclass cls, jint level, jstring tag, jstring msg)
{
    if (msg == NULL)
        return;
    const char *m = (*env)->GetStringUTFChars(env, msg, NULL);
    pthread_mutex_lock(&log_lock);
    if (log_file != NULL && level >= log_level) {
        fputs(m, log_file);
        fflush(log_file);
    }
    pthread_mutex_unlock(&log_lock);
    (*env)->ReleaseStringUTFChars(env, msg, m);
}
