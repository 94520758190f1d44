/*
 * Keeps a reminder notification that opens MainActivity. A MessageThread started from
 * onStartCommand wakes every minute and calls checkMessage. checkMessage sends once the seconds
 * since lastCheckTime reach waitTime, or at noon when no wait is set. A broadcast with action
 * sAction resets that countdown through APPReceiver and SetNextNotice. Both methods are
 * synchronized, so the thread and the receiver never interleave their updates.
 */
package com.syvitia.android.marbleheroes;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;

public class APPService extends Service {
	 public static String sAction = "Refresh Time";
	 public String title = "Marble Heroes";
	 public String content = "Stamina is full, come to combat.";
	 /**
	  * Seconds to wait from lastCheckTime; 0 selects the noon rule.
	  */
	 public long waitTime = 0;
	 public long lastCheckTime = 0;
	 
	 private MessageThread messageThread = null;
	 private Intent messageIntent = null;
	 private PendingIntent messagePendingIntent = null;
	 /**
	  * A fixed id, so each send replaces the previous notification.
	  */
	 private int messageNotificationID = 1000;
	 private Notification messageNotification = null;
	 private NotificationManager messageNotificationManager = null;
	 private APPReceiver receiver = null;
	 
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		receiver = new APPReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(sAction);
        registerReceiver(receiver, filter);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Calendar cal = Calendar.getInstance();
		lastCheckTime = cal.getTimeInMillis() / 1000;
		
		messageNotification = new Notification();
		messageNotification.icon = R.drawable.app_icon;
		messageNotification.tickerText = title + "\n" + content;
		messageNotification.defaults=Notification.DEFAULT_SOUND;
		messageNotification.flags|=Notification.FLAG_AUTO_CANCEL;
		messageNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
		messageIntent = new Intent(this, MainActivity.class);
		messageIntent.setAction(Intent.ACTION_MAIN);
		messageIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		messagePendingIntent = PendingIntent.getActivity(this, 0, messageIntent, 0);
		
		// One polling thread serves every start command; onDestroy stops it.
		if (messageThread == null) {
			messageThread = new MessageThread();
			messageThread.isRunning = true;
			messageThread.start();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		if (messageThread != null) {
			messageThread.isRunning = false;
			// The interrupt cuts the minute sleep short; the exception is caught, and the loop
			// then sees isRunning false.
			messageThread.interrupt();
		}
		super.onDestroy();
	}
	
	public synchronized void checkMessage() {
		Log.v("checkMessage", String.valueOf(lastCheckTime) + " | " + String.valueOf(waitTime));
		
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		boolean isSend = false;
		long curTime = cal.getTimeInMillis() / 1000;
		// abs keeps the gap positive if the clock moved back.
		long deltaTime = Math.abs(curTime - lastCheckTime);
		if (waitTime == 0) {
			// Noon rule: it sends during hour 12 only if more than 3600 s have passed since the
			// last send, so at most once per noon; a send at 12:00 resets lastCheckTime and blocks
			// the rest of that hour.
			if (hour == 12 && deltaTime > 3600) {
				isSend = true;
			}
		} else {
			// Example: SetNextNotice(1800) at 14:00 sends at the first minute check from 14:30 on,
			// then waitTime returns to 0.
			if (deltaTime >= waitTime) {
				isSend = true;
			}
		}
		if (isSend) {
			lastCheckTime = curTime;
			waitTime = 0;
			
			messageNotification.setLatestEventInfo(this, title, content, messagePendingIntent);
			messageNotification.when = System.currentTimeMillis();
			messageNotificationManager.notify(messageNotificationID, messageNotification);
		}
	}
	
	/**
	 * Restarts the countdown from now with wt seconds.
	 */
	public synchronized void SetNextNotice(int wt) {
		Calendar cal = Calendar.getInstance();
		lastCheckTime = cal.getTimeInMillis() / 1000;
		waitTime = wt;
	}
	
	public class APPReceiver extends BroadcastReceiver {
	    
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        if (sAction.equals(intent.getAction())) {
	           int time = intent.getExtras().getInt("wait_time");
	           SetNextNotice(time);
	        }
	    }
	}
	
	class MessageThread extends Thread{
    	public boolean isRunning = true;
 
    	@Override
    	public void run() {
    		while (isRunning) {
    			try {
    				// Sleeps first, so the first check comes a minute after start.
    				sleep(60000);
    				checkMessage();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    	}
    }
}
