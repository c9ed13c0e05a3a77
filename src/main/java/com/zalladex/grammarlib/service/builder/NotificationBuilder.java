/*
 * Base class for notifications that post under a per-instance id on one shared channel. A subclass
 * implements create, whose boolean result NotificationBuilderService uses to stop trying other
 * notifications. It calls buildNotification with a title, HTML text and a back stack for the tap
 * target. buildNotification gets the manager from createNotificationManager, which registers the
 * channel on Android O and later.
 */
package com.zalladex.grammarlib.service.builder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import android.text.Html;

import com.zalladex.grammarlib.R;

public abstract class NotificationBuilder {

	protected Context context;
	/**
	 * Used both as the notify id and as the PendingIntent request code. Posting again with the
	 * same id replaces the shown notification and updates its tap intent.
	 */
	private int notificationId;

	private static final String CHANNEL_ID = "GRAMMAR_CHNL_1";
	private static final String CHANNEL_NAME = "GRAMMAR_CHNL";

	public NotificationBuilder(Context context, int notificationId) {
		this.notificationId = notificationId;
		this.context = context;
	}

	public abstract boolean create();

	public void buildNotification(String title, String text, TaskStackBuilder stackBuilder) {
		NotificationManager notificationManager = createNotificationManager();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
		// setAutoCancel dismisses the notification when it is tapped. The text is parsed as HTML,
		// so markup in it is rendered rather than shown as text.
		builder.setContentTitle(title)
				.setAutoCancel(true)
				.setColor(context.getResources().getColor(R.color.button2_color))
				.setContentText(Html.fromHtml(text))
				.setSmallIcon(R.drawable.ic_stat_notification_icon_grammar)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));

		// The stack builder supplies the activity back stack that opens on tap.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setContentIntent(resultPendingIntent);

		notificationManager.notify(notificationId, builder.build());
	}

	public NotificationManager createNotificationManager() {
		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// only for Android O and above. NOOP otherwise
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists with this id only refreshes its name, so
			// calling this on every build does not add channels.
			NotificationChannel chan = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
			notificationManager.createNotificationChannel(chan);
		}
		return notificationManager;
	}

}
