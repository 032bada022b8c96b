/*
 * Stand-in for the chart renderer, the native library KLChartWidgetNeXt that KLChartLib loads.
 * It draws nothing. It keeps the properties, data and events it is given and answers from them
 * (fonts, layers, height, surface), and calls back through Nativemanager as a renderer does:
 *  - a new GL context asks for the fonts (loadFonts); new properties naming other fonts ask for
 *    them again (reLoadFonts); a new size sizes each scrolling layer (setScrollviewSize);
 *  - touches and taps come back as sendCallBack(code, name, 0, x, y), code = the touch phase
 *    (0 down, 1 move, 2 up) or 3 tap, 4 double tap, 5 long press; swipes as OnSwipe, pinches as
 *    OnPinch (scale in percent), a layer scrolled to its start or end as OnScrollDidReach*;
 *    each only when the events name it (onTouch, onTap, onDoubleTap, onLongPress, onSwipe,
 *    onPinch, onScroll set to true);
 *  - after a frame with no touch or pinch in progress it calls stopContinuousPaint.
 * UpdateChartParams and setPropertiesValue replace the properties as the first ones were read;
 * AddDataValues joins its data to the kept data. willCreateGLContext drops the context as a lost
 * one; didLoadImageResources has nothing to keep. GetCallbackValue answers the value of the last
 * sendCallBack, GetCallbackScrollDidReachEnd 1 when the last OnScrollDidReach* sent was the end.
 * isCGLDrawEntitiesCreated answers the number of font atlases once a frame was painted with
 * fonts and data; getLayerRect answers the surface size.
 * Properties read: chartHeight, layers, scrollingLayers, contentWidth, fonts, images,
 * latinAlphabets, zOrderTop, transparent.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <stdio.h>

typedef struct {
    jobject data;            /* the KGLChartDataJson, for the widget id */
    char *props, *values, *events, *fonts;
    int width, height, context, fontsLoaded, atlases, dataSet, frames, touching, pinching;
    int callbackValue, reachedEnd;  /* of the last callback sent */
    float scrollX;
} Chart;

#define CHART ((Chart *) (intptr_t) handle)
#define FN(name) Java_com_syberix_chartwidgetjson_KLChartLib_##name

static char *copy(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

/* The text after "key": in a JSON object, or NULL. */
static const char *find(const char *json, const char *key) {
    char pattern[64];
    snprintf(pattern, sizeof pattern, "\"%s\"", key);
    const char *p = json ? strstr(json, pattern) : NULL;
    if (p == NULL) return NULL;
    p += strlen(pattern);
    while (*p == ' ' || *p == ':') p++;
    return p;
}

static int number(const char *json, const char *key, int otherwise) {
    const char *p = find(json, key);
    return p ? atoi(p) : otherwise;
}

static int flag(const char *json, const char *key) {
    const char *p = find(json, key);
    return p != NULL && strncmp(p, "true", 4) == 0;
}

/* The array under key as its JSON text, "[]" when missing. */
static char *list(const char *json, const char *key) {
    const char *p = find(json, key);
    if (p == NULL || *p != '[') return strdup("[]");
    const char *end = strchr(p, ']');
    return strndup(p, end ? (size_t) (end - p + 1) : strlen(p));
}

static jclass manager(JNIEnv *env) {
    return (*env)->FindClass(env, "com/syberix/chartwidgetjson/Nativemanager");
}

static jobject widgetId(JNIEnv *env, Chart *c) {
    jclass cls = (*env)->GetObjectClass(env, c->data);
    return (*env)->GetObjectField(env, c->data, (*env)->GetFieldID(env, cls, "widgetID", "Ljava/lang/String;"));
}

static void callHandle(JNIEnv *env, jlong handle, const char *name) {
    jclass m = manager(env);
    (*env)->CallStaticVoidMethod(env, m, (*env)->GetStaticMethodID(env, m, name, "(J)V"), handle);
}

static void sendCallBack(JNIEnv *env, jlong handle, int code, const char *name, int x, int y) {
    jclass m = manager(env);
    jmethodID id = (*env)->GetStaticMethodID(env, m, "sendCallBack", "(JILjava/lang/String;IID)V");
    CHART->callbackValue = y;
    (*env)->CallStaticVoidMethod(env, m, id, handle, code, (*env)->NewStringUTF(env, name), 0, x, (jdouble) y);
}

/* Keeps new properties (JSON text); returns 1 when the fonts changed. */
static int keepProperties(Chart *c, char *props) {
    free(c->props);
    c->props = props;
    char *fonts = list(c->props, "fonts");
    int changed = c->fonts != NULL && strcmp(fonts, c->fonts) != 0;
    free(c->fonts);
    c->fonts = fonts;
    return changed;
}

/* Reads the properties from the chart's data object; returns 1 when the fonts changed. */
static int readProperties(JNIEnv *env, Chart *c, jobject data) {
    jclass cls = (*env)->GetObjectClass(env, data);
    jstring s = (*env)->GetObjectField(env, data, (*env)->GetFieldID(env, cls, "jsonProperties", "Ljava/lang/String;"));
    return keepProperties(c, copy(env, s));
}

JNIEXPORT jlong JNICALL FN(nativeInit)(JNIEnv *env, jobject self) {
    return (jlong) (intptr_t) calloc(1, sizeof(Chart));
}

JNIEXPORT void JNICALL FN(DeleteChart)(JNIEnv *env, jobject self, jlong handle) {
    if (CHART->data) (*env)->DeleteGlobalRef(env, CHART->data);
    free(CHART->props); free(CHART->values); free(CHART->events); free(CHART->fonts);
    free(CHART);
}

JNIEXPORT void JNICALL FN(InitChartParamsWithObject)(JNIEnv *env, jobject self, jlong handle, jobject data) {
    CHART->data = (*env)->NewGlobalRef(env, data);
    readProperties(env, CHART, data);
}

JNIEXPORT void JNICALL FN(ReinitChartParamsWithObject)(JNIEnv *env, jobject self, jlong handle, jobject data) {
    if (readProperties(env, CHART, data)) callHandle(env, handle, "reLoadFonts");
}

JNIEXPORT void JNICALL FN(UpdateChartParams)(JNIEnv *env, jobject self, jlong handle, jstring params) {
    if (keepProperties(CHART, copy(env, params))) callHandle(env, handle, "reLoadFonts");
}

JNIEXPORT void JNICALL FN(setPropertiesValue)(JNIEnv *env, jobject self, jlong handle, jobject data) {
    FN(ReinitChartParamsWithObject)(env, self, handle, data);
}

JNIEXPORT void JNICALL FN(SetDataValues)(JNIEnv *env, jobject self, jlong handle, jstring values) {
    free(CHART->values);
    CHART->values = copy(env, values);
    CHART->dataSet = 1;
}

JNIEXPORT void JNICALL FN(AddDataValues)(JNIEnv *env, jobject self, jlong handle, jstring values) {
    char *added = copy(env, values), *kept = CHART->values;
    CHART->values = malloc((kept ? strlen(kept) + 1 : 0) + strlen(added) + 1);
    sprintf(CHART->values, "%s%s%s", kept ? kept : "", kept ? "," : "", added);
    free(kept);
    free(added);
    CHART->dataSet = 1;
}

JNIEXPORT void JNICALL FN(SetChartEventsValue)(JNIEnv *env, jobject self, jlong handle, jstring events) {
    free(CHART->events);
    CHART->events = copy(env, events);
}

JNIEXPORT jint JNICALL FN(GetCallbackValue)(JNIEnv *env, jobject self, jlong handle) {
    return CHART->callbackValue;
}

JNIEXPORT jint JNICALL FN(GetCallbackScrollDidReachEnd)(JNIEnv *env, jobject self, jlong handle) {
    return CHART->reachedEnd;
}

JNIEXPORT jint JNICALL FN(GetChartHeight)(JNIEnv *env, jobject self, jlong handle) {
    return number(CHART->props, "chartHeight", 100);
}

JNIEXPORT jint JNICALL FN(GetNoOfLayers)(JNIEnv *env, jobject self, jlong handle) {
    return number(CHART->props, "layers", 1);
}

JNIEXPORT jint JNICALL FN(isScrollingNeeded)(JNIEnv *env, jobject self, jlong handle) {
    char *layers = list(CHART->props, "scrollingLayers");
    int needed = strlen(layers) > 2;
    free(layers);
    return needed;
}

JNIEXPORT jstring JNICALL FN(getScrollingLayersIndices)(JNIEnv *env, jobject self, jlong handle) {
    char *layers = list(CHART->props, "scrollingLayers");
    jstring s = (*env)->NewStringUTF(env, layers);
    free(layers);
    return s;
}

JNIEXPORT jboolean JNICALL FN(GetChartZordertop)(JNIEnv *env, jobject self, jlong handle) {
    return flag(CHART->props, "zOrderTop");
}

JNIEXPORT jint JNICALL FN(isTransparentGLSurfaceNeeded)(JNIEnv *env, jobject self, jlong handle) {
    return flag(CHART->props, "transparent");
}

JNIEXPORT jboolean JNICALL FN(GetLatinaAlphabets)(JNIEnv *env, jobject self, jlong handle) {
    return flag(CHART->props, "latinAlphabets");
}

JNIEXPORT jstring JNICALL FN(fontResourcesToLoad)(JNIEnv *env, jobject self, jlong handle) {
    return (*env)->NewStringUTF(env, CHART->fonts);
}

JNIEXPORT jstring JNICALL FN(fontResourcesToReLoad)(JNIEnv *env, jobject self, jlong handle) {
    return (*env)->NewStringUTF(env, CHART->fonts);
}

JNIEXPORT jstring JNICALL FN(imageResourcesToLoad)(JNIEnv *env, jobject self, jlong handle) {
    char *images = list(CHART->props, "images");
    jstring s = (*env)->NewStringUTF(env, images);
    free(images);
    return s;
}

JNIEXPORT void JNICALL FN(CreateFTFont)(JNIEnv *env, jobject self, jstring name, jlong handle,
                                        jbyteArray data, jint width, jint height) {
    if ((*env)->GetArrayLength(env, data) == width * height * 4) CHART->atlases++;
}

JNIEXPORT void JNICALL FN(didLoadFontResources)(JNIEnv *env, jobject self, jlong handle) {
    CHART->fontsLoaded = 1;
}

JNIEXPORT void JNICALL FN(didLoadImageResources)(JNIEnv *env, jobject self, jlong handle) {
}

JNIEXPORT void JNICALL FN(reBindFontResources)(JNIEnv *env, jobject self, jlong handle) {
    CHART->fontsLoaded = 1;
}

JNIEXPORT void JNICALL FN(didCreateGLContext)(JNIEnv *env, jobject self, jlong handle) {
    CHART->context = 1;
    callHandle(env, handle, "loadFonts");
}

JNIEXPORT void JNICALL FN(notifyContextLost)(JNIEnv *env, jobject self, jlong handle) {
    CHART->context = 0;
}

JNIEXPORT void JNICALL FN(willCreateGLContext)(JNIEnv *env, jobject self, jlong handle) {
    FN(notifyContextLost)(env, self, handle);
}

JNIEXPORT void JNICALL FN(OnSizeChanged)(JNIEnv *env, jobject self, jlong handle, jint w, jint h) {
    CHART->width = w;
    CHART->height = h;
    char *layers = list(CHART->props, "scrollingLayers");
    jclass m = manager(env);
    jmethodID id = (*env)->GetStaticMethodID(env, m, "setScrollviewSize", "(JIZZFFFFFFF)V");
    for (char *p = layers + 1; *p && *p != ']'; p++) {
        if (*p >= '0' && *p <= '9') {
            int layer = (int) strtol(p, &p, 10);
            (*env)->CallStaticVoidMethod(env, m, id, handle, layer, JNI_TRUE, JNI_FALSE, 0.0f, 0.0f,
                (jfloat) number(CHART->props, "contentWidth", w), (jfloat) h, (jfloat) w, (jfloat) h, 1.0f);
            p--;
        }
    }
    free(layers);
}

JNIEXPORT void JNICALL FN(Paint)(JNIEnv *env, jobject self, jlong handle) {
    CHART->frames++;
    if (!CHART->touching && !CHART->pinching) callHandle(env, handle, "stopContinuousPaint");
}

JNIEXPORT jint JNICALL FN(isCGLDrawEntitiesCreated)(JNIEnv *env, jobject self, jlong handle) {
    Chart *c = CHART;
    return c->context && c->fontsLoaded && c->dataSet && c->frames > 0 ? c->atlases : 0;
}

JNIEXPORT jfloatArray JNICALL FN(getLayerRect)(JNIEnv *env, jobject self, jlong handle, jint layer) {
    jfloat rect[4] = {0, 0, CHART->width, CHART->height};
    jfloatArray a = (*env)->NewFloatArray(env, 4);
    (*env)->SetFloatArrayRegion(env, a, 0, 4, rect);
    return a;
}

JNIEXPORT void JNICALL FN(OnChartTouch)(JNIEnv *env, jobject self, jlong handle, jint x, jint y, jint phase) {
    CHART->touching = phase != 2;
    if (flag(CHART->events, "onTouch")) sendCallBack(env, handle, phase, "touch", x, y);
}

JNIEXPORT void JNICALL FN(OnEventOnTap)(JNIEnv *env, jobject self, jlong handle, jint x, jint y) {
    if (flag(CHART->events, "onTap")) sendCallBack(env, handle, 3, "tap", x, y);
}

JNIEXPORT void JNICALL FN(OnEventOnDoubleTap)(JNIEnv *env, jobject self, jlong handle, jint x, jint y) {
    if (flag(CHART->events, "onDoubleTap")) sendCallBack(env, handle, 4, "doubleTap", x, y);
}

JNIEXPORT void JNICALL FN(OnEventOnLongPress)(JNIEnv *env, jobject self, jlong handle, jint x, jint y) {
    if (flag(CHART->events, "onLongPress")) sendCallBack(env, handle, 5, "longPress", x, y);
}

JNIEXPORT void JNICALL FN(OnEventOnSwipe)(JNIEnv *env, jobject self, jlong handle, jint dir, jint x, jint y) {
    if (!flag(CHART->events, "onSwipe")) return;
    jclass m = manager(env);
    (*env)->CallStaticVoidMethod(env, m, (*env)->GetStaticMethodID(env, m, "OnSwipe", "(JLjava/lang/String;III)V"),
                                 handle, widgetId(env, CHART), dir, x, y);
}

JNIEXPORT void JNICALL FN(OnEventOnPinch__JIFFFF)(JNIEnv *env, jobject self, jlong handle, jint state,
                                                  jfloat scale, jfloat factor, jfloat midX, jfloat midY) {
    CHART->pinching = state != 0;
    if (!flag(CHART->events, "onPinch")) return;
    jclass m = manager(env);
    (*env)->CallStaticVoidMethod(env, m, (*env)->GetStaticMethodID(env, m, "OnPinch", "(JLjava/lang/String;III)V"),
                                 handle, widgetId(env, CHART), state, (jint) (scale * 100), (jint) midY);
}

JNIEXPORT void JNICALL FN(OnEventOnPinch__JI)(JNIEnv *env, jobject self, jlong handle, jint state) {
    CHART->pinching = 0;
}

JNIEXPORT void JNICALL FN(setScrollViewOffsetForLayer)(JNIEnv *env, jobject self, jlong handle, jint layer,
                                                      jfloat x, jfloat y) {
    float end = number(CHART->props, "contentWidth", CHART->width) - CHART->width;
    const char *edge = x <= 0 && CHART->scrollX > 0 ? "OnScrollDidReachBegin"
                     : x >= end && CHART->scrollX < end ? "OnScrollDidReachEnd" : NULL;
    CHART->scrollX = x;
    if (edge == NULL || !flag(CHART->events, "onScroll")) return;
    CHART->reachedEnd = strcmp(edge, "OnScrollDidReachEnd") == 0;
    jclass m = manager(env);
    (*env)->CallStaticVoidMethod(env, m, (*env)->GetStaticMethodID(env, m, edge, "(JLjava/lang/String;)V"),
                                 handle, widgetId(env, CHART));
}

JNIEXPORT void JNICALL FN(didEndDeceleratingForLayer)(JNIEnv *env, jobject self, jlong handle, jint layer) {
}
