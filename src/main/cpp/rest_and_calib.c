/*
 * Rest detection for RestManager.intFromJNI: decides from one window of accelerometer (g) and
 * gyroscope (rad/s) samples whether the device lies still, and answers RestManager's state. It
 * moves when the acceleration spreads by Th2 or more on any axis, or turns at Th1 degrees per
 * second or more.
 */
#include <jni.h>
#include <math.h>

#define CANT_START 0
#define CAN_START 2
#define CANT_STOP 3
#define CAN_STOP 4

JNIEXPORT jdouble JNICALL
Java_com_dalratro_sizeitsdk_managers_RestManager_intFromJNI(JNIEnv *env, jobject thiz,
        jdoubleArray y, jdoubleArray y2, jdoubleArray y3,
        jdoubleArray g1, jdoubleArray g2, jdoubleArray g3, jdoubleArray g4,
        jdoubleArray thd, jdoubleArray ths, jdoubleArray kf, jdoubleArray tp,
        jdouble bmt, jdoubleArray r, jdoubleArray t, jdouble Th1, jdouble Th2) {
    jsize accCount = (*env)->GetArrayLength(env, y);
    jsize rotCount = (*env)->GetArrayLength(env, g1);
    jdouble *ax = (*env)->GetDoubleArrayElements(env, y, NULL);
    jdouble *ay = (*env)->GetDoubleArrayElements(env, y2, NULL);
    jdouble *az = (*env)->GetDoubleArrayElements(env, y3, NULL);
    jdouble *gx = (*env)->GetDoubleArrayElements(env, g1, NULL);
    jdouble *gy = (*env)->GetDoubleArrayElements(env, g2, NULL);
    jdouble *gz = (*env)->GetDoubleArrayElements(env, g3, NULL);

    /* the largest of the acceleration's standard deviations on x, y and z over the window, in g,
       so that a slide that hardly changes the magnitude still counts as movement */
    jdouble *axes[3] = {ax, ay, az};
    double accStd = 0;
    for (int k = 0; k < 3; k++) {
        double sum = 0, sumSq = 0;
        for (jsize i = 0; i < accCount; i++) {
            sum += axes[k][i];
            sumSq += axes[k][i] * axes[k][i];
        }
        double mean = accCount > 0 ? sum / accCount : 0;
        double variance = accCount > 0 ? sumSq / accCount - mean * mean : 0;
        if (variance > accStd * accStd) {
            accStd = sqrt(variance);
        }
    }

    /* mean magnitude of the rotation rate, in degrees per second */
    double rot = 0;
    for (jsize i = 0; i < rotCount; i++) {
        rot += sqrt(gx[i] * gx[i] + gy[i] * gy[i] + gz[i] * gz[i]);
    }
    rot = rotCount > 0 ? rot / rotCount * 180.0 / M_PI : 0;

    (*env)->ReleaseDoubleArrayElements(env, y, ax, JNI_ABORT);
    (*env)->ReleaseDoubleArrayElements(env, y2, ay, JNI_ABORT);
    (*env)->ReleaseDoubleArrayElements(env, y3, az, JNI_ABORT);
    (*env)->ReleaseDoubleArrayElements(env, g1, gx, JNI_ABORT);
    (*env)->ReleaseDoubleArrayElements(env, g2, gy, JNI_ABORT);
    (*env)->ReleaseDoubleArrayElements(env, g3, gz, JNI_ABORT);

    jdouble atRest = (accStd < Th2 && rot < Th1) ? 1 : 0;
    (*env)->SetDoubleArrayRegion(env, r, 0, 1, &atRest);
    (*env)->SetDoubleArrayRegion(env, ths, 0, 1, &accStd);
    (*env)->SetDoubleArrayRegion(env, thd, 0, 1, &rot);

    if (bmt == 0) {
        return atRest ? CAN_START : CANT_START;
    }
    return atRest ? CAN_STOP : CANT_STOP;
}
