package com.pelnenor.samples.npflpv;

import android.widget.Toast;

class NoActiveExerciseRunnable implements Runnable {
	final WelcomeActivity.GetActiveVerificationSetting task;

	NoActiveExerciseRunnable(WelcomeActivity.GetActiveVerificationSetting task) {
		this.task = task;
	}

	@Override
	public void run() {
		Toast.makeText(task.activity, "Unable to download verification data from server. No active verification exercise at the moment.", Toast.LENGTH_SHORT).show();
	}
}
