/*
 * Base for a module that is registered lazily with the native core, with its metadata taken from
 * values the subclass supplies. On its first call, getModule registers a callback pointer and
 * stores the handle it gets back. The native side then calls moduleCreateProc, which builds the
 * module through create, fills in its metadata, adds a reference and writes the handle's pointer
 * out. A failure inside the callback comes back as an error code instead of being thrown across
 * the native boundary.
 */
package com.pelnenor.lang.impl;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NCallback;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NModuleOption;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.util.EnumSet;

public abstract class NModuleImpl {

	protected NModuleImpl() {
		super();
	}

	/**
	 * Stays null until the first getModule call; each later call reuses it.
	 */
	private HNObject pModule;
	private final NModuleCreateProc moduleCreateProc = new NModuleCreateProc() {

		@Override
		public int invoke(PointerByReference pValue) {
			try {
				NModule module = createInternal();
				// Adds a reference to the handle before its pointer is given to the native caller.
				NObject.ref(module.getHandle());
				pValue.setValue(module.getHandle().getPointer());
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};
	/**
	 * JNA needs the callback object to stay reachable for this pointer to remain valid, and the
	 * final field moduleCreateProc holds it.
	 */
	private final Pointer pModuleCreateProc = NTypes.getPointerForCallback(moduleCreateProc);

	interface NModuleCreateProc extends NCallback {

		int invoke(PointerByReference pValue);
	}

	private NModule createInternal() {
		NModule module = create();
		// The option depends on the platform: UNICODE on Windows, NOUNICODE elsewhere.
		module.setOptions(EnumSet.of(Platform.isWindows() ? NModuleOption.UNICODE : NModuleOption.NOUNICODE));
		module.setName(getModuleName());
		module.setTitle(getComponentName());
		module.setProduct(getComponentName());
		module.setCompany(getComponentCompany());
		// Built from the years text, a space and the company name.
		module.setCopyright("Copyright (C) " + getModuleCopyrightYears() + " " + getComponentCompany());
		module.setVersionMajor(getComponentVersionMajor());
		module.setVersionMinor(getComponentVersionMinor());
		module.setVersionBuild(getModuleVersionBuild());
		module.setVersionRevision(getModuleVersionRevision());
		return module;
	}

	protected NModule getModule() {
		if (pModule == null) {
			pModule = NCore.registerModule(pModuleCreateProc);
		}
		return NObject.<NModule> fromHandle(pModule, false, false, NModule.class);
	}

	protected abstract NModule create();

	protected abstract String getModuleName();

	protected abstract String getComponentName();

	protected abstract String getComponentCompany();

	protected abstract String getModuleCopyrightYears();

	protected abstract int getComponentVersionMajor();

	protected abstract int getComponentVersionMinor();

	protected abstract int getModuleVersionBuild();

	protected abstract int getModuleVersionRevision();
}
