package com.norlezo.android;

/**
 * A session with one device over its command channel. While writing is set, the session's Writer
 * sends the device its blocks through the channel.
 */
public class DeviceSession {

    /**
     * The device's command channel. Both calls report whether the data was sent.
     */
    public interface Channel {
        boolean sendCommand(byte[] command, int deviceId, int length);

        boolean sendPacket(int type, byte[] data, int length);
    }

    /** Length of the command that asks the device for a block. */
    static final int WRITE_COMMAND_LENGTH = 6;

    volatile boolean writing;
    final Channel channel;
    final int deviceId;

    public DeviceSession(Channel channel, int deviceId) {
        this.channel = channel;
        this.deviceId = deviceId;
    }

    /**
     * The command for block index: the block number, little-endian, padded with zeros to
     * WRITE_COMMAND_LENGTH bytes.
     */
    static byte[] writeCommand(int index) {
        byte[] command = new byte[WRITE_COMMAND_LENGTH];
        command[0] = (byte) index;
        command[1] = (byte) (index >> 8);
        command[2] = (byte) (index >> 16);
        command[3] = (byte) (index >> 24);
        return command;
    }
}
