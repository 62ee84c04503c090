package com.quatanex.btsdk;

import java.util.zip.CRC32;

/**
 * CRC of packet data: the standard 32-bit CRC, as an unsigned value in a long, so it compares
 * directly with the four CRC bytes read from a packet.
 */
class CRC {

    static long ComputeCRC(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data, 0, data.length);
        return crc.getValue();
    }
}
