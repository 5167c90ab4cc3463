// Stand-in for the ad service's SDK (it can't be had here): the state after start-up.
package a0;

public class InitializationStatus {
}
