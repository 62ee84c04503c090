/*
 * Exposes a native voice object as an NBiometric. Each getter and setter forwards this instance's
 * handle to a JNA-bound native function and passes the returned status to NResult.check before
 * reading the out-parameter. A voice is built empty by the public constructor, or from a sound
 * buffer and a template through fromSoundBufferAndTemplate. The nested ObjectCollection gives
 * read-only, index-based access to the NSAttributes objects the native voice holds. One collection
 * instance is kept per voice.
 */
package com.pelnenor.biometrics;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.sound.NSoundBuffer;
import com.pelnenor.util.NObjectReadOnlyCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public final class NVoice extends NBiometric {

	/**
	 * Read-only view whose size, element and bulk reads each call an NVoice native function with
	 * the owner's handle. It reports collection-changed support and routes those subscriptions to
	 * the native add and remove calls.
	 */
	public static final class ObjectCollection extends NObjectReadOnlyCollection<NSAttributes> {

		private static final class ObjectToCollection implements NTypes.TargetTransform {

			/**
			 * Casts the target to NVoice, so any other NObject fails with ClassCastException, and
			 * returns that voice's existing ObjectCollection rather than a new one.
			 */
			@Override
			public Object transform(NObject target) {
				return ((NVoice)target).getObjects();
			}

		}

		protected ObjectCollection(NVoice owner) {
			super(NSAttributes.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NVoiceGetObject(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NVoiceGetObjectCount(handle, rValue);
		}

		/**
		 * This collection offers bulk reads only through getAllOutNative, which supportsGetAllOut
		 * flags as available; this array-filling variant throws UnsupportedOperationException.
		 */
		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NSAttributes> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues,
				IntByReference rValueCount) {
			return NVoiceGetObjects(handle, rarhValues, rValueCount);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NVoiceAddObjectsCollectionChanged(hObject, hCallback);
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NVoiceRemoveObjectsCollectionChanged(hObject, hCallback);
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			return new ObjectToCollection();
		}

		@Override
		protected boolean supportsCollectionChanged() {
			return true;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

	}

	static {
		Native.register(NVoice.class, NBiometrics.NATIVE_LIBRARY);
		// Besides the type lookup and a factory that wraps existing handles with claimHandle
		// false, the registration names NSoundBuffer, NSAttributes and NSRecord, the types this
		// class's methods exchange.
		NTypeMap.add(new NCore.NativeTypeOf() {@Override public int typeOf(HNObjectByReference rhValue){return NVoiceTypeOf(rhValue);}},
					 NVoice.class, new FromHandle() {@Override public NObject fromHandle(HNObject handle){return new NVoice(handle, false);}},
					 NSoundBuffer.class, NSAttributes.class, NSRecord.class
					 );
	}

	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NVoiceCreate(rhValue));
		return rhValue.getValue();
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NVoiceTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// Ownership passes to the returned object
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Passes the handles of both arguments to the native constructor. If wrapping the returned
	 * handle throws, the finally block unrefs it; otherwise hValue is cleared first and the
	 * finally receives null.
	 */
	public static NVoice fromSoundBufferAndTemplate(NSoundBuffer soundBuffer, NSRecord template) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NVoiceFromSoundBufferAndTemplate(NObject.toHandle(soundBuffer), NObject.toHandle(template), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NVoice value = fromHandle(hValue, NVoice.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Created once per instance during construction, with this voice as owner; getObjects returns
	 * this same object on every call.
	 */
	private final ObjectCollection objects = new ObjectCollection(this);

	private NVoice(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NVoice() {
		this(create(), true);
	}

	public NSoundBuffer getSoundBuffer() {
		return getSoundBuffer(true);
	}

	/**
	 * The cache flag goes straight to fromHandle as its third argument, and the parameterless
	 * overload passes true. The handle is cleared after wrapping, so it is unreffed only when the
	 * wrap fails.
	 */
	public NSoundBuffer getSoundBuffer(boolean cache) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NVoiceGetSoundBuffer(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NSoundBuffer value = fromHandle(hValue, true, cache, NSoundBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public void setSoundBuffer(NSoundBuffer value) {
		// A null buffer is sent to native code as HNObject.NULL instead of being dereferenced.
		NResult.check(NVoiceSetSoundBuffer(getHandle(), value == null ? HNObject.NULL : value.getHandle()));
	}

	public int getPhraseID() {
		IntByReference rValue = new IntByReference();
		NResult.check(NVoiceGetPhraseId(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setPhraseID(int value) {
		NResult.check(NVoiceSetPhraseId(getHandle(), value));
	}

	public ObjectCollection getObjects() {
		return objects;
	}

	private static native int NVoiceAddObjectsCollectionChanged(HNObject handle,
			HNCallback hCallback);

	private static native int NVoiceCreate(HNObjectByReference rhValue);

	private static native int NVoiceFromSoundBufferAndTemplate(HNObject soundBuffer, HNObject template, HNObjectByReference rhValue);

	private static native int NVoiceGetObject(HNObject handle, int index, HNObjectByReference rhValue);

	private static native int NVoiceGetObjectCount(HNObject handle, IntByReference rValue);

	private static native int NVoiceGetObjects(HNObject handle,
			PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NVoiceGetPhraseId(HNObject handle, IntByReference rValue);

	private static native int NVoiceGetSoundBuffer(HNObject handle, HNObjectByReference rhValue);

	private static native int NVoiceRemoveObjectsCollectionChanged(HNObject handle,
			HNCallback hCallback);

	private static native int NVoiceSetPhraseId(HNObject handle, int value);

	private static native int NVoiceSetSoundBuffer(HNObject handle, HNObject hValue);

	private static native int NVoiceTypeOf(HNObjectByReference rhValue);

}
