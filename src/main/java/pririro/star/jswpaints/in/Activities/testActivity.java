/*
 * Minimal activity that only inflates the activity_test layout and has no behavior of its own.
 */
package pririro.star.jswpaints.in.Activities;

import pririro.star.jswpaints.in.R;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class testActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }
}
