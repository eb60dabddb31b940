package com.pelmevex.android.service.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelmevex.android.service.AdViewActivity;
import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.mdos.local.Utils;
import com.pelmevex.android.service.mdos.network.AdController;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class is the main control object that signals to the client what it can do with
 * the online ad. It tracks the ad's state, forwards state changes to the registered
 * listener and to the service, and holds the downloaded assets of the ad.
 */
public class AdControllerImpl implements AdController
{
    /** State machine. */
    private enum State
    {
        /** Initialized. */
        CREATED(-1),
        /** Ad is loaded. */
        DID_LOAD(0),
        /** Fail to load. */    
        DID_FAIL(1),
        /** Ready to display. */
        READY(2),
        /** Shown. */
        SHOW(3),
        /** Closed. */
        CLOSE(4),
        /** Pause everything. */
        WILL_CLEANUP(5),
        /** Last call. */
        DESTROYED(6);
        
        /** Internal state number. */
        final int state;
        
        /**
         * CTOR.
         * @param s state number
         */
        private State(int s)
        {
            this.state = s;
        }
        
        /**
         * Return state number.
         * @return the numeric value of the state
         */
        public int getValue()
        {
            return this.state;
        }
    };

    /** Current state. */
    private volatile State state;
    /** back reference. */
    private final PelmeVexService context;
    /** An HTML page. */
    private volatile String html;
    /** Embedded targets from ad creative (key -> AdUnit). */
    private HashMap<String, String> targets;
    /** A local URL from a downloader, etc. */
    private String localUrl;
    /** This ad ID (from the parsed creative). */
    private String lineItemId;
    /** Milliseconds time it was created. */
    private Long created;
    /** Callback listener from user. */
    private AdControllerListener listener;
    /** MbrixVars from user application. */
    private final HashMap<String, String> socialVars;
    /** The contextual id of the ad object. */
    private String localAdId;
    /** The logical id of the ad object. */
    private String orderId;
    /** Has the user been rewarded? */
    private boolean rewardedConfirmation;
    
    /** Mapping of original and downloaded assets. */
    private Map<String, String> substitutions;
    /** Replaced HTML. */
    private String replacedHtml;
    /** Total number of assets to download. */
    private final AtomicInteger totalAssets = new AtomicInteger(0);
    /** Whether loadHTML() has already been started from fetchDone(); guarded by this. */
    private boolean htmlLoadStarted;
 
    /**
     * CTOR.
     * @param ctx back reference
     */
    public AdControllerImpl(PelmeVexService ctx)
    {
        this.context = ctx;
        this.state = State.CREATED;
        this.rewardedConfirmation = false;
        this.socialVars = new HashMap<String, String>();
        // Hashtable is used so fetch callbacks on different threads can add entries safely one at
        // a time.
        this.substitutions = new Hashtable<String, String>();
        // The creation time is in wall-clock milliseconds, so it can move if the device clock is
        // changed.
        this.created = System.currentTimeMillis();
    }
    
    @Override
    public void setListener(AdControllerListener listener) 
    {
        this.listener = listener;
        Loggy.controller("adLoaded: " + (this.state == State.READY));
        if(listener != null) 
        {
            // A listener attached late still receives the reward confirmation, unless the ad is
            // already destroyed. The current-state callback below follows it.
            if (this.state != State.DESTROYED && this.rewardedConfirmation)
            {
                listener.onRewardConfirmation(this.targets);
            }
            Loggy.controller("setListener:" + listener + ":" + this.state);
            // Only the callback for the current state is replayed, not the earlier ones. CREATED
            // produces no callback.
            switch(this.state) 
            {
                case CLOSE:
                    listener.onAdClose();
                    break;
                case DESTROYED:
                    listener.onAdDestroy();
                    break;
                case DID_FAIL:
                    listener.onAdDidFail();
                    break;
                case DID_LOAD:
                    listener.onAdDidLoad();
                    break;
                case READY:
                    listener.onAdReady();
                    break;
                case SHOW:
                    listener.onAdShow();
                    break;
                case WILL_CLEANUP:
                    listener.onAdWillCleanup();
                    break;
                default:
                    break;
            }
        }
    }
    
    @Override
    public void loadHTML()
    {
        Loggy.controller("loadHTML(" + this.substitutions + ")");

        // Without an SD card the ad cannot be shown. The listener is told directly, but the state
        // is not changed to DID_FAIL here, and the engine is stopped with error code 10.
        if (Utils.isSdCardPresent())    // SD card installed?
        {
            // Going from DID_LOAD to READY in one step means listeners get onAdDidLoad and then
            // onAdReady back to back.
            notifyLoaded(true);
            notifyReady();
        }
        else
        {
            if (this.listener != null)
            {
                listener.onAdDidFail();
            }
            
            context.engineStop();
            context.notifyError(10, "SD card is not available");
        }
    }

    @Override
    public void setMbrixVars(HashMap<String, String> MbrixVars)
    {
        // a null argument clears the vars
        if(MbrixVars == null) 
        {
            this.socialVars.clear();
        }
        else 
        {
            Set<String> keys = MbrixVars.keySet();
            for(String key: keys) 
            {
                this.socialVars.put(key, MbrixVars.get(key));
            }
        }
    }
    
    @Override
    public HashMap<String, String> getSocialVars()
    {
        // This returns the live internal map, so changes made by callers affect this controller.
        return this.socialVars;
    }
    
    @Override
    public void setTargets(HashMap<String, String> targets)
    {
        this.targets = targets;
    }
    
    
    @Override
    public HashMap<String, String> getTargets()
    {
        return this.targets;
    }
 
    
    @Override
    public String getTarget()
    {
    	HashMap<String, String> t = this.getTargets();
    	// A missing targets map gives null rather than an exception. getProductType() below has no
    	// such check.
    	return (t == null)
    	    ? null
    	    : t.get("adunit");
    }
    
    @Override
    public void setLocalUrl(String defUrl)
    {
        this.localUrl = defUrl;
    }
    
    
    @Override
    public String getLocalUrl()
    {
        return this.localUrl;
    }
    
    
    
    @Override
    public void show(Context context)
    {
        this.show(context, false);
    }
    
    @Override
    public void show(Context context, boolean newActivity)
    {
        // Showing is allowed only from READY. DID_LOAD is not enough, and any other state turns
        // the ad into DID_FAIL.
        if (this.state != State.READY)
        {
            this.notifyFailed();
        }
        else if (Utils.isSdCardPresent() == false)
        {
            this.notifyFailed();
        }
        else
        {
            AppTrak.trackURL(AppTrak.createURL("AdShowing"));
            Loggy.controller("show");

        	Intent adIntent = new Intent(context, AdViewActivity.class);          
            adIntent.putExtra("url", this.localUrl);
            if (newActivity) 
            {
                // Starting an activity from a non-Activity context needs the new-task flag.
                adIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            
            if (this.targets != null)
            {
            	adIntent.putExtra("adunit", this.targets.get("adunit"));
            }
            
            adIntent.putExtra("socialrewards", true);
            
            context.startActivity(adIntent);
        }
    }
   
    
    
    @Override
    public void setLocalAdId(String localAdId)
    {
        this.localAdId = localAdId;
    }
   
    
    
    @Override
    public String getLocalAdId()
    {
        return this.localAdId;
    }
   
    
    @Override
    public void setOrderId(String mbrixAdId)
    {
        this.orderId = mbrixAdId;
    }
    
    
    @Override
    public String getOrderId()
    {
        return this.orderId;
    }
    

    /**
     * Set the MB ad ID.
     * @param lineItemId ad MB ID
     */
    @Override
    public void setLineItemId(String lineItemId) 
    {
        this.lineItemId = lineItemId;
    }
    
    
    @Override
    public String getLineItemId() 
    {
        return this.lineItemId;
    }
    
    
    /**
     * Return the mapping of local to passthrough asset file names.
     * @return the mapping of local to passthrough asset file names
     */
    @Override
    public Map<String, String> getSubstitutions()
    {
        return this.substitutions;
    }
    
    
    /**
     * Confirmation of the reward from the MDO service.
     * @return true if we have confirmation from PelmeVex
     */
    @Override
    public boolean hasRewardedConfirmation()
    {
        return this.rewardedConfirmation;
    }
    
    
    /**
     * Is this in a terminal state?
     * @return  true if closed
     */
    @Override
    public boolean isClosed()
    {
        // The closed states are CLOSE, WILL_CLEANUP and DESTROYED. Once in any of them, the ad is
        // treated as finished.
        Loggy.controller("url: " + this.getLocalUrl() + ", " + "isClosed: "
            + (this.state == State.CLOSE ||
               this.state == State.WILL_CLEANUP ||
               this.state == State.DESTROYED
            )
        );
        
        return this.state == State.CLOSE ||
               this.state == State.WILL_CLEANUP ||
               this.state == State.DESTROYED;
    }
    
   
    
    /**
     * Is ready to play?
     * @return true if loaded
     */
    @Override
    public boolean isLoaded()
    {
        Loggy.controller("url: " + this.getLocalUrl() + ", " + "isReady: "
            + (this.state == State.DID_LOAD ||
               this.state == State.READY
            )
        );
        // DID_LOAD counts as loaded even though show() still needs READY.
        return this.state == State.DID_LOAD ||
               this.state == State.READY;
    }
    
    
    /**
     * Did it fail?
     * @return  true if aborted
     */
    @Override
    public boolean isFailed()
    {
        Loggy.controller("url: " + this.getLocalUrl() + ", " + "isFailed: "
            + (this.state == State.DID_FAIL)
        );
        return this.state == State.DID_FAIL;
    }

    
    
    /**
     * Failed state.
     */
    @Override
    public synchronized void notifyFailed()
    {
        // Repeated failure calls are ignored, so the listener and service see "ad-did-fail" at
        // most once per failure. The method is synchronized so two concurrent failing fetches
        // cannot both pass this check.
        if (this.state == State.DID_FAIL)
        {
            Loggy.controller("ad already failed. dropping additional - notifyFailed call");
        }
        else
        {
            this.state = State.DID_FAIL;
            Loggy.controller("notifyFailed");
            if(listener != null) 
            {
                this.listener.onAdDidFail();
            }
            Bundle b = new Bundle();
            b.putString("url", this.localUrl);
            context.notify("ad-did-fail", b);
        }
    }
    
    
    /**
     * Shown state.
     */
    @Override
    public void notifyShow()
    {
        Loggy.controller("notifyShow");
        // These notify methods set the state without checking the current state and without
        // synchronization. The last caller wins, and they can overwrite a DID_FAIL set
        // concurrently.
        this.state = State.SHOW;
        if(listener != null) 
        {
            this.listener.onAdShow();
        }
    }
    
    
    /**
     * Closed.
     */
    @Override
    public void notifyClose()
    {
        Loggy.controller("notifyClose");
        this.state = State.CLOSE;
        if(listener != null) 
        {
            this.listener.onAdClose();
        }
    }

    
    /**
     * Cleanup.
     */
    @Override
    public void notifyWillCleanup()
    {
        Loggy.controller("notifyWillCleanup");
        this.state = State.WILL_CLEANUP;
        if(listener != null) 
        {
            this.listener.onAdWillCleanup();
        }
    }
    
    
    /**
     * The last point this is called.
     */
    @Override
    public void notifyDestroy()
    {
        Loggy.controller("notifyDestroy");
        this.state = State.DESTROYED;
        if(listener != null) 
        {
            this.listener.onAdDestroy();
        }
    }
    
    
    /**
     * Fired when the rewarding of points is confirmed.
     */
    @Override
    public void notifyRewardConfirmation()
    {
        Loggy.controller("notifyRewardConfirmation");
        this.rewardedConfirmation = true;
        if(this.listener != null) 
        {
            this.listener.onRewardConfirmation(this.targets);
        }
        
        // This passes the targets map to Utils.hashMapToBundle before adding the URL.
        Bundle b = Utils.hashMapToBundle(this.targets);
        b.putString("url", this.localUrl);
        context.notify("reward-confirmation", b);
    }
    
    
    /**
     * Loaded state.
     * @param  firstTime  whether the ad-ready event is tracked
     */
    @Override
    public void notifyLoaded(boolean firstTime)
    {
        Loggy.controller("notifyLoaded");
        this.state = State.DID_LOAD;
        if (firstTime)
        {
            AppTrak.trackURL(AppTrak.createURL("AdReady"));
        }
        if(listener != null) 
        {
            this.listener.onAdDidLoad();
        }
        Bundle b = new Bundle();
        b.putString("url", this.localUrl);
        // This requires targets to have been set beforehand. A null targets map throws
        // NullPointerException here, after the listener has already been told the ad loaded.
        b.putString("adunit", this.targets.get("adunit"));
        context.notify("ad-did-load", b);
    }
    
    /**
     * Ready to play state.
     */
    @Override
    public void notifyReady()
    {
        Loggy.controller("notifyReady");
        this.state = State.READY;
        if(listener != null) 
        {
            this.listener.onAdReady();
        }
    }
    
    
    /**
     * Method to set the HTML content associated with this impression.
     * @param html full page of content
     */
    @Override
    public void setHtml(String html)
    {
        this.html = html;
    }

    
    /**
     * Return the HTML content associated with this impression.
     * @return the HTML content
     */
    @Override
    public String getHtmL()
    {
        return this.html;
    }

    @Override
    public void setTarget(HashMap<String, String> t)
    {
        this.setTargets(t);
    }
    
    @Override
    public String getURL()
    {
        return this.getLocalUrl();
    }
    
    @Override
    public void setAd(String id)
    {
        this.setLocalAdId(id);
    }

    @Override
    public boolean loadDone()
    {
        // This always reports completion, whatever the asset count is.
        return true;
    }

    @Override
    public void setTotalNumberOfAsset(int numberOfAsset)
    {
        // This replaces the expected count rather than adding to it. Call it before fetches
        // complete, or the size check in fetchDone() may fire early.
        this.totalAssets.set(numberOfAsset);
    }
    
    
    /**
     * A single asset download is done.
     */
    @Override
    public void decrementTotalAssets()
    {
        // Decrementing lowers the threshold that fetchDone() compares against, which can let a
        // later fetch trigger loading.
        this.totalAssets.decrementAndGet();
    }
    
    @Override
    public void fetchDone(String fetchFile, String localPath, int status, int sleepSlice)
    {
        // A status of -1 marks a failed download and fails the whole ad. Any other status counts
        // as success and records the asset.
        if (status == -1)
        {
            this.notifyFailed();
        }
        else    
        {
            // The stored value is a file URL, so that getReplacedHtml() can put it straight into
            // the page in place of the original reference.
            this.substitutions.put(fetchFile, "file://" + localPath);
            // Loading starts once the number of distinct fetched files reaches the expected total.
            // Repeated fetches of the same file overwrite one entry, so they do not count twice.
            // With a total of 0, the first successful fetch already triggers loadHTML().
            synchronized (this)
            {
                if (!this.htmlLoadStarted && this.state != State.DID_FAIL
                    && this.substitutions.size() >= this.totalAssets.get())
                {
                    this.htmlLoadStarted = true;
                    this.loadHTML();
                }
            }
        }
    }
    
    
    @Override
    public String getReplacedHtml()
    {
    	String ret= null;
        // The substituted page is computed once and cached. Substitutions added after the first
        // call are not applied unless setReplacedHtml(null) clears the cache.
        if (this.replacedHtml != null)
        {
            ret = this.replacedHtml;
        }
        else
        {
            // This throws NullPointerException if setHtml() was never called and at least one
            // substitution exists.
            String replaceHtml = this.html;
            Set<String> replacedFiles = this.substitutions.keySet();
            for (String replaceFile : replacedFiles)
            {
                String localFile = this.substitutions.get(replaceFile);
                    // String.replace swaps every literal occurrence. Hashtable iteration order is
                    // unspecified, so a key that is a substring of another key can change the
                    // result.
                    replaceHtml = replaceHtml.replace(replaceFile, localFile);                
            }
            this.replacedHtml = replaceHtml;
            ret = this.replacedHtml;
        }
        return ret;
    }

    @Override
    public void setReplacedHtml(String replacedHtml)
    {
        this.replacedHtml = replacedHtml;
    }

    @Override
    public String getProductType()
    {
        // This throws NullPointerException if targets was never set.
        return this.targets.get("adunit");
    }

    @Override
    public long getTimeCreated()
    {
        return this.created;
    }
}
