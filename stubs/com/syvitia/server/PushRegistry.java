// Plain stand-in for the game's push server: records device registrations and answers as that server does, in text.
package com.syvitia.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The push server's device register and unregister calls, on the game backend stand-in.
 */
public class PushRegistry {
	public static final String REGISTERED = "From GCM Server: successfully added device!";
	public static final String REFUSED = "From GCM Server: unsuccessfully added device!";

	/** The registered devices: device register id to IGG id. */
	public static final Map<String, String> devices = new ConcurrentHashMap<String, String>();

	PushRegistry(GameBackend backend) {
		// A registration that lacks the device, game, sender or IGG id is refused.
		backend.handle("/api/register_device.php", new GameBackend.Call() {
			public Object answer(Map<String, String> form) {
				for (String key : new String[] {"device_id", "game_id", "sender_id", "iggid"}) {
					if (form.get(key) == null || form.get(key).isEmpty()) {
						return REFUSED;
					}
				}
				devices.put(form.get("device_id"), form.get("iggid"));
				return REGISTERED;
			}
		});
		backend.handle("/api/unregister_device.php", new GameBackend.Call() {
			public Object answer(Map<String, String> form) {
				return devices.remove(form.get("device_id")) != null ? "removed" : "unknown device";
			}
		});
	}
}
