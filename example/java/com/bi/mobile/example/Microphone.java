package com.bi.mobile.example;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The device's part of a recording (robolectric.properties names it for every run): once the
 * recorder starts, the sound is in the output file, and the media player knows it (3 s).
 */
@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {

    @Implementation
    @Override
    protected void start() {
        super.start();
        try {
            Files.write(new File(getOutputPath()).toPath(), "#!AMR\n".getBytes());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(getOutputPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }
}
