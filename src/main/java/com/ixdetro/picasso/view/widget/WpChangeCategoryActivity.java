/*
 * Shows a multi-choice dialog for picking wallpaper categories, inside an activity that exists
 * only to host it. The names and checked states come from WidgetService.widget after loadSetting,
 * and OK passes the dialog's checked states to onUpdateSelected. If the shared widget is missing,
 * or it has no categories, the activity finishes without showing the dialog. Cancel, Back and OK
 * all end by finishing the activity.
 */
package com.ixdetro.picasso.view.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.view.BaseActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;

/**
 * 更改 watch 设置 Activity， 为了嵌入 dialog 特使用的activity
 */
public class WpChangeCategoryActivity extends BaseActivity {

	/**
	 * Held so that the OK handler can read the checked states and so that onDestroy can dismiss
	 * the dialog.
	 */
	private CustomAlertDialog mDialog;
	private boolean[] mCheckedItems;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The service creates this object and may clear it, so the activity cannot run without it.
		if(WidgetService.widget==null){
			LogUtil.w(this, "onCreate", "WidgetService.widget = null");
			this.finish();
		}else{
			showSettingDialog();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// The dialog is dismissed here so that it does not outlive the activity that owns its
		// window.
		if (null != mDialog && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
		super.onDestroy();
	}
	
	private void showSettingDialog(){
		// Loads the saved selection before reading it; the selected list and the name arrays are
		// matched by index.
		WidgetService.widget.loadSetting(this);
		
		final int numCatalogs = WidgetService.widget.selected.size();
		LogUtil.i(this, "showSettingDialog", "numCatalogs="+numCatalogs);
		if(numCatalogs==0){
			this.finish();
			return;
		}
		
		mCheckedItems = new boolean[numCatalogs];
		
		for(int i=0;i<mCheckedItems.length;i++){
			mCheckedItems[i] = WidgetService.widget.selected.get(i);
		}
		
		String[] catanames = null;
        // Only the English locale uses cataNames; every other language uses cataRNames.
        final String lan = getResources().getConfiguration().locale.getLanguage();
        if (lan.equals("en")) {
        	catanames = WidgetService.widget.cataNames;
        } else
        {
        	catanames = WidgetService.widget.cataRNames;
        }
        
    	// The list is limited to half the height of the display.
    	int fitheight = DeviceUtil.getDisplayH(this)/2;
    	
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.choose_category));
        builder.setMultiChoiceItems(catanames, mCheckedItems, fitheight);
        builder.setCancelWithTouchOutside(false);
        builder.setPositiveButton(getString(R.string.ok),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	// The widget can be cleared by onDeleteWidget while the dialog is open; in
                	// that case the choice is dropped.
                	if (null == WidgetService.widget) {
                    	finish();
                    } else {
                    	// The checked states come from the dialog, not from mCheckedItems, so they
                    	// include what the user changed.
                    	WidgetService.widget.onUpdateSelected(WpChangeCategoryActivity.this, mDialog.getIsCheckeds());
                    	finish();
                    }
                }
            });
        builder.setNegativeButton(getString(R.string.cancel),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    finish();
                }
            });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				
				LogUtil.i(WpChangeCategoryActivity.this, "onKey", "keyCode="+keyCode);
				// Back closes both the dialog and the activity; Search is consumed and does
				// nothing, and other keys pass through.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					
					dialog.dismiss();
					
					finish();
					return true;
				}
				
				return (keyCode == KeyEvent.KEYCODE_SEARCH);
			}
		});
        mDialog = builder.show();
	}
	
}
