package com.quatanex.btsdk;

// class that handles parsing of response packets.
class DataPacket {

    protected static boolean IsValidResponse(Byte responseCode)
    {
        // check if the response code is one of the defined
        return (
                responseCode.byteValue() == 84 ||
                responseCode.byteValue() == -3 ||
                responseCode.byteValue() == 49 ||
                responseCode.byteValue() == 50 ||
                responseCode.byteValue() == 51 ||
                responseCode.byteValue() == 52 ||
                responseCode.byteValue() == 53 ||
                responseCode.byteValue() == 48 ||
                responseCode.byteValue() == 80
        );
    }

    // need to build the packet from start to end
    // first 16 bytes is header.. based on header, need to get rest all data.
    // multi-byte values are little endian (least significant byte first)

    // Response packet
    // byte[0-0]  => cmd ( switch case on this)
    // byte[1-1] => seq num
    //byte[2-15] => packet header  // total packet-size (includes header size), then real data-len, session id
    //byte[16-19] => data crc (if real-data-len > 0)
    //byte[20-(real-data-len)] => rest is data

    private static byte PACKET_CMD(byte raw) { return (byte)(raw&0xFF); }

    protected static Packet getPacket(final DataBuffer dBuffer, byte PacketSeq)
    {
        if( !dBuffer.hasData() || dBuffer.getPosition() < 16 ) return null;

        byte[] buffer = dBuffer.peek(16); // just peek.... don't remove data..

        Byte cmd = PACKET_CMD(buffer[0]); // checking command code is valid or not
        Byte seqno = buffer[1];

        if (seqno != PacketSeq)
        {
            dBuffer.reset();
            return null;
        }

        if (!IsValidResponse(cmd))
        {
            // we have wrong packet  or junk data,
            // reject the whole buffer , data only from start, in next reads.
            dBuffer.reset();
            return null;
        }

        int totalLength = ( buffer[7] & 0xFF ) << 24   |
                          ( buffer[6] & 0xFF ) << 16   |
                          (buffer[5] & 0xFF) << 8   |
                          (buffer[4] & 0xFF);
        int realDataLen = (buffer[11] & 0xFF) << 24 |
                          (buffer[10] & 0xFF) << 16 |
                          (buffer[9] & 0xFF) << 8 |
                          (buffer[8] & 0xFF);
        int SessionID =   (buffer[15] & 0xFF) << 24 |
                          (buffer[14] & 0xFF) << 16 |
                          (buffer[13] & 0xFF) << 8 |
                          (buffer[12] & 0xFF);


        if( totalLength < 16 || totalLength > dBuffer.getPosition() ) return null;

        buffer = dBuffer.get(totalLength);

        Packet rc = new Packet();

        rc.command = cmd;
        rc.SeqNo = seqno;
        rc.totalLength = totalLength;
        rc.realDataLen = realDataLen;
        rc.SessionID = SessionID;

        if(realDataLen > 0) {
            if (realDataLen > totalLength - 20) {
                SmufsLog.d("getPacket",":: data length exceeds packet size, data-len= " + realDataLen + ", packet-size= " + totalLength);
                return null;
            }
            rc.dataCRC = ((buffer[19] & 0xff) << 24) + ((buffer[18] & 0xff) << 16) + ((buffer[17] & 0xff) << 8) + (buffer[16] & 0xff) & 0xffffffffL;
            if(rc.dataCRC < 0){
                SmufsLog.d("getPacket","::stupid java made crc - number = " + rc.dataCRC);
            }
            rc.data = new byte[rc.realDataLen];
            System.arraycopy(buffer, 20, rc.data, 0, rc.realDataLen);
            if (rc.dataCRC != CRC.ComputeCRC(rc.data)) {
                SmufsLog.d("getPacket",":: crc does not matched, crc from device= " + rc.dataCRC);
                return null;
            }
        }
        else
        {
            rc.dataCRC = 0;
            rc.data = null;
        }
        return rc;
    }
}
