/*
 * Empty base class for responses, with no fields or methods.
 */
package com.welrenia.web.network;

public class ResponseBase {
}
