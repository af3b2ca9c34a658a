/*
 * Holds one comment parsed from JSON, together with its author, the user it replies to and the
 * quoted reply comment. readJson fills the three nested beans in place. getMetaInfo lazily builds
 * one shared ItemMetaInfo whose view holder shows the author's avatar.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.util.GlideUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.R;

public class CommentBean extends ItemBean{
	private static final long serialVersionUID = 6039829175020700260L;
	/**
	 * Created on the first getMetaInfo call and then returned to every caller; the null check and
	 * assignment are not synchronized.
	 */
	private static ItemMetaInfo<CommentBean> sMetaInfo = null; 
	public String id;
	public String content;
	public int size;
	public boolean isup;
	public boolean end;
	public String time;
	/**
	 * The nested beans are allocated with the object so readJson can fill them in place; a missing
	 * JSON key leaves the matching bean at its defaults.
	 */
	public UserBean userBean = new UserBean();
	public UserBean replyUserBean = new UserBean();
	public ReplyCommentBean replyCommentBean = new ReplyCommentBean();
	
	public ItemMetaInfo<? extends ItemBean> contentMetaInfo;
	
	@Override
	public void readJson(JSONObject json) throws JSONException {
		if(json == null)
			return;
		
		// The opt getters return an empty string, 0 or false for absent keys, so a partial object
		// parses without throwing.
		content = json.optString("content");
		id = json.optString("id");
		size = json.optInt("size");
		isup = json.optBoolean("isup");
		// The timestamp is read from the key "atime".
		time = json.optString("atime");
		JSONObject userJson = json.optJSONObject("user");
		if(userJson != null){
			userBean.readJson(userJson);
		}
		JSONObject replyUserJson = json.optJSONObject("reply_user");
		if (replyUserJson != null) {
			replyUserBean.readJson(replyUserJson);
		}
		// Unlike the two user objects, replyCommentBean.readJson is called even when "reply_meta"
		// is absent, in which case it receives null.
		JSONObject replyCommentJson = json.optJSONObject("reply_meta");
		if(replyCommentBean != null){
			replyCommentBean.readJson(replyCommentJson);
		}
		
	}
	
	// Item manipulating methods

	public static ItemMetaInfo<CommentBean> getMetaInfo(){
		if(sMetaInfo == null){
			sMetaInfo = new ItemMetaInfo<CommentBean>(CommentBean.class, 11, "comment", 
					"comment", R.string.app_name, com.lovebizhi.wallpaper.R.layout.detail_comment_item,
		        	0, 0, 0, 0, 0, 0, 0, 0, -1, -1, 3, 0.0f, 2)
		        {
					private static final long serialVersionUID = -3062729070913646310L;

					@Override
		            public ItemViewHolder<CommentBean> createItemViewHolder(View view, int position, CommentBean item) {
		                // The thumb view is looked up once per holder, and updateView reuses it
		                // for every item bound to that holder.
		                final ImageView image = (ImageView) view.findViewById(com.lovebizhi.wallpaper.R.id.thumb);
		                return new ItemViewHolder<CommentBean>() {
		                    @Override
		                    public void updateView(Context context, int position, CommentBean item) {
		                    	// Only the author's avatar URL is bound by this holder.
		                    	GlideUtil.loadImage(context, item.userBean.avatar, image);
		                    }
		                };
		            }
		        };
		}
		return sMetaInfo;
	}
	
	// Parcelable
	@Override
	public int describeContents() {
		return 0;
	}
	
}
