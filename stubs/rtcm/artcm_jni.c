/*
 * Stand-in for libartcm_jni: the JNI side of the native network-RTK correction client. It
 * implements each native method of com.qx.wz.dj.rtcm.Ndk over the librtcm stand-in (rtcm.h).
 * The licence is never granted: start, resume and planQuery answer Ndk.onStatusChanged with
 * RTCM_STATUS_REFUSED, and GGA sentences are dropped. What it drops or keeps is logged through
 * BLog under the tag "rtcm".
 */
#include <jni.h>
#include <stdio.h>

#include "com_qx_wz_dj_rtcm_Ndk.h"
#include "rtcm.h"

static void log_d(JNIEnv *env, const char *message) {
    jclass blog = (*env)->FindClass(env, "com/qx/wz/dj/rtcm/BLog");
    jmethodID d = (*env)->GetStaticMethodID(env, blog, "d", "(Ljava/lang/String;Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, blog, d, (*env)->NewStringUTF(env, "rtcm"), (*env)->NewStringUTF(env, message));
}

static void answer_status(JNIEnv *env, jobject thiz, int status) {
    jmethodID on_status = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "onStatusChanged", "(I)V");
    (*env)->CallVoidMethod(env, thiz, on_status, status);
}

static void set_string(JNIEnv *env, jobject object, const char *setter, const char *value) {
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, object), setter, "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, object, method, value == NULL ? NULL : (*env)->NewStringUTF(env, value));
}

static jobject new_object(JNIEnv *env, const char *name) {
    jclass cls = (*env)->FindClass(env, name);
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
}

JNIEXPORT void JNICALL Java_com_qx_wz_dj_rtcm_Ndk_objInit(JNIEnv *env, jobject thiz) {
    rtcm_reset();
}

JNIEXPORT void JNICALL Java_com_qx_wz_dj_rtcm_Ndk_init(JNIEnv *env, jobject thiz, jboolean enabled) {
    /* Nothing to prepare: the client only keeps settings until the licence is granted. */
}

JNIEXPORT void JNICALL Java_com_qx_wz_dj_rtcm_Ndk_settingConifg(JNIEnv *env, jobject thiz, jstring server_host,
        jstring outside_data, jstring device_id, jstring device_type) {
    jstring strings[4] = {server_host, outside_data, device_id, device_type};
    const char *values[4];
    for (int i = 0; i < 4; i++) {
        values[i] = strings[i] == NULL ? NULL : (*env)->GetStringUTFChars(env, strings[i], NULL);
    }
    rtcm_configure(values[0], values[1], values[2], values[3]);
    for (int i = 0; i < 4; i++) {
        if (values[i] != NULL) {
            (*env)->ReleaseStringUTFChars(env, strings[i], values[i]);
        }
    }
}

JNIEXPORT jobject JNICALL Java_com_qx_wz_dj_rtcm_Ndk_getAccount(JNIEnv *env, jobject thiz) {
    rtcm_account account = rtcm_account_copy();
    jobject result = new_object(env, "com/qx/wz/dj/rtcm/QxAccount");
    set_string(env, result, "setDss", account.dss);
    set_string(env, result, "setDsk", account.dsk);
    set_string(env, result, "setDeviceId", account.device_id);
    set_string(env, result, "setDeviceType", account.device_type);
    rtcm_account_free(&account);
    return result;
}

JNIEXPORT jobject JNICALL Java_com_qx_wz_dj_rtcm_Ndk_getCoordinateSystem(JNIEnv *env, jobject thiz) {
    jobject result = new_object(env, "com/qx/wz/dj/rtcm/QxCoordSysRsp");
    jmethodID set_current = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, result), "setCoordSysCurrent", "(I)V");
    (*env)->CallVoidMethod(env, result, set_current, rtcm_coord_sys());
    return result;
}

JNIEXPORT void JNICALL Java_com_qx_wz_dj_rtcm_Ndk_setCoordinateSystem(JNIEnv *env, jobject thiz, jint index) {
    rtcm_set_coord_sys(index);
}

JNIEXPORT void JNICALL Java_com_qx_wz_dj_rtcm_Ndk_sendGga(JNIEnv *env, jobject thiz, jstring gga) {
    const char *sentence = (*env)->GetStringUTFChars(env, gga, NULL);
    char message[512];
    snprintf(message, sizeof(message), "GGA dropped, the account is not granted: %s", sentence);
    (*env)->ReleaseStringUTFChars(env, gga, sentence);
    log_d(env, message);
}

JNIEXPORT void JNICALL Java_com_qx_wz_dj_rtcm_Ndk_start(JNIEnv *env, jobject thiz) {
    answer_status(env, thiz, rtcm_request());
}

JNIEXPORT void JNICALL Java_com_qx_wz_dj_rtcm_Ndk_stop(JNIEnv *env, jobject thiz) {
    /* Nothing runs: every start was refused. */
}

JNIEXPORT void JNICALL Java_com_qx_wz_dj_rtcm_Ndk_resume(JNIEnv *env, jobject thiz) {
    answer_status(env, thiz, rtcm_request());
}

JNIEXPORT void JNICALL Java_com_qx_wz_dj_rtcm_Ndk_cleanup(JNIEnv *env, jobject thiz) {
    rtcm_reset();
}

JNIEXPORT void JNICALL Java_com_qx_wz_dj_rtcm_Ndk_planQuery(JNIEnv *env, jobject thiz) {
    answer_status(env, thiz, rtcm_request());
}

JNIEXPORT jint JNICALL Java_com_qx_wz_dj_rtcm_Ndk_authRetrySet(JNIEnv *env, jobject thiz, jint count, jint interval) {
    char message[128];
    rtcm_set_retry(count, interval);
    snprintf(message, sizeof(message), "auth retry policy kept: count %d, interval %d", count, interval);
    log_d(env, message);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_qx_wz_dj_rtcm_Ndk_authRetryClear(JNIEnv *env, jobject thiz) {
    rtcm_clear_retry();
    log_d(env, "auth retry policy cleared");
    return 0;
}
