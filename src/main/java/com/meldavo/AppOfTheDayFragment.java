/*
 * Shows one NativeX offer as a full-screen ad image and, once that image has loaded, lays a close
 * button, the offer title, a description, the app icon, an app button and any hotspots over it.
 * Each overlay's position is scaled from the design size of the DealsNativexAction. The offer's
 * text, icon, reward and ids come from the NativexOffersInfo, while layout, fonts, colours and
 * link targets come from the action. Every exit pops the fragment through the DashboardActivity.
 * Close, the app button and a hotspot link advance the compound or dynamic path held in
 * StringConstant's static flags, while back clears the current path instead.
 */
package com.meldavo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.base.BaseFragment;
import com.meldavo.controller.ActionController;
import com.meldavo.controller.ActionControllerFactory;
import com.meldavo.httpclient.AsyncGetNativeXNonincentivizedOfferClickedRequest;
import com.meldavo.httpclient.AsyncGetNativeXOfferClickedRequest;
import com.meldavo.httpclient.AsyncRequest;
import com.meldavo.models.Action;
import com.meldavo.models.DealsNativexAction;
import com.meldavo.models.HotSpot;
import com.meldavo.models.NativexOffersInfo;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.FontsUtil;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

/**
 * Full-screen offer page: an ad image with a close button, title, description, app icon, app
 * button and hotspots laid over it. Call init before the fragment is created, so the action and
 * offer are set when the views are built.
 */
public class AppOfTheDayFragment extends BaseFragment {

    private static final String TAG = "AppOfTheDayFragment";

    /**
     * Layout source: the design width and height plus the position, size, font and colour of each
     * overlay, all in design units; it also supplies the currency, type, context and hotspots.
     */
    private DealsNativexAction moAction;
    /**
     * Offer data that is shown and reported: name, message, icon URL, reward per currency, ids and
     * the save-click URL.
     */
    private NativexOffersInfo mNativexOffersInfo;
    private ArrayList<HotSpot> mHotSpots = null;
    /**
     * Shift in design units added to every overlay's y before scaling; this class never assigns
     * it, so with the int default of 0 the y values are used as given.
     */
    private int mnOffset;
    private ImageView adNativeView;
    /**
     * Rendered width of the ad image in pixels, read after layout; every x and width is scaled by
     * mImgWidth divided by the design width.
     */
    private int mImgWidth;
    /**
     * Starts as the measured height, then AddComponents replaces it with the width times the
     * design aspect ratio, so vertical scaling follows the width.
     */
    private int mImgHeight;
    private View mView;
    /**
     * Parent of every overlay; each overlay is placed by left and top margins inside it.
     */
    private RelativeLayout mMainLayout;
    /**
     * Host used for views, fonts, sounds, requests and popping; set by init or, failing that, in
     * onCreate.
     */
    private DashboardActivity mActivity;

    public AppOfTheDayFragment() {

        super();
        // Required empty public constructor
    }
    /**
     * Stores the host, offer and action for onCreateView and AddComponents; the cast requires the
     * host to be a DashboardActivity, or a ClassCastException is thrown.
     */
    public void init(Activity activity, NativexOffersInfo oNativexOffersInfo, DealsNativexAction oAction) {

        mActivity = (DashboardActivity) activity;
        moAction = oAction;
        mNativexOffersInfo = oNativexOffersInfo;
    }

    /**
     * The action bar is set here. If init has not set mActivity, the host activity is used.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Covers a fragment created without init; the offer and action then stay null.
        if (mActivity == null)
            mActivity = (DashboardActivity) getActivity();
        this.setActionBar(getResources().getString(R.string.heading_earn_entries));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        Log.e(TAG, "TESTTETST");

        mView = inflater.inflate(R.layout.fragment_app_of_the_day,container, false);

        adNativeView = (ImageView)mView.findViewById(R.id.AdNativeView);

        String url=null;
        if (moAction!=null)
        {
                url = moAction.getImgUrl();
        }
        // With no action or an empty image URL, the ad image is never loaded and AddComponents
        // never runs, so only the inflated layout shows.
        if (url!=null&&!url.isEmpty())
            Ion.with(adNativeView)
                    .placeholder(R.drawable.prize_placeholder)

                    .load(url)
            .setCallback(new FutureCallback<ImageView>() {
                @Override
                public void onCompleted(Exception e, ImageView result) {
                    // The callback runs whether the load succeeded or failed, since e is not
                    // checked. Posting to the view defers the size reads until after its layout
                    // pass, so the measured values are real, and by then mMainLayout below has
                    // been assigned.
                    adNativeView.post(new Runnable() {
                        @Override
                        public void run() {

                                mImgHeight = adNativeView.getMeasuredHeight();
                                mImgWidth = adNativeView.getMeasuredWidth();


                        /* add all the components */
                                AddComponents();

                        }
                    });





                }
            });

        mMainLayout = (RelativeLayout) mView.findViewById(R.id.AdNativeLayout);


        return mView;
    }

    /**
     * Back abandons the path rather than advancing it: a compound path is cleared first, otherwise
     * a dynamic one, and an excluded action leaves both flags alone. It returns true after
     * popping.
     */
    @Override
    public boolean onBackPressed() {

        //Pop this fragment up
        if (!moAction.isExcudleFromDynamicPath()) {
            if (StringConstant.onCompoundPath) {
                StringConstant.onCompoundPath = false;
                StringConstant.curCompoundPathAction = null;
            } else {
                if (StringConstant.onDynamicPath) {
                    StringConstant.onDynamicPath = false;
                    StringConstant.curDynamicPathAction = null;
                }
            }

        }

        mActivity.popFragments();



        return true;
    }


    /**
     *
     * add all the required components from the action
     *
     */
    private void AddComponents()
    {
		/* add close button*/
        final ImageView ivClose = new ImageView(mActivity);

        // Every overlay uses the same mapping: left is mImgWidth times x over the design width,
        // top is the image top plus mImgHeight times (mnOffset plus y) over the design height, and
        // sizes are scaled the same way. Each product is taken before the division so integer
        // division keeps precision.
        DealsNativexAction.OvelayImage oCloseBtn = moAction.getCloseBtn();
        String sUrl = oCloseBtn.getImgUrl();

        if (sUrl!=null&&!sUrl.isEmpty())
            Ion.with(ivClose).placeholder(R.drawable.button_close_black).load(sUrl);

        //get width,height ratio
        mImgHeight = mImgWidth *  moAction.getHeight() / moAction.getWidth() ;
        // With mImgHeight just recomputed: for a 600 by 900 design shown 300 pixels wide,
        // mImgHeight becomes 300 * 900 / 600 = 450, and a close button at x 540 lands at 300 * 540
        // / 600 = 270.
        int nLeft = mImgWidth *  oCloseBtn.getX() / moAction.getWidth();
        // Tops are measured from the ad image's top inside the layout.
        int nTop = adNativeView.getTop()+ (mImgHeight  * (mnOffset+oCloseBtn.getY()) / moAction.getHeight());
        int nWidth = mImgWidth *  oCloseBtn.getWidth()  / moAction.getWidth() ;
        int nHeight = mImgHeight  * oCloseBtn.getHeight()  / moAction.getHeight();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(nWidth,nHeight);
        params.leftMargin = nLeft;
        params.topMargin = nTop;
        params.width = nWidth;
        params.height = nHeight;


        ivClose.setLayoutParams(params);

        mMainLayout.addView(ivClose);

        //	listener to closing the dialog
        ivClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click that arrives while the activity is finishing does nothing.
                if (mActivity != null && !mActivity.isFinishing()) {
                    PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);

                    // Close advances the path before popping: a compound path first, and the
                    // dynamic path only when the action isn't excluded from it.
                    if (StringConstant.onCompoundPath)
                        FunctionsHelper.PostNextCompoundPathState();
                    else {
                        if (!moAction.isExcudleFromDynamicPath()) {
                            if (StringConstant.onDynamicPath)
                                FunctionsHelper.PostNextDynamicPathState();
                        }

                    }

                    mActivity.popFragments();
                }

            }

        });

        //**********************
        // add title
        //**********************

        TextView tvTitle = new TextView(mActivity);
        DealsNativexAction.Label oTitle = moAction.getIitleLabel();

        tvTitle.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.mapFontName(oTitle.getFont())));
        String sColor =  oTitle.getColor();
        // The colour is a hex string without alpha; for example "FF0000" parses to 0xFF0000, and
        // ORing 0xFF000000 makes it the opaque 0xFFFF0000. A non-hex string, or a value above
        // 7FFFFFFF, throws NumberFormatException.
        int nColor = Integer.parseInt(sColor,16);

        tvTitle.setTextColor(0xFF000000|nColor);
        tvTitle.setTextSize((float)oTitle.getSize());

        String sTitle = mNativexOffersInfo.getOfferName();
        tvTitle.setText(sTitle);
        tvTitle.setGravity(FontsUtil.mapAlignmentName(oTitle.getAlignment()));

        nLeft = mImgWidth*  oTitle.getX() / moAction.getWidth();
        nTop = adNativeView.getTop()+(mImgHeight *(mnOffset+oTitle.getY())/ moAction.getHeight()) ;
        nWidth = mImgWidth *  oTitle.getWidth() / moAction.getWidth();
        int nTitleHeight = mImgHeight* oTitle.getHeight() / moAction.getHeight();
        // The title keeps the scaled width but wraps its height to the text, so the design height
        // is not applied.
        RelativeLayout.LayoutParams titleParams  = new RelativeLayout.LayoutParams(nWidth,RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.leftMargin = nLeft;
        titleParams.topMargin = nTop;

        tvTitle.setLayoutParams(titleParams);

        mMainLayout.addView(tvTitle,titleParams);


        //*************************
        // add desc
        //**************************
        TextView tvMsg = new TextView(mActivity);

        DealsNativexAction.Label oDesc = moAction.getDescLabel();

        tvMsg.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.mapFontName(oDesc.getFont())));
        int color1 =	0xFF000000;

        // Same opaque-colour rule as the title.
        int color2 = 	Integer.parseInt(oDesc.getColor(), 16);
        tvMsg.setTextColor(color1|color2);
        tvMsg.setTextSize(oDesc.getSize());

        String sMsg = mNativexOffersInfo.getOfferMessage();
        tvMsg.setText(sMsg);
        tvMsg.setGravity(FontsUtil.mapAlignmentName(oDesc.getAlignment()));

        nLeft = mImgWidth*  oDesc.getX() / moAction.getWidth();
        nTop = adNativeView.getTop()+(mImgHeight*(mnOffset+oDesc.getY())/ moAction.getHeight())  ;
        nWidth = mImgWidth *  oDesc.getWidth() / moAction.getWidth();
        nHeight = mImgHeight * oDesc.getHeight() / moAction.getHeight();
        RelativeLayout.LayoutParams paramsMsg = new RelativeLayout.LayoutParams(nWidth,nHeight);
        paramsMsg.leftMargin = nLeft;
        paramsMsg.topMargin = nTop;
        paramsMsg.width = nWidth;
        paramsMsg.height = nHeight;

        tvMsg.setLayoutParams(paramsMsg);

        mMainLayout.addView(tvMsg,paramsMsg);

        //*************************
        //add appImage
        //**************************

        ImageView ivAppImage = new ImageView(mActivity);

        DealsNativexAction.Component oAppImg = moAction.getAppImage();
        // The icon URL comes from the offer, while its box comes from the action's app image
        // component.
        sUrl = mNativexOffersInfo.getOfferImage();

        if (sUrl!=null&&!sUrl.isEmpty())
            Ion.with(ivAppImage).placeholder(R.drawable.button_close_black).load(sUrl);
        nLeft = mImgWidth*  oAppImg.getX() / moAction.getWidth();
        nTop = adNativeView.getTop()+(mImgHeight*(mnOffset+oAppImg.getY())/ moAction.getHeight());
        nWidth = mImgWidth *  oAppImg.getWidth() / moAction.getWidth();
        nHeight = mImgHeight* oAppImg.getHeight() / moAction.getHeight();
        RelativeLayout.LayoutParams paramsAppImg = new RelativeLayout.LayoutParams(nWidth,nHeight);
        paramsAppImg.leftMargin = nLeft;
        paramsAppImg.topMargin = nTop;
        paramsAppImg.width = nWidth;
        paramsAppImg.height = nHeight;
        ivAppImage.setLayoutParams(paramsAppImg);

        mMainLayout.addView(ivAppImage);

        /*
         ****************
         add app download/ open btn
         ****************
         */



        ImageView ivApp = new ImageView(mActivity);

        final DealsNativexAction.AppButton oAppBtn= moAction.getAppBtn();
        sUrl = oAppBtn.getImgUrl();

        if (sUrl!=null&&!sUrl.isEmpty())
            Ion.with(ivApp).placeholder(R.drawable.button_close_black).load(sUrl);

        nLeft = mImgWidth *  oAppBtn.getX() / moAction.getWidth();
        nTop = adNativeView.getTop()+(mImgHeight *(mnOffset+oAppBtn.getY())/ moAction.getHeight());
        nWidth = mImgWidth *  oAppBtn.getWidth() / moAction.getWidth();
        nHeight = mImgHeight * oAppBtn.getHeight() / moAction.getHeight();
        RelativeLayout.LayoutParams paramsAppBtn = new RelativeLayout.LayoutParams(nWidth,nHeight);
        paramsAppBtn.leftMargin = nLeft;
        paramsAppBtn.topMargin = nTop;
        paramsAppBtn.width = nWidth;
        paramsAppBtn.height = nHeight;

        ivApp.setLayoutParams(paramsAppBtn);


        mMainLayout.addView(ivApp);


        // The label is a separate TextView added after the button image, in the same box but moved
        // up 10 pixels; it is added only when the button has text.
        String sbtnmsg = oAppBtn.getText();
        if (sbtnmsg!=null&&!sbtnmsg.isEmpty()) {
            TextView tvApp = new TextView(getActivity());
            tvApp.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.mapFontName(oAppBtn.getFont())));

            tvApp.setTextColor(0xFF000000|Integer.parseInt(oAppBtn.getColor(), 16));
            tvApp.setTextSize(oAppBtn.getSize());

            //replace %quantity% with the reward value
            String sCurrencyType = moAction.getCurrency();
            if (sbtnmsg.indexOf("%quantity%")!=-1) {
                // For example, "Get %quantity% entries" with a reward of 50 in the action's
                // currency becomes "Get 50 entries".
                sbtnmsg = sbtnmsg.replace("%quantity%",Integer.toString(mNativexOffersInfo.getOfferReward(sCurrencyType)));
            }

            tvApp.setText(sbtnmsg);
            tvApp.setGravity(Gravity.CENTER);

            RelativeLayout.LayoutParams paramsAppBtnText = new RelativeLayout.LayoutParams(nWidth,nHeight);
            paramsAppBtnText.leftMargin = nLeft;
            paramsAppBtnText.topMargin = nTop - 10;
            paramsAppBtnText.width = nWidth;
            paramsAppBtnText.height = nHeight;
            tvApp.setLayoutParams(paramsAppBtnText);

            mMainLayout.addView(tvApp,paramsAppBtnText);
        }
        ivApp.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);

                // Records the click through appStoreClick, then asks for the store link with the
                // request class that matches the action type.
                RequestParams params = new RequestParams();
                AsyncRequest req = new AsyncRequest(mActivity);

                // Record the app store click
                params.put("partner", "nativex");
                params.put("partnerAppId", Integer.toString(mNativexOffersInfo.getOfferId()));
                // getExternalId must not be null here; appStoreId is sent only when it has a
                // value.
                if (!mNativexOffersInfo.getExternalId().isEmpty()) {
                    params.put("appStoreId", mNativexOffersInfo.getExternalId());
                }
                params.put("appName", mNativexOffersInfo.getOfferName());
                String sCurrencyType = moAction.getCurrency();

                params.put("virtualCurrencyType", sCurrencyType);
                params.put("virtualCurrencyAmount", Integer.toString(mNativexOffersInfo.getOfferReward(sCurrencyType)));
                // Only the host part of the offer's save-click URL is sent.
                params.put("redirectHostName", Uri.parse(mNativexOffersInfo.getSaveOfferClickUrl()).getHost());

                // Send in the context if the notification (or action) had one
                String sContext = moAction.getContext();
                if (sContext != null && !sContext.isEmpty()) {
                    params.put("context", sContext);
                }
                req.appStoreClick(params);

                // Incentivized offers pass sessionId. The spin variant parses spinSessionId as a
                // long, throwing NumberFormatException if it isn't numeric. Every other type goes
                // through the non-incentivized request.
                if(moAction.getType().equals("app_nativex_incentivized")) {
                    AsyncGetNativeXOfferClickedRequest request = new AsyncGetNativeXOfferClickedRequest(mActivity);
                    request.getPlayStoreLink(mNativexOffersInfo.getOfferId(), mNativexOffersInfo.getPublisherCurrencyId(sCurrencyType), StringConstant.sessionId);
                } else if(moAction.getType().equals("app_list_nativex_incentivized_spin")) {
                    AsyncGetNativeXOfferClickedRequest request = new AsyncGetNativeXOfferClickedRequest(mActivity);
                    request.getPlayStoreLink(mNativexOffersInfo.getOfferId(), mNativexOffersInfo.getPublisherCurrencyId(sCurrencyType), Long.parseLong(StringConstant.spinSessionId));
                } else {
                    AsyncGetNativeXNonincentivizedOfferClickedRequest request = new AsyncGetNativeXNonincentivizedOfferClickedRequest(mActivity);
                    request.getPlayStoreLink(mNativexOffersInfo.getOfferId(), mNativexOffersInfo.getPublisherCurrencyId(sCurrencyType), StringConstant.sessionId);
                }

                // Static flag recording the click. Here the fragment pops before the path is
                // advanced, the reverse of the close button's order.
                StringConstant.IS_NATIVEX_OFFER_CLICKED = true;
                mActivity.popFragments();
                if (StringConstant.onCompoundPath)
                    FunctionsHelper.PostNextCompoundPathState();
                else {
                    if (!moAction.isExcudleFromDynamicPath())
                        if (StringConstant.onDynamicPath)
                            FunctionsHelper.PostNextDynamicPathState();
                }
            }
        });


        //**********************************
        //add hotspots into the layout
        //**********************************

        mHotSpots = moAction.getHotSpots();
        // Hotspots are optional; a null list adds none, and each hotspot gets its own scaled image
        // view.
        if (mHotSpots!=null) {
            for (final HotSpot hs : mHotSpots) {
                ImageView ivTmp = new ImageView(getActivity());
                // Shows the close image until a URL loads, or for good if there is none.
                ivTmp.setImageResource(R.drawable.button_close_black);


                sUrl = hs.getImgUrl();
                if (sUrl!=null&&!sUrl.isEmpty())
                    Ion.with(ivTmp).placeholder(R.drawable.button_close_black).load(sUrl);
                // Hotspot coordinates are cast to int before scaling, so any fraction is dropped
                // first.
                nLeft = mImgWidth * (int) hs.getX() / moAction.getWidth();
                nTop = adNativeView.getTop() + (mImgHeight * (mnOffset+(int)hs.getY()) / moAction.getHeight());
                nWidth = mImgWidth * (int) hs.getWidth() / moAction.getWidth();
                nHeight = mImgHeight * (int) hs.getHeight() / moAction.getHeight();

                RelativeLayout.LayoutParams paramsTmp = new RelativeLayout.LayoutParams(nWidth, nHeight);
                paramsTmp.leftMargin = nLeft;
                paramsTmp.topMargin = nTop;
                paramsTmp.width = nWidth;
                paramsTmp.height = nHeight;
                ivTmp.setLayoutParams(paramsTmp);

                mMainLayout.addView(ivTmp);

                //	open the hotspot link or run its target action
                ivTmp.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The secondary link wins over the main one; both must be non-null, since
                        // isEmpty is called on them.
                        String sLink = hs.get2ndLinkUrl();
                        if (sLink.isEmpty())
                            sLink = hs.getLinkUrl();

                        if (!sLink.isEmpty()) {
                            if(sLink.indexOf("ltwexternalr://")==0)
                                sLink = sLink.replace("ltwexternalr", "http");
                            if(sLink.indexOf("ltwexternal://")==0)
                                sLink = sLink.replace("ltwexternal", "http");

                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(sLink));
                            // startActivity throws ActivityNotFoundException if no app handles the
                            // link.
                            startActivity(intent);

                            if (StringConstant.onCompoundPath)
                                FunctionsHelper.PostNextCompoundPathState();
                            else {
                                if (!moAction.isExcudleFromDynamicPath())
                                    if (StringConstant.onDynamicPath)
                                        FunctionsHelper.PostNextDynamicPathState();
                            }

                            //Pop this fragment up
                            mActivity.popFragments();

                        } else {
                            // - execute the target_action
                            // Skip keys with null values, as well as the "null" string as value
                            String sAction = hs.getTargetAction();
                            if (sAction != null && !sAction.isEmpty() && !sAction.equals("null")) {
                                // The key is looked up in the shared action list; an unknown key
                                // runs nothing, but the fragment still pops.
                                Action oAction = StringConstant.actionList.get(sAction);
                                if (oAction != null) {
                                    // The factory is created on first use and kept in
                                    // StringConstant for reuse.
                                    if (StringConstant.actionControllerFactory == null)
                                        StringConstant.actionControllerFactory = new ActionControllerFactory();
                                    ActionController oActionController = StringConstant.actionControllerFactory.construct(mActivity, null, null, oAction.getType());
                                    oAction.SetExcludeFromDynamicPath(false);
                                    oActionController.execute(mActivity, null, null, null, oAction);
                                }
                            }

                            //Pop this fragment up
                            mActivity.popFragments();
                        }

                    }

                });
            }
        }

    }

    /*
     * Set the actionbar title
     */
    private void setActionBar(String title) {
        // Shows the given title, the current USER_EARNED_ENTRIES and an up arrow; it reads
        // mActivity, so that field must already be set.
        ActionBar actionBar = mActivity.getSupportActionBar();
        ActionBarMeldavo ltw_actionbar= new ActionBarMeldavo(mActivity, actionBar);
        ltw_actionbar.setActionBarTitle(title);
        ltw_actionbar.setActionBarPoints(StringConstant.USER_EARNED_ENTRIES);
        ltw_actionbar.setActionBarHomeUp(true);
    }
}
