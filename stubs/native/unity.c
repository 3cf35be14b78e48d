/* Stand-in for the native side of the game engine's libraries: the JNI bodies that the game's
 * Java classes declare (GamePlay, Hooker, WTLoginHelperAdapter). Each prints what it gets and
 * returns a neutral value; IsNeonSupported tells the truth for the CPU it was built for. */
#include <jni.h>
#include <stdio.h>

/* Prints one line through Java's System.out, which the host captures (a JVM's own stdout may not be the console). */
static void say(JNIEnv *env, const char *line) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

static void print_string(JNIEnv *env, const char *name, jstring s) {
    char line[512];
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    snprintf(line, sizeof line, "native %s %s", name, c ? c : "null");
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
    say(env, line);
}

JNIEXPORT jboolean JNICALL Java_com_tencent_tmgp_cf_GamePlay_IniMono(JNIEnv *env, jclass cls, jstring devFile) {
    print_string(env, "GamePlay.IniMono", devFile);
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_tencent_tmgp_cf_Hooker_HookFunc(JNIEnv *env, jclass cls) {
    say(env, "native Hooker.HookFunc");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_tencent_tmgp_cf_Hooker_GetModuleAddr(JNIEnv *env, jclass cls) {
    say(env, "native Hooker.GetModuleAddr");
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_tencent_tmgp_cf_Hooker_IsNeonSupported(JNIEnv *env, jclass cls) {
#if defined(__aarch64__) || defined(__ARM_NEON)
    return JNI_TRUE;
#else
    return JNI_FALSE;
#endif
}

JNIEXPORT jboolean JNICALL Java_com_tencent_tmgp_cf_Hooker_EnableOpenGLES3AndGPUSkin(JNIEnv *env, jclass cls,
        jstring model, jboolean fixDxt5Bug, jboolean fixEmptyShader) {
    char line[128];
    print_string(env, "Hooker.EnableOpenGLES3AndGPUSkin", model);
    snprintf(line, sizeof line, "native Hooker.EnableOpenGLES3AndGPUSkin fixDxt5Bug=%d fixEmptyShader=%d", fixDxt5Bug, fixEmptyShader);
    say(env, line);
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_elriren_apollo_adapters_wtlogin_WTLoginHelperAdapter_LoginSuccess(JNIEnv *env,
        jobject self, jbyteArray st, jbyteArray key, jstring uin) {
    jsize stLen = st ? (*env)->GetArrayLength(env, st) : 0;
    jsize keyLen = key ? (*env)->GetArrayLength(env, key) : 0;
    char line[128];
    print_string(env, "WTLoginHelperAdapter.LoginSuccess uin", uin);
    snprintf(line, sizeof line, "native WTLoginHelperAdapter.LoginSuccess st=%d bytes key=%d bytes", (int) stLen, (int) keyLen);
    say(env, line);
}

JNIEXPORT void JNICALL Java_com_elriren_apollo_adapters_wtlogin_WTLoginHelperAdapter_LoginFailed(JNIEnv *env, jobject self) {
    say(env, "native WTLoginHelperAdapter.LoginFailed");
}
