package com.pelnenor.licensing.gui;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
