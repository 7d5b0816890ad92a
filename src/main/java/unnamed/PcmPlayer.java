/*
 * Owns one AudioTrack and one writer thread. Callers hand frames to write, which only queues them;
 * the writer thread takes each frame and either writes it to the track or counts it as dropped.
 * Failures go to two listeners, one for a full queue and one for a failed track write, and release
 * stops both the thread and the track once.
 */
package unnamed;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Plays 16-bit mono PCM at 48 kHz through a streaming AudioTrack, fed by its own writer thread
 * from a bounded queue. Frames that arrive muted or without focus are dropped, not played.
 */
public final class PcmPlayer implements Runnable {
    /**
     * These flags are set from other threads and read by the writer on every frame, hence atomic.
     */
    public final AtomicBoolean focused = new AtomicBoolean();
    public final AtomicBoolean muted = new AtomicBoolean();
    public final AtomicBoolean released = new AtomicBoolean();
    public final AtomicLong framesWritten = new AtomicLong();
    public final AtomicLong framesDropped = new AtomicLong();
    /**
     * Holds at most 64 frames; with 960-byte frames that is 640 ms of audio.
     */
    public final ArrayBlockingQueue<byte[]> queue = new ArrayBlockingQueue<>(64);
    public final PlayerEventListener onFailure;
    public final PlayerEventListener onWriterFailure;
    public final AudioTrack track;
    public final Thread writer;

    public PcmPlayer(PlayerEventListener onFailure, PlayerEventListener onWriterFailure, float volume) {
        this.onFailure = onFailure;
        this.onWriterFailure = onWriterFailure;
        AudioFormat format = new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT).setSampleRate(48000).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build();
        int bufferSize = AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize reports an unsupported format or a query error as a negative value.
        if (bufferSize <= 0) {
            throw new IllegalStateException("No audio output: " + bufferSize);
        }
        this.track = new AudioTrack.Builder()
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
                .setAudioFormat(format)
                .setBufferSizeInBytes(bufferSize * 4)
                .setTransferMode(AudioTrack.MODE_STREAM)
                .build();
        track.setVolume(volume);
        track.play();
        this.writer = new Thread(this, "pcm-writer");
        writer.start();
    }

    /** Queues a frame; a full queue means the writer is stuck. */
    public final void write(byte[] frame) {
        // offer never blocks; when the queue is full the frame is lost without being counted in
        // framesDropped.
        if (!queue.offer(frame)) {
            onFailure.run();
        }
    }

    @Override
    public final void run() {
        try {
            while (!released.get()) {
                byte[] frame = queue.take();
                // Frames are still taken while muted or unfocused, so the queue keeps draining.
                if (muted.get() || !focused.get()) {
                    framesDropped.incrementAndGet();
                } else if (track.write(frame, 0, frame.length) < 0) {
                    onWriterFailure.run();
                    return;
                } else {
                    framesWritten.incrementAndGet();
                }
            }
        } catch (InterruptedException e) {
            // released
        }
    }

    public final void release() {
        // getAndSet lets only the first call interrupt the writer and release the track.
        if (!released.getAndSet(true)) {
            // The interrupt wakes a writer blocked in take, which ends run through the
            // InterruptedException.
            writer.interrupt();
            track.release();
        }
    }

    public final Map diagnostics() {
        HashMap<String, Object> counts = new HashMap<>();
        counts.put("framesWritten", framesWritten.get());
        counts.put("framesDropped", framesDropped.get());
        return counts;
    }
}
