/*
 * Exposes Java byte channels to the native library as a native stream object. create packs the
 * read, write and file channels into one Data holder and binds it to ten static callback procs. It
 * then passes those procs to NCustomStreamCreateN, along with flags saying which channels are
 * non-null. When a proc is invoked, it recovers the Data from its pParam pointer and runs the
 * matching channel operation. Every proc catches any Throwable, records it with
 * NResult.setLastError and returns that code, or 0 on success, so Java exceptions never cross into
 * native code.
 */
package com.pelnenor.io;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NCallback;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

final class NCustomStream extends NStream {
	static {
		// Binds the native methods declared below to the core library. The type map entry lets a
		// native handle of this type be wrapped through the private constructor with claimHandle
		// false.
		Native.register(NCustomStream.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NCustomStreamTypeOf(rhValue);
			}
		}, NCustomStream.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NCustomStream(handle, false);
			}
		});
	}

	/**
	 * disposeHandle stays true only if fromHandle throws, so the type handle is unreferenced on
	 * failure and is otherwise owned by the returned NType.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCustomStreamTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		boolean disposeHandle = true;
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			disposeHandle = false;
			return value;
		} finally {
			NObject.unref(disposeHandle ? hValue : null);
		}
	}

	/**
	 * These are created once in the static block below and shared by every stream; per-stream
	 * state lives only in the Data bound to each callback handle.
	 */
	private static final NCustomStreamFlushProc flushProc;
	private static final NCustomStreamGetLengthProc getLengthProc;
	private static final NCustomStreamSetLengthProc setLengthProc;
	private static final NCustomStreamGetPositionProc getPositionProc;
	private static final NCustomStreamSetPositionProc setPositionProc;
	private static final NCustomStreamSeekProc seekProc;
	private static final NCustomStreamReadByteProc readByteProc;
	private static final NCustomStreamReadProc readProc;
	private static final NCustomStreamWriteByteProc writeByteProc;
	private static final NCustomStreamWriteProc writeProc;

	static {
		flushProc = new NCustomStreamFlushProc() {

			@Override
			public int invoke(Pointer pParam) {
				try {
					Data data = (Data) NTypes.getObjectFromPointer(pParam);
					// Forces content only, since metaData is false; force skips a null file
					// channel, so a stream built without one still flushes and returns 0.
					force(data.fch, false);
					return 0;
				} catch (Throwable th) {
					return NResult.setLastError(th);
				}
			}
		};
		getLengthProc = new NCustomStreamGetLengthProc() {

			@Override
			public int invoke(Pointer pValue, Pointer pParam) {
				try {
					Data data = (Data) NTypes.getObjectFromPointer(pParam);
					// This proc and the other length and position procs need fch to be non-null;
					// without a file channel, the resulting exception comes back as an error code
					// through the catch.
					pValue.setLong(0, data.fch.size());
					return 0;
				} catch (Throwable th) {
					return NResult.setLastError(th);
				}
			}
		};
		setLengthProc = new NCustomStreamSetLengthProc() {

			@Override
			public int invoke(long value, Pointer pParam) {
				try {
					Data data = (Data) NTypes.getObjectFromPointer(pParam);
					// size only shrinks the file: with a 100-byte file, 50 truncates it to 50
					// bytes, while 150 throws and is reported as an error code.
					size(data.fch, value);
					return 0;
				} catch (Throwable th) {
					return NResult.setLastError(th);
				}
			}
		};
		getPositionProc = new NCustomStreamGetPositionProc() {

			@Override
			public int invoke(Pointer pValue, Pointer pParam) {
				try {
					Data data = (Data) NTypes.getObjectFromPointer(pParam);
					pValue.setLong(0, data.fch.position());
					return 0;
				} catch (Throwable th) {
					return NResult.setLastError(th);
				}
			}
		};
		setPositionProc = new NCustomStreamSetPositionProc() {

			@Override
			public int invoke(long value, Pointer pParam) {
				try {
					Data data =  (Data) NTypes.getObjectFromPointer(pParam);
					data.fch.position(value);
					return 0;
				} catch (Throwable th) {
					return NResult.setLastError(th);
				}
			}
		};
		seekProc = new NCustomStreamSeekProc() {

			@Override
			public int invoke(long offset, int origin, Pointer pParam) {
				try {
					Data data = (Data) NTypes.getObjectFromPointer(pParam);
					// The native origin code is mapped through NSeekOrigin.get; seek rejects a
					// null origin with NullPointerException, which the catch turns into an error
					// code.
					seek(data.fch, offset, NSeekOrigin.get(origin));
					return 0;
				} catch (Throwable th) {
					return NResult.setLastError(th);
				}
			}
		};
		readByteProc = new NCustomStreamReadByteProc() {

			@Override
			public int invoke(Pointer pValue, Pointer pParam) {
				try {
					Data data = (Data) NTypes.getObjectFromPointer(pParam);
					// readByte yields 0 to 255 for a byte or -1 at end of stream, and that int is
					// stored in the 4-byte slot at pValue.
					pValue.setInt(0, readByte(data.rbch, data.byteBuf));
					return 0;
				} catch (Throwable th) {
					return NResult.setLastError(th);
				}
			}
		};
		readProc = new NCustomStreamReadProc() {

			@Override
			public int invoke(Pointer pBuffer, NativeSize bufferSize, Pointer pSizeRead, Pointer pParam) {
				try {
					int v;
					// A zero-sized request reports 0 bytes read without resolving pParam or
					// touching the channel.
					if (bufferSize.longValue() == 0) {
						v = 0;
					} else {
						Data data = (Data) NTypes.getObjectFromPointer(pParam);
						// Wraps the caller's native memory as a direct ByteBuffer, so the channel
						// reads straight into it without an intermediate copy.
						ByteBuffer buffer = Native.getDirectByteBuffer(Pointer.nativeValue(pBuffer), bufferSize.longValue()).order(ByteOrder.nativeOrder());
						v = data.rbch.read(buffer);
						// End of stream (-1) is reported to the native side as 0 bytes read.
						if (v < 0) {
							v = 0;
						}
					}
					// The count must be written at the platform size width: 8 bytes when
					// NativeSize.SIZE is 8, otherwise 4.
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
		writeByteProc = new NCustomStreamWriteByteProc() {

			@Override
			public int invoke(byte value, Pointer pParam) {
				try {
					Data data = (Data) NTypes.getObjectFromPointer(pParam);
					writeByte(data.wbch, data.byteBuf, value);
					return 0;
				} catch (Throwable th) {
					return NResult.setLastError(th);
				}
			}
		};
		writeProc = new NCustomStreamWriteProc() {

			@Override
			public int invoke(Pointer pBuffer, NativeSize bufferSize, Pointer pParam) {
				try {
					if (bufferSize.longValue() != 0) {
						Data data = (Data) NTypes.getObjectFromPointer(pParam);
						ByteBuffer buffer = Native.getDirectByteBuffer(Pointer.nativeValue(pBuffer), bufferSize.longValue()).order(ByteOrder.nativeOrder());
						// One write call must consume the whole buffer; a partial write, e.g. 3 of
						// 10 bytes, becomes an IOException and so an error code, with no retry.
						int v = data.wbch.write(buffer);
						if (v != bufferSize.longValue()) {
							throw new IOException("Can not write required amount of bytes to a WritableFileChannel");
						}
					}
					return 0;
				} catch (Throwable th) {
					return NResult.setLastError(th);
				}
			}
		};
	}

	private static void force(FileChannel fch, boolean metaData) throws IOException {
		if (fch != null) {
			fch.force(metaData);
		}
	}

	private static void size(FileChannel fch, long value) throws IOException {
		long size = fch.size();
		if (value > size) {
			throw new UnsupportedOperationException("Extending the size of the stream wrapping a FileChannel is not supported");
		} else {
			fch.truncate(value);
		}
	}

	/**
	 * BEGIN uses offset as is, CURRENT adds it to the channel position and END adds it to the
	 * channel size. For example, END with size 100 and offset -10 gives 90, and CURRENT at 40 with
	 * offset 5 gives 45.
	 */
	private static void seek(FileChannel fch, long offset, NSeekOrigin origin) throws IOException {
		if (origin == null) {
			throw new NullPointerException("origin");
		}
		long position;
		long pos;
		switch (origin) {
		case BEGIN:
			pos = offset;
			break;
		case CURRENT:
			pos = fch.position();
			if (offset <= 0 && offset + Long.MAX_VALUE < pos || offset > 0 && offset + Long.MIN_VALUE > pos) {
				throw new ArithmeticException();
			}
			pos += offset;
			break;
		case END:
			pos = fch.size();
			if (offset <= 0 && offset + Long.MAX_VALUE < pos || offset > 0 && offset + Long.MIN_VALUE > pos) {
				throw new ArithmeticException();
			}
			pos += offset;
			break;
		default:
			throw new UnsupportedOperationException();
		}
		position = pos;
		// FileChannel.position rejects a negative result with IllegalArgumentException.
		fch.position(position);
	}

	/**
	 * Reads one byte into the shared one-byte buffer: limit(1) and rewind reset it to position 0.
	 * The loop retries while the channel reports 0 bytes and ends only on a byte or on end of
	 * stream.
	 */
	private static int readByte(ReadableByteChannel rbch, ByteBuffer buffer) throws IOException {
		int r;
		((Buffer) buffer).limit(1);
		((Buffer) buffer).rewind();
		do {
			r = rbch.read(buffer);
		} while (r == 0);
		if (r == -1) {
			return -1;
		}
		((Buffer) buffer).flip();
		// flip makes the stored byte readable. Masking with 0xFF turns a byte such as 0xFF into
		// 255, so it cannot be mistaken for the -1 end marker.
		return buffer.get() & 0xFF;
	}

	/**
	 * rewind then put leaves position 1, and flip turns that into position 0 and limit 1, so
	 * exactly one byte is written; any other count raises IOException.
	 */
	private static void writeByte(WritableByteChannel wbch, ByteBuffer buffer, byte value) throws IOException {
		((Buffer) buffer).rewind();
		buffer.put(value);
		((Buffer) buffer).flip();
		if (wbch.write(buffer) != 1) {
			throw new IOException("Can not write a byte to a channel");
		}
	}

	/**
	 * All ten callback handles are bound to the same Data, so each proc sees only this stream's
	 * channels.
	 */
	private static HNObject create(ReadableByteChannel rbch, WritableByteChannel wbch, FileChannel fch) {
		Data data = new Data(rbch, wbch, fch);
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
			hFlush = NTypes.createCallback(flushProc, data);
			hGetLength = NTypes.createCallback(getLengthProc, data);
			hSetLength = NTypes.createCallback(setLengthProc, data);
			hGetPosition = NTypes.createCallback(getPositionProc, data);
			hSetPosition = NTypes.createCallback(setPositionProc, data);
			hSeek = NTypes.createCallback(seekProc, data);
			hReadByte = NTypes.createCallback(readByteProc, data);
			hRead = NTypes.createCallback(readProc, data);
			hWriteByte = NTypes.createCallback(writeByteProc, data);
			hWrite = NTypes.createCallback(writeProc, data);

			HNObjectByReference rhStream = new HNObjectByReference();
			NResult.check(NCustomStreamCreateN(rbch != null, wbch != null, fch != null, hFlush, hGetLength, hSetLength, hGetPosition,
					hSetPosition, hSeek, hReadByte, hRead, hWriteByte, hWrite, rhStream));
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

	private NCustomStream(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Passes true for claimHandle because create returns a handle freshly produced by
	 * NCustomStreamCreateN.
	 */
	NCustomStream(ReadableByteChannel rbch, WritableByteChannel wbch, FileChannel fch) {
		this(create(rbch, wbch, fch), true);
	}

	static native int NCustomStreamTypeOf(HNObjectByReference rhValue);

	static native int NCustomStreamCreateN(boolean hasReadChannel, boolean hasWriteChannel, boolean hasFileChannel, HNCallback hFlush,
			HNCallback hGetLength, HNCallback hSetLength, HNCallback hGetPosition, HNCallback hSetPosition, HNCallback hSeek, HNCallback hReadByte,
			HNCallback hRead, HNCallback hWriteByte, HNCallback hWrite, HNObjectByReference rhStream);

	/**
	 * Per-stream state reached from every callback through pParam. Any of the three channels may
	 * be null, and byteBuf is one heap byte reused by readByte and writeByte, so single-byte calls
	 * allocate nothing.
	 */
	private static final class Data {
		public ReadableByteChannel rbch;
		public WritableByteChannel wbch;
		public FileChannel fch;
		private ByteBuffer byteBuf;

		public Data(ReadableByteChannel rbch, WritableByteChannel wbch, FileChannel fch) {
			this.rbch = rbch;
			this.wbch = wbch;
			this.fch = fch;
			this.byteBuf = ByteBuffer.allocate(1);
		}
	}

	/**
	 * Each Proc interface fixes the Java signature of one native callback. pParam is the pointer
	 * from which NTypes.getObjectFromPointer recovers the Data, while pValue and pSizeRead point
	 * at native memory the proc fills in.
	 */
	interface NCustomStreamFlushProc extends NCallback {

		int invoke(Pointer pParam);
	}

	interface NCustomStreamGetLengthProc extends NCallback {

		int invoke(Pointer pValue, Pointer pParam);
	}

	interface NCustomStreamSetLengthProc extends NCallback {

		int invoke(long value, Pointer pParam);
	}

	interface NCustomStreamGetPositionProc extends NCallback {

		int invoke(Pointer pValue, Pointer pParam);
	}

	interface NCustomStreamSetPositionProc extends NCallback {

		int invoke(long value, Pointer pParam);
	}

	interface NCustomStreamSeekProc extends NCallback {

		int invoke(long offset, int origin, Pointer pParam);
	}

	interface NCustomStreamReadByteProc extends NCallback {

		int invoke(Pointer pValue, Pointer pParam);
	}

	interface NCustomStreamReadProc extends NCallback {

		int invoke(Pointer pBuffer, NativeSize bufferSize, Pointer pSizeRead, Pointer pParam);
	}

	interface NCustomStreamWriteByteProc extends NCallback {

		int invoke(byte value, Pointer pParam);
	}

	interface NCustomStreamWriteProc extends NCallback {

		int invoke(Pointer pBuffer, NativeSize bufferSize, Pointer pParam);
	}
}
