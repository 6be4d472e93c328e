/*
 * Shows the promo layout and loads its ad view with a request built by AdRequestBuilder when the
 * activity is created.
 */
package com.synetro.krasnalewewroclawiu.Activities;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.synetro.krasnalewewroclawiu.R;
import com.synetro.krasnalewewroclawiu.Utils.AdRequestBuilder;

public class PromoActivity extends HomeUpActivity {
	private AdView mAdView;

	/**
	 * Converts the default display's width from pixels to density-independent units and asks for
	 * an anchored adaptive banner of that width, e.g. 1080 px at density 3.0 gives 360.
	 */
	private AdSize getAdSize(){
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		// The cast truncates, so 1080 px at density 2.625 gives 411, not 411.43.
		int adWidth = (int) (widthPixels / density);

		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	/**
	 * Same conversion for a given pixel width, still using the default display's density.
	 */
	private AdSize getAdSize(float widthPixels){
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = outMetrics.density;
		int adWidth = (int) (widthPixels / density);

		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promo);
		AdView adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequestBuilder().getAdRequest();
		adView.loadAd(adRequest);
	}

	public void promocCLick(View view) {
	}
}
