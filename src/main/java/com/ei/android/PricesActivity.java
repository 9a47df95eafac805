/*
 * Fetches all prices through PriceManager on a background thread and sorts them by type F or S
 * into per-category lists. On the UI thread it then inflates a header view and price rows into the
 * matching column. Categories keep the order they first appear in, and each category's price list
 * sits at the same index. Each column's footer gets a fixed label plus the modified date of the
 * last row rendered in it. A progress dialog shows only while online and is dismissed at the end
 * of onPostExecute or in onDestroy.
 */
package com.ei.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ei.android.domain.Price;
import com.ei.android.utils.PriceManager;
import com.ei.android.utils.Utilities;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

/**
 * Lists prices in two columns, spaceF and spaceS, each grouped under category headers. RefreshTask
 * fills them once, from onCreate, unless the screen is destroyed first.
 */
public class PricesActivity extends Activity {
    private LayoutInflater inflater;
    private LinearLayout spaceF;
    private LinearLayout spaceS;
    private boolean isOnline;

    /**
     * Selectors passed to getPricesByCategory to pick the F or S lists.
     */
    private int PRICE_F = 0;
    private int PRICE_S = 1;
    private RefreshTask refreshTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prices_activity);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        spaceF = (LinearLayout) findViewById(R.id.linearLayoutF);
        spaceS = (LinearLayout) findViewById(R.id.linearLayoutS);
        // Kept so onDestroy can cancel it; a cancelled AsyncTask calls onCancelled instead of
        // onPostExecute, so no views are added after destruction.
        refreshTask = new RefreshTask();
        refreshTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loading still running is dropped with its progress dialog.
        refreshTask.cancel(true);
        // The dialog field is set in onPreExecute only when online, so it may still be null here.
        if (refreshTask.dialog != null) {
            refreshTask.dialog.dismiss();
        }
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

    class RefreshTask extends AsyncTask<Void, Void, Boolean> {
        private PriceManager priceManager;
        private ProgressDialog dialog;
        private ArrayList<Price> pricesAll;
        /**
         * categoriesF and pricesF are parallel: the category at index i owns the price list at
         * index i, and likewise for the S pair.
         */
        private ArrayList<ArrayList<Price>> pricesF;
        private ArrayList<ArrayList<Price>> pricesS;
        private ArrayList<String> categoriesF;
        private ArrayList<String> categoriesS;
        /**
         * Start empty so a column with no prices still gets a footer of just its label.
         */
        private String priceModifiedDateF;
        private String priceModifiedDateS;

        public RefreshTask(){
            pricesF = new ArrayList<ArrayList<Price>>();
            pricesS = new ArrayList<ArrayList<Price>>();
            categoriesF = new ArrayList<String>();
            categoriesS = new ArrayList<String>();
            priceModifiedDateF = "";
            priceModifiedDateS = "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isOnline = Utilities.isOnline(PricesActivity.this);
            priceManager = new PriceManager();
            if(isOnline){
                // Empty title with the loading text; the last argument makes the dialog
                // indeterminate.
                dialog = ProgressDialog.show(PricesActivity.this, "", getString(R.string.loading_dialog), true);
            }
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            if(isOnline){
                // When offline nothing is fetched and the method still returns true, so
                // onPostExecute runs with empty lists and only the footers are written.
                pricesAll = priceManager.getAllPrices();
                if(pricesAll != null && pricesAll.size() > 0){
                    for(Price p : pricesAll){
                        // Prices of any other type are dropped; the type comparison needs a
                        // non-null getPriceType().
                        if(p.getPriceType().equals("F")){
                            addPriceToPricesF(p);
                        }else if(p.getPriceType().equals("S")){
                            addPriceToPricesS(p);
                        }
                    }
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // A null category still gets its own list during grouping but is not rendered here.
            for(String category : categoriesF){
                if(category != null){
                    //inflate category view
                    View viewCategory = inflater.inflate(R.layout.list_category_price, spaceF, false);
                    TextView t = (TextView)viewCategory.findViewById(R.id.txt_price_category_name);
                    t.setText(category);

                    spaceF.addView(viewCategory);

                    ArrayList<Price> prices = getPricesByCategory(category, PRICE_F);
                    if(prices != null){
                        for(Price price : prices){
                            //inflate price item view
                            View viewItem = inflater.inflate(R.layout.list_item_price, spaceF, false);

                            //find views and set values
                            TextView txtName = (TextView)viewItem.findViewById(R.id.txt_price_item_name);
                            TextView txtLastPrice = (TextView)viewItem.findViewById(R.id.txt_last_price);
                            TextView txtPriceChange = (TextView)viewItem.findViewById(R.id.txt_price_change);
                            txtName.setText(price.getPriceItem());
                            txtLastPrice.setText(price.getLastPrice());
                            txtPriceChange.setText(price.getPriceChange());
                            // A change starting with '-' is shown red, anything else green;
                            // charAt(0) requires a non-empty change string.
                            if(price.getPriceChange().charAt(0) == '-'){
                                txtPriceChange.setTextColor(getResources().getColor(R.color.price_text_red));
                            }else{
                                txtPriceChange.setTextColor(getResources().getColor(R.color.price_text_green));
                            }

                            // Overwritten per row, so after the loop it holds the date of the last
                            // row in the column.
                            priceModifiedDateF = price.getModifiedDate();

                            spaceF.addView(viewItem);
                        }
                    }
                }
            }

            for(String category : categoriesS){
                if(category != null){
                    //inflate category view
                    View viewCategory = inflater.inflate(R.layout.list_category_price, spaceS, false);
                    TextView t = (TextView)viewCategory.findViewById(R.id.txt_price_category_name);
                    t.setText(category);

                    spaceS.addView(viewCategory);

                    ArrayList<Price> prices = getPricesByCategory(category, PRICE_S);
                    if(prices != null){
                        for(Price price : prices){
                            //inflate price item view
                            View viewItem = inflater.inflate(R.layout.list_item_price, spaceS, false);

                            //find views and set values
                            TextView txtName = (TextView)viewItem.findViewById(R.id.txt_price_item_name);
                            TextView txtLastPrice = (TextView)viewItem.findViewById(R.id.txt_last_price);
                            TextView txtPriceChange = (TextView)viewItem.findViewById(R.id.txt_price_change);
                            txtName.setText(price.getPriceItem());
                            txtLastPrice.setText(price.getLastPrice());
                            txtPriceChange.setText(price.getPriceChange());
                            if(price.getPriceChange().charAt(0) == '-'){
                                txtPriceChange.setTextColor(getResources().getColor(R.color.price_text_red));
                            }else{
                                txtPriceChange.setTextColor(getResources().getColor(R.color.price_text_green));
                            }

                            priceModifiedDateS = price.getModifiedDate();

                            spaceS.addView(viewItem);
                        }
                    }
                }
            }

            // The footers are looked up in the activity layout rather than in spaceF or spaceS, so
            // they are filled even when no rows were added.
            TextView txtFooterF = (TextView)findViewById(R.id.txt_footer_F);
            TextView txtFooterS = (TextView)findViewById(R.id.txt_footer_S);

            // The fixed label is concatenated with the date directly, with no separator added by
            // this code.
            txtFooterF.setText(getResources().getString(R.string.price_footer_f) + priceModifiedDateF);
            txtFooterS.setText(getResources().getString(R.string.price_footer_s) + priceModifiedDateS);

            // Dismissed only after all rows are added, so the dialog covers the whole view
            // building.
            if(dialog != null){
                dialog.dismiss();
            }
        }

        /**
         * Example: F prices in categories A, B, A give categoriesF [A, B] and pricesF [[p1, p3],
         * [p2]]; a new category is appended to both lists at the same index.
         */
        private void addPriceToPricesF(Price price){
            // find and set correct category
            String category = price.getCategory();
            if(!categoriesF.contains(category)){
                categoriesF.add(category);
            }

            // find correct index for category
            int index = categoriesF.indexOf(category);

            // add price to correct list
            if(pricesF.size() < index+1){
                // A new category always lands at index size(), so adding one empty list keeps the
                // two lists aligned.
                pricesF.add(new ArrayList<Price>());
            }
            pricesF.get(index).add(price);
        }

        /**
         * Same grouping as addPriceToPricesF, for S prices into categoriesS and pricesS.
         */
        private void addPriceToPricesS(Price price){
            // find and set correct category
            String category = price.getCategory();
            if(!categoriesS.contains(category)){
                categoriesS.add(category);
            }

            // find correct index for category
            int index = categoriesS.indexOf(category);

            // add price to correct list
            if(pricesS.size() < index+1){
                pricesS.add(new ArrayList<Price>());
            }
            pricesS.get(index).add(price);
        }

        /**
         * Looks the category up in the list chosen by priceType and returns its price list by the
         * shared index.
         */
        private ArrayList<Price> getPricesByCategory(String category, int priceType){
            if(priceType == PRICE_F){
                if(categoriesF.contains(category)){
                    int i = categoriesF.indexOf(category);
                    return pricesF.get(i);
                }
            }else if(priceType == PRICE_S){
                if(categoriesS.contains(category)){
                    int i = categoriesS.indexOf(category);
                    return pricesS.get(i);
                }
            }

            // Reached for an unknown category or a priceType other than PRICE_F and PRICE_S;
            // callers skip the rows on null.
            return null;
        }
    }
}
