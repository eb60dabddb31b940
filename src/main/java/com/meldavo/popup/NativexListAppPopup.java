/*
 * Shows a non-cancellable, untitled dialog that lists offers horizontally through an
 * AppListAdapter, with the title and header image taken from a ListAppAction. The close button
 * dismisses the dialog, pops the activity's fragments and advances the compound or dynamic path.
 * Two underlined text links open rules and facts pages in a viewer app. While visible, the dialog
 * publishes itself in StringConstant.dlgNativeXList, and it clears that field on dismissal.
 */
package com.meldavo.popup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.meldavo.DashboardActivity;
import com.meldavo.R;
import com.meldavo.adapters.AppListAdapter;
import com.meldavo.models.Action;
import com.meldavo.models.ListAppAction;
import com.meldavo.models.NativexOffersInfo;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;
import com.meldavo.widgets.HorizontalListView;

import java.util.List;

public class NativexListAppPopup extends Dialog implements
		android.view.View.OnClickListener {

	private List<NativexOffersInfo> mlistNativexOffersInfo;
	private AppListAdapter mAppListAdapter;
	private DashboardActivity mActivity;
	private TextView mtv_official;
	private TextView mtv_sweepstakes;
	private ListAppAction mAction;

	public NativexListAppPopup(DashboardActivity activity,
			List<NativexOffersInfo> listNativexOffersInfo, Action oAction) {
		super(activity);

		// Callers must pass a ListAppAction; any other Action subtype throws ClassCastException
		// here, before the dialog is ever shown.
		mAction = (ListAppAction) oAction;
		mActivity = activity;
		mlistNativexOffersInfo = listNativexOffersInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_listapp);
		setCanceledOnTouchOutside(false);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		ImageView ivClose = (ImageView) findViewById(R.id.btn_close);
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();

				mActivity.popFragments();
				// A compound path always takes precedence. The dynamic path advances only when the
				// action is not excluded from it and a dynamic path is active.
				if (StringConstant.onCompoundPath) {
					FunctionsHelper.PostNextCompoundPathState();
				} else {
					if (mAction.isExcudleFromDynamicPath() == false) {
						if (StringConstant.onDynamicPath) {
							FunctionsHelper.PostNextDynamicPathState();
						}
					}
				}
			}
		});

		TextView tvTitle = (TextView) findViewById(R.id.applist_title);
		tvTitle.setText(mAction.getTitle());

		HorizontalListView hlvApps = (HorizontalListView) findViewById(R.id.lvItems);

		mAppListAdapter = new AppListAdapter(mActivity,
				R.layout.list_item_app_offers, mlistNativexOffersInfo,
				mAction.getCount(), mAction);
		hlvApps.setAdapter(mAppListAdapter);

		// Screens wider than 480 px lose 100 px of list width. Narrower ones lose only 20 px and
		// start scrolled 10 px in.
		if (StringConstant.nScreenX > 480) {
			hlvApps.reduceWidthBy(100);
		} else {
			hlvApps.reduceWidthBy(20);
			hlvApps.setScrollX(10);
		}

		ImageView ivApp = (ImageView) findViewById(R.id.imageview_app);
		String sUrl = mAction.getImageUrl();
		// With no URL, the image view keeps whatever the layout gives it.
		if (sUrl != null && !sUrl.isEmpty()) {
			Ion.with(ivApp).placeholder(R.drawable.congrats_spins).load(sUrl);
		}

		mtv_official = (TextView) findViewById(R.id.tv_official);
		mtv_sweepstakes = (TextView) findViewById(R.id.tv_sweepstakes);
		// The markup draws both links underlined in white, so they read as links with no extra
		// styling.
		mtv_official.setText(Html
				.fromHtml("<u><font color=\"white\">OFFICIAL RULES</font></u>"));
		mtv_sweepstakes
				.setText(Html
						.fromHtml("<u><font color=\"white\">SWEEPSTAKES FACTS</font></u>"));

		mtv_official.setOnClickListener(this);
		mtv_sweepstakes.setOnClickListener(this);
		// The shared field lets other code reach the visible dialog, and clearing it on dismissal
		// keeps no stale reference.
		setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				StringConstant.dlgNativeXList = NativexListAppPopup.this;
			}
		});
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				StringConstant.dlgNativeXList = null;
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.tv_official:
			Intent intent1 = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.prizeapp.example/mobile/info/rules/"));
			mActivity.startActivity(intent1);
			break;

		case R.id.tv_sweepstakes:
			Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://www.prizeapp.example/mobile/info/facts/"));
			mActivity.startActivity(intent2);
			break;
		}
	}
}
