/*
 * Declares a screen with no members; all of its behaviour comes from BaseActivity.
 */
package com.obverix.rantplus.activities;

import com.obverix.rantplus.base.BaseActivity;

public class RequestTrackingDetailActivity extends BaseActivity {
}
