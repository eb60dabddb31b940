/*
 * Shows the prize-claim choice screen, driven by the shared StringConstant.userInfoInst. onCreate
 * first calls init to bind views, fonts, the countdown text and click listeners. It then walks the
 * user's claim options and fills one of three option panels for each entry: paypal, check, or
 * anything else as prize. Each panel's values are kept in fields and a Bundle, which onClick
 * writes back into userInfoInst and hands to the matching detail activity, started for a result. A
 * RESULT_OK from that activity is passed up to this screen's caller before the screen finishes,
 * while the info, close, image and click-area views flip a ViewFlipper instead.
 */
package com.meldavo.info;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.flipanimation.AnimationFactory;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FontsUtil;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

import java.util.concurrent.ExecutionException;

public class PrizeChoiceOptionsActivity extends ActionBarActivity implements View.OnClickListener {
	/**
	 * Header, countdown and footer labels; init binds them and gives each its typeface.
	 */
	private TextView heading_text_front,heading_text_back,prize_sub_text,prize_detail_text,textView_remaining_days,textView_13_year_old,prize_choice_footer_txt1,prize_choice_footer_txt2;
	private TextView textView_option1,textView_option1AmountTxt,textView_option1BusinessDaysTxt;
	private TextView textView_option2,textView_option2AmountTxt,textView_option2BusinessDaysTxt;
	private TextView textView_option3,textView_option3_subText,textView_option3AmountTxt,textView_option3BusinessDaysTxt;

	/**
	 * Values of the last prize-type claim entry; onClick copies them into userInfoInst when option
	 * three is chosen.
	 */
	private String prizeAmount,prizeBusinessTime;
	private String checkAmount,checkBusinessTime;
	/**
	 * prizeBtnUrl and prizeBtnTxt are reused by every branch of the option loop, so they only hold
	 * a given entry's values while that iteration runs.
	 */
	private String PayalBusinessTime,paypalAmount,prizeBtnUrl,prizeBtnTxt;
	
	/**
	 * btn_info, btn_close, prize_image and click_area all lead to the same flip case in onClick.
	 */
	private ImageView btn_info,btn_close,prize_image,img_option3_winner_check;
	private RelativeLayout click_area;

	/**
	 * Bound as a ViewFlipper but stored as a View, so onClick casts it to ViewAnimator for the
	 * flip animation.
	 */
	private View view_filipper;
	private Button btn_option1Paypal,btn_option2Check,btn_option3Prize;
	/**
	 * One request code serves all three detail activities; onActivityResult checks it before
	 * closing this screen.
	 */
	private final int prizeOptionRequestCode = 1;
	
	/**
	 * Each bundle is created when its option type appears in the claim list, and it becomes the
	 * extras of the matching detail activity.
	 */
	private Bundle paypalBundle,checkBundle,prizeBundle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prize_choice_options);
		// init must run first, because the option loop below writes into the views it binds.
		init();
		
	  // Logic for option display....
		if(StringConstant.userInfoInst.getClaimOptions().size()>0){
			int i = 0;
			// Each claim entry is a String array read as [0] type, [1] amount, [2] business-time
			// text, [3] button image URL, [4] button label. If a type repeats, the later entry
			// overwrites the panel and bundle.
			while(i < StringConstant.userInfoInst.getClaimOptions().size()){
				String [] claim = null;
				claim = StringConstant.userInfoInst.getClaimOptions().get(i);
				
				// The type match ignores case, so "PayPal" and "paypal" both fill the first panel.
				if (claim[0].equalsIgnoreCase("paypal")) {
					 
					// display the relative layout in activity
					RelativeLayout rl = (RelativeLayout)findViewById(R.id.main_option_one_parent);
					rl.setVisibility(View.VISIBLE);
					// display the amont and business days....
					paypalAmount = claim[1];
					PayalBusinessTime = claim[2];
					prizeBtnUrl = claim[3];
					prizeBtnTxt = claim[4];
					
					textView_option1AmountTxt.setText("Amount: "+paypalAmount);
					textView_option1BusinessDaysTxt.setText(PayalBusinessTime);

					if (!prizeBtnUrl.isEmpty()) {
						// The button image downloads in the background. A failed load is only
						// logged, and the button keeps its layout background.
						loadButtonBackground(btn_option1Paypal, prizeBtnUrl);
					}
					// An empty label leaves the button with the text from its layout.
					if (!prizeBtnTxt.isEmpty()) {
						btn_option1Paypal.setText(prizeBtnTxt);
					}
				   
					// The option number comes from the entry's position in the list, not from the
					// panel, so a check listed first reads "OPTION 1" on panel two.
					textView_option1.setText("OPTION "+Integer.toString(i+1));
					
					// send the paypal amount to the next activity here...
					
					paypalBundle = new Bundle();
					// These keys carry the amount and time as extras to the PayPal detail
					// activity.
					paypalBundle.putString("PayalAmount", paypalAmount);
					paypalBundle.putString("PayalBusinessTime", PayalBusinessTime);

				}else if(claim[0].equalsIgnoreCase("check")){
					 checkAmount = claim[1];
					 checkBusinessTime = claim[2];
					 prizeBtnUrl = claim[3];
					 prizeBtnTxt = claim[4];
						
					// display the relative layout in activity
					RelativeLayout rl = (RelativeLayout)findViewById(R.id.main_option_two_parent);
					rl.setVisibility(View.VISIBLE);
					
					textView_option2AmountTxt.setText("Amount: "+checkAmount);
					textView_option2BusinessDaysTxt.setText(checkBusinessTime);
					
					if (!prizeBtnUrl.isEmpty()) {
						// Same background-image rule as the PayPal button: downloaded only when a
						// URL is given.
						loadButtonBackground(btn_option2Check, prizeBtnUrl);
					}
					if (!prizeBtnTxt.isEmpty()) {
						btn_option2Check.setText(prizeBtnTxt);
					}
				    
					textView_option2.setText("OPTION "+Integer.toString(i+1));
					
					
					// send the check amount to the next activity here...
					checkBundle = new Bundle();
					// Keys under which the check amount and time reach the check detail activity.
					checkBundle.putString("CheckAmount", checkAmount);
					checkBundle.putString("CheckBusinessTime", checkBusinessTime);
				}else{
					 // Fallback branch: any type other than paypal or check fills the third panel.
					 prizeAmount = claim[1];
					 prizeBusinessTime = claim[2];
					 prizeBtnUrl = claim[3];
					 prizeBtnTxt = claim[4];
						
					// display the relative layout in activity
					RelativeLayout rl = (RelativeLayout)findViewById(R.id.main_option_three_parent);
					rl.setVisibility(View.VISIBLE);
					
					textView_option3AmountTxt.setText("Amount: "+prizeAmount);
					textView_option3BusinessDaysTxt.setText(prizeBusinessTime);
					
					if (!prizeBtnUrl.isEmpty()) {
						loadButtonBackground(btn_option3Prize, prizeBtnUrl);
					}
					
					if (!prizeBtnTxt.isEmpty()) {
						btn_option3Prize.setText(prizeBtnTxt);
					}
				   
					textView_option3.setText("OPTION "+Integer.toString(i+1));
					
					// send the prize amount to the next activity here...
					prizeBundle = new Bundle();
					// Keys under which the prize amount and time reach the prize detail activity.
					prizeBundle.putString("PrizeAmount", prizeAmount);
					prizeBundle.putString("PrizeBusinessTime", prizeBusinessTime);
				}
				
				i++;
			}
			
			// Logic for image loading and text display...
			
			String sUrl = StringConstant.userInfoInst.getImgUrl();
			// One image URL feeds both the top prize image and the option-three image, and neither
			// is requested when the URL is null or empty.
			if (sUrl != null && !sUrl.isEmpty()) {
				Ion.with(this).load(sUrl).intoImageView(prize_image);
				Ion.with(this).load(sUrl).intoImageView(img_option3_winner_check);
			}
			
			// Joins the two descriptions with " or" and a line break, so "A" and "B" become "A or"
			// above "B". This text is only set when at least one option exists.
			prize_sub_text.setText(StringConstant.userInfoInst.getDec1()+" or\n"+StringConstant.userInfoInst.getDec2());
			textView_option3_subText.setText(StringConstant.userInfoInst.getDec1()+" or\n"+StringConstant.userInfoInst.getDec2());
		}
	
		// Action bar setup and the analytics event run even when the claim list is empty.
		setActionBar(getResources().getString(R.string.heading_prize_choice));
		AnalyticsManager.getInstance().LogEvent("Prize Claim Options");
	}

	private void init() {
		
		// Bind each label first, then give it its typeface below.
		heading_text_front = (TextView) findViewById(R.id.heading_text_front);
		heading_text_back = (TextView) findViewById(R.id.heading_text_back);
		prize_sub_text = (TextView) findViewById(R.id.prize_sub_text);
		prize_detail_text = (TextView) findViewById(R.id.prize_detail_text);
		textView_remaining_days = (TextView) findViewById(R.id.textView_remaining_days);
		textView_13_year_old = (TextView) findViewById(R.id.textView_13_year_old);
		prize_choice_footer_txt1 = (TextView) findViewById(R.id.prize_choice_footer_txt1);
		prize_choice_footer_txt2 = (TextView) findViewById(R.id.prize_choice_footer_txt2);
		
		textView_option1 = (TextView) findViewById(R.id.textView_option1);
		textView_option1AmountTxt = (TextView) findViewById(R.id.textView_option1AmountTxt);
		textView_option1BusinessDaysTxt = (TextView) findViewById(R.id.textView_option1BusinessDaysTxt);
		
		textView_option2 = (TextView) findViewById(R.id.textView_option2);
		textView_option2AmountTxt = (TextView) findViewById(R.id.textView_option2AmountTxt);
		textView_option2BusinessDaysTxt = (TextView) findViewById(R.id.textView_option2BusinessDaysTxt);
		
		textView_option3 = (TextView) findViewById(R.id.textView_option3);
		textView_option3_subText = (TextView) findViewById(R.id.textView_option3_subText);
		textView_option3AmountTxt = (TextView) findViewById(R.id.textView_option3AmountTxt);
		textView_option3BusinessDaysTxt = (TextView) findViewById(R.id.textView_option3BusinessDaysTxt);
		
		heading_text_front.setTypeface(FontsUtil.setFontFace(this,FontsUtil.PT_SANS_NARROW_BOLD));
		heading_text_back.setTypeface(FontsUtil.setFontFace(this,FontsUtil.PT_SANS_NARROW_BOLD));
		prize_sub_text.setTypeface(FontsUtil.setFontFace(this,FontsUtil.PT_SANS));
		prize_detail_text.setTypeface(FontsUtil.setFontFace(this,FontsUtil.HELVETICA));
		textView_remaining_days.setTypeface(FontsUtil.setFontFace(this,FontsUtil.HELVETICA_BOLD));
		textView_13_year_old.setTypeface(FontsUtil.setFontFace(this,FontsUtil.HELVETICA_ITALIC));
		prize_choice_footer_txt1.setTypeface(FontsUtil.setFontFace(this,FontsUtil.HELVETICA_BOLD));
		prize_choice_footer_txt2.setTypeface(FontsUtil.setFontFace(this,FontsUtil.HELVETICA));
		
		textView_option1.setTypeface(FontsUtil.setFontFace(this,FontsUtil.PT_SANS_BOLD));
		textView_option1AmountTxt.setTypeface(FontsUtil.setFontFace(this,FontsUtil.HELVETICA));
		textView_option1BusinessDaysTxt.setTypeface(FontsUtil.setFontFace(this,FontsUtil.HELVETICA_BOLD));

		textView_option2.setTypeface(FontsUtil.setFontFace(this,FontsUtil.PT_SANS_BOLD));
		textView_option2AmountTxt.setTypeface(FontsUtil.setFontFace(this,FontsUtil.HELVETICA));
		textView_option2BusinessDaysTxt.setTypeface(FontsUtil.setFontFace(this,FontsUtil.HELVETICA));
		
		textView_option3.setTypeface(FontsUtil.setFontFace(this,FontsUtil.PT_SANS_BOLD));
		textView_option3_subText.setTypeface(FontsUtil.setFontFace(this,FontsUtil.HELVETICA));
		textView_option3AmountTxt.setTypeface(FontsUtil.setFontFace(this,FontsUtil.HELVETICA));
		textView_option3BusinessDaysTxt.setTypeface(FontsUtil.setFontFace(this,FontsUtil.HELVETICA_BOLD));
		
		// Time left is the expiration time minus the current time in milliseconds, which
		// FunctionsHelper converts to days; a date already passed gives a negative difference.
		long dynamicExpirationDate = StringConstant.userInfoInst.getExpirationDate();
		Long tsLong = System.currentTimeMillis();
		int remainingDays = FunctionsHelper.convertMillisecondsToDays(dynamicExpirationDate-tsLong);
		// The count is wrapped in a colored font tag, so 5 days becomes "<font color='#e1d204'>
		// 5</font>".
		String coloredRemainingDays = "<font color='#e1d204'> "+remainingDays+"</font>";
		String prizeChoiceMainTxt = getResources().getString(R.string.prize_choice_main_txt);
		// The placeholder is replaced by plain string substitution, not String.format, so the font
		// tag survives for Html.fromHtml to render.
		textView_remaining_days.setText(Html.fromHtml(prizeChoiceMainTxt.replace("%1$d", coloredRemainingDays)));
		
		String prizeChoiceFooterTxt = getResources().getString(R.string.prize_choice_footer_txt1);
		// The footer's %1$s becomes "WITHIN", the colored count, then "DAYS", rendered through
		// Html.fromHtml.
		prize_choice_footer_txt1.setText(Html.fromHtml(prizeChoiceFooterTxt.replace("%1$s", "WITHIN "+coloredRemainingDays+" DAYS")));

		view_filipper = (ViewFlipper) findViewById(R.id.view_filipper);
		
		prize_image = (ImageView) findViewById(R.id.prize_image);
		img_option3_winner_check = (ImageView) findViewById(R.id.img_option3_winner_check);
		btn_info = (ImageView) findViewById(R.id.btn_info);
		btn_close = (ImageView) findViewById(R.id.btn_close);
		click_area = (RelativeLayout) findViewById(R.id.click_area);
		
		btn_option1Paypal = (Button) findViewById(R.id.btn_option1Paypal);
		btn_option2Check = (Button) findViewById(R.id.btn_option2Check);
		btn_option3Prize = (Button) findViewById(R.id.btn_option3Prize);
		
		// The activity itself listens for all seven views; onClick tells them apart by view id.
		btn_option1Paypal.setOnClickListener(this);
		btn_option2Check.setOnClickListener(this);
		btn_option3Prize.setOnClickListener(this);
		
		btn_info.setOnClickListener(this);
		btn_close.setOnClickListener(this);
		click_area.setOnClickListener(this);
		prize_image.setOnClickListener(this);
		
		btn_option1Paypal.setTypeface(FontsUtil.setFontFace(this,FontsUtil.PT_SANS_BOLD));
		btn_option2Check.setTypeface(FontsUtil.setFontFace(this,FontsUtil.PT_SANS_BOLD));
		btn_option2Check.setTypeface(FontsUtil.setFontFace(this,FontsUtil.PT_SANS_BOLD));
		
	}

	@Override
	public void onClick(View v) {
		Intent iPrize = null;
		// Flip targets share one case: a card-flip sound, then a RIGHT_LEFT flip of view_filipper.
		switch (v.getId()) {

		case R.id.prize_image:
		case R.id.btn_info:
		case R.id.btn_close:
		case R.id.click_area:
			PlaySoundEffects.playSound(this, PlaySoundEffects.CARD_FLIP);
			AnimationFactory.flipTransition((ViewAnimator) view_filipper, AnimationFactory.FlipDirection.RIGHT_LEFT);
			break;
		case R.id.btn_option1Paypal:
			AnalyticsManager.getInstance().LogEvent("Prize Option Chosen","Type","PayPal");
			PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
			// The shared user info keeps a readable choice such as "$50 Paypal" and the arrival
			// time before the detail screen opens.
			StringConstant.userInfoInst.setPrizeOptionSelected(paypalAmount+" Paypal");
			StringConstant.userInfoInst.setEstimatedArrivalTime(PayalBusinessTime);
			// pass the paypal amount here.....
			iPrize = new Intent(PrizeChoiceOptionsActivity.this,PrizeChoicePayPalActivity.class);
			iPrize.putExtras(paypalBundle);
			// Started for a result so that a completed claim can also close this screen.
			startActivityForResult(iPrize, prizeOptionRequestCode);
			break;
		case R.id.btn_option2Check:
			AnalyticsManager.getInstance().LogEvent("Prize Option Chosen","Type","Check");
			PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
			StringConstant.userInfoInst.setPrizeOptionSelected(checkAmount+" Check");
			StringConstant.userInfoInst.setEstimatedArrivalTime(checkBusinessTime);
			// pass the check amount here.....
			iPrize = new Intent(PrizeChoiceOptionsActivity.this,PrizeChoiceCheckActivity.class);
			iPrize.putExtras(checkBundle);
			startActivityForResult(iPrize, prizeOptionRequestCode);
			break;
		case R.id.btn_option3Prize:
			AnalyticsManager.getInstance().LogEvent("Prize Option Chosen","Type","Prize");
			PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
			// Stores the prize amount with a " Prize" suffix and its business time, just as the
			// other options do.
			StringConstant.userInfoInst.setPrizeOptionSelected(prizeAmount+" Prize");
			StringConstant.userInfoInst.setEstimatedArrivalTime(prizeBusinessTime);
			// pass the prize amount here.......
			iPrize = new Intent(PrizeChoiceOptionsActivity.this,PrizeChoiceAmazonActivity.class);
			iPrize.putExtras(prizeBundle);
			startActivityForResult(iPrize, prizeOptionRequestCode);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK under this request code closes the screen; any other outcome leaves the
		// user here to pick again.
		if (requestCode == prizeOptionRequestCode && resultCode == RESULT_OK) {
			Intent returnIntent = new Intent();
			// Passes success up to this screen's caller with an empty intent, then finishes.
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}

	private void loadButtonBackground(final Button button, String url) {
		// Ion fetches the bitmap asynchronously, and the callback sets it as the button background
		// once the download completes.
		Ion.with(this).load(url).asBitmap().setCallback(new FutureCallback<Bitmap>() {
			@Override
			public void onCompleted(Exception e, Bitmap result) {
				// On failure the stack trace is printed and the button is left unchanged.
				if (e != null) {
					e.printStackTrace();
					return;
				}
				button.setBackgroundDrawable(new BitmapDrawable(getResources(), result));
			}
		});
	}

	private void setActionBar(String title) {
		ActionBar actionBar;
		actionBar = getSupportActionBar();
		// The action bar wrapper sets the title, the user's earned-entry count from
		// StringConstant.USER_EARNED_ENTRIES, and the up arrow.
		ActionBarMeldavo ltw_actionbar = new ActionBarMeldavo(this, actionBar);
		ltw_actionbar.setActionBarTitle(title);
		ltw_actionbar.setActionBarPoints(StringConstant.USER_EARNED_ENTRIES);
		ltw_actionbar.setActionBarHomeUp(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		switch (item.getItemId()) {
		// Up plays the button sound and finishes without setting a result, so the caller receives
		// RESULT_CANCELED.
		case android.R.id.home:
			PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
			finish();
			flag = true;
			break;

		default:
			// Other menu items go to the default handling, whose return value is passed back.
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}
	
}
