/*
 * One calibration step for CalibrationActivity.loopcalib. Each call gets one window of
 * accelerometer (g) and gyroscope (rad/s) samples and finds which of six orientations the device
 * lies still in (0 x up, 1 x down, 2 y up, 3 y down, 4 z up, 5 z down): one axis within
 * thresholds[0]..thresholds[1] of 1 g, the others under thresholds[2], and the gyroscope's mean
 * rate under limits[2] rad/s. Once one is held for winSize windows in a row, state[i] becomes 5
 * and result_factors[i] that axis's mean reading, if its magnitude lies in limits[0]..limits[1].
 * Progress lives in the arrays handed in: lastStep[0] is the orientation of the previous window
 * plus one (0 for none), counts[0] the windows it has been held and counts[1] the sum of their
 * axis means; attemptCounter[0] counts the calls.
 */
#include <jni.h>
#include <math.h>

#define CALIBRATED 5

static double mean(const jdouble *v, jsize n) {
    double s = 0;
    for (jsize i = 0; i < n; i++) {
        s += v[i];
    }
    return n > 0 ? s / n : 0;
}

static double arrayMean(JNIEnv *env, jdoubleArray arr) {
    jsize n = (*env)->GetArrayLength(env, arr);
    jdouble *v = (*env)->GetDoubleArrayElements(env, arr, NULL);
    double m = mean(v, n);
    (*env)->ReleaseDoubleArrayElements(env, arr, v, JNI_ABORT);
    return m;
}

JNIEXPORT jdouble JNICALL
Java_com_dalratro_sizeitsdk_activities_CalibrationActivity_loopcalib(JNIEnv *env, jobject thiz,
        jdoubleArray thresholds, jdoubleArray xa, jdoubleArray ya, jdoubleArray za, jdoubleArray ta,
        jdoubleArray xg, jdoubleArray yg, jdoubleArray zg, jdoubleArray tg,
        jdoubleArray result_factors, jdoubleArray state, jdoubleArray counts, jdoubleArray offsets,
        jdoubleArray scales, jdoubleArray lastStep, jdoubleArray windowSize, jdoubleArray limits,
        jdoubleArray attemptCounter, jdouble step, jdouble winSize) {
    jdouble th[3], lim[3], cnt[2], last, attempts;
    (*env)->GetDoubleArrayRegion(env, thresholds, 0, 3, th);
    (*env)->GetDoubleArrayRegion(env, limits, 0, 3, lim);
    (*env)->GetDoubleArrayRegion(env, counts, 0, 2, cnt);
    (*env)->GetDoubleArrayRegion(env, lastStep, 0, 1, &last);
    (*env)->GetDoubleArrayRegion(env, attemptCounter, 0, 1, &attempts);
    attempts += 1;
    (*env)->SetDoubleArrayRegion(env, attemptCounter, 0, 1, &attempts);

    double acc[3] = {arrayMean(env, xa), arrayMean(env, ya), arrayMean(env, za)};
    double rot = sqrt(pow(arrayMean(env, xg), 2) + pow(arrayMean(env, yg), 2) + pow(arrayMean(env, zg), 2));

    /* the axis that reads +-1 g while the other two read about 0 and the gyroscope is quiet */
    int orientation = -1;
    for (int axis = 0; axis < 3 && rot < lim[2]; axis++) {
        double a = fabs(acc[axis]);
        if (a >= th[0] && a <= th[1]
                && fabs(acc[(axis + 1) % 3]) < th[2] && fabs(acc[(axis + 2) % 3]) < th[2]) {
            orientation = axis * 2 + (acc[axis] > 0 ? 0 : 1);
        }
    }

    if (orientation < 0 || orientation + 1 != last) {
        cnt[0] = 0;
        cnt[1] = 0;
    }
    last = orientation + 1;
    (*env)->SetDoubleArrayRegion(env, lastStep, 0, 1, &last);

    if (orientation >= 0) {
        cnt[0] += 1;
        cnt[1] += acc[orientation / 2];
        if (cnt[0] >= winSize) {
            jdouble factor = cnt[1] / cnt[0];
            jdouble done = CALIBRATED;
            if (fabs(factor) >= lim[0] && fabs(factor) <= lim[1]) {
                (*env)->SetDoubleArrayRegion(env, result_factors, orientation, 1, &factor);
                (*env)->SetDoubleArrayRegion(env, state, orientation, 1, &done);
            }
            cnt[0] = 0;
            cnt[1] = 0;
        }
    }
    (*env)->SetDoubleArrayRegion(env, counts, 0, 2, cnt);
    return orientation;
}
