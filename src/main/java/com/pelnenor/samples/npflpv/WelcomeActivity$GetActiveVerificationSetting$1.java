package com.pelnenor.samples.npflpv;

import android.widget.Toast;

class NoInternetRunnable implements Runnable {
	final WelcomeActivity.GetActiveVerificationSetting task;

	NoInternetRunnable(WelcomeActivity.GetActiveVerificationSetting task) {
		this.task = task;
	}

	@Override
	public void run() {
		if (task.activity.checkConnectivity() == 0) {
			Toast.makeText(task.activity, "No internet available. Process terminated.", Toast.LENGTH_SHORT).show();
			return;
		}
	}
}
