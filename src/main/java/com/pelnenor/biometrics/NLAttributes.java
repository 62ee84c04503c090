/*
 * Wraps a native face-attributes object and exposes its values to Java through JNA direct mapping.
 * Most getters create a by-reference holder or a temporary native structure, pass it with this
 * object's handle to the matching static native function, check the returned status with
 * NResult.check, and convert the result into a Java number, enum, EnumSet, Rect, point or wrapper
 * object. Setters run the same path the other way. Feature points are exposed as a collection
 * whose hooks forward to the native list functions on the same handle. The static initializer
 * binds the native methods and adds a type-map entry so native handles of this type can be wrapped
 * as NLAttributes under an NFace owner.
 */
package com.pelnenor.biometrics;

import android.graphics.Rect;

import com.pelnenor.biometrics.jna.NLFeaturePointData;
import com.pelnenor.geometry.jna.NRectData;
import com.pelnenor.images.NImage;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NStructureCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.EnumSet;

/**
 * Instances hold one native handle through the base class. Nearly all accessors read it with
 * getHandle and hand it to a native call registered in the static block at the end of the class.
 */
public final class NLAttributes extends NBiometricAttributes {

	/**
	 * Adapts the generic structure collection to the native feature-point list. Each hook receives
	 * the owner's handle and either forwards to one native function, returning its status code
	 * unchanged, or throws UnsupportedOperationException for an operation this list does not
	 * offer.
	 */
	public static final class FeaturePointCollection extends NStructureCollection<NLFeaturePoint, NLFeaturePointData> {
		
		/**
		 * NLFeaturePoint is the Java-side element type and NLFeaturePointData its native
		 * structure. The owner supplies the handle passed to every hook.
		 */
		FeaturePointCollection(NLAttributes owner) {
			super(NLFeaturePoint.class, NLFeaturePointData.class, owner);
		}
		
		@Override
		protected int getNative(HNObject handle, int index, NLFeaturePointData value) {
			// Fills the caller-provided structure with the point at index. Any bounds check is
			// left to the native side, and its status code is returned as is.
			return NLAttributesGetFeaturePoint(handle, index, value);
		}
		
		@Override
		protected int getAllNative(HNObject handle, NStructureArray<NLFeaturePoint, NLFeaturePointData> values, int valuesLength) {
			// Only the out-array form of bulk read is implemented here; see getAllOutNative and
			// supportsGetAllOut.
			throw new UnsupportedOperationException();
		}
		
		@Override
		protected int getAllOutNative(HNObject handle, final PointerByReference rarValues, final IntByReference rValueCount) {
			// The native side writes a pointer to the points into rarValues and their count into
			// rValueCount, so the caller does not size a buffer in advance.
			return NLAttributesGetFeaturePoints(handle, rarValues, rValueCount);
		}
		
		@Override
		protected int setNative(HNObject handle, int index, NLFeaturePointData value) {
			// Overwrites the point at index in place.
			return NLAttributesSetFeaturePoint(handle, index, value);
		}
		
		@Override
		protected int addNative(HNObject handle, final NLFeaturePointData value) {
			// Plain append is not implemented. Additions go through addWithOutIndexNative, which
			// also reports the index the new point received.
			throw new UnsupportedOperationException();
		}
		
		@Override
		protected int addWithOutIndexNative(HNObject handle, final NLFeaturePointData value, final IntByReference rIndex) {
			// rIndex receives the position of the added point.
			return NLAttributesAddFeaturePoint(handle, value, rIndex);
		}
		
		@Override
		protected int addNative(HNObject handle, int index, NLFeaturePointData value) {
			// This overload takes an index and maps to the native insert call rather than to an
			// append.
			return NLAttributesInsertFeaturePoint(handle, index, value);
		}
		
		@Override
		protected int clearNative(HNObject handle) {
			// Empties the native feature-point list of this object.
			return NLAttributesClearFeaturePoints(handle);
		}
		
		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			// Capacity comes from a separate native call from the count; see sizeNative.
			return NLAttributesGetFeaturePointCapacity(handle, rValue);
		}
		
		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			// Writes the number of stored points into rValue.
			return NLAttributesGetFeaturePointCount(handle, rValue);
		}
		
		@Override
		protected int removeNative(HNObject handle, int index) {
			// Removes the single point at index.
			return NLAttributesRemoveFeaturePointAt(handle, index);
		}
		
		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			// No range removal exists, so callers remove points one index at a time through
			// removeNative.
			throw new UnsupportedOperationException();
		}
		
		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			// Sets the native list's capacity, which getCapacityNative reads back.
			return NLAttributesSetFeaturePointCapacity(handle, value);
		}
		
		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			// Change notifications are not available for this collection, so adding or removing a
			// listener throws.
			throw new UnsupportedOperationException();
		}
		
		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}
		
		/**
		 * These two flags mark the out-array bulk read and the add-with-index hooks as available,
		 * in place of the bulk-read and append hooks above, which throw.
		 */
		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}
		
		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}
		
		
		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			// No conversion from a generic object to a collection element is provided.
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * Built once per instance with this object as owner, so getFeaturePoints returns the same
	 * instance on each call. Its operations go through the feature-point natives on this object's
	 * handle.
	 */
	private final FeaturePointCollection featurePoints = new FeaturePointCollection(this);

	/**
	 * Returns the native type descriptor for this class. The status is checked before the handle
	 * is read, so a failed lookup throws before there is anything to release.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhType = new HNObjectByReference();
		NResult.check(NLAttributesTypeOf(rhType));
		HNObject hType = rhType.getValue();
		try {
			NType value = NType.fromHandle(hType, true, true, NType.class);
			// Ownership passed to the returned object; only release on failure
			hType = null;
			return value;
		} finally {
			// Runs on both paths. After success hType is null, so unref receives null; if
			// fromHandle threw, the raw handle is still set and is released here.
			unref(hType);
		}
	}

	/**
	 * Creates a new native attributes object and returns its raw handle. NResult.check throws on a
	 * failed status, so a handle is returned only when creation succeeded.
	 */
	private static HNObject create() {
		HNObjectByReference rhAttributes = new HNObjectByReference();
		NResult.check(NLAttributesCreate(rhAttributes));
		return rhAttributes.getValue();
	}

	/**
	 * claimHandle goes to the base class unchanged: true from the public constructor for a handle
	 * from create(), false from the type-map factory in the static block.
	 */
	private NLAttributes(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NLAttributes() {
		// create() runs before the base constructor, so a failed native create throws and no
		// wrapper object is built.
		this(create(), true);
	}

	/**
	 * The cast throws ClassCastException if the base class holds an owner of another type. The
	 * type-map entry in the static block registers NFace together with this class.
	 */
	@Override
	public NFace getOwner() {
		return (NFace) super.getOwner();
	}

	/**
	 * Reads into a temporary native structure, converts it to an Android Rect, and disposes the
	 * structure in finally, whether or not the native call failed.
	 */
	public Rect getBoundingRect() {
		NRectData value = new NRectData();
		try {
			NResult.check(NLAttributesGetBoundingRect(getHandle(), value));
			// The Rect is built before the finally block disposes the structure it is read from.
			return value.getObject();
		} finally {
			value.dispose();
		}
	}

	/**
	 * Reverse of the getter: copy the Rect into a temporary structure, pass it to native, dispose
	 * it in finally, including when the check throws.
	 */
	public void setBoundingRect(final Rect value) {
		NRectData valueData = new NRectData();
		try {
			valueData.setObject(value);
			NResult.check(NLAttributesSetBoundingRect(getHandle(), valueData));
		} finally {
			valueData.dispose();
		}
	}

	/**
	 * Same temporary-structure pattern as getBoundingRect, for a second rectangle that has its own
	 * native getter and setter.
	 */
	public Rect getTokenImageRect() {
		NRectData value = new NRectData();
		try {
			NResult.check(NLAttributesGetTokenImageRect(getHandle(), value));
			return value.getObject();
		} finally {
			value.dispose();
		}
	}

	public void setTokenImageRect(final Rect value) {
		NRectData valueData = new NRectData();
		try {
			valueData.setObject(value);
			NResult.check(NLAttributesSetTokenImageRect(getHandle(), valueData));
		} finally {
			valueData.dispose();
		}
	}

	/**
	 * Yaw, pitch and roll are passed as plain floats. Neither getters nor setters apply a range
	 * check or unit conversion here.
	 */
	public float getYaw() {
		FloatByReference rYaw = new FloatByReference();
		NResult.check(NLAttributesGetYaw(getHandle(), rYaw));
		return rYaw.getValue();
	}

	public void setYaw(float value) {
		NResult.check(NLAttributesSetYaw(getHandle(), value));
	}

	public float getPitch() {
		FloatByReference rPitch = new FloatByReference();
		NResult.check(NLAttributesGetPitch(getHandle(), rPitch));
		return rPitch.getValue();
	}

	public void setPitch(float value) {
		NResult.check(NLAttributesSetPitch(getHandle(), value));
	}

	public float getRoll() {
		FloatByReference rRoll = new FloatByReference();
		NResult.check(NLAttributesGetRoll(getHandle(), rRoll));
		return rRoll.getValue();
	}

	public void setRoll(float value) {
		NResult.check(NLAttributesSetRoll(getHandle(), value));
	}

	/**
	 * The native int is mapped back to an enum constant by NLExpression.get; setExpression sends
	 * the constant's getValue.
	 */
	public NLExpression getExpression() {
		IntByReference rExpression = new IntByReference();
		NResult.check(NLAttributesGetExpression(getHandle(), rExpression));
		return NLExpression.get(rExpression.getValue());
	}

	public void setExpression(NLExpression value) {
		// Null is rejected with a named NullPointerException before any native call, because
		// getValue is called on the argument.
		if (value == null)
			throw new NullPointerException("value");
		NResult.check(NLAttributesSetExpression(getHandle(), value.getValue()));
	}

	/**
	 * Properties are a bit set packed into one int. NLProperty.getSet splits it into an EnumSet,
	 * and NTypes.getValue packs a set back into an int for the setter.
	 */
	public EnumSet<NLProperty> getProperties() {
		IntByReference rProperties = new IntByReference();
		NResult.check(NLAttributesGetProperties(getHandle(), rProperties));
		return NLProperty.getSet(rProperties.getValue());
	}

	public void setProperties(EnumSet<NLProperty> value) {
		if (value == null)
			throw new NullPointerException("value");
		NResult.check(NLAttributesSetProperties(getHandle(), NTypes.getValue(value)));
	}

	/**
	 * Quality values return as signed Java bytes. Unlike getAge, no 0xFF mask is applied, so a
	 * native value of 200 reads here as -56.
	 */
	public byte getSharpness() {
		ByteByReference rSharpness = new ByteByReference();
		NResult.check(NLAttributesGetSharpness(getHandle(), rSharpness));
		return rSharpness.getValue();
	}

	public void setSharpness(byte value) {
		// The byte widens to the int parameter of this native declaration and keeps its sign, so
		// (byte)-56 arrives as -56.
		NResult.check(NLAttributesSetSharpness(getHandle(), value));
	}

	public byte getBackgroundUniformity() {
		ByteByReference rBackgroundUniformity = new ByteByReference();
		NResult.check(NLAttributesGetBackgroundUniformity(getHandle(), rBackgroundUniformity));
		return rBackgroundUniformity.getValue();
	}

	public void setBackgroundUniformity(byte value) {
		NResult.check(NLAttributesSetBackgroundUniformity(getHandle(), value));
	}

	public byte getGrayscaleDensity() {
		ByteByReference rGreyscaleDensity = new ByteByReference();
		NResult.check(NLAttributesGetGrayscaleDensity(getHandle(), rGreyscaleDensity));
		return rGreyscaleDensity.getValue();
	}

	public void setGrayscaleDensity(byte value) {
		NResult.check(NLAttributesSetGrayscaleDensity(getHandle(), value));
	}

	public byte getSaturation() {
		ByteByReference rSaturation = new ByteByReference();
		NResult.check(NLAttributesGetSaturation(getHandle(), rSaturation));
		return rSaturation.getValue();
	}

	public void setSaturation(byte value) {
		NResult.check(NLAttributesSetSaturation(getHandle(), value));
	}

	/**
	 * Each facial point getter copies the native structure into an NLFeaturePoint with getObject,
	 * then disposes the structure in finally.
	 */
	public NLFeaturePoint getRightEyeCenter() {
		NLFeaturePointData value = new NLFeaturePointData();
		try {
			NResult.check(NLAttributesGetRightEyeCenter(getHandle(), value));
			return value.getObject();
		} finally {
			value.dispose();
		}
	}

	/**
	 * The point is copied into a temporary structure, passed to native, and the structure is
	 * disposed even when the status check throws.
	 */
	public void setRightEyeCenter(NLFeaturePoint value) {
		NLFeaturePointData valueData = new NLFeaturePointData();
		try {
			valueData.setObject(value);
			NResult.check(NLAttributesSetRightEyeCenter(getHandle(), valueData));
		} finally {
			valueData.dispose();
		}
	}

	public NLFeaturePoint getLeftEyeCenter() {
		NLFeaturePointData value = new NLFeaturePointData();
		try {
			NResult.check(NLAttributesGetLeftEyeCenter(getHandle(), value));
			return value.getObject();
		} finally {
			value.dispose();
		}
	}

	public void setLeftEyeCenter(NLFeaturePoint value) {
		NLFeaturePointData valueData = new NLFeaturePointData();
		try {
			valueData.setObject(value);
			NResult.check(NLAttributesSetLeftEyeCenter(getHandle(), valueData));
		} finally {
			valueData.dispose();
		}
	}

	public NLFeaturePoint getNoseTip() {
		NLFeaturePointData value = new NLFeaturePointData();
		try {
			NResult.check(NLAttributesGetNoseTip(getHandle(), value));
			return value.getObject();
		} finally {
			value.dispose();
		}
	}

	public void setNoseTip(NLFeaturePoint value) {
		NLFeaturePointData valueData = new NLFeaturePointData();
		try {
			valueData.setObject(value);
			NResult.check(NLAttributesSetNoseTip(getHandle(), valueData));
		} finally {
			valueData.dispose();
		}
	}

	public NLFeaturePoint getMouthCenter() {
		NLFeaturePointData value = new NLFeaturePointData();
		try {
			NResult.check(NLAttributesGetMouthCenter(getHandle(), value));
			return value.getObject();
		} finally {
			value.dispose();
		}
	}

	public void setMouthCenter(NLFeaturePoint value) {
		NLFeaturePointData valueData = new NLFeaturePointData();
		try {
			valueData.setObject(value);
			NResult.check(NLAttributesSetMouthCenter(getHandle(), valueData));
		} finally {
			valueData.dispose();
		}
	}

	/**
	 * The native int is mapped to an NGender constant with NGender.get; setGender rejects null
	 * before sending getValue.
	 */
	public NGender getGender() {
		IntByReference rGender = new IntByReference();
		NResult.check(NLAttributesGetGender(getHandle(), rGender));
		return NGender.get(rGender.getValue());
	}

	public void setGender(NGender value) {
		if (value == null)
			throw new NullPointerException("value");
		NResult.check(NLAttributesSetGender(getHandle(), value.getValue()));
	}

	/**
	 * Gender, expression, glasses, dark-glasses, blink and mouth-open confidences are single
	 * signed bytes, each with its own native getter and setter pair and no range check here.
	 */
	public byte getGenderConfidence() {
		ByteByReference rGenderConfidence = new ByteByReference();
		NResult.check(NLAttributesGetGenderConfidence(getHandle(), rGenderConfidence));
		return rGenderConfidence.getValue();
	}

	public void setGenderConfidence(byte value) {
		NResult.check(NLAttributesSetGenderConfidence(getHandle(), value));
	}

	public byte getExpressionConfidence() {
		ByteByReference rExpressionConfidence = new ByteByReference();
		NResult.check(NLAttributesGetExpressionConfidence(getHandle(), rExpressionConfidence));
		return rExpressionConfidence.getValue();
	}

	public void setExpressionConfidence(byte value) {
		NResult.check(NLAttributesSetExpressionConfidence(getHandle(), value));
	}

	public byte getGlassesConfidence() {
		ByteByReference rGlassesConfidence = new ByteByReference();
		NResult.check(NLAttributesGetGlassesConfidence(getHandle(), rGlassesConfidence));
		return rGlassesConfidence.getValue();
	}

	public void setGlassesConfidence(byte value) {
		NResult.check(NLAttributesSetGlassesConfidence(getHandle(), value));
	}

	public byte getDarkGlassesConfidence() {
		ByteByReference rDarkGlassesConfidence = new ByteByReference();
		NResult.check(NLAttributesGetDarkGlassesConfidence(getHandle(), rDarkGlassesConfidence));
		return rDarkGlassesConfidence.getValue();
	}

	public void setDarkGlassesConfidence(byte value) {
		NResult.check(NLAttributesSetDarkGlassesConfidence(getHandle(), value));
	}

	public byte getBlinkConfidence() {
		ByteByReference rBlinkConfidence = new ByteByReference();
		NResult.check(NLAttributesGetBlinkConfidence(getHandle(), rBlinkConfidence));
		return rBlinkConfidence.getValue();
	}

	public void setBlinkConfidence(byte value) {
		NResult.check(NLAttributesSetBlinkConfidence(getHandle(), value));
	}

	public byte getMouthOpenConfidence() {
		ByteByReference rMouthOpenConfidence = new ByteByReference();
		NResult.check(NLAttributesGetMouthOpenConfidence(getHandle(), rMouthOpenConfidence));
		return rMouthOpenConfidence.getValue();
	}

	public void setMouthOpenConfidence(byte value) {
		NResult.check(NLAttributesSetMouthOpenConfidence(getHandle(), value));
	}

	/**
	 * This and the next seven confidences have no setter and no dedicated native function. They
	 * are read by name through the base class's getProperty as a Short and narrowed with
	 * byteValue, which keeps the low eight bits, so 100 stays 100 and 200 becomes -56. A null
	 * result would throw NullPointerException on unboxing.
	 */
	public byte getLookingAwayConfidence() {
		return getProperty("LookingAwayConfidence", Short.class).byteValue();
	}

	public byte getRedEyeConfidence() {
		return getProperty("RedEyeConfidence", Short.class).byteValue();
	}

	public byte getFaceDarknessConfidence() {
		return getProperty("FaceDarknessConfidence", Short.class).byteValue();
	}

	public byte getUnnaturalSkinToneConfidence() {
		return getProperty("UnnaturalSkinToneConfidence", Short.class).byteValue();
	}

	public byte getWashedOutConfidence() {
		return getProperty("WashedOutConfidence", Short.class).byteValue();
	}

	public byte getPixelationConfidence() {
		return getProperty("PixelationConfidence", Short.class).byteValue();
	}

	public byte getSkinReflectionConfidence() {
		return getProperty("SkinReflectionConfidence", Short.class).byteValue();
	}

	public byte getGlassesReflectionConfidence() {
		return getProperty("GlassesReflectionConfidence", Short.class).byteValue();
	}

	/**
	 * Beard, mustache and hat confidences go back to dedicated native getter and setter pairs,
	 * like the confidences above the named-property group.
	 */
	public byte getBeardConfidence() {
		ByteByReference rBeardConfidence = new ByteByReference();
		NResult.check(NLAttributesGetBeardConfidence(getHandle(), rBeardConfidence));
		return rBeardConfidence.getValue();
	}

	public void setBeardConfidence(byte value) {
		NResult.check(NLAttributesSetBeardConfidence(getHandle(), value));
	}

	public byte getMustacheConfidence() {
		ByteByReference rMustacheConfidence = new ByteByReference();
		NResult.check(NLAttributesGetMustacheConfidence(getHandle(), rMustacheConfidence));
		return rMustacheConfidence.getValue();
	}

	public void setMustacheConfidence(byte value) {
		NResult.check(NLAttributesSetMustacheConfidence(getHandle(), value));
	}

	public byte getHatConfidence() {
		ByteByReference rHatConfidence = new ByteByReference();
		NResult.check(NLAttributesGetHatConfidence(getHandle(), rHatConfidence));
		return rHatConfidence.getValue();
	}

	public void setHatConfidence(byte value) {
		NResult.check(NLAttributesSetHatConfidence(getHandle(), value));
	}

	/**
	 * Each emotion confidence is stored and read independently. This class does not relate or
	 * scale the seven values to one another.
	 */
	public byte getEmotionNeutralConfidence() {
		ByteByReference rEmotionNeutralConfidence = new ByteByReference();
		NResult.check(NLAttributesGetEmotionNeutralConfidence(getHandle(), rEmotionNeutralConfidence));
		return rEmotionNeutralConfidence.getValue();
	}

	public void setEmotionNeutralConfidence(byte value) {
		NResult.check(NLAttributesSetEmotionNeutralConfidence(getHandle(), value));
	}

	public byte getEmotionAngerConfidence() {
		ByteByReference rEmotionAngerConfidence = new ByteByReference();
		NResult.check(NLAttributesGetEmotionAngerConfidence(getHandle(), rEmotionAngerConfidence));
		return rEmotionAngerConfidence.getValue();
	}

	public void setEmotionAngerConfidence(byte value) {
		NResult.check(NLAttributesSetEmotionAngerConfidence(getHandle(), value));
	}

	public byte getEmotionDisgustConfidence() {
		ByteByReference rEmotionDisgustConfidence = new ByteByReference();
		NResult.check(NLAttributesGetEmotionDisgustConfidence(getHandle(), rEmotionDisgustConfidence));
		return rEmotionDisgustConfidence.getValue();
	}

	public void setEmotionDisgustConfidence(byte value) {
		NResult.check(NLAttributesSetEmotionDisgustConfidence(getHandle(), value));
	}

	public byte getEmotionFearConfidence() {
		ByteByReference rEmotionFearConfidence = new ByteByReference();
		NResult.check(NLAttributesGetEmotionFearConfidence(getHandle(), rEmotionFearConfidence));
		return rEmotionFearConfidence.getValue();
	}

	public void setEmotionFearConfidence(byte value) {
		NResult.check(NLAttributesSetEmotionFearConfidence(getHandle(), value));
	}

	public byte getEmotionHappinessConfidence() {
		ByteByReference rEmotionHappinessConfidence = new ByteByReference();
		NResult.check(NLAttributesGetEmotionHappinessConfidence(getHandle(), rEmotionHappinessConfidence));
		return rEmotionHappinessConfidence.getValue();
	}

	public void setEmotionHappinessConfidence(byte value) {
		NResult.check(NLAttributesSetEmotionHappinessConfidence(getHandle(), value));
	}

	public byte getEmotionSadnessConfidence() {
		ByteByReference rEmotionSadnessConfidence = new ByteByReference();
		NResult.check(NLAttributesGetEmotionSadnessConfidence(getHandle(), rEmotionSadnessConfidence));
		return rEmotionSadnessConfidence.getValue();
	}

	public void setEmotionSadnessConfidence(byte value) {
		NResult.check(NLAttributesSetEmotionSadnessConfidence(getHandle(), value));
	}

	public byte getEmotionSurpriseConfidence() {
		ByteByReference rEmotionSurpriseConfidence = new ByteByReference();
		NResult.check(NLAttributesGetEmotionSurpriseConfidence(getHandle(), rEmotionSurpriseConfidence));
		return rEmotionSurpriseConfidence.getValue();
	}

	public void setEmotionSurpriseConfidence(byte value) {
		NResult.check(NLAttributesSetEmotionSurpriseConfidence(getHandle(), value));
	}

	/**
	 * The 0xFF mask turns the signed byte into 0..255: a stored (byte)-56 returns 200, which
	 * matches the range setAge accepts.
	 */
	public int getAge() {
		ByteByReference rAge = new ByteByReference();
		NResult.check(NLAttributesGetAge(getHandle(), rAge));
		return rAge.getValue() & 0xFF;
	}

	public void setAge(int value) {
		// Values outside 0..255 are rejected here. The cast below keeps the low eight bits, so 200
		// is sent as (byte)-56 and getAge turns it back into 200.
		if (value < 0 || value > 255) {
			throw new IllegalArgumentException("value must be in range [0..255].");
		}
		NResult.check(NLAttributesSetAge(getHandle(), (byte) value));
	}

	/**
	 * The base frame index is a plain int, with no range check in either direction here.
	 */
	public int getBaseFrameIndex() {
		IntByReference rBaseFrameIndex = new IntByReference();
		NResult.check(NLAttributesGetBaseFrameIndex(getHandle(), rBaseFrameIndex));
		return rBaseFrameIndex.getValue();
	}

	public void setBaseFrameIndex(int value) {
		NResult.check(NLAttributesSetBaseFrameIndex(getHandle(), value));
	}

	public NImage getThumbnail() {
		// The no-argument form passes cache as true.
		return getThumbnail(true);
	}

	/**
	 * The native call returns a new handle. fromHandle wraps it, with the cache argument passed
	 * through, and hThumbnail is then nulled so the finally block releases the handle only if
	 * wrapping threw.
	 */
	public NImage getThumbnail(boolean cache) {
		HNObjectByReference rhThumbnail = new HNObjectByReference();
		NResult.check(NLAttributesGetThumbnail(getHandle(), rhThumbnail));
		HNObject hThumbnail = rhThumbnail.getValue();
		try {
			NImage value = NImage.fromHandle(hThumbnail, true, cache, NImage.class);
			hThumbnail = null;
			return value;
		} finally {
			unref(hThumbnail);
		}
	}

	public void setThumbnail(NImage value) {
		// toHandle turns the wrapper into the handle passed to native.
		NResult.check(NLAttributesSetThumbnail(getHandle(), toHandle(value)));
	}

	/**
	 * Liveness values are read-only in this class. The action is a bit set decoded by
	 * NLivenessAction.getSet, and the score and target yaw below have no setters either.
	 */
	public EnumSet<NLivenessAction> getLivenessAction() {
		IntByReference rLivenessAction = new IntByReference();
		NResult.check(NLAttributesGetLivenessAction(getHandle(), rLivenessAction));
		return NLivenessAction.getSet(rLivenessAction.getValue());
	}

	/**
	 * Returned as a signed byte with no 0xFF mask, the same as the quality and confidence getters.
	 */
	public byte getLivenessScore() {
		ByteByReference rLivenessScore = new ByteByReference();
		NResult.check(NLAttributesGetLivenessScore(getHandle(), rLivenessScore));
		return rLivenessScore.getValue();
	}

	public float getLivenessTargetYaw() {
		FloatByReference rLivenessTargetYaw = new FloatByReference();
		NResult.check(NLAttributesGetLivenessTargetYaw(getHandle(), rLivenessTargetYaw));
		return rLivenessTargetYaw.getValue();
	}

	public NLTemplate getTemplate() {
		// The no-argument form passes cache as true, as getThumbnail does.
		return getTemplate(true);
	}
	
	/**
	 * Same ownership steps as getThumbnail: the handle is released in finally only if
	 * NLTemplate.fromHandle threw before hTemplate was nulled.
	 */
	public NLTemplate getTemplate(boolean cache) {
		HNObjectByReference rhTemplate = new HNObjectByReference();
		NResult.check(NLAttributesGetTemplate(getHandle(), rhTemplate));
		HNObject hTemplate = rhTemplate.getValue();
		try {
			NLTemplate value = NLTemplate.fromHandle(hTemplate, true, cache, NLTemplate.class);
			hTemplate = null;
			return value;
		} finally {
			unref(hTemplate);
		}
	}

	public void setTemplate(NLTemplate template) {
		// The template wrapper is turned into its native handle with toHandle before the call.
		NResult.check(NLAttributesSetTemplate(getHandle(), toHandle(template)));
	}

	/**
	 * Returns the collection built at construction, not a new one per call.
	 */
	public FeaturePointCollection getFeaturePoints() {
		return featurePoints;
	}

	/**
	 * ICAO warnings are a bit set in one int. NICAOWarning.getSet decodes it, and NTypes.getValue
	 * packs a set for the setter.
	 */
	public EnumSet<NICAOWarning> getIcaoWarnings() {
		IntByReference rIcaoWarnings = new IntByReference();
		NResult.check(NLAttributesGetIcaoWarnings(getHandle(), rIcaoWarnings));
		return NICAOWarning.getSet(rIcaoWarnings.getValue());
	}

	public void setIcaoWarnings(EnumSet<NICAOWarning> values) {
		NResult.check(NLAttributesSetIcaoWarnings(getHandle(), NTypes.getValue(values)));
	}

	/**
	 * Each declaration below is bound by Native.register in the static block. JNA matches a method
	 * to the native symbol by its exact name and marshals each argument by its declared Java type,
	 * so a rename or a type change alters the native call.
	 */
	private static native int NLAttributesAddFeaturePoint(HNObject hAttributes, NLFeaturePointData value, IntByReference rIndex);

	private static native int NLAttributesClearFeaturePoints(HNObject hAttributes);

	private static native int NLAttributesCreate(HNObjectByReference rhAttributes);

	private static native int NLAttributesGetAge(HNObject hAttributes, ByteByReference rAge);

	private static native int NLAttributesGetBackgroundUniformity(HNObject hAttributes, ByteByReference rBackgroundUniformity);

	private static native int NLAttributesGetBaseFrameIndex(HNObject hAttributes, IntByReference rBaseFrameIndex);

	private static native int NLAttributesGetBeardConfidence(HNObject hAttributes, ByteByReference rBeardConfidence);

	private static native int NLAttributesGetBlinkConfidence(HNObject hAttributes, ByteByReference rBlinkConfidence);

	private static native int NLAttributesGetBoundingRect(HNObject hAttributes, NRectData value);

	private static native int NLAttributesGetDarkGlassesConfidence(HNObject hAttributes, ByteByReference rDarkGlassesConfidence);

	private static native int NLAttributesGetEmotionAngerConfidence(HNObject hAttributes, ByteByReference rEmotionAngerConfidence);

	private static native int NLAttributesGetEmotionDisgustConfidence(HNObject hAttributes, ByteByReference rEmotionDisgustConfidence);

	private static native int NLAttributesGetEmotionFearConfidence(HNObject hAttributes, ByteByReference rEmotionFearConfidence);

	private static native int NLAttributesGetEmotionHappinessConfidence(HNObject hAttributes, ByteByReference rEmotionHappinessConfidence);

	private static native int NLAttributesGetEmotionNeutralConfidence(HNObject hAttributes, ByteByReference rEmotionNeutralConfidence);

	private static native int NLAttributesGetEmotionSadnessConfidence(HNObject hAttributes, ByteByReference rEmotionSadnessConfidence);

	private static native int NLAttributesGetEmotionSurpriseConfidence(HNObject hAttributes, ByteByReference rEmotionSurpriseConfidence);

	private static native int NLAttributesGetExpression(HNObject hAttributes, IntByReference rExpression);

	private static native int NLAttributesGetExpressionConfidence(HNObject hAttributes, ByteByReference rExpressionConfidence);

	private static native int NLAttributesGetFeaturePoint(HNObject hAttributes, int index, NLFeaturePointData value);

	private static native int NLAttributesGetFeaturePointCapacity(HNObject hAttributes, IntByReference rValue);

	private static native int NLAttributesGetFeaturePointCount(HNObject hAttributes, IntByReference rCount);

	private static native int NLAttributesGetFeaturePoints(HNObject hAttributes, PointerByReference rarValues, IntByReference rValueCount);

	private static native int NLAttributesGetGender(HNObject hAttributes, IntByReference rGender);

	private static native int NLAttributesGetGenderConfidence(HNObject hAttributes, ByteByReference rGenderConfidence);

	private static native int NLAttributesGetGlassesConfidence(HNObject hAttributes, ByteByReference rGlassesConfidence);

	private static native int NLAttributesGetGrayscaleDensity(HNObject hAttributes, ByteByReference rGrayscaleDensity);

	private static native int NLAttributesGetHatConfidence(HNObject hAttributes, ByteByReference rHatConfidence);

	private static native int NLAttributesGetIcaoWarnings(HNObject hAttributes, IntByReference rIcaoWarnings);

	private static native int NLAttributesGetLeftEyeCenter(HNObject hAttributes, NLFeaturePointData value);

	private static native int NLAttributesGetLivenessAction(HNObject hAttributes, IntByReference rLivenessAction);

	private static native int NLAttributesGetLivenessScore(HNObject hAttributes, ByteByReference rLivenessScore);

	private static native int NLAttributesGetLivenessTargetYaw(HNObject hAttributes, FloatByReference rLivenessTargetYaw);

	private static native int NLAttributesGetMouthCenter(HNObject hAttributes, NLFeaturePointData value);

	private static native int NLAttributesGetMouthOpenConfidence(HNObject hAttributes, ByteByReference rMouthOpenConfidence);

	private static native int NLAttributesGetMustacheConfidence(HNObject hAttributes, ByteByReference rMustacheConfidence);

	private static native int NLAttributesGetNoseTip(HNObject hAttributes, NLFeaturePointData value);

	private static native int NLAttributesGetPitch(HNObject hAttributes, FloatByReference rPitch);

	private static native int NLAttributesGetProperties(HNObject hAttributes, IntByReference rProperties);

	private static native int NLAttributesGetRightEyeCenter(HNObject hAttributes, NLFeaturePointData value);

	private static native int NLAttributesGetRoll(HNObject hAttributes, FloatByReference rRoll);

	private static native int NLAttributesGetSaturation(HNObject hAttributes, ByteByReference rSaturation);

	private static native int NLAttributesGetSharpness(HNObject hAttributes, ByteByReference rSharpness);

	private static native int NLAttributesGetTemplate(HNObject hAttributes, HNObjectByReference rhTemplate);

	private static native int NLAttributesGetThumbnail(HNObject hAttributes, HNObjectByReference rhThumbnail);

	private static native int NLAttributesGetTokenImageRect(HNObject hAttributes, NRectData value);

	private static native int NLAttributesGetYaw(HNObject hAttributes, FloatByReference rYaw);

	private static native int NLAttributesInsertFeaturePoint(HNObject hAttributes, int index, NLFeaturePointData value);

	private static native int NLAttributesRemoveFeaturePointAt(HNObject hAttributes, int index);

	private static native int NLAttributesSetAge(HNObject hAttributes, byte value);

	private static native int NLAttributesSetBackgroundUniformity(HNObject hAttributes, int value);

	private static native int NLAttributesSetBaseFrameIndex(HNObject hAttributes, int value);

	private static native int NLAttributesSetBeardConfidence(HNObject hAttributes, byte value);

	private static native int NLAttributesSetBlinkConfidence(HNObject hAttributes, byte value);

	private static native int NLAttributesSetBoundingRect(HNObject hAttributes, NRectData value);

	private static native int NLAttributesSetDarkGlassesConfidence(HNObject hAttributes, byte value);

	private static native int NLAttributesSetEmotionAngerConfidence(HNObject hAttributes, byte value);

	private static native int NLAttributesSetEmotionDisgustConfidence(HNObject hAttributes, byte value);

	private static native int NLAttributesSetEmotionFearConfidence(HNObject hAttributes, byte value);

	private static native int NLAttributesSetEmotionHappinessConfidence(HNObject hAttributes, byte value);

	private static native int NLAttributesSetEmotionNeutralConfidence(HNObject hAttributes, byte value);

	private static native int NLAttributesSetEmotionSadnessConfidence(HNObject hAttributes, byte value);

	private static native int NLAttributesSetEmotionSurpriseConfidence(HNObject hAttributes, byte value);

	private static native int NLAttributesSetExpression(HNObject hAttributes, int value);

	private static native int NLAttributesSetExpressionConfidence(HNObject hAttributes, byte value);

	private static native int NLAttributesSetFeaturePoint(HNObject hAttributes, int index, NLFeaturePointData value);

	private static native int NLAttributesSetFeaturePointCapacity(HNObject hAttributes, int value);

	private static native int NLAttributesSetGender(HNObject hAttributes, int value);

	private static native int NLAttributesSetGenderConfidence(HNObject hAttributes, byte value);

	private static native int NLAttributesSetGlassesConfidence(HNObject hAttributes, byte value);

	private static native int NLAttributesSetGrayscaleDensity(HNObject hAttributes, int value);

	private static native int NLAttributesSetHatConfidence(HNObject hAttributes, byte value);

	private static native int NLAttributesSetIcaoWarnings(HNObject hAttributes, int value);

	private static native int NLAttributesSetLeftEyeCenter(HNObject hAttributes, NLFeaturePointData value);

	private static native int NLAttributesSetMouthCenter(HNObject hAttributes, NLFeaturePointData value);

	private static native int NLAttributesSetMouthOpenConfidence(HNObject hAttributes, byte value);

	private static native int NLAttributesSetMustacheConfidence(HNObject hAttributes, byte value);

	private static native int NLAttributesSetNoseTip(HNObject hAttributes, NLFeaturePointData value);

	private static native int NLAttributesSetPitch(HNObject hAttributes, float value);

	private static native int NLAttributesSetProperties(HNObject hAttributes, int value);

	private static native int NLAttributesSetRightEyeCenter(HNObject hAttributes, NLFeaturePointData value);

	private static native int NLAttributesSetRoll(HNObject hAttributes, float value);

	private static native int NLAttributesSetSaturation(HNObject hAttributes, byte value);

	private static native int NLAttributesSetSharpness(HNObject hAttributes, int value);

	private static native int NLAttributesSetTemplate(HNObject hAttributes, HNObject hTemplate);

	private static native int NLAttributesSetThumbnail(HNObject hAttributes, HNObject hThumbnail);

	private static native int NLAttributesSetTokenImageRect(HNObject hAttributes, NRectData value);

	private static native int NLAttributesSetYaw(HNObject hAttributes, float value);

	/**
	 * Used both by nativeTypeOf and by the type-map entry registered below.
	 */
	private static native int NLAttributesTypeOf(HNObjectByReference rhType);
	static {
		// Binds every native method declared in this class to the library named by
		// NBiometrics.NATIVE_LIBRARY. This runs during class initialization, which completes
		// before any static native method of the class can be called.
		Native.register(NLAttributes.class, NBiometrics.NATIVE_LIBRARY);
		// The entry links the native type lookup, this class, a factory that wraps raw handles,
		// and NFace as the owner type that getOwner casts to.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhType) {
				return NLAttributesTypeOf(rhType);
			}
		}, NLAttributes.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject hObject) {
				// false means the wrapper does not claim this handle, unlike the public
				// constructor, which passes true for a handle from create().
				return new NLAttributes(hObject, false);
			}

		}, NFace.class);
	}
}
