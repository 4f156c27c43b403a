/* Stand-in for the game's native library libYSGame.so (the Cocos2d-x engine and game logic):
   each NativeManager method logs its name and arguments through android.util.Log, tag YSGame. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

static void say(JNIEnv *env, const char *format, ...) {
    char text[1024];
    va_list args;
    va_start(args, format);
    vsnprintf(text, sizeof text, format, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "YSGame"), (*env)->NewStringUTF(env, text));
}

/* a jstring as UTF-8 into buffer, "" for null */
static const char *str(JNIEnv *env, jstring s, char *buffer, size_t size) {
    buffer[0] = 0;
    if (s) {
        const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(buffer, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
    return buffer;
}

#define S(name) char name##_b[256]; const char *name##_s = str(env, name, name##_b, sizeof name##_b)

JNIEXPORT void JNICALL Java_com_tencent_game_ys_NativeManager_onLBSSucess(JNIEnv *env, jobject self, jdouble lng, jdouble lat, jstring nation, jstring province, jstring city) {
    S(nation); S(province); S(city);
    say(env, "onLBSSucess %f %f %s %s %s", lng, lat, nation_s, province_s, city_s);
}

JNIEXPORT void JNICALL Java_com_tencent_game_ys_NativeManager_onGameShare(JNIEnv *env, jobject self, jint flag) {
    say(env, "onGameShare %d", flag);
}

JNIEXPORT void JNICALL Java_com_tencent_game_ys_NativeManager_onAuthSucess(JNIEnv *env, jobject self, jstring openId, jstring wxAccessToken, jstring wxRefreshToken, jstring payToken, jstring pf, jint platform) {
    S(openId); S(wxAccessToken); S(wxRefreshToken); S(payToken); S(pf);
    say(env, "onAuthSucess %s %s %s %s %s %d", openId_s, wxAccessToken_s, wxRefreshToken_s, payToken_s, pf_s, platform);
}

JNIEXPORT void JNICALL Java_com_tencent_game_ys_NativeManager_onPaySuccess(JNIEnv *env, jobject self, jint payChannel, jint realSaveNum, jint provideState) {
    say(env, "onPaySuccess %d %d %d", payChannel, realSaveNum, provideState);
}

JNIEXPORT void JNICALL Java_com_tencent_game_ys_NativeManager_onPayFailed(JNIEnv *env, jobject self, jint resultCode) {
    say(env, "onPayFailed %d", resultCode);
}

JNIEXPORT void JNICALL Java_com_tencent_game_ys_NativeManager_onNativeCreate(JNIEnv *env, jobject self) {
    say(env, "onNativeCreate");
}

JNIEXPORT void JNICALL Java_com_tencent_game_ys_NativeManager_onNetworkLost(JNIEnv *env, jobject self) {
    say(env, "onNetworkLost");
}

JNIEXPORT void JNICALL Java_com_tencent_game_ys_NativeManager_nativeSetApplicationVersion(JNIEnv *env, jobject self, jstring name, jint code) {
    S(name);
    say(env, "nativeSetApplicationVersion %s %d", name_s, code);
}

/* the game takes every link that is not http(s): 1; the web view loads the others: 0 */
JNIEXPORT jint JNICALL Java_com_tencent_game_ys_NativeManager_fireBrowserEventMessage(JNIEnv *env, jobject self, jint type, jstring url) {
    S(url);
    int taken = strncmp(url_s, "http://", 7) != 0 && strncmp(url_s, "https://", 8) != 0;
    say(env, "fireBrowserEventMessage %d %s -> %d", type, url_s, taken);
    return taken;
}
