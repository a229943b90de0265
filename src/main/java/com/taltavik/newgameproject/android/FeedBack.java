/*
 * Shows a feedback form with name, email and message fields and submit and cancel buttons, using
 * the same borderless, width-adjusted dialog setup as the other dialogs. Submit percent-encodes
 * the three fields into a query string and sends it to a fixed endpoint through PlatformService.
 * It then dismisses the form, notifies ScreenLevelClearBeatEmUp and shows a thank-you message.
 * Cancel only notifies the screen and dismisses. Both buttons use their own anonymous listeners.
 */
package com.taltavik.newgameproject.android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.taltavik.newgameproject.beatemup.gui.screens.ScreenLevelClearBeatEmUp;
import com.taltavik.platform.PlatformService;
import com.taltavik.streetfight.R;

public class FeedBack extends Dialog implements android.view.View.OnClickListener {
	public Context context;
	public EditText nameField, emailField, messageField;
	public Button submitButton,cancelButton;
	public Typeface typeface;
	
	@Override
	public void onClick(android.view.View b) {
		
	}

	public FeedBack(Context ctx) {
		super(ctx);
		this.context = ctx;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.a);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = getWindow(); lp.copyFrom(window.getAttributes());
		
		// Same rule as the other dialogs: only a false resource value stretches the form to full
		// screen width.
		boolean tablet = ctx.getResources().getBoolean(R.bool.a);
		if(!tablet) {
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		typeface = Typeface.createFromAsset(ctx.getAssets(), "donotdelete/dialog_font.ttf");
		// These views must exist in the inflated layout, or the listener setup below fails on a
		// null button.
		emailField = (EditText) findViewById(R.id.e);
		nameField = (EditText) findViewById(R.id.d);
		messageField = (EditText) findViewById(R.id.c);
		submitButton = (Button) findViewById(R.id.g);
		cancelButton = (Button) findViewById(R.id.b);
		
		submitButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				String message=messageField.getText().toString();
				String name=nameField.getText().toString();
				String email=emailField.getText().toString();
				 
				 // Uri.Builder percent-encodes each value, so a message like "a&b" is sent as
				 // a%26b and cannot split into an extra parameter.
				 Uri.Builder builder = new Uri.Builder();
				  builder.appendQueryParameter("name", name);
				  builder.appendQueryParameter("email", email);
				  builder.appendQueryParameter("message", message);
				 
				  // getEncodedQuery returns only "name=...&email=...&message=..." with no leading
				  // question mark, which is why the prefix supplies it.
				  String url = "https://www.studio.example/misc/sendmail.php?"+builder.build().getEncodedQuery();
				
				  PlatformService.requestUrl(url);
				  FeedBack.this.dismiss();
				  // Both submit and cancel call this, so the screen learns the form closed
				  // whichever button was used.
				  ScreenLevelClearBeatEmUp.onFeedbackClosed();
				  PlatformService.showMessage("Alpha Guns 2","Thank you for your feedback :) ");
			}
			
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ScreenLevelClearBeatEmUp.onFeedbackClosed();
				FeedBack.this.dismiss();
			}
		});
	}

}
