/*
 * Holds the mutable state of one user: account and referral data, entry, spin and coin counters,
 * prize and claim details, pending entries and spins, completed actions and a current scratch
 * ticket. Nearly all members are plain getters and setters that store or return a field with no
 * checks and no copying, so lists and arrays passed in or out are shared with the caller. The
 * three list fields are created lazily by their add and reset methods, and their getters return
 * null until one of those runs. setScratchTicket is the one method with logic: it parses a ticket
 * from JSON and keeps it only when it differs from the stored one.
 */
package com.meldavo.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserInfo {
    private String userEmail;
    private String userName;
    private String password;
    private String msPCHStatus;
    private String msReferBy;
    private String msReferCode;
    private String msReferId;
    private String msRegistration;
    /**
     * Both pending lists stay null until addPendingEntry/resetPendingEntry or
     * addPendingSpin/resetPendingSpin first runs.
     */
    private ArrayList<PendingEntry> maPendingEntry;
    private ArrayList<PendingSpin> maPendingSpin;
    private SpinResult mSpinResult;
    private boolean mbGift;
    private long regDate;
    /**
     * The three daily and transaction counters start at zero, while entriesCumulative,
     * videosWatched and the spin and coin counts take Java's default of zero.
     */
    private int entriesEarnedToday = 0;
    private int entriesEarnedForTransaction = 0;
    private int entriesBankedForLater = 0;
    private int entriesCumulative;
    private int videosWatched;
    private String estimatedArrivalTime;
    private String image_url;
    /**
     * Starts as an empty string rather than null, so getUserState returns "" until setUserState is
     * called; setUserState(null) replaces that.
     */
    private String userState = "";
    private String details;
    private String description1;
    private String description2;
    private String msrp;
    private boolean enableDealspot;
    private boolean newWays;
    private boolean[] pollStatusCompleteList;
    /**
     * Dates are kept as raw long values; zero here means none has been set, and the setters accept
     * any value unchecked.
     */
    private long drawing_date = 0;
    private String prizeUnit;
    private long expiration_date = 0;
    private String drawing_type = "";
    private String prizeId;
    private int prizeQuantity = 0;
    private int prizeSpinEquivalent = 0;
    private int prizeSpinRatio = 0;
    private boolean win;
    private boolean newPrize;
    private long prizeClaimRedeemDate;
    private String prizeClaimPrizeOption;
    private String prizeClaimDelivery;
    private String prizeClaimArrival;
    private String prizeClaimDesc1;
    private String prizeClaimDesc2;
    private String prizeClaimOption;
    private String claimArrivaltime;
    private String claimDesc1;
    private String claimOption;
    private String claimDesc2;
    private String claimMsrp;
    private long claimRedeemedDate;
    private String claimDeliveryMethod;
    private boolean fbShareCompleted;
    private boolean prizeSuggested;
    private boolean prizeRated;
    private String prizeOptionSelected;
    private boolean dailyEntryAwarded;
    private boolean pushBonusAwarded;
    private int adcolonySoftMax;
    private int adcolonyHardMax;
    /**
     * Each element is a String array of whatever length the caller supplied; the list is stored
     * and returned by reference.
     */
    private List<String[]> claimOptions;
    /**
     * Action strings are appended in call order and duplicates are kept, since ArrayList does no
     * de-duplication.
     */
    private ArrayList<String> maActionCompleted;
    private int mnFriends;
    private boolean mbHasFriends;
    private int mnBonusSpins;
    private int mnAvailableSpins;
    private int mnAvailableCoins;
    /**
     * Only setScratchTicket assigns this, either to a newly parsed ticket or to null.
     */
    private ScratchTicket moScratchTicket = null;

    public int getAdcolonyHardMax() {
        return adcolonyHardMax;
    }

    public int getAdcolonySoftMax() {
        return adcolonySoftMax;
    }

    /**
     * Returns the same list object given to setClaimOptions, so changes made by the caller show up
     * here too.
     */
    public List<String[]> getClaimOptions() {
        return claimOptions;
    }

    public boolean getDailyEntryAwarded() {
        return dailyEntryAwarded;
    }

    public String getPrizeId() {
        return prizeId;
    }

    public String getPrizeUnit()
    {
        return prizeUnit;
    }

    public int getPrizeQuantity() {
        return prizeQuantity;
    }

    public int getPrizeSpinEquivalent() {
        return prizeSpinEquivalent;
    }

    public int getPrizeSpinRatio() {
        return prizeSpinRatio;
    }

    public String getPrizeClaimOption() {
        return prizeClaimOption;
    }

    public String getPrizeClaimDesc1() {
        return prizeClaimDesc1;
    }

    public String getPrizeClaimDesc2() {
        return prizeClaimDesc2;
    }

    public long getPrizeClaimRedeemDate() {
        return prizeClaimRedeemDate;
    }

    public String getPrizeClaimPrizeOption() {
        return prizeClaimPrizeOption;
    }

    public String getPrizeClaimDelivery() {
        return prizeClaimDelivery;
    }

    public String getPrizeClaimArrival() {
        return prizeClaimArrival;
    }

    /**
     * Reads description1; getDec2 reads description2, and neither is linked to prizeClaimDesc1/2
     * or claimDesc1/2, which are separate fields.
     */
    public String getDec1() {
        return description1;
    }

    public String getDec2() {
        return description2;
    }

    /**
     * Returns msReferBy, the value passed to setRefer, which is independent of msReferId and
     * msReferCode.
     */
    public String getRefer() {return msReferBy;}

    public String getReferId() {
        return msReferId;
    }

    public String getReferCode() {return msReferCode;}

    public int getFriendsCount()
    {
        return mnFriends;
    }

    public boolean hasFriends()
    {
        return mbHasFriends;
    }

    public  String getDetails() {
        return details;
    }

    public long getDrawingDate() {
        return drawing_date;
    }

    public boolean getEnableDealspot() {
        return enableDealspot;
    }

    public int getEntriesBankedForLater() {
        return entriesBankedForLater;
    }

    public int getEntriesEarnedForTransaction() {
        return entriesEarnedForTransaction;
    }

    public int getEntriesEarnedToday() {
        return entriesEarnedToday;
    }

    public String getEstimatedArrivalTime() {
        return estimatedArrivalTime;
    }

    public long getExpirationDate() {
        return expiration_date;
    }

    public String getDrawingType()
    {
        return drawing_type;
    }

    public boolean getFbShareCompleted() {
        return fbShareCompleted;
    }

    public String getImgUrl() {
        return image_url;
    }

    public String getMsrp() {
        return msrp;
    }

    public boolean getNewPrize() {
        return newPrize;
    }

    public boolean getNewWays() {
        return newWays;
    }

    /**
     * Returns the stored array itself, so writing an element through this reference changes this
     * object's state.
     */
    public boolean[] getPollStatusComplete() {
        return pollStatusCompleteList;
    }

    public String getPrizeOptionSelected() {
        return prizeOptionSelected;
    }

    public boolean getPrizeRated() {
        return prizeRated;
    }

    public boolean getPrizeSuggested() {
        return prizeSuggested;
    }

    public boolean getPushBonusAwarded() {
        return pushBonusAwarded;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPassword() {
        return password;
    }

    public long getUserRegDate() {
        return regDate;
    }

    public String getPCHStatus() {
        return msPCHStatus;
    }

    public String getUserState() {
        return userState;
    }

    public int getVideosWatched() {
        return videosWatched;
    }

    public boolean getWin() {
        return win;
    }

    public String getClaimArrivaltime()
    {
        return claimArrivaltime;
    }

    public String getClaimDesc1()
    {
        return claimDesc1;
    }

    public String getClaimOption()
    {
        return claimOption;
    }

    public String getClaimDesc2()
    {
        return claimDesc2;
    }

    public String getClaimMsrp()
    {
        return claimMsrp;
    }

    public long getClaimRedeemedDate()
    {
        return claimRedeemedDate;
    }

    public String getClaimDeliveryMethod()
    {
        return claimDeliveryMethod;
    }

    public void setAdcolonyHardMax(int adcolonyHardMax) {
        this.adcolonyHardMax = adcolonyHardMax;
    }

    public void setAdcolonySoftMax(int adcolonySoftMax) {
        this.adcolonySoftMax = adcolonySoftMax;
    }

    public void setClaimOptions(List<String[]> claimOptions) {
        this.claimOptions = claimOptions;
    }

    public void setDailyEntryAwarded(boolean dailyEntryAwarded) {
        this.dailyEntryAwarded = dailyEntryAwarded;
    }

    public void setPrizeId(String sId) {
        prizeId = sId;
    }

    public void setPrizeUnit(String sUnit) {
        prizeUnit = sUnit;
    }

    public void setPrizeQuantity(int nQuantity) {
        prizeQuantity = nQuantity;
    }

    public void setPrizeSpinEquivalent(int nSpinEquivalent) {
        prizeSpinEquivalent = nSpinEquivalent;
    }

    public void setPrizeSpinRatio(int nSpinRatio) {
        prizeSpinRatio = nSpinRatio;
    }

    public void setPrizeClaimOption(String sOption) {
        prizeClaimOption = sOption;
    }

    public void setPrizeClaimDesc1(String sDesc) {
        prizeClaimDesc1 = sDesc;
    }

    public void setPrizeClaimDesc2(String sDesc) {
        prizeClaimDesc2 = sDesc;
    }

    public void setPrizeClaimRedeemDate(long nRedeemDate) {
        prizeClaimRedeemDate = nRedeemDate;
    }

    public void setPrizeClaimPrizeOption(String sPrizeOption) {
        prizeClaimPrizeOption = sPrizeOption;
    }

    public void setPrizeClaimDelivery(String sDelivery) {
        prizeClaimDelivery = sDelivery;
    }

    public void setPrizeClaimArrival(String sArrival) {
        prizeClaimArrival = sArrival;
    }

    public void setDec1(String description1) {
        this.description1 = description1;
    }

    public void setDec2(String description2) {
        this.description2 = description2;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setDrawingDate(long drawing_date) {
        this.drawing_date = drawing_date;
    }

    public void setEnableDealspot(boolean enableDealspot) {
        this.enableDealspot = enableDealspot;
    }

    /**
     * The entry counters accept any int, including negatives, and none of them updates another;
     * entriesCumulative is set only through setCumulativeEntries.
     */
    public void setEntriesBankedForLater(int entriesBankedForLater) {
        this.entriesBankedForLater = entriesBankedForLater;
    }

    public void setEntriesEarnedForTransaction(int entriesEarnedForTransaction) {
        this.entriesEarnedForTransaction = entriesEarnedForTransaction;
    }

    public void setEntriesEarnedToday(int entriesEarnedToday) {
        this.entriesEarnedToday = entriesEarnedToday;
    }

    public void setEstimatedArrivalTime(String estimatedArrivalTime) {
        this.estimatedArrivalTime = estimatedArrivalTime;
    }

    public void setExpirationDate(long expiration_date) {
        this.expiration_date = expiration_date;
    }

    /**
     * Can replace the "" default with null, after which getDrawingType returns null.
     */
    public void setDrawingType(String sArg)
    {
        drawing_type = sArg;
    }

    public void setFbShareCompleted(boolean fbShareCompleted) {
        this.fbShareCompleted = fbShareCompleted;
    }

    public void setImgUrl(String image_url) {
        this.image_url = image_url;
    }

    public void setMsrp(String msrp) {
        this.msrp = msrp;
    }

    public void setNewPrize(boolean newPrize) {
        this.newPrize = newPrize;
    }

    public void setNewWays(boolean newWays) {
        this.newWays = newWays;
    }

    /**
     * Keeps the caller's array reference rather than a copy.
     */
    public void setPollStatusComplete(boolean[] pollStatusComplete) {
        pollStatusCompleteList = pollStatusComplete;
    }

    public void setPrizeOptionSelected(String prizeOptionSelected) {
        this.prizeOptionSelected = prizeOptionSelected;
    }

    public void setPrizeRated(boolean prizeRated) {
        this.prizeRated = prizeRated;
    }

    public void setPrizeSuggested(boolean prizeSuggested) {
        this.prizeSuggested = prizeSuggested;
    }

    public void setPushBonusAwarded(boolean pushBonusAwarded) {
        this.pushBonusAwarded = pushBonusAwarded;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPassword(String password) {
        this.password = password;
    }

    public void setUserRegDate(long regDate) {
        this.regDate = regDate;
    }

    public void setPCHStatus(String sStatus) {
        msPCHStatus = sStatus;
    }

    public void setUserState(String userState) {
        this.userState = userState;
    }

    public void setVideosWatched(int videosWatched) {
        this.videosWatched = videosWatched;
    }

    public void setWin(boolean win) {
        this.win = win;
    }

    public void setClaimArrivaltime(String sArg)
    {
        claimArrivaltime = sArg;
    }

    public void setClaimDesc1(String sArg)
    {
        claimDesc1 = sArg;
    }

    public void setClaimOption(String sArg)
    {
        claimOption = sArg;
    }

    public void setClaimDesc2(String sArg)
    {
        claimDesc2 = sArg;
    }

    public void setClaimMsrp(String sArg)
    {
        claimMsrp = sArg;
    }

    public void setClaimRedeemedDate(long lArg)
    {
        claimRedeemedDate = lArg;
    }

    public void setClaimDeliveryMethod(String sArg)
    {
        claimDeliveryMethod = sArg;
    }

    public void setRefer(String  sName)
    {
        msReferBy = sName;
    }

    public void setReferId(String sName)
    {
        msReferId = sName;
    }

    public void setReferCode(String sCode)
    {
        msReferCode = sCode;
    }

    /**
     * mnFriends and mbHasFriends are set separately: setFriendCount(3) leaves hasFriends()
     * unchanged until setFriends is called.
     */
    public void setFriendCount(int nCount)
    {
        mnFriends = nCount;
    }

    public void setFriends(boolean bFriend)
    {
        mbHasFriends = bFriend;
    }

    /**
     * Returns null if neither addCompletedAction nor resetCompletedAction has run yet; otherwise
     * the live list.
     */
    public ArrayList<String> getCompletedActions()
    {
        return  maActionCompleted;
    }

    /**
     * Creates the list if needed before clearing, so after this call getCompletedActions never
     * returns null.
     */
    public void resetCompletedAction()
    {
        if (maActionCompleted == null)
        {
            maActionCompleted = new ArrayList<String>();
        }
        maActionCompleted.clear();
    }

    /**
     * Lazily creates the list on first use, so callers need not call resetCompletedAction first.
     */
    public void addCompletedAction(String sAction)
    {
        if (maActionCompleted == null)
        {
            maActionCompleted = new ArrayList<String>();
        }
        maActionCompleted.add(sAction);
    }

    public String getRegistration()
    {
        return msRegistration;
    }

    public void setRegistration(String sReg)
    {
        msRegistration = sReg;
    }

    /**
     * Spin and coin counts are stored as given; nothing here decrements or bounds them.
     */
    public int getBonusSpins() { return mnBonusSpins; }

    public void setBonusSpins(int nSpin) { mnBonusSpins = nSpin; }

    public int getAvailableSpins() { return mnAvailableSpins; }

    public void setAvailableSpins(int nSpin) { mnAvailableSpins = nSpin; }

    public int getAvailableCoins() { return mnAvailableCoins; }

    public void setAvailableCoins(int nCoin) { mnAvailableCoins = nCoin; }

    /**
     * Null until the first addPendingEntry or resetPendingEntry; callers iterating it must check
     * for that.
     */
    public ArrayList<PendingEntry> getPendingEntry()
    {
        return maPendingEntry;
    }

    /**
     * Guarantees an empty, non-null list afterwards, whether or not one existed before.
     */
    public void resetPendingEntry()
    {
        if (maPendingEntry == null)
        {
            maPendingEntry = new ArrayList<PendingEntry>();
        }
        maPendingEntry.clear();
    }

    /**
     * Same lazy creation as addCompletedAction; entries are appended in arrival order.
     */
    public void addPendingEntry(PendingEntry entry)
    {
        if (maPendingEntry == null)
        {
            maPendingEntry = new ArrayList<PendingEntry>();
        }
        maPendingEntry.add(entry);
    }

    /**
     * Mirrors getPendingEntry: null until the first add or reset of a pending spin.
     */
    public ArrayList<PendingSpin> getPendingSpin()
    {
        return maPendingSpin;
    }

    public void resetPendingSpin()
    {
        if (maPendingSpin == null)
        {
            maPendingSpin = new ArrayList<PendingSpin>();
        }
        maPendingSpin.clear();
    }

    public void addPendingSpin(PendingSpin entry)
    {
        if (maPendingSpin == null)
        {
            maPendingSpin = new ArrayList<PendingSpin>();
        }
        maPendingSpin.add(entry);
    }

    public SpinResult getSpinResult()
    {
        return mSpinResult;
    }

    public void setSpinResult(SpinResult spin)
    {
        mSpinResult = spin;
    }

    public void setGift(boolean bGift)
    {
        mbGift = bGift;
    }

    public boolean getGift()
    {
        return mbGift;
    }

    public void setCumulativeEntries(int entries)
    {
        entriesCumulative = entries;
    }

    public int getCumulativeEntries()
    {
        return entriesCumulative;
    }

    /**
     * Returns true only when the stored ticket was replaced by a new non-null one; false when the
     * input is null or the new ticket has the same prize id.
     */
    public boolean setScratchTicket(JSONObject obj)
    {
        // A null input clears any stored ticket and reports false, so false alone does not tell
        // the caller whether a ticket remains.
        if (obj == null)
        {
            moScratchTicket = null;
            return false;
        }

        // setup new ticket
        ScratchTicket oScratchTicket = new ScratchTicket();
        // The ticket is parsed before any comparison, so a ticket that ends up discarded is still
        // built and initialised.
        oScratchTicket.init(obj);

        // With no current ticket, the first one parsed is always accepted.
        if (moScratchTicket == null)
        {
            moScratchTicket = oScratchTicket;
            return true;
        }

        // Only the prize id is compared; a ticket whose other data changed but whose prize id
        // matches is discarded and the old one kept.
        if (oScratchTicket.prize().getId() != moScratchTicket.prize().getId())
        {
            moScratchTicket = oScratchTicket;
            return true;
        }

        // Reached when the prize ids match, leaving the existing ticket in place.
        return false;
    }

    /**
     * Null until a non-null JSON object has been accepted, and again after setScratchTicket(null).
     */
    public ScratchTicket getScratchTicket()
    {
        return moScratchTicket;
    }

}
