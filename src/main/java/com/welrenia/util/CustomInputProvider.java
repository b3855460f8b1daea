package com.welrenia.util;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;

/**
 * The app's own button in the private chat's input extension panel, set up beside the image
 * provider by FriendFragment.
 */
public class CustomInputProvider extends InputProvider.ExtendProvider {

	public CustomInputProvider(RongContext context) {
		super(context);
	}
}
