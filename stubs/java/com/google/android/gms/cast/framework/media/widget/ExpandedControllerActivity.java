// Stand-in for the Cast framework's ExpandedControllerActivity (the framework needs Google Play
// services): the full-screen view of what the current Cast session plays; it shows that media's
// title, and closes when nothing is being cast.
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

public class ExpandedControllerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        MediaInfo media = session == null ? null : session.getRemoteMediaClient().getMediaInfo();
        if (media == null) {
            finish();
            return;
        }
        TextView title = new TextView(this);
        title.setText(media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        setContentView(title);
    }
}
