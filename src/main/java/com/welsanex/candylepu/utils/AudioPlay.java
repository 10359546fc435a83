/*
 * Plays short voice prompts from a raw resource or a Uri through one shared MediaPlayer held by a
 * process-wide instance. Each public start method posts playback one second later on the caller's
 * Looper. The private voicePrompt methods then check the static mute flag and the context, release
 * any player still held, and create and start a new one. Listeners release the player on
 * completion or error, and the retrying variants replay it until a shared counter runs out.
 */
package com.welsanex.candylepu.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

public class AudioPlay {
    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static AudioPlay mInstance = null;
    private Context mContext = null;
    private MediaPlayer mpVoicePrompt = null;
    /**
     * Public and static, so any caller can mute; it is read when a delayed prompt runs, not when
     * it is posted, so muting within the one-second delay suppresses that prompt.
     */
    public static boolean mMute = false;

    /**
     * Plays left for the current retrying prompt; both retrying variants share it, so starting a
     * new prompt overwrites the count of one still playing.
     */
    private int mRetryCount = 0;

    public static AudioPlay getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AudioPlay();
        }

        // The context is replaced on every call, so playback uses the context of the most recent
        // caller.
        mInstance.mContext = context;

        return mInstance;
    }



    public void startVoicePrompt(final int audioRes) {
        // new Handler() binds to the calling thread's Looper, so the start methods must be called
        // on a thread that has one.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                voicePrompt(audioRes);
            }
        }, 1000);
    }

    public void startVoicePrompt(final int audioRes, final int retryCount) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                voicePrompt(audioRes, retryCount);
            }
        }, 1000);
    }

    public void startVoicePrompt(final int retryCount, final Uri uri) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                voicePrompt(uri, retryCount);
            }
        }, 1000);
    }

    private void voicePrompt(int audioRes) {
        if (mMute) {
            return;
        }

        if (mContext == null) {
            return;
        }

        // Releasing first keeps a single player alive, so a new prompt cuts off one still playing.
        if (mpVoicePrompt != null) {
            mpVoicePrompt.release();
            mpVoicePrompt = null;
        }

        mpVoicePrompt = MediaPlayer.create(mContext, audioRes);
        mpVoicePrompt.start();
        mpVoicePrompt.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mpVoicePrompt != null) {
                    mpVoicePrompt.release();
                    mpVoicePrompt = null;
                }
            }
        });

        mpVoicePrompt.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mpVoicePrompt != null) {
                    mpVoicePrompt.release();
                    mpVoicePrompt = null;
                }

                return false;
            }
        });
    }

    private void voicePrompt(int audioRes, int retryCount) {
        if (mMute) {
            return;
        }

        if (mContext == null) {
            return;
        }

        if (mpVoicePrompt != null) {
            mpVoicePrompt.release();
            mpVoicePrompt = null;
        }

        // Example: retryCount 3 plays the sound three times; completions move the counter to 2 and
        // 1, restarting each time, then to 0, which releases the player; 0 or 1 plays it once.
        mRetryCount = retryCount;

        mpVoicePrompt = MediaPlayer.create(mContext, audioRes);
        mpVoicePrompt.start();
        mpVoicePrompt.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mRetryCount--;
                if (mRetryCount <= 0) {
                    if (mpVoicePrompt != null) {
                        mpVoicePrompt.release();
                        mpVoicePrompt = null;
                    }
                } else {
                    // Calling start on a player that has completed replays it from the beginning
                    // without creating a new one.
                    mpVoicePrompt.start();
                }
            }
        });

        mpVoicePrompt.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mpVoicePrompt != null) {
                    mpVoicePrompt.release();
                    mpVoicePrompt = null;
                }

                // Handled: false would make MediaPlayer call the completion listener, which would
                // start the released player again while plays are left.
                return true;
            }
        });
    }

    private void voicePrompt(Uri uri, int retryCount) {
        if (mMute) {
            return;
        }

        if (mContext == null) {
            return;
        }
        if (uri == null) return;

        if (mpVoicePrompt != null) {
            mpVoicePrompt.release();
            mpVoicePrompt = null;
        }

        // Counts plays the same way as the resource variant, so retryCount 3 gives three plays.
        mRetryCount = retryCount;

        mpVoicePrompt = MediaPlayer.create(mContext, uri);
        // null when the uri names no playable media.
        if (mpVoicePrompt == null) return;
        mpVoicePrompt.start();
        mpVoicePrompt.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mRetryCount--;
                if (mRetryCount <= 0) {
                    if (mpVoicePrompt != null) {
                        mpVoicePrompt.release();
                        mpVoicePrompt = null;
                    }
                } else {
                    mpVoicePrompt.start();
                }
            }
        });

        mpVoicePrompt.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mpVoicePrompt != null) {
                    mpVoicePrompt.release();
                    mpVoicePrompt = null;
                }

                // Handled: false would make MediaPlayer call the completion listener, which would
                // start the released player again while plays are left.
                return true;
            }
        });
    }

    /**
     * Stops and releases the current player; prompts already posted by a start method are not
     * cancelled and still play when their delay ends.
     */
    public void stopVoicePrompt() {
        if (mpVoicePrompt != null) {
            mpVoicePrompt.stop();
            mpVoicePrompt.release();
            mpVoicePrompt = null;
        }
    }
}
