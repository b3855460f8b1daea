// Stand-in for the Rong IM SDK's network library (sea_monster): an HTTP request the library runs.
package com.sea_monster.network;

public abstract class AbstractHttpRequest {
}
