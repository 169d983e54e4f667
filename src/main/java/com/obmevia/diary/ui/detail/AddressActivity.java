/*
 * Collects a recipient's name, mobile, region, detailed address, message and SMS verification
 * code, then submits them with the item id `pid` through `FuliModel.getWelfare`. `initData` and
 * `initEvent` both read the view fields that `initView` assigns, so `initView` must run first.
 * `initData` takes `pid` and any prefilled address fields from the intent. The region comes back
 * from `ProvinceActivity` through request code 1001. The code button asks for an SMS code and, on
 * an "ok" reply, starts a 60-second `TimeCount` that drives the button's text and clickability. A
 * successful submission opens `FuliDetailActivity` with `isrefresh` set and closes this screen.
 */
package com.obmevia.diary.ui.detail;

import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevia.diary.R;
import com.obmevia.diary.model.FuliModel;
import com.obmevia.diary.ui.base.BaseActivity;
import com.obmevia.diary.utils.CommentUtils;
import com.obmevia.diary.utils.TipsUtil;
import com.obmevia.diary.widget.topbar.TopBar;
import com.obmevia.diary.widget.topbar.TopBarListener;
import com.lljjcoder.style.citylist.utils.CityListLoader;
import com.lljjcoder.style.citypickerview.CityPickerView;
import com.lljjcoder.style.citythreelist.CityBean;
import com.lljjcoder.style.citythreelist.ProvinceActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends BaseActivity {
    private TopBar bar;
    private TextView btn_sub;
    private EditText et_name;
    private EditText et_mobile;
    private TextView tv_area;
    private EditText et_address;
    private EditText et_words;
    private EditText et_code;
    private TextView bt_getCode;
    private LinearLayout code_gp;

    /**
     * Item id sent with the claim; it is -1 when the intent carries no "pid" extra, and
     * `getWelfare` then refuses to submit.
     */
    private int pid;

    CityPickerView mPicker = new CityPickerView();
    /**
     * Set to true by the first countdown tick and never cleared here, so from then on the mobile
     * watcher no longer changes the code button's background, clickability or the visibility of
     * `code_gp`.
     */
    boolean isNumshow = false;

    @Override
    protected void initView() {
        // Province data is loaded before any listener is attached, so it is in place by the time
        // the area field opens `ProvinceActivity`.
        CityListLoader.getInstance().loadProData(this);
        bar = (TopBar) findViewById(R.id.bar);
        btn_sub = (TextView) findViewById(R.id.address_btn_sub);
        et_name = (EditText) findViewById(R.id.address_name);
        et_mobile = (EditText) findViewById(R.id.address_mobile);
        tv_area = (TextView) findViewById(R.id.address_area);
        et_address = (EditText) findViewById(R.id.address_detail_address);
        et_words = (EditText) findViewById(R.id.address_words);
        et_code = (EditText) findViewById(R.id.address_code);
        bt_getCode = (TextView) findViewById(R.id.bt_getCode);
        code_gp  = (LinearLayout) findViewById(R.id.code_gp);
    }

    @Override
    protected void initEvent() {
        et_mobile.addTextChangedListener(new TextWatcher() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void afterTextChanged(Editable s) {
                // Only length alone decides the button state here, and only a length of exactly 11
                // enables it: typing the 11th digit shows `code_gp` and makes `bt_getCode`
                // clickable, and deleting one digit hides and disables them again. The number's
                // format is checked later by `CommentUtils.checkPhone`.
                int len = s.toString().length();
                if (len == 11) {
                    if (!isNumshow) {
                        bt_getCode.setBackground(mContext.getResources().getDrawable(R.drawable.code_yellow_bg));
                        bt_getCode.setClickable(true);
                        code_gp.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (!isNumshow) {
                        bt_getCode.setBackground(mContext.getResources().getDrawable(R.drawable.code_gray_bg));
                        bt_getCode.setClickable(false);
                        code_gp.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        bar.setTbListener(new TopBarListener() {
            @Override
            public void onCancelBtnClick() {

            }

            @Override
            public void onDoneBtnClick() {

            }

            @Override
            public void onRetBtnClick() {
                // The back button simply closes the screen without submitting.
                activity.finish();
            }

            @Override
            public void onRightBtnClick() {

            }
        });
        tv_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ProvinceActivity.class);
                // The result is handled in `onActivityResult`, which matches this same 1001 code.
                startActivityForResult(intent, 1001);
            }
        });
        btn_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getWelfare();
            }
        });
        bt_getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobile = et_mobile.getText().toString().trim();
                if (!CommentUtils.checkPhone(mobile)) {
                    TipsUtil.showToast(mContext, "请输入合法的手机号");
                    return;
                }
                // Disabled before the request so repeated taps cannot send several codes; it is
                // re-enabled on a non-ok stat, an unreadable reply, an HTTP failure or onError.
                bt_getCode.setClickable(false);
                // The reply body is parsed as JSON with "stat" and "msg" keys.
                FuliModel.getCode(activity, mobile, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.isSuccessful()) {
                            try {
                                JSONObject jo = new JSONObject(response.body());
                                String stat = jo.getString("stat");
                                if (TextUtils.equals(stat, "ok")) {
                                    // 60000 ms in total at 1000 ms steps: `onTick` keeps the
                                    // button locked and shows the seconds left, and `onFinish`
                                    // unlocks it after about a minute. The timer is started only
                                    // on "ok", so the button stays unclickable for that whole
                                    // period.
                                    TimeCount time = new TimeCount(60000, 1000);// 60秒,间隔1秒
                                    time.start();
                                } else {
                                    bt_getCode.setClickable(true);
                                }
                                // The message is shown for both ok and non-ok stats. `getString`
                                // throws when "msg" is absent, so that case goes to the catch
                                // block and no toast appears.
                                String msg = jo.getString("msg");
                                TipsUtil.showToast(mContext, msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                bt_getCode.setClickable(true);
                            }
                        } else {
                            bt_getCode.setClickable(true);
                            TipsUtil.showToast(mContext, response.code() + " " + response.message());
                        }
                        // The body is logged on every `onSuccess` call, whether or not the HTTP
                        // status was successful.
                        Log.e("address", "onSuccess: " + response.body());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Failed requests unlock the button right away, with no countdown.
                        bt_getCode.setClickable(true);
                        TipsUtil.showToast(mContext, response.message()+response.code());
                        Log.e("address", "onSuccess: " + response.message() + response.code());
                    }
                });
            }
        });
    }

    private void getWelfare() {
        // Name, mobile and address are trimmed, but area, words and code are not, so a field
        // holding only spaces passes `hasTextOrWarn` for those three.
        String name = et_name.getText().toString().trim();
        String mobile = et_mobile.getText().toString().trim();
        String area = tv_area.getText().toString();
        String address = et_address.getText().toString().trim();
        String words = et_words.getText().toString();
        String code = et_code.getText().toString();
        // The format check runs before the empty checks, so an empty mobile gets this toast and
        // not the later "empty mobile" one.
        if (!CommentUtils.checkPhone(mobile)) {
            TipsUtil.showToast(mContext, "请输入合法的手机号");
            return;
        }
        // Checks run in field order, and the first empty field stops submission with a single
        // toast.
        if (!hasTextOrWarn(name, "请输入收货人")) {
            return;
        }
        if (!hasTextOrWarn(mobile, "请输入手机号")) {
            return;
        }
        if (!hasTextOrWarn(area, "请输入所在地区")) {
            return;
        }
        if (!hasTextOrWarn(address, "请输入详细地址")) {
            return;
        }
        if (!hasTextOrWarn(words, "请输入留言")) {
            return;
        }
        if (!hasTextOrWarn(code, "请输入验证码")) {
            return;
        }
        // -1 means no "pid" extra reached `initData`.
        if (pid != -1) {
            FuliModel.getWelfare(this, pid, name, mobile, code, area, address, words, new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    // A non-successful response or a JSON parse failure shows nothing, and the
                    // user stays on the form.
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jo = new JSONObject(response.body());
                            String stat = jo.getString("stat");
                            String msg = jo.getString("msg");
                            TipsUtil.showToast(mContext, msg);
                            // The message toast is shown before the stat check, so the user sees
                            // it even when the claim fails. `FuliDetailActivity` reads `isrefresh`
                            // in `onNewIntent` to reload its page and button state.
                            if (TextUtils.equals("ok", stat)) {
                                startActivity(new Intent(mContext, FuliDetailActivity.class)
                                        .putExtra("isrefresh", true));
                                activity.finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            TipsUtil.showToast(mContext, "商品序列号错误");
        }
    }

    /**
     * Returns true when text has content. When it is null or empty, it shows warn and returns
     * false, so callers stop on false.
     */
    private boolean hasTextOrWarn(String text,String warn) {
        if (TextUtils.isEmpty(text)) {
            TipsUtil.showToast(mContext, warn);
            return false;
        }
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address;
    }

    @Override
    protected void initData() {
        // -1 is the default when the extra is absent.
        pid  = getIntent().getIntExtra("pid",-1);
        String address = getIntent().getStringExtra("address");
        String area = getIntent().getStringExtra("area");
        String phone = getIntent().getStringExtra("phone");
        String name = getIntent().getStringExtra("name");
        // Each extra overwrites a field only when it is non-empty, so missing values leave the
        // layout's own text in place.
        if(!TextUtils.isEmpty(address)){
            et_address.setText(address);
        }
        if(!TextUtils.isEmpty(area)){
            tv_area.setText(area);
        }
        if(!TextUtils.isEmpty(name)){
            et_name.setText(name);
        }
        if(!TextUtils.isEmpty(phone)){
            et_mobile.setText(phone);
        }
    }
    /**
     * Countdown for the code button; it updates `bt_getCode` and `isNumshow` on the activity's
     * thread.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // After the countdown the button is unlocked and relabelled. `isNumshow` stays true.
            bt_getCode.setText("重新获取");
            bt_getCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Clickability is forced off on every tick, so nothing can unlock the button while the
            // countdown runs.
            isNumshow = true;
            bt_getCode.setClickable(false);
            // Whole seconds left by integer division: 42500 ms becomes "42s".
            bt_getCode.setText(millisUntilFinished / 1000 + "s");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 回调成功
        if (requestCode == 1001 && resultCode == RESULT_OK) {

            // A finished picker without a data intent leaves the area text unchanged.
            if (data == null) {
                return;
            }
            // 省份
            CityBean province = data.getParcelableExtra("province");
            // 地级市
            CityBean city = data.getParcelableExtra("city");
            // 县或县级市
            CityBean area = data.getParcelableExtra("area");

            // Joins the three names with single spaces, e.g. "A B C" for province A, city B and
            // area C. The area check in `getWelfare` then sees this as non-empty text.
            StringBuilder sb = new StringBuilder();
            sb.append(province.getName());
            sb.append(" ");
            sb.append(city.getName());
            sb.append(" ");
            sb.append(area.getName());
            tv_area.setText(sb.toString());
        }
    }

}
