// Stand-in for the ad service's SDK (it can't be had here): k() is called once a banner loaded.
package V;

public abstract class AdListener {
    public void k() {
    }
}
