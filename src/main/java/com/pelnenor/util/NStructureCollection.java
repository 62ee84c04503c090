/*
 * Connects a changeable collection of E values to native code that stores each value as a
 * structure of type S. Each single-item operation creates a fresh S by reflection, converts
 * between S and E with getObject or setObject, passes the owner's handle to one of the abstract
 * native hooks, checks the status with NResult.check and then releases the structure. Bulk reads
 * go through NStructureArray, either over a buffer sized by the caller or over an array the native
 * side allocates and returns. The structure type's dispose method is looked up once, and it
 * decides whether the caller-buffer bulk read is offered.
 */
package com.pelnenor.util;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NStructure;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NSimpleReadOnlyCollection.ItemsToArray;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.lang.reflect.Method;

public abstract class NStructureCollection<E, S extends NStructure<E>> extends NSimpleCollection<E> {

    /**
     * Used to create every temporary structure, so it needs an accessible no-argument constructor;
     * if newInstance fails, the reflective exception is rethrown wrapped in a RuntimeException.
     */
    private final Class<S> structureClass;
    private Method disposeMethod;
    /**
     * Marks that the lookup already ran, so a null result is cached too and NTypeMap is asked only
     * once per collection.
     */
    private boolean disposeMethodObtained;

    protected NStructureCollection(Class<E> cls, Class<S> structureClass, NObject owner) {
        super(cls, owner);
        if (structureClass == null) throw new NullPointerException("structureClass");
        this.structureClass = structureClass;
    }

    private final Method getDisposeMethod() {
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

    /**
     * The caller-buffer bulk read is offered only when the structure type has no dispose method.
     */
    @Override
    protected boolean supportsGetAll() {
        return getDisposeMethod() == null;
    }

    /**
     * disposeContent sits inside the block that follows the status check, so a failed native read
     * runs only dispose, while a successful one releases the content after getObject has built the
     * value.
     */
    @Override
    protected final E getInternal(int index) {
        try {
            S val = structureClass.newInstance();
            try {
                NResult.check(getNative(NObject.toHandle(owner), index, val));
                try {
                    return val.getObject();
                } finally {
                    val.disposeContent();
                }
            } finally {
                val.dispose();
            }
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected final int getAllInternal(E[] items) {
        // Prefers the array allocated on the native side; otherwise it fills a buffer sized to the
        // caller's array.
        if (supportsGetAllOut()) {
            PointerByReference rarValues = new PointerByReference();
            IntByReference rValueCount = new IntByReference();
            NResult.check(getAllOutNative(NObject.toHandle(owner), rarValues, rValueCount));
            Pointer arValues = rarValues.getValue();
            int valueCount = rValueCount.getValue();
            try {
                NStructureArray<E, S> values = new NStructureArray<E, S>(cls, structureClass, arValues, valueCount, true, true, getDisposeMethod());
                // From here the wrapper owns the native buffer, and clearing the locals makes the
                // outer finally pass disposeArray a null pointer and a zero count; if the
                // constructor throws first, the real pointer and count still reach disposeArray.
                arValues = null;
                valueCount = 0;
                try {
                    int count = values.length();
                    values.getObjectArray(items, count);
                    return count;
                } finally {
                    values.dispose();
                }
            } finally {
                NTypes.disposeArray(structureClass, arValues, valueCount, getDisposeMethod());
            }
        } else {
            // The caller's array length is the capacity given to getAllNative, and its checked
            // result becomes the count; if it reports 3 for a 5-slot array, only the first 3
            // entries of items are written.
            int count = items.length;
            NStructureArray<E, S> values = new NStructureArray<E, S>(cls, structureClass, count, true, getDisposeMethod());
            try {
                count = NResult.check(getAllNative(NObject.toHandle(owner), values, count));
                values.getObjectArray(items, count);
                return count;
            } finally {
                values.dispose();
            }
        }
    }

    /**
     * Builds a new array from the structures allocated on the native side, using the same
     * ownership hand-off as the first branch of getAllInternal.
     */
    @Override
    protected final E[] getAllOutInternal() {
        PointerByReference rarValues = new PointerByReference();
        IntByReference rValueCount = new IntByReference();
        NResult.check(getAllOutNative(NObject.toHandle(owner), rarValues, rValueCount));
        Pointer arValues = rarValues.getValue();
        int valueCount = rValueCount.getValue();
        try {
            @SuppressWarnings("unchecked")
            NStructureArray<E, S> values = new NStructureArray<E, S>(cls, structureClass, arValues, valueCount, true, true, getDisposeMethod());
            arValues = null;
            valueCount = 0;
            try {
                return (E[]) values.getObjectArray();
            } finally {
                values.dispose();
            }
        } finally {
            NTypes.disposeArray(structureClass, arValues, valueCount, getDisposeMethod());
        }
    }

    /**
     * setObject fills the structure before the native call; if it throws, disposeContent is
     * skipped and only dispose runs.
     */
    @Override
    protected final void setInternal(int index, E value) {
        try {
            S val = structureClass.newInstance();
            try {
                val.setObject(value);
                try {
                    NResult.check(setNative(NObject.toHandle(owner), index, val));
                } finally {
                    val.disposeContent();
                }
            } finally {
                val.dispose();
            }
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected final void addPlainInternal(E value) {
        try {
            S val = structureClass.newInstance();
            try {
                val.setObject(value);
                try {
                    NResult.check(addNative(NObject.toHandle(owner), val));
                } finally {
                    val.disposeContent();
                }
            } finally {
                val.dispose();
            }
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Works like addPlainInternal, but reads the index the native side reports before the
     * structure is released.
     */
    @Override
    protected final int addWithOutIndexInternal(E value) {
        try {
            S val = structureClass.newInstance();
            try {
                val.setObject(value);
                try {
                    IntByReference rIndex = new IntByReference();
                    NResult.check(addWithOutIndexNative(NObject.toHandle(owner), val, rIndex));
                    return rIndex.getValue();
                } finally {
                    val.disposeContent();
                }
            } finally {
                val.dispose();
            }
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected final void addInternal(int index, E value) {
        try {
            S val = structureClass.newInstance();
            try {
                val.setObject(value);
                try {
                    NResult.check(addNative(NObject.toHandle(owner), index, val));
                } finally {
                    val.disposeContent();
                }
            } finally {
                val.dispose();
            }
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Removing by value is not available here and always throws.
     */
    @Override
    protected final int removeWithOutIndexInternal(E value) {
        throw new UnsupportedOperationException();
    }

    protected abstract int getNative(HNObject handle, int index, S value);

    /**
     * The checked return value is taken as the number of items written into values.
     */
    protected abstract int getAllNative(HNObject handle, NStructureArray<E, S> values, int count);

    /**
     * Returns a structure array allocated on the native side, together with its length; the caller
     * then owns that array and frees it.
     */
    protected abstract int getAllOutNative(HNObject handle, PointerByReference values, IntByReference count);

    protected abstract int setNative(HNObject handle, int index, S value);

    protected abstract int addNative(HNObject handle, S value);

    protected abstract int addNative(HNObject handle, int index, S value);

    protected abstract int addWithOutIndexNative(HNObject handle, S value, IntByReference index);

    /**
     * Reuses the read-only collection's converter, so both collection kinds turn a raw item array
     * into objects the same way.
     */
    @Override
    protected final ItemsToArray getItemsToList() {
        return new NStructureReadOnlyCollection.TheItemsToArray<E, S>(cls, structureClass, getDisposeMethod());
    }

}
