/*
 * Feeds a JazzyViewPager with tour pages built from a list of HowItWorks items, each filling a
 * header, a subheader, two bullet lines and an image, with any null text hidden. Every page
 * created is registered with the pager under its position, and destroyItem later uses that
 * registration to find the view to remove. Next and back buttons move the pager one page and
 * adjust which of back, next and final are shown. Close and final both end the activity and differ
 * only in the analytics value they log.
 */
package com.meldavo.adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.jazzyviewpager.JazzyViewPager;
import com.meldavo.jazzyviewpager.OutlineContainer;
import com.meldavo.models.HowItWorks;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FontsUtil;
import com.meldavo.util.FunctionsHelper;

import java.util.List;

public class HowItWorksAdapter extends PagerAdapter
{
	public List<HowItWorks> howitworkList;
	private JazzyViewPager mJazzy;
	private ImageView mhitImage, mbtnBack, mbtnNext, mbtnClose, mbtnFinal;
	private Activity mActivity;

	/**
	 * The list is kept by reference and its size sets the page count, so changes to it show up
	 * after notifyDataSetChanged.
	 */
	public HowItWorksAdapter(Activity mActivity, List<HowItWorks> hiwlst, JazzyViewPager mJazzy)
	{
		this.mActivity = mActivity;
		this.howitworkList = hiwlst;
		this.mJazzy = mJazzy;
	}

	@SuppressWarnings("deprecation")
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{

		LayoutInflater li = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View rootView = li.inflate(R.layout.activity_how_it_works, container, false);
		TextView textView_parent_txt = (TextView) rootView.findViewById(R.id.parent_txt);
		TextView textView_sub_txt = (TextView) rootView.findViewById(R.id.sub_txt);
		TextView textView_footer_txt1 = (TextView) rootView.findViewById(R.id.footer_txt1);
		TextView textView_footer_txt2 = (TextView) rootView.findViewById(R.id.footer_txt2);

		mhitImage = (ImageView) rootView.findViewById(R.id.hiw_prizepile);
		mbtnBack = (ImageView) rootView.findViewById(R.id.hiwback);
		mbtnNext = (ImageView) rootView.findViewById(R.id.hiwnext);
		mbtnFinal = (ImageView) rootView.findViewById(R.id.hifinal);

		String parent_txt = howitworkList.get(position).getParentTxt();
		String sub_txt = howitworkList.get(position).getSubTxt();
		int img = howitworkList.get(position).getHiwPrizepile();
		String footer_txt1 = howitworkList.get(position).getFooterTxt1();
		String footer_txt2 = howitworkList.get(position).getFooterTxt2();

		// Styles are applied first and the typefaces are set further down, so the face FontsUtil
		// returns replaces whatever typeface the styles carry.
		textView_parent_txt.setTextAppearance(mActivity.getApplicationContext(), R.style.HIWAllHeaders);
		textView_sub_txt.setTextAppearance(mActivity.getApplicationContext(), R.style.HIWAllSubHeader);
		textView_footer_txt1.setTextAppearance(mActivity.getApplicationContext(), R.style.HIWAllBullets);
		textView_footer_txt2.setTextAppearance(mActivity.getApplicationContext(), R.style.HIWAllBullets);

		if (parent_txt == null)
		{
			textView_parent_txt.setVisibility(View.GONE);
		}
		else
		{
			textView_parent_txt.setText(parent_txt);
			textView_parent_txt.setVisibility(View.VISIBLE);
		}
		if (sub_txt == null)
		{
			textView_sub_txt.setVisibility(View.GONE);
		}
		else
		{
			textView_sub_txt.setText(sub_txt);
			textView_sub_txt.setVisibility(View.VISIBLE);
		}
		if (footer_txt1 == null)
		{
			textView_footer_txt1.setVisibility(View.GONE);
		}
		else
		{
			textView_footer_txt1.setText(footer_txt1);
			textView_footer_txt1.setVisibility(View.VISIBLE);
		}

		if (footer_txt2 == null)
		{
			textView_footer_txt2.setVisibility(View.GONE);
		}
		else
		{
			textView_footer_txt2.setText(footer_txt2);
			textView_footer_txt2.setVisibility(View.VISIBLE);
		}

		// An unusable image resource is logged instead of thrown, so the page is still built
		// without its picture.
		try
		{
			mhitImage.setImageResource(img);
		}
		catch (Exception e)
		{
			FunctionsHelper.Log((byte) 1, "HIW:instantiateItem() ", e);
		}
		// Position 0 hides back, positions 1 to 6 show back and next, and any position from 7 up
		// shows only the final button; so for an eight-page list only the last page shows final.
		switch (position)
		{
			case 0 :
				mbtnFinal.setVisibility(View.GONE);
				mbtnBack.setVisibility(View.INVISIBLE);
				mbtnNext.setVisibility(View.VISIBLE);
				break;
			case 1 :
			case 2 :
			case 3 :
			case 4 :
			case 5 :
			case 6 :
				mbtnFinal.setVisibility(View.GONE);
				mbtnBack.setVisibility(View.VISIBLE);
				mbtnNext.setVisibility(View.VISIBLE);
				break;
			default :
				mbtnFinal.setVisibility(View.VISIBLE);
				mbtnBack.setVisibility(View.GONE);
				mbtnNext.setVisibility(View.GONE);
				break;
		}

		textView_parent_txt.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_BOLD));
		textView_sub_txt.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_BOLD));
		textView_footer_txt1.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_BOLD));
		textView_footer_txt2.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_BOLD));

		container.addView(rootView, android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		// Registering the view here lets the pager and destroyItem look the page up by its
		// position.
		mJazzy.setObjectForPosition(rootView, position);
		mbtnNext.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The target is clamped to the last index, and reaching it swaps next and back for
				// final; for example with eight pages and the pager on 6, i becomes 7, which
				// equals size minus 1, so final appears. The button fields are the ones from the
				// most recently instantiated page, since every instantiateItem call reassigns
				// them.
				int i = mJazzy.getCurrentItem() + 1;
				if (i >= howitworkList.size() - 1)
				{
					i = howitworkList.size() - 1;
					mbtnFinal.setVisibility(View.VISIBLE);
					mbtnBack.setVisibility(View.GONE);
					mbtnNext.setVisibility(View.GONE);
				}
				else
				{
					mbtnFinal.setVisibility(View.GONE);
					mbtnNext.setVisibility(View.VISIBLE);
					mbtnBack.setVisibility(View.VISIBLE);
				}
				mJazzy.setCurrentItem(i);

			}
		});

		mbtnBack.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Going back clamps at 0 and hides back there; final is hidden whichever page is
				// reached.
				int i = mJazzy.getCurrentItem() - 1;
				if (i <= 0)
				{
					i = 0;

					mbtnBack.setVisibility(View.INVISIBLE);
					mbtnNext.setVisibility(View.VISIBLE);
				}
				else
				{
					mbtnBack.setVisibility(View.VISIBLE);
					mbtnNext.setVisibility(View.VISIBLE);
				}
				mbtnFinal.setVisibility(View.GONE);
				mJazzy.setCurrentItem(i);

			}
		});
		mbtnClose = (ImageView) rootView.findViewById(R.id.btn_close);
		mbtnClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Close logs YES as the closed value, while the final button logs NO.
				PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
				mActivity.finish();
				AnalyticsManager.getInstance().LogEvent("Finished Tour", "Closed", "YES");
			}
		});
		mbtnFinal.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
				mActivity.finish();
				AnalyticsManager.getInstance().LogEvent("Finished Tour", "Closed", "NO");
			}
		});

		return rootView;
	}

	@Override
	public int getItemPosition(Object object)
	{
		// Returning POSITION_NONE makes ViewPager treat every page as changed on
		// notifyDataSetChanged, so all pages are destroyed and rebuilt.
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object obj)
	{
		// The view is looked up through the pager's position registry rather than through the
		// passed object.
		container.removeView(mJazzy.findViewFromObject(position));
	}

	@Override
	public int getCount()
	{
		return howitworkList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj)
	{
		// A page wrapped in an OutlineContainer is matched against that container's first child;
		// otherwise the view must be the object itself.
		if (view instanceof OutlineContainer)
		{
			return ((OutlineContainer) view).getChildAt(0) == obj;
		}
		else
		{
			return view == obj;
		}
	}

}
