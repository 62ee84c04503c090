/*
 * Shows every stored pensioner verification as an HTML list in a WebView, with one block per row
 * giving title, date, time, mode and whether it was uploaded. It reads the rows through
 * DatabaseHelper, escapes each value, and loads the assembled page with a bundled font. When no
 * rows exist it shows a short message and leaves the WebView empty. A close button returns the
 * user to MainActivity.
 */
package com.pelnenor.samples.npflpv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

public class HistoryViewActivity extends Activity{
	
	WebView webView, wv;
	DatabaseHelper myDB;
	ImageButton buttonClose;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			  this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Setting screen to run portrait only
		setContentView(R.layout.activity_history_view);
		
		myDB = new DatabaseHelper(this);
		buttonClose = (ImageButton) findViewById(R.id.buttonClose);
		
		// The close listener is attached before the history query, so the button still works when
		// the method returns early because no rows exist.
		onButtonCloseClick();
		
			Cursor cursor = myDB.getPensionersVerificationHistory();
			
			// With no rows, the cursor is closed and the method returns before the WebView is set
			// up, so the page stays blank.
			if(cursor.getCount() == 0){
				Toast.makeText(this, "No pensioner verification history is found on this device.", Toast.LENGTH_SHORT).show();
				cursor.close();
				return;
			}
				
				String has_uploaded = null;
				StringBuffer buffer=new StringBuffer(); 
				if (cursor.moveToFirst()) {
					do {

						// The INTEGER column is read as text, so only the value 0 maps to No and
						// any other value maps to Yes.
						if(cursor.getString(cursor.getColumnIndex("has_uploaded")).equals("0")){
							has_uploaded = "No";
						}else{
							has_uploaded = "Yes";
						}
						
					// String.valueOf turns a null column into the text null, which htmlEncode then
					// escapes like any other value, so an empty field shows as null.
					buffer.append("<body style='font-family: @font/ruluko'><b>Title:</b> "+TextUtils.htmlEncode(String.valueOf(cursor.getString(cursor.getColumnIndex("ver_name"))))+"<br>");
	    			buffer.append("<b>Date:</b> "+TextUtils.htmlEncode(String.valueOf(cursor.getString(cursor.getColumnIndex("ver_date"))))+"<br>");
	    			buffer.append("<b>Time:</b> "+TextUtils.htmlEncode(String.valueOf(cursor.getString(cursor.getColumnIndex("ver_time"))))+"<br>");
	    			buffer.append("<b>Mode:</b> "+ TextUtils.htmlEncode(String.valueOf(cursor.getString(cursor.getColumnIndex("ver_mode"))))+"<br>");
	    			buffer.append("<b>Uploaded:</b> "+has_uploaded+"<br>");
	    			buffer.append("<hr>\n");	

				} while (cursor.moveToNext());
				}
				cursor.close();
			
			//Showing the history as HTML in a WebView
				webView = (WebView) findViewById(R.id.webView);
				webView.setWebViewClient(new WebViewClient() {
				
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
    					// Loading the link in this same view and returning true keeps navigation
    					// inside the WebView.
    					view.loadUrl(url);
							return true;
							}
					});
				
				// The font face named arial is defined from the bundled ruluko.ttf asset, so the
				// body style below draws text in that font.
				String head1 = "<head><style>" +
						"@font-face {font-family: 'arial';src: url('file:///android_asset/fonts/ruluko.ttf');}body {font-family: 'verdana';}"+
						"</style></head>";
				
				String text2 = "<html>"+head1+"<body style='font-family: arial'>" +buffer.toString()+ "</body></html>";
					
				webView.getSettings().setJavaScriptEnabled(true); // enable javascript
				webView.getSettings().setBuiltInZoomControls(true);
				webView.getSettings().setAllowFileAccess(true);
				webView.loadDataWithBaseURL("", text2, "text/html", "utf-8", "");
		
	}
	
	public void onButtonCloseClick() {
        
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.buttonClose) 
                {
                	// Starts MainActivity with a plain intent rather than finishing this activity,
                	// so this screen stays on the back stack.
                	Intent i = new Intent(HistoryViewActivity.this, MainActivity.class);
     				startActivity(i);
                } 
            }
        });
    }
	
}
