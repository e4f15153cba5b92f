/*
 * Shows a list of dictionary words in a RecyclerView, narrows it by prefix as the user types, and
 * lets each row play a pronunciation clip and toggle a favourite. Rows are bound from
 * mFilteredList. It starts as the caller's list and is replaced by the Filter's publishResults,
 * which then refreshes the view. Row taps and like taps go out through WordAdapterListener, while
 * favourite state is read and written through WordDetailInterator and applied to the row's like
 * icon. Audio is played by OpenMp3AsyncTask, whose Start, Success and PlayDone callbacks move the
 * speaker area from progress bar to wave animation and back to the speaker icon.
 */
package oxford.dictionary.american_english.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.listener.OpenMp3AsyncTask;
import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.WordDetailInterator;
import oxford.dictionary.american_english.model.entity.Word;
import oxford.dictionary.american_english.utils.NetworkUtils;
import oxford.dictionary.american_english.utils.PermissionUtils;

public class SearchWordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Filterable {

    /**
     * Full unfiltered list that every filter pass searches. The constructor replaces this empty
     * default with the caller's list, so it is the same object as mFilteredList until a non-empty
     * query builds a new list.
     */
    private ArrayList<Word> mArrayList = new ArrayList<>();
    /**
     * Rows currently shown; getItemCount and the position in onBindViewHolder both refer to this
     * list, not to mArrayList. It is public, so code outside the adapter can read the visible
     * words.
     */
    public ArrayList<Word> mFilteredList = new ArrayList<>();
    private Context context;
    private WordAdapterListener listener;
    private WordDetailInterator wordDetailInterator;

    /**
     * Starts null and is assigned only by the streamed clip's callback. The local-file path uses
     * its own local variable of the same name instead.
     */
    AnimationDrawable waveAnimation = null;

    public SearchWordAdapter(Context context, ArrayList<Word> arrayList, WordAdapterListener listener) {
        this.context = context;
        this.mArrayList = arrayList;
        this.mFilteredList = arrayList;
        this.listener = listener;
        // A single interactor made once per adapter and reused by every bind for the favourite
        // lookups and updates.
        this.wordDetailInterator = new WordDetailInterator(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_item_search_word, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MyViewHolder) {
            final MyViewHolder myViewHolder = (MyViewHolder) holder;
            // The position indexes the filtered list, so after a filter pass the same position can
            // name a different word.
            final Word word = mFilteredList.get(position);
            // The word text is parsed as HTML, so markup in stored entries is rendered as styling
            // rather than shown as tags.
            myViewHolder.tvWord.setText(Html.fromHtml(word.getWord()));
            myViewHolder.tvType.setText(word.getType());
            // Forced visible on every bind because the Start callback hides this icon, and a
            // recycled holder may still be in that state.
            myViewHolder.ivPhatAm.setVisibility(View.VISIBLE);
            // The spelling is wrapped in slashes, so "kat" shows as "/kat/". An empty spelling
            // clears the text so that a recycled row does not keep the previous word's spelling.
            if (word.getSpelling().length() > 0) {
                myViewHolder.tvPhienam.setText("/" + word.getSpelling() + "/");
            } else {
                myViewHolder.tvPhienam.setText("");
            }
            // The speaker area is hidden when the word has no audio file name, so only rows that
            // had one at bind time can be tapped to play.
            if (word.getAme().length() == 0) {
                myViewHolder.rlPhatAm.setVisibility(View.GONE);
            } else {
                myViewHolder.rlPhatAm.setVisibility(View.VISIBLE);
            }

            // Favourite state arrives asynchronously through a callback, and the no-network
            // callback does nothing, leaving the like icon unchanged.
            wordDetailInterator.CheckFavourite(word.getId(), new LoadCallBackListenerOut<Boolean>() {
                @Override
                public void onSuccess(Boolean favourite) {
                    myViewHolder.ivLike.setSelected(favourite);
                }

                @Override
                public void onErrorNoNetwork(Boolean object) {
                }
            });

            myViewHolder.lnItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position passed on is the one captured at bind time, in the filtered
                    // list.
                    listener.click_item(word, position);
                }
            });

            myViewHolder.rlPhatAm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception from the file check, the permission check or the task setup is
                    // printed and not rethrown.
                    try {
                        if (word.getAme().length() > 0) {
                            String fileName = word.getAme();
                            // Play the local copy when present, otherwise stream it from the server
                            File file = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + fileName);
                            // A local copy plays only when external-storage read/write permission
                            // is granted; without it, only a toast is shown.
                            if (file.exists()) {
                                if(PermissionUtils.isGrantExternalRW(context)){
                                    int bmAnimation = R.drawable.wave_animation;
                                    myViewHolder.ivPhatAm.setImageBitmap(null);
                                    myViewHolder.ivPhatAm.setBackgroundResource(bmAnimation);
                                    // Read right after setBackgroundResource, so this is the wave
                                    // drawable just installed on this row's icon.
                                    AnimationDrawable waveAnimation = (AnimationDrawable) myViewHolder.ivPhatAm.getBackground();

                                    // Converts dp to pixels for the playing icon: at density 2.0,
                                    // 22 dp gives 44 by 44 pixels.
                                    RelativeLayout.LayoutParams rlpRuot = new RelativeLayout.LayoutParams((int) (22 * context.getResources().getDisplayMetrics().density), (int) (22 * context.getResources().getDisplayMetrics().density));
                                    rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                                    myViewHolder.ivPhatAm.setLayoutParams(rlpRuot);
                                    String pathSound = file.getAbsolutePath();
                                    // The callbacks run in the order Start, Success, PlayDone.
                                    // They show the spinner, then the wave, then restore the
                                    // speaker icon.
                                    OpenMp3AsyncTask openMp3AsyncTask = new OpenMp3AsyncTask(context, pathSound, "", new OpenMp3AsyncTask.Mp3AsyncTaskListener() {
                                        @Override
                                        public void Start() {
                                            myViewHolder.ivPhatAm.setVisibility(View.GONE);
                                            myViewHolder.progressBarPhatAm.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void Success() {
                                            myViewHolder.ivPhatAm.setVisibility(View.VISIBLE);
                                            myViewHolder.progressBarPhatAm.setVisibility(View.GONE);
                                            // Starts the local drawable captured above, not the
                                            // adapter field.
                                            waveAnimation.start();
                                        }

                                        @Override
                                        public void PlayDone() {

                                            waveAnimation.stop();
                                            // Restores the static speaker icon at its smaller 18
                                            // by 16 dp size, which is 36 by 32 pixels at density
                                            // 2.0.
                                            myViewHolder.ivPhatAm.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_speaker));
                                            RelativeLayout.LayoutParams rlpRuot = new RelativeLayout.LayoutParams((int) (18 * context.getResources().getDisplayMetrics().density), (int) (16 * context.getResources().getDisplayMetrics().density));
                                            rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                                            myViewHolder.ivPhatAm.setLayoutParams(rlpRuot);

                                        }
                                    });
                                    openMp3AsyncTask.execute();
                                }else{
                                    Toast.makeText(context,"No file permissions",Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // With no local copy, the clip is streamed from the server by the
                                // same file name, but only when a network is available; otherwise
                                // a no-network toast is shown.
                                if (NetworkUtils.hasNetWork(context)) {
                                    int bmAnimation = R.drawable.wave_animation;
                                    myViewHolder.ivPhatAm.setImageBitmap(null);
                                    myViewHolder.ivPhatAm.setBackgroundResource(bmAnimation);
                                    RelativeLayout.LayoutParams rlpRuot = new RelativeLayout.LayoutParams((int) (22 * context.getResources().getDisplayMetrics().density), (int) (22 * context.getResources().getDisplayMetrics().density));
                                    rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                                    myViewHolder.ivPhatAm.setLayoutParams(rlpRuot);
                                    String url = "http://dict.example/resources/oxford/american/mp3/" + word.getAme();
                                    OpenMp3AsyncTask openMp3AsyncTask = new OpenMp3AsyncTask(context, url, "", new OpenMp3AsyncTask.Mp3AsyncTaskListener() {
                                        @Override
                                        public void Start() {
                                            myViewHolder.ivPhatAm.setVisibility(View.GONE);
                                            myViewHolder.progressBarPhatAm.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void Success() {
                                            // The adapter-wide field is assigned only here in
                                            // Success. PlayDone below stops this row's own wave,
                                            // not the field, which another row may have replaced.
                                            waveAnimation = (AnimationDrawable) myViewHolder.ivPhatAm.getBackground();
                                            myViewHolder.ivPhatAm.setVisibility(View.VISIBLE);
                                            myViewHolder.progressBarPhatAm.setVisibility(View.GONE);
                                            waveAnimation.start();
                                        }

                                        @Override
                                        public void PlayDone() {
                                            ((AnimationDrawable) myViewHolder.ivPhatAm.getBackground()).stop();
                                            myViewHolder.ivPhatAm.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_speaker));
                                            RelativeLayout.LayoutParams rlpRuot = new RelativeLayout.LayoutParams((int) (18 * context.getResources().getDisplayMetrics().density), (int) (16 * context.getResources().getDisplayMetrics().density));
                                            rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                                            myViewHolder.ivPhatAm.setLayoutParams(rlpRuot);
                                        }
                                    });
                                    openMp3AsyncTask.execute();
                                } else {
                                    Toast.makeText(context, context.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // A word without an audio name shows only a toast and nothing plays.
                            Toast.makeText(context, "Empty", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            myViewHolder.rlLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told first. The status is then 1 if the icon is selected at
                    // tap time and 0 otherwise, and the value returned by SetFavourite becomes the
                    // icon's new selected state.
                    listener.click_like(word, position);
                    int status = myViewHolder.ivLike.isSelected() ? 1 : 0;
                    wordDetailInterator.SetFavourite(word.getId(), status, new LoadCallBackListenerOut<Boolean>() {
                        @Override
                        public void onSuccess(Boolean favourite) {
                            myViewHolder.ivLike.setSelected(favourite);
                        }

                        @Override
                        public void onErrorNoNetwork(Boolean object) {

                        }
                    });
                }
            });
        }
    }
    @Override
    public int getItemCount() {
        // A null filtered list counts as zero rows rather than throwing.
        return (mFilteredList == null) ? 0 : mFilteredList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // Upper-casing both the query and each word makes the match case-insensitive, so
                // "ab" matches "Abandon".
                charString = charString.toString().toUpperCase();
                // The result is built in a local list. Only publishResults, on the main thread,
                // replaces mFilteredList, which the rows are bound from.
                ArrayList<Word> results;
                // An empty query republishes the full list object itself, not a copy.
                if (charString.isEmpty()) {
                    results = mArrayList;
                } else {
                    ArrayList<Word> filteredList = new ArrayList<>();
                    filteredList.clear();
                    for (Word word : mArrayList) {
                        // Only prefixes match: "ban" finds "band" but not "abandon".
                        if (word.getWord().toUpperCase().startsWith(charString)) {
                            filteredList.add(word);
                        }
                    }
                    results = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = results;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // This runs on the main thread, so swapping the list and notifying here keeps
                // binding and the row count in step.
                mFilteredList = (ArrayList<Word>) filterResults.values;
                notifyDataSetChanged();
                // The listener gets the new row count, for example 0 when nothing matches.
                listener.check_filter(mFilteredList.size());
            }
        };
    }
    /**
     * Holds the row's views, looked up once per inflated layout so that later binds reuse them
     * without searching again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvWord, tvType, tvPhienam;
        public LinearLayout lnItem;
        public RelativeLayout rlPhatAm, rlLike;
        public ImageView ivPhatAm, ivLike;
        public ProgressBar progressBarPhatAm;

        public MyViewHolder(View v) {
            super(v);
            rlPhatAm = v.findViewById(R.id.rlPhatAm);
            tvWord = v.findViewById(R.id.tvWord);
            tvType = v.findViewById(R.id.tvType);
            tvPhienam = v.findViewById(R.id.tvPhienam);
            lnItem = v.findViewById(R.id.lnItem);
            ivPhatAm = v.findViewById(R.id.ivPhatAm);
            rlLike = v.findViewById(R.id.rlLike);
            ivLike = v.findViewById(R.id.ivLike);
            progressBarPhatAm = v.findViewById(R.id.progressBarPhatAm);
        }
    }

    /**
     * Callbacks to the screen that hosts the list. The adapter calls click_item on a row tap,
     * click_like before changing a favourite, and check_filter with the row count after each
     * filter pass.
     */
    public static abstract class WordAdapterListener {
        public abstract void click_item(Word word, int position);

        public abstract void click_phatam(Word word, int position);

        public abstract void click_like(Word word, int position);

        public abstract void check_filter(int size);
    }
}
