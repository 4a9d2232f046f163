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
        jdoubleArray accX, jdoubleArray accY, jdoubleArray accZ,
        jdoubleArray rotX, jdoubleArray rotY, jdoubleArray rotZ, jdoubleArray rotT,
        jdoubleArray thd, jdoubleArray ths, jdoubleArray kf, jdoubleArray tp,
        jdouble bmt, jdoubleArray r, jdoubleArray t, jdouble Th1, jdouble Th2) {
    jsize accCount = (*env)->GetArrayLength(env, accX);
    jsize rotCount = (*env)->GetArrayLength(env, rotX);
    jdouble *ax = (*env)->GetDoubleArrayElements(env, accX, NULL);
    jdouble *ay = (*env)->GetDoubleArrayElements(env, accY, NULL);
    jdouble *az = (*env)->GetDoubleArrayElements(env, accZ, NULL);
    jdouble *gx = (*env)->GetDoubleArrayElements(env, rotX, NULL);
    jdouble *gy = (*env)->GetDoubleArrayElements(env, rotY, NULL);
    jdouble *gz = (*env)->GetDoubleArrayElements(env, rotZ, NULL);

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

    (*env)->ReleaseDoubleArrayElements(env, accX, ax, JNI_ABORT);
    (*env)->ReleaseDoubleArrayElements(env, accY, ay, JNI_ABORT);
    (*env)->ReleaseDoubleArrayElements(env, accZ, az, JNI_ABORT);
    (*env)->ReleaseDoubleArrayElements(env, rotX, gx, JNI_ABORT);
    (*env)->ReleaseDoubleArrayElements(env, rotY, gy, JNI_ABORT);
    (*env)->ReleaseDoubleArrayElements(env, rotZ, gz, JNI_ABORT);

    jdouble atRest = (accStd < Th2 && rot < Th1) ? 1 : 0;
    (*env)->SetDoubleArrayRegion(env, r, 0, 1, &atRest);
    (*env)->SetDoubleArrayRegion(env, ths, 0, 1, &accStd);
    (*env)->SetDoubleArrayRegion(env, thd, 0, 1, &rot);

    if (bmt == 0) {
        return atRest ? CAN_START : CANT_START;
    }
    return atRest ? CAN_STOP : CANT_STOP;
}
