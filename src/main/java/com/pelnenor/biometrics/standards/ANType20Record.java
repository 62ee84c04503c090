/*
 * Wraps a native Type-20 record handle and forwards each property getter and setter to a native
 * function bound in the static block, checking every status code through NResult. Four nested
 * collection classes expose the record's acquisition sources, segments, per-segment vertices and
 * time indexes by mapping the base collection hooks onto native add, insert, get, set, remove,
 * clear and count calls; hooks with no native counterpart throw UnsupportedOperationException.
 * Strings cross the boundary as NStringWrapper or HNString handles that are disposed or freed in
 * finally blocks. Public constructors obtain a fresh handle from a static create helper and hand
 * it to the private constructor with claimHandle true.
 */
package com.pelnenor.biometrics.standards;

import android.graphics.Point;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANAcquisitionSourceData;
import com.pelnenor.biometrics.standards.jna.ANFileFormatData;
import com.pelnenor.biometrics.standards.jna.ANSegmentData;
import com.pelnenor.biometrics.standards.jna.ANTimeIndexData;
import com.pelnenor.geometry.jna.NPointData;
import com.pelnenor.images.NImage;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NStructureArrayCollection;
import com.pelnenor.util.NStructureCollection;
import com.pelnenor.util.NVersion;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;

/**
 * The source representation record (Type-20).
 */
public final class ANType20Record extends ANImageASCIIBinaryRecord {

	/**
	 * Numeric field identifiers for this record type, published as constants for callers; the
	 * values are not in ascending order of declaration.
	 */
	public static final int FIELD_SRN = 21;
	public static final int FIELD_CAR = 3;
	public static final int FIELD_SFT = 15;
	public static final int FIELD_AQS = 14;
	public static final int FIELD_SEG = 16;
	public static final int FIELD_SHPS = 17;
	public static final int FIELD_SVPS = 18;
	public static final int FIELD_TIX = 19;
	public static final int FIELD_ICDR = 22;

	/**
	 * Allowed range for the representation number; 255, the largest, has three decimal digits,
	 * which matches the length limit of 3. setRepresentationNumber passes its argument straight to
	 * native code without checking this range in Java.
	 */
	public static final int MIN_REPRESENTATION_NUMBER = 1;
	public static final int MAX_REPRESENTATION_NUMBER = 255;
	public static final int MAX_REPRESENTATION_NUMBER_LENGTH = 3;

	/**
	 * Length bounds of 1 to 200 characters for the special characteristics text of an acquisition
	 * source.
	 */
	public static final int MIN_SPECIAL_CHARACTERISTICS_LENGTH = 1;
	public static final int MAX_SPECIAL_CHARACTERISTICS_LENGTH = 200;

	/**
	 * Length bounds of 1 to 200 characters for the analog-to-digital conversion text of an
	 * acquisition source.
	 */
	public static final int MIN_ANALOG_TO_DIGITAL_CONVERSION_LENGTH = 1;
	public static final int MAX_ANALOG_TO_DIGITAL_CONVERSION_LENGTH = 200;

	/**
	 * Length bounds of 1 to 200 characters for the transmission format text of an acquisition
	 * source.
	 */
	public static final int MIN_RATIO_TRANSMISSION_FORMAT_LENGTH = 1;
	public static final int MAX_RADIO_TRANSMISSION_FORMAT_LENGTH = 200;

	/**
	 * Upper bound on the number of acquisition sources; AcquisitionSourceCollection does not
	 * compare against it before calling native code.
	 */
	public static final int MAX_AQCUISITION_SOURCE_COUNT = 9;

	/**
	 * Segment and vertex count bounds; the byte-typed limits all fit in a signed byte, whose
	 * maximum is 127.
	 */
	public static final int MAX_SEGMENT_VERTEX_COUNT = 99;
	public static final byte MAX_SEGMENT_COUNT = 99;
	public static final byte MIN_SEGMENT_VERTEX_COUNT = 1;
	public static final byte MIN_SEGMENT_COUNT = 1;
	public static final byte MIN_SEGMENT_INTERNAL_FILE_POINTER_LENGTH = 1;
	public static final byte MAX_SEGMENT_INTERNAL_FILE_POINTER_LENGTH = 15;

	/**
	 * Maps list operations onto the record's acquisition-source native functions, one element per
	 * call. Bulk reads, capacity control, range removal and change notification have no native
	 * counterpart and throw; appends go through addWithOutIndexNative, which reports the new
	 * element's index.
	 */
	public static final class AcquisitionSourceCollection extends NStructureCollection<ANAcquisitionSource, ANAcquisitionSourceData> {

		/**
		 * The owner record is handed to the base class, which supplies the HNObject handle passed
		 * to every native hook below.
		 */
		protected AcquisitionSourceCollection(ANType20Record owner) {
			super(ANAcquisitionSource.class, ANAcquisitionSourceData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, ANAcquisitionSourceData value) {
			// The native call fills the supplied data structure in place and returns a status code
			// rather than the element.
			return ANType20RecordGetAcquisitionSource(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<ANAcquisitionSource, ANAcquisitionSourceData> values,
				int valuesLength) {
			// No native bulk read exists for this collection, so this throws if reached;
			// supportsGetAllOut also returns false.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, ANAcquisitionSourceData value) {
			return ANType20RecordSetAcquisitionSource(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, ANAcquisitionSourceData value) {
			// Index-less add has no native function; supportsAddWithOutIndex returns true so
			// appends use addWithOutIndexNative instead.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, ANAcquisitionSourceData value, IntByReference rIndex) {
			// Appends the element and writes the index it landed at into rIndex.
			return ANType20RecordAddAcquisitionSource(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, ANAcquisitionSourceData value) {
			// Inserts at the given position rather than appending.
			return ANType20RecordInsertAcquisitionSource(handle, index, value);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return ANType20RecordClearAcquisitionSources(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANType20RecordGetAcquisitionSourceCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return ANType20RecordRemoveAcquisitionSourceAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		/**
		 * Reports no change-notification support, consistent with the add and remove callback
		 * hooks that throw.
		 */
		@Override
		protected boolean supportsCollectionChanged() {
			return false;
		}

		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return false;
		}

		/**
		 * Builds an ANAcquisitionSource from the four parts and appends it through the inherited
		 * add, returning that call's result.
		 */
		public boolean add(ANAcquisitionSourceType acquisitionSourceType, String analogToDigital, String radioTransmissionFormat, String specialCharacteristics) {
			return add(new ANAcquisitionSource(acquisitionSourceType, analogToDigital, radioTransmissionFormat, specialCharacteristics));
		}

		/**
		 * Same construction as the four-argument overload, but inserts the new source at index
		 * instead of appending.
		 */
		public void add(int index, ANAcquisitionSourceType acquisitionSourceType, String analogToDigital, String radioTransmissionFormat, String specialCharacteristics) {
			add(index, new ANAcquisitionSource(acquisitionSourceType, analogToDigital, radioTransmissionFormat, specialCharacteristics));
		}

	}

	/**
	 * Same pattern as AcquisitionSourceCollection, bound to the segment native functions. An
	 * instance also serves as the base collection for SegmentVerticesCollection, whose baseIndex
	 * selects one of these segments.
	 */
	public static final class SegmentCollection extends NStructureCollection<ANSegment, ANSegmentData> {

		protected SegmentCollection(ANType20Record owner) {
			super(ANSegment.class, ANSegmentData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, ANSegmentData value) {
			// Fills the segment data structure at index; the status code is returned to the base
			// class.
			return ANType20RecordGetSegment(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<ANSegment, ANSegmentData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, ANSegmentData value) {
			return ANType20RecordSetSegment(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, ANSegmentData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, ANSegmentData value, IntByReference rIndex) {
			// Appends a segment and reports its index through rIndex; its vertex list is then
			// reachable through SegmentVerticesCollection at that index.
			return ANType20RecordAddSegment(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, ANSegmentData value) {
			return ANType20RecordInsertSegment(handle, index, value);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return ANType20RecordClearSegments(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANType20RecordGetSegmentCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			// Removes one segment by index; range removal is not supported.
			return ANType20RecordRemoveSegmentAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		@Override
		protected boolean supportsCollectionChanged() {
			return false;
		}

		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return false;
		}

	}

	/**
	 * A two-level view: every hook takes baseIndex, the position of a segment in the segment
	 * collection, plus a vertex index within that segment. Vertices surface as
	 * android.graphics.Point through NPointData. Unlike the other collections, bulk reads are
	 * available through getAllOutNative, while indexed getAllNative throws.
	 */
	public static final class SegmentVerticesCollection extends NStructureArrayCollection<Point, NPointData, ANSegment> {

		protected SegmentVerticesCollection(ANType20Record owner, SegmentCollection segmentCollection) {
			// segmentCollection is passed to the base so baseIndex values refer to positions in
			// that collection.
			super(Point.class, NPointData.class, owner, segmentCollection);
		}

		@Override
		protected int getNative(HNObject handle, int baseIndex, int index, NPointData value) {
			// Reads vertex index of segment baseIndex into value.
			return ANType20RecordGetSegmentVertex(handle, baseIndex, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, int baseIndex, NStructureArray<Point, NPointData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, int baseIndex, PointerByReference rarValues, IntByReference rValueCount) {
			// Returns all vertices of one segment in a single call: rarValues receives a pointer
			// to the array and rValueCount its length.
			return ANType20RecordGetSegmentVertices(handle, baseIndex, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int baseIndex, int index, NPointData value) {
			return ANType20RecordSetSegmentVertex(handle, baseIndex, index, value);
		}

		@Override
		protected int addNative(HNObject handle, int baseIndex, NPointData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, int baseIndex, NPointData value, IntByReference rIndex) {
			// Appends a vertex to segment baseIndex and writes the new vertex index into rIndex.
			return ANType20RecordAddSegmentVertex(handle, baseIndex, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int baseIndex, int index, NPointData value) {
			return ANType20RecordInsertSegmentVertex(handle, baseIndex, index, value);
		}

		@Override
		protected int clearNative(HNObject handle, int baseIndex) {
			// Clears only the vertices of segment baseIndex; other segments keep theirs.
			return ANType20RecordClearSegmentVertices(handle, baseIndex);
		}

		@Override
		protected int removeNative(HNObject handle, int baseIndex, int index) {
			return ANType20RecordRemoveSegmentVertexAt(handle, baseIndex, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int baseIndex, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int sizeNative(HNObject handle, int baseIndex, IntByReference rValue) {
			return ANType20RecordGetSegmentVertexCount(handle, baseIndex, rValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, int baseIndex, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int baseIndex, int value) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Indexed bulk reads are off; supportsGetAllOut below turns on the pointer-and-count path
		 * instead.
		 */
		@Override
		protected boolean supportsGetAll() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

	}

	/**
	 * Same pattern as the other record collections, bound to the time-index native functions; like
	 * the vertex collection it supports reading all entries at once through getAllOutNative.
	 */
	public static final class TimeIndexCollection extends NStructureCollection<ANTimeIndex, ANTimeIndexData> {

		protected TimeIndexCollection(ANType20Record owner) {
			super(ANTimeIndex.class, ANTimeIndexData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, ANTimeIndexData value) {
			return ANType20RecordGetTimeIndex(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<ANTimeIndex, ANTimeIndexData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			// Fills rarValues with a pointer to all time indexes and rValueCount with how many
			// there are.
			return ANType20RecordGetTimeIndexes(handle, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, ANTimeIndexData value) {
			return ANType20RecordSetTimeIndex(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, ANTimeIndexData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, ANTimeIndexData value, IntByReference rIndex) {
			// Appends and reports the new position through rIndex.
			return ANType20RecordAddTimeIndex(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, ANTimeIndexData value) {
			return ANType20RecordInsertTimeIndex(handle, index, value);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return ANType20RecordClearTimeIndexes(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANType20RecordGetTimeIndexCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return ANType20RecordRemoveTimeIndexAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		@Override
		protected boolean supportsCollectionChanged() {
			return false;
		}

		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected boolean supportsGetAllOut() {
			// Enables the bulk read path backed by getAllOutNative above.
			return true;
		}

	}

	static {
		// Binds every static native method of this class to the library named by
		// NBiometrics.NATIVE_LIBRARY through JNA direct mapping; it runs in the static initializer
		// so the binding exists before any native call.
		Native.register(ANType20Record.class, NBiometrics.NATIVE_LIBRARY);
		// Registers the native type query together with a factory, so a native handle of this
		// record type can be turned into an ANType20Record.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANType20RecordTypeOf(rhValue);
			}
		}, ANType20Record.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// Handles wrapped by this factory are passed with claimHandle false, unlike the
				// public constructors, which pass true.
				return new ANType20Record(handle, false);
			}
		});
	}

	/**
	 * version.getValue() yields the short that the native signature expects; the handle is read
	 * only after NResult.check returns normally.
	 */
	private static HNObject create(NVersion version, int idc, int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANType20RecordCreate(version.getValue(), idc, flags, rhValue));
		return rhValue.getValue();
	}

	/**
	 * Variant without version or idc, used by the no-argument and flags-only constructors.
	 */
	private static HNObject create(int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANType20RecordCreateEx(flags, rhValue));
		return rhValue.getValue();
	}

	/**
	 * Builds a record from an image. The status code passes through checkUnchecked, then checkIO,
	 * then checkAll, which is how an I/O failure can reach the declared IOException. version, slc,
	 * cga and image are dereferenced, so a null for any of them throws NullPointerException before
	 * the native call.
	 */
	private static HNObject create(NVersion version, int idc, int representationNumber, String src, BDIFScaleUnits slc, ANImageCompressionAlgorithm cga,
			NImage image, int flags) throws IOException {
		HNObjectByReference rhValue = new HNObjectByReference();
		NStringWrapper hSrc = new NStringWrapper(src);
		try {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(ANType20RecordCreateFromNImageN(version.getValue(), idc, representationNumber, hSrc.getHandle(), slc.getValue(),
					cga.getValue(), image.getHandle(), flags, rhValue))));
			return rhValue.getValue();
		} finally {
			// The source string wrapper is disposed whether creation succeeds or throws.
			hSrc.dispose();
		}
	}

	/**
	 * Same as the image overload above, minus version and idc, using the Ex native entry point.
	 */
	private static HNObject create(int representationNumber, String src, BDIFScaleUnits slc, ANImageCompressionAlgorithm cga, NImage image, int flags) throws IOException {
		HNObjectByReference rhValue = new HNObjectByReference();
		NStringWrapper hSrc = new NStringWrapper(src);
		try {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(ANType20RecordCreateFromNImageNEx(representationNumber, hSrc.getHandle(), slc.getValue(), cga.getValue(),
					image.getHandle(), flags, rhValue))));
			return rhValue.getValue();
		} finally {
			hSrc.dispose();
		}
	}

	/**
	 * Asks the native side for this record's type handle and wraps it as an NType.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANType20RecordTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		boolean hValueAdded = false;
		try {
			NType value = (NType) fromHandle(hValue, true, true, NType.class);
			// Once fromHandle has returned, the local is cleared and the flag set so the finally
			// block does not unref a handle now held by the returned NType.
			hValue = null;
			hValueAdded = true;
			return value;
		} finally {
			// Reached only when fromHandle threw; unref releases the handle so it is not left
			// without an owner.
			if (!hValueAdded)
				unref(hValue);
		}
	}

	/**
	 * Every public constructor lands here with claimHandle true. The field initializers for the
	 * four collections run right after super returns, so the handle is already held when they are
	 * built.
	 */
	private ANType20Record(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/** Creates a new instance of the class. */
	public ANType20Record(NVersion version, int idc) {
		// Passes 0 as flags.
		this(create(version, idc, 0), true);
	}

	/** Creates a new instance of the class. */
	public ANType20Record(NVersion version, int idc, int flags) {
		this(create(version, idc, flags), true);
	}

	/** Creates a new instance of the class. */
	public ANType20Record() {
		// Uses the Ex creation path with flags 0; no version or idc is supplied.
		this(create(0), true);
	}

	/** Creates a new instance of the class. */
	public ANType20Record(int flags) {
		this(create(flags), true);
	}

	/** Creates a new instance of the class. */
	public ANType20Record(NVersion version, int idc, int srn, String src, BDIFScaleUnits slc, ANImageCompressionAlgorithm cga, NImage image) throws IOException {
		// srn is forwarded as the representation number to the image-based create helper, with
		// flags 0.
		this(create(version, idc, srn, src, slc, cga, image, 0), true);
	}

	/** Creates a new instance of the class. */
	public ANType20Record(NVersion version, int idc, int srn, String src, BDIFScaleUnits slc, ANImageCompressionAlgorithm cga, NImage image, int flags)
			throws IOException {
		this(create(version, idc, srn, src, slc, cga, image, flags), true);
	}

	/** Creates a new instance of the class. */
	public ANType20Record(int srn, String src, BDIFScaleUnits slc, ANImageCompressionAlgorithm cga, NImage image) throws IOException {
		// Image-based creation without version or idc, flags 0.
		this(create(srn, src, slc, cga, image, 0), true);
	}

	/** Creates a new instance of the class. */
	public ANType20Record(int srn, String src, BDIFScaleUnits slc, ANImageCompressionAlgorithm cga, NImage image, int flags) throws IOException {
		this(create(srn, src, slc, cga, image, flags), true);
	}

	/** Gets {@linkplain ANSrnCardinality Source Representation Number (SRN) cardinality}. */
	public ANSrnCardinality getSrnCardinality() {
		// The native side returns a plain int, which ANSrnCardinality.get maps to the enum value.
		IntByReference rValue = new IntByReference();
		NResult.check(ANType20RecordGetSrnCardinality(getHandle(), rValue));
		return ANSrnCardinality.get(rValue.getValue());
	}

	/** Sets {@linkplain ANSrnCardinality Source Representation Number (SRN) cardinality}. */
	public void setSrnCardinality(ANSrnCardinality value) {
		// A null value throws NullPointerException at getValue before any native call.
		NResult.check(ANType20RecordSetSrnCardinality(getHandle(), value.getValue()));
	}

	/**
	 * Gets optional {@linkplain ANFileFormat Source Representation Format (SFT)} of the source representation from which the Type-20 record image data
	 * originated.
	 */
	public ANFileFormat getSourceRepresentationFormat() {
		// rHasValue tells whether the record holds a format; when it does not, null is returned.
		BooleanByReference rHasValue = new BooleanByReference();
		ANFileFormatData value = new ANFileFormatData();
		try {
			NResult.check(ANType20RecordGetSourceRepresentationFormat(getHandle(), value, rHasValue));
			// The return expression is evaluated before the finally block, so getObject reads the
			// structure before dispose releases it.
			return rHasValue.getValue() ? value.getObject() : null;
		} finally {
			value.dispose();
		}
	}

	/**
	 * Sets optional {@linkplain ANFileFormat Source Representation Format (SFT)} of the source representation from which the Type-20 record image data
	 * originated.
	 */
	public void setSourceRepresentationFormat(ANFileFormat value) {
		// Rejected up front because the value is copied into a native structure below.
		if (value == null)
			throw new NullPointerException("SourceRepresentationFormat can not be null");

		ANFileFormatData v = new ANFileFormatData();
		try {
			// The structure is filled from value, then passed to the Ex setter; dispose in finally
			// runs even when the native call fails.
			v.setObject(value);
			NResult.check(ANType20RecordSetSourceRepresentationFormatEx(getHandle(), v));
		} finally {
			v.dispose();
		}
	}

	/**
	 * Sets optional {@linkplain ANFileFormat Source Representation Format (SFT)} of the source representation from which the Type-20 record image data
	 * originated.
	 */
	public void setSourceRepresentationFormat(String fileType, String decodingInstructions) {
		// Nested try blocks ensure hFileType is disposed even if wrapping decodingInstructions or
		// the native call throws, and each wrapper is disposed exactly once.
		NStringWrapper hFileType = new NStringWrapper(fileType);
		try {
			NStringWrapper hDecodingInstructions = new NStringWrapper(decodingInstructions);
			try {
				NResult.check(ANType20RecordSetSourceRepresentationFormatN(getHandle(), hFileType.getHandle(), hDecodingInstructions.getHandle()));
			} finally {
				hDecodingInstructions.dispose();
			}
		} finally {
			hFileType.dispose();
		}
	}

	/** Source representation format file type. */
	public String getFileType() {
		// The native call returns a string handle that is converted to a Java string and then
		// freed in finally, so freeing happens even if conversion throws.
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANType20RecordGetSourceRepresentationFormatFileTypeN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/** Source representation format decoding instructions. */
	public String getDecodingInstructions() {
		// Same read-convert-free sequence as getFileType, for the decoding instructions part of
		// the format.
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANType20RecordGetSourceRepresentationFormatDecodingInstructionsN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/** Gets Source Representation Number (SRN). */
	public int getRepresentationNumber() {
		IntByReference rValue = new IntByReference();
		// Plain int out-parameter; no mapping is applied.
		NResult.check(ANType20RecordGetRepresentationNumber(getHandle(), rValue));
		return rValue.getValue();
	}

	/** Sets Source Representation Number (SRN). */
	public void setRepresentationNumber(int value) {
		// Passed unchanged; the 1 to 255 bounds above are not enforced here.
		NResult.check(ANType20RecordSetRepresentationNumber(getHandle(), value));
	}

	/** Gets capture date range. */
	public String getCaptureDateRange() {
		// String read with the same convert-then-free handling as getFileType.
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANType20RecordGetCaptureDateRangeN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/** Sets capture date range. */
	public void setCaptureDateRange(String value) {
		// The wrapper is disposed after the native call whether or not it succeeds.
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(ANType20RecordSetCaptureDateRangeN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	/** Collection of acquisition sources. */
	public AcquisitionSourceCollection getAcquisitionSources() {
		// Returns the same instance each time; it was created when this record was built and works
		// on the record's live native data.
		return acquisitionSources;
	}

	/** Collection of segments. */
	public SegmentCollection getSegments() {
		return segments;
	}

	/** Collection of segment vertices. */
	public SegmentVerticesCollection getSegmentsVertices() {
		// Vertices are addressed per segment, so callers supply a segment index together with a
		// vertex index.
		return segmentsVertices;
	}

	/** Collection of time indexes. */
	public TimeIndexCollection getTimeIndexes() {
		return timeIndexes;
	}

	/**
	 * Declaration order matters: segments must be initialized before segmentsVertices, which
	 * receives it; swapping those lines would pass null.
	 */
	private AcquisitionSourceCollection acquisitionSources = new AcquisitionSourceCollection(this);
	private SegmentCollection segments = new SegmentCollection(this);
	private SegmentVerticesCollection segmentsVertices = new SegmentVerticesCollection(this, segments);
	private TimeIndexCollection timeIndexes = new TimeIndexCollection(this);

	/**
	 * Every native function returns an int status code; results come back through the ByReference
	 * out-parameters or through the structure passed in.
	 */
	private static native int ANType20RecordTypeOf(HNObjectByReference rhValue);

	/**
	 * version is a short, matching what NVersion.getValue supplies in the create helpers.
	 */
	private static native int ANType20RecordCreate(short version, int idc, int flags, HNObjectByReference rhValue);

	private static native int ANType20RecordCreateEx(int flags, HNObjectByReference rhValue);

	/**
	 * hSrc and hImage are native handles; slc and cga are the integer values of their enums.
	 */
	private static native int ANType20RecordCreateFromNImageN(short version, int idc, int representationNumber, HNString hSrc, int slc, int cga, HNObject hImage,
			int flags, HNObjectByReference rhValue);

	private static native int ANType20RecordCreateFromNImageNEx(int representationNumber, HNString hSrc, int slc, int cga, HNObject hImage, int flags,
			HNObjectByReference rhValue);

	private static native int ANType20RecordGetSrnCardinality(HNObject handle, IntByReference rValue);

	private static native int ANType20RecordSetSrnCardinality(HNObject handle, int value);

	/**
	 * Fills value and sets rHasValue to report whether a format is present.
	 */
	private static native int ANType20RecordGetSourceRepresentationFormat(HNObject handle, ANFileFormatData value, BooleanByReference rHasValue);

	private static native int ANType20RecordSetSourceRepresentationFormatEx(HNObject handle, ANFileFormatData value);

	private static native int ANType20RecordSetSourceRepresentationFormatN(HNObject handle, HNString fileType, HNString decodingInstructions);

	private static native int ANType20RecordGetSourceRepresentationFormatFileTypeN(HNObject handle, HNStringByReference rhValue);

	private static native int ANType20RecordGetSourceRepresentationFormatDecodingInstructionsN(HNObject handle, HNStringByReference rhValue);

	private static native int ANType20RecordGetRepresentationNumber(HNObject handle, IntByReference rValue);

	private static native int ANType20RecordSetRepresentationNumber(HNObject handle, int value);

	private static native int ANType20RecordGetCaptureDateRangeN(HNObject handle, HNStringByReference rhValue);

	private static native int ANType20RecordSetCaptureDateRangeN(HNObject handle, HNString value);

	private static native int ANType20RecordAddAcquisitionSource(HNObject handle, ANAcquisitionSourceData value, IntByReference rIndex);

	private static native int ANType20RecordGetAcquisitionSource(HNObject handle, int index, ANAcquisitionSourceData value);

	private static native int ANType20RecordSetAcquisitionSource(HNObject handle, int index, ANAcquisitionSourceData value);

	private static native int ANType20RecordRemoveAcquisitionSourceAt(HNObject handle, int index);

	private static native int ANType20RecordClearAcquisitionSources(HNObject handle);

	private static native int ANType20RecordInsertAcquisitionSource(HNObject handle, int index, ANAcquisitionSourceData value);

	private static native int ANType20RecordGetAcquisitionSourceCount(HNObject handle, IntByReference rValue);

	private static native int ANType20RecordAddSegment(HNObject handle, ANSegmentData value, IntByReference rIndex);

	private static native int ANType20RecordGetSegment(HNObject handle, int index, ANSegmentData value);

	private static native int ANType20RecordSetSegment(HNObject handle, int index, ANSegmentData value);

	private static native int ANType20RecordRemoveSegmentAt(HNObject handle, int index);

	private static native int ANType20RecordClearSegments(HNObject handle);

	private static native int ANType20RecordInsertSegment(HNObject handle, int index, ANSegmentData value);

	private static native int ANType20RecordGetSegmentCount(HNObject handle, IntByReference rValue);

	/**
	 * All vertex functions take baseIndex, the segment's position, ahead of any vertex index.
	 */
	private static native int ANType20RecordAddSegmentVertex(HNObject handle, int baseIndex, NPointData value, IntByReference rIndex);

	/**
	 * Bulk read: writes an array pointer into rarValues and its length into rValueCount.
	 */
	private static native int ANType20RecordGetSegmentVertices(HNObject handle, int baseIndex, PointerByReference rarValues, IntByReference rValueCount);

	private static native int ANType20RecordGetSegmentVertex(HNObject handle, int baseIndex, int index, NPointData value);

	private static native int ANType20RecordSetSegmentVertex(HNObject handle, int baseIndex, int index, NPointData value);

	private static native int ANType20RecordRemoveSegmentVertexAt(HNObject handle, int baseIndex, int index);

	private static native int ANType20RecordClearSegmentVertices(HNObject handle, int baseIndex);

	private static native int ANType20RecordInsertSegmentVertex(HNObject handle, int baseIndex, int index, NPointData value);

	private static native int ANType20RecordGetSegmentVertexCount(HNObject handle, int baseIndex, IntByReference rValue);

	private static native int ANType20RecordGetTimeIndex(HNObject handle, int index, ANTimeIndexData value);

	private static native int ANType20RecordSetTimeIndex(HNObject handle, int index, ANTimeIndexData value);

	private static native int ANType20RecordRemoveTimeIndexAt(HNObject handle, int index);

	private static native int ANType20RecordClearTimeIndexes(HNObject handle);

	private static native int ANType20RecordInsertTimeIndex(HNObject handle, int index, ANTimeIndexData value);

	private static native int ANType20RecordAddTimeIndex(HNObject handle, ANTimeIndexData value, IntByReference rIndex);

	private static native int ANType20RecordGetTimeIndexCount(HNObject handle, IntByReference rValue);

	/**
	 * Bulk read of all time indexes, returning a pointer and a count in the same way as the vertex
	 * bulk read.
	 */
	private static native int ANType20RecordGetTimeIndexes(HNObject handle, PointerByReference rarValues, IntByReference rValueCount);
}
