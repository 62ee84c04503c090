/*
 * Wraps a native biometric subject, reached through JNA direct mapping, as a Java object. Every
 * getter, setter and conversion passes the object's handle to a registered native function and
 * hands the returned status code to NResult. Static factories build a subject from a file, a
 * ByteBuffer, an NBuffer or an NStream, with or without an explicit format owner and type, and
 * each wraps the new native handle through NObject.fromHandle. Nine collection fields are built
 * once per instance with this subject as owner. They expose the per-modality lists, the missing
 * positions, related subjects and matching results by mapping NObjectCollection,
 * NObjectReadOnlyCollection or NEnumCollection hooks onto the native list functions. The static
 * initializer runs before any of this, since it binds the native methods and registers the type
 * with NTypeMap.
 */
package com.pelnenor.biometrics;

import com.pelnenor.biometrics.standards.ANTemplate;
import com.pelnenor.biometrics.standards.BDIFStandard;
import com.pelnenor.biometrics.standards.CBEFFRecord;
import com.pelnenor.biometrics.standards.FCRecord;
import com.pelnenor.biometrics.standards.FIRecord;
import com.pelnenor.biometrics.standards.FMCRMinutiaFormat;
import com.pelnenor.biometrics.standards.FMCRecord;
import com.pelnenor.biometrics.standards.FMRecord;
import com.pelnenor.biometrics.standards.IIRecord;
import com.pelnenor.io.NBuffer;
import com.pelnenor.io.NStream;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NEnumArray;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NError;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NEnumCollection;
import com.pelnenor.util.NExpandableObject;
import com.pelnenor.util.NObjectCollection;
import com.pelnenor.util.NObjectReadOnlyCollection;
import com.pelnenor.util.NPropertyBag;
import com.pelnenor.util.NVersion;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Apart from what it inherits, an instance keeps only the nine collection views. Properties such
 * as id, gender, status and template are read from or written to native code on every call, with
 * nothing held on the Java side.
 */
public final class NSubject extends NExpandableObject {
	static {
		// Binds every static native method declared below to the library named by
		// NBiometrics.NATIVE_LIBRARY. Because this runs in the static initializer, it completes
		// before any factory, constructor or getter can reach a native call.
		Native.register(NSubject.class, NBiometrics.NATIVE_LIBRARY);
		// Registers with NTypeMap a callback that asks native code for this type's descriptor, a
		// factory that wraps an existing handle in an NSubject, and the classes NBiometric and
		// NMatchingResult listed after NSubject.class.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override public int typeOf(HNObjectByReference rhValue) {
				return NSubjectTypeOf(rhValue);
			}
		}, NSubject.class, new NObject.FromHandle() {
			@Override public NObject fromHandle(HNObject handle) {
				// Wraps with claimHandle false, whereas the public constructor passes true for the
				// handle it has just created.
				return new NSubject(handle, false);
			}
		}, NBiometric.class, NMatchingResult.class);
	}

	/**
	 * Returns the NType describing the native subject type, using the same native function as the
	 * callback registered with NTypeMap above.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The status code is checked before the out-value is read, so a failing call stops here
		// instead of reaching the wrapping step.
		NResult.check(NSubjectTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		// If NType.fromHandle throws, hValue is still set and the finally block drops the native
		// reference. On success the local is cleared first, so the unref in the finally block
		// receives null.
		try {
			NType value = NType.fromHandle(hValue, true, true, NType.class);
			// The handle is owned by the returned object from here on
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Allocates a new native subject and returns its raw handle. Only the public no-argument
	 * constructor calls it, passing the handle on with claimHandle true.
	 */
	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSubjectCreate(rhValue));
		return rhValue.getValue();
	}

	/**
	 * Loads with flags 0.
	 */
	public static NSubject fromFile(String fileName) throws IOException {
		return fromFile(fileName, 0);
	}

	/**
	 * Loads from the named file with caller-supplied flags and no format owner or type, in
	 * contrast to the overload further down that takes them.
	 */
	public static NSubject fromFile(String fileName, int flags) throws IOException {
		HNObjectByReference rhSubject = new HNObjectByReference();
		// Converts the Java file name to a native string handle. The outer finally disposes it
		// after the call, whether loading and wrapping succeed or throw.
		NStringWrapper hFileName = new NStringWrapper(fileName);
		try {
			// The status code runs through checkUnchecked, then checkIO, then checkAll. Every file
			// and stream factory uses this same chain and declares IOException, while the memory
			// factories use plain NResult.check and declare none.
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NSubjectCreateFromFileN(hFileName.getHandle(), flags, rhSubject))));
			HNObject hSubject = rhSubject.getValue();
			try {
				// Ownership hand-off: once fromHandle returns, the local is nulled so the finally
				// block unrefs null. If fromHandle throws, the finally block releases the
				// reference the native loader produced.
				NSubject value = NObject.fromHandle(hSubject, NSubject.class);
				hSubject = null;
				return value;
			} finally {
				NObject.unref(hSubject);
			}
		} finally {
			hFileName.dispose();
		}
	}

	/**
	 * Reads a subject from the bytes between the buffer's position and limit, always with flags 0.
	 * It leaves the position just past the bytes the native reader reported as consumed.
	 */
	public static NSubject fromMemory(ByteBuffer buffer) {
		// Rejected up front so the exception names the argument instead of coming from
		// remaining().
		if (buffer == null) throw new NullPointerException("buffer");
		HNObjectByReference rhSubject = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		// The finally paired with this try moves the position by the rSize count even when the
		// native call, the check or the wrapping throws. For example, position 16 and limit 116
		// pass a size of 100; if the record takes 60 bytes, rSize returns 60 and the position
		// becomes 76, ready for a following record. The cast calls Buffer.position(int) rather
		// than the covariant ByteBuffer override that newer JDKs declare.
		try {
			// rSize is the native out-value for the consumed byte count, converted with intValue
			// when the position is moved. The size passed in is remaining(), which bounds how far
			// native code is told it may read.
			NResult.check(NSubjectCreateFromMemory(buffer, new NativeSize(buffer.remaining()), 0, rSize, rhSubject));
			HNObject hSubject = rhSubject.getValue();
			try {
				NSubject value = NObject.fromHandle(hSubject, NSubject.class);
				hSubject = null;
				return value;
			} finally {
				NObject.unref(hSubject);
			}
		} finally {
			// Advance past the bytes consumed by the native reader
			((Buffer) buffer).position(buffer.position() + rSize.getValue().intValue());
		}
	}

	/**
	 * Reads with flags 0.
	 */
	public static NSubject fromMemory(NBuffer buffer) {
		return fromMemory(buffer, 0);
	}

	/**
	 * Reads from an NBuffer by its handle with caller flags. There is no Java-side position here
	 * to advance, unlike the ByteBuffer overloads.
	 */
	public static NSubject fromMemory(NBuffer buffer, int flags) {
		// The null check comes first because buffer.getHandle() is the next use of the argument.
		if (buffer == null) throw new NullPointerException("buffer");
		HNObjectByReference rhSubject = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		NResult.check(NSubjectCreateFromMemoryN(buffer.getHandle(), flags, rSize, rhSubject));
		HNObject hSubject = rhSubject.getValue();
		try {
			NSubject value = NObject.fromHandle(hSubject, NSubject.class);
			hSubject = null;
			return value;
		} finally {
			NObject.unref(hSubject);
		}
	}

	/**
	 * Reads with flags 0.
	 */
	public static NSubject fromStream(NStream stream) throws IOException {
		return fromStream(stream, 0);
	}

	/**
	 * Reads a subject from an NStream through its handle. The result goes through the same
	 * three-step check chain as the file factories.
	 */
	public static NSubject fromStream(NStream stream, int flags) throws IOException {
		if (stream == null) throw new NullPointerException("stream");
		HNObjectByReference rhSubject = new HNObjectByReference();
		NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NSubjectCreateFromStream(stream.getHandle(), flags, rhSubject))));
		HNObject hSubject = rhSubject.getValue();
		try {
			NSubject value = NObject.fromHandle(hSubject, NSubject.class);
			hSubject = null;
			return value;
		} finally {
			NObject.unref(hSubject);
		}
	}

	/**
	 * Same as the two-argument file loader, but with an explicit format owner and type and flags
	 * 0.
	 */
	public static NSubject fromFile(String fileName, short formatOwner, short formatType) throws IOException {
		return fromFile(fileName, formatOwner, formatType, 0);
	}

	/**
	 * Format-aware file load. The owner and type shorts pass unchanged to native code, and the
	 * string wrapper is disposed in the outer finally exactly as in the format-less loader.
	 */
	public static NSubject fromFile(String fileName, short formatOwner, short formatType, int flags) throws IOException {
		HNObjectByReference rhSubject = new HNObjectByReference();
		NStringWrapper hFileName = new NStringWrapper(fileName);
		try {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NSubjectCreateFromFileWithFormatN(hFileName.getHandle(), formatOwner, formatType, flags, rhSubject))));
			HNObject hSubject = rhSubject.getValue();
			try {
				NSubject value = NObject.fromHandle(hSubject, NSubject.class);
				hSubject = null;
				return value;
			} finally {
				NObject.unref(hSubject);
			}
		} finally {
			hFileName.dispose();
		}
	}

	/**
	 * Format-aware ByteBuffer read. The size comes from remaining(), flags are fixed at 0, and the
	 * position is advanced by the consumed count just as in the format-less ByteBuffer overload.
	 */
	public static NSubject fromMemory(ByteBuffer buffer, short formatOwner, short formatType) {
		if (buffer == null) throw new NullPointerException("buffer");
		HNObjectByReference rhSubject = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		// This try sits outside the wrap-and-unref try, so the finally that moves the position
		// runs whether the native call, the check or the wrapping fails.
		try {
			NResult.check(NSubjectCreateFromMemoryWithFormat(buffer, new NativeSize(buffer.remaining()), formatOwner, formatType, 0, rSize, rhSubject));
			HNObject hSubject = rhSubject.getValue();
			try {
				NSubject value = NObject.fromHandle(hSubject, NSubject.class);
				hSubject = null;
				return value;
			} finally {
				NObject.unref(hSubject);
			}
		} finally {
			((Buffer) buffer).position(buffer.position() + rSize.getValue().intValue());
		}
	}

	/**
	 * Reads with flags 0.
	 */
	public static NSubject fromMemory(NBuffer buffer, short formatOwner, short formatType) {
		return fromMemory(buffer, formatOwner, formatType, 0);
	}

	/**
	 * Format-aware NBuffer read, by handle, with caller flags.
	 */
	public static NSubject fromMemory(NBuffer buffer, short formatOwner, short formatType, int flags) {
		if (buffer == null) throw new NullPointerException("buffer");
		HNObjectByReference rhSubject = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		NResult.check(NSubjectCreateFromMemoryWithFormatN(buffer.getHandle(), formatOwner, formatType, flags, rSize, rhSubject));
		HNObject hSubject = rhSubject.getValue();
		try {
			NSubject value = NObject.fromHandle(hSubject, NSubject.class);
			hSubject = null;
			return value;
		} finally {
			NObject.unref(hSubject);
		}
	}

	/**
	 * Reads with flags 0.
	 */
	public static NSubject fromStream(NStream stream, short formatOwner, short formatType) throws IOException {
		return fromStream(stream, formatOwner, formatType, 0);
	}

	/**
	 * Format-aware stream read using the file factories' check chain.
	 */
	public static NSubject fromStream(NStream stream, short formatOwner, short formatType, int flags) throws IOException {
		if (stream == null) throw new NullPointerException("stream");
		HNObjectByReference rhSubject = new HNObjectByReference();
		NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NSubjectCreateFromStreamWithFormat(stream.getHandle(), formatOwner, formatType, flags, rhSubject))));
		HNObject hSubject = rhSubject.getValue();
		try {
			NSubject value = NObject.fromHandle(hSubject, NSubject.class);
			hSubject = null;
			return value;
		} finally {
			NObject.unref(hSubject);
		}
	}

	/**
	 * Each view is created once, as the instance is constructed, with this subject as owner. Field
	 * initializers run after the superclass constructor has received the handle. The getters below
	 * hand out these same objects, so every caller of getFingers() shares one view.
	 */
	private final FingerCollection fingers = new FingerCollection(this);
	private final FaceCollection faces = new FaceCollection(this);
	private final IrisCollection irises = new IrisCollection(this);
	private final PalmCollection palms = new PalmCollection(this);
	private final VoiceCollection voices = new VoiceCollection(this);
	/**
	 * The two missing-position views hold NFPosition and NEPosition enum values instead of wrapped
	 * objects.
	 */
	private final MissingFingerCollection missingFingers = new MissingFingerCollection(this);
	private final MissingEyeCollection missingEyes = new MissingEyeCollection(this);
	private final RelatedSubjectCollection relatedSubjects = new RelatedSubjectCollection(this);
	/**
	 * Matching results are exposed through a read-only view; nothing in this class adds to them.
	 */
	private final MatchingResultCollection matchingResults = new MatchingResultCollection(this);

	/**
	 * Shared by two callers: the public constructor, which passes a freshly created handle with
	 * claimHandle true, and the NTypeMap factory, which passes an existing handle with false.
	 */
	private NSubject(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * create() runs as the argument to this(...), so the native subject exists before superclass
	 * and field initialization. If creation fails, the check in create() throws and no Java object
	 * is produced.
	 */
	public NSubject() {
		this(create(), true);
	}

	/**
	 * The native getter returns a string handle. It is converted to a Java String and then freed
	 * in the finally block, even if the conversion throws.
	 */
	public String getId() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NSubjectGetId(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * The value is wrapped as a native string only for the duration of the call and disposed
	 * afterwards, whether or not the native setter succeeds.
	 */
	public void setId(String value) {
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(NSubjectSetIdN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	/**
	 * The native getter writes an int code, which NGender.get maps to the enum constant.
	 */
	public NGender getGender() {
		IntByReference rValue = new IntByReference();
		NResult.check(NSubjectGetGender(getHandle(), rValue));
		return NGender.get(rValue.getValue());
	}

	public void setGender(NGender value) {
		// Checked before value.getValue() so the exception names the argument.
		if (value == null) throw new NullPointerException("value");
		NResult.check(NSubjectSetGender(getHandle(), value.getValue()));
	}

	/**
	 * Status has only a getter in this class. It is read from native code on each call and mapped
	 * with NBiometricStatus.get.
	 */
	public NBiometricStatus getStatus() {
		IntByReference rValue = new IntByReference();
		NResult.check(NSubjectGetStatus(getHandle(), rValue));
		return NBiometricStatus.get(rValue.getValue());
	}

	/**
	 * Same convert-then-free pattern as getId, with the handle held in a local so the finally
	 * block frees the exact value that was converted.
	 */
	public String getQueryString() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NSubjectGetQueryString(getHandle(), rhValue));
		HNString hValue = rhValue.getValue();
		try {
			return NTypes.toString(hValue);
		} finally {
			NTypes.free(hValue);
		}
	}

	/**
	 * Counterpart of getQueryString, with the same wrapper lifetime as setId.
	 */
	public void setQueryString(String value) {
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(NSubjectSetQueryStringN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	/**
	 * Wraps the returned handle with the fromHandle form that takes two boolean flags, both true,
	 * as nativeTypeOf does, and releases it if wrapping throws.
	 */
	public NPropertyBag getStatistics() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSubjectGetStatistics(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NPropertyBag value = NObject.fromHandle(hValue, true, true, NPropertyBag.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * The native flag comes back through BooleanByReference.
	 */
	public boolean isMultipleSubjects() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NSubjectIsMultipleSubjects(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Passed straight through, since the native signature below takes a Java boolean.
	 */
	public void setMultipleSubjects(boolean value) {
		NResult.check(NSubjectSetMultipleSubjects(getHandle(), value));
	}

	/**
	 * Unlike the object getters, this one unrefs the handle in every case, including after
	 * NError.get has built the Throwable from it.
	 */
	public Throwable getError() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSubjectGetError(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NError.get(hValue);
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Returns the same FingerCollection on every call; edits through it run the native finger
	 * functions on this subject's handle.
	 */
	public FingerCollection getFingers() {
		return fingers;
	}

	public FaceCollection getFaces() {
		return faces;
	}

	public IrisCollection getIrises() {
		return irises;
	}

	public PalmCollection getPalms() {
		return palms;
	}

	public VoiceCollection getVoices() {
		return voices;
	}

	public MissingFingerCollection getMissingFingers() {
		return missingFingers;
	}

	public MissingEyeCollection getMissingEyes() {
		return missingEyes;
	}

	public RelatedSubjectCollection getRelatedSubjects() {
		return relatedSubjects;
	}

	/**
	 * The view defines only read hooks, so callers can read matching results but not change them.
	 */
	public MatchingResultCollection getMatchingResults() {
		return matchingResults;
	}

	public void clear() {
		NResult.check(NSubjectClear(getHandle()));
	}

	/**
	 * Wraps the template handle with the two-argument fromHandle, using the same null-then-unref
	 * hand-off as the factories.
	 */
	public NTemplate getTemplate() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSubjectGetTemplate(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NTemplate value = NObject.fromHandle(hValue, NTemplate.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * The setTemplate overloads differ only in the native setter they call. Java picks one by the
	 * static type of the argument, so passing an FMRecord reaches NSubjectSetTemplateFM and a
	 * CBEFFRecord reaches NSubjectSetTemplateCbeff.
	 */
	public void setTemplate(NTemplate value) {
		if (value == null) throw new NullPointerException("value");
		NResult.check(NSubjectSetTemplate(getHandle(), value.getHandle()));
	}

	public void setTemplate(ANTemplate value) {
		if (value == null) throw new NullPointerException("value");
		NResult.check(NSubjectSetTemplateAN(getHandle(), value.getHandle()));
	}

	public void setTemplate(FMRecord value) {
		if (value == null) throw new NullPointerException("value");
		NResult.check(NSubjectSetTemplateFM(getHandle(), value.getHandle()));
	}

	public void setTemplate(FIRecord value) {
		if (value == null) throw new NullPointerException("value");
		NResult.check(NSubjectSetTemplateFI(getHandle(), value.getHandle()));
	}

	public void setTemplate(FCRecord value) {
		if (value == null) throw new NullPointerException("value");
		NResult.check(NSubjectSetTemplateFC(getHandle(), value.getHandle()));
	}

	public void setTemplate(IIRecord value) {
		if (value == null) throw new NullPointerException("value");
		NResult.check(NSubjectSetTemplateII(getHandle(), value.getHandle()));
	}

	public void setTemplate(CBEFFRecord value) {
		if (value == null) throw new NullPointerException("value");
		NResult.check(NSubjectSetTemplateCbeff(getHandle(), value.getHandle()));
	}

	/**
	 * Wraps the returned native buffer handle as an NBuffer, using the usual hand-off.
	 */
	public NBuffer getTemplateBuffer() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSubjectGetTemplateBuffer(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NBuffer value = NObject.fromHandle(hValue, NBuffer.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Asks native code for the buffer under the given format owner, type and version. A null
	 * version is rejected before any native call.
	 */
	public NBuffer getTemplateBuffer(short formatOwner, short formatType, NVersion version) {
		if (version == null) throw new NullPointerException("version");
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSubjectGetTemplateBufferWithFormatEx(getHandle(), formatOwner, formatType, version.getValue(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NBuffer value = NObject.fromHandle(hValue, NBuffer.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Null is rejected here. The buffer's handle is then passed to the native setter as it is.
	 */
	public void setTemplateBuffer(NBuffer value) {
		if (value == null) throw new NullPointerException("value");
		NResult.check(NSubjectSetTemplateBuffer(getHandle(), value.getHandle()));
	}

	/**
	 * Same as the one-argument setter, but with the format owner and type passed to native code.
	 */
	public void setTemplateBuffer(NBuffer value, short formatOwner, short formatType) {
		if (value == null) throw new NullPointerException("value");
		NResult.check(NSubjectSetTemplateBufferWithFormat(getHandle(), value.getHandle(), formatOwner, formatType));
	}

	/**
	 * Builds an ANTemplate from the subject. Only version is null-checked; the four strings are
	 * each wrapped into native strings before the call.
	 */
	public ANTemplate toANTemplate(NVersion version, String tot, String dai, String ori, String tcn) {
		if (version == null) throw new NullPointerException("version");
		HNObjectByReference rhValue = new HNObjectByReference();
		// Four nested try/finally blocks dispose the wrappers in reverse order of creation. If,
		// say, creating hOri throws, the finally blocks for hDai and hTot still run.
		NStringWrapper hTot = new NStringWrapper(tot);
		try {
			NStringWrapper hDai = new NStringWrapper(dai);
			try {
				NStringWrapper hOri = new NStringWrapper(ori);
				try {
					NStringWrapper hTcn = new NStringWrapper(tcn);
					try {
						// All four wrapper handles stay alive until the native call returns,
						// because disposal happens only as the nested finally blocks unwind.
						NResult.check(NSubjectToANTemplateN(getHandle(), version.getValue(), hTot.getHandle(), hDai.getHandle(), hOri.getHandle(), hTcn.getHandle(), rhValue));
						HNObject hValue = rhValue.getValue();
						try {
							ANTemplate value = NObject.fromHandle(hValue, ANTemplate.class);
							hValue = null;
							return value;
						} finally {
							NObject.unref(hValue);
						}
					} finally {
						hTcn.dispose();
					}
				} finally {
					hOri.dispose();
				}
			} finally {
				hDai.dispose();
			}
		} finally {
			hTot.dispose();
		}
	}

	/**
	 * Same shape as the other record exports: null checks on standard and version, one native
	 * conversion, then the null-then-unref hand-off.
	 */
	public FCRecord toFCRecord(BDIFStandard standard, NVersion version) {
		if (standard == null) throw new NullPointerException("standard");
		if (version == null) throw new NullPointerException("version");
		HNObjectByReference rhValue = new HNObjectByReference();
		// standard.getValue() goes in as an int and version.getValue() as a short, matching the
		// native signature.
		NResult.check(NSubjectToFCRecord(getHandle(), standard.getValue(), version.getValue(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			FCRecord value = NObject.fromHandle(hValue, FCRecord.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * FIRecord export, with the same checks and hand-off.
	 */
	public FIRecord toFIRecord(BDIFStandard standard, NVersion version) {
		if (standard == null) throw new NullPointerException("standard");
		if (version == null) throw new NullPointerException("version");
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSubjectToFIRecord(getHandle(), standard.getValue(), version.getValue(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			FIRecord value = NObject.fromHandle(hValue, FIRecord.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Delegates with flags 0 to the flag-taking overload, which calls the Ex native variant.
	 */
	public FMRecord toFMRecord(BDIFStandard standard, NVersion version) {
		return toFMRecord(standard, version, 0);
	}

	/**
	 * The flags argument reaches NSubjectToFMRecordEx unchanged.
	 */
	public FMRecord toFMRecord(BDIFStandard standard, NVersion version, int flags) {
		if (standard == null) throw new NullPointerException("standard");
		if (version == null) throw new NullPointerException("version");
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSubjectToFMRecordEx(getHandle(), standard.getValue(), version.getValue(), flags, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			FMRecord value = NObject.fromHandle(hValue, FMRecord.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Adds a third required argument, the minutia format, which is passed as its int value.
	 */
	public FMCRecord toFMCRecord(BDIFStandard standard, NVersion version, FMCRMinutiaFormat minutiaFormat) {
		if (standard == null) throw new NullPointerException("standard");
		if (version == null) throw new NullPointerException("version");
		if (minutiaFormat == null) throw new NullPointerException("minutiaFormat");
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSubjectToFMCRecord(getHandle(), standard.getValue(), version.getValue(), minutiaFormat.getValue(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			FMCRecord value = NObject.fromHandle(hValue, FMCRecord.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * IIRecord export, with the same checks and hand-off.
	 */
	public IIRecord toIIRecord(BDIFStandard standard, NVersion version) {
		if (standard == null) throw new NullPointerException("standard");
		if (version == null) throw new NullPointerException("version");
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSubjectToIIRecord(getHandle(), standard.getValue(), version.getValue(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			IIRecord value = NObject.fromHandle(hValue, IIRecord.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Adapts the voice list to NObjectCollection. Each protected hook receives the owner's handle
	 * and returns the native status code unchanged. The hooks for range removal, filling a
	 * caller-supplied array and removal by value throw UnsupportedOperationException. Whole-list
	 * reads go through getAllOutNative, which supportsGetAllOut reports as available.
	 */
	public static final class VoiceCollection extends NObjectCollection<NVoice> {
		VoiceCollection(NSubject owner) {
			super(NVoice.class, owner);
		}

		@Override protected int clearNative(HNObject handle) {
			return NSubjectClearVoices(handle);
		}

		/**
		 * Fetches one voice handle by index into rhValue.
		 */
		@Override protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NSubjectGetVoice(handle, index, rhValue);
		}

		@Override protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetVoiceCapacity(handle, rValue);
		}

		/**
		 * Capacity reads and writes go to native code; the Java side keeps no size or capacity of
		 * its own.
		 */
		@Override protected int setCapacityNative(HNObject handle, int value) {
			return NSubjectSetVoiceCapacity(handle, value);
		}

		@Override protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetVoiceCount(handle, rValue);
		}

		/**
		 * Removes by index only; removal by value is one of the hooks that throw.
		 */
		@Override protected int removeNative(HNObject handle, int index) {
			return NSubjectRemoveVoiceAt(handle, index);
		}

		@Override protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override protected int getAllNative(HNObject handle, NObjectArray<NVoice> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Native code returns an array pointer and a count through the two out-parameters, instead
		 * of filling an array the caller supplies.
		 */
		@Override protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NSubjectGetVoices(handle, rarhValues, rValueCount);
		}

		@Override protected int setNative(HNObject handle, int index, HNObject hValue) {
			return NSubjectSetVoice(handle, index, hValue);
		}

		/**
		 * Appends the value and reports its new index through rIndex. addNative below is the
		 * insert-at-index path.
		 */
		@Override protected int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			return NSubjectAddVoice(handle, hValue, rIndex);
		}

		@Override protected int addNative(HNObject handle, int index, HNObject hValue) {
			return NSubjectInsertVoice(handle, index, hValue);
		}

		@Override protected int removeWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NSubjectAddVoicesCollectionChanged(hObject, hCallback);
		}

		@Override protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NSubjectRemoveVoicesCollectionChanged(hObject, hCallback);
		}

		@Override protected boolean supportsGetAllOut() {
			return true;
		}

		/**
		 * Reports collection-changed support, which pairs with the add and remove callback hooks
		 * above.
		 */
		@Override protected boolean supportsCollectionChanged() {
			return true;
		}

		/**
		 * Maps a subject back to its voices view. getObjectToCollection creates a new instance of
		 * this stateless class on each call.
		 */
		private static final class ObjectToCollection implements NTypes.TargetTransform {
			@Override public Object transform(NObject target) {
				return ((NSubject)target).getVoices();
			}
		}

		@Override protected NTypes.TargetTransform getObjectToCollection() {
			return new ObjectToCollection();
		}
	}

	/**
	 * Palm list, wired like VoiceCollection but to the palm native functions.
	 */
	public static final class PalmCollection extends NObjectCollection<NPalm> {
		PalmCollection(NSubject owner) {
			super(NPalm.class, owner);
		}

		@Override protected int clearNative(HNObject handle) {
			return NSubjectClearPalms(handle);
		}

		@Override protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NSubjectGetPalm(handle, index, rhValue);
		}

		@Override protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetPalmCapacity(handle, rValue);
		}

		@Override protected int setCapacityNative(HNObject handle, int value) {
			return NSubjectSetPalmCapacity(handle, value);
		}

		@Override protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetPalmCount(handle, rValue);
		}

		@Override protected int removeNative(HNObject handle, int index) {
			return NSubjectRemovePalmAt(handle, index);
		}

		@Override protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override protected int getAllNative(HNObject handle, NObjectArray<NPalm> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NSubjectGetPalms(handle, rarhValues, rValueCount);
		}

		@Override protected int setNative(HNObject handle, int index, HNObject hValue) {
			return NSubjectSetPalm(handle, index, hValue);
		}

		@Override protected int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			return NSubjectAddPalm(handle, hValue, rIndex);
		}

		/**
		 * Insert at a given index, through NSubjectInsertPalm.
		 */
		@Override protected int addNative(HNObject handle, int index, HNObject hValue) {
			return NSubjectInsertPalm(handle, index, hValue);
		}

		@Override protected int removeWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NSubjectAddPalmsCollectionChanged(hObject, hCallback);
		}

		@Override protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NSubjectRemovePalmsCollectionChanged(hObject, hCallback);
		}

		@Override protected boolean supportsGetAllOut() {
			return true;
		}

		@Override protected boolean supportsCollectionChanged() {
			return true;
		}

		private static final class ObjectToCollection implements NTypes.TargetTransform {
			@Override public Object transform(NObject target) {
				return ((NSubject)target).getPalms();
			}
		}

		@Override protected NTypes.TargetTransform getObjectToCollection() {
			return new ObjectToCollection();
		}
	}

	/**
	 * Iris list, with the same wiring to the iris native functions.
	 */
	public static final class IrisCollection extends NObjectCollection<NIris> {
		IrisCollection(NSubject owner) {
			super(NIris.class, owner);
		}

		@Override protected int clearNative(HNObject handle) {
			return NSubjectClearIrises(handle);
		}

		@Override protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NSubjectGetIris(handle, index, rhValue);
		}

		@Override protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetIrisCapacity(handle, rValue);
		}

		@Override protected int setCapacityNative(HNObject handle, int value) {
			return NSubjectSetIrisCapacity(handle, value);
		}

		@Override protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetIrisCount(handle, rValue);
		}

		@Override protected int removeNative(HNObject handle, int index) {
			return NSubjectRemoveIrisAt(handle, index);
		}

		@Override protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override protected int getAllNative(HNObject handle, NObjectArray<NIris> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NSubjectGetIrises(handle, rarhValues, rValueCount);
		}

		@Override protected int setNative(HNObject handle, int index, HNObject hValue) {
			return NSubjectSetIris(handle, index, hValue);
		}

		@Override protected int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			return NSubjectAddIris(handle, hValue, rIndex);
		}

		@Override protected int addNative(HNObject handle, int index, HNObject hValue) {
			return NSubjectInsertIris(handle, index, hValue);
		}

		@Override protected int removeWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NSubjectAddIrisesCollectionChanged(hObject, hCallback);
		}

		@Override protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NSubjectRemoveIrisesCollectionChanged(hObject, hCallback);
		}

		@Override protected boolean supportsGetAllOut() {
			return true;
		}

		@Override protected boolean supportsCollectionChanged() {
			return true;
		}

		private static final class ObjectToCollection implements NTypes.TargetTransform {
			@Override public Object transform(NObject target) {
				return ((NSubject)target).getIrises();
			}
		}

		@Override protected NTypes.TargetTransform getObjectToCollection() {
			return new ObjectToCollection();
		}
	}

	/**
	 * Face list, with the same wiring to the face native functions.
	 */
	public static final class FaceCollection extends NObjectCollection<NFace> {
		FaceCollection(NSubject owner) {
			super(NFace.class, owner);
		}

		@Override protected int clearNative(HNObject handle) {
			return NSubjectClearFaces(handle);
		}

		@Override protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NSubjectGetFace(handle, index, rhValue);
		}

		@Override protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetFaceCapacity(handle, rValue);
		}

		@Override protected int setCapacityNative(HNObject handle, int value) {
			return NSubjectSetFaceCapacity(handle, value);
		}

		@Override protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetFaceCount(handle, rValue);
		}

		@Override protected int removeNative(HNObject handle, int index) {
			return NSubjectRemoveFaceAt(handle, index);
		}

		@Override protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override protected int getAllNative(HNObject handle, NObjectArray<NFace> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NSubjectGetFaces(handle, rarhValues, rValueCount);
		}

		@Override protected int setNative(HNObject handle, int index, HNObject hValue) {
			return NSubjectSetFace(handle, index, hValue);
		}

		@Override protected int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			return NSubjectAddFace(handle, hValue, rIndex);
		}

		@Override protected int addNative(HNObject handle, int index, HNObject hValue) {
			return NSubjectInsertFace(handle, index, hValue);
		}

		@Override protected int removeWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NSubjectAddFacesCollectionChanged(hObject, hCallback);
		}

		@Override protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NSubjectRemoveFacesCollectionChanged(hObject, hCallback);
		}

		@Override protected boolean supportsGetAllOut() {
			return true;
		}

		@Override protected boolean supportsCollectionChanged() {
			return true;
		}

		private static final class ObjectToCollection implements NTypes.TargetTransform {
			@Override public Object transform(NObject target) {
				return ((NSubject)target).getFaces();
			}
		}

		@Override protected NTypes.TargetTransform getObjectToCollection() {
			return new ObjectToCollection();
		}
	}

	/**
	 * Finger list, with the same wiring to the finger native functions; the owner's getFingers()
	 * returns this object.
	 */
	public static final class FingerCollection extends NObjectCollection<NFinger> {
		FingerCollection(NSubject owner) {
			super(NFinger.class, owner);
		}

		@Override protected int clearNative(HNObject handle) {
			return NSubjectClearFingers(handle);
		}

		@Override protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NSubjectGetFinger(handle, index, rhValue);
		}

		@Override protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetFingerCapacity(handle, rValue);
		}

		@Override protected int setCapacityNative(HNObject handle, int value) {
			return NSubjectSetFingerCapacity(handle, value);
		}

		@Override protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetFingerCount(handle, rValue);
		}

		@Override protected int removeNative(HNObject handle, int index) {
			return NSubjectRemoveFingerAt(handle, index);
		}

		@Override protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override protected int getAllNative(HNObject handle, NObjectArray<NFinger> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NSubjectGetFingers(handle, rarhValues, rValueCount);
		}

		@Override protected int setNative(HNObject handle, int index, HNObject hValue) {
			return NSubjectSetFinger(handle, index, hValue);
		}

		@Override protected int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			return NSubjectAddFinger(handle, hValue, rIndex);
		}

		@Override protected int addNative(HNObject handle, int index, HNObject hValue) {
			return NSubjectInsertFinger(handle, index, hValue);
		}

		@Override protected int removeWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NSubjectAddFingersCollectionChanged(hObject, hCallback);
		}

		@Override protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NSubjectRemoveFingersCollectionChanged(hObject, hCallback);
		}

		@Override protected boolean supportsGetAllOut() {
			return true;
		}

		@Override protected boolean supportsCollectionChanged() {
			return true;
		}

		/**
		 * Same reverse mapping as the other object collections, here to getFingers().
		 */
		private static final class ObjectToCollection implements NTypes.TargetTransform {
			@Override public Object transform(NObject target) {
				return ((NSubject)target).getFingers();
			}
		}

		@Override protected NTypes.TargetTransform getObjectToCollection() {
			return new ObjectToCollection();
		}
	}

	/**
	 * Read-only view of matching results. Only the element read, the count and the whole-list read
	 * reach native code; the collection-changed hooks and getObjectToCollection throw
	 * UnsupportedOperationException.
	 */
	public static final class MatchingResultCollection extends NObjectReadOnlyCollection<NMatchingResult> {
		/**
		 * The constructor is protected, unlike the package-private constructors of the editable
		 * object collections.
		 */
		protected MatchingResultCollection(NSubject owner) {
			super(NMatchingResult.class, owner);
		}

		@Override protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NSubjectGetMatchingResult(handle, index, rhValue);
		}

		@Override protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetMatchingResultCount(handle, rValue);
		}

		@Override protected int getAllNative(HNObject handle, NObjectArray<NMatchingResult> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Whole-list read through the pointer-and-count out-parameters, enabled by
		 * supportsGetAllOut below.
		 */
		@Override protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NSubjectGetMatchingResults(handle, rarhValues, rValueCount);
		}

		@Override protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		@Override protected boolean supportsGetAllOut() {
			return true;
		}

		/**
		 * The only collection in this class that overrides isCache, and it answers false.
		 */
		@Override protected boolean isCache() {
			return false;
		}
	}

	/**
	 * Enum collection of NEPosition values, which cross the native boundary as ints. Get, set,
	 * insert, append, remove at index, clear and capacity reach native functions, while the other
	 * hooks throw UnsupportedOperationException.
	 */
	public static final class MissingEyeCollection extends NEnumCollection<NEPosition> {
		protected MissingEyeCollection(NSubject owner) {
			super(NEPosition.class, owner);
		}

		/**
		 * Native code returns the position at the index as an int through rValue.
		 */
		@Override protected int getNative(HNObject handle, int index, IntByReference rValue) {
			return NSubjectGetMissingEye(handle, index, rValue);
		}

		@Override protected int getAllNative(HNObject handle, NEnumArray<NEPosition> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			return NSubjectGetMissingEyes(handle, rarValues, rValueCount);
		}

		@Override protected int setNative(HNObject handle, int index, int value) {
			return NSubjectSetMissingEye(handle, index, value);
		}

		/**
		 * The value-only addNative throws, but appending still works through
		 * addWithOutIndexNative, the hook that supportsAddWithOutIndex below reports as available.
		 */
		@Override protected int addNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		@Override protected int addWithOutIndexNative(HNObject handle, int value, IntByReference rIndex) {
			return NSubjectAddMissingEye(handle, value, rIndex);
		}

		/**
		 * The three-argument addNative inserts at an index through the native insert function.
		 */
		@Override protected int addNative(HNObject handle, int index, int value) {
			return NSubjectInsertMissingEye(handle, index, value);
		}

		@Override protected int removeWithOutIndexNative(HNObject handle, int value, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override protected int clearNative(HNObject handle) {
			return NSubjectClearMissingEyes(handle);
		}

		@Override protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetMissingEyeCapacity(handle, rValue);
		}

		@Override protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetMissingEyeCount(handle, rValue);
		}

		/**
		 * Removes by index; removal by value throws.
		 */
		@Override protected int removeNative(HNObject handle, int index) {
			return NSubjectRemoveMissingEyeAt(handle, index);
		}

		@Override protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override protected int setCapacityNative(HNObject handle, int value) {
			return NSubjectSetMissingEyeCapacity(handle, value);
		}

		@Override protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		@Override protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override protected boolean supportsGetAllOut() {
			return true;
		}
	}

	/**
	 * Same design as MissingEyeCollection, holding NFPosition values through the missing-finger
	 * native functions.
	 */
	public static final class MissingFingerCollection extends NEnumCollection<NFPosition> {
		protected MissingFingerCollection(NSubject owner) {
			super(NFPosition.class, owner);
		}

		@Override protected int getNative(HNObject handle, int index, IntByReference rValue) {
			return NSubjectGetMissingFinger(handle, index, rValue);
		}

		@Override protected int getAllNative(HNObject handle, NEnumArray<NFPosition> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			return NSubjectGetMissingFingers(handle, rarValues, rValueCount);
		}

		@Override protected int setNative(HNObject handle, int index, int value) {
			return NSubjectSetMissingFinger(handle, index, value);
		}

		/**
		 * The value-only append throws here too; addWithOutIndexNative is the append path.
		 */
		@Override protected int addNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		@Override protected int addWithOutIndexNative(HNObject handle, int value, IntByReference rIndex) {
			return NSubjectAddMissingFinger(handle, value, rIndex);
		}

		@Override protected int addNative(HNObject handle, int index, int value) {
			return NSubjectInsertMissingFinger(handle, index, value);
		}

		@Override protected int removeWithOutIndexNative(HNObject handle, int value, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override protected int clearNative(HNObject handle) {
			return NSubjectClearMissingFingers(handle);
		}

		@Override protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetMissingFingerCapacity(handle, rValue);
		}

		@Override protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetMissingFingerCount(handle, rValue);
		}

		@Override protected int removeNative(HNObject handle, int index) {
			return NSubjectRemoveMissingFingerAt(handle, index);
		}

		@Override protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override protected int setCapacityNative(HNObject handle, int value) {
			return NSubjectSetMissingFingerCapacity(handle, value);
		}

		@Override protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		@Override protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override protected boolean supportsGetAllOut() {
			return true;
		}
	}

	/**
	 * Collection of other NSubject objects linked to this one. Unlike the modality lists, the
	 * index-taking addNative throws, leaving addWithOutIndexNative as the hook that adds an entry.
	 */
	public static final class RelatedSubjectCollection extends NObjectCollection<NSubject> {
		RelatedSubjectCollection(NSubject owner) {
			super(NSubject.class, owner);
		}

		@Override protected int clearNative(HNObject handle) {
			return NSubjectClearRelatedSubjects(handle);
		}

		@Override protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NSubjectGetRelatedSubject(handle, index, rhValue);
		}

		@Override protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetRelatedSubjectCapacity(handle, rValue);
		}

		@Override protected int setCapacityNative(HNObject handle, int value) {
			return NSubjectSetRelatedSubjectCapacity(handle, value);
		}

		@Override protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetRelatedSubjectCount(handle, rValue);
		}

		@Override protected int removeNative(HNObject handle, int index) {
			return NSubjectRemoveRelatedSubjectAt(handle, index);
		}

		@Override protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override protected int getAllNative(HNObject handle, NObjectArray<NSubject> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NSubjectGetRelatedSubjects(handle, rarhValues, rValueCount);
		}

		/**
		 * Replaces the related subject at an index.
		 */
		@Override protected int setNative(HNObject handle, int index, HNObject hValue) {
			return NSubjectSetRelatedSubject(handle, index, hValue);
		}

		@Override protected int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			return NSubjectAddRelatedSubject(handle, hValue, rIndex);
		}

		/**
		 * Insert at an index throws for this list.
		 */
		@Override protected int addNative(HNObject handle, int index, HNObject hValue) {
			throw new UnsupportedOperationException();
		}

		@Override protected int removeWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NSubjectAddRelatedSubjectsCollectionChanged(hObject, hCallback);
		}

		@Override protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NSubjectRemoveRelatedSubjectsCollectionChanged(hObject, hCallback);
		}

		@Override protected boolean supportsGetAllOut() {
			return true;
		}

		@Override protected boolean supportsCollectionChanged() {
			return true;
		}

		private static final class ObjectToCollection implements NTypes.TargetTransform {
			@Override public Object transform(NObject target) {
				// Maps a subject back to getRelatedSubjects().
				return ((NSubject)target).getRelatedSubjects();
			}
		}

		@Override protected NTypes.TargetTransform getObjectToCollection() {
			return new ObjectToCollection();
		}
	}

	/**
	 * Native entry points bound by Native.register in the static initializer. Each returns an int
	 * status code, and results come back through the ByReference out-parameters.
	 */
	private static native int NSubjectAddFace(HNObject handle, HNObject hValue, IntByReference rIndex);

	private static native int NSubjectAddFacesCollectionChanged(HNObject hObject, HNCallback hCallback);

	private static native int NSubjectAddFinger(HNObject handle, HNObject hValue, IntByReference rIndex);

	private static native int NSubjectAddFingersCollectionChanged(HNObject hObject, HNCallback hCallback);

	private static native int NSubjectAddIris(HNObject handle, HNObject hValue, IntByReference rIndex);

	private static native int NSubjectAddIrisesCollectionChanged(HNObject hObject, HNCallback hCallback);

	private static native int NSubjectAddMissingEye(HNObject handle, int value, IntByReference rIndex);

	private static native int NSubjectAddMissingFinger(HNObject handle, int value, IntByReference rIndex);

	private static native int NSubjectAddPalm(HNObject handle, HNObject hValue, IntByReference rIndex);

	private static native int NSubjectAddPalmsCollectionChanged(HNObject hObject, HNCallback hCallback);

	private static native int NSubjectAddRelatedSubject(HNObject handle, HNObject hValue, IntByReference rIndex);

	private static native int NSubjectAddRelatedSubjectsCollectionChanged(HNObject hObject, HNCallback hCallback);

	private static native int NSubjectAddVoice(HNObject handle, HNObject hValue, IntByReference rIndex);

	private static native int NSubjectAddVoicesCollectionChanged(HNObject hObject, HNCallback hCallback);

	private static native int NSubjectClear(HNObject handle);

	private static native int NSubjectClearFaces(HNObject handle);

	private static native int NSubjectClearFingers(HNObject handle);

	private static native int NSubjectClearIrises(HNObject handle);

	private static native int NSubjectClearMissingEyes(HNObject handle);

	private static native int NSubjectClearMissingFingers(HNObject handle);

	private static native int NSubjectClearPalms(HNObject handle);

	private static native int NSubjectClearRelatedSubjects(HNObject handle);

	private static native int NSubjectClearVoices(HNObject handle);

	/**
	 * Writes the new subject's handle into rhValue; only create() calls it.
	 */
	private static native int NSubjectCreate(HNObjectByReference rhValue);

	/**
	 * Takes the file name as an HNString handle, which is why fromFile builds an NStringWrapper
	 * first.
	 */
	private static native int NSubjectCreateFromFileN(HNString hFileName, int flags, HNObjectByReference rhSubject);

	private static native int NSubjectCreateFromFileWithFormatN(HNString hFileName, short formatOwner, short formatType, int flags, HNObjectByReference rhSubject);

	/**
	 * size is the readable length passed in and rSize the consumed length written back; the
	 * flag-less ByteBuffer overload of fromMemory calls it.
	 */
	private static native int NSubjectCreateFromMemory(ByteBuffer buffer, NativeSize size, int flags, NativeSizeByReference rSize, HNObjectByReference rhSubject);

	private static native int NSubjectCreateFromMemoryN(HNObject hBuffer, int flags, NativeSizeByReference rSize, HNObjectByReference rhSubject);

	private static native int NSubjectCreateFromMemoryWithFormat(ByteBuffer buffer, NativeSize size, short formatOwner, short formatType, int flags, NativeSizeByReference rSize, HNObjectByReference rhSubject);

	/**
	 * NBuffer counterpart, taking a buffer handle in place of a ByteBuffer and size pair.
	 */
	private static native int NSubjectCreateFromMemoryWithFormatN(HNObject hBuffer, short formatOwner, short formatType, int flags, NativeSizeByReference rSize, HNObjectByReference rhSubject);

	private static native int NSubjectCreateFromStream(HNObject hStream, int flags, HNObjectByReference rhSubject);

	private static native int NSubjectCreateFromStreamWithFormat(HNObject hStream, short formatOwner, short formatType, int flags, HNObjectByReference rhSubject);

	/**
	 * Hands back an error object handle that getError converts and then releases.
	 */
	private static native int NSubjectGetError(HNObject handle, HNObjectByReference rhValue);

	private static native int NSubjectGetFace(HNObject handle, int index, HNObjectByReference rhValue);

	private static native int NSubjectGetFaceCapacity(HNObject handle, IntByReference rValue);

	private static native int NSubjectGetFaceCount(HNObject handle, IntByReference rValue);

	/**
	 * Whole-list readers such as this return an array pointer through rarhValues and its length
	 * through rValueCount; they back the getAllOutNative hooks.
	 */
	private static native int NSubjectGetFaces(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NSubjectGetFinger(HNObject handle, int index, HNObjectByReference rhValue);

	private static native int NSubjectGetFingerCapacity(HNObject handle, IntByReference rValue);

	private static native int NSubjectGetFingerCount(HNObject handle, IntByReference rValue);

	private static native int NSubjectGetFingers(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NSubjectGetGender(HNObject handle, IntByReference rValue);

	private static native int NSubjectGetId(HNObject handle, HNStringByReference rhValue);

	private static native int NSubjectGetIris(HNObject handle, int index, HNObjectByReference rhValue);

	private static native int NSubjectGetIrisCapacity(HNObject handle, IntByReference rValue);

	private static native int NSubjectGetIrisCount(HNObject handle, IntByReference rValue);

	private static native int NSubjectGetIrises(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NSubjectGetMatchingResult(HNObject handle, int index, HNObjectByReference rhValue);

	private static native int NSubjectGetMatchingResultCount(HNObject handle, IntByReference rValue);

	private static native int NSubjectGetMatchingResults(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NSubjectGetMissingEye(HNObject handle, int index, IntByReference rValue);

	private static native int NSubjectGetMissingEyeCapacity(HNObject handle, IntByReference rValue);

	private static native int NSubjectGetMissingEyeCount(HNObject handle, IntByReference rValue);

	/**
	 * Enum-list readers return int values rather than object handles.
	 */
	private static native int NSubjectGetMissingEyes(HNObject handle, PointerByReference rarValues, IntByReference rValueCount);

	private static native int NSubjectGetMissingFinger(HNObject handle, int index, IntByReference rValue);

	private static native int NSubjectGetMissingFingerCapacity(HNObject handle, IntByReference rValue);

	private static native int NSubjectGetMissingFingerCount(HNObject handle, IntByReference rValue);

	private static native int NSubjectGetMissingFingers(HNObject handle, PointerByReference rarValues, IntByReference rValueCount);

	private static native int NSubjectGetPalm(HNObject handle, int index, HNObjectByReference rhValue);

	private static native int NSubjectGetPalmCapacity(HNObject handle, IntByReference rValue);

	private static native int NSubjectGetPalmCount(HNObject handle, IntByReference rValue);

	private static native int NSubjectGetPalms(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);

	/**
	 * Returns an HNString that the Java caller frees after conversion.
	 */
	private static native int NSubjectGetQueryString(HNObject handle, HNStringByReference rhValue);

	private static native int NSubjectGetRelatedSubject(HNObject handle, int index, HNObjectByReference rhValue);

	private static native int NSubjectGetRelatedSubjectCapacity(HNObject handle, IntByReference rValue);

	private static native int NSubjectGetRelatedSubjectCount(HNObject handle, IntByReference rValue);

	private static native int NSubjectGetRelatedSubjects(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NSubjectGetStatistics(HNObject handle, HNObjectByReference rhValue);

	private static native int NSubjectGetStatus(HNObject handle, IntByReference rValue);

	private static native int NSubjectGetTemplate(HNObject handle, HNObjectByReference rhValue);

	private static native int NSubjectGetTemplateBuffer(HNObject handle, HNObjectByReference rhValue);

	/**
	 * Takes the version as a short, after the format owner and type.
	 */
	private static native int NSubjectGetTemplateBufferWithFormatEx(HNObject handle, short formatOwner, short formatType, short version, HNObjectByReference rhValue);

	private static native int NSubjectGetVoice(HNObject handle, int index, HNObjectByReference rhValue);

	private static native int NSubjectGetVoiceCapacity(HNObject handle, IntByReference rValue);

	private static native int NSubjectGetVoiceCount(HNObject handle, IntByReference rValue);

	private static native int NSubjectGetVoices(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NSubjectInsertFace(HNObject handle, int index, HNObject hValue);

	private static native int NSubjectInsertFinger(HNObject handle, int index, HNObject hValue);

	private static native int NSubjectInsertIris(HNObject handle, int index, HNObject hValue);

	private static native int NSubjectInsertMissingEye(HNObject handle, int index, int value);

	private static native int NSubjectInsertMissingFinger(HNObject handle, int index, int value);

	private static native int NSubjectInsertPalm(HNObject handle, int index, HNObject hValue);

	private static native int NSubjectInsertRelatedSubject(HNObject handle, int index, HNObject hValue);

	private static native int NSubjectInsertVoice(HNObject handle, int index, HNObject hValue);

	/**
	 * The flag is read back through BooleanByReference.
	 */
	private static native int NSubjectIsMultipleSubjects(HNObject handle, BooleanByReference rValue);

	private static native int NSubjectRemoveFaceAt(HNObject handle, int index);

	private static native int NSubjectRemoveFacesCollectionChanged(HNObject hObject, HNCallback hCallback);

	private static native int NSubjectRemoveFingerAt(HNObject handle, int index);

	private static native int NSubjectRemoveFingersCollectionChanged(HNObject hObject, HNCallback hCallback);

	private static native int NSubjectRemoveIrisAt(HNObject handle, int index);

	private static native int NSubjectRemoveIrisesCollectionChanged(HNObject hObject, HNCallback hCallback);

	private static native int NSubjectRemoveMissingEyeAt(HNObject handle, int index);

	private static native int NSubjectRemoveMissingFingerAt(HNObject handle, int index);

	private static native int NSubjectRemovePalmAt(HNObject handle, int index);

	private static native int NSubjectRemovePalmsCollectionChanged(HNObject hObject, HNCallback hCallback);

	private static native int NSubjectRemoveRelatedSubjectAt(HNObject handle, int index);

	private static native int NSubjectRemoveRelatedSubjectsCollectionChanged(HNObject hObject, HNCallback hCallback);

	private static native int NSubjectRemoveVoiceAt(HNObject handle, int index);

	private static native int NSubjectRemoveVoicesCollectionChanged(HNObject hObject, HNCallback hCallback);

	private static native int NSubjectSetFace(HNObject handle, int index, HNObject hValue);

	private static native int NSubjectSetFaceCapacity(HNObject handle, int value);

	private static native int NSubjectSetFinger(HNObject handle, int index, HNObject hValue);

	private static native int NSubjectSetFingerCapacity(HNObject handle, int value);

	/**
	 * Takes the NGender code as a plain int.
	 */
	private static native int NSubjectSetGender(HNObject handle, int value);

	private static native int NSubjectSetIdN(HNObject handle, HNString hValue);

	private static native int NSubjectSetIris(HNObject handle, int index, HNObject hValue);

	private static native int NSubjectSetIrisCapacity(HNObject handle, int value);

	private static native int NSubjectSetMissingEye(HNObject handle, int index, int value);

	private static native int NSubjectSetMissingEyeCapacity(HNObject handle, int value);

	private static native int NSubjectSetMissingFinger(HNObject handle, int index, int value);

	private static native int NSubjectSetMissingFingerCapacity(HNObject handle, int value);

	/**
	 * Takes a plain Java boolean.
	 */
	private static native int NSubjectSetMultipleSubjects(HNObject handle, boolean value);

	private static native int NSubjectSetPalm(HNObject handle, int index, HNObject hValue);

	private static native int NSubjectSetPalmCapacity(HNObject handle, int value);

	private static native int NSubjectSetQueryStringN(HNObject handle, HNString hValue);

	private static native int NSubjectSetRelatedSubject(HNObject handle, int index, HNObject hValue);

	private static native int NSubjectSetRelatedSubjectCapacity(HNObject handle, int value);

	/**
	 * Each template setter takes the subject handle followed by the record's handle.
	 */
	private static native int NSubjectSetTemplate(HNObject handle, HNObject hValue);

	private static native int NSubjectSetTemplateAN(HNObject handle, HNObject hValue);

	private static native int NSubjectSetTemplateBuffer(HNObject handle, HNObject hValue);

	/**
	 * The format owner and type follow the buffer handle, in the order setTemplateBuffer passes
	 * them.
	 */
	private static native int NSubjectSetTemplateBufferWithFormat(HNObject handle, HNObject hValue, short formatOwner, short formatType);

	private static native int NSubjectSetTemplateCbeff(HNObject handle, HNObject hValue);

	private static native int NSubjectSetTemplateFC(HNObject handle, HNObject hValue);

	private static native int NSubjectSetTemplateFI(HNObject handle, HNObject hValue);

	private static native int NSubjectSetTemplateFM(HNObject handle, HNObject hValue);

	private static native int NSubjectSetTemplateII(HNObject handle, HNObject hValue);

	private static native int NSubjectSetVoice(HNObject handle, int index, HNObject hValue);

	private static native int NSubjectSetVoiceCapacity(HNObject handle, int value);

	/**
	 * The four string handles follow the version, in the order toANTemplate wraps tot, dai, ori
	 * and tcn.
	 */
	private static native int NSubjectToANTemplateN(HNObject handle, short version, HNString hTot, HNString hDai, HNString hOri, HNString hTcn, HNObjectByReference rhValue);

	private static native int NSubjectToFCRecord(HNObject handle, int standard, short version, HNObjectByReference rhValue);

	private static native int NSubjectToFIRecord(HNObject handle, int standard, short version, HNObjectByReference rhValue);

	/**
	 * minutiaFormat is the int value of FMCRMinutiaFormat.
	 */
	private static native int NSubjectToFMCRecord(HNObject handle, int standard, short version, int minutiaFormat, HNObjectByReference rhValue);

	/**
	 * The flag-taking form; both toFMRecord overloads end here.
	 */
	private static native int NSubjectToFMRecordEx(HNObject handle, int standard, short version, int flags, HNObjectByReference rhValue);

	private static native int NSubjectToIIRecord(HNObject handle, int standard, short version, HNObjectByReference rhValue);

	/**
	 * Used both by nativeTypeOf and by the callback registered with NTypeMap.
	 */
	private static native int NSubjectTypeOf(HNObjectByReference rhValue);
}
