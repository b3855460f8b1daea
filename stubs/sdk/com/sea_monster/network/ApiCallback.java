// Stand-in for the Rong IM SDK's network library (sea_monster): the callback of an HTTP request the library runs.
package com.sea_monster.network;

import com.sea_monster.exception.BaseException;

public interface ApiCallback {

	void onComplete(AbstractHttpRequest request, Object result);

	void onFailure(AbstractHttpRequest request, BaseException e);
}
