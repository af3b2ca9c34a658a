/*
 * Keeps a newest-first queue of notification messages for a list whose rows can be swiped. A left
 * swipe dismisses the message; a right swipe asks the slide listener to open the message's package
 * and then dismisses it. Each row reads its own position from a tag on its scroll view, refreshed
 * on every bind, so a recycled row acts on the message it currently shows. The count listener
 * hears only when the list becomes empty or gets its first item.
 */
package com.ixdetro.picasso.model.adapter.screenlocker;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.screenlocker.MessageBean;
import com.ixdetro.picasso.view.screenlocker.NotifyHorScroll;
import com.ixdetro.util.DeviceUtil;
import com.lovebizhi.wallpaper.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class EnhancedListAdapter extends BaseAdapter {
	static class ViewHolder {

		NotifyHorScroll mNotifyScroll;

		LinearLayout mNotifyLayout;

		ImageView mIcon;

		TextView mTitle;

		TextView mText;

		TextView mTime;

		TextView mTipLeft;

		TextView mTipRight;
	}

	private Context mContext;
	private OnCountChangeListener mOnCountChangeListener;
	private OnSlideListener mSlideListener;

	public interface OnCountChangeListener {
		public void onCountChange(boolean isEmpty);
	}

	public interface OnSlideListener {
		public void openMessage(String pck);
	}

	public void setOnCountChangeListener(OnCountChangeListener listener) {
		this.mOnCountChangeListener = listener;
	}
	
	public void setOnSlideListener(OnSlideListener listener){
		this.mSlideListener = listener;
	}

	private LinkedList<MessageBean> mItems = new LinkedList<MessageBean>();

	public EnhancedListAdapter(Context cx) {
		mContext = cx;
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lp.width = DeviceUtil.getDisplayW(mContext);
		// Rows span the display width and are one eighth as tall, so a width of 1080 gives a
		// height of 135.
		lp.height = lp.width/8;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public MessageBean getItem(int i) {
		return mItems.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	public void remove(int pos) {
		mItems.remove(pos);
		notifyDataSetChanged();
		checkItemEmpty();
	}

	public void removeItem(MessageBean item) {
		mItems.remove(item);
		notifyDataSetChanged();
		checkItemEmpty();
	}

	public void add(MessageBean item) {
		// New messages go to the front, so position 0 holds the most recently added message.
		mItems.addFirst(item);
		notifyDataSetChanged();
		checkItemHasContent();
	}

	public void removeFirst() {
		mItems.removeFirst();
		notifyDataSetChanged();
		checkItemEmpty();
	}

	private LinearLayout.LayoutParams lp;

	private void checkItemEmpty() {
		// Reports true after any removal that leaves the list empty.
		if (mItems == null || mItems.size() == 0) {
			if (mOnCountChangeListener != null) {
				mOnCountChangeListener.onCountChange(true);
			}
		}
	}

	private void checkItemHasContent() {
		// A size of exactly 1 right after an add means the list was empty before. So false is
		// reported once per transition rather than on every add.
		if (mItems != null && mItems.size() == 1) {
			if (mOnCountChangeListener != null) {
				mOnCountChangeListener.onCountChange(false);
			}
		}
	}

	public List<MessageBean> getAllMsg() {
		return mItems;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		MessageBean messageBean = mItems.get(position);
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.sl_unlock_notify_list, parent, false);
			holder = new ViewHolder();
			holder.mIcon = (ImageView) view.findViewById(co.bxvip.sdk.R.id.icon);
			holder.mTitle = (TextView) view.findViewById(co.bxvip.sdk.R.id.title);
			holder.mText = (TextView) view.findViewById(co.bxvip.sdk.R.id.text);
			holder.mTime = (TextView) view.findViewById(R.id.list_time);

			holder.mTipLeft = (TextView) view.findViewById(R.id.tip_left);
			holder.mTipRight = (TextView) view.findViewById(R.id.tip_right);
			holder.mNotifyLayout = (LinearLayout) view.findViewById(R.id.notification_item);
			holder.mNotifyLayout.setLayoutParams(lp);

			holder.mNotifyScroll = (NotifyHorScroll) view.findViewById(R.id.notification_scroll);
			holder.mNotifyScroll.setOnSlideListener(new NotifyHorScroll.onSlideListener() {

				@Override
				public void onSlidLeft(NotifyHorScroll scroll) {
					//向左滑动，我们需要将存有数据的映射从队列中移除
					int viewPosition = 0;
					// If the tag is missing or not an Integer, the position stays 0 and the first
					// message is removed.
					try {
						viewPosition = (Integer) scroll.getTag();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The bound check skips a stale position that no longer exists after earlier
					// removals.
					if (viewPosition < mItems.size()) {// 数据偏移容错
						remove(viewPosition);
					}
				}

				@Override
				public void onSlidRight(NotifyHorScroll scroll) {
					// 向右滑动，打开对应的消息
					//我们需要进行过滤处理，已经过滤掉的消息我们不再进行处理
					int viewPosition = 0;
					try {
						viewPosition = (Integer) scroll.getTag();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Without a slide listener, a right swipe does nothing, not even removing the
					// message.
					if(mSlideListener != null && viewPosition < mItems.size()){  
					    mSlideListener.openMessage(mItems.get(viewPosition).getPackageName());
					    //发送完通知我们直接进行数据上的删除，不需要其他操作
					    remove(viewPosition);
					}
				}

			});
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The position tag and scroll offset are reset on each bind because the holder and its
		// slide callbacks are reused across rows.
		holder.mNotifyScroll.setTag(position);
		holder.mNotifyScroll.reset();

		// A message without a title shows an empty row, and every field is cleared so nothing
		// carries over from a recycled row.
		if (!TextUtils.isEmpty(messageBean.getTitle())) {

			holder.mIcon.setImageBitmap(messageBean.getIcon());
			holder.mTitle.setText(messageBean.getTitle());
			holder.mText.setText(messageBean.getText());
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
			// Shows the clock time at the moment the row is bound, formatted as hours and minutes.
			holder.mTime.setText(formatter.format(new Date().getTime()));

		} else {
			holder.mIcon.setImageBitmap(null);
			holder.mTitle.setText("");
			holder.mText.setText("");
			holder.mTime.setText("");
		}

		return view;
	}
}
