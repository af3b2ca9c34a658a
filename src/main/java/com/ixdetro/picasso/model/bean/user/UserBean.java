package com.ixdetro.picasso.model.bean.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixdetro.picasso.error.HttpCodeException;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.MedalBean;
import com.ixdetro.picasso.model.bean.TitleBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user of the service: the author of items and comments, or the one logged in.
 */
public class UserBean extends ItemBean {
	private static final long serialVersionUID = -3418712609446452357L;

	public String name;
	/** 头像地址 */
	public String avatar;
	public String desc;
	public int score;
	public String level;
	public int rank;
	public int visit;
	public int follow;
	public int follower;
	public boolean isVip;
	/** VIP 到期时间，毫秒 */
	public long vipEndTime;
	public List<MedalBean> medalBeans = new ArrayList<MedalBean>();
	public List<TitleBean> titleBeans = new ArrayList<TitleBean>();

	public UserBean() {
	}

	@Override
	public void readJson(JSONObject json) throws JSONException {
		id = json.optString("id");
		name = json.optString("name");
		avatar = json.optString("avatar");
		desc = json.optString("desc");
		score = json.optInt("score");
		level = json.optString("level");
		rank = json.optInt("rank");
		visit = json.optInt("visit");
		follow = json.optInt("follow");
		follower = json.optInt("follower");
		isVip = json.optBoolean("vip");
		vipEndTime = json.optLong("vip_end");
		medalBeans = new ArrayList<MedalBean>(MedalBean.getMetaInfo().getItemListFromJson(json, "medal"));
		titleBeans = new ArrayList<TitleBean>();
		org.json.JSONArray titles = json.optJSONArray("title");
		if (titles != null) {
			for (int i = 0; i < titles.length(); i++) {
				JSONObject title = titles.optJSONObject(i);
				if (title != null) {
					TitleBean bean = new TitleBean();
					bean.readJson(title);
					titleBeans.add(bean);
				}
			}
		}
	}

	/**
	 * The user in a reply body, at res.user (or res itself); null when the body holds none.
	 */
	public static UserBean readString(String json) throws JSONException, HttpCodeException {
		if (json == null) {
			return null;
		}
		JSONObject root = new JSONObject(json);
		// A reply with a code other than 0 is an error whose msg the failure handlers show.
		if (root.optInt("code") != 0) {
			throw new HttpCodeException(root.optString("msg"));
		}
		JSONObject res = root.optJSONObject("res");
		if (res == null) {
			return null;
		}
		JSONObject user = res.optJSONObject("user");
		UserBean bean = new UserBean();
		bean.readJson(user != null ? user : res);
		bean.resType = getMetaInfo().type;
		return bean;
	}

	@Override
	public ItemMetaInfo<UserBean> metaInfo() {
		return getMetaInfo();
	}

	private static ItemMetaInfo<UserBean> sMetaInfo = null;

	public static ItemMetaInfo<UserBean> getMetaInfo() {
		if (sMetaInfo == null) {
			sMetaInfo = new ItemMetaInfo<UserBean>();
			sMetaInfo.cls = UserBean.class;
			sMetaInfo.type = 100;
			sMetaInfo.name = "user";
			sMetaInfo.module = "user";
		}
		return sMetaInfo;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(resType);
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(avatar);
		dest.writeString(desc);
		dest.writeInt(score);
		dest.writeString(level);
		dest.writeInt(rank);
		dest.writeInt(visit);
		dest.writeInt(follow);
		dest.writeInt(follower);
		dest.writeByte(isVip ? (byte) 1 : (byte) 0);
		dest.writeLong(vipEndTime);
	}

	private UserBean(Parcel in) {
		resType = in.readInt();
		id = in.readString();
		name = in.readString();
		avatar = in.readString();
		desc = in.readString();
		score = in.readInt();
		level = in.readString();
		rank = in.readInt();
		visit = in.readInt();
		follow = in.readInt();
		follower = in.readInt();
		isVip = in.readByte() != 0;
		vipEndTime = in.readLong();
	}

	public static final Parcelable.Creator<UserBean> CREATOR = new Parcelable.Creator<UserBean>() {
		@Override
		public UserBean createFromParcel(Parcel source) {
			return new UserBean(source);
		}

		@Override
		public UserBean[] newArray(int size) {
			return new UserBean[size];
		}
	};
}
