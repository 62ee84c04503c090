package com.quatanex.btsdk;

    class DeviceMACAddress
    {
        String MAC_Address;

        protected DeviceMACAddress(byte[] mac)
        {
            StringBuilder strBuilder = new StringBuilder();;

            if (mac == null) {MAC_Address = "unknown"; return;}
            for (int i=0; i<6; i++) {
                // *** Very important to AND with 0xff to avoid java's sign extension
                // otherwise converting bytes to int is not correct..
                if(i == 5)
                    strBuilder.append(String.format("%02x", 0xFF & mac[i]));
                else
                    strBuilder.append(String.format("%02x:", 0xFF & mac[i]));

            }
            MAC_Address = strBuilder.toString();
        }

        @Override public String toString()
        {
            return String.format ("MAC Address: %s",MAC_Address);
        }
    }
