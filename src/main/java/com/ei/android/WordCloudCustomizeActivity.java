/*
 * Customize screen for the word cloud: it loads the top tags for the tag type it is given, lists
 * each as a checkbox, and lets the user pick one tag and one of week, month or year. GetTagsTask
 * loads the tags once from onCreate while period is still "m", so picking another period later
 * does not reload the list. onClick makes the tag boxes and the three period boxes each act as a
 * single choice by unchecking the others. The back key returns the choice: it fills in defaults,
 * puts period, tag id and tag type id into the result, and finishes with code 0, which
 * WordCloudActivity.onActivityResult reads.
 */
package com.ei.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ei.android.domain.TagWordCloud;
import com.ei.android.utils.TagsManager;
import com.ei.android.utils.Utilities;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class WordCloudCustomizeActivity extends Activity implements View.OnClickListener
{
    
    private LinearLayout spaceTags;
    private ArrayList<CheckBox> checkBoxList = new ArrayList<CheckBox>();
    private ArrayList<TagWordCloud> tags = new ArrayList<TagWordCloud>();
    private LayoutInflater inflater;
    private TextView txtSelectTopic;
    private CheckBox chkTimeRangeWeek;
    private CheckBox chkTimeRangeMonth;
    private CheckBox chkTimeRangeYear;
    private String tagType = "p";
    /**
     * Extra keys that WordCloudActivity.onActivityResult reads back.
     */
    public static final String PERIOD = "period";
    public static final String TAG_ID = "tag_id";
    public static final String TAG_TYPE_ID = "tag_type_id";
    /**
     * Starts as "m" to match the month checkbox, which onCreate checks.
     */
    private String period = "m";
    /**
     * Both stay null until a tag is clicked or the back key fills them in from the first checkbox.
     */
    private String tagTypeID = null;
    private String tagID = null;

    private boolean isOnline;
    
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.word_cloud_customize_activity);
        
        Intent intent = getIntent();
        // Expects the KEY_TAG_TYPE extra from WordCloudActivity; this type is passed on to
        // getTopTagsForDropdown.
        tagType = intent.getExtras().getString(WordCloudActivity.KEY_TAG_TYPE);
        
        spaceTags = (LinearLayout) findViewById(R.id.ll_tags_space);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        txtSelectTopic = (TextView) findViewById(R.id.txt_select_topic);
        
        chkTimeRangeWeek = (CheckBox) findViewById(R.id.chk_time_range_week);
        chkTimeRangeMonth = (CheckBox) findViewById(R.id.chk_time_range_month);
        chkTimeRangeYear = (CheckBox) findViewById(R.id.chk_time_range_year);
        
        chkTimeRangeWeek.setOnClickListener(this);
        chkTimeRangeMonth.setOnClickListener(this);
        chkTimeRangeYear.setOnClickListener(this);
        
        chkTimeRangeMonth.setChecked(true);
        
        new GetTagsTask().execute();
    }
    
    @Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
    
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent intent = new Intent();
            
            // no tag list when offline or when the server returned none
            if (tagID == null && !checkBoxList.isEmpty())
            {
                // GetTagsTask checks the first box, so an untouched list returns the first tag; a
                // tag id of 17 becomes "17".
                CheckBox cb = checkBoxList.get(0);
                tagID = "" + cb.getTag();
            }
            
            if (tagTypeID == null && tagID != null)
            {
                // Matches by comparing text forms of the ids; if more than one tag matches, the
                // last one wins.
                for ( TagWordCloud t : tags )
                {
                    if (tagID.equals("" + t.getTagID()))
                    {
                        tagTypeID = "" + t.getTagTypeID();
                    }
                }
            }
            
            intent.putExtra(PERIOD, period);
            intent.putExtra(TAG_TYPE_ID, tagTypeID);
            intent.putExtra(TAG_ID, tagID);
            
            // Result code 0 is the case WordCloudActivity.onActivityResult handles.
            setResult(0, intent);
            
            finish();
        }            
        
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onClick( View v )
    {
        switch ( v.getId() )
        {
            // Every tag row uses this same view id, so the clicked box is told apart by the
            // Integer id stored as its tag; each other box in checkBoxList is unchecked.
            case R.id.chk_tag_for_word_cloud:
            {
                Integer tagId = (Integer)v.getTag();
                for ( CheckBox cb : checkBoxList )
                {
                    if (cb.getTag() == tagId)
                    {
                        cb.setChecked(true);

                        for ( TagWordCloud t : tags )
                        {
                            if (t.getTagID() == tagId)
                            {
                                tagTypeID = "" + t.getTagTypeID();
                            }
                        }
                        
                        tagID = "" + tagId;
                    }
                    else
                    {
                        cb.setChecked(false);
                    }
                }
            }
            break;
            
            case R.id.chk_time_range_week:
            {
                period = "w";
                chkTimeRangeWeek.setChecked(true);
                chkTimeRangeMonth.setChecked(false);
                chkTimeRangeYear.setChecked(false);
            }
            break;
            
            case R.id.chk_time_range_month:
            {
                period = "m";
                chkTimeRangeWeek.setChecked(false);
                chkTimeRangeMonth.setChecked(true);
                chkTimeRangeYear.setChecked(false);
            }
            break;
            
            case R.id.chk_time_range_year:
            {
                period = "y";
                chkTimeRangeWeek.setChecked(false);
                chkTimeRangeMonth.setChecked(false);
                chkTimeRangeYear.setChecked(true);
            }
            break;
            
            default:
            break;
        }
    }
    
    /**
     * Result 0 means the tags were fetched and 1 means offline; offline there is no dialog, only a
     * toast, and the list stays empty.
     */
    private class GetTagsTask extends AsyncTask<Integer, Void, Integer>
    {
        private ProgressDialog dialog;
        private String response = new String();
        private TagsManager tagsManager = new TagsManager();
        
        @Override
        protected void onPreExecute()
        {
            isOnline = Utilities.isOnline(WordCloudCustomizeActivity.this);
            
            if (isOnline)
            {
                super.onPreExecute();
                
                dialog = ProgressDialog.show(WordCloudCustomizeActivity.this, "", getString(R.string.loading_dialog), true);
            }
        }

        @Override
        protected Integer doInBackground( Integer... params )
        {
            Integer result = null;
            
            if (isOnline)
            {
                // Replaces the tags field on the worker thread; a null list is handled in
                // onPostExecute.
                tags = tagsManager.getTopTagsForDropdown(tagType, period);
                result = 0;
            }
            else
            {
                result = 1;
            }
            
            return result;
        }
        
        @Override
        protected void onPostExecute( Integer result )
        {
            super.onPostExecute(result);
            if (result == 0)
            {
                View viewTag;
                View line;
                CheckBox cb;
                TextView txtName;
                
                boolean isFirstTag = true;           
                
                if (tags != null)
                {
                    
                    for ( TagWordCloud t : tags )
                    {
                        viewTag = inflater.inflate(R.layout.list_item_tag_for_word_cloud, null);
                        line = viewTag.findViewById(R.id.line_tag_for_word_cloud);
                        cb = (CheckBox) viewTag.findViewById(R.id.chk_tag_for_word_cloud);
                        txtName = (TextView) viewTag.findViewById(R.id.txt_tag_for_word_cloud);
                        
                        // The first row hides its separator line and starts checked, the same
                        // default that the back key returns.
                        if (isFirstTag)
                        {
                            line.setVisibility(View.GONE);
                            cb.setChecked(true);
                            isFirstTag = false;
                        }
                        
                        // The tag id is stored on the checkbox so that onClick and onKeyDown can
                        // find the matching TagWordCloud.
                        cb.setTag(t.getTagID());
                        cb.setOnClickListener(WordCloudCustomizeActivity.this);
                        checkBoxList.add(cb);
                        txtName.setText(t.getTagName());
                        spaceTags.addView(viewTag);
                    }
                }
                else
                {
                    // With no list, both the prompt and the tag area are hidden.
                    txtSelectTopic.setVisibility(View.GONE);
                    spaceTags.setVisibility(View.GONE);
                }
                
                if (dialog != null)
                {
                    dialog.dismiss();
                }
            }
            else
            {
                Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
