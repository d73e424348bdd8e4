// Stand-in for the Huawei HMS push SDK, which no registry serves: a push payload; with no push
// service none ever arrives.
package com.huawei.hms.push;

public class RemoteMessage {
}
