/*
 * Wraps a native biometric task object through JNA. Each static native function takes the task's
 * handle and returns a status code, which NResult.check turns into an exception. Getters fill a
 * by-reference holder, check the code, then convert the native value. Object-valued getters give
 * the returned handle to a new Java wrapper and pass it to unref only when that conversion throws.
 * The static block binds the native library and registers the type mapping before any call can
 * run, and the nested subject collection routes list operations to the task's subject functions.
 */
package com.pelnenor.biometrics;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NError;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NExpandableObject;
import com.pelnenor.util.NObjectCollection;
import com.pelnenor.util.NPropertyBag;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.EnumSet;

public final class NBiometricTask extends NExpandableObject {

	static {
		// Binds every private static native method in this class to the library named by
		// NBiometrics.NATIVE_LIBRARY; it sits in the static initializer so the binding exists
		// before any native call.
		Native.register(NBiometricTask.class, NBiometrics.NATIVE_LIBRARY);
		// Tells NTypeMap how to ask the native side for this type and how to wrap a raw handle as
		// an NBiometricTask; the trailing class arguments are passed along with this registration.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NBiometricTaskTypeOf(rhValue);
			}
		}, NBiometricTask.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// Handles reaching this factory are wrapped with claimHandle false, whereas the
				// public constructor passes true for a handle it has just created.
				return new NBiometricTask(handle, false);
			}
		}, NBiometricOperation.class, NSubject.class, NBiometricConnection.class, NBiometricEngine.class);
	}

    private static native int NBiometricTaskTypeOf(HNObjectByReference rhValue);

    private static native int NBiometricTaskCreate(int operations, HNObjectByReference rhTask);
    private static native int NBiometricTaskAddSubject(HNObject handle, HNObject hSubject, IntByReference rIndex);
    private static native int NBiometricTaskClearSubjects(HNObject handle);
    private static native int NBiometricTaskGetBiometric(HNObject handle, HNObjectByReference rhValue);
    private static native int NBiometricTaskGetConnection(HNObject handle, HNObjectByReference rhValue);
    private static native int NBiometricTaskGetError(HNObject handle, HNObjectByReference rhValue);
    private static native int NBiometricTaskGetGalleryId(HNObject handle, HNStringByReference rhValue);
    private static native int NBiometricTaskGetOperations(HNObject handle, IntByReference rValue);
    private static native int NBiometricTaskGetStatistics(HNObject handle, HNObjectByReference rhValue);
    private static native int NBiometricTaskGetStatus(HNObject handle, IntByReference rValue);
    private static native int NBiometricTaskGetSubject(HNObject handle, int index, HNObjectByReference rhValue);
    private static native int NBiometricTaskGetSubjectCapacity(HNObject handle, IntByReference rValue);
    private static native int NBiometricTaskGetSubjectCount(HNObject handle, IntByReference rValue);
    private static native int NBiometricTaskGetSubjects(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);
    private static native int NBiometricTaskGetTimeout(HNObject handle, LongByReference rValue);
    private static native int NBiometricTaskInsertSubject(HNObject handle, int index, HNObject hSubject);
    private static native int NBiometricTaskRemoveSubjectAt(HNObject handle, int index);
    private static native int NBiometricTaskSetBiometric(HNObject handle, HNObject hValue);
    private static native int NBiometricTaskSetConnection(HNObject handle, HNObject hValue);
    private static native int NBiometricTaskSetGalleryId(HNObject handle, HNString hValue);
    private static native int NBiometricTaskSetOperations(HNObject handle, int value);
    private static native int NBiometricTaskSetSubject(HNObject handle, int index, HNObject hValue);
    private static native int NBiometricTaskSetSubjectCapacity(HNObject handle, int value);
    private static native int NBiometricTaskSetTimeout(HNObject handle, long value);

	/**
	 * Null is rejected before the native call, and the enum set is packed into one integer flag
	 * value by NTypes.getValue; rhTask is read only after NResult.check has passed.
	 */
	private static HNObject create(EnumSet<NBiometricOperation> operations) {
		if (operations == null) throw new NullPointerException("operations");
        HNObjectByReference rhTask = new HNObjectByReference();
        NResult.check(NBiometricTaskCreate(NTypes.getValue(operations), rhTask));
        return rhTask.getValue();
    }

    public static NType nativeTypeOf() {
        HNObjectByReference rhValue = new HNObjectByReference();
        NResult.check(NBiometricTaskTypeOf(rhValue));
        HNObject hValue = rhValue.getValue();
        try {
            // On success the new NType takes over the handle, so hValue is nulled and the finally
            // block has nothing to release.
            NType value = fromHandle(hValue, true, true, NType.class);
            // the returned object now owns the handle
            hValue = null;
            return value;
        } finally {
            // Reached with a non-null handle only if fromHandle threw, so the native reference is
            // not leaked on failure.
            unref(hValue);
        }
    }

    private NBiometricTask(HNObject handle, boolean claimHandle) {
        super(handle, claimHandle);
    }

    public NBiometricTask(EnumSet<NBiometricOperation> operations) {
        // create runs as the argument to this(...), so a null operations set throws before any
        // wrapper exists.
        this(create(operations), true);
    }

    public NBiometricStatus getStatus() {
        IntByReference rValue = new IntByReference();
        NResult.check(NBiometricTaskGetStatus(getHandle(), rValue));
        // The native status integer is mapped to its enum constant by NBiometricStatus.get.
        return NBiometricStatus.get(rValue.getValue());
    }

    public EnumSet<NBiometricOperation> getOperations() {
        IntByReference rValue = new IntByReference();
        NResult.check(NBiometricTaskGetOperations(getHandle(), rValue));
        // The native flag integer is decoded back into an EnumSet, the reverse of the packing done
        // in create and setOperations.
        return NBiometricOperation.getSet(rValue.getValue());
    }

    public void setOperations(EnumSet<NBiometricOperation> value) {
    	if (value == null) throw new NullPointerException("value");
        NResult.check(NBiometricTaskSetOperations(getHandle(), NTypes.getValue(value)));
    }

    public long getTimeout() {
        LongByReference rValue = new LongByReference();
        NResult.check(NBiometricTaskGetTimeout(getHandle(), rValue));
        // The native duration is converted with NTypes.toDuration, and setTimeout uses
        // toNativeDuration, so both directions share the units those helpers define.
        return NTypes.toDuration(rValue.getValue());
    }

    public void setTimeout(long value) {
        NResult.check(NBiometricTaskSetTimeout(getHandle(), NTypes.toNativeDuration(value)));
    }

    public NBiometric getBiometric() {
        HNObjectByReference rhValue = new HNObjectByReference();
        NResult.check(NBiometricTaskGetBiometric(getHandle(), rhValue));
        HNObject hValue = rhValue.getValue();
        try {
            // The same transfer pattern as nativeTypeOf: after fromHandle succeeds the wrapper
            // owns the handle and the finally block skips it.
            NBiometric value = fromHandle(hValue, true, true, NBiometric.class);
            hValue = null;
            return value;
        } finally {
            unref(hValue);
        }
    }

    public void setBiometric(NBiometric value) {
        NResult.check(NBiometricTaskSetBiometric(getHandle(), toHandle(value)));
    }

    public NBiometricConnection getConnection() {
        HNObjectByReference rhValue = new HNObjectByReference();
        NResult.check(NBiometricTaskGetConnection(getHandle(), rhValue));
        HNObject hValue = rhValue.getValue();
        try {
            NBiometricConnection value = fromHandle(hValue, true, true, NBiometricConnection.class);
            hValue = null;
            return value;
        } finally {
            unref(hValue);
        }
    }

    public void setConnection(NBiometricConnection value) {
        NResult.check(NBiometricTaskSetConnection(getHandle(), toHandle(value)));
    }

    public String getGalleryId() {
        HNStringByReference rhValue = new HNStringByReference();
        NResult.check(NBiometricTaskGetGalleryId(getHandle(), rhValue));
        // The native string handle is freed in the finally block, whether or not the conversion to
        // a Java String succeeds.
        try {
            return NTypes.toString(rhValue.getValue());
        } finally {
            NTypes.free(rhValue.getValue());
        }
    }

    public void setGalleryId(String value) {
    	// A temporary native string is built for the call and disposed afterwards, including when
    	// NResult.check throws.
    	NStringWrapper hValue = new NStringWrapper(value);
    	try {
    		NResult.check(NBiometricTaskSetGalleryId(getHandle(), hValue.getHandle()));
    	} finally {
			hValue.dispose();
		}
    }

    public NPropertyBag getStatistics() {
        HNObjectByReference rhValue = new HNObjectByReference();
        NResult.check(NBiometricTaskGetStatistics(getHandle(), rhValue));
        HNObject hValue = rhValue.getValue();
        try {
            // The statistics come back as a property bag that takes ownership of the returned
            // handle.
            NPropertyBag value = fromHandle(hValue, true, true, NPropertyBag.class);
            hValue = null;
            return value;
        } finally {
            unref(hValue);
        }
    }

    public Throwable getError() {
        HNObjectByReference rhValue = new HNObjectByReference();
        NResult.check(NBiometricTaskGetError(getHandle(), rhValue));
        HNObject hValue = rhValue.getValue();
        try {
        	// NError.get turns the error handle into a Throwable; unlike the object getters, this
        	// handle is never nulled, so it is always released here.
        	return NError.get(hValue);
        } finally {
            unref(hValue);
        }
    }

	/**
	 * One collection is created per task, with this task as its owner, and getSubjects returns
	 * that same instance on every call.
	 */
	private final SubjectCollection subjects = new SubjectCollection(this);

	public SubjectCollection getSubjects() {
		return subjects;
	}

	/**
	 * Adapts NObjectCollection to the task's subject list by mapping each native hook to a task
	 * function that returns a status code. Range removal, remove-by-value, filling a
	 * caller-supplied array, change callbacks and the object transform all throw
	 * UnsupportedOperationException instead.
	 */
	public static final class SubjectCollection extends NObjectCollection<NSubject> {

		SubjectCollection(NBiometricTask onwer) {
			super(NSubject.class, onwer);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return NBiometricTaskClearSubjects(handle);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NBiometricTaskGetSubject(handle, index, rhValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return NBiometricTaskGetSubjectCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return NBiometricTaskSetSubjectCapacity(handle, value);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NBiometricTaskGetSubjectCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NBiometricTaskRemoveSubjectAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NSubject> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Reports that bulk retrieval into a native-allocated array is available, which pairs with
		 * getAllOutNative below while getAllNative throws.
		 */
		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			// The native side supplies both the array of subject handles and its length through
			// the two out parameters.
			return NBiometricTaskGetSubjects(handle, rarhValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, HNObject hValue) {
			return NBiometricTaskSetSubject(handle, index, hValue);
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			// Appends at the end and reports the new position through rIndex, whereas addNative
			// inserts at a caller-chosen index.
			return NBiometricTaskAddSubject(handle, hValue, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, HNObject hValue) {
			return NBiometricTaskInsertSubject(handle, index, hValue);
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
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


}
