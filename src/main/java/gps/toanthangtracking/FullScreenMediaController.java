/*
 * Media controller for a VideoView that adds a full-screen toggle button next to the standard
 * controls. The flag passed to the constructor sets both the icon and the action. With "y", the
 * button closes the hosting activity, first calling CloseRTMP when Common.isLiveOrPlayback is 1.
 * Otherwise it opens VideoFullscreen, but only when Common.Video_Url is non-empty.
 */
package gps.toanthangtracking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.VideoView;

public class FullScreenMediaController extends MediaController{
    private VideoView _videoView;
    private ImageButton fullScreen;
    private Activity _activity;
    /**
     * "y" means this controller sits in the full-screen screen; any other value means the normal
     * view.
     */
    private String isFullScreen = "";

    public FullScreenMediaController(Context context, Activity activity, VideoView videoView, String _isFullScreen)
    {
        super(context);
        _videoView = videoView;
        _activity = activity;
        isFullScreen = _isFullScreen;
    }

    @Override
    public void setAnchorView(View view)
    {
        // The parent builds its own control layout here, so the button is added afterwards. Each
        // call adds another ImageButton.
        super.setAnchorView(view);

        fullScreen = new ImageButton(super.getContext());

        // Pins the button to the right, 25 px from the top and 80 px from the right edge.
        FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        frameParam.gravity = Gravity.RIGHT;
        frameParam.topMargin = 25;
        frameParam.rightMargin = 80;
        addView(fullScreen, frameParam);
        if("y".equals(isFullScreen))
            fullScreen.setImageResource(R.drawable.ic_fullscreen_exit_36);
        else
            fullScreen.setImageResource(R.drawable.ic_fullscreen_36);
        fullScreen.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                try {
                    if("y".equals(isFullScreen)) {
                        if(Common.isLiveOrPlayback == 1)
                            new Common().CloseRTMP(_activity);
                        _activity.finish();
                    }
                    else {
                        if(Common.Video_Url.length() > 0) {
                            Intent intent = new Intent(getContext(), VideoFullscreen.class);
                            _activity.startActivity(intent);
                        }
                    }
                } catch (Exception ex) {}
            }
        });
    }
}
