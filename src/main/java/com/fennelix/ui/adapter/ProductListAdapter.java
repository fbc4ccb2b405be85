/*
 * Feeds an autocomplete dropdown whose suggestions come from a server search, not from filtering
 * local data. Each filter pass runs FetchProducts, a GET to productUrl with the encoded typed text
 * and a token header, and waits for the result. The response's "products" or "data" array is
 * parsed into SelectedProductModel objects. publishResults then replaces the adapter contents with
 * them. getView shows only each product's name, and a tap on that name sends the tapped model to
 * the OnClickListener.
 */
package com.fennelix.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.fennelix.R;
import com.fennelix.app.App;
import com.fennelix.log.LogFactory;
import com.fennelix.models.SelectedProductModel;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListAdapter extends ArrayAdapter<SelectedProductModel> implements Filterable {

    private final String productUrl;
    LogFactory.Log log = LogFactory.getLog(ProductListAdapter.class);
    private StringBuilder mSb = new StringBuilder();
    private LayoutInflater mInflater;
    private ItemFilter itemFilter = new ItemFilter();
    private final int viewResourceId;
    private OnClickListener onClickListener;

    public ProductListAdapter(Context context, int viewResourceId, String productUrl) {
        // Resource -1 is given to the superclass because getView inflates viewResourceId itself
        // and never uses ArrayAdapter's default view.
        super(context, -1);
        this.viewResourceId = viewResourceId;
        this.productUrl = productUrl;
    }

    public void setOnProductClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the layout root's own layout params are not applied.
            v = vi.inflate(viewResourceId, null);
        }
        SelectedProductModel selectedProductModel = getItem(position);
        if (selectedProductModel != null) {
            TextView nameText = v.findViewById(R.id.specializationText);
            nameText.setText(selectedProductModel.getName());
            // The model is kept as the tag so the one shared click listener can tell which product
            // was tapped.
            nameText.setTag(selectedProductModel);
            nameText.setOnClickListener(onTextClickListener);
        }
        return v;
    }

    private View.OnClickListener onTextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SelectedProductModel selectedProductModel = (SelectedProductModel) v.getTag();
            if (onClickListener != null)
                onClickListener.onViewClicked(selectedProductModel);
        }
    };

    @NonNull
    @Override
    public Filter getFilter() {
        return itemFilter;
    }

    public interface OnClickListener {
        void onViewClicked(SelectedProductModel selectedProductModel);
    }

    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint returns results with null values and count 0, which publishResults
            // treats as a reset.
            FilterResults filterResults = new FilterResults();
            ArrayList<SelectedProductModel> newList = new ArrayList<>();
            if (constraint != null) {
                try {
                    // performFiltering runs on Filter's worker thread, so get() waits there for
                    // the network result without blocking the UI thread. A failure or interruption
                    // is logged and leaves an empty list.
                    newList = new FetchProducts().execute(constraint.toString()).get();
                } catch (Exception e) {
                    log.error("filter exception: " + e);
                }
                if (newList == null) {
                    newList = new ArrayList<>();
                }
                filterResults.values = newList;
                filterResults.count = newList.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Cleared before any check, so a null constraint or null values leave the dropdown
            // empty.
            clear();
            if (constraint == null) {
                notifyDataSetInvalidated();
                return;
            }

            if (results.values == null) {
                return;
            }

            for (SelectedProductModel result : (List<SelectedProductModel>) results.values) {
                add(result);
            }
            // Zero results mark the data set invalid rather than changed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Supplies the text placed in the input when a suggestion is picked. A null result
            // gives an empty string.
            return resultValue == null ? "" : ((SelectedProductModel) resultValue).getName();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class FetchProducts extends AsyncTask<String, Void, ArrayList<SelectedProductModel>> {
        @Override
        protected ArrayList<SelectedProductModel> doInBackground(String... strings) {
            HttpURLConnection conn = null;
            BufferedReader bufferedReader = null;
            try {
                // The search text is URL-encoded and appended, so productUrl must end where the
                // query value belongs.
                String urlString = productUrl + URLEncoder.encode(strings[0], "UTF-8");
                Log.d("APP", "JSON RESPONSE URL " + urlString);
                URL url = new URL(urlString);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // The token is read from preferences on every request, so a changed login takes
                // effect on the next search.
                conn.setRequestProperty("Authorization", "Token " +
                        App.get().getDefaultAppSharedPreferences().getString(
                                "token", ""));
                conn.connect();
                InputStream inputStream;
                // HttpURLConnection throws FileNotFoundException here for a 404 reply, so the
                // error body is read instead. If there is no error body, building the reader fails
                // and the outer catch returns null.
                try {
                    inputStream = conn.getInputStream();
                } catch (FileNotFoundException e) {
                    log.error(e.getMessage(), e);
                    inputStream = conn.getErrorStream();
                }
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String temp;
                StringBuilder stringBuilder = new StringBuilder();
                while ((temp = bufferedReader.readLine()) != null) {
                    stringBuilder.append(temp).append("\n");
                }
                JSONObject jObject;
                ArrayList<SelectedProductModel> selectedProductModelList = new ArrayList<>();
                String result = stringBuilder.toString();
                if (!TextUtils.isEmpty(result)) {
                    jObject = new JSONObject(result);
                    JSONArray jArray;
                    // Servers may put the array under "products" or, failing that, "data". If
                    // neither exists, the second lookup throws and the task returns null.
                    try {
                        jArray = jObject.getJSONArray("products");
                    } catch (Exception e) {
                        jArray = jObject.getJSONArray("data");
                    }

                    for (int i = 0; i < jArray.length(); i++) {
                        // optString and optBoolean give an empty string or false for missing
                        // fields, so a partial record still yields a model. Note that "cost" maps
                        // to MRP.
                        JSONObject json_data = jArray.getJSONObject(i);
                        SelectedProductModel selectedProductModel = new SelectedProductModel();
                        selectedProductModel.setName(json_data.optString("name"));
                        selectedProductModel.setId(json_data.optString("id"));
                        selectedProductModel.setDocHcId(json_data.optString("docHcId"));
                        selectedProductModel.setDocId(json_data.optString("docId"));
                        selectedProductModel.setCriticalQuantity(json_data.optString("criticalQty"));
                        selectedProductModel.setType(json_data.optString("type"));
                        selectedProductModel.setMrp(json_data.optString("cost"));
                        selectedProductModel.setDiscount(json_data.optString("discount"));
                        selectedProductModel.setTax(json_data.optString("tax"));
                        selectedProductModel.setDescription(json_data.optString("description"));
                        selectedProductModel.setActive(json_data.optBoolean("isActive"));
                        selectedProductModel.setUpdatedDate(json_data.optString("updatedDate"));
                        selectedProductModel.setCreatedDate(json_data.optString("createdDate"));
                        selectedProductModelList.add(selectedProductModel);
                    }
                }
                return selectedProductModelList;
            } catch (Exception e) {
                Log.d("APP", "EXCEPTION " + e);
                return null;
            } finally {
                // The finally block runs on every path, including the null return, so the reader
                // and the connection are always released.
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        log.error(e.getMessage(), e);
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
