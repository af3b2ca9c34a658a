/*
 * Holds one named link parsed from JSON and turns a list of them into tappable text views inside a
 * FlowLayout, with thin vertical separators between neighbours. Tapping a link opens its url in
 * WebActivity. The bean can also be written to and rebuilt from a Parcel, and both sides must keep
 * the same field order.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.os.Parcel;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.view.layout.FlowLayout;
import com.lovebizhi.wallpaper.R;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkBean  extends ItemBean implements Serializable{
	
	private static final long serialVersionUID = 1589825386981335341L;
	
	public String name, url;
	
	public LinkBean() {}

	@Override
	public void readJson(JSONObject json) throws JSONException {
		name = json.optString("name");
		url = json.optString("target");
	}
	
	@SuppressWarnings("deprecation")
	public static View createLinkLayout(final Context context, FlowLayout linkLayout, final List<LinkBean> data){
		if(linkLayout == null)
			return null;
		linkLayout.removeAllViews();
		LinearLayout.LayoutParams params;
		TextView btn;
		int padding = DeviceUtil.dip2px(context, 2);
		LinearLayout linearLayout;
		View line;
		for(int i = 0; i < data.size(); i ++){
			String name = data.get(i).name;
			if(i > 0){
				// separator line between two links
				line = new View(context);
				line.setBackgroundResource(R.color.line_deep);
				params = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				params.gravity = Gravity.CENTER;
				params.topMargin = DeviceUtil.dip2px(context, 4);
				params.bottomMargin = DeviceUtil.dip2px(context, 3);
				line.setLayoutParams(params);
				linearLayout = new LinearLayout(context);
				// The separator container is 1 pixel wide and 23dp tall, and the inner line fills
				// it apart from a 4dp top margin and a 3dp bottom margin.
				linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(1, DeviceUtil.dip2px(context, 23)));
				linearLayout.addView(line);
					linkLayout.addView(linearLayout);
			}
			btn = new TextView(context);
			btn.setTextColor(context.getResources().getColor(R.color.main_application));
			btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			btn.setText(name);
			btn.setTextColor(context.getResources().getColor(R.color.link));
			btn.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			btn.setPadding(padding, padding, padding, padding);
			btn.setGravity(Gravity.CENTER);

			linkLayout.addView(btn);
			// The index is copied into a final local so the listener looks up this link's url in
			// the list when it is tapped.
			final int index = i;
				btn.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					WebActivity.launch(context, data.get(index).url);
				}
			});
		}
		
		return linkLayout;
			
		
	}
	
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the private Parcel constructor below: name, url, resType,
     * id.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
        dest.writeInt(resType);
        dest.writeString(id);
    }

    private LinkBean(Parcel in) {
        name = in.readString();
        url = in.readString();
        resType = in.readInt();
        id = in.readString();
    }
	
}
