/*
 * Shows a splash screen: the logo starts invisible and appears 500 ms after each resume, and an Rx
 * timer opens MainActivity after 2000 ms and then finishes this activity. Pausing cancels the
 * timer, so leaving early stops the move to MainActivity.
 */
package jp.co.obtator.vieshair.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import java.util.concurrent.TimeUnit;

import jp.co.obtator.vieshair.R;
import jp.co.obtator.vieshair.util.Utils;

import rx.Observable;
import rx.Observer;
import rx.Subscription;

public class SplashActivity extends BaseActivity{
    private final static long DELAY_TIME = 2000;
    private final static long DELAY_LOGO_TIME = 500;

    private ImageView mLogoImage;

    private Observer mObserver = new Observer() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(Object o) {
            transitToMainActivity();
        }
    };

    private Subscription mSubscription;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_splash);
        mLogoImage = Utils.findViewById(this, R.id.logo_image);

        mLogoImage.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLogoImage.setVisibility(View.VISIBLE);
            }
        }, DELAY_LOGO_TIME);

        // A new subscription is made on every resume, so coming back after a pause waits the full
        // 2000 ms again before onNext opens MainActivity.
        mSubscription = Observable.timer(DELAY_TIME, TimeUnit.MILLISECONDS)
                .subscribe(mObserver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSubscription.unsubscribe();
    }

    private void transitToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
