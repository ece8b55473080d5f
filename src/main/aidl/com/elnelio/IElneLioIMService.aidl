// The IM service's binder interface: service/ElneLioIMService implements the Stub (onBind),
// the chat, home, profile, request and settings screens call it.
package com.elnelio;

import com.elnelio.IElneLioIMServiceCallBack;
import com.elnelio.data.IMMessage;
import com.elnelio.data.UserIM;
import com.elnelio.data.BXIMMessage;

interface IElneLioIMService {
	void registerCallback(IElneLioIMServiceCallBack callBack);
	void unregisterCallback(IElneLioIMServiceCallBack callBack);
	void setUnNotification(String chatimuserid, int app);
	void removeUnNotification(String chatimuserid, int app);
	void removeAllUnNotification();
	IMMessage iNewSendMessage(in UserIM userIM, in BXIMMessage bxIMMessage);
	void iSendMessage(in IMMessage imMessage);
	void iSendAudio(in UserIM userIM, in BXIMMessage bxIMMessage);
	void iSendPhoto(in UserIM userIM, in BXIMMessage bxIMMessage);
	void setNotification(int value);
	void setNotificationTime();
}
