/*
 * Builds signed request URLs for a weather web API and maps weather condition text to drawable
 * icons. getFinalUrl stamps the current time, getInterfaceURL assembles the query, and getKey
 * signs it with HMAC-SHA1, then Base64- and URL-encodes the result. getWeatherTypeResId is
 * separate from the URL helpers and uses only the condition string and a night flag.
 */
package com.ixdetro.picasso.util.screenlocker;

import com.lovebizhi.wallpaper.R;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class WeatherUtil {
	private static final String MAC_NAME = "HmacSHA1";
	private static final String ENCODING = "UTF-8";
	
	private static final  String url_header = "http://webapi.weather.com.cn/data/?";
	private static final String appid = "YOUR_APP_ID";	
	private static final String private_key = "YOUR_PRIVATE_KEY";	
	private static final BASE64Encoder base64Encoder = new BASE64Encoder();
	
	/**
	 * Both strings are turned into UTF-8 bytes; the key bytes become an HMAC-SHA1 key, and the
	 * result is the 20-byte MAC of the text.
	 */
	public static byte[] HmacSHA1Encrypt(String encryptText, String encryptKey)
			throws Exception {
		byte[] data = encryptKey.getBytes(ENCODING);
		
		SecretKey secretKey = new SecretKeySpec(data, MAC_NAME);
		
		Mac mac = Mac.getInstance(MAC_NAME);
		
		mac.init(secretKey);
	
		byte[] text = encryptText.getBytes(ENCODING);
		
		return mac.doFinal(text);
	}

	/**
	 * The 20-byte MAC Base64-encodes to 28 characters, and URL encoding then escapes characters
	 * such as '+', '/' and '=' so that the signature can sit in a query value.
	 */
	public static String getKey(String text, String encryptKey) throws Exception {

		byte[] rawHmac = HmacSHA1Encrypt(text,  encryptKey);
		
		BASE64Encoder base64Encoder = new BASE64Encoder();
		
		String resultString = base64Encoder.encode(rawHmac);
		
		return URLEncoder.encode(resultString, ENCODING);
	}

	/**
	 * The signed base string is the full query ending in "&appid=" plus appid; the returned URL
	 * then adds "&key=" with the encoded signature.
	 */
	public static String getInterfaceURL(String areaid, String type, String date)	throws Exception	{
		String keyurl = url_header+"areaid=" + areaid +"&type=" + type +"&date=" + date +"&appid=";
		String base_string = keyurl + appid;
		String key = private_key;
		// the signature covers the full appid, the url only carries its first six characters
		String final_url= keyurl + appid.substring(0,6) +"&key=" + getKey(base_string, key);
		return final_url;
	}
	
	
	/**
	 * Returns null instead of throwing if formatting or signing fails, so callers must check for
	 * null.
	 */
	public static String getFinalUrl(String areaid, String typeTemp) {
		String finalurl = null;
		try {
			// The timestamp is 12 digits: year, month, day, hour and minute in local time.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
			String date = dateFormat.format(new Date());
			finalurl = getInterfaceURL(areaid, typeTemp, date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return finalurl;
	}
	
	/**
	 * Strings are compared in order and ignoring case, and the first match wins. Only three
	 * conditions have night icons, and several conditions share one icon. A null weatherType
	 * throws on the first comparison.
	 */
	public static int getWeatherTypeResId(String weatherType, boolean isNight){
		if(weatherType.equalsIgnoreCase("晴")){
			return isNight?R.drawable.w_00_night:R.drawable.w_00;
		}else if(weatherType.equalsIgnoreCase("多云")){
			return isNight?R.drawable.w_01_night:R.drawable.w_01;
		}else if(weatherType.equalsIgnoreCase("阴")){
			return R.drawable.w_02;
		}else if(weatherType.equalsIgnoreCase("阵雨")){
			return isNight?R.drawable.w_03_night:R.drawable.w_03;
		}else if(weatherType.equalsIgnoreCase("雷阵雨")){
			return R.drawable.w_04;
		}else if(weatherType.equalsIgnoreCase("雷阵雨并伴有冰雹")){
			return R.drawable.w_05;
		}else if(weatherType.equalsIgnoreCase("雨夹雪")){
			return R.drawable.w_06;
		}else if(weatherType.equalsIgnoreCase("小雨")){
			return R.drawable.w_07;
		}else if(weatherType.equalsIgnoreCase("中雨")){
			return R.drawable.w_08;
		}else if(weatherType.equalsIgnoreCase("大雨")){
			return R.drawable.w_09;
		}else if(weatherType.equalsIgnoreCase("暴雨")){
			return R.drawable.w_10;
		}else if(weatherType.equalsIgnoreCase("大暴雨")){
			return R.drawable.w_11;
		}else if(weatherType.equalsIgnoreCase("特大暴雨")){
			return R.drawable.w_11;
		}else if(weatherType.equalsIgnoreCase("阵雪")){
			return R.drawable.w_13;
		}else if(weatherType.equalsIgnoreCase("小雪")){
			return R.drawable.w_14;
		}else if(weatherType.equalsIgnoreCase("中雪")){
			return R.drawable.w_15;
		}else if(weatherType.equalsIgnoreCase("大雪")){
			return R.drawable.w_16;
		}else if(weatherType.equalsIgnoreCase("暴雪")){
			return R.drawable.w_17;
		}else if(weatherType.equalsIgnoreCase("雾")){
			return R.drawable.w_18;
		}else if(weatherType.equalsIgnoreCase("冻雨")){
			return R.drawable.w_19;
		}else if(weatherType.equalsIgnoreCase("沙尘暴")){
			return R.drawable.w_20;
		}else if(weatherType.equalsIgnoreCase("小雨-中雨")){
			return R.drawable.w_08;
		}else if(weatherType.equalsIgnoreCase("中雨-大雨")){
			return R.drawable.w_09;
		}else if(weatherType.equalsIgnoreCase("大雨-暴雨")){
			return R.drawable.w_10;
		}else if(weatherType.equalsIgnoreCase("暴雨-大暴雨")){
			return R.drawable.w_11;
		}else if(weatherType.equalsIgnoreCase("大暴雨-特大暴雨")){
			return R.drawable.w_11;
		}else if(weatherType.equalsIgnoreCase("小雪-中雪")){
			return R.drawable.w_15;
		}else if(weatherType.equalsIgnoreCase("中雪-大雪")){
			return R.drawable.w_16;
		}else if(weatherType.equalsIgnoreCase("大雪-暴雪")){
			return R.drawable.w_17;
		}else if(weatherType.equalsIgnoreCase("浮尘")){
			return R.drawable.w_20;
		}else if(weatherType.equalsIgnoreCase("扬沙")){
			return R.drawable.w_20;
		}else if(weatherType.equalsIgnoreCase("强沙尘暴")){
			return R.drawable.w_20;
		}else if(weatherType.equalsIgnoreCase("飑")){
			return R.drawable.w_20;
		}else if(weatherType.equalsIgnoreCase("龙卷风")){
			return R.drawable.w_20;
		}else if(weatherType.equalsIgnoreCase("弱高吹雪")){
			return R.drawable.w_16;
		}else if(weatherType.equalsIgnoreCase("轻霾")){
			return R.drawable.w_18;
		}else if(weatherType.equalsIgnoreCase("霾")){
			return R.drawable.w_18;
		}else{
			return isNight?R.drawable.w_00_night:R.drawable.w_00;
		}
	}
}
