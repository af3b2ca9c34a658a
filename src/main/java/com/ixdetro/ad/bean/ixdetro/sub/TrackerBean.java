package com.ixdetro.ad.bean.ixdetro.sub;

import java.io.Serializable;

/**
 * Report URLs of one ad, each requested once when the event happens.
 */
public class TrackerBean implements Serializable {
	private static final long serialVersionUID = -3155473245398211704L;
	/**
	 * 展示上报地址
	 */
	private String view;
	/**
	 * 点击上报地址
	 */
	private String clk;
	/**
	 * 开始下载上报地址
	 */
	private String dl;
	/**
	 * 安装完成上报地址
	 */
	private String ins;

	public String getView() {
		return view;
	}

	public String getClk() {
		return clk;
	}

	public String getDl() {
		return dl;
	}

	public String getIns() {
		return ins;
	}
}
