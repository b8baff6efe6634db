/*
 * Downloads an optional banner image on a background thread, then posts a single notification that
 * opens the caller's intent. Control runs from execute to doInBackground and LoadBitmap, then back
 * on the main thread to onPostExecute and sendNotification. sendNotification calls createChannel
 * and GetPushSound to set up per-sound channels before posting through getManager. debugLog
 * collects failure notes along the way. Icons and color depend on static fields of
 * MyFirebaseMessagingService, which must already be set.
 */
package com.NorriRen.Admin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;
import androidx.core.app.NotificationCompat;

import com.ZalvaZo.Susun.resources.R;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * The String parameters are title, body, image URL and sound type. The Bitmap result may be null
 * and is passed to onPostExecute.
 */
class NotificationAsync extends AsyncTask<String, Void, Bitmap> {

    /**
     * Newline-prefixed notes are appended here when the image load fails or the text-style
     * fallback is used.
     */
    private String debugLog;
    private final Context ctx;
    private final Intent intent;
    /**
     * The whole message is kept so sendNotification can read its data map directly instead of the
     * execute arguments.
     */
    private final RemoteMessage data;
    private static final String TAG = "FirebaseMsgService";

    public NotificationAsync(Context ctx, Intent intent, RemoteMessage data) {
        this.ctx = ctx;
        this.intent = intent;
        this.data = data;
        Log.d(TAG, "NotificationAsync Init");
        debugLog = "";
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        Log.d(TAG,"doInBackground start");
        // Any URL or I/O failure, including a missing image URL, makes LoadBitmap return null,
        // which makes sendNotification fall back to the text style.
        return LoadBitmap(strings[2]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        Log.d(TAG,"onPostExecute start");
        try{
            // Notifications are posted only from Android N upward; on older versions the result is
            // dropped with just a log line.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                sendNotification(bitmap);
            }else{
                Log.d(TAG,"onPostExecute Error. SDK version : " + Build.VERSION.SDK_INT);
            }
        }catch (Exception e){
            Log.d(TAG,"onPostExecute Exception : " + e);
            e.printStackTrace();
        }

    }

    //OREO
    public void createChannel(String channelID) {
        Log.d(TAG,"createChannel channelID : " + channelID);

        // The id doubles as the user-visible name, and high importance allows the notification to
        // appear as a heads-up.
        NotificationChannel channel = new NotificationChannel(channelID,channelID,NotificationManager.IMPORTANCE_HIGH);

        channel.setDescription("Receive notification about new message.");
        channel.setLightColor(Color.WHITE);
        channel.enableLights(true);

        // Sets whether notifications posted to this channel appear on the lockscreen or not
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        // The durations are in milliseconds, alternating off and on: wait 100, then vibrate 400.
        channel.setVibrationPattern(new long[]{100,400});
        channel.enableVibration(true);
        // Android keeps the sound of a channel that already exists, so only the first creation
        // sets it and later calls leave it unchanged.
        channel.setSound(GetPushSound(ctx,channelID),null);

        getManager(ctx).createNotificationChannel(channel);
    }

    public void sendNotification(Bitmap banner) {
        Log.d(TAG,"sendNotification start");
        String title = data.getData().get("title");
        String body = data.getData().get("body");
        // The empty default keeps the switch below on message_0 when the key is absent.
        String soundType = "";

        if(data.getData().containsKey("soundtype")){
            soundType = data.getData().get("soundtype");
        }

        PendingIntent pendingIntent;

        // From Android S a PendingIntent needs an explicit mutability flag. Earlier versions use
        // FLAG_UPDATE_CURRENT so an existing PendingIntent takes the new intent's extras.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
            pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_MUTABLE);
        }else{
            pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder notificationBuilder = null;

            // Sound type "1" maps to message_1, "2" to message_2 and "3" to message_3; any other
            // value stays on message_0, which uses the default ringtone. All four channels are
            // created first so whichever one is picked exists.
            @Channel String channel = Channel.MESSAGE_0;
            createChannel(Channel.MESSAGE_0);
            createChannel(Channel.MESSAGE_1);
            createChannel(Channel.MESSAGE_2);
            createChannel(Channel.MESSAGE_3);

            switch (soundType){
                case "1":
                    channel = Channel.MESSAGE_1;
                    break;
                case "2":
                    channel = Channel.MESSAGE_2;
                    break;
                case "3":
                    channel = Channel.MESSAGE_3;
                    break;
            }

            // The large icon is decoded from the Resources that MyFirebaseMessagingService stored
            // before this task started.
            notificationBuilder = new Notification.Builder(ctx,channel)
                    .setLargeIcon(BitmapFactory.decodeResource(MyFirebaseMessagingService.resources, R.drawable.app_icon))
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

            // A decoded banner is shown as an expanded picture; without one, the body is shown as
            // expanded text instead.
            if (banner != null) {
                notificationBuilder.setStyle(new Notification.BigPictureStyle()
                        .setBigContentTitle(title)
                        .bigPicture(banner));
            } else {
                debugLog += "\n" + "Banner image load failed";
                notificationBuilder.setStyle(new Notification.BigTextStyle().bigText(body));
            }

            NotificationManager notificationManager = getManager(ctx);

            // The fixed id 1 means each new notification replaces the one this code posted before
            // it.
            notificationManager.notify(1, notificationBuilder.build());
        }
        else {
            Log.d(TAG,"Notification default");
            // Before O, NotificationCompat ignores the channel id, so sound, vibration, priority
            // and visibility are set on the notification itself.
            String channelID = "default";
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ctx,channelID)
                    .setColor(GetPackageColor(MyFirebaseMessagingService.packageName))
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setSound(alarmSound)
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationManager.IMPORTANCE_MAX)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setVibrate(new long[] { 1000, 1000})
                    .setVisibility(Notification.VISIBILITY_PUBLIC);

            if (banner != null) {
                notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                        .setBigContentTitle(title)
                        .bigPicture(banner));
            } else {
                debugLog += "\n" + "Banner image load failed";
                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
            }

            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(MyFirebaseMessagingService.resources, R.drawable.app_icon));
                notificationBuilder.setSmallIcon(R.drawable.ic_stat_name);
                getManager(ctx).notify(1, notificationBuilder.build());
            }else{
                notificationBuilder.setSmallIcon(R.drawable.app_icon);
                getManager(ctx).notify(1, notificationBuilder.build());
            }
        }
    }

    protected Bitmap LoadBitmap(String url) {
        Log.d(TAG,"LoadBitmap url : " + url);
        try {
            URL b_url = new URL(url);
            // HTTPS URLs go through HttpsURLConnection and all others through HttpURLConnection.
            // Both branches decode the stream into a Bitmap, which BitmapFactory returns as null
            // if the data is not a decodable image.
            if(b_url.getProtocol().equals("https")){
                HttpsURLConnection connection = (HttpsURLConnection) b_url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                return bitmap;
            }
            else{
                HttpURLConnection connection = (HttpURLConnection) b_url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                return bitmap;
            }
        } catch (MalformedURLException e) {
            Log.d(TAG, "LoadBitmap banner Img load failed. Error : " + e);
            debugLog += "\nMalformedURLException : " + e;
            e.printStackTrace();
        }catch (IOException e){
            Log.d(TAG, "LoadBitmap banner Img load failed. Error : " + e);
            debugLog += "\nIOException : " + e;
            e.printStackTrace();
        }
        return null;
    }

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({
            Channel.MESSAGE_0,
            Channel.MESSAGE_1,
            Channel.MESSAGE_2,
            Channel.MESSAGE_3,
            Channel.COMMENT,
            Channel.NOTICE,
    })

    public @interface Channel{
        String MESSAGE_0 = "message_0";
        String MESSAGE_1 = "message_1";
        String MESSAGE_2 = "message_2";
        String MESSAGE_3 = "message_3";
        String COMMENT = "comment";
        String NOTICE = "notice";
    }

    protected Uri GetPushSound(Context context, @NonNull String channel){
        switch (channel){
            case Channel.MESSAGE_1:
                return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                        + "://" + context.getPackageName() + "/" + R.raw.push_1);
            case Channel.MESSAGE_2:
                return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                        + "://" + context.getPackageName() + "/" + R.raw.push_2);

            case Channel.MESSAGE_3:
                return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                        + "://" + context.getPackageName() + "/" + R.raw.push_3);
        }
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    private NotificationManager getManager(Context ctx) {
        return (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns a fixed ARGB value, with the alpha in the high byte, for each listed package name,
     * and a separate fallback value for any other package.
     */
    private int GetPackageColor(String packageName)
    {
        int res;
        if( packageName.equals("com.ZalvaZo.Domino99")){
            res = 0x0F005BB4;
        }
        else if(packageName.equals("com.ZalvaZo.Holdem")){
            res = 0x0F005BB4;
        }
        else if(packageName.equals("com.NorriRen.Domino")){
            res = 0xFFD01A0F;
        }
        else if(packageName.equals("com.NorriRen.Tienlen")){
            res = 0xFFD01A0F;
        }
        else if(packageName.equals("com.bobpul.Domino")){
            res = 0xFF000000;
        }
        else if(packageName.equals("com.bobpul.len89")){
            res = 0xFF000000;
        }
        else if(packageName.equals("com.bobpul.Paikaeng")){
            res = 0x0F005BB4;
        }
        else
        {
            res = 0xF005BB4F;
        }

        return res;
    }
}
