package com.pelnenor.samples.npflpv;

import android.widget.Toast;

import org.json.JSONException;

class HistoryJsonErrorRunnable implements Runnable {
	final WelcomeActivity.GetVerificationHistory task;
	final JSONException error;

	HistoryJsonErrorRunnable(WelcomeActivity.GetVerificationHistory task, JSONException error) {
		this.task = task;
		this.error = error;
	}

	@Override
	public void run() {
		Toast.makeText(task.activity.getApplicationContext(), "Json parsing error: " + error.getMessage(), Toast.LENGTH_LONG).show();
	}
}
