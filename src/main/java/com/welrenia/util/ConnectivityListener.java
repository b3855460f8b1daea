package com.welrenia.util;

import java.util.EventListener;

public interface ConnectivityListener extends EventListener
{
	public void initBottomTexts();
	
	public void registerUnreadReceiver();
}
