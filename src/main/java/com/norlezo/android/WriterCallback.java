/*
 * Lets a Writer serve as a USB transfer callback: requests send a write command built from this
 * index, aborts send a one-byte packet, both through the writer's session channel.
 */
package com.norlezo.android;

import com.norlezo.usb.transfer.TransferCallback;

final class WriterCallback implements TransferCallback {

    final Writer writer;
    final int index;

    private WriterCallback(Writer writer, int index) {
        this.writer = writer;
        this.index = index;
    }

    @Override
    public boolean sendRequest() {
        // When the session is not writing, nothing is sent and false is returned.
        return writer.session.writing && writer.session.channel.sendCommand(DeviceSession.writeCommand(index), writer.session.deviceId, 6);
    }

    @Override
    public boolean sendAbort() {
        return writer.session.writing && writer.session.channel.sendPacket(239, new byte[]{0}, 1);
    }

    @Override
    public void onTick(long ticks) {
    }
}
