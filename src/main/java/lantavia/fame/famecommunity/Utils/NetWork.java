/*
 * Sends form POSTs to the server and parses each reply as JSON. Every public Submit method only
 * names its form fields and passes them as key/value pairs to post. post adds the shared session
 * id and token, sends the session as a PHPSESSID cookie, and returns null on a non-200 status or
 * on any failure. Each instance owns one HttpClient, so cookies set by one reply stay available to
 * later calls on that instance and to Util, which reads them after logging in.
 */
package lantavia.fame.famecommunity.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 网络请求：以POST提交表单，带上登录的session，返回服务器的JSON
 */
public class NetWork {
	/**
	 * 本对象的请求共用的连接，服务器设置的cookie也留在这里(Util登录时读取)
	 */
	final DefaultHttpClient client = newClient();

	/**
	 * Both the connect timeout and the read timeout are 6000 ms, so a silent server makes post
	 * return null after about six seconds instead of holding the worker thread without limit.
	 */
	private static DefaultHttpClient newClient() {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 6000);
		HttpConnectionParams.setSoTimeout(httpParameters, 6000);
		return new DefaultHttpClient(httpParameters);
	}

	/**
	 * 提交键值对，没有可用的返回时为null
	 */
	private JSONObject post(String url, String... pairs) {
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Cookie", "PHPSESSID=" + Constants.SESSION_ID);
			// The session id travels twice, as a cookie and as a form field, and TOKEN is always
			// sent, even by calls that name no fields.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("session_id", Constants.SESSION_ID));
			params.add(new BasicNameValuePair("TOKEN", Constants.TOKEN));
			// Arguments are read as key, value, key, value, and an odd trailing key without a
			// value is dropped; for example, post(url, "id", "7", "x") sends session_id, TOKEN and
			// id=7.
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
			}
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse response = client.execute(httpPost);
			// Only status 200 is accepted; redirects and errors return null, as does a body that
			// is not a JSON object, so every caller must check for null before reading status.
			if (response.getStatusLine().getStatusCode() != 200) {
				return null;
			}
			return new JSONObject(EntityUtils.toString(response.getEntity(), HTTP.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public JSONObject SubmitLogin(String url, String username, String password) {
		return post(url, "username", username, "password", password);
	}

	public JSONObject SubmitLoginMobile(String url, String mobile, String password) {
		// Differs from SubmitLogin only by the mobile field name and an extra type=mobile field.
		return post(url, "mobile", mobile, "password", password, "type", "mobile");
	}

	public JSONObject SubmitSendCode(String url, String mobile) {
		return post(url, "mobile", mobile);
	}

	public JSONObject SubmitVerifyCode(String url, String mobile, String verify) {
		return post(url, "mobile", mobile, "verify", verify);
	}

	public JSONObject SubmitReg(String url, String username, String password, String repassword, String mobile,
			String verify) {
		return post(url, "username", username, "password", password, "repassword", repassword, "mobile", mobile,
				"verify", verify);
	}

	public JSONObject SubmitResetPosswordByCode(String url, String mobile, String verify, String password,
			String repassword) {
		return post(url, "mobile", mobile, "verify", verify, "password", password, "repassword", repassword);
	}

	public JSONObject SubmitResetPassword(String url, String oldpassword, String password, String repassword) {
		return post(url, "oldpassword", oldpassword, "password", password, "repassword", repassword);
	}

	public JSONObject SubmitOut(String url) {
		return post(url);
	}

	public JSONObject SubmitMsg(String url) {
		return post(url);
	}

	public JSONObject SubmitMsgPush_url(String url) {
		return post(url);
	}

	public JSONObject SubmitSetMsgIsread_url(String url, int id) {
		// The int id is sent as a decimal string.
		return post(url, "id", String.valueOf(id));
	}

	public JSONObject SubmitaddNewMsgCache_url(String url, String title, String content) {
		return post(url, "title", title, "content", content);
	}

	public JSONObject SubmitDeleteService(String url, int id) {
		return post(url, "id", String.valueOf(id));
	}

	public JSONObject SubmitEvent(String url) {
		return post(url);
	}

	public JSONObject SubmitGetEventById(String url, String id) {
		return post(url, "id", id);
	}

	public JSONObject SubmitAttentedEvent(String url) {
		return post(url);
	}

	public JSONObject SubmitGetOption(String url) {
		return post(url);
	}

	public JSONObject SubmitGetRequest(String url) {
		return post(url);
	}

	public JSONObject SubmitGetScore(String url) {
		return post(url);
	}

	public JSONObject SubmitPostAppeal(String url, String username, String contact, String comname, String content) {
		return post(url, "username", username, "contact", contact, "comname", comname, "content", content);
	}

	public JSONObject SubmitGetEmployee(String url) {
		return post(url);
	}

	public JSONObject SubmitBind_employee(String url, String m1, String m2) {
		return post(url, "m1", m1, "m2", m2);
	}
}
