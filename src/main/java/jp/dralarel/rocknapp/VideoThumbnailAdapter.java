package jp.dralarel.rocknapp;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.dralarel.dancenapp.R;

/**
 * PlayScheduleFragment's list adapter: one row per video with its thumbnail, its title and a
 * button that adds it to the favourites.
 */
class VideoThumbnailAdapter extends BaseAdapter {

    /** The loader of each thumbnail view, filled by ThumbnailListener once the view is initialised. */
    final Map<YouTubeThumbnailView, YouTubeThumbnailLoader> thumbnailLoaders = new HashMap<>();

    private final PlayScheduleFragment fragment;
    private final Context context;
    /**
     * A single listener is shared by every thumbnail view. It tells views apart by their tag.
     */
    private final ThumbnailListener thumbnailListener = new ThumbnailListener(this);
    private final ArrayList<ContentValues> videos = new ArrayList<>();

    VideoThumbnailAdapter(PlayScheduleFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    void setVideos(List<ContentValues> list) {
        videos.clear();
        if (list != null) {
            videos.addAll(list);
        }
        notifyDataSetChanged();
    }

    void clear() {
        videos.clear();
        notifyDataSetChanged();
    }

    /** Frees every thumbnail loader. */
    void release() {
        // The map is cleared so no loader is released twice. Recycled views then find no loader
        // and skip setVideo.
        for (YouTubeThumbnailLoader loader : thumbnailLoaders.values()) {
            loader.release();
        }
        thumbnailLoaders.clear();
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across setVideos.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final because the click listener below keeps this row's values and id.
        final ContentValues values = videos.get(position);
        final String videoId = values.getAsString("video_id");
        View view = convertView;
        YouTubeThumbnailView thumbnail;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.fragment_play_schedule_item, parent, false);
            thumbnail = (YouTubeThumbnailView) view.findViewById(R.id.schedule_thumbnail);
            // ThumbnailListener loads the video named by the tag once the view is initialised.
            thumbnail.setTag(videoId);
            // initialize runs once per inflated view. Recycled views keep the loader they already
            // have in thumbnailLoaders.
            thumbnail.initialize(PlayScheduleFragment.browserKey, thumbnailListener);
        } else {
            thumbnail = (YouTubeThumbnailView) view.findViewById(R.id.schedule_thumbnail);
            // The tag is set before the loader check, so a view still initialising loads this
            // video and not its previous one.
            thumbnail.setTag(videoId);
            YouTubeThumbnailLoader loader = thumbnailLoaders.get(thumbnail);
            // Without a loader the view is still initialising and will load the new tag itself.
            if (loader != null) {
                // The placeholder hides the previous video's image under the new title until the
                // new thumbnail arrives.
                thumbnail.setImageResource(R.drawable.loading_video);
                loader.setVideo(videoId);
            }
        }
        ((TextView) view.findViewById(R.id.schedule_title)).setText(values.getAsString("title"));
        // The listener is replaced on every bind, so the button adds this row's video even in a
        // recycled view.
        view.findViewById(R.id.schedule_add_favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back as ACTION_ADD_TO_FAVORITE_VIDEOS to PlayScheduleFragment.
                MainDBService.requestAddToFavoriteVideos(
                        fragment.getActivity().getApplicationContext(), videoId, values);
            }
        });
        return view;
    }
}
