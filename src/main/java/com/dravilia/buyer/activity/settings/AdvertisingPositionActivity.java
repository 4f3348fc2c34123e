/*
 * Shows a full-screen operating-position image described by an OperatingInfo that arrives as a
 * JSON string in the intent extra intent_putExtra_key. onCreate parses it and loads its imgUrl
 * through ImageController. Tapping the image opens its h5Url in WebViewActivity under the same
 * extra key, and the close button finishes.
 */
package com.dravilia.buyer.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dravilia.buyer.R;
import com.dravilia.buyer.activity.common.WebViewActivity;
import com.dravilia.buyer.model.OperatingInfo;
import com.dravilia.buyer.util.ImageController;
import com.dravilia.common.ui.activity.BaseActivity;

/****
 * 设置-运营位
 */
public class AdvertisingPositionActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG="OperationPositionActivity";
    private ImageView imageView;
    private TextView tvTitle;
    private TextView tvContent;
    /**
     * Stays null when the intent has no extra or parsing gives null. In that case no image is
     * loaded and image taps do nothing.
     */
    private OperatingInfo operatingInfo=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
        setContentView(R.layout.activity_advertising_position);
        initUI();

        Intent intent = getIntent();
        if (intent != null) {
            String jsonString = intent.getStringExtra("intent_putExtra_key");
            if (jsonString != null) {
                operatingInfo = JSON.parseObject(jsonString,OperatingInfo.class);
                if (operatingInfo != null) {
                                ImageController.INSTANCE.displayNetworkImage(ImageController.ImageType.CUSTOM, imageView,
                                        operatingInfo.imgUrl);
                }
            }
        }
    }

    void initUI(){
        findViewById(R.id.ui_ib_colse).setOnClickListener(this);
        findViewById(R.id.ui_iv_imageview).setOnClickListener(this);
        imageView=findViewById(R.id.ui_iv_imageview);
    }

    void setData(){}

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ui_ib_colse://关闭
                finish();
                break;
            case R.id.ui_iv_imageview://跳转页面
            {
                // Guards the case where onCreate found no OperatingInfo, so a tap then starts
                // nothing.
                if(operatingInfo!=null){
                    Intent intent=new Intent();
                    intent.setClass(this, WebViewActivity.class);
                    intent.putExtra("intent_putExtra_key",operatingInfo.h5Url);
                    startActivity(intent);
                }
            }
            break;
        }
    }

}
