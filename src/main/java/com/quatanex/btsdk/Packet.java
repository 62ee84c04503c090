/*
 * Builds a byte frame for one command: a 16-byte header of command, sequence number, two zero
 * reserved bytes, total length, data length and session ID, with each 4-byte field stored
 * little-endian, followed by a 4-byte CRC of the data and then the data when data is given. The
 * sequence counter is static and shared by all calls.
 */
package com.quatanex.btsdk;

class Packet{

    static byte PacketNumber = 0;
    int SessionID;
    byte[] data;
    long dataCRC;
    byte SeqNo ;
    byte command;
    int totalLength;
    int realDataLen;

    protected static byte[] CreatePacket(byte command, int SessionID, byte[] data){
        int dataLen;
        int totalLen ; //entire packet length include packet header

        if(data!=null) {
            dataLen = data.length; //real data
            // For example, 5 data bytes give a totalLen of 25: 16 header bytes, 4 CRC bytes and 5
            // data bytes.
            totalLen = dataLen + 20;
        }
        else{
            dataLen = 0; //real data
            totalLen = 16;
        }

        byte[] Packet = new byte[totalLen];

        Packet[0] = command;    	    //command type
        // The byte counter wraps, so sequence numbers repeat every 256 packets.
        Packet[1] = (byte) (PacketNumber++);// packet sequence

        Packet[2] = 0; //reserved
        Packet[3] = 0; //reserved

        Packet[4] = (byte) (totalLen & 0xff); //entire packet length include packet header
        Packet[5] = (byte) ((totalLen >> 8) & 0xff);
        Packet[6] = (byte) ((totalLen >> 16) & 0xff);
        Packet[7] = (byte) ((totalLen >> 24) & 0xff);

        Packet[8] = (byte) (dataLen & 0xff); //real data
        Packet[9] = (byte) ((dataLen >> 8) & 0xff);
        Packet[10] = (byte) ((dataLen >> 16) & 0xff);
        Packet[11] = (byte) ((dataLen >> 24) & 0xff);

        Packet[12] = (byte) (SessionID & 0xff); //session ID
        Packet[13] = (byte) ((SessionID >> 8) & 0xff);
        Packet[14] = (byte) ((SessionID >> 16) & 0xff);
        Packet[15] = (byte) ((SessionID >> 24) & 0xff);

        // A non-null but empty array still gets a 20-byte packet whose CRC slots stay zero.
        if(dataLen>0){
            // Only the low 32 bits of the CRC are written.
            long dataCRC =  CRC.ComputeCRC(data);
            // add CRC of data to packet
            Packet[16] = (byte) (dataCRC & 0xff);
            Packet[17] = (byte) ((dataCRC >> 8) & 0xff);
            Packet[18] = (byte) ((dataCRC >> 16) & 0xff);
            Packet[19] = (byte) ((dataCRC >> 24) & 0xff);
            System.arraycopy(data, 0, Packet, 20, data.length);
        }

        return Packet;
    }

}
