/*
 * Wraps a native object that holds an ordered list of name and value string pairs. The object can
 * be created empty, from a file, from a ByteBuffer, from an NBuffer, or from an NStream, and it
 * can be saved back to a file. Each public constructor first calls a static create that returns a
 * raw handle, then the private constructor claims that handle. Items are reached through
 * ItemCollection, which maps NStructureCollection's index-based operations onto native calls and
 * adds lookups by key. Operations with no native counterpart throw UnsupportedOperationException.
 * Each Java string is wrapped in an NStringWrapper for a single call and disposed of in a finally
 * block.
 */
package com.pelnenor.images;

import com.pelnenor.io.NBuffer;
import com.pelnenor.io.NStream;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMedia;
import com.pelnenor.util.NStructureCollection;
import com.pelnenor.util.jna.NNameStringPairData;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Map;

@SuppressWarnings("unchecked")
public final class NISTCom extends NObject implements Cloneable {

	static {
		Native.register(NISTCom.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NISTCom.NistComTypeOf(rhValue);
			}
		}, NISTCom.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// Handles that come through the type map are wrapped without being claimed, unlike
				// those made by the public constructors.
				return new NISTCom(handle, false);
			}
		});
	}

	private static native int NistComAddItem(HNObject handle, NNameStringPairData value);

	private static native int NistComAddValueN(HNObject handle, HNString key, HNString value);

	private static native int NistComClearItems(HNObject handle);

	private static native int NistComCreate(int flags, HNObjectByReference rhValue);

	private static native int NistComCreateFromFileN(HNString hFileName, int flags, HNObjectByReference rhValue);

	private static native int NistComCreateFromMemory(ByteBuffer pBuffer, NativeSize size, int flags, NativeSizeByReference rSize, HNObjectByReference rhValue);

	private static native int NistComCreateFromMemoryN(HNObject hBuffer, int flags, NativeSizeByReference rSize, HNObjectByReference rhValue);

	private static native int NistComCreateFromStream(HNObject hStream, int flags, HNObjectByReference rhValue);

	private static native int NistComGetItem(HNObject handle, int index, NNameStringPairData value);

	private static native int NistComGetItemCount(HNObject handle, IntByReference rValue);

	private static native int NistComGetValueN(HNObject handle, HNString pName, HNStringByReference rhValue);

	private static native int NistComInsertItem(HNObject handle, int index, NNameStringPairData value);

	private static native int NistComRemoveItemAt(HNObject handle, int index);

	private static native int NistComSaveToFileN(HNObject handle, HNString hFileName, int flags);

	private static native int NistComSetItem(HNObject handle, int index, NNameStringPairData value);

	private static native int NistComSetValueN(HNObject handle, HNString key, HNString value);

	private static native int NistComTypeOf(HNObjectByReference rhValue);

	/**
	 * Only the raw handle is returned here; the calling constructor passes true so that the new
	 * object owns it.
	 */
	private static HNObject create(int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NistComCreate(flags, rhValue));
		return rhValue.getValue();
	}

	private static HNObject create(String fileName, int flags) throws IOException {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The file-name wrapper is disposed of whether the native call succeeds or fails, and the
		// object handle it produced stays valid after that.
		NStringWrapper hFileName = new NStringWrapper(fileName);
		try {
			NResult.check(NistComCreateFromFileN(hFileName.getHandle(), flags, rhValue));
			return rhValue.getValue();
		} finally {
			hFileName.dispose();
		}
	}

	/**
	 * Reads from the buffer's current position over its remaining bytes, always with flags 0.
	 */
	private static HNObject create(ByteBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		try {
			// The reported consumed size moves the position on. For example, with position 10,
			// limit 110 and 80 bytes consumed, the position becomes 90 and 20 bytes remain for the
			// next reader.
			NResult.check(NistComCreateFromMemory(buffer, new NativeSize(buffer.remaining()), 0, rSize, rhValue));
			return rhValue.getValue();
		} finally {
			// Advance past the bytes consumed by the native reader
			((Buffer) buffer).position(buffer.position() + rSize.getValue().intValue());
		}
	}

	/**
	 * The NBuffer is passed by handle, so there is no Java-side position to update here.
	 */
	private static HNObject create(NBuffer buffer, int flags) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		NResult.check(NistComCreateFromMemoryN(buffer.getHandle(), flags, rSize, rhValue));
		return rhValue.getValue();
	}

	private static HNObject create(NStream stream, int flags) throws IOException {
		if (stream == null) {
			throw new NullPointerException("stream");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		// The code goes through checkUnchecked, then checkIO, then checkAll; the IO stage is why
		// this path declares IOException.
		NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NistComCreateFromStream(stream.getHandle(), flags, rhValue))));
		return rhValue.getValue();
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NistComTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			value = fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			// The handle is released here only on failure; on success the returned object owns it
			unref(hValue);
			throw e;
		}
		hValue = null;
		unref(hValue);
		return value;
	}

	/**
	 * The field initialiser runs after the super constructor on every path, so getItems returns
	 * the same collection bound to this object each time.
	 */
	private ItemCollection items = new ItemCollection(this);

	private NISTCom(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * The flags go straight to native creation; the no-argument constructor uses 0.
	 */
	public NISTCom(int flags) {
		this(create(flags), true);
	}

	public NISTCom() {
		this(create(0), true);
	}

	public NISTCom(String fileName, int flags) throws IOException {
		this(create(fileName, flags), true);
	}

	public NISTCom(String fileName) throws IOException {
		this(create(fileName, 0), true);
	}

	public NISTCom(ByteBuffer buffer) {
		this(create(buffer), true);
	}

	public NISTCom(NBuffer buffer) {
		this(create(buffer, 0), true);
	}

	public NISTCom(NBuffer buffer, int flags) {
		this(create(buffer, flags), true);
	}

	public NISTCom(NStream stream) throws IOException {
		this(create(stream, 0), true);
	}

	public NISTCom(NStream stream, int flags) throws IOException {
		this(create(stream, flags), true);
	}

	public void save(String fileName) throws IOException {
		save(fileName, 0);
	}

	/**
	 * The file-name wrapper lives only for the native save call. Failures go through the same
	 * layered checks as stream creation.
	 */
	public void save(String fileName, int flags) throws IOException {
		NStringWrapper hFileName = new NStringWrapper(fileName);
		try {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NistComSaveToFileN(getHandle(), hFileName.getHandle(), flags))));
		} finally {
			hFileName.dispose();
		}
	}

	public ItemCollection getItems() {
		return items;
	}

	public static final class ItemCollection extends
			NStructureCollection<Map.Entry<String, String>, NNameStringPairData> {

		/**
		 * Map.Entry.class is a raw Class, so it is cast through Class<?>; the class-level
		 * SuppressWarnings covers this unchecked cast.
		 */
		ItemCollection(NISTCom owner) {
			super((Class<Map.Entry<String, String>>) ((Class<?>) Map.Entry.class), NNameStringPairData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, NNameStringPairData value) {
			return NistComGetItem(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<Map.Entry<String, String>, NNameStringPairData> values, int valuesLength) {
			// Only per-index reads are wired to native code; the bulk read variants here and below
			// throw.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, NNameStringPairData value) {
			return NistComSetItem(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, NNameStringPairData value) {
			return NistComAddItem(handle, value);
		}

		/**
		 * Appending with an index out-parameter is unsupported, so only the plain add and the
		 * insert at an index work.
		 */
		@Override
		protected int addWithOutIndexNative(HNObject handle, NNameStringPairData value, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		/**
		 * The index-taking add maps to the native insert at that position rather than to an
		 * append.
		 */
		@Override
		protected int addNative(HNObject handle, int index, NNameStringPairData value) {
			return NistComInsertItem(handle, index, value);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NistComGetItemCount(handle, rValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			// Capacity can be neither read nor set for this collection.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NistComRemoveItemAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			// Removing a range is unsupported; items must be removed one index at a time.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle) {
			return NistComClearItems(handle);
		}

		@Override
		protected int addCollectionChangedNative(HNObject handle, HNCallback callback) {
			// Change notifications are not available, so listeners cannot be attached.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject handle, HNCallback callback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		/**
		 * Looks a value up by name on the owner's handle. The native string that comes back is
		 * converted to a Java String and then freed in the inner finally, even if the conversion
		 * throws. The key wrapper is disposed of in the outer finally.
		 */
		public String get(String key) {
			NStringWrapper k = new NStringWrapper(key);
			try {
				String s;
				HNStringByReference rhValue = new HNStringByReference();
				NResult.check(NistComGetValueN(owner.getHandle(), k.getHandle(), rhValue));
				HNString hValue = rhValue.getValue();
				try {
					s = NTypes.toString(hValue);
				} finally {
					NTypes.free(hValue);
				}
				return s;
			} finally {
				k.dispose();
			}
		}

		/**
		 * The wrappers are nested so that the value wrapper is disposed of first. The key wrapper
		 * is still disposed of if building the value wrapper throws.
		 */
		public void set(String key, String value) {
			NStringWrapper k = new NStringWrapper(key);
			try {
				NStringWrapper v = new NStringWrapper(value);
				try {
					NResult.check(NistComSetValueN(owner.getHandle(), k.getHandle(), v.getHandle()));
				} finally {
					v.dispose();
				}
			} finally {
				k.dispose();
			}
		}

		/**
		 * Has the same wrapper lifetime as set, but calls the native add-by-key entry point
		 * instead of set-by-key.
		 */
		public void add(String key, String value) {
			NStringWrapper k = new NStringWrapper(key);
			try {
				NStringWrapper v = new NStringWrapper(value);
				try {
					NResult.check(NistComAddValueN(owner.getHandle(), k.getHandle(), v.getHandle()));
				} finally {
					v.dispose();
				}
			} finally {
				k.dispose();
			}
		}
	}
}
