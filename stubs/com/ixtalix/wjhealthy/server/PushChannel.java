// Stands in for the hospital's server: its push channel, socket.io (engine.io 3, as the app's
// socket.io-client 1.0.x speaks) on five ports, base + userId % 5. Each queued message goes out as
// "news" with (payload, message id); the client's "pushAck" with that id marks it delivered, and
// what is not acked is sent again when the user connects.
package com.ixtalix.wjhealthy.server;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.ConnectListener;
import com.corundumstudio.socketio.listener.DataListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

class PushChannel {
	/** Started and stopped under HospitalServer's lifecycle lock; read by any thread. */
	private static final List<SocketIOServer> servers = new CopyOnWriteArrayList<>();

	static void start(int basePort) {
		for (int i = 0; i < 5; i++) {
			Configuration config = new Configuration();
			config.setHostname(HospitalServer.bindHost());
			config.setPort(basePort + i);
			config.setBossThreads(1);
			config.setWorkerThreads(1);
			config.getSocketConfig().setReuseAddress(true);
			SocketIOServer server = new SocketIOServer(config);
			server.addConnectListener(new ConnectListener() {
				@Override
				public void onConnect(SocketIOClient client) {
					String userId = client.getHandshakeData().getSingleUrlParam("user_id");
					if (userId != null) {
						client.joinRoom(userId);
						for (Object[] m : HospitalServer.unacked(userId)) {
							client.sendEvent("news", m[1], m[0]);
						}
					}
				}
			});
			server.addEventListener("pushAck", Object.class, new DataListener<Object>() {
				@Override
				public void onData(SocketIOClient client, Object id, AckRequest ack) {
					HospitalServer.acked(client.getHandshakeData().getSingleUrlParam("user_id"), String.valueOf(id));
				}
			});
			server.start();
			servers.add(server);
		}
	}

	static void send(int userId, int id, Map<String, Object> payload) {
		for (SocketIOServer server : servers) {
			server.getRoomOperations(String.valueOf(userId)).sendEvent("news", payload, id);
		}
	}

	/** Stops the five servers side by side (each takes netty's quiet period). */
	static void stop() {
		List<Thread> threads = new ArrayList<>();
		for (final SocketIOServer server : servers) {
			Thread t = new Thread() {
				@Override
				public void run() {
					server.stop();
				}
			};
			t.start();
			threads.add(t);
		}
		for (Thread t : threads) {
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		servers.clear();
	}
}
