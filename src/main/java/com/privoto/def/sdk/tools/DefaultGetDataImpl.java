/*
 * Wraps server endpoints from DefaultConfigs in one method each. Every method posts the caller's
 * parameter map with NetworkImpl.doRequestPost, using the Context held by a single shared
 * instance, and turns a non-empty response body into a map with JsonUtil.jsonToMap. Callers first
 * obtain the instance through getInstance and then call any request method. Every caught exception
 * is printed and not rethrown. Most methods then return null, while submitUserData and
 * collectUserNameTime return an empty map instead.
 */
package com.privoto.def.sdk.tools;

import android.content.Context;

import com.lb.sdk.utils.JsonUtil;
import com.lb.sdk.utils.NetworkImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK的网络访问接口
 */
public class DefaultGetDataImpl {
	/**
	 * Created lazily on the first getInstance call and then reused for every later call, since
	 * nothing resets it.
	 */
	private static DefaultGetDataImpl getdataImpl;
	private Context ctx;
	private DefaultGetDataImpl(Context ctx){
		this.ctx = ctx;
	}
	/**
	 * Only the first caller's ctx is stored. Later calls return the existing instance and ignore
	 * their argument, so every request runs with that first Context.
	 */
	public static DefaultGetDataImpl getInstance(Context ctx){
		if(getdataImpl == null){
			getdataImpl = new DefaultGetDataImpl(ctx);
		}
		return getdataImpl;
	}

	/**
	 * 根据IMEI地址搜索设备上的账号列表
	 *
	 * @param param
	 *            要传递的参数
	 * @return 解析后的服务器返回信息，失败时为null
	 */
	public Map<String, Object> searchUserByImei(Map<String, Object> param) {
		try {
			String result = NetworkImpl.doRequestPost(ctx, DefaultConfigs.DEFAULT_SEARCH_USER_BY_IMEI, param);
			// A null or empty body counts as a failure and skips parsing. For example, if login
			// gets "" back, jsonToMap is never called and the method returns null.
			if (result != null && !"".equals(result)) {
				return JsonUtil.jsonToMap(result);
			}
		} catch (Exception e) {
			// Errors from the network call or from JSON parsing both end up here. Only the stack
			// trace is printed, so callers cannot tell a network error from a bad response.
			e.printStackTrace();
		}
		// Reached on an empty response or a caught exception, so callers must check for null
		// before reading keys from the result.
		return null;
	}

	/**
	 * 根据IMEI地址删除设备上的对应账号
	 *
	 * @param param
	 *            要请求的参数
	 * @return 解析后的服务器返回信息，失败时为null
	 */
	public Map<String, Object> deleteUserByImei(Map<String, Object> param) {
		try {
			String result = NetworkImpl.doRequestPost(ctx,  DefaultConfigs.DEFAULT_DELETE_USER_BY_IMEI, param);
			if (result != null && !"".equals(result)) {
				return JsonUtil.jsonToMap(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
		/**
		 * 登录api
		 */
		public Map<String, Object> login(Map<String, Object> param) {
			try {
				String result = NetworkImpl.doRequestPost(ctx,  DefaultConfigs.DEFAULT_USER_LOGIN, param);
				if (result != null && !"".equals(result)) {
					return JsonUtil.jsonToMap(result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * 普通注册的api
		 */
		public Map<String, Object> register(Map<String, Object> param) {
			try {
				String result = NetworkImpl.doRequestPost(ctx,  DefaultConfigs.DEFAULT_USER_REGISTER, param);
				if (result != null && !"".equals(result)) {
					return JsonUtil.jsonToMap(result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * 一键注册
		 */
		public Map<String, Object> oneRegister(Map<String, Object> param) {
			try {
				String result = NetworkImpl.doRequestPost(ctx,  DefaultConfigs.DEFAULT_ONE_KEY_REGISTER, param);
				if (result != null && !"".equals(result)) {
					return JsonUtil.jsonToMap(result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		/**
		 * 充值接口
		 */
		public Map<String, Object> pay(Map<String, Object> param) {
			try {
				String result = NetworkImpl.doRequestPost(ctx,  DefaultConfigs.DEFAULT_USER_ALIPAY_PAY, param);
				if (result != null && !"".equals(result)) {
					return JsonUtil.jsonToMap(result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * 检测版本更新
		 */
		public Map<String, Object> checkVersion(Map<String, Object> param) {
			try {
				String result = NetworkImpl.doRequestPost(ctx,  DefaultConfigs.DEFAULT_URL_CHECK_VERSION, param);
				if (result != null && !"".equals(result)) {
					return JsonUtil.jsonToMap(result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * 用户信息退出或者注销通知服务器接口
		 */
		public Map<String, Object> logout(Map<String, Object> param) {
			try {
				String result = NetworkImpl.doRequestPost(ctx,  DefaultConfigs.DEFAULT_URL_EXIT, param);
				if (result != null && !"".equals(result)) {
					return JsonUtil.jsonToMap(result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		/**
		 * 获取游币充值余额
		 */
		public Map<String, Object> tokenMoneyPay(Map<String, Object> param) {
			try {
				String result = NetworkImpl.doRequestPost(ctx,  DefaultConfigs.DEFAULT_URL_TOKEN_PAY_MONEY, param);
				if (result != null && !"".equals(result)) {
					return JsonUtil.jsonToMap(result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		/**
		 * 获取用户信息的接口
		 */
		public Map<String, Object> getMemberInfo(Map<String, Object> param) {
			try {
				String result = NetworkImpl.doRequestPost(ctx,  DefaultConfigs.DEFAULT_URL_MEMBER_INFO, param);
				if (result != null && !"".equals(result)) {
					return JsonUtil.jsonToMap(result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * 提交的手机信息
		 */
		public Map<String, Object> submitUserData(Map<String, Object> param) {
			// Unlike the methods above, this one prepares an empty map as the fallback, so it
			// never returns null. On success the parsed map is returned instead of this one.
			Map<String, Object> map = new HashMap<String,Object>();
			try {
				String result = NetworkImpl.doRequestPost(ctx,  DefaultConfigs.DEFAULT_URL_SUBMIT_DATA, param);
				if (result != null && !"".equals(result)) {
					return JsonUtil.jsonToMap(result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An empty map here means the request failed or returned nothing, because a successful
			// parse has already returned.
			return map;
		}
	/**上传成功登录的用户名以及时间*/

		public Map<String, Object> collectUserNameTime(Map<String, Object> params) {
				// Uses the same empty-map fallback as submitUserData, so a failed upload looks
				// like an empty response rather than null.
				Map<String , Object> map = new HashMap<String,Object>();
				try {
					String result = NetworkImpl.doRequestPost(ctx,  DefaultConfigs.DEFAULT_URL_USERNAME_TIME_DATA, params);
					if (result != null && !"".equals(result)) {
						return JsonUtil.jsonToMap(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return map;
		 }
}
