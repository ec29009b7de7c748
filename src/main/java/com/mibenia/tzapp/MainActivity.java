/*
 * Runs the app's main screen, where a bottom bar of three tabs swaps the fragment shown in one
 * content area. onCreate first calls isSign, which may hand off to the gesture-password check and
 * finish this instance. It then inflates the layout, may show a one-time highlight mask over the
 * "mine" tab, and finally binds the views and wires the tabs. The flags ishome, isbill and ismine
 * record the selected tab: each tab listener and the mask's click callback recolours all three
 * icons and labels, replaces the fragment, and sets exactly one flag true. The back key needs two
 * presses within two seconds to exit.
 */
package com.mibenia.tzapp;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.mibenia.tzapp.home.HomeFragment;
import com.mibenia.tzapp.mine.MineFragment2;
import com.mibenia.tzapp.money.MoneyFragment;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.HighLight;
import com.umeng.analytics.MobclickAgent;

/**
 * 主界面主控制器
 */

public class MainActivity extends Activity {

    /**
     * Tab containers: linear_sy shows HomeFragment, linear_lc MoneyFragment and linear_me
     * MineFragment2, as wired in initEvent.
     */
    private LinearLayout linear_me, linear_sy, linear_lc;
    /**
     * Each label and icon pair is always recoloured together, blue #1c96d4 when selected and grey
     * #C7C2C1 otherwise.
     */
    private TextView tv_sy, tv_zd, tv_me;
    private ImageView iv_sy, iv_zd, iv_me;

    // 当前选中的是哪个tab
    private boolean ishome = true, isbill, ismine;

    /**
     * Time of the last back press that showed the toast. It starts at 0, so the first press always
     * takes the toast branch.
     */
    private long mExitTime;
    /**
     * Static, so it is shared by every instance; while isverify is true, isSign runs the gesture
     * check on each onCreate.
     */
    public static boolean isverify = true, iswho = true;

    /**
     * Kept as a field so that the delayed Runnable in showTipMask can remove the mask.
     */
    private HighLight light_main;
    private View bottomview;
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If isSign calls finish(), onCreate still runs to the end, so the layout and listeners
        // are set up on that finishing instance too.
        super.onCreate(savedInstanceState);
        // 判断是否有手势密码
        isSign();
        // 主界面
        setContentView(R.layout.main_activity);
        bottomview = findViewById(R.id.bottom_view);
        AppUtils.systembar(MainActivity.this, null, bottomview);
        // Registers this instance with ActivityManager, whose exit() the double-back handler
        // calls.
        ActivityManager.getInstance().addActivity(this);
        System.out.println("-----isshowbm------" + GuiDeActivity.isshowbm);
        System.out.println("-----ismain------" + GuiDeActivity.ismain);

        // The mask shows once per process: setting ismain here stops later MainActivity instances
        // from showing it again. An instance that isSign has finished leaves it to the one that
        // follows the gesture check.
        if (GuiDeActivity.isshowbm && !GuiDeActivity.ismain && !isFinishing()) {
            GuiDeActivity.ismain = true;
            // Runs before initView, but the mask's click callback only reads the tab views when
            // tapped, and they are assigned by then.
            showTipMask();
        }

        // initView must precede initEvent, because initEvent sets listeners on the linear_* fields
        // that initView assigns.
        initView();
        initEvent();
    }

    /**
     * 和布局关联
     */
    private void initView() {
        bottomview = findViewById(R.id.bottom_view);
        tv_sy = (TextView) findViewById(R.id.main_activity_tv_sy);
        tv_zd = (TextView) findViewById(R.id.main_activity_tv_zd);
        tv_me = (TextView) findViewById(R.id.main_activity_tv_me);
        iv_sy = (ImageView) findViewById(R.id.main_activity_iv_sy);
        iv_zd = (ImageView) findViewById(R.id.main_activity_iv_zd);
        iv_me = (ImageView) findViewById(R.id.main_activity_iv_me);
        linear_sy = (LinearLayout) findViewById(R.id.main_activity_linear_sy);
        linear_lc = (LinearLayout) findViewById(R.id.main_activity_linear_lc);
        linear_me = (LinearLayout) findViewById(R.id.main_activity_linear_me);
        FragmentTransaction transaction;
        transaction = getFragmentManager().beginTransaction();
        // The initial HomeFragment matches the default ishome = true.
        transaction.replace(R.id.invest_activity_linear, new HomeFragment());
        transaction.commit();
        iv_sy.setImageResource(R.drawable.home_blue);
        tv_sy.setTextColor(Color.parseColor("#1c96d4"));
        iv_zd.setImageResource(R.drawable.bill_ash);
        tv_zd.setTextColor(Color.parseColor("#C7C2C1"));
        iv_me.setImageResource(R.drawable.mine_ash);
        tv_me.setTextColor(Color.parseColor("#C7C2C1"));

        // JPush is given the application context rather than this activity.
        JPushInterface.init(getApplicationContext());

    }

    /**
     * 点击各tab事件
     */
    private void initEvent() {
        linear_sy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Tapping the tab that is already selected does nothing, so its fragment is not
                // recreated.
                if (!ishome) {
                    iv_sy.setImageResource(R.drawable.home_blue);
                    tv_sy.setTextColor(Color.parseColor("#1c96d4"));
                    iv_zd.setImageResource(R.drawable.bill_ash);
                    tv_zd.setTextColor(Color.parseColor("#C7C2C1"));
                    iv_me.setImageResource(R.drawable.mine_ash);
                    tv_me.setTextColor(Color.parseColor("#C7C2C1"));
                    FragmentTransaction transaction;
                    transaction = getFragmentManager().beginTransaction();
                    // A new fragment is created on every switch, so a tab's fragment state is lost
                    // when the user leaves it.
                    transaction.replace(R.id.invest_activity_linear,
                            new HomeFragment());
                    transaction.commit();
                    ishome = true;
                    isbill = false;
                    ismine = false;
                }
            }
        });

        linear_lc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!isbill) {
                    iv_sy.setImageResource(R.drawable.home_ash);
                    tv_sy.setTextColor(Color.parseColor("#C7C2C1"));
                    iv_zd.setImageResource(R.drawable.bill_blue);
                    tv_zd.setTextColor(Color.parseColor("#1c96d4"));
                    iv_me.setImageResource(R.drawable.mine_ash);
                    tv_me.setTextColor(Color.parseColor("#C7C2C1"));
                    FragmentTransaction transaction;
                    transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.invest_activity_linear,
                            new MoneyFragment());
                    transaction.commit();
                    isbill = true;
                    ishome = false;
                    ismine = false;
                }
            }
        });

        linear_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!ismine) {
                    iv_sy.setImageResource(R.drawable.home_ash);
                    tv_sy.setTextColor(Color.parseColor("#C7C2C1"));
                    iv_zd.setImageResource(R.drawable.bill_ash);
                    tv_zd.setTextColor(Color.parseColor("#C7C2C1"));
                    iv_me.setImageResource(R.drawable.mine_blue);
                    tv_me.setTextColor(Color.parseColor("#1c96d4"));
                    FragmentTransaction transaction;
                    transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.invest_activity_linear,
                            new MineFragment2());
                    transaction.commit();
                    ismine = true;
                    ishome = false;
                    isbill = false;
                }
            }
        });
    }

    /**
     * 是否有手势密码
     */
    private void isSign() {
        SharedPreferences preferences = getSharedPreferences("SignPw",
                Context.MODE_PRIVATE);
        // A missing "pw" key yields "", which counts as no password set.
        String pwd = preferences.getString("pw", "");

        if (isverify) {
            if (pwd.length() <= 0) {
                System.out.println("------没有手势密码------");
            } else {
                System.out.println("------设置了手势密码------");
                // Sends the user to VerifySignActivity with msg "验证", then finishes this instance.
                Intent intent = new Intent(context, VerifySignActivity.class);
                intent.putExtra("msg", "验证");
                AppUtils.JumpActivity(MainActivity.this, intent);
                finish();
            }
        }
    }

    /**
     * 不保存状态
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Builds a HighLight anchored on main_activity_mb that draws mb1_layout beside the "mine" tab.
     */
    private void showTipMask() {
        //新建引导层，高亮“我的”标签
        light_main = new HighLight(context)
                .anchor(findViewById(R.id.main_activity_mb))
                .addHighLight(R.id.main_activity_linear_me, R.layout.mb1_layout, new HighLight.OnPosCallback() {
                    @Override
                    public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                        // Positions the tip from the tab's rectangle. For example, right 300,
                        // width 100, height 80 and bottomMargin 20 give leftMargin 300/2 − 100 =
                        // 50 and bottomMargin 80 + 20 + 15 = 115.
                        marginInfo.leftMargin = rectF.right / 2 - rectF.width();
                        marginInfo.bottomMargin = rectF.height() + bottomMargin + 15;
                    }
                }).setClickCallback(new HighLight.OnClickCallback() {
                    @Override
                    public void onClick() {
                        // Repeats the "mine" tab listener, so tapping the mask selects that tab.
                        iv_sy.setImageResource(R.drawable.home_ash);
                        tv_sy.setTextColor(Color.parseColor("#C7C2C1"));
                        iv_zd.setImageResource(R.drawable.bill_ash);
                        tv_zd.setTextColor(Color.parseColor("#C7C2C1"));
                        iv_me.setImageResource(R.drawable.mine_blue);
                        tv_me.setTextColor(Color.parseColor("#1c96d4"));
                        FragmentTransaction transaction;
                        transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.invest_activity_linear,
                                new MineFragment2());
                        transaction.commit();
                        ismine = true;
                        ishome = false;
                        isbill = false;
                        // Removal is posted to this thread's looper and runs 100 ms later, after
                        // the callback has returned.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                light_main.remove();
                            }
                        }, 100);
                    }
                });
        light_main.show();//显示引导层
    }

    /**
     * 友盟统计工作
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The analytics session calls are paired: onResume here and onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 双击退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A press more than 2000 ms after the last recorded one only shows the toast and
            // restarts the window. For example, presses at 10000 and 11500 exit (1500 ≤ 2000), but
            // a second press at 12500 shows the toast again.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                mExitTime = System.currentTimeMillis();
                Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT)
                        .show();
            } else {

                // Reports the process kill to analytics before ActivityManager closes the
                // registered activities.
                MobclickAgent.onKillProcess(context);
                ActivityManager.getInstance().exit();
            }
            // The back press is consumed in both branches, so the default back handling never
            // finishes this activity.
            return true;
        }

        // Keys other than back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }
}
