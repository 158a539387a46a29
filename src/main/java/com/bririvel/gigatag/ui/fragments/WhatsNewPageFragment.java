/*
 * Builds one page of the what's-new pager from a PageResource looked up by page number: an
 * optional HTML description plus either a still image or a video. Video loads and plays only when
 * the play button is pressed, seeking to a stored position that is carried across recreation in
 * the saved state bundle. Resume attaches a fresh MediaController, while pause and state saving
 * pause playback. onFragmentChanged pauses the video and hides the controls when the page is
 * switched away.
 */
package com.bririvel.gigatag.ui.fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.dao.ImageResource;
import com.bririvel.gigatag.dao.PageResource;
import com.bririvel.gigatag.dao.VideoResource;
import com.bririvel.gigatag.utils.WhatsNewUtillity;

/**
 * Fragment class to display a page of whats new view pager
 * 
 */
public class WhatsNewPageFragment extends Fragment {
    /**
     * Key for the page number that create() writes and onCreate() reads.
     */
    public static final String ARG_PAGE = "page";
    public static final String TAG = WhatsNewPageFragment.class.getSimpleName();
    private int mPageNumber;
    private VideoView mVideoView;
    private MediaController mediaControls;
    private PageResource resource;
    /**
     * Playback position in milliseconds, restored from saved state and passed to seekTo() both
     * when the media is prepared and when play is pressed.
     */
    private int position = 0;


    /**
     * Passing the page number through arguments lets it come back when the system recreates the
     * fragment; a plain constructor would leave mPageNumber at 0.
     */
    public static WhatsNewPageFragment create(final int pageNumber) {
        final WhatsNewPageFragment fragment = new WhatsNewPageFragment();
        final Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the page number stays 0.
        if (getArguments() != null) {
            mPageNumber = getArguments().getInt(ARG_PAGE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores the position written in onSaveInstanceState, so a recreated page resumes
            // the video where it was.
            position = savedInstanceState.getInt("position");
        }
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_whats_new_page, container, false);
        final WhatsNewUtillity whatsNewUtility = new WhatsNewUtillity();
        // The resource is kept in a field because onFragmentChanged checks its type later.
        resource = whatsNewUtility.getPageResource(mPageNumber);
        createPageView(rootView, resource);
        return rootView;

    }

    private void createPageView(final ViewGroup rootView, final PageResource resource) {
        // A description id of zero or less means the page has none, so the scroll view is hidden;
        // otherwise the string resource is rendered as HTML.
        if (resource.getPageDescription() <= 0) {
            rootView.findViewById(R.id.page_description_scroll_view).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.page_description_scroll_view).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.page_description)).setText(Html.fromHtml(getString(resource.getPageDescription())));
        }
        // Video pages show the video frame and hide the image. Image pages hide the video frame,
        // and any other resource type leaves both frames as the layout sets them.
        if (resource instanceof VideoResource) {
            rootView.findViewById(R.id.video_frame).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.image_view_frame).setVisibility(View.GONE);
            showVideo(rootView, ((VideoResource) resource).getUrl());
        } else if (resource instanceof ImageResource) {
            rootView.findViewById(R.id.video_frame).setVisibility(View.GONE);
            ((ImageView) rootView.findViewById(R.id.image_view_frame)).setImageResource(((ImageResource) resource).getImageResouceId());
        }

    }

    public int getPageNumber() {
        return mPageNumber;
    }

    private void showVideo(final ViewGroup rootView, final String videoLink) {

        // mVideoView is assigned only for video pages; on image pages it stays null, which the
        // null checks in onSaveInstanceState, onResume, onPause and onFragmentChanged depend on.
        mVideoView = (VideoView) rootView.findViewById(R.id.video_view);
    
        mVideoView.requestFocus();
        // Once the media is prepared, it jumps to the stored position so playback continues from
        // where it was saved.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mediaPlayer) {

                mVideoView.seekTo(position);

            }
        });
        final ImageButton mPlayButton = (ImageButton) rootView.findViewById(R.id.play_button);
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(final MediaPlayer mp, final int what, final int extra) {
                // The play button reappears on error so the user can retry; returning false also
                // lets VideoView's own error handling run.
                mPlayButton.setVisibility(View.VISIBLE);
                Log.d(TAG, "setOnErrorListener ");
                return false;
            }
        });

        mPlayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                try {
                    // The URI is set again on every tap, reloading the source; a
                    // NullPointerException from this call is logged rather than rethrown.
                    mVideoView.setVideoURI(Uri.parse(videoLink));
                } catch (final NullPointerException e) {
                    Log.d(TAG, e.getMessage(), e);
                }

                // Starting only when nothing is playing avoids restarting a running video; the
                // button stays hidden until an error shows it again.
                if (!mVideoView.isPlaying()) {
                    mVideoView.seekTo(position);
                    mVideoView.start();
                    mPlayButton.setVisibility(View.GONE);
                }
            }
        });


    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (mVideoView != null) {
            // saving the current playback position
            savedInstanceState.putInt("position", mVideoView.getCurrentPosition());
            // The position is captured before pausing, so the saved value matches the frame the
            // user last saw.
            mVideoView.pause();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if (mVideoView != null) {
            // A new controller is created on every resume, because onPause detaches it whenever
            // playback was running.
            setMediaController();

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVideoView != null) {
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
                // Detaching the controller goes with the pause; onResume attaches a new one.
                mVideoView.setMediaController(null);
            }
        }
    }

    private void setMediaController() {
        // use the default skin of VideoView with MediaController for the controls
        mediaControls = new MediaController(getActivity(), false);
       
        // Anchoring to the video view places the controls over the player.
        mediaControls.setAnchorView(mVideoView);
        mVideoView.setMediaController(mediaControls);
       
    }

    /**
     * Pauses a playing video and hides any controls. On image pages both mVideoView and
     * mediaControls stay null, so it only logs.
     */
    public void onFragmentChanged() {
        Log.e(TAG, " onFragmentChanged()");
        if (resource instanceof VideoResource) {
            if (mVideoView != null) {
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                }
            }

        }
        if (mediaControls != null) {
            mediaControls.hide();
        }
    }
}
