package com.music.editor.diy.loginAndVip.model;

//用户信息变化时通过 EventBus 发出的通知
public class UserEvent {


}
