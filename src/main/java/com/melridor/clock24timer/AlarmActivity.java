/*
 * Full-screen alarm screen that also shows over the lock screen. It cancels the notification named
 * by the launching intent's source extra, shows one image that closes the screen when tapped, and
 * repeats an alarm sound while visible. onStart builds a new sound pool and a background thread
 * that first waits for the sample to load, then plays it every 3 seconds. onStop and the tap clear
 * the shared volatile playing flag, which that thread polls before it stops and releases its pool.
 */
package com.melridor.clock24timer;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melridor.clock24timer.util.NotificationHelper;

public class AlarmActivity extends AppCompatActivity {
    /**
     * Volatile because the UI thread writes these fields and the sound thread reads them.
     */
    private volatile SoundPool soundPool;
    private int soundId;
    private volatile boolean playing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setVolumeControlStream(AudioManager.STREAM_ALARM);

        Intent intent = getIntent();
        // The source strings match those AlarmReceiver puts in this extra; any other value cancels
        // nothing.
        String fired = intent.getStringExtra("extra_source_event");
        if ("source_alarm".equals(fired)) {
            NotificationHelper.cancelAlarmNotification(this);
        } else if ("source_timer".equals(fired)) {
            NotificationHelper.cancelTimerNotification(this);
        }

        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.time_is_up);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish only schedules closing, so the flag is cleared here too rather than
                // waiting for onStop.
                finish();
                playing = false;
            }
        });
        playing = false;

        setContentView(imageView);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Guards against starting a second pool and thread while playing is still set.
        if (!playing) {
            // One stream of the alarm type; load is asynchronous and returns the sample id at
            // once.
            soundPool = new SoundPool(1, AudioManager.STREAM_ALARM, 0);
            soundId = soundPool.load(this, R.raw.alarm, 1);
            playing = true;
            new Thread() {
                // Each thread keeps the pool it was started with, so one started again after a
                // quick stop and start does not take over the new pool.
                private final SoundPool soundPool = AlarmActivity.this.soundPool;

                @Override
                public void run() {
                    // play returns 0 until the sample finishes loading, so this polls every 300 ms
                    // at zero volume, and the loop ends once a play succeeds.
                    try {
                        while (soundPool == null || soundPool.play(soundId, 0f, 0f, 0, 0, 1f) == 0) Thread.sleep(300);
                    } catch (InterruptedException ie) {
                        if (soundPool != null) soundPool.release();
                        return;
                    }
                    soundPool.play(soundId, 1f, 1f, 0, 0, 1f);
                    // The thread owns the pool and releases it itself once onStop or a tap clears
                    // playing, or a new start replaces the pool, so it stops at most about 3
                    // seconds later.
                    while (true) {
                        if (!playing || AlarmActivity.this.soundPool != soundPool) {
                            if (soundPool != null) soundPool.release();
                            return;
                        }
                        try {
                            Thread.sleep(3000);
                            soundPool.play(soundId, 1f, 1f, 0, 0, 1f);
                        } catch (InterruptedException ie) {
                            if (soundPool != null) soundPool.release();
                            return;
                        }
                    }
                }
            }.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        playing = false;
    }
}
