/*
 * Shows a borderless custom dialog with a title, a message and one button per label, all drawn in
 * a font loaded from the app's assets. The full constructor inflates the layout and fills the
 * texts. When a boolean resource is false, it widens the window to the screen width. It then
 * builds the buttons through addButtons. A click passes the dialog id, the button's index and the
 * payload array to GameGDX.instance, then dismisses the dialog from a background thread about 100
 * ms later. The Context-only constructor sets up layout, font and text views but leaves labels,
 * buttons and texts unset.
 */
package com.taltavik.newgameproject.android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltavik.platform.GameGDX;
import com.taltavik.streetfight.R;

public class DialogBox extends Dialog implements android.view.View.OnClickListener{
	
	/**
	 * Kept after construction because addButtons inflates each button view from it.
	 */
	public Context context;
	public TextView titleView, messageView;
	/**
	 * Button captions; addButtons creates one button per entry, in this order, so index i here is
	 * the index reported on click.
	 */
	public String[] labels;
	public Button[] buttons;
	/**
	 * Passed unchanged to onDialogButtonClicked so the receiver can tell which dialog a click came
	 * from.
	 */
	public int dialogId;
	/**
	 * Handed back whole on every click; the dialog itself never reads it.
	 */
	public String[] payloads;
	public Animation clickAnimation;
	public Typeface typeface;
	public DialogBox(int id, Context ctx, String title, String message, String [] buttonTitles ,String [] payloads) {
		super(ctx);
		this.dialogId = id;
		this.context = ctx;
		this.payloads = payloads;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.c);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		// Starts from a copy of the current window attributes so that applying them changes only
		// width and height.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = getWindow(); lp.copyFrom(window.getAttributes());
		
		boolean tablet = ctx.getResources().getBoolean(R.bool.a);
		// Only when the resource is false does the dialog span the full screen width; otherwise
		// the window keeps its default size.
		if(!tablet) {
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		typeface = Typeface.createFromAsset(ctx.getAssets(), "donotdelete/dialog_font.ttf");
		
		titleView = (TextView) findViewById(R.id.h);
		messageView = (TextView) findViewById(R.id.f);
		
		titleView.setTypeface(typeface, Typeface.BOLD);
		messageView.setTypeface(typeface);
		titleView.setText(title);
		messageView.setText(message);

		clickAnimation = AnimationUtils.loadAnimation(ctx,  R.anim.a);
		buttons = new Button[buttonTitles.length];
		// labels must be assigned before addButtons, which reads it to decide how many buttons to
		// build.
		labels = buttonTitles;
		addButtons();
		
	}
	
	/**
	 * Takes only the parent's context, so the result is the bare Context-only setup with no title,
	 * message or buttons copied.
	 */
	public DialogBox(DialogBox parent) {
		
		this(parent.context);
	}
	
	public final void addButtons()
	{
		LinearLayout layout = (LinearLayout) findViewById(R.id.a);
		// -2 is WRAP_CONTENT; all buttons share this one params object, and with weight 0.5 each,
		// two buttons split the spare row width evenly.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2,-2);
		lp.setMargins(10, 10, 10, 10);
		lp.weight = 0.5f;
		
		
		buttons = new Button[labels.length];
		for(int i = 0; i < labels.length; ++i)
		{
			final Button b = (Button) View.inflate(context, R.layout.b, null);
			buttons[i] = b;
			// the button index doubles as its view id
			b.setId(i);
			b.setTypeface(typeface);
			b.setText(labels[i]);
			b.setLayoutParams(lp);
			b.setOnClickListener(this);
			layout.addView(b);
		}
		
	}
	
	public void onClick(android.view.View v) {
		// Because each id equals its index, clicking the second button gives id 1, matches at i =
		// 1 and reports index 1.
		int clickedID = v.getId();
		for(int i = 0; i < buttons.length; ++i){
			if(clickedID == buttons[i].getId())
			{
				v.startAnimation(clickAnimation);
				// The game callback runs on the UI thread before the delayed dismiss is scheduled.
				GameGDX.instance.onDialogButtonClicked(dialogId, i, payloads);
				// dismiss after a short delay so the click animation can start
				Thread t = new Thread(new Runnable() {
					public void run() {
						
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
						}
						dismiss();
					}
				});
				t.start();
				// Stops at the first match so the callback fires once per click.
				return;
			}
		}
	}
	
	public DialogBox(Context ctx)
	{
		super(ctx);
		this.context = ctx;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.c);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		typeface = Typeface.createFromAsset(ctx.getAssets(), "donotdelete/dialog_font.ttf");
		titleView = (TextView) findViewById(R.id.h);
		messageView = (TextView) findViewById(R.id.f);
		titleView.setTypeface(typeface, Typeface.BOLD);
		messageView.setTypeface(typeface);	
		
	}

}
