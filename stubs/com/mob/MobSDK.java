// Stand-in for Mob's MobSDK core (com.mob.MobSDK): not served by any registry. The SMS stand-in (cn.smssdk) talks to
// the content-server stand-in and needs no app key, so there is nothing to set up.
package com.mob;

import android.content.Context;

public class MobSDK {

	public static void init(Context context, String appKey, String appSecret) {
	}
}
