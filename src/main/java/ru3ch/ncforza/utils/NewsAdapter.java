/*
 * Shows a list of News in a RecyclerView. onCreateViewHolder inflates the control_news layout into
 * a NewsViewHolder, and onBindViewHolder casts each holder back and fills it from the item at that
 * position. The list must be given through setItems before the adapter is counted or bound,
 * because getItemCount reads it directly. Clicks on a row or its view button reach the listener's
 * onItemClick, and clicks on the image reach onImageClick, each with the holder's current adapter
 * position.
 */
package ru3ch.ncforza.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.android.flexbox.FlexboxLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import ru3ch.common.TextViewPlus;
import ru3ch.ncforza.R;
import ru3ch.ncforza.data.AppUtils;
import ru3ch.ncforza.data.DisplayRules;
import ru3ch.ncforza.data.GroupStore;
import ru3ch.ncforza.data.News;
import ru3ch.ncforza.data.Tag;
import ru3ch.ncforza.data.TagStore;
import ru3ch.ncforza.controls.TagLabel;

public class NewsAdapter extends RecyclerView.Adapter {
    public interface OnNewsClickListener {
        void onItemClick(View view, int position);
        void onImageClick(View view, int position);
    }

    /**
     * May stay null, in which case every click is ignored.
     */
    private OnNewsClickListener listener;

    /**
     * Holds the caller's list by reference, and getItems hands back that same list, so changes on
     * either side show in the adapter.
     */
    private ArrayList<News> items;
    private LayoutInflater inflater;

    public NewsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // Throws a NullPointerException if setItems has not been called yet.
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNewsViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createNewsViewHolder makes every holder here, and viewType is
        // ignored.
        bindNewsItem((NewsViewHolder) holder, position);
    }

    public void setItems(ArrayList<News> items) {
        this.items = items;
    }

    public void setOnNewsClickListener(OnNewsClickListener listener) {
        this.listener = listener;
    }

    public void bindNewsItem(NewsViewHolder holder, int rowPos) {
        News item = this.items.get(rowPos);
        // An empty URL hides the image. Clearing the drawable keeps a recycled holder from still
        // showing the previous row's picture.
        if (!item.getImageUrl().isEmpty()) {
            holder.image.setVisibility(View.VISIBLE);
            Picasso.get().load(item.getImageUrl()).into(holder.image);
        } else {
            holder.image.setImageDrawable(null);
            holder.image.setVisibility(View.GONE);
        }
        holder.title.setText(item.getTitle());
        holder.text.setText(item.getText());
        // Holders are reused, so the old tag labels must be cleared or they would pile up across
        // binds.
        holder.tags.removeAllViews();
        for (Integer tagId : item.getTags())
        {
            Tag tag = TagStore.getTagById(tagId);
            // Tag ids with no entry in TagStore are skipped, and no label is drawn for them.
            if (tag == null) continue;
            TagLabel view = new TagLabel(inflater.getContext(), null);

            view.setLabel(tag.getName(), GroupStore.getGroupById(tag.getGroupId()).getColor());

            holder.tags.addView(view);
        }
        // With no source, the source text, the view button and its word are hidden. With a source,
        // the button and its word always show, but the text is hidden when the URL contains any
        // entry from DisplayRules.getHideSource().
        if (item.getSource().isEmpty()) {
            holder.source.setVisibility(View.GONE);
            holder.viewButton.setVisibility(View.GONE);
            holder.viewText.setVisibility(View.GONE);
        } else {
            if (!AppUtils.containsAny(item.getUrl(), DisplayRules.getHideSource())) {
                holder.source.setText(String.format(AppUtils.getString(R.string.news_source), item.getSource()));
                holder.source.setVisibility(View.VISIBLE);
            } else {
                holder.source.setVisibility(View.GONE);
            }
            holder.viewButton.setVisibility(View.VISIBLE);
            holder.viewText.setVisibility(View.VISIBLE);
        }
        holder.published.setText(AppUtils.formatDate(item.getDate().getTime()));
    }

    public ArrayList<News> getItems() {
        return items;
    }

    public News getItem(int position) {
        return items.get(position);
    }

    /**
     * attachToRoot is false because the RecyclerView attaches the row view itself.
     */
    public NewsViewHolder createNewsViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.control_news,
                parent, false);
        return new NewsViewHolder(view);
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private final ImageView image;
        private final TextViewPlus title;
        private final TextViewPlus text;
        private final FlexboxLayout tags;
        private final TextViewPlus source;
        private final TextViewPlus published;
        private final ImageButton viewButton;
        private final TextViewPlus viewText;

        public NewsViewHolder(View itemView) {
            super(itemView);
            image = (ImageView)itemView.findViewById(R.id.c_news_img_image);
            title = (TextViewPlus)itemView.findViewById(R.id.c_news_txt_title);
            text = (TextViewPlus)itemView.findViewById(R.id.c_news_txt_text);
            tags = (FlexboxLayout)itemView.findViewById(R.id.c_news_container_tags);
            source = (TextViewPlus)itemView.findViewById(R.id.c_news_txt_source);
            published = (TextViewPlus)itemView.findViewById(R.id.c_news_txt_published);
            viewButton = (ImageButton)itemView.findViewById(R.id.c_news_imgbtn_view);
            viewText = (TextViewPlus)itemView.findViewById(R.id.c_news_txt_view);
            // The row and the view button share onClick below, so the listener tells them apart by
            // the view it receives.
            itemView.setOnClickListener(this);
            viewButton.setOnClickListener(this);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onImageClick(view, NewsViewHolder.this.getAdapterPosition());
                }
            });
        }

        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onItemClick(v, this.getAdapterPosition());
        }
    }
}
