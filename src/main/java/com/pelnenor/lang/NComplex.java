/*
 * A complex number held in two public doubles, whose text form is produced by the native library.
 * toString copies the fields into an NComplexData, passes it with the native format string, and
 * turns the returned native string into a Java String. Each of the three native resources is
 * released in its own finally, innermost first. The static block binds the natives and registers
 * this class with NTypeMap as a structure paired with NComplexData.
 */
package com.pelnenor.lang;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.jna.NComplexData;
import com.sun.jna.Native;

public final class NComplex 
{
	static 
	{
		Native.register(NComplex.class, NCore.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() 
		{
			@Override
			public int typeOf(HNObjectByReference rhValue) 
			{
				return NComplexTypeOf(rhValue);
			}
		}, NComplex.class, NComplexData.class);
	}

	private static native int NComplexToStringN(NComplexData value, HNString hFormat, HNStringByReference rhValue);

	private static native int NComplexTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf()
	{
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NComplexTypeOf(rhValue));
		HNObject hObject = rhValue.getValue();
		try 
		{
			NType value = NObject.fromHandle(hObject, true, true, NType.class);
			// Ownership passes to the returned object; release the handle only on failure
			hObject = null;
			return value;
		} 
		finally 
		{
			NObject.unref(hObject);
		}
	}

	public double real;
	public double imaginary;

	public NComplex()
	{
		// The default value is 0 + 0i.
		this(0.0, 0.0);
	}

	public NComplex(double real, double imaginary) 
	{
		this.real = real;
		this.imaginary = imaginary;
	}

	@Override
	public final String toString() 
	{
		// Routes through toString(String) with a null format, so both forms share the native
		// formatting path.
		return toString(null);
	}

	public final String toString(String format) 
	{
		NStringWrapper nativeFormat = new NStringWrapper(format);
		try 
		{
			NComplexData value = new NComplexData();
			try 
			{
				// The struct must hold this object's current values before the native call reads
				// it.
				value.setObject(this);
				HNStringByReference rhValue = new HNStringByReference();
				NResult.check(NComplexToStringN(value, nativeFormat.getHandle(), rhValue));
				HNString hObject = rhValue.getValue();
				try 
				{
					// The text is copied out before the finally frees the native string, so the
					// returned String no longer depends on that handle.
					return NTypes.toString(hObject);
				} 
				finally 
				{
					NTypes.free(hObject);
				}
			} 
			finally 
			{
				value.dispose();
			}
		} 
		finally
		{
			// Disposed last, after the struct and the result string have already been released.
			nativeFormat.dispose();
		}
	}
}
