/*
 * Plays a video ad for an action through an AdColonyVideo client. The client can be injected with
 * setVideoClient or is created lazily from the first action. Before playback, the action's entry
 * count is written into the shared DailyVideoEntries, creating it with an empty second argument if
 * it does not exist yet. Playback gets the inherited holder, the tapped view and the exclusion
 * flag.
 */
package com.meldavo.controller;

import android.view.View;
import android.widget.ProgressBar;

import com.meldavo.DashboardActivity;
import com.meldavo.adcolony.AdColonyVideo;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.Action;
import com.meldavo.models.DailyVideoEntries;
import com.meldavo.models.VideoAdcolonyAction;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.StringConstant;

public class VideoAdcolonyActionController extends ActionController {

	/**
	 * Kept across calls: once created or injected, the same client is reused for later actions.
	 */
	private AdColonyVideo mAd = null;

	/**
	 * Setting a client before execute prevents the lazy construction below.
	 */
	public void setVideoClient(AdColonyVideo ad) {
		this.mAd = ad;
	}

	@Override
	public void execute(View v, Action oAction) {
		// The base two-argument execute runs first, before the sound and playback.
		super.execute(v, oAction);

		PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
		
		// Lazily built from the first action seen. Later actions reuse this client as it was
		// built.
		if(mAd == null)
			mAd = new AdColonyVideo(mActivity, oAction);

		final VideoAdcolonyAction oVideAdcolonyAction = (VideoAdcolonyAction) oAction;
		// The shared entries object is created once and afterward only has its video entry count
		// overwritten. The value is narrowed to int by the cast.
		if (StringConstant.dailyVideoEntries == null) {
			StringConstant.dailyVideoEntries = new DailyVideoEntries((int)oVideAdcolonyAction.getEntries(), "");
		} else {
			StringConstant.dailyVideoEntries.setVideoEntries((int)oVideAdcolonyAction.getEntries());
		}

		// The inherited mHolder is passed along with the view and the exclusion flag.
		if(mAd.playVideoAdColony(mHolder, v, oAction.isExcudleFromDynamicPath()))
		{
		}
	}

	@Override
	public void execute(DashboardActivity activity,
			PopupCallBack<String> fbCallBack, ProgressBar holder, View v, Action oAction) {
		super.execute(activity, fbCallBack, holder, v, oAction);
		execute(v, oAction);
	}

}
