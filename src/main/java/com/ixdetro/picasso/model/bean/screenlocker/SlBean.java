/*
 * Represents one screen-locker theme read from server JSON and supplies its module-wide behaviour
 * through a single static ItemMetaInfo. That meta info is built lazily by getMetaInfo and shared
 * by every list that shows these items. It binds thumbnails in the online, home and local grids,
 * builds the detail header and bottom bar, and opens the detail page after a transfer dialog. It
 * also loads downloaded items from SlDbAdapter and deletes them. Static state ties these paths
 * together: localSelectBean marks the local row showing the apply control, and sPageFactories
 * caches the tab factories until initPageFactory drops them.
 */
package com.ixdetro.picasso.model.bean.screenlocker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.download.DownloadCommonUtils;
import com.ixdetro.picasso.download.DownloadListener;
import com.ixdetro.picasso.model.adapter.common.LocalItemListAdapter;
import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.bean.LinkBean;
import com.ixdetro.picasso.model.bean.OnlineTaobaoAdBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.database.SlDbAdapter;
import com.ixdetro.picasso.receiver.DownloadReceiver;
import com.ixdetro.picasso.task.common.DeleteLocalItemsTask;
import com.ixdetro.picasso.task.common.LocalItemsLoadTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.LwTransferUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.HomeContentPage;
import com.ixdetro.picasso.view.common.ContentActivity;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.screenlocker.SlDetailBottomBar;
import com.ixdetro.picasso.view.screenlocker.SlDetailHeader;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.ViewUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlBean extends EntityItemBean implements Serializable {

	private static final long serialVersionUID = 1313837295385365580L;
	/**
	 * Set by onLocalItemClicked and compared by reference in the local view holder, so only that
	 * exact instance shows the apply layout when its row is rebound.
	 */
	public static SlBean localSelectBean = null;
	public String	preview;							// 预览
	public int		confver;							// 配置文件版本
	public int		size = 0;							// 包大小
	public UserBean	user = new UserBean();				// 作者信息
	public int		view = 0;							// 浏览数
	public String	name;								// 名称
	public String	zipURL;								// 压缩包
	
	public ArrayList<String>		tags = new ArrayList<String>();									// 标签
	public String 	ename;								// 英文名称
	public ArrayList<LinkBean>		links = new ArrayList<LinkBean>(); 								// 相关下载
	public String	author;
	public int		cos = 0;							// 综合指数
	public int		rank = 0;							// 入选指数
	public int		hot = 0;							// 热门指数
	public int		flag = 0;							// 一组标记位
	public String	thumbURL;							// 缩略图
	public int 		favs;
	public long atime;
	public String  desc;
	
	/**
	 * Created on the first getMetaInfo call and returned by every later call; setHomeItemMargin
	 * and setHomeItemPadding read its columns, so they rely on it already existing.
	 */
	private static ItemMetaInfo<SlBean> sMetaInfo = null; 
	/**
	 * Filled on the first getPageFactories call and reused after that; initPageFactory resets it
	 * to null so the next call builds new factories.
	 */
	private static List<PageWithTabFactory> sPageFactories = null;
	
	public OnlineTaobaoAdBean adBean;
	public boolean isFav;
	
	@Override
	public ItemMetaInfo<SlBean> metaInfo() {
		return getMetaInfo();
	}
	
	@Override
	public void readJson(JSONObject json) throws JSONException {
		
		id = json.optString("id");
		size = json.optInt("size");
		ename = json.optString("ename");
		preview = json.optString("preview");
		confver = json.optInt("confver");
		name = json.optString("name");
		zipURL = json.optString("zip");
		author = json.optString("author");
		view = json.optInt("view");
		cos = json.optInt("cos");
		rank = json.optInt("rank");
		hot = json.optInt("hot");
		flag = json.optInt("flag");
		thumbURL = json.optString("imgid");
		favs = json.optInt("favs");
		atime = json.optLong("atime");
		desc = json.optString("desc");
		
		// Without a "user" object the bean keeps its default empty UserBean.
		JSONObject userO = json.optJSONObject("user");
		if(userO != null){
			user.readJson(userO);
		}
		
		JSONArray tagA = json.optJSONArray("tag");
		if(tagA != null){
			int tagLen = tagA.length();
			for(int i = 0; i  < tagLen; i ++){
				// A JSONException from reading an element stops parsing and propagates out of
				// readJson, leaving tags partly filled.
				tags.add(tagA.getString(i));
			}
		}
		
		JSONArray urlA = json.optJSONArray("url");
		if(urlA != null){
			int url_len = urlA.length();
			for(int i = 0; i < url_len; i ++){
				// Each "url" entry must be a JSON object; otherwise getJSONObject throws and
				// parsing stops here.
				links.add(fromJson(LinkBean.class, urlA.getJSONObject(i)));
			}
		}
	}
	
/**
 * Builds the module description once, with the module name "screenlocker", its layouts, colours
 * and drawables, and the anonymous overrides below.
 */
public static ItemMetaInfo<SlBean> getMetaInfo() {
		
		if (sMetaInfo == null) {
			sMetaInfo = new ItemMetaInfo<SlBean>(
					SlBean.class,
					3, 
					"screenlocker",
					"lock", 
					R.string.screenlocker, 
					R.layout.sl_item,
					R.layout.sl_local_item,
					R.color.main_screenlocker, 
					R.drawable.selector_tab_sl,
					R.drawable.sl_album, 
					R.drawable.selector_nav_sl,
					R.color.selector_tab_name_text, 
					R.drawable.selector_btn_bg_sl,
					3, 0, 4, 3, 0.648F, 3) {

				private static final long serialVersionUID = 83030105649238216L;

				@Override
				public ItemViewHolder<SlBean> createItemViewHolder(
						View view, int position, SlBean data) {
					// The thumbnail view is found once when the holder is created, so each later
					// updateView call only reloads the image.
					final ImageView thumb = (ImageView) view.findViewById(R.id.thumb);
					return new ItemViewHolder<SlBean>() {

						@Override
						public void updateView(Context context, int position,
								SlBean data) {
							GlideUtil.loadImage(context, data.thumbURL, thumb,
									R.drawable.loading_lw);
						}
					};
				}
				@Override
				public ItemViewHolder<SlBean> createHomeItemViewHolder(
						View view, int position, SlBean data) {
					final ImageView thumb = (ImageView) view.findViewById(R.id.thumb);
					return new ItemViewHolder<SlBean>() {

						@Override
						public void updateView(Context context, int position,
								SlBean data) {

							// Uses position modulo the column count to give each home cell its
							// edge or middle margins before its image loads.
							setHomeItemMargin(context,position,view);
							GlideUtil.loadImage(context, data.thumbURL, thumb,
									R.drawable.loading_lw);
						}
					};
				}

				@Override
				public ItemViewHolder<SlBean> createLocalItemViewHolder(
						View view, int position, final SlBean data, final LocalItemListAdapter<SlBean> localItemListAdapter) {
					
					// All row views are looked up once, and the holder's closures reuse them on
					// every rebind.
					final ImageView                             thumb                         = (ImageView) view.findViewById(R.id.thumb);
			        final TextView                              title                         = (TextView) view.findViewById(co.bxvip.sdk.R.id.title);
			        final RelativeLayout                        applySl                        =(RelativeLayout)view.findViewById(R.id.apply_sl);
			        final ImageView                             cover                       = (ImageView)view.findViewById(R.id.cover);
					// Exception and Error are both caught so that a failure loading the selection
					// drawable only prints a trace and the holder is still returned.
					try{
						cover.setImageDrawable(view.getResources().getDrawable(R.drawable.selected_white));
					}catch (Exception e) {
						e.printStackTrace();
					}catch (Error e) {
						e.printStackTrace();
					}
			        final View                                  continueDownloadLayout        = view.findViewById(R.id.continue_download_layout);
			        final TextView                              continueDownloadView          = (TextView) view.findViewById(R.id.continue_download);
			        final ProgressBar                           progressBar                   = (ProgressBar) view.findViewById(R.id.download_progressbar);

			        return new ItemViewHolder<SlBean>() {

                        @Override
                        public void updateView(Context context, int position, SlBean data) {
                        	// The reference comparison means a bean equal in content but loaded
                        	// separately will not show the apply layout.
                        	if(data == localSelectBean){
                        		applySl.setVisibility(View.VISIBLE);
                        	}else{
                        		applySl.setVisibility(View.GONE);
                        	}
                        	LogUtil.i("SlBean", "bean.filePath  = " + data.filePath );
                            // A non-null filePath means the package file was found on disk
                            // (getLocalItems) or a download finished (downloadCompleted), so the
                            // resume controls are hidden.
                            if ( null != data.filePath){
                                continueDownloadLayout.setVisibility(View.GONE);
                            }else {
                            	if(isSelectedMode){
                            		continueDownloadView.setVisibility(View.GONE);                            		
                            		continueDownloadLayout.setVisibility(View.GONE);
                            	}else{
                            		continueDownloadView.setVisibility(View.VISIBLE);
                            		continueDownloadLayout.setVisibility(View.VISIBLE);
                            		// The click listener is set again on each bind, so a recycled
                            		// row always acts on the bean it currently shows.
                            		addContinueDownloadViewListener(context, data, continueDownloadLayout, continueDownloadView, progressBar);
                            	}
                            }    
                            // Selection mode overrides the earlier choice, so the apply layout is
                            // never shown while items are being selected.
                            if(isSelectedMode){
                            	applySl.setVisibility(View.GONE);
                            }
                            // The cover shows the selection marker only for beans flagged
                            // isSelected.
                            cover.setVisibility(data.isSelected ? View.VISIBLE : View.GONE);
                            title.setText(data.name);
                            GlideUtil.loadImage(context, data.thumbURL, thumb, R.drawable.loading_lw);
                        }
                    };
				}

				@Override
				public List<PageWithTabFactory> getPageFactories(Context context) {
					// Both tabs are built from the same list URL for this module; the factory
					// method used decides whether it is the new or the hot list.
					if (sPageFactories == null) {
						sPageFactories = new ArrayList<PageWithTabFactory>();

						sPageFactories.add(ContentPage.getFactoryForSlDynamicNewList(
								this, 
								UrlUtil.getSlDynamicListUrl(module)
						));
						
						sPageFactories.add(ContentPage.getFactoryForSlDynamicHotList(
								this, 
								UrlUtil.getSlDynamicListUrl(module)
						));
					
					}
			
					return sPageFactories;
				}
				
				@Override
				public List<String> getPageFactoriesIndexNames(Context context) {
					// These names are in the same order as the factories added in
					// getPageFactories: "new" first, then "hot".
					List<String> names = new ArrayList<String>();
					names.add("new");
					names.add("hot");

					return names;
				}
				
				@Override
				public View createDetailBottomBar(Context context, SlBean data,DownLoadFinishListener listener,DetailPage<SlBean> monitor) {
					// The bar is inflated without a parent and given the item, the detail page and
					// the finish callback before it is returned.
					SlDetailBottomBar bar =  (SlDetailBottomBar) LayoutInflater.from(context).inflate(R.layout.sl_detail_bottom_bar,null);
					bar.setItem(data,monitor);
					bar.setFinishListener(listener);
					return bar;
				}
				
				@Override
				public View createDetailHeader(Context context, SlBean data,DetailPage<SlBean> monitor) {
					SlDetailHeader  slDetailHeader = (SlDetailHeader) LayoutInflater.from(context).inflate(R.layout.sl_detail_header,null);
					// The ad bean comes from the detail page's arguments under
					// "key_OnlineTaobaoAdBean"; if that key is missing, getSerializable yields
					// null and adBean is cleared.
					data.adBean = (OnlineTaobaoAdBean) monitor.getArguments().getSerializable("key_OnlineTaobaoAdBean");	
					slDetailHeader.init(data, monitor);
					return slDetailHeader;
				}
				
				@Override
                public View.OnClickListener createMoreClickListener() {
                    return new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Records the "more" click for this module, then opens the full
                            // content list for it.
                            AnalysisUtil.eventHasXd("home_click_more",
                                    SlBean.getMetaInfo().module,
                                    "" ,"");
                            ContentActivity.launch(v.getContext(), SlBean.getMetaInfo());
                        }
                        
                    };
                }

				@Override
				public View.OnClickListener createItemClickListener(final ArrayList<SlBean> items) {
					return new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The adapter must have stored an Integer position in the view's tag;
							// it indexes into items for both the event and the detail page.
							final int index = 	(Integer) v.getTag();
							// The "home_click" event is only sent when the tapped view sits inside
							// a HomeContentPage.
							if (ViewUtil.viewParentInViewClass(v.getParent(),HomeContentPage.class)){
								AnalysisUtil.eventHasXd(
										"home_click",
										index+"", //列表位置
										"", //全名
										SlBean.getMetaInfo().module, //模块类型
										"home", //来自哪个页面
										items.get(index).id
										);
							}
							// The detail page opens only through the dialog's continue callback,
							// with the whole list and the tapped index; the callback's own
							// position argument is not used.
							LwTransferUtil.showTransferDetailDialog(v.getContext(), items.get(index), index,new LwTransferUtil.OnContinueListener() {
								@Override
								public void onContinue(int position) {
									DetailActivity.launch(v.getContext(),
											null, 
											null, 
											items,
											index);
								}
							});
						}
					};
				}

				@Override
				public void onLocalItemClicked(LocalPage page, View view, int position,
						final ArrayList<SlBean> items) {
					// Positions at or past the end of the list are ignored.
					if (position < items.size()) {
						final SlBean item = items.get(position);
						// Setting localSelectBean before showing this row's apply layout lets
						// other rows hide theirs the next time they are bound.
						localSelectBean = item;
						RelativeLayout applySl = null;						
						applySl = (RelativeLayout) view.findViewById(R.id.apply_sl);	
						applySl.setVisibility(View.VISIBLE);
						applySl.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Tapping apply shows the preview dialog for the stored item.
								LwTransferUtil.showTransferSlPreDialog(v, item);
							}
						});
					}						
				}

				@Override
				public void loadLocalItems(final Context context, LocalPage.LoadItemListener<SlBean> listener) {
					new LocalItemsLoadTask<SlBean>(context, listener) {

						@Override
						protected ArrayList<SlBean> doInBackground(Void... params) {
							// With no SD card mounted, no rows are read and an empty list is
							// returned.
							if (DeviceUtil.isSDCardMounted()) {
								mItems.addAll(getLocalItems(context,SlDbAdapter.getInstance()));
							}
							return mItems;
						}

					}.execute();
				}
				
				private ArrayList<SlBean> getLocalItems(Context context, SlDbAdapter dbAdapter) {
					ArrayList<SlBean> datas = new ArrayList<SlBean>();
					try {
						// Rows are turned into beans from last to first; with an empty cursor
						// isBeforeFirst is already true and the loop never runs.
						Cursor cursor = dbAdapter.findAll(context);
						try {
							// newest rows first
							cursor.moveToLast();
							while (!cursor.isBeforeFirst()) {
								String colId = SlDbAdapter.TABLE_SCREENLOCK_KEY_CID;
								String colName = SlDbAdapter.TABLE_SCREENLOCK_KEY_NAME;
								String colImageUrl = SlDbAdapter.TABLE_SCREENLOCK_KEY_IMAGE_URL;
								String colZipUrl = SlDbAdapter.TABLE_SCREENLOCK_KEY_ZIP_URL;
								String colFlag = SlDbAdapter.TABLE_SCREENLOCK_KEY_IS_FLAG;



								SlBean item = new SlBean();
								item.id = cursor.getString(cursor.getColumnIndexOrThrow(colId));
								item.name = cursor.getString(cursor.getColumnIndexOrThrow(colName));
								item.thumbURL = cursor.getString(cursor.getColumnIndexOrThrow(colImageUrl));
								item.zipURL = cursor.getString(cursor.getColumnIndexOrThrow(colZipUrl));
								item.flag = cursor.getInt(cursor.getColumnIndexOrThrow(colFlag));
								// filePath stays null unless an entry named after the item id
								// exists under Const.Dir.LOCAL_SL; a null path makes the local row
								// offer to resume the download.
								item.filePath = null;
								
								String filePath = Const.Dir.LOCAL_SL + File.separator + item.id;
								File file = new File(filePath);
								if(file.exists()){
									item.filePath = filePath;
								}
								
								datas.add(item);
								cursor.moveToPrevious();
							}
							CtxUtil.closeDBCursor(cursor);
						} catch (Exception e) {
							e.printStackTrace();
							CrashlyticsUtil.logException(e);
						} 
					} catch (Exception e) {
						e.printStackTrace();
					} 
					return datas;
				}
				@Override
				public void deleteLocalItems(Context context, ArrayList<SlBean> datas,
						ArrayList<SlBean> selectedDatas, final LocalPage.DeleteListener listener) {
					// With an empty list no task starts and the delete listener is never called.
					if (!datas.isEmpty()) {
						final LocalPage.DeleteListener deleteListener = listener;
						new DeleteLocalItemsTask(context, datas, selectedDatas, SlDbAdapter.getInstance()) {

							@Override
							protected void finish(Void result) {
								// The base finish runs first, so the listener is called after the
								// task's own completion work.
								super.finish(result);
								if (deleteListener != null) {
									deleteListener.deleteFinish();
								}
							}

						}.execute();
					}
				}
			};
		}
		return sMetaInfo;
	}
	
	/**
	 * The column is position modulo columns: 0 gets only a right padding, 1 gets the middle
	 * padding on both sides, 2 gets only a left padding. For example, with 3 columns, position 5
	 * gives 5 % 3 = 2 and left padding only. Any remainder above 2 gets no padding.
	 */
	private static void setHomeItemPadding(Context context, int position,View view) {
		
		int homeUnitOutsidePadding = context.getResources().getDimensionPixelSize(R.dimen.home_unit_lwAndsl_padding_left);
		int homeUnitInsidePadding = context.getResources().getDimensionPixelSize(R.dimen.home_unit_lwAndsl_padding_right);
		int homeUnitConlumnPadding = context.getResources().getDimensionPixelSize(R.dimen.home_unit_lwAndsl_padding_mid);
		if (position % sMetaInfo.columns == 0) {
			view.setPadding(0,0,homeUnitInsidePadding,0);
		}else if (position % sMetaInfo.columns == 1) {
			view.setPadding(homeUnitConlumnPadding,0,homeUnitConlumnPadding,0);
		}else if (position % sMetaInfo.columns == 2) {
			view.setPadding(homeUnitOutsidePadding,0,0,0);
		}
		
	}
	
	@SuppressLint("NewApi")
	private static void setHomeItemMargin(Context context, int position,View view) {
		// Fresh MATCH_PARENT params are made on each bind, so margins from an earlier position
		// never carry over to a recycled view.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		int homeUnitOutsideMargin = context.getResources().getDimensionPixelSize(R.dimen.home_unit_lwAndsl_padding_left);
		int homeUnitInsideMargin = context.getResources().getDimensionPixelSize(R.dimen.home_unit_lwAndsl_padding_right);
		int homeUnitConlumnMargin = context.getResources().getDimensionPixelSize(R.dimen.home_unit_lwAndsl_padding_mid);
		// Every column gets the inside value as its top and bottom margins. Column 0 has no left
		// margin, column 1 has the middle margin on both sides, and column 2 has no right margin.
		// For example, position 4 with 3 columns gives 4 % 3 = 1, a middle cell.
		if (position % sMetaInfo.columns == 0) {
			layoutParams.setMargins(0,homeUnitInsideMargin,homeUnitInsideMargin,homeUnitInsideMargin);
		}else if (position % sMetaInfo.columns == 1) {
			layoutParams.setMargins(homeUnitConlumnMargin,homeUnitInsideMargin,homeUnitConlumnMargin,homeUnitInsideMargin);
		}else if (position % sMetaInfo.columns == 2) {
			layoutParams.setMargins(homeUnitOutsideMargin,homeUnitInsideMargin,0,homeUnitInsideMargin);
		}
		
		// This replaces any layout params the view had before.
		view.setLayoutParams(layoutParams);
		
		
		
	}
	/**
	 * The button's text holds the state: when it reads "pause" a tap pauses the download;
	 * otherwise a tap saves the item's row, starts the download and shows progress.
	 */
	private static void addContinueDownloadViewListener(final Context context, final SlBean bean, final   View continueDownloadLayout, final TextView continueDownloadView , final ProgressBar progressBar) {
		continueDownloadView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (continueDownloadView.getText().equals(
						v.getContext().getResources().getString(R.string.pause))) {
					// After pausing, the text changes to "continue" so the next tap takes the
					// start branch.
					DownloadCommonUtils.pause(context, bean);
					continueDownloadView.setText(R.string.download_continue);
					return;
				} else {
					try {
						// The database row is written before the download is added, so
						// getLocalItems can list the item while it downloads.
						SlDbAdapter.getInstance().safeInsertScreenLock(context, bean.id,
								bean.name, bean.thumbURL, bean.zipURL,bean.flag);
						DownloadCommonUtils.add(context, bean);
						// The listener of this button's last tap is replaced, and each one goes
						// when its download ends, so listeners don't pile up.
						DownloadReceiver.removeDownloadListener((DownloadListener) continueDownloadView.getTag());
						// Every callback filters on the bean id, ignoring case, because the
						// receiver reports events for all downloads to each registered listener.
						DownloadListener listener = new DownloadListener() {

							@Override
							public void downloadStoped(String entityId, int type) {

							}

							@Override
							public void downloadProgressUpdate(String entityId,
									int type, int progress, int totalSize) {
								if (entityId.equalsIgnoreCase(bean.id)) {
									progressBar.setProgress(progress);
								}
							}

							@Override
							public void downloadPaused(String entityId, int type) {
								if (entityId.equalsIgnoreCase(bean.id)) {
									continueDownloadView.setVisibility(View.VISIBLE);
									continueDownloadView.setText(R.string.download_continue);
									continueDownloadLayout.setVisibility(View.VISIBLE);
								}
							}

							@Override
							public void downloadError(String entityId, int type) {
								if (entityId.equalsIgnoreCase(bean.id)) {
									DownloadReceiver.removeDownloadListener(this);
									// A duration of 0 is Toast.LENGTH_SHORT; the listener removes
									// itself, and the button keeps showing "pause".
									Toast.makeText(context, R.string.down_fail,0).show();
								}
							}

							@Override
							public void downloadContinued(String entityId, int type) {

							}

							@Override
							public void downloadCompleted(String entityId, int type) {
								if (entityId.equalsIgnoreCase(bean.id)) {
									DownloadReceiver.removeDownloadListener(this);
									progressBar.setVisibility(View.GONE);
									continueDownloadLayout.setVisibility(View.GONE);
									
									// The path set here is the one getLocalItems checks, so the
									// next bind or reload treats the item as downloaded.
									if (TextUtils.isEmpty(bean.filePath)) {
										bean.filePath = Const.Dir.LOCAL_SL + File.separator
												+ bean.id;
									}
								}

							}

						};
						// The listener is kept in the button's tag so the next tap can find it and
						// unregister it.
						continueDownloadView.setTag(listener);
						DownloadReceiver.addDownloadListener(listener);
						progressBar.setVisibility(View.VISIBLE);
						continueDownloadView.setText(R.string.pause);
						
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showToast(context, R.string.error_unknow_please_tryagain);
					}
				}
			}
		});
	}
	
	/**
	 * Clears and drops the cached tab factories; the next getPageFactories call builds them again.
	 */
	public static void initPageFactory() {
		if (null != sPageFactories) {
			sPageFactories.clear();
			sPageFactories = null;
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
}
