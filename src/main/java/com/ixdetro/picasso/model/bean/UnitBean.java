/*
 * Holds one server-supplied group of items (a title, a date, a total and a list of child beans)
 * and renders it as a titled grid in home, list and search-all views. readJson fills the fields
 * and asks ItemMetaInfo.from(type) for the child type, which then parses the "items" array. The
 * meta info returned by getMetaInfo supplies view holders that look up child views once and rebind
 * them per item in updateView. Every grid cell is built, bound and given clicks through the
 * child's own meta info. CHOSEN home units go through createItemViewHolder; other styles go
 * through updateItemView or updateSearchAllItemView, both of which end in addContentItems.
 */
package com.ixdetro.picasso.model.bean;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UmengAnaUtil;
import com.ixdetro.picasso.view.common.ContentActivity;
import com.ixdetro.picasso.view.composer.CPCreateActivity;
import com.ixdetro.picasso.view.cp.CpActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.view.layout.GridLayout;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class UnitBean extends ItemBean {
	private static final long serialVersionUID = 5246342688978140789L;

	/**
	 * Home display style parsed from the "hometype" string; readJson maps "chosen" and "upload"
	 * and sends every other value, including a missing key, to UNKNOW.
	 */
	public enum HomeUnitType{
		CHOSEN,
		UPLOAD,
		UNKNOW
	}
	
	/**
	 * Server type code; readJson also passes it to ItemMetaInfo.from to pick the child item type,
	 * and the view code branches on specific values of it.
	 */
	public int type;
	public HomeUnitType homeUnitType;//首页展示类型
	public String title;//标题
	public int total;//总数
	/**
	 * Month (1 to 12) and day of month of the "stime" timestamp, taken in the device's default
	 * time zone.
	 */
	public  int month;
	public  int day;
	/**
	 * Meta info of the child items, or null when the type code is not recognised; every view
	 * binding checks it for null before drawing anything.
	 */
	public ItemMetaInfo<? extends ItemBean> contentMetaInfo;
	/**
	 * Child items; readJson appends to this list without clearing it, so reading JSON twice into
	 * one bean accumulates entries.
	 */
	public ArrayList<ItemBean> contents = new ArrayList<ItemBean>();
	/**
	 * Neither field is set by readJson; updateItemView shows the more button with
	 * moreClickListener only when the listener is non-null and hasMore is true.
	 */
	public boolean hasMore;
	public View.OnClickListener moreClickListener;
	
	@Override
	public void readJson(JSONObject json) throws JSONException {
		// Absent keys fall back to the opt getters' defaults rather than throwing.
		type = json.optInt("type");
		title = json.optString("title");
		total = json.optInt("total");
		String homeTypeStr = json.optString("hometype");
		if("chosen".equals(homeTypeStr))
			homeUnitType = HomeUnitType.CHOSEN;
		else if("upload".equals(homeTypeStr))
			homeUnitType = HomeUnitType.UPLOAD;
		else
			homeUnitType = HomeUnitType.UNKNOW;
		// A missing "stime" yields 0, the epoch, so month and day then describe that instant in
		// local time.
		long stime = json.optLong("stime");
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(stime);
		// Calendar.MONTH is zero-based, so a March timestamp gives 2 + 1 = 3.
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		
		// With an unknown type the warning is logged, contents stays empty and contentMetaInfo
		// stays null, so the view holders skip binding.
		contentMetaInfo = ItemMetaInfo.from(type);
		if(contentMetaInfo == null){
			LogUtil.w(this, "readJson", "unknown metatype: " + type);
		}else{
			contents.addAll(contentMetaInfo.getItemListFromJson(json, "items"));
		}
	}
	
	@Override
	public ItemMetaInfo<UnitBean> metaInfo() {
		return getMetaInfo();
	}

	/**
	 * Built on the first call and reused afterwards; the anonymous subclass overrides the view
	 * factories for the home, list and search-all contexts.
	 */
	private static ItemMetaInfo<UnitBean> sMetaInfo = null;
	public static ItemMetaInfo<UnitBean> getMetaInfo() {
		if(sMetaInfo == null){
			sMetaInfo = new ItemMetaInfo<UnitBean>(UnitBean.class, 20, "unit", 
					"recommend", R.string.recommend, R.layout.unit_item, 0, 0, 0, 0, 0, 0, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1, 0, 2) {
				private static final long serialVersionUID = 1219948050470997960L;

				@Override
				public ItemViewHolder<UnitBean> createItemViewHolder(View view, final int position, final UnitBean item) {
					final GridLayout 	itemGrid 	= (GridLayout) view.findViewById(R.id.unit_grid);
					final TextView 		day  		= (TextView) view.findViewById(R.id.unit_day);
					final TextView 		month		= (TextView) view.findViewById(R.id.unit_month);
					final TextView 		title 		= (TextView) view.findViewById(R.id.unit_title);
					final View 			moreBtn		= view.findViewById(R.id.unit_more);
					final View 			bottomView	= view.findViewById(R.id.bottom_more);
					//当homeUnitType == HomeUnitType.CHOSEN 时走此堆代码
					if(item.homeUnitType == HomeUnitType.CHOSEN && bottomView!=null){
						bottomView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								AnalysisUtil.event("wp_home_op", "recommend");
								UmengAnaUtil.anaNav(v.getContext(), "wp_home_chosen");
								ContentActivity.launch(v.getContext(), WpBean.getMetaInfo(), 2);
							}
						});
					}
					return new ItemViewHolder<UnitBean>(){
						@Override
						public void updateView(Context context,
								final int position, final UnitBean item) {
							// Nothing is bound when the child type was unknown.
							if(item.contentMetaInfo != null){
								LayoutInflater inflater = LayoutInflater.from(context);
								final int 	padding = item.contentMetaInfo.padding;
								final int 	columns	= item.contentMetaInfo.columns;
								final float aspectRatio = item.contentMetaInfo.aspectRatio;
								
								// Column count, cell shape and cell count come from the child type
								// and the number of children, and are set before any cell is
								// placed.
								itemGrid.reset(columns);
								itemGrid.setCellAspectRatio(aspectRatio);
								itemGrid.setCellCount(item.contents.size());
								Resources res = context.getResources();
								day.setVisibility(View.VISIBLE);
								month.setVisibility(View.VISIBLE);
								moreBtn.setVisibility(View.GONE);
								// Example: day 5 and month 3 show as "5" and "/3" followed by the
								// localized month text; both take the child type's color.
								day.setText(item.day + "");
								month.setText("/"+item.month + res.getText(R.string.month));
								day.setTextColor(res.getColor(item.contentMetaInfo.colorResId));
								month.setTextColor(res.getColor(item.contentMetaInfo.colorResId));
								title.setText(item.title);
								
								final int count = item.contents.size();
								// Each child builds its own view and holder through its own meta
								// info, is bound at once, is tagged with its index, and gets a
								// click listener built from the whole contents list.
								for(int i = 0;i < count;i++){
									final ItemBean curItem = item.contents.get(i);
									View curView = curItem.metaInfo().createHomeItemView(inflater, i, curItem);
									curView.setPadding(padding, padding, padding, padding);
									curItem.metaInfo().createHomeItemViewHolder(curView, i, curItem).updateView(context, i, curItem);
									curView.setTag(i);
									// 填充点击事件
									curView.setOnClickListener(curItem.metaInfo().createHomeItemClickListener(item.contents));
									itemGrid.setCellAt(curView, i);
									// After placement the cell's parent is tagged with the unit's
									// position, so the cell tag holds the child index and the
									// parent tag holds the unit position.
									if(curView.getParent() != null && curView.getParent() instanceof View){
										((View)curView.getParent()).setTag(position);
									}
								}
								
								final int gridCount = itemGrid.getCellCount();
								// Cells the grid reports beyond the child count are made
								// INVISIBLE, so they still take up their space.
								for(int i = count;i < gridCount;i++){
									itemGrid.getCellAt(i).setVisibility(View.INVISIBLE);
								}
							}
						}
					};
				}
				
				@Override
				public View createHomeItemView(LayoutInflater inflater, int position, UnitBean item) {
					if(item.homeUnitType == HomeUnitType.CHOSEN)
						return inflater.inflate(R.layout.unit_recommend_home_item, null);
					else
						return inflater.inflate(R.layout.unit_item_home, null);
				}
				@Override
				public View createSlItemView(LayoutInflater inflater, int position, UnitBean item) {
					return inflater.inflate(R.layout.unit_item_sl, null);
				}
				@Override
				public ItemViewHolder<UnitBean> createSlItemViewHolder(View view, int position, UnitBean item) {
					return createHomeItemViewHolder(view, position, item);
				}
				
				
				@Override
				public ItemViewHolder<UnitBean> createSearchAllItemViewHolder(View view, int position, UnitBean item) {
					final GridLayout itemGrid = (GridLayout) view.findViewById(R.id.unit_grid);
					final TextView title = (TextView) view.findViewById(R.id.unit_title);
					final View 	moreBtn	= view.findViewById(R.id.unit_more);
					return new ItemViewHolder<UnitBean>(){
						@Override
						public void updateView(Context context, int position, UnitBean item) {
							if(item.contentMetaInfo != null){
								RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(title.getLayoutParams());
								lp.setMargins(DeviceUtil.dip2px(context, 10), DeviceUtil.dip2px(context, 15), 0, 0);
								title.setLayoutParams(lp);
								
								updateSearchAllItemView(context, item, itemGrid, title, moreBtn); 
							}
						};
					};
				}
				
				// Only types 4 and 12 get 1 px side and 2 px bottom padding; other types leave the
				// grid's padding as it is.
				private void setGridLayoutPadding(int type, GridLayout itemGrid) {
					if (type == 4 || type == 12) {
						itemGrid.setPadding(1, 0, 1, 2);
					}
				}
				
				private void updateSearchAllMoreBtn(Context context, final UnitBean item, View moreBtn) {
					// Example: total 30 with 6 loaded children shows the show-all button, while
					// total 6 with 6 children hides it. The listener comes from the child meta
					// info and is given this unit's type.
					boolean isVisible = item.total > item.contents.size() ? true : false;
					if(isVisible) {
						moreBtn.setVisibility(View.VISIBLE);
						moreBtn.setOnClickListener(
								item.contentMetaInfo.createSearchAllMoreClickListener(context, item.type));
						((TextView)moreBtn).setText(context.getResources().getString(R.string.all_search_show_all));
					} else {
						moreBtn.setVisibility(View.GONE); 
					}
				}
				
				// Search-all path: the more button, then padding and title, then the cells with
				// isHome false.
				private void updateSearchAllItemView(Context context, UnitBean item, GridLayout itemGrid, TextView title, View moreBtn) {
					updateSearchAllMoreBtn(context, item, moreBtn);
					setGridLayoutPadding(item.type, itemGrid);
					title.setText(item.title);
					addContentItems(context, item, itemGrid, false);
				}
				
				/**
				 * 创建新的ItemViewHolder
				 * 
				 * 	添加更多按钮功能
				 */
				@Override
				public ItemViewHolder<UnitBean> createHomeItemViewHolder(final View view, final int position, final UnitBean item) {
					// 当homeUnitType == HomeUnitType.CHOSEN 时，跳转到createItemViewHolder
					if(item.homeUnitType == HomeUnitType.CHOSEN){
						// CHOSEN units return before anything below runs, so the lookups and
						// restyling that follow apply only to the other styles.
						return createItemViewHolder(view, position, item);
					}
					// moreBtn and bottomMore are cast to TextView, so the layout must provide
					// TextViews for unit_more and bottom_more.
					final GridLayout 	itemGrid 	= (GridLayout) view.findViewById(R.id.unit_grid);
					final TextView 		title 		= (TextView) view.findViewById(R.id.unit_title);
					final TextView 		moreBtn		= (TextView) view.findViewById(R.id.unit_more);
					final View 			buttomLine	= view.findViewById(R.id.bottom_line_v);
					final TextView 		bottomMore	= (TextView) view.findViewById(R.id.bottom_more);
					// 绑定更多按钮点击事件
					if (item.contentMetaInfo != null && item.contentMetaInfo.type == 9) {
						bottomMore.setVisibility(View.VISIBLE);
						View.OnClickListener clickListener = item.contentMetaInfo.createMoreClickListener();
						if(clickListener != null)
							moreBtn.setOnClickListener(clickListener);
						bottomMore.setOnClickListener(clickListener);
					}
					// 上传布局时，更多按钮改为“立即上传”样式
					if(item.homeUnitType == HomeUnitType.UPLOAD){
						moreBtn.setText("立即上传");
						moreBtn.setTextColor(view.getContext().getResources().getColor(R.color.WHITE));
						moreBtn.setPadding(10, 5, 10, 5);
						moreBtn.setBackgroundResource(R.drawable.title_left_bg);
						// Adds 5 px to the right margin already on the button; the cast requires
						// the button to sit in a RelativeLayout.
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) moreBtn.getLayoutParams();
						params.setMargins(params.leftMargin, params.topMargin, params.rightMargin + 5, params.bottomMargin);
						moreBtn.setLayoutParams(params);
					}
					return new ItemViewHolder<UnitBean>(){
						@Override
						public void updateView(Context context, int position, UnitBean item) {
							if(item.contentMetaInfo != null){
								// Child types 1, 9, 201 and 7 give the title a 10 dp left and 15
								// dp top margin.
								if(item.contentMetaInfo.type == 1 || item.contentMetaInfo.type == 9 || item.contentMetaInfo.type == 201 || 
										item.contentMetaInfo.type == 7){
									RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(title.getLayoutParams());
									lp.setMargins(DeviceUtil.dip2px(context, 10), DeviceUtil.dip2px(context, 15), 0, 0);
									title.setLayoutParams(lp);
								}
								// Type 27 shows the bottom line view.
								if (item.type == 27) {
									buttomLine.setVisibility(View.VISIBLE);
								}
								
								// 这些类型去掉外边距和内边距
								if(item.type == 14||item.type == 15||item.type == -1 || item.type == 27) {
									// Zeroes the root view's padding and replaces the grid's
									// params with zero-margin RelativeLayout params sized from the
									// old ones.
									view.setPadding(0, 0, 0, 0);
									ViewGroup.LayoutParams gridParams = itemGrid.getLayoutParams();
									RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(gridParams);
									lp.setMargins(0, 0, 0, 0);
									itemGrid.setLayoutParams(lp);
								}
								// Shared home binding, reached only when the child type is known.
								updateItemView(context, item, itemGrid, title, moreBtn);
							}
						}
					};
					
				}
				
				// The title is made visible first so a reused view can show it again. The type
				// lists below hide the more button for types 12, 13, 14, 15, -1, 8, 7, 27 and 9,
				// and also hide the title for 14, 15, -1, 27 and 13.
				private void updateItemView(Context context, UnitBean item, GridLayout itemGrid, TextView title, View moreBtn) {
					title.setVisibility(View.VISIBLE);
					if(item.type == 12 || item.type == 13 || item.type == 14||item.type == 15||item.type == -1 || item.type==8||item.type==7 ||item.type==27||item.type == 9) {
						moreBtn.setVisibility(View.GONE);
						if (item.type == 14||item.type == 15||item.type == -1||item.type == 27||item.type == 13) {
							title.setVisibility(View.GONE);
						}
					} else {
						moreBtn.setVisibility(View.GONE);
						// For other types the more button starts hidden and is shown by the first
						// match: UPLOAD units open the creation screen, whose cast needs the
						// click's context to be an Activity; otherwise the bean's own listener if
						// hasMore; otherwise the child type's listener if hasMore and that
						// listener is non-null.
						if(item.homeUnitType == HomeUnitType.UPLOAD){
							moreBtn.setVisibility(View.VISIBLE);
							moreBtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									CPCreateActivity.launch((Activity)v.getContext());
								}
							});
						}else if(item.moreClickListener != null && item.hasMore){
							moreBtn.setVisibility(View.VISIBLE);
							moreBtn.setOnClickListener(item.moreClickListener);
						}else if(item.contentMetaInfo != null && item.hasMore){
							View.OnClickListener clickListener = item.contentMetaInfo.createMoreClickListener();
							if(clickListener != null){
								moreBtn.setVisibility(View.VISIBLE);
								moreBtn.setOnClickListener(clickListener);
							}
						}
					}
					
					// 当 contents 为空时，隐藏 title 和 更多按钮
					boolean isEmpty = item != null && item.contents != null && !item.contents.isEmpty();
					if(!isEmpty) {
						moreBtn.setVisibility(View.GONE);
						title.setVisibility(View.GONE);
					} else {
						setGridLayoutPadding(item.type, itemGrid);
					}
					
					// An empty or null title hides the title even if the steps above made it
					// visible.
					if(TextUtils.isEmpty(item.title)) {
						title.setVisibility(View.GONE);
					} else {
						title.setText(item.title);
					}
					addContentItems(context, item, itemGrid, true);
				}

				// Used by both the home and the search-all paths, with isHome choosing the click
				// listener kind. It dereferences contentMetaInfo without a check, which both
				// callers have already made non-null.
				private void addContentItems(Context context, UnitBean item, GridLayout itemGrid, boolean isHome) {
					LayoutInflater inflater = LayoutInflater.from(context);
					final int 	columns	= item.contentMetaInfo.columns;
					final float aspectRatio = item.contentMetaInfo.aspectRatio;
					itemGrid.reset(columns);
					itemGrid.setCellAspectRatio(aspectRatio);
					itemGrid.setCellCount(item.contents.size());
					final int count = item.contents.size();
					// 这些类型的网格留出左右边距
					if(item.contentMetaInfo.type == 1 || item.contentMetaInfo.type == 9 || item.contentMetaInfo.type == 201) {
						int margin = DeviceUtil.dip2px(context, item.contentMetaInfo.padding);
						itemGrid.setPadding(margin, 0, margin, 0);
					}
					for(int i = 0;i < count;i++){
						// item实体
						final ItemBean curItem = item.contents.get(i);
						View curView = curItem.metaInfo().createHomeItemView(inflater, i, curItem);
						// 这些类型的单元格四周留出边距
						if(item.type == 1 || item.type == 9 || item.contentMetaInfo.type == 201) {
							int margin = DeviceUtil.dip2px(context, item.contentMetaInfo.padding);
							curView.setPadding(margin, margin, margin, margin);
						}
						curItem.metaInfo().createHomeItemViewHolder(curView, i, curItem).updateView(context, i, curItem);
						curView.setTag(i);
						// 填充点击事件
						if(isHome) {
							View.OnClickListener clickListener = curItem.metaInfo().createHomeItemClickListener(item.contents);
							if(clickListener != null)
								curView.setOnClickListener(clickListener);
						} else {
							curView.setOnClickListener(curItem.metaInfo().createItemClickListener(item.contents));
						}
						
						// 上传布局的最后一项覆盖“更多”入口
						FrameLayout frameLayout = null;
						// For an UPLOAD unit the last cell is wrapped in a FrameLayout with a
						// full-size label on top. The label is added second, so it draws above the
						// cell and takes its taps, which open CpActivity.
						if (item.homeUnitType == HomeUnitType.UPLOAD && i == count-1) { 
							frameLayout = new FrameLayout(context);
							TextView textview = new TextView(context);
							textview.setTextSize(20);
							textview.setText("更多");
							textview.setGravity(Gravity.CENTER);
							// 0xA0000000 is black with alpha 0xA0, 160 of 255, so about 63 percent
							// opaque.
							textview.setBackgroundColor(0xA0000000);
							textview.setTextColor(Color.WHITE);
							textview.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
							frameLayout.addView(curView);
							frameLayout.addView(textview);
							textview.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									CpActivity.launch(v.getContext());
								}
							});
						} 
						
						// Type 8 is checked first and places the plain cell through the
						// three-argument setCellAt; the UPLOAD wrapper is placed only at the last
						// index when it was built.
						if(item.type == 8)
							itemGrid.setCellAt(curView, i, false);
						else if(item.homeUnitType == HomeUnitType.UPLOAD && i == count-1 && frameLayout != null){
							itemGrid.setCellAt(frameLayout, i);
						}else{
							itemGrid.setCellAt(curView, i);
						}
						
					}
					// 隐藏多余的单元格
					final int gridCount = itemGrid.getCellCount();
					for(int i = count;i < gridCount;i++){
						itemGrid.getCellAt(i).setVisibility(View.INVISIBLE);
					}
				}
				
			};
		}
		return sMetaInfo;
	}
	
}
