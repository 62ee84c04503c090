/*
 * Wraps a native record object: the class binds its private native functions to the biometrics
 * library, registers itself in the type map so native handles can become instances, and exposes
 * record fields as Java getters and setters. The string getters pass a by-reference holder to a
 * native call, check the returned status with NResult.check, convert the handle to a Java String
 * and free the native string in a finally block. The string setters wrap the argument in
 * NStringWrapper and dispose it after the call. Three nested collections map NStructureCollection
 * operations onto native list functions over the same record handle. The constants give length
 * limits, value ranges and field numbers.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANAnnotationData;
import com.pelnenor.biometrics.standards.jna.ANGeographicLocationData;
import com.pelnenor.biometrics.standards.jna.ANMakeModelSerialNumberData;
import com.pelnenor.biometrics.standards.jna.ANSourceContextRepresentationData;
import com.pelnenor.biometrics.standards.jna.ANSubjectConditionData;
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
import com.pelnenor.util.NStructureCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.Date;

public class ANASCIIBinaryRecord extends ANRecord {
	
	/**
	 * Quality metric scores run up to 100; the two negative values are sentinels outside that
	 * range, so they cannot be mistaken for a real score.
	 */
	public static final byte MAX_QUALITY_METRIC_SCORE = 100;
	public static final byte QUALITY_METRIC_SCORE_NOT_AVAILABLE = -2;
	public static final byte QUALITY_METRIC_SCORE_FAILED = -1;

	
	/**
	 * File type lengths are bounded on both sides, from 3 to 6 characters.
	 */
	public static final short MAX_FILE_TYPE_LENGTH = 6;
	public static final short MIN_FILE_TYPE_LENGTH = 3;

	/**
	 * Time index limits: a time index may be up to 12 characters long and a record may hold from 1
	 * to 99 of them.
	 */
	public static final short MAX_TIME_INDEX_LENGTH = 12;

	public static final byte MAX_TIME_INDEX_COUNT = 99;
	public static final byte MIN_TIME_INDEX_COUNT = 1;

	/**
	 * The hour bound is 99, not 23, so hour values from 24 to 99 are within this range.
	 */
	public static final byte MAX_TIME_INDEX_HOUR = 99;

	public static final byte MAX_TIME_INDEX_MINUTE = 59;

	public static final byte MAX_TIME_INDEX_SECOND = 59;

	public static final short MAX_TIME_INDEX_MILLISECOND = 999;

	/**
	 * Capture date range lengths run from 3 to 9 characters; the constant with the 51 suffix
	 * lowers the minimum to 2.
	 */
	public static final byte MAX_IMAGE_CAPTURE_DATE_RANGE_LENGTH = 9;

	public static final byte MIN_IMAGE_CAPTURE_DATE_RANGE_LENGTH = 3;

	public static final byte MIN_IMAGE_CAPTURE_DATE_RANGE_LENGTH_51 = 2;

	/**
	 * Capture organization names must be 1 to 1000 characters, matching the field reached through
	 * getCaptureOrganizationName and setCaptureOrganizationName.
	 */
	public static final int MAX_CAPTURE_ORGANIZATION_NAME_LENGTH = 1000;

	public static final int MIN_CAPTURE_ORGANIZATION_NAME_LENGTH = 1;

	public static final byte MAX_GEODETIC_DATUM_CODE_LENGTH = 6;

	public static final byte MIN_GEODETIC_DATUM_CODE_LENGTH = 3;

	/**
	 * Latitude runs from -90 to 90 and longitude from -180 to 180 degrees; the LENGTH constants
	 * bound the number of characters each value may take in text form (9 for latitude, 10 for
	 * longitude).
	 */
	public static final int MAX_GEO_LATITUDE_DEGREE = 90;

	public static final int MIN_GEO_LATITUDE_DEGREE = -90;

	public static final byte MAX_GEO_LATITUDE_DEGREE_LENGTH = 9;

	public static final int MAX_GEO_LONGTITUDE_DEGREE = 180;

	public static final int MIN_GEO_LONGTITUDE_DEGREE = -180;

	public static final byte MAX_GEO_LONGITUDE_DEGREE_LENGTH = 10;

	/**
	 * Elevation runs from -422 to 8848, stored in at most 8 characters.
	 */
	public static final int MIN_GEO_ELEVATION = -422;

	public static final int MAX_GEO_ELEVATION = 8848;

	public static final byte MAX_GEO_ELEVATION_LENGTH = 8;

	/**
	 * UTM northing may be up to 99999999 and easting up to 999999; the zone code takes 2 or 3
	 * characters.
	 */
	public static final int MAX_GEO_UTM_NORTHING = 99999999;

	public static final int MAX_GEO_UTM_EASTING = 999999;

	public static final byte MAX_GEO_UTM_ZONE_LENGTH = 3;

	public static final byte MIN_GEO_UTM_ZONE_LENGTH = 2;

	/**
	 * WGS_84 is the coordinate system assumed when no other is given.
	 */
	public static final ANGeographicCoordinateSystem GEO_DEFAULT_COORDINATE_SYSTEM = ANGeographicCoordinateSystem.WGS_84;

	public static final short MAX_GEO_ALTERNATIVE_COORD_SYSTEM_ID_LENGTH = 10;

	public static final short MAX_GEO_ALTERNATIVE_COORD_SYSTEM_VALUE_LENGTH = 126;

	/**
	 * Geographic minutes and seconds each run from 0 to 59, each stored in at most 8 characters.
	 */
	public static final int MAX_GEO_MINUTE = 59;

	public static final int MIN_GEO_MINUTE = 0;

	public static final byte MAX_GEO_MINUTE_LENGTH = 8;

	public static final int MAX_GEO_SECOND = 59;

	public static final int MIN_GEO_SECOND = 0;

	public static final byte MAX_GEO_SECOND_LENGTH = 8;

	public static final short MAX_GEO_REFERENCE_TEXT_LENGTH = 150;

	/**
	 * Source and context representation numbers run from 1 to 255 and segment positions from 1 to
	 * 99.
	 */
	public static final int MAX_SOURCE_CONTEXT_REPRESENTATION_NUMBER = 255;

	public static final int MIN_SOURCE_CONTEXT_REPRESENTATION_NUMBER = 1;

	public static final int MAX_SOURCE_CONTEXT_REPRESENTATION_SEGMENT_POSITION = 99;

	public static final int MIN_SOURCE_CONTEXT_REPRESENTATION_SEGMENT_POSITION = 1;

	public static final short MAX_DECODING_INSTRUCTIONS_LENGTH = 1000;

	/**
	 * Source agency limits differ by version: 35 characters for the V4 constant, and 9 to 20
	 * characters under the plain constants further down.
	 */
	public static final int MAX_SOURCE_AGENCY_LENGTH_V4 = 35;

	public static final int MAX_SOURCE_AGENCY_NAME_LENGTH = 125;

	public static final int MIN_SOURCE_AGENCY_NAME_LENGTH = 1;

	/**
	 * Data hash text may be up to 64 characters; getDataHash and setDataHash read and write that
	 * field.
	 */
	public static final int MAX_HASH_LENGTH = 64;
	/**
	 * Field numbers within the record. The user-defined range starts at 200 and ends at 900 under
	 * the V5 constant; FIELD_UDF_TO aliases FIELD_GEO, so the other upper bound is 998.
	 */
	public static final int FIELD_SRC = 4; 
	public static final int FIELD_DAT = 5; 
	public static final int FIELD_SUB = 46; 
	public static final int FIELD_CON = 47; 
	public static final int FIELD_UDF_FROM = 200; 
	public static final int FIELD_UDF_TO_V5 = 900; 
	public static final int FIELD_ANN = 902; 
	public static final int FIELD_DUI = 903; 
	public static final int FIELD_Mms = 904; 
	public static final int FIELD_SAN = 993; 
	public static final int FIELD_EFR = 994; 
	public static final int FIELD_ASC = 995; 
	public static final int FIELD_HAS = 996; 
	public static final int FIELD_SOR = 997; 
	public static final int FIELD_GEO = 998; 
	public static final int FIELD_UDF_TO = FIELD_GEO; 
	public static final short MAX_EXTERNAL_FILE_REFERENCE_LENGTH = 200;

	public static final short MIN_EXTERNAL_FILE_REFERENCE_LENGTH = 1;

	/**
	 * Source agency length runs from 9 to 20 characters, while the V5 minimum drops to 1.
	 */
	public static final int MAX_SOURCE_AGENCY_LENGTH = 20; 

	public static final int MIN_SOURCE_AGENCY_LENGTH = 9; 

	public static final int MIN_SOURCE_AGENCY_LENGTH_V5 = 1; 

	static {
		// Binds every private static native method of this class to the library named by
		// NBiometrics.NATIVE_LIBRARY; it sits in the static initializer so the binding is done
		// before any instance or static method can make a native call.
		Native.register(ANASCIIBinaryRecord.class, NBiometrics.NATIVE_LIBRARY);
		// Registers a native type lookup callback, a factory that builds instances from handles,
		// and a list of related classes with the type map, all in one call.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				// Reports this record's native type through the same TypeOf function that
				// nativeTypeOf uses.
				return ANAsciiBinaryRecordTypeOf(rhValue);
			}
		}, ANASCIIBinaryRecord.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// Builds an instance from a handle that came from native code, passing false as
				// the constructor's claimHandle argument.
				return new ANASCIIBinaryRecord(handle, false);
			}
		}, ANImageASCIIBinaryRecord.class, ANType21Record.class, ANType99Record.class,
				ANQualityMetric.class, ANMakeModelSerialNumber.class,
				ANSubjectCondition.class, ANFileFormat.class, ANSegment.class,
				ANSourceContextRepresentation.class, ANTimeIndex.class,
				ANGeographicLocation.class);
	}

	/**
	 * Asks native code for this class's type handle and wraps it in an NType. Once fromHandle
	 * succeeds, hValue is set to null, so the finally block passes null to unref. If fromHandle
	 * throws, hValue still holds the handle and is handed to unref. A failed status from the
	 * native call throws before the try, while hValue has not been read yet.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANAsciiBinaryRecordTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// The handle is now owned by the returned object
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}


	/**
	 * Backs the annotation list by forwarding get, set, insert, add, clear, count and remove-at to
	 * the matching native functions. Operations with no native counterpart (bulk get, range
	 * removal, capacity, change callbacks, object transform) throw UnsupportedOperationException.
	 */
	public static final class AnnotationCollection extends NStructureCollection<ANAnnotation, ANAnnotationData> {
		protected AnnotationCollection(ANASCIIBinaryRecord owner) {
			super(ANAnnotation.class, ANAnnotationData.class, owner);
		}

		/**
		 * Returns true because the only add implemented here is the one that lets native code
		 * choose the position and report it through rIndex; addNative(handle, value) throws.
		 */
		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected int getNative(HNObject handle, int index, ANAnnotationData value) {
			return ANAsciiBinaryRecordGetAnnotation(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<ANAnnotation, ANAnnotationData> values,
				int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, ANAnnotationData value) {
			return ANAsciiBinaryRecordSetAnnotation(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, ANAnnotationData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, ANAnnotationData value, IntByReference rIndex) {
			return ANAsciiBinaryRecordAddAnnotation(handle, value, rIndex);
		}

		/**
		 * Insertion at a given position uses the native insert function rather than the set
		 * function, so elements from index onward are not overwritten.
		 */
		@Override
		protected int addNative(HNObject handle, int index, ANAnnotationData value) {
			return ANAsciiBinaryRecordInsertAnnotation(handle, index, value);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return ANAsciiBinaryRecordClearAnnotations(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANAsciiBinaryRecordGetAnnotationCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return ANAsciiBinaryRecordRemoveAnnotationAt(handle, index);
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
		 * Builds an ANAnnotation from its four parts and returns the result of the inherited add.
		 */
		public boolean add(Date gmt, String processingAlgorithmName, String algorithmOwner, String processDescription) {
			return add(new ANAnnotation(gmt, processingAlgorithmName, algorithmOwner, processDescription));
		}

		/**
		 * Builds an ANAnnotation from the same four parts and passes it to the inherited
		 * positional add.
		 */
		public void add(int index, Date gmt, String processingAlgorithmName, String algorithmOwner, String processDescription) {
			add(index, new ANAnnotation(gmt, processingAlgorithmName, algorithmOwner, processDescription));
		}
	}

	/**
	 * Backs the associated context list with native functions over ANSourceContextRepresentation
	 * elements. Unlike the annotation collection, it reports bulk retrieval as supported only
	 * through the out-array form.
	 */
	public static final class AssociatedContextCollection extends
			NStructureCollection<ANSourceContextRepresentation, ANSourceContextRepresentationData> {
		protected AssociatedContextCollection(ANASCIIBinaryRecord owner) {
			super(ANSourceContextRepresentation.class, ANSourceContextRepresentationData.class, owner);
		}

		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		/**
		 * Returns false because getAllNative, which fills a caller-supplied array, throws here.
		 */
		@Override
		protected boolean supportsGetAll() {
			return false;
		}

		/**
		 * Returns true because getAllOutNative is implemented: the native call hands back a
		 * pointer to an array and its element count through the two reference parameters.
		 */
		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int getNative(HNObject handle, int index, ANSourceContextRepresentationData value) {
			return ANAsciiBinaryRecordGetAssociatedContext(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle,
				NStructureArray<ANSourceContextRepresentation, ANSourceContextRepresentationData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			return ANAsciiBinaryRecordGetAssociatedContexts(handle, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, ANSourceContextRepresentationData value) {
			return ANAsciiBinaryRecordSetAssociatedContext(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, ANSourceContextRepresentationData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, ANSourceContextRepresentationData value, IntByReference rIndex) {
			return ANAsciiBinaryRecordAddAssociatedContext(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, ANSourceContextRepresentationData value) {
			return ANAsciiBinaryRecordInsertAssociatedContext(handle, index, value);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return ANAsciiBinaryRecordClearAssociatedContexts(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANAsciiBinaryRecordGetAssociatedContextCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return ANAsciiBinaryRecordRemoveAssociatedContextAt(handle, index);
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
	}

	/**
	 * Has the same element type and the same supported operations as the associated context
	 * collection, but every call goes to the native functions for source representations, so the
	 * two lists stay separate inside the record.
	 */
	public static final class SourceRepresentationCollection extends
			NStructureCollection<ANSourceContextRepresentation, ANSourceContextRepresentationData> {
		protected SourceRepresentationCollection(ANASCIIBinaryRecord owner) {
			super(ANSourceContextRepresentation.class, ANSourceContextRepresentationData.class, owner);
		}

		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected boolean supportsGetAll() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int getNative(HNObject handle, int index, ANSourceContextRepresentationData value) {
			return ANAsciiBinaryRecordGetSourceRepresentation(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle,
				NStructureArray<ANSourceContextRepresentation, ANSourceContextRepresentationData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Bulk retrieval: native code returns the array pointer through rarValues and the element
		 * count through rValueCount.
		 */
		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			return ANAsciiBinaryRecordGetSourceRepresentations(handle, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, ANSourceContextRepresentationData value) {
			return ANAsciiBinaryRecordSetSourceRepresentation(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, ANSourceContextRepresentationData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, ANSourceContextRepresentationData value, IntByReference rIndex) {
			return ANAsciiBinaryRecordAddSourceRepresentation(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, ANSourceContextRepresentationData value) {
			return ANAsciiBinaryRecordInsertSourceRepresentation(handle, index, value);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return ANAsciiBinaryRecordClearSourceRepresentations(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANAsciiBinaryRecordGetSourceRepresentationCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return ANAsciiBinaryRecordRemoveSourceRepresentationAt(handle, index);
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
	}

	/**
	 * Each collection is created once in the constructor and returned as is by its getter, so
	 * every caller sees the same collection object for a given record.
	 */
	private AnnotationCollection annotations;
	private AssociatedContextCollection associatedContexts;
	private SourceRepresentationCollection sourceRepresenations;

	/**
	 * Package-private; the factory registered in the static initializer calls it with claimHandle
	 * false. The collections are built after super returns, so each gets an owner whose handle is
	 * already set.
	 */
	ANASCIIBinaryRecord(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
		annotations = new AnnotationCollection(this);
		associatedContexts = new AssociatedContextCollection(this);
		sourceRepresenations = new SourceRepresentationCollection(this);
	}

	/**
	 * Each wrapper gets its own try/finally, so a wrapper that was created is disposed even if a
	 * later wrapper constructor or the native call throws. Disposal runs in reverse order: serial
	 * number, then model, then make.
	 */
	public void setMakeModelSerialNumber(String make, String model, String serialNumber) {
		NStringWrapper hMake = new NStringWrapper(make);
		try {
			NStringWrapper hModel = new NStringWrapper(model);
			try {
				NStringWrapper hSerialNumber = new NStringWrapper(serialNumber);
				try {
					// Sends the three strings to native code in one call, unlike the
					// structure-based overload further down.
					NResult.check(ANAsciiBinaryRecordSetMakeModelSerialNumberN(getHandle(), hMake.getHandle(), hModel.getHandle(),
							hSerialNumber.getHandle()));
				} finally {
					hSerialNumber.dispose();
				}
			} finally {
				hModel.dispose();
			}
		} finally {
			hMake.dispose();
		}
	}

	/**
	 * If NResult.check throws, the try is never entered and nothing is freed. Once the native
	 * string has been returned, the finally block frees it even if the conversion to a Java String
	 * fails. The other string getters below follow the same order.
	 */
	public final String getSourceAgency() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANAsciiBinaryRecordGetSourceAgencyN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * The wrapper is disposed in finally, so a failed status from NResult.check still releases it.
	 */
	public final void setSourceAgency(String value) {
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(ANAsciiBinaryRecordSetSourceAgencyN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	/**
	 * Reads the agency name, a separate field from getSourceAgency.
	 */
	public final String getSourceAgencyName() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANAsciiBinaryRecordGetSourceAgencyNameN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	public final void setSourceAgencyName(String value) {
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(ANAsciiBinaryRecordSetSourceAgencyNameN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	/**
	 * Same fetch-convert-free pattern as getSourceAgency, for the external file reference text.
	 */
	public final String getExternalFileReference() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANAsciiBinaryRecordGetExternalFileReferenceN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	public final void setExternalFileReference(String value) {
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(ANAsciiBinaryRecordSetExternalFileReferenceN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	/**
	 * Same fetch-convert-free pattern, for the data hash text.
	 */
	public final String getDataHash() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANAsciiBinaryRecordGetDataHashN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	public final void setDataHash(String value) {
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(ANAsciiBinaryRecordSetDataHashN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	/**
	 * Native code fills the structure and sets a flag saying whether the record holds a location.
	 * With the flag false the method returns null instead of reading the structure. The inner
	 * finally runs disposeContent before the outer finally runs dispose, on both the success and
	 * the exception path.
	 */
	ANGeographicLocation getGeographicLocation() {
		ANGeographicLocationData value = new ANGeographicLocationData();
		BooleanByReference rHasValue = new BooleanByReference();
		try {
			NResult.check(ANAsciiBinaryRecordGetGeographicLocation(getHandle(), value, rHasValue));
			try {
				// The object is read from the structure before the inner finally runs
				// disposeContent.
				return rHasValue.getValue() ? value.getObject() : null;
			} finally {
				value.disposeContent();
			}
		} finally {
			value.dispose();
		}
	}

	/**
	 * Copies the location into a native structure, writes it, then runs disposeContent and dispose
	 * in the same nested order as the getter.
	 */
	void setGeographicLocation(ANGeographicLocation value) {
		ANGeographicLocationData v = new ANGeographicLocationData();
		try {
			v.setObject(value);
			try {
				NResult.check(ANAsciiBinaryRecordSetGeographicLocation(getHandle(), v));
			} finally {
				v.disposeContent();
			}
		} finally {
			v.dispose();
		}
	}

	public AnnotationCollection getAnnotations() {
		return annotations;
	}

	public AssociatedContextCollection getAssociatedContexts() {
		return associatedContexts;
	}

	public SourceRepresentationCollection getSourceRepresenations() {
		return sourceRepresenations;
	}

	/**
	 * Native code returns -1 when no date is set, and the method maps that to null. For any other
	 * value, the conversion gets a flag that is true only for Type-99 records, so two records with
	 * the same native value can convert to different dates depending on their type.
	 */
	public final Date getDate() {
		LongByReference rValue = new LongByReference();
		NResult.check(ANAsciiBinaryRecordGetDate(getHandle(), rValue));
		// Example: after setDate(null) the native value is -1, so this returns null; any other
		// value goes through NTypes.toDate.
		return rValue.getValue() == -1 ? null : NTypes.toDate(rValue.getValue(), 
				getRecordType() == ANRecordType.getType99());
	}

	/**
	 * Mirrors getDate: null becomes -1 and other dates are converted with the same Type-99 flag,
	 * so a value written here reads back through getDate with the matching conversion.
	 */
	public final void setDate(Date value) {
		NResult.check(ANAsciiBinaryRecordSetDate(getHandle(), 
				value == null ? -1 : NTypes.toNativeDate(value, getRecordType() == ANRecordType.getType99())));
	}

	/**
	 * Same flag-and-structure pattern as getGeographicLocation: the method returns null when
	 * native code reports no subject condition.
	 */
	ANSubjectCondition getSubjectCondition() {
		ANSubjectConditionData value = new ANSubjectConditionData();
		BooleanByReference rHasValue = new BooleanByReference();
		try {
			NResult.check(ANAsciiBinaryRecordGetSubjectCondition(getHandle(), value, rHasValue));
			try {
				return rHasValue.getValue() ? value.getObject() : null;
			} finally {
				value.disposeContent();
			}
		} finally {
			value.dispose();
		}
	}

	/**
	 * Writes the condition through a temporary structure and frees its content and then the
	 * structure, even if the native call fails.
	 */
	void setSubjectCondition(ANSubjectCondition value) {
		ANSubjectConditionData v = new ANSubjectConditionData();
		try {
			v.setObject(value);
			try {
				NResult.check(ANAsciiBinaryRecordSetSubjectCondition(getHandle(), v));
			} finally {
				v.disposeContent();
			}
		} finally {
			v.dispose();
		}
	}

	/**
	 * Package-private getter; it uses the same fetch-convert-free order as the public string
	 * getters.
	 */
	String getCaptureOrganizationName() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANAsciiBinaryRecordGetCaptureOrganizationNameN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * The wrapper is disposed after the call whatever its outcome.
	 */
	void setCaptureOrganizationName(String value) {
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(ANAsciiBinaryRecordSetCaptureOrganizationNameN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	/**
	 * Reads the device unique identifier with the same fetch-convert-free order.
	 */
	public String getDeviceUniqueIdentifier() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANAsciiBinaryRecordGetDeviceUniqueIdentifierN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * Writes the device unique identifier through a temporary wrapper that is disposed in finally.
	 */
	public void setDeviceUniqueIdentifier(String value) {
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(ANAsciiBinaryRecordSetDeviceUniqueIdentifierN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	/**
	 * Returns null when native code reports no make/model/serial number entry; otherwise the
	 * object is read from the structure before its content is freed.
	 */
	ANMakeModelSerialNumber getMakeModelSerialNumber() {
		ANMakeModelSerialNumberData value = new ANMakeModelSerialNumberData();
		BooleanByReference rHasValue = new BooleanByReference();
		try {
			NResult.check(ANAsciiBinaryRecordGetMakeModelSerialNumber(getHandle(), value, rHasValue));
			try {
				return rHasValue.getValue() ? value.getObject() : null;
			} finally {
				value.disposeContent();
			}
		} finally {
			value.dispose();
		}
	}

	/**
	 * A null argument goes straight to native code as a null structure, with no temporary to
	 * allocate or free. A non-null value is copied into a structure that is freed after the call.
	 */
	void setMakeModelSerialNumber(ANMakeModelSerialNumber value) {
		if (value == null) {
			NResult.check(ANAsciiBinaryRecordSetMakeModelSerialNumberEx(getHandle(), null));
		} else {
			ANMakeModelSerialNumberData v = new ANMakeModelSerialNumberData();
			try {
				v.setObject(value);
				try {
					NResult.check(ANAsciiBinaryRecordSetMakeModelSerialNumberEx(getHandle(), v));
				} finally {
					v.disposeContent();
				}
			} finally {
				v.dispose();
			}
		}
	}

	/**
	 * Make, model and serial number each have their own native getter, so each part can be read
	 * without building the combined object.
	 */
	public String getMake() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANAsciiBinaryRecordGetMakeN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * Reads the model on its own, with the same fetch-convert-free order as getMake.
	 */
	public String getModel() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANAsciiBinaryRecordGetModelN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * Reads the serial number on its own, with the same fetch-convert-free order.
	 */
	public String getSerialNumber() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANAsciiBinaryRecordGetSerialNumberN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * The native declarations from here on are bound by the Native.register call in the static
	 * initializer. Each returns an int status that its callers pass to NResult.check, and results
	 * come back through the by-reference or structure parameters.
	 */
	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordAddAnnotation(HNObject handle, ANAnnotationData value, IntByReference rIndex);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordAddAssociatedContext(HNObject handle, ANSourceContextRepresentationData value,
			IntByReference rIndex);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordAddSourceRepresentation(HNObject handle, ANSourceContextRepresentationData value,
			IntByReference rIndex);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordClearAnnotations(HNObject handle);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordClearAssociatedContexts(HNObject handle);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordClearSourceRepresentations(HNObject handle);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordGetAnnotation(HNObject handle, int index, ANAnnotationData value);

	/**
	 * Writes the current annotation count into rValue; the annotation collection's sizeNative uses
	 * it.
	 */
	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordGetAnnotationCount(HNObject handle, IntByReference rValue);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordGetAssociatedContext(HNObject handle, int index,
			ANSourceContextRepresentationData value);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordGetAssociatedContextCount(HNObject handle, IntByReference rValue);

	/**
	 * Returns a native array and its length through two out parameters; the associated context
	 * collection's getAllOutNative uses it.
	 */
	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordGetAssociatedContexts(HNObject handle, PointerByReference rarValues,
			IntByReference rValueCount);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordGetCaptureOrganizationNameN(HNObject handle, HNStringByReference rhValue);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordGetDataHashN(HNObject handle, HNStringByReference rhValue);

	/**
	 * Writes the date as a long, where -1 means no date is set.
	 */
	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordGetDate(HNObject handle, LongByReference rValue);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordGetDeviceUniqueIdentifierN(HNObject handle, HNStringByReference rhValue);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordGetExternalFileReferenceN(HNObject handle, HNStringByReference rhValue);

	/**
	 * Fills the structure and sets rHasValue to say whether the record holds a location.
	 */
	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordGetGeographicLocation(HNObject handle, ANGeographicLocationData value,
			BooleanByReference rHasValue);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordGetMakeModelSerialNumber(HNObject handle, ANMakeModelSerialNumberData value,
			BooleanByReference rHasValue);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordGetMakeN(HNObject handle, HNStringByReference rhValue);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordGetModelN(HNObject handle, HNStringByReference rhValue);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordGetSerialNumberN(HNObject handle, HNStringByReference rhValue);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordGetSourceAgencyN(HNObject handle, HNStringByReference rhValue);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordGetSourceAgencyNameN(HNObject handle, HNStringByReference rhValue);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordGetSourceRepresentation(HNObject handle, int index,
			ANSourceContextRepresentationData value);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordGetSourceRepresentationCount(HNObject handle, IntByReference rValue);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordGetSourceRepresentations(HNObject handle, PointerByReference rarValues,
			IntByReference rValueCount);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordGetSubjectCondition(HNObject handle, ANSubjectConditionData value,
			BooleanByReference rHasValue);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordInsertAnnotation(HNObject handle, int index, ANAnnotationData value);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordInsertAssociatedContext(HNObject handle, int index,
			ANSourceContextRepresentationData value);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordInsertSourceRepresentation(HNObject handle, int index,
			ANSourceContextRepresentationData value);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordRemoveAnnotationAt(HNObject handle, int index);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordRemoveAssociatedContextAt(HNObject handle, int index);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordRemoveSourceRepresentationAt(HNObject handle, int index);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordSetAnnotation(HNObject handle, int index, ANAnnotationData value);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordSetAssociatedContext(HNObject handle, int index,
			ANSourceContextRepresentationData value);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordSetCaptureOrganizationNameN(HNObject handle, HNString value);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordSetDataHashN(HNObject handle, HNString value);

	/**
	 * Takes the long produced by NTypes.toNativeDate, or -1 to mark the date as absent.
	 */
	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordSetDate(HNObject handle, long value);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordSetDeviceUniqueIdentifierN(HNObject handle, HNString value);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordSetExternalFileReferenceN(HNObject handle, HNString value);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordSetGeographicLocation(HNObject handle, ANGeographicLocationData value);

	/**
	 * Accepts a null structure; setMakeModelSerialNumber passes null when its argument is null.
	 */
	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordSetMakeModelSerialNumberEx(HNObject handle, ANMakeModelSerialNumberData value);

	/**
	 * The string form takes three string handles in place of one structure.
	 */
	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordSetMakeModelSerialNumberN(HNObject handle, HNString make, HNString model,
			HNString serialNumber);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordSetSourceAgencyN(HNObject handle, HNString value);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordSetSourceAgencyNameN(HNObject handle, HNString value);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordSetSourceRepresentation(HNObject handle, int index,
			ANSourceContextRepresentationData value);

	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordSetSubjectCondition(HNObject handle, ANSubjectConditionData value);

	/**
	 * Returns this record's native type handle through rhValue; the static initializer and
	 * nativeTypeOf both call it.
	 */
	@SuppressWarnings("unused")
	private static native int ANAsciiBinaryRecordTypeOf(HNObjectByReference rhValue);


}
