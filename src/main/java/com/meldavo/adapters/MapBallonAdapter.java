/*
 * Supplies a custom Google Maps info window that shows a marker's title plus the location,
 * formatted date and picture packed into its snippet. One inflated view is reused for every
 * marker. The picture is fetched in an AsyncTask, which then asks the marker to show its window
 * again so the new bitmap appears.
 */
package com.meldavo.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.meldavo.R;
import com.meldavo.util.FunctionsHelper;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class MapBallonAdapter implements GoogleMap.InfoWindowAdapter
{
	Activity activty;
	private View mWindow;
	ImageView prizeImage;
	Marker mMarker;
	String msUrl;

	private class LoadImage extends AsyncTask<String, Void, String>
	{
		private Bitmap mBitmap;

		@Override
		protected void onPostExecute(String unused)
		{
			// Calling showInfoWindow makes the map call getInfoWindow again; render then finds the
			// same URL in msUrl and starts no new download, which ends the cycle.
			prizeImage.setImageBitmap(mBitmap);
			mMarker.showInfoWindow();
		}

		@Override
		protected String doInBackground(String... params)
		{
			if (params.length > 0)
			{

				URL oUrl;
				try
				{
					oUrl = new URL(params[0]);
					URLConnection urlConnect = oUrl.openConnection();
					InputStream is = urlConnect.getInputStream();
					Bitmap bmp = BitmapFactory.decodeStream(is);
					// The bitmap is applied to the view on the UI thread in onPostExecute. Any
					// failure during the download or decode is silently ignored.
					mBitmap = bmp;
				}
				catch (Exception e)
				{
				}

			}
			return "Executed";
		}

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected void onProgressUpdate(Void... values)
		{
		}
	}

	public MapBallonAdapter(Activity activity)
	{
		activty = activity;

		try
		{
			mWindow = activity.getLayoutInflater().inflate(R.layout.tab_activity_winners_map_balloon, null, false);
		}
		catch (Exception e)
		{

		}
	}

	@Override
	public View getInfoContents(Marker marker)
	{
		// Maps only asks for contents when getInfoWindow returns null, so this path supplies
		// nothing of its own.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker)
	{
		render(marker, mWindow);
		return mWindow;
	}

	private void render(Marker marker, View view)
	{
		String name = marker.getTitle();

		TextView textViewName = ((TextView) view.findViewById(R.id.name));

		if (name != null)
		{

			textViewName.setText(name);
		}
		else
		{

			textViewName.setText("");
		}
		// snippet format: imageUrl==location==date
		String imageLocationAndDate = marker.getSnippet();
		TextView textViewLocation = ((TextView) view.findViewById(R.id.location));
		TextView textViewDate = ((TextView) view.findViewById(R.id.date));
		prizeImage = ((ImageView) view.findViewById(R.id.badge));

		if (imageLocationAndDate == null)
		{
			((ImageView) view.findViewById(R.id.badge)).setImageBitmap(null);
			textViewLocation.setText("");
			textViewDate.setText("");
			return;
		}
		// For example a snippet of url==Paris==date splits into three parts: index 1 goes straight
		// to the location text, and index 2 is reformatted as month name, day and year.
		String[] array = imageLocationAndDate.split("==");
		if (array == null)
		{
			((ImageView) view.findViewById(R.id.badge)).setImageBitmap(null);
			textViewLocation.setText("");
			textViewDate.setText("");
			return;
		}
		textViewLocation.setText(array[1]);
		textViewDate.setText(FunctionsHelper.getTime(array[2], "MMMM dd, yyyy"));
		mMarker = marker;
		// msUrl remembers the last requested URL, compared ignoring case, so a download starts
		// only when the picture changes.
		if (msUrl == null || !msUrl.equalsIgnoreCase(array[0]))
		{
			msUrl = array[0];
			new LoadImage().execute(array[0]);

		}
	}

}
