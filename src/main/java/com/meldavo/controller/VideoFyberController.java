/*
 * Runs a video offer action. If the action can be performed and the activity reports its video
 * source ready, the code can prompt the user first and then asks the activity to show the video.
 * If not, it runs the action's backup action, or it shows a no-offer popup and asks the activity
 * to fetch again. Progress along a compound or dynamic path is kept in static fields of
 * StringConstant. Declining the prompt or dismissing the no-offer popup moves that path on.
 * Callers enter through the five-argument execute, which passes the context to the base class and
 * starts the video source if needed before delegating.
 */
package com.meldavo.controller;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;

import com.meldavo.DashboardActivity;
import com.meldavo.EmptyFragment;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.Action;
import com.meldavo.models.AppPref;
import com.meldavo.models.VideoAction;
import com.meldavo.popup.PopupVideoFinished;
import com.meldavo.popup.PopupWatchVideo;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

public class VideoFyberController extends ActionController
{
    private static String TAG = "VideoFyberController";
	/**
	 * Holds the latest action, cast to VideoAction. The popup listeners and helper methods read it
	 * later, so a second execute before a click changes what they see.
	 */
	VideoAction moAction;

		@Override
		public void execute(View viewSender, Action oAction)
		{
			moAction = (VideoAction)oAction;
			// Both checks must pass. Otherwise the else branch falls back to the backup action or
			// the no-offer popup.
			if(oAction.CanPerform() && mActivity.isFyberReady())
			{
				super.execute(viewSender, oAction);
				// The activity receives the action before any video is shown, whether or not a
				// prompt comes first.
				mActivity.initFyberAction(oAction);
				PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);

				if(moAction.getPromptBefore()){

					final PopupWatchVideo popup = new PopupWatchVideo(mActivity,false);
					popup.show();
					// Skipping does not show the video; it advances the path at once. On a
					// compound path the stored compoundPathAction runs. Otherwise the
					// "dynamic_path" entry of actionList runs, unless this action is excluded from
					// the dynamic path.
					popup.getSkipButton().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(popup.isShowing()) {
								popup.dismiss();
							}
							// Advance the compound or dynamic path
							if(StringConstant.onCompoundPath){
								FunctionsHelper.PostNextDynamicPathState();
								Action oAction = StringConstant.compoundPathAction;
								if(oAction!=null) {
									// The factory is created lazily and shared through
									// StringConstant, so every controller reuses one instance.
									if (StringConstant.actionControllerFactory == null) {
										StringConstant.actionControllerFactory = new ActionControllerFactory();
									}
									// The next action is built and run with a null callback and
									// holder, so it does not report back to this controller's
									// caller.
									ActionController oActionController = StringConstant.actionControllerFactory.construct(mActivity, null, null, oAction.getType());
									oActionController.execute(mActivity, null, null, null, oAction);
								}
							}else{
								if(!moAction.isExcudleFromDynamicPath() && StringConstant.onDynamicPath){
									FunctionsHelper.PostNextDynamicPathState();
									Action oAction = StringConstant.actionList.get("dynamic_path");
									if(oAction!=null) {
										if (StringConstant.actionControllerFactory == null) {
											StringConstant.actionControllerFactory = new ActionControllerFactory();
										}
										ActionController oActionController = StringConstant.actionControllerFactory.construct(mActivity, null, null, oAction.getType());
										oActionController.execute(mActivity, null, null, null, oAction);
									}
								}
							}
						}
					});
					popup.getPlayButton().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The activity is checked because the click can arrive after the popup
							// has outlived its activity.
							if(mActivity!=null) {
								if(popup.isShowing()) {
									popup.dismiss();
								}
								mActivity.showFyber();
							}
						}
					});

				}
				else
				{
					mActivity.showFyber();
				}
			}
			else {
				// The backup is a key into actionList. If it resolves, it runs with this
				// controller's callback and holder, and the return skips the no-offer popup. An
				// empty key, a missing entry or a thrown exception all fall through to the popup
				// and a refetch.
				String sAction = moAction.getBackup();
				if (sAction != null && !sAction.isEmpty()) {
					Action action = StringConstant.actionList.get(sAction);
					if (action != null) {
						try {
							if (StringConstant.actionControllerFactory == null) {
								StringConstant.actionControllerFactory = new ActionControllerFactory();
							}

							ActionController oActionController = StringConstant.actionControllerFactory.construct(mActivity, mfbCallBack, mHolder, action.getType());
							oActionController.execute(mActivity, mfbCallBack, mHolder, null, action);
							return;
						} catch (Exception e) {
							FunctionsHelper.Log((byte) 1, TAG, "adFetchFailed ", e);
						}
					}
				}
				showNoOfferPopup();
				// A new fetch is requested so a later attempt may find a video ready.
				mActivity.fretchFyber();
			}
		}

		@Override
		public void execute(DashboardActivity activity, PopupCallBack<String> fbCallBack, ProgressBar holder, View v, Action oAction)
		{
			super.execute(activity, fbCallBack, holder, v, oAction);

			// The video source is set up only once, keyed by the stored user UUID.
			if(!activity.isFyberStarted())
			{
				activity.setupFyber(AppPref.getInstance().getUUID());
			}
			execute(v, oAction);

		}

	/**
	 * Pushes an EmptyFragment onto the earn tab and shows a finished popup (mode 2). The fragment
	 * is popped when the popup is dismissed, or at once if showing the popup throws.
	 */
	private void showNoVideoPopup() {
		EmptyFragment newFragment = new EmptyFragment();
		mActivity.pushFragments("TAB_EARN", newFragment, true, true);

		final PopupVideoFinished popup = new PopupVideoFinished(mActivity, 2,moAction.isExcudleFromDynamicPath());
		try {
			popup.show();
		} catch (Exception e) {
			FunctionsHelper.Log((byte) 1, TAG, e);

			mActivity.popFragments();
		}
		popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				mActivity.popFragments();
			}
		});
	}

	/**
	 * Runs the next path action without posting a new path state. The dynamic branch is also
	 * skipped when the action's post-action is POPFRAGMENTS.
	 */
	private void forceNextDynamicAction() {
		if(StringConstant.onCompoundPath){
			Action oAction = StringConstant.compoundPathAction;
			if(oAction!=null) {
				if (StringConstant.actionControllerFactory == null) {
					StringConstant.actionControllerFactory = new ActionControllerFactory();
				}
				ActionController oActionController = StringConstant.actionControllerFactory.construct(mActivity, null, null, oAction.getType());
				oActionController.execute(mActivity, null, null, null, oAction);
			}
		}else if(Action.PostAction.POPFRAGMENTS != moAction.getPostAction() && !moAction.isExcudleFromDynamicPath() && StringConstant.onDynamicPath){
			Action oAction = StringConstant.actionList.get("dynamic_path");
			if(oAction!=null) {
				if (StringConstant.actionControllerFactory == null) {
					StringConstant.actionControllerFactory = new ActionControllerFactory();
				}
				ActionController oActionController = StringConstant.actionControllerFactory.construct(mActivity, null, null, oAction.getType());
				oActionController.execute(mActivity, null, null, null, oAction);
			}
		}
	}

	private void showNoOfferPopup() {

		final PopupVideoFinished popup = new PopupVideoFinished(mActivity, 2, moAction.isExcudleFromDynamicPath());
		// Dismissing only posts the next compound or dynamic state; no next action is executed
		// here.
		popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Advance the compound or dynamic path
				if(StringConstant.onCompoundPath){
					FunctionsHelper.PostNextCompoundPathState();
				}else{
					if(!moAction.isExcudleFromDynamicPath() && StringConstant.onDynamicPath){
						FunctionsHelper.PostNextDynamicPathState();
					}
				}
			}
		});
		popup.show();

	}

}
