package com.pelnenor.beans;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NAttribute;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.lang.NValue;
import com.pelnenor.util.jna.NNameValuePairData;
import com.sun.jna.Native;

import java.util.EnumSet;
import java.util.Map;

/**
 * The {@code NCustomParameterDescriptor} class represents the parameter descriptor of a plug-in method.
 */
public final class NCustomParameterDescriptor extends NParameterDescriptor {

	/**
	 * Builds the native descriptor and returns its raw handle, which the public constructor then
	 * wraps. The temporary wrappers are nested in try/finally blocks, so a failure at any step
	 * still runs the cleanup of those already made.
	 */
	private static HNObject create(String name, NType parameterType, EnumSet<NAttribute> attributes, String format, Object defaultValue, Object minValue, Object maxValue, Map.Entry<String, Object>[] stdValues, Object data) {
		// Only parameterType and attributes are checked here. Name, format, the three values,
		// stdValues and data go to their wrappers exactly as given.
		if (parameterType == null) {
			throw new NullPointerException("parameterType");
		}
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		NStringWrapper hName = new NStringWrapper(name);
		try {
			NStringWrapper hFormat = new NStringWrapper(format);
			try {
				NValue dv = NValue.fromObject(defaultValue);
				try {
					NValue minv = NValue.fromObject(minValue);
					try {
						NValue maxv = NValue.fromObject(maxValue);
						try {
							// stdValues is marshalled as an array of name/value pair structures.
							// Its length is passed to the native call as the count.
							NStructureArray<Map.Entry<String, Object>, NNameValuePairData> sv = new NStructureArray<>(Map.Entry.class, NNameValuePairData.class, stdValues);
							try {
								NValue d = NValue.fromObject(data);
								try {
									HNObjectByReference rHandle = new HNObjectByReference();
									// The attribute set is packed into a single int by
									// NTypes.getValue. A failing result throws here, before any
									// handle is returned.
									NResult.check(NCustomParameterDescriptorCreate(hName.getHandle(), parameterType.getHandle(), NTypes.getValue(attributes), hFormat.getHandle(), toHandle(dv), toHandle(minv), toHandle(maxv), sv, sv.length(), toHandle(d), rHandle));
									return rHandle.getValue();
								} finally {
									if (d != null) {
										d.dispose();
									}
								}
							} finally {
								sv.dispose();
							}
						} finally {
							if (maxv != null) {
								maxv.dispose();
							}
						}
					} finally {
						if (minv != null) {
							minv.dispose();
						}
					}
				} finally {
					if (dv != null) {
						dv.dispose();
					}
				}
			} finally {
				hFormat.dispose();
			}
		} finally {
			hName.dispose();
		}
	}

	static {
		// Binds the native methods and maps the native type to this class. The factory wraps
		// handles with claimHandle false.
		Native.register(NCustomParameterDescriptor.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return NCustomParameterDescriptorTypeOf(rhValue);
			}

		}, NCustomParameterDescriptor.class, new FromHandle() {

			public NObject fromHandle(HNObject handle) {
				return new NCustomParameterDescriptor(handle, false);
			}
		});
	}

	/**
	 * Intended for internal use only.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCustomParameterDescriptorTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		// If fromHandle throws, hValue is still set and the finally releases the reference handed
		// out by the native call.
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// The returned object now owns the handle
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private static native int NCustomParameterDescriptorTypeOf(HNObjectByReference rhValue);

	/**
	 * Used by the type map factory and by the public constructor. Only these two paths create
	 * instances.
	 */
	private NCustomParameterDescriptor(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Initializes a new instance of {@code NCustomParameterDescriptor} using specified name, and parameter type.
	 * @param name The name of the parameter.
	 * @param parameterType The type of the parameter.
	 * @param attributes The set of attributes applied to this parameter.
	 * @param format The format of the parameter.
	 * @param defaultValue The default value of the parameter.
	 * @param minValue The minimum value of the parameter.
	 * @param maxValue The maximum value of the parameter.
	 * @param stdValues The set of commonly used string values of the parameter value.
	 * @param data The custom data of the parameter.
	 */
	public NCustomParameterDescriptor(String name, NType parameterType, EnumSet<NAttribute> attributes, String format, Object defaultValue, Object minValue, Object maxValue, Map.Entry<String, Object>[] stdValues, Object data) {
		// The handle has to be built before the superclass constructor runs, and this(...) is the
		// only way to pass a computed value there.
		this(create(name, parameterType, attributes, format, defaultValue, minValue, maxValue, stdValues, data), true);
	}

	/**
	 * Returns the object that contains custom data.
	 * @return The object that contains custom data.
	 */
	public final Object getData() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCustomParameterDescriptorGetData(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		// The NValue takes over the handle, so hValue is cleared to stop the outer finally from
		// releasing it again; v can be null when no data is set.
		try {
			NValue v = fromHandle(hValue, NValue.class);
			hValue = null;
			try {
				return NValue.toObject(v);
			} finally {
				if (v != null) {
					v.dispose();
				}
			}
		} finally {
			unref(hValue);
		}
	}

	private static native int NCustomParameterDescriptorCreate(HNString hName, HNObject hParameterType, int attributes, HNString hFormat, HNObject hDefaultValue, HNObject hMinValue, HNObject hMaxValue, NStructureArray<Map.Entry<String, Object>, NNameValuePairData> stdValues, int stdValuesCount, HNObject hData, HNObjectByReference rHandle);

	private static native int NCustomParameterDescriptorGetData(HNObject handle, HNObjectByReference rhValue);
}
