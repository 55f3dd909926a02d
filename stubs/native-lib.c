/* Stand-in for the game engine native-lib, which is not in this repository and is not rebuilt here.
   Every native method of jzEntryController and jzGLWindow writes one line with its name and arguments
   to stderr, and appends it to the file named by NATIVE_LIB_LOG when that is set.
   jniGetProjectLocation and jniGetOrientation answer 0, jniUpdateGLSurface null. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static void logCall(const char *pFormat, ...)
{
	char lLine[4096];
	va_list lArgs;
	va_start(lArgs, pFormat);
	vsnprintf(lLine, sizeof lLine, pFormat, lArgs);
	va_end(lArgs);
	fprintf(stderr, "%s\n", lLine);
	const char *lPath = getenv("NATIVE_LIB_LOG");
	FILE *lFile = lPath ? fopen(lPath, "a") : NULL;
	if (lFile)
	{
		fprintf(lFile, "%s\n", lLine);
		fclose(lFile);
	}
}

static void logString(JNIEnv *env, const char *pName, jstring pStr)
{
	const char *lStr = pStr ? (*env)->GetStringUTFChars(env, pStr, NULL) : NULL;
	logCall("%s(%s)", pName, lStr ? lStr : "null");
	if (lStr) (*env)->ReleaseStringUTFChars(env, pStr, lStr);
}

#define ENTRY(name) Java_com_talderix_core_jzEntryController_##name
#define WINDOW(name) Java_com_talderix_core_jzGLWindow_##name

JNIEXPORT jint JNICALL ENTRY(jniGetOrientation)(JNIEnv *env, jobject self, jstring pURL)
{
	logString(env, "jniGetOrientation", pURL);
	return 0;
}

JNIEXPORT void JNICALL ENTRY(jniInitConst)(JNIEnv *env, jobject self, jint pDevicePlatform, jstring pFolder)
{
	const char *lFolder = (*env)->GetStringUTFChars(env, pFolder, NULL);
	logCall("jniInitConst(%d, %s)", pDevicePlatform, lFolder);
	(*env)->ReleaseStringUTFChars(env, pFolder, lFolder);
}

JNIEXPORT void JNICALL ENTRY(jniLoadConfig)(JNIEnv *env, jobject self, jint pLanguage, jstring pPathTXT)
{
	const char *lPath = (*env)->GetStringUTFChars(env, pPathTXT, NULL);
	logCall("jniLoadConfig(%d, %s)", pLanguage, lPath);
	(*env)->ReleaseStringUTFChars(env, pPathTXT, lPath);
}

JNIEXPORT void JNICALL ENTRY(jniOnGrandPermissionResult)(JNIEnv *env, jobject self, jboolean pResult)
{
	logCall("jniOnGrandPermissionResult(%s)", pResult ? "true" : "false");
}

JNIEXPORT void JNICALL ENTRY(jniOnPause)(JNIEnv *env, jobject self)
{
	logCall("jniOnPause()");
}

JNIEXPORT void JNICALL ENTRY(jniOnResume)(JNIEnv *env, jobject self)
{
	logCall("jniOnResume()");
}

JNIEXPORT void JNICALL ENTRY(jniSetToken)(JNIEnv *env, jobject self, jstring pToken)
{
	logString(env, "jniSetToken", pToken);
}

JNIEXPORT void JNICALL ENTRY(jniUpdateAcceleration)(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat z)
{
	logCall("jniUpdateAcceleration(%f, %f, %f)", x, y, z);
}

JNIEXPORT jint JNICALL ENTRY(jniGetProjectLocation)(JNIEnv *env, jobject self)
{
	logCall("jniGetProjectLocation()");
	return 0;
}

JNIEXPORT void JNICALL WINDOW(jniEndedInput)(JNIEnv *env, jobject self, jstring pStr)
{
	logString(env, "jniEndedInput", pStr);
}

JNIEXPORT void JNICALL WINDOW(jniOnTouch)(JNIEnv *env, jobject self, jint pType, jint pIndex, jfloat pX, jfloat pY)
{
	logCall("jniOnTouch(%d, %d, %f, %f)", pType, pIndex, pX, pY);
}

JNIEXPORT jstring JNICALL WINDOW(jniUpdateGLSurface)(JNIEnv *env, jobject self, jobject pSurface)
{
	logCall("jniUpdateGLSurface(%s)", pSurface ? "surface" : "null");
	return NULL;
}

JNIEXPORT void JNICALL WINDOW(jniUpdateGLSurfaceSize)(JNIEnv *env, jobject self, jint pWidth, jint pHeight)
{
	logCall("jniUpdateGLSurfaceSize(%d, %d)", pWidth, pHeight);
}
