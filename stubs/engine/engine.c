/*
 * Stand-in for the game's native engine (libgame.so). Not the real engine: it implements the
 * natives that the Java side declares and prints, through Java's System.out, one line of what
 * the engine received. onSyncDataLoaded gives back the data it got.
 */
#include <jni.h>
#include <stdio.h>

static void print(JNIEnv *env, const char *line) {
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jclass printStream = (*env)->GetObjectClass(env, out);
	jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

static void printStrings(JNIEnv *env, const char *format, jstring first, jstring second, long number) {
	const char *a = first ? (*env)->GetStringUTFChars(env, first, NULL) : "null";
	const char *b = second ? (*env)->GetStringUTFChars(env, second, NULL) : "";
	char line[8192];
	snprintf(line, sizeof line, format, a, b, number);
	print(env, line);
	if (first) (*env)->ReleaseStringUTFChars(env, first, a);
	if (second) (*env)->ReleaseStringUTFChars(env, second, b);
}

JNIEXPORT void JNICALL Java_com_talrira_game_MainActivity_setInAppItemPrice(JNIEnv *env, jclass cls, jstring id, jstring price) {
	printStrings(env, "engine: setInAppItemPrice %s %s", id, price, 0);
}

JNIEXPORT jstring JNICALL Java_com_talrira_utils_CloudHelper_onSyncDataLoaded(JNIEnv *env, jclass cls, jstring data, jboolean isConflict) {
	printStrings(env, isConflict ? "engine: onSyncDataLoaded %s%s conflict=true" : "engine: onSyncDataLoaded %s%s conflict=false", data, NULL, 0);
	return data;
}

JNIEXPORT void JNICALL Java_com_talrira_utils_CloudHelper_onAchievementProgressLoaded(JNIEnv *env, jclass cls, jstring name, jboolean unlocked, jint steps) {
	printStrings(env, unlocked ? "engine: onAchievementProgressLoaded %s%s true %ld" : "engine: onAchievementProgressLoaded %s%s false %ld", name, NULL, steps);
}

JNIEXPORT void JNICALL Java_com_talrira_utils_CloudHelper_onSyncDeviceLimitReached(JNIEnv *env, jclass cls) {
	print(env, "engine: onSyncDeviceLimitReached");
}

JNIEXPORT void JNICALL Java_com_talrira_utils_CloudHelper_onSignInCompleted(JNIEnv *env, jclass cls, jboolean success) {
	print(env, success ? "engine: onSignInCompleted true" : "engine: onSignInCompleted false");
}
