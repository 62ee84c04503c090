package ValdaTor.Driver;

/**
 * Sizes of the primitive fields in the sensor's firmware data, and the conversions that read them
 * from bytes. The arrays are read with their first byte as the most significant one; callers that
 * hold little-endian data pass its bytes in reverse order.
 */
public final class DataConversion
{
	public static final int byteLength = 1;
	public static final int shortLength = 2;
	public static final int intLength = 4;
	public static final int floatLength = 4;

	private DataConversion()
	{
	}

	/**
	 * For example { 0x12, 0x34 } gives 0x1234. Needs at least two bytes.
	 */
	public static short toShort(byte[] data)
	{
		return (short) (((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
	}

	/**
	 * For example { 0x12, 0x34, 0x56, 0x78 } gives 0x12345678. Needs at least four bytes.
	 */
	public static int toInt(byte[] data)
	{
		return ((data[0] & 0xFF) << 24) | ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
	}
}
