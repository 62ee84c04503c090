package com.pelnenor.samples.npflpv;

import android.widget.Toast;

class HistoryNoRecordRunnable implements Runnable {
	final WelcomeActivity.GetVerificationHistory task;

	HistoryNoRecordRunnable(WelcomeActivity.GetVerificationHistory task) {
		this.task = task;
	}

	@Override
	public void run() {
		Toast.makeText(task.activity, "Unable to download verification history data from server. No existing record", Toast.LENGTH_SHORT).show();
	}
}
