/*
 * A login screen offering form login, registration, password reset and third-party login through
 * ShareSDK platforms. authorize first checks whether the platform already holds a valid session
 * with a user id, and if so goes straight to sendLoginIntent. Otherwise it asks the platform for
 * user info, and the ShareSDK callbacks post numbered messages through UIHandler back to
 * handleMessage. Message 36 repeats the user-id check and continues the login, while 34 and 35
 * only report an error or a cancel. A successful registration returning under request code 0 ends
 * this screen with RESULT_OK.
 */
package com.obmevia.diary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.obmevia.weiget.MyIntent;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;
import java.util.Map;

public class LoginAvtivity extends Activity implements Handler.Callback, PlatformActionListener{

	Handler handler = new LoginHandler(this);
	/**
	 * May be null; every dismiss is guarded by a null check.
	 */
	AlertDialog progressDialog;
	String loginSource;

	final void finishWithResult()
	{
		this.setResult(Activity.RESULT_OK);
		this.finish();
	}
	
	/**
	 * Returns quietly for a null platform. A stored session with a non-empty openid skips the
	 * round trip: message 37 shows a toast and login continues at once. Otherwise this activity
	 * becomes the listener, and showUser(null) requests the current user's info, answered later
	 * through onComplete, onError or onCancel.
	 */
	final void authorize(Platform plat) {
		if (plat == null) {	
			return;
		}
		if(plat.isValid()){
			Map<String,String> kvs = this.collectUserInfo(plat);
			if(!TextUtils.isEmpty(kvs.get("openid")))
			{
				UIHandler.sendEmptyMessage(37, this);
				sendLoginIntent(plat.getName(), kvs);
				return;
			}
		}
		plat.setPlatformActionListener(this);
		plat.SSOSetting(true);
		plat.showUser(null);
	}
	
	/**
	 * Same flow as authorize; the only difference is the false passed to SSOSetting.
	 */
	final void authorizeWithoutSso(Platform plat) {
		if (plat == null) {	
			return;
		}
		if(plat.isValid()){
			Map<String,String> kvs = this.collectUserInfo(plat);
			if(!TextUtils.isEmpty(kvs.get("openid")))
			{
				UIHandler.sendEmptyMessage(37, this);
				sendLoginIntent(plat.getName(), kvs);
				return;
			}
		}
		plat.setPlatformActionListener(this);
		plat.SSOSetting(false);
		plat.showUser(null);
	}
	
	/**
	 * Reads the four values from the platform's local store under the keys used by
	 * sendLoginIntent; openid is the one the callers test for emptiness.
	 */
	private Map<String,String> collectUserInfo(Platform plat)
	{
		Map<String,String> kvs = new HashMap<String,String>();
		
		kvs.put("openid", plat.getDb().getUserId());
		kvs.put("nickname", plat.getDb().getUserName());
		kvs.put("sex", plat.getDb().getUserGender());
		kvs.put("header", plat.getDb().getUserIcon());
		
		return kvs;
	}
	
	private void sendLoginIntent(String thirdPartName,Map<String,String> kvs){
		String intentContent = "thirdplatloginbtn://"+kvs.get("openid")+"&&"+loginSource+kvs.get("nickname")+"&&"+ kvs.get("sex")+"&&"+(kvs.get("header").equals("")?"none":kvs.get("header").replace("http://",""));
		MyIntent intent = new MyIntent(this,intentContent,handler);
		
		// Message 38 carries the platform name and goes through the same UIHandler callback as the
		// other numbers.
		Message msg = new Message();
		msg.what = 38;
		msg.obj = thirdPartName;
		UIHandler.sendMessage(msg, this);
	}
	
	private void initListeners(){
		android.widget.ImageButton back = (android.widget.ImageButton)LoginAvtivity.this.findViewById(R.id.back);
		back.setOnClickListener(new LoginBackClickListener(this));
		
		TextView register = (TextView)LoginAvtivity.this.findViewById(R.id.login_register);
		register.setOnClickListener(new LoginRegisterClickListener(this));
		
		TextView forgetpwd = (TextView)LoginAvtivity.this.findViewById(R.id.login_forget_pwd);
		forgetpwd.setOnClickListener(new LoginForgetClickListener(this));
		
		Button loginSubmit = (Button)LoginAvtivity.this.findViewById(R.id.login_submit);
		
		loginSubmit.setOnClickListener(new LoginSubmitClickListener(this));
		
		LinearLayout qqLoginBtn = (LinearLayout)LoginAvtivity.this.findViewById(R.id.login_qq_coon);
		qqLoginBtn.setOnClickListener(new LoginQqClickListener(this));
		
		LinearLayout weiboLoginBtn = (LinearLayout)LoginAvtivity.this.findViewById(R.id.login_weibo_coon);
		weiboLoginBtn.setOnClickListener(new LoginWeiboClickListener(this));
		
		TextView wechatLoginBtn = (TextView)LoginAvtivity.this.findViewById(R.id.login_wechat);
		wechatLoginBtn.setOnClickListener(new LoginWechatClickListener(this));
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Cases 34 to 36 close any progress dialog before their toast, 37 leaves it open, and
		// every path returns false.
		switch(msg.what){
		case 34:
			if(progressDialog!=null)
			{
				progressDialog.dismiss();
			}
			Toast.makeText(this, "授权操作遇到错误", Toast.LENGTH_SHORT).show();
			break;
		case 35:
			if(progressDialog!=null)
			{
				progressDialog.dismiss();
			}
			Toast.makeText(this, "授权操作已取消", Toast.LENGTH_SHORT).show();
			break;
		case 36:
			if(progressDialog!=null)
			{
				progressDialog.dismiss();
			}
			
			Toast.makeText(this, "授权成功，正在跳转登录操作…", Toast.LENGTH_SHORT).show();
			// The platform object sent by onComplete; its local store now holds the user fetched
			// by showUser.
			Platform plat = (Platform) msg.obj;
			
			if(plat.isValid()){
				Map<String,String> kvs = this.collectUserInfo(plat);
				// With an empty openid nothing more happens after the toast.
				if(!TextUtils.isEmpty(kvs.get("openid")))
				{
					this.sendLoginIntent(plat.getName(), kvs);
				}
			}
			break;
		case 37:
			Toast.makeText(this, "用户信息已存在，正在跳转登录操作…", Toast.LENGTH_SHORT).show();
			break;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		super.onActivityResult(requestCode, resultCode, intent);
		
		if(resultCode == Activity.RESULT_OK)
		{
			switch(requestCode)
			{
				// Request code 0 expects a result intent carrying registersuccess; a true value
				// closes login as well, passing RESULT_OK up to whichever screen opened it.
				case 0:
					if(intent.getBooleanExtra("registersuccess",false))
					{
						this.finishWithResult();
					}
					break;
			}
		}
		
	}
	
	@Override
	public void onCancel(Platform arg0, int arg1) {
		// Only the user-info action, the one started by showUser, is reported to the user; every
		// action code is printed.
		if(arg1 == Platform.ACTION_USER_INFOR)
		{
			UIHandler.sendEmptyMessage(35, this);
		}
		System.out.println(arg1);
	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap arg2) {
		if(arg1 == Platform.ACTION_USER_INFOR)
		{
			// The platform itself is the message object so that handleMessage can read its stored
			// user.
			Message msg = new Message();
			msg.what = 36;
			msg.obj = arg0;
			UIHandler.sendMessage(msg, this);
		}
		System.out.println(arg1 + arg2.toString());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ShareSDK.initSDK(this);
		this.initListeners();
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		if(arg1 == Platform.ACTION_USER_INFOR)
		{
			UIHandler.sendEmptyMessage(34, this);
		}
		arg2.printStackTrace();
		System.out.println(arg1 + arg2.toString());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Any progress dialog still open is closed each time the screen comes back into view.
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		
	}

}
