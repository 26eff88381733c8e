/*
 * Bridges the AdMob mediation SDK to the Vpon SDK for banner, interstitial and native ads. Each
 * request method gets a license key, builds a VponAdRequest through
 * getVponAdRequestByMediationAdRequest, stores a new Vpon ad in a field, attaches a listener that
 * relays Vpon events to the AdMob listener, and then calls loadAd. Banner and interstitial read
 * the key from serverParameters; native receives it as a parameter. One ad per format is kept in
 * fields, which onPause, onResume and onDestroy act on. Friendly-obstruction views come from a
 * static VponObstruction shared by every adapter instance.
 */
package com.pelvarix.mediation;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationBannerAdapter;
import com.google.android.gms.ads.mediation.MediationBannerListener;
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventNative;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;
import com.vpon.ads.VponAdListener;
import com.vpon.ads.VponAdRequest;
import com.vpon.ads.VponAdSize;
import com.vpon.ads.VponBanner;
import com.vpon.ads.VponInterstitialAd;
import com.vpon.ads.VponNativeAd;
import com.vpon.pojo.VponObstructView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class PelvarixAdapter implements MediationBannerAdapter, MediationInterstitialAdapter, CustomEventNative {
	
	private static final String ADAPTER_VERSION = "v5.1.12";
	
	private static final String LOG_TAG = "PELVARIX_ADAPTER("
			+ ADAPTER_VERSION + ")";

	/**
	 * Bundle key holding the Vpon license key. When it is absent, banner and interstitial requests
	 * fail with code 1.
	 */
	private static final String AD_UNIT_KEY = "pubid";
	/**
	 * Read from whichever bundle is passed as the fourth argument of
	 * getVponAdRequestByMediationAdRequest. That bundle is the extras for banner and interstitial,
	 * and serverParameters for native.
	 */
	public static final String AD_CONTENT_URL = "contentURL";
	public static final String AD_CONTENT_DATA = "contentData";
	
	/**
	 * An AdSize equal to this 320x50 size maps to Vpon BANNER, just as AdSize.BANNER does.
	 */
	public static final AdSize admobBannerSize = new AdSize(320, 50);
	private VponBanner vponBanner = null;
	private VponInterstitialAd interstitialAd = null;
	
	
	/**
	 * Static, so obstruction views registered through getVponObstruction apply to requests from
	 * every adapter instance.
	 */
	private static VponObstruction vponObstruction = new VponObstruction();
	VponNativeAd vponNativeAd = null;

	private void checkVersionValidation() {
		String adapterVersion = "5.1.12";
		// split takes a regular expression, so the dot is escaped; an unescaped "." would match
		// every character and leave no parts. For "5.1.12" the parts are 5, 1 and 12, and 5 <= 4
		// is false, so no exception is thrown.
		String[] versions = adapterVersion.split("\\.");
		int majorVersion = Integer.parseInt(versions[0]);
		int secondaryVersion = Integer.parseInt(versions[1]);
		int revisionVersion = Integer.parseInt(versions[2]);

		if (majorVersion <= 4 && secondaryVersion <= 9 && revisionVersion <= 9) {
			throw new IllegalArgumentException("Current mediation adapter("
					+ ADAPTER_VERSION + ") only support to v5.0.0 and above");
		}
	}

	private VponAdRequest getVponAdRequestByMediationAdRequest(
			MediationAdRequest mediationAdRequest, Context context, Bundle serverParameters, String pubid) {

		checkVersionValidation();

		VponAdRequest.Builder builder = new VponAdRequest.Builder();

		// Each optional field is copied only when it is non-null, so Vpon builder defaults apply
		// otherwise.
		if (mediationAdRequest.getBirthday() != null) {
			builder.setBirthday(mediationAdRequest.getBirthday());
		}

		if (mediationAdRequest.getKeywords() != null) {
			builder.addKeywords(mediationAdRequest.getKeywords());
		}

		if (mediationAdRequest.getLocation() != null) {
			builder.setLocation(mediationAdRequest.getLocation());
		}
		
		builder.tagForChildDirectedTreatment(mediationAdRequest.taggedForChildDirectedTreatment());

		
		// The instanceof tests skip both missing keys and values of the wrong type, since
		// instanceof is false for null.
		if (serverParameters != null && serverParameters.get(AD_CONTENT_URL) instanceof String) {
			builder.setContentUrl((String)serverParameters.get(AD_CONTENT_URL));
		}
		
		if (serverParameters != null && serverParameters.get(AD_CONTENT_DATA) instanceof HashMap) {
			builder.setContentData((HashMap<String, String>)serverParameters.get(AD_CONTENT_DATA));
		}
		
		
		// Views registered for this pubid through addViews become friendly obstructions. A pubid
		// with no registration gets null here and adds none.
		List<VponObstructView> views = vponObstruction.getViewsByLicenseKey(pubid);
		if (views != null) {
			for (VponObstructView vponObstructView : views) {
				builder.addFriendlyObstruction(vponObstructView.getObstructView(), vponObstructView.getPurpose(), vponObstructView.getDescription());
			}
		}

		// Every request built here turns Vpon auto-refresh off, whatever the mediation request
		// says.
		builder.setAutoRefresh(false);

		return builder.build();
	}

	private VponAdSize getVponAdSizeByAdSize(AdSize adSize) {
		// Unlike WrapperUtil.convertAdSize, an unmatched size does not yield null but falls back
		// to SMART_BANNER.
		if (adSize.equals(AdSize.BANNER) || adSize.equals(admobBannerSize)) {
			return VponAdSize.BANNER;
		} else if (adSize.equals(AdSize.SMART_BANNER)) {
			return VponAdSize.SMART_BANNER;
		} else if (adSize.equals(AdSize.FULL_BANNER)) {
			return VponAdSize.IAB_BANNER;
		} else if (adSize.equals(AdSize.MEDIUM_RECTANGLE)) {
			return VponAdSize.IAB_MRECT;
		} else if (adSize.equals(AdSize.LEADERBOARD)) {
			return VponAdSize.IAB_LEADERBOARD;
		} else if (adSize.equals(AdSize.LARGE_BANNER)) {
			return VponAdSize.LARGE_BANNER;
		}
		return VponAdSize.SMART_BANNER;
	}

	public static VponObstruction getVponObstruction() {
		return vponObstruction;
	}
	
	// AdMob error codes: 0 internal error, 1 invalid request, 2 network error, 3 no fill
	private int mapVponErrorCodeToAdMopErrorCode(int errorCode) {
		// Starts at 0 (internal error), so Vpon codes not matched below, such as EXCEED_ENDURANCE,
		// are reported as internal error. For example, Vpon NO_FILL is reported as 3.
		int mediationErrorCode = 0;

		if (errorCode == VponAdRequest.VponErrorCode.NO_FILL.getErrorCode()) {
			mediationErrorCode = 3;
		} else if (errorCode == VponAdRequest.VponErrorCode.NETWORK_ERROR.getErrorCode()) {
			mediationErrorCode = 2;
		} else if (errorCode == VponAdRequest.VponErrorCode.INTERNAL_ERROR.getErrorCode()) {
			mediationErrorCode = 0;
		} else if (errorCode == VponAdRequest.VponErrorCode.INVALID_REQUEST.getErrorCode()) {
			mediationErrorCode = 1;
		}
		return mediationErrorCode;
	}
	
	@Override
	public View getBannerView() {
		// Logs the problem but still returns null when no banner was created, for example after a
		// request that lacked the pubid key.
		if (vponBanner == null) {
			Log.e(LOG_TAG, "call getBannerView(), but vponBanner == null");
		}
		return vponBanner;
	}

	@Override
	public void onDestroy() {
		Log.d(LOG_TAG, "call onDestroy()");
		// Each ad is destroyed and then set to null, so a second onDestroy call finds nothing left
		// to release.
		if (this.vponBanner != null) {
			this.vponBanner.destroy();
			this.vponBanner = null;
		}
		if (this.interstitialAd != null) {
			
			this.interstitialAd.destroy();
			this.interstitialAd = null;
		}
		if (this.vponNativeAd != null){
			this.vponNativeAd.destroy();
			this.vponNativeAd = null;
		}
	}

	@Override
	public void onPause() {
		Log.d(LOG_TAG, "call onPause()");
		// Only the banner and the interstitial are paused; the native ad is not touched here or in
		// onResume.
		if (this.vponBanner != null) {
			this.vponBanner.pause();
		}
		if (this.interstitialAd != null) {
			this.interstitialAd.pause();
		}
	}

	@Override
	public void onResume() {
		Log.d(LOG_TAG, "call onResume()");
		if (this.vponBanner != null) {
			this.vponBanner.resume();
		}
		if (this.interstitialAd != null) {
			this.interstitialAd.resume();
		}
	}

	@Override
	public void requestBannerAd(Context context,
			final MediationBannerListener listener,
			final Bundle serverParameters, AdSize adSize,
			MediationAdRequest mediationAdRequest, Bundle extras) {
		Log.d(LOG_TAG, "enter requestBannerAd");
		final WeakReference<Context> contextWeakReference = new WeakReference<Context>(context);
		// All listener calls are posted to the context's main looper, so AdMob receives them on
		// the main thread whichever thread Vpon calls from.
		final Handler mainHandler = new Handler(context.getMainLooper());
		// Without the key the request fails as invalid request (1). The failure is posted, so it
		// arrives after this method returns.
		if (serverParameters.containsKey(AD_UNIT_KEY)) {
			final String pubid = serverParameters.getString(AD_UNIT_KEY);			
			VponAdSize vponAdSize = getVponAdSizeByAdSize(adSize);
			// The extras bundle is passed as the serverParameters argument, so contentURL and
			// contentData are read from extras.
			VponAdRequest vponAdRequest = getVponAdRequestByMediationAdRequest(
					mediationAdRequest, contextWeakReference.get(), extras, pubid);
			vponBanner = new VponBanner(contextWeakReference.get(), pubid, vponAdSize);
			// The listener is set before loadAd so that the load result reaches AdMob.
			vponBanner.setAdListener(new VponAdListener() {
				
				@Override
				public void onAdOpened() {
					mainHandler.post(new Runnable() {
						
						@Override
						public void run() {
							listener.onAdOpened(PelvarixAdapter.this);							
						}
					});
				}
				
				@Override
				public void onAdLoaded() {
					mainHandler.post(new Runnable() {
						
						@Override
						public void run() {
							listener.onAdLoaded(PelvarixAdapter.this);							
						}
					});
				}
				
				@Override
				public void onAdLeftApplication() {
					mainHandler.post(new Runnable() {
						
						@Override
						public void run() {
							listener.onAdLeftApplication(PelvarixAdapter.this);							
						}
					});
				}
				
				@Override
				public void onAdFailedToLoad(final int errorCode) {
					mainHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// The Vpon code is translated on the main thread. For example, Vpon
							// NETWORK_ERROR reaches AdMob as 2.
							listener.onAdFailedToLoad(PelvarixAdapter.this, mapVponErrorCodeToAdMopErrorCode(errorCode));							
						}
					});
				}
				
				@Override
				public void onAdClosed() {
					mainHandler.post(new Runnable() {
						
						@Override
						public void run() {
							listener.onAdClosed(PelvarixAdapter.this);;							
						}
					});
				}
			});
			vponBanner.loadAd(vponAdRequest);
		} else {
			mainHandler.post(new Runnable() {
				public void run() {
					listener.onAdFailedToLoad(PelvarixAdapter.this, 1);
				};
			});
		}
	}

	@Override
	public void requestInterstitialAd(Context context,
			final MediationInterstitialListener listener,
			Bundle serverParameters, final MediationAdRequest mediationAdRequest,
			final Bundle extras) {

		Log.d(LOG_TAG, "enter requestInterstitialAd");

		final WeakReference<Context> contextWeakReference = new WeakReference<Context>(context);
		final Handler mainHandler = new Handler(context.getMainLooper());
		
		if (serverParameters.containsKey(AD_UNIT_KEY)) {
			
			String pubid = serverParameters.getString(AD_UNIT_KEY);
			final VponAdRequest vponAdRequest = getVponAdRequestByMediationAdRequest(
					mediationAdRequest, contextWeakReference.get(), extras, pubid);

			// Replaces any previous interstitial in this field without destroying it.
			this.interstitialAd = new VponInterstitialAd(contextWeakReference.get(),
					pubid);
			this.interstitialAd.setAdListener(new VponAdListener() {
				
				@Override
				public void onAdOpened() {
					mainHandler.post(new Runnable() {
						
						@Override
						public void run() {
							listener.onAdOpened(PelvarixAdapter.this);							
						}
					});
				}
				
				@Override
				public void onAdLoaded() {
					mainHandler.post(new Runnable() {
						
						@Override
						public void run() {
							listener.onAdLoaded(PelvarixAdapter.this);							
						}
					});
				}
				
				@Override
				public void onAdLeftApplication() {
					mainHandler.post(new Runnable() {
						
						@Override
						public void run() {
							listener.onAdLeftApplication(PelvarixAdapter.this);							
						}
					});
				}
				
				@Override
				public void onAdFailedToLoad(final int errorCode) {
					mainHandler.post(new Runnable() {
						public void run() {							
							listener.onAdFailedToLoad(PelvarixAdapter.this, mapVponErrorCodeToAdMopErrorCode(errorCode));
						};
					});
				}
				
				@Override
				public void onAdClosed() {
					mainHandler.post(new Runnable() {
						
						@Override
						public void run() {
							listener.onAdClosed(PelvarixAdapter.this);;							
						}
					});
				}
			});
			
			// The ad is only loaded here; showing waits for showInterstitial.
			this.interstitialAd.loadAd(vponAdRequest);

		} else {
			mainHandler.post(new Runnable() {
				public void run() {
					listener.onAdFailedToLoad(PelvarixAdapter.this, 1);
				};
			});			
		}
	}
	
	@Override
	public void requestNativeAd(Context context, final CustomEventNativeListener customEventNativeListener, String pubid, NativeMediationAdRequest nativeMediationAdRequest, Bundle serverParameters) {
		Log.d(LOG_TAG, "enter requestNativeAd");

		final WeakReference<Context> contextWeakReference = new WeakReference<Context>(context);
		final Handler mainHandler = new Handler(context.getMainLooper());

		// An Activity is required because the image callbacks check isFinishing and post through
		// runOnUiThread.
		if (context instanceof Activity) {
			
			final Activity activity = (Activity) context;
			
			// The license key comes from the method parameter rather than a bundle key.
			vponNativeAd = new VponNativeAd(context, pubid);
			vponNativeAd.setAdListener(new VponAdListener() {
				
				@Override
				public void onAdOpened() {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							customEventNativeListener.onAdOpened();
						}
					});
				}
				
				@Override
				public void onAdLeftApplication() {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							customEventNativeListener.onAdLeftApplication();
						}
					});
				}
				
				@Override
				public void onAdFailedToLoad(final int errorCode) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							customEventNativeListener.onAdFailedToLoad(mapVponErrorCodeToAdMopErrorCode(errorCode));
						}
					});
				}
				
				@Override
				public void onAdClosed() {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							customEventNativeListener.onAdClosed();
						}
					});
				}
			});
			
			// Load success goes through this listener rather than through the VponAdListener
			// above, and AdMob is told only after both images are downloaded.
			vponNativeAd.withNativeAdLoadedListener(new VponNativeAd.OnNativeAdLoadedListener() {
				
				@Override
				public void onNativeAdLoaded(final VponNativeAd.NativeAdData nativeAd) {
					
					// The cover and icon URLs are keyed for the download task, and the resulting
					// map of drawables is passed whole to VponUnifiedNativeAdMapper.
					HashMap<String, String> urls = new HashMap<String, String >();
					urls.put("_vpon_cover_image", nativeAd.getCoverImage().getUrl());
					urls.put("_vpon_icon", nativeAd.getIcon().getUrl());
					
					VponNativeAd.DownloadImagesTask downloadImagesTask = new VponNativeAd.DownloadImagesTask(new VponNativeAd.ImageDownloadListener() {
						
						@Override
						public void onDownloadSuccess(final HashMap<String, Drawable> images) {
							Log.d(LOG_TAG, "Image onDownloadSuccess");
							// If the activity is finishing, neither success nor failure is
							// reported, so AdMob receives no callback for this request.
							if (!activity.isFinishing()) {
								activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										customEventNativeListener.onAdLoaded(new VponUnifiedNativeAdMapper(contextWeakReference.get(), vponNativeAd, nativeAd, images));

									}
								});

							}
						}
						
						@Override
						public void onDownloadFailed() {
							Log.d(LOG_TAG, "Image onDownloadFailed");
							if (!activity.isFinishing()) {
								activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										// A failed image download is reported as network error
										// (2), even though the ad data itself loaded.
										customEventNativeListener.onAdFailedToLoad(2);

									}

								});

							}

						}
					});
					
					
					downloadImagesTask.execute(urls);
				}

			});
			
			
			// 填入廣告設定
			final VponAdRequest vponAdRequest = getVponAdRequestByMediationAdRequest(nativeMediationAdRequest, context, serverParameters, pubid);
			
			// Called after both listeners are registered, so both the events and the loaded data
			// are delivered.
			vponNativeAd.loadAd(vponAdRequest);
		} else {
			Log.e(LOG_TAG, "context instanceof Activity is false");
			// Unlike the other failures, this one is reported synchronously on the calling thread,
			// with invalid request (1).
			customEventNativeListener.onAdFailedToLoad(1);
		}
	}

	@Override
	public void showInterstitial() {		
		// The ad is shown only when it exists and is ready. Otherwise the method logs which
		// condition failed and reports nothing to AdMob.
		if (this.interstitialAd != null && this.interstitialAd.isReady()) {
			this.interstitialAd.show();	
		} else {
			if (interstitialAd == null) {
				Log.e(LOG_TAG, "interstitialAd == null");
			} else if (!this.interstitialAd.isReady()) {
				Log.e(LOG_TAG, "interstitialAd is not ready, Interstitial ad only be show one time.");
			}
		}		
	}

	
	

}
