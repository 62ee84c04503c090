package com.pelnenor.samples.npflpv;

import android.widget.Toast;

class HistoryNoInternetRunnable implements Runnable {
	final WelcomeActivity.GetVerificationHistory task;

	HistoryNoInternetRunnable(WelcomeActivity.GetVerificationHistory task) {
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
