/*
 * Supplies the base for a plugin module written in Java. create builds an NPluginModule, fills in
 * its name, interface type, priority and versions from the subclass, and installs three native
 * callbacks for plug, unplug and property listing. When native code calls them, each callback
 * forwards to the subclass's method and turns any thrown error into a native status code. The
 * callback objects live in instance fields, so they stay reachable as long as this module object
 * does.
 */
package com.pelnenor.plugins.impl;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NCallback;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.pelnenor.lang.impl.NModuleImpl;
import com.pelnenor.plugins.NPluginModule;
import com.pelnenor.plugins.beans.NPluginPropertyDescriptor;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public abstract class NPluginModuleImpl extends NModuleImpl {

	// ===========================================================
	// Private static native methods
	// ===========================================================

	private static native int NPluginModuleSetInterfaceVersions(HNObject module, Pointer value, int count);

	private static native int NPluginModuleSetPlug(HNObject module, Pointer value);

	private static native int NPluginModuleSetUnplug(HNObject module, Pointer value);

	private static native int NPluginModuleSetGetProperties(HNObject module, Pointer value);

	// ===========================================================
	// Private static interfaces
	// ===========================================================

	private interface NPluginModulePlugProc extends NCallback {

		int invoke(HNString hDirectory, short interfaceVersion, Pointer pHostInterface, Pointer hPlugin);
	}

	private interface NPluginModuleUnplugProc extends NCallback {

		int invoke();
	}

	private interface NPluginModuleGetPropertiesProc extends NCallback {

		int invoke(PointerByReference parhProperties, IntByReference rPropertyCount);
	}

	// ===========================================================
	// Static initializer
	// ===========================================================

	static {
		// Binds the four private native setters to the core library when the class loads.
		Native.register(NPluginModuleImpl.class, NCore.NATIVE_LIBRARY);
	}

	// ===========================================================
	// Private fields
	// ===========================================================

	private NPluginModulePlugProc plugProc = new NPluginModulePlugProc() {

		@Override
		public int invoke(HNString hDirectory, short interfaceVersion, Pointer pHostInterface, Pointer hPlugin) {
			// Exceptions cannot cross into native code, so every Throwable is stored via
			// setLastError and the code it returns goes back to the native caller; 0 signals
			// success.
			try {
				plugNative(NTypes.toString(hDirectory), interfaceVersion, pHostInterface, hPlugin);
				return 0;
			} catch (Throwable e) {
				return NResult.setLastError(e);
			}
		}
	};

	/**
	 * Holding both the callback and its pointer in fields keeps them strongly reachable; a JNA
	 * callback that gets garbage collected leaves native code with a stale function pointer.
	 */
	private Pointer pPlugProc = NTypes.getPointerForCallback(plugProc);

	private NPluginModuleUnplugProc unplugProc = new NPluginModuleUnplugProc() {

		@Override
		public int invoke() {
			try {
				unplugNative();
				return 0;
			} catch (Throwable e) {
				return NResult.setLastError(e);
			}
		}
	};

	private Pointer pUnplugProc = NTypes.getPointerForCallback(unplugProc);

	private NPluginModuleGetPropertiesProc getPropertiesProc = new NPluginModuleGetPropertiesProc() {

		@Override
		public int invoke(PointerByReference parhProperties, IntByReference rPropertyCount) {
			try {
				// Wraps the subclass's descriptors in a native object array; detach hands the
				// array and its length to the native out-parameters, and dispose in finally runs
				// whether or not detach succeeded.
				NObjectArray<NPluginPropertyDescriptor> properties = new NObjectArray<>(NPluginPropertyDescriptor.class, getProperties());
				try {
					properties.detach(parhProperties, rPropertyCount);
				} finally {
					properties.dispose();
				}
				return 0;
			} catch (Throwable e) {
				return NResult.setLastError(e);
			}
		}
	};

	private Pointer pGetPropertiesProc = NTypes.getPointerForCallback(getPropertiesProc);

	// ===========================================================
	// Protected constructor
	// ===========================================================

	protected NPluginModuleImpl() {
		super();
	}

	// ===========================================================
	// Protected methods
	// ===========================================================

	protected abstract void plugNative(String directory, short interfaceVersion, Pointer hostInterface, Pointer plugin);

	protected abstract void unplugNative();

	protected abstract String getInterfaceType();

	protected abstract String getPluginName();

	protected abstract Pointer getInterfaceVersions();

	/**
	 * Default for plugins with no properties; subclasses override it to expose descriptors through
	 * the get-properties callback.
	 */
	protected NPluginPropertyDescriptor[] getProperties() {
		return null;
	}

	protected int getPriority() {
		return 0;
	}

	@Override
	protected NModule create() {
		// Each setter below checks the native result, so a failure at any step throws out of
		// create and no module is returned.
		NPluginModule module = new NPluginModule();
		module.setPluginName(getPluginName());
		module.setInterfaceType(getInterfaceType());
		module.setPriority(getPriority());
		setInterfacesVersions(module, getInterfaceVersions());
		setPlug(module, pPlugProc);
		setUnplug(module, pUnplugProc);
		setGetProperties(module, pGetPropertiesProc);
		return module;
	}

	// ===========================================================
	// Private methods
	// ===========================================================

	private void setInterfacesVersions(NModule module, Pointer value) {
		// The native call is told the pointer holds exactly one interface-version entry.
		NResult.check(NPluginModuleSetInterfaceVersions(module.getHandle(), value, 1));
	}

	private void setPlug(NModule module, Pointer value) {
		NResult.check(NPluginModuleSetPlug(module.getHandle(), value));
	}

	private void setUnplug(NModule module, Pointer value) {
		NResult.check(NPluginModuleSetUnplug(module.getHandle(), value));
	}

	private void setGetProperties(NModule module, Pointer value) {
		NResult.check(NPluginModuleSetGetProperties(module.getHandle(), value));
	}
}
