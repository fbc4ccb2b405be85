/*
 * Shows document names with a download icon that forwards the tapped document to
 * OnItemClickListener. docList holds the full set and filterList holds what is displayed;
 * positions always index filterList. filter matches names on a background thread and posts the
 * result to the UI thread. A generation counter lets only the latest filter call replace
 * filterList.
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
import com.fennelix.rest.models.responses.ResponseViews.FetchDocListResponse;

import java.util.ArrayList;
import java.util.List;

public class DocListAdapter extends RecyclerView.Adapter<DocListAdapter.MyViewHolder> {
    private LogFactory.Log log = LogFactory.getLog(DocListAdapter.class);

    private final Context context;
    private List<FetchDocListResponse.Data> docList;
    private ArrayList<FetchDocListResponse.Data> filterList;
    private OnItemClickListener onItemClickListener;
    /**
     * Incremented by each filter call and compared in the posted runnable. Results from any
     * earlier call are discarded.
     */
    private int filterGeneration;

    public DocListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the new list into filterList so the full set shows until a filter narrows it. A null
     * list throws at addAll, and nothing is refreshed here.
     */
    public void setDocList(List<FetchDocListResponse.Data> docList) {
        this.docList = docList;
        filterList = new ArrayList<>();
        this.filterList.addAll(docList);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_doc_list_item_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        log.verbose("DocListAdapter onBindViewHolder position: " + position);
        // The position indexes the filtered list, not docList.
        FetchDocListResponse.Data content = filterList.get(position);

        holder.docTitleText.setText(content.name);
        // The tag carries the document to the shared click listener, and it is rewritten on each
        // bind because rows are recycled.
        holder.downloadDocIcon.setTag(content);
        holder.downloadDocIcon.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        return filterList != null ? filterList.size() : 0;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            log.verbose("onClickListener");
            FetchDocListResponse.Data doc = (FetchDocListResponse.Data) view.getTag();
            if (onItemClickListener != null) {
                onItemClickListener.onDownloadButtonClicked(doc);
            }
        }
    };

    /**
     * Call from the UI thread so the increment and the later check run on the same thread. For
     * example, filter("a") then filter("ab") yield generations 1 and 2. If "a" finishes last, 1
     * differs from 2 and its result is dropped.
     */
    public void filter(final String text) {
        final int generation = ++filterGeneration;
        // Captures the current list reference, so a later setDocList does not change which list
        // this pass scans.
        final List<FetchDocListResponse.Data> sourceList = docList;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Matching lowercases both sides and tests substring containment, so "rep" matches
                // "Monthly Report". Every name must be non-null.
                final ArrayList<FetchDocListResponse.Data> result = new ArrayList<>();
                // If there is no search value, then add all original list items to filter list
                if (TextUtils.isEmpty(text)) {
                    // An empty or null query copies the whole source list back.
                    result.addAll(sourceList);
                } else {
                    // Iterate in the original List
                    for (FetchDocListResponse.Data content : sourceList) {
                        // Check if item matches or contains any text of the current item
                        if ((content.name.toLowerCase().contains(text.toLowerCase()))
                                || (content.name.toLowerCase().contains(text.toLowerCase()))) {
                            // Adding Matched items
                            result.add(content);
                        }
                    }
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A newer filter call has started since this one, so its result is stale.
                        if (generation != filterGeneration) {
                            return;
                        }
                        // Assigns a new list instead of mutating the old one, so a bind never sees
                        // a half-built result.
                        filterList = result;
                        notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    public interface OnItemClickListener {
        void onDownloadButtonClicked(FetchDocListResponse.Data doc);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView docImageIcon, downloadDocIcon;
        private final TextView docTitleText;

        public MyViewHolder(View itemView) {
            super(itemView);
            docImageIcon = (ImageView) itemView.findViewById(R.id.docImageIcon);
            downloadDocIcon = (ImageView) itemView.findViewById(R.id.downloadDocIcon);
            docTitleText = (TextView) itemView.findViewById(R.id.docTitleText);
        }
    }
}
