/*
 * Drives a carousel of prize cards: a ViewPager with a tilting page effect, a countdown clock to
 * the next drawing, an entry button that leads into registration or a daily poll, and a Facebook
 * share that the server can credit with entries. Most state lives in static fields of
 * StringConstant. The drawing cycle is keyed on two of them: isDrawing and isWinnerAnnounced, read
 * as countdown (both false), drawing in progress (only isDrawing) and winner chosen (only
 * isWinnerAnnounced). One static CountDownTimer moves the cycle forward; its onFinish either
 * changes the flags locally or asks the server for dailyStatus through getDailyRequest(1).
 * initView must bind the views before the clock, card and click methods touch them.
 */
package com.meldavo.prize;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.adapters.PrizeItemAdapter;
import com.meldavo.base.BaseFragment;
import com.meldavo.controller.ActionController;
import com.meldavo.controller.ActionControllerFactory;
import com.meldavo.httpclient.AsyncDailyStatusRequest;
import com.meldavo.httpclient.AsyncRequest;
import com.meldavo.httpclient.AsyncUserStatusRequest;
import com.meldavo.httpclient.MeldavoHttpClient;
import com.meldavo.info.MiniRegActivity;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.Action;
import com.meldavo.models.AppPref;
import com.meldavo.models.ScratchTicket;
import com.meldavo.models.ScratchTicketAction;
import com.meldavo.popup.PopupCountdown;
import com.meldavo.popup.PopupPollSplash;
import com.meldavo.popup.PopupWinnerPrize;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FontsUtil;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.LTWProgressDialog;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.view.ViewHelper;
import com.pollfish.constants.Position;
import com.pollfish.main.PollFish;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is also its own click listener and popup callback; onRequestComplete with code 1
 * starts the Facebook login that ends in the feed dialog.
 */
public class PrizesActivity extends BaseFragment implements PopupCallBack<String>, View.OnClickListener {

	public static final String TAG = "PrizesActivity";

	/**
	 * Degrees of tilt per unit of page offset, so a page one position away from the centre is
	 * tilted by 55 degrees.
	 */
	private static final float ROT_MAX = 55.0f;

	/**
	 * Last rotation and translation computed by the transformer; they are overwritten for every
	 * page and otherwise only feed the logs.
	 */
	private float mRot;
	private float mTrans;

	/**
	 * Static so one countdown is shared by every instance; timeTicker cancels any earlier timer
	 * before creating a new one, and Update treats null as "clock not started".
	 */
	public static CountDownTimer timer;
	private TextView text_countDownClock;
	private TextView textView_EnteredToWin;

	private ImageButton img_btn_next;
	private ImageButton img_btn_prev;

	private LinearLayout btn_next;
	private LinearLayout btn_prev;

	private ImageView btn_free_earn;
	private ImageView btn_current_prize;

	private LinearLayout txt_current_prize;

	private PrizeItemAdapter prizeItemAdapter;

	private ViewPager mViewPager;

	private Handler mHandler;

	private Bundle mBundle;

	/**
	 * True on API 11 and later, where View layer types exist; below that, hidePreviousNext hides
	 * neighbour pages and the layer helpers return at once.
	 */
	private static final boolean API_11 = Build.VERSION.SDK_INT > 10;

	/**
	 * Kept between onCreateView calls so a recreated view can first be detached from its old
	 * parent.
	 */
	private View view;

	/**
	 * Receives Facebook session changes and opens the feed dialog once the session is open.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	
	/**
	 * Lets other code refresh the prize cards; an exception from the adapter is logged instead of
	 * propagated.
	 */
	public void notifyPrizeItemAdapter(){
		if(prizeItemAdapter != null)
			try{
				prizeItemAdapter.notifyDataSetChanged();
			}catch(Exception e){
				FunctionsHelper.Log((byte) 1, TAG, ":Exception notifying prizeItemAdapter=", e);
			}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FunctionsHelper.Log((byte) 2, TAG, "onCreate()");
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mBundle = savedInstanceState;
		FunctionsHelper.Log((byte) 2, TAG, "onCreateView()");
		// The cached view is removed from its previous parent; if the new inflate throws
		// InflateException, view keeps that old value (null on the first call), and that value is
		// returned.
		if(view != null){
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		try{
			view = inflater.inflate(R.layout.tab_activity_prizes, container, false);
		}
		catch (InflateException e) {
		}
		return view;
	}

	@Override 
	public void onActivityCreated(Bundle savedInstanceState) { 
		super.onActivityCreated(savedInstanceState);   
		try{
			// A failure in initView is logged so the fragment still opens; the Home event is
			// logged either way.
			initView();
		}catch(Exception e){
			FunctionsHelper.Log((byte) 1, TAG, ":initView() failed e=", e);
		}
		AnalyticsManager.getInstance().LogEvent("Home");
	}

	/**
	 * Refreshes the entry button and cards, then runs at most one deferred action: the winner
	 * popup when the user state is NOT_SEEN, a pending unseen scratch ticket, or the stored
	 * startup action.
	 */
	@Override
	public void onResume(){
		super.onResume();

		checkEntryAwarded();
		if(StringConstant.userInfoInst != null) {
			if(prizeItemAdapter != null)
				prizeItemAdapter.notifyDataSetChanged();

			if(StringConstant.userInfoInst.getUserState().equalsIgnoreCase("NOT_SEEN")) {
				// Posted to the view's queue so the popup runs after this resume pass; drawings of
				// type scratch_ticket get no popup here.
				getView().post(new Runnable() {
					public void run() {
						if(!StringConstant.userInfoInst.getDrawingType().equals("scratch_ticket")) {
							PopupWinnerPrize popup = new PopupWinnerPrize(mActivity);
							popup.show();
						}
					}
				});
			}else{
				ScratchTicket oTicket = FunctionsHelper.getScratchTicket();
				if(oTicket != null && !oTicket.isShown()){
					Handler handler = new Handler();
					handler.post(new Runnable(){
						public void run() {
							// The scratch_ticket action is created and stored in actionList on
							// first use, and the controller factory is created lazily, so a
							// controller can always be built for the action's type.
							Action oAction = (Action)StringConstant.actionList.get("scratch_ticket");
							if(oAction == null){
								oAction = new ScratchTicketAction();
								oAction.setName("scratch_ticket");
								oAction.setType("scratch_ticket");
								StringConstant.actionList.put("scratch_ticket", oAction);
							}
							if(StringConstant.actionControllerFactory == null)
								StringConstant.actionControllerFactory = new ActionControllerFactory();
							ActionController oActionController = StringConstant.actionControllerFactory.construct(mActivity, null, null, oAction.getType());
							oActionController.execute(mActivity, null, null, getView(), oAction);
						}
					});
				}else if(StringConstant.startupAction != null){
					Handler handler = new Handler();
					// Runs 500 ms later; the null test is repeated inside because the field is
					// static and may be cleared before the runnable runs.
					handler.postDelayed(new Runnable(){
						public void run() {
							if(StringConstant.startupAction != null){
								StringConstant.startupAction.setTabMarker("TAB_PRIZE");
								if(StringConstant.actionControllerFactory == null)
									StringConstant.actionControllerFactory = new ActionControllerFactory();
								ActionController oActionController = StringConstant.actionControllerFactory.construct(mActivity, null, null, StringConstant.startupAction.getType());
								oActionController.execute(mActivity, null, null, getView(), StringConstant.startupAction);
								AsyncRequest req = new AsyncRequest(mActivity);
								req.renderedServerAction(StringConstant.startupAction.getName());
								// Cleared after being executed and reported with
								// renderedServerAction, so each startup action runs only once.
								StringConstant.startupAction = null;
							}
						}}, 500);
				}
			}
		}

	}

	/**
	 * Reapplies the transformer and adapter and moves the wheel back to the current prize card.
	 */
	public void Update()
	{
		setupJazziness();

		setWheelToCurrentitem();
		// the drawing data may arrive after initView: the clock starts then
		if (timer == null)
			setDrawingTime();
	}	

	private void checkEntryAwarded() {
		// Picks earn-more once today's free entry is awarded, and free-entry otherwise, including
		// when no user info is loaded; errors such as an unbound button are logged.
		try {
			FunctionsHelper.Log((byte) 2, TAG, "checkEntryAwarded()");

			if(StringConstant.userInfoInst != null) {
				if(StringConstant.userInfoInst.getDailyEntryAwarded())
					btn_free_earn.setImageDrawable(getResources().getDrawable(R.drawable.btn_earn_more));
				else 
					btn_free_earn.setImageDrawable(getResources().getDrawable(R.drawable.btn_free_entry));
			}else{
				btn_free_earn.setImageDrawable(getResources().getDrawable(R.drawable.btn_free_entry));
			}
		} catch (Exception e) {
			FunctionsHelper.Log((byte) 1, TAG, ":checkEntryAwarded()", e);
		}

	}

	private void hidePreviousNext() {		
		FunctionsHelper.Log((byte) 2, TAG, "hidePreviousNext() --> mViewPager.getCurrentItem() = "+mViewPager.getCurrentItem());

		// Only below API 11: hides the pages tagged page(current+1) and page(current-1); when no
		// page has that tag the lookup yields null, and the resulting exception is logged at debug
		// level.
		if(!API_11) {
			try {
				mViewPager.findViewWithTag("page"+(mViewPager.getCurrentItem() + 1)).setVisibility(View.GONE);
			} catch (Exception e) {
				FunctionsHelper.Log((byte) 2, TAG, ":hidePreviousNext() --> +1 error findViewWithTag = ", e);
			}

			try {
				mViewPager.findViewWithTag("page"+(mViewPager.getCurrentItem() - 1)).setVisibility(View.GONE);
			} catch (Exception e) {
				FunctionsHelper.Log((byte) 2, TAG, ":hidePreviousNext() --> -1 error findViewWithTag = ", e);
			}
		}
	}

	private void initView() {
		// Binds every view from the inflated root, so view must be non-null, then sets up the
		// pager, listeners, clock, action bar and starting card in that order.
		FunctionsHelper.Log((byte) 2, TAG, "initView()");

		text_countDownClock = (TextView) view.findViewById(R.id.text_countDownClock);
		textView_EnteredToWin = (TextView) view.findViewById(R.id.textView_EnteredToWin);

		img_btn_next = (ImageButton) view.findViewById(R.id.img_btn_next);
		img_btn_prev = (ImageButton) view.findViewById(R.id.img_btn_prev);

		btn_next = (LinearLayout) view.findViewById(R.id.btn_next);
		btn_prev = (LinearLayout) view.findViewById(R.id.btn_prev);

		btn_free_earn =  (ImageView) view.findViewById(R.id.btn_free_earn);
		btn_current_prize = (ImageView) view.findViewById(R.id.btn_current_prize);

		txt_current_prize = (LinearLayout) view.findViewById(R.id.txt_current_prize);	

		text_countDownClock.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_BOLD));

		mViewPager = (ViewPager) view.findViewById(R.id.viewpager_wheel);

		setupJazziness();

		checkEntryAwarded();

		img_btn_next.setOnClickListener(this);
		img_btn_prev.setOnClickListener(this);

		btn_next.setOnClickListener(this);
		btn_prev.setOnClickListener(this);

		btn_free_earn.setOnClickListener(this);
		btn_current_prize.setOnClickListener(this);

		text_countDownClock.setOnClickListener(this);

		// Scrolling and selection both rehide neighbours for old devices; selection also shows the
		// selected page, plays the swipe sound and updates the bottom controls through
		// checkCurrentItem.
		mViewPager.setOnPageChangeListener(
				new ViewPager.OnPageChangeListener() {
					public void onPageScrollStateChanged(int state) {
					}
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						FunctionsHelper.Log((byte) 2, TAG, "onPageScrolled()");
						hidePreviousNext();
					}
					public void onPageSelected(int position) {
						FunctionsHelper.Log((byte) 2, TAG, "mViewPager --> onPageSelected() --> position = "+position);
						hidePreviousNext();

						try {
							mViewPager.findViewWithTag("page"+position).setVisibility(View.VISIBLE);
						} catch (Exception e) {
							FunctionsHelper.Log((byte) 2, TAG, "OnPageChangeListener() --> error findViewWithTag = " + e.getMessage());
						}
						PlaySoundEffects.playSound(mActivity, PlaySoundEffects.CARD_SWIPE);
						checkCurrentItem();
					}
				});
		// Called only after the clock and pager are bound, because it writes to both; with no
		// drawingModel loaded yet it does nothing and Update starts the clock later.
		setDrawingTime();
		setActionBar("", StringConstant.USER_EARNED_ENTRIES, false);
		
		setWheelToCurrentitem();

		mActivity.CheckAppUpgrade();
	}

	/**
	 * The image buttons and their surrounding layouts move the wheel in the same way: going back
	 * stops at index 0, going forward stops when the current index equals prize_items.size(), and
	 * each move then updates the controls.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
		case R.id.img_btn_next:{
			if(mViewPager.getCurrentItem() == StringConstant.prize_items.size())
				return;

			mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
			checkCurrentItem();
		} break;

		case R.id.img_btn_prev:{
			if(mViewPager.getCurrentItem() == 0)
				return;

			mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
			checkCurrentItem();
		} break;

		case R.id.btn_next:{
			if(mViewPager.getCurrentItem() == StringConstant.prize_items.size())
				return;

			mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
			checkCurrentItem();

		} break;

		case R.id.btn_prev:{
			if(mViewPager.getCurrentItem() == 0)
				return;

			mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
			checkCurrentItem();

		} break;

		case R.id.btn_current_prize:{
			PlaySoundEffects.playSound(mActivity, PlaySoundEffects.FREE_ENTRY);
			setWheelToCurrentitem();
		} break;

		case R.id.text_countDownClock:{
			// The countdown popup opens only before a winner is announced.
			if (!StringConstant.isWinnerAnnounced) {
				PlaySoundEffects.playSound(mActivity, PlaySoundEffects.POPUP);
				PopupCountdown countdownPopup = new PopupCountdown(mActivity);
				countdownPopup.show(v);
			}
		} break;

		case R.id.btn_free_earn:	

			// An empty stored UUID is treated as not registered and opens the registration screen.
			if(AppPref.getInstance().getUUID().equalsIgnoreCase("")){
				getActivity().startActivity(new Intent(getActivity(), MiniRegActivity.class));
				AnalyticsManager.getInstance().LogFreeEntry();
			}else{
				// Users whose status is not ltw_pch are also sent to registration; the break skips
				// the analytics events at the end of this case.
				if(StringConstant.userInfoInst != null && !StringConstant.userInfoInst.getPCHStatus().equals("ltw_pch")){
					getActivity().startActivity(new Intent(getActivity(), MiniRegActivity.class));
					AnalyticsManager.getInstance().LogFreeEntry();
					break;
				}
				if(StringConstant.userInfoInst != null){
					// Without today's entry, getDaily is requested and its success handler opens
					// the poll 1000 ms later; with the entry already awarded, the poll opens after
					// 500 ms and uses the dynamic path only while the poll is not completed.
					if(!StringConstant.userInfoInst.getDailyEntryAwarded()){
						StringConstant.onDynamicPath = true;
						getDailyRequest(0);	
						AnalyticsManager.getInstance().LogEvent("Earn More (Post Sign Up)");
					}else{
						//If DailyEntryAwarded and user hasn't completed survey try to load dynamic path
						if (!FunctionsHelper.isPollCompleted())
							StringConstant.onDynamicPath = true;

						mHandler = new Handler();
						mHandler.postDelayed(openDailyPoll, 500);
					}
				}
			}
			// Reached by the other paths, with the event picked from the user info and the awarded
			// flag.
			if(StringConstant.userInfoInst != null)
				if(StringConstant.userInfoInst.getDailyEntryAwarded())
					AnalyticsManager.getInstance().LogEvent("Earn More");
				else
					AnalyticsManager.getInstance().LogEvent("Earned Free Entry");
			else
				AnalyticsManager.getInstance().LogEvent("Free Entry (Not Signed In)");

			break;
		default :{}
		}
	}

	private void setupJazziness() {
		FunctionsHelper.Log((byte) 2, TAG, "setupJazziness()");

		// A negative margin of half the screen width lets neighbour cards overlap the centre one;
		// three offscreen pages per side stay attached. The adapter is created once and reused
		// when Update sets the pager up again.
		mViewPager.setPageTransformer(false, new RotateDownPageTransformer());
		mViewPager.setPageMargin(getResources().getDisplayMetrics().widthPixels / -2);
		mViewPager.setOffscreenPageLimit(3);

		if(prizeItemAdapter == null)
			prizeItemAdapter = new PrizeItemAdapter(mActivity, this);
		mViewPager.setAdapter(prizeItemAdapter);
	}

	public void setWheelToCurrentitem(){
		// The first prize of type 2 is treated as the current prize; index 0 is used when none
		// matches.
		mViewPager.setCurrentItem(getPrizeTypeIndex(2), true);			
	}

	public void setWheelToPrevLast(){
		// Same search for type 4, the card that setViewForWinnerAnnounced fills with the latest
		// winner or the prize descriptions.
		mViewPager.setCurrentItem(getPrizeTypeIndex(4), true);	
	}

	private void checkCurrentItem() {
		// On the current-prize card, shows the drawing label during a drawing and the entry button
		// otherwise; on any other card, shows only the button that returns to the current prize.
		FunctionsHelper.Log((byte) 2, TAG, "checkCurrentItem()");
		isDrawingProcessCompleted();

		if(isWheelOnCurrentPrize()){

			if (StringConstant.isDrawing){
				btn_current_prize.setVisibility(View.GONE);
				btn_free_earn.setVisibility(View.GONE);
				txt_current_prize.setVisibility(View.VISIBLE);
			}else{
				btn_current_prize.setVisibility(View.GONE);
				btn_free_earn.setVisibility(View.VISIBLE);
				txt_current_prize.setVisibility(View.GONE);
			}

		}else{
			btn_current_prize.setVisibility(View.VISIBLE);
			btn_free_earn.setVisibility(View.GONE);
			txt_current_prize.setVisibility(View.GONE);
		}

		// Leaving the winner-chosen state: isWinnerAnnounced is cleared and isDrawingCompleted
		// set, so a later call can let isDrawingProcessCompleted restart the countdown once the
		// model holds a positive time_to_drawing.
		if (!StringConstant.isDrawing && StringConstant.isWinnerAnnounced) {
			StringConstant.isWinnerAnnounced = false;
			StringConstant.isDrawingCompleted = true;
			PollFish.customInit(mActivity,"YOUR_POLLFISH_API_KEY", Position.TOP_LEFT, 0);//Init Pollfish SDK
			PollFish.hide();//Hide Pollfish SDK
		}
	}

	private void setActionBar(String title, int points, boolean pointsInc) {
		// A new action bar wrapper is built on each call; home-up is always turned off, and the
		// counter animates only when pointsInc is true.
		ActionBar actionBar = mActivity.getSupportActionBar();
		ActionBarMeldavo ltw_actionbar = new ActionBarMeldavo(mActivity, actionBar); // pass your actionbar as parameter
		ltw_actionbar.setActionBarTitle(title);
		ltw_actionbar.setActionBarPoints(points);
		ltw_actionbar.setActionBarHomeUp(false);


		if(pointsInc)
			ltw_actionbar.animateCounter();

	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	// requestFor: 0 = getDaily, 1 = dailyStatus
	private void getDailyRequest(final int requestFor) {

		// Both request types send version and uuid. getDaily credits today's entry and then opens
		// the daily poll. dailyStatus is asked for when a normal drawing timer ends, and its reply
		// decides whether the winner is shown.
		FunctionsHelper.Log((byte) 3,TAG,"getDailyRequest");

		RequestParams params = new RequestParams();

		params.put("version", StringConstant.VERSION_API_LATEST);
		params.put("uuid", AppPref.getInstance().getUUID());

		String path = null;
		if(requestFor == 0)
			path = "getDaily";
		else 
			path = "dailyStatus";

		MeldavoHttpClient.get(path, params, new AsyncHttpResponseHandler() {

			@Override public void onStart() {
				LTWProgressDialog.show(mActivity);
			}

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject mainFeedbackJson = new JSONObject(response);

					if(mainFeedbackJson != null){

						switch (requestFor) {
						case 0:
						{
							if (mainFeedbackJson.has("user_status")) {																		
								// The user status is applied before the action bar is rebuilt, so
								// the bar shows the updated entry count.
								AsyncUserStatusRequest.getUserStatus(mainFeedbackJson.getJSONObject("user_status"), mActivity);

								// update prize display
								setActionBar("", StringConstant.USER_EARNED_ENTRIES, false);
								btn_free_earn.setImageDrawable(getResources().getDrawable(R.drawable.btn_earn_more));
								
								mHandler = new Handler();
								mHandler.postDelayed(openDailyPoll, 1000);
							}
						} break;

						case 1:
						{
							if (mainFeedbackJson.has("daily_status")) {	

								// The raw response is stored as a backup before drawing_info is
								// read.
								AppPref.getInstance().setDailyStatusBackup(response);
								JSONObject drawing_infoJson = mainFeedbackJson.getJSONObject("daily_status").getJSONObject("drawing_info");
								if (drawing_infoJson.has("drawing_id")) {
									// A negative time_to_drawing means the server still reports
									// the drawing as running, so isDrawing stays true and
									// drawingProcess below starts another in-progress timer.
									if(drawing_infoJson.getInt("time_to_drawing") < 0) {
										StringConstant.isDrawing = true;
									} else {
										AsyncDailyStatusRequest.getDailyStatus(mainFeedbackJson);
										int nLen = StringConstant.earnRow.size();
										// When the parsed status leaves earnRow empty, the same
										// request is repeated in 60 s and the return skips
										// drawingProcess, so the flags stay as they were.
										if(nLen == 0){
											Handler hretryGetDailyRequest = new Handler();
											hretryGetDailyRequest.postDelayed(new Runnable(){
												@Override public void run() {
													getDailyRequest(requestFor);
												}}, 60000);	//retry in 60 seconds
											return;
										}
										setActionBar("", StringConstant.USER_EARNED_ENTRIES, false);
										prizeItemAdapter.notifyDataSetChanged();
										// The flags are set to winner chosen so that
										// drawingProcess shows the winner card.
										StringConstant.isDrawing = false;
										StringConstant.isWinnerAnnounced = true;
									}
								}
								// Runs for every daily_status reply, including one without
								// drawing_id, using whatever flags are current.
								drawingProcess();
							}
						} break;

						default:
							break;
						}
					}
				} catch (JSONException e) {
					// Parse and other errors only show the general error dialog; no retry is
					// scheduled on this path.
					FunctionsHelper.Log((byte) 1, TAG, e);
					FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops), mActivity.getResources().getString(R.string.error_general_problem), mActivity);
				} catch (Exception e) {
					FunctionsHelper.Log((byte) 1, TAG, e);
					FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops), mActivity.getResources().getString(R.string.error_general_problem), mActivity);
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				try {
					// The retry is scheduled before the body is parsed, so any failure, for either
					// request type, repeats the same request 60 s later even if no dialog can be
					// built.
					Handler hretryGetDailyRequest = new Handler();
					hretryGetDailyRequest.postDelayed(new Runnable(){
						@Override public void run() {
							getDailyRequest(requestFor);
						}}, 60000);	//retry in 60 seconds
					
					FunctionsHelper.Log((byte) 3, TAG, response);
					JSONObject mainFeedbackJson = new JSONObject(response);
					// A body with http_error_code shows the server's log_message and app_code; any
					// other body, or one that is not JSON, shows the generic HTTP error dialog.
					if (mainFeedbackJson.has("http_error_code"))
						try {
							FunctionsHelper.showErrorDialog(mainFeedbackJson.getString("log_message"), mainFeedbackJson.getString("app_code"), mActivity);
						} catch (Exception e2) {
						}
					else
						FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops), mActivity.getResources().getString(R.string.error_httprequest_problem), mActivity);
				}catch (JSONException e1) {
					FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops), mActivity.getResources().getString(R.string.error_httprequest_problem), mActivity);
				}catch(Exception e1){
					FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops), mActivity.getResources().getString(R.string.error_httprequest_problem), mActivity);
				}
			}

			@Override public void onFinish() {
				LTWProgressDialog.dismiss();
			}
		});

	}

	private int getPrizeTypeIndex(int _prize_Type) {
		// Linear search returning the first matching index, or 0 when prize_items is null, empty
		// or has no match. Example: types [4, 2, 1] with argument 2 give 1; argument 3 gives 0.
		int mIndex = 0;

		if(StringConstant.prize_items != null) {
			for(int nIndex = 0; nIndex < StringConstant.prize_items.size(); nIndex++) {
				if(StringConstant.prize_items.get(nIndex).getPrizeType() == _prize_Type) {
					mIndex = nIndex;
					break;
				}
			}
		}
		return mIndex;
	}

	private boolean isWheelOnCurrentPrize(){
		boolean result = false;
		// Reads the prize at the pager's current index; type 2 marks the current prize.
		if(StringConstant.prize_items.get(mViewPager.getCurrentItem()).getPrizeType() == 2)	
			result = true;

		return result;
	}

	public void setDrawingTime() {
		// Does nothing until drawingModel is loaded. With a positive id and time left, a forced
		// drawing starts a 16 s clock and a toast, but only in the countdown state; a normal
		// drawing starts the real countdown only when no timer is running. A non-positive id or
		// time goes straight to the drawing state. The clock and both special cards are refreshed
		// afterwards.
		if(StringConstant.drawingModel != null) {
			if(StringConstant.drawingModel.getDrawing_id() > 0 && StringConstant.drawingModel.getTime_to_drawing() > 0) {
				if(StringConstant.isForceDrawing){
					if(!StringConstant.isDrawing && !StringConstant.isWinnerAnnounced) {
						timeTicker(forceDrawingTime);
						Toast.makeText(mActivity, "Drawing starts in 15 Seconds.", Toast.LENGTH_LONG).show();
						// In the countdown state this only restyles the clock; the end of the 16 s
						// timer moves the cycle on.
						dummyDrawingProcess();
					}
				}else{
					if (timer == null && !StringConstant.isDrawing && !StringConstant.isWinnerAnnounced){	
						timeTicker(StringConstant.drawingModel.getTime_to_drawing());
						drawingProcess();
					}
				}
			} else {
				StringConstant.isDrawing = true;
				drawingProcess();
			}
			setClockText();
			setViewForDrawing();
			setViewForWinnerAnnounced();
		}
	}


	private void setClockText(){
		// Styles the clock for each of the three states; when both flags are true no branch
		// matches and the clock is left unchanged. In the countdown state the digits come from
		// onTick.
		if (!StringConstant.isDrawing && !StringConstant.isWinnerAnnounced) {
			text_countDownClock.setBackgroundResource(R.drawable.clock_bg_prizewheel);
			text_countDownClock.setTextAppearance(mActivity.getApplicationContext(), R.style.CountDownClockText);
			text_countDownClock.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_BOLD));
		} else if (StringConstant.isDrawing && !StringConstant.isWinnerAnnounced) {
			
			text_countDownClock.setBackgroundResource(R.drawable.clock_bg_drawing);
			text_countDownClock.setTextAppearance(mActivity.getApplicationContext(), R.style.CountDownWinnerText);
			text_countDownClock.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_NARROW_BOLD));
			text_countDownClock.setText("DRAWING IN PROGRESS");
			
			String txt = mActivity.getResources().getString(R.string.entered_to_win);
			// The entry count is appended as a coloured, underlined span and rendered through
			// Html.fromHtml.
			String next = "<font color='#e1d204'><u>"+" "+StringConstant.USER_EARNED_ENTRIES +"</u></font>";
			textView_EnteredToWin.setText(Html.fromHtml(txt+ " " + next));	
		} else if (!StringConstant.isDrawing && StringConstant.isWinnerAnnounced){
			text_countDownClock.setBackgroundResource(R.drawable.clock_bg_winner);
			text_countDownClock.setTextAppearance(mActivity.getApplicationContext(), R.style.CountDownWinnerText);
			text_countDownClock.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_NARROW_BOLD));
			text_countDownClock.setText("WINNER CHOSEN!");
		}
	}

	private void setViewForDrawing(){
		View tempView = null;
		// Looks up the card tagged with the Integer 2; if that page is not attached, nothing
		// changes. During a drawing both card faces turn purple with running frame animations;
		// otherwise the animations stop and the yellow styling and headings return.
		tempView = mViewPager.findViewWithTag(2);
		if(tempView != null){
			ImageView header_view_front_drawing = (ImageView) tempView.findViewById(R.id.header_view_front_drawing);
			ImageView header_view_back_drawing = (ImageView) tempView.findViewById(R.id.header_view_back_drawing);

			ImageView btn_info = (ImageView) tempView.findViewById(R.id.btn_info);
			ImageView btn_close = (ImageView) tempView.findViewById(R.id.btn_close);

			RelativeLayout header_view_front = (RelativeLayout) tempView.findViewById(R.id.header_view_front);
			RelativeLayout header_view_back = (RelativeLayout) tempView.findViewById(R.id.header_view_back);

			TextView heading_text_front = (TextView) tempView.findViewById(R.id.heading_text_front);
			TextView heading_text_back = (TextView) tempView.findViewById(R.id.heading_text_back);

			if(StringConstant.isDrawing) {

				// Drawing in progress
				header_view_front.setBackgroundResource(R.drawable.card_purple_top);
				btn_info.setBackgroundResource(R.drawable.card_purple_info);
				heading_text_front.setText("DRAWING IN PROGRESS!");	

				header_view_front_drawing.setVisibility(View.VISIBLE);
				header_view_front_drawing.setBackgroundResource(R.drawable.drawing_animation);
				AnimationDrawable frameAnimation = (AnimationDrawable) header_view_front_drawing.getBackground();
				frameAnimation.start();

				header_view_back.setBackgroundResource(R.drawable.card_purple_top);
				btn_close.setBackgroundResource(R.drawable.card_purple_close);

				header_view_back_drawing.setVisibility(View.VISIBLE);
				header_view_back_drawing.setBackgroundResource(R.drawable.drawing_animation);

				AnimationDrawable frameAnimation1 = (AnimationDrawable) header_view_back_drawing.getBackground();
				frameAnimation1.start();

				heading_text_front.setTextAppearance(mActivity.getApplicationContext(), R.style.PurpleCardTitle);
				heading_text_back.setTextAppearance(mActivity.getApplicationContext(), R.style.PurpleCardTitle);

				heading_text_front.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_NARROW_BOLD));
				heading_text_back.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_NARROW_BOLD));
			} else {
				AnimationDrawable frameAnimation = (AnimationDrawable) header_view_front_drawing.getBackground();
				frameAnimation.stop();

				AnimationDrawable frameAnimation1 = (AnimationDrawable) header_view_back_drawing.getBackground();
				frameAnimation1.stop();

				header_view_front.setBackgroundResource(R.drawable.card_yellow_top);
				btn_info.setBackgroundResource(R.drawable.card_yellow_info);
				heading_text_front.setText(R.string.prize_current_prize);

				header_view_back.setBackgroundResource(R.drawable.card_yellow_top);
				btn_close.setBackgroundResource(R.drawable.card_yellow_close);
				heading_text_back.setText("PRIZE DETAILS");

				heading_text_front.setTextAppearance(mActivity.getApplicationContext(), R.style.YellowCardTitle);
				heading_text_back.setTextAppearance(mActivity.getApplicationContext(), R.style.YellowCardTitle);

				heading_text_front.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_NARROW_BOLD));
				heading_text_back.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_NARROW_BOLD));
			}
		}	
	}

	private void setViewForWinnerAnnounced(){

		View tempView = null;
		// Looks up the card tagged with the Integer 4 and fills it from the prize of type 4: its
		// two descriptions while isWinnerAnnounced is true, and otherwise the winner's name and
		// location under LATEST WINNER.
		tempView = mViewPager.findViewWithTag(4);
		if(tempView != null){
			TextView heading_text_front = (TextView) tempView.findViewById(R.id.heading_text_front);
			TextView prize_sub_text = (TextView) tempView.findViewById(R.id.prize_sub_text);
			int prevLastIndex = getPrizeTypeIndex(4);
			if (StringConstant.isWinnerAnnounced) {
				heading_text_front.setText(R.string.prize_current_prize);

				prize_sub_text.setText(StringConstant.prize_items.get(prevLastIndex).getPrizeDescription1()
						+"\n"+StringConstant.prize_items.get(prevLastIndex).getPrizeDescription2());
			} else {
				heading_text_front.setText("LATEST WINNER");

				prize_sub_text.setText(StringConstant.prize_items.get(prevLastIndex).getPrizeWinnerName()
						+"\n"+StringConstant.prize_items.get(prevLastIndex).getPrizeWinnerLocation());
			}
		}
	}	

	private void drawingProcess() {

		// Applies the current flags to the screen; in the drawing state it also starts the timer
		// whose end leads to the next state.
		if(!StringConstant.isDrawing && !StringConstant.isWinnerAnnounced) {		

			setClockText();

		} else if (StringConstant.isDrawing && !StringConstant.isWinnerAnnounced) {	
			mActivity.resetEarnStack();
			mActivity.setCurrentTab(0);
			setClockText();

			checkCurrentItem();
			setWheelToCurrentitem();
			setViewForDrawing();

			// The clock-zero sound plays once per drawing; the flag is cleared again when the
			// winner is announced.
			if (!mbDrawingSound){
				PlaySoundEffects.playSound(mActivity, PlaySoundEffects.CLOCK_ZERO);
				mbDrawingSound = true;
			}

			// A negative time_to_drawing uses the fixed initial drawing delay. Otherwise the delay
			// is delay_after_drawing plus getRandomNumber(range); for example, a delay of 30000
			// and a range of 10000 give 30000 ms plus getRandomNumber(10000).
			if(StringConstant.drawingModel.getTime_to_drawing() < 0) {
				timeTicker(StringConstant.drawingModel.getDelay_after_initial_drawing_delay());
				FunctionsHelper.Log((byte) 2, "DRAWING DELAY", StringConstant.drawingModel.getDrawing_id()+"   "+StringConstant.drawingModel.getTime_to_drawing());
			} else {
				int delayAfterDrawingRange = (int)StringConstant.drawingModel.getDelay_after_drawing_range();
				long tempTimer = FunctionsHelper.getRandomNumber(delayAfterDrawingRange);
				timeTicker(StringConstant.drawingModel.getDelay_after_drawing() + tempTimer);
				FunctionsHelper.Log((byte) 2, "DRAWING IN PROCESS TIME", ""+ StringConstant.drawingModel.getDelay_after_drawing() + tempTimer);
			}

		} else if (!StringConstant.isDrawing && StringConstant.isWinnerAnnounced) {	
			mActivity.setCurrentTab(0);
			setClockText();

			// checkCurrentItem clears isWinnerAnnounced and sets isDrawingCompleted here, so
			// setViewForWinnerAnnounced below sees the flag as false and fills the card with the
			// latest winner's name and location.
			checkCurrentItem();
			setWheelToPrevLast();
			setViewForWinnerAnnounced();

			mbDrawingSound = false;
			PlaySoundEffects.playSound(mActivity, PlaySoundEffects.WINNER_ANNOUNCED);
			// The adapter's startUpdate is passed the parent of this fragment's root view.
			prizeItemAdapter.startUpdate((ViewGroup) view.getParent());
			
			// The dynamic path goes back to index 0 with no current action and is switched off.
			StringConstant.curDynamicPathIndex=0;
			StringConstant.curDynamicPathAction=null;
			StringConstant.onDynamicPath=false;
		} 
	}

	/**
	 * Remaining ms of a forced drawing; onTick subtracts 1000 per tick while isForceDrawing is
	 * set, and the value returns to 16000 when the forced cycle reaches the winner.
	 */
	private long forceDrawingTime = 16000;
	private boolean mbDrawingSound = false;

	/**
	 * Forced version of drawingProcess: the clock-zero sound plays on every call, the delay is
	 * always delay_after_drawing plus a random part, and reaching the winner state turns
	 * isForceDrawing off.
	 */
	private void dummyDrawingProcess() {

		if(!StringConstant.isDrawing && !StringConstant.isWinnerAnnounced) {		

			setClockText();

		} else if (StringConstant.isDrawing && !StringConstant.isWinnerAnnounced) {	

			mActivity.resetEarnStack();
			mActivity.setCurrentTab(0);

			setClockText();

			checkCurrentItem();
			setWheelToCurrentitem();
			setViewForDrawing();

			PlaySoundEffects.playSound(mActivity, PlaySoundEffects.CLOCK_ZERO);

			int delayAfterDrawingRange = (int)StringConstant.drawingModel.getDelay_after_drawing_range();
			long tempTimer = FunctionsHelper.getRandomNumber(delayAfterDrawingRange);
			timeTicker(StringConstant.drawingModel.getDelay_after_drawing() + tempTimer);

			FunctionsHelper.Log((byte) 2, "delay After Drawing Range", ""+delayAfterDrawingRange);
			FunctionsHelper.Log((byte) 2, "tempTimer", ""+tempTimer);
			FunctionsHelper.Log((byte) 2, "delay After Drawing ", ""+tempTimer);
			FunctionsHelper.Log((byte) 2, "DRAWING IN PROCESS TIME", ""+ StringConstant.drawingModel.getDelay_after_drawing() + tempTimer);	

		} else if (!StringConstant.isDrawing && StringConstant.isWinnerAnnounced) {	

			mActivity.setCurrentTab(0);
			setClockText();

			checkCurrentItem();
			setWheelToPrevLast();
			setViewForWinnerAnnounced();

			if(StringConstant.isForceDrawing){
				StringConstant.isForceDrawing = false;
				forceDrawingTime = 16000;
			}

			PlaySoundEffects.playSound(mActivity, PlaySoundEffects.WINNER_ANNOUNCED);
			prizeItemAdapter.startUpdate((ViewGroup) view.getParent());
			
			StringConstant.curDynamicPathIndex=0;
			StringConstant.curDynamicPathAction=null;
			StringConstant.onDynamicPath=false;
		}
	}

	private void isDrawingProcessCompleted(){
		// Restarts the cycle after a finished drawing once the model holds a positive
		// time_to_drawing: it refreshes both cards, starts the countdown and clears
		// isDrawingCompleted, and drawingProcess then restyles the clock if the flags are in the
		// countdown state.
		if(StringConstant.isDrawingCompleted && StringConstant.drawingModel.getTime_to_drawing() > 0){

			setViewForDrawing();
			setViewForWinnerAnnounced();

			timeTicker(StringConstant.drawingModel.getTime_to_drawing());
			StringConstant.isDrawingCompleted = false;
			drawingProcess();

		}
	}

	/**
	 * Starts the shared countdown for time ms with a one-second tick; the timer is created and
	 * started on each call.
	 */
	public void timeTicker(long time) {
		// if last timer wasn't cancelled; then cancel it
		if(timer != null) {
			timer.cancel();
			timer = null;
		}

		if(timer == null) {	
			timer = new CountDownTimer(time, 1000) {
				@Override
				public void onFinish() {	
					// The countdown ended: enter the drawing state and run either the forced or
					// the normal drawing process.
					if(!StringConstant.isDrawing && !StringConstant.isWinnerAnnounced) {
						StringConstant.isDrawing = true;
						if(StringConstant.isForceDrawing){
							dummyDrawingProcess();
						}else{
							drawingProcess();
						}
					} else if (StringConstant.isDrawing && !StringConstant.isWinnerAnnounced) {
						// if force drawing has triggered while drawing is in progress, autoshow the winner announced screen
						if(StringConstant.isForceDrawing){
							 StringConstant.isDrawing = false;
							 StringConstant.isWinnerAnnounced = true;
							 dummyDrawingProcess();
						}else{
							// At the end of a normal drawing the server is asked for dailyStatus,
							// and its reply decides whether the winner is shown.
							getDailyRequest(1);
						}
					}
				}

				@Override
				public void onTick(long millisUntilFinished) {
					// Splits the remaining ms into hours, minutes and seconds. Example: 3725000 ms
					// is 3725 s, which gives 1 h, 2 min and 5 s, shown as 01:02:05.
					int seconds = (int) (millisUntilFinished / 1000);
					int hours = seconds / 3600;
					int minutes = (seconds % 3600) / 60;
					seconds = seconds % 60;

					if(!StringConstant.isDrawing && !StringConstant.isWinnerAnnounced) {
						text_countDownClock.setText(String.format("%02d", hours)+":"+String.format("%02d", minutes)+":"+String.format("%02d", seconds));
						// Decrementing the model keeps time_to_drawing in step with the clock, so
						// setDrawingTime and isDrawingProcessCompleted read a current value.
						StringConstant.drawingModel.setTime_to_drawing(StringConstant.drawingModel.getTime_to_drawing() - 1000);
					}

					if(StringConstant.isForceDrawing)
						forceDrawingTime = forceDrawingTime - 1000;
				
				}
			};		
			timer.start();
		}
	}

	//////////////////////////////// DAILY Poll's ////////////////////////////////////////////
	
	private boolean up = false;

	/**
	 * Run after the entry flow: on the dynamic path it plays the splash sound and shows the poll
	 * splash, resetting the earn tab when the splash is dismissed; otherwise it resets the earn
	 * tab at once.
	 */
	private Runnable openDailyPoll = new Runnable(){
		@Override
		public void run() {
			if(StringConstant.onDynamicPath){
				PlaySoundEffects.playSound(mActivity, PlaySoundEffects.POLL_SPLASH);
				PopupPollSplash popup = new PopupPollSplash(mActivity);
				popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
			        @Override
			        public void onDismiss(DialogInterface dialog) {
			            mActivity.resetEarnTab();
			        }
			    });
				popup.show();
			}else{
				mActivity.resetEarnTab();
			}
		}
	};

	//////////////////////////////// SHARE WITH FB ////////////////////////////////////////////////
	
	public void shareFacebookRequest() {
		// Tells the server that a share happened so entries can be credited; publishFeedDialog
		// calls this once a post id comes back.
		RequestParams params = new RequestParams();
		params.put("version", StringConstant.VERSION_API_LATEST);
		params.put("uuid", AppPref.getInstance().getUUID());

		MeldavoHttpClient.post("shareFB", params, new AsyncHttpResponseHandler() {
			@Override public void onStart() {
				LTWProgressDialog.show(mActivity);
			}
			@Override
			public void onSuccess(String response) {
				FunctionsHelper.Log((byte) 3, TAG, response);

				try {
					JSONObject mainFeedbackJson = new JSONObject(response);
					// Only a true share_successful that comes with user_status updates the user,
					// plays the counter sound and animates the entry count; false is only sent to
					// analytics, and a missing key does nothing.
					if(mainFeedbackJson.has("share_successful")){
						boolean bResult = mainFeedbackJson.getBoolean("share_successful");
						if(bResult == true){
							if (mainFeedbackJson.has("user_status")) {																		
								AsyncUserStatusRequest.getUserStatus(mainFeedbackJson.getJSONObject("user_status"), mActivity);

								// update prize display							
								PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ENTRY_COUNTER);
								
								setActionBar("", StringConstant.USER_EARNED_ENTRIES, true);
								prizeItemAdapter.notifyDataSetChanged();
								AnalyticsManager.getInstance().LogEvent("Facebook Share Carousel", "Entries Earned", StringConstant.userInfoInst.getFbShareCompleted() ? "true":"false");

							}
						}else{
							AnalyticsManager.getInstance().LogEvent("Facebook Share Carousel", "Entries Earned", "false");
						}



					}										
				} catch (JSONException e) {
					FunctionsHelper.Log((byte) 1, TAG, e);
					FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops), mActivity.getResources().getString(R.string.entries_problem), mActivity);
				} catch (Exception e) {
					FunctionsHelper.Log((byte) 1, TAG, e);
					FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops), mActivity.getResources().getString(R.string.error_general_problem), mActivity);
				}
			}
			@Override
			public void onFailure(Throwable e, String response) {
				// The server's log_message is shown when http_error_code is present; unlike
				// getDailyRequest, no retry is scheduled.
				try {
					FunctionsHelper.Log((byte) 3, TAG, response);
					JSONObject mainFeedbackJson = new JSONObject(response);
					if (mainFeedbackJson.has("http_error_code"))
						FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops), mainFeedbackJson.getString("log_message"), mActivity);
					else
						FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops), mActivity.getResources().getString(R.string.error_general_problem), mActivity);
				}catch (JSONException e1) {
					FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops), mActivity.getResources().getString(R.string.error_general_problem), mActivity);
				}catch(Exception e1){
					FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops), mActivity.getResources().getString(R.string.error_general_problem), mActivity);
				}
			}

			@Override public void onFinish() {
				LTWProgressDialog.dismiss();
			}
		});
	}

	@Override
	public void onRequestComplete(String responseString, int requestCode) {
		FunctionsHelper.Log((byte) 2,responseString,""+requestCode);
		// Request code 1 starts the Facebook login; other codes are only logged.
		switch(requestCode){
		case 1: loginToFacebook();
		break;
		}
	}

	@Override 
	public void onSaveInstanceState(Bundle outState) { 
		try{
			super.onSaveInstanceState(outState);
		}catch(Exception e){
			FunctionsHelper.Log((byte) 1, TAG, e);
		}
		// Stores the active Facebook session in the saved state so it can be restored.
		Session session = Session.getActiveSession();
		Session.saveSession(session, outState); 
	}

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// The feed dialog opens only once the session reports itself open; every other state
			// is only logged.
			if (session.isOpened()) {
				FunctionsHelper.Log((byte) 2, TAG, "access_token = opened");	
				publishFeedDialog();
			}else{
				FunctionsHelper.Log((byte) 2, TAG, "access_token = failed"+session);	
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try{
			// Forwards login results to the active session; a missing session throws, and the
			// exception is logged.
			Session.getActiveSession().onActivityResult(mActivity, requestCode, resultCode, data);
		}catch(Exception e){
			FunctionsHelper.Log((byte) 1, TAG, e);
		}
	}

	private void loginToFacebook() {
		// With no active session, a new one is created and made active, and a cached token is
		// opened for read at once. A session that is neither opened nor closed is then opened for
		// read with the email permission; otherwise openActiveSession is called with login UI
		// allowed.
		Session session = Session.getActiveSession();
		if (session == null) {
			if (session == null)
				session = new Session(mActivity);

			Session.setActiveSession(session);

			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(mActivity).setCallback(statusCallback));
			}
		}
		if (!session.isOpened() && !session.isClosed()) {
			session.openForRead(new Session.OpenRequest(mActivity).setPermissions(Arrays.asList("email")).setCallback(statusCallback));
		} else {
			Session.openActiveSession(mActivity, true, statusCallback);
		}
	}

	private void publishFeedDialog() {

		Bundle params = new Bundle();		
		params.putString("name", StringConstant.facebookShareText.getFacebook_share_name());
		params.putString("caption", StringConstant.facebookShareText.getFacebook_share_caption());
		params.putString("description", StringConstant.facebookShareText.getFacebook_share_description());
		params.putString("link", StringConstant.facebookShareText.getFacebook_share_link());
		// The picture is the image of the current prize, the type 2 item found through
		// getPrizeTypeIndex.
		params.putString("picture", StringConstant.prize_items.get(getPrizeTypeIndex(2)).getPrizeImageUrl());

		WebDialog feedDialog = (
				new WebDialog.FeedDialogBuilder(mActivity, Session.getActiveSession(), params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {
						// Only a result carrying a post_id counts as a share and calls the server;
						// Cancel, the close button and errors are all logged as a skip.
						if (error == null) {
							final String postId = values.getString("post_id");
							if (postId != null) {
								shareFacebookRequest();
								AnalyticsManager.getInstance().LogEvent("Facebook Share");
								AnalyticsManager.getInstance().LogFacebookShare();
								
							} else {
								// User clicked the Cancel button							        	
								AnalyticsManager.getInstance().LogEvent("Facebook Skip");
							}
						} else if (error instanceof FacebookOperationCanceledException) {
							// User clicked the "x" button
							AnalyticsManager.getInstance().LogEvent("Facebook Skip");
						} else {
							// Generic, ex: network error
							AnalyticsManager.getInstance().LogEvent("Facebook Skip");
						}
					}
				}).build();
		feedDialog.show();		
	}
	
	private boolean isSmall(float positionOffset) {
		// Offsets within 0.0001 of zero count as zero, so a page at rest gets no tilt.
		return Math.abs(positionOffset) < 0.0001;
	}
	@TargetApi(11)
	private void manageLayer(View v, boolean enableHardware) {
		// On API 11 and later the layer type is switched only when it differs from the current
		// one.
		if (!API_11) return;
		final int layerType = enableHardware ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE;
		if (layerType != v.getLayerType())
			v.setLayerType(layerType, null);
	}
	@TargetApi(11)
	private void disableHardwareLayer() {
		// Returns every pager child to no layer on API 11 and later.
		if (!API_11) return;
		View view;
		for (int i = 0; i < mViewPager.getChildCount(); i++) {
			view = mViewPager.getChildAt(i);
			if (view.getLayerType() != View.LAYER_TYPE_NONE)
				view.setLayerType(View.LAYER_TYPE_NONE, null);
		}
	}

	/**
	 * Tilts each page about a pivot at its horizontal centre and bottom edge (top edge when up is
	 * true), and shifts it vertically by h − cos(rot) × h so the tilted card keeps its place.
	 */
	public class RotateDownPageTransformer implements ViewPager.PageTransformer {

		public void transformPage(View page, float positionOffset) {

			manageLayer(page, true);
			float effectOffset = isSmall(positionOffset) ? 0 : positionOffset;

			FunctionsHelper.Log((byte) 2, TAG, "transformPage() --> positionOffset = "+positionOffset);

			// Offsets below −1 use the same formula as the middle range; for example, −2 gives a
			// rotation of −110 degrees when up is false.
			if (positionOffset < -1) { // [-infinity,-1)
				mRot = (up ? -1 : 1) * (ROT_MAX * effectOffset);
				mTrans = (float) ((up ? -1 : 1) * (page.getMeasuredHeight() - (Math.cos(mRot * (Math.PI / 180)) * page.getMeasuredHeight())));
				ViewHelper.setPivotX(page, page.getMeasuredWidth() * 0.5f);
				ViewHelper.setPivotY(page, up ? 0f : page.getMeasuredHeight());
				ViewHelper.setTranslationY(page, mTrans);
				ViewHelper.setRotation(page, mRot);
			} else if (positionOffset <= 1) { // [-1,1]
				// Example with up false, offset 0.5 and a 400 px page: rot = 55 × 0.5 = 27.5°, cos
				// ≈ 0.887, so trans = 400 − 354.8 ≈ 45.2 px.
				mRot = (up ? -1 : 1) * (ROT_MAX * effectOffset);
				mTrans = (float) ((up ? -1 : 1) * (page.getMeasuredHeight() - (Math.cos(mRot * (Math.PI / 180)) * page.getMeasuredHeight())));
				ViewHelper.setPivotX(page, page.getMeasuredWidth() * 0.5f);
				ViewHelper.setPivotY(page, up ? 0f : page.getMeasuredHeight());
				ViewHelper.setTranslationY(page, mTrans);
				ViewHelper.setRotation(page, mRot);
			} else { // (1,+infinity]
				// Past offset 1 the angle is 55 − 55 × offset when up is false, so an offset of
				// 1.5 gives −27.5 degrees.
				mRot = (up ? 1 : -1) * (-ROT_MAX + (ROT_MAX * effectOffset));
				mTrans = (float) ((up ? -1 : 1) * (page.getMeasuredHeight() - (Math.cos(mRot * (Math.PI / 180)) * page.getMeasuredHeight())));
				ViewHelper.setPivotX(page, page.getMeasuredWidth() * 0.5f);
				ViewHelper.setPivotY(page, up ? 0f : page.getMeasuredHeight());
				ViewHelper.setTranslationY(page, mTrans);
				ViewHelper.setRotation(page, mRot);
			}

			FunctionsHelper.Log((byte) 2, TAG, "transformPage() --> mRot = " + mRot);
			FunctionsHelper.Log((byte) 2, TAG, "transformPage() --> mTrans = " + mTrans);
		}
	}

}
