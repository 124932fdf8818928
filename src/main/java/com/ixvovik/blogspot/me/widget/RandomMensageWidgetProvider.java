/*
 * Fills each instance of this home-screen widget with a random phrase from MensagemRandomica and
 * wires three taps. One tap opens the main drawer activity, one hands the shown phrase to the
 * FacebookLogin activity, and one broadcasts an update back to this provider. Each pass through
 * onUpdate draws a fresh phrase for each widget, so tapping update re-runs the loop and replaces
 * the phrases.
 */
package com.ixvovik.blogspot.me.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.ixvovik.blogspot.me.R;
import com.ixvovik.blogspot.me.util.MensagemRandomica;

public class RandomMensageWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Loops over every widget ID registered for this provider, not only the appWidgetIds
		// passed in, so any update refreshes all instances.
		int[] allWidgetIds = appWidgetManager
				.getAppWidgetIds(new ComponentName(context,
						RandomMensageWidgetProvider.class));

		for (int widgetId : allWidgetIds) {
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout);
			// Drawn inside the loop, so widgets may show different phrases; the same string is
			// displayed and attached to the share intent.
			String mensagem = new MensagemRandomica().retornaFraseRandomica(context);

			Intent intentAbrirApp = new Intent(Intent.ACTION_MAIN, null);
			intentAbrirApp.addCategory(Intent.CATEGORY_LAUNCHER);
			intentAbrirApp.setComponent(new ComponentName(
					"com.ixvovik.blogspot.me",
					"com.ixvovik.blogspot.me.ActivityMainDrawer"));
			// Starts the activity in a new task, since it is launched from the home screen rather
			// than from an activity.
			intentAbrirApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			remoteViews.setOnClickPendingIntent(R.id.launcher, PendingIntent
					.getActivity(context, 0, intentAbrirApp, 0));

			// Share the message currently shown on the widget
			Intent intentCompartilhar = new Intent(Intent.ACTION_MAIN, null);
			intentCompartilhar.addCategory(Intent.CATEGORY_LAUNCHER);
			intentCompartilhar.putExtra("facebook", mensagem);
			intentCompartilhar.setComponent(new ComponentName(
					"com.ixvovik.blogspot.me",
					"com.ixvovik.blogspot.me.FacebookLogin"));
			intentCompartilhar.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// One request code per widget, so each widget's PendingIntent keeps its own phrase.
			remoteViews.setOnClickPendingIntent(R.id.share, PendingIntent
					.getActivity(context, widgetId, intentCompartilhar,
							PendingIntent.FLAG_UPDATE_CURRENT));

			Intent configIntent = new Intent(context,
					RandomMensageWidgetProvider.class);
			configIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			// With these IDs, the broadcast makes the system call onUpdate again, which draws new
			// phrases.
			configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
					appWidgetIds);

			PendingIntent configPendingIntent = PendingIntent.getBroadcast(
					context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.update,
					configPendingIntent);
			// The share view both displays the phrase and takes the share tap.
			remoteViews.setTextViewText(R.id.share, mensagem);
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}
	}
}
