/*
 * Runs a scratch-off ticket screen. It loads the ticket's images with Ion, using bundled
 * placeholders, and fills nine component cells from the ticket. It then sizes the erasable scratch
 * layer to the background's measured width. When the ErasableImageView reports completion, the win
 * group appears and the winning cells swap between standard and alternate images every 400 ms. At
 * the same time the "you won" image scales in, fireworks pop, and the image flies into the reward
 * text. The claim button records a result code chosen by prize unit and share checkbox, then calls
 * completeScratch on an AsyncRequest. The flashing step reads maivWon indices 0 to 5, so initComp
 * must have recorded at least three winning components before scratching completes.
 */
package com.meldavo;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.meldavo.animation.PopupFirework2;
import com.meldavo.base.BaseActivity;
import com.meldavo.httpclient.AsyncRequest;
import com.meldavo.interfaces.OnScratchCompleteListener;
import com.meldavo.models.ScratchTicket;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;
import com.meldavo.widgets.ErasableImageView;

import java.util.ArrayList;

public class ScratchTicketActivity extends BaseActivity 
{
	private static final String TAG = "ScratchTicketActivity";
	/**
	 * Read once in onCreate from FunctionsHelper, then used again by the focus handler and the
	 * claim button.
	 */
	private ScratchTicket moScratchTicket;
	/**
	 * The prize's unit picks the claim result code and the placeholder used in animateWinning.
	 */
	private ScratchTicket.Prize moPrice;

	private ImageView mrlBkgnd;
	private ImageView mivMsg;
	private ImageView mivAnim1;
	private ImageView mivAnim2;
	private ImageView mivComp1;
	private ImageView mivComp2;
	private ImageView mivComp3;
	private ImageView mivComp4;
	private ImageView mivComp5;
	private ImageView mivComp6;
	private ImageView mivComp7;
	private ImageView mivComp8;
	private ImageView mivComp9;
	private ImageView mivAlt1;
	private ImageView mivAlt2;
	private ImageView mivAlt3;
	private ImageView mivAlt4;
	private ImageView mivAlt5;
	private ImageView mivAlt6;
	private ImageView mivAlt7;
	private ImageView mivAlt8;
	private ImageView mivAlt9;
	private ErasableImageView mivscratch;
	private RelativeLayout morlWonGp;
	private ImageView mivWon;
	private ImageView mivFbShare;
	private ImageView mivFbUnshare;
	private ImageView mivBkgndComplete;
	private ImageView mivClaim;
	private TextView mtvTxt1;
	private TextView mtvTxt2;
	private TextView mtvTxt3;	
	private TextView mtvTxt4;
	private TextView mtvTxt5;
	private TextView mtvTxt6;	
	private TextView mtvTxt7;
	private TextView mtvTxt8;
	private TextView mtvTxt9;
	private TextView mtvUnit1;
	private TextView mtvUnit2;
	private TextView mtvUnit3;	
	private TextView mtvUnit4;
	private TextView mtvUnit5;
	private TextView mtvUnit6;	
	private TextView mtvUnit7;
	private TextView mtvUnit8;
	private TextView mtvUnit9;
	private TextView mtvReward;

	/**
	 * Flashing phase. True shows anim1 and the even-index (standard) winning images; false shows
	 * anim2 and the odd-index (alternate) ones.
	 */
	private boolean mbVisible = false;
	/**
	 * Set true by animateWinning and false by onDestroy. While it is true, each flashing call
	 * schedules the next one.
	 */
	private boolean mbRunning = false;
	/**
	 * Filled in pairs by initComp, one pair per winning component: the component image at an even
	 * index and its alternate image at the following odd index.
	 */
	private ArrayList<ImageView> maivWon;
	/**
	 * Each winning component overwrites this, so it holds the win1 URL of the last winner
	 * initialized.
	 */
	private String msAnimated1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_scratchticket);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
       
        moScratchTicket = FunctionsHelper.getScratchTicket();
        ScratchTicket.Images oImage = moScratchTicket.images();

        // setup background
        mrlBkgnd = (ImageView)this.findViewById(R.id.stbackground);
        try
        {
        	// get() blocks until the bitmap arrives. Any failure is swallowed without logging,
        	// which leaves the layout's own background in place.
        	Bitmap bmpBkgnd = Ion.with(this).load(oImage.getBkgnd()).asBitmap().get();
        	mrlBkgnd.setImageDrawable(new BitmapDrawable(getResources(), bmpBkgnd));
        }
        catch (Exception e) { }

        // setup message
        mivMsg = (ImageView)this.findViewById(R.id.stmsg);
        try
        {
        	String sUrl = oImage.getMsgArea();
        	// A null or empty URL keeps the layout image. Only a non-empty URL starts an Ion load,
        	// and the placeholder shows until that load finishes.
        	if ((sUrl != null) && (!sUrl.isEmpty()))
        		Ion.with(mivMsg).placeholder(R.drawable.stmsg).load(sUrl);
        }
        catch (Exception e) {FunctionsHelper.Log((byte)1, TAG, ":load ...", e);}
        mivMsg.setVisibility(View.VISIBLE);
        
        morlWonGp = (RelativeLayout)this.findViewById(R.id.stwongroup);
        // Kept hidden until the scratch-complete listener shows it.
        morlWonGp.setVisibility(View.GONE);
        mivAnim1 = (ImageView)this.findViewById(R.id.stwinanim1);
        try
        {
        	String sUrl = oImage.getMsgAnimation1();
        	if ((sUrl != null) && (!sUrl.isEmpty()))
        		Ion.with(mivAnim1).placeholder(R.drawable.stwinanim1).load(sUrl);
        }
        catch (Exception e) {FunctionsHelper.Log((byte)1, TAG, e);}
        mivAnim2 = (ImageView)this.findViewById(R.id.stwinanim2);
        try
        {
        	String sUrl = oImage.getMsgAnimation2();
        	if ((sUrl != null) && (!sUrl.isEmpty()))
        		Ion.with(mivAnim2).placeholder(R.drawable.stwinanim2).load(sUrl);
        }
        catch (Exception e) {FunctionsHelper.Log((byte)1, TAG, ":load ...", e);}

        // setup prize value
        mtvReward = (TextView)this.findViewById(R.id.streward);
        moPrice = moScratchTicket.prize();
        // For example, quantity 50 with unit "SPINS" displays "50 SPINS".
        mtvReward.setText(Integer.toString(moPrice.getQuantity()) + " " +moPrice.getUnit());

        // setup fb share
        mivFbShare = (ImageView)this.findViewById(R.id.fb_check);
        // The share option starts unticked. A tap on the group toggles only the check image and
        // leaves the uncheck image as it is.
        mivFbShare.setVisibility(ImageView.INVISIBLE);
        mivFbUnshare = (ImageView)this.findViewById(R.id.stfbuncheck);
        mivFbUnshare.setVisibility(ImageView.VISIBLE);
        RelativeLayout rlCheckGp = (RelativeLayout)this.findViewById(R.id.stwfbcheckgroup);
        rlCheckGp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// The check image's visibility is the checkbox state, and the claim handler reads
            	// it.
            	if (mivFbShare.getVisibility() == ImageView.INVISIBLE)
            		mivFbShare.setVisibility(ImageView.VISIBLE);
            	else
            		mivFbShare.setVisibility(ImageView.INVISIBLE);
                return;
            }
        });

        // setup ending
        mivClaim = (ImageView)this.findViewById(R.id.claim_btn);
        mivClaim.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				moScratchTicket.Shown();
				
		        // The share info is assigned before the branch, so it is set whichever result code
		        // follows.
		        StringConstant.fbShareScratchTicketInfo = moScratchTicket;

				// Result codes: DOLLARS with share gives 508, DOLLARS without share gives 509, any
				// other unit with share gives 506, and without share gives 507. setResult only
				// records the code.
				if (moPrice.getUnit().equals("DOLLARS"))
				{
					if (mivFbShare.getVisibility() == ImageView.VISIBLE)
					{
				        StringConstant.fbShareScratchTicketInfo = moScratchTicket;
				        setResult(508, null);
					}
					else
						setResult(509, null);
				}
				else
				{
					if (mivFbShare.getVisibility() == ImageView.VISIBLE)
					{
				        StringConstant.fbShareScratchTicketInfo = moScratchTicket;
				        setResult(506, null);
					}
					else
						setResult(507, null);
				}
		        // The request is built with this activity and then sent with completeScratch.
		        AsyncRequest req = new AsyncRequest(ScratchTicketActivity.this);
		        req.completeScratch();
			}
		});
        
        // setup bakcground completed message
        mivBkgndComplete = (ImageView)this.findViewById(R.id.stbg_complete);
        try
        {
        	String sUrl = oImage.getScratchComplete();
        	if ((sUrl != null) && (!sUrl.isEmpty()))
        		Ion.with(mivBkgndComplete).placeholder(R.drawable.stbg_complete).load(sUrl);
        }
        catch (Exception e) {FunctionsHelper.Log((byte)1, TAG, ":load ...", e);}
        
        // setup component table
        initComp();
        
        // setup you won
        mivWon = (ImageView)this.findViewById(R.id.styouwon);
        try
        {
        	String sUrl = oImage.getWon();
        	if ((sUrl != null) && (!sUrl.isEmpty()))
        		Ion.with(mivWon).placeholder(R.drawable.styouwon).load(sUrl);
        }
        catch (Exception e) {FunctionsHelper.Log((byte)1, TAG, ":load ...", e);}
        
        // setup scratch
        mivscratch = (ErasableImageView)this.findViewById(R.id.stbg_scratch);
        mivscratch.setOnScratchCompleteListener(new OnScratchCompleteListener()
        {
			@Override
			public void onComplete()
			{
				// The listener removes itself first, so the win sequence runs at most once even if
				// the view reports completion again.
				mivscratch.setOnScratchCompleteListener(null);
				PlaySoundEffects.playSound(ScratchTicketActivity.this, PlaySoundEffects.ST_WINPOP);
				mivMsg.setVisibility(View.GONE);
				morlWonGp.setVisibility(View.VISIBLE);
				// mbRunning is still false here, so this call only sets one frame and schedules
				// nothing. animateWinning then sets mbRunning and calls flashing again, which
				// starts the repeating loop.
				flashing();
				animateWinning();
			}
        });
        
        // calculate image size
        mrlBkgnd.post(new Runnable()
        {
			@Override
			public void run()
			{
				FunctionsHelper.PixelVector2 oPos = FunctionsHelper.getRealDimensions(mrlBkgnd);
				RelativeLayout.LayoutParams oParams = (RelativeLayout.LayoutParams)mivscratch.getLayoutParams();
				// The scratch layer takes the background's width.
				oParams.width = oPos.getWidth();
				mivscratch.setLayoutParams(oParams);
				// Height equals width, less 50 when width is over 600 or less 29 when over 500.
				// For example, width 720 gives height 670, and width 550 gives 521.
				oParams.height = oPos.getWidth();
				oParams.height += oPos.getWidth() > 600 ? -50 : (oPos.getWidth() > 500 ? -29 : 0);
				mivscratch.setLayoutParams(oParams);
				// Vertical shift by width: over 1100 gives 13, over 600 gives 0, over 500 gives 4,
				// otherwise 2. For example, 720 gives 0.
				mivscratch.setTranslationY(oPos.getWidth() > 1100 ? 13 : (oPos.getWidth() > 600 ? 0 : (oPos.getWidth() > 500 ? 4 : 2)));
			}
        });
        
        return;
    }
    
	@Override
	public void onWindowFocusChanged (boolean hasFocus)
	{
		// Runs every time the window gains focus, so the scratch image is loaded and set again on
		// each return of focus.
		if (hasFocus)
		{
	        String sUrl = moScratchTicket.images().getScratchArea();
	        if ((sUrl != null) && (!sUrl.isEmpty()))
	        {
	            try
	            {
	            	FunctionsHelper.PixelVector2 oPos = FunctionsHelper.getRealDimensions(mrlBkgnd);
	            	// Height offset by background width: over 1100 gives -70, over 600 gives -50,
	            	// over 500 gives -29, otherwise 0. For example, width 1200 requests a
	            	// 1200×1130 bitmap.
	            	int nOffs = oPos.getWidth() > 1100 ? -70 : (oPos.getWidth() > 600 ? -50 : (oPos.getWidth() > 500 ? -29 : 0));
	            	// This is a synchronous load resized to width × (width + offset). A failure is
	            	// logged with the URL and skips the rest of the block.
	            	Bitmap bmpBkgnd = Ion.with(this).load(sUrl).withBitmap().resize(oPos.getWidth(), oPos.getWidth() + nOffs).asBitmap().get();
	            	mivscratch.setImageDrawable(new BitmapDrawable(getResources(), bmpBkgnd));
	            	// stmiddle is shown only once the scratch bitmap has been set.
	            	findViewById(R.id.stmiddle).setVisibility(View.VISIBLE);
	            }
	            catch (Exception e) {FunctionsHelper.Log((byte)1, TAG, ":load:" + sUrl, e);}
	        }
		}
		return;
	}
	
	/**
	 * super is not called, so the back key does not close this screen.
	 */
	@Override
    public void onBackPressed()
    {
    	//do nothing
    }

	@Override
	public void onDestroy()
	{
		// Clearing the flag stops the flashing loop. A callback already posted still runs once,
		// but its flashing call then schedules nothing further.
		mbRunning = false;
		super.onDestroy();
	}
    
	/**
	 * Fills one cell. It shows the reward's standard image with a placeholder chosen by the
	 * component's unit, then the quantity and unit text. For a winning component it also records
	 * win1, appends the image and alternate pair to maivWon, and loads win2 into the alternate
	 * view.
	 */
	private void initComp(ImageView ivComp, TextView tvTxt, TextView tvUnit, ImageView ivAlt, String sPrizeUnit, ScratchTicket.Component oComp)
    {
    	String sUnit = oComp.getUnit();
    	// The reward is looked up by the component's unit, not the prize unit.
    	ScratchTicket.Reward oReward = moScratchTicket.getReward(sUnit);
        try
        {
        	String sUrl = oReward.getStd();
        	if ((sUrl != null) && (!sUrl.isEmpty()))
        		Ion.with(ivComp).placeholder(getResouce(sUnit)).load(sUrl);
        }
        catch (Exception e) {FunctionsHelper.Log((byte)1, TAG, ":load ...", e);}
        tvTxt.setText(oComp.getQuantity());
        tvUnit.setText(sUnit);
        if (oComp.isWin())
        {
        	msAnimated1 = oReward.getWin1();
        	maivWon.add(ivComp);
        	maivWon.add(ivAlt);
            try
            {
            	String sUrl = oReward.getWin2();
            	if ((sUrl != null) && (!sUrl.isEmpty()))
            		Ion.with(ivAlt).placeholder(getAltResouce2(sUnit)).load(sUrl);
            }
            catch (Exception e) {FunctionsHelper.Log((byte)1, TAG, ":load ...", e);}
        }
    }
    
    /**
     * Reads components 0 through 8, so the ticket needs at least nine. maivWon is recreated first
     * so its pairs follow component order.
     */
    private void initComp()
    {
        maivWon = new ArrayList<ImageView>();
        ArrayList<ScratchTicket.Component> aComp = moScratchTicket.components();
        String sPrizeUnit = moPrice.getUnit();

        mivComp1 = (ImageView)this.findViewById(R.id.stcomp1img);
        mtvTxt1 = (TextView)this.findViewById(R.id.stcomp1txt);
        mtvUnit1 = (TextView)this.findViewById(R.id.stcomp1unit);
        mivAlt1 = (ImageView)this.findViewById(R.id.stalt1img);
        initComp(mivComp1, mtvTxt1, mtvUnit1, mivAlt1, sPrizeUnit, aComp.get(0));

        mivComp2 = (ImageView)this.findViewById(R.id.stcomp2img);
        mtvTxt2 = (TextView)this.findViewById(R.id.stcomp2txt);
        mtvUnit2 = (TextView)this.findViewById(R.id.stcomp2unit);
        mivAlt2 = (ImageView)this.findViewById(R.id.stalt2img);
        initComp(mivComp2, mtvTxt2, mtvUnit2, mivAlt2, sPrizeUnit, aComp.get(1));

        mivComp3 = (ImageView)this.findViewById(R.id.stcomp3img);
        mtvTxt3 = (TextView)this.findViewById(R.id.stcomp3txt);
        mtvUnit3 = (TextView)this.findViewById(R.id.stcomp3unit);
        mivAlt3 = (ImageView)this.findViewById(R.id.stalt3img);
        initComp(mivComp3, mtvTxt3, mtvUnit3, mivAlt3, sPrizeUnit, aComp.get(2));

        mivComp4 = (ImageView)this.findViewById(R.id.stcomp4img);
        mtvTxt4 = (TextView)this.findViewById(R.id.stcomp4txt);
        mtvUnit4 = (TextView)this.findViewById(R.id.stcomp4unit);
        mivAlt4 = (ImageView)this.findViewById(R.id.stalt4img);
        initComp(mivComp4, mtvTxt4, mtvUnit4, mivAlt4, sPrizeUnit, aComp.get(3));

        mivComp5 = (ImageView)this.findViewById(R.id.stcomp5img);
        mtvTxt5 = (TextView)this.findViewById(R.id.stcomp5txt);
        mtvUnit5 = (TextView)this.findViewById(R.id.stcomp5unit);
        mivAlt5 = (ImageView)this.findViewById(R.id.stalt5img);
        initComp(mivComp5, mtvTxt5, mtvUnit5, mivAlt5, sPrizeUnit, aComp.get(4));

        mivComp6 = (ImageView)this.findViewById(R.id.stcomp6img);
        mtvTxt6 = (TextView)this.findViewById(R.id.stcomp6txt);
        mtvUnit6 = (TextView)this.findViewById(R.id.stcomp6unit);
        mivAlt6 = (ImageView)this.findViewById(R.id.stalt6img);
        initComp(mivComp6, mtvTxt6, mtvUnit6, mivAlt6, sPrizeUnit, aComp.get(5));

        mivComp7 = (ImageView)this.findViewById(R.id.stcomp7img);
        mtvTxt7 = (TextView)this.findViewById(R.id.stcomp7txt);
        mtvUnit7 = (TextView)this.findViewById(R.id.stcomp7unit);
        mivAlt7 = (ImageView)this.findViewById(R.id.stalt7img);
        initComp(mivComp7, mtvTxt7, mtvUnit7, mivAlt7, sPrizeUnit, aComp.get(6));

        mivComp8 = (ImageView)this.findViewById(R.id.stcomp8img);
        mtvTxt8 = (TextView)this.findViewById(R.id.stcomp8txt);
        mtvUnit8 = (TextView)this.findViewById(R.id.stcomp8unit);
        mivAlt8 = (ImageView)this.findViewById(R.id.stalt8img);
        initComp(mivComp8, mtvTxt8, mtvUnit8, mivAlt8, sPrizeUnit, aComp.get(7));

        mivComp9 = (ImageView)this.findViewById(R.id.stcomp9img);
        mivAlt9 = (ImageView)this.findViewById(R.id.stalt9img);
        mtvTxt9 = (TextView)this.findViewById(R.id.stcomp9txt);
        mtvUnit9 = (TextView)this.findViewById(R.id.stcomp9unit);
        initComp(mivComp9, mtvTxt9, mtvUnit9, mivAlt9, sPrizeUnit, aComp.get(8));

    	return;
    }

    /**
     * Each call shows one phase. While mbRunning is true, it posts a toggle and a recursive call
     * 400 ms later, giving an 800 ms full cycle.
     */
    private void flashing()
    {
    	if (mbVisible)
    	{
    		mivAnim1.setVisibility(View.VISIBLE);
    		mivAnim2.setVisibility(View.GONE);
  
    		// Indices 0, 2 and 4 are the first three winners' component images, and 1, 3 and 5 are
    		// their alternate images.
    		maivWon.get(0).setVisibility(View.VISIBLE);
            maivWon.get(2).setVisibility(View.VISIBLE);
            maivWon.get(4).setVisibility(View.VISIBLE);
            maivWon.get(1).setVisibility(View.GONE);
            maivWon.get(3).setVisibility(View.GONE);
            maivWon.get(5).setVisibility(View.GONE);
    	}
    	else
    	{
    		mivAnim1.setVisibility(View.GONE);
    		mivAnim2.setVisibility(View.VISIBLE);
    		
    		maivWon.get(0).setVisibility(View.GONE);
            maivWon.get(2).setVisibility(View.GONE);
            maivWon.get(4).setVisibility(View.GONE);
            maivWon.get(1).setVisibility(View.VISIBLE);
            maivWon.get(3).setVisibility(View.VISIBLE);
            maivWon.get(5).setVisibility(View.VISIBLE);
    	}
    	
    	if (mbRunning)
    	{
    		// The Handler is bound to the calling thread's looper; the callers shown all run on
    		// the main thread.
    		Handler handler = new Handler(); 
    		handler.postDelayed(new Runnable()
    		{
    			@Override
    			public void run()
    			{
    				mbVisible = !mbVisible;
    				flashing();
    			}
    		}, 400);
    	}
    }
    
   private void animateWinning()
    {
        // Set before flashing is called below, so that call begins the repeating loop.
        mbRunning = true;
        String sPrizeUnit = moPrice.getUnit();
        try
        {
        	// The same win1 URL goes into each of the first three winning component images, with a
        	// placeholder chosen by the prize unit rather than by each component's unit.
        	if ((msAnimated1 != null) && (!msAnimated1.isEmpty()))
        		Ion.with(maivWon.get(0)).placeholder(getResouce(sPrizeUnit)).load(msAnimated1);
        }
        catch (Exception e) {FunctionsHelper.Log((byte)1, TAG, ":load ...", e);}
        try
        {
        	if ((msAnimated1 != null) && (!msAnimated1.isEmpty()))
        		Ion.with(maivWon.get(2)).placeholder(getResouce(sPrizeUnit)).load(msAnimated1);
        }
        catch (Exception e) {FunctionsHelper.Log((byte)1, TAG, ":load ...", e);}
        try
        {
        	if ((msAnimated1 != null) && (!msAnimated1.isEmpty()))
        		Ion.with(maivWon.get(4)).placeholder(getResouce(sPrizeUnit)).load(msAnimated1);
        }
        catch (Exception e) {FunctionsHelper.Log((byte)1, TAG, ":load ...", e);}
        
        flashing();
        mivWon.setVisibility(ImageView.VISIBLE);
        // Grows from 10% to full size about the view's top-left corner, the default pivot for this
        // constructor, over 200 ms. Fill-after keeps the final size.
        ScaleAnimation mScale1 = new ScaleAnimation(0.1f, 1f, 0.1f, 1f);
        mScale1.setInterpolator(new DecelerateInterpolator());
        mScale1.setDuration(200);
        mScale1.setFillAfter(true);
        
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(mScale1);
        animation.setRepeatCount(0);
        
        animation.setAnimationListener(new Animation.AnimationListener()
        {
			@Override
			public void onAnimationStart(Animation animation)
			{}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Both delays count from the end of the scale-in: fireworks start after 100 ms and
				// the fly-away after 1000 ms.
				delayFireworkAnimation();
				delayGenieAnimation();
			}
		});

        mivWon.startAnimation(animation);
    }

    private void delayGenieAnimation()
    {
        Handler handler = new Handler(); 
        handler.postDelayed(new Runnable()
        { 
             public void run()
             { 
            	 genieanimation();
             }
        }, 1000);
    }
       
    /**
     * Shrinks mivWon to nothing while moving its top-left corner to the centre of the reward text,
     * over 500 ms. Fill-after keeps it shrunk and moved.
     */
    private void genieanimation()
    {
        int[] posTarget = new int[2];
        mtvReward.getLocationOnScreen(posTarget);
        int[] posStart = new int[2];
        mivWon.getLocationOnScreen(posStart);
        
        // The offset is between on-screen positions, and the halves use integer division. For
        // example, won at (100,300) and reward at (400,1200) with size 200×60 gives 400−100+100 =
        // 400 and 1200−300+30 = 930.
        float nCenterToX = posTarget[0] -posStart[0] +mtvReward.getWidth()/2;
        float nCenterToY = posTarget[1] -posStart[1] +mtvReward.getHeight()/2;
        // A scale from 1 to 0 with no pivot arguments pivots at the top-left, which is the corner
        // the translation moves.
        ScaleAnimation mScale1 = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F);
        TranslateAnimation mTranslate = new TranslateAnimation(0.0F, nCenterToX, 0.0F, nCenterToY);
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(mScale1);
        animation.addAnimation(mTranslate);
        animation.setRepeatCount(0);
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setInterpolator(new DecelerateInterpolator());
        mivWon.setAnimation(animation);
        mivWon.startAnimation(animation);
    }
    
    private void delayFireworkAnimation()
    {
        Handler handler = new Handler(); 
        handler.postDelayed(new Runnable()
        { 
             public void run()
             { 
            	 fireFirework();
             }
        }, 100);
    }

    private void fireFirework()
    {
        try
        {
        	// The popup is as wide as the screen and 7/8 of the screen height.
        	PopupFirework2 countdownPopup = new PopupFirework2(this, StringConstant.nScreenX, StringConstant.nScreenY*7/8, 102, 102);
            ArrayList<Rect> aStar = new ArrayList<Rect>();
                    
            // Each star rectangle starts at the screen centre.
            int nFromX = StringConstant.nScreenX/2;
            int nFromY = StringConstant.nScreenY/2;
            int nRadiusX = 400;
            int nRadiusY = 500;
            // A full circle in radians, so each random angle lies in [0, 2π).
            double dRadian = Math.toRadians(360);

            // The post-decrement test is true for nI = 10 down to 0, so 11 stars are added.
            int nI = 10;
            while (nI-- >= 0)
            	aStar.add(new Rect(nFromX, nFromY, (int)(nRadiusX * Math.cos(Math.random() * dRadian)), (int)(nRadiusY * Math.sin(Math.random() * dRadian))));
            countdownPopup.setArray(aStar);
            countdownPopup.setStar(R.drawable.white_star);
            countdownPopup.show(0, 0, 0);
        }
        catch (Exception e) {FunctionsHelper.Log((byte)1, TAG, e);}

        return;
    }
    
    /**
     * Maps SPINS to stspins and DOLLARS to stdollars. ENTRIES and any other unit fall through to
     * the stentries default. A null unit throws, which the callers' try blocks catch.
     */
    private int getResouce(String sUnit)
    {
    	int nId = R.drawable.stentries;
    	if (sUnit.equals("SPINS"))
    		nId = R.drawable.stspins;
    	else if (!sUnit.equals("ENTRIES"))
    		if (sUnit.equals("DOLLARS"))
    			nId = R.drawable.stdollars;
    	return nId;
    }
    
    /**
     * Same mapping as getResouce, using the second set of drawables.
     */
    private int getAltResouce2(String sUnit)
    {
    	int nId = R.drawable.stentries2;
    	if (sUnit.equals("SPINS"))
    		nId = R.drawable.stspins2;
    	else if (!sUnit.equals("ENTRIES"))
    		if (sUnit.equals("DOLLARS"))
    			nId = R.drawable.stdollars2;
    	return nId;
    }
}
