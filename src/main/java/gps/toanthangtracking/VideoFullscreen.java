package gps.toanthangtracking;

import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays Common.Video_Url on the whole screen. Leaving, by back or by the controller's button,
 * closes the stream first when it is a live or playback one (Common.isLiveOrPlayback == 1).
 */
public class VideoFullscreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_fullscreen);

        VideoView videoView = (VideoView) findViewById(R.id.videoView_fullscreen);
        FullScreenMediaController mediaController = new FullScreenMediaController(this, this, videoView, "y");
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(Common.Video_Url));
        videoView.start();
    }

    @Override
    public void onBackPressed() {
        try {
            if (Common.isLiveOrPlayback == 1)
                new Common().CloseRTMP(this);
        } catch (Exception ex) {}
        finish();
    }
}
