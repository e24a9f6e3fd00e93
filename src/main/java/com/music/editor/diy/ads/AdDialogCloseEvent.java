/*
 * Marker event posted on the EventBus when the interstitial flow ends.
 */
package com.music.editor.diy.ads;

public class AdDialogCloseEvent {
    
    
}
