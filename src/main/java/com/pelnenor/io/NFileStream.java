package com.pelnenor.io;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;

/**
 * {@link NFileStream} is a native implementation of {@link NStream} data stream.
 */
public final class NFileStream extends NStream {

	static {
		// Registration must come first: both callbacks below depend on the native methods of this
		// class being bound.
		Native.register(NFileStream.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFileStreamTypeOf(rhValue);
			}
		}, NFileStream.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// Wrappers built here for handles coming from the native side pass claimHandle
				// false. The public constructors pass true for the handles they get from create.
				return new NFileStream(handle, false);
			}
		});
	}

	/** Returns {@link NType} value of NFileStream type */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFileStreamTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * The enum arguments are checked before the native path string is allocated, so a null mode
	 * fails without any native call. The path itself is passed on unchecked.
	 */
	private static HNObject create(String path, NFileMode mode) throws IOException {
		if (mode == null) {
			throw new NullPointerException("mode");
		}
		NStringWrapper hPath = new NStringWrapper(path);
		try {
			HNObjectByReference rhStream = new HNObjectByReference();
			// The native status goes through checkUnchecked, then checkIO, then checkAll. Every
			// create overload uses the same nesting, so a given failure maps to the same exception
			// everywhere.
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NFileStreamCreateN(hPath.getHandle(), mode.getValue(), rhStream))));
			return rhStream.getValue();
		} finally {
			// The native copy of the path is only needed for the call, so it is disposed in every
			// case, including when the status check throws.
			hPath.dispose();
		}
	}

	private static HNObject create(String path, NFileMode mode, NFileAccess access) throws IOException {
		if (mode == null) {
			throw new NullPointerException("mode");
		}
		if (access == null) {
			throw new NullPointerException("access");
		}
		NStringWrapper hPath = new NStringWrapper(path);
		try {
			HNObjectByReference rhStream = new HNObjectByReference();
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NFileStreamCreateWithAccessN(hPath.getHandle(), mode.getValue(), access.getValue(), rhStream))));
			return rhStream.getValue();
		} finally {
			hPath.dispose();
		}
	}

	private static HNObject create(String path, NFileMode mode, NFileAccess access, NFileShare share) throws IOException {
		if (mode == null) {
			throw new NullPointerException("mode");
		}
		if (access == null) {
			throw new NullPointerException("access");
		}
		if (share == null) {
			throw new NullPointerException("share");
		}
		NStringWrapper hPath = new NStringWrapper(path);
		try {
			HNObjectByReference rhStream = new HNObjectByReference();
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NFileStreamCreateWithAccessAndShareN(hPath.getHandle(), mode.getValue(), access.getValue(), share.getValue(), rhStream))));
			return rhStream.getValue();
		} finally {
			hPath.dispose();
		}
	}

	private static HNObject create(String path, NFileMode mode, NFileAccess access, NFileShare share, int bufferSize) throws IOException {
		if (mode == null) {
			throw new NullPointerException("mode");
		}
		if (access == null) {
			throw new NullPointerException("access");
		}
		if (share == null) {
			throw new NullPointerException("share");
		}
		// Negative sizes are rejected before conversion to NativeSize. Zero is passed through.
		if (bufferSize < 0) {
			throw new IllegalArgumentException("bufferSize is less than zero");
		}
		NStringWrapper hPath = new NStringWrapper(path);
		try {
			HNObjectByReference rhStream = new HNObjectByReference();
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NFileStreamCreateWithAccessShareAndBufferSizeN(hPath.getHandle(), mode.getValue(), access.getValue(), share.getValue(), new NativeSize(bufferSize), rhStream))));
			return rhStream.getValue();
		} finally {
			hPath.dispose();
		}
	}

	/**
	 * The OS handle is not null-checked here. ownsHandle is forwarded to the native side
	 * unchanged.
	 */
	private static HNObject create(Pointer handle, boolean ownsHandle, NFileAccess access) throws IOException {
		if (access == null) {
			throw new NullPointerException("access");
		}
		HNObjectByReference rhStream = new HNObjectByReference();
		NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NFileStreamCreateFromOSHandle(handle, ownsHandle, access.getValue(), rhStream))));
		return rhStream.getValue();
	}

	private static HNObject create(Pointer handle, boolean ownsHandle, NFileAccess access, int bufferSize) throws IOException {
		if (access == null) {
			throw new NullPointerException("access");
		}
		if (bufferSize < 0) {
			throw new IllegalArgumentException("bufferSize is less than zero");
		}
		HNObjectByReference rhStream = new HNObjectByReference();
		NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NFileStreamCreateFromOSHandleWithBufferSize(handle, ownsHandle, access.getValue(), new NativeSize(bufferSize), rhStream))));
		return rhStream.getValue();
	}

	/**
	 * The only constructor that reaches NStream. Every public constructor passes true, because
	 * create always returns a freshly produced handle.
	 */
	private NFileStream(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Creates or opens a file stream.
	 *
	 * @param path The file to be opened.
	 * @param mode A {@link NFileMode} value that specifies whether a file is created
	 *             if one does not exist, and determines whether the contents of existing files are retained or overwritten.
	 */
	public NFileStream(String path, NFileMode mode) throws IOException {
		this(create(path, mode), true);
	}

	/**
	 * Creates or opens a file stream.
	 *
	 * @param path The file to be opened.
	 * @param mode A {@link NFileMode} value that specifies whether a file is created
	 *             if one does not exist, and determines whether the contents of existing files are retained or overwritten.
	 * @param access A {@link NFileAccess} value that specifies how the file can be accessed.
	 */
	public NFileStream(String path, NFileMode mode, NFileAccess access) throws IOException {
		this(create(path, mode, access), true);
	}

	/**
	 * Creates or opens a file stream.
	 *
	 * @param path The file to be opened.
	 * @param mode A {@link NFileMode} value that specifies whether a file is created
	 *             if one does not exist, and determines whether the contents of existing files are retained or overwritten.
	 * @param access A {@link NFileAccess} value that specifies how the file can be accessed.
	 * @param share A {@link NFileShare} value specifying the type of access other threads
	 *              have to the file.
	 */
	public NFileStream(String path, NFileMode mode, NFileAccess access, NFileShare share) throws IOException {
		this(create(path, mode, access, share), true);
	}

	/**
	 * Creates or opens a file stream.
	 *
	 * @param path The file to be opened.
	 * @param mode A {@link NFileMode} value that specifies whether a file is created
	 *             if one does not exist, and determines whether the contents of existing files are retained or overwritten.
	 * @param access A {@link NFileAccess} value that specifies how the file can be accessed.
	 * @param share A {@link NFileShare} value specifying the type of access other threads
	 *              have to the file.
	 * @param bufferSize The size of opened file buffers in bytes.
	 */
	public NFileStream(String path, NFileMode mode, NFileAccess access, NFileShare share, int bufferSize) throws IOException {
		this(create(path, mode, access, share, bufferSize), true);
	}

	/**
	 * Opens a file based on existing system handle. The stream owns the handle.
	 *
	 * @param handle An operating-system file handle.
	 * @param access A {@link NFileAccess} value that specifies how the file can be accessed.
	 */
	public NFileStream(Pointer handle, NFileAccess access) throws IOException {
		// ownsHandle is always true in this overload, so the stream takes ownership of the given
		// OS handle.
		this(create(handle, true, access), true);
	}

	/**
	 * Opens a file based on existing system handle. The stream owns the handle.
	 *
	 * @param handle An operating-system file handle.
	 * @param access A {@link NFileAccess} value that specifies how the file can be accessed.
	 * @param bufferSize The size of opened file buffers in bytes.
	 */
	public NFileStream(Pointer handle, NFileAccess access, int bufferSize) throws IOException {
		// ownsHandle is always true in this overload, so the stream takes ownership of the given
		// OS handle.
		this(create(handle, true, access, bufferSize), true);
	}

	/**
	 * Opens a file based on existing system handle.
	 *
	 * @param handle Operating-system file handle or user-provided.
	 * @param ownsHandle Indicates whether handle passed by user is owned or not.
	 * @param access A {@link NFileAccess} value that specifies how the file can be accessed.
	 */
	public NFileStream(Pointer handle, boolean ownsHandle, NFileAccess access) throws IOException {
		// With ownsHandle false, the caller keeps ownership of the OS handle.
		this(create(handle, ownsHandle, access), true);
	}

	/**
	 * Opens a file based on existing system handle.
	 *
	 * @param handle Operating-system file handle or user-provided.
	 * @param ownsHandle Indicates whether handle passed by user is owned or not.
	 * @param access A {@link NFileAccess} value that specifies how the file can be accessed.
	 * @param bufferSize The size of opened file buffers in bytes.
	 */
	public NFileStream(Pointer handle, boolean ownsHandle, NFileAccess access, int bufferSize) throws IOException {
		this(create(handle, ownsHandle, access, bufferSize), true);
	}

	/**
	 * Gets the operating system file handle.
	 *
	 * @return Operating-system file handle.
	 */
	public Pointer osHandle() {
		PointerByReference rValue = new PointerByReference();
		NResult.check(NFileStreamGetOSHandle(getHandle(), rValue));
		return rValue.getValue();
	}

	// ==========================================================================
	// Native Methods
	// ==========================================================================

	private static native int NFileStreamTypeOf(HNObjectByReference rhValue);
	/**
	 * Native.register binds these methods by name, so each name must match the exported native
	 * symbol exactly.
	 */
	private static native int NFileStreamCreateFromOSHandle(Pointer handle, boolean ownsHandle, int access, HNObjectByReference rhStream);
	private static native int NFileStreamCreateFromOSHandleWithBufferSize(Pointer handle, boolean ownsHandle, int access, NativeSize bufferSize, HNObjectByReference rhStream);
	private static native int NFileStreamCreateN(HNString path, int mode, HNObjectByReference rhStream);
	private static native int NFileStreamCreateWithAccessAndShareN(HNString path, int mode, int access, int share, HNObjectByReference rhStream);
	private static native int NFileStreamCreateWithAccessN(HNString path, int mode, int access, HNObjectByReference rhStream);
	private static native int NFileStreamCreateWithAccessShareAndBufferSizeN(HNString path, int mode, int access, int share, NativeSize bufferSize, HNObjectByReference rhStream);
	private static native int NFileStreamGetOSHandle(HNObject handle, PointerByReference rValue);
}
