package com.quatanex.btsdk;

class DeviceSerialNumber
    {
        String SerialNumber;
        String CpuID;
        String MAC;

        protected DeviceSerialNumber(byte[] serialnumber)
        {
            SerialNumber = "";
            CpuID = "";
            MAC = "";
            int realSerialLen = 16;

            StringBuilder strBuilder = new StringBuilder();;

            for( int j = 15 ; j > 0 ; j-- )
                if( (serialnumber[j] & 0xFF) == 0xFF ) realSerialLen--; else break;


            // the first 4 bytes are skipped
            for(int i=4; i< realSerialLen; i++) {
                // *** Very important to AND with 0xff to avoid java's sign extension
                // otherwise converting bytes to int is not correct..
                strBuilder.append(String.format("%02x", 0xFF & serialnumber[i] ));
            }

            SerialNumber = strBuilder.toString();
        }

        @Override public String toString()
        {
            return String.format("S/N: %s, CPU-ID: %s, MAC: %s",SerialNumber,CpuID,MAC);
        }
    }
