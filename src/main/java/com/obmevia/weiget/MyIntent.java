package com.obmevia.weiget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.obmevia.diary.CommentListAvtivity;
import com.obmevia.diary.DetailPageActivity2;
import com.obmevia.diary.ForgetPwdAvtivity;
import com.obmevia.diary.LoginAvtivity;
import com.obmevia.diary.MineAboutAPPAvtivity;
import com.obmevia.diary.MineAboutUsAvtivity;
import com.obmevia.diary.MineActivity;
import com.obmevia.diary.MineFeedbackActivity;
import com.obmevia.diary.MineSaveAvtivity;
import com.obmevia.diary.MineSettingAvtivity;
import com.obmevia.diary.MineSettingNickActivity;
import com.obmevia.diary.MineSettingPhoneActivity;
import com.obmevia.diary.MineSettingResetActivity;
import com.obmevia.diary.RegisterAvtivity;
import com.obmevia.diary.ui.web.WebShowActivity;
import com.obmevia.photo.manhua4panel.Manhua1PicActivity;
import com.obmevia.photo.tuya.TuyaActivity;
import com.obmevia.share.ShareHelper;

public class MyIntent extends Intent {

	public Boolean launchedActivity = false;

	public MyIntent() {
		super();
	}

	public MyIntent(Context context, String command) {
		// Delegates with a null Handler, so UserApi calls made through this form receive no
		// handler.
		this(context, command, null);
	}

	public MyIntent(Context context, String command, Handler handler) {
		super();
		String[] component = command.split("://");

		if (component.length > 1) {

			// Replacing the empty pattern with an empty string leaves param unchanged.
			String param = component[1].replaceAll("", "");
			if (component[0].equals("getuserhead")) {
				this.putExtra("uri", command);
				new UserApi(context, handler).getUserHead();
			}
			if (component[0].equals("getuserinfo")) {
				this.putExtra("uri", command);
				new UserApi(context, handler).getUserInfo();
			}

			/* 登陆相关操作 */
			/* 登录按钮点击 */
			if (component[0].equals("loginbtn")) {
				this.putExtra("uri", command);
				// Split at the first "/" only, so the password may contain "/". Fewer than two
				// parts make no call.
				String p[] = param.split("/", 2);

				if (p.length >= 2) {
					new UserApi(context, handler).login(p[0], p[1]);
				}
			}
			/* 注册提交按钮 */
			if (component[0].equals("registerbtn")) {
				this.putExtra("uri", command);
				// registerbtn needs four parts separated by "&/&"; thirdplatloginbtn and
				// feedbackbtn use "&&" and need four and two parts, and fewer parts make no call.
				String p[] = param.split("&/&");

				if (p.length >= 4) {

					new UserApi(context, handler).register(p[0], p[1], p[2],
							p[3]);
				}
			}
			/* 第三方登陆 */
			if (component[0].equals("thirdplatloginbtn")) {
				this.putExtra("uri", command);
				String p[] = param.split("&&");

				System.out.println("EggDialy:" + component[0]);
				if (p.length >= 4) {

					new UserApi(context, handler).thirdPartyLogin(p[0], p[1],
							p[2], p[3]);
				}
			}
			/* 反馈提交按钮 */
			if (component[0].equals("feedbackbtn")) {
				this.putExtra("uri", command);
				String p[] = param.split("&&");

				if (p.length >= 2) {

					new UserApi(context, handler).sendFeedback(p[0], p[1]);
				}
			}
			/* 发送新密码 */
			if (component[0].equals("forgetbtn")) {
				this.putExtra("uri", command);
				// split drops trailing empty strings, so a param of "/" yields no parts and the
				// length check skips the call.
				String p[] = param.split("/");

				if (p.length >= 1) {

					new UserApi(context, handler).forgetPassword(p[0]);
				}
			}
			/* 退出登录 */
			if (component[0].equals("logoutbtn")) {
				this.putExtra("uri", command);
				// logout always receives a null Handler, whatever handler was passed in.
				new UserApi(context, null).logout();
			}
			/* 性别设置 */
			if (component[0].equals("setsexbtn")) {
				this.putExtra("uri", command);

				new UserApi(context, handler).setSex();
			}
			/* 设置头像 */
			if (component[0].equals("setheadbtn")) {
				this.putExtra("uri", command);

				new UserApi(context, handler).setHead();
			}
			/* 上传头像 */
			if (component[0].equals("uploadhead")) {
				this.putExtra("uri", command);

				String p[] = param.split("&&");

				if (p.length >= 1) {

					new UserApi(context, handler).uploadHead(p[0]);
				}
			}
			/* 上传用户名 */
			if (component[0].equals("uploadnick")) {
				this.putExtra("uri", command);
				String p[] = param.split("/");

				// nickname
				if (p.length >= 1) {

					new UserApi(context, handler).uploadNick(p[0]);
				}
			}
			/* 上传电话 */
			if (component[0].equals("uploadphone")) {
				this.putExtra("uri", command);
				String p[] = param.split("/");

				// phone
				if (p.length >= 1) {

					new UserApi(context, handler).uploadPhone(p[0]);
				}
			}
			/* 重置密码 */
			if (component[0].equals("resetpassword")) {
				this.putExtra("uri", command);
				String p[] = param.split("/");

				if (p.length >= 2) {
					new UserApi(context, handler).resetPassword(p[0], p[1]);
				}
			}

			/* 跳页面API */
			if (component[0].equals("applogin")) {
				this.putExtra("uri", command);

				setClass(context, LoginAvtivity.class);
				launchedActivity = true;
			}
			if (component[0].equals("appregister")) {
				this.putExtra("uri", command);

				setClass(context, RegisterAvtivity.class);
				launchedActivity = true;
			}
			if (component[0].equals("appforgetpwd")) {
				this.putExtra("uri", command);

				setClass(context, ForgetPwdAvtivity.class);
				launchedActivity = true;
			}

			if (component[0].equals("myinfor")) {
				setClass(context, MineActivity.class);
				launchedActivity = true;
			}
			if (component[0].equals("minepage")) {
				this.putExtra("uri", command);

				// param must match exactly; any other value sets no target class and
				// launchedActivity stays false, although the "uri" extra is already set.
				if (param.equals("save")) {
					setClass(context, MineSaveAvtivity.class);
					launchedActivity = true;
				} else if (param.equals("feedback")) {
					setClass(context, MineFeedbackActivity.class);
					launchedActivity = true;
				} else if (param.equals("aboutus")) {
					setClass(context, MineAboutUsAvtivity.class);
					launchedActivity = true;
				} else if (param.equals("setting")) {
					setClass(context, MineSettingAvtivity.class);
					launchedActivity = true;
				} else if (param.equals("aboutapp")) {
					setClass(context, MineAboutAPPAvtivity.class);
					launchedActivity = true;
				}
			}
			if (component[0].equals("minepagesetting")) {
				this.putExtra("uri", command);

				if (param.equals("uploadheader")) {
					// nothing to open
				} else if (param.equals("feedback")) {
					setClass(context, MineFeedbackActivity.class);
					launchedActivity = true;
				} else if (param.equals("nick")) {
					setClass(context, MineSettingNickActivity.class);
					launchedActivity = true;
				} else if (param.equals("phone")) {
					setClass(context, MineSettingPhoneActivity.class);
					launchedActivity = true;
				} else if (param.equals("reset")) {
					setClass(context, MineSettingResetActivity.class);
					launchedActivity = true;
				}
			}

			/* 作品评论列表页面 */
			if (component[0].equals("showcomment")) {
				setClass(context, CommentListAvtivity.class);
				// Integer.parseInt throws NumberFormatException out of this constructor when param
				// is not a plain integer.
				int id = Integer.parseInt(param);
				this.putExtra("taskid", id);
				launchedActivity = true;
			}

			if (component[0].equals("taskshow")) {
				this.putExtra("uri", command);

				String p[] = param.split("/");

				if (p.length >= 3) {
					if (p[0].equals("10")) {
						setClass(context, DetailPageActivity2.class);
						int id = Integer.parseInt(p[1]);
						this.putExtra("taskid", id);
						launchedActivity = true;
					}
				}
			}
			/* 四格漫画 */
			if (component[0].equals("upload4gcomment")) {
				String p[] = param.split("/");
				setClass(context, Manhua1PicActivity.class);
				int id = Integer.parseInt(p[0]);
				this.putExtra("taskid", id);
				launchedActivity = true;
			}

			/* 上传作品 打开涂鸦页面 */
			if (component[0].equals("uploadcartoon")) {
				String p[] = param.split("/");
				setClass(context, TuyaActivity.class);
				int id = Integer.parseInt(p[0]);
				this.putExtra("taskid", id);
				launchedActivity = true;
		}

			
			if(component[0].equals("qzweb")){
				String q[]=param.split("&/&");
				if(q[0].equals("1")){
				setClass(context,WebShowActivity.class);
				this.putExtra("url", "http://"+q[1]);
				launchedActivity = true;
				}
				if(q[0].equals("0")){
				setAction(Intent.ACTION_VIEW);
				setData(Uri.parse("http://"+q[1]));
				launchedActivity = true;
				}
				if(q[0].equals("2")){
				setClass(context,WebShowActivity.class);
				this.putExtra("url", "http://"+q[1]);
				launchedActivity = true;
				}
				
			}
			// TuyaActivity.shareImage triggers this branch. The whole split array, task id first
			// and file path second, goes to ShareHelper; no target is set, so launchedActivity
			// stays false.
			if(component[0].equals("shareImage")){
				String p[]=param.split("&/&");
				if(p.length>=2){
				ShareHelper.share(context,p,null);
				}
			}

		
		}
	}
}
