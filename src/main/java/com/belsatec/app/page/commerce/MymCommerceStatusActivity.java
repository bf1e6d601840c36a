/*
 * Shows the outcome of a showcase or store-opening review, built only from the three intent extras
 * written by open(). Status 2 means under review: clock icon, and a narrow grey "got it" button
 * that just closes the page. Any other status is shown as a rejection: stop icon, and a wider
 * green button that opens the matching application form and then closes this page. The showcase
 * flag chooses the titles and which form to reopen.
 */
package com.belsatec.app.page.commerce;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.ui.MymRpx;
import com.torlador.app.R;

public final class MymCommerceStatusActivity extends AppCompatActivity {
  private static final String EXTRA_SHOWCASE = "showcase";
  private static final String EXTRA_STATUS = "status";
  private static final String EXTRA_REASON = "reason";

  /**
   * Stores a null reason as an empty string.
   */
  public static void open(Context context, boolean showcase, int status, String reason) {
    context.startActivity(new Intent(context, MymCommerceStatusActivity.class)
      .putExtra(EXTRA_SHOWCASE, showcase)
      .putExtra(EXTRA_STATUS, status)
      .putExtra(EXTRA_REASON, reason == null ? "" : reason));
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mym_commerce_status);
    MymRpx.scaleDesignTree(this, findViewById(R.id.mym_commerce_status_page));
    // A missing showcase flag falls back to the showcase wording. A missing status reads as 0 and
    // so shows the rejection layout.
    boolean showcase = getIntent().getBooleanExtra(EXTRA_SHOWCASE, true);
    boolean reviewing = getIntent().getIntExtra(EXTRA_STATUS, 0) == 2;
    String title = showcase ? "橱窗审核" : "开店审核";
    String heading = reviewing ? (showcase ? "带货审核中" : "开店审核中") : (showcase ? "带货权限拒绝" : "开店权限拒绝");

    TextView toolbarTitle = findViewById(R.id.mym_commerce_status_toolbar_title);
    toolbarTitle.setText(title);
    // Theme colours are read once here, with no callback, so later theme changes do not repaint
    // this page.
    toolbarTitle.setTextColor(MymThemeManager.get().primaryText());
    findViewById(R.id.mym_commerce_status_toolbar).setBackgroundColor(MymThemeManager.get().primary());
    TextView back = findViewById(R.id.mym_commerce_status_back);
    back.setTextColor(MymThemeManager.get().primaryText());
    back.setOnClickListener(v -> finish());

    ((ImageView) findViewById(R.id.mym_commerce_status_image))
      .setImageResource(reviewing ? R.drawable.mym_commerce_clock : R.drawable.mym_commerce_stop);
    ((TextView) findViewById(R.id.mym_commerce_status_title)).setText(heading);
    ((TextView) findViewById(R.id.mym_commerce_status_reason)).setText(getIntent().getStringExtra(EXTRA_REASON));
    TextView action = findViewById(R.id.mym_commerce_status_action);
    action.setText(reviewing ? "我知道了" : "重新修改并审核");
    ViewGroup.LayoutParams params = action.getLayoutParams();
    // The width is in design units scaled by MymRpx: 160 under review, 220 for a rejection.
    params.width = MymRpx.px(this, reviewing ? 160 : 220);
    action.setLayoutParams(params);
    GradientDrawable background = new GradientDrawable();
    background.setColor(reviewing ? Color.rgb(221, 221, 221) : Color.rgb(0, 128, 0));
    action.setBackground(background);
    action.setTextColor(reviewing ? Color.rgb(102, 102, 102) : Color.WHITE);
    action.setOnClickListener(v -> {
      if (reviewing) finish();
      else {
        // Finishing after starting the form means Back from the form skips this status page.
        MymCommerceFeatureActivity.open(this, showcase ? "showcase_apply" : "store_apply");
        finish();
      }
    });
  }
}
