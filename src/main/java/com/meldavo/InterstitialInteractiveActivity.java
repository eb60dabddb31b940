/*
 * Shows a remote ad image as an interactive interstitial and lays tappable hotspot images over it.
 * onCreateView reads the image URL, hotspot list and exclusion flag from the arguments and starts
 * the Ion load. When the load finishes, AddComponents scales each hotspot from a 320 by 367
 * reference frame into layout margins. A tap either opens a link and advances the compound or
 * dynamic path state kept in StringConstant, or runs a named action through the shared controller
 * factory.
 */
package com.meldavo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.base.BaseFragment;
import com.meldavo.controller.ActionController;
import com.meldavo.controller.ActionControllerFactory;
import com.meldavo.models.Action;
import com.meldavo.models.HotSpot;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

import java.util.ArrayList;

/**
 * 
 * @brief Interactive interstitial fragment
 *
 */
public class InterstitialInteractiveActivity extends BaseFragment {
	/**
	 * The ad image; its measured width and top edge anchor every hotspot position.
	 */
	private ImageView adNativeView;
	
	private ArrayList<HotSpot> mHotSpots;
	
	private View mView;
	private int mImgWidth;
	private int mImgHeight;
	
	// hotspot coordinate info
	private int mnWidth = 320;
	/**
	 * Together with mnWidth, the reference frame that hotspot coordinates are given in; mnOffset
	 * is added to each hotspot y before scaling.
	 */
	private int mnHeight = 367;
	private int mnOffset = 0;
	
	/**
	 * When true, taps and back presses leave the dynamic path state alone; compound path handling
	 * ignores it.
	 */
	private boolean mbIsExludeFromDynamicPath;
	
	private RelativeLayout mMainLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mView =  inflater.inflate(R.layout.activity_interstitial_interactive,
				container, false);
        
		Bundle args = getArguments();
		String imageUrl = args.getString("image_url");
		mHotSpots = args.getParcelableArrayList("hotspots");
		mbIsExludeFromDynamicPath = args.getBoolean("isexcludedfromdynamicpath", false);

        adNativeView = (ImageView) mView.findViewById(R.id.AdNativeView);
        loadAdNative(imageUrl);
        
        mMainLayout = (RelativeLayout) mView.findViewById(R.id.AdNativeLayout);

		return mView;
	}
	
	/**
	 * get the remote image url
	 * @param szUrl image url
	 */
	private void loadAdNative(String szUrl) {
		 if (szUrl != null && !szUrl.isEmpty()) {
			 // get image to calculate the rel hotspot x,y.
			 Ion.with(adNativeView)
			 .placeholder(R.drawable.prize_placeholder)
			 .load(szUrl)
			 .setCallback(new FutureCallback<ImageView>() {
			 
			 @Override
			 public void onCompleted(Exception e, final ImageView result) {
				 // The callback runs even when e is set, so hotspots are still added after a
				 // failed load; posting defers reading the measured size to the view's message
				 // queue.
				 adNativeView.post(new Runnable() {
					 @Override
					 public void run() {
						 mImgHeight = adNativeView.getMeasuredHeight();
						 // AddComponents overwrites mImgHeight from this width, so only the width
						 // drives placement.
						 mImgWidth = adNativeView.getMeasuredWidth();
						 AddComponents();
					 }
				 });
				 
			 }
			 
			 });
		 } 
	}
	
	/**
	 * Add Hotspots
	 */
	public void AddComponents() {
		
		// new img width/height
		mImgHeight = mImgWidth * mnHeight / mnWidth;
		
		// add hotspot
		if (mHotSpots != null) {
		
			for (final HotSpot hs : mHotSpots) {
 				
				ImageView ivTmp = new ImageView(getActivity());
				ivTmp.setImageResource(R.drawable.button_close_black);
				
				String sUrl = hs.getImgUrl();
				if (sUrl != null && !sUrl.isEmpty()) {
					Ion.with(ivTmp)
					.placeholder(R.drawable.button_close_black)
					.load(sUrl);
				}
				
				
				// Multiplying before dividing keeps integer precision: a 640-pixel-wide image
				// gives height 640*367/320 = 734, and a hotspot at x=160, y=100, size 32 by 40
				// gets left 320, top getTop()+200, width 64, height 80.
				int nLeft = mImgWidth * (int)hs.getX() / mnWidth;
				int nTop = adNativeView.getTop() + mImgHeight * (mnOffset + (int)hs.getY()) / mnHeight;
			    int nWidth = mImgWidth * (int)hs.getWidth() / mnWidth;
			    int nHeight = mImgHeight * (int)hs.getHeight() / mnHeight;
			    
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
						nWidth, nHeight);
				param.leftMargin = nLeft;
				param.topMargin = nTop;
				param.width = nWidth;
				param.height = nHeight;
				ivTmp.setLayoutParams(param);
				
				// button click event
				ivTmp.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					
						// The second link wins; the primary link is used only when it is empty.
						String sLink = hs.get2ndLinkUrl();
						if(sLink.isEmpty()) {
							sLink = hs.getLinkUrl();
						}
						
						if (!sLink.isEmpty()) { 
							boolean bExternalr = false;
							
							// external link
							int nIndex = sLink.indexOf("rbexternalr://");
							// Each prefix is rewritten only when it starts the link, and replace
							// then swaps every occurrence of the word; only this form skips path
							// advancement below.
							if(nIndex == 0) {
								sLink = sLink.replace("rbexternalr", "http");
								bExternalr = true;
							}

							nIndex = sLink.indexOf("rbexternals://");
							if(nIndex == 0) {
								sLink = sLink.replace("rbexternals", "https");
							}

							nIndex = sLink.indexOf("rbexternal://");
							if(nIndex == 0) {
								sLink = sLink.replace("rbexternal", "http");
							}

							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(sLink));
					       	
					        startActivity(intent);
					        
					        // Compound path takes precedence over dynamic path; the exclusion flag
					        // guards only the dynamic path.
					        if(!bExternalr) {
						        // compound path action
						   		if (StringConstant.onCompoundPath) {					   			
						   			FunctionsHelper.PostNextCompoundPathState();

						   		// dynamic path action
						   		} else if (!mbIsExludeFromDynamicPath &&
						   				StringConstant.onDynamicPath){
						   			FunctionsHelper.PostNextDynamicPathState();
							   	} 
					        }
					        
					        mActivity.popFragments();
						} else {
							String sAction = hs.getTargetAction();
							// The literal text "null" counts as no action.
							if(sAction == null || sAction.isEmpty() || sAction.equals("null")) {
								return;
							}

							Action oAction = StringConstant.actionList.get(sAction);
							if (oAction != null) {
							    // create start up action controller and run
							    if (StringConstant.actionControllerFactory == null) {
							    	// Created lazily and kept in StringConstant so later taps
							    	// reuse it.
							    	StringConstant.actionControllerFactory = new ActionControllerFactory();
							    }
								
								ActionController oActionController = StringConstant.actionControllerFactory
								    .construct(mActivity, null, null, oAction.getType());
								
								// This is the same object as the actionList entry, so changing its
								// flag also changes the stored action.
								Action oExcludeDynamicPathAction = oAction;
								oExcludeDynamicPathAction.SetExcludeFromDynamicPath(false);
			
								oActionController.execute(mActivity, null, null, getView(), oExcludeDynamicPathAction);
							}
						}
					}				
				});
				
				// Added in list order, so a later hotspot is drawn above an earlier one where they
				// overlap.
				mMainLayout.addView(ivTmp);
			}
			
		}
	}
	
	@Override
	public boolean onBackPressed() {
		// Leaving abandons the running path: compound state is cleared first, otherwise dynamic
		// state unless this screen is excluded from it.
		if (StringConstant.onCompoundPath) {
			StringConstant.onCompoundPath = false;
			StringConstant.curCompoundPathAction = null;
		} else if (!mbIsExludeFromDynamicPath &&
    			StringConstant.onDynamicPath){
			StringConstant.onDynamicPath = false;
			StringConstant.curDynamicPathAction = null;
    	} 
	
    	mActivity.popFragments();

		return true;
	}
	
	/**
	 * set up the action bar
	 * 
	 * @param title
	 *            action bar title
	 */
	private void setActionBar(String title) {
		ActionBar actionBar = mActivity.getSupportActionBar();
		ActionBarMeldavo ltw_actionbar = new ActionBarMeldavo(mActivity,
				actionBar);
		ltw_actionbar.setActionBarTitle(title);
		ltw_actionbar.setActionBarPoints(StringConstant.USER_EARNED_ENTRIES);
		ltw_actionbar.setActionBarHomeUp(true);

	}

}
