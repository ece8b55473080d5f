// Callback from the IM service to the screens that registered it (service/ElneLioIMService
// broadcasts through a RemoteCallbackList).
package com.elnelio;

import com.elnelio.data.IMMessage;

interface IElneLioIMServiceCallBack {
	void networkStatus(boolean isConnected);
	void syncUserInfoByIMUserId();
	void newMessage(in IMMessage imMessage);
	void sendAudio(int result, in IMMessage imMessage);
	void sendPhoto(int result, in IMMessage imMessage);
}
