/*
 * Declares an empty public class with no fields, methods or superclass.
 */
package com.tr.melvono.eyotek.push_notification;

public class MyGcmListenerService {
}
