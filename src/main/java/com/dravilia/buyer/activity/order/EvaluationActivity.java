/*
 * Shows a finished order's summary and collects two ratings, an optional complaint category and a
 * comment, then submits them. onCreate rebuilds the order from a JSON intent extra, wires the
 * views, fills them from the order, and asks the server for the complaint categories that back the
 * four toggle buttons. Each rating listener stores its score and shows the low-score panel when
 * checkLowScore holds. The confirm button runs validationData, builds the shop, delivery and
 * feedback payloads and sends them with the order id. The activity finishes only when the server
 * reports success.
 */
package com.dravilia.buyer.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dravilia.api.entity.ApiResponse;
import com.dravilia.buyer.R;
import com.dravilia.buyer.api.ApiClient;
import com.dravilia.buyer.api.ApiUICallback;
import com.dravilia.buyer.model.Money;
import com.dravilia.buyer.model.OrderModel.AddEvaResultInfo;
import com.dravilia.buyer.model.OrderModel.EvaDeliver;
import com.dravilia.buyer.model.OrderModel.EvaShop;
import com.dravilia.buyer.model.OrderModel.FeedBackType;
import com.dravilia.buyer.model.OrderModel.OrderDetails;
import com.dravilia.buyer.model.OrderModel.UserFeedback;
import com.dravilia.buyer.model.SettingsModel.GoodsAndCount;
import com.dravilia.buyer.service.AccountService;
import com.dravilia.buyer.util.ContextTools;
import com.dravilia.buyer.widget.CustomEvaluationView;
import com.dravilia.common.ui.activity.BaseActivity;
import com.dravilia.common.util.log.MsSdkLog;

import de.greenrobot.event.EventBus;

import java.util.List;

public class EvaluationActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "EvaluationActivity";
    private OrderDetails mOrderDetails = null;

    private TextView tvCompleteTime = null;
    private TextView tvPaidAmout = null;
    private TextView tvFreeAmout = null;
    private TextView tvComboName = null;
    private TextView tvComboContent = null;
    private TextView tvArrivedCost = null;

    private CustomEvaluationView viewEvaFlavor = null;
    private CustomEvaluationView viewEvaExpress = null;

    private View layLowScore = null;
    private EditText etFeedBack = null;

    /**
     * Both scores start at -1, meaning not yet rated; every check below treats any value under 1
     * as missing.
     */
    private int miScoreFavlor = -1;
    private int miScoreExpress = -1;
    /**
     * Filled by GetFeedBackTypeCallback; entry i of this list is read as the category behind
     * szBtn[i], so its order must line up with szBtnId.
     */
    private List<FeedBackType> mFeedBackList = null;

    /**
     * Ids of the four complaint-category buttons; an index into this array is also the index into
     * szBtn and mFeedBackList.
     */
    private int[] szBtnId = {
            R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4
    };

    private Button[] szBtn = new Button[szBtnId.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_finished_order_details);

        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The order is parsed only when the intent carries extras; otherwise mOrderDetails
                // stays null and initData leaves every field unset.
                mOrderDetails = JSON.parseObject(intent.getStringExtra("key_intent_order_details"), OrderDetails.class);
                MsSdkLog.d(TAG, "========mOrderDetails = " + JSON.toJSONString(mOrderDetails));
            }
        }

        // initUI must run before initData because initData writes into the views that initUI looks
        // up.
        initUI();
        AccountService.getAccountService(this.getApplicationContext());
        initData();

        //取得评论分类
        ApiClient.getFeedBackType(this, new GetFeedBackTypeCallback(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initUI() {
        //actionbar_layout
        TextView tvTitle = findViewById(R.id.actionbar_tv_title);
        tvTitle.setText("已完成订单");

        tvCompleteTime = findViewById(R.id.tv_complete_time);
        tvPaidAmout = findViewById(R.id.tv_paid_amout);
        tvFreeAmout = findViewById(R.id.tv_free_amout);
        tvComboName = findViewById(R.id.tv_combo_name);
        tvComboContent = findViewById(R.id.tv_combo_content);
        tvArrivedCost = findViewById(R.id.tv_arrived_cost);

        viewEvaFlavor = findViewById(R.id.view_eva_flavor);
        viewEvaFlavor.setScore(CustomEvaluationView.TYPE_ORANGE, 0);
        // Every rating change re-evaluates the low-score rule over both stored scores, so the
        // panel always reflects the latest pair.
        viewEvaFlavor.setCustomEvaluationViewListener(new CustomEvaluationView.CustomEvaluationViewListener() {
            @Override
            public void onReturnScore(int score) {
                miScoreFavlor = score;
                if (checkLowScore()) {
                    layLowScore.setVisibility(View.VISIBLE);
                } else {
                    layLowScore.setVisibility(View.GONE);
                }
            }
        });

        viewEvaExpress = findViewById(R.id.view_eva_express);
        viewEvaExpress.setScore(CustomEvaluationView.TYPE_YELLOW, 0);
        viewEvaExpress.setCustomEvaluationViewListener(new CustomEvaluationView.CustomEvaluationViewListener() {
            @Override
            public void onReturnScore(int score) {
                miScoreExpress = score;
                if (checkLowScore()) {
                    layLowScore.setVisibility(View.VISIBLE);
                } else {
                    layLowScore.setVisibility(View.GONE);
                }
            }
        });

        findViewById(R.id.btn_confirm).setOnClickListener(this);

        layLowScore = findViewById(R.id.lay_low_score);
        etFeedBack = findViewById(R.id.et_feed_back);

        // Binds each category button by index and routes its clicks to onClick, where the four act
        // as a group with at most one selected.
        for (int i = 0; i < szBtnId.length; i++) {
            szBtn[i] = findViewById(szBtnId[i]);
            szBtn[i].setOnClickListener(this);
        }
    }


    private void initData() {

        if (mOrderDetails != null) {

            if (!TextUtils.isEmpty(mOrderDetails.arrivalTime)) {
                tvCompleteTime.setText(mOrderDetails.arrivalTime);
            }

            if (mOrderDetails.payableAmount != null) {
                tvPaidAmout.setText(new Money(mOrderDetails.payableAmount).toString());
            }

            if (mOrderDetails.couponAmount != null) {
                tvFreeAmout.setText(new Money(mOrderDetails.couponAmount).toString());
            }

            if (!TextUtils.isEmpty(mOrderDetails.comboName)) {
                tvComboName.setText(mOrderDetails.comboName);
            }

            // Only lists with more than one entry are rendered; setComboContent shows the final
            // entry together with its count.
            if (mOrderDetails.goodsAndCount != null && mOrderDetails.goodsAndCount.size() > 1) {
                setComboContent(mOrderDetails.goodsAndCount);
            }

            if (!TextUtils.isEmpty(mOrderDetails.spendTime)) {
                tvArrivedCost.setText(mOrderDetails.spendTime);
            }
        }
    }

    /**
     * True only when both scores are set (1 or more) and at least one is 3 or lower; e.g. flavor 5
     * with delivery 2 gives true, while flavor 2 with delivery still at -1 gives false.
     */
    private boolean checkLowScore() {
        boolean res = false;
        if (miScoreFavlor >= 1 && miScoreExpress >= 1) {
            if (miScoreFavlor <= 3 || miScoreExpress <= 3) {
                res = true;
            }
        }
        return res;
    }

    /**
     * True once both ratings have been given, whatever their values.
     */
    private boolean checkHasEva() {
        boolean res = false;
        if (miScoreFavlor >= 1 && miScoreExpress >= 1) {
            res = true;
        }
        return res;
    }

    /**
     * True if any of the four category buttons is currently selected.
     */
    private boolean checkHasSelect() {
        boolean res = false;
        for (int i = 0; i < szBtnId.length; i++) {
            if (szBtn[i].isSelected()) {
                res = true;
                break;
            }
        }
        return res;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // Passing validation means both scores are at least 1 and, unless both are 4 or
                // more, the comment box is not empty.
                if (validationData()) {
                    EvaShop evaShop = new EvaShop();
                    evaShop.score = miScoreFavlor;

                    EvaDeliver evaDeliver = new EvaDeliver();
                    evaDeliver.score = miScoreExpress;

                    UserFeedback userFeedback = new UserFeedback();

                    // Two scores of 4 or more send no feedback object at all; otherwise the
                    // selected category and the comment text are attached.
                    if (miScoreFavlor >= 4 && miScoreExpress >= 4) {
                        userFeedback = null;
                    } else {
                        // The index of the selected button picks the category id from
                        // mFeedBackList, and with no button selected type 100 is used; if the
                        // category list has not arrived yet, no type is assigned here and only the
                        // comment is set.
                        if (mFeedBackList != null) {
                            for (int i = 0; i < szBtnId.length; i++) {
                                if (szBtn[i].isSelected()) {
                                    userFeedback.feedbackType = mFeedBackList.get(i).feedBackId;
                                }
                            }
                            if (userFeedback.feedbackType == null) {
                                userFeedback.feedbackType = 100;
                            }
                        }
                        userFeedback.comment = etFeedBack.getText().toString();
                    }

                    ApiClient.addEva(this, mOrderDetails.orderId, evaShop, evaDeliver, userFeedback, new AddEvaCallback(this));
                }
                break;
            case R.id.btn_1:
            case R.id.btn_2:
            case R.id.btn_3:
            case R.id.btn_4:
                // Pressing a selected button clears it, and pressing another selects it and clears
                // the rest, so zero or one button is selected at any time.
                for (int i = 0; i < szBtnId.length; i++) {
                    if (szBtnId[i] == v.getId()) {
                        if (szBtn[i].isSelected()) {
                            szBtn[i].setSelected(false);
                        } else {
                            szBtn[i].setSelected(true);
                        }
                    } else {
                        szBtn[i].setSelected(false);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order: flavor rating, then delivery rating, then either both ratings 4 or more
     * or a non-empty comment; the first failing check shows a message and returns false. E.g.
     * flavor 5, delivery 3 and an empty comment open the dialog asking for feedback.
     */
    boolean validationData() {
        boolean valid = false;
        if (miScoreFavlor < 1) {
            showWarningMessage("请选择口味评价");
        } else if (miScoreExpress < 1) {
            showWarningMessage("请选择配送评价");
        } else if ((miScoreFavlor >= 4 && miScoreExpress >= 4) || !TextUtils.isEmpty(etFeedBack.getText().toString())) {
            valid = true;
        } else {
            ContextTools.positiveAlertDialog(mContext, null, "吐槽下吧，我们想听到你的声音", null);
        }
        return valid;
    }

    class GetFeedBackTypeCallback extends ApiUICallback {
        public GetFeedBackTypeCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(ApiResponse response, Object reqContext, Object outDo) {
            super.onSuccess(response, reqContext, outDo);

            // Results arriving after the activity finished are dropped; a null or empty list keeps
            // any earlier list, and a failed cast is caught and logged.
            if (!ContextTools.isActivityFinish(mContext)) {
                try {
                    @SuppressWarnings("unchecked") List<FeedBackType> list = (List<FeedBackType>) outDo;
                    if (list != null && list.size() > 0) {
                        mFeedBackList = list;
                        MsSdkLog.d(TAG, "================mFeedBackList = " + JSON.toJSONString(mFeedBackList));
                    }
                } catch (Exception e) {
                    MsSdkLog.e(TAG, e.toString());
                }
            }
        }
    }

    class AddEvaCallback extends ApiUICallback {
        public AddEvaCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(ApiResponse response, Object reqContext, Object outDo) {
            super.onSuccess(response, reqContext, outDo);

            if (!ContextTools.isActivityFinish(mContext)) {
                try {
                    AddEvaResultInfo info = (AddEvaResultInfo) outDo;
                    // Finishes only on a non-null result whose result flag is true; a false result
                    // leaves the screen open so the user can submit again.
                    if (info != null && info.result) {
                        MsSdkLog.d(TAG, "================AddEvaCallback info = " + JSON.toJSONString(info));
                        EvaluationActivity.this.finish();
                    }
                } catch (Exception e) {
                    MsSdkLog.e(TAG, e.toString());
                }
            }

        }
    }

    /**
     * Builds the combo text from every entry but the last, three keys per line joined by " / ",
     * then appends the last entry as key, "x" and value. Example with keys a,b,c,d,e: count is 4,
     * n is 1, m is 1, giving "a / b / c", a newline, then "d / ex" followed by e's value.
     */
    void setComboContent(List<GoodsAndCount> data) {

        int count = data.size() - 1;

        String str = "";
        int n = count / 3;  //每一行3个，一共必须显示n行
        int m = count % 3;  //还有余下的m个也要显示噢

        for (int j = 0; j < n; j++) {
            for (int i = (j * 3); i < (j + 1) * 3; i++) {
                GoodsAndCount goodsAndCount = data.get(i);
                str = str + goodsAndCount.key + " / ";
            }
            // Strips the trailing " / " (three characters) left after the third key of each full
            // line.
            str = str.substring(0, str.length() - 3);
            str += "\n";
        }

        if (m != 0) {
            for (int i = (n * 3); i < count; i++) {
                GoodsAndCount goodsAndCount = data.get(i);
                str = str + goodsAndCount.key + " / ";
            }
        }
        // The last entry is appended even when m is 0, in which case it follows directly after the
        // newline of the last full line.
        str = str + data.get(count).key + "x" + data.get(count).value;
        tvComboContent.setText(str);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Posts the "finish_main" string on the default EventBus after the normal back handling,
        // for any subscriber listening for it.
        EventBus.getDefault().post("finish_main");
    }
}
