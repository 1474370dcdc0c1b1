package org.cocos2dx.facebook;

public final class R {
    private R() {}

	public static final class string {
		private string() {}

		public static int org_cocos2dx_plugin_facebook_invite_friends_message = 2131689613;
	}
}
