// Plain-Java stand-in for the natives of libffmpeg.so and libmulti.so, which are not part of this
// build: NativeUtil hands its called methods here. It works on the audio the app records, 16-bit PCM
// WAV (RIFF) files, whatever their file name ends with: duration, mean volume, the ffmpeg command
// lines the app runs (cut with -ss/-to, join with concat:, volume=+XdB gain) and joining files.
// The dynaudnorm filter is not rebuilt (the gain is applied with clipping), and there is no video
// encoder: compress copies the video. Durations of other files come from MediaMetadataRetriever.
package com.branenor.filter.utils;

import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class NativeFallback {

    private static final String TAG = "NativeFallback";
    private static final Pattern GAIN = Pattern.compile("volume=([+-]?[0-9.]+)dB");

    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, String> openFiles = new ConcurrentHashMap<>();

    private NativeFallback() {
    }

    /** The PCM format and samples of a WAV file. */
    static final class Wav {
        int channels;
        int sampleRate;
        int bitsPerSample;
        byte[] data;

        int blockAlign() {
            return channels * bitsPerSample / 8;
        }

        boolean sameFormat(Wav other) {
            return channels == other.channels && sampleRate == other.sampleRate && bitsPerSample == other.bitsPerSample;
        }
    }

    static long createCover() {
        return nextHandle.getAndIncrement();
    }

    static void init(long handle, String path) {
        openFiles.put(handle, path);
    }

    static void cleanup(long handle) {
        openFiles.remove(handle);
    }

    /** The duration in microseconds, 0 when it cannot be read (a long: an int ends at 35 minutes). */
    static long getDuration(long handle) {
        String path = openFiles.get(handle);
        if (path == null) {
            return 0;
        }
        try {
            Wav wav = readWav(path);
            if (wav != null) {
                return wav.data.length / wav.blockAlign() * 1000000L / wav.sampleRate;
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                return millis == null ? 0 : Long.parseLong(millis) * 1000L;
            } finally {
                retriever.release();
            }
        } catch (Exception e) {
            Log.w(TAG, "no duration for " + path, e);
            return 0;
        }
    }

    /** The mean volume in dB below full scale; 0 when the file is not 16-bit PCM WAV (so no gain follows). */
    static double getVolume(String path) {
        try {
            Wav wav = readWav(path);
            if (wav == null || wav.bitsPerSample != 16 || wav.data.length < 2) {
                return 0;
            }
            ByteBuffer samples = ByteBuffer.wrap(wav.data).order(ByteOrder.LITTLE_ENDIAN);
            double sum = 0;
            int count = wav.data.length / 2;
            for (int i = 0; i < count; i++) {
                double sample = samples.getShort(i * 2) / 32768.0;
                sum += sample * sample;
            }
            double rms = Math.sqrt(sum / count);
            return 20 * Math.log10(Math.max(rms, 1 / 32768.0));
        } catch (IOException e) {
            Log.w(TAG, "no volume for " + path, e);
            return 0;
        }
    }

    /** Joins the files in order; 0 on success, -1 on failure. */
    static int mergeFiles(String outputPath, String[] filePaths) {
        try {
            Wav wav = join(filePaths);
            writeWav(outputPath, wav, wav.data);
            return 0;
        } catch (IOException e) {
            Log.e(TAG, "cannot join into " + outputPath, e);
            return -1;
        }
    }

    /** No video encoder exists here: the video is copied as it is. */
    static void compress(String inputPath, String outputPath, long videoBitrate, long audioBitrate) {
        try {
            Files.copy(new File(inputPath).toPath(), new File(outputPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Log.e(TAG, "cannot copy " + inputPath, e);
        }
    }

    /**
     * Runs an ffmpeg command line of the forms the app uses:
     * ffmpeg -i IN [-ss SEC] [-to SEC] [-af volume=+XdB,...] [-c copy | -c:a ... -q:a ... -b:a ...] OUT,
     * where IN may be concat:A|B|... Like ffmpeg, a failure writes no output and is only logged.
     */
    static void ffmpegcmd(int argc, String[] argv) {
        String input = null;
        String output = null;
        String filter = null;
        double start = 0;
        double end = -1;
        for (int i = 1; i < argc; i++) {
            String arg = argv[i];
            if (i == argc - 1) {
                output = arg;
            } else if ("-i".equals(arg)) {
                input = argv[++i];
            } else if ("-ss".equals(arg)) {
                // Times are read only as plain seconds, unlike ffmpeg, which also takes forms such
                // as 00:01:05 for -ss and -to.
                start = Double.parseDouble(argv[++i]);
            } else if ("-to".equals(arg)) {
                end = Double.parseDouble(argv[++i]);
            } else if ("-af".equals(arg)) {
                filter = argv[++i];
            } else if (arg.startsWith("-")) {
                // codec, quality and bit rate: the output is PCM WAV whatever they say
                i++;
            }
        }
        try {
            if (input == null || output == null) {
                throw new IOException("no input or output");
            }
            // ffmpeg's concat: protocol joins the files byte for byte, headers included; here each
            // WAV is parsed, only the samples are joined, and files of differing format are
            // refused.
            String[] inputs = input.startsWith("concat:") ? input.substring(7).split("\\|") : new String[]{input};
            Wav wav = join(inputs);
            int block = wav.blockAlign();
            long bytesPerSecond = (long) wav.sampleRate * block;
            int from = (int) Math.min(wav.data.length, Math.round(start * bytesPerSecond) / block * block);
            int to = end < 0 ? wav.data.length : (int) Math.min(wav.data.length, Math.round(end * bytesPerSecond) / block * block);
            byte[] data = new byte[Math.max(0, to - from)];
            System.arraycopy(wav.data, from, data, 0, data.length);
            if (filter != null) {
                Matcher matcher = GAIN.matcher(filter);
                // Only the first volume=...dB term is applied, and only to 16-bit audio; every
                // other filter in the -af chain is skipped, where ffmpeg would run the whole
                // chain.
                if (matcher.find() && wav.bitsPerSample == 16) {
                    applyGain(data, Double.parseDouble(matcher.group(1)));
                }
            }
            writeWav(output, wav, data);
        } catch (Exception e) {
            Log.e(TAG, "ffmpeg " + String.join(" ", argv) + " failed", e);
        }
    }

    private static void applyGain(byte[] data, double gainDb) {
        double factor = Math.pow(10, gainDb / 20);
        ByteBuffer samples = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i + 1 < data.length; i += 2) {
            long sample = Math.round(samples.getShort(i) * factor);
            samples.putShort(i, (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample)));
        }
    }

    private static Wav join(String[] paths) throws IOException {
        Wav first = null;
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (String path : paths) {
            Wav wav = readWav(path);
            if (wav == null) {
                throw new IOException(path + " is not a PCM WAV file");
            }
            if (first == null) {
                first = wav;
            } else if (!first.sameFormat(wav)) {
                throw new IOException(path + " has another sample format");
            }
            all.write(wav.data);
        }
        if (first == null) {
            throw new IOException("no input");
        }
        first.data = all.toByteArray();
        return first;
    }

    /** Reads a PCM WAV file; null when the file is in another format. */
    static Wav readWav(String path) throws IOException {
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        if (bytes.length < 12 || buffer.getInt(0) != 0x46464952 || buffer.getInt(8) != 0x45564157) { // "RIFF", "WAVE"
            return null;
        }
        Wav wav = null;
        int offset = 12;
        while (offset + 8 <= bytes.length) {
            int id = buffer.getInt(offset);
            int size = buffer.getInt(offset + 4);
            int body = offset + 8;
            if (id == 0x20746d66) { // "fmt "
                if (buffer.getShort(body) != 1) { // not PCM
                    return null;
                }
                wav = new Wav();
                wav.channels = buffer.getShort(body + 2);
                wav.sampleRate = buffer.getInt(body + 4);
                wav.bitsPerSample = buffer.getShort(body + 14);
            } else if (id == 0x61746164 && wav != null) { // "data"
                // a recording cut short may leave the size unset: take what is there
                int length = size <= 0 || body + size > bytes.length ? bytes.length - body : size;
                wav.data = new byte[length];
                System.arraycopy(bytes, body, wav.data, 0, length);
                return wav;
            }
            if (size < 0) {
                return null;
            }
            offset = body + size + (size & 1);
        }
        return null;
    }

    static void writeWav(String path, Wav format, byte[] data) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.putInt(0x46464952).putInt(36 + data.length).putInt(0x45564157);
        header.putInt(0x20746d66).putInt(16).putShort((short) 1).putShort((short) format.channels)
                .putInt(format.sampleRate).putInt(format.sampleRate * format.blockAlign())
                .putShort((short) format.blockAlign()).putShort((short) format.bitsPerSample);
        header.putInt(0x61746164).putInt(data.length);
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(header.array());
            out.write(data);
        }
    }
}
