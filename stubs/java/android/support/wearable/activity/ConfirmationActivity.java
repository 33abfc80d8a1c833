// Stand-in for the wearable support library's ConfirmationActivity (stubs/, see README), which is
// not served: it shows a plain confirmation, then finishes with RESULT_OK.
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

public class ConfirmationActivity extends Activity {
  public static final String EXTRA_ANIMATION_TYPE = "animation_type";
  public static final int OPEN_ON_PHONE_ANIMATION = 2;

  private static final int DISPLAY_MILLIS = 1000;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TextView message = new TextView(this);
    message.setText(getIntent().getIntExtra(EXTRA_ANIMATION_TYPE, 0) == OPEN_ON_PHONE_ANIMATION
        ? "Opened on phone" : "Done");
    setContentView(message);
    setResult(RESULT_OK);
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        finish();
      }
    }, DISPLAY_MILLIS);
  }
}
