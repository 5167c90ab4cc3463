// Stand-in for the ad service's SDK (it can't be had here): a request carries nothing.
package V;

public class AdRequest {
    public static class Builder {
        public AdRequest c() {
            return new AdRequest();
        }
    }
}
