/*
 * Manages a set of native data files. Files can be added one by one or from a directory,
 * optionally searching subdirectories, removed by name, cleared, and read back as an array of
 * NDataFile wrappers. getInstance wraps a handle obtained from the native side rather than
 * creating a new object. Each string argument is passed through a temporary native string that is
 * disposed after the call.
 */
package com.pelnenor.plugins;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public final class NDataFileManager extends NObject {

	static {
		Native.register(NDataFileManager.class, NCore.NATIVE_LIBRARY);

		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NDataFileManagerTypeOf(rhValue);
			}
		}, NDataFileManager.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NDataFileManager(handle, false);
			}
		}, NDataFile.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDataFileManagerTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NDataFileManager getInstance() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDataFileManagerGetInstance(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Unlike nativeTypeOf, this uses the two-argument fromHandle; clearing hValue
			// afterwards keeps the finally unref from releasing a handle the wrapper now holds.
			NDataFileManager value = fromHandle(hValue, NDataFileManager.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private NDataFileManager(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public void addFile(String fileName) {
		NStringWrapper hFileName = new NStringWrapper(fileName);
		try {
			NResult.check(NDataFileManagerAddFileN(getHandle(), hFileName.getHandle()));
		} finally {
			// Disposed in finally, so the temporary native string is released even when
			// NResult.check throws.
			hFileName.dispose();
		}
	}

	public void addFromDirectory(String directory, boolean searchSubDirectories) {
		NStringWrapper hDirectory = new NStringWrapper(directory);
		try {
			// searchSubDirectories is passed straight through to the native call.
			NResult.check(NDataFileManagerAddFromDirectoryN(getHandle(), hDirectory.getHandle(), searchSubDirectories));
		} finally {
			hDirectory.dispose();
		}
	}

	public void removeFile(String fileName) {
		NStringWrapper hFileName = new NStringWrapper(fileName);
		try {
			NResult.check(NDataFileManagerRemoveFileN(getHandle(), hFileName.getHandle()));
		} finally {
			hFileName.dispose();
		}
	}

	public void clear() {
		NResult.check(NDataFileManagerClear(getHandle()));
	}

	public NDataFile[] getAllFiles() {
		PointerByReference rarhValues = new PointerByReference();
		IntByReference rValueCount = new IntByReference();
		NResult.check(NDataFileManagerGetAllFiles(getHandle(), rarhValues, rValueCount));
		Pointer arhValues = rarhValues.getValue();
		int valueCount = rValueCount.getValue();
		try {
			NObjectArray<NDataFile> values = new NObjectArray<NDataFile>(NDataFile.class, arhValues, valueCount);
			// Once NObjectArray holds the native array, the locals are cleared so the outer
			// finally passes null and zero; if the constructor throws, the outer finally releases
			// the array with its original count.
			arhValues = null;
			valueCount = 0;
			try {
				return values.getObjectArray();
			} finally {
				// The array wrapper is disposed after its objects are copied out; for a count of
				// three the caller receives a three-element NDataFile array.
				values.dispose();
			}
		} finally {
			NObject.unrefArray(arhValues, valueCount);
		}
	}

	private static native int NDataFileManagerGetInstance(HNObjectByReference rhValue);

	private static native int NDataFileManagerAddFileN(HNObject handle, HNString fileName);

	private static native int NDataFileManagerAddFromDirectoryN(HNObject handle, HNString directory, boolean searchSubDirectories);

	private static native int NDataFileManagerRemoveFileN(HNObject handle, HNString fileName);

	private static native int NDataFileManagerClear(HNObject handle);

	private static native int NDataFileManagerGetAllFiles(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NDataFileManagerTypeOf(HNObjectByReference rhValue);
}
