/*
 * Builds the pages of a ViewPager of flippable prize cards from the static list
 * StringConstant.prize_items, choosing colours, texts and click behaviour by each item's prize
 * type. instantiateItem inflates a two-sided card for types 1 to 4 and a Facebook-share card for
 * type 5, and taps on the image, click area, info or close button flip the card through
 * AnimationFactory. For a type-2 card outside a drawing, a timed cycle alternates the front header
 * between two texts and two backgrounds, posted on mHandler and chained through
 * animateTextViewSlideOut, animateTextViewSlideIn and animateImageViewFladeIn. The cycle shares
 * mtvFront, mrlFront, mbCurrentPrize and mbHeaderAnimationStart with startUpdate, which can
 * restart it, and destroyItem, which stops it.
 */
package com.meldavo.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.koushikdutta.ion.Ion;
import com.meldavo.R;
import com.meldavo.flipanimation.AnimationFactory;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.jazzyviewpager.OutlineContainer;
import com.meldavo.models.AppPref;
import com.meldavo.popup.PopupPreLogin;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FontsUtil;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

public class PrizeItemAdapter extends PagerAdapter {
	public static final String TAG = "PrizeItemAdapter";
	private Activity mActivity;
	int[] imagesToShow = { R.drawable.card_yellow_top, R.drawable.card_green_top };
	/**
	 * True while the type-2 header shows the current-prize text; set when that card is built
	 * outside a drawing, flipped at the end of each slide-out, and read by animateImageViewFladeIn
	 * to pick the next background.
	 */
	private boolean mbCurrentPrize;
	/**
	 * Receives the fblogin request from the share button of a type-5 card.
	 */
	private PopupCallBack<String> fbCallBack;
	/**
	 * Header text and header layout of the most recently built type-2 card; every cycle step reads
	 * these fields afresh, so a rebuilt card takes over the running cycle.
	 */
	private TextView mtvFront;
	private RelativeLayout mrlFront;
	/**
	 * Reassigned by every instantiateItem call, whatever the type, so startUpdate acts on the
	 * drawing view of whichever page was built last.
	 */
	private ImageView mheader_view_front_drawing;
	/**
	 * Guards against a second cycle: set when the first delayed step is posted, cleared when
	 * destroyItem drops the type-2 page or when any cycle step finds StringConstant.isDrawing set.
	 */
	private boolean mbHeaderAnimationStart = false;
	/**
	 * Handler bound to the looper of the thread that constructs the adapter; all cycle steps are
	 * posted here, and destroyItem clears every pending one at once.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * The activity is used for inflation, resources, fonts, sounds and popups; the callback is
	 * used only by the share button.
	 */
	public PrizeItemAdapter(Activity paramActivity, PopupCallBack<String> fbClickCallback) {
		FunctionsHelper.Log((byte) 2, TAG, "PrizeItemAdapter()");
		mActivity = paramActivity;
		fbCallBack = fbClickCallback;
	}

	/**
	 * Builds and adds the page for position, reading the item from StringConstant.prize_items each
	 * time, so position must be below that list's size.
	 */
	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		FunctionsHelper.Log((byte) 2, TAG, "instantiateItem()");
		LayoutInflater li = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both layouts are inflated for every position, but only the one matching the prize type
		// is added to the pager and returned; the other is dropped.
		final View main_view = li.inflate(R.layout.list_item_prize, container, false);
		final View fb_view = li.inflate(R.layout.list_item_fbshare, container, false);

		// Overwrite the card width with a value calculated from its height, so the card keeps its aspect ratio.
		final RelativeLayout cardHolder = (RelativeLayout) main_view.findViewById(R.id.prize_card_front);
		final ImageView prize_image = (ImageView) main_view.findViewById(R.id.prize_image);

		// Kept invisible until the posted task below has resized it, so the card never shows at
		// its laid-out width.
		cardHolder.setAlpha(0);
		// Posted so it runs after the first layout pass; before that getHeight returns 0 and the
		// computed width would be 0 as well.
		cardHolder.post(new Runnable() {

			@Override
			public void run() {
				// The holder's parent must be a FrameLayout for this cast. Multiplying before
				// dividing keeps integer precision: a height of 1000 px gives 1000 * 1600 / 2500 =
				// 640 px, whereas 1600 / 2500 alone truncates to 0.
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cardHolder.getLayoutParams();
				// Card proportions are 1600x2500; scale the width from the measured height
				params.width = (cardHolder.getHeight() * 1600) / 2500;
				cardHolder.setLayoutParams(params);
				// the back of the card, its prize details, takes the same width
				main_view.findViewById(R.id.prize_card_back).getLayoutParams().width = params.width;

				// Fades the card in over 500 ms once it has its final width; fillAfter holds it at
				// full opacity afterwards.
				AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
				anim.setDuration(500);
				anim.setFillAfter(true);
				cardHolder.setAlpha(1);
				cardHolder.setAnimation(anim);

				// Nested post so the image is measured after the width change above has been laid
				// out.
				prize_image.post(new Runnable() {
					@Override
					public void run() {
						DisplayMetrics displayMetrics = mActivity.getResources().getDisplayMetrics();
						// Screen width in dp: for example 1600 px at density 2.0 gives 800 dp,
						// which passes the 720 dp test below.
						float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) prize_image.getLayoutParams();

						// Keep the aspect ratio if it's an exceptionally large device
						if (dpWidth >= 720) {
							// Height becomes two thirds of the measured width, for example 900 px
							// wide gives 600 px; below 720 dp the params are set back unchanged.
							params.height = (int) (prize_image.getWidth() * 0.66666666f);
						}
						prize_image.setLayoutParams(params);
					}
				});
			}
		});

		TextView heading_text_front = (TextView) main_view.findViewById(R.id.heading_text_front);
		TextView heading_text_back = (TextView) main_view.findViewById(R.id.heading_text_back);
		TextView prize_sub_text = (TextView) main_view.findViewById(R.id.prize_sub_text);
		TextView prize_sub_2ndwinner_text = (TextView) main_view.findViewById(R.id.prize_sub_2ndwinner_text);
		TextView prize_detail_text = (TextView) main_view.findViewById(R.id.prize_detail_text);

		ImageView doubleprize_image = (ImageView) main_view.findViewById(R.id.doubleprize_image);
		mheader_view_front_drawing = (ImageView) main_view.findViewById(R.id.header_view_front_drawing);
		ImageView header_view_back_drawing = (ImageView) main_view.findViewById(R.id.header_view_back_drawing);
		ImageView btn_info = (ImageView) main_view.findViewById(R.id.btn_info);
		ImageView btn_close = (ImageView) main_view.findViewById(R.id.btn_close);
		RelativeLayout header_view_front = (RelativeLayout) main_view.findViewById(R.id.header_view_front);
		RelativeLayout header_view_back = (RelativeLayout) main_view.findViewById(R.id.header_view_back);
		RelativeLayout click_area = (RelativeLayout) main_view.findViewById(R.id.click_area);
		String details = null;

		// Fill in string bullet points based on newlines
		String[] det = StringConstant.prize_items.get(position).getPrizeDetails().split("\n\n");
		// Each part gets the bullet string and two spaces, and every part but the last is followed
		// by a blank line, so parts A and B become bullet A, blank line, bullet B. A single part
		// takes the d == 0 branch and so keeps its trailing blank line. getPrizeDetails must not
		// be null, since split runs for every type.
		for (int d = 0; d < det.length; d++) {
			if (d == 0)
				details = mActivity.getResources().getString(R.string.bullet) + "  " + det[d] + "\n\n";
			else if (d == (det.length - 1))
				details = details + mActivity.getResources().getString(R.string.bullet) + "  " + det[d];
			else
				details = details + mActivity.getResources().getString(R.string.bullet) + "  " + det[d] + "\n\n";
		}

		// the Facebook card (type 5) carries a text in its image url
		String sUrl = StringConstant.prize_items.get(position).getPrizeImageUrl();
		// Ion shows the placeholder until the download finishes; a null or empty URL leaves the
		// image as the layout defines it.
		if (sUrl != null && !sUrl.isEmpty() && StringConstant.prize_items.get(position).getPrizeType() != 5)
			Ion.with(prize_image).placeholder(R.drawable.prize_placeholder).load(sUrl);
		// The type picks colours and texts: 1 and 4 orange, 3 teal, 2 yellow or purple during a
		// drawing, 5 the share card; any other type gets no styling and instantiateItem returns
		// null for it.
		switch (StringConstant.prize_items.get(position).getPrizeType()) {
			case 1:
				header_view_front.setBackgroundResource(R.drawable.card_orange_top);
				btn_info.setBackgroundResource(R.drawable.card_orange_info);
				heading_text_front.setText("WINNER: " + FunctionsHelper.getTime(
						StringConstant.prize_items.get(position).getPrizeDate(), "MMM d"));
				String str2ndWinnerName = StringConstant.prize_items.get(position).getPrizeSecondaryWinnerName();
				// With a second winner each winner gets its own line as name,location and the
				// double-prize badge is shown; otherwise the single winner's name and location are
				// split over two lines.
				if (str2ndWinnerName != null && !str2ndWinnerName.isEmpty()) {
					prize_sub_text.setText(StringConstant.prize_items.get(position).getPrizeWinnerName() + ","
							+ StringConstant.prize_items.get(position).getPrizeWinnerLocation());
					prize_sub_2ndwinner_text.setText(str2ndWinnerName + ","
							+ StringConstant.prize_items.get(position).getPrizeSecondaryWinnerLocation());
					prize_sub_2ndwinner_text.setVisibility(View.VISIBLE);
					doubleprize_image.setVisibility(View.VISIBLE);
				} else {
					prize_sub_text.setText(StringConstant.prize_items.get(position).getPrizeWinnerName() + "\n"
							+ StringConstant.prize_items.get(position).getPrizeWinnerLocation());
				}
				header_view_back.setBackgroundResource(R.drawable.card_orange_top);
				btn_close.setBackgroundResource(R.drawable.card_orange_close);
				heading_text_back.setText("PRIZE DETAILS");
				prize_detail_text.setText(details);
				heading_text_front.setTextAppearance(mActivity.getApplicationContext(), R.style.OrangeCardTitle);
				heading_text_back.setTextAppearance(mActivity.getApplicationContext(), R.style.OrangeCardTitle);
				break;
			case 4: // Latest winner
				// This Integer tag is replaced by the page string tag in the return block, so
				// destroyItem never matches it.
				main_view.setTag(4);
				header_view_front.setBackgroundResource(R.drawable.card_orange_top);
				btn_info.setBackgroundResource(R.drawable.card_orange_info);
				heading_text_front.setText("LATEST WINNER");
				String str2ndWinnerName1 = StringConstant.prize_items.get(position).getPrizeSecondaryWinnerName();
				if (str2ndWinnerName1 != null && !str2ndWinnerName1.isEmpty()) {
					prize_sub_text.setText(StringConstant.prize_items.get(position).getPrizeWinnerName() + ","
							+ StringConstant.prize_items.get(position).getPrizeWinnerLocation());
					prize_sub_2ndwinner_text.setText(str2ndWinnerName1 + ","
							+ StringConstant.prize_items.get(position).getPrizeSecondaryWinnerLocation());
					prize_sub_2ndwinner_text.setVisibility(View.VISIBLE);
					doubleprize_image.setVisibility(View.VISIBLE);
				} else {
					prize_sub_text.setText(StringConstant.prize_items.get(position).getPrizeWinnerName() + "\n"
							+ StringConstant.prize_items.get(position).getPrizeWinnerLocation());
				}
				header_view_back.setBackgroundResource(R.drawable.card_orange_top);
				btn_close.setBackgroundResource(R.drawable.card_orange_close);
				heading_text_back.setText("PRIZE DETAILS");
				prize_detail_text.setText(details);
				heading_text_front.setTextAppearance(mActivity.getApplicationContext(), R.style.OrangeCardTitle);
				heading_text_back.setTextAppearance(mActivity.getApplicationContext(), R.style.OrangeCardTitle);
				// Once the winner is announced this card switches to the current-prize heading and
				// descriptions while keeping its orange styling.
				if (StringConstant.isWinnerAnnounced) {
					heading_text_front.setText("CURRENT PRIZE");
					prize_sub_text.setText(StringConstant.prize_items.get(position).getPrizeDescription1() + "\n"
							+ StringConstant.prize_items.get(position).getPrizeDescription2());

				}
				break;
			case 3:
				header_view_front.setBackgroundResource(R.drawable.card_teal_top);
				btn_info.setBackgroundResource(R.drawable.card_teal_info);
				heading_text_front.setText(FunctionsHelper.getTime(StringConstant.prize_items.get(position)
						.getPrizeDate(), "EEEE', 'MMM d"));
				prize_sub_text.setText(StringConstant.prize_items.get(position).getPrizeDescription1() + "\n"
						+ StringConstant.prize_items.get(position).getPrizeDescription2());
				header_view_back.setBackgroundResource(R.drawable.card_teal_top);
				btn_close.setBackgroundResource(R.drawable.card_teal_close);
				heading_text_back.setText("PRIZE DETAILS");
				prize_detail_text.setText(details);
				heading_text_front.setTextAppearance(mActivity.getApplicationContext(), R.style.TealCardTitle);
				heading_text_back.setTextAppearance(mActivity.getApplicationContext(), R.style.TealCardTitle);
				break;
			case 2:
				// This Integer 2 tag survives, as the return block skips type 2, and destroyItem
				// uses it to find the card that owns the header cycle.
				main_view.setTag(2);
				btn_info.setBackgroundResource(R.drawable.card_yellow_info);
				heading_text_front.setText("CURRENT PRIZE");
				prize_sub_text.setText(StringConstant.prize_items.get(position).getPrizeDescription1() + "\n"
						+ StringConstant.prize_items.get(position).getPrizeDescription2());
				btn_close.setBackgroundResource(R.drawable.card_yellow_close);
				heading_text_back.setText("PRIZE DETAILS");
				prize_detail_text.setText(details);
				heading_text_front.setTextAppearance(mActivity.getApplicationContext(), R.style.YellowCardTitle);
				heading_text_back.setTextAppearance(mActivity.getApplicationContext(), R.style.YellowCardTitle);
				// During a drawing both faces turn purple and run the drawing_animation frames
				// behind their headers; the AnimationDrawable casts need that drawable to be an
				// animation-list.
				if (StringConstant.isDrawing) {
					header_view_front.setBackgroundResource(R.drawable.card_purple_top);
					btn_info.setBackgroundResource(R.drawable.card_purple_info);
					heading_text_front.setText("DRAWING IN PROGRESS!");
					mheader_view_front_drawing.setVisibility(View.VISIBLE);
					mheader_view_front_drawing.setBackgroundResource(R.drawable.drawing_animation);
					AnimationDrawable frameAnimationFront = (AnimationDrawable) mheader_view_front_drawing
							.getBackground();
					frameAnimationFront.start();

					header_view_back.setBackgroundResource(R.drawable.card_purple_top);
					btn_close.setBackgroundResource(R.drawable.card_purple_close);
					header_view_back_drawing.setVisibility(View.VISIBLE);
					header_view_back_drawing.setBackgroundResource(R.drawable.drawing_animation);
					AnimationDrawable frameAnimationBack = (AnimationDrawable) header_view_back_drawing
							.getBackground();
					frameAnimationBack.start();

					heading_text_front.setTextAppearance(mActivity.getApplicationContext(), R.style.PurpleCardTitle);
					heading_text_back.setTextAppearance(mActivity.getApplicationContext(), R.style.PurpleCardTitle);
					heading_text_front.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_NARROW_BOLD));
					heading_text_back.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_NARROW_BOLD));
				} else {
					// Publishes this card's header views to the fields the cycle reads and marks
					// the header as showing the current-prize text.
					mbCurrentPrize = true;
					mtvFront = heading_text_front;
					mrlFront = header_view_front;
					// The flag is read before it is set so only the first type-2 card built while
					// no cycle is pending posts one; a rebuilt card just hands over its views
					// through the fields.
					boolean bAlreadyRunning = mbHeaderAnimationStart;
					mbHeaderAnimationStart = true;
					// After 5 seconds the header text slides out and the background fades; each
					// slide-in schedules the next round, so the cycle repeats until isDrawing is
					// set or the card is removed.
					if (!bAlreadyRunning) mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							animateTextViewSlideOut(mtvFront, mrlFront);
							animateImageViewFladeIn(mrlFront);
						}
					}, 5000);

					// Outside a drawing the front drawing view is hidden and its background reset
					// to the plain yellow header.
					mheader_view_front_drawing.setBackgroundResource(R.drawable.card_yellow_top);
					mheader_view_front_drawing.setVisibility(View.GONE);
				}

				break;
			case 5:
				// Overwritten by the page string tag before the view is returned.
				fb_view.setTag(5);
				TextView fbshare_header_text = (TextView) fb_view.findViewById(R.id.fbshare_header_text);
				TextView fbshare_header_sub_text = (TextView) fb_view.findViewById(R.id.fbshare_header_sub_text);
				TextView fbshare_sub_text = (TextView) fb_view.findViewById(R.id.fbshare_sub_text);
				Button btn_fb_share = (Button) fb_view.findViewById(R.id.btn_fb_share);
				ImageView fb_share_plant = (ImageView) fb_view.findViewById(R.id.fb_share_plant);

				// Without user info, or before the share is completed, the card shows the
				// invitation texts from the description, MSRP and details fields; after completion
				// it shows texts taken from the image URL, date, winner location and winner name
				// fields of the same item.
				if (StringConstant.userInfoInst != null) {
					if (!StringConstant.userInfoInst.getFbShareCompleted()) {
						fbshare_header_text.setText(StringConstant.prize_items.get(position).getPrizeDescription1());
						fbshare_header_sub_text
								.setText(StringConstant.prize_items.get(position).getPrizeDescription2());
						fbshare_sub_text.setText(StringConstant.prize_items.get(position).getPrizeMsrp());
						btn_fb_share.setText(StringConstant.prize_items.get(position).getPrizeDetails());
						fb_share_plant.setImageResource(R.drawable.fb_share_plant);
						fbshare_header_text.setTextAppearance(mActivity.getApplicationContext(),
								R.style.FBCardTitleFalse);
						btn_fb_share.setTextAppearance(mActivity.getApplicationContext(), R.style.FBShareButtonTextFalse);
					} else {
						fbshare_header_text.setText(StringConstant.prize_items.get(position).getPrizeImageUrl());
						fbshare_header_sub_text.setText(StringConstant.prize_items.get(position).getPrizeDate());
						fbshare_sub_text.setText(StringConstant.prize_items.get(position).getPrizeWinnerLocation());
						btn_fb_share.setText(StringConstant.prize_items.get(position).getPrizeWinnerName());
						fb_share_plant.setImageResource(R.drawable.fb_share_plant_flower);
						heading_text_front.setTextAppearance(mActivity.getApplicationContext(), R.style.TealCardTitle);
						heading_text_back.setTextAppearance(mActivity.getApplicationContext(), R.style.TealCardTitle);
						fbshare_header_text.setTextAppearance(mActivity.getApplicationContext(), R.style.FBCardTitleTrue);
						btn_fb_share.setTextAppearance(mActivity.getApplicationContext(), R.style.FBShareButtonTextTrue);
					}
				} else {
					fbshare_header_text.setText(StringConstant.prize_items.get(position).getPrizeDescription1());
					fbshare_header_sub_text.setText(StringConstant.prize_items.get(position).getPrizeDescription2());
					fbshare_sub_text.setText(StringConstant.prize_items.get(position).getPrizeMsrp());
					btn_fb_share.setText(StringConstant.prize_items.get(position).getPrizeDetails());
					fb_share_plant.setImageResource(R.drawable.fb_share_plant);
					fbshare_header_text.setTextAppearance(mActivity.getApplicationContext(), R.style.FBCardTitleFalse);
					btn_fb_share.setTextAppearance(mActivity.getApplicationContext(), R.style.FBShareButtonTextFalse);
				}

				btn_fb_share.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
						if (!AppPref.getInstance().getUUID().equalsIgnoreCase("")) { // user is already logged in
							// and has not completed the Facebook share
							if (StringConstant.userInfoInst != null
								&& !StringConstant.userInfoInst.getFbShareCompleted())
								fbCallBack.onRequestComplete("fblogin", 1);
							else {
								// Reached when user info is missing or the share is already
								// completed.
								PopupPreLogin popuUpPreLogin = new PopupPreLogin(mActivity);
								popuUpPreLogin.show(0, 0, 0);
							}
						} else {
							// Reached when no UUID is stored.
							PopupPreLogin popuUpPreLogin = new PopupPreLogin(mActivity);
							popuUpPreLogin.show(0, 0, 0);
						}
					}
				});
				fbshare_header_text.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_BOLD));
				fbshare_header_sub_text.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS));
				fbshare_sub_text.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_ITALIC));
				btn_fb_share.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.HELVETICA_BOLD));
				break;
		}

		// The image, the click area and the info button all flip the card and log a Prize Details
		// event whose value is true only for a type-2 card; the close button flips without
		// logging. Each casts main_view to ViewAnimator, so the prize layout's root must be one.
		prize_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Bring the card to the top so that it hides the other layouts in the ViewPager
				main_view.bringToFront();
				PlaySoundEffects.playSound(mActivity, PlaySoundEffects.CARD_FLIP);
				AnimationFactory.flipTransition((ViewAnimator) main_view, AnimationFactory.FlipDirection.RIGHT_LEFT);
				AnalyticsManager.getInstance().LogEvent(
						"Prize Details",
						"Type",
						(2 == StringConstant.prize_items.get(position).getPrizeType() ? "true" : "false"));
			}
		});

		click_area.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				main_view.bringToFront();
				PlaySoundEffects.playSound(mActivity, PlaySoundEffects.CARD_FLIP);
				AnimationFactory.flipTransition((ViewAnimator) main_view, AnimationFactory.FlipDirection.RIGHT_LEFT);
				AnalyticsManager.getInstance().LogEvent(
						"Prize Details",
						"Type",
						(2 == StringConstant.prize_items.get(position).getPrizeType() ? "true" : "false"));
			}
		});

		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				main_view.bringToFront();
				PlaySoundEffects.playSound(mActivity, PlaySoundEffects.CARD_FLIP);
				AnimationFactory.flipTransition((ViewAnimator) main_view, AnimationFactory.FlipDirection.RIGHT_LEFT);
			}
		});

		btn_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				main_view.bringToFront();
				PlaySoundEffects.playSound(mActivity, PlaySoundEffects.CARD_FLIP);
				AnimationFactory.flipTransition((ViewAnimator) main_view, AnimationFactory.FlipDirection.RIGHT_LEFT);
				AnalyticsManager.getInstance().LogEvent(
						"Prize Details",
						"Type",
						(2 == StringConstant.prize_items.get(position).getPrizeType() ? "true" : "false"));
			}
		});

		heading_text_front.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_NARROW_BOLD));
		heading_text_back.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_NARROW_BOLD));
		prize_sub_text.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS));
		prize_detail_text.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.HELVETICA));
		// Types 1 to 4 return the two-sided card, type 5 returns the share card, and any other
		// type adds nothing and returns null.
		if (StringConstant.prize_items.get(position).getPrizeType() == 2
			|| StringConstant.prize_items.get(position).getPrizeType() == 1
			|| StringConstant.prize_items.get(position).getPrizeType() == 4
			|| StringConstant.prize_items.get(position).getPrizeType() == 3) {
			// Every returned page gets the string tag page plus position, except type 2, which
			// keeps its Integer tag for destroyItem.
			if (StringConstant.prize_items.get(position).getPrizeType() != 2)
				main_view.setTag("page" + position);
			((ViewPager) container).addView(main_view);
			return main_view;
		} else if (StringConstant.prize_items.get(position).getPrizeType() == 5) {
			fb_view.setTag("page" + position);
			((ViewPager) container).addView(fb_view);
			return fb_view;
		}
		return null;
	}

	/**
	 * POSITION_NONE makes the pager destroy and rebuild every page on each notifyDataSetChanged,
	 * so cards pick up changed StringConstant flags such as isDrawing or isWinnerAnnounced.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * Removes the page; for the type-2 card it also cancels the pending cycle steps and clears the
	 * guard, so a later instantiateItem or startUpdate can begin a fresh cycle.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object obj) {
		((ViewPager) container).removeView((View) obj);
		// Stops the header cycle of a removed type-2 card; instantiateItem starts it again.
		if (Integer.valueOf(2).equals(((View) obj).getTag())) {
			// Passing null removes every pending callback and message on this handler, not only
			// the header runnables.
			mHandler.removeCallbacksAndMessages(null);
			mbHeaderAnimationStart = false;
		}
	}

	/**
	 * Page count follows the shared list; a null list yields an empty pager and a log entry.
	 */
	@Override
	public int getCount() {
		if (StringConstant.prize_items != null)
			return StringConstant.prize_items.size();
		else {
			FunctionsHelper.Log((byte) 1, TAG, ":StringConstant.prize_items was null");
			return 0;
		}
	}

	/**
	 * Pages may arrive wrapped in an OutlineContainer, so the page object is matched against the
	 * wrapper's first child instead of the wrapper itself.
	 */
	@Override
	public boolean isViewFromObject(View view, Object obj) {
		if (view instanceof OutlineContainer) {
			return ((OutlineContainer) view).getChildAt(0) == obj;
		} else {
			return view == obj;
		}
	}

	/**
	 * Runs before each pager update; restarts the header cycle after destroyItem stopped it,
	 * provided the header last showed the current-prize text, no drawing is running and no cycle
	 * is pending.
	 */
	@Override
	public void startUpdate(ViewGroup container) {
		super.startUpdate(container);
		if (mbCurrentPrize && !StringConstant.isDrawing && !mbHeaderAnimationStart) {
			mbHeaderAnimationStart = true;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					animateTextViewSlideOut(mtvFront, mrlFront);
					animateImageViewFladeIn(mrlFront);
				}
			}, 5000);

			mheader_view_front_drawing.setBackgroundResource(R.drawable.card_yellow_top);
			mheader_view_front_drawing.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs together with each slide-out, before that slide-out's end flips mbCurrentPrize: while
	 * the header shows the current-prize text it switches the background to green, otherwise back
	 * to yellow, then fades the layout from 0.7 to full opacity over 4000 ms. Once a drawing has
	 * begun it clears the guard and returns, ending the cycle.
	 */
	private void animateImageViewFladeIn(final RelativeLayout rl) {
		if (StringConstant.isDrawing) {
			mbHeaderAnimationStart = false;
			return;
		}

		if (mbCurrentPrize) {
			Animation animFadeout = new AlphaAnimation(1.0f, 0.7f);
			animFadeout.setDuration(4000);

			rl.setBackgroundResource(R.drawable.card_green_top);

			Animation animFadein = new AlphaAnimation(0.7f, 1.0f);
			animFadein.setDuration(4000);

			// Only the fade-in is added to the set, which repeats once and holds its final state.
			AnimationSet animation = new AnimationSet(false);
			animation.addAnimation(animFadein);
			animation.setRepeatCount(1);
			animation.setFillAfter(true);
			rl.setAnimation(animation);
			rl.startAnimation(animation);
		} else {
			Animation animFadeout = new AlphaAnimation(1.0f, 0.7f);
			animFadeout.setDuration(4000);

			rl.setBackgroundResource(R.drawable.card_yellow_top);

			Animation animFadein = new AlphaAnimation(0.7f, 1.0f);
			animFadein.setDuration(4000);

			AnimationSet animation = new AnimationSet(false);
			animation.addAnimation(animFadein);
			animation.setRepeatCount(1);
			animation.setFillAfter(true);
			rl.setAnimation(animation);
			rl.startAnimation(animation);
		}

	}

	/**
	 * Slides the header text out over 1000 ms; when it ends, the text and style swap between
	 * CURRENT PRIZE in yellow and Or Choose $500 in teal, mbCurrentPrize flips, and the text
	 * slides back in. Once a drawing has begun it clears the guard and returns instead.
	 */
	private void animateTextViewSlideOut(final TextView tvFront, final RelativeLayout rlFront) {
		if (StringConstant.isDrawing) {
			mbHeaderAnimationStart = false;
			return;
		}

		Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.slide_out_left);
		anim.setDuration(1000);
		tvFront.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override // Animation Listener
			public void onAnimationStart(Animation arg0) {
			}

			@Override // Animation Listener
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override // Animation Listener
			public void onAnimationEnd(Animation arg0) {
				// One round traced: with CURRENT PRIZE shown and mbCurrentPrize true, the fade has
				// set green and this branch sets Or Choose $500 and false; the next round sets
				// yellow and restores CURRENT PRIZE with true.
				if (mbCurrentPrize) {
					tvFront.setText("Or Choose $500");
					tvFront.setTextAppearance(mActivity.getApplicationContext(), R.style.TealCardTitle);
					mbCurrentPrize = false;
				} else {
					tvFront.setText("CURRENT PRIZE");
					tvFront.setTextAppearance(mActivity.getApplicationContext(), R.style.YellowCardTitle);
					mbCurrentPrize = true;
				}

				animateTextViewSlideIn(tvFront, rlFront);
			}
		});

	}

	/**
	 * Slides the text back in over 1000 ms and, when done, schedules the next round 5000 ms later,
	 * so one round spans about 7 seconds of slides and pause. A drawing clears the guard and stops
	 * the cycle here too.
	 */
	private void animateTextViewSlideIn(final TextView tvFront, final RelativeLayout rlFront) {
		if (StringConstant.isDrawing) {
			mbHeaderAnimationStart = false;
			return;
		}

		Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_left);
		anim.setDuration(1000);
		tvFront.startAnimation(anim);

		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override // Animation Listener
			public void onAnimationStart(Animation arg0) {
			}

			@Override // Animation Listener
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override // Animation Listener
			public void onAnimationEnd(Animation arg0) {

				/*
				 * Postpone animation for a while
				 */
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Reads the fields rather than this method's parameters, so after a page
						// rebuild the next round animates the new card's views.
						animateTextViewSlideOut(mtvFront, mrlFront);
						animateImageViewFladeIn(mrlFront);
					}
				}, 5000);
			}
		});
	}
}
