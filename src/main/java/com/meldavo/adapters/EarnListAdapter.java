/*
 * Renders earn rows of three kinds: "flexible" rows lay several image items side by side,
 * "divider" rows show only a divider, and every other type shows a single fixed item with title,
 * subtitle, entries icon, background and completion mark. A tap looks up an Action by the item's
 * action name in StringConstant.actionList. It may then set the shared compound-path or
 * dynamic-path state before building a controller through the shared factory and executing it.
 * Clicks can start disabled, and a delayed handler re-enables them after 2.5 seconds.
 */
package com.meldavo.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.meldavo.DashboardActivity;
import com.meldavo.R;
import com.meldavo.controller.ActionController;
import com.meldavo.controller.ActionControllerFactory;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.Action;
import com.meldavo.models.CompoundAction;
import com.meldavo.models.EarnItem;
import com.meldavo.models.EarnRow;
import com.meldavo.util.FontsUtil;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

import java.util.ArrayList;
import java.util.List;

public class EarnListAdapter extends ArrayAdapter<EarnRow> {

	private static final String TAG = "EarnListAdapter";

	/**
	 * Same list that is passed to the superclass; the view builders and the action checks all
	 * index it by position.
	 */
	private List<EarnRow> mEarnRow = null;
	private DashboardActivity mActivity;
	/**
	 * Read on every tap; when false at construction, taps are ignored until the delayed handler
	 * sets it true.
	 */
	private boolean allowClicks = true;
	
	/**
	 * Passed on to every controller that a tap builds and executes.
	 */
	PopupCallBack<String> mfbCallBack;

	public EarnListAdapter(DashboardActivity activity, PopupCallBack<String> fbCallBack, int  layout, List<EarnRow> earn_list, boolean pAllowClicks)
	{
		super (activity, layout, earn_list);
		this.mEarnRow = earn_list;
		this.mActivity = activity;
		this.mfbCallBack= fbCallBack;
		this.allowClicks = pAllowClicks;

		// The no-argument Handler binds to the current thread's looper, so the adapter must be
		// built on a thread that has one, such as the main thread.
		if (!allowClicks) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				@SuppressLint("NewApi")
				public void run()
				{
					allowClicks = true;
					FunctionsHelper.Log((byte) 1, TAG, "EarnListAdapter eventually set allowClicks to be true just in case");
				}
			}, 2500);
		}
	}

	/**
	 * Caches a fixed row's views and the background URI it was built with; it is stored as the
	 * row's tag so getfixedView can tell whether a recycled view already shows the same item.
	 */
	static class EarnListViewObjectHolder {
		TextView main_txt;
		TextView main_txt_sub;
		ImageView icon_entries;
		ImageView icon_complete;
		LinearLayout list_item_bg;
		LinearLayout titleHolder;
		ProgressBar pre_videoLoader;
		String backgroundImageURI;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// With an empty list the recycled view is returned unchanged, and that view may be null.
		if (mEarnRow.size() != 0)
		{
			// Out-of-range positions are clamped: with 5 rows, position 7 becomes 4 and -1 becomes
			// 0.
			if (position >= mEarnRow.size())
				position = mEarnRow.size()-1;
			if (position < 0)
				position = 0;

			String sType = mEarnRow.get(position).getType();

			// Types are compared case-sensitively; anything other than "flexible" or "divider",
			// including "fixed", is drawn as a fixed row.
			if (sType.equals("flexible"))
				convertView = (View)getflexibleView(position, convertView, parent);  // Assign view to the one your created
			else if (sType.equals("divider"))
				convertView = (View)getdividerView(position, convertView, parent);
			else
				convertView = (View)getfixedView(position, convertView, parent);
		}

		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return super.areAllItemsEnabled();
	}

	/**
	 * Lays out several items side by side in one row. Null rows return the recycled view as given,
	 * and rows with no items get an empty row.
	 */
	private View getflexibleView(final int position, View row, ViewGroup parent) {
		final EarnRow earnRow = mEarnRow.get(position);

		if (earnRow == null)
		{
			FunctionsHelper.Log((byte) 1, TAG, "earn_list at position " + position + " was null");
			return row;
		}

		final ArrayList<EarnItem> aItems = earnRow.getItems();
		if (aItems.size() == 0)
		{
			FunctionsHelper.Log((byte) 1, TAG, "earn_list at position " + position + " has empty fixed item");
			return getEmptyView(parent);
		}
		LayoutInflater li = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call because image views are appended to it below; a
		// reused row would collect duplicate children.
		row = li.inflate(R.layout.list_item_earn, parent, false);
		// ---------- FIXED ITEM
		RelativeLayout loListItem = (RelativeLayout) row.findViewById(R.id.layout_listItem);
		// The fixed-item section is hidden and the flexible container is shown in its place.
		loListItem.setVisibility(View.GONE);
		// ---------- FLEXIBLE ITEM
		LinearLayout loFlexible = (LinearLayout) row.findViewById(R.id.layout_flexiblelistitem);
		loFlexible.setVisibility(View.VISIBLE);
		for (final EarnItem item : aItems)
		{
			ImageView ivFlexable = new ImageView(mActivity);
			Ion.with(ivFlexable).load(item.getBgImage());
			loFlexible.addView(ivFlexable);
			// Sizes are given in a 320 by 480 design space and scaled to the screen: on a
			// 720-pixel-wide screen, an item of width 160 gets 720*160/320 = 360 pixels. Layout
			// params exist only after addView, so this sizing must follow it.
			ivFlexable.getLayoutParams().width = StringConstant.nScreenX * item.getWidth() / 320;
			ivFlexable.getLayoutParams().height = StringConstant.nScreenY * item.getHeight() / 480;
			ivFlexable.setPadding(0,0,0,0);
			ivFlexable.setOnClickListener(new View.OnClickListener() {

				@Override   
				public void onClick(View v)
				{
					if (allowClicks)
					{
						String sAction = item.getAction();
						FunctionsHelper.Log((byte) 3, TAG, "Tapped " + sAction + " button in earn list at position " + position);
						Action oAction = StringConstant.actionList.get(sAction);

						// Both path checks return true only for "fixed" rows, so a tap on a
						// flexible item never takes either branch.
						if (isCompoundPathAction(position)) 
						{
							// Restarts the compound path at its first step and clears any step
							// left from an earlier run.
							StringConstant.compoundPathAction = (CompoundAction)oAction;
							StringConstant.onCompoundPath = true;
							StringConstant.curCompoundPathIndex=0;
							StringConstant.curCompoundPathAction=null;
						}
						else if (isDynamicPathAction(position))
						{
							// When the poll is already completed, the tap does nothing.
							if (FunctionsHelper.isPollCompleted())
								return;
							StringConstant.onDynamicPath = true;
						}

						// An action name that is missing from actionList gives null, and the tap
						// then ends here.
						if (oAction != null)
						{
							try {
								// The factory is created lazily and kept on StringConstant for
								// later taps.
								if (StringConstant.actionControllerFactory == null)
								{
									StringConstant.actionControllerFactory = new ActionControllerFactory();
								}
								// Flexible items have no loader, so null is passed where fixed
								// rows pass their progress bar.
								ActionController oActionController = StringConstant.actionControllerFactory.construct(mActivity, mfbCallBack, null, oAction.getType());
								FunctionsHelper.Log((byte) 3, TAG, "Built a new controller based on " + oAction.getType());
								oActionController.execute(mActivity, mfbCallBack,null,v, oAction);
							} catch (Exception e)
							{
								FunctionsHelper.Log((byte) 1, TAG, ":onClick ", e);
							}
						}
					}
				}
			});		}
		return row;
	}

	
	/**
	 * Ignores the recycled view and inflates a fresh row in which only the divider section is
	 * visible.
	 */
	private View getdividerView(int position, View row, ViewGroup parent) {
		// ---------- FIXED ITEM

		LayoutInflater li = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		row = li.inflate(R.layout.list_item_earn, parent, false);
		RelativeLayout loListItem = (RelativeLayout) row.findViewById(R.id.layout_listItem);
		loListItem.setVisibility(View.GONE);
		
		// ---------- DIVIDER
		RelativeLayout loDivider = (RelativeLayout) row.findViewById(R.id.layout_divider);
		loDivider.setVisibility(View.VISIBLE);
		
		return row;
	}

	private View getfixedView(final int position, View row, ViewGroup parent) {

		final EarnRow earnRow = mEarnRow.get(position);

		if (earnRow == null)
		{
			FunctionsHelper.Log((byte) 1, TAG, "earn_list at position " + position + " was null");
			return row;
		}

		final ArrayList<EarnItem> aItems = earnRow.getItems();

		if (aItems.size() == 0)
		{
			FunctionsHelper.Log((byte) 1, TAG, "earn_list at position " + position + " has empty fixed item");
			// An empty item list returns the recycled view unchanged, whereas a flexible row in
			// the same case gets an empty row.
			return row;
		}

		final EarnItem item = aItems.get(0);

		// A null title produces an empty row instead of a fixed item.
		if (item.getTitle() == null)
			return getEmptyView(parent);

		// A holder created with a null background URI matches only a null background.
		if (row != null && row.getTag() != null && row.getTag() instanceof EarnListViewObjectHolder
				&&
				((EarnListViewObjectHolder)row.getTag()).main_txt.getText().equals(item.getTitle()) &&
				((EarnListViewObjectHolder)row.getTag()).main_txt_sub.getText().equals(item.getSubTitle()) &&
				TextUtils.equals(((EarnListViewObjectHolder)row.getTag()).backgroundImageURI, item.getBgImage())) {
			// The recycled view already shows this item, so it is returned as is; its click
			// listener and icons still reflect the position and state from when it was built.
			FunctionsHelper.Log((byte) 3, TAG, "reusing view");
			// use the existing view
		}
		else {

			// Otherwise a new row is built and tagged with a holder so that later calls can
			// compare against it.
			FunctionsHelper.Log((byte) 2, TAG, "creating new view");
			LayoutInflater li = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = li.inflate(R.layout.list_item_earn, parent, false);

			EarnListViewObjectHolder holder = new EarnListViewObjectHolder();
			holder.main_txt = (TextView)row.findViewById(R.id.txt_main);
			holder.main_txt_sub = (TextView)row.findViewById(R.id.txt_main_sub);
			holder.icon_entries = (ImageView)row.findViewById(R.id.icon_entries);
			holder.icon_complete = (ImageView)row.findViewById(R.id.icon_complete);
			holder.list_item_bg = (LinearLayout) row.findViewById(R.id.list_item_bg);
			holder.titleHolder = (LinearLayout) row.findViewById(R.id.titleHolder);
			// Kept in a final local as well as in the holder so the click listener can pass it to
			// the controller.
			final ProgressBar pre_videoLoader = (ProgressBar)row.findViewById(R.id.pre_videoLoader);
			holder.pre_videoLoader = pre_videoLoader;
			holder.main_txt.setTypeface(FontsUtil
					.setFontFace(mActivity, FontsUtil.PT_SANS_NARROW_BOLD));
			holder.main_txt_sub.setTypeface(FontsUtil
					.setFontFace(mActivity, FontsUtil.PT_SANS_BOLD));

			row.setTag(holder);
			holder.main_txt.setText(item.getTitle());
			holder.main_txt_sub.setText(item.getSubTitle());
			// A null or empty entry image hides the entries icon.
			if(item.getEntryImage() == null || item.getEntryImage().isEmpty())
			{
				holder.icon_entries.setVisibility(View.INVISIBLE);
			}
			else
			{
				try {
					String sImg = item.getEntryImage();
					if (sImg != null && !sImg.isEmpty()) {
						Ion.with(holder.icon_entries)
							.placeholder(R.drawable.earn_placeholder)
							.load(sImg);
					}
				}
				catch(Exception e)
				{
					FunctionsHelper.Log((byte) 1, TAG + ":getView  setUrlDrawable failed e=", e);
				}
			}

			// Handle case where user has already completed this action
			if (isDynamicPathAction(position)) {
				if (FunctionsHelper.isPollCompleted()) {
					holder.icon_entries.setVisibility(View.GONE);
					holder.icon_complete.setVisibility(View.VISIBLE);
				}
			} else if (isRatePrizeAction(position)) {
				// Prize already rated.
				if (StringConstant.userInfoInst.getPrizeRated()) {
					holder.icon_entries.setVisibility(View.GONE);
					holder.icon_complete.setVisibility(View.VISIBLE);
				}
			} else if (isSuggestPrizeAction(position)) {
				// Prize already suggested
				if (StringConstant.userInfoInst.getPrizeSuggested()) {
					holder.icon_entries.setVisibility(View.GONE);
					holder.icon_complete.setVisibility(View.VISIBLE);
				}
			}


			try {
				// The subtitle color is stored without its leading "#": "FF0000" becomes
				// "#FF0000". A malformed value is logged and the layout's color stays.
				holder.main_txt_sub.setTextColor(Color.parseColor("#"+item.getSubTitleColor()));
			} catch (Exception e) {
				FunctionsHelper.Log((byte) 1, TAG, e);
			}
			final ImageView bg = (ImageView) row.findViewById(R.id.list_item_bg_image);
			// Recorded so the reuse check above can match this row against later items.
			holder.backgroundImageURI = item.getBgImage();

			try {
				// The background is made visible once Ion finishes, whether the load succeeded or
				// failed, because the callback ignores its exception argument.
				Ion.with(bg)
					.load(item.getBgImage())
					.setCallback(new FutureCallback<ImageView>() {
						@Override
						public void onCompleted(Exception arg0, ImageView arg1) {
							bg.setVisibility(View.VISIBLE);
						}
					});
			} catch (Exception e) {
				FunctionsHelper.Log((byte) 1, TAG, ":getView  setBackgroundDrawable failed e=", e);
			}

			row.setOnClickListener(new View.OnClickListener() {

				@Override   
				public void onClick(View v)
				{
					if (allowClicks) {
						String sAction = item.getAction();
						FunctionsHelper.Log((byte) 3, TAG, "Tapped " + sAction + " button in earn list at position " + position);
						Action oAction = StringConstant.actionList.get(sAction);

						if (isCompoundPathAction(position)) 
						{
							StringConstant.compoundPathAction = (CompoundAction)oAction;
							StringConstant.onCompoundPath = true;
							StringConstant.curCompoundPathIndex=0;
							StringConstant.curCompoundPathAction=null;
						}
						else if (isDynamicPathAction(position))
						{
							if (FunctionsHelper.isPollCompleted())
								return;
							StringConstant.onDynamicPath = true;
						}

						if (oAction != null)
						{
							try {
								if (StringConstant.actionControllerFactory == null)
								{
									StringConstant.actionControllerFactory = new ActionControllerFactory();
								}
								// Fixed rows hand this row's progress bar to both construct and
								// execute.
								ActionController oActionController = StringConstant.actionControllerFactory.construct(mActivity, mfbCallBack, pre_videoLoader, oAction.getType());
								FunctionsHelper.Log((byte) 3, TAG, "Built a new controller based on " + oAction.getType());
								oActionController.execute(mActivity, mfbCallBack,pre_videoLoader,v, oAction);
							} catch (Exception e)
							{
								FunctionsHelper.Log((byte) 1, TAG, ":onClick ", e);
							}
						}
					}
				}

			});
		}
		return row;
	}

	/**
	 * True only for a "fixed" row whose first item's action maps to an Action of type "compound",
	 * ignoring case. A missing item or action throws inside the try, which yields false.
	 */
	private boolean isCompoundPathAction(int nPos)
	{
		try
		{
			if (mEarnRow.get(nPos).getType().equals("fixed")) {
				String sAction = mEarnRow.get(nPos).getItems().get(0).getAction();
				Action oAction = StringConstant.actionList.get(sAction);
				if (oAction.getType().equalsIgnoreCase("compound")) {
					return true;
				}
			}
		}catch(Exception e)
		{
			FunctionsHelper.Log((byte) 1, TAG, "isCompoundPathAction", e);
		}

		return false;
	}

	/**
	 * Used for rows with nothing to show: the earn layout is inflated with its fixed-item section
	 * hidden.
	 */
	private View getEmptyView(ViewGroup parent) {
		LayoutInflater li = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = li.inflate(R.layout.list_item_earn, parent, false);
		row.findViewById(R.id.layout_listItem).setVisibility(View.GONE);
		return row;
	}

	/**
	 * Matches on the action name itself, not on the looked-up Action's type.
	 */
	private boolean isDynamicPathAction(int nPos) {
		try {
			if (mEarnRow.get(nPos).getType().equals("fixed")) {
				String sAction = mEarnRow.get(nPos).getItems().get(0).getAction();
				if (sAction.equalsIgnoreCase("dynamic_path"))
					return true;
			}
		} catch (Exception e) {
			FunctionsHelper.Log((byte) 1, TAG, "isDynamicPathAction", e);
		}

		return false;
	}

	/**
	 * Has no try block, so a fixed row with no items would throw to the caller; getfixedView
	 * reaches it only after confirming the item list is not empty.
	 */
	private boolean isRatePrizeAction(int nPos) {
		if (mEarnRow.get(nPos).getType().equals("fixed")) {
			String sAction = mEarnRow.get(nPos).getItems().get(0).getAction();
			if (sAction.equalsIgnoreCase("rate_prize"))
				return true;
		}
		return false;
	}

	/**
	 * Same shape as isRatePrizeAction, matching "suggest_prize" instead.
	 */
	private boolean isSuggestPrizeAction(int nPos) {
		if (mEarnRow.get(nPos).getType().equals("fixed")) {
			String sAction = mEarnRow.get(nPos).getItems().get(0).getAction();
			if (sAction.equalsIgnoreCase("suggest_prize"))
				return true;
		}
		return false;
	}
}
