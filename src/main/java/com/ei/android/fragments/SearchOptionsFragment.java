/*
 * Shows the search form, which takes a keyword, picks in four parameter categories (publications,
 * countries, companies, energy topics) and a publication date range, and hands the matching
 * articles to a result fragment. Each category is an ArrayList of SearchParameter whose selected
 * entries are drawn as removable rows. The lists are first parsed from responses cached by
 * SettingsPreferencesManager, then replaced by GetParametrsForSearchTask, which carries earlier
 * picks over through keepSelection. Tapping a category label opens ParametersListDialogFragment on
 * that list, and the edited list comes back as a broadcast that ResponseReceiver handles only
 * between onResume and onPause. search checks the dates with valid, then SearchTask builds
 * comma-separated id strings on the UI thread, queries SearchManager in the background and, on at
 * least one hit, puts SearchResultFragment on the back stack.
 */
package com.ei.android.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ei.android.App;
import com.ei.android.R;
import com.ei.android.adapter.ArticleSearchAdapter;
import com.ei.android.core.SettingsPreferencesManager;
import com.ei.android.domain.Article;
import com.ei.android.domain.SearchParameter;
import com.ei.android.enums.SearchGroup;
import com.ei.android.processors.JsonSearchParametersParser;
import com.ei.android.utils.ContentValuesUtil;
import com.ei.android.utils.SearchManager;
import com.ei.android.utils.Utilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The four ArrayList fields feed both the rows drawn under each label and the ids sent with a
 * search, so any code that swaps or edits one of them calls updateUIByCategory for that category
 * afterwards, as the receiver, the fetch task and the remove buttons do.
 */
public class SearchOptionsFragment extends Fragment implements OnClickListener
{
    /**
     * Taken from the activity's system service at the end of onCreateView and used only to inflate
     * selected-parameter rows, so updateUIByCategory must not run before onCreateView has
     * finished.
     */
    private LayoutInflater layoutInflater;
    private ViewGroup mRootView;

    /**
     * Category codes passed to ParametersListDialogFragment, read back under
     * KEY_CHANGEABLE_CATEGORY by ResponseReceiver and switched on by updateUIByCategory.
     * PUBLICATIONS pairs with SearchGroup.NEWSLETTERS, and ENERGY_TOPICS goes out under the
     * categories key of the search request.
     */
    public static final int PUBLICATIONS = 0;
    public static final int COUNTRIES = 1;
    public static final int COMPANIES = 2;
    public static final int ENERGY_TOPICS = 3;

    /**
     * ResponseReceiver listens for this action. It reads the category code under
     * KEY_CHANGEABLE_CATEGORY and the whole edited list, an ArrayList of SearchParameter, under
     * KEY_ROWS.
     */
    public static String ACTION_SELECTION_OF_PARAMETERS_FOR_SEARCH = "selection_of_parameters_for_search";

    public static String KEY_CATEGORY_NAME = "key_category_name";
    public static String KEY_CHANGEABLE_CATEGORY = "key_changeable_category";
    public static String KEY_ROWS = "key_rows";

    private LinearLayout llSearchParamPublications;
    private LinearLayout llSearchParamCountries;
    private LinearLayout llSearchParamCompanies;
    private LinearLayout llSearchParamEnergyTopics;
    private TextView txtSearchParamPublications;
    private TextView txtSearchParamCountries;
    private TextView txtSearchParamCompanies;
    private TextView txtSearchParamEnergyTopics;

    /**
     * Rebuilt on each label click, so it carries nothing from one opening to the next.
     */
    private ParametersListDialogFragment parametersDialog;

    /**
     * Does the network work for both tasks and is called only from their doInBackground, off the
     * UI thread.
     */
    private SearchManager searchManager = new SearchManager();

    /**
     * Each list holds every parameter of its category, and the selected flag on each entry marks
     * what is picked. The cache parse, the fetch task and the receiver replace these fields with
     * new lists instead of editing them, so a reference kept from before one of those steps may be
     * stale.
     */
    private ArrayList<SearchParameter> publicationsForSearch = new ArrayList<SearchParameter>();
    private ArrayList<SearchParameter> countriesForSearch = new ArrayList<SearchParameter>();
    private ArrayList<SearchParameter> companiesForSearch = new ArrayList<SearchParameter>();
    private ArrayList<SearchParameter> energyTopicsForSearch = new ArrayList<SearchParameter>();
    /**
     * Hold the range as text made by Utilities.longToStringDateForSearch. Both valid and
     * SearchTask parse it back with dateToLongForSearch, so the two Utilities methods must agree
     * on the format.
     */
    private EditText editPubDateStart;
    private EditText editPubDateEnd;

    /**
     * Each task writes this on the UI thread in onPreExecute and reads it in its own
     * doInBackground, so a task acts on the connection state from its start.
     */
    private boolean isOnline;

    /**
     * Set in onActivityCreated. extractParametersOfPreference reads the cached responses through
     * it, so it has to be set before that method is called.
     */
    private SettingsPreferencesManager settingsPreferencesManager;

    /**
     * Becomes true after the first successful fetch. While it is false, every onActivityCreated
     * reparses the cache and starts another fetch.
     */
    private boolean isSearchParametersUpdated = false;

    /**
     * Created in onActivityCreated, which runs before onResume, so registerReceiver always gets a
     * built receiver and filter.
     */
    private ResponseReceiver receiver;
    private IntentFilter intentFilter;

    private ArticleSearchAdapter adapter;

    private ContentValuesUtil contentValuesCreator;
    private ContentResolver contentResolver;
    private ArrayList<ContentValues> contentValues;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = (ViewGroup) inflater.inflate(R.layout.option_search_fragment, null);

        llSearchParamPublications = (LinearLayout) mRootView.findViewById(R.id.ll_search_param_publications);
        llSearchParamCountries = (LinearLayout) mRootView.findViewById(R.id.ll_search_param_countries);
        llSearchParamCompanies = (LinearLayout) mRootView.findViewById(R.id.ll_search_param_companies);
        llSearchParamEnergyTopics = (LinearLayout) mRootView.findViewById(R.id.ll_search_param_energy_topics);

        txtSearchParamPublications = (TextView) mRootView.findViewById(R.id.txt_search_param_publications);
        txtSearchParamCountries = (TextView) mRootView.findViewById(R.id.txt_search_param_countries);
        txtSearchParamCompanies = (TextView) mRootView.findViewById(R.id.txt_search_param_companies);
        txtSearchParamEnergyTopics = (TextView) mRootView.findViewById(R.id.txt_search_param_energy_topics);

        // Only the labels take clicks. onClick picks the list, title and code from the clicked
        // view's id.
        txtSearchParamPublications.setOnClickListener(this);
        txtSearchParamCountries.setOnClickListener(this);
        txtSearchParamCompanies.setOnClickListener(this);
        txtSearchParamEnergyTopics.setOnClickListener(this);

        editPubDateStart = (EditText) mRootView.findViewById(R.id.edit_pub_date_start);
        editPubDateEnd = (EditText) mRootView.findViewById(R.id.edit_pub_date_end);

        final Date todayDate = new Date();

        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Moves the date to the same month and day one year back and keeps the current time of
        // day. Because Calendar is lenient by default, a leap day rolls forward to the first of
        // March.
        calendar.set(calendar.get(Calendar.YEAR) - 1, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        editPubDateStart.setText(Utilities.longToStringDateForSearch(calendar.getTimeInMillis()));
        editPubDateEnd.setText(Utilities.longToStringDateForSearch(System.currentTimeMillis()));

        // Each picker is created once per view with its target field and reused on every tap of
        // that field.
        final DialogFragment datePicketDialogFragmentStart = DatePickerDialogFragment.newInstance(getActivity(), editPubDateStart);
        final DialogFragment datePicketDialogFragmentEnd = DatePickerDialogFragment.newInstance(getActivity(), editPubDateEnd);

        editPubDateStart.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A failing show is caught and logged, so a tap that cannot open the picker does
                // not crash the screen.
                try
                {
                    datePicketDialogFragmentStart.show(getFragmentManager(), "datePicketDialogFragmentStart");
                }
                catch (Exception e)
                {
                    Log.e(SearchOptionsFragment.class.getName(), e.getMessage());
                }
            }
        });
        editPubDateEnd.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same guard as the start-date picker, applied to the end-date one.
                try
                {
                    datePicketDialogFragmentEnd.show(getFragmentManager(), "datePicketDialogFragmentEnd");
                }
                catch (Exception e)
                {
                    Log.e(SearchOptionsFragment.class.getName(), e.getMessage());
                }
            }
        });

        // Obtained before any row can be drawn, because onActivityCreated, which may call
        // updateUIForAllCategory, runs after this.
        layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        settingsPreferencesManager =
                SettingsPreferencesManager.getInstance(PreferenceManager.getDefaultSharedPreferences(App.getInstance()));

        receiver = new ResponseReceiver();
        intentFilter = new IntentFilter(ACTION_SELECTION_OF_PARAMETERS_FOR_SEARCH);

        // The cached responses fill the lists until the first fetch succeeds. A view made again
        // later, as on Back from the results, keeps the lists and the parameters picked in them.
        if (!isSearchParametersUpdated)
        {
            extractParametersOfPreference();
        }

        // Rows are drawn from the cache only when all four lists are non-empty. Otherwise the
        // labels stay bare until the fetch returns.
        if (publicationsForSearch.size() != 0 && countriesForSearch.size() != 0 && companiesForSearch.size() != 0 && energyTopicsForSearch.size() != 0)
        {
            updateUIForAllCategory();
        }

        if (!isSearchParametersUpdated)
        {
            // The progress dialog is asked for only when some list is still empty, for example on
            // a first launch with no cache. With all four cached, the refresh runs without a
            // dialog and redraws when it finishes.
            if (publicationsForSearch.size() != 0 && countriesForSearch.size() != 0 && companiesForSearch.size() != 0 && energyTopicsForSearch.size() != 0)
            {
                new GetParametrsForSearchTask(false).execute();
            } else
            {
                new GetParametrsForSearchTask(true).execute();
            }
        }
    }

    /**
     * Factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment SearchOptionsFragment.
     */
    public static Fragment newInstance()
    {
        SearchOptionsFragment newInstance = new SearchOptionsFragment();

        return newInstance;
    }

    /**
     * Fills each list by parsing that category's cached response. It expects a non-null string per
     * category. An empty string leaves that list as it was, so a category that has never been
     * cached stays empty.
     */
    private void extractParametersOfPreference()
    {
        JsonSearchParametersParser parserSearchParameters = new JsonSearchParametersParser();

        String responseNewsletters = settingsPreferencesManager.getResponseForSearchParametersByCategory(SearchGroup.NEWSLETTERS);
        String responseCompanies = settingsPreferencesManager.getResponseForSearchParametersByCategory(SearchGroup.COMPANIES);
        String responseCountries = settingsPreferencesManager.getResponseForSearchParametersByCategory(SearchGroup.COUNTRIES);
        String responseEnergyTopics = settingsPreferencesManager.getResponseForSearchParametersByCategory(SearchGroup.ENERGY_TOPICS);

        if (responseNewsletters.length() > 0)
        {
            publicationsForSearch = parserSearchParameters.parseParametrsForSearch(responseNewsletters, SearchGroup.NEWSLETTERS);
        }

        if (responseCompanies.length() > 0)
        {
            companiesForSearch = parserSearchParameters.parseParametrsForSearch(responseCompanies, SearchGroup.COMPANIES);
        }

        if (responseCountries.length() > 0)
        {
            countriesForSearch = parserSearchParameters.parseParametrsForSearch(responseCountries, SearchGroup.COUNTRIES);
        }

        if (responseEnergyTopics.length() > 0)
        {
            energyTopicsForSearch = parserSearchParameters.parseParametrsForSearch(responseEnergyTopics, SearchGroup.ENERGY_TOPICS);
        }
    }

    @Override
    public void onResume()
    {   
        super.onResume();

        // Registered here and unregistered in onPause, so dialog broadcasts are handled only while
        // the fragment is resumed. The two calls have to stay paired, or unregisterReceiver fails
        // on a receiver that was never registered.
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onPause()
    {   
        super.onPause();

        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v)
    {
        Resources res = getResources();

        switch (v.getId())
        {
            case R.id.txt_search_param_publications:

                // Gives the dialog the fragment's current list for the category, with its title
                // string and category code.
                parametersDialog =
                        new ParametersListDialogFragment(getActivity(), publicationsForSearch,
                                res.getString(R.string.param_search_newsletters), PUBLICATIONS);
                break;

            case R.id.txt_search_param_countries:

                parametersDialog =
                        new ParametersListDialogFragment(getActivity(), countriesForSearch,
                                res.getString(R.string.param_search_countries), COUNTRIES);
                break;

            case R.id.txt_search_param_companies:

                parametersDialog =
                        new ParametersListDialogFragment(getActivity(), companiesForSearch,
                                res.getString(R.string.param_search_companies), COMPANIES);
                break;

            case R.id.txt_search_param_energy_topics:

                parametersDialog =
                        new ParametersListDialogFragment(getActivity(), energyTopicsForSearch,
                                res.getString(R.string.param_search_energy_topics), ENERGY_TOPICS);
                break;

            default:
                break;
        }

        // All four categories share one tag.
        parametersDialog.show(getFragmentManager(), "parametersDialog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Redraws every category. Called after the cache load and after a successful fetch has
     * replaced the lists.
     */
    private void updateUIForAllCategory()
    {
        updateUIByCategory(PUBLICATIONS);
        updateUIByCategory(COUNTRIES);
        updateUIByCategory(COMPANIES);
        updateUIByCategory(ENERGY_TOPICS);
    }

    /**
     * Rebuilds one category's row container from scratch: it removes all rows, then adds one row
     * per parameter whose selected flag is set, in list order. A code that matches no case, such
     * as the receiver's 999 fallback, changes nothing.
     */
    private void updateUIByCategory(int changeableCategory)
    {
        switch (changeableCategory)
        {
            case PUBLICATIONS:

                // Clearing first keeps repeated calls from piling up duplicate rows.
                llSearchParamPublications.removeAllViews();

                // The final loop variable lets each remove button's listener capture its own
                // parameter. ArrayList.remove matches that parameter by equals.
                for (final SearchParameter parameter: publicationsForSearch)
                {
                    if (parameter.getIsSelected())
                    {
                        // Inflated with no parent and attachToRoot false, then attached by addView
                        // at the end of the loop.
                        View viewItem = layoutInflater.inflate(R.layout.list_item_selected_search_param, null, false);
                        TextView txtItemSelectedSearchParam =
                                (TextView) viewItem.findViewById(R.id.txt_item_selected_search_param);
                        Button btnRemove = (Button) viewItem.findViewById(R.id.btn_remove);

                        txtItemSelectedSearchParam.setText(parameter.getName());

                        btnRemove.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Drops the parameter from the category list and redraws only this
                                // category, so its row and its id leave the next search.
                                publicationsForSearch.remove(parameter);
                                updateUIByCategory(PUBLICATIONS);
                            }
                        });

                        llSearchParamPublications.addView(viewItem);
                    }
                }

                break;

            case COUNTRIES:

                // Same steps as the publications case, applied to the countries list and row
                // container.
                llSearchParamCountries.removeAllViews();

                for (final SearchParameter parameter: countriesForSearch)
                {
                    if (parameter.getIsSelected())
                    {
                        View viewItem = layoutInflater.inflate(R.layout.list_item_selected_search_param, null, false);
                        TextView txtItemSelectedSearchParam =
                                (TextView) viewItem.findViewById(R.id.txt_item_selected_search_param);
                        Button btnRemove = (Button) viewItem.findViewById(R.id.btn_remove);

                        txtItemSelectedSearchParam.setText(parameter.getName());

                        btnRemove.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Drops the country from its list and redraws only the countries
                                // rows.
                                countriesForSearch.remove(parameter);
                                updateUIByCategory(COUNTRIES);
                            }
                        });

                        llSearchParamCountries.addView(viewItem);
                    }
                }

                break;

            case COMPANIES:

                // Same steps again, applied to the companies list and row container.
                llSearchParamCompanies.removeAllViews();

                for (final SearchParameter parameter: companiesForSearch)
                {
                    if (parameter.getIsSelected())
                    {
                        View viewItem = layoutInflater.inflate(R.layout.list_item_selected_search_param, null, false);
                        TextView txtItemSelectedSearchParam =
                                (TextView) viewItem.findViewById(R.id.txt_item_selected_search_param);
                        Button btnRemove = (Button) viewItem.findViewById(R.id.btn_remove);

                        txtItemSelectedSearchParam.setText(parameter.getName());

                        btnRemove.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                companiesForSearch.remove(parameter);
                                updateUIByCategory(COMPANIES);
                            }
                        });

                        llSearchParamCompanies.addView(viewItem);
                    }
                }

                break;

            case ENERGY_TOPICS:

                // Same steps again, applied to the energy topics list and row container.
                llSearchParamEnergyTopics.removeAllViews();

                for (final SearchParameter parameter: energyTopicsForSearch)
                {
                    if (parameter.getIsSelected())
                    {
                        View viewItem = layoutInflater.inflate(R.layout.list_item_selected_search_param, null, false);
                        TextView txtItemSelectedSearchParam =
                                (TextView) viewItem.findViewById(R.id.txt_item_selected_search_param);
                        Button btnRemove = (Button) viewItem.findViewById(R.id.btn_remove);

                        txtItemSelectedSearchParam.setText(parameter.getName());

                        btnRemove.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                energyTopicsForSearch.remove(parameter);
                                updateUIByCategory(ENERGY_TOPICS);
                            }
                        });

                        llSearchParamEnergyTopics.addView(viewItem);
                    }
                }

                break;

            default:
                break;
        }
    }

    /**
     * Nothing starts when valid fails, and valid has already shown a toast. The keyword goes to
     * the task unchanged.
     */
    public void search(String searchKeyword)
    {
        if (valid())
        {
            new SearchTask().execute(searchKeyword);
        }
    }

    /**
     * Runs one search. onPreExecute gathers ids on the UI thread, doInBackground queries and
     * returns a status code, and onPostExecute acts on it. The codes are 0 for at least one
     * article, ERROR_NO_RESULT_FOR_SEARCH for a null or empty list, and
     * ERROR_NO_INTERNET_CONNECTION when offline at start.
     */
    public class SearchTask extends AsyncTask<String, Void, Integer>
    {
        private final int ERROR_NO_INTERNET_CONNECTION = 1;
        private final int ERROR_NO_RESULT_FOR_SEARCH = 2;

        /**
         * Replaced by the manager's result in doInBackground and read in onPostExecute, which runs
         * after it on the UI thread.
         */
        private ArrayList<Article> searchedArticles = new ArrayList<Article>();

        private String request = "";
        private String response = "";

        /**
         * Start empty for every task instance, so ids from an earlier search never leak into a new
         * one.
         */
        private String publicationsIds = "";
        private String countriesIds = "";
        private String companiesIds = "";
        private String categoriesIds = "";

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Indeterminate spinner, dismissed at the end of onPostExecute whatever the result.
            dialog = ProgressDialog.show(getActivity(), "",
                    getString(R.string.loading_dialog), true);

            isOnline = Utilities.isOnline(getActivity());

            // Appends each selected id followed by a comma. For example, selected ids 4 and 9 give
            // "4,9,", and the trim below makes it "4,9". With nothing selected, the string stays
            // empty and is sent empty.
            for (SearchParameter parameter: publicationsForSearch)
            {
                if (parameter.getIsSelected())
                {
                    publicationsIds += parameter.getSearchParameterId() + ",";
                }
            }

            // Cuts the trailing comma. The length check keeps an empty string from being cut.
            if (publicationsIds.length() > 1)
            {
                publicationsIds = publicationsIds.substring(0, publicationsIds.length() - 1);
            }

            // Same join for countries. Companies and energy topics follow, and energy topics go
            // out as categoriesIds.
            for (SearchParameter parameter: countriesForSearch)
            {
                if (parameter.getIsSelected())
                {
                    countriesIds += parameter.getSearchParameterId() + ",";
                }
            }

            if (countriesIds.length() > 1)
            {
                countriesIds = countriesIds.substring(0, countriesIds.length() - 1);
            }

            for (SearchParameter parameter: companiesForSearch)
            {
                if (parameter.getIsSelected())
                {
                    companiesIds += parameter.getSearchParameterId() + ",";
                }
            }

            if (companiesIds.length() > 1)
            {
                companiesIds = companiesIds.substring(0, companiesIds.length() - 1);
            }

            for (SearchParameter parameter: energyTopicsForSearch)
            {
                if (parameter.getIsSelected())
                {
                    categoriesIds += parameter.getSearchParameterId() + ",";
                }
            }

            if (categoriesIds.length() > 1)
            {
                categoriesIds = categoriesIds.substring(0, categoriesIds.length() - 1);
            }
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            // Uses the flag taken in onPreExecute. A connection lost after that point shows up
            // only in what the manager returns.
            if (isOnline)
            {
                JSONObject searchParameters = new JSONObject();

                try
                {
                    // If a put throws JSONException, it is logged and the request still goes out
                    // with the keys already added.
                    searchParameters.put("strKeyword", params[0]);
                    // Integer division by 1000 turns milliseconds into whole seconds. For example,
                    // 86,400,999 ms becomes 86,400.
                    searchParameters.put("fromDate", Utilities.dateToLongForSearch(editPubDateStart.getText().toString()) / 1000);
                    searchParameters.put("toDate", Utilities.dateToLongForSearch(editPubDateEnd.getText().toString()) / 1000);
                    searchParameters.put("publications", publicationsIds);
                    searchParameters.put("countries", countriesIds);
                    searchParameters.put("companies", companiesIds);
                    searchParameters.put("categories", categoriesIds);
                    // The last five values are fixed. Only page 0 with a page size of 1000 is
                    // requested, and no other page is fetched here.
                    searchParameters.put("sortOrder", 1);
                    searchParameters.put("searchScope", 2);
                    searchParameters.put("pageNumber", 0);
                    searchParameters.put("pageSize", 1000);
                    searchParameters.put("useAndInCriteriaGroup", 0);
                }
                catch (JSONException e)
                {
                    Log.e("JSONException", e.getMessage());
                }

                searchedArticles = searchManager.search(searchParameters);

                if (searchedArticles != null)
                {
                    Log.e("searchedArticles.size()", "" + searchedArticles.size());
                }

                // A null list and an empty one both count as no result.
                if (searchedArticles != null && searchedArticles.size() >= 1)
                {
                    return 0;
                } else
                {
                    return ERROR_NO_RESULT_FOR_SEARCH;
                }
            }
            else
            {
                return ERROR_NO_INTERNET_CONNECTION;
            }
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);

            // On success, builds the adapter over the found articles and replaces the search panel
            // with SearchResultFragment. addToBackStack lets Back bring this fragment's view back,
            // and onActivityCreated then keeps its lists.
            if (result == 0)
            {
                adapter = new ArticleSearchAdapter(getActivity(), searchedArticles);
                Fragment newFragment = SearchResultFragment.newInstance(adapter);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                ft.replace(R.id.panel_search_parametrs, newFragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.addToBackStack(null);
                ft.commit();
            }
            else if (result == ERROR_NO_RESULT_FOR_SEARCH)
            {
                // No article matched, or the manager returned null; the form stays as it was.
                Toast.makeText(getActivity(), getString(R.string.no_result_for_search), Toast.LENGTH_SHORT).show();
            }
            else if(result == ERROR_NO_INTERNET_CONNECTION)
            {
                Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }

            // Dismissed after every branch, including both toasts.
            if (dialog != null)
            {
                dialog.dismiss();
            }
        }
    }

    /**
     * Takes the edited list for one category back from a broadcast, swaps it in and redraws only
     * that category.
     */
    public class ResponseReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (action.equals(ACTION_SELECTION_OF_PARAMETERS_FOR_SEARCH))
            {
                // 999 is the fallback when the extra is absent. It matches no case, so no list is
                // replaced and the redraw below does nothing.
                int changeableCategory = intent.getIntExtra(KEY_CHANGEABLE_CATEGORY, 999);
                ArrayList<SearchParameter> categoryItems;

                switch (changeableCategory)
                {
                    case PUBLICATIONS:

                        // The received list replaces the field outright. Picks arrive as the
                        // selected flags inside it.
                        categoryItems = (ArrayList<SearchParameter>) intent.getExtras().get(KEY_ROWS);
                        publicationsForSearch = categoryItems;

                        break;

                    case COUNTRIES:

                        categoryItems = (ArrayList<SearchParameter>) intent.getExtras().get(KEY_ROWS);
                        countriesForSearch = categoryItems;

                        break;

                    case COMPANIES:

                        categoryItems = (ArrayList<SearchParameter>) intent.getExtras().get(KEY_ROWS);
                        companiesForSearch = categoryItems;

                        break;

                    case ENERGY_TOPICS:

                        categoryItems = (ArrayList<SearchParameter>) intent.getExtras().get(KEY_ROWS);
                        energyTopicsForSearch = categoryItems;

                        break;

                    default:
                        break;
                }

                updateUIByCategory(changeableCategory);
            }
        }
    }

    /**
     * Rejects an end date later than now, and a start that is not strictly before the end, so
     * equal start and end fail too. On failure it shows a toast. The outcome depends on how
     * dateToLongForSearch parses the two fields.
     */
    private boolean valid()
    {
        boolean isValid = false;

        Date date = new Date();
        long startDate = Utilities.dateToLongForSearch(editPubDateStart.getText().toString());
        long endDate = Utilities.dateToLongForSearch(editPubDateEnd.getText().toString());
        if (endDate > date.getTime() || startDate >= endDate)
        {
            isValid = false;
            Toast.makeText(getActivity(), getResources().getString(R.string.date_is_not_valid), Toast.LENGTH_SHORT).show();
        }
        else
        {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Returns the fetched list with the parameters picked in the shown one still picked, or the
     * shown list when the fetch failed.
     */
    private ArrayList<SearchParameter> keepSelection(ArrayList<SearchParameter> shown, ArrayList<SearchParameter> fetched)
    {
        // A null fetched list keeps the list already shown for that category.
        if (fetched == null)
        {
            return shown;
        }
        // Marks a fetched entry selected when any selected shown entry has the same id. Flags are
        // only set here, never cleared. For example, with id 3 selected and id 5 unselected in the
        // shown list, and ids 3, 5 and 8 fetched, only 3 ends up marked by this loop. The cost is
        // shown size times fetched size.
        for (SearchParameter parameter: fetched)
        {
            for (SearchParameter picked: shown)
            {
                if (picked.getIsSelected() && picked.getSearchParameterId() == parameter.getSearchParameterId())
                {
                    parameter.setIsSelected(true);
                }
            }
        }
        return fetched;
    }

    /**
     * Fetches all four lists from the network, optionally under a progress dialog, and merges the
     * old picks into them on the UI thread.
     */
    class GetParametrsForSearchTask extends AsyncTask<Void, Void, Boolean>
    {
        private ProgressDialog dialog;
        /**
         * True only when some list was empty when the task was created.
         */
        private boolean isUpdateDialogVisible;
        /**
         * Filled in the background and handed to keepSelection in onPostExecute, which runs after
         * doInBackground has returned.
         */
        private ArrayList<SearchParameter> publications, countries, companies, energyTopics;

        public GetParametrsForSearchTask(boolean isUpdateDialogVisible)
        {
            this.isUpdateDialogVisible = isUpdateDialogVisible;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // The dialog appears only when online and asked for. When offline, dialog stays null.
            isOnline = Utilities.isOnline(getActivity());

            if (isOnline && isUpdateDialogVisible)
            {
                dialog = ProgressDialog.show(getActivity(), "",
                        getString(R.string.loading_dialog), true);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            if (isOnline)
            {
                // The task's own lists are filled on the background thread; the fragment's lists,
                // which the user may be picking from meanwhile, change only in onPostExecute.
                publications = searchManager.getParametersForSearch(SearchGroup.NEWSLETTERS);

                countries = searchManager.getParametersForSearch(SearchGroup.COUNTRIES);

                companies = searchManager.getParametersForSearch(SearchGroup.COMPANIES);

                energyTopics = searchManager.getParametersForSearch(SearchGroup.ENERGY_TOPICS);

                return true;
            }
            else
            {
                // null rather than false marks the offline case, and onPostExecute tests for null.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);

            // Any non-null result is taken as success, even when one category came back null,
            // because keepSelection keeps the old list for it.
            if (result != null)
            {
                // Set before the redraw, so a later onActivityCreated skips both the cache parse
                // and another fetch.
                isSearchParametersUpdated = true;
                publicationsForSearch = keepSelection(publicationsForSearch, publications);
                countriesForSearch = keepSelection(countriesForSearch, countries);
                companiesForSearch = keepSelection(companiesForSearch, companies);
                energyTopicsForSearch = keepSelection(energyTopicsForSearch, energyTopics);
                updateUIForAllCategory();

                // Only the success path needs to dismiss, since the dialog is shown only when
                // online and an online run always returns true.
                if (dialog != null)
                {
                    dialog.dismiss();
                }
            }
            else
            {
                // Offline, the lists and isSearchParametersUpdated stay unchanged, so the next
                // onActivityCreated tries the fetch again.
                Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
