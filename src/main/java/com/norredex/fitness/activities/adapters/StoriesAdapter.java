/*
 * Shows a strip of story circles. Position 0 is an add-story cell, positions 1 to n map to
 * forumStoryList.userIds, and one blank trailing cell is added when hasNoMoreToLoad is false.
 * onBindViewHolder styles each user cell from that user's first story and from whether all of the
 * user's stories are read. It also stores in the holder the story that a tap on the cell opens.
 * Taps reach showAddStory or showStory through the holder's click listener or through onItemClick;
 * both hooks do nothing here unless overridden. setStoryList swaps the data, refreshes the strip
 * and stores the list in ForumHomeActivity.CACHED_LIST.
 */
package com.norredex.fitness.activities.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.forum.ForumHomeActivity;
import com.norredex.fitness.model.forum.ForumStory;
import com.norredex.fitness.model.forum.ForumStoryList;
import com.norredex.fitness.utils.UserInterfaceUtils;

import java.util.List;

public class StoriesAdapter extends RecyclerView.Adapter<StoriesAdapter.StoryAdapterHolder> implements AdapterView.OnItemClickListener {

    public ForumStoryList forumStoryList = new ForumStoryList();
    public int titleColor = Color.BLACK;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * When this is false, getItemCount adds a second extra cell, a blank one at the end.
     */
    public boolean hasNoMoreToLoad = true;

    public StoriesAdapter(Context context, ForumStoryList forumStoryList) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.forumStoryList = forumStoryList;
    }

    protected void showAddStory() {
    }

    protected void showStory(ForumStory story) {
    }

    @Override
    public int getItemCount() {
        // The count is the add cell plus one cell per user, plus a blank cell when more can load;
        // 4 users give 5 cells, or 6 with the blank at position 5.
        int extra = hasNoMoreToLoad ? 1 : 2;
        return forumStoryList.userIds.size() + extra;
    }

    @Override
    public void onBindViewHolder(StoryAdapterHolder holder, int position) {
        // Recycled holders may still carry the half alpha or zero alpha set below, so both are
        // reset first.
        holder.image.setAlpha(1f);
        holder.border.setAlpha(1f);
        if (position == 0) {
            holder.image.setImageResource(R.drawable.add_button);
            holder.textView.setText("");
            holder.border.setImageResource(R.drawable.story_border_add);
            // A null story makes a tap on this cell call showAddStory.
            holder.story = null;
        } else if (forumStoryList.userIds.size() > (position - 1)) {
            String userId = forumStoryList.userIds.get(position - 1);
            List<ForumStory> stories = forumStoryList.getStoriesForUserId(userId);
            if (stories.size() > 0) {
                ForumStory story = stories.get(0);
                boolean haveReadAll = forumStoryList.haveReadAllStoriesFromUserId(context, userId);

                UserInterfaceUtils.safeSetImage(context, holder.image, story.authorImage);
                holder.textView.setText(story.authorUsername);

                // The index points into getAllStories(), not into this user's list. A negative
                // value leaves holder.story null, which onClick treats like the add cell.
                int firstUnreadIndex = forumStoryList.getFirstStoryIndexFor(context, userId, true);
                holder.story = firstUnreadIndex >= 0 ? forumStoryList.getAllStories().get(firstUnreadIndex) : null;
                holder.border.setImageResource(haveReadAll ? R.drawable.story_border_read : R.drawable.story_border);
                // A user whose stories are all read gets the read border and a half-opacity image.
                holder.image.setAlpha(haveReadAll ? 0.5f : 1f);
            }
        } else {
            holder.image.setImageBitmap(null);
            holder.textView.setText("");
            holder.story = null;
            holder.border.setImageResource(R.drawable.story_border_read);
            // The blank trailing cell shows its border only when there are 10 or more users; with
            // fewer, the border is fully transparent.
            holder.border.setAlpha(forumStoryList.userIds.size() < 10 ? 0f : 1f);
        }

        // Only the first cell shows the header view and only the last cell shows the footer view.
        holder.header.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.footer.setVisibility(position == getItemCount() - 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public StoriesAdapter.StoryAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_story, parent, false);
        return new StoryAdapterHolder(view);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the same position mapping as onBindViewHolder, but opens the user's first story
        // instead of the story stored in the holder.
        if (position == 0) {
            showAddStory();
        } else if (forumStoryList.userIds.size() > (position - 1)) {
            String userId = forumStoryList.userIds.get(position - 1);
            List<ForumStory> stories = forumStoryList.getStoriesForUserId(userId);
            if (stories.size() > 0) {
                showStory(stories.get(0));
            }
        }
    }

    public void setStoryList(ForumStoryList storyList) {
        this.forumStoryList = storyList;
        notifyDataSetChanged();

        // The list is also kept in the static ForumHomeActivity.CACHED_LIST, so it is shared
        // beyond this adapter instance.
        ForumHomeActivity.CACHED_LIST = storyList;
    }

    /**
     * Holds one cell's views and the story its tap opens. It is an inner class so that onClick can
     * call the adapter's showAddStory and showStory.
     */
    public class StoryAdapterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View header;
        View footer;
        ImageView image;
        ImageView border;
        TextView textView;
        ForumStory story;

        StoryAdapterHolder(View view) {
            super(view);
            header = (View) view.findViewById(R.id.EquipmentHeader);
            footer = (View) view.findViewById(R.id.EquipmentFooter);
            image = (ImageView) view.findViewById(R.id.EquipmentImage);
            textView = (TextView) view.findViewById(R.id.EquipmentTitle);
            border = (ImageView) view.findViewById(R.id.StoryBorder);
            // The whole cell is the tap target.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (story == null)
                showAddStory();
            else
                showStory(story);
        }
    }

}
