/*
 * Stand-in for the native MacWebView bridge (WKWebView on macOS), for Linux, where neither
 * AppKit nor WebKit exists. It keeps each view's settings, window, frame and committed URL,
 * renders nothing, and prints one line for each call so that a run shows what the native side
 * was told. The window's content height comes from X11, since on Linux a ComposeWindow's
 * windowHandle is its X11 window id.
 */
#include <X11/Xlib.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

/* Answers non-zero to let a navigation go on (JNA passes a Java true as any non-zero int). */
typedef int (*NavigationCallback)(const char *url);

typedef struct {
    int javaScriptEnabled;
    int allowsFileAccess;
    NavigationCallback callback;
    void *window;
    double x, y, width, height;
    char *url;
} WebView;

static void say(const char *format, ...) {
    va_list args;
    va_start(args, format);
    fputs("MacWebView: ", stdout);
    vprintf(format, args);
    fputc('\n', stdout);
    fflush(stdout);
    va_end(args);
}

void *createWebView(int javaScriptEnabled, int allowsFileAccess, NavigationCallback callback) {
    WebView *view = calloc(1, sizeof *view);
    if (view == NULL) return NULL;
    view->javaScriptEnabled = javaScriptEnabled != 0;
    view->allowsFileAccess = allowsFileAccess != 0;
    view->callback = callback;
    say("create javaScript=%d fileAccess=%d", view->javaScriptEnabled, view->allowsFileAccess);
    return view;
}

int attachWebViewToWindow(WebView *view, void *window) {
    view->window = window;
    say("attach to window %p", window);
    return window != NULL;
}

void loadUrl(WebView *view, const char *url) {
    if (view->callback != NULL && !view->callback(url)) {
        say("navigation to %s cancelled", url);
        return;
    }
    free(view->url);
    view->url = strdup(url);
    say("loaded %s", url);
}

const char *getCurrentUrl(WebView *view) {
    return view->url;
}

void setWebViewFrame(WebView *view, double x, double y, double width, double height) {
    view->x = x;
    view->y = y;
    view->width = width;
    view->height = height;
    say("frame %.1f %.1f %.1f %.1f", x, y, width, height);
}

void displayWebView(WebView *view) {
    say("display");
}

void destroyWebView(WebView *view) {
    say("destroy");
    free(view->url);
    free(view);
}

static int ignoreXError(Display *display, XErrorEvent *event) {
    (void) display;
    (void) event;
    return 0;
}

/* A stale window id raises an X error; it must not reach AWT's own handler. */
static int readAttributes(Display *display, Window window, XWindowAttributes *attributes) {
    int (*previous)(Display *, XErrorEvent *) = XSetErrorHandler(ignoreXError);
    int known = XGetWindowAttributes(display, window, attributes);
    XSync(display, False);
    XSetErrorHandler(previous);
    return known;
}

double getWindowContentHeight(void *window) {
    Display *display = XOpenDisplay(NULL);
    if (display == NULL) return 0;
    Window id = (Window) (uintptr_t) window;
    XWindowAttributes attributes;
    int known = readAttributes(display, id, &attributes);
    /* AppKit knows a window's size before it shows, while AWT gives it to the X server only when it
       maps the window: wait a little for the map. */
    for (int waits = 0; known && attributes.map_state == IsUnmapped && waits < 50; waits++) {
        usleep(10000);
        known = readAttributes(display, id, &attributes);
    }
    XCloseDisplay(display);
    return known ? attributes.height : 0;
}
