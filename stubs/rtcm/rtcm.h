/*
 * Stand-in for librtcm, the native network-RTK correction client, which cannot be had here.
 * The correction service is a paid account (dss, dsk) that expires: a licence check that this
 * stand-in never grants. It keeps the settings, coordinate system and retry policy that it is
 * given; start, resume and plan queries are answered with RTCM_STATUS_REFUSED.
 */
#ifndef RTCM_H
#define RTCM_H

/* The service's answer when the account is not granted. */
#define RTCM_STATUS_REFUSED 403

typedef struct {
    char *dss;
    char *dsk;
    char *device_id;
    char *device_type;
} rtcm_account;

/* Forgets every setting. */
void rtcm_reset(void);

void rtcm_configure(const char *dss, const char *dsk, const char *device_id, const char *device_type);

/* A copy of the kept account; free it with rtcm_account_free. */
rtcm_account rtcm_account_copy(void);

void rtcm_account_free(rtcm_account *account);

void rtcm_set_coord_sys(int index);

int rtcm_coord_sys(void);

void rtcm_set_retry(int count, int interval);

void rtcm_clear_retry(void);

/* Asks the service for corrections or plans, and returns its status. */
int rtcm_request(void);

#endif
