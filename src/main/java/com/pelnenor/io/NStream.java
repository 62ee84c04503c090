/*
 * Wraps a native stream handle as a Java ByteChannel. Static factories adapt Java streams and
 * channels: an NStream argument shares its existing handle under an extra reference, file-backed
 * inputs go through their FileChannel with an access mode, and other channels are wrapped in an
 * NCustomStream. Instance methods pass the handle from getHandle to a registered native function
 * and run the returned status through NResult's checks. The read and write methods also move the
 * ByteBuffer position by the bytes moved. An instance counts as open until it is disposed, and the
 * check helpers run that test before the read or write ability is checked.
 */
package com.pelnenor.io;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.Channels;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.NonReadableChannelException;
import java.nio.channels.NonWritableChannelException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

@SuppressWarnings("serial")
public class NStream extends NObject implements ByteChannel {

	static {
		// Binds every private static native method declared below to the native library, so this
		// must run before any of them is called.
		Native.register(NStream.class, NCore.NATIVE_LIBRARY);
		// The registered factory wraps a handle with claimHandle false. It is listed together with
		// the subclasses and NIOTypes, all of which are handled by the same mapping.
		NTypeMap.add(new NCore.NativeTypeOf() {@Override public int typeOf(HNObjectByReference rhValue) { return NStreamTypeOf(rhValue); }}, NStream.class,
				new FromHandle() {@Override public NObject fromHandle(HNObject handle) { return new NStream(handle, false); }}, NFileStream.class, NMemoryStream.class,
				NBufferedStream.class, NCustomStream.class, NIOTypes.class);
	}

	private static NStream fromStream(NStream source) {
		HNObject handle = source.getHandle();
		// Takes an extra native reference so the source and the new object each own one. If
		// fromHandle throws, handle is still non-null and the finally block drops that extra
		// reference.
		ref(handle);
		try {
			NStream stream = fromHandle(handle, NStream.class);
			// Ownership of the extra reference passes to the returned object
			handle = null;
			return stream;
		} finally {
			unref(handle);
		}
	}

	private static NStream fromChannels(ReadableByteChannel rbch, WritableByteChannel wbch, FileChannel fch) {
		// The three channels go to NCustomStream unchanged. A null argument means that role is not
		// supplied, for example (ch, null, null) for a read-only channel.
		return new NCustomStream(rbch, wbch, fch);
	}

	/**
	 * @return Returns the native type object associated to this object.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NStreamTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// Clearing the local hands the reference to the returned NType so the finally block
			// does not release it. If fromHandle throws, the finally block unrefs the handle
			// instead.
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Creates new NStream class from an InputStream object.
	 * @param in InputStream object.
	 * @return New NStream class from InputStream object.
	 */
	public static NStream fromInputStream(InputStream in) {
		if (in == null) {
			throw new NullPointerException("in");
		}
		// A FileInputStream goes through its FileChannel so the stream also gets a file channel.
		// Any other InputStream becomes a ReadableByteChannel, which selects the read-only
		// fromChannel overload.
		if (in instanceof FileInputStream) {
			return fromInputStream((FileInputStream) in);
		}
		return fromChannel(Channels.newChannel(in));
	}

	/**
	 * Creates new NStream class from an OutputStream object.
	 * @param out OutputStream object.
	 * @return New NStream class from OutputStream object.
	 */
	public static NStream fromOutputStream(OutputStream out) {
		if (out == null) {
			throw new NullPointerException("out");
		}
		if (out instanceof FileOutputStream) {
			return fromOutputStream((FileOutputStream) out);
		}
		// Channels.newChannel on an OutputStream yields a WritableByteChannel, so the resulting
		// stream is write-only.
		return fromChannel(Channels.newChannel(out));
	}

	/**
	 * Creates new NStream class from a FileInputStream object.
	 * @param in FileInputStream object.
	 * @return New NStream class from a FileInputStream object.
	 */
	public static NStream fromInputStream(FileInputStream in) {
		if (in == null) {
			throw new NullPointerException("in");
		}
		return fromChannel(in.getChannel(), NFileAccess.READ);
	}

	/**
	 * Creates new NStream class from a FileOutputStream object.
	 * @param out FileOutputStream object.
	 * @return New NStream class from a FileOutputStream object.
	 */
	public static NStream fromOutputStream(FileOutputStream out) {
		if (out == null) {
			throw new NullPointerException("out");
		}
		return fromChannel(out.getChannel(), NFileAccess.WRITE);
	}

	/**
	 * Creates new NStream class from a RandomAccessFile object.
	 * @param raf RandomAccessFile object.
	 * @return New NStream class.
	 */
	public static NStream fromRandomAccessFile(RandomAccessFile raf) {
		// Defaults to READ_WRITE access on the file's channel.
		return fromRandomAccessFile(raf, NFileAccess.READ_WRITE);
	}

	public static NStream fromRandomAccessFile(RandomAccessFile raf, NFileAccess fa) {
		if (raf == null) {
			throw new NullPointerException("raf");
		}
		return fromChannel(raf.getChannel(), fa);
	}

	/**
	 * Creates new NStream class from a ReadableByteChannel object.
	 * @param ch ReadableByteChannel object.
	 * @return New NStream class from ReadableByteChannel object.
	 */
	public static NStream fromChannel(ReadableByteChannel ch) {
		if (ch == null) {
			throw new NullPointerException("ch");
		}
		// NStream itself implements ByteChannel, so it is tested first and shared rather than
		// wrapped a second time in a custom stream.
		if (ch instanceof NStream) {
			return fromStream((NStream) ch);
		}
		if (ch instanceof FileChannel) {
			// A FileChannel arriving through this overload is opened for READ only, even if the
			// channel could also write.
			return fromChannel((FileChannel) ch, NFileAccess.READ);
		}
		return fromChannels(ch, null, null);
	}

	/**
	 * Creates new NStream class from an WritableByteChannel object.
	 * @param ch WritableByteChannel object.
	 * @return New NStream class from WritableByteChannel object.
	 */
	public static NStream fromChannel(WritableByteChannel ch) {
		if (ch == null) {
			throw new NullPointerException("ch");
		}
		if (ch instanceof NStream) {
			return fromStream((NStream) ch);
		}
		if (ch instanceof FileChannel) {
			return fromChannel((FileChannel) ch, NFileAccess.WRITE);
		}
		return fromChannels(null, ch, null);
	}

	/**
	 * Creates new NStream class from an ByteChannel object.
	 * @param ch ByteChannel object.
	 * @return New NStream class from ByteChannel object.
	 */
	public static NStream fromChannel(ByteChannel ch) {
		if (ch == null) {
			throw new NullPointerException("ch");
		}
		if (ch instanceof NStream) {
			return fromStream((NStream) ch);
		}
		if (ch instanceof FileChannel) {
			return fromChannel((FileChannel) ch, NFileAccess.READ_WRITE);
		}
		// The same ByteChannel serves as both the readable and the writable side, with no file
		// channel.
		return fromChannels(ch, ch, null);
	}

	/**
	 * Creates new NStream class from a FileChannel object.
	 * @param ch FileChannel object.
	 * @return New NStream class from FileChannel object.
	 */
	public static NStream fromChannel(FileChannel ch) {
		return fromChannel(ch, NFileAccess.READ_WRITE);
	}

	public static NStream fromChannel(FileChannel ch, NFileAccess fa) {
		if (ch == null) {
			throw new NullPointerException("ch");
		}
		if (fa == null) {
			throw new NullPointerException("fa");
		}
		// The access mode decides which roles get the channel. READ gives (ch, null, ch), WRITE
		// gives (null, ch, ch) and READ_WRITE gives (ch, ch, ch), and the file channel is always
		// passed.
		return fromChannels(fa == NFileAccess.READ || fa == NFileAccess.READ_WRITE ? ch : null, fa == NFileAccess.WRITE || fa == NFileAccess.READ_WRITE ? ch : null, ch);
	}

	/**
	 * Returns thread safe synchronized stream wrapper.
	 * @param stream Stream to wrap.
	 * @return Synchronized stream wrapper.
	 */
	public static NStream getSynchronized(NStream stream) {
		if (stream == null) {
			throw new NullPointerException("stream");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		// The native call returns a new handle to a synchronized wrapper around the given stream.
		// The wrapper is owned by the returned object through the same hand-off pattern as
		// nativeTypeOf.
		NResult.check(NStreamSynchronized(stream.getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NStream value = fromHandle(hValue, NStream.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Returns an <c>NStream</c> object with no data source or repository
	 * @return NStream object with no data source or repository
	 */
	public static NStream getNull() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NStreamGetNull(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Same ownership hand-off as nativeTypeOf. The null stream comes from the native
			// library and is wrapped like any other handle.
			NStream value = fromHandle(hValue, true, true, NStream.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	protected NStream(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Used by the ByteChannel-style methods, which must report a disposed stream as
	 * ClosedChannelException.
	 */
	protected final void checkIsOpen() throws ClosedChannelException {
		if (!isOpen()) {
			throw new ClosedChannelException();
		}
	}

	protected final void checkCanRead() throws ClosedChannelException {
		// Openness is checked first, so a closed stream reports ClosedChannelException rather than
		// NonReadableChannelException.
		checkIsOpen();
		if (!canRead()) {
			throw new NonReadableChannelException();
		}
	}

	protected final void checkCanWrite() throws ClosedChannelException {
		checkIsOpen();
		if (!canWrite()) {
			throw new NonWritableChannelException();
		}
	}

	protected final void checkCanReadUnchecked() {
		// These unchecked variants serve asInputStream and asOutputStream, which do not declare
		// IOException. A missing ability is reported as UnsupportedOperationException instead.
		check();
		if (!canRead()) {
			throw new UnsupportedOperationException("The stream does not support read");
		}
	}

	protected final void checkCanWriteUnchecked() {
		check();
		if (!canWrite()) {
			throw new UnsupportedOperationException("The stream does not support write");
		}
	}

	/**
	 * Returns standard input stream wrapper for this NStream
	 * @return InputStream wrapper
	 */
	public final InputStream asInputStream() {
		checkCanReadUnchecked();
		// The returned InputStream reads through this channel's read(ByteBuffer).
		return Channels.newInputStream(this);
	}

	/**
	 * Returns standard output stream wrapper for this NStream
	 * @return OutputStream wrapper
	 */
	public final OutputStream asOutputStream() {
		checkCanWriteUnchecked();
		return Channels.newOutputStream(this);
	}

	public final void copyTo(NStream stream) throws IOException {
		if (stream == null) {
			throw new NullPointerException("stream");
		}
		// Copies from this stream into the given stream, with the native status passed through the
		// unchecked, IO and general checks in turn.
		NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NStreamCopyTo(getHandle(), stream.getHandle()))));
	}

	public final void copyFrom(NStream stream, int bufferSize) throws IOException {
		if (stream == null) {
			throw new NullPointerException("stream");
		}
		if (bufferSize < 0) {
			throw new IllegalArgumentException("bufferSize is less than zero");
		}
		// The order is reversed here: the argument is the source and this stream is the
		// destination. A bufferSize of zero is accepted and passed on.
		NResult.checkAll(NResult.checkIO(
				NResult.checkUnchecked(NStreamCopyToWithBufferSize(stream.getHandle(), getHandle(), new NativeSize(bufferSize)))));
	}

	public final boolean canRead() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NStreamCanRead(getHandle(), rValue));
		return rValue.getValue();
	}

	public final boolean canWrite() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NStreamCanWrite(getHandle(), rValue));
		return rValue.getValue();
	}

	public final boolean canSeek() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NStreamCanSeek(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Only flushes the native stream after the open check.
	 */
	public final void force(boolean metaData) throws IOException {
		checkIsOpen();
		NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NStreamFlush(getHandle()))));
	}

	public final long size() throws IOException {
		checkIsOpen();
		LongByReference rValue = new LongByReference();
		NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NStreamGetLength(getHandle(), rValue))));
		return rValue.getValue();
	}

	public final NStream truncate(long size) throws IOException {
		// The native length is set only when the requested size is not larger than the current
		// one. For example, with a length of 100, truncate(40) sets 40 and truncate(150) leaves
		// the stream unchanged.
		if (size() >= size) {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NStreamSetLength(getHandle(), size))));
		}
		return this;
	}

	public final long position() throws IOException {
		checkIsOpen();
		LongByReference rValue = new LongByReference();
		NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NStreamGetPosition(getHandle(), rValue))));
		return rValue.getValue();
	}

	public final NStream position(long newPosition) throws IOException {
		checkIsOpen();
		NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NStreamSetPosition(getHandle(), newPosition))));
		return this;
	}

	@Override
	public final boolean isOpen() {
		// Closing or disposing the object makes every method guarded by checkIsOpen throw
		// ClosedChannelException.
		return !isDisposed();
	}

	@Override
	public final int read(ByteBuffer dst) throws IOException {
		if (dst == null) {
			throw new NullPointerException("dst");
		}
		checkCanRead();
		NativeSizeByReference rSize = new NativeSizeByReference();
		// The finally block advances dst by whatever count the native call stored. The buffer
		// position therefore moves even when the status check throws after a partial read.
		try {
			NResult.checkAll(NResult.checkIO(
					NResult.checkUnchecked(NStreamRead(getHandle(), dst, new NativeSize(dst.remaining()), rSize))));
			// The count cannot exceed dst.remaining(), which is an int, so a negative value after
			// conversion cannot be a real count and is rejected.
			int value = rSize.getValue().intValue();
			if (value < 0) {
				throw new ArithmeticException();
			}
			// A count of zero is reported as -1, the end-of-stream value of ReadableByteChannel.
			return value == 0 ? -1 : value;
		} finally {
			((Buffer) dst).position(dst.position() + rSize.getValue().intValue());
		}
	}

	public final int read(NBuffer dst) throws IOException {
		if (dst == null) {
			throw new NullPointerException("dst");
		}
		checkCanRead();
		NativeSizeByReference rSize = new NativeSizeByReference();
		// The native call fills the NBuffer directly, so unlike the ByteBuffer overload there is
		// no position to adjust here.
		NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NStreamReadN(getHandle(), dst.getHandle(), rSize))));
		int value = rSize.getValue().intValue();
		if (value < 0) {
			throw new ArithmeticException();
		}
		return value == 0 ? -1 : value;
	}

	@Override
	public final int write(ByteBuffer src) throws IOException {
		if (src == null) {
			throw new NullPointerException("src");
		}
		checkCanWrite();
		// The remaining count is taken before the call and returned as the whole amount written.
		// After the call src's position is advanced by that count.
		int size = src.remaining();
		// The whole remaining count is passed as the size, and the method never reports a partial
		// write.
		NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NStreamWrite(getHandle(), src, new NativeSize(size)))));
		((Buffer) src).position(src.position() + size);
		return size;
	}

	public final int write(NBuffer src) throws IOException {
		if (src == null) {
			throw new NullPointerException("src");
		}
		checkCanWrite();
		NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NStreamWriteN(getHandle(), src.getHandle()))));
		// The return value is the NBuffer's full size narrowed to int. A size of 3,000,000,000
		// wraps to -1,294,967,296, and that negative value raises ArithmeticException.
		int value = (int) src.size();
		if (value < 0) {
			throw new ArithmeticException();
		}
		return value;
	}

	/**
	 * Each native function returns a status code and writes its result through the by-reference
	 * argument. The static block binds these declarations to the native library.
	 */
	private static native int NStreamCanRead(HNObject handle, BooleanByReference rValue);
	private static native int NStreamCanSeek(HNObject handle, BooleanByReference rValue);
	private static native int NStreamCanWrite(HNObject handle, BooleanByReference rValue);
	private static native int NStreamCopyTo(HNObject handle, HNObject destination);
	private static native int NStreamCopyToWithBufferSize(HNObject source, HNObject destination, NativeSize bufferSize);
	private static native int NStreamFlush(HNObject handle);
	private static native int NStreamGetLength(HNObject handle, LongByReference rValue);
	private static native int NStreamGetNull(HNObjectByReference rhValue);
	private static native int NStreamGetPosition(HNObject handle, LongByReference rValue);
	private static native int NStreamRead(HNObject handle, Buffer dst, NativeSize size, NativeSizeByReference rSize);
	private static native int NStreamReadByte(HNObject handle, IntByReference rValue);
	private static native int NStreamReadN(HNObject handle, HNObject dst, NativeSizeByReference rSize);
	private static native int NStreamSeek(HNObject handle, long offset, int origin);
	private static native int NStreamSetLength(HNObject handle, long size);
	private static native int NStreamSetPosition(HNObject handle, long newPosition);
	private static native int NStreamSynchronized(HNObject stream, HNObjectByReference rhValue);
	private static native int NStreamTypeOf(HNObjectByReference rhValue);
	private static native int NStreamWrite(HNObject handle, Buffer src, NativeSize size);
	private static native int NStreamWriteByte(HNObject handle, byte value);
	private static native int NStreamWriteN(HNObject handle, HNObject src);
}
