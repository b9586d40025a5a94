/*
 * Hosts the soundboard: on first creation it puts one Tab1 fragment into the content view, and its
 * single MediaPlayer field holds the sound now playing, replaced on every tap.
 */
package com.oblatra.drphilsoundboard;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.oblatra.drphilsoundboard.tabs.Tab1;

public class MainActivity extends AppCompatActivity {

    MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from the saved state, so adding one only
        // when the bundle is null keeps a single Tab1.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Tab1()).commit();
        }
    }

    /**
     * Called by Tab1's grid when a button is tapped: plays Tab1.soundfiles[position], releasing
     * the player of the sound before.
     */
    public void TabOneItemClicked(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(this, Tab1.soundfiles[position]);
        mediaPlayer.start();
    }
}
