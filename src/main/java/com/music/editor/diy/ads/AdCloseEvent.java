/*
 * Marker event posted on the EventBus when an ad flow ends.
 */
package com.music.editor.diy.ads;

public class AdCloseEvent {

}
