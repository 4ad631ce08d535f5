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
        // The position indexes videoFeedStories at click time. A changed list can give another
        // story or throw.
        ArrayList arrayList = homeActivity.videoFeedStories;
        int index = this.position;
        intent.putExtra("storyurl", ((VideoStory) arrayList.get(index)).url);
        intent.putExtra("storyimgurl", ((VideoStory) homeActivity.videoFeedStories.get(index)).imageUrl);
        // Keys are used exactly as written, including "auther" and "autherimg". The receiving
        // screen must read the same strings.
        intent.putExtra("auther", ((VideoStory) homeActivity.videoFeedStories.get(index)).author);
        intent.putExtra("autherimg", ((VideoStory) homeActivity.videoFeedStories.get(index)).authorImage);
        intent.putExtra("storytitle", ((VideoStory) homeActivity.videoFeedStories.get(index)).title);
        homeActivity.startActivity(intent);
    }
}
