/*
 * Converts between the Pelvarix wrapper types and the Vpon SDK types. Listener adapters forward
 * Vpon callbacks to a PelvarixAdListener along with the ad that made the request. The request and
 * size converters copy targeting fields into a Vpon or legacy request. Native ads use two adapters
 * together: the general listener skips onAdLoaded, and the native-loaded listener fills the ad's
 * fields before reporting receipt, so success is reported once.
 */
package com.pelvarix.ads;

import com.vpon.ads.VponAdListener;
import com.vpon.ads.VponAdRequest;
import com.vpon.ads.VponAdSize;
import com.vpon.ads.VponNativeAd;

import pelvarix.LegacyAdRequest;

public class WrapperUtil {

	/**
	 * Returns null when no listener is given, so the caller attaches no Vpon listener and Pelvarix
	 * callbacks are simply not delivered.
	 */
	public static VponAdListener toVponAdListener(final PelvarixAd pelvarixAd, final PelvarixAdListener listener){
		if (listener != null) {
			return new VponAdListener() {
				@Override
				public void onAdClosed() {
					listener.onPelvarixDismissScreen(pelvarixAd);
				}
				@Override
				public void onAdFailedToLoad(int vponErrorCode) {
					// NO_FILL is the default, so any Vpon code not matched below is reported as no
					// fill. For example, Vpon NETWORK_ERROR becomes Pelvarix NETWORK_ERROR, while
					// an unrecognised code becomes NO_FILL.
					PelvarixAdRequest.PelvarixErrorCode errorCode = PelvarixAdRequest.PelvarixErrorCode.NO_FILL;
					if (vponErrorCode == VponAdRequest.VponErrorCode.INTERNAL_ERROR.getErrorCode()) {
						errorCode = PelvarixAdRequest.PelvarixErrorCode.INTERNAL_ERROR;
					} else if (vponErrorCode == VponAdRequest.VponErrorCode.INVALID_REQUEST.getErrorCode()) {
						errorCode = PelvarixAdRequest.PelvarixErrorCode.INVALID_REQUEST;
					} else if (vponErrorCode == VponAdRequest.VponErrorCode.NETWORK_ERROR.getErrorCode()) {
						errorCode = PelvarixAdRequest.PelvarixErrorCode.NETWORK_ERROR;
					} else if (vponErrorCode == VponAdRequest.VponErrorCode.EXCEED_ENDURANCE.getErrorCode()) {
						errorCode = PelvarixAdRequest.PelvarixErrorCode.EXCEED_ENDURANCE;
					}
					listener.onPelvarixFailedToReceiveAd(pelvarixAd,
							errorCode);
				}
				@Override
				public void onAdLeftApplication() {
					listener.onPelvarixLeaveApplication(pelvarixAd);
				}
				@Override
				public void onAdLoaded() {
					// Native ads report success from toNativeAdLoadedListener after their fields
					// are filled. Reporting here too would fire onPelvarixReceiveAd twice, the first
					// time before the content is set.
					if (!(pelvarixAd instanceof PelvarixNativeAd)) {
						listener.onPelvarixReceiveAd(pelvarixAd);
					}
				}
				@Override
				public void onAdOpened() {
					listener.onPelvarixPresentScreen(pelvarixAd);
				}
			};
		}
		return null;
	}

	/**
	 * A null request yields null; otherwise every targeting field is copied into a new builder.
	 */
	public static VponAdRequest toVponAdRequest(PelvarixAdRequest pelvarixAdRequest) {
		if (pelvarixAdRequest != null) {
			VponAdRequest.Builder b = new VponAdRequest.Builder();
			b.setBirthday(pelvarixAdRequest.getBirthday());
			PelvarixAdRequest.Gender gender = pelvarixAdRequest.getGender();
			// Starts at UNKNOWN, so any Pelvarix gender other than FEMALE or MALE maps to UNKNOWN.
			// getGender must not return null, because switching on a null enum throws
			// NullPointerException.
			VponAdRequest.Gender vponGender = VponAdRequest.Gender.UNKNOWN;
			switch (gender) {
			case FEMALE:
				vponGender = VponAdRequest.Gender.FEMALE;
				break;
			case MALE:
				vponGender = VponAdRequest.Gender.MALE;
				break;
			default:
				break;
			}
			b.setGender(vponGender);
			b.setLocation(pelvarixAdRequest.getLocation());
			b.setAutoRefresh(pelvarixAdRequest.isAutoRefresh());
			b.addTestDevices(pelvarixAdRequest.getTestDevices());
			b.addKeywords(pelvarixAdRequest.getKeywords());
			return b.build();
		}
		return null;
	}

	public static VponNativeAd.OnNativeAdLoadedListener toNativeAdLoadedListener(
			final PelvarixNativeAd nativeAd, final PelvarixAdListener listener) {
		// Both arguments are required; if either is null this returns null and no native fields
		// are ever filled.
		if (nativeAd != null && listener != null) {
			return new VponNativeAd.OnNativeAdLoadedListener() {

				@Override
				public void onNativeAdLoaded(final VponNativeAd.NativeAdData nativeAdData) {
					// Every field is copied before onPelvarixReceiveAd, so the receiver sees a fully
					// populated ad. The cover image, icon and rating are dereferenced directly.
					nativeAd.setBody(nativeAdData.getBody());
					// The Vpon getter is getSocialContent, while the Pelvarix setter is
					// setSocialContext; the value is the same string.
					nativeAd.setSocialContext(nativeAdData.getSocialContent());
					nativeAd.setTitle(nativeAdData.getTitle());
					nativeAd.setCallToAction(nativeAdData.getCallToAction());
					VponNativeAd.NativeAdData.Image coverImage = nativeAdData.getCoverImage();
					nativeAd.setCoverImage(coverImage.getUrl(), coverImage.getWidth(),
							coverImage.getHeight());
					VponNativeAd.NativeAdData.Image icon = nativeAdData.getIcon();
					nativeAd.setIcon(icon.getUrl(), icon.getWidth(), icon.getHeight());
					VponNativeAd.NativeAdData.Rating rating = nativeAdData.getRating();
					nativeAd.setRating(rating.getScale(), rating.getValue());
					listener.onPelvarixReceiveAd(nativeAd);
				}
			};
		}
		return null;
	}

	/**
	 * Has no null check, so pelvarixAdRequest must be non-null. Unspecified genders default to
	 * UNSPECIFIED here rather than UNKNOWN as in toVponAdRequest.
	 */
	public static LegacyAdRequest toLegacyAdRequest(PelvarixAdRequest pelvarixAdRequest) {
		LegacyAdRequest adRequest = new LegacyAdRequest();
		adRequest.setBirthday(pelvarixAdRequest.getBirthday());
		PelvarixAdRequest.Gender gender = pelvarixAdRequest.getGender();
		VponAdRequest.Gender vponGender = VponAdRequest.Gender.UNSPECIFIED;
		switch (gender) {
		case FEMALE:
			vponGender = VponAdRequest.Gender.FEMALE;
			break;
		case MALE:
			vponGender = VponAdRequest.Gender.MALE;
			break;
		default:
			break;
		}
		adRequest.setGender(vponGender);
		adRequest.setLocation(pelvarixAdRequest.getLocation());
		adRequest.setAutoRefresh(pelvarixAdRequest.isAutoRefresh());
		adRequest.addTestDevices(pelvarixAdRequest.getTestDevices());
		adRequest.addKeywords(pelvarixAdRequest.getKeywords());
		return adRequest;
	}

	/**
	 * 廣告大小轉換
	 * @param adSize PelvarixAdSize給定之Param
	 * @return VponAdSize回傳之廣告大小
	 */
	public static VponAdSize convertAdSize(PelvarixAdSize adSize) {
		// Checked in order with equals. A size that matches none of these five, such as
		// LARGE_BANNER, yields null, and adSize must be non-null.
		if(adSize.equals(PelvarixAdSize.BANNER)) return VponAdSize.BANNER;
		if(adSize.equals(PelvarixAdSize.SMART_BANNER)) return VponAdSize.SMART_BANNER;
		if(adSize.equals(PelvarixAdSize.IAB_BANNER)) return VponAdSize.IAB_BANNER;
		if(adSize.equals(PelvarixAdSize.IAB_MRECT)) return VponAdSize.IAB_MRECT;
		if(adSize.equals(PelvarixAdSize.IAB_LEADERBOARD)) return VponAdSize.IAB_LEADERBOARD;
		return null;
	}
}
