/*
 * Lists visits, with each row labelled by its creation date reformatted from a timestamp to day,
 * full month name and year. A tapped visit goes to the OnItemClickListener. setRxList keeps the
 * full list plus a copy that rows are drawn from. filter builds a new subset on a background
 * thread by matching the typed text against the same formatted date, then swaps it in on the UI
 * thread. A generation counter means only the result of the latest filter call takes effect.
 */
package com.fennelix.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennelix.R;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.responses.ResponseViews;
import com.fennelix.utils.DateConversionUtils;

import java.util.ArrayList;
import java.util.List;

public class RxListAdapter extends RecyclerView.Adapter<RxListAdapter.MyViewHolder> {

    private LogFactory.Log log = LogFactory.getLog(RxListAdapter.class);

    private final Context context;
    private List<ResponseViews.FetchRxListResponse.Data.Visits> visitsList;
    private List<ResponseViews.FetchRxListResponse.Data.Visits> filterList;
    private OnItemClickListener onItemClickListener;
    /**
     * Increased on each filter call. A finished filter applies its result only if no newer call
     * has started since.
     */
    private int filterGeneration;

    public RxListAdapter(Context context) {
        this.context = context;
    }

    public void setRxList(List<ResponseViews.FetchRxListResponse.Data.Visits> rxList) {
        // filterList is a new copy, so filtering never alters the caller's list. rxList must not
        // be null, or addAll throws. No change notification is sent.
        visitsList = rxList;
        filterList = new ArrayList<>();
        filterList.addAll(visitsList);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RxListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_rx_list_item_row, parent, false);

        return new RxListAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        log.verbose("RxListAdapter onBindViewHolder position: " + position);
        ResponseViews.FetchRxListResponse.Data.Visits visits = filterList.get(position);
        log.verbose("onBindViewHolder visits createdDate: " + visits.createdDate);
        // The input pattern treats T and Z as literal characters. The output spells the month out,
        // matching the text that filter searches.
        String convertedCreatedDate = DateConversionUtils.convertSimpleDateFormat(visits.createdDate, "yyyy-MM-dd'T'HH:mm:ss'Z'", "dd-MMMM-yyyy");
        log.verbose("convertedCreatedDate: " + convertedCreatedDate);
        holder.rxTitleText.setText(convertedCreatedDate);
        // The visit is kept as the tag so the one shared listener can recover it on tap.
        holder.itemView.setTag(visits);
        holder.itemView.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            log.verbose("onClickListener");
            ResponseViews.FetchRxListResponse.Data.Visits visits = (ResponseViews.FetchRxListResponse.Data.Visits) view.getTag();
            if (onItemClickListener != null)
                onItemClickListener.onItemClicked(visits);
        }
    };

    @Override
    public int getItemCount() {
        if (filterList != null)
            return filterList.size();
        return 0;
    }

    public interface OnItemClickListener {
        void onItemClicked(ResponseViews.FetchRxListResponse.Data.Visits visits);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView rxImageIcon, downloadIcon;
        private final TextView rxTitleText;

        public MyViewHolder(View view) {
            super(view);
            rxImageIcon = view.findViewById(R.id.rxImageIcon);
            downloadIcon = view.findViewById(R.id.downloadIcon);
            rxTitleText = view.findViewById(R.id.rxTitleText);
        }
    }

    public void filter(final String text) {
        final int generation = ++filterGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Does nothing if setRxList has not been called yet.
                if (filterList != null) {
                    final List<ResponseViews.FetchRxListResponse.Data.Visits> result = new ArrayList<>();
                    // Empty search text restores every visit.
                    if (TextUtils.isEmpty(text)) {
                        result.addAll(visitsList);
                    } else {
                        for (ResponseViews.FetchRxListResponse.Data.Visits visits : visitsList) {
                            String convertedCreatedDate = DateConversionUtils.convertSimpleDateFormat(visits.createdDate, "yyyy-MM-dd'T'HH:mm:ss'Z'", "dd-MMMM-yyyy");

                            // keep visits whose formatted date contains the search text
                            if (convertedCreatedDate.toLowerCase().contains(text.toLowerCase()) ||
                                    convertedCreatedDate.toLowerCase().contains(text.toLowerCase())) {
                                result.add(visits);
                            }
                        }
                    }
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A stale result is dropped: if call 2 finishes after call 3 has
                            // started, generation 2 no longer equals 3.
                            if (generation == filterGeneration) {
                                filterList = result;
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        }).start();
    }
}
