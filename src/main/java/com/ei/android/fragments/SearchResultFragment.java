/*
 * Shows search results in a ListView backed by the ArticleSearchAdapter passed to newInstance. A
 * tap starts ArticleActivity at the tapped position together with the ids of all results, so
 * previous and next page through the search results.
 */
package com.ei.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ei.android.ArticleActivity;
import com.ei.android.ArticleListActivity;
import com.ei.android.R;
import com.ei.android.adapter.ArticleSearchAdapter;

/**
 * Lists the articles an online search found. A tap opens the article, with the ids of all
 * results so the reader can page through them.
 */
public class SearchResultFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ArticleSearchAdapter adapter;

    public static SearchResultFragment newInstance(ArticleSearchAdapter adapter) {
        SearchResultFragment fragment = new SearchResultFragment();
        // The adapter is set only here, so the fragment must be made through newInstance.
        fragment.adapter = adapter;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.search_results_fragment, container, false);
        ListView listSearchResult = (ListView) v.findViewById(R.id.list_view_search_result);
        listSearchResult.setAdapter(adapter);
        listSearchResult.setOnItemClickListener(this);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        Intent intent = new Intent(getActivity(), ArticleActivity.class);
        // pos indexes both the list rows and the ids array, so the adapter must list both in the
        // same order.
        intent.putExtra(ArticleListActivity.ARTICLE_POSITION, pos);
        intent.putExtra(ArticleListActivity.LIST_OF_ARTICLES_ID, adapter.getArticlesIds());
        // Marks the reader as opened from search; ArticleListActivity sends Articles under the
        // same key.
        intent.putExtra("Source", "Search");
        startActivity(intent);
    }
}
