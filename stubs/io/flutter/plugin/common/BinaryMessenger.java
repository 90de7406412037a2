// Stand-in for Flutter's engine: the messenger that carries a channel's calls between Dart and the
// platform. This one carries MethodCall objects as they are, with no codec.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sends a call from the platform side to the Dart side of the named channel. */
    void send(String channel, MethodCall call);

    /** Routes the Dart side's calls on the named channel to handler; null stops them. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
