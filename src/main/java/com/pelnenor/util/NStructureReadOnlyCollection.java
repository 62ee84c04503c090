/*
 * Provides the read-only version of the structure collection. Each item is read by creating a
 * temporary S, letting a native hook fill it and converting it to E. Bulk reads wrap either a
 * buffer sized by the caller or an array allocated on the native side in an NStructureArray. The
 * nested TheItemsToArray turns a raw pointer and count into an object array and is shared with the
 * changeable collection.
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

public abstract class NStructureReadOnlyCollection<E, S extends NStructure<E>> extends NSimpleReadOnlyCollection<E> {

    private final Class<S> structureClass;
    private Method disposeMethod;
    private boolean disposeMethodObtained;

    protected NStructureReadOnlyCollection(Class<E> cls, Class<S> structureClass, NObject owner) {
        super(cls, owner);
        if (structureClass == null) throw new NullPointerException("structureClass");
        this.structureClass = structureClass;
    }

    /**
     * Caches the structure type's dispose method; the separate flag stops a null result from
     * starting a new lookup on each call.
     */
    private final Method getDisposeMethod() {
        if (!disposeMethodObtained) {
            disposeMethod = NTypeMap.getStructureDisposeMethod(structureClass);
            disposeMethodObtained = true;
        }
        return disposeMethod;
    }

    /**
     * Plain bulk reads into a caller buffer are allowed only for structure types without a dispose
     * method.
     */
    @Override
    protected boolean supportsGetAll() {
        return getDisposeMethod() == null;
    }

    /**
     * The structure is always disposed, but its content is released only after the native read
     * succeeded and getObject has produced the value.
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
        if (supportsGetAllOut()) {
            PointerByReference rarValues = new PointerByReference();
            IntByReference rValueCount = new IntByReference();
            NResult.check(getAllOutNative(NObject.toHandle(owner), rarValues, rValueCount));
            Pointer arValues = rarValues.getValue();
            int valueCount = rValueCount.getValue();
            try {
                NStructureArray<E, S> values = new NStructureArray<E, S>(cls, structureClass, arValues, valueCount, true, true, getDisposeMethod());
                // The wrapper now owns the buffer, so the locals are cleared; if the wrapper
                // constructor throws first, disposeArray still frees the raw array with its real
                // count.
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
            // The caller's array length is the capacity offered to getAllNative, and its checked
            // result says how many entries of items get filled.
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
            // Same hand-off as in getAllInternal: after this point the wrapper frees the buffer,
            // not the outer finally.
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

    protected abstract int getNative(HNObject handle, int index, S value);

    protected abstract int getAllNative(HNObject handle, NStructureArray<E, S> values, int count);

    /**
     * Hands back a structure array allocated on the native side, and its length, which this class
     * then takes over and frees.
     */
    protected abstract int getAllOutNative(HNObject handle, PointerByReference values, IntByReference count);

    @Override
    protected final ItemsToArray getItemsToList() {
        return new TheItemsToArray<E, S>(cls, structureClass, getDisposeMethod());
    }

    /**
     * Converts a raw structure array to objects, using the element class, structure type and
     * dispose method captured when it was created.
     */
    static final class TheItemsToArray<E, S extends NStructure<E>> implements ItemsToArray {

        final Class<E> cls;
        final Class<S> structureClass;
        final Method disposeMethod;

        public TheItemsToArray(Class<E> cls, Class<S> structureClass, Method disposeMethod) {
            this.cls = cls;
            this.structureClass = structureClass;
            this.disposeMethod = disposeMethod;
        }

        @Override
        public Object[] convert(Pointer arItems, int itemCount) {
            // Both flags are false here, unlike the getAllOut paths that pass true, and the
            // wrapper is disposed once the object array is built.
            NStructureArray<E, S> items = new NStructureArray<E, S>(cls, structureClass, arItems, itemCount, false, false, disposeMethod);
            try {
                return items.getObjectArray();
            } finally {
                items.dispose();
            }
        }
    };

}
