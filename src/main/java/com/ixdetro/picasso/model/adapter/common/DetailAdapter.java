/*
 * Feeds a sectioned comment list with up to two sections, hot comments and then new comments, each
 * drawn from its own list. The refresh methods fill these lists and the adapter only ever adds to
 * them. Section 0 counts as the hot section only while hot comments exist, so with no hot comments
 * the new comments take section 0 and the section count drops to one. Each row is bound in
 * getItemView through a recycled holder, and taps on a row, its author, its reply prefix or its
 * like area go to the UserIconLoadListener given at construction. Section headers are built once
 * per kind, then cached and reused.
 */
package com.ixdetro.picasso.model.adapter.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.CommentBean;
import com.ixdetro.picasso.model.bean.TitleBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.util.TimeUtil;
import com.ixdetro.picasso.view.common.DetailCommentSectionView;
import com.ixdetro.picasso.view.common.DetailHeaderInnerView;
import com.ixdetro.util.GlideUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;

public class DetailAdapter extends SectionedBaseAdapter {
    private LayoutInflater inflator;
    private Context context;
    /**
     * Receives the row callbacks; while it is null, taps and avatar loading do nothing.
     */
    private UserIconLoadListener listener;

    /**
     * Header views cached by getSectionHeaderView, one per section kind, and returned for every
     * later request.
     */
    private DetailCommentSectionView mSectionHotView;
    private DetailCommentSectionView mSectionNewView;
    private int mPublishBtBgResID;

    /**
     * While true, every section reports zero rows, so only the section headers remain.
     */
    private boolean hideList;
    /**
     * Handed to a header view only when it is created, so setting it after a header has been
     * cached does not reach that header.
     */
    private DetailHeaderInnerView.OnItemClickListener mCommentListener;
    /**
     * Index of the hot section; it counts as hot only when hot comments exist, see isHotSection.
     */
    private final int HOT_SECTION = 0;

    public DetailAdapter(Context context, UserIconLoadListener listener, int publishBg) {
        this.context = context;
        this.listener = listener;
        mPublishBtBgResID = publishBg;

        inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setCommentSectionViewListener(DetailHeaderInnerView.OnItemClickListener listener) {
        mCommentListener = listener;
    }

    /**
     * Section 0 is hot only while mHotComments is non-empty; otherwise every section, including 0,
     * maps to newComments.
     */
    private boolean isHotSection(int section) {
        return section == HOT_SECTION && hasHotComment();
    }

    private boolean hasHotComment() {
        return mHotComments.size() > 0;
    }

    private boolean hasNewComment() {
        return newComments.size() > 0;
    }

    /**
     * Holds the child views of one inflated row and is stored as the row's tag, so a recycled row
     * skips the findViewById lookups.
     */
    public class ViewItemHolder {
        public TextView bp_comment_up;
        public ImageView userImg;
        public TextView contentTv;
        public TextView contentReply;
        public TextView commentTime;
        public TextView userNameTv;
        public LinearLayout upLayout;
        public TextView upTv;
        public ImageView upImg;
        public View contentView;
        public ImageView title1;
        public ImageView title2;
        public ImageView title3;
        public ImageView userVipIcon;
    }

    /**
     * The adapter calls load for avatars, loadUrl for taps on a user, clickCommentContent for row
     * taps and loadUpTag for the like area, each behind a null check on the listener.
     */
    public interface UserIconLoadListener {
        public void load(ImageView view, CommentBean user);

        public void loadUrl(UserBean user);

        public void clickCommentContent(CommentBean comment, View view, ViewItemHolder holder);

        public void loadUpTag(TextView view, ImageView img, CommentBean user);

        public void commentNum(String num);

        public void clickPublishComment();

        public void clickHideList(boolean show);
    }

    // 用作定制内容item的click 跳转
    public class CommentClick implements View.OnClickListener {
        public static final int TO_USER = 0; // 跳转到用户的
        public static final int TO_REUSER = 1; // 跳转到被回复的用户的
        public static final int REPLY = 2; // 回复
        /**
         * A new instance is made on each bind, so the author and row listeners of a recycled row
         * refer to the comment it now shows.
         */
        private ViewItemHolder holder;
        private CommentBean info;
        private int type;

        public CommentClick(ViewItemHolder holder, CommentBean info, int type) {
            this.holder = holder;
            this.info = info;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            // TO_USER passes the author's UserBean to loadUrl and TO_REUSER passes the replied-to
            // user's. Any other type, REPLY included, is treated as a tap on the comment content.
            if (null != listener) {
                if (type == TO_USER) {
                    listener.loadUrl(info.userBean);
                } else if (type == TO_REUSER) {
                    listener.loadUrl(info.replyUserBean);
                } else {
                    listener.clickCommentContent(info, v, holder);
                }
            }
        }
    }

    /**
     * New comments in display order; entries are only ever added, and no method of the adapter
     * removes them.
     */
    private ArrayList<CommentBean> newComments = new ArrayList<CommentBean>();
    private boolean haveRefresh = false;

    /**
     * Counts only new comments; hot comments are not included.
     */
    public int getItemSize() {
        return newComments.size();
    }

    /**
     * Appends to the new comments; a null list changes nothing and skips the redraw.
     */
    public void refresh(ArrayList<CommentBean> comments) {
        haveRefresh = true;
        if (comments != null) {
            newComments.addAll(comments);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends to either list and ignores a null one; a redraw happens only when at least one list
     * is given. Adding the first hot comments moves the new comments from section 0 to section 1.
     */
    public void refresh(ArrayList<CommentBean> hots, ArrayList<CommentBean> comments) {
        haveRefresh = true;
        if (hots == null && comments == null) {
            return;
        }
        if (hots != null) {
            mHotComments.addAll(hots);
        }
        if (comments != null) {
            newComments.addAll(comments);
        }

        notifyDataSetChanged();
    }

    /**
     * Each comment is inserted at index 0 in turn, so the batch lands reversed: inserting [a, b,
     * c] into [x] gives [c, b, a, x].
     */
    public void insertHead(ArrayList<CommentBean> comments) {
        haveRefresh = true;
        if (comments != null) {
            for (CommentBean comment : comments) {
                newComments.add(0, comment);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Appends a single comment after the existing new comments.
     */
    public void refresh(CommentBean comment) {
        haveRefresh = true;
        newComments.add(comment);
        notifyDataSetChanged();
    }

    // 在添加新评论时，添加到指定的位置
    public void refresh(int sectionPos, CommentBean info) {
        // sectionPos is an index into the new comments list, from 0 up to its size; a larger value
        // throws IndexOutOfBoundsException.
        newComments.add(sectionPos, info);
        haveRefresh = true;
        notifyDataSetChanged();
    }

    /**
     * Adds the title to every comment, hot or new, whose author has the same id as user; matching
     * compares ids with equals, so each comment needs a non-null userBean.
     */
    public void refresh(UserBean user, TitleBean title) {
        if (null != newComments) {
            for (int i = 0; i < newComments.size(); i++) {
                if (newComments.get(i).userBean.id.equals(user.id)) {
                    if (newComments.get(i).userBean.titleBeans == null) {
                        newComments.get(i).userBean.titleBeans = new ArrayList();
                    }
                    // A bean that holds exactly three titles drops the first and appends the new
                    // one, so [a, b, c] becomes [b, c, title]; a shorter list simply grows.
                    if (newComments.get(i).userBean.titleBeans.size() >= 3) {
                        newComments.get(i).userBean.titleBeans.remove(0);
                        newComments.get(i).userBean.titleBeans.add(2, title);
                    } else {
                        newComments.get(i).userBean.titleBeans.add(title);
                    }
                }
            }

            // The same update is applied to the hot comments, so a user's titles change in both
            // sections.
            for (int i = 0; i < mHotComments.size(); i++) {
                if (mHotComments.get(i).userBean.id.equals(user.id)) {
                    if (mHotComments.get(i).userBean.titleBeans == null) {
                        mHotComments.get(i).userBean.titleBeans = new ArrayList();
                    }
                    if (mHotComments.get(i).userBean.titleBeans.size() >= 3) {
                        mHotComments.get(i).userBean.titleBeans.remove(0);
                        mHotComments.get(i).userBean.titleBeans.add(2, title);
                    } else {
                        mHotComments.get(i).userBean.titleBeans.add(title);
                    }
                }
            }
            haveRefresh = true;
            notifyDataSetChanged();
        }
    }

    @Override
    public Object getItem(int section, int position) {
        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    /**
     * One section per non-empty list, giving 0, 1 or 2 sections.
     */
    @Override
    public int getSectionCount() {
        int count = 0;
        if (hasHotComment()) {
            count++;
        }
        if (hasNewComment()) {
            count++;
        }
        return count;
    }

    /**
     * Any section that is not hot reads newComments, which also covers the single-section case
     * where section 0 holds the new comments.
     */
    @Override
    public int getCountForSection(int section) {
        if (hideList) {
            return 0;
        }

        if (isHotSection(section)) {
            return mHotComments.size();
        }
        return newComments.size();
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        ViewItemHolder viewHolder = null;
        final CommentBean info;

        // position is an index inside the chosen list, not across the whole adapter.
        if (isHotSection(section)) {
            info = mHotComments.get(position);
        } else {
            info = newComments.get(position);
        }

        // 和viewholder绑定的bean
        if (convertView == null) {
            viewHolder = new ViewItemHolder();
            // Inflated against parent for its layout params but not attached, as an adapter row
            // must be.
            convertView = inflator.inflate(R.layout.detail_comment_item, parent, false);

            viewHolder.userImg = (ImageView) convertView.findViewById(R.id.bp_comment_userico);
            viewHolder.userVipIcon = (ImageView) convertView.findViewById(R.id.bp_comment_uservip);
            viewHolder.contentView = convertView.findViewById(R.id.comment_content_layout);
            viewHolder.contentTv = (TextView) convertView.findViewById(R.id.comment_content_tv);
            viewHolder.contentReply = (TextView) convertView.findViewById(R.id.comment_content_reply);
            viewHolder.commentTime = (TextView) convertView.findViewById(R.id.comment_user_time_tv);
            viewHolder.userNameTv = (TextView) convertView.findViewById(R.id.comment_user_name_tv);
            viewHolder.upTv = (TextView) convertView.findViewById(R.id.bp_comment_up);
            viewHolder.upImg = (ImageView) convertView.findViewById(R.id.bp_comment_icon);
            viewHolder.upLayout = (LinearLayout) convertView.findViewById(R.id.bp_comment_layout);

            viewHolder.title1 = (ImageView) convertView.findViewById(R.id.comment_user_title1);
            viewHolder.title2 = (ImageView) convertView.findViewById(R.id.comment_user_title2);
            viewHolder.title3 = (ImageView) convertView.findViewById(R.id.comment_user_title3);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewItemHolder) convertView.getTag();
        }
        // Clears the recycled avatar so the previous row's image does not show while listener.load
        // fetches this one.
        viewHolder.userImg.setImageDrawable(null);
        // userBean is read here without a null check, so every comment must carry one.
        viewHolder.userNameTv.setText(info.userBean.name);
        if (info.userBean.isVip) {
            viewHolder.userNameTv.setTextColor(context.getResources().getColor(R.color.vip_red));
        } else {
            viewHolder.userNameTv.setTextColor(context.getResources().getColor(R.color.sys_gray));
        }
        // A null or empty time hides the time view instead of leaving a recycled value visible.
        if (TextUtils.isEmpty(info.time)) {
            viewHolder.commentTime.setVisibility(View.GONE);
        } else {
            viewHolder.commentTime.setVisibility(View.VISIBLE);
            viewHolder.commentTime.setText(TimeUtil.createTime(context, info.time));
        }
        CommentClick userClick = new CommentClick(viewHolder, info, CommentClick.TO_USER);
        CommentClick reUserClick = new CommentClick(viewHolder, info, CommentClick.TO_REUSER);
        CommentClick commentClick = new CommentClick(viewHolder, info, CommentClick.REPLY);
        // replyUserBean must be non-null, and an empty name means a plain comment. Otherwise the
        // reply prefix is shown in its own view, and tapping that view goes to the replied-to
        // user.
        if (TextUtils.isEmpty(info.replyUserBean.name)) {
            viewHolder.contentTv.setText(info.content);
            viewHolder.contentReply.setVisibility(View.GONE);
        } else {
            String reply = context.getResources().getString(R.string.reply) + info.replyUserBean.name + " : ";
            viewHolder.contentReply.setVisibility(View.VISIBLE);
            viewHolder.contentReply.setOnClickListener(reUserClick);
            viewHolder.contentReply.setText(reply);
            viewHolder.contentTv.setText(createSpace(reply) + info.content);
        }

        // up操作
        if (info.size > 10000) {
            // Like counts above 10000 show in units of 10000 with W+, and counts above 1000 show
            // in thousands with K+, both rounded down. So 25000 shows 2W+, 10000 shows 10K+, 1500
            // shows 1K+ and 1000 shows 1000.
            viewHolder.upTv.setText(info.size / 10000 + "W+");
        } else if (info.size > 1000) {
            viewHolder.upTv.setText(info.size / 1000 + "K+");
        } else {
            viewHolder.upTv.setText("" + info.size);
        }
        if (info.isup) {
            viewHolder.upImg.setImageResource(R.drawable.detail_comment_uped);
        } else {
            viewHolder.upImg.setImageResource(R.drawable.detail_comment_unup);
        }
        viewHolder.userNameTv.setOnClickListener(userClick);
        viewHolder.userImg.setOnClickListener(userClick);
        // Final copies let the anonymous listener capture them, and the like tap passes this row's
        // views so the host can update them in place.
        final ViewItemHolder holder = viewHolder;
        final CommentBean bean = info;
        viewHolder.upLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.loadUpTag(holder.upTv, holder.upImg, bean);
                }
            }
        });

        // The badge is hidden for non-VIP users so a recycled row does not keep it.
        if (info.userBean != null && info.userBean.isVip) {
            viewHolder.userVipIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.userVipIcon.setVisibility(View.GONE);

        }

        // 加载勋章
        if (info.userBean.titleBeans != null && info.userBean.titleBeans.size() > 0) {
            // All three title slots are hidden first, then one is shown per title in order. Titles
            // past the third are ignored, and two titles show only title1 and title2.
            viewHolder.title1.setVisibility(View.GONE);
            viewHolder.title2.setVisibility(View.GONE);
            viewHolder.title3.setVisibility(View.GONE);
            for (int i = 0; i < info.userBean.titleBeans.size() && i < 3; i++) {
                if (i == 0) {
                    GlideUtil.loadImage(context, info.userBean.titleBeans.get(i).iconUrl, viewHolder.title1);
                    viewHolder.title1.setVisibility(View.VISIBLE);
                }
                if (i == 1) {
                    GlideUtil.loadImage(context, info.userBean.titleBeans.get(i).iconUrl, viewHolder.title2);
                    viewHolder.title2.setVisibility(View.VISIBLE);
                }
                if (i == 2) {
                    GlideUtil.loadImage(context, info.userBean.titleBeans.get(i).iconUrl, viewHolder.title3);
                    viewHolder.title3.setVisibility(View.VISIBLE);
                }
            }
        } else {
            viewHolder.title1.setVisibility(View.GONE);
            viewHolder.title2.setVisibility(View.GONE);
            viewHolder.title3.setVisibility(View.GONE);
        }
        // The host loads the avatar into the image view cleared above.
        if (null != listener) {
            listener.load(viewHolder.userImg, info); // 加载用户头像地址
        }

        // A tap anywhere else on the row goes to clickCommentContent together with this row's
        // holder.
        convertView.setOnClickListener(commentClick);
        return convertView;
    }

    // 用回复前缀的副本占位，使正文排在回复前缀之后
    private String createSpace(String reply) {

        String replySpace = new String(reply);
        for (int i = 0; i < reply.length(); i++) {
            reply.replace("" + reply.charAt(i), " ");
        }
        return replySpace;
    }

    /**
     * convertView is ignored: the same cached header object comes back for every request of its
     * kind and is created on first use.
     */
    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        if (isHotSection(section)) {
            if (mSectionHotView != null) {
                return mSectionHotView;
            }
            mSectionHotView = createSectionView(true, section);
            return mSectionHotView;
        }

        if (mSectionNewView != null) {
            return mSectionNewView;
        }
        mSectionNewView = createSectionView(false, section);
        return mSectionNewView;
    }

    /**
     * Headers are inflated without a parent, and the divider shows for every section except index
     * 0. A new-comments header first built at section 0 keeps its hidden divider from then on,
     * because it is cached.
     */
    private DetailCommentSectionView createSectionView(boolean useHot, int section) {
        DetailCommentSectionView convertView = (DetailCommentSectionView) inflator.inflate(R.layout.detail_comment_type_section, null, false);
        convertView.setOnItemClickListener(mCommentListener);
        convertView.update(useHot);
        convertView.showDivView(true);
        if (section == HOT_SECTION) {
            convertView.showDivView(false);
        }
        return convertView;
    }

    /**
     * Hot comments for section 0; only the two-list refresh adds to them.
     */
    private ArrayList<CommentBean> mHotComments = new ArrayList<CommentBean>();

    /**
     * Returns the cached new-comments header, creating it with index -1 so that its divider is
     * shown.
     */
    public DetailCommentSectionView getSectionNewView() {
        if (null == mSectionNewView) {
            mSectionNewView = createSectionView(false, -1);
        }
        return mSectionNewView;
    }
}
