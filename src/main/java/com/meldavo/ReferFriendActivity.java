package com.meldavo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;
import com.koushikdutta.ion.Ion;
import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.models.ReferFriendAction;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FacebookHelper;
import com.meldavo.util.FontsUtil;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

/**
 * Invite screen: the user asks friends to join, through each channel the refer-a-friend action
 * (StringConstant.rafAction, from the daily status) enables. Facebook posts the action's feed
 * dialog through FacebookHelper (which reports the share to the server); SMS, email and Twitter
 * hand the action's texts to the apps that send them. Started by ReferFriendActionController (extra
 * "isexcludedfromdynamicpath"), the friends screen and the friend list; leaving it moves the
 * compound or dynamic path on as the web ad screen does.
 */
public class ReferFriendActivity extends ActionBarActivity implements View.OnClickListener {

	private static final String TAG = "ReferFriendActivity";

	private ReferFriendAction moAction;
	/**
	 * Set only from the "isexcludedfromdynamicpath" extra. When true, leave() does not advance the
	 * dynamic path, but it still advances the compound path.
	 */
	private boolean mbIsExludeFromDynamicPath = false;
	/**
	 * Close, back and home all call leave(). This flag makes only the first call post a path state
	 * and finish.
	 */
	private boolean mbLeaving = false;
	/**
	 * Kept so that a FacebookHelper created later, on the first Facebook tap, restores from the
	 * same bundle that onCreate received.
	 */
	private Bundle mSavedInstanceState;
	/**
	 * Created in init() when the Facebook button is shown, otherwise on the first Facebook tap. It
	 * stays null while neither has happened.
	 */
	private FacebookHelper mfbHelper;

	private ImageView mivImage;
	private TextView mtvTitle, mtvCode, mtvNoChannels;
	private Button mbtnFacebook, mbtnSms, mbtnEmail, mbtnTwitter;
	private ImageButton mbtnClose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refer_friend);
		mSavedInstanceState = savedInstanceState;

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A missing extra or a missing bundle both leave the path unexcluded.
			mbIsExludeFromDynamicPath = bundle.getBoolean("isexcludedfromdynamicpath", false);
		}

		setActionBar(getResources().getString(R.string.raf_invite_heading));

		// The action is not passed in; it is the one the daily status named "raf_action".
		if (StringConstant.rafAction instanceof ReferFriendAction) {
			moAction = (ReferFriendAction) StringConstant.rafAction;
		} else {
			moAction = null;
			// Without an action the screen still works: SMS, email and Twitter are offered with
			// the default texts, and Facebook is hidden.
			FunctionsHelper.Log((byte) 1, TAG, "No refer-a-friend action; using the default invite texts");
		}

		init();
		AnalyticsManager.getInstance().LogEvent("Refer A Friend");
	}

	private void init() {
		mivImage = (ImageView) findViewById(R.id.raf_image);
		mtvTitle = (TextView) findViewById(R.id.raf_title);
		mtvCode = (TextView) findViewById(R.id.raf_code_txt);
		mtvNoChannels = (TextView) findViewById(R.id.raf_no_channels_txt);
		mbtnFacebook = (Button) findViewById(R.id.btn_raf_facebook);
		mbtnSms = (Button) findViewById(R.id.btn_raf_sms);
		mbtnEmail = (Button) findViewById(R.id.btn_raf_email);
		mbtnTwitter = (Button) findViewById(R.id.btn_raf_twitter);
		mbtnClose = (ImageButton) findViewById(R.id.raf_close);

		mtvTitle.setTypeface(FontsUtil.setFontFace(this, FontsUtil.PT_SANS_BOLD));
		mtvCode.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		mtvNoChannels.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		mbtnFacebook.setTypeface(FontsUtil.setFontFace(this, FontsUtil.PT_SANS_BOLD));
		mbtnSms.setTypeface(FontsUtil.setFontFace(this, FontsUtil.PT_SANS_NARROW_BOLD));
		mbtnEmail.setTypeface(FontsUtil.setFontFace(this, FontsUtil.PT_SANS_NARROW_BOLD));
		mbtnTwitter.setTypeface(FontsUtil.setFontFace(this, FontsUtil.PT_SANS_NARROW_BOLD));

		// Title and picture
		String sTitle = moAction != null ? moAction.getTitle() : null;
		// A title of only spaces counts as empty and falls back to the default title.
		mtvTitle.setText(isEmpty(sTitle) ? getResources().getString(R.string.raf_invite_default_title) : sTitle);

		String sImageUrl = moAction != null ? moAction.getImageUrl() : null;
		if (!isEmpty(sImageUrl)) {
			mivImage.setVisibility(View.VISIBLE);
			Ion.with(mivImage).load(sImageUrl);
		} else {
			mivImage.setVisibility(View.GONE);
		}

		// The user's own code, which friends enter when they sign up
		String sCode = getReferCode();
		if (!isEmpty(sCode)) {
			// The code is the format argument of the string, so the resource must hold one
			// placeholder.
			mtvCode.setText(getResources().getString(R.string.raf_invite_your_code, sCode));
			mtvCode.setVisibility(View.VISIBLE);
		} else {
			mtvCode.setVisibility(View.GONE);
		}

		// One button per enabled channel. Facebook needs the action's feed texts, so it is offered
		// only with an action.
		boolean bFacebook = moAction != null && moAction.isFBEnable();
		// With no action these three channels default to shown, so the screen never opens with no
		// way to invite.
		boolean bSms = moAction == null || moAction.isSmsEnable();
		boolean bEmail = moAction == null || moAction.isEmailEnable();
		boolean bTwitter = moAction == null || moAction.isTwitterEnable();
		mbtnFacebook.setVisibility(bFacebook ? View.VISIBLE : View.GONE);
		mbtnSms.setVisibility(bSms ? View.VISIBLE : View.GONE);
		mbtnEmail.setVisibility(bEmail ? View.VISIBLE : View.GONE);
		mbtnTwitter.setVisibility(bTwitter ? View.VISIBLE : View.GONE);
		// The "no channels" text appears only when an action turns off all four channels.
		mtvNoChannels.setVisibility((bFacebook || bSms || bEmail || bTwitter) ? View.GONE : View.VISIBLE);

		mbtnFacebook.setOnClickListener(this);
		mbtnSms.setOnClickListener(this);
		mbtnEmail.setOnClickListener(this);
		mbtnTwitter.setOnClickListener(this);
		mbtnClose.setOnClickListener(this);

		if (bFacebook) {
			// Restores or creates the Facebook session now, so that a login result coming back
			// through onActivityResult finds it.
			mfbHelper = new FacebookHelper(mSavedInstanceState, this);
		}
	}

	@Override
	public void onClick(View v) {
		PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
		switch (v.getId()) {
		case R.id.btn_raf_facebook:
			shareOnFacebook();
			break;
		case R.id.btn_raf_sms:
			shareBySms();
			break;
		case R.id.btn_raf_email:
			shareByEmail();
			break;
		case R.id.btn_raf_twitter:
			shareOnTwitter();
			break;
		case R.id.raf_close:
			leave();
			break;
		default:
			break;
		}
	}

	private void shareOnFacebook() {
		// The Facebook button is hidden without an action, but this guard also keeps
		// publishReferDialog from receiving null.
		if (moAction == null) {
			return;
		}
		AnalyticsManager.getInstance().LogEvent("Refer A Friend", "Channel", "Facebook");
		if (mfbHelper == null) {
			mfbHelper = new FacebookHelper(mSavedInstanceState, this);
		}
		// Logs in if needed, then shows the feed dialog; a completed post is reported with shareFB.
		mfbHelper.publishReferDialog(moAction);
	}

	private void shareBySms() {
		AnalyticsManager.getInstance().LogEvent("Refer A Friend", "Channel", "SMS");
		String sText = moAction != null ? moAction.getSMS() : null;
		if (isEmpty(sText)) {
			sText = getDefaultMessage();
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", sText);
		startShareActivity(intent);
	}

	private void shareByEmail() {
		AnalyticsManager.getInstance().LogEvent("Refer A Friend", "Channel", "Email");
		String sSubject = moAction != null ? moAction.getEmailSubject() : null;
		if (isEmpty(sSubject)) {
			sSubject = getResources().getString(R.string.raf_invite_default_subject);
		}
		String sBody = moAction != null ? moAction.getEmailContent() : null;
		if (isEmpty(sBody)) {
			sBody = getDefaultMessage();
		}
		// mailto: leaves the choice to the email apps only.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, sSubject);
		intent.putExtra(Intent.EXTRA_TEXT, sBody);
		startShareActivity(intent);
	}

	private void shareOnTwitter() {
		AnalyticsManager.getInstance().LogEvent("Refer A Friend", "Channel", "Twitter");
		String sText = moAction != null ? moAction.getTwitter() : null;
		if (isEmpty(sText)) {
			sText = getDefaultMessage();
		}
		// The Twitter app first; without it, the tweet page in the browser.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, sText);
		// Limits the intent to the Twitter app. If that app is missing, startActivity throws
		// ActivityNotFoundException.
		intent.setPackage("com.twitter.android");
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Intent webIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(sText)));
			// If no browser handles the link either, the user gets the no-app dialog instead of a
			// crash.
			startShareActivity(webIntent);
		}
	}

	private void startShareActivity(Intent intent) {
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// With no app for the intent, the user sees a dialog instead of a crash, and the
			// screen stays open.
			FunctionsHelper.Log((byte) 1, TAG, e);
			FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops),
					getResources().getString(R.string.raf_invite_no_app), this);
		}
	}

	private String getReferCode() {
		// Null until the user info is loaded. In that case the code line is hidden and the default
		// message leaves out the code.
		if (StringConstant.userInfoInst == null) {
			return null;
		}
		return StringConstant.userInfoInst.getReferCode();
	}

	/** Invite text for a channel the action gives no text for. */
	private String getDefaultMessage() {
		String sCode = getReferCode();
		if (!isEmpty(sCode)) {
			return getResources().getString(R.string.raf_invite_default_message_code, sCode);
		}
		return getResources().getString(R.string.raf_invite_default_message);
	}

	private static boolean isEmpty(String s) {
		// Whitespace-only strings count as empty, so every text falls back to its default on null,
		// "" or "  ".
		return s == null || s.trim().isEmpty();
	}

	/**
	 * Closes the screen once. The compound path takes precedence; the dynamic path moves on only if
	 * this action is not excluded from it.
	 */
	private void leave() {
		if (mbLeaving) {
			return;
		}
		mbLeaving = true;
		// A failure while posting the path state is only logged, so the screen still closes.
		try {
			if (StringConstant.onCompoundPath) {
				FunctionsHelper.PostNextCompoundPathState();
			} else if (!mbIsExludeFromDynamicPath && StringConstant.onDynamicPath) {
				FunctionsHelper.PostNextDynamicPathState();
			}
		} catch (Exception e) {
			FunctionsHelper.Log((byte) 1, TAG, e);
		}
		finish();
		// Runs right after finish() so that the fade replaces the default exit animation.
		overridePendingTransition(R.anim.fadein1, R.anim.fadeout1);
	}

	@Override
	public void onBackPressed() {
		leave();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
			leave();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the Facebook login is started for a result here.
		try {
			// Null when Facebook was never used on this screen.
			Session session = Session.getActiveSession();
			if (session != null) {
				session.onActivityResult(this, requestCode, resultCode, data);
			}
		} catch (Exception e) {
			FunctionsHelper.Log((byte) 1, TAG, e);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			super.onSaveInstanceState(outState);
		} catch (Exception e) {
			FunctionsHelper.Log((byte) 1, TAG, e);
		}
		// Saved so that a FacebookHelper built from the restored bundle can pick the session up
		// again.
		Session session = Session.getActiveSession();
		if (session != null) {
			Session.saveSession(session, outState);
		}
	}

	private void setActionBar(String title) {
		ActionBar actionBar = getSupportActionBar();
		ActionBarMeldavo ltw_actionbar = new ActionBarMeldavo(this, actionBar);
		ltw_actionbar.setActionBarTitle(title);
		ltw_actionbar.setActionBarPoints(StringConstant.USER_EARNED_ENTRIES);
		ltw_actionbar.setActionBarHomeUp(true);
	}
}
