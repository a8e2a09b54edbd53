/*
 * Process-wide mutable strings for the session and the server endpoint URLs, readable and writable
 * from anywhere in the app. SERVER comes from the system property zhihuiyuan.server, falling back
 * to a built-in host. Each URL is concatenated from SERVER once, when the class loads; SERVER is
 * declared before them so it is already set, and assigning SERVER later changes neither these URLs
 * nor Config.UPDATE_SERVER. APP_ID is the only final value and registers the WeChat API in
 * ShareActivity. AddNewMsgCache_url and SubmitaddNewMsgCache_url name the same endpoint.
 */
package lantavia.fame.famecommunity.Utils;

/**
 * 公共静态变量
 */
public class Constants {

	/**
	 * Has no initializer, so it starts null like PASSWORD, unlike the other session strings, which
	 * are initialized.
	 */
	public static String OLDCOOKIES;

	/**
	 * 登录返回的token
	 */
	public static String TOKEN = "";
	/**
	 * session_id
	 */
	public static String SESSION_ID = "";
	/**
	 * 用户名
	 */
	public static String USERNAME = "";
	/**
	 * 用户登录识别码
	 */
	public static String USER = "";
	/**
	 * 密码
	 */
	public static String PASSWORD;
	/**
	 * 所在公司名字
	 */
	public static String COMNAME = "";
	/**
	 * 企业id
	 */
	public static String EID = "";
	/**
	 * 判断用户是第三方登录，还是手机号登录
	 */
	public static String LOGIN_TYPE = "";

	// 分享
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * 服务器地址(主机[:端口])，系统属性zhihuiyuan.server可以改为别的服务器
	 */
	public static String SERVER = System.getProperty("zhihuiyuan.server", "203.0.113.5");

	// 接口网址
	/**
	 * 登录接口
	 */
	public static String Login_url = "http://" + SERVER + "/TPtest/index.php?s=/Home/Login/login";
	/**
	 * 获取验证码接口
	 */
	public static String SendCode_url = "http://" + SERVER + "/TPtest/index.php?s=/Home/Login/sendCode";
	/**
	 * 验证验证码有效性接口：
	 */
	public static String VerifyCode = "http://" + SERVER + "/TPtest/index.php?s=Home/Login/verifyCode";
	/**
	 * 注册接口
	 */
	public static String Register_url = "http://" + SERVER + "/TPtest/index.php?s=/Home/Login/register";
	/**
	 * 我的消息接口
	 */
	public static String Msg_url = "http://" + SERVER + "/TPtest/index.php?s=/Home/Cmd/getMsg";
	/**
	 * 获取活动信息接口
	 */
	public static String Event_url = "http://" + SERVER + "/TPtest/index.php?s=/Home/Cmd/getEvent";
	/**
	 * 报名活动，提交信息接口
	 */
	public static String AttentEvent_url = "http://" + SERVER + "/TPtest/index.php?s=/Home/Cmd/attentEvent";
	/**
	 * 我的积分接口
	 */
	public static String GetScore_url = "http://" + SERVER + "/TPtest/index.php?s=/Home/Cmd/getScore";
	/**
	 * 申诉接口
	 */
	public static String PostAppeal_url = "http://" + SERVER + "/TPtest/index.php?s=/Home/Cmd/postAppeal";

	/**
	 * 登出接口
	 */
	public static String LogOut_url = "http://" + SERVER + "/TPtest/index.php?s=Home/Login/logout";
	/**
	 * 重置密码接口
	 */
	public static String ResetPassword_url = "http://" + SERVER + "/TPtest/index.php?s=Home/cmd/resetpassword";

	/**
	 * 取得新消息接口
	 */
	public static String GetNewMsg_url = "http://" + SERVER + "/TPtest/index.php?s=Home/cmd/getNewMsg";

	/**
	 * 设置消息已读接口
	 */

	public static String SetMsgIsread_url = "http://" + SERVER + "/TPtest/index.php?s=Home/cmd/setMsgIsread";

	/**
	 * 通过活动标识获取活动信息接口
	 */
	public static String GetEventById_url = "http://" + SERVER + "/TPtest/index.php?s=Home/cmd/getEventById";

	/**
	 * 根据手机和验证码重置密码接口
	 */
	public static String ResetPosswordByCode_url = "http://" + SERVER + "/TPtest/index.php?s=Home/Login/resetPosswordByCode";

	/**
	 * 申请服务接口
	 */
	public static String GetRequest_url = "http://" + SERVER + "/TPtest/index.php?s=Home/cmd/getRequest";
	/**
	 * 发布消息接口
	 */
	public static String AddNewMsgCache_url = "http://" + SERVER + "/TPtest/index.php?s=Home/cmd/addNewMsgCache";

	// 推送消息接口
	public static String MsgPush_url = "http://" + SERVER + "/TPtest/index.php?s=Home/cmd/msgPush";

	// 发布消息提交信息接口
	public static String SubmitaddNewMsgCache_url = "http://" + SERVER + "/TPtest/index.php?s=Home/cmd/addNewMsgCache";

	// 已报名活动接口
	public static String SubmitAttentedEvent_url = "http://" + SERVER + "/TPtest/index.php?s=Home/cmd/getAttentedEvent";

	// 获取选项下拉框内容接口
	public static String GetOption_url = "http://" + SERVER + "/TPtest/index.php?s=Home/Login/getOption";

	// 删除服务接口
	public static String DeleteService_url = "http://" + SERVER + "/TPtest/index.php?s=Home/cmd/delRequest";
	// 删除活动接口
	public static String DeleteActivity_url = "http://" + SERVER + "/TPtest/index.php?s=Home/cmd/delEventattend";
	// 删除消息接口
	public static String DeleteMessage_url = "http://" + SERVER + "/TPtest/index.php?s=Home/cmd/delMessage";
	// 绑定员工接口
	public static String BindEmployee_url = "http://" + SERVER + "/TPtest/index.php?s=Home/cmd/linkM2U";
	// 获取绑定员工接口
	public static String GetEmployee_url = "http://" + SERVER + "/TPtest/index.php?s=Home/cmd/getLinkMobile";
}
