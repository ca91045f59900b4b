package smarttones.com.sdk.player;

import smarttones.com.sdk.STTone;

/**
 * Stand-in for the SmartTones SDK's tone listener (the SDK is not served).
 */
public interface STToneListener {
    void onDetect(STTone tone);

    void onError(Exception e);
}
