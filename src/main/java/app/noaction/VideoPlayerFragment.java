package app.noaction;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.app.NavUtils;

import com.calmetec.rrms.R;

import org.json.JSONObject;

/**
 * Plays the URL that EventRecordsFragment leaves in AppState's message. This fragment makes no
 * requests itself.
 */
public class VideoPlayerFragment extends RequestFragment {

    VideoView videoView;
    
    /**
     * Nothing is requested here, so there are no responses to handle.
     */
    @Override
    protected void onResponse(JSONObject results, Boolean ok, String msg) {
        
    }
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (NavUtils.getParentActivityName(getActivity()) != null) {
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_videoplayer, parent, false);  
        videoView = (VideoView)v.findViewById(R.id.videoView); 
        
        try {
            String url = AppState.getInstance().getVideoUrl();
            // A failure while setting up the video is logged and passed on to the toast below. The
            // view is still returned, but no video is set.
            try {
                MediaController mediaController = new MediaController(getActivity());
                // The controls are anchored to the video view so they appear over it.
                mediaController.setAnchorView(videoView);    
                Uri video = Uri.parse(url);    
                videoView.setMediaController(mediaController);    
                videoView.setVideoURI(video);
            } catch (Exception ex) {
                Log.e("Error", ex.getMessage());
                ex.printStackTrace();
                throw ex;
            }      
            
            videoView.requestFocus();
            // start playback as soon as the stream is ready
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {        
                    videoView.start();
                }
            });
        } catch (Exception ex) {
            // Any startup failure is shown to the user, and the layout is still returned.
            Toast.makeText(getActivity(), "Video View Startup Error.\r\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        
        return v;
    }

}
