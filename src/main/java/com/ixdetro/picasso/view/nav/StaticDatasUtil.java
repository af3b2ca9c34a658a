package com.ixdetro.picasso.view.nav;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.NavResBean;
import com.ixdetro.picasso.model.bean.UnitBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data the home page shows without asking the server.
 */
public class StaticDatasUtil {

	/**
	 * The navigation unit at the top of the home page: entries for wallpapers, live wallpapers and
	 * ringtones (type 27), each opening its content list.
	 */
	public static UnitBean createNavResBean() {
		UnitBean unit = new UnitBean();
		unit.type = NavResBean.getMetaInfo().type;
		unit.homeUnitType = UnitBean.HomeUnitType.UNKNOW;
		unit.title = "";
		unit.hasMore = false;
		unit.contentMetaInfo = NavResBean.getMetaInfo();
		unit.contents.add(createNavRes(Const.Type.WALLPAPER, "壁纸"));
		unit.contents.add(createNavRes(Const.Type.LIVEPAPER, "动态壁纸"));
		unit.contents.add(createNavRes(Const.Type.RING, "铃声"));
		return unit;
	}

	/**
	 * Built through readJson, so the entry gets the same content type and default description as
	 * one sent by the server.
	 */
	private static NavResBean createNavRes(String sourceType, String title) {
		NavResBean bean = new NavResBean();
		try {
			JSONObject json = new JSONObject();
			json.put("id", sourceType);
			json.put("title", title);
			json.put("source_type", sourceType);
			bean.readJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
