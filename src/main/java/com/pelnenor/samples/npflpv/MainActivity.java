/*
 * Shows one pensioner's record and the active verification exercise, read from the app's local
 * SQLite database, and uploads pending verification rows to a server. onCreate opens the database
 * read-only three times: once for the pensioner, once for that pensioner's verification rows, and
 * once for settings rows with status 1. The last row of each query is kept in fields that feed the
 * text views and the decoded photo. Each button gets its listener from a helper method: two launch
 * biometric activities by component name, and the upload button checks connectivity and pending
 * rows before starting a background task. That task posts rows as JSON and marks a row uploaded
 * when the server replies with the quoted word Successful.
 */
package com.pelnenor.samples.npflpv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {
	
	ImageButton buttonClose;
	Button buttonFingerVerif, buttonIrisVerif, buttonUpload, buttonHistory;
	
	TextView textPenNo, textSurname, textPhone, textCategory, textUpload, textVerified, textVExercise, textVDateStart, textVDateEnd;
	ImageView imageViewPicture;
	
	/**
	 * Helper whose getVerifiedPensionersForSync query supplies the rows that both the upload
	 * button and the background task count and send.
	 */
	DatabaseHelper myDB;
	
	/**
	 * Created in the task's onPreExecute and dismissed in onPostExecute; it stays null until the
	 * first upload starts.
	 */
	private ProgressDialog pDialog;
	
	/**
	 * Filled from tbl_pensioner in onCreate; penno then becomes the parameter of the verification
	 * query.
	 */
	String id = "";
	String penno = "";
	String sname = "";
	String phone = "";
	String cat = "";
	String upload = "";
	/**
	 * Display text for the upload state, set in onCreate to "--", "No" or "Yes"; the "0" start
	 * value is always replaced.
	 */
	String has_uploaded = "0";
	String picture;
	String maskedPhone;
	
	/**
	 * Raw has_uploaded column from the last matching verification row; it stays null when the
	 * pensioner has none.
	 */
	String has_uploaded_db;
	String has_verified;
	
	/**
	 * Title and dates of the last settings row whose status is 1.
	 */
	String title;
	String date_from;
	String date_to;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//Lock to Portrait Orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.activity_main);
		
		myDB = new DatabaseHelper(this);		
		
		buttonClose = (ImageButton) findViewById(R.id.buttonClose);
		buttonFingerVerif = (Button) findViewById(R.id.buttonFingerVerif);
		buttonIrisVerif = (Button) findViewById(R.id.buttonIrisVerif);
		buttonUpload = (Button) findViewById(R.id.buttonUpload);
		buttonHistory = (Button) findViewById(R.id.buttonHistory);
		
		textPenNo = (TextView) findViewById(R.id.textPenNo);
		textSurname = (TextView) findViewById(R.id.textSurname);
		textPhone = (TextView) findViewById(R.id.textPhone);
		textCategory = (TextView) findViewById(R.id.textCategory);
		textUpload = (TextView) findViewById(R.id.textUpload);
		textVerified = (TextView) findViewById(R.id.textVerified);
		textVExercise = (TextView) findViewById(R.id.textVExercise);
		textVDateStart = (TextView) findViewById(R.id.textVDateStart);
		textVDateEnd = (TextView) findViewById(R.id.textVDateEnd);
		
		imageViewPicture = (ImageView) findViewById(R.id.imageViewPicture);
		
		// Listeners are attached only after every view lookup above, since each helper uses its
		// button field.
		onButtonCloseClick();
		onButtonFingerVerifClick();
		onButtonIrisVerifClick();
		onButtonUploadClick();
		onButtonHistoryClick();
		
		// Each of the three reads below opens and closes its own read-only connection on the same
		// database file.
		File npflmismobileDBPath = getDatabasePath(DatabaseHelper.DATABASE_NAME);
    	SQLiteDatabase myDataBase;
    	String selectQuery;
		myDataBase = SQLiteDatabase.openDatabase(npflmismobileDBPath.toString(), null, SQLiteDatabase.OPEN_READONLY);
    	selectQuery = "SELECT id, pen_no, surname, phone, pstatus, picture FROM tbl_pensioner";
    	Cursor cursor = myDataBase.rawQuery(selectQuery, null);
    	// With several rows the loop overwrites the fields on each pass, so the last row returned
    	// is the one shown; with no rows the fields keep their empty defaults and picture stays
    	// null.
    	if(cursor.moveToFirst()){
    		do {
    			id = cursor.getString(cursor.getColumnIndex("id"));
    			penno = cursor.getString(cursor.getColumnIndex("pen_no"));
    			sname = cursor.getString(cursor.getColumnIndex("surname"));
    			phone = cursor.getString(cursor.getColumnIndex("phone"));
    			cat = cursor.getString(cursor.getColumnIndex("pstatus"));
    			picture = cursor.getString(cursor.getColumnIndex("picture"));
    		} while (cursor.moveToNext());
    	
    	}
    	cursor.close();
    	myDataBase.close();
    	
    	myDataBase = SQLiteDatabase.openDatabase(npflmismobileDBPath.toString(), null, SQLiteDatabase.OPEN_READONLY);
    	selectQuery = "SELECT a.vid, a.title, a.date_from, a.date_to, a.status, b.ver_id, b.has_uploaded "
			+ "FROM tbl_verif_settings a, tbl_verification b "
			+ "WHERE a.vid = b.ver_id "
			+ "AND b.pen_no = ? ";
    	// The pen number is bound as a parameter rather than joined into the SQL text.
    	Cursor cursor2 = myDataBase.rawQuery(selectQuery, new String[] { String.valueOf(penno) });
    	if(cursor2.moveToFirst()){
    		do {
    			has_uploaded_db = cursor2.getString(cursor2.getColumnIndex("has_uploaded"));
    		} while (cursor2.moveToNext());
    	
    	}
    	cursor2.close();
    	myDataBase.close();
    	
    	// With no matching verification row the label is "--"; otherwise the last row's
    	// has_uploaded decides, where only "0" maps to No and any other value maps to Yes.
    	if (cursor2.getCount() == 0) {
			has_uploaded = "--";
    	} else {
			if (has_uploaded_db.equals("0")) {
				has_uploaded = "No";
			} else {
				has_uploaded = "Yes";
			}
    	}
    	
    	// Has Verified is "--" when no verification row exists and "Yes" when at least one does.
    	if (has_uploaded.equals("--")) {
    		has_verified = "--";
    	} else {
    		if (cursor2.getCount() == 0) {
				has_verified = "No";
	    	} else {
				has_verified = "Yes";
	    	}
    	}
    	
    	myDataBase = SQLiteDatabase.openDatabase(npflmismobileDBPath.toString(), null, SQLiteDatabase.OPEN_READONLY);
    	selectQuery = "SELECT a.vid, a.title, a.date_from, a.date_to, a.status "
			+ "FROM tbl_verif_settings a "
			+ "WHERE a.status = 1 ";
    	Cursor cursor3 = myDataBase.rawQuery(selectQuery, null);
    	if(cursor3.moveToFirst()){
    		do {
    			title = cursor3.getString(cursor3.getColumnIndex("title"));
    			date_from = cursor3.getString(cursor3.getColumnIndex("date_from"));
    			date_to = cursor3.getString(cursor3.getColumnIndex("date_to"));
    		} while (cursor3.moveToNext());
    	
    	}
    	cursor3.close();
    	myDataBase.close();
    	
    	String VExercise;
    	String VExerciseStart;
    	String VExerciseEnd;
    	
    	// With no active settings row all three exercise labels show "--".
    	if (cursor3.getCount() == 0) {
    		VExercise = "--";
    		VExerciseStart = "--";
    		VExerciseEnd = "--";
    	} else {
    		VExercise = title;
    		VExerciseStart = date_from;
    		VExerciseEnd = date_to;
    	}
    	
    	// The first seven characters are replaced with seven asterisks, so "0241234567" is shown
    	// as "*******567"; substring needs a phone of at least seven characters.
    	maskedPhone = phone.replaceFirst(phone.substring(0, 7), "*******");

    	// show the details
    	textPenNo.setText(" Pension No.: " + penno);
    	textSurname.setText(" Surname: " + sname);
    	textPhone.setText(" Phone: " + maskedPhone);
    	textCategory.setText(" Category: " + cat);
    	textVerified.setText(" Has Verified: " + has_verified);
    	textUpload.setText(" Has Upload: " + has_uploaded);
    	
    	// VERIFICATION EXCERCISE SETTING
    	textVExercise.setText(" Active verification: " + VExercise);
    	textVDateStart.setText(" Start Date: " + VExerciseStart);
    	textVDateEnd.setText(" End Date: " + VExerciseEnd);
    	
    	// IMAGE
    	byte[] decodedString = Base64.decode(picture, Base64.DEFAULT);
		Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    	imageViewPicture.setImageBitmap(decodedByte);
    	
	}
	
	public void onButtonCloseClick() {
		buttonClose.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The switch on the view id ties the listener to its own button; any other id
					// reaches default and does nothing.
					switch (v.getId()) {
						case R.id.buttonClose:
							// Starts WelcomeActivity without finishing this activity, so it stays
							// on the back stack.
							Intent i = new Intent(MainActivity.this, WelcomeActivity.class);
							startActivity(i);
							break;			
						default:
							break;
					}
				}
			}
		);
	}
	
	public void onButtonFingerVerifClick() {
		buttonFingerVerif.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
						case R.id.buttonFingerVerif:
							try{
								// The target is named by a flattened package/class string and
								// launched as a launcher main intent; if no such activity is
								// registered, startActivity throws ActivityNotFoundException and a
								// toast is shown instead.
								Intent intent = new Intent(Intent.ACTION_MAIN);
					    		    intent.setComponent(ComponentName.unflattenFromString("com.pelnenor.samples.npflpv/com.pelnenor.samples.npflpv.fingers.FingerVerif"));
					    		    intent.addCategory(Intent.CATEGORY_LAUNCHER);
					    		    startActivity(intent);
							}catch(ActivityNotFoundException anfe){
								Toast.makeText(MainActivity.this, "Biometric SDK not configured on this device. Fingerprint operations is terminated", Toast.LENGTH_SHORT).show();
			    		    }
							break;
						default:
							break;
					}
				}
			}
		);
	}
	
	public void onButtonIrisVerifClick() {
		buttonIrisVerif.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
						case R.id.buttonIrisVerif:
							try{
								Intent intent = new Intent(Intent.ACTION_MAIN);
					    		    // Same launch pattern as the fingerprint button, pointing at
					    		    // the iris activity.
					    		    intent.setComponent(ComponentName.unflattenFromString("com.pelnenor.samples.npflpv/com.pelnenor.samples.npflpv.irises.IrisActivity"));
					    		    intent.addCategory(Intent.CATEGORY_LAUNCHER);
					    		    startActivity(intent);
							}catch(ActivityNotFoundException anfe){
								Toast.makeText(MainActivity.this, "Biometric SDK not configured on this device. Iris operation is terminated", Toast.LENGTH_SHORT).show();
			    		    }
							break;
						default:
							break;
					}
				}
			}
		);
	}
	
	public void onButtonHistoryClick() {
		buttonHistory.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
						case R.id.buttonHistory:
							Intent i = new Intent(MainActivity.this, HistoryViewActivity.class);
							startActivity(i);
							break;
						default:
							break;
					}
				}
			}
		);
	}

	public void onButtonUploadClick() {
		buttonUpload.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
						case R.id.buttonUpload:
							// Both checks run on the UI thread before the task starts; the
							// pending-rows cursor here is only counted.
							if (checkConnectivity() == 0) {
								Toast.makeText(MainActivity.this, "No internet available. Process terminated.", Toast.LENGTH_SHORT).show();
								return;
							}
							
							Cursor res = myDB.getVerifiedPensionersForSync();
							if (res.getCount() == 0) {
								Toast.makeText(MainActivity.this, "There is no Pensioner verification data pending upload on this device.", Toast.LENGTH_SHORT).show();
					    		return;
					    	}
							
							// A new task instance is made on each click, since an AsyncTask can
							// execute only once.
							new PostPensionersVerificationData().execute();
							
							break;
						default:
							break;
					}
				}
			}
		);
	}
	
	/**
	 * Returns 1 only when an active network exists and reports itself both connected and
	 * available; otherwise 0, including when getActiveNetworkInfo returns null.
	 */
	private int checkConnectivity() {
	    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

	    // If activeNetwork is null, it means there is no connection
	    if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable()) {
	        return 1; 
	    }

	    return 0;
	}
	
	/**
	 * Runs the upload off the UI thread: onPreExecute shows a dialog the user cannot cancel,
	 * doInBackground sends one request per row, and onPostExecute dismisses the dialog and shows a
	 * toast.
	 */
	private class PostPensionersVerificationData extends AsyncTask<Void, Void, Void> {
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        // Showing progress dialog
	        pDialog = new ProgressDialog(MainActivity.this);
	        pDialog.setMessage("Uploading pensioner(s) verification data. Please wait...");
	        pDialog.setCancelable(false);
	        pDialog.show();
	    }

	    @Override
	    protected Void doInBackground(Void... params) {
	    	// Re-queries on the background thread instead of reusing the cursor from the click
	    	// handler.
	    	Cursor res = myDB.getVerifiedPensionersForSync();
	    	if (res.getCount() == 0) {
	    		// Toasts must be shown from the UI thread
	    		runOnUiThread(new Runnable() {
	    			@Override
	    			public void run() {
	    				Toast.makeText(MainActivity.this, "No pending pensioner(s) verification data for upload found.", Toast.LENGTH_SHORT).show();
	    			}
	    		});
	    		return null;
	    	}
	    	JSONArray resultSet = new JSONArray();
	    	res.moveToFirst();
	        // Each pass builds one JSON object from the current row, with column names as keys and
	        // null values sent as empty strings.
	        while (res.isAfterLast() == false) {
	            int totalColumn = res.getColumnCount();
	            JSONObject rowObject = new JSONObject();
	            for (int i = 0; i < totalColumn; i++) {
	                if (res.getColumnName(i) != null) {
	                    try {
	                        if (res.getString(i) != null) {
	                            Log.d("TAG_NAME", res.getString(i));
	                            rowObject.put(res.getColumnName(i), res.getString(i));

	                        } else {
	                            rowObject.put(res.getColumnName(i), "");
	                        }

	                    } catch (Exception e) {
	                        Log.d("TAG_NAME", e.getMessage());
	                    }
	                }
	            }

	            // resultSet is never cleared, so the array grows: the request sent for the third
	            // row carries rows one to three.
	            resultSet.put(rowObject);
	            Log.d("TAG_NAME", resultSet.toString());
	 
	            String requestString = resultSet.toString();
	            // WelcomeActivity.apiUrl builds the endpoint URL from the script name.
	            String url = WelcomeActivity.apiUrl(MainActivity.this, "android_to_cloud_post_verification_data.php");
	            HttpURLConnection conn;
				try {
					// conn is used only to disconnect after an IOException below; the request
					// itself goes through urlConnection.
					conn = (HttpURLConnection) new URL(url).openConnection();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
	            try {
					JSONObject result = new JSONObject();

					HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
					urlConnection.setRequestProperty("Content-Type", "application/json");
					// The read timeout is 50 seconds and the connect timeout 55 seconds, both
					// given in milliseconds.
					urlConnection.setReadTimeout(50000);
					urlConnection.setConnectTimeout(55000);
					urlConnection.setRequestMethod("POST");
					urlConnection.setDoInput(true);
					urlConnection.setDoOutput(true);

					DataOutputStream printout = new DataOutputStream(urlConnection.getOutputStream());

					// The body is the URL-encoded JSON text written with writeUTF, which puts a
					// two-byte length before the encoded bytes.
					printout.writeUTF(URLEncoder.encode(requestString,"UTF-8"));
					Log.d("json out DEBUG: ", requestString);

					//deploy json data
					printout.flush();
					printout.close();

					//receive response as inputStream
					BufferedReader input = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
		    		// Only the first response line is read, and it is compared with a JSON string
		    		// literal below.
		    		String line = input.readLine();
		    		
		    		Log.d("Response code: ", line);			

					urlConnection.disconnect();
					
					// The reply must be exactly "Successful" including its double quotes; any
					// other line leaves the row pending for a later upload.
					if (line.equals("\"Successful\"")) {
						File npflmismobileDBPath = getDatabasePath(DatabaseHelper.DATABASE_NAME);
				    	SQLiteDatabase myDataBase = SQLiteDatabase.openDatabase(npflmismobileDBPath.toString(), null, SQLiteDatabase.OPEN_READWRITE);
						// Marks the row just sent, using the id column of the cursor's current
						// row.
						String updateSql = "UPDATE tbl_verification SET has_uploaded = 1 WHERE id = ?";
					    SQLiteStatement delStmt = myDataBase.compileStatement(updateSql);
					    String verificationId = res.getString(res.getColumnIndex("id"));
					    // A null id leaves the parameter unbound, so it is NULL and the update
					    // matches no row.
					    if (verificationId != null) {
					    	delStmt.bindString(1, verificationId);
					    }
					    delStmt.execute();
					    myDataBase.close();
					    
					}
				
				} catch (IOException e) {
					// On an I/O failure the row stays pending and the loop moves on to the next
					// row.
					conn.disconnect();
				}
			    
			    res.moveToNext();
			}
	        res.close();
			return null;
	    }
	    
	    @Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        // Dismiss the progress dialog
	        if (pDialog.isShowing())
	            pDialog.dismiss();
	        // The toast is shown after the loop finishes, whatever the server replied to each
	        // request.
	        Toast.makeText(getApplicationContext(), "Pensioner(s) verification data uploaded successfully.", Toast.LENGTH_LONG).show();
	    }
	}
}
