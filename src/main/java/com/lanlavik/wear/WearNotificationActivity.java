/*
 * postBeat issues a watch notification for a beat. Its display intent opens this activity with the
 * beat in a bundle, and its "open on phone" action relaunches the activity carrying a confirmation
 * intent. When created, the activity shows the bundled beat and starts the confirmation if one is
 * present. When the confirmation returns, the activity posts to OPEN_MOBILE_ACTIVITY_URI through
 * Sync. A handler runnable refreshes the relative time label every second while the activity is
 * resumed. Sync connects in onCreate and onResume and disconnects in onPause and onStop.
 */
package com.lanlavik.wear;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.wearable.activity.ConfirmationActivity;
import android.widget.TextView;

import com.lanlavik.R;
import com.lanlavik.common.Beat;
import com.lanlavik.common.Constants;
import com.lanlavik.common.Sync;
import com.lanlavik.common.Util;

/**
 * Displays current heart rate reading on the watch.
 */
public class WearNotificationActivity extends Activity {
    private static final String TAG = "HeartWearNotificationActivity";

    /**
     * A fixed id makes each new beat replace the previous notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1002;
    /**
     * Serves as both the PendingIntent request code for the action and the activity request code
     * checked in onActivityResult.
     */
    private static final int START_MOBILE_ACTIVITY = 1003;
    private static final String EXTRA_BEAT = "beat";
    private static final String EXTRA_CONFIRM = "confirm";

    private Sync mSync;

    private TextView mTimestampView;
    private TextView mHeartRateView;

    private Beat mBeat;
    private Handler mHandler;

    /**
     * Reposts itself every 1000 ms until onPause removes it.
     */
    Runnable mTimestampUpdater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notification_card);
        mTimestampView = findViewById(R.id.timestamp);
        mHeartRateView = findViewById(R.id.bpm);

        mSync = new Sync(this, "WearNotificationActivity", false);
        mSync.connect();

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(EXTRA_BEAT)) {
            showBeat(Beat.fromBundle(intent.getBundleExtra(EXTRA_BEAT)));
        }
        // The "Open on phone" action confirms here first; its result opens the phone's screen.
        if (intent != null && intent.hasExtra(EXTRA_CONFIRM)) {
            // The confirmation runs first; whatever result it returns, onActivityResult then asks
            // the phone to open its activity.
            startActivityForResult(intent.getParcelableExtra(EXTRA_CONFIRM),
                    START_MOBILE_ACTIVITY);
        }

        mHandler = new Handler();
        mTimestampUpdater = new Runnable() {
            @Override
            public void run() {
                updateTimestamp();
                mHandler.postDelayed(mTimestampUpdater, 1000);
            }
        };
        mHandler.postDelayed(mTimestampUpdater, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        mSync.disconnect();
        mHandler.removeCallbacks(mTimestampUpdater);
    }

    @Override
    public void onResume() {
        super.onResume();
        mSync.connect();
        mHandler.postDelayed(mTimestampUpdater, 0);
    }

    /**
     * Disconnects from the data layer when the Activity stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mSync.disconnect();
    }

    public void updateTimestamp() {
        if (mBeat != null) {
            // Long division truncates to whole seconds before rounding, so 7,900 ms gives 7.
            int secondsAgo = Math.round((System.currentTimeMillis() - mBeat.mTimestamp) / 1000);
            // For example, 130 s shows "2 mins ago", 90 s "1 min ago", 30 s "30 secs ago", and 3 s
            // or a negative age from clock skew shows "just now".
            if (secondsAgo >= 120) {
                mTimestampView.setText(String.format("%d mins ago", secondsAgo / 60));
            } else if (secondsAgo >= 60) {
                mTimestampView.setText("1 min ago");
            } else if (secondsAgo <= 5) {
                mTimestampView.setText("just now");
            } else {
                mTimestampView.setText(String.format("%d secs ago", secondsAgo));
            }
        }
    }

    public void showBeat(Beat beat) {
        // Non-positive rates are ignored, so the views keep the previous beat.
        if (beat.mHeartRate > 0) {
            mBeat = beat;
            // %.0f rounds the rate to a whole number, so 71.6 shows as 72.
            mHeartRateView.setText(String.format("%.0f", beat.mHeartRate));
            updateTimestamp();
        }
    }

    public static void postBeat(Context context, Beat beat) {
        // Covers the -1 rate that the reader reports when no reading arrived.
        if (beat.mHeartRate <= 0) {
            // Don't bother posting beats with no successful reading.
            return;
        }

        // Intent for showing the notification that pops up on the watch when a beat is observed.
        Intent viewIntent = new Intent(context, WearNotificationActivity.class);
        viewIntent.putExtra(EXTRA_BEAT, beat.toBundle());
        // Request code 0 reuses the same PendingIntent each time, and FLAG_UPDATE_CURRENT replaces
        // its extras so the card shows the newest beat.
        PendingIntent viewPendingIntent = PendingIntent.getActivity(context,
                0, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent confirmIntent = new Intent(context, ConfirmationActivity.class);
        confirmIntent.putExtra(
            ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.OPEN_ON_PHONE_ANIMATION);
        Intent openOnPhoneIntent = new Intent(context, WearNotificationActivity.class)
            .putExtra(EXTRA_CONFIRM, confirmIntent);
        // With flags 0, an existing matching PendingIntent is reused as it is; its extras never
        // change, so this is harmless.
        PendingIntent startMobileIntent = PendingIntent.getActivity(context,
            START_MOBILE_ACTIVITY, openOnPhoneIntent, 0);

        // The display intent renders this activity inside the notification card at a custom height
        // of 92 dp.
        NotificationCompat.WearableExtender wearExtender = new NotificationCompat.WearableExtender()
                .setBackground(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.background))
                .setCustomContentHeight(Util.dpToPixel(92, context))
                .setDisplayIntent(viewPendingIntent)
                ;

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.heart_ai)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.heart_ai))
                        .setContentText("Heart Rate " + Math.round(beat.mHeartRate) + "bpm")
                        .setPriority(NotificationCompat.PRIORITY_MIN)
                        .addAction(R.drawable.common_full_open_on_phone,
                                context.getText(R.string.common_open_on_phone),
                                startMobileIntent)
                        .extend(wearExtender);

        // Get an instance of the NotificationManager service
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Build the notification and issues it with notification manager.
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the confirmation request triggers the phone message; the result code is not
        // checked.
        if (requestCode == START_MOBILE_ACTIVITY) {
            startMobileActivity();
        }
    }

    private void startMobileActivity() {
        // The post carries no data; the URI alone tells the phone what to do.
        mSync.post(Constants.OPEN_MOBILE_ACTIVITY_URI, null, null);
    }
}
