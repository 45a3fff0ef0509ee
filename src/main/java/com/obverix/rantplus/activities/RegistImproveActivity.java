/*
 * Shows the profile-details form that opens after sign-up, with a restaurant name, a landline
 * number, and category and size spinners. Confirming reads all four values and closes the screen.
 */
package com.obverix.rantplus.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.zaltavo.utils.ADUtils;
import com.obverix.rantplus.base.BaseActivity;

public class RegistImproveActivity extends BaseActivity implements View.OnClickListener {
    private EditText mEditRestName;


    private Spinner mSpinCategory;
    private EditText mEditTel;
    private Spinner mSpinSize;
    private Button mBtnRegistComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBtnLeft.setVisibility(View.VISIBLE);
        mTxtTitleContent.setText("资料完善");
        mEditRestName = (EditText) findViewById(R.id.edit_restname);
        mEditRestName.setHint(ADUtils.makeHint("餐厅名称", getADDimen(R.dimen.edit_hint_text_size)));
        mEditTel = (EditText) findViewById(R.id.edit_tel);
        mEditTel.setHint(ADUtils.makeHint("固定电话", getADDimen(R.dimen.edit_hint_text_size)));
        mSpinCategory = (Spinner)findViewById(R.id.spin_category);
        mSpinSize = (Spinner)findViewById(R.id.spin_size);
        mBtnRegistComplete = (Button)findViewById(R.id.btn_confirm);
        mBtnRegistComplete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            String name = mEditRestName.getText().toString();
            // The casts assume that the spinners' adapters hold strings.
            String cat = (String)mSpinCategory.getSelectedItem();
            String tel = mEditTel.getText().toString();
            String size = (String)mSpinSize.getSelectedItem();

            finish();
        }
    }
}
