/*
 * Wraps a native biometric engine that opens a user database by name, enrolls new users, checks a
 * stored user against a fresh capture, and exposes the stored users as a collection you can read
 * and remove from. The engine's native calls take no engine handle, so the database, thresholds
 * and any running enrollment or verification are held by the native library, not by fields of this
 * object. The constructor initializes that state and dispose uninitializes it, so the other calls
 * belong between the two. Every native result code passes through NResult.check before any
 * out-parameter is read.
 */
package com.pelnenor.biometrics.ffv;

import com.pelnenor.biometrics.client.NBiometricClient;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NAbstractDisposable;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NObjectCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * Engine that enrolls and verifies users stored in a database.
 * 
 * @see NFFVUser
 * @see NBiometricClient
 * 
 */
public class NFFV extends NAbstractDisposable {

	/**
	 * Maximum supported count of users.
	 */
	public static final int MAX_USER_COUNT = 2147483647;

	static {
		// Binds the private native methods below to the client library and registers a type lookup
		// covering this class, NFFVUser and NFFVStatus. Any failure is rethrown as
		// ExceptionInInitializerError, so the class cannot load half-initialized.
		try {
			Native.register(NFFV.class, NBiometricClient.NATIVE_LIBRARY);
			NTypeMap.add(new NCore.NativeTypeOf() {

				@Override
				public int typeOf(HNObjectByReference rhValue) {
					return NffvTypeOf(rhValue);
				}

			}, NFFV.class, NFFVUser.class, NFFVStatus.class);
		} catch (Throwable th) {
			throw new ExceptionInInitializerError(th);
		}
	}

	/**
	 * Returns the native type of this class.
	 *
	 * @return The native type.
	 * @see NType
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NffvTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		// If wrapping the returned handle throws, the reference obtained from the native call is
		// released with unref before the exception is rethrown, so it does not leak.
		try {
			return NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable th) {
			NObject.unref(hValue);
			throw th;
		}
	}

	/**
	 * Created once in the constructor and returned by getUsers. It has no native handle of its own
	 * and reaches the users through the engine's global native calls.
	 */
	private final UserCollection users;

	/**
	 * Creates a finger-free vision object.
	 *
	 * @param dbName Name of the NFFV db file.
	 */
	public NFFV(String dbName) {
		NStringWrapper nameWrapper = new NStringWrapper(dbName);
		// The native string built from dbName is disposed in the finally block whether or not
		// initialization succeeds. If NffvInitializeExN reports an error, NResult.check throws and
		// the users collection is never created.
		try {
			NResult.check(NffvInitializeExN(nameWrapper.getHandle()));
		} finally {
			nameWrapper.dispose();
		}
		users = new UserCollection();
	}

	@Override
	protected void dispose(boolean disposing) {
		// Uninitializes the native engine whatever the disposing flag is. A failing result code is
		// thrown from here.
		NResult.check(NffvUninitialize());
	}

	/**
	 * Retrieves NFFV user by ID.
	 *
	 * @param id Unique user ID.
	 * @return NFFV user.
	 */
	public NFFVUser getUserById(int id) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NffvGetUserByIdEx(id, rhValue));
		HNObject hValue = rhValue.getValue();
		// Uses the same wrap-or-release pattern as nativeTypeOf: the handle for the user with this
		// id is unref'd if building the NFFVUser wrapper throws.
		try {
			return NObject.fromHandle(hValue, true, true, NFFVUser.class);
		} catch (Throwable th) {
			NObject.unref(hValue);
			throw th;
		}
	}

	/**
	 * Enrolls a new user.
	 *
	 * @param timeout Timeout.
	 * @return The enrollment result.
	 */
	public EnrollmentResult enroll(int timeout) {
		HNObjectByReference rhValue = new HNObjectByReference();
		IntByReference rStatus = new IntByReference();
		// The status and the new user's handle come back through the two out-parameters. They are
		// read only after NResult.check accepts the result code.
		NResult.check(NffvEnrollEx(timeout, rStatus, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NFFVUser user = NObject.fromHandle(hValue, true, true, NFFVUser.class);
			// Ownership of the handle now belongs to the user object
			hValue = null;
			return new EnrollmentResult(user, NFFVStatus.get(rStatus.getValue()));
		} finally {
			// This releases the handle only when wrapping failed. After success hValue is null, so
			// this call is not given the handle the user wrapper now holds.
			NObject.unref(hValue);
		}
	}

	/**
	 * Verifies the given user.
	 *
	 * @param user User to verify.
	 * @param timeout Timeout.
	 * @return The verification result.
	 */
	public VerificationResult verify(NFFVUser user, int timeout) {
		IntByReference rStatus = new IntByReference();
		IntByReference rScore = new IntByReference();
		// A null user throws NullPointerException at getHandle before any native call. The score
		// and status are read only once the result code is accepted.
		NResult.check(NffvVerify(user.getHandle(), timeout, rStatus, rScore));
		return new VerificationResult(rScore.getValue(), NFFVStatus.get(rStatus.getValue()));
	}

	/**
	 * Cancels ongoing enrollment or verification.
	 */
	public void cancel() {
		NResult.check(NffvCancel());
	}

	/**
	 * Gets quality threshold.
	 *
	 * @return The quality threshold.
	 */
	public byte getQualityThreshold() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NffvGetQualityThreshold(rValue));
		// The native value arrives as a signed Java byte, so a native threshold of 200 is returned
		// as -56. Mask with 0xFF to get the range 0 to 255.
		return rValue.getValue();
	}

	/**
	 * Sets quality threshold.
	 *
	 * @param value The quality threshold.
	 */
	public void setQualityThreshold(byte value) {
		// Values above 127 must be passed in signed form; for example (byte) 200 is -56.
		NResult.check(NffvSetQualityThreshold(value));
	}

	/**
	 * Gets matching threshold.
	 *
	 * @return The matching threshold.
	 */
	public int getMatchingThreshold() {
		IntByReference rValue = new IntByReference();
		NResult.check(NffvGetMatchingThreshold(rValue));
		return rValue.getValue();
	}

	/**
	 * Sets matching threshold.
	 *
	 * @param value The matching threshold.
	 */
	public void setMatchingThreshold(int value) {
		NResult.check(NffvSetMatchingThreshold(value));
	}

	/**
	 * Gets users collection.
	 *
	 * @return The collection.
	 */
	public UserCollection getUsers() {
		// Runs the inherited check() first, then returns the same collection instance on every
		// call.
		check();
		return users;
	}

	private native static int NffvCancel();

	private native static int NffvClearUsers();

	private native static int NffvEnrollEx(int timeout, IntByReference rStatus, HNObjectByReference rhValue);

	private native static int NffvGetMatchingThreshold(IntByReference rValue);

	private native static int NffvGetQualityThreshold(ByteByReference rValue);

	private native static int NffvGetUserByIdEx(int id, HNObjectByReference rhValue);

	private native static int NffvGetUserCount(IntByReference rValue);

	private native static int NffvGetUserEx(int index, HNObjectByReference rhValue);

	private native static int NffvGetUserIndexById(int id, IntByReference rValue);

	private native static int NffvInitializeExN(HNString name);

	private native static int NffvRemoveUser(int index);

	private native static int NffvSetMatchingThreshold(int value);

	private native static int NffvSetQualityThreshold(byte value);

	private native static int NffvTypeOf(HNObjectByReference rhValue);

	private native static int NffvUninitialize();

	private native static int NffvVerify(HNObject user, int timeout, IntByReference rStatus, IntByReference rScore);

	/**
	 * Pairs the wrapped enrolled user with the status reported by NffvEnrollEx. As a non-static
	 * inner class, each instance keeps a reference to the NFFV that produced it.
	 */
	public final class EnrollmentResult {

		private final NFFVUser user;
		private final NFFVStatus status;

		EnrollmentResult(NFFVUser user, NFFVStatus status) {
			this.user = user;
			this.status = status;
		}

		public NFFVUser getUser() {
			return user;
		}

		public NFFVStatus getStatus() {
			return status;
		}
	}

	/**
	 * Adapts the native user list to NObjectCollection. Only size, get by index, remove by index
	 * and clear reach native calls, plus the id-based lookups added at the end. Every other
	 * operation throws UnsupportedOperationException, so users cannot be added or replaced through
	 * the collection.
	 */
	public final class UserCollection extends NObjectCollection<NFFVUser> {

		UserCollection() {
			// Passes null as the second constructor argument. Every override below ignores its
			// handle parameter and calls the engine's global native functions instead.
			super(NFFVUser.class, null);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return NffvClearUsers();
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NffvGetUserEx(index, rhValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			// Capacity, range removal, bulk reads, set, insert, remove-by-value, change
			// notifications and the object transform have no native counterpart here. All of them
			// throw UnsupportedOperationException.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NffvGetUserCount(rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NffvRemoveUser(index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NFFVUser> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, HNObject hValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addNative(HNObject handle, int index, HNObject hValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		/**
		 * Asks the native engine for the position of the user with this id. contains treats -1 as
		 * absent, so a missing id is expected to come back as -1 rather than as an error code.
		 */
		public int indexOf(int id) {
			IntByReference rValue = new IntByReference();
			NResult.check(NffvGetUserIndexById(id, rValue));
			return rValue.getValue();
		}

		public boolean contains(int id) {
			return indexOf(id) != -1;
		}

		/**
		 * Makes the same native call with the same wrap-or-release handling as NFFV.getUserById.
		 * It sits on the collection next to indexOf and contains for lookups by id.
		 */
		public NFFVUser getById(int id) {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NffvGetUserByIdEx(id, rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				return NObject.fromHandle(hValue, true, true, NFFVUser.class);
			} catch (Throwable th) {
				NObject.unref(hValue);
				throw th;
			}
		}

	}

	/**
	 * Holds the score and status copied out of NffvVerify's out-parameters as final fields, so the
	 * result keeps its values after later engine calls.
	 */
	public final class VerificationResult {

		private final int score;
		private final NFFVStatus status;

		VerificationResult(int score, NFFVStatus status) {
			this.score = score;
			this.status = status;
		}

		public int getScore() {
			return score;
		}

		public NFFVStatus getStatus() {
			return status;
		}
	}

}
