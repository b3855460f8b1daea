// Stand-in for the Rong IM SDK: the input providers (extra buttons) of the chat screen's input bar.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public abstract class InputProvider {

	private final RongContext context;

	public InputProvider(RongContext context) {
		this.context = context;
	}

	public RongContext getContext() {
		return context;
	}

	/** A provider shown in the input bar's extension panel. */
	public static abstract class ExtendProvider extends InputProvider {
		public ExtendProvider(RongContext context) {
			super(context);
		}
	}
}
