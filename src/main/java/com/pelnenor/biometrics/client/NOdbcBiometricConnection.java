/*
 * Wraps a native ODBC-backed biometric connection. Its settings are the connection string, the
 * table and column names, and the SQL used to select, enroll, delete and clear, and each is stored
 * as a named string property on the native object. The public constructor creates a fresh native
 * object through create, while the type-map factory wraps handles that already exist. Each getter
 * and setter passes a property name and String.class to the inherited property accessors, so the
 * compiler does not check those names.
 */
package com.pelnenor.biometrics.client;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * Connection to a biometric database over ODBC.
 */
public final class NOdbcBiometricConnection extends NDatabaseBiometricConnection {

	// ===========================================================
	// Static initializer and constructors
	// ===========================================================

	static {
		// JNA direct mapping is registered per class, so this subclass binds its own native
		// functions even though the base class has already registered its own.
		Native.register(NOdbcBiometricConnection.class, NBiometricClient.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NOdbcBiometricConnectionTypeOf(rhValue);
			}
		}, NOdbcBiometricConnection.class, new NObject.FromHandle() {
			
			@Override
			public NObject fromHandle(HNObject handle) {
				// The type-map factory passes claimHandle false for an existing handle, while the
				// public constructor passes true for a handle it has just created.
				return new NOdbcBiometricConnection(handle, false);
			}
		});
	}

	/**
	 * Asks the native library for a new ODBC connection object. The status code goes to
	 * NResult.check before the handle is read from the out parameter.
	 */
	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NOdbcBiometricConnectionCreate(rhValue));
		return rhValue.getValue();
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhType = new HNObjectByReference();
		NResult.check(NOdbcBiometricConnectionTypeOf(rhType));
		HNObject hType = rhType.getValue();
		NType value;
		try {
			// A failed wrap releases the type handle before rethrowing, because no object took
			// ownership of it.
			value = fromHandle(hType, true, true, NType.class);
		} catch (Throwable e) {
			unref(hType);
			throw e;
		}
		// The handle is now owned by the returned object
		hType = null;
		unref(hType);
		return value;
	}

	private NOdbcBiometricConnection(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Constructs {@code NOdbcBiometricConnection}.
	 */
	public NOdbcBiometricConnection() {
		// create runs as an argument of this(...), so the native object exists before the
		// superclass constructor receives its handle.
		this(create(), true);
	}

	// ===========================================================
	// Public methods
	// ===========================================================
	public String getConnectionString() {
		// Each getter uses the same property name string as its matching setter. Renaming one side
		// alone would make them read and write different properties.
		return getProperty("ConnectionString", String.class);
	}

	public void setConnectionString(String value) {
		setProperty("ConnectionString", String.class, value);
	}

	public String getTableName() {
		return getProperty("TableName", String.class);
	}

	public void setTableName(String value) {
		setProperty("TableName", String.class, value);
	}

	public String getSubjectIdColumn() {
		return getProperty("SubjectIdColumn", String.class);
	}

	public void setSubjectIdColumn(String value) {
		setProperty("SubjectIdColumn", String.class, value);
	}

	public String getTemplateColumn() {
		return getProperty("TemplateColumn", String.class);
	}

	public void setTemplateColumn(String value) {
		setProperty("TemplateColumn", String.class, value);
	}

	/**
	 * The query properties carry SQL text for the native side as plain strings, and nothing on the
	 * Java side checks that text.
	 */
	public String getSelectAllQuery() {
		return getProperty("SelectAllQuery", String.class);
	}

	public void setSelectAllQuery(String value) {
		setProperty("SelectAllQuery", String.class, value);
	}

	public String getEnrollQuery() {
		return getProperty("EnrollQuery", String.class);
	}

	public void setEnrollQuery(String value) {
		setProperty("EnrollQuery", String.class, value);
	}

	public String getDeleteQuery() {
		return getProperty("DeleteQuery", String.class);
	}

	public void setDeleteQuery(String value) {
		setProperty("DeleteQuery", String.class, value);
	}

	public String getClearQuery() {
		return getProperty("ClearQuery", String.class);
	}

	public void setClearQuery(String value) {
		setProperty("ClearQuery", String.class, value);
	}

	public String getSelectSubjectQuery() {
		return getProperty("SelectSubjectQuery", String.class);
	}

	public void setSelectSubjectQuery(String value) {
		setProperty("SelectSubjectQuery", String.class, value);
	}

	// ===========================================================
	// Native methods
	// ===========================================================

	private static native int NOdbcBiometricConnectionCreate(HNObjectByReference rhValue);

	private static native int NOdbcBiometricConnectionTypeOf(HNObjectByReference rhValue);
}
