/*
 * Rebuilds the station table on a StationDatabaseUpdater thread and exposes its progress to a
 * bound client through the binder. A client binds, takes the service from the binder, calls
 * updateStart and then polls done, getContentLength and getUpdateProgress. The updater posts
 * messages to an UpdateHandler, which closes the helper and stops the service once the updater
 * reports done. When started rather than only bound, on API 26 and later it also runs in the
 * foreground with a low-importance notification.
 */
package com.tallevo.altimeter;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

/**
 * Rebuilds the station table from the bundled list on a StationDatabaseUpdater thread. Bound by
 * StationListActivity, which polls the progress; when started, it runs in the foreground until
 * the update is done.
 */
public class StationDatabaseService extends Service {

    static final String CHANNEL_ID = "station_database";
    static final int NOTIFICATION_ID = 1;

    /**
     * Hands the client this very instance through getService, so calls go straight to the service
     * object.
     */
    private final IBinder binder = new StationDatabaseServiceBinder();
    StationDatabaseHelper helper;
    /**
     * Null until updateStart; each query method checks for null, so a client may poll before
     * starting and sees 0 and not done.
     */
    StationDatabaseUpdater updater;

    public class StationDatabaseServiceBinder extends Binder {
        StationDatabaseService getService() {
            return StationDatabaseService.this;
        }
    }

    /**
     * The updater reports progress and completion alike; the service stops once it is done.
     */
    class UpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Progress messages pass through with no effect; once the updater reports done, the
            // helper is closed and the service drops its notification and stops.
            if (done()) {
                helper.close();
                stopForeground(true);
                stopSelf();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Notification channels and the builder that takes a channel id exist only from API 26, so
        // older devices skip the foreground step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.station_list), NotificationManager.IMPORTANCE_LOW));
            Notification notification = new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle(getString(R.string.station_list))
                    .build();
            startForeground(NOTIFICATION_ID, notification);
        }
        // START_NOT_STICKY: the system does not recreate the service after killing it, and a
        // recreated one would have no updater anyway.
        return START_NOT_STICKY;
    }

    public void updateStart() {
        // Each call replaces any earlier helper and updater. The writable database is handed over
        // before start because the updater thread writes into it.
        helper = new StationDatabaseHelper(this);
        updater = new StationDatabaseUpdater(this, new UpdateHandler());
        updater.setDatabase(helper.getWritableDatabase());
        updater.start();
    }

    public boolean done() {
        return (updater != null) && updater.done();
    }

    public int getContentLength() {
        return (updater == null) ? 0 : updater.getContentLength();
    }

    public int getUpdateProgress() {
        return (updater == null) ? 0 : updater.getUpdateProgress();
    }
}
