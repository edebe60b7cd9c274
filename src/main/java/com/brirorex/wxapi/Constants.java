package com.brirorex.wxapi;

/**
 * 全局变量区，存放一些全局变量
 */
public class Constants {
	//以下变量是在向微信注册时必须提供的参数
	public static  String APP_ID = "";
}
