/*
 * Makes Android's begin and end trace-section calls static, so callers can bracket work in a named
 * trace section.
 */
package app.firebase;

import android.os.Trace;

/**
 * Opens and closes a trace section; each push is closed by one pop on the same thread.
 */
abstract class TraceStack {

    static void push(String name) {
        Trace.beginSection(name);
    }

    static void pop() {
        Trace.endSection();
    }
}
