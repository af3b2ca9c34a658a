package com.ixdetro.ad.bean.ixdetro;

import com.ixdetro.ad.bean.ixdetro.sub.MaterialBean;
import com.ixdetro.ad.bean.ixdetro.sub.TrackerBean;

import java.io.Serializable;
import java.util.Map;

/**
 * One ad of the own ad server's list. It can be placed in every ad position it has a material
 * for; the position, slot index and chosen material are set when it is placed.
 */
public class AdBean implements Serializable, Cloneable {
	private static final long serialVersionUID = 5203717413785462914L;
	private String id;
	private String title;
	private String desc;
	/**
	 * 广告类型：apk、web、display
	 */
	private String adtype;
	/**
	 * apk广告的包名
	 */
	private String pkg;
	/**
	 * apk广告为下载地址，web广告为网页地址，display广告为点击跳转地址
	 */
	private String target;
	private TrackerBean tracker;
	/**
	 * 各广告位的素材，以广告位名为键
	 */
	private Map<String, MaterialBean> material;

	/**
	 * 放置时设置：广告位名、在列表中的位置（从1开始）、第几个广告槽、所用素材
	 */
	private String adPos;
	private int index;
	private int position;
	private MaterialBean materialBean;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public String getPkg() {
		return pkg;
	}

	public String getTarget() {
		return target;
	}

	public TrackerBean getTracker() {
		return tracker;
	}

	public Map<String, MaterialBean> getMaterial() {
		return material;
	}

	public MaterialBean getMaterialBean() {
		return materialBean;
	}

	public void setMaterialBean(MaterialBean materialBean) {
		this.materialBean = materialBean;
	}

	public String getAdPos() {
		return adPos;
	}

	public void setAdPos(String adPos) {
		this.adPos = adPos;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isApk() {
		return adtype != null && adtype.equalsIgnoreCase("apk");
	}

	public boolean isWeb() {
		return adtype != null && adtype.equalsIgnoreCase("web");
	}

	/**
	 * A shallow copy, so the same server ad can be placed in several slots at once.
	 */
	@Override
	public AdBean clone() {
		try {
			return (AdBean) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
