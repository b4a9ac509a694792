/*
 * Lets a script record audio through an AudioPowerMonitor, either with a listener that does
 * nothing (play) or with an AudioRecordProgressListener built from an event, threshold and message
 * (setCheckValue). The monitor and a Handler are created lazily by initRecorder, and stop drops
 * the monitor so the next start builds a fresh one. Level checks enter through handleLevel: a
 * level under the threshold posts the named script function to the Handler and then stops
 * recording.
 */
package org.fenmevex.moml.framework.pub.object;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Handler;

import org.fenmevex.moml.core.framework.AudioPowerMonitor;
import org.fenmevex.moml.core.framework.AudioRecordProgressListener;
import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.FunctionCallTask;
import org.fenmevex.moml.core.framework.NoOpRecordProgressListener;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLAudioRecord extends BaseObject {
    public static final String CLASS_NAME = MOMLAudioRecord.class.getName();
    public static ObjectApiInfo objApiInfo;

    /**
     * Null before the first start and after stop; initRecorder keys off this to decide whether to
     * build a new monitor and Handler.
     */
    private AudioPowerMonitor recorder;
    private Handler handler;
    /**
     * With these defaults the monitor gets 8000 as the rate and 256 * 1 = 256 as its buffer
     * argument.
     */
    private int sampleRate = 8000;
    private int bufferSize = 256;
    private int channelCount = 1;
    /**
     * Saved by setCheckValue and read back only through getCallContext.
     */
    private CallContext callContext;

    public MOMLAudioRecord(MOMLContext context) {
        super(context);
    }

    public static CallContext getCallContext(MOMLAudioRecord momlAudioRecord) {
        return momlAudioRecord.callContext;
    }

    private void initRecorder() {
        if (recorder == null) {
            recorder = new AudioPowerMonitor();
            // A no-argument Handler binds to the Looper of the calling thread, so initRecorder
            // must run on a thread with a Looper, and posted script calls run on that thread.
            handler = new Handler();
        }
        ((Activity) getWindowContext()).setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Here handler is the name of a script function, not the Handler field.
     */
    private void stopIfBelow(int level, int threshold, String handler) {
        if (level < threshold) {
            // The post happens before stop, and stop leaves the Handler field set, so the posted
            // call still runs after recording ends.
            postMessage(handler);
            stop();
        }
    }

    private void postMessage(String message) {
        // A null or empty name skips the post, but stopIfBelow still stops recording.
        if (message != null && !message.equals("")) {
            handler.post(new FunctionCallTask(this).setFunctionName(message));
        }
    }

    /**
     * Static access to stopIfBelow for code outside this class.
     */
    public static void handleLevel(MOMLAudioRecord momlAudioRecord,
            int level, int threshold, String handler) {
        momlAudioRecord.stopIfBelow(level, threshold, handler);
    }

    public static ObjectApiInfo getObjectApiInfo() {
        if (objApiInfo == null) {
            // Registers the object as "audioRecorder" with play and stop, each taking zero
            // arguments.
            objApiInfo = ObjectApiInfo.createObjectApiInfo("audioRecorder", "1.0.8.dev", "1.0.8", "",
                    MOMLAudioRecord.class.getSuperclass());
            objApiInfo.registerMethod("play", null, 0, "1.0.8.dev", "1.0.8", "");
            objApiInfo.registerMethod("stop", null, 0, "1.0.8.dev", "1.0.8", "");
        }

        return objApiInfo;
    }

    @Override
    public String getDefaultName() {
        return "audioRecorder";
    }

    public void play() {
        initRecorder();

        recorder.start(sampleRate, bufferSize * channelCount, new NoOpRecordProgressListener());
    }

    public void setCheckValue(CallContext aContext, String event, int threshold, String message) {
        callContext = aContext;
        initRecorder();

        recorder.start(sampleRate, bufferSize * channelCount, new AudioRecordProgressListener(
                this, event, threshold, message));
    }

    public void stop() {
        if (recorder != null) {
            // Calling stop when nothing has started does nothing, because recorder is null.
            recorder.stop();
            recorder = null;
        }
    }
}
