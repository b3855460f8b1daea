// Stand-in for the JMessage SDK: the event telling that a conversation changed.
package cn.jpush.im.android.api.event;

public class ConversationRefreshEvent {
}
