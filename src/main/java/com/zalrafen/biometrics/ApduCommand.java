/*
 * Holds a smart-card APDU and its reply, and can travel between Android components as a
 * Parcelable. A command is built either from header bytes plus data, or as a complete APDU from
 * bytes or a hex string. A complete APDU is marked by setting all four header bytes to -1, and
 * getCommandBytes uses that marker to choose between copying the bytes and building a
 * header-prefixed array. setResponse splits a reply into data and status words and sets the
 * success flag.
 */
package com.zalrafen.biometrics;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class ApduCommand implements Parcelable
{
	private static String TAG = ApduCommand.class.getName();
	public byte cla;
	public byte ins;
	public byte p1;
	public byte p2;
	public byte[] command;
	public byte sw1;
	public byte sw2;
	public byte[] response;
	boolean success;

	public ApduCommand(byte cla, byte ins, byte p1, byte p2, byte[] command)
	{
		this.success = false;
		this.cla = cla;
		this.ins = ins;
		this.p1 = p1;
		this.p2 = p2;
		this.command = command;
	}

	public ApduCommand(byte[] command)
	{
		this.success = false;
		// The -1 header bytes mark this as a complete APDU for getCommandBytes.
		this.cla = -1;
		this.ins = -1;
		this.p1 = -1;
		this.p2 = -1;
		this.command = command;
	}

	/** Parses a hex string into a full APDU; a trailing odd character is ignored. */
	public ApduCommand(String command)
	{
		this.success = false;
		this.cla = -1;
		this.ins = -1;
		this.p1 = -1;
		this.p2 = -1;
		int len = command.length();
		if (((len % 2) != 0))
		{
			// For example, "ABC" has length 3, so len becomes 2 and the result is the single byte
			// 0xAB.
			len--;
		}
		this.command = new byte[len/2];
		for (int i = 0; i < len; i += 2)
		{
			// The high nibble is shifted up and the low nibble added, so "0A" gives (0 << 4) + 10
			// = 0x0A.
			this.command[i/2] = (byte) ((Character.digit(command.charAt(i), 16) << 4)
					+ Character.digit(command.charAt(i + 1), 16));
		}
	}

	private ApduCommand(Parcel in)
	{
		this.success = false;
		// Fields are read in exactly the order writeToParcel writes them; changing either side
		// alone corrupts the object.
		this.cla = in.readByte();
		this.ins = in.readByte();
		this.p1 = in.readByte();
		this.p2 = in.readByte();
		this.command = in.createByteArray();
		this.response = in.createByteArray();
		this.sw1 = in.readByte();
		this.sw2 = in.readByte();
		this.success = (this.response != null);
	}

	public byte[] getCommandBytes()
	{
		Log.d(TAG, "getCommandBytes()");
		byte[] cmd;
		int cmd_length = this.command == null ? 0 : this.command.length;
		Log.d(TAG, "XXX there is a complete APDU in the command object");
		// A header-based command whose four header bytes are all 0xFF matches this marker too, and
		// so takes the full-APDU branch.
		if ((this.cla == -1) && (this.ins == -1) && (this.p1 == -1) && (this.p2 == -1))
		{
			Log.d(TAG, "getCommandBytes(1): using full APDU, cmd_length = " + cmd_length);
			if (cmd_length > 0)
			{
				cmd = new byte[cmd_length];
				System.arraycopy(this.command, 0, cmd, 0, cmd_length);
				return cmd;
			}
			// An empty or null full APDU yields null rather than an empty array.
			return null;
		}
		Log.d(TAG, "getCommandBytes(1): using legacy APDU, cmd_length = " + cmd_length);
		// For 3 data bytes this builds 8 bytes: CLA, INS, P1, P2, the length 3, then the data.
		cmd = new byte[cmd_length + 5];
		cmd[0] = this.cla;
		cmd[1] = this.ins;
		cmd[2] = this.p1;
		cmd[3] = this.p2;
		cmd[4] = ((byte) cmd_length);
		if (cmd_length > 0)
		{
			System.arraycopy(this.command, 0, cmd, 5, cmd_length);
		}
		return cmd;
	}

	/** Splits the raw reply into response data and the two trailing status words. */
	public void setResponse(byte[] response_data)
	{
		int len = response_data.length;
		// A reply shorter than two bytes cannot hold both status words; in that case response
		// keeps its previous value.
		if ((len == 0) || (len == 1))
		{
			this.sw1 = 0;
			this.sw2 = 0;
			this.success = false;
			return;
		}
		this.success = true;
		// For a reply {0x01, 0x02, 0x90, 0x00}, sw1 is 0x90, sw2 is 0x00 and response becomes
		// {0x01, 0x02}.
		this.sw1 = response_data[(len - 2)];
		this.sw2 = response_data[(len - 1)];
		if (len == 2)
		{
			// An empty but non-null response keeps success true after a parcel round trip, because
			// that constructor derives success from response being non-null.
			this.response = new byte[0];
		}
		else
		{
			int response_length = len - 2;
			this.response = new byte[response_length];
			System.arraycopy(response_data, 0, this.response, 0, response_length);
		}
	}

	public boolean isSuccess()
	{
		return this.success;
	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeByte(this.cla);
		dest.writeByte(this.ins);
		dest.writeByte(this.p1);
		dest.writeByte(this.p2);
		dest.writeByteArray(this.command);
		dest.writeByteArray(this.response);
		dest.writeByte(this.sw1);
		dest.writeByte(this.sw2);
	}

	public static final Parcelable.Creator<ApduCommand> CREATOR = new Parcelable.Creator<ApduCommand>()
	{
		public ApduCommand createFromParcel(Parcel in)
		{
			return new ApduCommand(in);
		}

		public ApduCommand[] newArray(int size)
		{
			return new ApduCommand[size];
		}
	};
}
