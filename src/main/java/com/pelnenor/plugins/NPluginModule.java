package com.pelnenor.plugins;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NIntTypeArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NVersionRange;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

/**
 * Class that encapsulates an engine plug-in module.
 * 
 * <p>
 * NPluginModule contains information about the module: its plugin name,
 * interface type and versions, priority and incompatible plugins.
 * </p>
 */
public final class NPluginModule extends NModule {

	static {
		// Binds every static native method of this class to the core library. It must run before
		// any native call.
		Native.register(NPluginModule.class, NCore.NATIVE_LIBRARY);
		// Registers the native type lookup and a factory so that module handles, such as those in
		// NPluginManager, can be wrapped as NPluginModule objects.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NPluginModuleTypeOf(rhValue);
			}
		}, NPluginModule.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NPluginModule(handle, false);
			}
		});
	}

	/**
	 * Creates a fresh native module and returns its raw handle. A failing native call stops here
	 * through NResult.check before any wrapper exists.
	 */
	private static HNObject create() {
		HNObjectByReference rHandle = new HNObjectByReference();
		NResult.check(NPluginModuleCreate(rHandle));
		return rHandle.getValue();
	}

	/**
	 * Returns the type of the {@link NPluginModule}.
	 * 
	 * @return the type of {@link NPluginModule}.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPluginModuleTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private NPluginModule(HNObject handle, boolean needsRef) {
		super(handle, needsRef);
	}

	public NPluginModule() {
		// The no-arg constructor wraps a newly created native module. Through this path every
		// setter starts from the native defaults.
		this(create(), true);
	}

	public NVersionRange[] getInterfaceVersions() {
		// Uses the same two-call pattern as the manager. The count from the first call sizes the
		// array, and the count from the second call goes to getObjectArray.
		NIntTypeArray<NVersionRange> values = new NIntTypeArray<>(NVersionRange.class,
				NResult.check(NPluginModuleGetInterfaceVersions(getHandle(), null, 0)));
		try {
			return values.getObjectArray(NResult.check(NPluginModuleGetInterfaceVersions(getHandle(), values, values.length())));
		} finally {
			values.dispose();
		}
	}

	public String getPluginName() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NPluginModuleGetPluginNameN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			// The native name string belongs to the caller and is freed after conversion, on
			// success and on failure.
			NTypes.free(rhValue.getValue());
		}
	}

	public void setPluginName(String value) {
		// The temporary native string is disposed after the call, whether or not the native side
		// accepted the value.
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(NPluginModuleSetPluginNameN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	public String getInterfaceType() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NPluginModuleGetInterfaceTypeN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	public void setInterfaceType(String value) {
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(NPluginModuleSetInterfaceTypeN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	/**
	 * The priority is passed through unchanged. This class applies no range check or default of
	 * its own.
	 */
	public int getPriority() {
		IntByReference rValue = new IntByReference();
		NResult.check(NPluginModuleGetPriority(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setPriority(int value) {
		NResult.check(NPluginModuleSetPriority(getHandle(), value));
	}

	public String getIncompatiblePlugins() {
		HNStringByReference rhValue = new HNStringByReference();
		// The incompatible plugin names come back as a single string, and no splitting happens
		// here.
		NResult.check(NPluginModuleGetIncompatiblePluginsN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	public void setIncompatiblePlugins(String value) {
		// The whole list is replaced by one string value. A separator, if any, is passed to native
		// code untouched.
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(NPluginModuleSetIncompatiblePluginsN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	//<editor-fold defaultstate="collapsed" desc="NPluginModuleCreate">
	/**
	 * Creates a new {@link NPluginModule}.
	 *
	 * @param rHandle a variable to receive plugin module objects handle
	 * @return {@link NResult#OK} if no error has been detected else a negative
	 *         error code.
	 */
	private static native int NPluginModuleCreate(HNObjectByReference rHandle);
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="NPluginModuleTypeOf">
	/**
	 * Gets type of the plugin module object.
	 *
	 * @param rhValue Variable to receive type
	 * @return {@link NResult#OK} if no error has been detected else a negative
	 *         error code.
	 */
	private static native int NPluginModuleTypeOf(HNObjectByReference rhValue);
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="NPluginModuleGetInterfaceVersions">
	/**
	 * Gets array of acceptable interface version ranges.
	 *
	 * @param handle {@link NPluginModule} to get interface versions from.
	 * @param values Array to receive interface versions. It is safe to pass
	 * {@code null} if {@code valuesLength} is 0.
	 * @param valuesLength Length of values array.
	 * @return Actual array length.
	 */
	private static native int NPluginModuleGetInterfaceVersions(HNObject handle, NIntTypeArray<NVersionRange> values, int valuesLength);
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="NPluginModuleGetPluginNameN">
	/**
	 * Gets human readable module name.
	 *
	 * @param handle {@link NPluginModule} to get module name from.
	 * @param rhValue string handle to receive module name.
	 * @return {@link NResult#OK} if no error has been detected else a negative
	 *         error code.
	 */
	private static native int NPluginModuleGetPluginNameN(HNObject handle, HNStringByReference rhValue);
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="NPluginModuleSetPluginNameN">
	/**
	 * Sets human readable module name.
	 *
	 * @param handle {@link NPluginModule} to set module name for.
	 * @param value string handle containing new module name.
	 * @return {@link NResult#OK} if no error has been detected else a negative
	 *         error code.
	 */
	private static native int NPluginModuleSetPluginNameN(HNObject handle, HNString value);
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="NPluginModuleGetInterfaceTypeN">
	/**
	 * Gets acceptable interface type.
	 *
	 * @param handle {@link NPluginModule} to get interface type from.
	 * @param rhValue string handle to receive interface type.
	 * @return {@link NResult#OK} if no error has been detected else a negative
	 *         error code.
	 */
	private static native int NPluginModuleGetInterfaceTypeN(HNObject handle, HNStringByReference rhValue);
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="NPluginModuleSetInterfaceTypeN">
	/**
	 * Sets acceptable interface type.
	 *
	 * @param handle {@link NPluginModule} to set interface type for.
	 * @param value string handle containing new interface type.
	 * @return {@link NResult#OK} if no error has been detected else a negative
	 *         error code.
	 */
	private static native int NPluginModuleSetInterfaceTypeN(HNObject handle, HNString value);
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="NPluginModuleGetPriority">
	/**
	 * Gets module priority.
	 *
	 * @param handle {@link NPluginModule} to get priority from.
	 * @param rValue A variable to receive module priority.
	 * @return {@link NResult#OK} if no error has been detected else a negative
	 *         error code.
	 */
	private static native int NPluginModuleGetPriority(HNObject handle, IntByReference rValue);
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="NPluginModuleSetPriority">
	/**
	 * Sets module priority.
	 *
	 * @param handle {@link NPluginModule} to set priority for.
	 * @param value New module priority.
	 * @return {@link NResult#OK} if no error has been detected else a negative
	 *         error code.
	 */
	private static native int NPluginModuleSetPriority(HNObject handle, int value);
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="NPluginModuleGetIncompatiblePluginsN">
	/**
	 * Gets list of plugin names that are incompatible with this plugin.
	 *
	 * @param handle {@link NPluginModule} to get incompatible plugins from.
	 * @param rhValue string handle to receive the list of plugin names.
	 * @return {@link NResult#OK} if no error has been detected else a negative
	 *         error code.
	 */
	private static native int NPluginModuleGetIncompatiblePluginsN(HNObject handle, HNStringByReference rhValue);
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="NPluginModuleSetIncompatiblePluginsN">
	/**
	 * Sets new value to list of plugin names that are incompatible with this
	 * plugin.
	 *
	 * @param handle {@link NPluginModule} to set incompatible plugins for.
	 * @param value string handle containing the new list of plugin names.
	 * @return {@link NResult#OK} if no error has been detected else a negative
	 *         error code.
	 */
	private static native int NPluginModuleSetIncompatiblePluginsN(HNObject handle, HNString value);
	//</editor-fold>

}
