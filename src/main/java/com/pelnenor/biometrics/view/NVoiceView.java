/*
 * Shows a voice's status, whether voice is detected, and its sound level as three text lines and a
 * horizontal progress bar. The listeners on the voice, its objects collection and the tracked
 * NSAttributes only call invalidate; onDraw then reads the current values into the child widgets.
 * setVoice moves subscriptions from the old voice to the new one. One NSAttributes is tracked at a
 * time: the first existing object, or an item added later.
 */
package com.pelnenor.biometrics.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnenor.biometrics.NSAttributes;
import com.pelnenor.biometrics.NVoice;
import com.pelnenor.util.NCollectionChangedAction;
import com.pelnenor.util.event.NCollectionChangeEvent;
import com.pelnenor.util.event.NCollectionChangeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Shows voice recording status and current sound level value.
 */
public class NVoiceView extends LinearLayout {
	private NVoice mVoice;
	/**
	 * Single attributes object whose property changes are followed; null when none is tracked.
	 */
	private NSAttributes mAttributes;

	private TextView tfStatus;
	private TextView tfVoiceActivity;
	private TextView tfSoundLevel;
	private ProgressBar pbSoundLevel;


	/**
	 * Only a "Status" change triggers a redraw; other voice properties are ignored.
	 */
	private final PropertyChangeListener voicePropertyChanged = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if ("Status".equals(evt.getPropertyName())) { //$NON-NLS-1$
				invalidate();
			}
		}
	};

	private final PropertyChangeListener attributesPropertyChanged = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if ("SoundLevel".equals(evt.getPropertyName()) || //$NON-NLS-1$
				"IsVoiceDetected".equals(evt.getPropertyName())) { //$NON-NLS-1$
				invalidate();
			}
		}
	};

	/**
	 * Events whose source collection belongs to another voice are ignored. On ADD, only the first
	 * new item becomes the tracked attributes. On REMOVE, tracking stops whichever item was
	 * removed.
	 */
	private final NCollectionChangeListener objectsCollectionChanged = new NCollectionChangeListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void collectionChanged(NCollectionChangeEvent event) {
			if (NCollectionChangedAction.ADD == event.getAction()) {
				if (NVoiceView.this.mVoice.equals(((NVoice.ObjectCollection) event.getSource()).getOwner())) {
					mAttributes = (NSAttributes) event.getNewItems().get(0);
					mAttributes.addPropertyChangeListener(attributesPropertyChanged);
				}
			} else if (NCollectionChangedAction.REMOVE == event.getAction()) {
				if (NVoiceView.this.mVoice.equals(((NVoice.ObjectCollection) event.getSource()).getOwner())) {
					if (mAttributes != null) {
						mAttributes.removePropertyChangeListener(attributesPropertyChanged);
						mAttributes = null;
					}
				}
			}
		}
	};

	/**
	 * Listeners are attached first, then the object at index 0, if there is one, becomes the
	 * tracked attributes.
	 */
	private void subscribeToVoiceEvents() {
		if (mVoice != null) {
			mVoice.getObjects().addCollectionChangeListener(objectsCollectionChanged);
			mVoice.addPropertyChangeListener(voicePropertyChanged);
			if (mVoice.getObjects().size() > 0) {
				mAttributes = mVoice.getObjects().get(0);
				mAttributes.addPropertyChangeListener(attributesPropertyChanged);
			}
		}
	}

	/**
	 * The tracked attributes are detached even when no voice is set.
	 */
	private void unsubscribeFromVoiceEvents() {
		if (mVoice != null) {
			mVoice.getObjects().removeCollectionChangeListener(objectsCollectionChanged);
			mVoice.removePropertyChangeListener(voicePropertyChanged);
		}

		if (mAttributes != null) {
			mAttributes.removePropertyChangeListener(attributesPropertyChanged);
			mAttributes = null;
		}
	}

	public NVoiceView(Context context) {
		super(context);
		initComponents();
	}

	public NVoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initComponents();
	}

	public NVoiceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initComponents();
	}

	private void initComponents() {
		// LinearLayout otherwise skips onDraw, and onDraw is where the labels and bar are
		// refreshed, so invalidate calls would change nothing on screen.
		setWillNotDraw(false);

		tfStatus = new TextView(getContext());
		tfStatus.setText("Status");
		tfStatus.setTextSize(20);
		tfStatus.setGravity(Gravity.CENTER_HORIZONTAL);

		tfVoiceActivity = new TextView(getContext());
		tfVoiceActivity.setText("Voice activity");
		tfVoiceActivity.setTextSize(20);
		tfVoiceActivity.setGravity(Gravity.CENTER_HORIZONTAL);

		tfSoundLevel = new TextView(getContext());
		tfSoundLevel.setText("Sound level");
		tfSoundLevel.setTextSize(20);
		tfSoundLevel.setGravity(Gravity.CENTER_HORIZONTAL);

		// The horizontal style makes setProgress show a filled bar; its height is 50 px.
		pbSoundLevel = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
		pbSoundLevel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 50));

		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setGravity(Gravity.CENTER);

		addView(tfStatus);
		addView(tfVoiceActivity);
		addView(tfSoundLevel);
		addView(pbSoundLevel);
	}

	/**
	 * Gets voice to display.
	 */
	public NVoice getVoice() {
		return mVoice;
	}

	/**
	 * Sets voice to display.
	 */
	public void setVoice(NVoice voice) {
		// Setting the same voice again does nothing.
		if (mVoice != voice) {
			unsubscribeFromVoiceEvents();
			mVoice = voice;
			subscribeToVoiceEvents();
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mVoice != null) tfStatus.setText(String.format("Status: %s", mVoice.getStatus()));
			else tfStatus.setText("Status: None");

		if (mAttributes != null) {
			tfVoiceActivity.setText(String.format("Voice detected: %s", mAttributes.isVoiceDetected() ? "Yes" : "No"));
			// The level is clamped to [0,1] and scaled to the default 0–100 progress range, so
			// 0.37 gives 37, 1.4 gives 100 and -0.2 gives 0.
			double level = Math.min(Math.max(0, mAttributes.getSoundLevel()), 1);
			pbSoundLevel.setProgress((int)(100 * level));
		} else {
			tfVoiceActivity.setText("Voice detected: No");
			pbSoundLevel.setProgress(0);
		}
	}
}
