/*
 * Builds the server request URLs by copying a fixed query template and swapping each upper-case
 * token for a caller value with String.replace. Every getter prefixes the result with baseAddress.
 * The templates start with "api/" and have no leading slash, so baseAddress must end with its own
 * separator. Values are inserted exactly as given, with no encoding, and a null value makes
 * replace throw NullPointerException.
 */
package com.talrira.fsadsdk.advertising.utils;

import com.talrira.fsadsdk.advertising.DeviceCapabilities;

public class ApiHelper {
	
	/**
	 * DEV_CAPABILITIES and ADDITIONS stand for whole query segments rather than key=value pairs,
	 * so an empty additions string leaves a trailing "&".
	 */
	private static String campaignUrl = "api/campaigns?package_name=PACKAGE_NAME&locale=LOCALE&request=REQUEST&platform=PLATFORM&version=VERSION&startCount=" +
			"START_COUNT&currentversionstartcount=CVSC&DEV_CAPABILITIES&ADDITIONS";
	
	private static String startupRequestUrl = "api/startup_request?package_name=PACKAGE_NAME&locale=LOCALE&version=VERSION&platform=PLATFORM&" +
			"startCount=START_COUNT&currentversionstartcount=CVSC&DEV_CAPABILITIES&ADDITIONS";
	private static String advertImageUrl = "api/get_advert_image?guid=GUID&advert_image=ADVERT_IMAGE&locale=LOCALE&platform=PLATFORM&ADDITIONS";
	
	private static String promotionImageUrl = "api/get_promotion_image?guid=GUID&promotion_image=PROMOTION_IMAGE&locale=LOCALE&platform=PLATFORM&ADDITIONS";
	private static String adIncrementUrl = "api/increment_ad_requests?guid=GUID&locale=LOCALE&platform=PLATFORM&ADDITIONS";
	private static String promoIncrementUrl = "api/increment_promotion_clicks?guid=GUID&locale=LOCALE&platform=PLATFORM&ADDITIONS";
	
	private static String promotionImageUrlBase64 = "api/get_promotion_image?guid=GUID&promotion_image=PROMOTION_IMAGE&has_image=1";
	
	/**
	 * Each replace scans the whole string, including values put in by earlier calls. ADDITIONS is
	 * replaced before START_COUNT, CVSC and DEV_CAPABILITIES here, so those tokens inside
	 * additionalParameters are rewritten too. Only the upper-case REQUEST token is matched; the
	 * lower-case key "request=" is left alone.
	 */
	public static String getCampaignUrl(String baseAddress, String packageName, String locale, String platform, int requestCounter, String version, int startCount, int currentVersionStartCount, String additionalParameters){
		return baseAddress + campaignUrl.replace("PACKAGE_NAME", packageName).replace("LOCALE", locale).replace("PLATFORM", platform)
				.replace("REQUEST", Integer.toString(requestCounter)).replace("VERSION", version).replace("ADDITIONS", additionalParameters)
				.replace("START_COUNT", Integer.toString(startCount)).replace("CVSC", Integer.toString(currentVersionStartCount))
				.replace("DEV_CAPABILITIES", DeviceCapabilities.getDeviceCapabilitiesAsRequestParams());
	}

	public static String getAdvertImageUrl(String baseAddress, String guid, String advertImage, String locale, String platform, String additions){
		return baseAddress + advertImageUrl.replace("GUID", guid).replace("ADVERT_IMAGE", advertImage)
				.replace("LOCALE", locale).replace("PLATFORM", platform).replace("ADDITIONS", additions);
	}
	
	/**
	 * This variant sends only guid, image name and a fixed has_image=1, without locale, platform
	 * or additions.
	 */
	public static String getBase64PromotionImageUrl(String baseAddress, String guid, String promotionImage){
		return baseAddress + promotionImageUrlBase64.replace("GUID", guid).replace("PROMOTION_IMAGE", promotionImage);
	}
	
	public static String getPromotionsImageUrl(String baseAddress, String guid, String promotionImage, String locale, String platform, String additions){
		
		return baseAddress + promotionImageUrl.replace("LOCALE", locale).replace("PLATFORM", platform).replace("ADDITIONS", additions).replace("GUID", guid).replace("PROMOTION_IMAGE", promotionImage);
	}
	
	/**
	 * For example, with baseAddress "B", guid "g1", locale "en", platform "android" and additions
	 * "x=1", the result is "Bapi/increment_ad_requests?guid=g1&locale=en&platform=android&x=1".
	 */
	public static String getAdIncrementUrl(String baseAddress, String guid, String locale, String platform, String additions){
		return baseAddress + adIncrementUrl.replace("LOCALE", locale).replace("PLATFORM", platform).replace("ADDITIONS", additions).replace("GUID", guid);
	}
	
	public static String getPromoIncrementUrl(String baseAddress, String guid, String locale, String platform, String additions){
		return baseAddress +  promoIncrementUrl.replace("LOCALE", locale).replace("PLATFORM", platform).replace("ADDITIONS", additions).replace("GUID", guid);
	}
	
	/**
	 * Uses the same tokens as the campaign URL except REQUEST, with ADDITIONS replaced second to
	 * last, so only DEV_CAPABILITIES inside additionalParameters would still be rewritten.
	 */
	public static String getStartUpRequestUrl(String baseAddress, String packageName, String locale, String version, String platform, int startCount, int currentVersionStartCount, String additionalParameters){
		return baseAddress + startupRequestUrl.replace("PACKAGE_NAME", packageName).replace("LOCALE", locale).replace("VERSION", version)
				.replace("PLATFORM", platform).replace("START_COUNT", Integer.toString(startCount)).replace("CVSC", Integer.toString(currentVersionStartCount))
				.replace("ADDITIONS", additionalParameters).replace("DEV_CAPABILITIES", DeviceCapabilities.getDeviceCapabilitiesAsRequestParams());
	}
}
