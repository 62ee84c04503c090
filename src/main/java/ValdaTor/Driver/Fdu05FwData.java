/*
 * Reads a versioned data record from an ISensor into a raw byte buffer, decodes it field by field
 * into FW_DATA_INTERNAL, then converts that into the public FW_DATA form. During conversion,
 * fixed-point cross points become floats, and fields that older record versions lack get default
 * values. Control runs Read(boolean[]) → Read(FW_DATA, boolean[]) → Read(FW_DATA_INTERNAL), and
 * only the last one talks to the device. The instance keeps the last decoded FW_DATA in m_fwData
 * and the last raw bytes in buffer, and getters hand both out. The nested static length() methods
 * give byte sizes, and FW_DATA_INTERNAL.length() sizes the read buffer.
 */
package ValdaTor.Driver;

@SuppressWarnings("unused")
public class Fdu05FwData
{
	public static final int BACKGROUND_IMAGE_WIDTH = 150;
	public static final int BACKGROUND_IMAGE_HEIGHT = 100;
	private static final int BLC_NUM_OF_REGIONS = 16;
	private static final int SIZE_OF_BLEND_CURVE = 256;
	private static final int FW_DATA_VERSION = 3;
	private static final int SGDEV_SN_LEN = 15;
	private static final int FWDATA_DEFAULT_SHARPNESS_LEVEL = 6;
	private static final int FWDATA_DEFAULT_SHARPNESS_MIN = 10;
	/**
	 * Evaluates to 24 + 6 = 30.
	 */
	private static final int FWDATA_DEFAULT_SHARPNESS_MAX = (24 + FWDATA_DEFAULT_SHARPNESS_LEVEL);
	private static final int FWDATA_DEFAULT_LOWER_PART_ENHANCEMENT_POS = 200;
	private static final int FWDATA_DEFAULT_LOWER_PART_ENHANCEMENT_LEVEL = 5;
	private static final int FWDATA_DEAULT_GAIN_VALUE = 8;
	private static final int XBOX = 30;
	private static final int YBOX = 40;
	/**
	 * Grid points are one more than boxes per axis: 31 by 41, so 1271 cross points in all.
	 */
	private static final int XPOINT = (XBOX + 1);
	private static final int YPOINT = (YBOX + 1);
	private FW_DATA m_fwData;
	private ISensor m_device;
	/**
	 * Holds SGDEV_SN_LEN + 1 = 16 bytes copied from the constructor argument.
	 */
	byte[] m_deviceSN;
	/**
	 * Raw bytes of the most recent read; a new array is allocated on every Read(FW_DATA_INTERNAL),
	 * and it is null until the first one.
	 */
	byte[] buffer;

	public Fdu05FwData(ISensor device, byte[] sn)
	{
		m_device = device;
		m_deviceSN = new byte[SGDEV_SN_LEN + 1];
		// sn must have at least 16 elements, or this loop throws ArrayIndexOutOfBoundsException;
		// copying means later changes to the caller's array do not reach this object.
		for (int i = 0; i < SGDEV_SN_LEN + 1; ++i)
			this.m_deviceSN[i] = sn[i];
		// Starts with a fully allocated default record, so GetFwData never returns null, even
		// before any read.
		setM_fwData(new FW_DATA());
	}

	/**
	 * Builds each float as integer + fraction / 100; for example, integer 12 with fraction 34
	 * gives 12.34f, and because fraction is a signed byte, 12 with -5 gives 11.95f. Both arrays
	 * must be at least YPOINT by XPOINT with every element allocated.
	 */
	private void ConvertToPoint(DECIMAL_POINT[][] decimal_cross_points, Point_[][] crossPoints)
	{
		for (int y = 0; y < YPOINT; ++y)
			for (int x = 0; x < XPOINT; ++x)
			{
				crossPoints[y][x].x = decimal_cross_points[y][x].x.integer + (float) decimal_cross_points[y][x].x.fraction / 100;
				crossPoints[y][x].y = decimal_cross_points[y][x].y.integer + (float) decimal_cross_points[y][x].y.fraction / 100;
			}
	}

	/**
	 * Replaces the stored record's fields only when the read succeeds; on failure m_fwData keeps
	 * its previous contents. The fields are assigned by reference, so the stored record takes over
	 * the arrays of the temporary record rather than copying them.
	 */
	public boolean Read(boolean[] pbChecksum)
	{
		FW_DATA fw_data = new FW_DATA();
		boolean res = Read(fw_data, pbChecksum);
		if (res)
		{
			getM_fwData().version = fw_data.version;
			getM_fwData().reserved = fw_data.reserved;
			getM_fwData().window = fw_data.window;
			getM_fwData().offset_values = fw_data.offset_values;
			getM_fwData().cross_points = fw_data.cross_points;
			getM_fwData().background_image = fw_data.background_image;
			getM_fwData().exposure_time = fw_data.exposure_time;
			getM_fwData().mean_value_blend = fw_data.mean_value_blend;
			getM_fwData().blend_curve = fw_data.blend_curve;
			getM_fwData().sharpness = fw_data.sharpness;
			getM_fwData().lower_part_enhancement = fw_data.lower_part_enhancement;
			getM_fwData().gain_value = fw_data.gain_value;
			getM_fwData().checksum = fw_data.checksum;
		}
		return res;
	}

	/**
	 * Copies into data even when the device read fails: the temporary record then still has
	 * version 0, so the defaults branch below fills sharpness, enhancement and gain. pbChecksum[0]
	 * is written only on success and only if the array is non-null.
	 */
	public boolean Read(FW_DATA data, boolean[] pbChecksum)
	{
		FW_DATA_INTERNAL fw_data = new FW_DATA_INTERNAL();
		boolean bSuccess = Read(fw_data);
		data.version = fw_data.version;
		data.window.x = fw_data.window.x;
		data.window.y = fw_data.window.y;
		data.window.width = fw_data.window.width;
		data.window.height = fw_data.window.height;
		int i;
		for (i = 0; i < fw_data.offset_values.length; ++i)
		{
			data.offset_values[i] = fw_data.offset_values[i];
		}
		// Fixed-point decimals in the raw record become floats in the public record here.
		ConvertToPoint(fw_data.cross_points, data.cross_points);
		for (i = 0; i < fw_data.background_image.length; ++i)
		{
			data.background_image[i] = fw_data.background_image[i];
		}
		data.exposure_time = fw_data.exposure_time;
		data.mean_value_blend = fw_data.mean_value_blend;
		data.checksum = fw_data.checksum;
		for (i = 0; i < fw_data.blend_curve.length; ++i)
		{
			data.blend_curve[i] = fw_data.blend_curve[i];
		}
		// Newer records carry more fields; each branch takes what the version provides and uses
		// the constants for the rest.
		if (fw_data.version >= 3)
		{
			data.sharpness.level = fw_data.sharpness.level;
			data.sharpness.min = fw_data.sharpness.min;
			data.sharpness.max = fw_data.sharpness.max;
			data.lower_part_enhancement.pos = fw_data.lower_part_enhancement.pos;
			data.lower_part_enhancement.level = fw_data.lower_part_enhancement.level;
			data.gain_value = fw_data.gain_value;
		}
		else if (fw_data.version >= 2)
		{
			data.sharpness.level = fw_data.sharpness.level;
			data.sharpness.min = fw_data.sharpness.min;
			data.sharpness.max = fw_data.sharpness.max;
			data.lower_part_enhancement.pos = fw_data.lower_part_enhancement.pos;
			data.lower_part_enhancement.level = fw_data.lower_part_enhancement.level;
			// Version 2 records have no gain field, so the default of 8 is used.
			data.gain_value = FWDATA_DEAULT_GAIN_VALUE;
		}
		else
		{
			// Taken for versions below 2 and for failed reads; the values are level 6, min 10, max
			// 30, pos 200, level 5 and gain 8.
			data.sharpness.level = FWDATA_DEFAULT_SHARPNESS_LEVEL;
			data.sharpness.min = FWDATA_DEFAULT_SHARPNESS_MIN;
			data.sharpness.max = FWDATA_DEFAULT_SHARPNESS_MAX;
			data.lower_part_enhancement.pos = (short) FWDATA_DEFAULT_LOWER_PART_ENHANCEMENT_POS;
			data.lower_part_enhancement.level = FWDATA_DEFAULT_LOWER_PART_ENHANCEMENT_LEVEL;
			data.gain_value = FWDATA_DEAULT_GAIN_VALUE;
		}
		if (bSuccess && pbChecksum != null)
			pbChecksum[0] = false;
		return bSuccess;
	}

	/**
	 * Allocates a buffer sized for the full version 3 layout, whatever the record's actual
	 * version. It then calls the device and, on a zero return, walks the buffer with a running
	 * offset in the field order below.
	 */
	boolean Read(FW_DATA_INTERNAL data)
	{
		FW_DATA_INTERNAL fw_data_temp = new FW_DATA_INTERNAL();
		int length = fw_data_temp.length();
		int offset = 0;
		buffer = new byte[length];
		boolean res;
		// Any nonzero result skips all parsing, leaves data at its defaults and returns false.
		long eRet = m_device.WriteFWData(buffer, length, false);
		if (eRet == 0)
		{
			// Every multi-byte value is built by passing its bytes to DataConversion in reverse
			// order, highest offset first; the int below does the same with four bytes.
			data.version = DataConversion.toShort(new byte[]
			{ buffer[offset + 1], buffer[offset] });
			offset += DataConversion.shortLength;
			data.reserved = DataConversion.toInt(new byte[]
			{ buffer[offset + 3], buffer[offset + 2], buffer[offset + 1], buffer[offset] });
			offset += DataConversion.intLength;
			// The four window shorts are read at offset +0, +2, +4 and +6 from one base, and the
			// offset advances once afterwards.
			data.window.x = DataConversion.toShort(new byte[]
			{ buffer[offset + 1], buffer[offset] });
			data.window.y = DataConversion.toShort(new byte[]
			{ buffer[offset + 3], buffer[offset + 2] });
			data.window.width = DataConversion.toShort(new byte[]
			{ buffer[offset + 5], buffer[offset + 4] });
			data.window.height = DataConversion.toShort(new byte[]
			{ buffer[offset + 7], buffer[offset + 6] });
			offset += SENSOR_WINDOW.length();
			int offset_read;
			for (int i = 0; i < data.offset_values.length; i++)
			{
				// Each of the 16 region values is read at its own offset + i * 2 without moving
				// offset; the loop's total is added in one step after it.
				offset_read = offset + (i * 2);
				data.offset_values[i] = DataConversion.toShort(new byte[]
				{ buffer[offset_read + 1], buffer[offset_read] });
			}
			offset += data.offset_values.length * DataConversion.shortLength;
			// Each point takes 6 bytes: a 2-byte integer and a 1-byte fraction for x, then the
			// same for y. 1271 points therefore span 7626 bytes.
			for (int i = 0; i < YPOINT; ++i)
			{
				for (int j = 0; j < XPOINT; ++j)
				{
					data.cross_points[i][j].x.integer = DataConversion.toShort(new byte[]
					{ buffer[offset + 1], buffer[offset] });
					data.cross_points[i][j].x.fraction = buffer[offset + 2];
					data.cross_points[i][j].y.integer = DataConversion.toShort(new byte[]
					{ buffer[offset + 4], buffer[offset + 3] });
					data.cross_points[i][j].y.fraction = buffer[offset + 5];
					offset += 6;
				}
			}
			int i, j;
			// The outer loop runs over width, so the buffer holds 150 runs of 100 consecutive
			// bytes, 15000 bytes in all.
			for (i = 0; i < BACKGROUND_IMAGE_WIDTH; ++i)
			{
				for (j = 0; j < BACKGROUND_IMAGE_HEIGHT; ++j)
				{
					data.background_image[i][j] = buffer[offset];
					offset++;
				}
			}
			data.exposure_time = DataConversion.toShort(new byte[]
			{ buffer[offset + 1], buffer[offset] });
			offset += DataConversion.shortLength;
			data.mean_value_blend = DataConversion.toShort(new byte[]
			{ buffer[offset + 1], buffer[offset] });
			offset += DataConversion.shortLength;
			for (i = 0; i < SIZE_OF_BLEND_CURVE; ++i)
			{
				data.blend_curve[i] = buffer[offset];
				offset++;
			}
			// Sharpness is three single bytes, then enhancement is a 2-byte position and a 1-byte
			// level. For versions below 2 these bytes are not read, and later fields do not shift.
			if (data.version >= 2)
			{
				data.sharpness.level = buffer[offset];
				data.sharpness.min = buffer[offset + 1];
				data.sharpness.max = buffer[offset + 2];
				offset += SHARPNESS.length();
				data.lower_part_enhancement.pos = DataConversion.toShort(new byte[]
				{ buffer[offset + 1], buffer[offset] });
				data.lower_part_enhancement.level = buffer[offset + 2];
				offset += LOWER_PART_ENHANCEMENT.length();
			}
			// Gain and checksum exist only from version 3; for older records both stay 0 here, and
			// the caller supplies the gain default.
			if (data.version >= 3)
			{
				data.gain_value = DataConversion.toShort(new byte[]
				{ buffer[offset + 1], buffer[offset] });
				offset += DataConversion.shortLength;
				data.checksum = DataConversion.toShort(new byte[]
				{ buffer[offset + 1], buffer[offset] });
				offset += DataConversion.shortLength;
			}
			res = true;

		}
		else
			res = false;
		return res;
	}

	public FW_DATA GetFwData()
	{
		return getM_fwData();
	}

	/**
	 * Returns the same array the last read filled, not a copy, or null if no read has happened.
	 */
	public byte[] GetFwDataInternalBuffer()
	{
		return buffer;
	}

	public FW_DATA getM_fwData()
	{
		return m_fwData;
	}

	public void setM_fwData(FW_DATA m_fwData)
	{
		this.m_fwData = m_fwData;
	}

	private static class DECIMAL_
	{
		/**
		 * Wire size of one fixed-point value: a short integer part plus a byte fraction.
		 */
		public static int length()
		{
			return DataConversion.shortLength + DataConversion.byteLength;
		}

		short integer;
		byte fraction;
	}

	/**
	 * One cross point in its raw form, with x and y as fixed-point values.
	 */
	private static class DECIMAL_POINT
	{
		public static int length()
		{
			return DECIMAL_.length() * 2;
		}

		DECIMAL_ x = new DECIMAL_();
		DECIMAL_ y = new DECIMAL_();
	}

	private static class LOWER_PART_ENHANCEMENT
	{
		public static int length()
		{
			return DataConversion.byteLength + DataConversion.shortLength;
		}

		short pos;
		byte level;
	}

	/**
	 * One cross point in its decoded form, as two floats produced by ConvertToPoint.
	 */
	private static class Point_
	{
		public static int length()
		{
			return DataConversion.floatLength * 2;
		}

		float x, y;
	};

	public static class SENSOR_WINDOW
	{
		public static int length()
		{
			return DataConversion.shortLength * 4;
		}

		short x, y, width, height;
	}

	private static class SHARPNESS
	{
		public static int length()
		{
			return DataConversion.byteLength * 3;
		}

		byte level, min, max;
	}

	/**
	 * Inner (non-static) class, so it needs an enclosing Fdu05FwData instance. Its length() counts
	 * cross points as float pairs, so it differs from FW_DATA_INTERNAL.length() and is not used to
	 * size the read buffer.
	 */
	public class FW_DATA
	{
		public int length()
		{
			return DataConversion.shortLength // version
					+ DataConversion.intLength // reserved
					+ SENSOR_WINDOW.length() // window
					+ DataConversion.shortLength * BLC_NUM_OF_REGIONS // offset_value
					+ Point_.length() * (YPOINT) * XPOINT // cross point
					+ DataConversion.byteLength * BACKGROUND_IMAGE_WIDTH * BACKGROUND_IMAGE_HEIGHT // background
																									// image
																									// enrolled
					+ DataConversion.shortLength // exposure time
					+ DataConversion.shortLength // mean value enrooled
					+ DataConversion.byteLength * SIZE_OF_BLEND_CURVE // blend curve
					+ SHARPNESS.length() // sharpness
					+ LOWER_PART_ENHANCEMENT.length() // lower_part_enhancement
					+ DataConversion.shortLength // gain value
					+ DataConversion.shortLength; // checksum
		}

		short version;
		int reserved;
		SENSOR_WINDOW window;
		short[] offset_values = new short[BLC_NUM_OF_REGIONS];
		Point_[][] cross_points;
		byte[][] background_image;
		short exposure_time;
		short mean_value_blend;
		byte[] blend_curve;
		SHARPNESS sharpness;
		LOWER_PART_ENHANCEMENT lower_part_enhancement;
		short gain_value;
		short checksum;

		/**
		 * Every nested object and array is allocated up front, so the Read methods can write into
		 * them directly without null checks.
		 */
		public FW_DATA()
		{
			window = new SENSOR_WINDOW();
			cross_points = new Point_[YPOINT][XPOINT];
			for (int y = 0; y < YPOINT; ++y)
				for (int x = 0; x < XPOINT; ++x)
				{
					cross_points[y][x] = new Point_();
				}
			background_image = new byte[BACKGROUND_IMAGE_WIDTH][BACKGROUND_IMAGE_HEIGHT];
			blend_curve = new byte[SIZE_OF_BLEND_CURVE];
			sharpness = new SHARPNESS();
			lower_part_enhancement = new LOWER_PART_ENHANCEMENT();
		}
	}

	/**
	 * Mirrors the raw record layout, with cross points still in fixed-point form, as filled by
	 * Read(FW_DATA_INTERNAL).
	 */
	private class FW_DATA_INTERNAL
	{
		public int length()
		{
			return DataConversion.shortLength // version
					+ DataConversion.intLength // reserved
					+ SENSOR_WINDOW.length() // window
					+ DataConversion.shortLength * BLC_NUM_OF_REGIONS // offset_value
					+ DECIMAL_POINT.length() * (YPOINT) * XPOINT // cross point
					+ DataConversion.byteLength * BACKGROUND_IMAGE_WIDTH * BACKGROUND_IMAGE_HEIGHT // background image
																									// enrolled
					+ DataConversion.shortLength // exposure time
					+ DataConversion.shortLength // mean value enrooled
					+ DataConversion.byteLength * SIZE_OF_BLEND_CURVE // blend curve
					+ SHARPNESS.length() // sharpness
					+ LOWER_PART_ENHANCEMENT.length() // lower_part_enhancement
					+ DataConversion.shortLength // gain value
					+ DataConversion.shortLength; // checksum
		}

		short version;
		int reserved;
		SENSOR_WINDOW window;
		short[] offset_values = new short[BLC_NUM_OF_REGIONS];
		DECIMAL_POINT[][] cross_points;
		byte[][] background_image;
		short exposure_time;
		short mean_value_blend;
		byte[] blend_curve;
		SHARPNESS sharpness;
		LOWER_PART_ENHANCEMENT lower_part_enhancement;
		short gain_value;
		short checksum;

		/**
		 * Allocates the same nested objects as FW_DATA, but with DECIMAL_POINT cells in place of
		 * Point_.
		 */
		private FW_DATA_INTERNAL()
		{
			window = new SENSOR_WINDOW();
			cross_points = new DECIMAL_POINT[YPOINT][XPOINT];
			for (int y = 0; y < YPOINT; ++y)
				for (int x = 0; x < XPOINT; ++x)
				{
					cross_points[y][x] = new DECIMAL_POINT();
				}
			background_image = new byte[BACKGROUND_IMAGE_WIDTH][BACKGROUND_IMAGE_HEIGHT];
			blend_curve = new byte[SIZE_OF_BLEND_CURVE];
			sharpness = new SHARPNESS();
			lower_part_enhancement = new LOWER_PART_ENHANCEMENT();
		}
	}
}
