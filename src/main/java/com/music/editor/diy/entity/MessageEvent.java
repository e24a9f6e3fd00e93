/*
 * An EventBus event with no fields; subscribers tell it apart from other events only by its type.
 */
package com.music.editor.diy.entity;

/**
 * EventBus event.
 */
public class MessageEvent {
    /**
     * Posted by SoundRecordActivity when a saved recording is confirmed.
     */
    public static MessageEvent soundRecordTurnEvent() {
        return new MessageEvent();
    }
}
