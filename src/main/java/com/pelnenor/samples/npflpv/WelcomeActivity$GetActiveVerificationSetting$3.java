package com.pelnenor.samples.npflpv;

import android.widget.Toast;

import org.json.JSONException;

class JsonErrorRunnable implements Runnable {
	final WelcomeActivity.GetActiveVerificationSetting task;
	final JSONException error;

	JsonErrorRunnable(WelcomeActivity.GetActiveVerificationSetting task, JSONException error) {
		this.task = task;
		this.error = error;
	}

	@Override
	public void run() {
		Toast.makeText(task.activity.getApplicationContext(), "Json parsing error: " + error.getMessage(), Toast.LENGTH_LONG).show();
	}
}
