package com.pelnenor.samples.npflpv;

import android.widget.Toast;

class HistoryDownloadSuccessRunnable implements Runnable {
	final WelcomeActivity.GetVerificationHistory task;

	HistoryDownloadSuccessRunnable(WelcomeActivity.GetVerificationHistory task) {
		this.task = task;
	}

	@Override
	public void run() {
		Toast.makeText(task.activity.getApplicationContext(), "Verification history data downloaded successfully.", Toast.LENGTH_SHORT).show();
	}
}
