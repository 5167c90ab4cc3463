// Stand-in for the ad service's SDK (it can't be had here): the banner is a plain bar of its
// AdSize, and b(AdRequest) loads it, telling the listener after the call returns.
package V;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
    AdSize adSize;
    AdListener adListener;
    String adUnitId;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(255, 200, 0));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void b(AdRequest request) {
        MobileAds.later(() -> {
            if (adListener != null) {
                adListener.k();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (adSize.width * density), (int) (adSize.height * density));
    }
}
