/*
 * Shows one category's search parameters in a list under the category name. On Done it broadcasts
 * the category key and the row list with ACTION_SELECTION_OF_PARAMETERS_FOR_SEARCH, then closes.
 * The constructor stores rows, name and key both in fields and in the arguments. A dialog
 * recreated through the no-arg constructor starts with null rows and rebuilds everything, adapter
 * included, from those arguments in onCreate. Views are looked up in onCreateView and filled in
 * onActivityCreated, which runs after it.
 */
package com.ei.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ei.android.R;
import com.ei.android.adapter.SearchAdapter;
import com.ei.android.domain.SearchParameter;

import java.util.ArrayList;

public class ParametersListDialogFragment extends DialogFragment {
    private ListView listParametrs;
    private TextView txtNameTypeOfTheParameters;
    private Button btnDone;
    private SearchAdapter adapter;
    private ArrayList<SearchParameter> rows;
    private String nameCategory;
    private int keyCategory;

    /** Used by the fragment manager to restore the dialog; its state comes back from the arguments. */
    public ParametersListDialogFragment() {
    }

    public ParametersListDialogFragment(Context context, ArrayList<SearchParameter> rows, String nameCategory, int keyCategory) {
        // The adapter receives the same list reference that is later broadcast on Done.
        this.adapter = new SearchAdapter(context, rows);
        this.rows = rows;
        this.nameCategory = nameCategory;
        this.keyCategory = keyCategory;
        Bundle arguments = new Bundle();
        arguments.putSerializable(SearchOptionsFragment.KEY_ROWS, rows);
        arguments.putString(SearchOptionsFragment.KEY_CATEGORY_NAME, nameCategory);
        arguments.putInt(SearchOptionsFragment.KEY_CHANGEABLE_CATEGORY, keyCategory);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null rows marks a recreated instance, whose fields were never set by the four-argument
        // constructor.
        if (rows == null) {
            rows = (ArrayList<SearchParameter>) getArguments().getSerializable(SearchOptionsFragment.KEY_ROWS);
            nameCategory = getArguments().getString(SearchOptionsFragment.KEY_CATEGORY_NAME);
            keyCategory = getArguments().getInt(SearchOptionsFragment.KEY_CHANGEABLE_CATEGORY);
            adapter = new SearchAdapter(getActivity(), rows);
        }
        // Removes the title bar; the category name is shown in its own TextView instead.
        int style = DialogFragment.STYLE_NO_TITLE, theme = android.R.style.Theme_Dialog;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.parameters_list_dialog, container, false);
        listParametrs = (ListView) v.findViewById(R.id.list_parametrs);
        txtNameTypeOfTheParameters = (TextView) v.findViewById(R.id.txt_name_type_of_the_parameters);
        btnDone = (Button) v.findViewById(R.id.done);
        return v;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        txtNameTypeOfTheParameters.setText(nameCategory);
        listParametrs.setAdapter(adapter);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(SearchOptionsFragment.ACTION_SELECTION_OF_PARAMETERS_FOR_SEARCH);
                i.putExtra(SearchOptionsFragment.KEY_CHANGEABLE_CATEGORY, keyCategory);
                // The list goes as a Serializable extra, matching how it is stored in the
                // arguments, so receivers read it back under KEY_ROWS.
                i.putExtra(SearchOptionsFragment.KEY_ROWS, rows);
                getActivity().sendBroadcast(i);
                dismiss();
            }
        });
    }
}
