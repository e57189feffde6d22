#include <jni.h>
#include <stdlib.h>

/*
 * Adaptive threshold over an integral image: a pixel becomes 0 (dark) when it is at most
 * (100 - t) percent of the mean of the s-wide square around it, clipped to the image, and
 * 255 otherwise.
 */
static void adaptive_threshold(const unsigned char *in, int width, int height, int s, int t,
                               unsigned char *out, long long *sums)
{
    int stride = width + 1;
    int half = s > 1 ? s / 2 : 0;
    int x, y;

    /* sums[(y + 1) * stride + (x + 1)] = sum of in over [0, x] x [0, y]; row and column 0 stay 0. */
    for (x = 0; x < stride; x++) {
        sums[x] = 0;
    }
    for (y = 0; y < height; y++) {
        long long row = 0;
        sums[(y + 1) * stride] = 0;
        for (x = 0; x < width; x++) {
            row += in[y * width + x];
            sums[(y + 1) * stride + x + 1] = sums[y * stride + x + 1] + row;
        }
    }

    for (y = 0; y < height; y++) {
        int y1 = y - half < 0 ? 0 : y - half;
        int y2 = y + half >= height ? height - 1 : y + half;
        for (x = 0; x < width; x++) {
            int x1 = x - half < 0 ? 0 : x - half;
            int x2 = x + half >= width ? width - 1 : x + half;
            long long count = (long long) (x2 - x1 + 1) * (y2 - y1 + 1);
            long long sum = sums[(y2 + 1) * stride + x2 + 1] - sums[y1 * stride + x2 + 1]
                    - sums[(y2 + 1) * stride + x1] + sums[y1 * stride + x1];
            long long p = in[y * width + x];
            out[y * width + x] = p * count * 100 <= sum * (100 - t) ? 0 : 255;
        }
    }
}

JNIEXPORT void JNICALL
Java_pl_com_gardevan_image_impaze_android_core_ImageUtils_AdaptiveThresholdNative(
        JNIEnv *env, jclass cls, jbyteArray inData, jint width, jint height, jint s, jint t,
        jbyteArray outData)
{
    long long *sums;
    jbyte *in, *out;

    if (width <= 0 || height <= 0) {
        return;
    }
    sums = malloc(sizeof(long long) * (size_t) (width + 1) * (size_t) (height + 1));
    if (sums == NULL) {
        jclass oom = (*env)->FindClass(env, "java/lang/OutOfMemoryError");
        if (oom != NULL) {
            (*env)->ThrowNew(env, oom, "adaptive threshold");
        }
        return;
    }
    in = (*env)->GetByteArrayElements(env, inData, NULL);
    out = (*env)->GetByteArrayElements(env, outData, NULL);
    if (in != NULL && out != NULL) {
        adaptive_threshold((const unsigned char *) in, width, height, s, t, (unsigned char *) out, sums);
    }
    if (out != NULL) {
        (*env)->ReleaseByteArrayElements(env, outData, out, 0);
    }
    if (in != NULL) {
        (*env)->ReleaseByteArrayElements(env, inData, in, JNI_ABORT);
    }
    free(sums);
}
