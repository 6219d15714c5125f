/*
 * Receives Honor push callbacks for new tokens and incoming data messages and only logs each
 * event; the token and message are not used.
 */
package com.Fenriza.Wuyin.service;

import android.util.Log;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;

public class WyHonorMsgService extends HonorMessageService {
  private String TAG = "WyHonorMsgService";
    @Override
    public void onNewToken(String token) {
        Log.i(TAG,"荣耀处理新token.");
    }

    @Override
    public void onMessageReceived(HonorPushDataMsg message) {
        Log.i(TAG,"荣耀处理新消息.");
    }
}
