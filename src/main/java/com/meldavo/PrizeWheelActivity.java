/*
 * Runs the prize wheel screen: a press or swipe asks the server for a spin result, and the wheel
 * is animated to land on the returned position. A press on the spin button or a fling on the wheel
 * reaches touchDown, which sends the spinWheel request when spins remain or opens
 * OutOfSpinActivity otherwise. The response fills mSpinWheelResult and starts spin or autoSpin.
 * When the color wheel rotation ends, Update refreshes coins, last win and bonus, and in auto mode
 * the chain continues through ContinueAutoSpin. The flags mbTouchdown, mbAutoSpin and
 * mbSpinStarted are shared by the touch handlers, HTTP callbacks and animation listeners, while
 * StringConstant holds the action list, user info and the dynamic and compound path flags that
 * decide where the screen goes when it closes.
 */
package com.meldavo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.ActionBar;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.animation.OnTwinkleCompleteListener;
import com.meldavo.animation.PopupFirework;
import com.meldavo.animation.TwinkleAnimation;
import com.meldavo.base.BaseFragment;
import com.meldavo.controller.ActionController;
import com.meldavo.controller.ActionControllerFactory;
import com.meldavo.httpclient.AsyncDailyStatusRequest;
import com.meldavo.httpclient.AsyncUserStatusRequest;
import com.meldavo.httpclient.MeldavoHttpClient;
import com.meldavo.models.Action;
import com.meldavo.models.AppPref;
import com.meldavo.models.PrizeWheelAction;
import com.meldavo.models.SpinCurResult;
import com.meldavo.models.SpinResult;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A BaseFragment whose views are built in onCreateView; callers may call init first to record the
 * entry baseline and the root view used later by the firework and the done action.
 */
public class PrizeWheelActivity extends BaseFragment {

    /**
     * Also used as the wake lock tag in onAutoSpin.
     */
    public static final String TAG = "PrizeWheelActivity";

    /**
     * Set only by init, not by onCreateView; fireCenterFirework takes its context from it and
     * delayPopFragment passes it to the done action.
     */
    private View        mView;

    // Prize Wheel vars
    private int         mnEntries;
    /**
     * Wheel container; it receives the swipe gestures, and its width splits the left half from the
     * right half in onFling.
     */
    private RelativeLayout mloWheel;

    /**
     * Rotated together with mivColorWheel on every spin, each around its own center.
     */
    private ImageView mivWheelText;
    private ImageView mivBase;
    private ImageView mivColorWheel;
    private  ImageView mivHighlightBracket;
    private  ImageView mivBracket;
    private ImageView mivCenter;
    /**
     * Swung by pinMovement while the wheel turns and stopped by resetPinPosition.
     */
    private ImageView mivPointer;
    private ImageView mivSpin;
    /**
     * Auto-spin toggle; its left compound drawable shows play while auto mode is off and pause
     * while it runs.
     */
    private TextView    mivAutoSpinButton;
    private TextView    mtvCoinsLeft;
    private TextView    mtvLastWin;
    /**
     * Shown and hidden together with mivBonus by UpdateBonus; only mivBonus receives the count
     * image.
     */
    private ImageView   mivBonusNumber;
    private ImageView   mivBonus;
    /**
     * True while auto mode runs; cleared by a manual press, Get More, back, toggling off, having
     * no spins, or autoSpin ending with zero spins left.
     */
    private boolean     mbAutoSpin      = false;
    /**
     * True from the first frame of the wheel rotation until it ends; touchDown and
     * ContinueAutoSpin do nothing while it is set, and the spin response checks it before starting
     * a rotation.
     */
    private boolean     mbSpinStarted   = false;
    /**
     * True while a finger holds the spin button; spin reads it to choose an endless linear loop,
     * and the repeat listeners read it to let the wheel slow down once the finger lifts.
     */
    private boolean     mbTouchdown;
    /**
     * Read from the fragment arguments; when true, leaving the screen never advances the dynamic
     * path, though an active compound path still advances.
     */
    private boolean     mbIsExludeFromDynamicPath;

    /**
     * Wheel configuration taken from actionList under "prize_wheel": image URLs, segment count,
     * version and the names of the follow-up actions.
     */
    private PrizeWheelAction mAction;
    private long        kDuration       = 2; // seconds to stop
    /**
     * Full turns added before the target segment, so every spin rotates 7 × 360 = 2520 degrees
     * plus the segment offset.
     */
    private float       kRound          = 7;
    /**
     * 360 divided by the segment count, set in onCreateView; for example 12 segments give 30
     * degrees.
     */
    private float       mfDegreePerSegment;

    /**
     * Created by the first spin response and reused afterwards; a key missing from a later
     * response leaves the earlier value in place.
     */
    private SpinCurResult mSpinWheelResult  = null;

    /**
     * Kept so resetPinPosition can stop the pointer swing; null until the first spin.
     */
    private RotateAnimation manimPinMovement;

    /**
     * Sparkling uses all three timings; the center image fade-in uses three times this value, 3000
     * ms.
     */
    private long       mnFadeinDuration     = 1000;
    private long       mnFadeOutDuration    = 1000;
    private long       mnTimeBetween        = 1500;
    /**
     * The eight wheel stars, shown for the win twinkle and hidden again when it completes.
     */
    private  List<View> mWheelStars;

    private  GestureDetector mGestureDetector;
    /**
     * The six bonus stars, twinkled by UpdateBonus only on its first call from onCreateView.
     */
    private List<View> mBonusStars;

    /**
     * Request code for OutOfSpinActivity; onActivityResult matches it after masking to the low 16
     * bits.
     */
    private final int REQUEST_OUTOFSPIN    = 600;

    /**
     * Created lazily when auto mode starts and set back to null on release, so each acquire is
     * paired with one release.
     */
    private PowerManager.WakeLock mWakeLock         = null;
    /**
     * Records the current earned entries as the baseline getDailyRequest compares against, plus
     * the root view. If it is never called, mnEntries stays 0 and mView stays null.
     */
    public void init(View v){
        mnEntries   = StringConstant.USER_EARNED_ENTRIES;
        mView       = v;
    }

    /**
     * Sets the action bar title and the plain entry count before any view exists, and reads the
     * dynamic path exclusion flag, defaulting to false when the argument is absent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBar(getResources().getString(R.string.heading_earn_entries));
        mbIsExludeFromDynamicPath = getArguments().getBoolean("isexcludedfromdynamicpath", false);
    }

    /**
     * Makes sure the prize wheel action is loaded, binds views and images, restores last win and
     * coin count, wires touch, swipe and button handlers, then schedules the delayed image loads.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.earn_enteries_prizewheel, container, false);

        // A new view starts with no finger on the button, so a flag left from an earlier view
        // cannot keep a spin looping.
        mbTouchdown = false;

        // When the prize wheel action is missing, actionList is rebuilt from the last dailyStatus
        // response that getDailyRequest saved as a backup.
        if( StringConstant.actionList == null || StringConstant.actionList.get("prize_wheel") == null) {
            String sDailyStatusBackup = AppPref.getInstance().getDailyStatusBackup();

            try {
                // A malformed backup throws JSONException, which is logged, and view setup carries
                // on.
                JSONObject mainFeedbackJson = new JSONObject(sDailyStatusBackup);
                if (mainFeedbackJson.has("daily_status"))
                    AsyncDailyStatusRequest.getDailyStatus(mainFeedbackJson);

            } catch (JSONException e) {
                FunctionsHelper.Log((byte) 1, TAG, ":onCreateView e.msg=", e);
            }
        }

        if( StringConstant.actionList == null || StringConstant.actionList.get("prize_wheel") == null)
            FunctionsHelper.Log((byte) 1, TAG, "onCreateView StringConstant.actionList or StringConstant.actionList).get(\"prize_wheel\") is null ");

        mAction = (PrizeWheelAction) StringConstant.actionList.get("prize_wheel");

        // Each of these five stacked layers is made square once it has been laid out.
        final ArrayList<View> viewsNeedingSquaring = new ArrayList<>();
        mivWheelText   = v.findViewById(R.id.text_image);
        viewsNeedingSquaring.add(mivWheelText);
        mivBase         = v.findViewById(R.id.base_image);
        viewsNeedingSquaring.add(mivBase);
        mivColorWheel    = v.findViewById(R.id.background_image);
        viewsNeedingSquaring.add(mivColorWheel);
        mivHighlightBracket = v.findViewById(R.id.wheel_highlight);
        viewsNeedingSquaring.add(mivHighlightBracket);
        mivBracket = v.findViewById(R.id.bracket_image);
        viewsNeedingSquaring.add(mivBracket);
        for (final View vRect : viewsNeedingSquaring) {
            // Posted because getHeight returns 0 before the first layout pass; the runnable runs
            // after it and sets the width to the measured height, so a 900-pixel-tall layer
            // becomes 900 wide.
            vRect.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vRect.getLayoutParams();
                    params.width = vRect.getHeight();
                    vRect.setLayoutParams(params);
                }
            });
        }
        mivCenter      = v.findViewById(R.id.center_image);

        // A null or empty URL keeps the layout drawable; otherwise Ion shows the placeholder until
        // the download finishes. Any exception is only logged.
        try {
            String sUrl = mAction.getCenterGlowImgUrl();
            if(!(sUrl == null || sUrl.isEmpty())) {
                Ion.with(mivCenter)
                        .placeholder(R.drawable.wheel_title)
                        .load(sUrl);
            }
        } catch (Exception e) {
            FunctionsHelper.Log((byte) 1, TAG, ":load", e);
        }

        // Segment angle for the landing math in spin and autoSpin; for example getNumPosition() of
        // 8 gives 45 degrees.
        mfDegreePerSegment = 360.0f / (float)mAction.getNumPosition();
        // spin
        mloWheel = v.findViewById(R.id.layout_wheel);
        // pointer
        mivPointer = v.findViewById(R.id.wheel_pointer);
        // Sets the pointer to its -15 to -5 degree pose at once: zero duration with fillAfter
        // keeps the end angle. The pivot is the pointer's right edge at half its height, as
        // getWidth and getHeight report at this call.
        RotateAnimation rotation = new RotateAnimation(
                -15, -5,
                mivPointer.getWidth(),
                mivPointer.getHeight() / 2.0f);
        rotation.setDuration(0);
        rotation.setRepeatCount(0);
        rotation.setFillAfter(true);
        mivPointer.startAnimation(rotation);

        // init action buttons
        mivSpin = v.findViewById(R.id.wheel_btn_spin);
        TextView txSkip = v.findViewById(R.id.wheel_skip);
        // The skip link is only shown while a dynamic path is running.
        if(StringConstant.onDynamicPath == true)
            txSkip.setVisibility(View.VISIBLE);
        mtvLastWin = v.findViewById(R.id.wheel_lastwin);
        // Restores the previous result from the user info; a null result or an unlisted unit shows
        // an empty label.
        SpinResult result = StringConstant.userInfoInst.getSpinResult();
        if( result == null ){
            mtvLastWin.setText("");
        }
        else {
            switch (result.getUnit()){
                case PrizeWheelUnitEntries:
                    // Entries show the bare quantity, so a quantity of 5 shows "5".
                    mtvLastWin.setText(Integer.toString(result.getQuantity()));
                    break;
                case PrizeWheelUnitSpins:
                    int i = result.getQuantity();
                    // One spin uses the singular string after "1 "; other counts get the plural
                    // string appended directly, so 3 shows "3" followed by that string.
                    if(1 == i)
                    {
                        mtvLastWin.setText("1 " + getResources().getString(R.string.spin));
                    }
                    else
                    {
                        mtvLastWin.setText(Integer.toString(i) + getResources().getString(R.string.spins));
                    }
                    break;
                case PrizeWheelUnitMultiplier:
                    // Multipliers show the quantity followed by the x string, so 2 shows "2" and
                    // then that text.
                    mtvLastWin.setText(Integer.toString(result.getQuantity()) + getResources().getString(R.string.x));
                    break;
                default:
                    mtvLastWin.setText("");
            }
        }
        TextView tvAutoSpin = v.findViewById(R.id.wheel_btn_autospin);
        mivAutoSpinButton = v.findViewById(R.id.wheel_btn_autospin);
        mtvCoinsLeft = v.findViewById(R.id.wheel_coinsleft);
        mtvCoinsLeft.setText( Integer.toString( StringConstant.userInfoInst.getAvailableCoins() ) );
        TextView tvGetCoins = v.findViewById(R.id.wheel_btn_getspins);
        mivBonus = v.findViewById(R.id.bonus_number);
        mivBonusNumber = v.findViewById(R.id.wheel_bonus);

        // Stars
        mWheelStars = new ArrayList<>();
        // The eight wheel stars here and the six bonus stars below are kept in the order of their
        // ids.
        mWheelStars.add(v.findViewById(R.id.wheel_star1));
        mWheelStars.add(v.findViewById(R.id.wheel_star2));
        mWheelStars.add(v.findViewById(R.id.wheel_star3));
        mWheelStars.add(v.findViewById(R.id.wheel_star4));
        mWheelStars.add(v.findViewById(R.id.wheel_star5));
        mWheelStars.add(v.findViewById(R.id.wheel_star6));
        mWheelStars.add(v.findViewById(R.id.wheel_star7));
        mWheelStars.add(v.findViewById(R.id.wheel_star8));

        // Bonus flames
        mBonusStars = new ArrayList<>();
        mBonusStars.add(v.findViewById(R.id.bonus_star1));
        mBonusStars.add(v.findViewById(R.id.bonus_star2));
        mBonusStars.add(v.findViewById(R.id.bonus_star3));
        mBonusStars.add(v.findViewById(R.id.bonus_star4));
        mBonusStars.add(v.findViewById(R.id.bonus_star5));
        mBonusStars.add(v.findViewById(R.id.bonus_star6));


        // Draws the bonus count with the star twinkle; later calls from Update pass false and only
        // refresh the image.
        UpdateBonus(true);

        // Flings on the wheel go to SwipeDownGestureDetector, which can start a spin just as the
        // button does.
        mGestureDetector = new GestureDetector(getActivity(), new SwipeDownGestureDetector());
        mloWheel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });

        // Pressing starts a spin, holding keeps the wheel looping, and releasing lets it slow to
        // the result.
        mivSpin.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean bRet = false;
                final int nAction = event.getAction();
                switch (nAction) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        bRet = true;

                        // Set before touchDown so that, when the response arrives, spin sees the
                        // finger down and picks the endless loop.
                        mbTouchdown = true;
                        mivSpin.setImageDrawable(getResources().getDrawable(R.drawable.wheel_btn_spin_on));
                        // A manual press ends auto mode first, restoring the play icon and
                        // releasing the wake lock.
                        if(mbAutoSpin) {
                            mivAutoSpinButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wheel_btn_autospin_play, 0, 0, 0);
                            mbAutoSpin = false;
                            releaseWakeLock();
                        }
                        touchDown();
                        break;
                    case MotionEvent.ACTION_UP:
                        // touch off
                    case MotionEvent.ACTION_CANCEL:
                        // Clearing this flag lets the looping rotations switch to their final
                        // decelerating pass at the next repeat. If the response has not arrived
                        // yet, spin starts straight in decelerating mode.
                        mbTouchdown = false;
                        mivSpin.setImageDrawable(getResources().getDrawable(R.drawable.wheel_btn_spin));
                        bRet = true;
                        // Reports the gesture as a click for accessibility services, as the
                        // platform expects from touch listeners that consume ACTION_UP.
                        v.performClick();
                        break;
                }
                return bRet;
            }
        });

        // action controls
        txSkip.setOnClickListener(new View.OnClickListener() {
            // Leaves the screen, then advances the compound path if one is active, otherwise the
            // dynamic path unless this screen is excluded from it.
            @Override
            public void onClick(View v) {
                mActivity.popFragments();
                if(StringConstant.onCompoundPath) {
                    FunctionsHelper.PostNextCompoundPathState();
                }
                else if(mbIsExludeFromDynamicPath == false && StringConstant.onDynamicPath == true) {
                    FunctionsHelper.PostNextDynamicPathState();
                }
            }
        });
        tvAutoSpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAutoSpin();
            }
        });
        // Stops auto mode, then runs the configured "more" action through a controller from the
        // shared factory, created on first use. Nothing runs when the name is null, the literal
        // "null", empty, or not found in actionList.
        tvGetCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance().LogEvent("Prize Wheel - Get More");
                if(mbAutoSpin) {
                    mivAutoSpinButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wheel_btn_autospin_play, 0, 0, 0);
                    mivSpin.setImageDrawable(getResources().getDrawable(R.drawable.wheel_btn_spin));
                    mbAutoSpin = false;
                    releaseWakeLock();
                }

                String sAction = mAction.getMoreAction();
                if (sAction != null) {
                    Action oAction = (Action) StringConstant.actionList.get(sAction);
                    if (oAction != null && !sAction.equals("null") && !sAction.isEmpty()) {
                        if (null == StringConstant.actionControllerFactory) {
                            StringConstant.actionControllerFactory = new ActionControllerFactory();
                        }
                        ActionController oActionController = StringConstant.actionControllerFactory
                                .construct(mActivity, null, null, oAction.getType());
                        // Clears the exclusion flag on the shared action object so the follow-up
                        // screen takes part in the dynamic path.
                        oAction.SetExcludeFromDynamicPath(false);
                        oActionController.execute(mActivity, null, null, getView(), oAction);
                    }
                }
            }
        });

        // Targets the same mivCenter view as the glow image load above, with the same placeholder
        // and null or empty check.
        try {
            String sUrl = mAction.getCenterImgUrl();
            if(!(sUrl == null || sUrl.isEmpty())) {
                Ion.with(mivCenter)
                        .placeholder(R.drawable.wheel_title)
                        .load(sUrl);
            }
        } catch (Exception e) {
            FunctionsHelper.Log((byte) 1, TAG, e);
        }

        // A 3000 ms fade-in set with setAnimation rather than startAnimation, so it begins when
        // the view is drawn.
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(3*mnFadeinDuration);
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.setRepeatCount(1);
        mivCenter.setAnimation(animation);
        // The other five layers load after a 200 ms delay.
        loadImage();
        // The dynamic path value logged is true only when a dynamic path runs and this screen is
        // not excluded from it.
        AnalyticsManager.getInstance().LogEvent("Prize Wheel", "DynamicPath", (mbIsExludeFromDynamicPath == false) && StringConstant.onDynamicPath == true ? "true" : "false");
        AnalyticsManager.getInstance().LogEvent("Prize Wheel", "CompoundPath", (StringConstant.onCompoundPath == true ? "true" : "false"));
        return v;
    }

    /**
     * Posts delayLoadImage on a Handler bound to the calling thread's looper, which is the main
     * thread here.
     */
    private void loadImage() {
        Handler handle = new Handler();
        handle.postDelayed(delayLoadImage, 200);
    }

    /**
     * Loads the text, base, color wheel, bracket and highlight images. Each load has its own try
     * block so one failure does not stop the rest, and a null or empty URL keeps the layout image.
     */
    public Runnable delayLoadImage = new Runnable(){
        public void run(){
            try {
                String sUrl = mAction.getTextImgUrl();
                if(!(sUrl == null || sUrl.isEmpty())) {
                    Ion.with(mivWheelText)
                            .placeholder(R.drawable.wheel_text_sm)
                            .load(sUrl);
                }
            } catch (Exception e) {
                FunctionsHelper.Log((byte) 1, TAG, ":load ...", e);
            }
            try {
                String sUrl = mAction.getBaseImgUrl();
                if(!(sUrl == null || sUrl.isEmpty())) {
                    Ion.with(mivBase)
                            .placeholder(R.drawable.wheel_sm)
                            .load(sUrl);
                }
            } catch (Exception e) {
                FunctionsHelper.Log((byte) 1, TAG, ":load ...", e);
            }
            try {
                String sUrl = mAction.getBackgroundImgUrl();
                if(!(sUrl == null || sUrl.isEmpty())) {
                    Ion.with(mivColorWheel)
                            .placeholder(R.drawable.wheel_colors_sm)
                            .load(sUrl);
                }
            } catch (Exception e) {
                FunctionsHelper.Log((byte) 1, TAG, ":load ...", e);
            }
            try {
                String sUrl = mAction.getBracketImgUrl();
                if (!(sUrl == null || sUrl.isEmpty())) {
                    Ion.with(mivBracket )
                            .placeholder(R.drawable.wheel_bracket)
                            .load(sUrl);
                }
            } catch (Exception e) {
                FunctionsHelper.Log((byte) 1, TAG, ":load ...", e);
            }
            try {
                String sUrl = mAction.getHighlightImgUrl();
                if(!(sUrl == null || sUrl.isEmpty())) {
                    Ion.with(mivHighlightBracket )
                            .placeholder(R.drawable.wheel_blue_sm)
                            .load(sUrl);
                }
            } catch (Exception e) {
                FunctionsHelper.Log((byte) 1, TAG, ":load ...", e);
            }
        }
    };

    /**
     * Builds a fresh action bar wrapper on each call; with pointsInc set it also calls
     * animateCounter after setting the points.
     */
    private void setActionBar(String title, int points, boolean pointsInc) {

        ActionBar actionBar = mActivity.getSupportActionBar();
        ActionBarMeldavo ltw_actionbar = new ActionBarMeldavo(mActivity, actionBar);
        ltw_actionbar.setActionBarTitle(title);
        ltw_actionbar.setActionBarPoints(points);
        ltw_actionbar.setActionBarHomeUp(true);
        if(pointsInc) {
            ltw_actionbar.animateCounter();
        }
    }

    /**
     * Refreshes daily and user status every time the screen resumes; an exception while starting
     * the request is swallowed.
     */
    @Override
    public void onResume(){
        super.onResume();

        try {
            getDailyRequest();
        } catch(Exception e){
        }
    }

    /**
     * Stops auto mode, releases the wake lock and ends the active path, compound first, before
     * popping; returning true marks the back press as handled.
     */
    @Override
    public boolean onBackPressed() {
        // turn off autospin if needed
        mbAutoSpin = false;
        releaseWakeLock();
        if(StringConstant.onCompoundPath) {
            StringConstant.onCompoundPath = false;
            StringConstant.curCompoundPathAction = null;
        }
        else if(mbIsExludeFromDynamicPath == false && StringConstant.onDynamicPath) {
            StringConstant.onDynamicPath = false;
            StringConstant.curDynamicPathAction = null;
        }
        mActivity.popFragments();
        return true;
    }

    /**
     * Masking keeps the low 16 bits, so a request code with higher bits set still matches 600.
     * RESULT_OK from OutOfSpinActivity leads to getMore, and any other result leads to dismiss.
     */
    @Override
    public void onActivityResult(final int pRequestCode, final int pResultCode, final Intent pData) {
        switch (pRequestCode & 0xffff) {
            case REQUEST_OUTOFSPIN:
                if (pResultCode == Activity.RESULT_OK){
                    getMore();
                }
                else {
                    dismiss();
                }
                break;
        }
    }

    /**
     * Runs delayGetMore 500 ms later on the main looper.
     */
    private void getMore() {
        Handler hdlr = new Handler();
        hdlr.postDelayed(delayGetMore, 500);
    }

    /**
     * Without a usable "more" action name, or when the name is not in actionList, it pops the
     * screen and advances the compound or dynamic path; otherwise it runs that action with its
     * dynamic path exclusion cleared.
     */
    private Runnable delayGetMore = new Runnable() {
        public void run() {
            String sAction = mAction.getMoreAction();
            // The literal string "null" is treated the same as a missing name.
            if (sAction == null || sAction.equals("null") || sAction.isEmpty()) {
                mActivity.popFragments();
                if(StringConstant.onCompoundPath) {
                    FunctionsHelper.PostNextCompoundPathState();
                }
                else if(! mbIsExludeFromDynamicPath && StringConstant.onDynamicPath == true) {
                    FunctionsHelper.PostNextDynamicPathState();
                }
                return;
            }
            Action oAction = (Action) StringConstant.actionList.get(sAction);
            if (oAction != null) {
                if (null == StringConstant.actionControllerFactory) {
                    StringConstant.actionControllerFactory = new ActionControllerFactory();
                }
                ActionController oActionController = StringConstant.actionControllerFactory
                        .construct(mActivity, null, null, oAction.getType());
                oAction.SetExcludeFromDynamicPath(false);
                oActionController.execute(mActivity, null, null, getView(), oAction);
            }
            else {
                mActivity.popFragments();
                if(StringConstant.onCompoundPath) {
                    FunctionsHelper.PostNextCompoundPathState();
                }
                else if(! mbIsExludeFromDynamicPath && StringConstant.onDynamicPath == true) {
                    FunctionsHelper.PostNextDynamicPathState();
                }
            }
        }
    };

    /**
     * Runs delayPopFragment 900 ms later on the main looper.
     */
    private void dismiss() {
        Handler hdlr = new Handler();
        hdlr.postDelayed(delayPopFragment, 900);
    }

    /**
     * Handles leaving after OutOfSpinActivity returns a result other than RESULT_OK. Without a
     * done action it advances the path and then pops; with one, it runs that action marked as
     * excluded from the dynamic path, with POPFRAGMENTS as its post action, passing mView.
     */
    private Runnable delayPopFragment = new Runnable() {
        public void run() {
            String sAction = mAction.getDoneAction();
            if (sAction == null || sAction.isEmpty() || sAction.equals("null")) {
                if(StringConstant.onCompoundPath) {
                    FunctionsHelper.PostNextCompoundPathState();
                }
                else if(! mbIsExludeFromDynamicPath && StringConstant.onDynamicPath == true) {
                    FunctionsHelper.PostNextDynamicPathState();
                }
                mActivity.popFragments();
            }
            else {
                Action oAction = (Action) StringConstant.actionList.get(sAction);
                if (oAction != null) {
                    if (null == StringConstant.actionControllerFactory) {
                        StringConstant.actionControllerFactory = new ActionControllerFactory();
                    }
                    ActionController oActionController = StringConstant.actionControllerFactory
                            .construct(mActivity, null, null, oAction.getType());
                    // The alias refers to the same object stored in actionList, so both flags stay
                    // set on that shared entry.
                    Action oExcludeDynamicPathAction = oAction;
                    oExcludeDynamicPathAction.SetExcludeFromDynamicPath(true);
                    oExcludeDynamicPathAction.setPostAction(Action.PostAction.POPFRAGMENTS);
                    oActionController.execute(mActivity, null, null, mView, oExcludeDynamicPathAction);
                } else {
                    if(StringConstant.onCompoundPath) {
                        FunctionsHelper.PostNextCompoundPathState();
                    }
                    else if(! mbIsExludeFromDynamicPath && StringConstant.onDynamicPath == true) {
                        FunctionsHelper.PostNextDynamicPathState();
                    }
                    mActivity.popFragments();
                }
            }
        }
    };

    /**
     * Shows the title and the current earned entries without the counter animation; used from
     * onCreate.
     */
    private void setActionBar(String title) {

        ActionBar actionBar = mActivity.getSupportActionBar();
        ActionBarMeldavo ltw_actionbar = new ActionBarMeldavo(mActivity, actionBar);
        ltw_actionbar.setActionBarTitle(title);
        ltw_actionbar.setActionBarPoints(StringConstant.USER_EARNED_ENTRIES);
        ltw_actionbar.setActionBarHomeUp(true);
    }
    /**
     * Asks the server for the next result. uuid is sent only when one is stored, and spinVersion
     * is the wheel version cast to int.
     */
    private void asyncSpinWheelRequest() {
        RequestParams params = new RequestParams();
        // set params
        params.put("version", StringConstant.VERSION_API_LATEST);
        String uuid = AppPref.getInstance().getUUID();
        if( ! uuid.equalsIgnoreCase(""))
            params.put("uuid", uuid);
        params.put("spinVersion", Integer.toString((int)mAction.getVer()));

        MeldavoHttpClient.get("spinWheel", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(String response) {
                try {
                    FunctionsHelper.Log((byte) 3, TAG, "asyncSpinWheelRequest " + response);
                    JSONObject mainJson = new JSONObject(response);
                    // Only the quantity, units and position keys present in spin_wheel_results
                    // overwrite the stored result; absent keys keep values from an earlier spin.
                    if (mainJson.has("spin_wheel_results")) {
                        JSONObject oSpinWheelResult = mainJson.getJSONObject("spin_wheel_results");
                        if( mSpinWheelResult == null ) {
                            mSpinWheelResult = new SpinCurResult();
                        }
                        if( oSpinWheelResult.has("quantity")) {
                            mSpinWheelResult.setQuantity(oSpinWheelResult.getInt("quantity"));
                        }
                        if( oSpinWheelResult.has("units")) {
                            mSpinWheelResult.setUnit(oSpinWheelResult.getString("units"));
                        }
                        if( oSpinWheelResult.has("position")) {
                            mSpinWheelResult.setPosition(oSpinWheelResult.getInt("position"));
                        }
                    }
                    // The user_status block is handed to AsyncUserStatusRequest before any
                    // rotation starts.
                    if (mainJson.has("user_status"))
                        AsyncUserStatusRequest.getUserStatus(mainJson.getJSONObject("user_status"), mActivity);

                    // Auto mode always uses the single decelerating pass. Otherwise spin runs if
                    // the finger is still down, or if no rotation is under way; with the finger up
                    // while a rotation runs, no new rotation starts.
                    if(mbAutoSpin) {
                        autoSpin();
                    }
                    else if(mbTouchdown) {
                        spin();
                    }
                    else if(!mbSpinStarted){
                        spin();
                    }

                }
                catch (Exception e) {
                    FunctionsHelper.Log((byte) 1, TAG, e);
                    /* Let user know there was an error */
                    FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops),
                            mActivity.getResources().getString(R.string.error_httprequest_problem),
                            mActivity);
                }
            }

            // Only logs the body; there is no retry and no rotation, and mbSpinStarted was never
            // set, so a new press sends another request.
            @Override
            public void onFailure(Throwable e, String response) {
                try {
                    if (response != null) {
                        FunctionsHelper.Log((byte) 3, "spinWheel", response);
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onFinish() {
                // Completed the request (either success or failure)
            }
        });
    }

    /**
     * With spins left it toggles auto mode: turning on shows pause, lights the spin button, holds
     * the wake lock and sends the first request; turning off restores both icons, stops the
     * pointer and releases the lock. With no spins it opens OutOfSpinActivity instead.
     */
    private void onAutoSpin() {
        if (StringConstant.userInfoInst.getAvailableSpins() > 0) {
            mbAutoSpin = ! mbAutoSpin;
            AnalyticsManager.getInstance().LogEvent("Prize Wheel - Auto-Spin", "Value", mbAutoSpin ? "true":"false");
            if (mbAutoSpin) {
                mivAutoSpinButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wheel_btn_autospin_pause, 0, 0, 0);
                mivSpin.setImageDrawable(getResources().getDrawable(R.drawable.wheel_btn_spin_on));
                if(mWakeLock == null) {
                    // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on and bright,
                    // ACQUIRE_CAUSES_WAKEUP turns it on when acquired, and ON_AFTER_RELEASE keeps
                    // it on briefly after release.
                    mWakeLock = ((PowerManager) getActivity().getSystemService(Context.POWER_SERVICE))
                            .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                                    | PowerManager.ACQUIRE_CAUSES_WAKEUP
                                    | PowerManager.ON_AFTER_RELEASE, TAG);
                }
                mWakeLock.acquire();
            } else {
                mivAutoSpinButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wheel_btn_autospin_play, 0, 0, 0);
                mivSpin.setImageDrawable(getResources().getDrawable(R.drawable.wheel_btn_spin));
                resetPinPosition();
                releaseWakeLock();
            }
            if(mbAutoSpin) {
                asyncSpinWheelRequest();
            }
        } else {
            mbAutoSpin = false;
            Intent intent = new Intent(mActivity, OutOfSpinActivity.class);
            startActivityForResult(intent, REQUEST_OUTOFSPIN);
        }
    }

    /**
     * Sends the next auto request only when no rotation runs, spins remain and auto mode is still
     * on, so turning auto off during a spin ends the chain at this check.
     */
    private void ContinueAutoSpin() {
        if(mbSpinStarted == false && StringConstant.userInfoInst.getAvailableSpins() > 0 && mbAutoSpin ) {
            asyncSpinWheelRequest();
        }
    }

    /**
     * Shared by the button press and the swipe; ignored while a rotation runs.
     */
    private void touchDown() {
        if( !mbSpinStarted ) {
            if (StringConstant.userInfoInst.getAvailableSpins() > 0) {
                asyncSpinWheelRequest();
            } else {
                Intent intent = new Intent(mActivity, OutOfSpinActivity.class);
                startActivityForResult(intent, REQUEST_OUTOFSPIN);
            }
        }
    }

    /**
     * Does nothing when the field holds no lock; nulling it makes the next auto session create a
     * new lock.
     */
    private void releaseWakeLock() {
        if(mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * One decelerating 2000 ms pass from 0 to the target angle; with 8 segments and position 3
     * that is 2520 + 135 = 2655 degrees, so the wheel rests at 135. When it ends with zero spins
     * left, auto mode stops, the lock is released and OutOfSpinActivity opens.
     */
    private void autoSpin() {
        float rDegree = 360.0f * kRound + mfDegreePerSegment * (float) mSpinWheelResult.getPosition();
        RotateAnimation rotation1 =
                new RotateAnimation(
                        0, rDegree,
                        mivColorWheel.getWidth() / 2.0f,
                        mivColorWheel.getHeight() / 2.0f);
        RotateAnimation rotation2 =
                new RotateAnimation(
                        0, rDegree,
                        mivWheelText.getWidth() / 2.0f,
                        mivWheelText.getHeight() / 2.0f);

        // kDuration is in seconds, so 2 becomes 2000 ms.
        rotation1.setDuration(kDuration * 1000);
        rotation2.setDuration(kDuration * 1000);
        // this controls the end inertia of the spin
        rotation1.setInterpolator(mActivity, android.R.interpolator.decelerate_cubic);
        rotation1.setRepeatCount(0);
        // fillAfter keeps the wheel at its final angle instead of snapping back to 0.
        rotation1.setFillAfter(true);

        rotation2.setInterpolator(mActivity, android.R.interpolator.decelerate_cubic);
        rotation2.setRepeatCount(0);
        rotation2.setFillAfter(true);
        // INVOKE
        mivColorWheel.startAnimation(rotation1);
        mivWheelText.startAnimation(rotation2);
        // spin sfx
        PlaySoundEffects.playLoopingSound(mActivity, PlaySoundEffects.SPINWHEEL);
        // swing the pointer
        pinMovement();

        // add listening events
        rotation1.setAnimationListener(new Animation.AnimationListener() {
            // mbSpinStarted is cleared before Update because updateLastWin may call
            // ContinueAutoSpin, which returns early while the flag is set. The text rotation has
            // the same length and ends together with this one.
            public void onAnimationEnd(Animation animation) {
                // stop sfx
                PlaySoundEffects.releaseLoopingSound();
                // stop button
                mbSpinStarted = false;
                // reset position
                resetPinPosition();
                // Update values
                Update();
                // out of spin?
                if ( StringConstant.userInfoInst.getAvailableSpins() == 0 ) {
                    Intent intent = new Intent(mActivity, OutOfSpinActivity.class);
                    mbAutoSpin = false;
                    startActivityForResult(intent, REQUEST_OUTOFSPIN);
                    releaseWakeLock();
                }
            }
            public void onAnimationRepeat(Animation animation) {
                // Do nothing
            }
            // Setting this listener after startAnimation still catches the start, since the
            // animation begins on the next drawn frame.
            public void onAnimationStart(Animation animation) {
                mbSpinStarted = true;
            }
        });
    }

    /**
     * With the finger down both rotations repeat from 0 to the target linearly every 2000 ms until
     * it lifts; the repeat listeners then make the next pass a decelerating final one. Every pass
     * ends at the same target, so the result does not depend on how long the button was held.
     */
    private void spin() {
        // invoke rotation
        float rDegree = 360.0f * kRound + mfDegreePerSegment * (float)mSpinWheelResult.getPosition();
        RotateAnimation rotation1 =
                new RotateAnimation(
                        0, rDegree,
                        mivColorWheel.getWidth()/2.0f,
                        mivColorWheel.getHeight()/2.0f);
        RotateAnimation rotation2 =
                new RotateAnimation(
                        0, rDegree,
                        mivWheelText.getWidth()/2.0f,
                        mivWheelText.getHeight()/2.0f);
        rotation1.setDuration(kDuration * 1000);
        rotation2.setDuration(kDuration * 1000);
        // this controls the end inertia of the spin
        if(mbTouchdown) {
            // INFINITE keeps the pass looping; only the repeat listeners below can end it.
            rotation1.setRepeatCount(Animation.INFINITE);
            rotation1.setInterpolator(mActivity, android.R.interpolator.linear);
            rotation2.setRepeatCount(Animation.INFINITE);
            rotation2.setInterpolator(mActivity, android.R.interpolator.linear);
        }
        else{
            rotation1.setInterpolator(mActivity, android.R.interpolator.decelerate_cubic);
            rotation1.setRepeatCount(0);
            rotation1.setFillAfter(true);

            rotation2.setInterpolator(mActivity, android.R.interpolator.decelerate_cubic);
            rotation2.setRepeatCount(0);
            rotation2.setFillAfter(true);
        }
        // INVOKE
        mivColorWheel.startAnimation(rotation1);
        mivWheelText.startAnimation(rotation2);
        // spin sfx
        PlaySoundEffects.playLoopingSound(mActivity, PlaySoundEffects.SPINWHEEL);
        // swing the pointer
        pinMovement();

        // add listening events
        rotation1.setAnimationListener(new Animation.AnimationListener() {
            // As in autoSpin, the flag is cleared before Update so a chained ContinueAutoSpin is
            // not blocked.
            public void onAnimationEnd(Animation animation) {
                // stop sfx
                PlaySoundEffects.releaseLoopingSound();
                // stop button
                mbSpinStarted = false;
                // reset position
                resetPinPosition();
                // Update values
                Update();
                // out of spin?
                if ( StringConstant.userInfoInst.getAvailableSpins() == 0 ) {
                    // Running out here only opens OutOfSpinActivity; the auto flag and the wake
                    // lock are left as they are.
                    Intent intent = new Intent(mActivity, OutOfSpinActivity.class);
                    startActivityForResult(intent, REQUEST_OUTOFSPIN);
                }
            }
            // Runs at each loop boundary; once the finger is up, the pass now starting becomes the
            // last, slowing on the cubic curve and holding its end angle.
            public void onAnimationRepeat(Animation animation) {
                // continue spin
                // stop spinning if needed
                if(!mbTouchdown) {
                    animation.setInterpolator(mActivity, android.R.interpolator.decelerate_cubic);
                    animation.setRepeatCount(0);
                    animation.setFillAfter(true);
                }
            }
            public void onAnimationStart(Animation animation) {
                mbSpinStarted = true;
            }
        });
        // add listening events
        rotation2.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
            }
            // Mirrors the color wheel's repeat check so the text layer stops in step with it; all
            // state changes stay with the color wheel's listener.
            public void onAnimationRepeat(Animation animation) {
                // continue spin
                // stop spinning if needed
                if(!mbTouchdown) {
                    animation.setInterpolator(mActivity, android.R.interpolator.decelerate_cubic);
                    animation.setRepeatCount(0);
                    animation.setFillAfter(true);
                }
            }
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Stops the pointer swing; does nothing before the first spin, while the field is still null.
     */
    private void resetPinPosition() {
        if ( manimPinMovement != null ){
            manimPinMovement.setDuration(0);
            manimPinMovement.setRepeatCount(0);
            manimPinMovement.setFillAfter(true);
            manimPinMovement.cancel();
        }
    }
    /**
     * Replaces the pointer animation with a 50 ms linear sweep from -15 to -5 degrees that repeats
     * until resetPinPosition. Each repeat restarts at -15, giving 20 sweeps per second, or 40
     * during a 2000 ms spin. The pivot height uses integer division here.
     */
    private void pinMovement() {

        manimPinMovement = new RotateAnimation(
                -15, -5,
                mivPointer.getWidth(),
                mivPointer.getHeight() / 2);

        long nStopPin = (long)kRound * 24 + 20;
        long l = (long) (kDuration * 1000 / (2*nStopPin));
        manimPinMovement.setDuration(50);
        manimPinMovement.setRepeatCount(Animation.INFINITE);
        manimPinMovement.setInterpolator(mActivity, android.R.interpolator.linear);
        manimPinMovement.setFillAfter(true);
        mivPointer.startAnimation(manimPinMovement);
    }

    /**
     * Win effect: the highlight fades in over 1000 ms, holds 1500 ms, then fades out over 1000 ms,
     * since the fade-out starts at offset 2500 ms, making 3500 ms per cycle, while the wheel stars
     * twinkle.
     */
    private void Sparkling(){
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(mnFadeinDuration);

        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(mnFadeinDuration+mnTimeBetween);
        fadeOut.setDuration(mnFadeOutDuration);

        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);
        animation.setRepeatCount(1);
        mivHighlightBracket.setAnimation(animation);
        // Twinkle!
        TwinkleAnimation twinkle = new TwinkleAnimation(mWheelStars, 500, 4, false);
        // The stars are shown before the twinkle starts and hidden again in its completion
        // listener.
        for (View v : mWheelStars) { v.setVisibility(View.VISIBLE);}
        twinkle.setOnTwinkleCompleteListener(new OnTwinkleCompleteListener() {
            @Override
            public void onTwinkleComplete(EventObject e) {
                for (View v : mWheelStars) { v.setVisibility(View.INVISIBLE);} // hide them again once done
                // In auto mode the next request is sent only after the win twinkle ends. Spins
                // that pay nothing skip Sparkling and continue from updateLastWin instead.
                ContinueAutoSpin();
            }
        });
        twinkle.randomExecute();
        mivHighlightBracket.startAnimation(animation);
    }

    /**
     * Post-spin refresh, also called by getDailyRequest when entries grew or bonus spins exist;
     * its updateLastWin step can start the next auto request.
     */
    private void Update() {
        // update result
        mtvCoinsLeft.setText(Integer.toString(StringConstant.userInfoInst.getAvailableCoins()));
        // update this spin status
        updateLastWin();
        // update bonus
        UpdateBonus(false);
        // update title
        if(isAdded()) {
            // Skipped when detached, since getResources needs an attached fragment; with pointsInc
            // true the entry counter animates.
            setActionBar(getResources().getString( R.string.heading_earn_entries), StringConstant.USER_EARNED_ENTRIES, true);
        }

        AnalyticsManager.getInstance().LogPrizeWheelSpun();

    }
    /**
     * Every paying unit triggers the sparkle, sound and firework. Any other unit clears the text
     * and plays the losing sound, with no sparkle, and continues auto mode directly.
     */
    private void updateLastWin() {
        // Null before the first spin response, as when getDailyRequest calls Update on returning
        // to the screen.
        if(mSpinWheelResult == null) {
            mtvLastWin.setText("");
        }
        else {
            switch ( mSpinWheelResult.getUnit() ){
                case PrizeWheelUnitEntries:
                    Sparkling();
                    mtvLastWin.setText(Integer.toString(mSpinWheelResult.getQuantity()));
                    PlaySoundEffects.playSound(mActivity, PlaySoundEffects.WONENTRIES);
                    fireCenterFirework();
                    break;
                case PrizeWheelUnitSpins:
                    Sparkling();
                    int i = mSpinWheelResult.getQuantity();
                    if(1 == i)
                    {
                        mtvLastWin.setText("1 " + getResources().getString(R.string.spin));
                    }
                    else
                    {
                        mtvLastWin.setText(Integer.toString(i) + getResources().getString(R.string.spins));
                    }
                    PlaySoundEffects.playSound(mActivity, PlaySoundEffects.WONSPINS);
                    fireCenterFirework();
                    break;
                case PrizeWheelUnitMultiplier:
                    Sparkling();
                    mtvLastWin.setText(Integer.toString(mSpinWheelResult.getQuantity()) + getResources().getString(R.string.x));
                    PlaySoundEffects.playSound(mActivity, PlaySoundEffects.WONMULTIPLER);
                    fireCenterFirework();
                    break;
                default:
                    mtvLastWin.setText("");
                    PlaySoundEffects.playSound(mActivity, PlaySoundEffects.SORRY);
                    ContinueAutoSpin();
            }
        }
    }
    /**
     * Shows the bonus spin count: 1 to 5 pick the matching digit image, 0 hides the number, its
     * label and the bonus stars, and any other value, such as 7 or a negative count, shows the six
     * image. Stars twinkle only when bTwinkle is true.
     */
    private void UpdateBonus(boolean bTwinkle) {
        // getResources throws on a detached fragment, and Update can reach this from an HTTP
        // callback after the fragment has left.
        if(isAdded()) {
            TwinkleAnimation twinkle = null;
            if(bTwinkle) {
                // Left null when not twinkling; every use of it sits inside the same bTwinkle
                // check, so the null value is never used.
                twinkle = new TwinkleAnimation(mBonusStars, 700, 4, false);
            }
            int nBonus = StringConstant.userInfoInst.getBonusSpins();
            switch (nBonus) {
                case 1:
                    mivBonus.setImageDrawable(getResources().getDrawable(R.drawable.one));
                    mivBonusNumber.setVisibility(View.VISIBLE);
                    mivBonus.setVisibility(View.VISIBLE);
                    // Twinkle!
                    if(bTwinkle) {
                        for (View v : mBonusStars) {
                            v.setVisibility(View.VISIBLE);
                        }
                        twinkle.setOnTwinkleCompleteListener(new OnTwinkleCompleteListener() {
                            @Override
                            public void onTwinkleComplete(EventObject e) {
                                for (View v : mBonusStars) {
                                    v.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                        twinkle.randomExecute();
                    }
                    break;
                case 2:
                    mivBonus.setImageDrawable(getResources().getDrawable(R.drawable.two));
                    mivBonusNumber.setVisibility(View.VISIBLE);
                    mivBonus.setVisibility(View.VISIBLE);
                    if(bTwinkle) {
                        for (View v : mBonusStars) {
                            v.setVisibility(View.VISIBLE);
                        }
                        twinkle.setOnTwinkleCompleteListener(new OnTwinkleCompleteListener() {
                            @Override
                            public void onTwinkleComplete(EventObject e) {
                                for (View v : mBonusStars) {
                                    v.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                        twinkle.randomExecute();
                    }
                    break;
                case 3:
                    mivBonus.setImageDrawable(getResources().getDrawable(R.drawable.three));
                    mivBonusNumber.setVisibility(View.VISIBLE);
                    mivBonus.setVisibility(View.VISIBLE);
                    if(bTwinkle) {
                        for (View v : mBonusStars) {
                            v.setVisibility(View.VISIBLE);
                        }
                        twinkle.setOnTwinkleCompleteListener(new OnTwinkleCompleteListener() {
                            @Override
                            public void onTwinkleComplete(EventObject e) {
                                for (View v : mBonusStars) {
                                    v.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                        twinkle.randomExecute();
                    }
                    break;
                case 4:
                    mivBonus.setImageDrawable(getResources().getDrawable(R.drawable.four));
                    mivBonusNumber.setVisibility(View.VISIBLE);
                    mivBonus.setVisibility(View.VISIBLE);
                    if(bTwinkle) {
                        for (View v : mBonusStars) {
                            v.setVisibility(View.VISIBLE);
                        }
                        twinkle.setOnTwinkleCompleteListener(new OnTwinkleCompleteListener() {
                            @Override
                            public void onTwinkleComplete(EventObject e) {
                                for (View v : mBonusStars) {
                                    v.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                        twinkle.randomExecute();
                    }
                    break;
                case 5:
                    mivBonus.setImageDrawable(getResources().getDrawable(R.drawable.five));
                    mivBonusNumber.setVisibility(View.VISIBLE);
                    mivBonus.setVisibility(View.VISIBLE);
                    if(bTwinkle) {
                        for (View v : mBonusStars) {
                            v.setVisibility(View.VISIBLE);
                        }
                        twinkle.setOnTwinkleCompleteListener(new OnTwinkleCompleteListener() {
                            @Override
                            public void onTwinkleComplete(EventObject e) {
                                for (View v : mBonusStars) {
                                    v.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                        twinkle.randomExecute();
                    }
                    break;
                case 0:
                    mivBonusNumber.setVisibility(View.INVISIBLE);
                    mivBonus.setVisibility(View.INVISIBLE);
                    for (View v : mBonusStars) {
                        v.setVisibility(View.INVISIBLE);
                    }
                    break;
                default:
                    mivBonus.setImageDrawable(getResources().getDrawable(R.drawable.six));
                    mivBonusNumber.setVisibility(View.VISIBLE);
                    mivBonus.setVisibility(View.VISIBLE);
                    if(bTwinkle) {
                        for (View v : mBonusStars) {
                            v.setVisibility(View.VISIBLE);
                        }
                        twinkle.setOnTwinkleCompleteListener(new OnTwinkleCompleteListener() {
                            @Override
                            public void onTwinkleComplete(EventObject e) {
                                for (View v : mBonusStars) {
                                    v.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                        twinkle.randomExecute();
                    }
                    break;
            }
        }
    }
    /**
     * Builds a firework popup centered on the screen from a list of three Rects, each used only to
     * carry four ints. Any failure is caught so the post-spin update carries on.
     */
    private void fireCenterFirework() {

        try {
            PopupFirework countdownPopup = new PopupFirework(mView.getContext(),
                    StringConstant.nScreenX / 2, StringConstant.nScreenY / 2, 100, 100);
            ArrayList<Rect> aStar = new ArrayList<>();
            // For a 1080 × 1920 screen, x = 60 and y = 1920 × 15 / 48 = 600; the multiplication
            // runs before the division.
            int x = StringConstant.nScreenX/18;
            int y = StringConstant.nScreenY * 15/48;
            int dx;
            int dy;
            double d;
            double d1;
            dx = 400;
            dy = -500;
            double degree = 30;
            {
                d = Math.toRadians(1.0 * degree) * dy;
                aStar.add(new Rect(x, y, dx, 0));

                // 60 degrees in radians times -500 is about -523, and the 120-degree value below
                // is about -1047. On the example screen the three Rects hold (60, 600, 400, 0),
                // (60, 600, 400, -523) and (60, 600, -400, -1047).
                d1 = Math.toRadians(2.0 * degree) * dy;
                aStar.add(new Rect(x, y, dx, (int) d1));

                d1 = Math.toRadians(4.0 * degree) * dy;
                aStar.add(new Rect(x, y, -dx, (int) d1));
            }

            countdownPopup.setArray(aStar);
            countdownPopup.show(0, StringConstant.nScreenX / 2, 0);
        }
        catch(Exception e){
           // Only logged, so a firework failure does not stop the last-win update.
           FunctionsHelper.Log((byte) 1, TAG, e);
        }

    }

    /**
     * Fetches daily and user status. A successful response with daily_status is saved as the
     * backup that onCreateView falls back on, then parsed.
     */
    private void getDailyRequest() {
        FunctionsHelper.Log((byte) 3, "PrizeWheelActivity", "getDailyRequest");
        RequestParams params = new RequestParams();
        // set params
        params.put("version", StringConstant.VERSION_API_LATEST);
        params.put("uuid", AppPref.getInstance().getUUID());

        MeldavoHttpClient.get("dailyStatus", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject mainFeedbackJson = new JSONObject(response);
                    if (mainFeedbackJson.has("daily_status")) {
                        AppPref.getInstance().setDailyStatusBackup(response);
                        AsyncDailyStatusRequest.getDailyStatus(mainFeedbackJson);
                    }
                    if (mainFeedbackJson.has("user_status")) {
                        AsyncUserStatusRequest.getUserStatus(mainFeedbackJson.getJSONObject("user_status"), mActivity);
                    }
                    // Update runs when earned entries rose above the last seen count, for example
                    // 40 stored and 45 now, which moves the baseline to 45, or when any bonus
                    // spins are held.
                    if (StringConstant.USER_EARNED_ENTRIES > mnEntries) {
                        mnEntries = StringConstant.USER_EARNED_ENTRIES;
                        Update();
                    } else if ( StringConstant.userInfoInst.getBonusSpins() > 0) {
                        Update();
                    }
                } catch (Exception e) {
                    FunctionsHelper.Log((byte) 1, TAG, e);
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                // retry later
                try {
                    // Each failure schedules another attempt 30 seconds later on the main looper,
                    // so retries continue until one succeeds.
                    final Handler hretryGetDailyRequest = new Handler();
                    hretryGetDailyRequest.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getDailyRequest();
                        }
                    }, 30000);
                    FunctionsHelper.Log((byte) 3, TAG, response);
                } catch (Exception ex) {
                    FunctionsHelper.Log((byte) 3, TAG, ex);
                }
            }

            @Override
            public void onFinish() {
                // Completed the request (either success or failure)
            }
        });
    }

    /**
     * Turns a vertical fling on the right half of the wheel into the same call a spin button press
     * makes.
     */
    private class SwipeDownGestureDetector extends  GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent event) {
            // Returning true from onDown lets GestureDetector keep tracking the gesture, so
            // onFling can fire.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // A fling that starts on the left half of the wheel is ignored.
                if (e1.getX() < mloWheel.getWidth()/2.0f ) {
                    // Left side of wheel
                    return false;
                }
                // More than 250 pixels of sideways drift rejects the fling.
                if(Math.abs(e1.getX() - e2.getX())> SWIPE_MAX_OFF_PATH) {
                    return false;
                }
                // Either vertical direction counts, since distance and speed are both absolute.
                // Example: starting at x 700 on a 1000-wide wheel and ending at x 650 (drift 50),
                // moving y from 200 to 500 (300 > 120) at 1500 pixels per second (> 200) calls
                // touchDown.
                if(Math.abs(e1.getY() - e2.getY()) > SWIPE_MIN_DISTANCE &&
                        Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY ) {
                    touchDown();
                }
            }
            catch (Exception e){
            }

            // Returns false in every case, including after starting a spin.
            return false;
        }
    }

    /**
     * Raw pixel and pixels-per-second thresholds for onFling, not scaled by screen density.
     */
    private static final float SWIPE_MIN_DISTANCE = 120;
    private static final float SWIPE_MAX_OFF_PATH = 250;
    private static final float SWIPE_THRESHOLD_VELOCITY = 200;

}
