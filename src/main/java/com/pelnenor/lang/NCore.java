package com.pelnenor.lang;

import android.content.Context;
import android.content.pm.PackageManager;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The core library: loads it, hands out its memory, registers Java-implemented modules with it and
 * holds the Android context that device modules use.
 */
public final class NCore {

	/**
	 * Reports the native type of a Java-side type registration, as a referenced handle.
	 */
	public interface NativeTypeOf {
		int typeOf(HNObjectByReference rhValue);
	}

	/**
	 * Native strings are wide (UTF-16) on Windows and narrow elsewhere.
	 */
	public static final boolean WCHAR_API = Platform.isWindows();

	/**
	 * Options every library of the SDK is loaded with.
	 */
	public static final Map<String, ?> API_OPTIONS;

	public static final String DLL_NAME = "NCore";

	public static final NativeLibrary NATIVE_LIBRARY;

	private static volatile Context context;

	static {
		Map<String, Object> options = new HashMap<String, Object>();
		// Libraries are looked up by the loader that loaded the SDK, so libraries packaged with the
		// application are found.
		options.put(Library.OPTION_CLASSLOADER, NCore.class.getClassLoader());
		API_OPTIONS = Collections.unmodifiableMap(options);
		try {
			NATIVE_LIBRARY = NativeLibrary.getInstance(DLL_NAME, API_OPTIONS);
			Native.register(NCore.class, NATIVE_LIBRARY);
		} catch (Throwable th) {
			// Without the core library no SDK class can work; the class stays unusable.
			throw new ExceptionInInitializerError(th);
		}
	}

	private NCore() {
	}

	/**
	 * Allocates size bytes of zeroed memory from the core library's allocator. Memory from it is
	 * released with {@link #free(Pointer)}, by Java or by native code.
	 */
	public static Pointer calloc(long size) {
		if (size < 0) {
			throw new IllegalArgumentException("size is less than zero");
		}
		Pointer p = NCAlloc(new NativeSize(size), new NativeSize(1));
		if (p == null && size != 0) {
			throw new OutOfMemoryError("Unable to allocate " + size + " bytes of native memory");
		}
		return p;
	}

	/**
	 * Frees memory from the core library's allocator, including arrays that native functions
	 * return. A null pointer is ignored.
	 */
	public static void free(Pointer ptr) {
		if (ptr != null && Pointer.nativeValue(ptr) != 0) {
			NFree(ptr);
		}
	}

	/**
	 * Zeroes size bytes at ptr.
	 */
	public static void clear(Pointer ptr, long size) {
		if (size < 0) {
			throw new IllegalArgumentException("size is less than zero");
		}
		if (size != 0) {
			if (ptr == null || Pointer.nativeValue(ptr) == 0) {
				throw new NullPointerException("ptr");
			}
			ptr.setMemory(0, size, (byte) 0);
		}
	}

	/**
	 * Registers a module implemented in Java. The core library calls pModuleCreateProc to build the
	 * module when it is first needed, and keeps it; the returned handle is not owned by the caller.
	 */
	public static HNObject registerModule(Pointer pModuleCreateProc) {
		if (pModuleCreateProc == null) {
			throw new NullPointerException("pModuleCreateProc");
		}
		HNObjectByReference rhModule = new HNObjectByReference();
		NResult.check(NCoreRegisterModule(pModuleCreateProc, rhModule));
		return rhModule.getValue();
	}

	/**
	 * Sets the Android context (an Activity where a module needs one) that device modules use.
	 */
	public static void setContext(Context value) {
		context = value;
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * Throws SecurityException unless the application holds the permission.
	 */
	public static void checkPermission(String permission) {
		if (permission == null) {
			throw new NullPointerException("permission");
		}
		Context c = context;
		if (c == null) {
			throw new NullPointerException("Android context is not set. Use NCore.setContext()");
		}
		if (c.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			throw new SecurityException(permission + " permission is not granted");
		}
	}

	/**
	 * Finds the classes of the application that extend or implement type (type itself excluded).
	 * Only classes under the same two-level package root as type are looked at. On Android they are
	 * listed from the application's dex file, elsewhere from the directory or jar holding type.
	 */
	public static <T> Set<Class<? extends T>> getSubTypesOf(Class<T> type) {
		if (type == null) {
			throw new NullPointerException("type");
		}
		String typeName = type.getName();
		int dot = typeName.indexOf('.');
		dot = dot < 0 ? -1 : typeName.indexOf('.', dot + 1);
		String prefix = dot < 0 ? "" : typeName.substring(0, dot + 1);
		ClassLoader loader = type.getClassLoader();
		Set<Class<? extends T>> result = new LinkedHashSet<Class<? extends T>>();
		for (String name : getClassNames()) {
			if (!name.startsWith(prefix) || name.equals(typeName)) {
				continue;
			}
			try {
				Class<?> c = Class.forName(name, false, loader);
				if (type.isAssignableFrom(c)) {
					result.add(c.asSubclass(type));
				}
			} catch (Throwable th) {
				// A class that cannot be loaded here is not a usable subtype.
			}
		}
		return result;
	}

	private static List<String> getClassNames() {
		List<String> names = new ArrayList<String>();
		Context c = context;
		if (c != null) {
			try {
				// dalvik.system.DexFile lists the classes of the application's package.
				Class<?> dexFileClass = Class.forName("dalvik.system.DexFile");
				Object dexFile = dexFileClass.getConstructor(String.class).newInstance(c.getPackageCodePath());
				try {
					Method entries = dexFileClass.getMethod("entries");
					@SuppressWarnings("unchecked")
					Enumeration<String> e = (Enumeration<String>) entries.invoke(dexFile);
					while (e.hasMoreElements()) {
						names.add(e.nextElement());
					}
					return names;
				} finally {
					dexFileClass.getMethod("close").invoke(dexFile);
				}
			} catch (Throwable th) {
				// Not on Android, or no dex file: the class path is scanned instead.
				names.clear();
			}
		}
		try {
			CodeSource codeSource = NCore.class.getProtectionDomain().getCodeSource();
			URL location = codeSource == null ? null : codeSource.getLocation();
			if (location != null) {
				File file = new File(location.toURI());
				if (file.isDirectory()) {
					addClassNames(file, "", names);
				} else if (file.isFile()) {
					JarFile jar = new JarFile(file);
					try {
						Enumeration<JarEntry> e = jar.entries();
						while (e.hasMoreElements()) {
							String entry = e.nextElement().getName();
							if (entry.endsWith(".class")) {
								names.add(entry.substring(0, entry.length() - 6).replace('/', '.'));
							}
						}
					} finally {
						jar.close();
					}
				}
			}
		} catch (IOException e) {
			// Nothing more can be listed.
		} catch (Exception e) {
			// A location that is not a file (URISyntaxException, SecurityException) lists nothing.
		}
		return names;
	}

	private static void addClassNames(File dir, String packagePrefix, List<String> names) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String name = f.getName();
			if (f.isDirectory()) {
				addClassNames(f, packagePrefix + name + ".", names);
			} else if (name.endsWith(".class")) {
				names.add(packagePrefix + name.substring(0, name.length() - 6));
			}
		}
	}

	private static native Pointer NCAlloc(NativeSize count, NativeSize size);

	private static native void NFree(Pointer ptr);

	private static native int NCoreRegisterModule(Pointer pModuleCreateProc, HNObjectByReference rhModule);
}
