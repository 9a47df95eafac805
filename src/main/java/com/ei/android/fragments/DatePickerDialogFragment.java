/*
 * Shows a dialog with a date picker that opens on the date typed in an EditText. On OK it writes
 * the chosen date back as day, separator, two-digit month, separator, year; Cancel only closes the
 * dialog. The EditText's view id is kept in the arguments, so when the fragment manager recreates
 * the dialog through the no-arg constructor, onCreateView finds the field again in the hosting
 * activity. The separator comes from string resources, while the field's text is read back with
 * the fixed dd-MM-yyyy pattern.
 */
package com.ei.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.ei.android.App;
import com.ei.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DatePickerDialogFragment extends DialogFragment implements View.OnClickListener {

    private DatePicker datePicker;
    private int selectDate;
    private EditText editText;
    private Context context;
    private String separator;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    private static final String EDIT_TEXT_ID = "editTextId";

    /** Used by the fragment manager to restore the dialog; the field comes back from the arguments. */
    public DatePickerDialogFragment() {
        this.separator = App.getInstance().getResources().getString(R.string.separator);
    }

    public DatePickerDialogFragment(Context context, EditText editText) {
        this();
        this.context = context;
        this.editText = editText;
        Bundle arguments = new Bundle();
        arguments.putInt(EDIT_TEXT_ID, editText.getId());
        setArguments(arguments);
    }

    public static DatePickerDialogFragment newInstance(Context context, EditText editText) {
        return new DatePickerDialogFragment(context, editText);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the dialog's title bar and applies the platform dialog theme.
        int style = DialogFragment.STYLE_NO_TITLE, theme = android.R.style.Theme_Dialog;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.date_picker_row, container, false);
        // This is null only after a recreation through the no-arg constructor; the id saved in the
        // arguments is then looked up in the activity.
        if (editText == null) {
            editText = (EditText) getActivity().findViewById(getArguments().getInt(EDIT_TEXT_ID));
        }
        Calendar c = Calendar.getInstance();
        // Unparseable text gives now, which opens the picker on today.
        c.setTimeInMillis(dateToLongForSearch());
        datePicker = (DatePicker) v.findViewById(R.id.date_pick);
        // Calendar.MONTH and updateDate both use zero-based months, so the month passes through
        // unchanged.
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        Button ok = (Button) v.findViewById(R.id.ok), cancel = (Button) v.findViewById(R.id.cancel);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
        return v;

    }

    /**
     * Returns local midnight of the typed date in milliseconds, or now when the text fails to
     * parse. Parsing is lenient, so "31-02-2023" rolls over to 3 March 2023.
     */
    private long dateToLongForSearch() {
        long date = System.currentTimeMillis();
        try {
            date = simpleDateFormat.parse(editText.getText().toString()).getTime();
        } catch (ParseException e) {
            Log.e("dateToLongForSearch", e.getMessage());
        }
        return date;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok:
                // Day and year are written unpadded and the month zero-padded: 5 March 2024 with
                // separator "-" gives "5-03-2024".
                editText.setText(datePicker.getDayOfMonth() + separator + formatMonth(datePicker.getMonth()) + separator + datePicker.getYear());
                dismiss();
                break;
            case R.id.cancel:
                dismiss();
                break;
        }

    }

    /**
     * Turns the picker's zero-based month into a two-digit string: 0 becomes "01" and 11 becomes
     * "12".
     */
    private String formatMonth(int month) {
        String str = "";
        month++;
        if (month < 10) {
            str = "0" + month;
        } else {
            str = "" + month;
        }
        return str;
    }
}
