package com.pelnenor.io;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NMemoryType;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.Map;

/**
 * Represents buffer which provides access to the unmanaged memory.
 * 
 * <p>
 * A buffer is a continuous block of unmanaged memory. You can retrieve buffer
 * pointer.
 * </p>
 * 
 */
public final class NBuffer extends NObject {

	/**
	 * Pins the elements of a Java byte array for native use and releases them when this object is
	 * finalized. The array field keeps the array reachable for as long as the pinned address in
	 * elems may be used.
	 */
	private static final class Data {

		public final long elems;
		private byte[] array;

		public static Data create(byte[] array, int arrayOffset, int length) {
			if (arrayOffset < 0) {
				throw new IllegalArgumentException("arrayOffset is less than zero");
			}
			if (length < 0) {
				throw new IllegalArgumentException("length is less than zero");
			}
			// Checks for overflow before the sum is formed. Without it, arrayOffset
			// Integer.MAX_VALUE with length 1 would wrap to a negative sum and pass the bounds
			// check below.
			if (Integer.MAX_VALUE - length < arrayOffset) {
				throw new ArithmeticException();
			}
			// A null array counts as length 0, so null is accepted only with arrayOffset 0 and
			// length 0.
			if (arrayOffset + length > (array == null ? 0 : array.length)) {
				throw new IllegalArgumentException("arrayOffset plus length is greater than array length");
			}
			// With a null array there is nothing to pin, and the caller then passes a null pointer
			// with length 0.
			return array == null ? null : new Data(array);
		}

		private Data(byte[] array) {
			this.array = array;
			this.elems = NBufferJNI.getByteArrayElements(array);
		}

		@Override
		protected void finalize() throws Throwable {
			// Pinning can yield no address, and in that case there is nothing to release. The
			// array is cleared afterwards so the release cannot run twice.
			if (elems != 0 && array != null) {
				NBufferJNI.releaseByteArrayElements(array, elems);
				array = null;
			}
			super.finalize();
		}

	}

	/**
	 * One shared zero-length heap buffer. asByteBuffer returns it whenever the native buffer has
	 * no memory, because no direct view can be made over address 0.
	 */
	private static final ByteBuffer emptyBuffer;
	/**
	 * Maps views returned by asByteBuffer back to their NBuffer. Lookups are by identity, because
	 * ByteBuffer.equals compares remaining content and would match unrelated buffers. The map is
	 * synchronized because views may be looked up from any thread.
	 */
	private static final Map<ByteBuffer, NBuffer> bufferMap;

	static {
		// Must run before any native call in this class, including getEmpty further down in this
		// initializer.
		Native.register(NBuffer.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NBufferTypeOf(rhValue);
			}
		}, NBuffer.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NBuffer(handle, false);
			}
		});

		emptyBuffer = ByteBuffer.allocate(0);
		bufferMap = Collections.synchronizedMap(new WeakIdentityHashMap<ByteBuffer, NBuffer>());
		// Must follow both assignments above. It makes fromByteBuffer(emptyBuffer) return the
		// native empty instance.
		bufferMap.put(emptyBuffer, getEmpty());
	}

	@SuppressWarnings("unused")
	private static HNObject create(long size) {
		// Rejected here so that a negative long never reaches the unsigned native size type.
		if (size < 0) {
			throw new IllegalArgumentException("size is less than zero");
		}

		HNObjectByReference rhBuffer = new HNObjectByReference();
		NResult.check(NBufferCreate(new NativeSize(size), rhBuffer));

		return rhBuffer.getValue();
	}

	@SuppressWarnings("unused")
	private static HNObject create(Pointer ptr, long size, boolean ownsPtr) {
		if (size < 0) {
			throw new IllegalArgumentException("size is less than zero");
		}

		HNObjectByReference rhBuffer = new HNObjectByReference();
		NResult.check(NBufferCreateFromPtr(ptr, new NativeSize(size), ownsPtr, rhBuffer));

		return rhBuffer.getValue();
	}

	@SuppressWarnings("unused")
	private static HNObject create(Pointer ptr, long size, NMemoryType ptrType) {
		if (size < 0) {
			throw new IllegalArgumentException("size is less than zero");
		}

		HNObjectByReference rhBuffer = new HNObjectByReference();
		NResult.check(NBufferCreateFromPtrEx(ptr, new NativeSize(size), ptrType.getValue(), rhBuffer));

		return rhBuffer.getValue();
	}

	private static HNObject create(ByteBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		// Heap buffers go through the byte-array path, which pins the backing array. A read-only
		// heap buffer throws from array().
		if (!buffer.isDirect()) {
			return create(buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.remaining());
		}

		// The direct buffer is attached to the free callback, so the native side gets back the
		// same ByteBuffer when it frees the pointer.
		HNCallback hCallback = NTypes.createCallback(NTypes.getPointerFreeProc(), buffer);
		try {
			HNObjectByReference rhBuffer = new HNObjectByReference();
			NResult.check(NBufferCreateFromPtrWithFree(Native.getDirectBufferPointer(buffer).share(buffer.position()), new NativeSize(buffer.remaining()), hCallback, rhBuffer));
			return rhBuffer.getValue();
		} finally {
			// The local callback handle is released on both success and failure, once the native
			// call has returned.
			NTypes.free(hCallback);
		}
	}

	@SuppressWarnings("resource")
	private static HNObject create(byte[] array, int arrayOffset, int length) {
		// Validates the range and pins the array. The result is null only for a null array.
		final Data data = Data.create(array, arrayOffset, length);
		final HNCallback hCallback = NTypes.createCallback(NTypes.getPointerFreeProc(), data);
		try {
			HNObjectByReference rhBuffer = new HNObjectByReference();
			// The native pointer is the pinned base plus arrayOffset. For example, elems 0x1000
			// with arrayOffset 16 gives 0x1010, and length bytes are exposed from there.
			NResult.check(NBufferCreateFromPtrWithFree(data == null ? null : new Pointer(data.elems + arrayOffset), new NativeSize(length), hCallback, rhBuffer));
			return rhBuffer.getValue();
		} finally {
			NTypes.free(hCallback);
		}
	}

	private static HNObject create(NBuffer srcBuffer, long offset, long size) {
		if (srcBuffer == null) {
			throw new NullPointerException("srcBuffer");
		}
		if (offset < 0) {
			throw new IllegalArgumentException("offset is less than zero");
		}
		if (size < 0) {
			throw new IllegalArgumentException("size is less than zero");
		}

		HNObjectByReference rhBuffer = new HNObjectByReference();
		NResult.check(NBufferCreateFromBuffer(srcBuffer.getHandle(), new NativeSize(offset), new NativeSize(size), rhBuffer));

		return rhBuffer.getValue();
	}

	/**
	 * Gets actual native type of {@link NBuffer} or derived class.
	 * 
	 * @return The actual native type of this class.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBufferTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// After the handle has been wrapped, hValue is set to null, so the finally block
			// releases it only if the conversion failed.
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Gets {@link NBuffer} instance for given {@link ByteBuffer} instance.
	 * 
	 * <p>
	 * If the byte buffer was obtained from {@link #asByteBuffer()}, the
	 * underlying buffer (or a part of it) is returned, otherwise a new
	 * {@link NBuffer} instance is created.
	 * </p>
	 * 
	 * @param buffer
	 *            The {@link ByteBuffer} instance.
	 * @return A {@link NBuffer} instance, or <b>null</b> if <b>buffer</b> is
	 *         <b>null</b>.
	 * @see #fromArray(byte[])
	 */
	public static NBuffer fromByteBuffer(ByteBuffer buffer) {
		if (buffer == null) {
			return null;
		}
		// Only views returned by asByteBuffer, or emptyBuffer itself, are found here. Any other
		// buffer, including a slice of such a view, becomes a new NBuffer.
		NBuffer value = bufferMap.get(buffer);
		if (value == null) {
			return new NBuffer(buffer);
		}
		// A view still covering its whole capacity maps to the same native object, which gets one
		// more reference. Otherwise a sub-buffer is made from position with remaining bytes. For
		// example, capacity 100, position 10 and limit 50 give offset 10 and size 40.
		if (buffer.position() == 0 && buffer.remaining() == buffer.capacity()) {
			HNObject handle = value.getHandle();
			// The extra reference is taken before wrapping. Clearing handle after fromHandle hands
			// ownership to the result; if fromHandle throws, the finally block undoes the
			// reference.
			ref(handle);
			try {
				NBuffer result = fromHandle(handle, NBuffer.class);
				handle = null;
				return result;
			} finally {
				if (handle != null) {
					unref(handle);
				}
			}
		} else {
			return new NBuffer(value, buffer.position(), buffer.remaining());
		}
	}

	/**
	 * Creates {@link NBuffer} instance from given array of bytes chunk.
	 * 
	 * @param array
	 *            The array instance.
	 * @return A new {@link NBuffer} instance.
	 * @see #fromByteBuffer(ByteBuffer)
	 */
	public static NBuffer fromArray(byte[] array) {
		return array == null ? null : new NBuffer(array);
	}

	/**
	 * Gets empty (zero length) instance to be used in operations which expects
	 * non-NULL buffer.
	 * 
	 * @return The empty instance (without underlying data buffer).
	 */
	public static NBuffer getEmpty() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBufferGetEmpty(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Same ownership hand-over as in nativeTypeOf: the handle is released only if wrapping
			// fails.
			NBuffer value = fromHandle(hValue, true, true, NBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Copies data from <b>srcBuffer</b> to specified <b>dstBuffer</b>.
	 * 
	 * <p>
	 * Method copies <b>size</b> bytes starting from <b>srcOffset</b> of
	 * <b>srcBuffer</b> to <b>dstBuffer</b> starting from <b>dstOffset</b>.
	 * </p>
	 * 
	 * @param srcBuffer
	 *            Source buffer to copy from.
	 * @param srcOffset
	 *            Byte offset from which data will be copied from source buffer.
	 * @param dstBuffer
	 *            Destination buffer to copy to.
	 * @param dstOffset
	 *            Byte offset to which data will be copied to destination
	 *            buffer.
	 * @param size
	 *            Size of data to be copied.
	 * @throws NullPointerException
	 *             <b>srcBuffer</b> is <b>null</b>.<br />
	 *             <b>dstBuffer</b> is <b>null</b>.
	 * @throws IllegalArgumentException
	 *             <b>size</b> is less than zero.<br />
	 *             <b>srcOffset</b> is less than zero.<br />
	 *             <b>dstOffset</b> is less than zero.
	 */
	public void copy(NBuffer srcBuffer, long srcOffset, NBuffer dstBuffer, long dstOffset, long size) {
		if (srcBuffer == null) {
			throw new NullPointerException("srcBuffer");
		}
		if (srcOffset < 0) {
			throw new IllegalArgumentException("srcOffset is less than zero");
		}
		if (dstBuffer == null) {
			throw new NullPointerException("dstBuffer");
		}
		if (dstOffset < 0) {
			throw new IllegalArgumentException("dstOffset is less than zero");
		}
		if (size < 0) {
			throw new IllegalArgumentException("size is less than zero");
		}

		NResult.check(NBufferCopy(srcBuffer.getHandle(), new NativeSize(srcOffset), dstBuffer.getHandle(), new NativeSize(dstOffset), new NativeSize(size)));
	}

	/**
	 * Used by the FromHandle factory registered in the static block, which passes claimHandle
	 * false.
	 */
	private NBuffer(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Constructs an instance of size bytes with ptr pointing to newly allocated
	 * buffer and capacity equal to <b>size</b>.
	 * 
	 * <p>
	 * Allocated buffer is uninitialized.
	 * </p>
	 * 
	 * @param size
	 *            Size of allocated buffer.
	 * @throws IllegalArgumentException
	 *             Parameter error.
	 * @throws OutOfMemoryError
	 *             Failed to allocate memory for data buffer.
	 */
	public NBuffer(long size) {
		super(create(size), true);
	}

	/**
	 * Constructs an instance with ptr equal to <b>ptr</b> and capacity equal to
	 * <b>size</b>.
	 * 
	 * <p>
	 * The created buffer owns the passed pointer.
	 * </p>
	 * 
	 * @param ptr
	 *            Pointer which will be stored in a buffer.
	 * @param size
	 *            Capacity to be used in a buffer.
	 * @throws IllegalArgumentException
	 *             Parameter error.
	 * @throws OutOfMemoryError
	 *             Failed to allocate memory for data buffer.
	 */
	public NBuffer(Pointer ptr, long size) {
		// Always passes ownsPtr true; use the three-argument constructor to keep ownership with
		// the caller.
		super(create(ptr, size, true), true);
	}

	/**
	 * Constructs an instance with ptr equal to <b>ptr</b> and capacity equal to
	 * <b>size</b>.
	 * 
	 * @param ptr
	 *            Pointer which will be stored in a buffer.
	 * @param size
	 *            Capacity to be used in a buffer.
	 * @param ownsPtr
	 *            Specifies whether the memory that ptr points at will be owned
	 *            by an instance of that class.
	 * @throws IllegalArgumentException
	 *             Parameter error.
	 * @throws OutOfMemoryError
	 *             Failed to allocate memory for data buffer.
	 */
	public NBuffer(Pointer ptr, long size, boolean ownsPtr) {
		super(create(ptr, size, ownsPtr), true);
	}

	/**
	 * Constructs an instance with ptr equal to <b>ptr</b> and capacity equal to
	 * <b>size</b>.
	 * 
	 * @param ptr
	 *            Pointer which will be stored in a buffer.
	 * @param size
	 *            Capacity to be used in a buffer.
	 * @param ptrType
	 *            Specify Pointer type (managed, unmanaged).
	 * @throws IllegalArgumentException
	 *             Parameter error.
	 * @throws OutOfMemoryError
	 *             Failed to allocate memory for data buffer.
	 */
	public NBuffer(Pointer ptr, long size, NMemoryType ptrType) {
		super(create(ptr, size, ptrType), true);
	}

	/**
	 * Constructs an instance from byte array chunk.
	 * 
	 * @param array
	 *            Array instance.
	 * @throws OutOfMemoryError
	 *             Failed to allocate memory for data buffer.
	 * 
	 * @see #NBuffer(byte[], int, int)
	 */
	public NBuffer(byte[] array) {
		// A null array takes the length-0 path and produces a buffer with a null pointer.
		super(create(array, 0, array == null ? 0 : array.length), true);
	}

	/**
	 * Constructs an instance from byte array chunk.
	 * 
	 * @param array
	 *            Array instance.
	 * @param arrayOffset
	 *            The offset within the array of the first byte to be
	 *            retrieved; must be non-negative and no larger than the length
	 *            of the given array.
	 * @param length
	 *            The number of bytes to be retrieved from the given array; must
	 *            be non-negative and no larger than <b>array.length</b> -
	 *            <b>offset</b>.
	 * @throws IllegalArgumentException
	 *             <b>arrayOffset</b> is less than zero.<br />
	 *             <b>length</b> is less than zero.<br />
	 *             <b>arrayOffset</b> plus <b>length</b> is greater than array
	 *             length.
	 * @throws ArithmeticException
	 *             Integer overflow for <b>arrayOffset</b> plus <b>length</b>.
	 * @throws OutOfMemoryError
	 *             Failed to allocate memory for data buffer.
	 * 
	 * @see #NBuffer(byte[])
	 */
	public NBuffer(byte[] array, int arrayOffset, int length) {
		super(create(array, arrayOffset, length), true);
	}

	/**
	 * Constructs an instance from byte buffer chunk.
	 * 
	 * <p>
	 * The new buffer will have remaining bytes as capacity, i.e. the bytes from
	 * <b>position</b> to <b>limit</b>. If the buffer is not direct, its backing
	 * array is used, otherwise the direct buffer memory is used.
	 * </p>
	 * 
	 * @param buffer
	 *            ByteBuffer instance from which the data will be read to the
	 *            created buffer.
	 * @throws NullPointerException
	 *             <b>buffer</b> is <b>null</b>.
	 * @throws OutOfMemoryError
	 *             Failed to allocate memory for data buffer.
	 * 
	 * @see #NBuffer(byte[])
	 * @see #NBuffer(byte[], int, int)
	 */
	public NBuffer(ByteBuffer buffer) {
		super(create(buffer), true);
	}

	/**
	 * Constructs instance with capacity equal to <b>size</b>, and data copied
	 * from <b>srcBuffer</b> starting at byte offset <b>offset</b>.
	 * 
	 * @param srcBuffer
	 *            Source buffer to copy from.
	 * @param offset
	 *            Byte offset from which data will be copied from source buffer.
	 * @param size
	 *            Size of newly created buffer and data to be copied.
	 * @throws NullPointerException
	 *             <b>srcBuffer</b> is <b>null</b>.
	 * @throws IllegalArgumentException
	 *             <b>size</b> is less than zero.<br />
	 *             <b>offset</b> is less than zero.
	 * @throws OutOfMemoryError
	 *             Failed to allocate memory for data buffer.
	 */
	public NBuffer(NBuffer srcBuffer, long offset, long size) {
		super(create(srcBuffer, offset, size), true);
	}

	/**
	 * Copies data from buffer to specified buffer starting at byte offset
	 * <b>dstOffset</b>.
	 * 
	 * @param dstBuffer
	 *            Destination buffer to copy to.
	 * @param dstOffset
	 *            Byte offset to which data will be copied to destination
	 *            buffer.
	 */
	public void copyTo(NBuffer dstBuffer, long dstOffset) {
		if (dstBuffer == null) {
			throw new NullPointerException("dstBuffer");
		}
		if (dstOffset < 0) {
			throw new IllegalArgumentException("dstOffset is less than zero");
		}

		NResult.check(NBufferCopyTo(getHandle(), dstBuffer.getHandle(), new NativeSize(dstOffset)));
	}

	/**
	 * Copies data from buffer to specified <b>pDstBuffer</b>.
	 * 
	 * @param pDstBuffer
	 *            Destination buffer to copy to.
	 * @param dstBufferSize
	 *            Maximum buffer size available to copy data.
	 * @throws IllegalArgumentException
	 *             <b>dstBufferSize</b> is less than zero.
	 */
	public void copyTo(Pointer pDstBuffer, long dstBufferSize) {
		if (dstBufferSize < 0) {
			throw new IllegalArgumentException("dstBufferSize is less than zero");
		}

		NResult.check(NBufferCopyToPtr(getHandle(), pDstBuffer, new NativeSize(dstBufferSize)));
	}

	/**
	 * Copies data from buffer to specified <b>dstBuffer</b>.
	 * 
	 * <p>
	 * The <b>dstBuffer</b>'s position will be incremented by the size of this
	 * buffer.
	 * </p>
	 * 
	 * @param dstBuffer
	 *            Destination buffer to copy to.
	 * @throws NullPointerException
	 *             <b>dstBuffer</b> is <b>null</b>.
	 */
	public void copyTo(ByteBuffer dstBuffer) {
		if (dstBuffer == null) {
			throw new NullPointerException("dstBuffer");
		}

		// The destination's remaining bytes are passed as the capacity limit. The position moves
		// only after NResult.check has returned, and it moves by this buffer's full size, narrowed
		// to int.
		NResult.check(NBufferCopyToPtr(getHandle(), dstBuffer, new NativeSize(dstBuffer.remaining())));
		dstBuffer.position(dstBuffer.position() + (int) size());
	}

	/**
	 * Copies data from buffer to specified <b>pDstBuffer</b>.
	 * 
	 * <p>
	 * Method copies data starting at byte offset <b>offset</b> of buffer to
	 * <b>pDstBuffer</b>.
	 * </p>
	 * 
	 * @param offset
	 *            Byte offset from buffer from which data will be read.
	 * @param pDstBuffer
	 *            Pointer to a buffer to which data will be copied.
	 * @param dstBufferSize
	 *            Maximum buffer size available to copy data.
	 * @param size
	 *            Size of data to be copied.
	 * @throws IllegalArgumentException
	 *             <b>dstBufferSize</b> is less than zero.<br />
	 *             <b>offset</b> is less than zero.<br />
	 *             <b>size</b> is less than zero.
	 */
	public void copyTo(long offset, Pointer pDstBuffer, long dstBufferSize, long size) {
		if (offset < 0) {
			throw new IllegalArgumentException("offset is less than zero");
		}
		if (dstBufferSize < 0) {
			throw new IllegalArgumentException("dstBufferSize is less than zero");
		}
		if (size < 0) {
			throw new IllegalArgumentException("size is less than zero");
		}

		NResult.check(NBufferCopyToPtrRange(getHandle(), new NativeSize(offset), pDstBuffer, new NativeSize(dstBufferSize), new NativeSize(size)));
	}

	/**
	 * Copies data from buffer to specified <b>dstBuffer</b>.
	 * 
	 * <p>
	 * Method copies data starting at byte offset <b>offset</b> of buffer to
	 * <b>dstBuffer</b>. The <b>dstBuffer</b>'s position will be incremented by
	 * <b>size</b>.
	 * </p>
	 * 
	 * @param offset
	 *            Byte offset from buffer from which data will be read.
	 * @param dstBuffer
	 *            Buffer to which data will be copied.
	 * @param size
	 *            Size of data to be copied.
	 * @throws NullPointerException
	 *             <b>dstBuffer</b> is <b>null</b>.
	 * @throws IllegalArgumentException
	 *             <b>offset</b> is less than zero.<br />
	 *             <b>size</b> is less than zero.
	 */
	public void copyTo(long offset, ByteBuffer dstBuffer, long size) {
		if (offset < 0) {
			throw new IllegalArgumentException("offset is less than zero");
		}
		if (dstBuffer == null) {
			throw new NullPointerException("dstBuffer");
		}
		if (size < 0) {
			throw new IllegalArgumentException("size is less than zero");
		}

		NResult.check(NBufferCopyToPtrRange(getHandle(), new NativeSize(offset), dstBuffer, new NativeSize(dstBuffer.remaining()), new NativeSize(size)));
		// The position advances by the requested size, narrowed to int, and only after the native
		// call has been checked.
		dstBuffer.position(dstBuffer.position() + (int) size);
	}

	/**
	 * Copies data from specified <b>pSrcBuffer</b> to this buffer at offset
	 * <b>offset</b>.
	 * 
	 * <p>
	 * Method copies <b>srcBufferSize</b> bytes of data from <b>pSrcBuffer</b>
	 * to this buffer starting at byte offset <b>offset</b>.
	 * </p>
	 * 
	 * @param pSrcBuffer
	 *            Source buffer to read data from.
	 * @param srcBufferSize
	 *            Size of data to be copied.
	 * @param offset
	 *            Byte offset to which data will be copied in destination
	 *            buffer.
	 * @throws IllegalArgumentException
	 *             <b>srcBufferSize</b> is less than zero.<br />
	 *             <b>offset</b> is less than zero.
	 */
	public void copyFrom(Pointer pSrcBuffer, long srcBufferSize, long offset) {
		if (srcBufferSize < 0) {
			throw new IllegalArgumentException("srcBufferSize is less than zero");
		}
		if (offset < 0) {
			throw new IllegalArgumentException("offset is less than zero");
		}

		NResult.check(NBufferCopyFromPtr(getHandle(), pSrcBuffer, new NativeSize(srcBufferSize), new NativeSize(offset)));
	}

	/**
	 * Copies data from specified <b>srcBuffer</b> to this buffer at offset
	 * <b>offset</b>.
	 * 
	 * <p>
	 * Method copies <b>srcBuffer.remaining()</b> bytes of data from
	 * <b>srcBuffer</b> to this buffer starting at byte offset <b>offset</b>.
	 * The <b>srcBuffer</b> position will become equal to its limit.
	 * </p>
	 * 
	 * @param srcBuffer
	 *            Source buffer to read data from.
	 * @param offset
	 *            Byte offset to which data will be copied in destination
	 *            buffer.
	 * @throws NullPointerException
	 *             <b>srcBuffer</b> is <b>null</b>.
	 * @throws IllegalArgumentException
	 *             <b>offset</b> is less than zero.
	 */
	public void copyFrom(ByteBuffer srcBuffer, long offset) {
		if (srcBuffer == null) {
			throw new NullPointerException("srcBuffer");
		}
		if (offset < 0) {
			throw new IllegalArgumentException("offset is less than zero");
		}

		NResult.check(NBufferCopyFromPtr(getHandle(), srcBuffer, new NativeSize(srcBuffer.remaining()), new NativeSize(offset)));
		// The whole remaining range is passed to the native call, so the source counts as fully
		// consumed.
		srcBuffer.position(srcBuffer.limit());
	}

	/**
	 * Gets internal data pointer.
	 * 
	 * @return Internal data buffer pointer.
	 */
	public Pointer ptr() {
		PointerByReference rValue = new PointerByReference();
		NResult.check(NBufferGetPtr(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Gets internal data buffer size.
	 * 
	 * @return Size of internal data buffer.
	 */
	public long size() {
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NBufferGetSize(getHandle(), rValue));
		// The native size is widened to long. toByteArray narrows it again only after a range
		// check.
		return rValue.getValue().longValue();
	}

	/**
	 * Gets internal data buffer as ByteBuffer.
	 * 
	 * @return ByteBuffer instance that wraps an internal data buffer directly
	 *         (modifications of this buffer also change internal data buffer).
	 */
	public ByteBuffer asByteBuffer() {
		Pointer ptr = ptr();
		long size = size();
		// No direct buffer can be made over a null or zero address, so the empty case returns the
		// shared emptyBuffer. That buffer is already registered against the native empty instance.
		if ((ptr == null || Pointer.nativeValue(ptr) == 0) && size == 0) {
			return emptyBuffer;
		}
		// The view aliases native memory, so writes to it change this buffer's data. Each call
		// creates a new view and a new map entry.
		ByteBuffer buffer = Native.getDirectByteBuffer(Pointer.nativeValue(ptr), size);
		// The byte order is set to native order, replacing ByteBuffer's default big-endian order.
		buffer = buffer.order(ByteOrder.nativeOrder());
		// Registers the view so that fromByteBuffer can find this NBuffer from it again.
		bufferMap.put(buffer, this);
		return buffer;
	}

	/**
	 * Copies data of buffer to the new array of bytes.
	 * 
	 * @return Array of bytes that containing all buffer data.
	 * @throws ArithmeticException
	 *             Integer overflow for size.
	 */
	public byte[] toByteArray() {
		long size = this.size();
		// Java arrays are indexed by int, so sizes above Integer.MAX_VALUE cannot be returned as
		// one array.
		if (size > Integer.MAX_VALUE) {
			throw new ArithmeticException();
		}
		byte[] value = new byte[(int) size];
		// The wrapped array has remaining equal to size, so the copy fills it exactly.
		copyTo(ByteBuffer.wrap(value));
		return value;
	}

	private static native int NBufferCopy(HNObject srcHandle, NativeSize srcOffset,
										  HNObject dstHandle, NativeSize dstOffset,
										  NativeSize size);

	private static native int NBufferCopyFromPtr(HNObject hBuffer, Pointer srcBuffer, NativeSize srcBufferSize, NativeSize offset);

	private static native int NBufferCopyFromPtr(HNObject hBuffer, ByteBuffer srcBuffer, NativeSize srcBufferSize, NativeSize offset);

	private static native int NBufferCopyTo(HNObject srcHandle, HNObject dstHandle, NativeSize dstOffset);

	private static native int NBufferCopyToPtr(HNObject hBuffer, Pointer dstBuffer, NativeSize dstBufferSize);

	private static native int NBufferCopyToPtr(HNObject hBuffer, ByteBuffer dstBuffer, NativeSize dstBufferSize);

	private static native int NBufferCopyToPtrRange(HNObject hBuffer, NativeSize offset, Pointer dstBuffer, NativeSize dstBufferSize, NativeSize size);

	private static native int NBufferCopyToPtrRange(HNObject hBuffer, NativeSize offset, ByteBuffer dstBuffer, NativeSize dstBufferSize, NativeSize size);

	private static native int NBufferCreate(NativeSize size, HNObjectByReference rhBuffer);

	private static native int NBufferCreateFromBuffer(HNObject hBuffer, NativeSize offset, NativeSize size, HNObjectByReference rhBuffer);

	private static native int NBufferCreateFromPtr(Pointer ptr, NativeSize size, boolean ownsPtr, HNObjectByReference rhBuffer);

	private static native int NBufferCreateFromPtrEx(Pointer ptr, NativeSize size, int ptrType, HNObjectByReference rhBuffer);

	private static native int NBufferCreateFromPtrWithFree(Pointer ptr, NativeSize size, HNCallback pFree, HNObjectByReference rhBuffer);

	private static native int NBufferGetEmpty(HNObjectByReference rhBuffer);

	private static native int NBufferGetPtr(HNObject hBuffer, PointerByReference rPtr);

	private static native int NBufferGetSize(HNObject hBuffer, NativeSizeByReference rSize);

	private static native int NBufferTypeOf(HNObjectByReference rhType);

}
