/*
 * Supports network diagnostics and reporting. getIpDns fetches a fixed diagnostic page, follows
 * the first src attribute in it and returns the second response. Each exception reporter sends
 * only while its public flag is true and clears the flag first, so it sends at most one report
 * each time the flag is set.
 */
package com.ixdetro.picasso.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.analysis.AnalysisDebug;
import com.ixdetro.util.NetUtil;

public class NetworkAnalysisUtil {

	/**
	 * Public and mutable. The reporters below read and clear these flags, and nothing in this
	 * class sets them to true.
	 */
	public static boolean IS_FIRST_CDN_EXCEPTION = false;
	public static boolean IS_FIRST_SERVICE_EXCEPTION = false;
	/**
	 * 检测cdn的图片域名
	 */
	private static final String CDN_URL = "img0.cdn-host.example";
	/**
	 * api服务地址域名
	 */
	private static final String SERVICE_URL = "service.api-host.example";
	/**
	 * 网络诊断的url
	 */
	private static final String IP_DNS_URL = "http://ns.pb.cachecn.net/fast_tools/fetch_ldns_diag_client.php";
	
	/**
	 * 分析ip地址网页url的前标识
	 */
	private static final String IP_DNS_URL_PRE_TAG = "src=\"";
	
	/**
	 * 分析ip地址网页url的后标识
	 */
	private static final String IP_DNS_URL_END_TAG = "\"";
	
	/**
	 * 获得做诊断时dns的ip地址
	 */
	public static String getIpDns(Context context) {
		// Stays empty when the first page has no src=" marker or no closing quote, and then the
		// second request is skipped.
		String realURL = "";
		String realResult = "";
		try {
			//先请求获得ip地址的网页
			String result = NetUtil.requestData(context, IP_DNS_URL);
			//获取网页的中ip的URL地址
			int preIndex = result.indexOf(IP_DNS_URL_PRE_TAG);
			if (preIndex != -1) {
				// The search for the closing quote starts just past the marker. For a page holding
				// src="abc", the extracted value is abc.
				int endIndex = result.indexOf(IP_DNS_URL_END_TAG , preIndex + IP_DNS_URL_PRE_TAG.length());
				if (endIndex != -1) {
					realURL = result.substring(preIndex+IP_DNS_URL_PRE_TAG.length() ,endIndex );
				}
			}
			//获得具体的ip的dns地址
			if (!TextUtils.isEmpty(realURL)) {
				realResult = NetUtil.requestData(context, realURL);
			}
		} catch (Exception e) {
			// Any failure, including a null first response, ends here and returns whatever
			// realResult held at that point.
			e.printStackTrace();
		}
		return realResult;
	}
	
	/**
	 * 统计位图加载的网络异常
	 * @param context
	 * @param url 加载失败的url地址
	 * @param statusCode 异常状态码
	 * @param erroMsg 异常描述
	 */
	public static boolean imageNetworkExcetion(Context context,String url,int statusCode,String erroMsg) {
		if (!IS_FIRST_CDN_EXCEPTION) {
			return false;
		}
		// Cleared before sending, so later failures return false until the flag is set to true
		// again.
		IS_FIRST_CDN_EXCEPTION = false;
		AnalysisDebug.sendNetworkException(context, "image_load_e", url, statusCode, erroMsg);
		return true;
	}
	
	/**
	 * 统计服务的网络异常
	 * @param context
	 * @param url servier加载失败的url地址
	 * @param statusCode 异常状态码
	 * @param erroMsg 异常描述
	 */
	public static boolean serviceNetworkExcetion(Context context,String url,int statusCode,String erroMsg) {
		if (!IS_FIRST_SERVICE_EXCEPTION) {
			return false;
		}
		IS_FIRST_SERVICE_EXCEPTION = false;
		AnalysisDebug.sendNetworkException(context, "service_load_e", url, statusCode, erroMsg);
		return true;
	}
	
	
}
