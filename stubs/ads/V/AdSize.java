// Stand-in for the ad service's SDK (it can't be had here): a banner's size in dp.
package V;

public class AdSize {
    public static final AdSize i = new AdSize(320, 50);

    final int width;
    final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
