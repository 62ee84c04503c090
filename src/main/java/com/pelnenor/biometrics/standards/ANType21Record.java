/*
 * Wraps a native record object through JNA, exposing its fields as Java properties. Each getter or
 * setter passes the record's handle to a bound native function, sends the returned status code to
 * NResult.check, then converts the out value into a Java type and releases any native string or
 * structure buffer. Scalar and string fields (comment, capture date range, associated context
 * format and number) are plain method pairs. The four repeated fields are exposed through nested
 * collection classes that share this record as owner, and the vertex collection is addressed
 * through the segment collection as segment index then vertex index.
 */
package com.pelnenor.biometrics.standards;

import android.graphics.Point;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANFileFormatData;
import com.pelnenor.biometrics.standards.jna.ANMedicalDeviceData;
import com.pelnenor.biometrics.standards.jna.ANSegmentData;
import com.pelnenor.biometrics.standards.jna.ANTimeIndexData;
import com.pelnenor.geometry.jna.NPointData;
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

/**
 * A native-backed record whose collection wrappers are created once per instance in the private
 * constructor and returned by the getters, so every call to getSegments() yields the same object
 * bound to this record's handle.
 */
public final class ANType21Record extends ANASCIIRecord {

	/**
	 * Count and length bounds for the record's repeated fields and strings; these constants are
	 * exposed to callers and are not checked anywhere in this class.
	 */
	public static final byte MIN_SEGMENT_COUNT = 1;
	public static final byte MAX_SEGMENT_COUNT = 99;
	public static final byte MIN_SEGMENT_VERTEX_COUNT = 1;
	public static final byte MAX_SEGMENT_VERTEX_COUNT = 99;
	public static final byte MIN_SEGMENT_INTERNAL_FILE_POINTER_LENGTH = 1;
	public static final byte MAX_SEGMENT_INTERNAL_FILE_POINTER_LENGTH = 15;
	public static final int MIN_MDI_LENGTH = 1;
	public static final int MAX_MDI_LENGTH = 500;
	public static final int MIN_ASSOCIATED_CONTEXT_NUMBER = 1;
	public static final int MAX_ASSOCIATED_CONTEXT_NUMBER = 255;
	public static final int MAX_COMMENT_LENGTH = 126;
	/**
	 * Three characters is enough to write the largest context number, since 255 has three digits.
	 */
	public static final int MAX_ASSOCIATED_CONTEXT_NUMBER_LENGTH = 3;

	/**
	 * Field numbers inside the record for the fields handled below; they are plain constants and
	 * are not passed to any native call in this class.
	 */
	public static final int FIELD_MDI = 6;
	public static final int FIELD_SEG = 16;
	public static final int FIELD_TIX = 19;
	public static final int FIELD_COM = 20;
	public static final int FIELD_ACN = 21;
	public static final int FIELD_ICDR = 22;

	static {
		// Binds every private native static method declared below to the library by name, using
		// JNA direct mapping; this must happen before any of them is called, and the class
		// initializer guarantees that.
		Native.register(ANType21Record.class, NBiometrics.NATIVE_LIBRARY);

		// Registers how to query this native type and how to wrap an existing handle, so framework
		// code that meets a handle of this type can build an ANType21Record around it.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference hType) {
				return ANType21RecordTypeOf(hType);
			}
		}, ANType21Record.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// Passes false for handleOwner, so a record wrapped from an existing handle does
				// not take ownership of it, unlike the public constructors.
				return new ANType21Record(handle, false);
			}
		});
	}

	/**
	 * Builds a new native record with the given standard version, IDC and field flags; NVersion is
	 * reduced to the short that the native create function takes. The handle is read from the out
	 * reference only after the status check.
	 */
	private static HNObject create(NVersion standardVersion, int idc, int fieldFlags) {
		HNObjectByReference ref = new HNObjectByReference();
		NResult.check(ANType21RecordCreate(standardVersion.getValue(), idc, fieldFlags, ref));
		return ref.getValue();
	}

	/**
	 * Variant with no version or IDC arguments, calling the Ex create function with field flags
	 * alone.
	 */
	private static HNObject create(int fieldFlags) {
		HNObjectByReference ref = new HNObjectByReference();
		NResult.check(ANType21RecordCreateEx(fieldFlags, ref));
		return ref.getValue();
	}

	/**
	 * Returns the NType descriptor for this native class. If wrapping the returned handle throws,
	 * the catch releases the handle before rethrowing, so a failed wrap does not leak the
	 * reference.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference ref = new HNObjectByReference();
		NResult.check(ANType21RecordTypeOf(ref));
		HNObject handle = ref.getValue();
		NType value;
		try {
			value = NObject.fromHandle(handle, true, true, NType.class);
		} catch (Throwable e) {
			unref(handle);
			throw e;
		}
		// The handle is now owned by the returned object
		handle = null;
		unref(handle);
		return value;
	}

	private MedicalDeviceCollection medicalDevices;
	private SegmentCollection segments;
	private SegmentVerticesCollection segmentsVertices;
	private TimeIndexCollection timeIndexes;

	/**
	 * Every constructor funnels through here. The segment collection is built before the vertex
	 * collection because the vertex collection takes it as its outer array; reordering these lines
	 * would pass null.
	 */
	private ANType21Record(HNObject handle, boolean handleOwner) {
		super(handle, handleOwner);
		this.medicalDevices = new MedicalDeviceCollection(this);
		this.segments = new SegmentCollection(this);
		this.segmentsVertices = new SegmentVerticesCollection(this, segments);
		this.timeIndexes = new TimeIndexCollection(this);
	}

	/**
	 * Creates a record owned by this object, with field flags of zero.
	 */
	public ANType21Record(NVersion standardVersion, int idc) {
		this(create(standardVersion, idc, 0), true);
	}

	public ANType21Record(NVersion standardVersion, int idc, int fieldFlags) {
		this(create(standardVersion, idc, fieldFlags), true);
	}

	/**
	 * Default record from the Ex create path with no field flags, owned by this object.
	 */
	public ANType21Record() {
		this(create(0), true);
	}

	public ANType21Record(int fieldFlags) {
		this(create(fieldFlags), true);
	}

	/**
	 * Each string wrapper gets its own try/finally, so the file-type wrapper is still disposed if
	 * building the second wrapper or the native call throws. Disposal runs inner first: decoding
	 * instructions, then file type.
	 */
	public void setAssociatedContextFormat(String fileType, String decodingInstructions) {
		NStringWrapper fileTypeWrapper = new NStringWrapper(fileType);
		try {
			NStringWrapper decodingInstructionsWrapper = new NStringWrapper(decodingInstructions);
			try {
				NResult.check(ANType21RecordSetAssociatedContextFormatN(getHandle(), fileTypeWrapper.getHandle(), decodingInstructionsWrapper.getHandle()));
			} finally {
				decodingInstructionsWrapper.dispose();
			}
		} finally {
			fileTypeWrapper.dispose();
		}
	}

	/**
	 * Returns null when the native side reports that no format is set. The return expression calls
	 * data.getObject() before the finally block disposes the structure, so the Java result is
	 * built while the native buffer is still valid.
	 */
	public ANFileFormat getAssociatedContextFormat() {
		BooleanByReference rHasValue = new BooleanByReference();
		ANFileFormatData data = new ANFileFormatData();
		try {
			NResult.check(ANType21RecordGetAssociatedContextFormat(getHandle(), data, rHasValue));
			return rHasValue.getValue() ? data.getObject() : null;
		} finally {
			data.dispose();
		}
	}

	/**
	 * Null is rejected before any native structure is allocated. The value is copied into a
	 * temporary ANFileFormatData, which is disposed whether or not the native setter succeeds.
	 */
	public void setAssociatedContextFormat(ANFileFormat value) {
		if (value == null) throw new NullPointerException("SourceRepresentationFormat can not be null");

		ANFileFormatData data = new ANFileFormatData();
		try {
			data.setObject(value);
			NResult.check(ANType21RecordSetAssociatedContextFormatEx(getHandle(), data));
		} finally {
			data.dispose();
		}
	}

	/**
	 * Reads only the file-type part of the associated context format. The native call returns a
	 * string handle that this side frees; toString runs as part of the return expression, before
	 * the finally frees the handle.
	 */
	public String getFileType() {
		HNStringByReference ref = new HNStringByReference();

		NResult.check(ANType21RecordGetAssociatedContextFormatFileTypeN(getHandle(), ref));
		try {
			return NTypes.toString(ref.getValue());
		} finally {
			NTypes.free(ref.getValue());
		}
	}

	/**
	 * Same read-then-free pattern as getFileType, for the decoding-instructions part of the
	 * format.
	 */
	public String getDecodingInstructions() {
		HNStringByReference ref = new HNStringByReference();

		NResult.check(ANType21RecordGetAssociatedContextFormatDecodingInstructionsN(getHandle(), ref));
		try {
			return NTypes.toString(ref.getValue());
		} finally {
			NTypes.free(ref.getValue());
		}
	}

	/**
	 * Returns the value written by the native getter into the IntByReference; the Java side
	 * applies no range check against MIN_ and MAX_ASSOCIATED_CONTEXT_NUMBER.
	 */
	public int getAssociatedContextNumber() {
		IntByReference ref = new IntByReference();

		NResult.check(ANType21RecordGetAssociatedContextNumber(getHandle(), ref));
		return ref.getValue();
	}

	/**
	 * Forwards the value unchanged; any range check is left to the native setter's status code.
	 */
	public void setAssociatedContextNumber(int value) {
		NResult.check(ANType21RecordSetAssociatedContextNumber(getHandle(), value));
	}

	/**
	 * Native string handle is converted, then freed in the finally block, matching the other
	 * string getters.
	 */
	public String getComment() {
		HNStringByReference ref = new HNStringByReference();

		NResult.check(ANType21RecordGetCommentN(getHandle(), ref));
		try {
			return NTypes.toString(ref.getValue());
		} finally {
			NTypes.free(ref.getValue());
		}
	}

	/**
	 * The Java string is wrapped in an NStringWrapper for the native call and the wrapper is
	 * disposed afterward, even when the call fails.
	 */
	public void setComment(String value) {
		NStringWrapper valueWrapper = new NStringWrapper(value);
		try {
			NResult.check(ANType21RecordSetCommentN(getHandle(), valueWrapper.getHandle()));
		} finally {
			valueWrapper.dispose();
		}
	}

	/**
	 * Same string read-and-free pattern as getComment.
	 */
	public String getCaptureDateRange() {
		HNStringByReference ref = new HNStringByReference();

		NResult.check(ANType21RecordGetCaptureDateRangeN(getHandle(), ref));
		try {
			return NTypes.toString(ref.getValue());
		} finally {
			NTypes.free(ref.getValue());
		}
	}

	/**
	 * Same wrap-call-dispose pattern as setComment.
	 */
	public void setCaptureDateRange(String value) {
		NStringWrapper valueWrapper = new NStringWrapper(value);
		try {
			NResult.check(ANType21RecordSetCaptureDateRangeN(getHandle(), valueWrapper.getHandle()));
		} finally {
			valueWrapper.dispose();
		}
	}

	/**
	 * Returns the shared collection created in the constructor; changes made through it go
	 * straight to the native record.
	 */
	public MedicalDeviceCollection getMedicalDevices() {
		return medicalDevices;
	}

	public SegmentCollection getSegments() {
		return segments;
	}

	/**
	 * Vertices of all segments, addressed per segment; see SegmentVerticesCollection.
	 */
	public SegmentVerticesCollection getSegmentsVertices() {
		return segmentsVertices;
	}

	public TimeIndexCollection getTimeIndexes() {
		return timeIndexes;
	}

 	/**
 	 * Each native function returns an int status code and delivers results through ByReference or
 	 * structure arguments. Functions with an N suffix take or return HNString handles rather than
 	 * Java strings.
 	 */
 	private native static int ANType21RecordTypeOf(HNObjectByReference hType);

 	private native static int ANType21RecordCreate(short standardVersion, int idc, int fieldFlags, HNObjectByReference hType21Record);

 	private native static int ANType21RecordCreateEx(int fieldFlags, HNObjectByReference hType21Record);

 	private native static int ANType21RecordSetAssociatedContextFormatN(HNObject handle, HNString filetype, HNString decodingInstructions);

 	private native static int ANType21RecordSetAssociatedContextFormatEx(HNObject handle, ANFileFormatData associatedContextFormat);

 	private native static int ANType21RecordGetAssociatedContextFormatFileTypeN(HNObject handle, HNStringByReference hFileType);

 	private native static int ANType21RecordGetAssociatedContextFormatDecodingInstructionsN(HNObject handle, HNStringByReference hDecodingInstructions);

 	private native static int ANType21RecordGetAssociatedContextFormat(HNObject handle, ANFileFormatData associatedContextFormat, BooleanByReference hasValue);

 	private native static int ANType21RecordGetAssociatedContextNumber(HNObject handle, IntByReference associatedContextNumber);

 	private native static int ANType21RecordSetAssociatedContextNumber(HNObject handle, int value);

 	private native static int ANType21RecordGetCommentN(HNObject handle, HNStringByReference hComment);

 	private native static int ANType21RecordSetCommentN(HNObject handle, HNString comment);

 	private native static int ANType21RecordGetCaptureDateRangeN(HNObject handle, HNStringByReference hCaptureDateRange);

 	private native static int ANType21RecordSetCaptureDateRangeN(HNObject handle, HNString captureDateRange);

 	/**
 	 * Per-device access by index into the medical-device list; Add reports the new position
 	 * through the IntByReference, while Insert takes an explicit position.
 	 */
 	private native static int ANType21RecordGetMedicalDevice(HNObject handle, int medicalDeviceIndex, ANMedicalDeviceData medicalDevice);

 	private native static int ANType21RecordSetMedicalDevice(HNObject handle, int medicalDeviceIndex, ANMedicalDeviceData medicalDevice);

 	private native static int ANType21RecordAddMedicalDevice(HNObject handle, ANMedicalDeviceData medicalDevice, IntByReference index);

 	private native static int ANType21RecordInsertMedicalDevice(HNObject handle, int index, ANMedicalDeviceData medicalDevice);

 	private native static int ANType21RecordRemoveMedicalDeviceAt(HNObject handle, int index);

 	private native static int ANType21RecordClearMedicalDevices(HNObject handle);

 	private native static int ANType21RecordGetMedicalDeviceCount(HNObject handle, IntByReference medicalDevicesCount);

 	private native static int ANType21RecordGetSegment(HNObject handle, int segmentIndex, ANSegmentData segment);

 	private native static int ANType21RecordSetSegment(HNObject handle, int segmentIndex, ANSegmentData segment);

 	private native static int ANType21RecordAddSegment(HNObject handle, ANSegmentData segment, IntByReference index);

 	private native static int ANType21RecordInsertSegment(HNObject handle, int index, ANSegmentData segment);

 	private native static int ANType21RecordRemoveSegmentAt(HNObject handle, int index);

 	private native static int ANType21RecordClearSegments(HNObject handle);

 	private native static int ANType21RecordGetSegmentCount(HNObject handle, IntByReference segmentsCount);

 	/**
 	 * Vertex functions take two indexes: the segment first, then the vertex within that segment.
 	 */
 	private native static int ANType21RecordGetSegmentVertex(HNObject handle, int segmentIndex, int segmentVertexIndex, NPointData segmentVertex);

 	private native static int ANType21RecordSetSegmentVertex(HNObject handle, int segmentIndex, int segmentVertexIndex, NPointData segmentVertex);

 	private native static int ANType21RecordAddSegmentVertex(HNObject handle, int segmentIndex, NPointData segmentVertex, IntByReference index);

 	private native static int ANType21RecordInsertSegmentVertex(HNObject handle, int segmentIndex, int index, NPointData segmentVertex);

 	private native static int ANType21RecordRemoveSegmentVertexAt(HNObject handle, int segmentIndex, int index);

 	private native static int ANType21RecordClearSegmentVertices(HNObject handle, int segmentIndex);

 	private native static int ANType21RecordGetSegmentVertexCount(HNObject handle, int segmentIndex, IntByReference segmentVerticesCount);

 	/**
 	 * Returns all vertices of one segment at once as a native array pointer plus its count, rather
 	 * than filling a caller-supplied buffer.
 	 */
 	private native static int ANType21RecordGetSegmentVertices(HNObject handle, int segmentIndex, PointerByReference rarSegmentVertices, IntByReference segmentVerticesCount);

 	private native static int ANType21RecordGetTimeIndex(HNObject handle, int index, ANTimeIndexData timeIndex);

 	private native static int ANType21RecordSetTimeIndex(HNObject handle, int index, ANTimeIndexData timeIndex);

 	private native static int ANType21RecordAddTimeIndex(HNObject handle, ANTimeIndexData timeIndex, IntByReference index);

 	private native static int ANType21RecordInsertTimeIndex(HNObject handle, int index, ANTimeIndexData timeIndex);

 	private native static int ANType21RecordRemoveTimeIndexAt(HNObject handle, int index);

 	private native static int ANType21RecordClearTimeIndexes(HNObject handle);

 	private native static int ANType21RecordGetTimeIndexCount(HNObject handle, IntByReference timeIndexesCount);

 	/**
 	 * Bulk read of all time indexes as a native array pointer plus count; it backs
 	 * TimeIndexCollection.getAllOutNative.
 	 */
 	private native static int ANType21RecordGetTimeIndexes(HNObject handle, PointerByReference rarTimeIndexes, IntByReference timeIndexesCount);

	/**
	 * Maps the generic structure-collection operations onto the segment natives. Operations with
	 * no native counterpart (range removal, capacity, bulk reads, change callbacks) throw
	 * UnsupportedOperationException, and the supports flags below report false for bulk reads and
	 * callbacks.
	 */
	public static final class SegmentCollection extends NStructureCollection<ANSegment, ANSegmentData> {

		protected SegmentCollection(ANType21Record owner) {
			super(ANSegment.class, ANSegmentData.class, owner);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addNative(HNObject handle, int index, ANSegmentData object) {
			return ANType21RecordInsertSegment(handle, index, object);
		}

		@Override
		protected int addNative(HNObject handle, ANSegmentData object) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, ANSegmentData object, IntByReference rIndex) {
			return ANType21RecordAddSegment(handle, object, rIndex);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return ANType21RecordClearSegments(handle);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<ANSegment, ANSegmentData> rarValues, int valueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getNative(HNObject handle, int index, ANSegmentData object) {
			return ANType21RecordGetSegment(handle, index, object);
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return ANType21RecordRemoveSegmentAt(handle, index);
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
		protected int setNative(HNObject handle, int index, ANSegmentData object) {
			return ANType21RecordSetSegment(handle, index, object);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANType21RecordGetSegmentCount(handle, rValue);
		}

		/**
		 * Reports false because getAllOutNative above throws.
		 */
		@Override
		protected boolean supportsGetAllOut() {
			return false;
		}

		@Override
		protected boolean supportsCollectionChanged() {
			return false;
		}

		/**
		 * Reports true because addWithOutIndexNative forwards to a real native append.
		 */
		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

	}

	/**
	 * Two-level collection of Point values: the first int argument of every native method picks
	 * the segment and the second picks the vertex. For example, getNative(h, 1, 3, p) reads the
	 * fourth vertex of the second segment into p. The segment collection is passed in as the outer
	 * array.
	 */
	public static final class SegmentVerticesCollection extends NStructureArrayCollection<Point, NPointData, ANSegment> {

		protected SegmentVerticesCollection(ANType21Record owner, SegmentCollection array) {
			super(Point.class, NPointData.class, owner, array);
		}

		@Override
		protected int addNative(HNObject handle, int index, int index2, NPointData object) {
			return ANType21RecordInsertSegmentVertex(handle, index, index2, object);
		}

		@Override
		protected int addNative(HNObject handle, int index, NPointData object) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, int index, NPointData object, IntByReference rIndex) {
			return ANType21RecordAddSegmentVertex(handle, index, object, rIndex);
		}

		@Override
		protected int clearNative(HNObject handle, int index) {
			return ANType21RecordClearSegmentVertices(handle, index);
		}

		@Override
		protected int getAllNative(HNObject handle, int index, NStructureArray<Point, NPointData> rarValues, int valueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, int index, PointerByReference rarValues, IntByReference rValueCount) {
			return ANType21RecordGetSegmentVertices(handle, index, rarValues, rValueCount);
		}

		@Override
		protected int getCapacityNative(HNObject handle, int index, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getNative(HNObject handle, int index, int segmentVertexIndex, NPointData object) {
			return ANType21RecordGetSegmentVertex(handle, index, segmentVertexIndex, object);
		}

		@Override
		protected int removeNative(HNObject handle, int index, int segmentVertexIndex) {
			return ANType21RecordRemoveSegmentVertexAt(handle, index, segmentVertexIndex);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int segmentVertexIndex, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int index, int value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, int segmentVertexIndex, NPointData object) {
			return ANType21RecordSetSegmentVertex(handle, index, segmentVertexIndex, object);
		}

		@Override
		protected int sizeNative(HNObject handle, int index, IntByReference rValue) {
			return ANType21RecordGetSegmentVertexCount(handle, index, rValue);
		}

		/**
		 * Reports false because getAllNative throws, while supportsGetAllOut reports true because
		 * getAllOutNative is backed by a native call.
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
	 * Same mapping as SegmentCollection for time-index entries, except that a bulk read is
	 * available through getAllOutNative, and its flags report this.
	 */
	public static final class TimeIndexCollection extends NStructureCollection<ANTimeIndex, ANTimeIndexData> {

		protected TimeIndexCollection(ANType21Record owner) {
			super(ANTimeIndex.class, ANTimeIndexData.class, owner);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addNative(HNObject handle, int index, ANTimeIndexData object) {
			return ANType21RecordInsertTimeIndex(handle, index, object);
		}

		@Override
		protected int addNative(HNObject handle, ANTimeIndexData object) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, ANTimeIndexData object, IntByReference rIndex) {
			return ANType21RecordAddTimeIndex(handle, object, rIndex);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return ANType21RecordClearTimeIndexes(handle);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<ANTimeIndex, ANTimeIndexData> rarValues, int valueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			return ANType21RecordGetTimeIndexes(handle, rarValues, rValueCount);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getNative(HNObject handle, int index, ANTimeIndexData object) {
			return ANType21RecordGetTimeIndex(handle, index, object);
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return ANType21RecordRemoveTimeIndexAt(handle, index);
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
		protected int setNative(HNObject handle, int index, ANTimeIndexData object) {
			return ANType21RecordSetTimeIndex(handle, index, object);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANType21RecordGetTimeIndexCount(handle, rValue);
		}

		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		/**
		 * Reports false for the caller-buffer bulk read, which throws, and true for the
		 * native-allocated bulk read, which is implemented.
		 */
		@Override
		protected boolean supportsGetAll() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

	}

	/**
	 * Collection of medical-device entries mapped onto the device natives in the same way as
	 * SegmentCollection, plus two convenience add overloads that take the six device strings.
	 */
	public static final class MedicalDeviceCollection extends NStructureCollection<ANMedicalDevice, ANMedicalDeviceData> {

		protected MedicalDeviceCollection(ANType21Record owner) {
			super(ANMedicalDevice.class, ANMedicalDeviceData.class, owner);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addNative(HNObject handle, int index, ANMedicalDeviceData object) {
			return ANType21RecordInsertMedicalDevice(handle, index, object);
		}

		@Override
		protected int addNative(HNObject handle, ANMedicalDeviceData object) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, ANMedicalDeviceData object, IntByReference rIndex) {
			return ANType21RecordAddMedicalDevice(handle, object, rIndex);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return ANType21RecordClearMedicalDevices(handle);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<ANMedicalDevice, ANMedicalDeviceData> rarValues, int valueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getNative(HNObject handle, int index, ANMedicalDeviceData object) {
			return ANType21RecordGetMedicalDevice(handle, index, object);
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return ANType21RecordRemoveMedicalDeviceAt(handle, index);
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
		protected int setNative(HNObject handle, int index, ANMedicalDeviceData object) {
			return ANType21RecordSetMedicalDevice(handle, index, object);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANType21RecordGetMedicalDeviceCount(handle, rValue);
		}

		/**
		 * Reports false because getAllOutNative throws for devices; elements must be read one at a
		 * time.
		 */
		@Override
		protected boolean supportsGetAllOut() {
			return false;
		}

		@Override
		protected boolean supportsCollectionChanged() {
			return false;
		}

		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		/**
		 * Builds an ANMedicalDevice from the six strings and appends it through the inherited add,
		 * returning that method's result.
		 */
		public boolean add(String deviceType, String deviceManufacturer, String deviceMake, String deviceModel, String deviceSerialNumber, String deviceComment) {
			return add(new ANMedicalDevice(deviceType, deviceManufacturer, deviceMake, deviceModel, deviceSerialNumber, deviceComment));
		}

		/**
		 * Builds the device the same way and inserts it at index through the inherited positional
		 * add, which reaches the native insert via addNative.
		 */
		public void add(int index, String deviceType, String deviceManufacturer, String deviceMake, String deviceModel, String deviceSerialNumber, String deviceComment) {
			add(index, new ANMedicalDevice(deviceType, deviceManufacturer, deviceMake, deviceModel, deviceSerialNumber, deviceComment));
		}

	}

}
