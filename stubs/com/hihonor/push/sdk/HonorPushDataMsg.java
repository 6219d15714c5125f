// Stand-in for the Honor push SDK's data message (not served); the plug-in reads none of its members.
package com.hihonor.push.sdk;

public class HonorPushDataMsg {
}
