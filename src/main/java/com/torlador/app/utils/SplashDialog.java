/*
 * Shows a full-screen tap-through guide over an activity: the constructor inflates the splash
 * layout and adds four images, one "know" button and three hint images, placing the hints by
 * margins from the window positions of the views passed in. show() attaches the overlay to the
 * window's decor view, and each tap on the button advances the shared step counter to the next
 * hint, scrolling the page for the last one before closing. Positions are read once from the
 * target views' current window locations, so those views should already be laid out when this is
 * constructed.
 */
package com.torlador.app.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torlador.app.R;

import java.util.Random;

public class SplashDialog {
	private Activity activity;
	private boolean isShowing;
	private View rootView;
	private FrameLayout layout;
	/**
	 * Guide progress: 0 shows the top hint, 1 the right hint, 2 the left hint; it is not reset by
	 * dismiss, so a re-shown overlay resumes where it stopped.
	 */
	int step = 0;
	public SplashDialog(Activity activity , View viewTop, View viewRight, View viewLeft,MyScrollView scroll,View headerView) {
		this.activity = activity;
		this.isShowing = false;
		
		rootView = LayoutInflater.from(activity).inflate(R.layout.splash, null);
		
		layout = (FrameLayout)rootView.findViewById(R.id.splash_lt);
		
		// An empty listener still makes the frame clickable, so taps are consumed here instead of
		// reaching the screen underneath.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		final ImageView imgKnow = new ImageView(activity);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
		layoutParams.gravity=Gravity.CENTER_HORIZONTAL;
		imgKnow.setLayoutParams(layoutParams);  
		imgKnow.setImageResource(R.drawable.splash_know);  
		layout.addView(imgKnow);
		
		final ImageView imgRight = new ImageView(activity);
		FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
		rightParams.gravity=Gravity.END;
		imgRight.setLayoutParams(rightParams);  
		imgRight.setImageResource(R.drawable.splash1);
		imgRight.setVisibility(View.GONE);
		layout.addView(imgRight);
		
		final ImageView imgTop = new ImageView(activity);
		FrameLayout.LayoutParams topParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
		topParams.gravity=Gravity.START;
		imgTop.setLayoutParams(topParams);  
		imgTop.setImageResource(R.drawable.splash2);  
		layout.addView(imgTop);
		
		final ImageView imgLeft = new ImageView(activity);
		FrameLayout.LayoutParams leftParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
		leftParams.gravity=Gravity.START;
		imgLeft.setLayoutParams(leftParams);  
		imgLeft.setImageResource(R.drawable.splash3);
		imgLeft.setVisibility(View.GONE);
		layout.addView(imgLeft);
		
		final int width = activity.getWindowManager().getDefaultDisplay().getWidth(); 
		final int height = activity.getWindowManager().getDefaultDisplay().getHeight(); 
		int[] location = new int[2];
		viewTop.getLocationInWindow(location);
		int x = location[0];
		float y = location[1];
		// A measure spec of 0 is UNSPECIFIED, giving the header's natural height even before
		// layout; the top hint sits just below it.
		headerView.measure(0, 0);
    	int measuredHeight = 0;
    	measuredHeight= headerView.getMeasuredHeight();
		// With a 1080x1920 display, the left margin is (int)(1080*0.04)=43 and the button's top
		// margin is (int)(1920*0.85)=1632.
		setMargins(imgTop, (int)(width*0.04), (int)y + measuredHeight, 0, 0);
		setMargins(imgKnow, 0, (int)(height*0.85), 0, 0);
		// each tap advances the guide: top hint -> right hint -> left hint -> close
		imgKnow.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	if (step == 0) {
	        		int[] location = new int[2];
	        		viewRight.getLocationInWindow(location);
	        		int x = location[0];
	        		float y = location[1];
	        		// The right hint has END gravity, so the right margin matters: width/40 is 27
	        		// px on a 1080-wide display.
	        		setMargins(imgRight, 0, (int)y - viewRight.getHeight(), width/40, 0);
	    			imgLeft.setVisibility(View.GONE);
	    			imgTop.setVisibility(View.GONE);
	    			imgRight.setVisibility(View.VISIBLE);
	        		step ++;
	        	} else if (step == 1) {
	        		int previousHeight = 0;
	        		// imgLeft is still GONE and unlaid out, so its height is found by an
	        		// unspecified measure.
	        		imgLeft.measure(0, 0);
	        		previousHeight = imgLeft.getMeasuredHeight();
	        		int[] location = new int[2];
	        		viewLeft.getLocationInWindow(location);
	        		float y = location[1];
	        		// Scrolls so the target's top lands at mid-screen. The margin below subtracts
	        		// the same amount, placing the hint where the target will be after scrolling.
	        		// For example, y=1500, height=1920, hint height 200 and target height 100 give
	        		// a scroll of 540 and a top of (int)(1500-200+25)-540=785.
	        		scroll.smoothScrollBy(0, (int)(y-height/2));
	        		setMargins(imgLeft, width/30, (int)((int)y - previousHeight + viewLeft.getHeight()*0.25) - (int)(y-height/2), 0, 0);
	    			imgLeft.setVisibility(View.VISIBLE);
	    			imgTop.setVisibility(View.GONE);
	    			imgRight.setVisibility(View.GONE);
	        		step ++;
	        	} else if (step == 2) {
					dismiss();
	        	}
	        };
	    });
		
	}
	
	public void setVisibility() {
		layout.setVisibility(View.VISIBLE);
	}
	
	private void setMargins(View v, int l, int t, int r, int b) {
		// FrameLayout.LayoutParams extends MarginLayoutParams, so every image built above passes
		// this check. requestLayout makes the new margins take effect.
		if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
		    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
		    p.setMargins(l, t, r, b);
		    v.requestLayout();
		}
    }


	public void show() {
		// The guard stops a second addView of a root that already has a parent, which Android
		// rejects with an exception.
		if (isShowing)
			return;
		
		if (activity !=null) {
			ViewGroup decor = (ViewGroup) this.activity.getWindow().getDecorView();
			// The overlay covers the whole decor view.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			this.rootView.setLayoutParams(layoutParams);
			decor.addView(this.rootView);
			this.isShowing = true;
		}
		
	}

	public void dismisswithAnim() {
		if (this.isShowing) {
			this.isShowing = false;
			if (rootView.getParent() != null) 
				( (ViewGroup) rootView.getParent()).removeView(rootView);
		}
	}
	
	public void dismiss() {
		if (this.isShowing) {
			this.isShowing = false;
			if (rootView.getParent() != null) 
				( (ViewGroup) rootView.getParent()).removeView(rootView);
		}
	}

	/**
	 * Alpha is 0-199 and each colour channel 0-239, from a new Random on every call.
	 */
	public int getRandomColor() {
		Random random = new Random();
		return Color.argb(random.nextInt(200), random.nextInt(240), random.nextInt(240), random.nextInt(240));
	}

	public boolean isShowing() {
		return isShowing;
	}
}
