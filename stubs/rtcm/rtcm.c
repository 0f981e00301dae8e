/*
 * Stand-in for librtcm, the native network-RTK correction client (see rtcm.h): it keeps what it
 * is given, and the service never grants the account.
 */
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#include "rtcm.h"

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static rtcm_account account;
static int coord_sys;
static int retry_count;
static int retry_interval;

static char *copy(const char *value) {
    return value == NULL ? NULL : strdup(value);
}

void rtcm_account_free(rtcm_account *value) {
    free(value->dss);
    free(value->dsk);
    free(value->device_id);
    free(value->device_type);
    memset(value, 0, sizeof(*value));
}

void rtcm_reset(void) {
    pthread_mutex_lock(&lock);
    rtcm_account_free(&account);
    coord_sys = 0;
    retry_count = 0;
    retry_interval = 0;
    pthread_mutex_unlock(&lock);
}

void rtcm_configure(const char *dss, const char *dsk, const char *device_id, const char *device_type) {
    pthread_mutex_lock(&lock);
    rtcm_account_free(&account);
    account.dss = copy(dss);
    account.dsk = copy(dsk);
    account.device_id = copy(device_id);
    account.device_type = copy(device_type);
    pthread_mutex_unlock(&lock);
}

rtcm_account rtcm_account_copy(void) {
    pthread_mutex_lock(&lock);
    rtcm_account result = {copy(account.dss), copy(account.dsk), copy(account.device_id), copy(account.device_type)};
    pthread_mutex_unlock(&lock);
    return result;
}

void rtcm_set_coord_sys(int index) {
    pthread_mutex_lock(&lock);
    coord_sys = index;
    pthread_mutex_unlock(&lock);
}

int rtcm_coord_sys(void) {
    pthread_mutex_lock(&lock);
    int index = coord_sys;
    pthread_mutex_unlock(&lock);
    return index;
}

void rtcm_set_retry(int count, int interval) {
    pthread_mutex_lock(&lock);
    retry_count = count;
    retry_interval = interval;
    pthread_mutex_unlock(&lock);
}

void rtcm_clear_retry(void) {
    rtcm_set_retry(0, 0);
}

int rtcm_request(void) {
    /* The paid account is never granted here, whatever dss and dsk hold. */
    return RTCM_STATUS_REFUSED;
}
