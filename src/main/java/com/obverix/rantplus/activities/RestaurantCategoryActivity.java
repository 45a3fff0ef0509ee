/*
 * Lets the user pick dish categories for a restaurant from a grid of checkboxes and saves the
 * choice to the server. onCreate reads the full category list and the restaurant from the
 * launching intent, then seeds mCategoryMap with the restaurant's current selections, keyed by
 * OId. Each grid checkbox adds or removes its category in that map. The right title button copies
 * the map into mSelectedSource and calls updateProfile, which posts the restaurant as JSON and, on
 * success, returns it to the caller and finishes; onStop cancels any pending save.
 */
package com.obverix.rantplus.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;

import com.zaltavo.base.ADBaseActivity;
import com.zaltavo.utils.ADDebugger;
import com.google.gson.Gson;
import com.obverix.rantplus.R;
import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.base.BaseCommonAdapter;
import com.obverix.rantplus.commonutils.ReqUtil;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.models.RestCategory;
import com.obverix.rantplus.models.Restaurant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RestaurantCategoryActivity extends BaseActivity implements View.OnClickListener {
    private GridView mStackLayout;
    /**
     * Grid data source; replaced in onCreate by the "category" intent extra.
     */
    private ArrayList<RestCategory> mCategorySource=new ArrayList<>();
    /**
     * Selection as a list, seeded from the restaurant and rebuilt from mCategoryMap on save before
     * being assigned back to the restaurant.
     */
    private ArrayList<RestCategory> mSelectedSource =new ArrayList<>();
    private MyAdapter mAdapter;
    private ADBaseActivity.MyAsyncTask updateProfileTask;
    private Restaurant mRestaurant;
    /**
     * Live selection state keyed by category OId, so a category is held at most once however often
     * it is checked.
     */
    private Map<String,RestCategory> mCategoryMap=new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBtnLeft.setVisibility(View.VISIBLE);
        mTxtTitleContent.setText("菜系选择");
        mBtnRight.setText("保存");
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setOnClickListener(this);
        mStackLayout=(GridView) findViewById(R.id.stack_category);
        mCategorySource=getIntent().getParcelableArrayListExtra("category");
        mRestaurant=getIntent().getParcelableExtra("restaurant");
        // The "restaurant" extra must be present, since its selected categories are read here at
        // once.
        mSelectedSource.addAll(mRestaurant.getSelectedDishCategories());
        mAdapter = new MyAdapter();
        mAdapter.setDataSource(mCategorySource);
        mStackLayout.setAdapter(mAdapter);
        if(mSelectedSource!=null&&!mSelectedSource.isEmpty()){
            // Seeding the map makes previously saved categories render checked; entries sharing an
            // OId collapse into one, the last one kept.
            for(RestCategory cat:mSelectedSource){
                mCategoryMap.put(cat.getOId(),cat);
            }
        }
        ADDebugger.LogDeb("sie---"+mSelectedSource.size());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels a save still in flight when the activity stops.
        cancelTask(updateProfileTask);
    }

    /**
     * Builds a new list from the map values, so the order follows HashMap iteration, not grid
     * order; with A and C checked, both come back in an unspecified order.
     */
    public ArrayList<RestCategory> getSelectedData(){
        ArrayList<RestCategory> results= new ArrayList<>();
        Iterator iter=mCategoryMap.entrySet().iterator();
        while(iter.hasNext()){
            Map.Entry entry= (Map.Entry) iter.next();
            RestCategory item=(RestCategory) entry.getValue();
            results.add(item);
        }
        return results;
    }
    private void updateProfile() {
        // Cancels any earlier request so repeated taps leave only one save running.
        cancelTask(updateProfileTask);
        // Set before serializing so the JSON body carries the new selection.
        mRestaurant.setSelectedDishCategories(mSelectedSource);
        String requestUrl = ReqUtil.makeRequestUrl(Config.IP_ADDRESS, "/api/Restaurant/Put?");
        // The user token and the restaurant oid go in the query string, while the whole restaurant
        // is sent as the JSON body.
        requestUrl += "UserToken=" + Config.USER_TOKEN + "&oid=" + mRestaurant.getOId();
        String postContent = new Gson().toJson(mRestaurant);

        ADDebugger.LogDeb(postContent);
        updateProfileTask = new ADBaseActivity.MyAsyncTask(3, postContent, 1) {
            @Override
            protected void onSuccess(Map<?, ?> result) {
                ADToastS("修改资料成功!");
                // Hands the edited restaurant back under the same "restaurant" key with
                // EditInfoActivity.REQUEST_EDIT_COMPLETED as the result code.
                Intent intent = getIntent();
                intent.putExtra("restaurant", mRestaurant);
                setResult(EditInfoActivity.REQUEST_EDIT_COMPLETED, intent);
                finish();
            }

            @Override
            protected void onFailure(Map<?, ?> result) {
                super.onFailure(result);

            }

            @Override
            protected void onTimeoutError() {
                // On timeout only a toast is shown and the activity stays open, so the user can
                // tap save again.
                ADToastL(getADString(R.string.msg_network_timeout));
            }
        };
        updateProfileTask.execute(requestUrl);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_title_right:
                // Clearing before refilling drops categories that were unchecked since the screen
                // opened.
                if(mSelectedSource==null)
                    mSelectedSource=new ArrayList<>();
                mSelectedSource.clear();
                mSelectedSource.addAll(getSelectedData());
                updateProfile();

                break;
        }
    }

    private class MyAdapter extends BaseCommonAdapter {
        @Override
        protected void refresh() {
            super.refresh();
        }

        @Override
        protected View getItemView(int position, View contentView, ViewGroup parent) {
            ViewHolder mViewHolder;
            if (contentView == null) {
                mViewHolder = new ViewHolder();
                // Every newly inflated cell gets the fixed width and height from dimension
                // resources.
                GridView.LayoutParams lp = new GridView.LayoutParams(getResources().getDimensionPixelSize(R.dimen.category_widget_width), getResources().getDimensionPixelSize(R.dimen.category_widget_height));
                contentView = mLayoutInflater.inflate(R.layout.checkbox_category, null);
                // The inflated layout's root view is itself the CheckBox.
                mViewHolder.mCbxChild = (CheckBox) contentView;
                contentView.setLayoutParams(lp);
                contentView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) contentView.getTag();
            }
            final RestCategory category = (RestCategory) getItem(position);

            mViewHolder.mCbxChild.setText(category.getName());
            // Recycled views keep their old check state, so it is reset from the map for each
            // position, with the previous category's listener taken off first.
            mViewHolder.mCbxChild.setOnCheckedChangeListener(null);
            if(mCategoryMap.containsKey(category.getOId())){
                mViewHolder.mCbxChild.setChecked(true);
            }else{
                mViewHolder.mCbxChild.setChecked(false);
            }
            // The listener captures this position's category; the containsKey checks make a
            // repeated check or uncheck event a no-op.
            mViewHolder.mCbxChild.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
                    if (flag) {
                        if (!mCategoryMap.containsKey(category.getOId())) {
                            mCategoryMap.put(category.getOId(), category);
                        }
                    } else {
                        if (mCategoryMap.containsKey(category.getOId())) {
                            mCategoryMap.remove(category.getOId());
                        }
                    }
                }
            });
            return contentView;
        }

        class ViewHolder {
            CheckBox mCbxChild;
        }
    }
}
