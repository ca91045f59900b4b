package smarttones.com.sdk;

/**
 * Stand-in for the SmartTones SDK's detected-tone value (the SDK is not served). The stand-in
 * player detects no tones, so none is ever made.
 */
public class STTone {
}
