/*
 * Fades Android views in and out, and checks whether a view parent chain contains a given class.
 * Both startAlphaAnimation overloads end in the listener version. It ignores a null view or a
 * negative alpha, and with fillAfter the view keeps the end alpha. hideView fades over 400 ms and
 * sets GONE only when the fade ends. toggleViewVisibleGone shows a GONE view by first making it
 * fully transparent, then fading it in.
 */
package com.ixdetro.util;

import android.view.View;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

public class ViewUtil{
	
	private static String tag = ViewUtil.class.getSimpleName();
	
	/**
	 * Walks up the getParent chain until some ancestor is an instance of clazz, and returns false
	 * once the chain ends in null; e.g. a LinearLayout inside a ScrollView with clazz ScrollView
	 * fails the first check, recurses on the ScrollView and returns true.
	 */
	public static boolean viewParentInViewClass(ViewParent parent, Class clazz){
		if(parent == null){
			return false;
		}
		if(clazz.isInstance(parent)){
			return true;
		}else{		
			return viewParentInViewClass(parent.getParent(), clazz);
		}
	}
	
	public static void startAlphaAnimation(final View view, float formAlpha, float toAlpha, int duration, boolean clearAnimation){
		AnimationListener animationListener = null;
		// With clearAnimation false no listener is passed, so the filled end alpha stays on the
		// view.
		if(clearAnimation){
			animationListener = new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					view.clearAnimation();
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
			};
		}
		ViewUtil.startAlphaAnimation(view, formAlpha, toAlpha, duration, animationListener);
	}
	
	public static void startAlphaAnimation(final View view, float formAlpha, float toAlpha, int duration, AnimationListener listener){
		LogUtil.i(tag, "startAlphaAnimation formAlpha = " + formAlpha + " toAlpha = "+ toAlpha + " listener = " + listener);
		if(view == null || formAlpha < 0 || toAlpha < 0){
			LogUtil.e(tag, "startAlphaAnimation view is null or from alpha < 0 or to alpha < 0");
			return;
		}
		AlphaAnimation alphaAnimation = new AlphaAnimation(formAlpha, toAlpha);
		alphaAnimation.setDuration(duration);
		// Without fillAfter the view would snap back to full opacity when the animation ends.
		alphaAnimation.setFillAfter(true);
		if(listener != null){
			alphaAnimation.setAnimationListener(listener);
		}
		view.startAnimation(alphaAnimation);
	}
	
	public static void toggleViewVisibleGone(final View view, boolean clearAnimation){
		if(view == null){
			LogUtil.e(tag, "toggleViewVisibleGone view is null");
			return;
		}
		LogUtil.e(tag, "toggleViewVisibleGone");
		if(view.getVisibility() == View.GONE){
			// A zero-length 0-to-0 fade leaves the view transparent before it turns VISIBLE, so
			// the 400 ms fade-in starts from nothing rather than flashing at full alpha.
			ViewUtil.startAlphaAnimation(view, 0f, 0f, 0, clearAnimation);
			view.setVisibility(View.VISIBLE);
			ViewUtil.startAlphaAnimation(view, 0f, 1f, 400, clearAnimation);
		}else{
			hideView(view, true);
		}
	}
	
	public static void hideView(final View view, boolean animate){		
		// An already GONE view is left alone, so it is not faded again.
		if(view == null || view.getVisibility() == View.GONE){
			return;
		}
		if(!animate){
			view.setVisibility(View.GONE);
			return;
		}
		AnimationListener animationListener = new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing first drops the filled zero alpha before the view is set to GONE.
				view.clearAnimation();
				view.setVisibility(View.GONE);
				LogUtil.i(tag, "view = " + view);
			}
		};
		ViewUtil.startAlphaAnimation(view, 1f, 0f, 400, animationListener);
	}
}
