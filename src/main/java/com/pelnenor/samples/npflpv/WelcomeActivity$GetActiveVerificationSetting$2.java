package com.pelnenor.samples.npflpv;

import android.widget.Toast;

class DownloadSuccessRunnable implements Runnable {
	final WelcomeActivity.GetActiveVerificationSetting task;

	DownloadSuccessRunnable(WelcomeActivity.GetActiveVerificationSetting task) {
		this.task = task;
	}

	@Override
	public void run() {
		Toast.makeText(task.activity.getApplicationContext(), "Verification data downloaded successfully.", Toast.LENGTH_SHORT).show();
	}
}
