/*
 * Acts as a cursor over one batch: putMessages replaces the list and resets the position, and
 * getMessages returns entries in order, then null. With a list of 2 it returns both entries, then
 * null, after which hasCache is false.
 */
package org.brisarex.android.queue;

import java.util.List;

public class MessageCache {
	private List messages;
	private int total = 0;
	private int sendIndex = 0;

	// 依次取出下一条缓存，全部读完后返回null
	public synchronized Object getMessages() {
		Object obj = null;
		if (sendIndex < total) {
			obj = messages.get(sendIndex++);
		}
		return obj;
	}

	public boolean hasCache() {
		// 是否还有未读取的缓存
		return sendIndex < total;
	}

	public synchronized void putMessages(List messages) {
		this.messages = messages;
		if (messages != null) {
			total = messages.size();
		} else {
			total = 0;
		}
		sendIndex = 0;
	}

}
