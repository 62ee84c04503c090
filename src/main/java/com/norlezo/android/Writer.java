package com.norlezo.android;

/**
 * Writes blocks to the device of its session; the transfer callbacks send through the session's
 * channel.
 */
final class Writer {

    final DeviceSession session;

    Writer(DeviceSession session) {
        this.session = session;
    }
}
