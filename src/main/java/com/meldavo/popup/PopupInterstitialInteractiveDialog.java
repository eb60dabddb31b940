/*
 * Shows an ad dialog with a title, a remotely loaded banner image and tappable hotspot images laid
 * over it, and routes the user onward when it closes. onCreate builds the views and starts the
 * banner load. When that load completes, AddImages sizes and places one view per hotspot by
 * scaling its coordinates from a fixed design area onto the banner's measured size. Closing the
 * dialog or tapping a hotspot can advance the app's compound or dynamic path through shared
 * StringConstant state. While showing, the dialog registers itself there as dlgWeb.
 */
package com.meldavo.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.meldavo.models.Action;
import com.meldavo.models.AdNativeAction;
import com.meldavo.models.HotSpot;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

import java.util.ArrayList;

public class PopupInterstitialInteractiveDialog extends Dialog {
	
	private static final String TAG = "PopupInterstitialInteractiveDialog";
    private Activity mActivity = null;
    private AdNativeAction moAction= null;
    private RelativeLayout mMainLayout;
    private ImageView mivAdNative;
    private ImageView mivClose;
    /**
     * Width and height of the design area in which hotspot positions and sizes are given;
     * AddImages divides by them to scale onto the banner.
     */
    private int mnWidth = 320;
    private int mnHeight = 385;
    private int mnOffset;
    private ArrayList<HotSpot> mHotSpots;
    private String msUrl;
    private int mImgWidth;
    private int mImgHeight;

	public PopupInterstitialInteractiveDialog(Activity activity, Action oAction) {
		super(activity);

		mActivity = activity;
		// The caller must pass an AdNativeAction, or this cast throws ClassCastException.
		moAction = (AdNativeAction)oAction;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_interstitial_interactive);
		setCanceledOnTouchOutside(false);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		TextView tvTitle = (TextView)findViewById(R.id.web_title);
		tvTitle.setText(moAction.getTitle());

        mivClose = (ImageView)findViewById(R.id.btn_close);
        mivClose.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
				dismiss();
 			    // The compound path takes precedence; the dynamic path advances only when no
 			    // compound path is active and this action is not excluded from it.
 			    if (StringConstant.onCompoundPath) {
			        FunctionsHelper.PostNextCompoundPathState();
			        
	                Action oAction = StringConstant.compoundPathAction;
	                if (oAction != null) {
	                    // The controller factory is created on first need and kept in
	                    // StringConstant, so later follow-up actions reuse it. The cast below
	                    // requires the host to be a DashboardActivity.
	                    if (StringConstant.actionControllerFactory == null) {
	                        StringConstant.actionControllerFactory = new ActionControllerFactory();
	                    }
	                    ActionController oActionController = StringConstant.actionControllerFactory.construct((DashboardActivity)mActivity, null, null, oAction.getType());
	                    oActionController.execute((DashboardActivity)mActivity, null, null, null, oAction);
	                }
	            }
				else if (!moAction.isExcudleFromDynamicPath() && StringConstant.onDynamicPath) {
					FunctionsHelper.PostNextDynamicPathState();
					
					// The next dynamic-path step is stored under the key "dynamic_path"; if it is
					// absent, the path state is still posted but nothing runs.
					Action oAction = StringConstant.actionList.get("dynamic_path");
	                if (oAction != null) {
	                    if (StringConstant.actionControllerFactory == null) {
	                        StringConstant.actionControllerFactory = new ActionControllerFactory();
	                    }
	                    ActionController oActionController = StringConstant.actionControllerFactory.construct((DashboardActivity)mActivity, null, null, oAction.getType());
	                    oActionController.execute((DashboardActivity)mActivity, null, null, null, oAction);
	                }
				}
			}
		});

        setOnShowListener(new OnShowListener() {	
			@Override
			public void onShow(DialogInterface dialog) {
				// While visible the dialog is reachable as StringConstant.dlgWeb; the dismiss
				// listener clears it.
				StringConstant.dlgWeb = PopupInterstitialInteractiveDialog.this;
			}
		});
        setOnDismissListener(new OnDismissListener() {	
			@Override
			public void onDismiss(DialogInterface dialog) {
				StringConstant.dlgWeb = null;
			}
		});

		mMainLayout = (RelativeLayout)findViewById(R.id.AdNativeLayout);
		mivAdNative = (ImageView)findViewById(R.id.AdNativeView);
		mHotSpots = moAction.getHotSpots();
		
        String sImageUrl = moAction.getImageUrl();
        // Hotspots are added only from this load's callback, so an action without an image URL
        // shows no hotspots.
        if (sImageUrl != null && !sImageUrl.isEmpty()) {
			Ion.with(mivAdNative).placeholder(R.drawable.prize_placeholder)
					.load(sImageUrl)
					.setCallback(new FutureCallback<ImageView>() {
		                @Override
		                public void onCompleted(Exception e, ImageView iv) {
		                	// Posting to the view's queue defers reading the measured size until
		                	// after a layout pass that includes the loaded image. The callback
		                	// runs whether or not e is set, so after a failed load the hotspots
		                	// are sized from the placeholder.
		                	mivAdNative.post(new Runnable() {
		                		public void run() {
		                            mImgHeight = mivAdNative.getMeasuredHeight();
		                            mImgWidth = mivAdNative.getMeasuredWidth();

		                            AddImages();
		                        }
		                    });             
		                }
		            });
        }
		
		AnalyticsManager.getInstance().LogEvent("NativeInterstitial - Native");
	}

	public void AddImages(){
		for (final HotSpot hs : mHotSpots) {
			ImageView ivTmp =  new ImageView(mActivity);
			ivTmp.setImageResource(R.drawable.button_close_black);

			String sUrl = hs.getImgUrl();
			if (sUrl != null && !sUrl.isEmpty()) {
				Ion.with(ivTmp)
				.placeholder(R.drawable.button_close_black)
				.load(sUrl);
			}
			
			// With a banner measured at 640 pixels wide and a hotspot at x 80, nLeft is 640 * 80 /
			// 320 = 160. Each hotspot value is cast to int before scaling, and the integer
			// division drops any remainder.
			int nLeft = mImgWidth * (int)hs.getX() / mnWidth;
			// Only the vertical position is offset by the banner's top within the layout; the left
			// margin is not offset.
			int nTop = mivAdNative.getTop() + mImgHeight * (int)hs.getY() / mnHeight;
			int nWidth = mImgWidth * (int)hs.getWidth() / mnWidth;
			int nHeight = mImgHeight * (int)hs.getHeight() / mnHeight;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(nWidth, nHeight);
			params.leftMargin = nLeft;
			params.topMargin = nTop;
			params.width = nWidth;
			params.height = nHeight;
			
			ivTmp.setLayoutParams(params);
			mMainLayout.addView(ivTmp);
			ivTmp.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// The secondary link is used when present, otherwise the primary one.
					String sLink = hs.get2ndLinkUrl();

					if (sLink.isEmpty()) {
						sLink = hs.getLinkUrl();
					}
					
			        if (!sLink.isEmpty()) {
			        	// Check external link
			        	boolean bExternalr = false;
			        	// A link starting with this prefix is rewritten to http and marked so that
			        	// opening it does not advance any path; the second prefix is rewritten the
			        	// same way but still advances. Only a prefix at the very start counts.
			        	int nIndex = sLink.indexOf("ltwexternalr://");
			        	if (nIndex == 0) {
			        		sLink = sLink.replace("ltwexternalr", "http");
			        		bExternalr = true;
			        	}
			        	
			        	nIndex = sLink.indexOf("ltwexternal://");
			        	if (nIndex == 0) {
			        		sLink = sLink.replace("ltwexternal", "http");
			        	}
			        		
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sLink));
						mActivity.startActivity(intent);
						if (!bExternalr) {
							// Advance the compound or dynamic path
	            			if(StringConstant.onCompoundPath) {
	    			        	FunctionsHelper.PostNextCompoundPathState();
	    			        }
	    					else if (!moAction.isExcudleFromDynamicPath() && StringConstant.onDynamicPath) {
	    						FunctionsHelper.PostNextDynamicPathState();
	    					}
						}
				        
			            dismiss();
			        }
			        else {
			            // Without a link the hotspot's target action runs instead; the literal
			            // string "null" counts as no action.
			            String sAction = hs.getTargetAction();
			   		 	if (sAction != null && !sAction.isEmpty() && !sAction.equals("null")) {
			                Action oAction = StringConstant.actionList.get(sAction);
			                if (oAction != null) {
			                    if (StringConstant.actionControllerFactory == null) {
			                        StringConstant.actionControllerFactory = new ActionControllerFactory();
			                    }
			                    ActionController oActionController = StringConstant.actionControllerFactory.construct((DashboardActivity)mActivity, null, null, oAction.getType());
			                    oAction.SetExcludeFromDynamicPath(false);
			                    oActionController.execute((DashboardActivity)mActivity, null, null, null, oAction);
			                }
			            }

			   		 	dismiss();
			        }
				}
			});
		}
	}
}
