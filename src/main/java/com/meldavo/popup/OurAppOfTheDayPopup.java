/*
 * Builds a popup from a template image described by an AppAction and fills it with one
 * AppOfferInfo. Once the template image has loaded and been measured, the close button, title,
 * description, app icon, app button with optional caption, and any hot spots are placed over it.
 * Each one's design-space rectangle is scaled to the measured width. The app button sends a
 * store-URL request built from the offer, marks the offer as clicked, dismisses the popup and
 * advances the compound or dynamic path. Hot spots open a link or run another action through its
 * controller. While shown, the dialog is published in StringConstant.dlgAppOfTheDay.
 */
package com.meldavo.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.meldavo.DashboardActivity;
import com.meldavo.R;
import com.meldavo.controller.ActionController;
import com.meldavo.controller.ActionControllerFactory;
import com.meldavo.httpclient.AsyncGetAppStoreUrlRequest;
import com.meldavo.models.Action;
import com.meldavo.models.AppAction;
import com.meldavo.models.AppOfferInfo;
import com.meldavo.models.DealsNativexAction;
import com.meldavo.models.HotSpot;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.FontsUtil;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class OurAppOfTheDayPopup extends Dialog {
	/**
	 * Measured size of the template view in pixels. AddComponents recomputes the height from the
	 * design aspect ratio.
	 */
	private int mImgWidth;
	private int mImgHeight;
	private ImageView adNativeView;
	private RelativeLayout mMainLayout;
	private ArrayList<HotSpot> mHotSpots = null;
	/**
	 * Added to every design-space y before scaling.
	 */
	private int mnOffset;
	private Activity mActivity;
	private AppAction moAction;
	private AppOfferInfo mOfferInfo;

	public OurAppOfTheDayPopup(Activity activity, AppOfferInfo offerInfo,
			AppAction oAction) {
		super(activity);

		mActivity = activity;
		moAction = oAction;
		mOfferInfo = offerInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_app_of_the_day);
		setCanceledOnTouchOutside(false);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		adNativeView = (ImageView) findViewById(R.id.AdNativeView);

		String sUrl = null;

		if (moAction != null) {
			sUrl = moAction.getImgUrl();
		}

		// Overlays are built only from this load's callback. With no template URL, no overlay is
		// added.
		if (sUrl != null && !sUrl.isEmpty()) {
			Ion.with(adNativeView).placeholder(R.drawable.prize_placeholder)
					.load(sUrl)
					.setCallback(new FutureCallback<ImageView>() {
						@Override
						public void onCompleted(Exception e, ImageView result) {
							// Posting defers the work until the view has been laid out, so the
							// measured sizes are real. The callback ignores e, so it runs after a
							// failed load too.
							adNativeView.post(new Runnable() {
								@Override
								public void run() {
									mImgHeight = adNativeView
											.getMeasuredHeight();
									mImgWidth = adNativeView.getMeasuredWidth();
									AddComponents();
								}
							});
						}
					});
		}

		mMainLayout = (RelativeLayout) findViewById(R.id.AdNativeLayout);

		setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				StringConstant.dlgAppOfTheDay = OurAppOfTheDayPopup.this;
			}
		});
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				StringConstant.dlgAppOfTheDay = null;
			}
		});
	}

	/**
	 * adding button and texts to popup
	 */
	private void AddComponents() {
		// ############################################
		// # Add close button
		// ############################################
		ImageView ivClose = new ImageView(mActivity);
		DealsNativexAction.OvelayImage oCloseBtn = moAction.getCloseBtn();
		String sUrl = oCloseBtn.getImgUrl();
		if (sUrl != null && !sUrl.isEmpty()) {
			Ion.with(ivClose).placeholder(R.drawable.button_close_black)
					.load(sUrl);
		}
		// Design coordinates are scaled by measured width over design width. With a 600x800 design
		// and a 300 px wide view, the height becomes 400 and a close button at x=540 lands at left
		// 270. Multiplying before dividing keeps integer truncation to a single step.
		mImgHeight = mImgWidth * moAction.getHeight() / moAction.getWidth();
		int nLeft = mImgWidth * oCloseBtn.getX() / moAction.getWidth();
		// The view's own top is added so overlays line up with the image inside the parent
		// RelativeLayout.
		int nTop = adNativeView.getTop() + mImgHeight
				* (mnOffset + oCloseBtn.getY()) / moAction.getHeight();
		int nWidth = mImgWidth * oCloseBtn.getWidth() / moAction.getWidth();
		int nHeight = mImgHeight * oCloseBtn.getHeight() / moAction.getHeight();
		RelativeLayout.LayoutParams layoutClose = 
				new RelativeLayout.LayoutParams(nWidth, nHeight);
		layoutClose.leftMargin = nLeft;
		layoutClose.topMargin = nTop;
		layoutClose.width = nWidth;
		layoutClose.height = nHeight;
		ivClose.setLayoutParams(layoutClose);
		mMainLayout.addView(ivClose);

		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mActivity != null && !mActivity.isFinishing()) {

					PlaySoundEffects.playSound(mActivity,
							PlaySoundEffects.ALL_BUTTONS);

					// The isShowing guard avoids dismissing twice. Path advancement below runs
					// either way, but only while the activity is alive.
					if (isShowing()) {
						dismiss();
					}

					// Same rule as the other exits: a compound path wins, and otherwise the
					// dynamic path advances only for non-excluded actions.
					if (StringConstant.onCompoundPath) {
						FunctionsHelper.PostNextCompoundPathState();
					} else {
						if (moAction.isExcudleFromDynamicPath() == false) {
							if (StringConstant.onDynamicPath) {
								FunctionsHelper.PostNextDynamicPathState();
							}
						}
					}
				}
			}
		});

		// ############################################
		// # Add Title label
		// ############################################
		TextView tvTitle = new TextView(mActivity);
		DealsNativexAction.Label oTitle = moAction.getIitleLabel();
		tvTitle.setTypeface(FontsUtil.setFontFace(mActivity,
				FontsUtil.mapFontName(oTitle.getFont())));
		String sColor = oTitle.getColor();
		// The colour is hex RGB and the OR forces full opacity. For example, "ff8800" gives
		// 0xff8800, and the text colour becomes 0xffff8800.
		int nColor = Integer.parseInt(sColor, 16);
		tvTitle.setTextColor(0xff000000 | nColor);
		tvTitle.setTextSize(oTitle.getSize());
		tvTitle.setText(mOfferInfo.getName());
		tvTitle.setGravity(FontsUtil.mapAlignmentName(oTitle.getAlignment()));
		nLeft = mImgWidth * oTitle.getX() / moAction.getWidth();
		nTop = adNativeView.getTop() + mImgHeight
				* (mnOffset + oTitle.getY()) / moAction.getHeight();
		nWidth = mImgWidth * oTitle.getWidth() / moAction.getWidth();
		int nTitleHeight = mImgHeight * oTitle.getHeight()
				/ moAction.getHeight();
		// The title keeps its scaled width, but its height wraps the text rather than using the
		// template height.
		RelativeLayout.LayoutParams layoutTitle = 
				new RelativeLayout.LayoutParams(nWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutTitle.leftMargin = nLeft;
		layoutTitle.topMargin = nTop;
		tvTitle.setLayoutParams(layoutTitle);
		mMainLayout.addView(tvTitle, layoutTitle);

		// ##################################################
		// # Add description (Instruction) text
		// ##################################################
		TextView tvMsg = new TextView(mActivity);
		DealsNativexAction.Label oDesc = moAction.getDescLabel();
		tvMsg.setTypeface(FontsUtil.setFontFace(mActivity,
				FontsUtil.mapFontName(oDesc.getFont())));
		// Same opaque hex colour rule as the title.
		tvMsg.setTextColor(Integer.parseInt(oDesc.getColor(), 16) | 0xff000000);
		tvMsg.setTextSize(oDesc.getSize());
		String sMsg = mOfferInfo.getInstruction();
		tvMsg.setText(sMsg);
		tvMsg.setGravity(FontsUtil.mapAlignmentName(oDesc.getAlignment()));
		nLeft = mImgWidth * oDesc.getX() / moAction.getWidth();
		nTop = adNativeView.getTop() + mImgHeight
				* (mnOffset + oDesc.getY()) / moAction.getHeight();
		nWidth = mImgWidth * oDesc.getWidth() / moAction.getWidth();
		nHeight = mImgHeight * oDesc.getHeight() / moAction.getHeight();
		RelativeLayout.LayoutParams layoutMsg = 
				new RelativeLayout.LayoutParams(nWidth, nHeight);
		layoutMsg.leftMargin = nLeft;
		layoutMsg.topMargin = nTop;
		layoutMsg.width = nWidth;
		layoutMsg.height = nHeight;
		tvMsg.setLayoutParams(layoutMsg);
		mMainLayout.addView(tvMsg, layoutMsg);

		// ##################################################
		// # Add App image
		// ##################################################
		ImageView ivAppImage = new ImageView(mActivity);
		DealsNativexAction.Component oAppImg = moAction.getAppImage();
		// The icon comes from the offer, not the template, while its position comes from the
		// template.
		sUrl = mOfferInfo.getIconUrl();
		if (sUrl != null && !sUrl.isEmpty()) {
			Ion.with(ivAppImage).placeholder(R.drawable.button_close_black)
					.load(sUrl);
		}
		nLeft = mImgWidth * oAppImg.getX() / moAction.getWidth();
		nTop = adNativeView.getTop()
				+ mImgHeight * (mnOffset + oAppImg.getY()) / moAction.getHeight();
		nWidth = mImgWidth * oAppImg.getWidth() / moAction.getWidth();
		nHeight = mImgHeight * oAppImg.getHeight() / moAction.getHeight();
		RelativeLayout.LayoutParams layoutAppImage = 
				new RelativeLayout.LayoutParams(nWidth, nHeight);
		layoutAppImage.leftMargin = nLeft;
		layoutAppImage.topMargin = nTop;
		layoutAppImage.width = nWidth;
		layoutAppImage.height = nHeight;
		ivAppImage.setLayoutParams(layoutAppImage);
		mMainLayout.addView(ivAppImage);

		// ##################################################
		// # Add App button
		// ##################################################
		ImageView ivApp = new ImageView(mActivity);
		DealsNativexAction.AppButton oAppBtn = moAction.getAppBtn();
		sUrl = oAppBtn.getImgUrl();
		if (sUrl != null && !sUrl.isEmpty()) {
			Ion.with(ivApp).placeholder(R.drawable.button_close_black)
					.load(sUrl);
		}
		nLeft = mImgWidth * oAppBtn.getX() / moAction.getWidth();
		nTop = adNativeView.getTop() + mImgHeight
				* (mnOffset + oAppBtn.getY()) / moAction.getHeight();
		nWidth = mImgWidth * oAppBtn.getWidth() / moAction.getWidth();
		nHeight = mImgHeight * oAppBtn.getHeight() / moAction.getHeight();
		RelativeLayout.LayoutParams layoutAppBtn = 
				new RelativeLayout.LayoutParams(nWidth, nHeight);
		layoutAppBtn.leftMargin = nLeft;
		layoutAppBtn.topMargin = nTop;
		layoutAppBtn.width = nWidth;
		layoutAppBtn.height = nHeight;
		ivApp.setLayoutParams(layoutAppBtn);
		mMainLayout.addView(ivApp);

		// ############################################################
		// # Add a text to a button
		// ############################################################
		String sbtnmsg = oAppBtn.getText();
		// A caption is drawn over the button only when the template gives text for it.
		if (sbtnmsg != null && !sbtnmsg.isEmpty()) {
			TextView tvApp = new TextView(getContext());
			tvApp.setTypeface(FontsUtil.setFontFace(mActivity,
					FontsUtil.mapFontName(oAppBtn.getFont())));
			tvApp.setTextColor(Integer.parseInt(oAppBtn.getColor(), 16)
					| 0xff000000);
			tvApp.setTextSize(oAppBtn.getSize());

			String sCurrencyType = moAction.getCurrency();
			// The placeholder becomes the offer's reward in the action's currency, truncated by
			// intValue. A reward of 25.0 turns "Get %quantity%" into "Get 25".
			if (sbtnmsg.indexOf("%quantity%") != -1) {
				sbtnmsg = sbtnmsg.replace("%quantity%", Integer.toString(mOfferInfo.getOfferReward(sCurrencyType).intValue()));
			}
			tvApp.setText(sbtnmsg);
			tvApp.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams layoutAppText = 
					new RelativeLayout.LayoutParams(nWidth, nHeight);
			layoutAppText.leftMargin = nLeft;
			// The caption reuses the button's rectangle, raised 10 px.
			layoutAppText.topMargin = nTop - 10;
			tvApp.setLayoutParams(layoutAppText);
			mMainLayout.addView(tvApp, layoutAppText);
		}

		// ############################################
		// # Add onClick event to App button
		// ############################################
		ivApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlaySoundEffects.playSound(mActivity,
						PlaySoundEffects.ALL_BUTTONS);
				// Optional fields are sent only when non-empty, and the currency amount uses the
				// same truncation as the caption.
				RequestParams params = new RequestParams();
				AsyncGetAppStoreUrlRequest req = 
						new AsyncGetAppStoreUrlRequest(mActivity);

				params.put("partner", mOfferInfo.getPartner());
				params.put("partnerAppId", mOfferInfo.getId());
				if (!mOfferInfo.getStoreAppId().isEmpty()) {
					params.put("appStoreId", mOfferInfo.getStoreAppId());
				}
				params.put("appName", mOfferInfo.getName());
				String sCurrencyType = moAction.getCurrency();
				params.put("virtualCurrencyType", sCurrencyType);
				params.put("virtualCurrencyAmount", 
						Integer.toString(mOfferInfo.getOfferReward(sCurrencyType).intValue()));
				String sUrl = mOfferInfo.getDownloadUrl();
				// The host of the download URL is sent separately from the full redirect URL.
				params.put("redirectHostName", Uri.parse(sUrl).getHost());
				String sContext = moAction.getContext();
				if (sContext != null && !sContext.isEmpty()) {
					params.put("context", sContext);
				}
				params.put("redirectURL", sUrl);
				String sSession = mOfferInfo.getSession();
				if (!sSession.isEmpty()) {
					params.put("session", sSession);
				}

				// The incentivized flag from the action is passed with the request.
				req.get(params, moAction.isIncentivized());

				// Sets a shared flag that the offer was clicked, before the popup closes and the
				// path moves on.
				StringConstant.IS_NATIVEX_OFFER_CLICKED = true;
				dismiss();

				if (StringConstant.onCompoundPath) {
					FunctionsHelper.PostNextCompoundPathState();
				} else {
					if (moAction.isExcudleFromDynamicPath() == false) {
						if (StringConstant.onDynamicPath) {
							FunctionsHelper.PostNextDynamicPathState();
						}
					}
				}
			} // end onClick
		});

		// ################################################
		// # Add hot spots
		// ################################################
		mHotSpots = moAction.getHotSpots();
		if (mHotSpots != null) {
			// Each hot spot gets its own view and final reference, so every listener acts on its
			// own spot.
			for (final HotSpot hs : mHotSpots) {
				ImageView ivTmp = new ImageView(mActivity);
				ivTmp.setImageResource(R.drawable.button_close_black);
				sUrl = hs.getImgUrl();
				if (sUrl != null && !sUrl.isEmpty()) {
					Ion.with(ivTmp).placeholder(R.drawable.button_close_black)
							.load(sUrl);
				}
				// Hot-spot geometry is cast to int before scaling, so any fractional design
				// coordinate is dropped first.
				nLeft = mImgWidth * (int) hs.getX() / moAction.getWidth();
				nTop = adNativeView.getTop() + mImgHeight
						* (mnOffset + (int) hs.getY()) / moAction.getHeight();
				nWidth = mImgWidth * (int) hs.getWidth() / moAction.getWidth();
				nHeight = mImgHeight * (int) hs.getHeight()
						/ moAction.getHeight();
				RelativeLayout.LayoutParams layoutHotSpot = 
						new RelativeLayout.LayoutParams(nWidth, nHeight);
				layoutHotSpot.leftMargin = nLeft;
				layoutHotSpot.topMargin = nTop;
				layoutHotSpot.width = nWidth;
				layoutHotSpot.height = nHeight;
				ivTmp.setLayoutParams(layoutHotSpot);
				mMainLayout.addView(ivTmp);

				// ############################################
				// # Add event to hot spots
				// ############################################
				ivTmp.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The second link is preferred, and the first link is used only when the
						// second is empty.
						String sLink = hs.get2ndLinkUrl();
						if (sLink.isEmpty()) {
							sLink = hs.getLinkUrl();
						}
						if (!sLink.isEmpty()) {
							if (sLink.indexOf("ltwexternalr://") == 0) {
								sLink = sLink.replace("ltwexternalr", "http");
							}

							if (sLink.indexOf("ltwexternal://") == 0) {
								sLink = sLink.replace("ltwexternal", "http");
							}
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri
									.parse(sLink));
							mActivity.startActivity(intent);
							dismiss();

							// Link hot spots advance the path like the other exits.
							if (StringConstant.onCompoundPath) {
								FunctionsHelper.PostNextCompoundPathState();
							} else {
								if (moAction.isExcudleFromDynamicPath() == false) {
									if (StringConstant.onDynamicPath) {
										FunctionsHelper
												.PostNextDynamicPathState();
									}
								}
							}
						} else {
							// Without a link, the spot names an action in
							// StringConstant.actionList. The literal "null" is treated as no
							// action, and an unknown name only dismisses the popup.
							String sAction = hs.getTargetAction();
							if (sAction != null && !sAction.isEmpty()
									&& !sAction.equals("null")) {
								Action oAction = StringConstant.actionList
										.get(sAction);
								if (oAction != null) {
									// Map the template to a controller
									ActionController oActionController;
									// The shared controller factory is created on first use and
									// reused afterwards.
									if (StringConstant.actionControllerFactory == null) {
										StringConstant.actionControllerFactory = new ActionControllerFactory();
									}
									oActionController = StringConstant.actionControllerFactory
											.construct((DashboardActivity) mActivity, null,
													null, oAction.getType());

									// Call to the template controller with the
									// given action
									Action oExcludeDynamicPathAction = oAction;
									// This is the same object stored in actionList, so the flag
									// change stays on the shared action.
									oExcludeDynamicPathAction.SetExcludeFromDynamicPath(false);
									oActionController.execute((DashboardActivity) mActivity,
											null, null, null,
											oExcludeDynamicPathAction);
								}
							}
							// The popup closes whether or not an action ran, and this branch does
							// not advance any path.
							dismiss();
						}
					}
				});
			}
		}
	}
}
