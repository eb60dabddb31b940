/*
 * Shows each FAQ as a row with a bold question above its answer. Both are parsed as HTML and their
 * links respond to taps. A new row is inflated for every position, and the shared view fields
 * point only at the latest one.
 */
package com.meldavo.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.models.Faqs;
import com.meldavo.util.FontsUtil;

import java.util.List;

/**
 * This is adaptor for displaying faqs under Faqs screen.
 *
 */
public class FaqsListAdapter extends ArrayAdapter<Faqs>
{
	/**
	 * Same list that is passed to the superclass; getView reads the question and answer from it by
	 * position.
	 */
	private List<Faqs> list = null;
	/**
	 * Overwritten on every getView call, so these hold the latest row's views only.
	 */
	private TextView textView_question;
	private TextView textView_answer;
	private Activity mActivity;
	
	public FaqsListAdapter(Activity activity, int textViewResourceId, List<Faqs> objects) 
	{
		super(activity, textViewResourceId, objects);
		
		list = objects;
		mActivity = activity;		
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		LayoutInflater li = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = null;

		// Always inflate a fresh row
		row = li.inflate(R.layout.activity_faqs, parent, false);
		
		textView_question = (TextView) row.findViewById(R.id.textView_question);
		textView_answer = (TextView) row.findViewById(R.id.textView_answer);
		
		textView_question.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.HELVETICA_BOLD));
		textView_answer.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.HELVETICA));

		// Markup in the stored question and answer is rendered as styled text rather than shown as
		// literal tags.
		textView_question.setText(Html.fromHtml(list.get(position).getQuestion()));
		textView_answer.setText(Html.fromHtml(list.get(position).getAnswer()));
		
		// LinkMovementMethod makes links inside the parsed HTML respond to taps; without it they
		// would display but do nothing.
		textView_question.setMovementMethod(LinkMovementMethod.getInstance());
		textView_answer.setMovementMethod(LinkMovementMethod.getInstance());			
		return row;
	}
}
