/*
 * Bridges a native collection of structure-backed elements to the abstract array collection. Each
 * single-element read or write builds a new structure of the given class, converts between it and
 * the element, and calls an abstract native hook with the owner's handle. It checks the result
 * code, then frees the structure's content and the structure in nested finally blocks. Bulk reads
 * either take over a natively allocated array or fill a structure array sized by the caller. A
 * cached dispose method decides whether bulk reads are offered, and equality and removal by value
 * are unsupported.
 */
package com.pelnenor.util;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NStructure;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.lang.reflect.Method;

public abstract class NStructureArrayCollection<E, S extends NStructure<E>, EBase> extends NAbstractArrayCollection<E, EBase> {

	/**
	 * Instantiated through reflection for every element operation, so it needs a no-argument
	 * constructor that newInstance can reach.
	 */
	private final Class<S> structureClass;
	private Method disposeMethod;
	/**
	 * Separates "not looked up yet" from "looked up and found null", so a null dispose method is
	 * cached and the lookup is not repeated.
	 */
	private boolean disposeMethodObtained;

	protected NStructureArrayCollection(Class<E> cls, Class<S> structureClass, NObject owner, NAbstractCollection<EBase> baseCollection) {
		super(cls, owner, baseCollection);
		if (structureClass == null)
			throw new NullPointerException("structureClass");

		this.structureClass = structureClass;
	}

	protected abstract int getNative(HNObject hCollection, int index, int valueIndex, S value);

	protected abstract int setNative(HNObject hCollection, int index, int valueIndex, S value);

	protected abstract int addNative(HNObject hCollection, int index, int valueIndex, S value);

	protected abstract int addNative(HNObject hCollection, int index, S value);

	protected abstract int getAllNative(HNObject hCollection, int index, NStructureArray<E, S> value, int maxCount);

	protected abstract int getAllOutNative(HNObject hCollection, int index, PointerByReference rarValues, IntByReference rValueCount);

	/**
	 * Looks up the dispose method on first use, then returns the cached result, which may be null.
	 */
	private Method getDisposeMethod() {
		if (!disposeMethodObtained) {
			disposeMethod = NTypeMap.getStructureDisposeMethod(structureClass);
			disposeMethodObtained = true;
		}
		return disposeMethod;
	}

	@Override
	protected boolean supportsEquality() {
		return false;
	}

	@Override
	protected boolean supportsGetAll() {
		// Bulk reads are offered only when the structure class has no dispose method.
		return getDisposeMethod() == null;
	}

	@Override
	protected final E getInternal(int index, int valueIndex) {
		S value;
		try {
			// Reflection failures here or in the constructor are rethrown wrapped in an unchecked
			// RuntimeException.
			value = structureClass.newInstance();
			try {
				NResult.check(getNative(NObject.toHandle(owner), index, valueIndex, value));
				try {
					// The object is read out before disposeContent and dispose run, while the
					// structure's content is still valid.
					return value.getObject();
				} finally {
					value.disposeContent();
				}
			} finally {
				value.dispose();
			}
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected final int getAllInternal(int index, E[] values) {
		// The first path lets native code allocate and size the array. The second path passes a
		// preallocated array sized by the caller.
		if (supportsGetAllOut()) {
			Pointer arValues;
			int valueCount;

			PointerByReference rarValues = new PointerByReference();
			IntByReference rValueCount = new IntByReference();
			NResult.check(getAllOutNative(NObject.toHandle(owner), index, rarValues, rValueCount));
			arValues = rarValues.getValue();
			valueCount = rValueCount.getValue();
			try {
				NStructureArray<E, S> structPointers = new NStructureArray<E, S>(cls, structureClass, arValues, valueCount, true, true, getDisposeMethod());
				// the native array is now owned by structPointers
				arValues = null;
				valueCount = 0;
				try {
					// Copies all native elements into values and returns the native count, not
					// values.length.
					structPointers.getObjectArray(values, structPointers.length());
					return structPointers.length();
				} finally {
					structPointers.dispose();
				}
			} finally {
				NTypes.disposeArray(structureClass, arValues, valueCount, getDisposeMethod());
			}
		} else {
			// The capacity of values is passed as maxCount. For example, with values of length 10
			// and 4 native elements, count becomes 4 and only values[0..3] are filled.
			int count = values.length;
			NStructureArray<E, S> structPointers = new NStructureArray<E, S>(cls, structureClass, count, true, getDisposeMethod());
			try {
				count = NResult.check(getAllNative(NObject.toHandle(owner), index, structPointers, count));
				structPointers.getObjectArray(values, count);
				return count;
			} finally {
				structPointers.dispose();
			}
		}
	}

	@Override
	protected final E[] getAllOutInternal(int index) {
		Pointer arValues;
		int valueCount;

		PointerByReference rarValues = new PointerByReference();
		IntByReference rValueCount = new IntByReference();
		NResult.check(getAllOutNative(NObject.toHandle(owner), index, rarValues, rValueCount));
		arValues = rarValues.getValue();
		valueCount = rValueCount.getValue();
		try {
			// Ownership transfer works the same as in getAllInternal: once this succeeds, the
			// locals are cleared so the finally below frees only an array that was never wrapped.
			NStructureArray<E, S> structPointers = new NStructureArray<E, S>(cls, structureClass, arValues, valueCount, true, true, getDisposeMethod());
			// the native array is now owned by structPointers
			arValues = null;
			valueCount = 0;
			try {
				// Returns a new array whose length is the native element count.
				return structPointers.getObjectArray();
			} finally {
				structPointers.dispose();
			}
		} finally {
			NTypes.disposeArray(structureClass, arValues, valueCount, getDisposeMethod());
		}
	}

	@Override
	protected final void setInternal(int index, int valueIndex, E value) {
		S structValue;
		try {
			structValue = structureClass.newInstance();
			try {
				// The structure is filled from the element before the native call, and its content
				// is freed afterwards even when the call fails.
				structValue.setObject(value);
				try {
					NResult.check(setNative(NObject.toHandle(owner), index, valueIndex, structValue));
				} finally {
					structValue.disposeContent();
				}
			} finally {
				structValue.dispose();
			}
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected final void addPlainInternal(int index, E value) {
		S structValue;
		try {
			structValue = structureClass.newInstance();
			try {
				structValue.setObject(value);
				try {
					NResult.check(addNative(NObject.toHandle(owner), index, structValue));
				} finally {
					structValue.disposeContent();
				}
			} finally {
				structValue.dispose();
			}
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected final int addWithOutIndexInternal(int index, E value) {
		S structValue;
		try {
			structValue = structureClass.newInstance();
			try {
				structValue.setObject(value);
				try {
					IntByReference rIndex = new IntByReference();
					// The native side writes into rIndex the position where the element was added,
					// and that position is returned.
					NResult.check(addWithOutIndexNative(NObject.toHandle(owner), index, structValue, rIndex));
					return rIndex.getValue();
				} finally {
					structValue.disposeContent();
				}
			} finally {
				structValue.dispose();
			}
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	protected abstract int addWithOutIndexNative(HNObject collection, int index, S value, IntByReference rIndex);

	@Override
	protected final void addInternal(int index, int valueIndex, E value) {
		S structValue;
		try {
			structValue = structureClass.newInstance();
			try {
				structValue.setObject(value);
				try {
					NResult.check(addNative(NObject.toHandle(owner), index, valueIndex, structValue));
				} finally {
					structValue.disposeContent();
				}
			} finally {
				structValue.dispose();
			}
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected final int removeWithOutIndexInternal(int index, E value) {
		// Removing by value cannot be done here, which matches supportsEquality returning false.
		throw new UnsupportedOperationException();
	}

}
