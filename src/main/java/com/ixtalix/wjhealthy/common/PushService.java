/*
 * Keeps a socket.io connection open for the logged-in user and turns each "news" event into a
 * screen refresh or a system notification. The instance initializer builds the socket, onCreate
 * attaches the handler and connects, and onDestroy disconnects. Screens register through the
 * static setters. A RefreshListener whose onRefresh returns true suppresses the notification, and
 * consult messages also ask the AskListRefreshListener to reload. After each event the unread
 * messages are requested again.
 */
package com.ixtalix.wjhealthy.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.health.AskList;
import com.ixtalix.wjhealthy.activity.personal.Message;
import com.ixtalix.wjhealthy.commontools.utils.FileUtils;
import com.ixtalix.wjhealthy.service.OnResultListener;
import com.ixtalix.wjhealthy.service.UserService;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends Service {
	private UserService mService;
	private static RefreshListener mListener;
	private static AskListRefreshListener askListener;
	private Socket mSocket;
	{
		try {
			UserService.replace();
			if(Consts.userId != null){
				IO.Options options = new IO.Options();
				// forceNew makes socket.io open a fresh connection instead of reusing a cached
				// manager.
				options.forceNew = true;
				String URL = "http://203.0.113.10:" + getServePort() + "/?user_id="
						+ Consts.userId;
				mSocket = IO.socket(Consts.serverUrl(URL), options);
			}
		} catch (URISyntaxException e) {
		}
	}

	private int getServePort() {
		// Spreads users over five ports by id, so an id of "12" gives 28075 + 2 = 28077. A
		// non-numeric id makes Integer.valueOf throw NumberFormatException.
		return 28075+(Integer.valueOf(Consts.userId) % 5);
	}

	public static void setRefreshListener(RefreshListener listener){
		PushService.mListener = listener;
	}
	
	public static void setAskRefreshListener(AskListRefreshListener listener){
		PushService.askListener = listener;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Same condition as in the initializer, which is when mSocket was built.
		if(Consts.userId != null){
			mSocket.on("news", onNewMessage);
			mSocket.connect();
		}
	}

	
	private String getFile(String path){
		return FileUtils.encodeBase64File(path);
	}
	
	private void showNotification(JSONObject jsonObject){
		/**  Notification 消息推送 */
		try {
			JSONObject joContent = jsonObject.getJSONObject("content");
			JSONObject joExtend = joContent.getJSONObject("extend");
			String message = joContent.getString("message");
			Intent nIntent1;
			// Expects content.message and content.extend.function_type. A missing key raises
			// JSONException, which is printed, and no notification is posted.
			if ("consult".equals(joExtend.getString("function_type"))){
				nIntent1 = new Intent(PushService.this, AskList.class);
				//刷新咨询列表
				if (askListener!= null) {
					askListener.onRefresh();
				}
			}else{
				nIntent1 = new Intent(PushService.this, Message.class);
			}
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per target activity
			// and updates its extras.
			PendingIntent intent1 = PendingIntent.getActivity(PushService.this, 0, nIntent1, PendingIntent.FLAG_UPDATE_CURRENT);

			Notification notification = new Notification.Builder(PushService.this)
					.setAutoCancel(true)
					.setWhen(System.currentTimeMillis())
					.setSmallIcon(R.drawable.logo)
					.setTicker("示例医院新消息")
					.setContentTitle("咨询新消息")
					.setContentText(message)
					.setDefaults(Notification.DEFAULT_SOUND
							| Notification.DEFAULT_VIBRATE)
					.setContentIntent(intent1)
					.build();
			NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Ids are drawn at random from 0 to 99, so two messages that get the same id replace
			// each other's notification.
			mNotifyMgr.notify(new Random().nextInt(100), notification);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private Emitter.Listener onNewMessage = new Emitter.Listener() {
		@Override
		public void call(final Object... args) {
			JSONObject jsonObject = (JSONObject) args[0];
			// A second event argument is sent back unchanged as a pushAck event.
			if(args.length>1){
				mSocket.emit("pushAck",args[1]);
			}
			if (mListener != null) {
				// onRefresh returning true means the screen took the update; false still posts the
				// notification.
				if(!mListener.onRefresh()){
					showNotification(jsonObject);
				}
			}else {
				showNotification(jsonObject);
			}
			//获取未读消息
			getData();
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mSocket != null){
			mSocket.disconnect();
		}
	}

	private void getData() {
		if (mService == null) {
			mService = new UserService();
		}
		// Both callbacks are empty, so the result of the unread-message request is not used here.
		mService.setResultListener(new OnResultListener() {
			@Override
			public void onSuccess(Object resultList) {
			}

			@Override
			public void onError(String error) {
			}
		});
		mService.getUnreaderMessage(Consts.userId, 2);
	}

	public static interface RefreshListener {
		public boolean onRefresh();
	}
	
	public static interface AskListRefreshListener {
		public void onRefresh();
	}
}
