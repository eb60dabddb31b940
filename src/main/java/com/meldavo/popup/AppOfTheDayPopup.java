/*
 * Shows an offer dialog whose background artwork loads from a URL. Once that image is loaded and
 * measured, the code lays a close button, title, description, app icon, download button and any
 * hot spots over it. Each element's box is given in the action's design coordinates and is scaled
 * to the measured image. The onCreate method starts the image load, and the Ion callback posts
 * AddComponents to the view so it runs after layout. The close, download and hot-spot clicks each
 * dismiss the dialog and, when a compound or dynamic path is active, post that path's next state.
 * StringConstant.dlgAppOfTheDay holds this dialog while it is showing.
 */
package com.meldavo.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.meldavo.R;
import com.meldavo.httpclient.AsyncGetNativeXNonincentivizedOfferClickedRequest;
import com.meldavo.httpclient.AsyncGetNativeXOfferClickedRequest;
import com.meldavo.httpclient.AsyncRequest;
import com.meldavo.models.DealsNativexAction;
import com.meldavo.models.HotSpot;
import com.meldavo.models.NativexOffersInfo;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.FontsUtil;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class AppOfTheDayPopup extends Dialog{
	
	private Activity mActivity;
	private static final String TAG = "AppOfTheDayPopup";
	/**
	 * Filled from the action inside AddComponents; it stays null until the background image
	 * callback has run.
	 */
	private ArrayList<HotSpot> mHotSpots = null;
	private RelativeLayout mMainLayout;
	private DealsNativexAction moAction = null ;
	private ImageView adNativeView;
	/**
	 * Pixel size of the background image view as measured after layout; AddComponents then
	 * replaces the height with one derived from the width and the design aspect ratio. mnOffset is
	 * added to every design-space y before scaling.
	 */
	private int mImgWidth, mImgHeight, mnOffset;
	private NativexOffersInfo mNativexOffersInfo = null ;
	
	/**
	 * Only stores the activity, offer data and layout description; no views exist until onCreate
	 * runs.
	 */
	public AppOfTheDayPopup(Activity context,NativexOffersInfo mInfo,DealsNativexAction oAction) {
		super(context);
		mActivity=context;
		moAction=oAction;
		mNativexOffersInfo = mInfo ;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("AppOfTheDayPopup","TESTTEST");
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_app_of_the_day);
		setCanceledOnTouchOutside(false);
		
		// A transparent window background leaves only the artwork and the overlaid views visible.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		adNativeView = (ImageView) findViewById(R.id.AdNativeView);
		String sUrl=null;
		if(moAction!=null)
			sUrl=	moAction.getImgUrl();

		// AddComponents is reached only through this image load, so with a null or empty URL no
		// overlay elements are ever added.
		if(sUrl!=null && !sUrl.isEmpty())
		{
			//Use Ion for asyncimageview; once loaded, measure it and lay out the rest
	        Ion.with(adNativeView)
	        .placeholder(R.drawable.prize_placeholder)
	        .load(sUrl)
	        .setCallback(new FutureCallback<ImageView>() {
				@Override
				public void onCompleted(Exception arg0, ImageView arg1) {
					// Posting defers the measurement until the view has been laid out with the
					// loaded drawable. onCompleted runs whether or not arg0 holds an error, so a
					// failed load still lays out the overlay at the placeholder's size.
					adNativeView.post(new Runnable(){
						@Override
		                public void run() {
							mImgHeight = adNativeView.getMeasuredHeight();
							mImgWidth = adNativeView.getMeasuredWidth();
							AddComponents();
						}
					});	
					
				}
			});

		}

		// Assigned synchronously in onCreate, so it is set before the asynchronous image callback
		// can reach AddComponents.
		mMainLayout=(RelativeLayout)findViewById(R.id.AdNativeLayout);
		
		setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// Publishes the showing dialog globally; the dismiss listener below clears the
				// reference again.
				StringConstant.dlgAppOfTheDay=AppOfTheDayPopup.this;
				
			}
		});
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				StringConstant.dlgAppOfTheDay=null;
				
			}
		});
				
	}
	/**
	 * Builds every overlay view and adds each one to mMainLayout as an absolutely positioned
	 * child. For each element, x and width scale by mImgWidth over the design width, and y and
	 * height scale by mImgHeight over the design height. Every top is offset by the background
	 * view's own top so positions line up with the image. moAction and its close button, labels
	 * and buttons must be non-null here.
	 */
	private void AddComponents()
	{

		//Used to add the rest of the Components to the view
		ImageView ivClose = new ImageView(mActivity);

		DealsNativexAction.OvelayImage oCloseBtn = moAction.getCloseBtn();


		String sUrl = oCloseBtn.getImgUrl();
		if(sUrl!=null && !sUrl.isEmpty())
		{
			//use Ion for imageview
			Ion.with(ivClose)
			.placeholder(R.drawable.button_close_black)
			.load(sUrl);
		}

		
		// Initialize X/Y/WIDTH/HEIGHT
		mImgHeight = mImgWidth * moAction.getHeight() / moAction.getWidth();
		// Multiplying before dividing keeps integer precision. Example: with a design of 600x400
		// and a measured width of 300, mImgHeight becomes 200, and a close button at x=540 with
		// width 60 lands at left 270 with width 30.
		int nLeft = mImgWidth * oCloseBtn.getX() / moAction.getWidth();
		int nTop = adNativeView.getTop()+mImgHeight * (mnOffset + oCloseBtn.getY()) / moAction.getHeight();
		int nWidth = mImgWidth * oCloseBtn.getWidth() / moAction.getWidth();
		int nHeight = mImgHeight * oCloseBtn.getHeight() / moAction.getHeight();


		// Margins in a RelativeLayout are measured from its top-left corner, which places the view
		// at the scaled coordinates.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(nWidth, nHeight);
		param.leftMargin = nLeft;
		param.topMargin = nTop;
		param.width = nWidth;
		param.height = nHeight;
		
		ivClose.setLayoutParams(param);

		mMainLayout.addView(ivClose);
		
		// Setup click listener
		ivClose.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Skips the sound, dismiss and path advance once the activity is finishing.
				if(mActivity != null && !mActivity.isFinishing())
				{
					PlaySoundEffects.playSound(mActivity,PlaySoundEffects.ALL_BUTTONS);
					if(isShowing())
				    	 dismiss();
					
					// Advance to the next path state
					if(StringConstant.onCompoundPath)
						FunctionsHelper.PostNextCompoundPathState();
					else if(!moAction.isExcudleFromDynamicPath() && StringConstant.onDynamicPath)
						FunctionsHelper.PostNextDynamicPathState();
				}
			}
		});
		
		
		// Add title
		TextView tvTitle = new TextView(mActivity);
		
		DealsNativexAction.Label oTitle = moAction.getIitleLabel();
		
		tvTitle.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.mapFontName(oTitle.getFont())));
		String sColor = oTitle.getColor();
		// The label color is an RGB hex string parsed in base 16; OR-ing in 0xFF000000 forces full
		// opacity, so "1A2B3C" becomes 0xFF1A2B3C. A string that is not hex throws
		// NumberFormatException.
		int nColor = Integer.parseInt(sColor, 16); // Parse hex color
		tvTitle.setTextColor(0xFF000000 | nColor);
		tvTitle.setTextSize((float)oTitle.getSize());
		tvTitle.setText(mNativexOffersInfo.getOfferName());

		tvTitle.setGravity(FontsUtil.mapAlignmentName(oTitle.getAlignment()));
		
		// Initialize X/Y/WIDTH/HEIGHT						
		nLeft = mImgWidth * oTitle.getX() / moAction.getWidth();
		nTop =adNativeView.getTop()+ mImgHeight * (mnOffset + oTitle.getY()) / moAction.getHeight();
		nWidth = mImgWidth * oTitle.getWidth() / moAction.getWidth();
		int nTitleHight = mImgHeight * oTitle.getHeight() / moAction.getHeight();
		
		
		// The title's height is left to wrap its text, unlike the other elements, which get a
		// scaled fixed height.
		RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(nWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		param1.leftMargin = nLeft;
		param1.topMargin = nTop;
		
		tvTitle.setLayoutParams(param1);
		mMainLayout.addView(tvTitle, param1);
		
		
		// Add description
		TextView tvMsg = new TextView(mActivity);
		
		DealsNativexAction.Label oDesc = moAction.getDescLabel();
		tvMsg.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.mapFontName(oDesc.getFont())));
		tvMsg.setTextColor(Integer.parseInt(oDesc.getColor(), 16) | 0xFF000000);
		tvMsg.setTextSize((float)oDesc.getSize());
		String sMsg =  mNativexOffersInfo.getOfferMessage();
		tvMsg.setText(sMsg);
		tvMsg.setGravity(FontsUtil.mapAlignmentName(oDesc.getAlignment()));

		// Initialize X/Y/WIDTH/HEIGHT						
		nLeft = mImgWidth * oDesc.getX() / moAction.getWidth();
		nTop =adNativeView.getTop()+ mImgHeight * (mnOffset + oDesc.getY()) / moAction.getHeight();
		nWidth = mImgWidth * oDesc.getWidth() / moAction.getWidth();
		nHeight = mImgHeight * oDesc.getHeight() / moAction.getHeight();
		
		
		RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(nWidth,nHeight);
		param2.leftMargin = nLeft;
		param2.topMargin = nTop;
		param2.width = nWidth;
		param2.height = nHeight;
		
		tvMsg.setLayoutParams(param2);
		mMainLayout.addView(tvMsg, param2);
		
		// Add application image
		ImageView ivAppImage = new ImageView(mActivity);
		DealsNativexAction.Component oAppImg = moAction.getAppImage();
		// The app icon takes its URL from the offer data rather than from the layout description.
		sUrl =mNativexOffersInfo.getOfferImage();
		if(sUrl!=null && !sUrl.isEmpty())
		{

			//use Ion for imageview
			Ion.with(ivAppImage)
			.placeholder(R.drawable.button_close_black)
			.load(sUrl);
		}

		// Initialize X/Y/WIDTH/HEIGHT
		nLeft = mImgWidth * oAppImg.getX() / moAction.getWidth();
		nTop = adNativeView.getTop()+mImgHeight * (mnOffset + oAppImg.getY()) / moAction.getHeight();
		nWidth = mImgWidth * oAppImg.getWidth() / moAction.getWidth();
		nHeight = mImgHeight * oAppImg.getHeight() / moAction.getHeight();

		RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(nWidth, nHeight);
		param3.leftMargin = nLeft;
		param3.topMargin = nTop;
		param3.width = nWidth;
		param3.height = nHeight;
		
		ivAppImage.setLayoutParams(param3);

		mMainLayout.addView(ivAppImage);
		
		// Add download button
		ImageView ivApp = new ImageView(mActivity);
		
		DealsNativexAction.AppButton oAppBtn = moAction.getAppBtn();
		sUrl = oAppBtn.getImgUrl();
		if(sUrl!=null && !sUrl.isEmpty())
		{
			Ion.with(ivApp)
			.placeholder(R.drawable.button_close_black)
			.load(sUrl);

		}

		// Initialize X/Y/WIDTH/HEIGHT						
		nLeft = mImgWidth * oAppBtn.getX() / moAction.getWidth();
		nTop = adNativeView.getTop()+mImgHeight * (mnOffset + oAppBtn.getY()) / moAction.getHeight();
		nWidth = mImgWidth * oAppBtn.getWidth() / moAction.getWidth();
		nHeight = mImgHeight * oAppBtn.getHeight() / moAction.getHeight();


		RelativeLayout.LayoutParams param4 = new RelativeLayout.LayoutParams(nWidth, nHeight);
		        param4.leftMargin = nLeft;
				param4.topMargin = nTop;
				param4.width = nWidth;
				param4.height = nHeight;
		ivApp.setLayoutParams(param4);

		mMainLayout.addView(ivApp);

		// The caption is added only when the button text is non-empty, and it is added after the
		// button image so it is drawn above it.
		String sbtnmsg = oAppBtn.getText();
		if(sbtnmsg!=null && !sbtnmsg.isEmpty())
		{
			// Add the button text over the download button
			TextView tvApp = new TextView(getContext());
		
			tvApp.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.mapFontName(oAppBtn.getFont())));
			
			tvApp.setTextColor(Integer.parseInt(oAppBtn.getColor(), 16) | 0xFF000000);
			tvApp.setTextSize((float)oAppBtn.getSize());

			String sCurrencyType = moAction.getCurrency();
			// The "%quantity%" token becomes the offer's reward for the action's currency,
			// truncated to an int; for example, "Get %quantity% coins" with a reward of 50.0
			// becomes "Get 50 coins".
			if(sbtnmsg.indexOf("%quantity%")!=-1)
				sbtnmsg = sbtnmsg.replace("%quantity%", Integer.toString(mNativexOffersInfo.getOfferReward(sCurrencyType).intValue()));
			
			tvApp.setText(sbtnmsg);
			tvApp.setGravity(Gravity.CENTER);

			
			RelativeLayout.LayoutParams param5 = new RelativeLayout.LayoutParams(nWidth, nHeight);
			        param5.leftMargin = nLeft;
					// The caption sits 10 pixels above the button's scaled top.
					param5.topMargin = nTop-10;
			tvApp.setLayoutParams(param5);

			mMainLayout.addView(tvApp, param5);
		}
		
		
		// Setup click listener
		ivApp.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				PlaySoundEffects.playSound(mActivity,PlaySoundEffects.ALL_BUTTONS);

				// Reports the click with the offer's id, name, reward and currency, then sends one
				// offer-click request chosen by action type.
				AsyncRequest req = new AsyncRequest(mActivity);
				RequestParams params = new RequestParams();
				
				params.put("partner", "nativex");
				params.put("partnerAppId", Integer.toString(mNativexOffersInfo.getOfferId()));
				if(!mNativexOffersInfo.getExternalId().isEmpty())
					params.put("appStoreId", mNativexOffersInfo.getExternalId());
				
				params.put("appName", mNativexOffersInfo.getOfferName());
				String sCurrencyType = moAction.getCurrency();
				params.put("virtualCurrencyType",sCurrencyType);
				params.put("virtualCurrencyAmount", Integer.toString(mNativexOffersInfo.getOfferReward(sCurrencyType).intValue()));
				
				// Only the host of the click URL is sent, as redirectHostName.
				Uri uri = Uri.parse(mNativexOffersInfo.getSaveOfferClickUrl());
				String hostname = uri.getHost();
				params.put("redirectHostName", hostname);
				String sContext = moAction.getContext();
				if(sContext != null && !sContext.isEmpty())
					params.put("context", sContext);
				
				req.appStoreClick(params);
				
				//Call nativex click request
				if( moAction.getType().equals("app_nativex_incentivized") ) {
					AsyncGetNativeXOfferClickedRequest request = new AsyncGetNativeXOfferClickedRequest(mActivity);
					request.getPlayStoreLink(mNativexOffersInfo.getOfferId(), mNativexOffersInfo.getPublisherCurrencyId(sCurrencyType), StringConstant.sessionId);
				}
				else if(moAction.getType().equals("app_list_nativex_incentivized_spin"))
				{
					AsyncGetNativeXOfferClickedRequest request = new AsyncGetNativeXOfferClickedRequest(mActivity);
					request.getPlayStoreLink(mNativexOffersInfo.getOfferId(), mNativexOffersInfo.getPublisherCurrencyId(sCurrencyType), Long.parseLong(StringConstant.spinSessionId));
				}
				else {
					AsyncGetNativeXNonincentivizedOfferClickedRequest request = new AsyncGetNativeXNonincentivizedOfferClickedRequest(mActivity);
					request.getPlayStoreLink(mNativexOffersInfo.getOfferId(), mNativexOffersInfo.getPublisherCurrencyId(sCurrencyType), StringConstant.sessionId);
				}
					
				// The global clicked flag is set before the dialog is dismissed and the path
				// advances.
				StringConstant.IS_NATIVEX_OFFER_CLICKED = true ;
				dismiss();
				
				// Advance to the next path state
				if(StringConstant.onCompoundPath)
					FunctionsHelper.PostNextCompoundPathState();
				else if(!moAction.isExcudleFromDynamicPath() && StringConstant.onDynamicPath)
					FunctionsHelper.PostNextDynamicPathState();
			}
		});
		
		// Add hot spots and their click listeners
		mHotSpots = moAction.getHotSpots();
		// A null hot-spot list simply adds no hot spots.
		if(mHotSpots != null)
		{
			for (HotSpot hs : mHotSpots)
			{
				ImageView ivTmp = new ImageView(mActivity);
				ivTmp.setImageResource(R.drawable.button_close_black);

	 		    	//Use Ion for nativex offers
				sUrl = hs.getImgUrl();
				if(sUrl!=null && !sUrl.isEmpty())
				{
					Ion.with(ivTmp)
					.placeholder(R.drawable.button_close_black)
					.load(sUrl);

				}
				// Initialize X/Y/WIDTH/HEIGHT						
				nLeft = mImgWidth * (int) hs.getX() / moAction.getWidth();
				// Hot-spot coordinates are cast to int before scaling, which drops any fraction.
				nTop = adNativeView.getTop()+mImgHeight * (mnOffset + (int) hs.getY()) / moAction.getHeight();
				nWidth = mImgWidth * (int) hs.getWidth()/ moAction.getWidth();
				nHeight = mImgHeight * (int) hs.getHeight() / moAction.getHeight();
				
				RelativeLayout.LayoutParams param5 = new RelativeLayout.LayoutParams(nWidth, nHeight);
				        param5.leftMargin = nLeft;
						param5.topMargin = nTop;
						param5.width = nWidth;
						param5.height = nHeight;
				ivTmp.setLayoutParams(param5);
									
				mMainLayout.addView(ivTmp);
								
				//// Add onClickListener
				ivTmp.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The second link is preferred, and the first link is used when the second
						// is empty; the chosen URL opens through an ACTION_VIEW intent.
						String sLink = hs.get2ndLinkUrl();
						if(sLink.isEmpty())
							sLink = hs.getLinkUrl();
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sLink));  
						mActivity.startActivity(intent);  

						dismiss();
						// Advance to the next path state
						if(StringConstant.onCompoundPath)
							FunctionsHelper.PostNextCompoundPathState();
						else if(!moAction.isExcudleFromDynamicPath() && StringConstant.onDynamicPath)
							FunctionsHelper.PostNextDynamicPathState();
						return;
					} // onClick
				}); // new OnClickListener()		
				
			}
		}
	}

	/**
	 * Replaces the window attributes with a fresh set anchored at TOP|LEFT, so x and y are pixel
	 * offsets from the screen's top-left corner.
	 */
	public void setPosition(int y,int x){
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.y = y;
		params.x = x;
		params.gravity = Gravity.TOP | Gravity.LEFT;

		getWindow().setAttributes(params);

	}



}
