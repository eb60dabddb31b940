/*
 * Shows the answer after a poll question, with title, answer text, image and next button all taken
 * from the fragment's arguments and an optional background image downloaded in the background.
 * Both next, and back outside drawing mode, remove two fragments from the host's stack. After
 * that, next posts the following state of whichever path is active, while back clears the dynamic
 * path state instead.
 */
package com.meldavo.earn;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.meldavo.R;
import com.meldavo.base.BaseFragment;
import com.meldavo.models.Action;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

public class PollAnswerActivity extends BaseFragment {

	private final static String TAG = "PollAnswerActivity";
	private Bundle mBundle;
	private Action moAction = null;

	public void init(Action action) {
		moAction = action;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.earn_enteries_poll_answer, container, false);
		ImageView iv_answer = (ImageView) view.findViewById(R.id.iv_answer);
		TextView tv_question = (TextView) view.findViewById(R.id.tv_question);
		TextView tv_answer = (TextView) view.findViewById(R.id.tv_answer);
		final RelativeLayout rl_bkg = (RelativeLayout) view.findViewById(R.id.rl_bg);
		ImageView iv_next = (ImageView) view.findViewById(R.id.iv_next);

		// Arguments are required: with none set, the getString calls below throw. Each of
		// answerbg, answerimg, answerbtn, answertitle and answer leaves the layout's default when
		// null or empty.
		mBundle = getArguments();
		String sBkgndUrl = mBundle.getString("answerbg");
		if (sBkgndUrl != null && !sBkgndUrl.isEmpty()) {
			try {
				// Downloads in the background and applies the bitmap when it arrives; failures
				// only leave the default background.
				Ion.with(mActivity).load(sBkgndUrl).asBitmap().setCallback(new FutureCallback<Bitmap>() {
					@Override
					public void onCompleted(Exception e, Bitmap bitmap) {
						if (e != null) {
							FunctionsHelper.Log((byte) 1, TAG, ":setBackgroundDrawable failed e=" , e);
						} else if (bitmap != null) {
							rl_bkg.setBackgroundDrawable(new BitmapDrawable(mActivity.getResources(), bitmap));
						}
					}
				});
			} catch (Exception e) {
				FunctionsHelper.Log((byte) 1, TAG, ":setBackgroundDrawable failed e=" , e);
			}
		}

		String sImgUrl = mBundle.getString("answerimg");
		if (sImgUrl != null && !sImgUrl.isEmpty()) {
			// Image and button load straight into their views, with the placeholders shown until
			// each download ends.
			Ion.with(iv_answer)
			.placeholder(R.drawable.prize_placeholder)
			.load(sImgUrl);
		}

		String sBtnUrl = mBundle.getString("answerbtn");
		if (sBtnUrl != null && !sBtnUrl.isEmpty()) {
			Ion.with(iv_next)
			.placeholder(R.drawable.trivia_btn)
			.load(sBtnUrl);
		}

		iv_next.setOnClickListener(new OnClickListener() {
			// Together with disabling the view, this flag keeps a second tap from popping two more
			// fragments or moving the path on twice.
			private boolean clickedOnce = false;
			@Override
			public void onClick(View v) {
				if (!clickedOnce) {
					clickedOnce = true;
					v.setEnabled(false);
					// Pop two fragments off the stack
					mActivity.popFragments();
					mActivity.popFragments();

					if (StringConstant.onCompoundPath) {
						FunctionsHelper.PostNextCompoundPathState();
					} else if (StringConstant.onDynamicPath) {
						FunctionsHelper.PostNextDynamicPathState();
					}
				}
			}
		});

		String sQuestion = mBundle.getString("answertitle");
		if (sQuestion != null && !sQuestion.isEmpty()) {
			tv_question.setText(sQuestion);
		}

		String sAnswer = mBundle.getString("answer");
		if (sAnswer != null && !sAnswer.isEmpty()) {
			tv_answer.setText(sAnswer);
		}
		return view;
	}

	@Override
	public boolean onBackPressed() {
		// In drawing mode back is consumed with nothing popped; otherwise the dynamic path is
		// dropped, so leaving by back ends the path, unlike next. True marks the press handled in
		// both cases.
		if (!StringConstant.isDrawing) {
			StringConstant.onDynamicPath = false;
			StringConstant.curDynamicPathAction = null;
			mActivity.popFragments();
			mActivity.popFragments();
		}
		return true;
	}
}
