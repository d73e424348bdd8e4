package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.cnt.crypto.ActionConstants;
import app.net.ApiResult;
import app.order.http.WalletHttpInterface;
import app.session.AccountManager2;

import com.obnovia.xunxin.cnt.qqcg.R;

/**
 * 钱包提现: draws an amount (at most the wallet's "allmoney") from the wallet; on success the
 * wallet screen reloads through the draw.money broadcast.
 */
public class WithdrawActivity extends Activity {

    private static final int MSG_DRAW = 1;
    private double allMoney;
    private EditText amountEdit;
    private Button drawButton;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            drawButton.setEnabled(true);
            ApiResult result = (ApiResult) msg.getData().getSerializable("result");
            if (result != null && result.isSuccess()) {
                Toast.makeText(WithdrawActivity.this, R.string.tixianchenggong, Toast.LENGTH_SHORT).show();
                sendBroadcast(new Intent(ActionConstants.drawMoney));
                finish();
            } else {
                Toast.makeText(WithdrawActivity.this, R.string.tixianshibai, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        allMoney = getIntent().getDoubleExtra("allmoney", 0);
        final String storeId = getIntent().getStringExtra("store_id");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleText = new TextView(this);
        titleText.setText(R.string.tixian);
        TextView moneyText = new TextView(this);
        moneyText.setText(getString(R.string.wodeyue) + " " + AccountManager2.getInstance().getCurrencySymbol() + allMoney);
        amountEdit = new EditText(this);
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        amountEdit.setHint(R.string.qsrje);
        drawButton = new Button(this);
        drawButton.setText(R.string.tixian);
        drawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double amount;
                try {
                    amount = Double.parseDouble(amountEdit.getText().toString().trim());
                } catch (NumberFormatException e) {
                    amount = 0;
                }
                if (amount <= 0 || amount > allMoney) {
                    Toast.makeText(WithdrawActivity.this, R.string.srjeyw, Toast.LENGTH_SHORT).show();
                    return;
                }
                drawButton.setEnabled(false);
                new WalletHttpInterface(WithdrawActivity.this, handler, MSG_DRAW, storeId).drawMoney(amount);
            }
        });
        root.addView(titleText);
        root.addView(moneyText);
        root.addView(amountEdit);
        root.addView(drawButton);
        setContentView(root);
    }
}
