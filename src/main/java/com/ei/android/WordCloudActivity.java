/*
 * Shows a server-drawn word cloud in a WebView and turns a tapped word into an article search
 * whose results replace the cloud on screen. The page loads once the window has focus, so the
 * WebView's measured size can go into its URL. Later changes are pushed into the page by loading
 * "javascript:" calls: the four buttons set the tag type, and WordCloudCustomizeActivity returns
 * period and tag. A tap arrives as a navigation that shouldOverrideUrlLoading intercepts:
 * getSearchParametersByURL copies its query values into the activity fields, then SearchTask
 * builds a JSON query from those fields plus period and runs it off the main thread. The back key
 * in onKeyDown switches from the results back to the cloud before it closes the activity.
 */
package com.ei.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ei.android.adapter.ArticleSearchAdapter;
import com.ei.android.domain.Article;
import com.ei.android.fragments.SearchResultFragment;
import com.ei.android.utils.SearchManager;
import com.ei.android.utils.Utilities;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WordCloudActivity extends FragmentActivity implements View.OnClickListener
{
    
    /**
     * Intent extra key that carries the current tagType ("p", "s", "r" or "c") to
     * WordCloudCustomizeActivity, which reads it in onCreate.
     */
    public static final String KEY_TAG_TYPE = "key_tag_type";
        
    private WebView webViewWordCloud;
    private Button btnWordCloudPublications;
    private Button btnWordCloudStreams;
    private Button btnWordCloudRegional;
    private Button btnWordCloudCompanies;
    private ProgressDialog dialog;
    
    /**
     * Search criteria overwritten by getSearchParametersByURL from each tapped word's URL and read
     * by SearchTask; a name missing from that URL leaves its previous value in place.
     */
    private int useAndInCriteriaGroup = 0;
    private int searchScope = 0;
    private int sortOrder = 0;
    /**
     * -1 means no filter: SearchTask then leaves countriesId or categoriesId null.
     */
    private int countries = -1;
    private int categories = -1;
    
    /**
     * Set by onPageStarted and by SearchTask.onPreExecute; onPageFinished and doInBackground read
     * it, so a search started offline returns ERROR_NO_INTERNET_CONNECTION without calling the
     * server.
     */
    private boolean isOnline;
    
    private SearchManager searchManager = new SearchManager();
    
    /**
     * Time window letter, "y", "m" or "w", set by the first page load or by the customize result;
     * doInBackground turns it into 365, 30 or 7 days back, and any other letter gives a window
     * that starts now.
     */
    private String period = "m";
    /**
     * Kept in step with the highlighted button and the page's SetCloudType call; it decides
     * whether a tapped word fills countries or categories.
     */
    private String tagType = "p";
    
    private boolean isFirstLoad = true;
    
    private LinearLayout llTagTypesButtons;
    private FrameLayout frameSearchResult;
    
    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        Toast.makeText(getBaseContext(), getString(R.string.not_enough_memory), Toast.LENGTH_LONG).show();
    }
        
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.word_cloud_activity);
        
        btnWordCloudPublications = (Button) findViewById(R.id.btn_word_cloud_publications);
        btnWordCloudStreams = (Button) findViewById(R.id.btn_word_cloud_streams);
        btnWordCloudRegional = (Button) findViewById(R.id.btn_word_cloud_regional);
        btnWordCloudCompanies = (Button) findViewById(R.id.btn_word_cloud_companies);
        
        btnWordCloudPublications.setOnClickListener(this);
        btnWordCloudStreams.setOnClickListener(this);
        btnWordCloudRegional.setOnClickListener(this);
        btnWordCloudCompanies.setOnClickListener(this);
        
        llTagTypesButtons = (LinearLayout) findViewById(R.id.ll_tag_types_buttons);
        frameSearchResult = (FrameLayout) findViewById(R.id.frame_search_result);
        
        webViewWordCloud = (WebView) findViewById(R.id.web_view_word_cloud);
        // JavaScript must be on for the SetCloudPeriod, SetCloudType and SetParameters calls sent
        // later as "javascript:" URLs.
        webViewWordCloud.getSettings().setJavaScriptEnabled(true);
        webViewWordCloud.getSettings().setSupportZoom(true);
        webViewWordCloud.getSettings().setBuiltInZoomControls(true);
        webViewWordCloud.setInitialScale(100);
        webViewWordCloud.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted( WebView view, String url, Bitmap favicon )
            {
                super.onPageStarted(view, url, favicon);
                // Checked at page start so that onPageFinished can hide the view and show a toast
                // instead of showing a failed page.
                isOnline = Utilities.isOnline(WordCloudActivity.this);
            }

            @Override
            public boolean shouldOverrideUrlLoading( WebView view, String url )
            {                
                // Every navigation from the page is handled as a word tap. Returning true keeps
                // the WebView on the cloud page instead of following the link.
                getSearchParametersByURL(url);
                new SearchTask().execute();                
                return true;
            }
            
            @Override
            public void onPageFinished( WebView view, String url )
            {
                super.onPageFinished(view, url);
                if (isOnline)
                {
                    if (isFirstLoad)
                    {
                        // Only the first online load switches the page to a yearly period, and
                        // the period field follows it, so SearchTask searches the same year.
                        webViewWordCloud.loadUrl("javascript:SetCloudPeriod('y')");   
                        period = "y";
                        isFirstLoad = false;
                    }
                    
                    webViewWordCloud.setVisibility(View.VISIBLE);
                }
                else
                {
                    webViewWordCloud.setVisibility(View.INVISIBLE);
                    Toast.makeText(WordCloudActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });        
    }
    
    /**
     * WebView size read when focus arrives, because before layout both are 0. isUpdateNeed gates
     * the page reload, and isSearchResultOnTheScreen tells onKeyDown which view back should leave.
     */
    int width;
    int height;
    boolean isUpdateNeed = true;    
    boolean isSearchResultOnTheScreen = false;
    
    @Override
    public void onWindowFocusChanged( boolean hasFocus )
    {
        super.onWindowFocusChanged(hasFocus);
        
        if (hasFocus)
        {
            // isUpdateNeed starts true and onContentChanged sets it again, so the page loads on
            // the first focus after setContentView and not on every later focus, for example when
            // the customize screen closes.
            if (isUpdateNeed)
            {
                width = webViewWordCloud.getWidth();
                height = webViewWordCloud.getHeight();
                
                // The query tells the server the view's pixel size, e.g. width=480&height=600 for
                // a 480 by 600 view.
                String wordCloudUrl = "http://wordcloud.example:888/Pages/uc_WordCloud.aspx?width=" + width + "&height=" + height;
                
                webViewWordCloud.loadUrl(wordCloudUrl);
                
                isUpdateNeed = false;
            }
        }
    }
    
    @Override
    public void onContentChanged()
    {
        super.onContentChanged();
        
        Log.e("onContentChanged()", "onContentChanged()");
        
        // Runs after setContentView, so the next focus change reloads the cloud at the new size.
        isUpdateNeed = true;
    }

    @Override
	public void onStart() {
		super.onStart();
		// Each analytics session spans one onStart to onStop period and is closed by onEndSession
		// below.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
    
    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        
        // Item id 0 is the id onOptionsItemSelected matches to open the customize screen.
        menu.add(0, 0, 0, getString(R.string.menu_customize));
                
        return super.onCreateOptionsMenu(menu);
    }
    
    // 0 - customize
    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        boolean result = false;
        
        switch ( item.getItemId() )
        {
            case 0:
            {                                
                Intent intent = new Intent(this, WordCloudCustomizeActivity.class);
                // The current type is sent so that the customize screen loads tags of the same
                // type; its result comes back to onActivityResult.
                intent.putExtra(KEY_TAG_TYPE, tagType);
                startActivityForResult(intent, 0);
                result = true;
            }
            break;
        
            default:
            break;
        }
        return result;
    }
    
    @Override
    public void onClick( View v )
    {
        // Each case sets tagType, gives its own button the orange drawable and the other three the
        // regular one, then asks the page to redraw with SetCloudType and the same letter. The
        // page is not reloaded.
        switch ( v.getId() )
        {
            case R.id.btn_word_cloud_publications:
            {                
                tagType = "p";
                
                btnWordCloudPublications.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_orange_s));
                btnWordCloudStreams.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_reg_s));
                btnWordCloudRegional.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_reg_s));
                btnWordCloudCompanies.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_reg_s));
                
                webViewWordCloud.loadUrl("javascript:SetCloudType('p')");  
            }
            break;
            
            case R.id.btn_word_cloud_streams:
            {
                tagType = "s";
                
                btnWordCloudPublications.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_reg_s));
                btnWordCloudStreams.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_orange_s));
                btnWordCloudRegional.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_reg_s));
                btnWordCloudCompanies.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_reg_s));
                
                webViewWordCloud.loadUrl("javascript:SetCloudType('s')");   
            }
            break;
            
            case R.id.btn_word_cloud_regional:
            {
                tagType = "r";
                
                btnWordCloudPublications.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_reg_s));
                btnWordCloudStreams.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_reg_s));
                btnWordCloudRegional.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_orange_s));
                btnWordCloudCompanies.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_reg_s));
                
                webViewWordCloud.loadUrl("javascript:SetCloudType('r')");     
            }
            break;
            
            case R.id.btn_word_cloud_companies:
            {
                tagType = "c";
                
                btnWordCloudPublications.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_reg_s));
                btnWordCloudStreams.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_reg_s));
                btnWordCloudRegional.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_reg_s));
                btnWordCloudCompanies.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_orange_s));
                        
                webViewWordCloud.loadUrl("javascript:SetCloudType('c')");   
            }
            break;
            
            default:
            break;
        }
    }
    
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Matches on resultCode, not requestCode; WordCloudCustomizeActivity finishes from its
        // back key with result code 0 and the period, tag id and tag type id extras.
        switch ( resultCode )
        {
            case 0:
            {                
                Bundle bundle = data.getExtras();                
                // Stored here as well as sent to the page, so the next SearchTask uses the chosen
                // window.
                period = bundle.getString(WordCloudCustomizeActivity.PERIOD);                
                String tagId = bundle.getString(WordCloudCustomizeActivity.TAG_ID);
                String tagTypeId = bundle.getString(WordCloudCustomizeActivity.TAG_TYPE_ID);
                
                // Arguments in order period, tag type, tag type id, tag id, each in single quotes;
                // a null extra is joined in as the text null.
                webViewWordCloud.loadUrl("javascript:SetParameters('" + period + "','" + tagType + "','" + tagTypeId + "','" + tagId + "')");
                
                Log.e("JS", "javascript:SetParameters('" + period + "','" + tagType + "','" + tagTypeId + "','" + tagId + "')");
            }
            break;
            
            default:
            break;
        }
        
    }
    
    /**
     * One article search per execute: onPreExecute shows the shared dialog and turns the filters
     * into text, doInBackground queries the server, and onPostExecute shows results or a toast.
     * Result 0 is success, 1 no connection, 2 no articles.
     */
    public class SearchTask extends AsyncTask<String, Void, Integer>
    {
        private final int ERROR_NO_INTERNET_CONNECTION = 1;
        private final int ERROR_NO_RESULT_FOR_SEARCH = 2;        
        
        private ArrayList<Article> searchedArticles = new ArrayList<Article>();
        
        /**
         * Stay null when the filter is -1; Android's JSONObject.put removes a key whose value is
         * null, so the request then leaves that filter out.
         */
        private String countriesId;
        private String categoriesId;
        
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            dialog = ProgressDialog.show(WordCloudActivity.this, "", getString(R.string.loading_dialog), true);
            isOnline = Utilities.isOnline(WordCloudActivity.this);
                       
            if (countries != -1)
            {
                // String concatenation turns the number into text, e.g. 12 becomes "12".
                countriesId = "" + countries;
            }
            
            if (categories != -1)
            {
                categoriesId = "" + categories;
            }
        }

        @Override
        protected Integer doInBackground( String... params )
        {
            Integer result = 0;
            
            if (isOnline)
            {
                JSONObject searchParameters = new JSONObject();
                try
                {
                    searchParameters.put("strKeyword", "");
                    
                    // The long literal 1000L keeps the product from overflowing int: 30 days is
                    // 2,592,000,000 ms, above the int limit of 2,147,483,647, and a year is
                    // 31,536,000,000 ms.
                    long fromDate = System.currentTimeMillis();
                    
                    if (period.equals("y"))
                    {
                        fromDate -= (1000L * 60 * 60 * 24 * 365);
                    }
                    else if (period.equals("m"))
                    {
                        fromDate -= (1000L * 60 * 60 * 24 * 30);
                    }
                    else if (period.equals("w"))
                    {
                        fromDate -= (1000L * 60 * 60 * 24 * 7);
                    }
                    
                    // Both bounds are sent in whole seconds; toDate reads the clock again, so it
                    // is a few milliseconds after the start point the window was measured from.
                    searchParameters.put("fromDate", fromDate / 1000);
                    searchParameters.put("toDate", System.currentTimeMillis() / 1000);
                    searchParameters.put("countries", countriesId);
                    searchParameters.put("categories", categoriesId);
                    searchParameters.put("publications", "");
                    searchParameters.put("companies", "");
                    searchParameters.put("sortOrder", sortOrder);
                    searchParameters.put("searchScope", searchScope);
                    searchParameters.put("pageNumber", 0);
                    // Only page 0 is asked for, at a page size of 1000; no further pages are
                    // requested.
                    searchParameters.put("pageSize", 1000);
                    searchParameters.put("useAndInCriteriaGroup", useAndInCriteriaGroup);
                }
                catch ( JSONException e )
                {
                    Log.e("JSONException", e.getMessage());
                }
                
                searchedArticles = searchManager.search(searchParameters);
                
                // A null list and an empty list both end as ERROR_NO_RESULT_FOR_SEARCH.
                if (searchedArticles != null && searchedArticles.size() > 0)
                {
                    Log.e("searchedArticles.size()", "" + searchedArticles.size());
                    result = 0;
                }
                else
                {
                    Log.e("searchedArticles.size()", "ERROR_NO_RESULT_FOR_SEARCH");
                    result = ERROR_NO_RESULT_FOR_SEARCH;
                }
            }
            else
            {
                result = ERROR_NO_INTERNET_CONNECTION;
            }

            return result;
        }
        
        @Override
        protected void onPostExecute( Integer result )
        {
            super.onPostExecute(result);
            
            // The results fragment replaces the one before it in frame_search_result, and the cloud
            // and buttons are hidden. Back in onKeyDown only reverses these visibilities.
            if (result == 0)
            {                
                Log.e("RESULT YEEEEEEEEEs", "size = " + searchedArticles.size());                
                ArticleSearchAdapter adapter = new ArticleSearchAdapter(WordCloudActivity.this, searchedArticles);
                
                FragmentManager fm = getSupportFragmentManager();
                Fragment newFragment = SearchResultFragment.newInstance(adapter);                
                FragmentTransaction ft = fm.beginTransaction();                
                ft.replace(R.id.frame_search_result, newFragment);                
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
                
                llTagTypesButtons.setVisibility(View.GONE);
                webViewWordCloud.setVisibility(View.GONE);
                frameSearchResult.setVisibility(View.VISIBLE);
                isSearchResultOnTheScreen = true;
            }
            else if (result == ERROR_NO_RESULT_FOR_SEARCH)
            {
                Toast.makeText(WordCloudActivity.this, getString(R.string.no_result_for_search), Toast.LENGTH_SHORT).show();
            }
            else if (result == ERROR_NO_INTERNET_CONNECTION)
            {
                Toast.makeText(WordCloudActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
            
            // Runs after every outcome, so the dialog opened in onPreExecute always closes.
            if (dialog != null && dialog.isShowing())
            {
                dialog.dismiss();
            }
        }        
    }
    
    /**
     * Each pattern captures a value up to the next '&'; each while loop keeps the last match. For
     * example "...sortOrder=2&countries=5" sets sortOrder to 2 and, with tagType "p", countries to
     * 5.
     */
    private void getSearchParametersByURL(String urlFromJS)
    {
        Pattern patternUseAndInCriteriaGroup = Pattern.compile("useAndInCriteriaGroup=([^&]+)");        
        Pattern patternSearchScope = Pattern.compile("searchScope=([^&]+)");
        Pattern patternSortOrder = Pattern.compile("sortOrder=([^&]+)");        
        Pattern patternCountries = Pattern.compile("countries=([^&]+)");
        Pattern patternCategories = Pattern.compile("categories=([^&]+)");
        
        Matcher matcherUseAndInCriteriaGroup = patternUseAndInCriteriaGroup.matcher(urlFromJS);
        Matcher matcherSearchScope = patternSearchScope.matcher(urlFromJS);
        Matcher matcherSortOrder = patternSortOrder.matcher(urlFromJS);
        
        Matcher matcherCountries;
        Matcher matcherCategories;
        
        while(matcherUseAndInCriteriaGroup.find())
        {            
            useAndInCriteriaGroup = getNumberFromParameters(matcherUseAndInCriteriaGroup.group());
        }        
        
        while (matcherSearchScope.find()) 
        {
            searchScope = getNumberFromParameters(matcherSearchScope.group()); 
        }
        
        while (matcherSortOrder.find())
        {
            sortOrder = getNumberFromParameters(matcherSortOrder.group());
        }        
        
        // Countries are read only for the "p" and "s" types, and categories only for "r" and "c".
        // The field not read is no filter (-1), so a word is searched by itself.
        if (tagType.equals("p") || tagType.equals("s"))
        {
            categories = -1;
            matcherCountries = patternCountries.matcher(urlFromJS);
            while (matcherCountries.find())
            {
                countries = getNumberFromParameters(matcherCountries.group());
            }
        }
        else if (tagType.equals("r") || tagType.equals("c"))
        {
            countries = -1;
            matcherCategories = patternCategories.matcher(urlFromJS);
            while (matcherCategories.find())
            {
                categories = getNumberFromParameters(matcherCategories.group());
            }
        }
    }
    
    /**
     * Takes the text after the last '=' in a matched "name=value"; e.g. "searchScope=3" has '=' at
     * index 11, giving "3" and then 3. Text that is not a whole number makes new Integer throw
     * NumberFormatException.
     */
    private static Integer getNumberFromParameters( String param )
    {
        int index = 0;
        
        for (int i = 0; i < param.length(); i++)
        {
            if (param.charAt(i) == '=')
            {
                index = i;
            }
        }
        
        return new Integer(param.substring(index + 1));
    }
    
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {            
            // Back first returns from the results by restoring the cloud, its buttons and the
            // hidden frame; the fragment stays in the frame until the next search replaces it.
            if (isSearchResultOnTheScreen)
            {
                llTagTypesButtons.setVisibility(View.VISIBLE);
                webViewWordCloud.setVisibility(View.VISIBLE);
                frameSearchResult.setVisibility(View.GONE);
                
                isSearchResultOnTheScreen = false;
                
                return true;
            }
            
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }
}
