/*
 * Gathers the server base address and the request paths used for network calls, all as public
 * static strings. The base comes from the system property candylepu.server when it is set, and
 * otherwise from a built-in default. Only IMG_URL, loginUrl, registerUrl, bloodTestUrl and
 * updateUserImg already include the base; every other entry is a bare path that a caller has to
 * join to a host.
 */
package com.welsanex.candylepu.net;

public class ContextUtils {
	
	public static String HOST_NAME = System.getProperty("candylepu.server", "http://203.0.113.10:8080");
	
	
	/**
	 * Joined when the class is initialised, so assigning HOST_NAME later changes neither this nor
	 * the other prefixed URLs.
	 */
	public static String IMG_URL = HOST_NAME+"/healt/images/";		//图片访问地址

	// =============================================网络请求url===========================================

	public static String loginUrl = HOST_NAME+"/healt/user/userLogin";			//登录
	
	public static String registerUrl = HOST_NAME+"/healt/user/userRegist";		//注册
	
	public static String sendCodeUrl = "/healt/user/sendCode";		//发送验证码
	
	public static String updatePsw = "/healt/user/userUpdate";		//修改密码
	
	public static String serverUrl = "/healt/update/androidUpdate";		//检测更新地址
	
	public static String centerFeelUrl = "/healt/feedback/addFeedback";		//意见反馈

	public static String bloodTestUrl = HOST_NAME+"/healt/data/addBloodSugar";			//血糖上传
	
	public static String queryBloodUrl = "/healt/data/selectByTime";					//血糖获取
	
	public static String queryUserInfo = "/healt/person/selectPerson";					//获取个人信息
	
	public static String uploadUserInfo = "/healt/person/personSave";					//上传个人信息
	
	public static String updateUserImg = HOST_NAME+"/healt/person/uploadImage";					//上传个人头像
	
	public static String addFriendUrl= "/healt/attention/addFriend";					//加好友
	
	public static String deleteFriendUrl= "/healt/attention/deleteFriend";					//删好友
	
	public static String getFriendListUrl= "/healt/attention/getFriendList";					//获取好友列表
	
	public static String productPushUrl= "/healt/pushMsg/loadPushMsgFromService";					//获取商品推送列表
	
	public static String saveAnalysisUrl= "/healt/analysis/saveAnalysis";					//上传分析数据
	
	public static String selectFriendAnalysisUrl= "/healt/analysis/selectFriendAnalysis";					//获取朋友的分析数据
}
