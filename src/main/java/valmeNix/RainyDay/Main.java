/*
 * Starts the game: loads the native library, sets a fullscreen landscape window, picks one of two
 * ad networks by country, layers the chosen ad view over the GL view and sets the master volume
 * from the ringer mode. Lifecycle events go to the GL view, which passes them to the renderer and
 * sound. The renderer calls ViewAd, HideAd, SetAdPos and IsAdView; _korea picks which ad view they
 * act on, and _visibleAd mirrors whether it is shown.
 */
package valmeNix.RainyDay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;
import com.admob.android.ads.SimpleAdListener;

public class Main extends Activity implements AdListener {
	
    public GameGLSurfaceView _glView;
	AdView _admob;
	com.cauly.android.ad.AdView _cauly;
	boolean _visibleAd = false;
	boolean _korea = false;
	int _adPos = 0;
	
	private native void nativeSetKorea(boolean korea);
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
		String countryNet = telManager.getNetworkCountryIso(); 
		String countrySim = telManager.getSimCountryIso();
		
		// Either the network or the SIM country code being "kr" selects the _cauly view; empty
		// codes, as when no network or SIM is present, take the _admob path.
		if( countryNet.equals("kr")||countrySim.equals("kr"))
		{
			_korea = true;
			nativeSetKorea(true);
		}
		else
		{
			nativeSetKorea(false);
		}

       // The activity is passed both as the Context and as the object the renderer uses to show
       // and place ads.
       _glView = new GameGLSurfaceView(this, this);
        setContentView(_glView);
     	       
        if( _korea ){
        	CreateCauly();
        }else{
        	CreateAdmob();
        }
        
        AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // Silent and vibrate modes mute the game and normal mode plays at full volume; any other
        // mode keeps the renderer's default of 1.0.
        switch (am.getRingerMode()) {
	        case AudioManager.RINGER_MODE_SILENT:
	        	_glView.SetMasterVolume( 0.0f );
	            break;
	        case AudioManager.RINGER_MODE_VIBRATE://진동
	        	_glView.SetMasterVolume( 0.0f );
	            break;
	        case AudioManager.RINGER_MODE_NORMAL:
	        	_glView.SetMasterVolume( 1.0f );
                break; 
        }
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		// The null check covers calls after onDestroy has cleared _glView.
		if( _glView != null){
			_glView.onPause();
		}
		System.out.println("pause");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("stop");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if( _glView != null){
			_glView.onResume();
		}
	}
	
	static{
		// Runs when the class loads, before onCreate, so the native methods can be resolved.
		System.loadLibrary("Game");
	}
	
	protected void onDestroy() {
		Log.d("test","destroy");
		
		if(_glView != null){
			System.out.println("destroy1");
			// Releases sound and shuts down the native engine before the activity itself is
			// destroyed.
			_glView.Destroy();
			System.out.println("destroy2");
			_glView = null;
		}
		super.onDestroy();
		System.out.println("destroy3");
	}
	
	public boolean IsAdView(){
		return _visibleAd;
	}
	
	public void ViewAd(){
		// Only the view matching _korea was created in onCreate, so the branch must use the same
		// flag.
		if( _korea )
			_cauly.setVisibility( View.VISIBLE );
		else
			_admob.setVisibility( View.VISIBLE );
		
		// The renderer reads this flag every frame through IsAdView.
		_visibleAd = true;
	}
	
	public void HideAd(){
		if( _korea )
			_cauly.setVisibility( View.INVISIBLE );
		else
			_admob.setVisibility( View.INVISIBLE );
		
		_visibleAd = false;
		
	}
	
	/**
	 * Called on the GL thread every frame; only a new position is posted to the UI thread, where
	 * the layer that holds the ad takes it as its gravity.
	 */
	public void SetAdPos( final int pos ){
		if( pos == _adPos )
			return;
		
		_adPos = pos;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The cast requires the ad view's direct parent to be a LinearLayout, which both
				// inflated layouts must provide.
				View ad = _korea ? _cauly : _admob;
				((LinearLayout) ad.getParent()).setGravity( pos );
			}
		});
	}
	
	public void CreateCauly(){
		View v = getLayoutInflater().inflate(R.layout.cauly_layout, null);
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();
			
			System.out.println("displayWidth : " + displayWidth);
			System.out.println("displayHeight : " + displayHeight);
			
			// addContentView layers this view over the GL view; its width is the display height
			// and its height fills the parent.
			addContentView( v, new LayoutParams( displayHeight, LayoutParams.FILL_PARENT ));
		
			_cauly = findViewById(R.id.ad);
			// Hidden until the renderer asks for the ad.
			_cauly.setVisibility( View.INVISIBLE );
	}
	
	public void CreateAdmob(){
		// Marks the emulator as a test device for the ad SDK.
		AdManager.setTestDevices( new String[] { "emulator" } );
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();
		
		System.out.println("displayWidth : " + displayWidth);
		System.out.println("displayHeight : " + displayHeight);
		
		View v = getLayoutInflater().inflate(R.layout.main, null);
		addContentView( v, new LayoutParams( displayHeight, LayoutParams.FILL_PARENT));
	
		_admob = findViewById( R.id.adm );
		_admob.setAdListener(new AdmobListener());
		// Hidden until ViewAd is called.
		_admob.setVisibility( View.INVISIBLE );
	}

	/**
	 * These four callbacks satisfy the AdListener interface the activity implements and only log.
	 */
	@Override
	public void onFailedToReceiveAd(AdView adView) {
		Log.d("Admob", "onFailedToReceiveAd" );
	}

	@Override
	public void onFailedToReceiveRefreshedAd(AdView adView) {
		Log.d("Admob", "onFailedToReceiveRefreshedAd" );		
	}

	@Override
	public void onReceiveAd(AdView adView) {
		Log.d("Admob", "onReceiveAd" );		
	}

	@Override
	public void onReceiveRefreshedAd(AdView adView) {
		Log.d("Admob", "onReceiveRefreshedAd" );		
	}
	
	
	/**
	 * Each override only calls super, so it behaves the same as SimpleAdListener.
	 */
	private class AdmobListener extends SimpleAdListener {
        
        @Override
        public void onReceiveAd(AdView adView) {
            super.onReceiveAd(adView);
        }
        
        @Override
        public void onReceiveRefreshedAd(AdView adView) {
            super.onReceiveRefreshedAd(adView);
        }
        
        @Override
        public void onFailedToReceiveAd(AdView adView) {
            super.onFailedToReceiveAd(adView);
        }
        
        @Override
        public void onFailedToReceiveRefreshedAd(AdView adView) {
            super.onFailedToReceiveRefreshedAd(adView);
        }
	
	}

}
