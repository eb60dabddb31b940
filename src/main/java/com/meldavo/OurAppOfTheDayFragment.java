/*
 * Shows a native app offer as an ad image with overlay views placed from design coordinates
 * carried by an AppAction, and filled with text and icons from an AppOfferInfo. init must supply
 * both objects before the view is created. onCreateView loads the ad image; once that load
 * completes and the view has been measured, AddComponents scales each overlay rectangle from the
 * design size to the measured width and adds it to the layout. The close button, the app button
 * and the hotspots pop the fragment and advance the path state held in StringConstant when a path
 * is active, while back clears that state instead.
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
import com.meldavo.httpclient.AsyncGetAppStoreUrlRequest;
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

public class OurAppOfTheDayFragment extends BaseFragment {

    /**
     * Host activity; set by init or, failing that, taken from the attached activity in onCreate.
     */
    private DashboardActivity mActivity;
    private RelativeLayout mMainLayout;
    private ImageView adNativeView;
    private View mView;
    private final static String TAG = "AppOfTheDayFragment";
    private AppAction moAction;
    private AppOfferInfo mofferInfo;

    // used to scale component positions onto the loaded ad image
    private int mnOffset;
    /**
     * Measured width of the ad view, the basis of all scaling; mImgHeight is later recomputed from
     * it so overlays keep the design aspect ratio.
     */
    private int mImgWidth;
    private int mImgHeight;

    /**
     * Hotspots taken from the action during AddComponents; each one becomes a tappable image that
     * opens a link.
     */
    private ArrayList<HotSpot> mHotSpots = null;

    /**
     * Must be called before the view is created: onCreateView reads moAction, and the overlay code
     * reads both moAction and mofferInfo.
     */
    public void init(Activity activity, AppOfferInfo offerInfo, AppAction oAction) {
        mActivity = (DashboardActivity) activity;
        moAction = oAction;
        mofferInfo = offerInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to the attached activity when init did not set one; the cast requires a
        // DashboardActivity host.
        if (mActivity == null) {
            mActivity = (DashboardActivity) getActivity();
        }
        setActionBar(getResources().getString(R.string.heading_earn_entries));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "TESTTETST");
        mView = inflater.inflate(R.layout.fragment_app_of_the_day, container, false);

        adNativeView = (ImageView) mView.findViewById(R.id.AdNativeView);
        String url = null;
        // Without an action there is no image URL, so nothing is loaded and AddComponents never
        // runs, leaving only the bare layout.
        if (moAction != null) {
            url = moAction.getImgUrl();
        }

        if (url != null && !url.isEmpty()) {
            Ion.with(adNativeView)
                    .placeholder(R.drawable.prize_placeholder)
                    .load(url).setCallback(new FutureCallback<ImageView>() {
                // The exception is not checked, so the overlays are built whenever the load
                // completes, whether or not the image arrived.
                @Override
                public void onCompleted(Exception e, ImageView result) {
                    // Posting defers the sizing to the view's message queue, by which point a
                    // layout pass has given the ImageView its measured width and height.
                    adNativeView.post(new Runnable() {
                        public void run() {
                            mImgHeight = adNativeView.getMeasuredHeight();
                            mImgWidth = adNativeView.getMeasuredWidth();
                            AddComponents();
                        }
                    });
                }
            });
        }

        // AddComponents adds its views to this layout; it runs from the posted callback, after
        // this assignment.
        mMainLayout = (RelativeLayout) mView.findViewById(R.id.AdNativeLayout);

        return mView;
    }

    @Override
    public boolean onBackPressed() {
        // Back leaves the active path without advancing it: a compound path takes precedence, and
        // the dynamic path is cleared only when this action takes part in it.
        if (StringConstant.onCompoundPath) {
            StringConstant.onCompoundPath = false;
            StringConstant.curCompoundPathAction = null;
        } else if (moAction.isExcudleFromDynamicPath() == false && StringConstant.onDynamicPath == true) {
            StringConstant.onDynamicPath = false;
            StringConstant.curDynamicPathAction = null;
        }
        mActivity.popFragments();
        return true;
    }

    /**
     * Builds the overlays in a fixed order (close button, title, description, app icon, app button
     * with optional caption, then hotspots), so later views draw on top of earlier ones. Each
     * rectangle maps design units to pixels by multiplying by the measured size and dividing by
     * the action's design width or height, so every result is truncated by integer division.
     */
    private void AddComponents() {
        int nLeft, nTop, nWidth, nHeight;

        // Adding close button
        ImageView ivClose = new ImageView(mActivity);
        DealsNativexAction.OvelayImage oCloseBtn = moAction.getCloseBtn();

        String sUrl = oCloseBtn.getImgUrl();
        if (sUrl != null && !sUrl.isEmpty()) {
            Ion.with(ivClose)
                    .placeholder(R.drawable.button_close_black)
                    .load(sUrl);
        }

        // Height is derived from width and the design aspect ratio, replacing the measured height;
        // e.g. design 640x960 at a measured width of 320 gives 480, and a close button at design x
        // 600 then gets nLeft 320*600/640 = 300.
        mImgHeight = (mImgWidth * moAction.getHeight()) / moAction.getWidth();
        nLeft = (mImgWidth * oCloseBtn.getX()) / moAction.getWidth();
        // Top is shifted by the ad view's own top inside the layout, and mnOffset is added to the
        // design y before scaling; the same formula is repeated for each overlay below.
        nTop = adNativeView.getTop() + (mImgHeight * (mnOffset + oCloseBtn.getY())) / moAction.getHeight();
        nWidth = (mImgWidth * oCloseBtn.getWidth()) / moAction.getWidth();
        nHeight = (mImgHeight * oCloseBtn.getHeight()) / moAction.getHeight();

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(nWidth, nHeight);
        param.leftMargin = nLeft;
        param.topMargin = nTop;
        param.width = nWidth;
        param.height = nHeight;
        ivClose.setLayoutParams(param);

        mMainLayout.addView(ivClose);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close tap is ignored while the activity is finishing; otherwise it advances
                // the compound path, or the dynamic path when this action is not excluded, and
                // only then pops.
                if (mActivity != null && !mActivity.isFinishing()) {
                    PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
                    if (StringConstant.onCompoundPath) {
                        FunctionsHelper.PostNextCompoundPathState();
                    } else if (moAction.isExcudleFromDynamicPath() == false && StringConstant.onDynamicPath == true) {
                        FunctionsHelper.PostNextDynamicPathState();
                    }
                    mActivity.popFragments();
                }
            }
        });

        // Adding Title label
        TextView tvTitle = new TextView(mActivity);
        DealsNativexAction.Label oTitle = moAction.getIitleLabel();
        tvTitle.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.mapFontName(oTitle.getFont())));
        String sColor = oTitle.getColor();
        // The colour is a hex RGB string, and OR-ing in 0xFF000000 forces full opacity, so
        // "FF8800" becomes 0xFFFF8800; a string that is not hex makes parseInt throw.
        int nColor = Integer.parseInt(sColor, 16);
        tvTitle.setTextColor(0xFF000000 | nColor);
        tvTitle.setTextSize(oTitle.getSize());
        tvTitle.setText(mofferInfo.getName());
        tvTitle.setGravity(FontsUtil.mapAlignmentName(oTitle.getAlignment()));

        nLeft = (mImgWidth * oTitle.getX()) / moAction.getWidth();
        nTop = adNativeView.getTop() + (mImgHeight * (mnOffset + oTitle.getY())) / moAction.getHeight() ;
        nWidth = (mImgWidth * oTitle.getWidth()) / moAction.getWidth();
        nHeight = (mImgHeight * oTitle.getHeight()) / moAction.getHeight();

        // Only the title's width is scaled; its height wraps the text, so the design height
        // computed above does not constrain it.
        RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(nWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param1.leftMargin = nLeft;
        param1.topMargin = nTop;
        tvTitle.setLayoutParams(param1);
        mMainLayout.addView(tvTitle, param1);

        // Adding Desc label
        TextView tvMsg = new TextView(mActivity);
        DealsNativexAction.Label oDesc = moAction.getDescLabel();
        tvMsg.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.mapFontName(oDesc.getFont())));
        tvMsg.setTextColor(0xFF000000 | Integer.parseInt(oDesc.getColor(), 16));
        tvMsg.setTextSize(oDesc.getSize());

        String sMsg = mofferInfo.getInstruction();
        tvMsg.setText(sMsg);
        tvMsg.setGravity(FontsUtil.mapAlignmentName(oDesc.getAlignment()));

        nLeft = (mImgWidth * oDesc.getX()) / moAction.getWidth();
        nTop = adNativeView.getTop() + (mImgHeight * (mnOffset + oDesc.getY())) / moAction.getHeight();
        nWidth = (mImgWidth * oDesc.getWidth()) / moAction.getWidth();
        nHeight = (mImgHeight * oDesc.getHeight()) / moAction.getHeight();

        RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(nWidth, nHeight);
        param2.leftMargin = nLeft;
        param2.topMargin = nTop;
        param2.width = nWidth;
        param2.height = nHeight;
        tvMsg.setLayoutParams(param2);

        mMainLayout.addView(tvMsg, param2);

        // Adding App Image
        ImageView ivAppImage = new ImageView(mActivity);
        DealsNativexAction.Component oAppImg = moAction.getAppImage();

        // The icon image comes from the offer rather than the action; only its placement comes
        // from the action.
        sUrl = mofferInfo.getIconUrl();
        if (sUrl != null && !sUrl.isEmpty()) {
            Ion.with(ivAppImage)
                    .placeholder(R.drawable.button_close_black)
                    .load(sUrl);
        }

        nLeft = (mImgWidth * oAppImg.getX()) / moAction.getWidth();
        nTop = adNativeView.getTop() + (mImgHeight * (mnOffset + oAppImg.getY())) / moAction.getHeight();
        nWidth = (mImgWidth * oAppImg.getWidth()) / moAction.getWidth();
        nHeight = (mImgHeight * oAppImg.getHeight()) / moAction.getHeight();

        RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(nWidth, nHeight);
        param3.leftMargin = nLeft;
        param3.topMargin = nTop;
        param3.width = nWidth;
        param3.height = nHeight;
        ivAppImage.setLayoutParams(param3);

        mMainLayout.addView(ivAppImage);

        // Adding App Button
        ImageView ivApp = new ImageView(mActivity);
        DealsNativexAction.AppButton oAppBtn = moAction.getAppBtn();

        sUrl = oAppBtn.getImgUrl();
        if (sUrl != null && !sUrl.isEmpty()) {
            Ion.with(ivApp)
                    .placeholder(R.drawable.button_close_black)
                    .load(sUrl);
        }
        nLeft = (mImgWidth * oAppBtn.getX()) / moAction.getWidth();
        nTop = adNativeView.getTop() + (mImgHeight * (mnOffset + oAppBtn.getY())) / moAction.getHeight();
        nWidth = (mImgWidth * oAppBtn.getWidth()) / moAction.getWidth();
        nHeight = (mImgHeight * oAppBtn.getHeight()) / moAction.getHeight();

        RelativeLayout.LayoutParams param4 = new RelativeLayout.LayoutParams(nWidth, nHeight);
        param4.leftMargin = nLeft;
        param4.topMargin = nTop;
        param4.width = nWidth;
        param4.height = nHeight;
        ivApp.setLayoutParams(param4);

        mMainLayout.addView(ivApp);

        String sbtnmsg = oAppBtn.getText();

        // The caption is a separate TextView laid over the button image, sharing its rectangle but
        // raised 10 pixels, and it exists only when the action supplies text.
        if (sbtnmsg != null && sbtnmsg.isEmpty() == false) {
            // Adding App Button Text
            TextView tvApp = new TextView(getActivity());
            tvApp.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.mapFontName(oAppBtn.getFont())));
            tvApp.setTextColor(0xFF000000 | Integer.parseInt(oAppBtn.getColor(), 16));
            tvApp.setTextSize(oAppBtn.getSize());

            String sCurrencyType = moAction.getCurrency();

            // %quantity% becomes the integer part of the offer's reward in the action's currency,
            // e.g. "Get %quantity% entries" with a reward of 25 gives "Get 25 entries".
            if (sbtnmsg.indexOf("%quantity%") != -1) {
                sbtnmsg = sbtnmsg.replace("%quantity%", Integer.toString(mofferInfo.getOfferReward(sCurrencyType).intValue()));
            }
            tvApp.setText(sbtnmsg);
            tvApp.setGravity(Gravity.CENTER);

            RelativeLayout.LayoutParams param5 = new RelativeLayout.LayoutParams(nWidth, nHeight);
            param5.leftMargin = nLeft;
            param5.topMargin = nTop - 10;
            param5.width = nWidth;
            param5.height = nHeight;
            tvApp.setLayoutParams(param5);

            mMainLayout.addView(tvApp, param5);
        }

        // The app-button tap reports the click through AsyncGetAppStoreUrlRequest, marks the offer
        // as clicked in StringConstant, then pops the fragment before advancing the path.
        ivApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
                RequestParams params = new RequestParams();
                AsyncGetAppStoreUrlRequest req = new AsyncGetAppStoreUrlRequest(mActivity);

                params.put("partner", mofferInfo.getPartner());
                params.put("partnerAppId", mofferInfo.getId());

                // appStoreId and session are sent only when non-empty, and context only when
                // present; the other keys are always sent.
                if (!mofferInfo.getStoreAppId().isEmpty())
                    params.put("appStoreId", mofferInfo.getStoreAppId());

                params.put("appName", mofferInfo.getName());

                String sCurrencyType = moAction.getCurrency();
                params.put("virtualCurrencyType", sCurrencyType);
                params.put("virtualCurrencyAmount", Integer.toString(mofferInfo.getOfferReward(sCurrencyType).intValue()));
                String sUrl = mofferInfo.getDownloadUrl();
                // redirectHostName is the host part of the download URL, which is also sent whole
                // as redirectURL.
                Uri uri = Uri.parse(sUrl);
                params.put("redirectHostName", uri.getHost());

                String sContext = moAction.getContext();
                if (sContext != null && !sContext.isEmpty()) {
                    params.put("context", sContext);
                }
                params.put("redirectURL", sUrl);

                String sSession = mofferInfo.getSession();
                if (!sSession.isEmpty()) {
                    params.put("session", sSession);
                }
                // The action's incentivized flag travels with the parameters to the request.
                req.get(params, moAction.isIncentivized());

                StringConstant.IS_NATIVEX_OFFER_CLICKED = true;

                mActivity.popFragments();
                if (StringConstant.onCompoundPath) {
                    FunctionsHelper.PostNextCompoundPathState();
                } else if (moAction.isExcudleFromDynamicPath() == false && StringConstant.onDynamicPath == true) {
                    FunctionsHelper.PostNextDynamicPathState();
                }
            }
        });

        // Add hotspots
        mHotSpots = moAction.getHotSpots();
        if (mHotSpots != null) {
            for (final HotSpot hs : mHotSpots) {
                ImageView ivTmp = new ImageView(getActivity());
                ivTmp.setImageResource(R.drawable.button_close_black);

                sUrl = hs.getImgUrl();
                if (sUrl != null && !sUrl.isEmpty()) {
                    Ion.with(ivTmp)
                            .placeholder(R.drawable.button_close_black)
                            .load(sUrl);
                }

                // Hotspot coordinates are cast to int before scaling, dropping any fraction.
                nLeft = (mImgWidth * (int) hs.getX()) / moAction.getWidth();
                nTop = adNativeView.getTop() + (mImgHeight * (mnOffset + (int) hs.getY())) / moAction.getHeight();
                nWidth = (mImgWidth * (int) hs.getWidth()) / moAction.getWidth();
                nHeight = (mImgHeight * (int) hs.getHeight()) / moAction.getHeight();

                RelativeLayout.LayoutParams param5 = new RelativeLayout.LayoutParams(nWidth, nHeight);
                param5.leftMargin = nLeft;
                param5.topMargin = nTop;
                param5.width = nWidth;
                param5.height = nHeight;
                ivTmp.setLayoutParams(param5);

                mMainLayout.addView(ivTmp);

                ivTmp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The secondary link wins when it is non-empty; otherwise the primary link
                        // is opened in whatever app handles ACTION_VIEW.
                        String sLink = hs.get2ndLinkUrl();
                        if (sLink.isEmpty()) {
                            sLink = hs.getLinkUrl();
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sLink));
                        startActivity(intent);

                        if (StringConstant.onCompoundPath) {
                            FunctionsHelper.PostNextCompoundPathState();
                        } else if (moAction.isExcudleFromDynamicPath() == false && StringConstant.onDynamicPath == true) {
                            FunctionsHelper.PostNextDynamicPathState();
                        }
                        mActivity.popFragments();
                    }
                });
            }
        }
    }

    /**
     * Shows the given title, the user's earned entries from StringConstant and an up arrow.
     */
    private void setActionBar(String title) {
        ActionBar actionBar = mActivity.getSupportActionBar();

        ActionBarMeldavo ltw_actionbar = new ActionBarMeldavo(mActivity, actionBar);
        ltw_actionbar.setActionBarTitle(title);
        ltw_actionbar.setActionBarPoints(StringConstant.USER_EARNED_ENTRIES);
        ltw_actionbar.setActionBarHomeUp(true);
    }
}
