package com.garsadex.auth;

// 返回true表示事件已处理，不再通知更早注册的监听者
public interface AuthListener {
	//VPN初始化失败
	boolean onInitFailed(AuthManager authManager);

	//VPN初始化成功
	boolean onInitSucceeded(AuthManager authManager);

	//VPN当前认证环节失败
	boolean onAuthFailed(int nextAuthType, String errMessage, AuthManager authManager);

	//VPN认证取消
	boolean onAuthCancelled(AuthManager authManager);

	//VPN认证状态事件
	boolean onVpnEvent(int event);

	//VPN认证成功
	boolean onAuthSucceeded(int nextAuthType, String errMessage, AuthManager authManager);

	//VPN注销
	boolean onLogout(AuthManager authManager);
}
