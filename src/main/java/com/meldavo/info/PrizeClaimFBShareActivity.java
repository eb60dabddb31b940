/*
 * Closes a prize win by asking the user to share it on Facebook or decline. The "condition" extra
 * decides the path: for the daily prize the share button first logs in through a Facebook session
 * whose callback opens the feed dialog; otherwise the feed dialog opens at once. The prize details
 * come from FunctionsHelper.getScratchTicket, or from the static
 * StringConstant.fbShareScratchTicketInfo when that returns null, and this screen clears the
 * static afterwards. A posted story or "No thanks" finishes with RESULT_OK, while a skipped or
 * failed post finishes without setting a result.
 */
package com.meldavo.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.models.FacebookShareInfo;
import com.meldavo.models.ScratchTicket;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FontsUtil;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

import java.util.Arrays;

/**
 * This class is an Activity Class, which shows that the one has won prize and
 * he is claiming for this. Here user can claim the prize by just sharing a post
 * on facebook.
 */
public class PrizeClaimFBShareActivity extends ActionBarActivity {

    // Debugging Purpose
    private static final String TAG = "PrizeClaimFBShareActivity";

    /**
     * Views looked up and given their fonts in onCreate.
     */
    private TextView prizewinning_parent_txt, prizewinning_sub_txt, nothanks_txt;
    private Button btn_fbShare;
    /**
     * Prize kind from the "condition" extra; it defaults to kDailyPrice when the extra is absent.
     */
    private int mnCondition;
    private Bundle mBundle;
    /**
     * One callback instance is shared by every session open request, so any successful login ends
     * in publishFeedDialog.
     */
    private Session.StatusCallback statusCallback = new SessionStatusCallback();

    /*******************************************************************************/
    /** Overridden Activity Lifecycle Functions **/
    /*******************************************************************************/

    /** Called when the activity is first created. */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_prize_claim_fb_share);
        mBundle = savedInstanceState;
        Bundle bundle = getIntent().getExtras();

        // Only kDailyPrice goes through Facebook login first; every other value shares straight
        // away.
        mnCondition = bundle.getInt("condition", StringConstant.kDailyPrice);
        nothanks_txt = (TextView) findViewById(R.id.textView_nothanksTxt);
        prizewinning_parent_txt = (TextView) findViewById(R.id.prizewinning_parent_txt);
        prizewinning_sub_txt = (TextView) findViewById(R.id.prizewinning_sub_txt);
        btn_fbShare = (Button) findViewById(R.id.btn_fbShare);

        prizewinning_parent_txt.setTypeface(FontsUtil.setFontFace(this, FontsUtil.PT_SANS_BOLD));
        prizewinning_sub_txt.setTypeface(FontsUtil.setFontFace(this, FontsUtil.PT_SANS));
        nothanks_txt.setTypeface(FontsUtil.setFontFace(this, FontsUtil.PT_SANS_ITALIC));
        btn_fbShare.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA_BOLD));

        btn_fbShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                PlaySoundEffects.playSound(PrizeClaimFBShareActivity.this, PlaySoundEffects.ALL_BUTTONS);

                if (StringConstant.kDailyPrice == mnCondition) {
                    loginToFacebook();
                } else {
                    // Same ticket lookup and fallback that publishFeedDialog repeats; the share
                    // values come from there, not from the FacebookShareInfo built below.
                    ScratchTicket oTicket = FunctionsHelper.getScratchTicket();

                    if (oTicket == null) {
                        oTicket = StringConstant.fbShareScratchTicketInfo;
                    }
                    if (oTicket != null) {
                        ScratchTicket.Prize oPrize = oTicket.prize();
                        FacebookShareInfo oInfo = new FacebookShareInfo();
                        oInfo.setName(getResources().getString(R.string.stfbname));
                        oInfo.setCaption(getResources().getString(R.string.stfbcaption));
                        oInfo.setCaption(getResources().getString(R.string.stfbcaption) + oPrize.getQuantity() + " " + oPrize.getUnit());
                        oInfo.setDesc(getResources().getString(R.string.stfbdesc));
                        oInfo.setLink(getResources().getString(R.string.stfblink));
                        oInfo.setPicture(oTicket.images().getFb());

                        // The dialog parameters are read inside this call, so the static ticket
                        // can be cleared right after it returns.
                        publishFeedDialog();
                    }
                    // Cleared whether or not a ticket was found, so a later win does not reuse
                    // this prize.
                    StringConstant.fbShareScratchTicketInfo = null;
                }
            }
        });

        nothanks_txt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                // Declining still counts as done: the caller gets RESULT_OK and the pending ticket
                // is dropped.
                setResult(Activity.RESULT_OK, returnIntent);
                StringConstant.fbShareScratchTicketInfo = null;
                finish();
            }
        });

        setActionBar(getResources().getString(R.string.heading_prize_claimed));

        AnalyticsManager.getInstance().LogEvent("Share Win");
    }

    /*******************************************************************************/
    /** Member Functions **/
    /*******************************************************************************/

    private void loginToFacebook() {

        // Check if Session is Opened or Not
        Session session = Session.getActiveSession();
        // With no active session, a new one becomes active, and a cached token, when present, is
        // opened straight away with the shared callback.
        if (session == null) {
            if (session == null) {
                session = new Session(PrizeClaimFBShareActivity.this);
            }
            Session.setActiveSession(session);
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
            }
        }

        // Open the User Session if not open
        if (!session.isOpened() && !session.isClosed()) {
            // A session that is neither open nor closed is opened for read with the email
            // permission; an open or closed one goes through openActiveSession with the login UI
            // allowed.
            session.openForRead(new Session.OpenRequest(this).setPermissions(Arrays.asList("email")).setCallback(statusCallback));

        } else {
            Session.openActiveSession(this, true, statusCallback);
        }
    }

    private void publishFeedDialog() {

        Bundle params = new Bundle();
        ScratchTicket oTicket = FunctionsHelper.getScratchTicket();

        // Without a ticket from either source the method returns without showing anything or
        // finishing the screen.
        if (oTicket == null) {
            oTicket = StringConstant.fbShareScratchTicketInfo;
            if (oTicket == null) {
                return;
            }
        }

        ScratchTicket.Prize oPrize = oTicket.prize();

        params.putString("name", getResources().getString(R.string.stfbname));
        // The caption joins the base text, a space, then the prize quantity and unit, so quantity
        // 5 and unit "points" give the base caption followed by " 5 points".
        params.putString("caption", getResources().getString(R.string.stfbcaption) + " " + oPrize.getQuantity() + " " + oPrize.getUnit());
        params.putString("description", getResources().getString(R.string.stfbdesc));
        params.putString("link", getResources().getString(R.string.stfblink));
        params.putString("picture", oTicket.images().getFb());

        // The dialog posts through the active session, which the daily-prize path has just opened.
        WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(this, Session.getActiveSession(), params)).setOnCompleteListener(
                new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        if (error == null) {
                            // a post id means the story was posted
                            final String postId = values.getString("post_id");
                            // Only a returned post id counts as a share: it sets RESULT_OK and
                            // logs the share; any other outcome finishes without a result, so the
                            // caller sees RESULT_CANCELED.
                            if (postId != null) {

                                Intent returnIntent = new Intent();
                                setResult(Activity.RESULT_OK, returnIntent);
                                finish();
                                AnalyticsManager.getInstance().LogEvent("Facebook Share (Win)");
                                AnalyticsManager.getInstance().LogFacebookShare();

                            } else {
                                finish();
                                AnalyticsManager.getInstance().LogEvent("Facebook Skip (Win)");
                            }
                        } else if (error instanceof FacebookOperationCanceledException) {

                            finish();
                            AnalyticsManager.getInstance().LogEvent("Facebook Skip (Win)");

                        } else {
                            finish();
                            AnalyticsManager.getInstance().LogEvent("Facebook Skip (Win)");

                        }
                    }

                }).build();
        feedDialog.show();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        try {
            // A failure in the base save is logged and ignored, so the Facebook session is still
            // saved below.
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            FunctionsHelper.Log((byte) 1, TAG, e);
        }

        Session session = Session.getActiveSession();
        // Saving the active session into the state bundle lets the Facebook SDK restore it if the
        // activity is recreated during login.
        Session.saveSession(session, outState);
    }

    /******************************************************************************/
    /** facebook callback **/
    /*******************************************************************************/
    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {

            // Every callback with an open session shows the feed dialog; any other state is only
            // logged.
            if (session.isOpened()) {
                FunctionsHelper.Log((byte) 2, TAG, "access_token = received");
                publishFeedDialog();
            } else {
                FunctionsHelper.Log((byte) 2, TAG, "access_token = failed" + session);
            }
        }
    }

    /******************************************************************************/
    /** facebook callback **/
    /*******************************************************************************/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login result is handed to the active session so it can finish opening and invoke
        // statusCallback.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }

    private void setActionBar(String title) {

        ActionBar actionBar = getSupportActionBar();
        // Shows the given title, the earned-entries count and an up arrow in the support action
        // bar.
        ActionBarMeldavo ltw_actionbar = new ActionBarMeldavo(this, actionBar);

        ltw_actionbar.setActionBarTitle(title);
        ltw_actionbar.setActionBarPoints(StringConstant.USER_EARNED_ENTRIES);
        ltw_actionbar.setActionBarHomeUp(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {

        // The up arrow plays the button sound and finishes without setting a result or clearing
        // the static ticket.
        case android.R.id.home:

            PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
            this.finish();
            handled = true;
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

}
