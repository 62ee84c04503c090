/*
 * Wraps a native biometric client object behind a Java class: the static initializer loads and
 * binds the native library, and each public method forwards to one native function on the client's
 * handle. Every handle a native call returns is turned into a Java wrapper with fromHandle. After
 * a successful wrap the local variable is set to null, so the finally block's unref receives null
 * instead of a handle the wrapper now holds. Strings go to native code through NStringWrapper
 * instances, which are disposed in finally blocks after the call. The nested
 * RemoteConnectionCollection exposes the client's list of remote connections through the
 * NObjectCollection hooks, backed by native calls on the owner's handle.
 */
package com.pelnenor.biometrics.client;

import com.pelnenor.biometrics.NBiographicDataSchema;
import com.pelnenor.biometrics.NBiometric;
import com.pelnenor.biometrics.NBiometricConnection;
import com.pelnenor.biometrics.NBiometricEngine;
import com.pelnenor.biometrics.NBiometricOperation;
import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NBiometricType;
import com.pelnenor.biometrics.NSubject;
import com.pelnenor.devices.NCamera;
import com.pelnenor.devices.NDeviceManager;
import com.pelnenor.devices.NDevices;
import com.pelnenor.devices.NFScanner;
import com.pelnenor.devices.NIrisScanner;
import com.pelnenor.devices.NMicrophone;
import com.pelnenor.event.ChangeListener;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NObjectCollection;
import com.pelnenor.util.concurrent.CompletionHandler;
import com.pelnenor.util.concurrent.NAsyncOperation;
import com.pelnenor.util.concurrent.NCompletionHandler;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.EnumSet;

/**
 * Final subclass of NBiometricEngine. It adds capture, device selection, database and remote
 * connection settings, and completion events to the engine.
 */
public final class NBiometricClient extends NBiometricEngine {

	public static final String DLL_NAME = "NBiometricClient";
	/**
	 * Assigned exactly once in the static block below, after the NDevices library has been
	 * touched.
	 */
	public static final NativeLibrary NATIVE_LIBRARY;

	static {
		// The order matters: the dependency library first, then this library, then binding the
		// natives, then registering with the type map. Any failure aborts class initialization.
		try {
			// Makes sure the NDevices native library is loaded first
			NDevices.NATIVE_LIBRARY.getClass();
			// The library is looked up by DLL_NAME with the shared NTypes.API_OPTIONS, so these
			// natives use the same mapping options as the other wrappers.
			NATIVE_LIBRARY = NativeLibrary.getInstance(DLL_NAME, NTypes.API_OPTIONS);
			// JNA direct mapping binds every private static native method declared in this class
			// to the same-named symbol in NATIVE_LIBRARY. A symbol that cannot be found fails here
			// rather than at first use.
			Native.register(NBiometricClient.class, NATIVE_LIBRARY);
			// Registers three things with NTypeMap for this class: a native type lookup, a factory
			// that wraps an existing handle, and the NBiometricConnection and NDeviceManager
			// classes. These let handles of this native type come back as NBiometricClient
			// objects.
			NTypeMap.add(new NCore.NativeTypeOf() {
				@Override
				public int typeOf(HNObjectByReference rhValue) {
					return NBiometricClientTypeOf(rhValue);
				}
			}, NBiometricClient.class, new NObject.FromHandle() {
				@Override
				public NObject fromHandle(HNObject handle) {
					// Wrappers built from the type map pass claimHandle false, unlike the public
					// constructor, which passes true.
					return new NBiometricClient(handle, false);
				}
			}, NBiometricConnection.class, NDeviceManager.class);
		} catch (Throwable t) {
			// Wrapping in ExceptionInInitializerError makes the class unusable. Later attempts to
			// use it get NoClassDefFoundError instead of a half-bound class.
			throw new ExceptionInInitializerError(t);
		}
	}

	/**
	 * Runs as the argument to this(...) in the public constructor, so the native object is created
	 * before the superclass constructor runs. If NResult.check rejects the result, no wrapper
	 * object is built at all.
	 */
	private static HNObject create() {
		HNObjectByReference rhObject = new HNObjectByReference();
		NResult.check(NBiometricClientCreate(rhObject));
		return rhObject.getValue();
	}

	/**
	 * Each native function returns an int result code and delivers any output through the
	 * ByReference parameters. Callers read those parameters only after NResult.check has been
	 * given the code.
	 */
	private static native int NBiometricClientAddCurrentBiometricCompleted(HNObject hThis, HNCallback hCallback);

	private static native int NBiometricClientAddCurrentSubjectCompleted(HNObject hThis, HNCallback hCallback);

	private static native int NBiometricClientAddRemoteConnection(HNObject hThis, HNObject hConnection, IntByReference rIndex);

	private static native int NBiometricClientAddRemoteConnectionToClusterN(HNObject hThis, HNString hHost, int port, int adminPort, HNObjectByReference rhConnection);

	private static native int NBiometricClientCancel(HNObject hThis);

	private static native int NBiometricClientCapture(HNObject hThis, HNObject hSubject, IntByReference rStatus);

	private static native int NBiometricClientCaptureAsync(HNObject hThis, HNObject hSubject, HNObjectByReference rhAsyncResult);

	private static native int NBiometricClientCaptureBiometric(HNObject hThis, HNObject hBiometric, IntByReference rStatus);

	private static native int NBiometricClientCaptureBiometricAsync(HNObject hThis, HNObject hBiometric, HNObjectByReference rhAsyncResult);

	private static native int NBiometricClientClearRemoteConnections(HNObject hThis);

	private static native int NBiometricClientCreate(HNObjectByReference rhClient);

	private static native int NBiometricClientForce(HNObject hThis);

	private static native int NBiometricClientForceStart(HNObject hThis);

	private static native int NBiometricClientGetBiometricTypes(HNObject hThis, IntByReference rBiometricTypes);

	private static native int NBiometricClientGetCurrentBiometric(HNObject hThis, HNObjectByReference rhBiometric);

	private static native int NBiometricClientGetCurrentSubject(HNObject hThis, HNObjectByReference rhSubject);

	private static native int NBiometricClientGetDatabaseConnection(HNObject hThis, HNObjectByReference rhConnection);

	private static native int NBiometricClientGetDeviceManager(HNObject hThis, HNObjectByReference rhDeviceManager);

	private static native int NBiometricClientGetFaceCaptureDevice(HNObject hThis, HNObjectByReference rhCamera);

	private static native int NBiometricClientGetFingerScanner(HNObject hThis, HNObjectByReference rhFScanner);

	private static native int NBiometricClientGetIrisScanner(HNObject hThis, HNObjectByReference rhIScanner);

	private static native int NBiometricClientGetLocalOperations(HNObject hThis, IntByReference rLocalOperations);

	private static native int NBiometricClientGetPalmScanner(HNObject hThis, HNObjectByReference rhFScanner);

	private static native int NBiometricClientGetRemoteConnection(HNObject hThis, int index, HNObjectByReference rhConnection);

	private static native int NBiometricClientGetRemoteConnectionCapacity(HNObject hThis, IntByReference rCapacity);

	private static native int NBiometricClientGetRemoteConnectionCount(HNObject hThis, IntByReference rCount);

	private static native int NBiometricClientGetRemoteConnections(HNObject hThis, PointerByReference rConnections, IntByReference rLength);

	private static native int NBiometricClientGetUseDeviceManager(HNObject hThis, BooleanByReference rUseDeviceManager);

	private static native int NBiometricClientGetVoiceCaptureDevice(HNObject hThis, HNObjectByReference rhMicrophone);

	private static native int NBiometricClientInsertRemoteConnection(HNObject hThis, int index, HNObject hConnection);

	/**
	 * Unlike the instance functions, ModuleOf and TypeOf take no client handle; they describe the
	 * library and type, not one client.
	 */
	private static native int NBiometricClientModuleOf(HNObjectByReference rhModule);

	private static native int NBiometricClientRemoveCurrentBiometricCompleted(HNObject hThis, HNCallback hCallback);

	private static native int NBiometricClientRemoveCurrentSubjectCompleted(HNObject hThis, HNCallback hCallback);

	private static native int NBiometricClientRemoveRemoteConnectionAt(HNObject hThis, int index);

	private static native int NBiometricClientRepeat(HNObject hThis);

	private static native int NBiometricClientSetBiometricTypes(HNObject hThis, int biometricTypes);

	private static native int NBiometricClientSetDatabaseConnection(HNObject hThis, HNObject hConnection);

	private static native int NBiometricClientSetDatabaseConnectionToOdbcN(HNObject hThis, HNString hConnectionString, HNString hTableName, HNObjectByReference rhConnection);

	private static native int NBiometricClientSetDatabaseConnectionToSQLiteN(HNObject hThis, HNString hFileName, HNObjectByReference rhConnection);

	private static native int NBiometricClientSetFaceCaptureDevice(HNObject hThis, HNObject hCamera);

	private static native int NBiometricClientSetFingerScanner(HNObject hThis, HNObject hFScanner);

	private static native int NBiometricClientSetIrisScanner(HNObject hThis, HNObject hIScanner);

	private static native int NBiometricClientSetLocalOperations(HNObject hThis, int localOperations);

	private static native int NBiometricClientSetPalmScanner(HNObject hThis, HNObject hFScanner);

	private static native int NBiometricClientSetRemoteConnection(HNObject hThis, int index, HNObject hConnection);

	private static native int NBiometricClientSetRemoteConnectionCapacity(HNObject hThis, int capacity);

	private static native int NBiometricClientSetUseDeviceManager(HNObject hThis, boolean useDeviceManager);

	private static native int NBiometricClientSetVoiceCaptureDevice(HNObject hThis, HNObject hMicrophone);

	private static native int NBiometricClientSkip(HNObject hThis);

	private static native int NBiometricClientTypeOf(HNObjectByReference rhType);

	/**
	 * Static, so it can be called without a client instance. It fetches the module handle and
	 * wraps it as an NModule.
	 */
	public static NModule nativeModuleOf() {
		HNObjectByReference rhModule = new HNObjectByReference();
		NResult.check(NBiometricClientModuleOf(rhModule));
		HNObject hModule = rhModule.getValue();
		try {
			NModule value = fromHandle(hModule, true, true, NModule.class);
			// The wrapper now owns the handle
			hModule = null;
			return value;
		} finally {
			// Reached with a live handle only when fromHandle threw. In that case the handle is
			// released here instead of being lost.
			unref(hModule);
		}
	}

	/**
	 * Same handle-to-wrapper sequence as nativeModuleOf, but for the client's NType.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhType = new HNObjectByReference();
		NResult.check(NBiometricClientTypeOf(rhType));
		HNObject hType = rhType.getValue();
		try {
			NType value = fromHandle(hType, true, true, NType.class);
			hType = null;
			return value;
		} finally {
			unref(hType);
		}
	}

	/**
	 * Live view of the client's remote connections. Every read and write goes to native code on
	 * the owner's handle, so nothing is cached in Java. Several collection hooks throw
	 * UnsupportedOperationException, so base-class operations that reach them fail at runtime.
	 */
	public static final class RemoteConnectionCollection extends NObjectCollection<NRemoteBiometricConnection> {

		RemoteConnectionCollection(NBiometricClient biometricClient) {
			super(NRemoteBiometricConnection.class, biometricClient);
		}

		@Override
		protected int clearNative(HNObject hHandle) {
			return NBiometricClientClearRemoteConnections(hHandle);
		}

		/**
		 * Array-filling bulk retrieval is not available; bulk reads use getAllOutNative, which
		 * supportsGetAllOut below reports as supported.
		 */
		@Override
		protected int getAllNative(HNObject hHandle, NObjectArray<NRemoteBiometricConnection> rValues, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Native code fills both the pointer to the handle array and its length.
		 */
		@Override
		protected int getAllOutNative(HNObject hHandle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NBiometricClientGetRemoteConnections(hHandle, rarhValues, rValueCount);
		}

		@Override
		protected int getCapacityNative(HNObject hHandle, IntByReference rCapacity) {
			return NBiometricClientGetRemoteConnectionCapacity(hHandle, rCapacity);
		}

		@Override
		protected int getNative(HNObject hHandle, int index, HNObjectByReference rhValue) {
			return NBiometricClientGetRemoteConnection(hHandle, index, rhValue);
		}

		@Override
		protected int removeNative(HNObject hHandle, int index) {
			return NBiometricClientRemoveRemoteConnectionAt(hHandle, index);
		}

		@Override
		protected int removeRangeNative(HNObject hHandle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject hHandle, int index, HNObject hValue) {
			return NBiometricClientSetRemoteConnection(hHandle, index, hValue);
		}

		@Override
		protected int setCapacityNative(HNObject hHandle, int capacity) {
			return NBiometricClientSetRemoteConnectionCapacity(hHandle, capacity);
		}

		@Override
		protected int sizeNative(HNObject hHandle, IntByReference rSize) {
			return NBiometricClientGetRemoteConnectionCount(hHandle, rSize);
		}

		/**
		 * Appends at the end and reports the index the new connection received through rIndex.
		 * addNative instead inserts at a given index.
		 */
		@Override
		protected int addWithOutIndexNative(HNObject hHandle, HNObject hValue, IntByReference rIndex) {
			return NBiometricClientAddRemoteConnection(hHandle, hValue, rIndex);
		}

		@Override
		protected int addNative(HNObject hHandle, int index, HNObject hValue) {
			return NBiometricClientInsertRemoteConnection(hHandle, index, hValue);
		}

		/**
		 * Removing by value is not supported; removal works only by index through removeNative or
		 * clearNative.
		 */
		@Override
		protected int removeWithOutIndexNative(HNObject hHandle, HNObject hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addCollectionChangedNative(HNObject hHandle, HNCallback callback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hHandle, HNCallback callback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		/**
		 * Returns true, telling the collection that the out-style retrieval in getAllOutNative is
		 * implemented.
		 */
		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		/**
		 * Creates a cluster connection natively and returns it wrapped as
		 * NClusterBiometricConnection. The host string is wrapped for the call, and the ports are
		 * passed through unchanged.
		 */
		public NClusterBiometricConnection addToCluster(String host, int connectionPort, int connectionAdminPort) {
			NStringWrapper hostWrapper = new NStringWrapper(host);
			try {
				HNObjectByReference rhValue = new HNObjectByReference();
				// owner comes from NObjectCollection; its handle identifies the client whose list
				// receives the new connection.
				NResult.check(NBiometricClientAddRemoteConnectionToClusterN(owner.getHandle(), hostWrapper.getHandle(), connectionPort, connectionAdminPort, rhValue));
				HNObject hValue = rhValue.getValue();
				try {
					NClusterBiometricConnection value = NObject.fromHandle(hValue, true, true, NClusterBiometricConnection.class);
					hValue = null;
					return value;
				} finally {
					NObject.unref(hValue);
				}
			} finally {
				// The host wrapper is disposed on every path, including when the native call or
				// the wrapping throws.
				hostWrapper.dispose();
			}
		}
	}

	/**
	 * Shared by the public constructor (claimHandle true) and the type-map factory (claimHandle
	 * false).
	 */
	private NBiometricClient(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * The handle from create() is passed with claimHandle true.
	 */
	public NBiometricClient() {
		this(create(), true);
	}

	/**
	 * The int filled by native code is converted to an EnumSet by NBiometricType.getSet.
	 */
	public EnumSet<NBiometricType> getBiometricTypes() {
		IntByReference rBiometricTypes = new IntByReference();
		NResult.check(NBiometricClientGetBiometricTypes(getHandle(), rBiometricTypes));
		return NBiometricType.getSet(rBiometricTypes.getValue());
	}

	public void setBiometricTypes(EnumSet<NBiometricType> biometricTypes) {
		// A null set is rejected before any native call, so the native setting is left unchanged.
		if (biometricTypes == null) {
			throw new NullPointerException();
		}
		NResult.check(NBiometricClientSetBiometricTypes(getHandle(), NTypes.getValue(biometricTypes)));
	}

	/**
	 * Reads a native flag through BooleanByReference; setUseDeviceManager writes the same flag.
	 */
	public boolean isUseDeviceManager() {
		BooleanByReference rUseDeviceManager = new BooleanByReference();
		NResult.check(NBiometricClientGetUseDeviceManager(getHandle(), rUseDeviceManager));
		return rUseDeviceManager.getValue();
	}

	public void setUseDeviceManager(boolean useDeviceManager) {
		NResult.check(NBiometricClientSetUseDeviceManager(getHandle(), useDeviceManager));
	}

	/**
	 * Same int-to-EnumSet conversion as getBiometricTypes, using NBiometricOperation.getSet.
	 */
	public EnumSet<NBiometricOperation> getLocalOperations() {
		IntByReference rLocalOperations = new IntByReference();
		NResult.check(NBiometricClientGetLocalOperations(getHandle(), rLocalOperations));
		return NBiometricOperation.getSet(rLocalOperations.getValue());
	}

	public void setLocalOperations(EnumSet<NBiometricOperation> localOperations) {
		if (localOperations == null) {
			throw new NullPointerException();
		}
		// NTypes.getValue packs the EnumSet into the single int the native setter takes.
		NResult.check(NBiometricClientSetLocalOperations(getHandle(), NTypes.getValue(localOperations)));
	}

	/**
	 * Wraps the current database connection handle as NDatabaseBiometricConnection. The device
	 * getters below repeat the same sequence with their own wrapper type.
	 */
	public NDatabaseBiometricConnection getDatabaseConnection() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricClientGetDatabaseConnection(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NDatabaseBiometricConnection value = fromHandle(hValue, true, true, NDatabaseBiometricConnection.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * toHandle converts the Java wrapper into the native handle passed to the setter. The other
	 * device setters use the same conversion.
	 */
	public void setDatabaseConnection(NDatabaseBiometricConnection databaseConnection) {
		NResult.check(NBiometricClientSetDatabaseConnection(getHandle(), toHandle(databaseConnection)));
	}

	public NDeviceManager getDeviceManager() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricClientGetDeviceManager(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NDeviceManager value = fromHandle(hValue, true, true, NDeviceManager.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public NCamera getFaceCaptureDevice() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricClientGetFaceCaptureDevice(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NCamera value = fromHandle(hValue, true, true, NCamera.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public void setFaceCaptureDevice(NCamera faceCaptureDevice) {
		NResult.check(NBiometricClientSetFaceCaptureDevice(getHandle(), toHandle(faceCaptureDevice)));
	}

	public NFScanner getFingerScanner() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricClientGetFingerScanner(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NFScanner value = fromHandle(hValue, true, true, NFScanner.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public void setFingerScanner(NFScanner fingerScanner) {
		NResult.check(NBiometricClientSetFingerScanner(getHandle(), toHandle(fingerScanner)));
	}

	public NIrisScanner getIrisScanner() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricClientGetIrisScanner(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NIrisScanner value = fromHandle(hValue, true, true, NIrisScanner.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public void setIrisScanner(NIrisScanner irisScanner) {
		NResult.check(NBiometricClientSetIrisScanner(getHandle(), toHandle(irisScanner)));
	}

	/**
	 * Returns NFScanner, the same type as getFingerScanner, but it reads a separate native slot.
	 */
	public NFScanner getPalmScanner() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricClientGetPalmScanner(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NFScanner value = fromHandle(hValue, true, true, NFScanner.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public void setPalmScanner(NFScanner palmScanner) {
		NResult.check(NBiometricClientSetPalmScanner(getHandle(), toHandle(palmScanner)));
	}

	public NMicrophone getVoiceCaptureDevice() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricClientGetVoiceCaptureDevice(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NMicrophone value = fromHandle(hValue, true, true, NMicrophone.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public void setVoiceCaptureDevice(NMicrophone voiceCaptureDevice) {
		NResult.check(NBiometricClientSetVoiceCaptureDevice(getHandle(), toHandle(voiceCaptureDevice)));
	}

	/**
	 * Wraps the subject handle reported by native code as an NSubject.
	 */
	public NSubject getCurrentSubject() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricClientGetCurrentSubject(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NSubject value = fromHandle(hValue, true, true, NSubject.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public NBiometric getCurrentBiometric() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricClientGetCurrentBiometric(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NBiometric value = fromHandle(hValue, true, true, NBiometric.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Uses the engine's generic named-property access. The Integer result is unboxed to int on
	 * return.
	 */
	public int getCurrentBiometricCompletedTimeout() {
		return getProperty("CurrentBiometricCompletedTimeout", Integer.class);
	}

	public void setCurrentBiometricCompletedTimeout(int currentBiometricCompletedTimeout) {
		setProperty("CurrentBiometricCompletedTimeout", currentBiometricCompletedTimeout);
	}

	public NBiographicDataSchema getCustomDataSchema() {
		return getProperty("CustomDataSchema", NBiographicDataSchema.class);
	}

	public void setCustomDataSchema(NBiographicDataSchema customDataSchema) {
		setProperty("CustomDataSchema", customDataSchema);
	}

	/**
	 * Always returns the single collection built for this client, not a new copy.
	 */
	public RemoteConnectionCollection getRemoteConnections() {
		return remoteConnections;
	}

	/**
	 * The dotted name addresses a nested property through the same setProperty path.
	 */
	public void setFingersCheckForDuplicatesWhenCapturing(boolean fingersCheckForDuplicatesWhenCapturing) {
		setProperty("Fingers.CheckForDuplicatesWhenCapturing", fingersCheckForDuplicatesWhenCapturing);
	}

	public boolean isFingersCheckForDuplicatesWhenCapturing() {
		return getProperty("Fingers.CheckForDuplicatesWhenCapturing", Boolean.class);
	}

	/**
	 * Asks native code to create and attach an SQLite connection for fileName, then returns it
	 * wrapped as NSQLiteBiometricConnection.
	 */
	public NSQLiteBiometricConnection setDatabaseConnectionToSQLite(String fileName) {
		NStringWrapper fileNameWrapper = new NStringWrapper(fileName);
		try {
			HNObjectByReference rhConnection = new HNObjectByReference();
			NResult.check(NBiometricClientSetDatabaseConnectionToSQLiteN(getHandle(), fileNameWrapper.getHandle(), rhConnection));
			HNObject hConnection = rhConnection.getValue();
			try {
				NSQLiteBiometricConnection value = fromHandle(hConnection, true, true, NSQLiteBiometricConnection.class);
				hConnection = null;
				return value;
			} finally {
				unref(hConnection);
			}
		} finally {
			// Disposed only after the result has been wrapped or released, so the string handle
			// outlives the native call.
			fileNameWrapper.dispose();
		}
	}

	/**
	 * Two string wrappers are nested so that each one is disposed even if creating the second
	 * wrapper or the native call throws.
	 */
	public NOdbcBiometricConnection setDatabaseConnectionToOdbc(String connectionString, String tableName) {
		NStringWrapper connectionStringWrapper = new NStringWrapper(connectionString);
		try {
			NStringWrapper tableNameWrapper = new NStringWrapper(tableName);
			try {
				HNObjectByReference rhConnection = new HNObjectByReference();
				NResult.check(NBiometricClientSetDatabaseConnectionToOdbcN(getHandle(), connectionStringWrapper.getHandle(),
						tableNameWrapper.getHandle(), rhConnection));
				HNObject hConnection = rhConnection.getValue();
				try {
					NOdbcBiometricConnection value = fromHandle(hConnection, true, true, NOdbcBiometricConnection.class);
					hConnection = null;
					return value;
				} finally {
					unref(hConnection);
				}
			} finally {
				// Inner finally: the table name wrapper is disposed before the connection string
				// wrapper, the reverse of creation order.
				tableNameWrapper.dispose();
			}
		} finally {
			connectionStringWrapper.dispose();
		}
	}

	/**
	 * Synchronous capture of one biometric. The int status from native code is mapped with
	 * NBiometricStatus.get.
	 */
	public NBiometricStatus capture(NBiometric biometric) {
		if (biometric == null)
			throw new NullPointerException("biometric");
		IntByReference rStatus = new IntByReference();
		NResult.check(NBiometricClientCaptureBiometric(getHandle(), biometric.getHandle(), rStatus));
		return NBiometricStatus.get(rStatus.getValue());
	}

	/**
	 * Starts the same capture asynchronously and returns the native async result wrapped as
	 * NAsyncOperation.
	 */
	public NAsyncOperation<NBiometricStatus> captureAsync(NBiometric biometric) {
		if (biometric == null)
			throw new NullPointerException("biometric");
		HNObjectByReference rhAsyncResult = new HNObjectByReference();
		NResult.check(NBiometricClientCaptureBiometricAsync(getHandle(), biometric.getHandle(), rhAsyncResult));
		HNObject hAsyncResult = rhAsyncResult.getValue();
		try {
			NAsyncOperation<NBiometricStatus> value = NAsyncOperation.fromHandle(hAsyncResult);
			hAsyncResult = null;
			return value;
		} finally {
			unref(hAsyncResult);
		}
	}

	/**
	 * Callback form. It starts the asynchronous capture and registers handler and attachment on
	 * the async handle instead of returning it.
	 */
	public final <A> void capture(NBiometric biometric, A attachment, CompletionHandler<NBiometricStatus, ? super A> handler) {
		if (biometric == null)
			throw new NullPointerException("biometric");
		HNObjectByReference rhAsyncResult = new HNObjectByReference();
		NResult.check(NBiometricClientCaptureBiometricAsync(getHandle(), biometric.getHandle(), rhAsyncResult));
		HNObject hAsyncResult = rhAsyncResult.getValue();
		try {
			// After register succeeds, the local handle is nulled so the finally block does not
			// unref it.
			NCompletionHandler.register(hAsyncResult, attachment, handler);
			hAsyncResult = null;
		} finally {
			unref(hAsyncResult);
		}
	}

	/**
	 * Subject-level counterpart of capture(NBiometric). It calls NBiometricClientCapture instead
	 * of the biometric variant and has the same null check and status mapping.
	 */
	public NBiometricStatus capture(NSubject subject) {
		if (subject == null)
			throw new NullPointerException("subject");
		IntByReference rStatus = new IntByReference();
		NResult.check(NBiometricClientCapture(getHandle(), subject.getHandle(), rStatus));
		return NBiometricStatus.get(rStatus.getValue());
	}

	/**
	 * Asynchronous subject capture that returns an NAsyncOperation, mirroring
	 * captureAsync(NBiometric).
	 */
	public NAsyncOperation<NBiometricStatus> captureAsync(NSubject subject) {
		if (subject == null)
			throw new NullPointerException("subject");
		HNObjectByReference rhAsyncResult = new HNObjectByReference();
		NResult.check(NBiometricClientCaptureAsync(getHandle(), subject.getHandle(), rhAsyncResult));
		HNObject hAsyncResult = rhAsyncResult.getValue();
		try {
			NAsyncOperation<NBiometricStatus> value = NAsyncOperation.fromHandle(hAsyncResult);
			hAsyncResult = null;
			return value;
		} finally {
			unref(hAsyncResult);
		}
	}

	/**
	 * Callback form of subject capture. It registers the handler on the async handle exactly as
	 * capture(NBiometric, A, CompletionHandler) does.
	 */
	public final <A> void capture(NSubject subject, A attachment, CompletionHandler<NBiometricStatus, ? super A> handler) {
		if (subject == null)
			throw new NullPointerException("subject");
		HNObjectByReference rhAsyncResult = new HNObjectByReference();
		NResult.check(NBiometricClientCaptureAsync(getHandle(), subject.getHandle(), rhAsyncResult));
		HNObject hAsyncResult = rhAsyncResult.getValue();
		try {
			NCompletionHandler.register(hAsyncResult, attachment, handler);
			hAsyncResult = null;
		} finally {
			unref(hAsyncResult);
		}
	}

	/**
	 * cancel, forceStart, force, repeat and skip each pass only the client handle and return
	 * nothing beyond the checked result code.
	 */
	public void cancel() {
		NResult.check(NBiometricClientCancel(getHandle()));
	}

	public void forceStart() {
		NResult.check(NBiometricClientForceStart(getHandle()));
	}

	public void force() {
		NResult.check(NBiometricClientForce(getHandle()));
	}

	public void repeat() {
		NResult.check(NBiometricClientRepeat(getHandle()));
	}

	public void skip() {
		NResult.check(NBiometricClientSkip(getHandle()));
	}

	/**
	 * Builds a callback handle from stateChangedCallback, this client and the listener, then hands
	 * it to the native add function.
	 */
	public void addCurrentBiometricCompletedListener(ChangeListener listener) {
		HNCallback hCallback = NTypes.createCallback(stateChangedCallback, this, listener);
		try {
			NResult.check(NBiometricClientAddCurrentBiometricCompleted(getHandle(), hCallback));
		} finally {
			// The callback handle is freed right after the native call, whether the call succeeded
			// or threw.
			NTypes.free(hCallback);
		}
	}

	/**
	 * Builds a new callback handle from the same three values and passes it to the native remove
	 * function, then frees it.
	 */
	public void removeCurrentBiometricCompletedListener(ChangeListener listener) {
		HNCallback hCallback = NTypes.createCallback(stateChangedCallback, this, listener);
		try {
			NResult.check(NBiometricClientRemoveCurrentBiometricCompleted(getHandle(), hCallback));
		} finally {
			NTypes.free(hCallback);
		}
	}

	/**
	 * Same add sequence as the biometric event, but registers with the subject-completed native
	 * function.
	 */
	public void addCurrentSubjectCompletedListener(ChangeListener listener) {
		HNCallback hCallback = NTypes.createCallback(stateChangedCallback, this, listener);
		try {
			NResult.check(NBiometricClientAddCurrentSubjectCompleted(getHandle(), hCallback));
		} finally {
			NTypes.free(hCallback);
		}
	}

	/**
	 * Same remove sequence, targeting the subject-completed native function.
	 */
	public void removeCurrentSubjectCompletedListener(ChangeListener listener) {
		HNCallback hCallback = NTypes.createCallback(stateChangedCallback, this, listener);
		try {
			NResult.check(NBiometricClientRemoveCurrentSubjectCompleted(getHandle(), hCallback));
		} finally {
			NTypes.free(hCallback);
		}
	}

	/**
	 * Because this is an instance field initializer, it runs after super(handle, claimHandle)
	 * returns and before the constructor body. The collection is therefore built with a client
	 * whose handle is already set.
	 */
	private final RemoteConnectionCollection remoteConnections = new RemoteConnectionCollection(this);
}
