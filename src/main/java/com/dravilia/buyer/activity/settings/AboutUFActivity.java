/*
 * Shows the about screen: a version label, a row that opens the intro web page, and a call link
 * guarded by a confirm dialog. onCreate wires the back button, the intro row and the call text to
 * this activity's onClick, then builds the label. onClick routes by view id: back finishes, the
 * row starts WebViewActivity with the intro URL, and the call text runs contact(), whose positive
 * button dials the support number.
 */
package com.dravilia.buyer.activity.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravilia.buyer.R;
import com.dravilia.buyer.activity.common.WebViewActivity;
import com.dravilia.buyer.app.AppEnvEnum;
import com.dravilia.buyer.app.AppEnvHelper;
import com.dravilia.buyer.util.ContextTools;
import com.dravilia.buyer.util.H5Utils;
import com.dravilia.buyer.util.Utils;
import com.dravilia.common.ui.activity.BaseActivity;

/**
 *
 *设置关于UF界面
 */
public class AboutUFActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_uf);

        findViewById(R.id.actionbar_btn_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.actionbar_tv_title)).setText(R.string.title_activity_bout_ufan);

        //关于优饭
        findViewById(R.id.ui_rl_about_ufan).setOnClickListener(this);//进入详情
        findViewById(R.id.ui_tv_abu_call).setOnClickListener(this);//跳转打电话

        String tag="";
        String versionName = Utils.getVersionName(this);//版本名
        int versionCode = Utils.getVersionCode(this);//版本标识
        // Outside ONLINE the label also carries the version code: versionName 2.3.1 with
        // versionCode 45 gives 2.3.1.45. ONLINE overwrites it with just 2.3.1, and the app name
        // and a space are then prefixed.
        tag= versionName+"."+versionCode;
        if(AppEnvHelper.currentEnv() == AppEnvEnum.ONLINE){
            tag= versionName;
        }
        tag=getString(R.string.app_name)+" "+tag;

        TextView version= findViewById(R.id.version);
        version.setText(tag);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.actionbar_btn_back:
                finish();
                break;
            case R.id.ui_rl_about_ufan://进入优饭说明
            {
                String url= H5Utils.getIntroUrl();
                // With a null URL the tap does nothing and shows no message. The key
                // intent_putExtra_key is the same one AdvertisingPositionActivity uses to hand a
                // URL to WebViewActivity.
                if(url!=null){
                    Intent intent=new Intent();
                    intent.setClass(this,WebViewActivity.class);
                    intent.putExtra("intent_putExtra_key",url);
                    startActivity(intent);
                }
            }
            break;
            case R.id.ui_tv_abu_call://弹对话框询问打电话
                contact();
                break;
        }
    }

    void contact(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("欢迎联系优饭客服");
        builder.setMessage(getString(R.string.customer_service_hotline_title));
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The number is read from a string resource, so it can change without touching
                // this code.
                ContextTools.callingUp(AboutUFActivity.this,getString(R.string.activity_bout_ufan_call_number));//拨打客服电话
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // With false, the back key also leaves the dialog open, so only the two buttons close it.
        builder.setCancelable(false);//false-点击区域外不消失，true-点击区域外消失
        AlertDialog dialog= builder.create();
        dialog.show();
    }
}
