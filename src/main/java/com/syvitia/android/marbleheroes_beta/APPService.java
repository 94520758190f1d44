/*
 * Runs a background service that posts one reusable notification, either at most once during the
 * noon hour or after a wait time that arrives by broadcast. onCreate registers a receiver for the
 * sAction broadcast, onStartCommand builds the notification and starts one polling thread, and
 * that thread calls checkMessage once a minute. The receiver's SetNextNotice and the thread's
 * checkMessage share lastCheckTime and waitTime, both in seconds, and are synchronized so they
 * don't interleave. onDestroy unregisters the receiver and stops the thread.
 */
package com.syvitia.android.marbleheroes_beta;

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
	
	/**
	 * A broadcast with this action carries an int extra "wait_time", in seconds, that sets the
	 * next notice.
	 */
	public static String sAction = "Refresh Time";
	
	public String title = "Marble Heroes";
	public String content = "Stamina is full, come to combat.";
	
	/**
	 * Seconds to wait after lastCheckTime before notifying; 0 means the daily noon rule applies
	 * instead.
	 */
	public long waitTime = 0;
	/**
	 * Epoch seconds of the last reset or notification; checkMessage measures its delta from here.
	 */
	public long lastCheckTime = 0;
	
	private MessageThread messageThread	= null;
	private Intent messageIntent = null;
	private PendingIntent messagePendingIntent = null;
	/**
	 * A fixed ID means each notify replaces the earlier notification instead of adding another.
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
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(sAction);
        // Unregistered in onDestroy, so the receiver lives only as long as the service.
        registerReceiver(receiver, intentFilter);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Each start resets the reference time, so the noon rule can't fire within an hour of a
		// start.
		lastCheckTime = Calendar.getInstance().getTimeInMillis() / 1000;

		// Rebuilt on every start; checkMessage only sets its text, intent and time before posting
		// it.
		messageNotification = new Notification();
		messageNotification.icon = R.drawable.app_icon;
		messageNotification.tickerText = title + "\n" + content;
		messageNotification.defaults = Notification.DEFAULT_SOUND;
		messageNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		messageNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Tapping the notification opens MainActivity as a launcher entry.
		messageIntent = new Intent(this, MainActivity.class);
		messageIntent.setAction(Intent.ACTION_MAIN);
		messageIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		messagePendingIntent = PendingIntent.getActivity(this, 0, messageIntent, 0);

		// Later start commands reuse the running thread instead of starting another.
		if (messageThread == null) {
			messageThread	= new MessageThread();
			messageThread.isRunning	= true;
			messageThread.start();
		}

		return super.onStartCommand(intent, flags, startId);
			
	}

	@Override
	public void onDestroy() {

		unregisterReceiver(receiver);
		if (messageThread != null) {
			// Clearing the flag ends the loop, and the interrupt cuts short the minute-long sleep
			// so the thread exits promptly.
			messageThread.isRunning	= false;
			messageThread.interrupt();
		}
		super.onDestroy();

	}
	
	public class APPReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(sAction.equals(action)) {
            	
            	// Replaces any pending wait with this one, counted from now.
            	int wait_time = intent.getExtras().getInt("wait_time");
            	SetNextNotice(wait_time);
            	
            }
        }
    }

	class MessageThread extends Thread	{

		public boolean isRunning	= true;

		@Override
		public void run() {

			while(isRunning)	{

				try {

					// The sleep comes first, so the first check runs a minute after the thread
					// starts.
					Thread.sleep(60 * 1000);
					checkMessage();

				}	catch(Exception ex) {

					// Exceptions, including the interrupt from onDestroy, are logged and the loop
					// then re-tests isRunning.
					ex.printStackTrace();

				}

			}

		}

	}
	
	/**
	 * Example: waitTime 300, lastCheckTime 1000, curTime 1300 gives deltaTime 300, which meets
	 * waitTime, so it posts. With waitTime 0 it posts only while the hour is 12 and more than 3600
	 * seconds have passed.
	 */
	public synchronized void checkMessage() {
		
		Log.v("checkMessage", String.valueOf(lastCheckTime) + " | " + String.valueOf(waitTime));
		
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		
	  
		long curTime = cal.getTimeInMillis(); // Get UTC timestamp
		curTime /= 1000; // Convert UTC timestamp with milliseconds into seconds.
		long deltaTime = Math.abs(curTime - lastCheckTime);

		if((waitTime == 0 && hour == 12 && deltaTime > 3600) || (waitTime != 0 && deltaTime >= waitTime)) {

			// Resetting both means the next notice waits for the noon rule unless another
			// broadcast sets a wait.
			lastCheckTime = curTime;
			waitTime = 0;
			
			messageNotification.setLatestEventInfo(this, title, content, messagePendingIntent);
			messageNotification.when = System.currentTimeMillis();
			messageNotificationManager.notify(messageNotificationID, messageNotification);
			
		}
		
	}
	
	/**
	 * Restarts the countdown from now; a wait_time of 0 switches back to the noon rule.
	 */
	public synchronized void SetNextNotice(int wait_time) {
		
		lastCheckTime = Calendar.getInstance().getTimeInMillis() / 1000;
		waitTime = wait_time;
		
	}
	
}
