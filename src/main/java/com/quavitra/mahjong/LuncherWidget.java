/*
 * Home-screen widget provider whose single button opens MainActivity through a launcher-style main
 * intent. onUpdate builds one RemoteViews through buildUpdate, which attaches the PendingIntent
 * from getLaunchPendingIntent to the button, and then pushes those views to each widget id.
 */
package com.quavitra.mahjong;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class LuncherWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {

        final int N = appWidgetIds.length;

        // The id argument does not change the views, so one RemoteViews built with -1 is pushed to
        // every id in the loop.
        RemoteViews updateViews = buildUpdate(context, -1);

        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            appWidgetManager.updateAppWidget(appWidgetId, updateViews);
        }
    }

    static RemoteViews buildUpdate(Context context, int appWidgetId) {
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget);

        PendingIntent btnPendingIntent = getLaunchPendingIntent(context, appWidgetId);
        updateViews.setOnClickPendingIntent(R.id.btn, btnPendingIntent);

        return updateViews;
    }

    private static PendingIntent getLaunchPendingIntent(Context context, int appWidgetId) {
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);

        launchIntent.setClass(context, MainActivity.class);
        launchIntent.addCategory(
                Intent.CATEGORY_LAUNCHER);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent matching request code 0 and this
        // intent before a new one is made.
        return PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

}
