/*
 * Builds one list row per friend from a shared list, showing name, status, photo and a selection
 * icon whose picture follows the friend's wait and checked flags. Friends with an account id can
 * be toggled through the icon, which writes the checked flag back into the list and asks the
 * FriendsActivity to refresh its select-all state. Friends without one show an add icon instead,
 * and tapping their row opens the refer-a-friend screen.
 */
package com.meldavo.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.meldavo.DashboardActivity;
import com.meldavo.FriendsActivity;
import com.meldavo.R;
import com.meldavo.ReferFriendActivity;
import com.meldavo.models.Friend;

import java.util.List;

public class FriendListAdapter extends ArrayAdapter<Friend>
{
	private Context mContext;
	private List<Friend> mlFriends;
	private View mRow = null;
	private TextView mtvName;
	private TextView mtvStatus;
	private ImageView mivSelect;
	private ImageView mivFriend;
	private FriendsActivity mFriendsActivity;

	public FriendListAdapter(Context context, int textViewResourceId, List<Friend> friendList, FriendsActivity friendActivity)
	{

		super(context, textViewResourceId, friendList);
		mContext = context;
		mlFriends = friendList;
		mFriendsActivity = friendActivity;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		// A fresh row is inflated on every call and convertView is not reused; the row and view
		// fields are reassigned each time, so they only describe the row being built.
		mRow = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_friend, parent, false);
		mtvName = (TextView) mRow.findViewById(R.id.friend_line1);
		mtvStatus = (TextView) mRow.findViewById(R.id.friend_line2);
		mivSelect = (ImageView) mRow.findViewById(R.id.friend_select);
		mivFriend = (ImageView) mRow.findViewById(R.id.friend);

		mtvName.setText(mlFriends.get(position).getName());
		mtvStatus.setText(mlFriends.get(position).getStatus());
		String sAccount = mlFriends.get(position).getAccountId();
		// Only friends with a non-empty account id are selectable; wait is checked before checked,
		// so a friend that is both waiting and checked shows the wait icon.
		if (sAccount != null && !sAccount.isEmpty())
		{
			if (mlFriends.get(position).isWait())
			{
				mivSelect.setImageDrawable(mContext.getResources().getDrawable(R.drawable.raf_select_wait));
			}
			else if (mlFriends.get(position).isChecked())
			{
				mivSelect.setImageDrawable(mContext.getResources().getDrawable(R.drawable.raf_select_check));

			}
			else
			{
				mivSelect.setImageDrawable(mContext.getResources().getDrawable(R.drawable.raf_select_uncheck));
			}
		}
		else
		{
			mivSelect.setVisibility(View.INVISIBLE);
			mivFriend.setImageDrawable(mContext.getResources().getDrawable(R.drawable.raf_list_add_icon));
			mRow.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The adapter's context must be a DashboardActivity here, otherwise this cast
					// throws ClassCastException when the row is tapped.
					DashboardActivity activity = (DashboardActivity) mContext;
					Intent oIntent = new Intent(activity, ReferFriendActivity.class);
					activity.overridePendingTransition(R.anim.fadein1, R.anim.fadeout1);
					activity.startActivity(oIntent);

				}
			});
		}
		String sUrl = mlFriends.get(position).getImageUrl();
		// Photos load only for a non-empty URL, and Ion shows the friend placeholder until the
		// picture arrives.
		if (sUrl != null && !sUrl.isEmpty())
		{
			Ion.with(mivFriend).placeholder(R.drawable.raf_icon_friend).load(sUrl);
		}
		mivSelect.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// v is this row's select icon; the mivSelect field points at the last inflated row
				if (!mlFriends.get(position).isEnter())
				{
					if (mlFriends.get(position).isChecked())
					{
						mlFriends.get(position).setCheck(false);

						((ImageView) v).setImageDrawable(mContext.getResources().getDrawable(R.drawable.raf_select_uncheck));
					}
					else
					{
						mlFriends.get(position).setCheck(true);

						((ImageView) v).setImageDrawable(mContext.getResources().getDrawable(R.drawable.raf_select_check));
					}
					mFriendsActivity.updateSelectall();
				}

			}
		});

		return mRow;
	}

	@Override
	public boolean areAllItemsEnabled()
	{

		return super.areAllItemsEnabled();
	}

}
