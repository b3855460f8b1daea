// Stand-in for the JMessage SDK: keeps the registered event receivers; with no message server, no event arrives.
package cn.jpush.im.android.api;

import java.util.ArrayList;
import java.util.List;

public class JMessageClient {

	private static final List<Object> receivers = new ArrayList<Object>();

	private JMessageClient() {
	}

	public static synchronized void registerEventReceiver(Object receiver) {
		if (!receivers.contains(receiver)) {
			receivers.add(receiver);
		}
	}

	public static synchronized void unRegisterEventReceiver(Object receiver) {
		receivers.remove(receiver);
	}
}
