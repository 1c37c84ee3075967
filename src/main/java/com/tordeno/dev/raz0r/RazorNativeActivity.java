/*
 * Runs a native game engine inside a single Android activity. onCreate builds a full-screen
 * FrameLayout holding a GL surface view, an optional boot image and a banner layer, then loads the
 * "app" shared library and calls NativeCreate. Each later lifecycle callback forwards to the ad
 * controller, the rotation sensor, the GooglePlus_Native hooks (on API levels below 14 only) and
 * the matching Native* entry point. The remaining public methods are a bridge the native code
 * calls for screen metrics, network state, preferences, dialogs, URLs, HTTP, image caching,
 * purchases, ads, analytics, licensing and file locations, and the static native methods carry
 * results back. Static fields such as CurrentActivity, framelayout and the store objects outlive
 * one instance. Jobs queued through RunOnGLThread wait in a locked list until RunAllGLRunnables
 * drains them.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingService;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

//--------------------------------------------------------------------------------------------------
public class RazorNativeActivity extends Activity implements SensorEventListener {

	/**
	 * Billing result codes 0 to 8, used as integers when talking to the purchase code; no constant
	 * is declared for the value 2.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK=0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED=1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE=3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE=4;
	public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR=5;
	public static final int BILLING_RESPONSE_RESULT_ERROR=6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED=7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED=8;
	private static final String SAVEDATA_HAS_BROUGHT_IAP="SAVEDATA_HAS_BROUGHT_IAP";

	/**
	 * Set to the newest instance at the start of onCreate and never cleared here. Static so that
	 * static helpers and other classes can reach the running activity; IsAppInstalled and
	 * DoEUPolicyCheck read it instead of this.
	 */
	public static Activity CurrentActivity=null;
	/**
	 * Created once per process and shared by every instance of the activity. Every banner,
	 * interstitial and video call below goes through it, and so does each lifecycle callback.
	 */
	public static AdvertController advertController = new AdvertController();
	/**
	 * Set by IAP_AllocateAPI and cleared in onDestroy; while it is null, every billing-service
	 * path below returns false or does nothing.
	 */
	public static IAP_Purchases iapPurchases=null;
	/**
	 * Set by EnableAmazonStore and never cleared here. While it is non-null it takes priority over
	 * iapPurchases in IAP_Buy, IAP_ProcessOutstandingPurchases, IAP_GetPrices and IAP_AddProduct,
	 * and onResume asks it for user data.
	 */
	public static IAP_Amazon AmazonStore=null;
	
	/**
	 * Holds the result of CheckForExpansionFileDownload and is refreshed on every onStart.
	 */
	private static boolean ExpansionFileIsDownloading=false;
	/**
	 * Filled from the boolean that NativeCreate returns, so it is false until the native side has
	 * been created.
	 */
	private static boolean IsDebugBuild=false;
	/**
	 * Static root layout. onCreate tests it for null before rebuilding it, which tells a fresh
	 * process apart from one where an earlier instance's layout is still referenced. onDestroy
	 * sets it back to null unless MustBail is set.
	 */
	public  static FrameLayout framelayout = null;
	/**
	 * The boot image or boot layout view. It stays inside framelayout, above the GL view, until
	 * RemoveBootImage detaches it.
	 */
	private static View BootImageView=null;
	private Raz0rView glview;
	private URLDownloader urlDownloader	  = null;
	
	private GamePrefs thePreferences=null;
	private String DeviceID=null;
	
	private Dialog loadingScreen = null;

	private LicenseChecker LVL_Checker = null;
	private Raz0rLicenseCheckerCallback LVL_LicenseCheckerCallback = new Raz0rLicenseCheckerCallback(); 
	/**
	 * Jobs waiting for the GL thread. Only touched while holding RunnablesLock, and
	 * RunAllGLRunnables replaces the whole list rather than clearing it.
	 */
	private ArrayList<Runnable> GLRunnables=new ArrayList<Runnable>();
	private final Object RunnablesLock=new Object();
	private static String ThePackageName;
	private Tracker AnalTracker=null;
	
	private ViewGroup glViewParent=null;
	/**
	 * onCreate clears it only for a fresh process. When onDestroy sees it true, it skips all
	 * teardown once, including NativeDestroy, and resets it.
	 */
	public  static boolean MustBail=false;
	
	private SensorManager mSensorManager = null;
	private Sensor mSensor = null;
	/**
	 * Latest rotation-vector readings. onSensorChanged writes them on the sensor callback and the
	 * Gyro_Get accessors read them; GyroGood stays false until the first event arrives.
	 */
	private float GyroX=0.0f;
	private float GyroY=0.0f;
	private float GyroZ=0.0f;
	private boolean GyroGood=false;
	
	/**
	 * Lets callers tell real readings from the initial zeros, since all three values start at 0.0
	 * before any sensor event.
	 */
	public boolean Gyro_GetGood() { return GyroGood; }
	public float Gyro_GetX() { return GyroX; }
	public float Gyro_GetY() { return GyroY; }
	public float Gyro_GetZ() { return GyroZ; }
	
	public int GooglePlus_GetServiceState() { return GooglePlus.ServiceState; }
	
	/**
	 * Computes the diagonal in inches from the pixels per axis divided by the dpi per axis.
	 * Example: 1080x1920 pixels at 420 dpi gives sqrt(2.571^2 + 4.571^2), about 5.24. If anything
	 * throws, the 7.0 default is returned.
	 */
	public float GetScreenPhysicalScreenSize()
	{
		float result=7.0f;
		try
		{
			DisplayMetrics dm = new DisplayMetrics(); 
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			double x = Math.pow(GetScreenWidth()/dm.xdpi,2);
			double y = Math.pow(GetScreenHeight()/dm.ydpi,2);
			double screenInches = Math.sqrt(x+y);
			result=(float)screenInches;
		}
		catch (Exception e)
		{
		}
		
		return result;
	}
	
	
	/**
	 * Keeps only the first three entries of the rotation-vector values array and marks the
	 * readings as valid.
	 */
	@Override
	public final void onSensorChanged(SensorEvent event)
	{
		GyroX=event.values[0];
		GyroY=event.values[1];
		GyroZ=event.values[2];
		GyroGood=true;
	}
	
	/**
	 * Accuracy changes are ignored; the readings are used as they arrive.
	 */
	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
	
	
	/**
	 * Request code for purchase flows. onActivityResult passes every result, whatever its code, on
	 * to iapPurchases and the GooglePlus hook.
	 */
	public static final int REQUEST_CODE_IAP=1001;
		
	/**
	 * The "/Android/obb/" fragment under external storage; GetPathedExpansionAPKFileName appends
	 * the package name and file name to it.
	 */
	private static final String EXP_PATH = File.separator + "Android" + File.separator + "obb" + File.separator;

    //------------------------------------------------------------------------------------------
    @Override protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	Debug("Java onCreate");

    	// Assigned before any other work so that helpers called during creation already see this
    	// instance.
    	CurrentActivity=this;
    	// A null framelayout means no earlier instance built one in this process, so MustBail is
    	// cleared only in that case; a reused task keeps its old value.
    	if (framelayout==null)
    	{
    		MustBail=false;
    		Log.d("raz0r","VIRGIN TASK");
    	}
    	else
    	{
    		Log.d("raz0r","RE-USED TASK");
    	}
    	
    	// Create a layout for the boot image and GL window
    	framelayout = new FrameLayout(this);
    	framelayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        // Check that the user hardware supports required open GL 
        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        if (configurationInfo.reqGlEsVersion >= 0x20000)
        {
        }

        // Create the GLSurfaceView and add it into the layout
        glview = new Raz0rView(this);
        
        // The ES 2 context must be requested before setRenderer, which GLSurfaceView requires.
        // Raz0rView also acts as its own renderer.
        glview.setEGLContextClientVersion(2);
        glview.setRenderer(glview);
        
        // On API 11 and later the EGL context is kept across onPause. On older versions it can be
        // lost, along with the GL resources built in it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        	glview.setPreserveEGLContextOnPause(true);

        // The GL view is added first, so the boot image that ShowBootImage adds next is drawn on
        // top of it in the FrameLayout.
        framelayout.addView(glview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        glViewParent = (ViewGroup) glview.getParent();
        
    	//Show boot image
        ShowBootImage();

        setContentView(framelayout);

    	// Create the banner layer
    	RZBanner_Create();


        //load the sensor manager and rotation sensor
        try
        {
        	// getDefaultSensor returns null when the device has no rotation-vector sensor. A null
        	// mSensor then skips the register and unregister calls in onResume and onPause.
        	mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        }
        catch (Exception e)
        {
        	Debug("Doing sensor failed");
        }
        if (mSensor==null) Debug("No mSensor!!!!!!!!!!!!!");

        
        // Cached in a static so that GetThePackageName works without an activity reference.
        ThePackageName=getPackageName();
        DeviceID=
        	Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);

        urlDownloader = new URLDownloader();
        thePreferences=new GamePrefs(this);
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Load the application shared object
        System.loadLibrary("app");
        
		// The GooglePlus_Native lifecycle hooks are called from here only on API levels below 14.
		// onActivityResult is the one hook that is forwarded on every level.
		if (Build.VERSION.SDK_INT< Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			GooglePlus_Native_OnActivityCreated(this,savedInstanceState);
		}
        
        // Must come after System.loadLibrary, because calling any native method before the library
        // is loaded throws UnsatisfiedLinkError.
        IsDebugBuild=NativeCreate(this);
        if (GetIsDebugBuild())
        	Debug("Running debug build");
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus)
		{
			if ( glview != null )
			{
				if ( glview.getVisibility() == View.GONE )
				{
				}
			}			
		}
		super.onWindowFocusChanged(hasFocus);
	}



	
    //------------------------------------------------------------------------------------------
    @Override protected void onPause()
    {
    	// The GL view is paused after super, then the sensor listener is removed, and the native
    	// side is told last.
    	Debug("Java onPause");
        super.onPause();
        if ( glview != null )
        	glview.onPause();
        
		if (Build.VERSION.SDK_INT< Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			GooglePlus_Native_OnActivityPaused(this);

		advertController.onPause(this);
        

		// Unregistering needs both the manager and the sensor, matching the register call in
		// onResume.
		if (mSensorManager!=null && mSensor != null) mSensorManager.unregisterListener(this);
        NativeOnPause(this);
     }

    //------------------------------------------------------------------------------------------
    @Override protected void onRestart()
    {
    	Debug("Java onRestart");
        super.onRestart();
    	NativeOnRestart(this);
    }

    //------------------------------------------------------------------------------------------
    @Override protected void onResume()
    {
    	Debug("Java onResume");

    	super.onResume();

		if (Build.VERSION.SDK_INT< Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			GooglePlus_Native_OnActivityResumed(this);

        // Each resume asks the Amazon purchasing service for fresh user data, but only while that
        // store is enabled.
        if (AmazonStore!=null)
        	PurchasingService.getUserData();
        
		advertController.onResume(this);
		
		// SENSOR_DELAY_GAME sets the delivery rate for the rotation updates.
		if (mSensorManager!=null && mSensor != null) mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);

		// glview is null after onDestroy has torn it down, so the null check keeps a late resume
		// from failing.
		if ( glview != null )
        	glview.onResume();
    	
    	GooglePlus.UpdateServiceState(this);
    	NativeOnResume(this);
    }

    //------------------------------------------------------------------------------------------
    @Override protected void onStart()
    {
    	Debug("Java onStart");
        super.onStart();

		if (Build.VERSION.SDK_INT< Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			GooglePlus_Native_OnActivityStarted(this);

		advertController.onStart(this);

		NativeOnStart(this);
		
        // Checked again on every start. Because GetExpansionFileVersionCode returns 0 in this
        // class, the result stays false unless a subclass overrides it.
        ExpansionFileIsDownloading=CheckForExpansionFileDownload();
     }

    //------------------------------------------------------------------------------------------
    @Override protected void onStop()
    {
    	Debug("Java onStop");
        super.onStop();

		if (Build.VERSION.SDK_INT< Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			GooglePlus_Native_OnActivityStopped(this);

		advertController.onStop(this);
        NativeOnStop(this);
    }
    
    //------------------------------------------------------------------------------------------
    @Override public void onDestroy()
    {
    	Debug("Java onDestroy");
        super.onDestroy();

        // With MustBail set, no view, store, ad or native teardown happens for this destroy; only
        // the flag is reset.
        if (MustBail)
        {
        	Log.d("raz0r","Early bail.");
    		MustBail=false;
        }
        else
        {
    		if (Build.VERSION.SDK_INT< Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    		{
    			GooglePlus_Native_OnActivityDestroyed(this);
    		}
    		
            // The GL view is detached from its parent before the reference is dropped; getParent
            // must be non-null at this point.
            if (glview!=null)
            {
            	ViewGroup parentView = (ViewGroup) glview.getParent();
            	parentView.removeView(glview);
            	glview=null;
            }
            

            // The boot view is removed before framelayout so that its parent is still reachable.
            RemoveBootImage();
            
            // Clearing the static layout makes the next onCreate in this process log a fresh task.
            if (framelayout!=null)
            {
            	ViewGroup parentView = (ViewGroup) framelayout.getParent();
            	parentView.removeView(framelayout);
            	framelayout=null;
            }
            
 
    		// iapPurchases is given the activity so it can release what it holds, then the static
    		// is cleared so IAP calls return false until it is allocated again.
    		if (iapPurchases!=null)
    		{
    			iapPurchases.onDestroy(this);
    			iapPurchases=null;
    		}

    		advertController.onDestroy(this);
   			// The license checker exists only after DoAppChecks has run.
   			if (LVL_Checker!=null)
   				LVL_Checker.onDestroy();

           // The native side is destroyed last, after the Java objects that call into it have been
           // released.
           NativeDestroy(this);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Debug formats its arguments with String.format, so the codes are written into the
    	// message.
    	Debug("Java onActivityResult(%d,%d)",requestCode,resultCode);
    	super.onActivityResult(requestCode, resultCode, data);
		if (iapPurchases!=null)
			iapPurchases.onActivityResult(this, requestCode, resultCode, data);
		GooglePlus_Native_OnActivityResult(this,requestCode,resultCode,data);
    }

	@Override
    protected void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
		if (Build.VERSION.SDK_INT< Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			GooglePlus_Native_OnActivitySaveInstanceState(this, outState);
    }
	

	@Override
	public void onBackPressed()
	{
		Debug("Java onBackPressed");
		// The ad controller gets the first chance to handle Back; the activity only runs the
		// default handling when the controller returns false.
		if (!advertController.onBackPressed())
			super.onBackPressed();
	}
	
	/**
	 * Back, Menu and Home key releases go to the native handler and return true without reaching
	 * super.onKeyUp; every other key takes the default path.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		switch (keyCode){
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_HOME:
			HardwareBackButtonPressed();
			return true;
		}
		
		return super.onKeyUp(keyCode, event);
	}
	
	public static boolean GetExpansionFileIsDownloading() { return ExpansionFileIsDownloading; }
	public static String GetThePackageName() { return ThePackageName; }
	public static boolean GetIsDebugBuild() { return IsDebugBuild; }
	

    
    /**
     * Returns the builder rather than a dialog so that callers can add buttons and flags before
     * creating and showing it.
     */
    public AlertDialog.Builder GetDialogBuilder(String Title, String Message)
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(Title);
        builder.setMessage(Message);
        return builder;
    }
    
	//------------------------------------------------------------------------------------------
	public final native static boolean NativeCreate( Object obj);
	/**
	 * Native lifecycle entry points in the "app" library. Each is called at the end of the
	 * matching Java callback, after super and after the Java-side work.
	 */
	public final native static void NativeDestroy( Object obj);
	public final native static void NativeOnPause( Object obj);
	public final native static void NativeOnRestart( Object obj);
	public final native static void NativeOnResume( Object obj);
	public final native static void NativeOnStart( Object obj);
	public final native static void NativeOnStop( Object obj);
	public final native static void NativeSurfaceChanged( int width, int height );
	public final native static boolean NativeInit( int width, int height, Object obj);
	public final native static boolean NativeTick(Object obj);
	public final native static void NativeTouchEvent(int action, float x, float y, int pointerId, boolean IsBack);

	public final native static void NativeReloadGL( int width, int height );

	//------------------------------------------------------------------------------------------
	public void EnableAmazonStore()
	{
		// Once this has run, every IAP_ call that checks AmazonStore first goes to this store
		// instead of the billing service.
		AmazonStore= new IAP_Amazon();
		PurchasingService.registerListener(getApplicationContext(), AmazonStore);
		Debug("AMAZON store enabled.");
	}
	
	
	//------------------------------------------------------------------------------------------
	public void ShowPopup_Information(final String theTitle, final String theMessage)
    {
    	//Must be called on the UI thread!
    	runOnUiThread(new Runnable()
    	{
    		// Init copies the arguments into these fields and returns the same runnable, so run()
    		// on the UI thread uses those copies.
    		String Message;
    		String Title;
    		public Runnable Init(String theTitle, String theMessage) { Title=theTitle; Message=theMessage; return this; }
    		
			@Override public void run()
			{
				AlertDialog errorAlert=new AlertDialog.Builder(RazorNativeActivity.this).create();
				errorAlert.setTitle(Title);
				errorAlert.setMessage(Message);
				// The OK button only dismisses the dialog; unlike PopupOkDialog, nothing is
				// reported back to the native side.
				errorAlert.setButton(AlertDialog.BUTTON_POSITIVE,"Ok",new AlertDialog.OnClickListener()
				{
					@Override public void onClick(DialogInterface dialog, int which)
					{
					}
				});
				errorAlert.show();
			}
    	}.Init(theTitle,theMessage));
    }

    public void ShowInsufficientGLSupport()
    {
    	runOnUiThread(new Runnable()
    	{
			@Override
			public void run()
			{
				// The dialog is not cancelable and has no button, so Back or an outside touch
				// cannot dismiss it.
				AlertDialog errorAlert=RazorNativeActivity.this.GetDialogBuilder("Sorry","Your device has insufficient Open GL hardware to run this game.").create();
				errorAlert.setCancelable(false);
				errorAlert.show();
			}
    	});
    }

    public void ShowNoNEON()
    {
    	runOnUiThread(new Runnable()
    	{
			@Override
			public void run()
			{
				// Same dialog as ShowInsufficientGLSupport with a different message: it cannot be
				// dismissed.
				AlertDialog errorAlert=RazorNativeActivity.this.GetDialogBuilder("Sorry","Your device does not have the CPU features to run this game.").create();
				errorAlert.setCancelable(false);
				errorAlert.show();
			}
    	});
    }
    
    public String getStringResourceByName(String ResourceName, String Default)
    {
	    String result=Default;
	    try
	    {
        	String packageName=getPackageName();
        	// getIdentifier returns 0 when no string resource has that name, so Default is
        	// returned then, and also after any exception.
        	int resId=getResources().getIdentifier(ResourceName, "string", packageName);

        	if (resId!=0)
        	{
        		result=getString(resId);
        	}
        }
        catch (Exception ex)
        {
        	Debug("getStringResourceByName failed: "+ex.getMessage());
        }
        
        return result;
    }



    
    
    
    public int GetScreenWidth()
    {
    	int width=0;
    	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    	Display display= wm.getDefaultDisplay();
    	// getSize exists from API 13. On older platforms the call raises NoSuchMethodError, which
    	// falls back to the deprecated getWidth. Any other failure leaves the width at 0.
    	try
    	{
    		Point size = new Point();
    		display.getSize(size);
    		width = size.x;
    	}
    	catch (NoSuchMethodError e)
    	{
       		width = display.getWidth();
    	}
    	catch (Exception e)
    	{
       		Debug("GetScreenWidth failed "+e.toString());
    	}
    	return width;
     }

    public int GetScreenHeight()
    {
    	int height=0;
    	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    	Display display= wm.getDefaultDisplay();
    	try
    	{
    		Point size = new Point();
    		display.getSize(size);
    		height = size.y;
    	}
    	catch (NoSuchMethodError e)
    	{
       		height= display.getHeight();
    	}
       	catch (Exception e)
    	{
       		Debug("GetScreenWidth failed "+e.toString());
    	}
        // When Build.MODEL equals this exact literal, 20 pixels are taken off the height, so a
        // 600-pixel screen reports 580.
        if ("Kindle Fire".equals(Build.MODEL))
            height-=20;
    	return height;
    }
    public String GetLanguageCode()
    {
    	// Returns the language part of the default locale, for example "en"; the country is not
    	// included.
    	return Locale.getDefault().getLanguage();
    }

	/**
	 * LastServicePoll holds the uptime in milliseconds after which the next real query is allowed,
	 * and LastNetworkState holds the cached answer.
	 */
	private long LastServicePoll=0;
	private int LastNetworkState=0;
	
    /**
     * Returns 1 when the active network is connected, 2 when it is not or there is none, and 0
     * when the query throws. ConnectivityManager is asked at most once per 10 seconds of uptime.
     * For example, a call at uptime 5000 queries and sets the next poll to 15000, so calls until
     * then return the cached state.
     */
    public int GetNetworkState()
    {
      int result=2;
      
      try
      {
		long t=SystemClock.uptimeMillis();
		if (LastServicePoll<t)
		{
			LastServicePoll=10000+t;
			ConnectivityManager cm = (ConnectivityManager)
					getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			
			if (activeNetwork==null)
				LastNetworkState=2;
			else
				LastNetworkState=activeNetwork.isConnected() ? 1 : 2;
		}
      }
      catch (Exception e)
      {
    	  return 0;
      }

		result=LastNetworkState;
		return result;
    }

    public void OpenURL(String url)
    {
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.setData(Uri.parse(url));
    	try
    	{
    		// When no app can handle the URL, the ActivityNotFoundException is caught and only
    		// logged.
    		startActivity(intent);
    	}
    	catch (Exception e)
    	{
    		Debug("OpenURL(%s) failed %s",url,e.getMessage());
    	}
    }
    public void OpenURL(String url, int requestCode)
    {
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.setData(Uri.parse(url));
    	try
    	{
    		// Any result arrives in onActivityResult under the given requestCode.
    		startActivityForResult(intent,requestCode);
    	}
    	catch (Exception e)
    	{
    		Debug("OpenURL(%s,%d) failed %s",url,requestCode,e.getMessage());
    	}
    }

    public void ToastMessage(String message, boolean aLongToast)
    {
    	runOnUiThread(new Runnable()
    	{
    		String theMessage;
    		boolean LongToast;
    		// Init stores the message and the duration flag in the runnable before it is posted to
    		// the UI thread.
    		Runnable Init(String message, boolean aLongToast) { theMessage=message; LongToast=aLongToast; return this;}
    		
			@Override
			public void run()
			{
				Toast.makeText(getApplicationContext(), theMessage, LongToast?Toast.LENGTH_LONG:Toast.LENGTH_SHORT).show();
			}
    	}.Init(message,aLongToast));
    }
    
    public void SendEmail(String Subject, String Body, String recipient)
    {
        final Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to mail-capable apps. The result code 0
        // comes back through onActivityResult.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
        i.putExtra(Intent.EXTRA_SUBJECT, Subject);
        i.putExtra(Intent.EXTRA_TEXT, Body);
        try
        {
            startActivityForResult(Intent.createChooser(i, "Send mail..."), 0);
        }
        catch (Exception ex)
        {
        	Debug("Failed to send email: "+ex.getMessage());
        }
    }
     
    public void Adverts_EnableAdMob(String adunit, String vid)
    {
    	advertController.EnableAdMob(this,adunit,vid);
    }
    public boolean Adverts_EnableBannerProvider(String prov, String appid, String zoneid)
    {
    	return advertController.EnableBannerProvider(prov,appid,zoneid);
    }
    /**
     * Reads the "BannerProvider" preference. "MM" with both of its ids enables that provider. If
     * that is not the case, or enabling returns false, it falls back to "AM" with admobid. A
     * missing preference reads as "" and goes straight to the fallback. Example: prefs "MM" but
     * mmplacement null gives AM; with admobid also null, no banner is set.
     */
    public void Adverts_AddBanner(String mmdcn, String mmplacement, String admobid)
    {
    	String prov=SaveData_ReadString("BannerProvider");
    	Debug("Banner provider from prefs = '%s'",prov);
    	boolean used=false;
    	
    	if (prov.equals("MM") && mmdcn!=null && mmplacement!=null)
    		used=Adverts_EnableBannerProvider("MM",mmdcn,mmplacement);
    	
    	//try default admob
    	if (!used && admobid!=null)
    		Adverts_EnableBannerProvider("AM",null,admobid);
    }
    public void Adverts_EnableAdColony(String AdColonyAppID, String AdColonyZoneID)
    {
    	// The ANDROID_ID read in onCreate is passed along as the device identifier.
    	advertController.EnableAdColony(this,AdColonyAppID,AdColonyZoneID,GetDeviceID());
    }
    public void Adverts_EnableVungle(String AppID)
    {
    	advertController.EnableVungle(this,AppID);
    }
    
    public void Adverts_EnableAmazon(String AppId)
   	{
    	advertController.EnableAmazon(this,AppId);
   	}

    public void Adverts_EnableChartBoost(String ChartBoostAppId, String ChartBoostSignature)
    {
    	advertController.EnableChartBoost(this,ChartBoostAppId,ChartBoostSignature);
    }
     
    public void Adverts_EnableMM(String appid, String interid, String vidid)
    {
    	
    	// Does nothing below API 16 (Jelly Bean), without telling the caller.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
    		advertController.EnableMM(this, appid, interid, vidid);
    	
    }
    
    public void Adverts_EnableAppLovin()
    {
    	advertController.EnableAppLovin(this);
    }
    
    public boolean Adverts_IsSupported(String Who)
    {
    	// These forwarders pass the Who string to advertController, which picks the network by it,
    	// and return its answer unchanged.
    	return advertController.IsSupported(Who);
    }
    
    public boolean Adverts_CacheAd(String Who)
    {
    	return advertController.CacheAd(this,Who);
    }

    public boolean Adverts_CanDoAd(String Who)
    {
    	return advertController.CanDoAd(this,Who);
    }

    public boolean Adverts_ShowAd(String Who)
    {
    	return advertController.ShowAd(this,Who);
    }
    public boolean Adverts_SetCustomID(String Who, String CustomID)
    {
    	return advertController.SetCustomID(this, Who, CustomID);
    }
    
    /**
     * Native receivers for the start and end of full-screen and video ads; props is passed through
     * as an integer.
     */
    public static final native void Adverts_InterstitialStarted(int props);
    public static final native void Adverts_InterstitialFinished(int props);
    public static final native void Adverts_VideoStarted(int props);
    public static final native void Adverts_VideoFinished(int props);
    	
    
    /**
     * Thin forwarders. urlDownloader and the cache helpers do the work, and urlDownloader exists
     * only after onCreate.
     */
    public void URLDownloader_Download(String fileURL,String saveDir)	{		urlDownloader.downloadFileFromURL(fileURL,saveDir);	}
    public int URLDownloader_State(){return urlDownloader.getState();	}
    public boolean URLDownloader_IsBusy(){return urlDownloader.isBusy();	}
    public String RZCachedUrlImage_getUserData(String theKey){return RZCachedUrlImage.getUserData(this,theKey);	}
    public String RZCachedUrlImage_getImagePath(String theKey){return RZCachedUrlImage.getImagePath(this,theKey);	}
    /**
     * theImageCahceObject is a handle from the native side that is passed through as a long.
     */
    public void RZCachedUrlImage_requestImage(long theImageCahceObject,String sourceUrl, String cachePath, String theKey, String extraData)
    {RZCachedUrlImage.requestImage(theImageCahceObject,this,sourceUrl,cachePath,theKey,extraData);}
    public String RZUrlImageCache_lookupUrl(String theKey){return RZUrlImageCache.lookupUrl(this,theKey);}
    public String RZUrlImageCache_lookupFilename(String theKey){return RZUrlImageCache.lookupFilename(this,theKey);}
    public void RZUrlImageCache_removeEntryForKey(String theKey){ RZUrlImageCache.removeEntryForKey(this,theKey);}
    public boolean RZUrlImageCache_resizeAndStoreImage(byte[] bytes,int targetWidth,int targetHeight, boolean makeSquare, String theKey,String imageUrl,String cacheFolder, String cacheFileName){
    	return RZUrlImageCache.resizeAndStoreImage(this,bytes,targetWidth,targetHeight,makeSquare,theKey,imageUrl,cacheFolder,cacheFileName);}
   
	/**
	 * An HTTP request is built in steps: Alloc returns an opaque object, the setters fill it in,
	 * and Execute runs it together with the long handle from the native side.
	 */
	public Object HttpRequest_Alloc(int httpMethod, String url){return RZHttpRequest.allocate(httpMethod,url);}
    public boolean HttpRequest_SetBody(Object httpObject, String httpBody){return RZHttpRequest.setBody(httpObject,httpBody);}
    public boolean HttpRequest_SetBodyBytes(Object httpObject, byte[] dataByteArray){return RZHttpRequest.setBodyBytes(httpObject,dataByteArray);}
    public boolean HttpRequest_SetUserAgent(Object httpObject, String userAgent){return RZHttpRequest.setUserAgent(httpObject,userAgent);}
    public boolean HttpRequest_AddHeader( Object httpObject, String headerFieldName, String headerFieldValue){return RZHttpRequest.addHeader(httpObject,headerFieldName,headerFieldValue);}
    public boolean HttpRequest_Execute( Object httpObject, long theRZHttpRequestObject, boolean showDebug){Debug("HttpRequest_Execute called");return RZHttpRequest.execute(this,httpObject,theRZHttpRequestObject,showDebug);}
    
    public String RZHttpUserAgent_GetOS() {return RZHttpUserAgent.getOS();	}
    public String RZHttpUserAgent_GetLanguageCode() {return RZHttpUserAgent.getLanguageCode();	}
    public String RZHttpUserAgent_GetHardwareId() {return RZHttpUserAgent.getHardwareId();	}

    public String Package_GetVersionName()
    {
	    try
		{
		    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		    // Returns "unknown" when the package lookup throws.
		    return pInfo.versionName;
		}
		catch (Exception e)
		{
	      	return "unknown";
		}
    }
    
    public boolean Package_CheckPermission(String PermissionName)
    {
        // checkCallingOrSelfPermission also counts a permission held by an IPC caller, not only
        // one held by this app.
        int result= checkCallingOrSelfPermission(PermissionName);
        return result==PackageManager.PERMISSION_GRANTED;
    }
    
    public String Package_GetMetaData(String MetaDataName)
    {
    	String Result=null;
    	try
    	{
    		PackageManager manager = this.getPackageManager();
    		ApplicationInfo ai = manager.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
    		// Returns null when the key is absent, and also when the app has no meta-data bundle
    		// at all, because the resulting exception is caught.
    		Result=ai.metaData.getString(MetaDataName);
    	}
    	catch (Exception e)
        {
    		Log.e("raz0r", " Exception in Package_GetMetaData() : e = "+e);
    	}
    	return Result;
    }
    
    public boolean Package_IsActivityDeclared(String ActivityName)
    {
       	try
    	{
    		PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);
     		// Matches the fully qualified class names stored in the manifest entries. It falls
     		// through to false when nothing matches or the lookup throws.
     		if (info.activities!=null)
     		{
	            for(int i=0; i < info.activities.length; i++)
	            {
	        		if (ActivityName.equals(info.activities[i].name))
	        			return true;
	            }
     		}
    	}
    	catch (Exception e)
        {
    		Log.e("raz0r", " Exception in Package_GetMetaData() : e = "+e);
    	}
    	Debug("Didn't find activity %s",ActivityName); 
    	return false;
    }
    
    public static void Debug(String message, Object... params)
    {
        // The message is a String.format pattern, so a literal percent sign must be doubled.
        // DebugID swallows any exception raised by its own formatting or logging.
        DebugID("raz0r",String.format(message, params));
    }
    public static void DebugID(String ID, String message, Object... params)
    {
    	try
    	{
    		Log.d(ID,String.format(message, params));
    	}
    	catch (Exception e)
    	{
    	}
    }
    
    public static void DumpIntent(String Messaage, Intent i)
    {
    	// Logs every extra as key=value between start and end markers; an intent without extras
    	// logs nothing.
    	Bundle bundle=i.getExtras();
    	if (bundle!=null)
    	{
	    	Debug("Dumping Intent start: %s",Messaage);
	    	Set<String> keys = bundle.keySet();
	    	Iterator<String> it = keys.iterator();
	    	while (it.hasNext())
	    		{
	        	String key = it.next();
	        	Debug("    [%s=%s]",key,bundle.get(key));
	    	}
	    	Debug("Dumping Intent end");
    	}
    }
//----------------------- IN APP BILLING CODE
    public void IAP_AllocateAPI()
    {
    	// Must run before IAP_BindService and the other billing calls, which all do nothing while
    	// iapPurchases is null.
    	iapPurchases=new IAP_Purchases(this);
    }
    
    public void IAP_BindService()
    {
		if (iapPurchases!=null)
			iapPurchases.BindService(this);
    }
    public boolean IAP_IsNowConnected()
    {
    	return iapPurchases!=null ? iapPurchases.IsNowConnected() : false;
    }
    
    public boolean IAP_Buy(String iap)
    {
    	// Amazon is checked first. The result is false when neither store has been set up.
    	if (AmazonStore!=null)
    		return AmazonStore.Buy(iap);
    	
    	if (iapPurchases!=null)
    		return iapPurchases.Buy(iap,this);

    	return false;
    }

    public void IAP_ProcessOutstandingPurchases()
	{
		// The else chain means only one store receives the call, with Amazon preferred.
		if (AmazonStore!=null)
			AmazonStore.ProcessOutstandingPurchases();
		else
		if (iapPurchases!=null)
			iapPurchases.ProcessOutstandingPurchases();
	}

    public void IAP_GetPrices()
	{
		if (AmazonStore!=null)
		{
			Debug("Amazon update started.");
			AmazonStore.GetPrices();
		}
		else
		if (iapPurchases!=null)
			iapPurchases.GetPrices();
	}

    public void IAP_AddProduct(String Product)
	{
		if (AmazonStore!=null)
			AmazonStore.AddProduct(Product);
		else
		if (iapPurchases!=null)
			iapPurchases.AddProduct(Product);
		else
			Debug("IAP_AddProduct(%s) not used!!!",Product);
	}

    public boolean IAP_ConsumePurchase(String ProductId, String PurchaseToken)
	{
		// Consuming exists only on the billing-service path; an Amazon store is not consulted
		// here.
		return iapPurchases!=null ? iapPurchases.ConsumePurchase(ProductId,PurchaseToken) : false;
	}

    public final static native void onTordenoEditTextResult(String result);
    public final static native void HandleDialogBoxResult(int handle, boolean result);

    //----------------------- CALLBACKS FOR REGISTERED LISTENERS
		public static final native void onIAP_FinishedFetchingPrices();
		/**
		 * Native receivers for store results: the price list, completed purchases, consume
		 * outcomes and buy error codes.
		 */
		public static final native void onIAP_NewPrice(String id,String price);
		public static final native boolean onIAP_PurchaseComplete(final String id, final String token,final String returnCode);
		public static final native void onIAP_ConsumeResult(String id,String token,int responseCode);
		public static final native void onIAP_BuyError(int Code);
		
    //----------------------- GOOGLE PLAY MULTIPLAYER
        public static final native void GooglePlus_Multiplayer_InviteReceived(String invitationId, String matchID_JSon);
        /**
         * Native receivers for turn-based multiplayer events; participants are passed as an object
         * array and match data as raw bytes.
         */
        public static final native void GooglePlus_Multiplayer_InviteRemoved(String invitationId);

        public static final native void GooglePlus_Multiplayer_InvitationLoaded(String invitationId,String matchID_JSon);
        public static final native void GooglePlus_Multiplayer_MatchLoadedStart();
        public static final native void GooglePlus_Multiplayer_MatchLoaded(Object[] participants,byte[]matchData,int matchStatePlacing);
        public static final native void GooglePlus_Multiplayer_MatchRemoved(String matchId);

        public static final native void GooglePlus_Multiplayer_MatchReceived(Object[] participants,byte[]matchData,int matchStatePlacing);

        public static final native void GooglePlus_Multiplayer_StartMatchResult(Object[] participants,byte[]matchData,int matchStatePlacing);
        public static final native void GooglePlus_Multiplayer_StartGameNow(Object[] participants,byte[]matchData,int matchStatePlacing);

        public static final native void GooglePlus_Multiplayer_CancelMatchResult(String matchId, boolean success);
        public static final native void GooglePlus_Multiplayer_EndMoveResult(Object[] participants,byte[]matchData,int matchStatePlacing);
        public static final native void GooglePlus_Multiplayer_EndMoveFailed(String matchId);

		public static final native void GooglePlus_GetLocalAchievements();
		public static final native void GooglePlus_SetLocalAchievement(String id, int AchievementState);

    //----------------------- LVL
    public static final native void LVL_LicenseCheckFailed();

    public void DoAppChecks(byte[] salt, String key)
	{
		if (LVL_Checker == null)
        {
        	final String deviceId=GetDeviceID();
        	if (deviceId==null)
        	{
        		Log.d("raz0r", String.format("LVL_RequiresLicenceChecks requires a valid device ID, deviceID is null"));
	        	throw new NullPointerException("LVL_RequiresLicenceChecks requires a valid device ID, deviceID is null");
        	}
			LVL_Checker = new LicenseChecker(this,
					new ServerManagedPolicy(this,
						  new AESObfuscator(salt,
							getPackageName(), deviceId)),
						key);
        }
		LVL_Checker.checkAccess(LVL_LicenseCheckerCallback);
	}
    
    public String GetDeviceID() { return DeviceID; }
    
    protected void SetAlarm(Context context, Intent theIntent, long MillisecondsFrom1970)
    {
    	AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // With request code 0 and flags 0, an intent equal to an earlier one by filterEquals
        // yields the same PendingIntent. am.set then replaces that earlier alarm. RTC_WAKEUP takes
        // wall-clock milliseconds since the epoch and wakes the device.
        PendingIntent pi=PendingIntent.getBroadcast(context, 0, theIntent, 0);
        am.set(AlarmManager.RTC_WAKEUP, MillisecondsFrom1970, pi);
    }
    
    protected void SetAlarm(Context context, Class<?> cls, String name, long MillisecondsFrom1970)
    {
    	// The action becomes "<package>.<name>", for example "a.b.daily", so alarms with different
    	// names give distinct PendingIntents and do not replace each other.
    	final String AlarmName=getApplicationContext().getPackageName()+"."+name;
        final Intent i=new Intent( context, cls);
        i.setAction(AlarmName);
        SetAlarm(context,i,MillisecondsFrom1970);
    }

    protected void CancelAlarm(Context context, Class<?> cls)
    {
    	// This intent has no action, so it only matches alarms whose intent also had none; alarms
    	// set with a name need the three-argument overload.
    	Intent intent = new Intent(context, cls);
    	PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
    	AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    	alarmManager.cancel(sender);

    }

    /**
     * Cancels an alarm set through the named SetAlarm, whose intent carries the name as its action.
     */
    protected void CancelAlarm(Context context, Class<?> cls, String name)
    {
    	Intent intent = new Intent(context, cls);
    	intent.setAction(getApplicationContext().getPackageName()+"."+name);
    	AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    	alarmManager.cancel(PendingIntent.getBroadcast(context, 0, intent, 0));
    }
    
    public static void ShowNotification(Context context, final Class<?> TheClass, int ID, String Title, String Content, int SmallIcon)
    {
    	final Context applicationContext=context.getApplicationContext();
        Intent LaunchIntent= new Intent(applicationContext, TheClass);
        // The current time truncated to int serves as the request code, giving a different
        // PendingIntent on each call. A tap relaunches TheClass, and setAutoCancel removes the
        // notification after the tap. Posting with an ID already in use replaces that
        // notification.
        PendingIntent resultPendingIntent =PendingIntent.getActivity(applicationContext,
            (int) System.currentTimeMillis() /* Request code */, LaunchIntent,0);

        Notification.Builder mBuilder =new Notification.Builder(applicationContext);
       	mBuilder.setSmallIcon(SmallIcon);
       	mBuilder.setContentTitle(Title);
       	mBuilder.setContentText(Content);
       	mBuilder.setAutoCancel(true);
       	mBuilder.setContentIntent(resultPendingIntent);

       	NotificationManager mNotificationManager =
       			(NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
       	mNotificationManager.notify(ID, mBuilder.build());
    }
    
    public void RunOnGLThread(Runnable job)
    {
    	// Can be called from any thread; the job waits until the GL thread next calls
    	// RunAllGLRunnables.
    	synchronized (RunnablesLock)
    	{
        	GLRunnables.add(job);
    	}
    }
    
    // Runs all queued jobs on the GL thread, warning about any that take too long
    public void RunAllGLRunnables()
    {
    	// The list is swapped out under the lock so that jobs run without holding it. Jobs queued
    	// while the batch runs go into the new list and run on the next call. A job that runs
    	// longer than 1000 ms, say 1500, logs 1.5 seconds.
    	ArrayList<Runnable> ToDoRunnables=null;
    	synchronized (RunnablesLock)
    	{
        	if (GLRunnables.size()>0)
        	{
        		ToDoRunnables=GLRunnables;
        		GLRunnables=new ArrayList<Runnable>();
        	}
    	}
    	
    	if (ToDoRunnables!=null)
    	{
    		for (Runnable job:ToDoRunnables)
    		{
    			long tiks=System.currentTimeMillis();
    			job.run();
    			
    			tiks=System.currentTimeMillis()-tiks;
    			final long TOOLONG=1*1000;
    			if (tiks>TOOLONG)
    				Debug("************** Warning, a runable on the GL thread took %f seconds **************",tiks/1000f);
    		}
    	}
    }
    public GamePrefs GetPrefs() { return thePreferences; }



    /**
     * Each method does nothing, or returns the caller's default, while thePreferences is null
     * before onCreate. ReadString always uses "" as its default.
     */
    public void SaveData_WriteInt(String Name, int value)				{ if (thePreferences!=null)  thePreferences.Write(Name,value); }
    public void SaveData_WriteFloat(String Name, float value)			{ if (thePreferences!=null)  thePreferences.Write(Name,value);}
    public void SaveData_WriteString(String Name, String value)			{ if (thePreferences!=null)  thePreferences.Write(Name,value); }
    public void SaveData_WriteBool(String Name, boolean value)			{ if (thePreferences!=null)  thePreferences.Write(Name,value); }
    public int SaveData_ReadInt(String Name, int defaultValue)			{ if (thePreferences!=null)  return thePreferences.ReadInt(Name,defaultValue); else return defaultValue; }
    public float SaveData_ReadFloat(String Name, float defaultValue)	{ if (thePreferences!=null)  return thePreferences.ReadFloat(Name,defaultValue); else return defaultValue; }
    public String SaveData_ReadString(String Name)						{ if (thePreferences!=null)  return thePreferences.ReadString(Name,""); else return ""; }
    public boolean SaveData_ReadBool(String Name,boolean DefaultValue)	{ if (thePreferences!=null)  return thePreferences.ReadBool(Name,DefaultValue); else return DefaultValue; }
    
    
    /**
     * Receives the license check result. allow and applicationError only log. dontAllow tells the
     * native side, then shows a blocking dialog whose button opens the store page for this
     * package.
     */
    private class Raz0rLicenseCheckerCallback implements LicenseCheckerCallback{
		@Override
		public void allow(int policyReason)
		{
			Log.d("raz0r", String.format("LVL checks OK: %d", policyReason));
		}

		@Override
		public void dontAllow(int policyReason)
		{
			LVL_LicenseCheckFailed();
			// No dialog is shown while the activity is finishing; the native side has already been
			// told either way.
			if (isFinishing())
			{
				// Don't update UI if Activity is finishing.
			}
			else
			{
				// The dialog is posted to the UI thread because it must be built there, whichever
				// thread delivered the result.
				runOnUiThread(new Runnable() {
					public void run() {
						AlertDialog.Builder errorAlert=GetDialogBuilder("Application not licensed","This application is not licensed. Please purchase it.");
						errorAlert.setCancelable(false);
						errorAlert.setPositiveButton("Buy game", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://market.android.com/details?id="+getPackageName()));
								startActivity(marketIntent);
							}
						});
						errorAlert.show();
					}
				});
			}
		}
		
		@Override
		public void applicationError(int errorCode)
		{
			Log.d("raz0r", String.format("LVL checks failed: %d", errorCode));
		}
	}

    /**
     * Native lifecycle hooks; apart from the result hook they are only called on API levels below
     * 14, as the lifecycle methods above show.
     */
    public static native void GooglePlus_Native_OnActivityCreated(Object activity, Object savedInstanceState);
    private static native void GooglePlus_Native_OnActivityDestroyed(Object activity);
    private static native void GooglePlus_Native_OnActivityPaused(Object activity);
    public static native void GooglePlus_Native_OnActivityResult(Object activity, int requestCode, int resultCode, Object data);
    private static native void GooglePlus_Native_OnActivityResumed(Object activity);
    private static native void GooglePlus_Native_OnActivitySaveInstanceState(Object activity, Object outState);
    private static native void GooglePlus_Native_OnActivityStarted(Object activity);
    private static native void GooglePlus_Native_OnActivityStopped(Object activity);


	public final static native void HardwareBackButtonPressed();
	

	public void Analytics_SetID(String id)
	{
		// Each call creates a new tracker that replaces the previous one. The library logger is
		// set to WARNING, and activity and advertising-id tracking are enabled.
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.WARNING);
        AnalTracker = analytics.newTracker(id);
        AnalTracker.enableAutoActivityTracking(true);		// Enable tracking of activities.
        AnalTracker.enableAdvertisingIdCollection(true);		// Enable advertising features.
	}
	public void Analytics_SetScreenName(String s)
	{
		// Screen and event hits are dropped silently until Analytics_SetID has created the
		// tracker.
		if (AnalTracker!=null)
		{
			AnalTracker.setScreenName(s);
			AnalTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}
	
	public void Analytics_AddEvent(String cat, String action, int c)
	{
		if (AnalTracker!=null)
		{
			// Category and action come from the caller; the label is always "dispatch".
			AnalTracker.send(new HitBuilders.EventBuilder()
			        .setCategory(cat)
			        .setAction(action)
			        .setLabel("dispatch")
			        .build());
		}
	}
	
	public int GetExpansionFileVersionCode()
	{
		// 0 means no expansion file, which turns off the checks in CheckForExpansionFileDownload
		// and RZFile_AppRootFolder.
		return 0;
	}
	
    protected boolean StartExpansionFileDownload(int VersionCode)
    {
    	// Always returns false in this class, so no download is reported as started.
    	return false;
    }
    public boolean CheckForExpansionFileDownload()
    {
    	// A download is attempted only when the version is above 0 and its file is missing. For
    	// example, version 3 with the file already present returns false.
    	boolean Result=false;
		int VersionCode=GetExpansionFileVersionCode();
		if (VersionCode>0)
		{
			if (!DoesExpansionFileExist(getPackageName(),VersionCode))
			{
				Debug("Starting expansion file download for version %d",VersionCode);
				Result=StartExpansionFileDownload(VersionCode);
			}
			else
				Debug("Expansion file down load not needed for version %d",VersionCode);
		}
		return Result;
    }

	public static boolean DoesFileExist(String fileName)
	{
		// Returns false both for a missing path and when the check throws.
		boolean fcheck=false;
		try
		{
			File fileForNewFile = new File(fileName);
			fcheck=fileForNewFile.exists();
		}
		catch (Exception e)
		{
			fcheck=false;
		}
		return fcheck;
	}

    private static String GetPathedExpansionAPKFileName(String PackageName, int VersionCode)
    {
        // For package com.x.y and version 12, this gives <external
        // storage>/Android/obb/com.x.y/main.12.com.x.y.obb.
        String fname = "main." + VersionCode + "." + PackageName + ".obb";
        String path=Environment.getExternalStorageDirectory().toString()+ EXP_PATH + PackageName;
        
        fname=path + File.separator + fname;
        
        return fname;
    }
    

    private static boolean DoesExpansionFileExist(String PackageName, int VersionCode)
    {
    	return DoesFileExist(GetPathedExpansionAPKFileName(PackageName,VersionCode));
    }
 

	public String RZFile_GetExternalCacheDir(){
		try {
			// getExternalCacheDir can return null when storage is unavailable. The fallback path
			// is then built by hand and, unlike the normal result, ends with a slash.
			File f = getExternalCacheDir();
			if (f!=null)
				return f.getAbsolutePath();
		}
		catch (Exception e)
		{
		}		
	
		 return Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/"+getPackageName()+"/cache/";
	}
	public String RZFile_GetFilesDir()
	{
			return getFilesDir().getAbsolutePath();
	}
	public String RZFile_GetCacheDir()
	{
			return getCacheDir().getAbsolutePath();
	}
	/**
	 * Tries the expansion file when a version is set, then "<external storage>/<package>.zip", and
	 * finally the APK's own path, which is always returned as the last resort.
	 */
	public String RZFile_AppRootFolder()
	{
		//Default is to use the location of the APKs zip file, this is overriden for other location logic
		String AppRootFolder;
		int versionCode=GetExpansionFileVersionCode();
		if (versionCode>0)
		{
			AppRootFolder=GetPathedExpansionAPKFileName(getPackageName(),versionCode);
			if (DoesFileExist(AppRootFolder))
			{
				Debug("Found expansion file: %s",AppRootFolder);
				return AppRootFolder;
			}
			Debug("Failed to get expansion file: %s",AppRootFolder);
		}

		//SECOND TRY - do old way
		AppRootFolder=Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+getPackageName()+".zip";

        if (!DoesFileExist(AppRootFolder))
        {
        	//Get the .apk, as thats where we must get our source data
			AppRootFolder=this.getPackageResourcePath();
        }
        return AppRootFolder;
	}

	public void RZBanner_Create()
	{
		// The banner layer is placed inside framelayout, so this only works once onCreate has
		// created that layout.
		if (advertController!=null)
			advertController.CreateBannerLayer(this, framelayout);
	}

	public void RZBanner_Remove()
	{
		if (advertController!=null)
			advertController.RemoveBanner(this);
	}

	public int RZBanner_GetHeight()
	{
		if (advertController!=null)
			return advertController.GetBannerHeight(this);
		// Returns 0 when there is no ad controller to ask.
		return 0;
	}

	public void RZBanner_SetVisibility(boolean v)
	{
		if (advertController!=null)
			advertController.SetBannerVisibility(this,v);
	}
	
	/**
	 * Two-letter region codes that NeedsEUWarning checks against.
	 */
	private enum EUCountry
	{
		AT,BE,BG,HR,CY,CZ,DK,EE,FI,FR,DE,GR,HU,IE,IT,LV,LT,LU,MT,NL,PL,PT,RO,SK,SI,ES,SE,GB,
		GF,PF,TF,EL,UK,ME,IS,AL,RS,TR,MK;
		
		
	    /**
	     * A linear, case-insensitive scan over every constant, so "fr" and "FR" both match.
	     */
	    public static boolean contains(String test) {
	        for (EUCountry c : EUCountry.values()) {
	            if (c.name().equalsIgnoreCase(test)) {
	                return true;
	            }
	        }
	        return false;
	    }

	}
	
	/**
	 * Runs three checks in order and returns true on the first hit: the SIM country, then the
	 * network country, then a time zone ID containing "euro" such as "europe/paris". An exception
	 * in any check, or a zone ID shorter than 10 characters such as "utc", sets hadEx, and hadEx
	 * also gives true.
	 */
	static public boolean NeedsEUWarning(Activity activity)
	{
		boolean hadEx=false;
		
		//look at sim provider
	   	try
		{
			TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
			String CountryCode = tm.getSimCountryIso();
			if (CountryCode!=null && CountryCode.length()==2)
				if (EUCountry.contains(CountryCode.toUpperCase()))
				{
					Debug("is EU User (sim)");
					return true;
				}
		}
		catch (Exception e)
		{
			hadEx=true;
		}
	   	
		//look at telephone company
	   	try
		{
			TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
			int phoneType = tm.getPhoneType();
			
			// The network country is only consulted when the phone type is neither CDMA nor none.
			if ( phoneType != TelephonyManager.PHONE_TYPE_CDMA && phoneType!=TelephonyManager.PHONE_TYPE_NONE)
			{
				String CountryCode = tm.getNetworkCountryIso();
				if (CountryCode!=null && CountryCode.length()==2)
					if (EUCountry.contains(CountryCode.toUpperCase()))
					{
						Debug("is EU User (network)");
						return true;
					}
			}
		}
		catch (Exception e)
		{
			hadEx=true;
		}
	   	
		//look at time zone
	   	try
		{
		   	String T = TimeZone.getDefault().getID().toLowerCase();
		   	if (T.length()>=10)
		   	{
		   		if (T.contains("euro"))
		   		{
		   			Debug("is EU User (time)");
		   			return true;
		   		}
		   	}
		   	else
		   		hadEx=true;
		}
		catch (Exception e)
		{
			hadEx=true;
		}
	   	
	   	if (hadEx)
	   	{
	   		Debug("is EU User (err)");
	   		return true;
	   	}
	   	
	   	return false;
	}


	public void DoEUPolicyCheck(int handle)
	{
		final String EUPREFS="EUPREFS";
		// Shows the notice at most once, because the EUPREFS flag is written right after the
		// dialog is posted. The OK button reports to native through handle. If no warning is
		// needed, or it was shown before, HandleDialogBoxResult is never called for this handle.
		if (NeedsEUWarning(CurrentActivity))
		{
			if (!thePreferences.ReadBool(EUPREFS,false))
			{
				PopupOkDialog("Google EU Policy Notice","This app uses non-identifiable (anonymous) game data to improve targetted ads and analytics.",handle);
				thePreferences.Write(EUPREFS,true);
			}
		}
	}


	
	protected void PopupYesNoDialog(final String title, final String message, final int handle)
	{
		runOnUiThread(new Runnable() { @Override public void run()
		{
			// Yes reports true and Cancel reports false under the same handle. A dialog dismissed
			// by Back reports nothing, because it stays cancelable.
			GetDialogBuilder(title, message)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener()
			{
				@Override public void onClick(DialogInterface arg0, int arg1)
				{
					HandleDialogBoxResult(handle,true);
				}
			})
			.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener()
			{
				@Override public void onClick(DialogInterface arg0, int arg1)
				{
					HandleDialogBoxResult(handle,false);
				}
			})
			.show();
		}});
	}
	
	protected void PopupOkDialog(final String title, final String message, final int handle)
	{
		runOnUiThread(new Runnable()
		{
			// These fields shadow the method's parameters; run() reads the copies that Init
			// stored.
			String title;
			String message;
			int handle;
			
			public Runnable Init(String theTitle, String theMessage, int theHandle)
			{
				title=theTitle;
				message=theMessage;
				handle=theHandle;
				return this;
			}
			@Override
			public void run()
			{
				AlertDialog.Builder dialog = GetDialogBuilder(title, message);
				dialog.setIcon(android.R.drawable.ic_dialog_info);
				dialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						HandleDialogBoxResult(handle,true);
					}
				});
				dialog.show();
				
			}
		}.Init(title, message, handle));
	}
	
	public void LaunchTextBoxPopup(String startText,String title,String hint,int IsPassword,int IsEmail,int IsNumber,int maxLength)
	{
		// Integer flags become boolean extras, where any nonzero value means true. The resource
		// ids come from getters that return 0 unless a subclass overrides them.
		Intent i = new Intent(this, TextEnter.class);
		
		i.putExtra("com.tordeno.dev.fantastic.START_TEXT", startText);
		i.putExtra("com.tordeno.dev.fantastic.EXTRA_TITLE", title);
		i.putExtra("com.tordeno.dev.fantastic.EXTRA_HINT",hint);
		i.putExtra("com.tordeno.dev.fantastic.EXTRA_IS_PASSWORD",IsPassword!=0);
		i.putExtra("com.tordeno.dev.fantastic.EXTRA_IS_EMAIL",IsEmail!=0);
        i.putExtra("com.tordeno.dev.fantastic.EXTRA_IS_NUMBER",IsNumber!=0);
		i.putExtra("com.tordeno.dev.fantastic.EXTRA_MAX_LENGTH",maxLength);
		i.putExtra("com.tordeno.dev.fantastic.EXTRA_RES_BACKGROUND",GetTextBoxRes_Background());
		i.putExtra("com.tordeno.dev.fantastic.EXTRA_RES_GAME_LOGO",GetTextBoxRes_GameLogo());
		i.putExtra("com.tordeno.dev.fantastic.EXTRA_RES_TORDENO_LOGO",GetTextBoxRes_TordenoLogo());

		DumpIntent("LaunchTextBoxPopup",i);
		startActivity(i);
	}
	
	protected int GetTextBoxRes_Background(){ return 0; }
	protected int GetTextBoxRes_GameLogo(){ return 0; }
	protected int GetTextBoxRes_TordenoLogo(){ return 0; }
	
	private void ShowBootImage()
	{
        // A boot layout resource takes priority. Otherwise the drawable found by
        // GetBootImageResource is shown full-size and centred; when neither exists, no boot view
        // is added.
        final int bootLayoutResourceId=GetBootLayoutResource();
        if (bootLayoutResourceId!=0)
        {
        	//Use the layout
        	final LayoutInflater inflater=LayoutInflater.from(this);
        	BootImageView =inflater.inflate(bootLayoutResourceId,null);
        }
        else
        {
        	//If not use the image with background
            final int resourceId=GetBootImageResource();
            // getIdentifier returns 0 when there is no "logo" drawable, so a missing image is
            // skipped.
            if (resourceId>0)
            {
            	//We have a boot image, create an image view for it
            	Debug("Adding boot image");
            	LinearLayout.LayoutParams imageLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
            	imageLayoutParams.gravity=Gravity.CENTER;
            	{
	            	ImageView newImageView =new ImageView(this);
	            	BootImageView =newImageView;
	            	
	            	newImageView.setLayoutParams(imageLayoutParams);
	            	newImageView.setImageResource(resourceId);
	            	final int bg= GetBootImageBackgroundColour();
	            	// A colour of 0 means no background is set, so fully transparent black cannot
	            	// be chosen.
	            	if (bg!=0)
	            		newImageView.setBackgroundColor(bg);
            	}
            }
        }
        if (BootImageView!=null)
        	framelayout.addView(BootImageView);
	}
    
        
    /**
     * Static so it can be called without an instance; calling it again after the first removal
     * does nothing.
     */
    public static void RemoveBootImage()
    {
    	if (BootImageView!=null)
    	{
        	ViewGroup parentView = (ViewGroup) BootImageView.getParent();
        	parentView.removeView(BootImageView);
    		BootImageView=null;
    	}
    }

    protected int GetBootLayoutResource() { return 0; }
    protected int GetBootImageBackgroundColour() { return 0; }
    protected int GetBootImageResource()
    {
        Resources res = getResources();
        String mDrawableName = "logo";
        return res.getIdentifier(mDrawableName , "drawable", getPackageName());
    }
    
    public boolean IsAppInstalled(String packagename)
    {
 	   // Any package lookup that throws NameNotFoundException means not installed. The lookup uses
 	   // CurrentActivity's package manager.
 	   PackageManager packageManager = CurrentActivity.getPackageManager();
 	   try
 	   {
 	    packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
 	   }
 	   catch (PackageManager.NameNotFoundException e)
 	   {
 	    return false;
 	   }
 	   return true;
    }

    /**
     * One preference key shared by the read and write below.
     */
    final static private String PREFS_HAS_BROUGHT_NO_ADS="PREFS_HAS_BROUGHT_NO_ADS";
 
    public boolean GetHasPurchasedAnything()
    {
    	return GetPrefs().ReadBool(PREFS_HAS_BROUGHT_NO_ADS,false);
    }
    
    public void SetHasPurchasedAnything()
    {
    	// Once written, the flag is never cleared by this class.
    	GetPrefs().Write(PREFS_HAS_BROUGHT_NO_ADS,true);
    }

}
