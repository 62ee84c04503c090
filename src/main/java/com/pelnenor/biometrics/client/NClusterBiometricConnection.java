/*
 * Configures a remote biometric connection to a cluster by forwarding every property read and
 * write to JNA-bound native functions on this object's handle, passing each status to
 * NResult.check. A connection starts with no arguments, from one NClusterAddress, or from a host
 * string and two ports. Each private create helper builds the native object and frees its
 * temporary native argument in a finally block before the handle reaches the superclass
 * constructor with claimHandle true. The nested AddressCollection is a mutable, index-based list
 * of addresses held natively, with each entry converted through NClusterAddressData.
 */
package com.pelnenor.biometrics.client;

import com.pelnenor.biometrics.client.jna.NClusterAddressData;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructureArray;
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
import com.sun.jna.ptr.PointerByReference;

public final class NClusterBiometricConnection extends NRemoteBiometricConnection {

	/**
	 * Maps list operations on the owner's addresses to native calls: get, set, insert and remove
	 * by index, plus clear, count, capacity and a bulk out-parameter read. Appending goes through
	 * addWithOutIndexNative, which returns the new index from native code. Range removal, change
	 * notifications, the array-filling bulk read, the index-less add and the object-to-collection
	 * transform throw UnsupportedOperationException.
	 */
	public static final class AddressCollection extends
			NStructureCollection<NClusterAddress, NClusterAddressData> {

		AddressCollection(NClusterBiometricConnection owner) {
			super(NClusterAddress.class, NClusterAddressData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, NClusterAddressData value) {
			return NClusterBiometricConnectionGetAddress(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle,
				NStructureArray<NClusterAddress, NClusterAddressData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues,
				IntByReference rValueCount) {
			return NClusterBiometricConnectionGetAddresses(handle, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, NClusterAddressData value) {
			return NClusterBiometricConnectionSetAddress(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, NClusterAddressData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, NClusterAddressData value,
				IntByReference rIndex) {
			return NClusterBiometricConnectionAddAddress(handle, value, rIndex);
		}

		/**
		 * This overload takes a position and maps to the native insert, unlike the index-less
		 * addNative above, which throws.
		 */
		@Override
		protected int addNative(HNObject handle, int index, NClusterAddressData value) {
			return NClusterBiometricConnectionInsertAddress(handle, index, value);
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NClusterBiometricConnectionGetAddressCount(handle, rValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return NClusterBiometricConnectionGetAddressCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return NClusterBiometricConnectionSetAddressCapacity(handle, value);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NClusterBiometricConnectionRemoveAddressAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle) {
			return NClusterBiometricConnectionClearAddresses(handle);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Both flags match the only add and bulk-read variants this class implements:
		 * addWithOutIndexNative and getAllOutNative.
		 */
		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

	}

	static {
		Native.register(NClusterBiometricConnection.class, NBiometricClient.NATIVE_LIBRARY);
		// Registers the type lookup, a factory that wraps existing handles with claimHandle false,
		// and NClusterAddress as a related type.
		NTypeMap.add(
				new NCore.NativeTypeOf() {@Override public int typeOf(HNObjectByReference rhValue){return NClusterBiometricConnectionTypeOf(rhValue);}},
				NClusterBiometricConnection.class,
				new FromHandle() {@Override public NObject fromHandle(HNObject handle){return new NClusterBiometricConnection(handle, false);}},
				NClusterAddress.class
				);
	}

	/**
	 * Creates the native object with no arguments; host, ports and addresses can be set afterwards
	 * through the setters and the collection.
	 */
	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NClusterBiometricConnectionCreate(rhValue));
		return rhValue.getValue();
	}

	/**
	 * Rejects null with the message "address" before any native work. The address is loaded into a
	 * temporary NClusterAddressData, which the finally block disposes whether or not the native
	 * create succeeds, so only the returned handle outlives this call.
	 */
	private static HNObject create(NClusterAddress address) {
		if (address == null) throw new NullPointerException("address");
		NClusterAddressData addressData = new NClusterAddressData();
		try {
			addressData.setObject(address);
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NClusterBiometricConnectionCreateWithAddress(addressData, rhValue));
			return rhValue.getValue();
		} finally {
			addressData.dispose();
		}
	}

	/**
	 * The host goes to native code as a wrapped string, which the finally block disposes. port and
	 * adminPort pass through with no range check here.
	 */
	private static HNObject create(String host, int port, int adminPort) {
		NStringWrapper hHost = new NStringWrapper(host);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NClusterBiometricConnectionCreateWithHostN(hHost.getHandle(),
					port, adminPort, rhValue));
			return rhValue.getValue();
		} finally {
			hHost.dispose();
		}
	}

	/**
	 * Returns the native type descriptor. hValue is cleared once it is wrapped, so the finally
	 * block unrefs the handle only if fromHandle throws.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NClusterBiometricConnectionTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// Ownership passes to the returned object
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Built once per connection with this object as owner; getAddresses hands out this same
	 * instance on every call.
	 */
	private final AddressCollection addresses = new AddressCollection(this);

	private NClusterBiometricConnection(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NClusterBiometricConnection() {
		this(create(), true);
	}

	public NClusterBiometricConnection(NClusterAddress address) {
		this(create(address), true);
	}

	public NClusterBiometricConnection(String host, int port, int adminPort) {
		this(create(host, port, adminPort), true);
	}

	/**
	 * The return expression converts the native string to a Java String before the finally block
	 * runs, so the native string is freed only after its text has been read. The free also happens
	 * if the conversion throws.
	 */
	public String getHost() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NClusterBiometricConnectionGetHost(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * The Java string is wrapped for the native setter, and the wrapper is disposed after the call
	 * even if the status check throws.
	 */
	public void setHost(String value) {
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(NClusterBiometricConnectionSetHostN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	/**
	 * Each getter reads the current native value through an IntByReference out-parameter; nothing
	 * is cached in this Java object.
	 */
	public int getPort() {
		IntByReference rValue = new IntByReference();
		NResult.check(NClusterBiometricConnectionGetPort(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setPort(int value) {
		NResult.check(NClusterBiometricConnectionSetPort(getHandle(), value));
	}

	public int getAdminPort() {
		IntByReference rValue = new IntByReference();
		NResult.check(NClusterBiometricConnectionGetAdminPort(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setAdminPort(int value) {
		NResult.check(NClusterBiometricConnectionSetAdminPort(getHandle(), value));
	}

	public int getRetryCount() {
		IntByReference rValue = new IntByReference();
		NResult.check(NClusterBiometricConnectionGetRetryCount(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Like the port setters, this sends the retry count as given, with no check in Java.
	 */
	public void setRetryCount(int value) {
		NResult.check(NClusterBiometricConnectionSetRetryCount(getHandle(), value));
	}

	public AddressCollection getAddresses() {
		return addresses;
	}

	private static native int NClusterBiometricConnectionAddAddress(HNObject handle,
			NClusterAddressData value, IntByReference rIndex);

	private static native int NClusterBiometricConnectionClearAddresses(HNObject handle);

	private static native int NClusterBiometricConnectionCreate(HNObjectByReference rhValue);

	private static native int NClusterBiometricConnectionCreateWithAddress(NClusterAddressData addressData, HNObjectByReference rhValue);

	private static native int NClusterBiometricConnectionCreateWithHostN(HNString hHost, int port, int adminPort, HNObjectByReference rhValue);

	private static native int NClusterBiometricConnectionGetAddress(HNObject handle, int index,
			NClusterAddressData value);

	private static native int NClusterBiometricConnectionGetAddressCapacity(HNObject handle,
			IntByReference rValue);

	private static native int NClusterBiometricConnectionGetAddressCount(HNObject handle,
			IntByReference rValue);

	private static native int NClusterBiometricConnectionGetAddresses(HNObject handle,
			PointerByReference rarValues, IntByReference rValueCount);

	private static native int NClusterBiometricConnectionGetAdminPort(HNObject handle,
			IntByReference rValue);

	private static native int NClusterBiometricConnectionGetHost(HNObject handle,
			HNStringByReference rhValue);

	private static native int NClusterBiometricConnectionGetPort(HNObject handle, IntByReference rValue);

	private static native int NClusterBiometricConnectionGetRetryCount(HNObject handle,
			IntByReference rValue);

	private static native int NClusterBiometricConnectionInsertAddress(HNObject handle, int index,
			NClusterAddressData value);

	private static native int NClusterBiometricConnectionRemoveAddressAt(HNObject handle, int index);

	private static native int NClusterBiometricConnectionSetAddress(HNObject handle, int index,
			NClusterAddressData value);

	private static native int NClusterBiometricConnectionSetAddressCapacity(HNObject handle,
			int value);

	private static native int NClusterBiometricConnectionSetAdminPort(HNObject handle, int value);

	private static native int NClusterBiometricConnectionSetHostN(HNObject handle, HNString hValue);

	private static native int NClusterBiometricConnectionSetPort(HNObject handle, int value);

	private static native int NClusterBiometricConnectionSetRetryCount(HNObject handle, int value);

	private static native int NClusterBiometricConnectionTypeOf(HNObjectByReference rhValue);

}
