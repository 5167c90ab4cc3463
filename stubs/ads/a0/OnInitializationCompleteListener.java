// Stand-in for the ad service's SDK (it can't be had here): told when the service has started.
package a0;

public interface OnInitializationCompleteListener {
    void a(InitializationStatus initializationStatus);
}
