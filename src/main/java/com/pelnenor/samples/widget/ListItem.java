package com.pelnenor.samples.widget;

/**
 * One row of a sample list: a title, an optional subtitle and whether the row shows an arrow.
 */
public class ListItem {

	private final String mText1;
	private final String mText2;
	private final boolean mShowArrow;

	public ListItem(String text1) {
		this(text1, null);
	}

	public ListItem(String text1, String text2) {
		this(text1, text2, false);
	}

	public ListItem(String text1, String text2, boolean showArrow) {
		mText1 = text1;
		mText2 = text2;
		mShowArrow = showArrow;
	}

	public String getText1() {
		return mText1;
	}

	public String getText2() {
		return mText2;
	}

	public boolean isShowArrow() {
		return mShowArrow;
	}
}
