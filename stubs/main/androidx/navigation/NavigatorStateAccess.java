// Stands for Navigator.getState(), which navigation keeps protected: reads a navigator's NavigatorState for WebViewResultLambda.
package androidx.navigation;

public final class NavigatorStateAccess {
    private NavigatorStateAccess() {}

    public static NavigatorState stateOf(Navigator<?> navigator) {
        return navigator.getState();
    }
}
