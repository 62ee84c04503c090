package com.pelnenor.jna;

import com.sun.jna.Callback;

/**
 * Base of every Java procedure handed to native code. Each implementation declares a single
 * {@code invoke} method with the native signature, and returns a native result code.
 */
public interface NCallback extends Callback {
}
