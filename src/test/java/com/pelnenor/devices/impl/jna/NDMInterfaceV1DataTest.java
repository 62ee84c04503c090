/*
 * Drives NDMInterfaceV1Data's focus-region callbacks through real JNA function pointers into a
 * FocusCamera instance. defineModule generates a concrete subclass once per class, setUp creates a
 * fresh one per test, and entry builds a data object without its constructor, points its intrf at
 * the camera and wraps the matching anonymous callback as a native Function. The tests check how a
 * RectF is turned into four floats and back, and how a missing region is reported.
 */
package com.pelnenor.devices.impl.jna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.pelnenor.devices.impl.NDMInterfaceV1;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.sun.jna.Callback;
import com.sun.jna.CallbackReference;
import com.sun.jna.Function;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import sun.misc.Unsafe;

/**
 * Calls the focus-region entries through JNA, as the native device manager does. The structure's
 * constructor hands its callbacks to the core library, so it is made without it and each
 * callback is made on it directly.
 */
public class NDMInterfaceV1DataTest {

	/** A camera module with only the focus region; the class that stands for it leaves the rest out. */
	public abstract static class FocusCamera implements NDMInterfaceV1 {
		/**
		 * Value handed out by the get callback; null means no region.
		 */
		RectF region;
		/**
		 * Last value the set callback received.
		 */
		RectF regionSet;

		/**
		 * The generated subclass's constructor invokes this through INVOKESPECIAL, so it must stay
		 * public and take no arguments.
		 */
		public FocusCamera() {
		}

		@Override
		public RectF getCameraFocusRegion(Pointer pDevice) {
			return region;
		}

		@Override
		public void setCameraFocusRegion(Pointer pDevice, RectF value, Pointer pParam) {
			regionSet = value;
		}
	}

	/**
	 * Defined once per class and shared by every test.
	 */
	private static Class<?> module;
	private FocusCamera camera;

	@BeforeClass
	public static void defineModule() throws Exception {
		// A proxy would load every type that the interface names, some of them bound to the engine.
		String superName = Type.getInternalName(FocusCamera.class);
		// Flag 0 computes neither frames nor stack sizes, hence the explicit visitMaxs(1, 1): one
		// stack slot and one local, both for this.
		ClassWriter writer = new ClassWriter(0);
		// The class sits in FocusCamera's package under the same name plus "Module" and is not
		// marked abstract, so it can be instantiated though it adds no methods.
		writer.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, superName + "Module", null, superName, null);
		MethodVisitor init = writer.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
		init.visitVarInsn(Opcodes.ALOAD, 0);
		init.visitMethodInsn(Opcodes.INVOKESPECIAL, superName, "<init>", "()V", false);
		init.visitInsn(Opcodes.RETURN);
		init.visitMaxs(1, 1);
		writer.visitEnd();
		// privateLookupIn gives a lookup in FocusCamera's package, and defineClass only accepts a
		// class in that same package.
		module = MethodHandles.privateLookupIn(FocusCamera.class, MethodHandles.lookup()).defineClass(writer.toByteArray());
	}

	@Before
	public void setUp() throws Exception {
		// A new instance per test keeps region and regionSet from carrying over.
		camera = (FocusCamera) module.getConstructor().newInstance();
	}

	private Function entry(String callbackInterface) throws Exception {
		Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
		theUnsafe.setAccessible(true);
		// allocateInstance creates the object without running any constructor.
		NDMInterfaceV1Data data = (NDMInterfaceV1Data) ((Unsafe) theUnsafe.get(null)).allocateInstance(NDMInterfaceV1Data.class);
		Field intrf = NDMInterfaceV1Data.class.getDeclaredField("intrf");
		intrf.setAccessible(true);
		// The callbacks reach the camera through this field, so it must be set before any is
		// invoked.
		intrf.set(data, camera);
		// Probes the anonymous classes $1, $2, ... in order with no upper bound; if none matches,
		// Class.forName ends the loop with ClassNotFoundException.
		for (int i = 1;; i++) {
			Class<?> proc = Class.forName(NDMInterfaceV1Data.class.getName() + "$" + i);
			// Matches on the simple name of the first interface the class implements.
			if (proc.getInterfaces().length > 0 && proc.getInterfaces()[0].getSimpleName().equals(callbackInterface)) {
				// The constructor takes the enclosing data object as its argument.
				Constructor<?> constructor = proc.getDeclaredConstructors()[0];
				constructor.setAccessible(true);
				// getFunctionPointer creates a native stub for the callback, and wrapping it as a
				// Function makes invokeInt go through native code back into Java.
				return Function.getFunction(CallbackReference.getFunctionPointer((Callback) constructor.newInstance(data)));
			}
		}
	}

	@Test
	public void focusRegionCallbacksCarryTheRectangle() throws Exception {
		// Left 10, top 20, right 30, bottom 60.
		camera.region = new RectF(10, 20, 30, 60);
		// 16 bytes hold four 4-byte floats.
		Memory rect = new Memory(16);
		BooleanByReference hasValue = new BooleanByReference();

		// The arguments are the device, the output rectangle and the output flag; 0 is the result
		// expected on success.
		assertEquals(0, entry("NDMInterfaceGetCameraFocusRegion").invokeInt(new Object[] {null, rect, hasValue}));
		assertTrue(hasValue.getValue());
		// Read as 10, 20, 20, 40: left, top, then width 30 - 10 and height 60 - 20.
		assertEquals(10, rect.getFloat(0), 0);
		assertEquals(20, rect.getFloat(4), 0);
		assertEquals(20, rect.getFloat(8), 0);
		assertEquals(40, rect.getFloat(12), 0);

		// Only left changes, so width 20 and height 40 give right 25 and bottom 60.
		rect.setFloat(0, 5);
		assertEquals(0, entry("NDMInterfaceSetCameraFocusRegion").invokeInt(new Object[] {null, rect, null}));
		assertEquals(new RectF(5, 20, 25, 60), camera.regionSet);
	}

	@Test
	public void noFocusRegionIsReportedAsNoValue() throws Exception {
		Memory rect = new Memory(16);
		// Filled with 7 and a true flag beforehand, so the assertions show both are overwritten.
		rect.setFloat(0, 7);
		BooleanByReference hasValue = new BooleanByReference(true);

		assertEquals(0, entry("NDMInterfaceGetCameraFocusRegion").invokeInt(new Object[] {null, rect, hasValue}));
		assertFalse(hasValue.getValue());
		// With no region, the first float is written as 0 rather than left at 7.
		assertEquals(0, rect.getFloat(0), 0);
	}
}
