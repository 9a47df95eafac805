package com.ei.android;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ei.android.core.NotifyingAsyncQueryHandler;
import com.ei.android.domain.Stream;
import com.ei.android.provider.StreamColumns;
import com.ei.android.provider.StreamQuery;
import com.ei.android.utils.Utilities;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

/*
**  Activity to show the settings for each stream. It does the following ops -
**  1. Inflate the settings by reading the values from DB and modify the screen accordingly.
**  2. When a checkbox is changed, the corresponding value is updated in the DB.

 **
 */
@SuppressWarnings("deprecation")
public class StreamsSettingsActivity extends Activity implements NotifyingAsyncQueryHandler.AsyncQueryListener,CompoundButton.OnCheckedChangeListener
{
	private LayoutInflater inflater;
	private NotifyingAsyncQueryHandler mHandler;
	private ContentResolver contentResolver;
	private LinearLayout settingsList;
	private ArrayList<Stream> streamsList;
	private Cursor mCursor;
	
    

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.streams_settings_activity);
		settingsList=(LinearLayout)findViewById(R.id.streamsSettings);
		contentResolver=getContentResolver();
		mHandler=new NotifyingAsyncQueryHandler(contentResolver, this);
		inflater=getLayoutInflater();
		streamsList=new ArrayList<Stream>();
		TextView headertxt=(TextView)findViewById(R.id.txt_header_title);
		headertxt.setText(getString(R.string.settings));
		ProgressBar pb=(ProgressBar)findViewById(R.id.progressBar1);
		pb.setVisibility(View.GONE);
		// Reads every stream through the all-streams URI, and the result builds the checkbox list
		// once.
		mHandler.startQuery(StreamQuery._TOKEN_STREAM, Stream.buildAllStreamsUri(), StreamQuery.PROJECTION, null);
	}
    
	@Override
	public void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

	}

	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);              


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// This method is deprecated in Honeycomb, so we need to manually close cursor.
		if (mCursor != null) {
			mCursor.close();
		}
	}

	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor)
	{
		if (cursor != null) 
		{
			startManagingCursor(cursor);
			cursor.moveToFirst();
			switch (token) 
			{
			case StreamQuery._TOKEN_STREAM:
				// streamsList is never cleared, so this relies on _TOKEN_STREAM arriving only once per
				// activity instance.
				if(cursor.getCount()>0)
				{   
					do
					{	
						Stream stream=Stream.buildStreamFromCursor(cursor);
						streamsList.add(stream);

					}
					while(cursor.moveToNext());
					buildSettingslist(streamsList);

				}
			}
		}
		
	}

	@Override
	public void startManagingCursor(Cursor c) {
		if (Utilities.isAndroidVersionHoneycombOrLater()) {
			// startManagingCursor() is deprecated in Honeycomb, need to manually close cursor in onDestroy method.
			mCursor = c;
		} else {
			// Manage cursor the old way
			super.startManagingCursor(c);
		}
	}
	/**
	 * The caller only passes a non-empty list. With none, the trailing removeViewAt would target
	 * index -1 or a view the layout already had.
	 */
	private void buildSettingslist(ArrayList<Stream> strList) 
	{
		for(int i=0;i<strList.size();i++)
		{   
			TextView tv;
			CheckBox chkBox;
			View settingsItem= new View(this);
			settingsItem= inflater.inflate(R.layout.stream_setting_item, null);
			View divider= new View(this);
			divider=inflater.inflate(R.layout.divider_newsletters, null);
			tv=(TextView)settingsItem.findViewById(R.id.txt_stream_title);
			tv.setText(strList.get(i).getStreamName());
			chkBox=(CheckBox)settingsItem.findViewById(R.id.checkBoxSetting);
			// The tag carries the stream id as a Long, and onCheckedChanged casts it back.
			chkBox.setTag(Long.valueOf(strList.get(i).getStreamId()));
			// Only a shows value of 1 counts as checked.
			if(strList.get(i).getShows()==1)
			{	
				chkBox.setChecked(true);
			}
			else
			{
				chkBox.setChecked(false);
			}
			// Attached after setChecked, so filling in the initial state writes nothing to the
			// database.
			chkBox.setOnCheckedChangeListener(this);
			settingsList.addView(settingsItem);
			settingsList.addView(divider);

		}	
		// Drop the divider after the last item
		settingsList.removeViewAt(settingsList.getChildCount()-1);
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		long id=(Long)buttonView.getTag();
		int isChked= isChecked?1:0;
		// update gets no selection, so the row is identified by the STREAM_ID inside the values.
		// shows is stored as 1 or 0.
		ContentValues value=new ContentValues();
		value.put(StreamColumns.STREAM_ID.getName(), Long.valueOf(id));
		value.put(StreamColumns.STREAM_SHOWS.getName(), Integer.valueOf(isChked));
		contentResolver.update(Stream.buildAllStreamsUri(), value, null, null);
		
	}
}
