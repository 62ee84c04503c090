/*
 * Decodes a fixed-layout device record into public fields in one constructor pass: identity
 * strings, firmware versions, timeouts, up to sixteen paired Bluetooth entries, auto-connect-back
 * settings, battery telemetry and charge-cycle counters. Multi-byte values are little endian,
 * built by masking each byte with 0xFF and shifting it into place. The helper methods turn raw
 * bytes into hex strings, test list entries for a usable MAC and map status bytes onto the nested
 * enums, and the constructor calls them as it walks the record. A null array leaves the declared
 * defaults in place, FrequentBTList null and every other field at its Java default.
 */
package com.quatanex.btsdk;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Device Properties parsed from the data read from the device
 */

public class DeviceProperties {


    /**
     * The codes match the low nibble of a list entry's control byte; NA stands for any other
     * nibble and for a disabled or unresolved connect-back target.
     */
    public enum BTProtocol {
        Apple(1), SPP(2), NA(3);
        public final int _protocol;
        BTProtocol(int b) { _protocol = b; }
    }



    public enum SMUFS_PWRSOURCES
    {
        /**
         * FillPowerSource maps record byte 205 onto these; any value other than 1 to 3 becomes
         * SMUFS_PWR_UNKNOWN.
         */
        SMUFS_BATTERY(1),SMUFS_USB_SRC(2), SMUFS_EXTPWR(3), SMUFS_PWR_UNKNOWN(4);
        public final int _pwrsrc;
        SMUFS_PWRSOURCES(int b) { _pwrsrc = b; }
    }

    public enum SMUFS_BATERRYSTATES
    {
        /**
         * FillbatteryState maps record byte 204 onto these; any value other than 1 to 5 becomes
         * BATTERY_UNKNOWN.
         */
        BATTERY_CHARGING(1), BATTERY_DISCHARGING(2),BATTERY_LOW(3),BATTERY_CRITICALLOW(4), BATTERY_IDLE(5), BATTERY_UNKNOWN(6);
        public final int _batstate;
        SMUFS_BATERRYSTATES(int b) { _batstate = b; }
    }



    /**
     * Inner, not static, so each item needs an enclosing DeviceProperties; only the constructor
     * creates them.
     */
    public class FrequentBTList_Item
    {
        public String MAC_Address;
        public boolean enabled;
        public BTProtocol devType;
    }


    /**
     * These five values are set here and never read from the record.
     */
    public String manufacturerString = "SMUFS BIOMETRIC SOLUTIONS";
    public String usbSerialNumber = "0106D2013T";
    public int deviceReleaseNumber = 2;
    public int deviceVID = 0XDAE5;
    public int devicePID = 0X29BB;


    public byte ProductID;

    public String ProductSerialNumber;
    public String MAC_Address;


    public byte DeviceVersion0;
    public byte DeviceVersion1;
    public byte BootloaderVersion0;
    public byte BootloaderVersion1;


    public int DeviceIdleTimeOutSec;
    public int DeviceConnectedTimeout;
    public int BatteryCutOff_Percentage;


    /**
     * Holds entries in slot order and stops at the first slot whose MAC fails _isValidMAC, so it
     * has 0 to 16 items.
     */
    List<FrequentBTList_Item> FrequentBTList;
    public boolean AutoConnectBackFeature;
    public int AutoConnectBackAttemptCount;
    public int AutoConnectBackFrequency;

    public String Current_ConnectBack_MAC_Address;
    public BTProtocol connectbackDeviceType;

    public boolean isSensorPowered;



    public boolean MAC_AccessControlEnabled;
    public boolean ConnectionPasswordEnabled;


    public float stateOfCharge;
    public int Voltage;
    public int Current;
    public float Temperature;
    public int AbsoluteRemainingChargeValue;
    public int RemTime;


    public SMUFS_BATERRYSTATES batteryState;
    public SMUFS_PWRSOURCES powerSource;


    public int CompletedChargeCycles;
    public int IncompleteChargeCycles;
    public boolean IsCharging;

    /**
     * The array must hold at least 207 bytes, since the highest offset read is 206; a shorter
     * array throws ArrayIndexOutOfBoundsException before all fields are set.
     */
    protected DeviceProperties(byte[] data)
    {
        byte[] temp;

        if (data == null) return;

        ProductID = (byte)(0xFF & data[3]);


        temp = new byte[16];
        // getting bytes from 187 to 202
        for( int i = 0 ; i < temp.length ; i++ ) {
            temp[i] = data[i+187];
        }
        // The serial comes from the 16 bytes at offsets 187 to 202.
        ProductSerialNumber = _GetDeviceSN(temp);


        temp = new byte[6];

        for( int i = 0 ;  i < temp.length ; i++ ) temp[i] = data[i+41];
        // Six bytes at offsets 41 to 46 become twelve lowercase hex digits without separators.
        MAC_Address = _GetDeviceMACAddr(temp);



        // this is the format in protocol
        DeviceVersion0 = (byte)(0xFF & data[6]);
        // Each version is a byte pair; the 0 field takes the higher offset of the pair.
        DeviceVersion1 = (byte)(0xFF & data[5]);
        BootloaderVersion0 = (byte)(0xFF & data[8]);
        BootloaderVersion1 = (byte)(0xFF & data[7]);



        // Two-byte little-endian values; for example data[9]=0x2C and data[10]=0x01 give 0x012C =
        // 300 seconds.
        DeviceIdleTimeOutSec = ((0xFF & data[10] ) << 8) + (0xFF & data[9] );
        DeviceConnectedTimeout = ((0xFF & data[12] ) << 8) + (0xFF & data[11] );
        BatteryCutOff_Percentage = (data[13] & 0xFF ) ;



        FrequentBTList = new ArrayList<DeviceProperties.FrequentBTList_Item>();

        byte ctrl_pro;
        // Sixteen 7-byte slots start at offset 47: one control byte then six MAC bytes, so slot j
        // spans 47+7j to 53+7j and the last slot ends at 158.
        for(int j = 0 ; j < 16 ; j++ )
        {
            // first byte is ctrl and protocol
            ctrl_pro = data[j*7 + 47];

            // extract mac address,,,
            temp = new byte[6];
            for( int k = 1 ; k <= temp.length ; k++ ) temp[k-1] = data[ j*7 + k + 47 ];

            // Later slots are skipped after the first invalid MAC, even if they would be valid.
            if( !_isValidMAC(temp) ) break;

            FrequentBTList_Item bt_item = new FrequentBTList_Item();
            bt_item.MAC_Address = _GetDeviceMACAddr(temp) ;

            // bits 4,5,6,7 are for enabled or not
            if( ((ctrl_pro & 0xF0) >> 4 ) == 1 ) bt_item.enabled = true;
            else bt_item.enabled = false;

            // bits 0,1,2,3 are for device type.. apple = 1, spp = 2 , all other are not supported
            if( (ctrl_pro & 0x0F ) == 1) bt_item.devType = BTProtocol.Apple;
                else if ( (ctrl_pro & 0x0F ) == 2) bt_item.devType = BTProtocol.SPP;
            else bt_item.devType = BTProtocol.NA;

            // High nibble exactly 1 means enabled; for example control byte 0x12 gives enabled
            // SPP, 0x21 gives disabled Apple.
            FrequentBTList.add(bt_item);
        }

        // AutoConnectBack feature
        if( (data[31] & 0xFF) == 1) AutoConnectBackFeature = true;
        else AutoConnectBackFeature = false;

        // Attempt count is at offset 161 and frequency at 203; 0xFF in either falls back to 5 and
        // 3 below.
        AutoConnectBackAttemptCount = data[161] & 0xFF;
        AutoConnectBackFrequency = data[203] & 0xFF;


        // 0xFF means the value is not set, use defaults

        if( AutoConnectBackAttemptCount == 0xFF ) AutoConnectBackAttemptCount = 5;
        if( AutoConnectBackFrequency == 0xFF ) AutoConnectBackFrequency = 3;







        // if auto connect back Disabled,,, set to as NA
        if( !AutoConnectBackFeature ) {
            Current_ConnectBack_MAC_Address = "NA";
            connectbackDeviceType = BTProtocol.NA;
        }

        // The byte cast makes 128 to 255 negative, so for example 0xFF becomes -1, fails the >= 0
        // test and the target falls back to NA; valid indexes must also be below the list size.
        byte autoConnMac_IndexinFrequentList = (byte)(0xFF & data[162]);
        // if valid index,,, set the current_autoConnect mac_Address to the one from the frequent list.
        if( AutoConnectBackFeature && autoConnMac_IndexinFrequentList >= 0 && autoConnMac_IndexinFrequentList < FrequentBTList.size() ) {
            Current_ConnectBack_MAC_Address = FrequentBTList.get(autoConnMac_IndexinFrequentList).MAC_Address;
            connectbackDeviceType = FrequentBTList.get(autoConnMac_IndexinFrequentList).devType;
        }
        else // index given by device is invalid here,,, set it to NA here
        {
            Current_ConnectBack_MAC_Address = "NA";
            connectbackDeviceType = BTProtocol.NA;
        }


        // sensor power
        if ((data[40] & 0xFF) == 1) isSensorPowered = true;
        else isSensorPowered = false;



        // MAC access control
        if ((data[14] & 0xFF) == 1) MAC_AccessControlEnabled = true;
        else MAC_AccessControlEnabled = false;

        // connection password
        if ((data[206] & 0xFF) == 1) ConnectionPasswordEnabled = true;
        else ConnectionPasswordEnabled = false;

        // Six 32-bit little-endian values follow at offsets 163 to 186, four bytes each.
        int _SOC = ((0xFF & data[166] ) << 24  |
                    (0xFF & data[165] ) << 16  |
                    (0xFF & data[164] ) << 8   |
                    (0xFF & data[163] ));
        int _Voltage = ((0xFF & data[170] ) << 24  |
                (0xFF & data[169] ) << 16  |
                (0xFF & data[168] ) << 8   |
                (0xFF & data[167] ));
        int _Current = ((0xFF & data[174] ) << 24  |
                (0xFF & data[173] ) << 16  |
                (0xFF & data[172] ) << 8   |
                (0xFF & data[171] ));

        int _Temperature = ((0xFF & data[178] ) << 24  |
                (0xFF & data[177] ) << 16  |
                (0xFF & data[176] ) << 8   |
                (0xFF & data[175] ));

		int _ChargeValue = ((0xFF & data[182] ) << 24  |
				(0xFF & data[181] ) << 16  |
				(0xFF & data[180] ) << 8   |
				(0xFF & data[179] ));



		int _RemTime = ((0xFF & data[186] ) << 24  |
				(0xFF & data[185] ) << 16  |
				(0xFF & data[184] ) << 8   |
				(0xFF & data[183] ));





        // Charge and temperature arrive in tenths; for example _SOC 875 gives 87.5 and
        // _Temperature 253 gives 25.3.
        stateOfCharge = ((float)_SOC) / 10f ;
        Voltage = _Voltage;
        Current = (_Current );
        Temperature = (_Temperature/10f );
        AbsoluteRemainingChargeValue = (_ChargeValue );
        RemTime = _RemTime;

        batteryState = FillbatteryState((byte)(0xFF & data[204] ));
        powerSource = FillPowerSource((byte)(0xFF & data[205] ));

        // Cycle counters are 32-bit little endian at offsets 32 to 35 and 36 to 39.
        CompletedChargeCycles = ((0xFF & data[35] ) << 24   |
                                 (0xFF & data[34] ) << 16   |
                                 (0xFF & data[33] ) << 8   |
                                 (0xFF & data[32] ) );
        IncompleteChargeCycles = ((0xFF & data[39] ) << 24   |
                                  (0xFF & data[38] ) << 16   |
                                  (0xFF & data[37] ) << 8   |
                                  (0xFF & data[36] ) );
    }



    /**
     * Renders the full stack trace to a string so it can go into one log line.
     */
    private static String getStackTraceString(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }

    // get device serial number
    String _GetDeviceSN(byte[] data)
    {
        // Trailing 0xFF bytes are padding and are trimmed, the rest is hex-encoded and the first
        // eight hex digits (four bytes) are dropped; for example ten data bytes give 20 digits and
        // 12 are kept. All-0xFF input gives an empty string, and any exception is logged and also
        // yields "".
        int realSNLen = 16;
        StringBuilder s = new StringBuilder();

        try {
            // 0xFF is padding, if you find a length other than 0xFF then that is data and rest of 16 bytes is padded

            for (int i = 15; i >= 0 && (0xFF & data[i]) == 0xFF; i--) realSNLen--;

            byte[] SN = new byte[realSNLen];

            System.arraycopy(data, 0, SN, 0, realSNLen);

            for (int k = 0; k < realSNLen; k++) {
                s.append(String.format("%02x", 0xFF & SN[k]));
            }

            String _serial = s.toString();
            if (_serial.length() > 8) _serial = _serial.substring(8);

            return _serial;

        }catch (Exception e)
        {
            SmufsLog.d("Device Properties", "_GetDeviceSN : in exception ,  " + e.getMessage() + "\n" + DeviceProperties.getStackTraceString(e));
            return "";
        }

    }

    // get device MAC Address
    String _GetDeviceMACAddr(byte[] data)
    {
        // Needs at least six bytes; only null is checked.
        if(data == null ) return "";
        StringBuilder s = new StringBuilder();
        for( int i = 0 ; i < 6 ; i++ ) {
            s.append(String.format("%02x", 0xFF & data[i]));
        }
        return s.toString();
    }

    // check if MAC Address is valid or not?
    // if mac address is all 00 or FF, then it is invalid mac address
    boolean _isValidMAC(byte[] mac)
    {
        // The flag becomes 1 as soon as any byte is neither 0x00 nor 0xFF, so FF:FF:FF:FF:FF:FF is
        // invalid while 00:00:00:00:00:01 is valid.
        int addr_isValid = 0;
        for( int i = 0; i < 6; i++) {
            if ( (( mac[i] & 0xFF ) == 0) ||
                 (( mac[i] & 0xFF ) == 0xFF ) ) addr_isValid |= 0;
            else addr_isValid = 1;

        }
        return addr_isValid == 1 ? true : false;
    }


    // set the power source Enum from number
    SMUFS_PWRSOURCES FillPowerSource(byte ps)
    {
        SMUFS_PWRSOURCES pwr_rc = SMUFS_PWRSOURCES.SMUFS_PWR_UNKNOWN;
        switch (ps) {
            case 1:
                pwr_rc = SMUFS_PWRSOURCES.SMUFS_BATTERY;
                break;
            case 2:
                pwr_rc = SMUFS_PWRSOURCES.SMUFS_USB_SRC;
                break;
            case 3:
                pwr_rc = SMUFS_PWRSOURCES.SMUFS_EXTPWR;
                break;

            default:
                break;

        }

        return pwr_rc;
    }

    // set the battery state Enum from number
    SMUFS_BATERRYSTATES FillbatteryState(byte bs)
    {
        SMUFS_BATERRYSTATES pwr_rc = SMUFS_BATERRYSTATES.BATTERY_UNKNOWN;
        // The switch compares the signed byte, so only 1 to 5 match and every other value keeps
        // BATTERY_UNKNOWN.
        switch (bs) {
            case 1:
                pwr_rc = SMUFS_BATERRYSTATES.BATTERY_CHARGING;
                break;
            case 2:
                pwr_rc = SMUFS_BATERRYSTATES.BATTERY_DISCHARGING;
                break;
            case 3:
                pwr_rc = SMUFS_BATERRYSTATES.BATTERY_LOW;
                break;
            case 4:
                pwr_rc = SMUFS_BATERRYSTATES.BATTERY_CRITICALLOW;
                break;
            case 5:
                pwr_rc = SMUFS_BATERRYSTATES.BATTERY_IDLE;
                break;

            default:
                break;
        }

        return pwr_rc;
    }

}
