/*
 * Shows a full-screen text entry screen set up from intent extras and hands the typed text to
 * RazorNativeActivity.onTordenoEditTextResult. onCreate reads the extras over the defaults, then
 * BuildView creates the view tree along with the TordenoEditText field, and only then are the
 * input mode, length limit, start text and hint applied. The keyboard is toggled on every resume
 * and hidden on pause. The current text is sent on both pause and stop, so the receiver can get
 * the same text twice. The Done button or the keyboard's done action calls finish(), which leads
 * to those sends.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TextEnter extends Activity
{
	private TordenoEditText tordenoEditText;
	
	/**
	 * Keys for the intent extras read in onCreate; the three RES keys carry resource ids, where 0
	 * means no image.
	 */
	public static final String EXTRA_TITLE= "com.tordeno.dev.fantastic.EXTRA_TITLE";
	public static final String EXTRA_START_TEXT = "com.tordeno.dev.fantastic.START_TEXT";
	public static final String EXTRA_HINT = "com.tordeno.dev.fantastic.EXTRA_HINT";
	public static final String EXTRA_RES_GAME_LOGO = "com.tordeno.dev.fantastic.EXTRA_RES_GAME_LOGO";
	public static final String EXTRA_RES_BACKGROUND = "com.tordeno.dev.fantastic.EXTRA_RES_BACKGROUND";
	public static final String EXTRA_RES_TORDENO_LOGO = "com.tordeno.dev.fantastic.EXTRA_RES_TORDENO_LOGO";
	public static final String EXTRA_MAX_LENGTH = "com.tordeno.dev.fantastic.EXTRA_MAX_LENGTH";
	public static final String EXTRA_IS_PASSWORD = "com.tordeno.dev.fantastic.EXTRA_IS_PASSWORD";
	public static final String EXTRA_IS_EMAIL = "com.tordeno.dev.fantastic.EXTRA_IS_EMAIL";
	public static final String EXTRA_IS_NUMBER = "com.tordeno.dev.fantastic.EXTRA_IS_NUMBER";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
	    // Set up default intent parameter values.
	    boolean isPassword = false;
	    boolean isEmail = false;
	    boolean isNumberOnly = false;
		String  initString = "";
		String  title = "Text input";
		String  hint = "";
		// 20 is also the fallback passed to getIntExtra, so a missing extra and no intent data
		// give the same limit.
		int     maxLength = 20;
		int     res_logo = 0;
		int     res_background = 0;
		int     res_tordeno = 0;
		
		// getStringExtra returns null for a missing key, so initString and hint can be null after
		// this block; that is why both are checked before use. If anything throws part way
		// through, the values read before the throw are kept and the rest stay at the defaults
		// above.
		try
		{
			// See if any intent parameters are filled out and adjust accordingly.
			Intent intent = getIntent();
			isPassword = intent.getBooleanExtra(EXTRA_IS_PASSWORD, false);
			isEmail = intent.getBooleanExtra(EXTRA_IS_EMAIL, false);
			isNumberOnly = intent.getBooleanExtra(EXTRA_IS_NUMBER, false);
		    initString = intent.getStringExtra(EXTRA_START_TEXT);
			String newTitle = intent.getStringExtra(EXTRA_TITLE);
			hint = intent.getStringExtra(EXTRA_HINT);
			maxLength = intent.getIntExtra(EXTRA_MAX_LENGTH, 20);
			res_logo = intent.getIntExtra(EXTRA_RES_GAME_LOGO, 0);
			res_background = intent.getIntExtra(EXTRA_RES_BACKGROUND, 0);
			res_tordeno = intent.getIntExtra(EXTRA_RES_TORDENO_LOGO, 0);

			// A one-character title is ignored because the length must be at least 2.
			if(newTitle != null && newTitle.length() > 1)
			{
			   title = newTitle; // Replace the default title if a longer one was given.
			}
		}
		catch(Exception E)
		{
			// Ignoring @! 
		}
		
		// BuildView must run first because it creates tordenoEditText, which the next lines use.
		BuildView(title, res_logo, res_background, res_tordeno);
		
		tordenoEditText.SetupTextInputModeAndFilters(isPassword, isEmail, isNumberOnly, maxLength);
		tordenoEditText.requestFocus();
		if(initString != null && initString.length() > 0)
		{
			tordenoEditText.setText(initString);
			// The cursor goes to the end of the text the filters left, which may be shorter than
			// the start text: the length filter truncates it and the character filter drops characters.
			tordenoEditText.setSelection(tordenoEditText.length());
		}
		if(hint != null && hint.length() > 0)
		{
			tordenoEditText.setHint(hint);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	
		// Display the keyboard each time the activity is brought to the foreground.
	    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    // toggleSoftInput flips the keyboard's current state; SHOW_FORCED applies when it is being
	    // shown.
	    mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);		
	}
	
	@Override
    protected void onPause()
	{
	    super.onPause();

		// Sends the text before the keyboard is hidden; onStop sends the same text again.
		SendTextBackToFrontend();
		
		// Close the keyboard.
		
	    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    // tordenoEditText is set during onCreate, which always runs before onPause, so the window
	    // token can be read here.
	    mgr.hideSoftInputFromWindow(tordenoEditText.getWindowToken(), 0);		
	}
	
	@Override
    protected void onStop()
	{
	    super.onStop();
	    
	    // This is a second send of the text already delivered in onPause.
	    SendTextBackToFrontend();
	}
	
	/**
	 * Reads the edit box's current text and passes it to the native activity. Any exception,
	 * including one raised by the receiver, is swallowed, so the lifecycle callback that made the
	 * call still completes.
	 */
	private void SendTextBackToFrontend()
	{
		try
		{
			// tordenoEditText is null until BuildView has run.
			if(tordenoEditText != null)
			{
				RazorNativeActivity.onTordenoEditTextResult(tordenoEditText.getText().toString());				
			}
		}
		catch(Exception E)
		{
			// Ignoring @! 
		}
		
	}
	
	///////////////////////////////////////////////////////////
	
	private void BuildView(String title, int res_logo, int res_background, int res_tordeno)
	{
	    RelativeLayout root = new RelativeLayout(this);
	    
	    // Uses the background resource when one is given; otherwise the background is an opaque
	    // dark grey, 0xFF202020.
	    if(res_background != 0)
	    {
	    	root.setBackgroundResource(res_background);
	    }
	    else
	    {
	    	root.setBackgroundColor(0xFF202020);
	    }
	    
		// A vertical column that holds the optional game logo above the title and edit box.
		LinearLayout imageTextBoxRoot = new LinearLayout(this);
		imageTextBoxRoot.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
		);
		imageTextBoxRoot.setOrientation(LinearLayout.VERTICAL);
	    AddImageTextboxView(imageTextBoxRoot, title, res_logo);
	    root.addView(imageTextBoxRoot);
	    // With a game logo, the Done button sits at the bottom left and the company logo at the
	    // bottom right, if its id is nonzero. Without a game logo no company logo is added, and
	    // the button is centred at the bottom.
	    if(res_logo != 0)
	    {
	        AddCompanyLogo(root, res_tordeno);
	        AddDoneButton(root, false);
	    }
	    else
	    {
	    	AddDoneButton(root, true);
	    }
	    
		ViewGroup.LayoutParams linLayoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(root, linLayoutParam);
	}
	
	/**
	 * Adds the logo first so it sits above the text area. The text area's weight of 40 is set
	 * against the logo's 60; when there is no logo, the text area is the column's only child.
	 */
	private void AddImageTextboxView(LinearLayout root, String title, int res_logo)
	{
		AddLogoImage(root, res_logo);
		
		LinearLayout.LayoutParams tblayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		tblayout.weight = 40;
		
		LinearLayout tbRoot = new LinearLayout(this);
		tbRoot.setOrientation(LinearLayout.VERTICAL);
		tbRoot.setLayoutParams(tblayout);
		
	    // Add the title. 
	    TextView titleView = new TextView(this);
	    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, GetDIP(30));
	    titleView.setText(title);
	    LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    titleLayoutParams.gravity = android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.CENTER_VERTICAL;
	    titleView.setLayoutParams(titleLayoutParams);
	    tbRoot.addView(titleView);

	    // Add the text entry area.
	    tordenoEditText = new TordenoEditText(this);
	    // The edit box created just above is the field that onCreate configures after BuildView
	    // returns.
	    tbRoot.addView(tordenoEditText);
	    
	    root.addView(tbRoot);
	}

	/**
	 * An id of 0 adds nothing, so the column holds only the title and edit box.
	 */
	private void AddLogoImage(LinearLayout root, int res_logo)
	{
		if(res_logo != 0)
		{
		    LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		    ImageView logo = new ImageView(this);
		    logo.setLayoutParams(imageLayoutParams);
		    logo.setImageResource(res_logo);

		    LinearLayout imageRoot = new LinearLayout(this);
		    
		    LinearLayout.LayoutParams logolayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	    	logolayout.weight = 60;
		    imageRoot.setLayoutParams(logolayout);
		    imageRoot.addView(logo);
		    root.addView(imageRoot);
		}
	}
	
	/**
	 * Clicking calls finish(), and the resulting onPause and onStop send the text back to the
	 * native side.
	 */
	private void AddDoneButton(RelativeLayout root, boolean center)
	{
	    // Add the 'Done' button.
	    Button btn = new Button(this);
	    btn.setText("Done");
	    btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	    
	    btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, GetDIP(30));
	    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    if(center) layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    
	    // These margins are raw pixels, not dp, so the gap shrinks on dense screens.
	    layoutParams.setMargins(5, 5, 5, 5);
	    root.addView(btn, layoutParams);
	}
	
	private void AddCompanyLogo(RelativeLayout root, int res_tordeno)
	{
		if(res_tordeno != 0)
		{
			// Add the Tordeno Developments Logo to the bottom right corner.
		    ImageView logo = new ImageView(this);
		    logo.setImageResource(res_tordeno);
		    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		    // Only the height is fixed, in pixels from GetDIP(30); the width wraps to the image.
		    layoutParams.height = GetDIP(30);
		    root.addView(logo, layoutParams);
		}
	}

    private int GetDIP(int Size)
    {
    	return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
    }
}
