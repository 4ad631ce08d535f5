/*
 * Click handler on the home screen's video feed that opens VideoPreviewActivity for the story at
 * the stored position. The story's URL, image URL, channel name, channel image and title are
 * copied into extras from HomeActivity.videoFeedStories.
 */
package app.recipebook.ui;

import android.content.Intent;
import android.view.View;

import com.dalnetra.library.HomeActivity;
import com.dalnetra.library.VideoPreviewActivity;

import java.util.ArrayList;

public final class VideoClickListener implements View.OnClickListener {
    public final HomeActivity activity;
    public final int position;

    public VideoClickListener(HomeActivity homeActivity, int i) {
        this.activity = homeActivity;
        this.position = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        HomeActivity homeActivity = this.activity;
        Intent intent = new Intent(homeActivity, VideoPreviewActivity.class);
        // The list is read at click time, not bind time. If videoFeedStories was replaced or
        // reordered, the position may point at another story or past the end.
        ArrayList arrayList = homeActivity.videoFeedStories;
        int index = this.position;
        intent.putExtra("storyurl", ((StoryItem) arrayList.get(index)).getStoryUrl());
        intent.putExtra("storyimgurl", ((StoryItem) homeActivity.videoFeedStories.get(index)).getStoryImageUrl());
        intent.putExtra("auther", ((StoryItem) homeActivity.videoFeedStories.get(index)).getChannelName());
        intent.putExtra("autherimg", ((StoryItem) homeActivity.videoFeedStories.get(index)).getChannelImageUrl());
        intent.putExtra("storytitle", ((StoryItem) homeActivity.videoFeedStories.get(index)).getTitle());
        homeActivity.startActivity(intent);
    }
}
