package com.drasavio.noobjump;

import V.AdListener;
import V.AdRequest;
import V.AdSize;
import V.AdView;
import V.LoadAdError;
import V.MobileAds;

import a0.InitializationStatus;
import a0.OnInitializationCompleteListener;

import f0.InterstitialAd;
import f0.InterstitialAdLoadCallback;

import model.AdController;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;

/**
 * Activity that hosts the game view and a banner, and is itself the AdController the game calls;
 * every call is relayed to the UI thread.
 */
public class AndroidLauncher extends AndroidApplication implements View.OnClickListener, AdController {
	// Creates a Relative layout which will handle all the ad layouts
	RelativeLayout layout;
	// LayoutParams to set the position of the ad as well as the game view.
	RelativeLayout.LayoutParams adLayoutParams;
	// Admob Adview (Banner)
	AdView adView;
	// ad request
	AdRequest adRequest;

	// ad controller handed to the game field below (always null)
	final AdController adController = null;

	@Override
	public void setAdVisible(boolean value){
		// Callers may be off the UI thread. Posting to the handler moves the view change onto the
		// thread that created the handler.
		handler.sendEmptyMessage(value ? MSG_SHOW_AD:MSG_HIDE_AD);
	}

	@Override
	public void loadInterstitialAd() {
		handler.sendEmptyMessage(MSG_LOAD_INTERSTITIAL);
	}

	@Override
	public void showInterstitial(){
		handler.sendEmptyMessage(MSG_SHOW_INTERSTITIAL);
	}

	// game instance without an ad controller
	NoobJump game = new NoobJump(adController);

	// message codes handled by the handler
	private final int MSG_HIDE_AD = 0;
	private final int MSG_SHOW_AD = 1;
	private final int MSG_SHOW_INTERSTITIAL = 2;
	private final int MSG_LOAD_INTERSTITIAL = 3;
	private InterstitialAd interstitialAd;

	// handler to capture the messages sent by your game
	protected Handler handler = new Handler(){

		public void handleMessage(Message msg){
			switch(msg.what){
				case MSG_HIDE_AD:
					adView.setVisibility(View.GONE);
					break;
				case MSG_LOAD_INTERSTITIAL:
					loadInterstitial();
					break;
				case MSG_SHOW_AD:
					adView.setVisibility(View.VISIBLE);
					break;
				case MSG_SHOW_INTERSTITIAL:
					// This is null until a load succeeds and again after a failed load, so a show
					// request before then is dropped.
					if (interstitialAd != null) {
						interstitialAd.d(AndroidLauncher.this);
					}
					break;
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, which is why setContentView is the
		// last call here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		// Creates an instance for the layout
		layout = new RelativeLayout(this);
		// Sets the layout of it to define size of the window
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(params);
		// Creates an instance for the GL view and sets its LayoutParams
		View gameView = initializeForView(new NoobJump(this));
		gameView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.addView(gameView);

		// The banner is added to the layout only from its listener, after the game view, so it
		// sits above it.
		setupAds();
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
	}

	public void setupAds(){
        //Initializing mobile ads
        MobileAds.a(this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void a(InitializationStatus initializationStatus) {}
                });

        adLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The banner is centred at the bottom, over the full-screen game view.
		adLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

		adRequest = new AdRequest.Builder().c();

        adView = new AdView(this);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        adView.setAdSize(AdSize.i);

        adView.b(adRequest);
		adView.setAdListener(new AdListener(){
			@Override
			public void k(){
				//when ad loaded remove the old adView and add the new one
				layout.removeView(adView);
				layout.addView(adView, adLayoutParams);
			}
		});

		loadInterstitial();
	}

	public void loadInterstitial(){
		// Each call replaces the shared adRequest field.
		adRequest = new AdRequest.Builder().c();
		InterstitialAd.a(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
			@Override
			public void a(LoadAdError loadAdError) {
				interstitialAd = null;
			}

			@Override
			public void b(Object object) {
				interstitialAd = (InterstitialAd) object;
			}
		});
	}
}
