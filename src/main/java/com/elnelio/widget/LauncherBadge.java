/*
 * Shows an unread count on the launcher icon, together with a notification that opens
 * WelcomeActivity when tapped. setBadgeCount clamps the count to 0..99 and then picks a path by
 * device manufacturer. On the vendor path, sendToXiaoMi attaches the count to the notification
 * through reflection, and falls back to a broadcast if reflection fails. On all other devices, a
 * notification is posted only for a positive count, and ShortcutBadger receives the count. Both
 * notification paths use id 1, so a new post replaces the previous one. resetBadgeCount goes
 * through the same flow with count 0.
 */
package com.elnelio.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.elnelio.R;
import com.elnelio.WelcomeActivity;

import java.lang.reflect.Field;

import me.leolin.shortcutbadger.ShortcutBadger;

public class LauncherBadge {
    public static void setBadgeCount(Context context, String from, String msg,
            Uri alart, int count) {
        // Counts at or below zero become 0 and larger counts are capped at 99: -3 gives 0 and 150
        // gives 99.
        if (count <= 0) {
            count = 0;
        } else {
            count = Math.max(0, Math.min(count, 99));
        }
        // The manufacturer string is compared case-insensitively and selects the vendor-specific
        // path.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            sendToXiaoMi(context, from, msg, alart, count);
        } else {
            // A count of 0 posts no notification, but 0 is still passed to ShortcutBadger.
            if (count > 0) {
                notification(context, from, msg, alart, count);
            }
            ShortcutBadger.with(context).count(count);
        }
    }

    private static void notification(Context context, String from, String msg,
            Uri alart, int count) {
        // alart can be null
        // Initialize Notification service
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context);

        // prepare intent which is triggered if the notification is tapped
        Intent intent = new Intent(context, WelcomeActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(context, 1, intent,
                1);

        // build notification
        builder.setTicker(from + " : " + msg);
        builder.setContentTitle(from);
        builder.setContentText(msg);
        builder.setNumber(count);
        builder.setContentIntent(pIntent);
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(
                context.getResources(), R.drawable.elnelio));
        int defaults = Notification.DEFAULT_VIBRATE;
        // The default sound flag is added only when no custom sound is given, so it does not
        // compete with the URI assigned to notification.sound below.
        if (alart == null) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        builder.setDefaults(defaults);
        builder.setLights(13562215, 100, 100);
        builder.setAutoCancel(true);
        builder.setOngoing(true);
        Notification notification = builder.build();
        // These LED fields are written directly on the built Notification, replacing the values
        // that setLights stored.
        notification.ledARGB = 0x00ff0000;
        notification.ledOnMS = 100;
        notification.ledOffMS = 100;
        // This assignment replaces every flag produced by build(), leaving only FLAG_SHOW_LIGHTS
        // and FLAG_AUTO_CANCEL.
        notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        if (alart != null) {
            notification.sound = alart;
        }
        // Id 1 is shared with sendToXiaoMi, so either path replaces a notification posted by the
        // other.
        notificationManager.notify(1, notification);
    }

    private static void sendToXiaoMi(Context context, String from, String msg,
            Uri alart, int count) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        // The flag starts true and only the catch block clears it, so the finally block posts or
        // cancels only after every reflection step succeeded.
        boolean isMiUIV6 = true;
        int defaults = Notification.DEFAULT_VIBRATE;
        if (alart == null) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context);
            // Prepare intent which is triggered if the notification is tapped
            Intent notificationIntent = new Intent(context,
                    WelcomeActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
                    notificationIntent, 1);
            builder.setTicker(from + " : " + msg);
            builder.setContentTitle(from);
            builder.setContentText(msg);
            builder.setNumber(count);
            builder.setContentIntent(pendingIntent);
            builder.setSmallIcon(R.drawable.notification_icon);
            builder.setLargeIcon(BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.notification_icon));
            builder.setAutoCancel(true);
            builder.setDefaults(defaults);
            builder.setOngoing(true);
            notification = builder.build();
            notification.ledARGB = 13562215;
            notification.ledOnMS = 100;
            notification.ledOffMS = 100;
            notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
            if (alart != null) {
                notification.sound = alart;
            }
            // Reflection creates an instance of the vendor notification class, sets its private
            // messageCount field to count, and stores it in the notification's public
            // extraNotification field. Any missing class or field throws and leads to the catch
            // block.
            Class<?> miuiNotificationClass = Class
                    .forName("android.app.MiuiNotification");
            Object miuiNotification = miuiNotificationClass.newInstance();
            Field field = miuiNotification.getClass().getDeclaredField(
                    "messageCount");
            field.setAccessible(true);
            field.set(miuiNotification, count);
            field = notification.getClass().getField("extraNotification");
            field.setAccessible(true);
            field.set(notification, miuiNotification);
        } catch (Exception e) {
            isMiUIV6 = false;
            // Fallback: a broadcast carries the count and the component name of this app's
            // launcher activity.
            Intent localIntent = new Intent(
                    "android.intent.action.APPLICATION_MESSAGE_UPDATE");
            localIntent
                    .putExtra(
                            "android.intent.extra.update_application_component_name",
                            context.getPackageName() + "/"
                                    + getLauncherClassName(context));
            localIntent.putExtra(
                    "android.intent.extra.update_application_message_text",
                    count);
            context.sendBroadcast(localIntent);
        } finally {
            // If building threw before notification was assigned, notification stays null and
            // nothing is posted or cancelled.
            if (notification != null && isMiUIV6) {
                // A count of 0 cancels notification 1, so a reset also removes the notification on
                // this path.
                if (count <= 0) {
                    notificationManager.cancel(1);
                } else {
                    notificationManager.notify(1, notification);
                }
            }
        }
    }

    public static void resetBadgeCount(Context context) {
        // With count 0, no notification is shown on any path, so the empty title and text are
        // never displayed.
        setBadgeCount(context, "", "", null, 0);
    }

    /**
     * Finds this package's MAIN/LAUNCHER activity through the PackageManager and returns its fully
     * qualified class name.
     */
    private static String getLauncherClassName(Context context) {
        PackageManager localPackageManager = context.getPackageManager();
        Intent localIntent = new Intent("android.intent.action.MAIN");
        localIntent.setPackage(context.getPackageName());
        localIntent.addCategory("android.intent.category.LAUNCHER");
        ResolveInfo localResolveInfo = localPackageManager.resolveActivity(
                localIntent, 65536);
        // If the first lookup finds nothing, it is retried with flags 0.
        if (localResolveInfo == null) {
            localResolveInfo = localPackageManager.resolveActivity(localIntent,
                    0);
        }
        return localResolveInfo.activityInfo.name;
    }
}
