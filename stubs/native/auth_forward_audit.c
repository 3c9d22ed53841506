/* PLACEHOLDER: to be replaced by the area's native stand-in. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_garsadex_auditpolicy_AuditPolicyManager_setEnableAudit(JNIEnv *env, jobject self, jboolean a)
{
}

JNIEXPORT void JNICALL Java_com_garsadex_auditpolicy_AuditPolicyManager_updateKeywords(JNIEnv *env, jobject self, jstring a)
{
}

JNIEXPORT jstring JNICALL Java_com_garsadex_auditpolicy_AuditPolicyManager_getFilterText(JNIEnv *env, jobject self, jstring a)
{
    return a;
}
