package jp.co.obtator.vieshair.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Every screen builds its views in initView, called once from onCreate.
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs inside super.onCreate, so a subclass's onCreate code after its super call already
        // finds the views built.
        initView();
    }

    protected abstract void initView();
}
