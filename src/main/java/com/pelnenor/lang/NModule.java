/*
 * Wraps a native module object through functions bound with JNA. Static entry points create, load
 * or list modules, and instance accessors read and write the module's metadata, options and
 * version parts through its handle. Every native call returns a status code that NResult.check
 * turns into an exception, and results come back through by-reference out-parameters. Returned
 * handles go to NObject.fromHandle, and the local is nulled once that succeeds, so the finally
 * block releases a handle only when wrapping failed. The static initializer binds the native
 * methods and registers the type with NTypeMap.
 */
package com.pelnenor.lang;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.plugins.NPluginModule;
import com.pelnenor.util.NObjectReadOnlyCollection;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.EnumSet;

public class NModule extends NObject {

	/**
	 * Gets the native type descriptor for modules; if fromHandle throws, hValue is still set and
	 * the finally block releases the reference.
	 */
	public static NType nativeTypeOf() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NModuleTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			value = NObject.fromHandle(hValue, true, true, NType.class);
			// Once the NType owns the handle, clearing the local keeps unref from releasing it.
			hValue = null;
		} finally {
			unref(hValue);
		}
		return value;
	}

	/**
	 * The native call returns a pointer to an array of handles plus its count. If the NObjectArray
	 * is built, both locals are cleared so the outer unrefArray does nothing. If construction
	 * throws, unrefArray releases the raw handles instead. The NObjectArray is disposed after
	 * getObjectArray has produced the Java array.
	 */
	public static NModule[] getLoadedModules() {
		final PointerByReference rarhValues = new PointerByReference();
		final IntByReference rValueCount = new IntByReference();
		NResult.check(NModuleGetLoadedModules(rarhValues, rValueCount));
		Pointer arhValues = rarhValues.getValue();
		int valueCount = rValueCount.getValue();
		try {
			NObjectArray<NModule> values = null;
			try {
				values = new NObjectArray<NModule>(NModule.class, arhValues, valueCount, true, true, true);
				arhValues = null;
				valueCount = 0;
				return values.getObjectArray();
			} finally {
				if (values != null) {
					values.dispose();
					values = null;
				}
			}
		} finally {
			unrefArray(arhValues, valueCount);
		}
	}

	/**
	 * The file name is passed as a wrapped native string, which is disposed in the outer finally
	 * whether loading succeeds or fails.
	 */
	public static NModule loadFromFile(String fileName) {
		final NStringWrapper fn = new NStringWrapper(fileName);
		try {
			final HNObjectByReference rhModule = new HNObjectByReference();
			NResult.check(NModuleLoadFromFileN(fn.getHandle(), rhModule));
			HNObject hModule = rhModule.getValue();
			NModule module;
			try {
				module = NObject.fromHandle(hModule, true, true, NModule.class);
				hModule = null;
			} finally {
				unref(hModule);
			}
			return module;
		} finally {
			fn.dispose();
		}
	}

	/**
	 * Built once in the constructor and bound to this module, so getDefinedTypes returns the same
	 * collection object on every call.
	 */
	private final DefinedTypeCollection definedTypes;

	/**
	 * Returns the raw handle of a newly created native module, which the public constructor then
	 * claims.
	 */
	private static HNObject create() {
		final HNObjectByReference rHandle = new HNObjectByReference();
		NResult.check(NModuleCreate(rHandle));
		return rHandle.getValue();
	}

	/**
	 * Used by the public constructor with claimHandle true and by the factory registered in the
	 * static block with claimHandle false.
	 */
	protected NModule(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
		this.definedTypes = new DefinedTypeCollection(this);
	}

	public NModule() {
		this(create(), true);
	}

	public void checkInit(boolean lazy) {
		NResult.check(NModuleCheckInit(getHandle(), lazy));
	}

	/**
	 * The native side returns the options as an int bit mask, and NModuleOption.getSet maps it
	 * back to enum constants.
	 */
	public EnumSet<NModuleOption> getOptions() {
		final IntByReference rValue = new IntByReference();
		NResult.check(NModuleGetOptions(getHandle(), rValue));
		return NModuleOption.getSet(rValue.getValue());
	}

	/**
	 * NTypes.getValue turns the set back into the int mask the native setter expects.
	 */
	public void setOptions(EnumSet<NModuleOption> value) {
		NResult.check(NModuleSetOptions(getHandle(), NTypes.getValue(value)));
	}

	/**
	 * Works in two passes. The first native call, with a null buffer and length 0, returns the
	 * count used to size the NObjectArray. The second call fills that array, and its returned
	 * count tells getObjectArray how many entries to take. The array is disposed in finally even
	 * if either call fails.
	 */
	public NModule[] getDependences() {
		NObjectArray<NModule> values = null;
		try {
			values = new NObjectArray<NModule>(NModule.class, NResult.check(NModuleGetDependences(getHandle(), null, 0)), true, true);
			return values.getObjectArray(NResult.check(NModuleGetDependences(getHandle(), values, values.length())));
		} finally {
			if (values != null) {
				values.dispose();
				values = null;
			}
		}
	}

	/**
	 * The native string handle is converted to a Java string and then freed in finally, even if
	 * the conversion throws; the other string getters below follow the same pattern.
	 */
	public String getName() {
		final HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NModuleGetNameN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * The wrapped native string is disposed after the call even when NResult.check throws; the
	 * other string setters below follow the same pattern.
	 */
	public void setName(String value) {
		final NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(NModuleSetNameN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	public String getTitle() {
		final HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NModuleGetTitleN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	public void setTitle(String value) {
		final NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(NModuleSetTitleN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	public String getProduct() {
		final HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NModuleGetProductN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	public void setProduct(String value) {
		final NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(NModuleSetProductN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	public String getCompany() {
		final HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NModuleGetCompanyN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	public void setCompany(String value) {
		final NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(NModuleSetCompanyN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	public String getCopyright() {
		final HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NModuleGetCopyrightN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	public void setCopyright(String value) {
		final NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(NModuleSetCopyrightN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	public String getId() {
		final HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NModuleGetId(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	public void setId(String value) {
		final NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(NModuleSetIdN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	public String getNativeId() {
		final HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NModuleGetNativeId(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	public void setNativeId(String value) {
		final NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(NModuleSetNativeIdN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	/**
	 * Each version part is a separate native int property; getVersion reads all four.
	 */
	public int getVersionMajor() {
		final IntByReference rValue = new IntByReference();
		NResult.check(NModuleGetVersionMajor(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setVersionMajor(int value) {
		NResult.check(NModuleSetVersionMajor(getHandle(), value));
	}

	public int getVersionMinor() {
		final IntByReference rValue = new IntByReference();
		NResult.check(NModuleGetVersionMinor(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setVersionMinor(int value) {
		NResult.check(NModuleSetVersionMinor(getHandle(), value));
	}

	public int getVersionBuild() {
		final IntByReference rValue = new IntByReference();
		NResult.check(NModuleGetVersionBuild(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setVersionBuild(int value) {
		NResult.check(NModuleSetVersionBuild(getHandle(), value));
	}

	public int getVersionRevision() {
		final IntByReference rValue = new IntByReference();
		NResult.check(NModuleGetVersionRevision(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setVersionRevision(int value) {
		NResult.check(NModuleSetVersionRevision(getHandle(), value));
	}

	public String getVersion() {
		return String.format("%s.%s.%s.%s", getVersionMajor(), getVersionMinor(), getVersionBuild(), getVersionRevision());
	}

	/**
	 * Read-only here: this class has no setter for the file name.
	 */
	public String getFileName() {
		final HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NModuleGetFileName(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * Read-only string property, read and freed like the other string getters.
	 */
	public String getActivated() {
		final HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NModuleGetActivatedN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * Delegates with mustExist false.
	 */
	public NType getType(String name) {
		return getType(name, false);
	}

	/**
	 * The mustExist flag is passed straight to the native lookup, and any failure status it
	 * reports becomes an exception through NResult.check. The name wrapper is disposed in the
	 * outer finally.
	 */
	public NType getType(String name, boolean mustExist) {
		final NStringWrapper n = new NStringWrapper(name);
		try {
			final HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NModuleGetTypeWithNameN(getHandle(), n.getHandle(), mustExist, rhValue));
			HNObject hValue = rhValue.getValue();
			NType value;
			try {
				value = NObject.fromHandle(hValue, true, true, NType.class);
				hValue = null;
			} finally {
				unref(hValue);
			}
			return value;
		} finally {
			n.dispose();
		}
	}

	/**
	 * Delegates with an empty attribute set.
	 */
	public Object createInstance(String name) {
		return createInstance(name, EnumSet.noneOf(NAttribute.class));
	}

	/**
	 * The null check sits inside the try, so the name wrapper is disposed even when it throws. The
	 * native result is wrapped as an NValue and converted to a plain Java object by
	 * NValue.toObject. The NValue is disposed afterwards, whether the conversion succeeds or
	 * fails.
	 */
	public Object createInstance(String name, EnumSet<NAttribute> attributes) {
		final NStringWrapper n = new NStringWrapper(name);
		try {
			if (attributes == null) {
				throw new NullPointerException("attributes");
			}
			final HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NModuleCreateInstanceN(getHandle(), n.getHandle(), NTypes.getValue(attributes), rhValue));
			HNObject hValue = rhValue.getValue();
			NValue v = null;
			try {
				v = fromHandle(hValue, NValue.class);
				// the handle is now owned by v
				hValue = null;
			} finally {
				unref(hValue);
			}
			try {
				return NValue.toObject(v);
			} finally {
				v.dispose();
			}
		} finally {
			n.dispose();
		}
	}

	public DefinedTypeCollection getDefinedTypes() {
		return definedTypes;
	}

	/**
	 * Read-only view of the types a module defines. Counting, per-index access and the out-array
	 * bulk read map to the three NModuleGetDefinedType* functions. The caller-buffer bulk read,
	 * change notifications and the object transform throw UnsupportedOperationException.
	 */
	public static final class DefinedTypeCollection extends NObjectReadOnlyCollection<NType> {

		/**
		 * Package-private, so only NModule creates it, passing itself as owner.
		 */
		DefinedTypeCollection(NModule owner) {
			super(NType.class, owner);
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NType> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NModuleGetDefinedTypes(handle, rarhValues, rValueCount);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NModuleGetDefinedType(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NModuleGetDefinedTypeCount(handle, rValue);
		}

		@Override
		protected int addCollectionChangedNative(HNObject handle, HNCallback handler) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject handle, HNCallback handler) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

	}

	/**
	 * Each private native method returns a status code that callers pass to NResult.check, and
	 * each is bound by Native.register in the static block.
	 */
	private static native int NModuleTypeOf(HNObjectByReference rhValue);

	private static native int NModuleCreate(HNObjectByReference rhModule);

	private static native int NModuleGetCopyrightN(HNObject hModule, HNStringByReference rhValue);

	private static native int NModuleSetCopyrightN(HNObject hModule, HNString value);

	private static native int NModuleGetCompanyN(HNObject hModule, HNStringByReference rhValue);

	private static native int NModuleSetCompanyN(HNObject hModule, HNString value);

	private static native int NModuleGetProductN(HNObject hModule, HNStringByReference rhValue);

	private static native int NModuleSetProductN(HNObject hModule, HNString value);

	private static native int NModuleGetNameN(HNObject hModule, HNStringByReference rhValue);

	private static native int NModuleSetNameN(HNObject hModule, HNString value);

	private static native int NModuleGetTitleN(HNObject hModule, HNStringByReference rhValue);

	private static native int NModuleSetTitleN(HNObject hModule, HNString value);

	private static native int NModuleGetId(HNObject hModule, HNStringByReference rhValue);

	private static native int NModuleSetIdN(HNObject hModule, HNString value);

	private static native int NModuleGetNativeId(HNObject hModule, HNStringByReference rhValue);

	private static native int NModuleSetNativeIdN(HNObject hModule, HNString value);

	private static native int NModuleGetVersionMajor(HNObject hModule, IntByReference rValue);

	private static native int NModuleSetVersionMajor(HNObject hModule, int value);

	private static native int NModuleGetVersionMinor(HNObject hModule, IntByReference rValue);

	private static native int NModuleSetVersionMinor(HNObject hModule, int value);

	private static native int NModuleGetVersionBuild(HNObject hModule, IntByReference rValue);

	private static native int NModuleSetVersionBuild(HNObject hModule, int value);

	private static native int NModuleGetVersionRevision(HNObject hModule, IntByReference rValue);

	private static native int NModuleSetVersionRevision(HNObject hModule, int value);

	private static native int NModuleCheckInit(HNObject hModule, boolean lazy);

	private static native int NModuleGetOptions(HNObject hModule, IntByReference rValue);

	private static native int NModuleSetOptions(HNObject hModule, int value);

	private static native int NModuleGetActivatedN(HNObject hModule, HNStringByReference rhValue);

	private static native int NModuleGetFileName(HNObject hModule, HNStringByReference rhValue);

	private static native int NModuleGetTypeWithNameN(HNObject hModule, HNString name, boolean mustExist, HNObjectByReference rhValue);

	private static native int NModuleCreateInstanceN(HNObject hModule, HNString name, int attributes, HNObjectByReference rhValue);

	private static native int NModuleGetDefinedTypeCount(HNObject handle, IntByReference rValue);

	private static native int NModuleGetDefinedType(HNObject handle, int index, HNObjectByReference rhValue);

	private static native int NModuleGetDefinedTypes(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NModuleGetLoadedModules(PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NModuleLoadFromFileN(HNString fileName, HNObjectByReference rhModule);

	/**
	 * Returns a count: with a null buffer and length 0 it reports the number of dependencies, and
	 * with a buffer it fills it.
	 */
	private static native int NModuleGetDependences(HNObject hModule, NObjectArray<NModule> values, int valuesLength);

	static {
		// Binds every private native method of this class to NCore.NATIVE_LIBRARY; the typeOf
		// callback registered next calls one of them.
		Native.register(NModule.class, NCore.NATIVE_LIBRARY);
		// Registers the native type query and a factory that wraps handles with claimHandle false,
		// so NObject.fromHandle can build NModule instances.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NModuleTypeOf(rhValue);
			}
		}, NModule.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NModule(handle, false);
			}
		}, NPluginModule.class, NModuleOption.class);
	}

}
