/*
 * Turns a push broadcast into a local notification that reopens GOTit with the same intent, and
 * forwards the push type to a running UI. The "data" extra is parsed as JSON; "typeOfPush" stays 0
 * when absent or not numeric, and negative values show nothing. Any failure, such as a missing
 * extra, is silently dropped.
 */
package com.quarano;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.quarano.logic.requests.Requests;

import org.json.JSONObject;

public class GOTitReceiver extends BroadcastReceiver {
	
	public void onReceive(Context context, Intent intent) {
		try {
			JSONObject push = new JSONObject(intent.getExtras().get("data").toString());
			int typeOfPush = 0;
			try{
				typeOfPush = Integer.parseInt(push.getString("typeOfPush"));
			}catch(Exception e){}
            if (typeOfPush >= 0) {
				String text = "none";
                if(push.has("alert"))
                    text = push.getString("alert");
                intent.setClass(context, GOTit.class);
                Notification noti = new NotificationCompat.Builder(context)
						.setContentText(text)
						.setContentTitle("GOTit")
						.setSmallIcon(R.drawable.logo_white_g)
						.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.bell))
						.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT))
						.build();
				// Fixed id 1, so each new push replaces the previous notification.
				NotificationManagerCompat.from(context).notify(1, noti);
				if(GOTit.lastActivity!=null)
                	Requests.UPDATE_ON_NOTIFICATION.execute(typeOfPush);
			}
		} catch (Throwable e) {}
	}

}
