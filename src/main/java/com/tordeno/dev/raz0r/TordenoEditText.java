/*
 * Single-line text box whose keyboard type and allowed characters are chosen by
 * SetupTextInputModeAndFilters. It closes its host TextEnter activity when the keyboard's done,
 * next or go action or the Enter key fires. Every constructor runs InitControl, so layout,
 * single-line mode and the action listener are set however the view is made. setFilters replaces
 * the whole filter list, so a later call to the setup method switches the mode.
 */
package com.tordeno.dev.raz0r;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.LoginFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TordenoEditText extends EditText
{
	public TordenoEditText(Context context)
	{
		super(context);
		InitControl();
	}
	public TordenoEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		InitControl();
	}
	public TordenoEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		InitControl();
	}

	/**
	 * Applies exactly one mode, checked in the order number, password, email, then plain text, so
	 * number wins if several flags are true. Each mode installs a length filter of maxLength
	 * characters and a LoginFilter whose isAllowed decides each character; rejected characters are
	 * removed from typed or pasted text. For example, in number mode "a1b2" becomes "12".
	 */
	public void SetupTextInputModeAndFilters(boolean isPassword, boolean isEmail, boolean isNumberOnly, int maxLength)
	{
	    RazorNativeActivity.Debug("isPassword=" + isPassword);
	    RazorNativeActivity.Debug("isEmail=" + isEmail);
	    // Every branch fills both slots before setFilters, so the array never holds a null.
	    InputFilter[] filters = new InputFilter[2];
	    if(isNumberOnly)
	    {
	    	// Restrict text to just digits.
	    	setInputType(InputType.TYPE_CLASS_NUMBER);
	    	filters[0] = new InputFilter.LengthFilter(maxLength);
	    	filters[1] = new LoginFilter.UsernameFilterGeneric()
	    	{
	    	    @Override
	    	    public boolean isAllowed(char c) 
	    	    {
	    	        return Character.isDigit(c);
	    	    }
	    	};
	    }
	    else if(isPassword)
	    {
    	    // Password mode. Allows any defined character that isn't whitespace.
	    	setInputType(getInputType() | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	    	// Password mode ORs its variation onto the current input type instead of replacing it,
	    	// so the existing class is kept. Character.isDefined rejects unassigned code points.
	    	filters[0] = new InputFilter.LengthFilter(maxLength);
	    	filters[1] = new LoginFilter.UsernameFilterGeneric()
	    	{
	    	    @Override
	    	    public boolean isAllowed(char c) 
	    	    {
	    	    	if (!Character.isWhitespace(c) && Character.isDefined(c)) {return true;}
	    	    	return false;
	    	    }
	    	};
	    }
	    else if(isEmail)
	    {
    	    // Email mode. Allows letters, digits and the special characters permitted in email addresses.
	    	setInputType(getInputType() & ~InputType.TYPE_TEXT_VARIATION_PASSWORD );
	    	// Email mode clears the password bit from the current type and keeps everything else.
	    	filters[0] = new InputFilter.LengthFilter(maxLength);
	    	filters[1] = new LoginFilter.UsernameFilterGeneric()
	    	{
	      	    @Override
	    	    public boolean isAllowed(char c) 
	    	    {
	      	        switch(c) 
	      	        {
	      	            // !, #, $, %, &, ', *, +, -, ., /, =, ?, ^, _, ` { |, }, ~, and @
	      	        	case '-':
	      	        	case '.':
	      	        	case '@':
	      	        	case '^':
	      	        	case '_':
	      	        	case '~':
	      	        	case '`':
	      	        	case '!':
	      	        	case '#':
	      	        	case '$':
	      	        	case '%':
	      	        	case '&':
	      	        	case '*':
	      	        	case '+':
	      	        	case '=':
	      	        	case '/':
	      	        	case 0x27: // apostrophe '
	      	        	case '?':
	      	        	case '{':
	      	        	case '}':
	      	        	case '|':
	      	    			return true;
	      	        }

	      	        // isLetterOrDigit also accepts non-ASCII letters and digits, such as 'é'.
	      	        if(Character.isLetterOrDigit(c)) {return true;} // Letters and digits are allowed too.

	      	        return (false);
	    	    }
	    	};
	    }
	    else
	    {
    	    // This is for all other types of text. Allows printable ASCII characters.
	    	setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	    	setInputType(getInputType() & ~InputType.TYPE_TEXT_VARIATION_PASSWORD );  // Make sure that the password mode is not active. 
	    	filters[0] = new InputFilter.LengthFilter(maxLength);
	    	filters[1] = new LoginFilter.UsernameFilterGeneric()
	    	{
	      	    @Override
	    	    public boolean isAllowed(char c) 
	    	    {
	    	        // Accepts codes 0x20 through 0x7F, from space to DEL; control characters and
	    	        // any non-ASCII character, such as 'ü', are removed.
	    	        return (c > 0x1F  && c < 0x80);
	    	    }
	    	};
	    }
		setFilters(filters);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////

	private void InitControl()
	{
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Single-line mode makes Enter raise an editor action instead of inserting a newline; the
		// listener below relies on that.
		setLines(1);
		setSingleLine(true);
		setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean bHandled = false;

				// IME_NULL is the action id that comes from pressing Enter.
				if (actionId == EditorInfo.IME_ACTION_DONE ||
					actionId == EditorInfo.IME_ACTION_NEXT ||
					actionId == EditorInfo.IME_ACTION_GO ||
					actionId == EditorInfo.IME_NULL) 
				{
					// equals matches TextEnter exactly and not a subclass. In any other host the
					// action is still consumed, but nothing closes.
					if(getContext().getClass().equals(TextEnter.class))
					{
						((TextEnter)getContext()).finish();
					}
					bHandled = true;
				}

				// Returning false for other actions leaves them to the default handling.
				return bHandled;
			}
		});
	}
}
