/*
 * Carries the parent, comment and user ids of a comment reply, read from JSON and copied through a
 * Parcel.
 */
package com.ixdetro.picasso.model.bean;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyCommentBean extends ItemBean {

	private static final long serialVersionUID = 9215028543658098479L;
	
	public String parentId,commentId, uId;

	public ReplyCommentBean(){}

	@Override
	public void readJson(JSONObject json) throws JSONException {
		
		parentId = json.optString("parent_id");
		commentId = json.optString("comment_id");
		uId = json.optString("uid");
	}

    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor: parentId, commentId, uId, resType, id.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(parentId);
        dest.writeString(commentId);
        dest.writeString(uId);
        dest.writeInt(resType);
        dest.writeString(id);
    }

    private ReplyCommentBean(Parcel in) {
        
        parentId = in.readString();
        commentId = in.readString();
        uId = in.readString();
        resType = in.readInt();
        id = in.readString();

    }

}
