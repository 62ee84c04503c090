package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.ptr.DoubleByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

/**
 * Voice-specific biometric attributes. getOwner narrows the owner to NVoice, and NVoice is
 * registered with the type map alongside this class.
 */
public final class NSAttributes extends NBiometricAttributes {

	static {
		Native.register(NSAttributes.class, NBiometrics.NATIVE_LIBRARY);
		// Registers the native type, a factory for wrapping native handles, and NVoice as a
		// related class.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NSAttributesTypeOf(rhValue);
			}

		}, NSAttributes.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NSAttributes(handle, false);
			}

		}, NVoice.class);
	}

	// ===========================================================
	// Natives
	// ===========================================================

	private static native int NSAttributesCreate(int phraseId, HNObjectByReference rhObject);
	/**
	 * The Ex variant takes no phrase ID and backs the no-argument constructor. NSAttributesCreate
	 * backs the phrase-ID constructor.
	 */
	private static native int NSAttributesCreateEx(HNObjectByReference rhObject);
	private static native int NSAttributesGetPhraseId(HNObject hAttributes, IntByReference rValue);
	private static native int NSAttributesGetSoundLevel(HNObject hAttributes, DoubleByReference rValue);
	private static native int NSAttributesGetTemplate(HNObject hAttributes, HNObjectByReference rhRecord);
	private static native int NSAttributesGetVoiceDuration(HNObject hAttributes, LongByReference rValue);
	private static native int NSAttributesGetVoiceStart(HNObject hAttributes, LongByReference rValue);
	private static native int NSAttributesIsVoiceDetected(HNObject hAttributes, BooleanByReference rValue);
	private static native int NSAttributesSetIsVoiceDetected(HNObject hAttributes, boolean value);
	private static native int NSAttributesSetPhraseId(HNObject hAttributes, int value);
	private static native int NSAttributesSetSoundLevel(HNObject hAttributes, Double value);
	private static native int NSAttributesSetTemplate(HNObject hAttributes, HNObject hRecord);
	private static native int NSAttributesSetVoiceDuration(HNObject hAttributes, long value);
	private static native int NSAttributesSetVoiceStart(HNObject hAttributes, long value);
	private static native int NSAttributesTypeOf(HNObjectByReference rhValue);

	// ===========================================================
	// Methods
	// ===========================================================

	private static HNObject create(int phraseId) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSAttributesCreate(phraseId, rhValue));
		return rhValue.getValue();
	}

	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSAttributesCreateEx(rhValue));
		return rhValue.getValue();
	}

	/**
	 * Retrieves native type which encapsulates this type.
	 * @return Native type.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSAttributesTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			value = fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		// The handle is now owned by the returned object.
		hValue = null;
		unref(hValue);
		return value;
	}

	/**
	 * @see com.pelnenor.biometrics.NBiometricAttributes#getOwner()
	 */
	@Override
	public NVoice getOwner() {
		// The cast throws ClassCastException if the owner is anything other than an NVoice. A null
		// owner is returned as null.
		return (NVoice) super.getOwner();
	}

	// ===========================================================
	// Getters/Setters
	// ===========================================================

	/**
	 * Gets phrase ID.
	 * @return Phrase ID.
	 */
	public int getPhraseId() {
		IntByReference rValue = new IntByReference();
		NResult.check(NSAttributesGetPhraseId(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Sets phrase ID.
	 * @param phraseId Phrase ID.
	 */
	public void setPhraseId(int phraseId) {
		NResult.check(NSAttributesSetPhraseId(getHandle(), phraseId));
	}

	/**
	 * Gets voice template.
	 * @return Voice template.
	 */
	public NSRecord getTemplate() {
		// Defaults the third fromHandle flag to true, the same value nativeTypeOf passes.
		return getTemplate(true);
	}

	/**
	 * Gets voice template.
	 * @param extractCustomFieldInfo whether the returned object may be cached.
	 * @return Voice template.
	 */
	public NSRecord getTemplate(boolean extractCustomFieldInfo) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSAttributesGetTemplate(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		NSRecord value;
		try {
			// extractCustomFieldInfo is forwarded as the third fromHandle argument, while the
			// second is always true here.
			value = fromHandle(hValue, true, extractCustomFieldInfo, NSRecord.class);
		} catch (Throwable e) {
			// If wrapping fails, the reference just received is released before rethrowing, so it
			// is not leaked.
			unref(hValue);
			throw e;
		}
		// The handle is now owned by the returned object.
		hValue = null;
		unref(hValue);
		return value;
	}

	/**
	 * Sets voice template.
	 * @param template a voice template to set.
	 */
	public void setTemplate(NSRecord template) {
		NResult.check(NSAttributesSetTemplate(getHandle(), toHandle(template)));
	}

	/**
	 * Gets start of voice detected.
	 * @return Start of voice detected.
	 */
	public long getVoiceStart() {
		LongByReference rValue = new LongByReference();
		NResult.check(NSAttributesGetVoiceStart(getHandle(), rValue));
		return NTypes.toDuration(rValue.getValue());
	}

	/**
	 * Sets start of voice detected.
	 * @param voiceStart Start of voice detected.
	 */
	public void setVoiceStart(long voiceStart) {
		NResult.check(NSAttributesSetVoiceStart(getHandle(), voiceStart));
	}

	/**
	 * Gets duration of detected voice audio.
	 * @return Duration of detected voice audio.
	 */
	public long getVoiceDuration() {
		LongByReference rValue = new LongByReference();
		NResult.check(NSAttributesGetVoiceDuration(getHandle(), rValue));
		return NTypes.toDuration(rValue.getValue());
	}

	/**
	 * Sets duration of detected voice audio.
	 * @param voiceDuration Duration of detected voice audio.
	 */
	public void setVoiceDuration(long voiceDuration) {
		NResult.check(NSAttributesSetVoiceDuration(getHandle(), voiceDuration));
	}

	/**
	 * Returns <b>true</b> if voice is detected.
	 * @return <b>true</b> if voice is detected.
	 */
	public boolean isVoiceDetected() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NSAttributesIsVoiceDetected(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Sets whether voice is detected.
	 * @param value <b>true</b> if voice is detected.
	 */
	public void setIsVoiceDetected(boolean value) {
		NResult.check(NSAttributesSetIsVoiceDetected(getHandle(), value));
	}

	/**
	 * Gets voice sound level.
	 * @return sound level.
	 */
	public double getSoundLevel() {
		DoubleByReference rValue = new DoubleByReference();
		NResult.check(NSAttributesGetSoundLevel(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Sets voice sound level.
	 * @param soundLevel sound level.
	 */
	public void setSoundLevel(double soundLevel) {
		NResult.check(NSAttributesSetSoundLevel(getHandle(), soundLevel));
	}

	// ===========================================================
	// Constructors
	// ===========================================================

	private NSAttributes(HNObject handle, boolean claimHandle) {
		// The type-map factory reaches this with claimHandle false. The public constructors reach
		// it with true, for handles they created themselves.
		super(handle, claimHandle);
	}

	/**
	 * Initializes an empty instance of voice attributes.
	 */
	public NSAttributes() {
		// Creates the native object through NSAttributesCreateEx, so no phrase ID is supplied.
		this(create(), true);
	}

	/**
	 * Initializes an empty instance of voice attributes
	 * with the given phrase ID.
	 * @param phraseId PhraseID.
	 */
	public NSAttributes(int phraseId) {
		// Creates the native object through NSAttributesCreate with the given phrase ID, and the
		// new handle is claimed.
		this(create(phraseId), true);
	}
}
