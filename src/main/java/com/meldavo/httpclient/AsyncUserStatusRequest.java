/*
 * Copies a user-status JSON reply into the shared UserInfo in StringConstant.userInfoInst,
 * creating it if needed, and into a few static URL fields of StringConstant. Each key is read only
 * when present, so a partial reply changes only the fields it carries and the rest keep their
 * earlier values. The completed-action, pending-entry and pending-spin lists are cleared and
 * rebuilt whenever their key appears, and a non-empty pending list shows a popup on the stored
 * activity. Prize details are copied only for three prize states. A JSONException stops parsing at
 * that point and is only printed.
 */
package com.meldavo.httpclient;

import android.app.Activity;

import com.meldavo.R;
import com.meldavo.jazzyviewpager.Util;
import com.meldavo.models.PendingEntry;
import com.meldavo.models.PendingSpin;
import com.meldavo.models.SpinResult;
import com.meldavo.models.UserInfo;
import com.meldavo.popup.EntriesPopup;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncUserStatusRequest {

    /**
     * Static, so it keeps the activity from the most recent call; it is used only to load string
     * resources and show the pending-entry and pending-spin popups, and a null value skips both
     * popups.
     */
    static Activity mActivity;

    /**
     * userStatusObj must be non-null: toString() is called on it before the try block, so a null
     * argument throws NullPointerException out of the method instead of being caught.
     */
    public static void getUserStatus(JSONObject userStatusObj, Activity activity) {

        // Stored before parsing because the popup branches below read the field rather than the
        // parameter.
        mActivity = activity;

        FunctionsHelper.Log((byte) 2, "MeldaVo",
                "USER_STATUS_SUCCESS" + userStatusObj.toString());
        try
        {

            // Created on demand so that every setter below has a target. An existing instance is
            // updated in place, so values for keys missing from this reply are kept.
            if(StringConstant.userInfoInst==null) {
                StringConstant.userInfoInst = new UserInfo();
            }

            //** Referrel
            if(userStatusObj.has("referrer_name"))
            {
                StringConstant.userInfoInst.setRefer(userStatusObj.getString("referrer_name"));
            }
            if(userStatusObj.has("referrer_id"))
            {
                StringConstant.userInfoInst.setReferId(userStatusObj.getString("referrer_id"));
            }
            if(userStatusObj.has("referral_code"))
            {
                StringConstant.userInfoInst.setReferCode(userStatusObj.getString("referral_code"));
            }

            //** Friend
            if(userStatusObj.has("friends_count"))
            {
                StringConstant.userInfoInst.setFriendCount(userStatusObj.getInt("friends_count"));
            }
            if(userStatusObj.has("has_friends"))
            {
                // setFriends is called only when the incoming flag differs from the stored one, so
                // an unchanged value leaves the object untouched.
                boolean bOrg = StringConstant.userInfoInst.hasFriends();
                boolean bResult = userStatusObj.getBoolean("has_friends");
                if(bOrg!=bResult)
                      StringConstant.userInfoInst.setFriends(userStatusObj.getBoolean("has_friends"));
            }

            if(userStatusObj.has("registration"))
            {
                StringConstant.userInfoInst.setRegistration(userStatusObj.getString("registration"));
            }

            if(userStatusObj.has("entries_banked_for_later"))
            {
                StringConstant.userInfoInst.setEntriesBankedForLater(userStatusObj.getInt("entries_banked_for_later"));
            }

            if(userStatusObj.has("number_of_bonus_spins"))
            {
                StringConstant.userInfoInst.setBonusSpins(userStatusObj.getInt("number_of_bonus_spins"));
            }

            if(userStatusObj.has("number_of_available_spins"))
            {
                StringConstant.userInfoInst.
                        setAvailableSpins(userStatusObj.getInt("number_of_available_spins"));
            }

            if(userStatusObj.has("number_of_available_coins"))
            {
                StringConstant.userInfoInst.
                        setAvailableCoins(userStatusObj.getInt("number_of_available_coins"));
            }

            if(userStatusObj.has("name"))
            {
                StringConstant.userInfoInst.setUserName(userStatusObj.getString("name"));
            }

            if(userStatusObj.has("email"))
            {
                String sOrg = StringConstant.userInfoInst.getUserEmail();
                String sResult = userStatusObj.getString("email");
                // The email is written when the stored one is null, empty or different. An equal
                // value skips the setter.
                if(sOrg==null || sOrg.isEmpty() || !sOrg.equals(sResult)) {
                    StringConstant.userInfoInst.setUserEmail(userStatusObj.getString("email"));
                }
            }

            if(userStatusObj.has("date_registered"))
            {
                    // getLong must be able to read the value as a long; otherwise it throws
                    // JSONException and parsing ends here.
                    StringConstant.userInfoInst.setUserRegDate(userStatusObj.getLong("date_registered"));
            }

            if(userStatusObj.has("pch_status"))
            {
                StringConstant.userInfoInst.setPCHStatus(userStatusObj.getString("pch_status"));
            }
            if(userStatusObj.has("pch_forgot_password_url"))
            {
                    // These three URLs go into StringConstant statics, not into UserInfo.
                    StringConstant.pch_forgot_pwd_url = userStatusObj.getString("pch_forgot_password_url");
            }
            if(userStatusObj.has("pch_specify_password_url"))
            {
                    StringConstant.pch_specify_pwd_url = userStatusObj.getString("pch_specify_password_url");
            }
            if(userStatusObj.has("pch_registration_url"))
            {
                    StringConstant.pch_reg_url = userStatusObj.getString("pch_registration_url");
            }

            if(userStatusObj.has("adcolony_hard_max"))
            {
                    StringConstant.userInfoInst.setAdcolonyHardMax(userStatusObj.getInt("adcolony_hard_max"));
            }
            if(userStatusObj.has("adcolony_soft_max"))
            {
                    StringConstant.userInfoInst.setAdcolonySoftMax(userStatusObj.getInt("adcolony_soft_max"));
            }
            if(userStatusObj.has("daily_entry_awarded"))
            {
                StringConstant.userInfoInst.setDailyEntryAwarded(userStatusObj.getBoolean("daily_entry_awarded"));
            }
            if(userStatusObj.has("cumulative_entries"))
            {
                StringConstant.userInfoInst.setCumulativeEntries(userStatusObj.getInt("cumulative_entries"));
            }

            if(userStatusObj.has("entries_earned_for_transaction"))
            {
                StringConstant.userInfoInst.
                        setEntriesEarnedForTransaction(userStatusObj.getInt("entries_earned_for_transaction"));
            }

            if(userStatusObj.has("entries_earned_today"))
            {
                StringConstant.userInfoInst.
                        setEntriesEarnedToday(userStatusObj.getInt("entries_earned_today"));
                // The same count is kept in two places, UserInfo and
                // StringConstant.USER_EARNED_ENTRIES, and both are updated together here.
                StringConstant.USER_EARNED_ENTRIES = userStatusObj.getInt("entries_earned_today");
            }

            if(userStatusObj.has("fb_share_completed"))
            {
                StringConstant.userInfoInst.
                        setFbShareCompleted(userStatusObj.getBoolean("fb_share_completed"));
            }

            if(userStatusObj.has("notification_settings"))
            {
                // The nested object must be a JSON object; only the four flags it actually
                // contains are applied.
                JSONObject notificationSettingsJsonObj = userStatusObj.getJSONObject("notification_settings");
                if(notificationSettingsJsonObj.has("new_prize"))
                {
                    StringConstant.userInfoInst.setNewPrize(notificationSettingsJsonObj.getBoolean("new_prize"));
                }
                if(notificationSettingsJsonObj.has("new_ways"))
                {
                    StringConstant.userInfoInst.setNewWays(notificationSettingsJsonObj.getBoolean("new_ways"));
                }
                if(notificationSettingsJsonObj.has("win"))
                {
                    StringConstant.userInfoInst.setWin(notificationSettingsJsonObj.getBoolean("win"));
                }
                if(notificationSettingsJsonObj.has("friend_gifts"))
                {
                    StringConstant.userInfoInst.setGift(notificationSettingsJsonObj.getBoolean("friend_gifts"));
                }
            }

            if(userStatusObj.has("polls_status"))
            {
                JSONArray pollsStatusArr = userStatusObj.getJSONArray("polls_status");
                // The array is sized to the reply and replaces the previous one. Items without
                // "completed" keep Java's default of false, so [{"completed":true},{}] gives
                // {true, false}.
                boolean pollsStatus[] = new boolean[pollsStatusArr.length()];
                for(int k = 0 ; k < pollsStatusArr.length() ; k++)
                {
                    JSONObject pollsStatusObj = pollsStatusArr.getJSONObject(k);
                    if(pollsStatusObj.has("completed"))
                    {
                        pollsStatus[k] = pollsStatusObj.getBoolean("completed");
                    }
                }
                StringConstant.userInfoInst.setPollStatusComplete(pollsStatus);
            }

            if(userStatusObj.has("completed_actions"))
            {
                JSONArray aCompletedActions = userStatusObj.getJSONArray("completed_actions");
                // The list is cleared before the loop so that it holds exactly this reply's
                // actions, and an empty array leaves it empty. The prize-rated and prize-suggested
                // flags are only ever set to true here; this method never sets them false.
                StringConstant.userInfoInst.resetCompletedAction();
                int nLen = aCompletedActions.length();
                if(nLen!=0)
                {
                    for(int k = 0 ; k < nLen ; k++)
                    {
                        JSONObject oCompletedAction = aCompletedActions.getJSONObject(k);
                        // An item without a name adds an empty string, which matches neither
                        // action check below.
                        String sCompletedAction = "";
                        if(oCompletedAction.has("name")) sCompletedAction = oCompletedAction.getString("name");
                        StringConstant.userInfoInst.addCompletedAction(sCompletedAction);
                        // The match ignores case, so "RATE_PRIZE" also marks the prize as rated.
                        if(sCompletedAction.equalsIgnoreCase("rate_prize"))
                        {
                            StringConstant.userInfoInst.setPrizeRated(true);
                        }else if(sCompletedAction.equalsIgnoreCase("suggest_prize"))
                        {
                            StringConstant.userInfoInst.setPrizeSuggested(true);
                        }
                    }
                }
            }

            if(userStatusObj.has("pending_entries")) {
                JSONArray aPendingEntries = userStatusObj.getJSONArray("pending_entries");
                // The list is rebuilt from scratch. Each PendingEntry gets only the fields its
                // item carries.
                StringConstant.userInfoInst.resetPendingEntry();
                int nLen = aPendingEntries.length();
                for(int k = 0 ; k < nLen ; k++)
                {
                    JSONObject jsonPendingEntry = aPendingEntries.getJSONObject(k);
                    PendingEntry oPendingEntry = new PendingEntry();
                    if(jsonPendingEntry.has("description"))
                        oPendingEntry.setDesc(jsonPendingEntry.getString("description"));
                    if(jsonPendingEntry.has("num_entries"))
                        oPendingEntry.setEntry(jsonPendingEntry.getInt("num_entries"));
                    if(jsonPendingEntry.has("type"))
                        oPendingEntry.setType(jsonPendingEntry.getString("type"));

                    StringConstant.userInfoInst.addPendingEntry(oPendingEntry);
                }
                // This runs only when at least one entry arrived. It logs an analytics event and
                // shows one popup whose count comes from the first entry alone: for entries with 3
                // and 2, the popup shows 3. If the first item has no num_entries, getInt throws
                // after the list has already been rebuilt.
                if (nLen > 0)
                {
                    AnalyticsManager.getInstance().LogOfferCompleted();
                    int numEntries = aPendingEntries.getJSONObject(0)
                            .getInt("num_entries");
                    if (mActivity != null)
                    {
                          String entryMsg = mActivity.getResources()
                                .getString(R.string.entries_notif_popup_offer_rewards);
                       // A count of 1 or less turns every "entries" in the resource string into
                       // "entry", because String.replace replaces all occurrences.
                       if (numEntries <= 1)
                       {
                               entryMsg = entryMsg.replace("entries", "entry");
                       }

                          EntriesPopup entriesPopup =
                                new EntriesPopup(mActivity, entryMsg, numEntries, false);
                          // The offset is 100 dp converted to pixels for the given resources, and
                          // 0.
                          entriesPopup.setPosition(Util.dpToPx(mActivity.getResources(), 100), 0);
                          entriesPopup.show();
                    }
                }
            }

            // This follows the same clear-and-rebuild pattern as pending entries, with num_spins
            // stored through setEntry. No analytics event is logged for spins.
            if(userStatusObj.has("pending_spins")) {
                JSONArray aPendingEntries = userStatusObj.getJSONArray("pending_spins");
                StringConstant.userInfoInst.resetPendingSpin();
                int nLen = aPendingEntries.length();
                for(int k = 0 ; k < nLen ; k++)
                {
                    JSONObject jsonPendingEntry = aPendingEntries.getJSONObject(k);
                    PendingSpin oPendingSpin = new PendingSpin();
                    if(jsonPendingEntry.has("description"))
                        oPendingSpin.setDesc(jsonPendingEntry.getString("description"));
                    if(jsonPendingEntry.has("num_spins"))
                        oPendingSpin.setEntry(jsonPendingEntry.getInt("num_spins"));
                    if(jsonPendingEntry.has("type"))
                        oPendingSpin.setType(jsonPendingEntry.getString("type"));

                    StringConstant.userInfoInst.addPendingSpin(oPendingSpin);
                }
                if (nLen > 0)
                {
                     // The popup count again comes from the first spin item only.
                     int nSpin = aPendingEntries.getJSONObject(0).getInt("num_spins");
                     if (mActivity != null)
                     {
                            String entryMsg = mActivity
                            .getResources().getString(R.string.entries_notif_popup_spin);
                            // A count of 1 or less turns every "spins" in the resource string into
                            // "spin".
                            if (nSpin <= 1) {
                                    entryMsg = entryMsg.replace("spins", "spin");
                            }

                            EntriesPopup entriesPopup =
                                new EntriesPopup(mActivity, entryMsg, nSpin, false);
                            entriesPopup.setPosition(Util.dpToPx(mActivity.getResources(), 100), 0);
                            entriesPopup.show();
                    }
                }
            }

            if(userStatusObj.has("last_spin_results"))
            {
                JSONObject jsonSpinResult = userStatusObj.getJSONObject("last_spin_results");
                // A new SpinResult replaces the previous one each time. Missing quantity or units
                // leave that field at whatever a new SpinResult holds.
                SpinResult oSpin = new SpinResult();
                if(jsonSpinResult.has("quantity"))
                    oSpin.setQuantity(jsonSpinResult.getInt("quantity"));
                if(jsonSpinResult.has("units"))
                    oSpin.setUnit(jsonSpinResult.getString("units"));

                StringConstant.userInfoInst.setSpinResult(oSpin);
            }

            if(userStatusObj.has("push_bonus_awarded")) {
                StringConstant.userInfoInst.setPushBonusAwarded(userStatusObj.getBoolean("push_bonus_awarded"));
            }

            if(userStatusObj.has("videos_watched")) {
                StringConstant.userInfoInst.setVideosWatched(userStatusObj.getInt("videos_watched"));
            }

            // The prize status is handled in two parts: claim_info is read whatever the state, and
            // the state-gated block below reads the prize, the claim options and claim_info a
            // second time.
            if(userStatusObj.has("prize_status"))
            {
                JSONObject prizeStatusObj = userStatusObj.getJSONObject("prize_status");
                if(prizeStatusObj.has("claim_info"))
                {
                    // These values go to the setClaim* setters. The gated block below reads the
                    // same object into the setPrizeClaim* setters, partly from different keys, for
                    // example claim_option versus prize_option.
                    JSONObject claimStatusObj = prizeStatusObj.getJSONObject("claim_info");
                    if(claimStatusObj.has("arrival_time"))
                    {
                        StringConstant.userInfoInst.setClaimArrivaltime(claimStatusObj.getString("arrival_time"));
                    }

                    if(claimStatusObj.has("prize_description1"))
                    {
                        StringConstant.userInfoInst.setClaimDesc1(claimStatusObj.getString("prize_description1"));
                    }

                    if(claimStatusObj.has("prize_option"))
                    {
                        StringConstant.userInfoInst.setClaimOption(claimStatusObj.getString("prize_option"));
                    }

                    if(claimStatusObj.has("prize_description2"))
                    {
                        StringConstant.userInfoInst.setClaimDesc2(claimStatusObj.getString("prize_description2"));
                    }

                    if(claimStatusObj.has("msrp"))
                    {
                        StringConstant.userInfoInst.setClaimMsrp(claimStatusObj.getString("msrp"));
                    }

                    if(claimStatusObj.has("redeemed_date"))
                    {
                        StringConstant.userInfoInst.setClaimRedeemedDate(claimStatusObj.getLong("redeemed_date"));
                    }

                    if(claimStatusObj.has("delivery_method"))
                    {
                        StringConstant.userInfoInst.setClaimDeliveryMethod(claimStatusObj.getString("delivery_method"));
                    }
                }

                if(prizeStatusObj.has("state"))
                {
                    FunctionsHelper.Log((byte) 3, "MeldaVo", "state : "
                            + prizeStatusObj.getString("state"));

                    // The state is stored whatever its value. The details below are read only for
                    // the three listed states, matched ignoring case. Any other state keeps the
                    // previous prize fields.
                    String sState = prizeStatusObj.getString("state");
                    StringConstant.userInfoInst.setUserState(sState);
                    if(sState.equalsIgnoreCase("NOT_COMPLETED")
                        || sState.equalsIgnoreCase("NOT_SEEN")
                        || sState.equalsIgnoreCase("COMPLETED")) {

                        if (prizeStatusObj.has("drawing_date"))
                            StringConstant.userInfoInst.setDrawingDate(prizeStatusObj.getLong("drawing_date"));

                        // When absent, expiration date and drawing type are reset to -1 and "".
                        // Drawing date is not reset: it keeps its old value.
                        if (prizeStatusObj.has("expiration_date"))
                            StringConstant.userInfoInst.
                                    setExpirationDate(prizeStatusObj.getLong("expiration_date"));
                        else
                            StringConstant.userInfoInst.setExpirationDate(-1L);

                        if (prizeStatusObj.has("drawing_type"))
                            StringConstant.userInfoInst.
                                    setDrawingType(prizeStatusObj.getString("drawing_type"));
                        else
                            StringConstant.userInfoInst.setDrawingType("");

                        if (prizeStatusObj.has("prize")) {
                            JSONObject prizeObj = prizeStatusObj.getJSONObject("prize");

                            if (prizeObj.has("id"))
                                StringConstant.userInfoInst
                                        .setPrizeId(prizeObj.getString("id"));

                            if (prizeObj.has("description1"))
                                StringConstant.userInfoInst.setDec1(prizeObj.getString("description1"));
                            if (prizeObj.has("description2"))
                                StringConstant.userInfoInst.setDec2(prizeObj.getString("description2"));

                            if (prizeObj.has("details"))
                                StringConstant.userInfoInst.setDetails(prizeObj.getString("details"));

                            if (prizeObj.has("image_url"))
                                StringConstant.userInfoInst.setImgUrl(prizeObj.getString("image_url"));

                            if (prizeObj.has("msrp"))
                                StringConstant.userInfoInst.setMsrp(prizeObj.getString("msrp"));

                            if (prizeObj.has("units"))
                                StringConstant.userInfoInst.
                                        setPrizeUnit(prizeObj.getString("units"));

                            if (prizeObj.has("quantity"))
                                StringConstant.userInfoInst.
                                        setPrizeQuantity(prizeObj.getInt("quantity"));

                            if (prizeObj.has("equivalent_spin_quantity"))
                                StringConstant.userInfoInst.
                                        setPrizeSpinEquivalent(prizeObj.getInt("equivalent_spin_quantity"));

                            // getInt truncates a fractional number, so 2.5 would be stored as 2.
                            if (prizeObj.has("equivalent_spin_dollar_value"))
                                StringConstant.userInfoInst.
                                        setPrizeSpinRatio(prizeObj.getInt("equivalent_spin_dollar_value"));
                        }

                        if (prizeStatusObj.has("claim_options")) {
                            JSONArray claimOptArr = prizeStatusObj.getJSONArray("claim_options");
                            // Each option becomes a five-slot String[] in the fixed order type,
                            // value, time, button image URL, button text. Missing keys give "", so
                            // every slot can be indexed: {"type":"mail"} gives
                            // ["mail","","","",""].
                            List<String[]> claim = new ArrayList<String[]>();
                            for (int i = 0; i < claimOptArr.length(); i++) {
                                JSONObject claimOpt = claimOptArr.getJSONObject(i);
                                String sType = "";
                                String sValue = "";
                                String sTime = "";
                                String sBtnUrl = "";
                                String sBtnText = "";
                                if (claimOpt.has("type")) {
                                    sType = claimOpt.getString("type");
                                }
                                if (claimOpt.has("value")) {
                                    sValue = claimOpt.getString("value");
                                }
                                if (claimOpt.has("time")) {
                                    sTime = claimOpt.getString("time");
                                }
                                if (claimOpt.has("claim_button_image_url")) {
                                    sBtnUrl = claimOpt.getString("claim_button_image_url");
                                }
                                if (claimOpt.has("claim_button_text")) {
                                    sBtnText = claimOpt.getString("claim_button_text");
                                }

                                String[] sClaimArr = {sType, sValue, sTime, sBtnUrl, sBtnText};
                                claim.add(sClaimArr);
                            }
                            // The new list replaces the previous one, and an empty array gives an
                            // empty list.
                            StringConstant.userInfoInst.setClaimOptions(claim);
                        }

                        if (prizeStatusObj.has("claim_info")) {
                            JSONObject claimInfoObj = prizeStatusObj.getJSONObject("claim_info");

                            if (claimInfoObj.has("claim_option"))
                                StringConstant.userInfoInst.
                                        setPrizeClaimOption(claimInfoObj.getString("claim_option"));

                            if (claimInfoObj.has("description1"))
                                StringConstant.userInfoInst.
                                        setPrizeClaimDesc1(claimInfoObj.getString("description1"));

                            if (claimInfoObj.has("description2"))
                                StringConstant.userInfoInst.
                                        setPrizeClaimDesc2(claimInfoObj.getString("description2"));

                            if (claimInfoObj.has("redeemed_date"))
                                StringConstant.userInfoInst.
                                        setPrizeClaimRedeemDate(claimInfoObj.getLong("redeemed_date"));

                            if (claimInfoObj.has("prize_option"))
                                StringConstant.userInfoInst.
                                        setPrizeClaimPrizeOption(claimInfoObj.getString("prize_option"));

                            if (claimInfoObj.has("delivery_method"))
                                StringConstant.userInfoInst.
                                        setPrizeClaimDelivery(claimInfoObj.getString("delivery_method"));

                            if (claimInfoObj.has("arrival_time"))
                                StringConstant.userInfoInst.
                                        setPrizeClaimArrival(claimInfoObj.getString("arrival_time"));
                        }
                    }
                }
            }
            if(userStatusObj.has("scratch_ticket"))
            {
                JSONObject ojsScratchTicket = userStatusObj.getJSONObject("scratch_ticket");
                // The raw JSONObject is stored as it is; none of its fields are parsed here.
                StringConstant.userInfoInst.setScratchTicket(ojsScratchTicket);
            }
        }catch(JSONException e)
        {
            // After any JSONException, such as a wrong type or a missing key read with get*,
            // fields set earlier stay updated and later ones keep their old values. The caller is
            // not told.
            e.printStackTrace();
        }
    }
}
