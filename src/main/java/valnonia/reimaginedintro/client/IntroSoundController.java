/*
 * play stops whatever is playing, reads the whole audio file into native memory, decodes it to
 * 16-bit PCM, copies that into one OpenAL buffer bound to one source and starts it. stop deletes
 * both and zeroes their handles, where 0 means none. Only one sound exists at a time, since every
 * play begins with stop.
 */
package valnonia.reimaginedintro.client;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import org.lwjgl.openal.AL10;
import org.lwjgl.openal.ALC10;
import org.lwjgl.stb.STBVorbis;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.system.libc.LibCStdlib;

import valnonia.reimaginedintro.ReimaginedIntro;
import valnonia.reimaginedintro.client.pack.IntroPack;

/**
 * Plays a pack's audio.ogg through the game's OpenAL context, decoded whole with STBVorbis.
 */
public class IntroSoundController {
    private static int source;
    private static int buffer;
    /**
     * Keeps the missing-context message to one log line per session.
     */
    private static boolean noContextLogged;

    public static void play(IntroPack pack) {
        stop();
        if (!pack.hasAudio()) return;
        if (ALC10.alcGetCurrentContext() == 0) {
            if (!noContextLogged) {
                noContextLogged = true;
                ReimaginedIntro.LOGGER.info("No OpenAL context; intro sound is off");
            }
            return;
        }

        byte[] bytes;
        try (InputStream in = pack.openAudio()) {
            bytes = in.readAllBytes();
        } catch (IOException e) {
            ReimaginedIntro.LOGGER.error("Failed to read audio of pack {}", pack.getId(), e);
            return;
        }

        // STBVorbis reads from a direct buffer, so the bytes are copied into one and flipped to
        // read from the start; it is freed right after decoding, whether or not decoding worked.
        ByteBuffer ogg = MemoryUtil.memAlloc(bytes.length).put(bytes).flip();
        ShortBuffer pcm;
        int channels, sampleRate;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer channelsOut = stack.mallocInt(1);
            IntBuffer rateOut = stack.mallocInt(1);
            pcm = STBVorbis.stb_vorbis_decode_memory(ogg, channelsOut, rateOut);
            channels = channelsOut.get(0);
            sampleRate = rateOut.get(0);
        } finally {
            MemoryUtil.memFree(ogg);
        }
        if (pcm == null) {
            ReimaginedIntro.LOGGER.error("Failed to decode audio of pack {}", pack.getId());
            return;
        }

        buffer = AL10.alGenBuffers();
        // One channel selects mono, any other count stereo; alBufferData copies the samples, so
        // the PCM is freed on the next line.
        AL10.alBufferData(buffer, channels == 1 ? AL10.AL_FORMAT_MONO16 : AL10.AL_FORMAT_STEREO16, pcm, sampleRate);
        LibCStdlib.free(pcm);
        source = AL10.alGenSources();
        AL10.alSourcei(source, AL10.AL_BUFFER, buffer);
        AL10.alSourcePlay(source);
    }

    public static boolean isPlaying() {
        // A source that finished by itself keeps its handle but reports a state other than
        // playing.
        return source != 0 && AL10.alGetSourcei(source, AL10.AL_SOURCE_STATE) == AL10.AL_PLAYING;
    }

    public static void stop() {
        if (source != 0) {
            AL10.alSourceStop(source);
            AL10.alDeleteSources(source);
            source = 0;
        }
        if (buffer != 0) {
            AL10.alDeleteBuffers(buffer);
            buffer = 0;
        }
    }
}
