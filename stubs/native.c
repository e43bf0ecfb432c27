/*
 * Stand-in for the game's native engine, the library "native" that NativeInterface loads. The
 * engine itself (the 3D game and its GL renderer) is not part of this project and is not rebuilt:
 * this stand-in draws nothing. It does the engine's Java-facing work, so that every path of
 * NativeInterface runs for real, and reports what it does through android.util.Log under the tag
 * "Fortress". The state that it saves is the number of touches it has had; it counts frames from
 * gameInit on.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define SAVE "save"

/* The raw resources that the engine loads, by the names that it gives them. */
static const char *resources[] = {
    "backdrop1", "backdrop2", "backdrop3", "backdrop4", "coloredfragment", "coloredvertex",
    "emptycheckbox", "emptystar", "enginewash", "filledcheckbox", "filledstar", "fire", "font",
    "level0", "level1", "level2", "level3", "level4", "level5", "level6", "level7", "level8",
    "levelback", "levelinstr", "locked", "menuinstructions", "menulevel", "menurace",
    "shadowfragment", "shadowvertex", "shield", "shieldbar", "ship", "shiptex", "slab", "slab1",
    "sparkle", "target", "targettex", "texturedfragment", "texturedlitfragment",
    "texturedlitshadowedfragment", "texturedlitshadowedvertex", "texturedlitvertex",
    "texturedvertex"
};

static jint touches;
static jint frames;

static void report(JNIEnv *env, const char *format, ...)
{
    char text[256];
    va_list args;
    va_start(args, format);
    vsnprintf(text, sizeof text, format, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "Fortress"),
                                (*env)->NewStringUTF(env, text));
}

static jobject readBuffer(JNIEnv *env, jclass cls, const char *method, const char *name)
{
    jmethodID m = (*env)->GetStaticMethodID(env, cls, method, "(Ljava/lang/String;)Ljava/nio/ByteBuffer;");
    return (*env)->CallStaticObjectMethod(env, cls, m, (*env)->NewStringUTF(env, name));
}

JNIEXPORT void JNICALL Java_com_solralix_racer_NativeInterface_gameInit(JNIEnv *env, jclass cls)
{
    int count = sizeof resources / sizeof *resources;
    jlong bytes = 0;
    for (int i = 0; i < count; i++)
        bytes += (*env)->GetDirectBufferCapacity(env, readBuffer(env, cls, "loadFile", resources[i]));
    jobject save = readBuffer(env, cls, "readInternalFile", SAVE);
    touches = frames = 0;
    if ((*env)->GetDirectBufferCapacity(env, save) == sizeof touches)
        memcpy(&touches, (*env)->GetDirectBufferAddress(env, save), sizeof touches);
    (*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "releaseForGC", "()V"));
    report(env, "gameInit: loaded %d resources, %lld bytes; save: %d touches", count, (long long) bytes, touches);
}

JNIEXPORT void JNICALL Java_com_solralix_racer_NativeInterface_graphicsInit(JNIEnv *env, jclass cls, jint width, jint height)
{
    report(env, "graphicsInit: %dx%d", width, height);
}

JNIEXPORT void JNICALL Java_com_solralix_racer_NativeInterface_step(JNIEnv *env, jclass cls)
{
    report(env, "step: frame %d", ++frames);
    (*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "pumpEvents", "()V"));
}

JNIEXPORT void JNICALL Java_com_solralix_racer_NativeInterface_touchDown(JNIEnv *env, jclass cls, jint x, jint y)
{
    report(env, "touchDown: %d,%d; touches: %d", x, y, ++touches);
}

JNIEXPORT void JNICALL Java_com_solralix_racer_NativeInterface_touchUp(JNIEnv *env, jclass cls, jint x, jint y)
{
    report(env, "touchUp: %d,%d", x, y);
}

JNIEXPORT void JNICALL Java_com_solralix_racer_NativeInterface_touchMove(JNIEnv *env, jclass cls, jint number,
                                                                         jint x1, jint y1, jint x2, jint y2)
{
    report(env, "touchMove: %d fingers, %d,%d %d,%d", number, x1, y1, x2, y2);
}

JNIEXPORT void JNICALL Java_com_solralix_racer_NativeInterface_backPress(JNIEnv *env, jclass cls)
{
    report(env, "backPress");
}

JNIEXPORT void JNICALL Java_com_solralix_racer_NativeInterface_cleanUp(JNIEnv *env, jclass cls)
{
    jmethodID write = (*env)->GetStaticMethodID(env, cls, "writeInternalFile", "(Ljava/lang/String;Ljava/nio/ByteBuffer;)V");
    (*env)->CallStaticVoidMethod(env, cls, write, (*env)->NewStringUTF(env, SAVE),
                                 (*env)->NewDirectByteBuffer(env, &touches, sizeof touches));
    report(env, "cleanUp: saved %d touches", touches);
}
