/*
 * Presents a java.nio ByteBuffer to the native library as a custom stream. Each static callback
 * recovers the buffer from its parameter pointer through NTypes.getObjectFromPointer and works on
 * the buffer's position and limit; the limit serves as the stream length. Exceptions become native
 * error codes through NResult.setLastError. create binds every callback to one buffer, builds the
 * native stream with read and write flags taken from NFileAccess, and the constructors wrap the
 * returned handle. Reads and writes move the buffer's own position, so the caller's buffer changes
 * as the stream is used.
 */
package com.pelnenor.io;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ByteBufferStream extends NStream {

	/**
	 * The buffer has no pending output, so flushing only reports success with 0.
	 */
	private static final NCustomStream.NCustomStreamFlushProc flushProc = new NCustomStream.NCustomStreamFlushProc() {
		@Override
		public int invoke(Pointer pParam) {
			return 0;
		}
	};

	private static final NCustomStream.NCustomStreamGetLengthProc getLengthProc = new NCustomStream.NCustomStreamGetLengthProc() {
		@Override
		public int invoke(Pointer pValue, Pointer pParam) {
			try {
				// The stream length is the buffer's limit, not its capacity, so bytes between
				// limit and capacity are not visible to the native side.
				pValue.setLong(0, ((ByteBuffer) NTypes.getObjectFromPointer(pParam)).limit());
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private static final NCustomStream.NCustomStreamSetLengthProc setLengthProc = new NCustomStream.NCustomStreamSetLengthProc() {
		@Override
		public int invoke(long value, Pointer pParam) {
			try {
				ByteBuffer buffer = (ByteBuffer) NTypes.getObjectFromPointer(pParam);
				// Buffer indices are ints, so larger lengths are rejected. A negative value
				// reaches limit(), which throws IllegalArgumentException; the catch turns that
				// into an error code. If the position is past the new limit, Buffer.limit pulls
				// the position back to it.
				if (value > Integer.MAX_VALUE) {
					throw new ArithmeticException();
				}
				((Buffer) buffer).limit((int) value);
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private static final NCustomStream.NCustomStreamGetPositionProc getPositionProc = new NCustomStream.NCustomStreamGetPositionProc() {
		@Override
		public int invoke(Pointer pValue, Pointer pParam) {
			try {
				pValue.setLong(0, ((ByteBuffer) NTypes.getObjectFromPointer(pParam)).position());
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private static final NCustomStream.NCustomStreamSetPositionProc setPositionProc = new NCustomStream.NCustomStreamSetPositionProc() {
		@Override
		public int invoke(long value, Pointer pParam) {
			try {
				ByteBuffer buffer = (ByteBuffer) NTypes.getObjectFromPointer(pParam);
				// Same int range rule as the length setter. Positions below zero or above the
				// limit make Buffer.position throw, which is reported as an error code.
				if (value > Integer.MAX_VALUE) {
					throw new ArithmeticException();
				}
				((Buffer) buffer).position((int) value);
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private static final NCustomStream.NCustomStreamSeekProc seekProc = new NCustomStream.NCustomStreamSeekProc() {
		@Override
		public int invoke(long offset, int origin, Pointer pParam) {
			try {
				ByteBuffer buffer = (ByteBuffer) NTypes.getObjectFromPointer(pParam);
				seek(buffer, offset, NSeekOrigin.get(origin));
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private static final NCustomStream.NCustomStreamReadByteProc readByteProc = new NCustomStream.NCustomStreamReadByteProc() {
		@Override
		public int invoke(Pointer pValue, Pointer pParam) {
			try {
				ByteBuffer buffer = (ByteBuffer) NTypes.getObjectFromPointer(pParam);
				// The byte is widened without sign, so 0xF0 is reported as 240. At end of data -1
				// is reported instead, and the position does not move.
				pValue.setInt(0, buffer.remaining() > 0 ? buffer.get() & 0xFF : -1);
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private static final NCustomStream.NCustomStreamReadProc readProc = new NCustomStream.NCustomStreamReadProc() {
		@Override
		public int invoke(Pointer pBuffer, NativeSize bufferSize, Pointer pSizeRead, Pointer pParam) {
			try {
				int v;
				// A zero-sized request skips wrapping the native memory and reports 0 bytes read.
				if (bufferSize.longValue() != 0) {
					ByteBuffer buffer = (ByteBuffer) NTypes.getObjectFromPointer(pParam);
					// Wraps the caller's native memory as a direct buffer, so the put calls below
					// write straight into it.
					ByteBuffer b = Native.getDirectByteBuffer(Pointer.nativeValue(pBuffer), bufferSize.longValue()).order(
						ByteOrder.nativeOrder());
					// When the destination is smaller than what is left, a duplicate limited to
					// the destination size is copied. The source position is then advanced by
					// hand, because the duplicate's position is separate. Example: position 10,
					// remaining 100, capacity 40 gives duplicate limit 50; bytes 10..49 are copied
					// and the position becomes 50.
					if (b.capacity() >= buffer.remaining()) {
						b.put(buffer);
					} else {
						b.put((ByteBuffer) ((Buffer) buffer.duplicate()).limit(buffer.position() + b.capacity()));
						((Buffer) buffer).position(buffer.position() + b.capacity());
					}
					// The count read is how far the destination advanced; it is 0 when the buffer
					// was already at its limit.
					v = b.position();
				} else {
					v = 0;
				}
				// The count is written with the width of the native size type, 8 bytes or
				// otherwise 4.
				if (NativeSize.SIZE == 8) {
					pSizeRead.setLong(0, v);
				} else {
					pSizeRead.setInt(0, v);
				}
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private static final NCustomStream.NCustomStreamWriteByteProc writeByteProc = new NCustomStream.NCustomStreamWriteByteProc() {
		@Override
		public int invoke(byte value, Pointer pParam) {
			try {
				ByteBuffer buffer = (ByteBuffer) NTypes.getObjectFromPointer(pParam);
				// A full buffer throws BufferOverflowException, and a read-only one throws
				// ReadOnlyBufferException. Both become error codes; the buffer never grows.
				buffer.put(value);
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private static final NCustomStream.NCustomStreamWriteProc writeProc = new NCustomStream.NCustomStreamWriteProc() {
		@Override
		public int invoke(Pointer pBuffer, NativeSize bufferSize, Pointer pParam) {
			try {
				if (bufferSize.longValue() != 0) {
					ByteBuffer buffer = (ByteBuffer) NTypes.getObjectFromPointer(pParam);
					ByteBuffer b = Native.getDirectByteBuffer(Pointer.nativeValue(pBuffer), bufferSize.longValue()).order(
						ByteOrder.nativeOrder());
					// If fewer bytes remain in the buffer than were supplied, put throws
					// BufferOverflowException and no bytes are stored.
					buffer.put(b);
				}
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	/**
	 * Gets the native type handle for custom streams and wraps it. If fromHandle throws, hValue is
	 * still set and the finally block releases it.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCustomStream.NCustomStreamTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			value = fromHandle(hValue, true, true, NType.class);
			// The handle is now owned by the returned object
			hValue = null;
		} finally {
			unref(hValue);
		}
		return value;
	}

	/**
	 * Target positions: BEGIN uses offset as given; CURRENT adds it to the position; END adds it
	 * to the limit. Example: limit 100 with END and offset -10 gives position 90.
	 */
	private static void seek(ByteBuffer buffer, long offset, NSeekOrigin origin) throws IOException {
		if (origin == null)
			throw new NullPointerException("origin");
		long position;
		switch (origin) {
		case BEGIN:
			position = offset;
			break;
		case CURRENT:
			position = buffer.position();
			if (offset > 0 && offset + Long.MIN_VALUE > position || offset <= 0 && offset + Long.MAX_VALUE < position) {
				throw new ArithmeticException();
			}
			position += offset;
			break;
		case END:
			position = buffer.limit();
			if (offset > 0 && offset + Long.MIN_VALUE > position || offset <= 0 && offset + Long.MAX_VALUE < position) {
				throw new ArithmeticException();
			}
			position += offset;
			break;
		default:
			throw new UnsupportedOperationException();
		}
		// Negative targets, or targets past the limit, pass this check but make Buffer.position
		// throw IllegalArgumentException.
		if (position > Integer.MAX_VALUE) {
			throw new ArithmeticException();
		}
		((Buffer) buffer).position((int) position);
	}

	private static HNObject create(ByteBuffer buffer, NFileAccess access) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		if (access == null) {
			throw new NullPointerException("access");
		}
		HNCallback hFlush = null;
		HNCallback hGetLength = null;
		HNCallback hSetLength = null;
		HNCallback hGetPosition = null;
		HNCallback hSetPosition = null;
		HNCallback hSeek = null;
		HNCallback hReadByte = null;
		HNCallback hRead = null;
		HNCallback hWriteByte = null;
		HNCallback hWrite = null;
		try {
			hFlush = NTypes.createCallback(flushProc, buffer);
			hGetLength = NTypes.createCallback(getLengthProc, buffer);
			hSetLength = NTypes.createCallback(setLengthProc, buffer);
			hGetPosition = NTypes.createCallback(getPositionProc, buffer);
			hSetPosition = NTypes.createCallback(setPositionProc, buffer);
			hSeek = NTypes.createCallback(seekProc, buffer);
			hReadByte = NTypes.createCallback(readByteProc, buffer);
			hRead = NTypes.createCallback(readProc, buffer);
			hWriteByte = NTypes.createCallback(writeByteProc, buffer);
			hWrite = NTypes.createCallback(writeProc, buffer);
			HNObjectByReference rhStream = new HNObjectByReference();
			// Reading is enabled for READ and READ_WRITE, and writing for WRITE and READ_WRITE.
			NResult.check(NCustomStream.NCustomStreamCreateN(access == NFileAccess.READ || access == NFileAccess.READ_WRITE,
				access == NFileAccess.WRITE || access == NFileAccess.READ_WRITE, true, hFlush, hGetLength, hSetLength,
				hGetPosition, hSetPosition, hSeek, hReadByte, hRead, hWriteByte, hWrite, rhStream));
			return rhStream.getValue();
		} finally {
			NTypes.free(hFlush);
			NTypes.free(hGetLength);
			NTypes.free(hSetLength);
			NTypes.free(hGetPosition);
			NTypes.free(hSetPosition);
			NTypes.free(hSeek);
			NTypes.free(hReadByte);
			NTypes.free(hRead);
			NTypes.free(hWriteByte);
			NTypes.free(hWrite);
		}
	}

	private ByteBufferStream(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	ByteBufferStream(ByteBuffer buffer) {
		// With no access given, the stream is read-only.
		this(create(buffer, NFileAccess.READ), true);
	}

	ByteBufferStream(ByteBuffer buffer, NFileAccess access) {
		this(create(buffer, access), true);
	}

}
