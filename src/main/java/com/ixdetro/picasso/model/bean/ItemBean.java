package com.ixdetro.picasso.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixdetro.picasso.model.bean.ad.AdParseBean;
import com.ixdetro.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every item the lists and detail screens show. Beans travel in Intents and Bundles, so
 * each one is Serializable; the ones that write themselves to a Parcel override writeToParcel.
 */
public abstract class ItemBean implements Serializable, Parcelable {
	private static final long serialVersionUID = -2790145386203233853L;

	/** 服务端的条目id */
	public String id;
	/** 条目的资源类型，即解析它的 ItemMetaInfo 的 type，0 表示占位 */
	public int resType;
	/** 由列表中的条目复制出来、作为广告位展示的条目 */
	public boolean isAdBean;
	/** 在此条目的位置展示的原生广告；广告视图不能序列化，所以不随条目传递 */
	public transient AdParseBean adParseBean;

	/**
	 * The meta info that parses, draws and opens this kind of item. Beans override it with their
	 * own getMetaInfo(); the default looks the type up by resType.
	 */
	public <T extends ItemBean> ItemMetaInfo<T> metaInfo() {
		return ItemMetaInfo.from(resType);
	}

	/**
	 * Fills the bean from one JSON object of a list. The default reads only the id.
	 */
	public void readJson(JSONObject json) throws JSONException {
		id = json.optString("id");
	}

	/**
	 * A deep copy made by serializing the bean; null if a field cannot be serialized.
	 */
	public ItemBean cloneObj() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(this);
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
			ItemBean copy = (ItemBean) in.readObject();
			in.close();
			return copy;
		} catch (Exception e) {
			LogUtil.e(this, "cloneObj", e.toString());
			return null;
		}
	}

	/**
	 * Creates a bean of the given class and reads it from json; null when the class cannot be
	 * instantiated or the JSON does not fit.
	 */
	public static <T extends ItemBean> T fromJson(Class<T> cls, JSONObject json) {
		if (cls == null || json == null) {
			return null;
		}
		try {
			T bean = cls.newInstance();
			bean.readJson(json);
			return bean;
		} catch (Exception e) {
			LogUtil.e("ItemBean", "fromJson " + cls.getSimpleName() + ": " + e);
			return null;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(resType);
		dest.writeString(id);
	}
}
