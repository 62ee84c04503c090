package com.pelnenor.plugins;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NIntTypeArray;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.StringArray;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NObjectReadOnlyCollection;
import com.pelnenor.util.NVersionRange;
import com.pelnenor.util.StringCollection;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * Class which encapsulates plugin discovery and switching services.
 */
public final class NPluginManager extends NObject {

	static {
		// Binds every static native method of this class to the core library. It sits in the
		// static initializer because it must run before any of those methods is called.
		Native.register(NPluginManager.class, NCore.NATIVE_LIBRARY);
		// Registers the native type lookup and a handle factory so that handles of this type can
		// be wrapped as NPluginManager objects.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NPluginManagerTypeOf(rhValue);
			}
		}, NPluginManager.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NPluginManager(handle, false);
			}
		}, NPlugin.class);
	}

	/**
	 * A live view of the manager's disabled plugin file names. Only count, get by index, get-all
	 * into a native array, add, remove by value or by index, clear and change notification reach
	 * native code. Capacity, set, insert at an index, get-all into a caller array and range
	 * removal throw UnsupportedOperationException.
	 */
	public static final class DisabledPluginCollection extends StringCollection {

		private static final class ObjectToCollection implements NTypes.TargetTransform {

			public ObjectToCollection() {
			}

			@Override
			public Object transform(NObject target) {
				// Maps a manager back to its disabled-plugin collection, which is the single
				// instance created in the manager's constructor.
				return ((NPluginManager) target).getDisabledPlugins();
			}
		}

		protected DisabledPluginCollection(NPluginManager owner) {
			super(owner);
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected boolean supportsRemoveByValue() {
			return true;
		}

		@Override
		protected boolean supportsCollectionChanged() {
			return true;
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			return new ObjectToCollection();
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NPluginManagerGetDisabledPluginCount(handle, rValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getNative(HNObject handle, int index, HNStringByReference rhValue) {
			return NPluginManagerGetDisabledPluginN(owner.getHandle(), index, rhValue);
		}

		@Override
		protected int getAllNative(HNObject handle, StringArray arhValues, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NPluginManagerGetDisabledPlugins(handle, rarhValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, HNString hValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addNative(HNObject handle, HNString hValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, HNString hValue, IntByReference rIndex) {
			// Adding takes no target index. The native side reports through rIndex the position
			// where the name was placed.
			return NPluginManagerAddDisabledPluginN(owner.getHandle(), hValue, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, HNString hValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, HNString hValue, IntByReference rIndex) {
			// Removal by value reports through rIndex the position the name occupied.
			return NPluginManagerRemoveDisabledPluginN(owner.getHandle(), hValue, rIndex);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NPluginManagerRemoveDisabledPluginAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle) {
			return NPluginManagerClearDisabledPlugins(handle);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NPluginManagerAddDisabledPluginsCollectionChanged(hObject, hCallback);
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NPluginManagerRemoveDisabledPluginsCollectionChanged(hObject, hCallback);
		}

	}

	/**
	 * A read-only view of the manager's plugins. Entries are added only through the add overloads
	 * below, which call native code, and this class offers no removal.
	 */
	public static final class PluginCollection extends NObjectReadOnlyCollection<NPlugin> {

		private static final class ObjectToCollection implements NTypes.TargetTransform {

			public ObjectToCollection() {
			}

			@Override
			public Object transform(NObject target) {
				return ((NPluginManager) target).getPlugins();
			}

		}

		protected PluginCollection(NPluginManager owner) {
			super(NPlugin.class, owner);
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected boolean supportsCollectionChanged() {
			return true;
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			return new ObjectToCollection();
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NPluginManagerGetPluginCount(handle, rValue);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference hValue) {
			return NPluginManagerGetPlugin(handle, index, hValue);
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NPlugin> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NPluginManagerGetPlugins(handle, rarhValues, rValueCount);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NPluginManagerAddPluginsCollectionChanged(hObject, hCallback);
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NPluginManagerRemovePluginsCollectionChanged(hObject, hCallback);
		}

		/**
		 * Registers a plugin built from an in-memory module. The module must not be null, while
		 * the directory is passed through as given.
		 */
		public NPlugin add(NPluginModule module, String directory) {
			if (module == null) {
				throw new NullPointerException("module");
			}
			HNObjectByReference rhPlugin = new HNObjectByReference();
			NStringWrapper hDirectory = new NStringWrapper(directory);
			try {
				NResult.check(NPluginManagerAddPluginN(owner.getHandle(),
						module.getHandle(), hDirectory.getHandle(),
						rhPlugin));
				// The native call hands back a new plugin reference. Clearing hPlugin after
				// wrapping means the finally block releases it only if fromHandle failed. The
				// reference is therefore neither leaked nor released twice.
				HNObject hPlugin = rhPlugin.getValue();
				try {
					NPlugin plugin = NObject.fromHandle(hPlugin, true, true, NPlugin.class);
					hPlugin = null;
					return plugin;
				} finally {
					NObject.unref(hPlugin);
				}
			} finally {
				// The temporary native directory string is disposed after the native call, whether
				// the call succeeded or failed.
				hDirectory.dispose();
			}
		}

		/**
		 * Loads a plugin from a file path. It follows the same ownership rules as add(module,
		 * directory): the returned wrapper owns the reference, and the file name string is
		 * disposed in every case.
		 */
		public NPlugin add(String fileName) {
			HNObjectByReference rhPlugin = new HNObjectByReference();
			NStringWrapper hFileName = new NStringWrapper(fileName);
			try {
				NResult.check(NPluginManagerAddPluginFromFileN(owner.getHandle(),
						hFileName.getHandle(), rhPlugin));
				HNObject hPlugin = rhPlugin.getValue();
				try {
				    NPlugin plugin = NObject.fromHandle(hPlugin, true, true, NPlugin.class);
				    hPlugin = null;
				    return plugin;
				} finally {
				    NObject.unref(hPlugin);
				}
			} finally {
				hFileName.dispose();
			}
		}

		/**
		 * Resolves the name to a plugin handle in native code, then looks up that handle's
		 * position in this collection.
		 */
		public int indexOf(String name) {
			HNObjectByReference rhValue = new HNObjectByReference();
			NStringWrapper hName = new NStringWrapper(name);
			try {
				NResult.check(NPluginManagerGetPluginByNameN(owner.getHandle(), hName.getHandle(), rhValue));
				HNObject hValue = rhValue.getValue();
				try {
					// The looked-up handle is only compared and never wrapped, so the finally
					// block always releases its reference.
					return indexOf(hValue);
				} finally {
					NObject.unref(hValue);
				}
			} finally {
				hName.dispose();
			}
		}

		public boolean contains(String name) {
			// Absence shows up as -1 from indexOf. An error code from the name lookup goes through
			// NResult.check instead of yielding false.
			return indexOf(name) != -1;
		}

		public NPlugin get(String name) {
			HNObjectByReference rhValue = new HNObjectByReference();
			NStringWrapper hName = new NStringWrapper(name);
			try {
				NResult.check(NPluginManagerGetPluginByNameN(owner.getHandle(), hName.getHandle(), rhValue));
				HNObject hValue = rhValue.getValue();
				try {
					// Same hand-off as add: once wrapped, the handle is cleared so the finally
					// block does not release the reference the returned plugin now holds.
					NPlugin value = NObject.fromHandle(hValue, true, true, NPlugin.class);
					hValue = null;
					return value;
				} finally {
					NObject.unref(hValue);
				}
			} finally {
				hName.dispose();
			}
		}
	}

	/**
	 * @return an array of created plugin manager instances.
	 */
	public static NPluginManager[] getInstances() {
		PointerByReference rarhValues = new PointerByReference();
		IntByReference rValueCount = new IntByReference();
		NResult.check(NPluginManagerGetInstances(rarhValues, rValueCount));
		Pointer arhValues = rarhValues.getValue();
		int valueCount = rValueCount.getValue();
		try {
			// The NObjectArray takes over the native array of handles. Zeroing arhValues and
			// valueCount afterwards leaves the outer finally nothing to release on success. If the
			// constructor throws, unrefArray still releases every handle.
			NObjectArray<NPluginManager> values = new NObjectArray<>(NPluginManager.class, arhValues,
					valueCount, true, true, true);
			arhValues = null;
			valueCount = 0;
			try {
				// The element wrappers are read out before the array wrapper is disposed.
				return values.getObjectArray();
			} finally {
				values.dispose();
			}
		} finally {
			unrefArray(arhValues, valueCount);
		}
	}

	/**
	 * Returns type of the plugin manager.
	 * 
	 * @return Type of the plugin manager.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPluginManagerTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// After wrapping, hValue is cleared so the finally block releases the type handle only
			// when fromHandle failed.
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private PluginCollection plugins;
	private DisabledPluginCollection disabledPlugins;

	private NPluginManager(HNObject handle, boolean needsRef) {
		super(handle, needsRef);

		// Both collections are created once per wrapper, so getPlugins and getDisabledPlugins
		// return the same objects on every call.
		this.plugins = new PluginCollection(this);
		this.disabledPlugins = new DisabledPluginCollection(this);
	}

	public void ensurePluginSearchPerformed() {
		// Forces the plugin search to have run before the caller inspects the plugin list.
		NResult.check(NPluginManagerEnsurePluginSearchPerformed(getHandle()));
	}

	public void refresh() {
		// Unplugging active plugins, rereading the disabled list, rediscovering modules and
		// activating the enabled ones all happen in this one native call.
		NResult.check(NPluginManagerRefresh(getHandle()));
	}

	public void plugAll() {
		// Modules whose names are in the disabled collection are left inactive.
		NResult.check(NPluginManagerPlugAll(getHandle()));
	}

	public void unplugAll() {
		NResult.check(NPluginManagerUnplugAll(getHandle()));
	}

	public NVersionRange[] getInterfaceVersions() {
		// Uses a two-call pattern. The first call, with a null array and length 0, returns the
		// count. An array of that size is then allocated and filled by the second call, whose
		// returned count is what getObjectArray receives. For example, if the first call returns
		// 3, an array of 3 ranges is allocated, and the second call's count, normally 3 again, is
		// passed on.
		NIntTypeArray<NVersionRange> values = new NIntTypeArray<>(NVersionRange.class,
				NResult.check(NPluginManagerGetInterfaceVersions(getHandle(), null, 0)));
		try {
			return values.getObjectArray(NResult.check(NPluginManagerGetInterfaceVersions(getHandle(), values, values.length())));
		} finally {
			// The native array is disposed even when filling or conversion throws.
			values.dispose();
		}
	}

	public String getPluginSearchPath() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NPluginManagerGetPluginSearchPathN(getHandle(), rhValue));
		try {
			// The string handle returned by native code belongs to the caller. It is freed after
			// conversion, even if conversion throws.
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	public void setPluginSearchPath(String value) {
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(NPluginManagerSetPluginSearchPathN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	public String getInterfaceType() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NPluginManagerGetInterfaceTypeN(getHandle(), rhValue));
		try {
			// The interface type string handle is released the same way as the search path: freed
			// after conversion in every case.
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	public boolean isAllowsUnplug() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NPluginManagerAllowsUnplug(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Gets a collection of plugins available with the current plugin manager.
	 * 
	 * @return A collection of plugins available with the current plugin
	 *         manager.
	 */
	public PluginCollection getPlugins() {
		return plugins;
	}

	/**
	 * Gets a collection of disabled plugin filenames within the current plugin
	 * manager.
	 * 
	 * @return A collection of disabled plugin filenames within the current
	 *         plugin manager.
	 */
	public DisabledPluginCollection getDisabledPlugins() {
		return disabledPlugins;
	}

	//<editor-fold defaultstate="collapsed" desc="NPluginManagerGetInstances">
	/**
	 * Gets all created plugin manager instances.
	 *
	 * @param rarhValues A variable to receive array of values.
	 * @param rValueCount A variable to receive number of elements in
	 * {@code values}.
	 * @return {@link NResult#OK} if no error has been detected else a negative
	 *         error code.
	 */
	private static native int NPluginManagerGetInstances(PointerByReference rarhValues, IntByReference rValueCount);
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="NPluginManagerTypeOf">
	/**
	 * Returns type of the plugin manager.
	 *
	 * @param rhValue Variable to receive type
	 * @return {@link NResult} code
	 */
	private static native int NPluginManagerTypeOf(HNObjectByReference rhValue);
	//</editor-fold>
	//<editor-fold defaultstate="collapsed" desc="NPluginManagerEnsurePluginSearchPerformed">
	/**
	 * Ensures that the plugin search has been performed.
	 *
	 * @param handle {@link NPluginManager NPluginManager} to perform operation
	 * on
	 * @return {@link NResult#OK} if no error has been detected else a negative
	 *         error code.
	 */
	private static native int NPluginManagerEnsurePluginSearchPerformed(HNObject handle);
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="NPluginManagerRefresh">
	/**
	 * Unplugs active plugins, rereads disabled plugin list and performs module
	 * discovery and activates enabled modules.
	 *
	 * @param handle {@link NPluginManager NPluginManager} to refresh
	 * @return {@link NResult#OK} if no error has been detected else a negative
	 *         error code.
	 */
	private static native int NPluginManagerRefresh(HNObject handle);
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="NPluginManagerPlugAll">
	/**
	 * Activates all modules discovered, except modules that are disabled.
	 *
	 * @param handle {@link NPluginManager NPluginManager} to perform operation
	 * on
	 * @return {@link NResult#OK} if no error has been detected else a negative
	 *         error code.
	 */
	private static native int NPluginManagerPlugAll(HNObject handle);
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="NPluginManagerUnplugAll">
	/**
	 * Unplugs all active plug-ins.
	 *
	 * @param handle {@link NPluginManager NPluginManager} to perform operation
	 * on
	 * @return {@link NResult#OK} if no error has been detected else a negative
	 *         error code.
	 */
	private static native int NPluginManagerUnplugAll(HNObject handle);
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="NPluginManagerGetInterfaceVersions">
	/**
	 * Returns an array of plug-in interface version ranges this plug-in
	 * manager accepts.
	 *
	 * @param handle plug-in manager to get interface versions from.
	 * @param values the array which will receive acceptable version ranges.
	 * The array has to be large enough to hold all values (see
	 * {@code valuesLength} parameter). It is safe to pass {@code null} if
	 * {@code valuesLength} is {@code 0}.
	 * @param valuesLength the number of elements in the array which will
	 * receive acceptable version ranges.
	 * @return actual number of acceptable version ranges.
	 */
	private static native int NPluginManagerGetInterfaceVersions(HNObject handle, NIntTypeArray<NVersionRange> values, int valuesLength);
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="NPluginManagerGetPluginSearchPathN">
	/**
	 * Returns plugin search path, which is used to search for plug-ins.
	 *
	 * @param handle plug-in manager to get search path from.
	 * @param rhValue the variable which will receive search path.
	 * @return {@link NResult#OK} if no error has been detected else a negative
	 *         error code.
	 */
	private static native int NPluginManagerGetPluginSearchPathN(HNObject handle, HNStringByReference rhValue);
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="NPluginManagerSetPluginSearchPathN">
	/**
	 * Sets plugin search path, which is used to search for plug-ins.
	 *
	 * @param handle plug-in manager, which search path will be changed.
	 * @param value new value of the search path.
	 * @return {@link NResult#OK} if no error has been detected else a negative
	 *         error code.
	 */
	private static native int NPluginManagerSetPluginSearchPathN(HNObject handle, HNString value);
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="NPluginManagerGetInterfaceTypeN">
	/**
	 * Returns interface type acceptable to the plugin manager.
	 *
	 * @param handle plug-in manager which interface type will be read.
	 * @param rhValue the variable which will receive current interface type.
	 * @return {@link NResult#OK} if no error has been detected else a negative
	 *         error code.
	 */
	private static native int NPluginManagerGetInterfaceTypeN(HNObject handle, HNStringByReference rhValue);
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="NPluginManagerAllowsUnplug">
	/**
	 * Returns a value that indicates whether plug-ins loaded by this manager
	 * can be plugged out or not.
	 *
	 * @param handle plug-in manager to check for unplug support
	 * @param rValue the variable which will receive value that indicates if
	 * plugins can be unplugged or not.
	 * @return {@link NResult#OK} if no error has been detected else a negative
	 *         error code.
	 */
	private static native int NPluginManagerAllowsUnplug(HNObject handle, BooleanByReference rValue);
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="NPluginManagerAddPluginsCollectionChanged">
	private static native int NPluginManagerAddPluginsCollectionChanged(HNObject hManager, HNCallback hCallback);
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="NPluginManagerGetPluginCount">
	private static native int NPluginManagerGetPluginCount(HNObject hManager, IntByReference rValue);
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="NPluginManagerGetPlugin">
	private static native int NPluginManagerGetPlugin(HNObject hManager, int index, HNObjectByReference rhValue);
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="NPluginManagerGetPlugins">
	private static native int NPluginManagerGetPlugins(HNObject hManager, PointerByReference rarhValues, IntByReference rValueCount);
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="NPluginManagerGetPluginByNameN">
	private static native int NPluginManagerGetPluginByNameN(HNObject hManager, HNString hName, HNObjectByReference rhValue);
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="NPluginManagerRemovePluginsCollectionChanged">
	private static native int NPluginManagerRemovePluginsCollectionChanged(HNObject hManager, HNCallback hCallback);
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="NPluginManagerAddPluginFromFileN">
	private static native int NPluginManagerAddPluginFromFileN(HNObject hManager, HNString hFileName, HNObjectByReference rhPlugin);
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="NPluginManagerAddPluginN">
	private static native int NPluginManagerAddPluginN(HNObject hManager, HNObject hModule, HNString hDirectory, HNObjectByReference rhPlugin);
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="NPluginManagerGetDisabledPluginCount">
	/**
	 * Gets the number of disabled plugin filenames within a plugin manager.
	 *
	 * @param handle a plugin manager to get the collection from.
	 * @param rValue A variable to receive collection size.
	 * @return {@link NResult#OK} if no error has been detected else a negative
	 *         error code.
	 */
	private static native int NPluginManagerGetDisabledPluginCount(HNObject handle, IntByReference rValue);
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="NPluginManagerGetDisabledPluginN">
	/**
	 * Gets disabled plugin filenames collection value at a specified position.
	 *
	 * @param handle a plugin manager to get the collection from.
	 * @param index A zero-based index of value in the collection.
	 * @param rhValue A variable to receive value at {@code index} position.
	 * @return {@link NResult#OK} if no error has been detected else a negative
	 *         error code.
	 */
	private static native int NPluginManagerGetDisabledPluginN(HNObject handle, int index, HNStringByReference rhValue);
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="NPluginManagerGetDisabledPlugins">
	/**
	 * Gets all values from disabled plugin filenames collection.
	 *
	 * @param handle a plugin manager to get the collection from.
	 * @param rarhValues A variable to receive array of values.
	 * @param rValueCount A variable to receive number of elements in
	 * {@code values}.
	 * @return {@link NResult#OK} if no error has been detected else a negative
	 *         error code.
	 */
	private static native int NPluginManagerGetDisabledPlugins(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="NPluginManagerAddDisabledPluginN">
	/**
	 * Adds a specified value to disabled plugin filenames collection.
	 *
	 * @param handle a plugin manager to get the collection from.
	 * @param hValue The value to add.
	 * @param rIndex A variable to receive position of added value.
	 * @return {@link NResult#OK} if no error has been detected else a negative
	 *         error code.
	 */
	private static native int NPluginManagerAddDisabledPluginN(HNObject handle, HNString hValue, IntByReference rIndex);
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="NPluginManagerRemoveDisabledPluginAt">
	/**
	 * Removes a value from the collection at a specified position.
	 *
	 * @param handle a plugin manager to get the collection from.
	 * @param index A zero-based index of value in the collection.
	 * @return {@link NResult#OK} if no error has been detected else a negative
	 *         error code.
	 */
	private static native int NPluginManagerRemoveDisabledPluginAt(HNObject handle, int index);
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="NPluginManagerRemoveDisabledPluginN">
	/**
	 * Removes a specified value from disabled plugin filenames collection.
	 *
	 * @param handle a plugin manager to get the collection from.
	 * @param hValue The value to remove.
	 * @param rIndex A variable to receive position of removed value.
	 * @return {@link NResult#OK} if no error has been detected else a negative
	 *         error code.
	 */
	private static native int NPluginManagerRemoveDisabledPluginN(HNObject handle, HNString hValue, IntByReference rIndex);
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="NPluginManagerClearDisabledPlugins">
	/**
	 * Removes all elements from disabled plugin filenames collection.
	 *
	 * @param handle a plugin manager to get the collection from.
	 * @return {@link NResult#OK} if no error has been detected else a negative
	 *         error code.
	 */
	private static native int NPluginManagerClearDisabledPlugins(HNObject handle);
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="NPluginManagerAddDisabledPluginsCollectionChanged">
	private static native int NPluginManagerAddDisabledPluginsCollectionChanged(HNObject hManager, HNCallback hCallback);
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="NPluginManagerRemoveDisabledPluginsCollectionChanged">
	private static native int NPluginManagerRemoveDisabledPluginsCollectionChanged(HNObject hManager, HNCallback hCallback);
	//</editor-fold>
}
