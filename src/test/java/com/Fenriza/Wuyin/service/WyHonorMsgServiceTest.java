/*
 * Builds WyHonorMsgService through Robolectric, feeds it a new token and an empty data message,
 * and checks that both are logged under its tag in that order with fixed texts that omit the token
 * value.
 */
package com.Fenriza.Wuyin.service;

import static org.junit.Assert.assertEquals;

import com.hihonor.push.sdk.HonorPushDataMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class WyHonorMsgServiceTest {
    @Test
    public void logsNewTokensAndDataMessages() {
        WyHonorMsgService service = Robolectric.buildService(WyHonorMsgService.class).create().get();
        service.onNewToken("token-1");
        service.onMessageReceived(new HonorPushDataMsg());
        List<String> logged = ShadowLog.getLogsForTag("WyHonorMsgService").stream()
                .map(item -> item.msg).collect(Collectors.toList());
        assertEquals(List.of("荣耀处理新token.", "荣耀处理新消息."), logged);
    }
}
