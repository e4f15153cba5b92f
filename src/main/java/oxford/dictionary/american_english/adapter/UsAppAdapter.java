/*
 * Binds a list of MoreApp rows into a RecyclerView. onCreateViewHolder inflates one row layout and
 * wraps it in MyViewHolder. onBindViewHolder fills that row from the list entry at its position
 * and wires its click, and getItemCount sizes the list. The stored context is the one used to
 * start the store intent, so it must be able to start activities.
 */
package oxford.dictionary.american_english.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.model.entity.MoreApp;

/**
 * Adapter for the publisher's other apps: each MoreApp row shows its name and rating. Tapping the
 * row opens the app's store page. The icon is the launcher icon; img is not fetched.
 */
public class UsAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this empty list with its argument, which may be null. The list is
     * kept by reference, so later changes to it show up here.
     */
    private ArrayList<MoreApp> mArrayList = new ArrayList<>();
    private Context context;

    public UsAppAdapter(Context context, ArrayList<MoreApp> arrayList) {
        this.context = context;
        this.mArrayList = arrayList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_item_more_app, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder only ever returns MyViewHolder, so this check passes for every row.
        if (holder instanceof MyViewHolder) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            final MoreApp moreApp = mArrayList.get(position);

            myViewHolder.tvName.setText(moreApp.getName());
            // rate is an int shown after a star prefix; for example, rate 4 gives "★ 4".
            myViewHolder.tvRate.setText("★ " + moreApp.getRate());
            myViewHolder.ivIcon.setImageResource(R.mipmap.ic_launcher);

            myViewHolder.lnItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The package name is appended as the id query value without encoding; for
                    // example, pack "com.example.app" opens the details page for that id.
                    Uri uriUrl = Uri.parse("https://play.google.com/store/apps/details?id=" + moreApp.getPack());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so no bind is requested. onBindViewHolder itself does
        // not check for null.
        return (mArrayList == null) ? 0 : mArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName, tvRate;
        public ImageView ivIcon;
        public LinearLayout lnItem;

        /**
         * Looks up the four views once per inflated row, so binding does not repeat findViewById.
         */
        public MyViewHolder(View v) {
            super(v);
            tvName = v.findViewById(R.id.tvName);
            tvRate = v.findViewById(R.id.tvRate);
            ivIcon = v.findViewById(R.id.ivIcon);
            lnItem = v.findViewById(R.id.lnItem);
        }
    }
}
