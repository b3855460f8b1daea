// Stand-in for the Rong IM SDK: a picture message (the app only declares a field of this type).
package io.rong.message;

public class ImageMessage {
}
