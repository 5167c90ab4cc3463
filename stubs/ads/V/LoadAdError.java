// Stand-in for the ad service's SDK (it can't be had here): why a load failed.
package V;

public class LoadAdError {
}
