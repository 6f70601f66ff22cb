/*
 * A small replacement of skin-support (skin.support) for this project: an activity whose views
 * take the current skin. This project loads no skin, so the current skin is the app's own
 * resources and the activity is an AppCompatActivity.
 */
package skin.support.app;

import android.support.v7.app.AppCompatActivity;

public class SkinCompatActivity extends AppCompatActivity {
}
